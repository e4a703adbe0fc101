/*
 * Shows a kid's age avatars as cards, each with an age label and an image. Tapping a card opens a
 * slideshow of every avatar, starting at the tapped one. When myKid is "1", an edit button opens
 * UpdateAgeAvatarActivity with that avatar's details. The slideshow turns each avatar into a
 * PhotoDO and hands the list to SlideshowDialogFragment through a Bundle. That fragment is hosted
 * by the fragment manager of the constructor context cast to KidHomeActivity, so the cast requires
 * that context to be that activity.
 */
package com.obvono.android.kid.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.storage.FirebaseStorage;
import com.obvono.android.R;
import com.obvono.android.dataobject.AgeAvatarDO;
import com.obvono.android.dataobject.PhotoDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.KidHomeActivity;
import com.obvono.android.kid.SlideshowDialogFragment;
import com.obvono.android.kid.UpdateAgeAvatarActivity;
import com.obvono.android.utility.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KidAgeAvatarAdapter extends RecyclerView.Adapter<KidAgeAvatarAdapter.ViewHolder> {
    private Context context;
    /**
     * Rebuilt from the avatars every time a slideshow opens.
     */
    private List<PhotoDO> images;
    static Typeface robotoLight;
    static Typeface robotoRegular;
    AssetManager am;
    String roboto_l;
    String roboto_r;
    private List<AgeAvatarDO> avatars;
    /**
     * Only the string "1" (any letter case) shows the edit button; null or any other value hides
     * it.
     */
    private String myKid;
    private String kidId;

    public void setMyKid(String myKid) {
        this.myKid = myKid;
    }

    public void setKidId(String kidId) {
        this.kidId = kidId;
    }

    public KidAgeAvatarAdapter(Context context, List<AgeAvatarDO> avatars) {
        this.avatars = avatars;
        this.context = context;

        am = context.getApplicationContext().getAssets();
        roboto_l = "fonts/Roboto-Light.ttf";
        robotoLight = Typeface.createFromAsset(am, roboto_l);
        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(am, roboto_r);

        images = new ArrayList<PhotoDO>();
    }

    public void setAvatars(List<AgeAvatarDO> avatars) {
        this.avatars = avatars;
    }

    //inflate the layout
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_featured_photo, parent, false);

        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The avatar is final so the edit listener sends this row's details.
        final AgeAvatarDO avatar = avatars.get(position);
       
        // The listener is set only in the visible branch; in the other branch the button is
        // hidden, so any old listener cannot be tapped.
        if(this.myKid != null && "1".equalsIgnoreCase(this.myKid)) {
        	holder.editBtn.setVisibility(View.VISIBLE);
        	holder.editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, UpdateAgeAvatarActivity.class);
                    intent.putExtra("KID_ID",avatar.getKidId());
                    intent.putExtra("AGE",avatar.getAge());
                    intent.putExtra("KID_NAME",avatar.getKidName());
                    intent.putExtra("KID_GENDER",avatar.getGender());
                    intent.putExtra("KID_IMAGE",avatar.getAvatarURL());
                    context.startActivity(intent);
                }
            });
        }else {
        	holder.editBtn.setVisibility(View.GONE);
        }

        // getAge is called directly, so each avatar needs a non-null age. Ages "0" and "1" read
        // "year" and others read "years": "1" gives "1 year", "3" gives "3 years".
        if(avatar.getAge().equalsIgnoreCase("0")) {
            holder.kid_name.setText(avatar.getAge() + " year");
        } else if(avatar.getAge().equalsIgnoreCase("1")) {
            holder.kid_name.setText(avatar.getAge() + " year");
        } else {
            holder.kid_name.setText(avatar.getAge() + " years");
        }

        // The subtitle is hidden on every bind.
        holder.topItemSubTitle.setVisibility(View.GONE);

        GlideApp.with(context)
                .load(avatar.getAvatarURL())
                .centerCrop()
                .thumbnail(.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.KidImage);

        // The bound position is passed along with the whole list, so the slideshow opens on this
        // card.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shoePhotoSlideShow(avatars, position);
            }
        });
    }

    @Override
    public int getItemCount() {

        return avatars.size();

    }

    /**
     * Builds one PhotoDO per avatar in list order, so the index still points at the tapped avatar.
     * Each PhotoDO uses the avatar URL as both id and URL, has zero likes and comments, and names
     * the kid as uploader. Its message is built from age and name: age "1" with name "Mia" gives
     * "1 year old Mia", and "4" gives "4 years old Mia".
     */
    private void shoePhotoSlideShow(final List<AgeAvatarDO> avatars, int index) {

        FirebaseStorage storage = Helper.getFirebaseStorage();
        storage.getReference();


        // Cleared first so that repeated taps do not append duplicates of every avatar.
        images.clear();

        PhotoDO image;
        for (AgeAvatarDO avatar : avatars) {
            image = new PhotoDO();
            image.setPhotoId(avatar.getAvatarURL());
            image.setPhotoURL(avatar.getAvatarURL());
            image.setTotalComments(0);
            image.setTotalLikes(0);
            image.setUploadedByUserId(avatar.getKidId());
            image.setUploadedDatetime("");
            image.setAgeAvatarDO(avatar);
            image.setKidAge(avatar.getAge());
            if("1".equalsIgnoreCase(avatar.getAge())) {
                image.setMessage(avatar.getAge() + " year old " + avatar.getKidName());
            }else {
                image.setMessage(avatar.getAge() + " years old " + avatar.getKidName());
            }

            images.add(image);
        }

        System.out.println("===>> totalPhotos : " + images);

        Bundle bundle = new Bundle();
        // The cast succeeds because ArrayList implements Serializable. The list and start position
        // travel as the fragment's arguments.
        bundle.putSerializable("images", (Serializable) images);
        bundle.putInt("position", index);
        bundle.putString("message", "");
        bundle.putString("tags", "");
        bundle.putBoolean("feedDisplay",true);

        // The fragment manager comes from the hosting activity because an adapter has none of its
        // own.
        FragmentTransaction ft = ((KidHomeActivity)context).getSupportFragmentManager().beginTransaction();
        SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
        newFragment.setArguments(bundle);
        // The dialog is shown under the tag "slideshow" through the started transaction.
        newFragment.show(ft, "slideshow");

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView kid_name;
        TextView topItemSubTitle;
        TextView editBtn;
        ImageView KidImage;
        LinearLayout itemLayout;


        public ViewHolder(View v) {
            super(v);

            // The age label is bound to the topItemTitle view of the shared item_featured_photo
            // layout.
            kid_name = (TextView) v.findViewById(R.id.topItemTitle);
            topItemSubTitle = (TextView) v.findViewById(R.id.topItemSubTitle);
            editBtn = (TextView) v.findViewById(R.id.edit_btn);
            KidImage = (ImageView) v.findViewById(R.id.tsImageView);
            itemLayout = (LinearLayout) v.findViewById(R.id.item_layout);
        }
    }
}
