/*
 * Shows photos as rows of up to three in a RecyclerView, with the thumbnails loaded from Firebase
 * Storage and a kid's profile picture over each filled slot. Tapping a photo opens
 * SlideshowDialogFragment at that photo's place in a flat list of every photo. The constructor and
 * setImages build that flat list from the rows, skipping null slots, and getFlatPhotoIndex maps a
 * row and slot to it by the same rule, so the flat list and `data` must describe the same rows.
 * After setData, calling setImages with the same rows keeps them in step. The host context must be
 * a CheckInDetailActivity or a UserHomeNavigationActivity, because opening the slideshow casts to
 * one of them.
 */
package com.obvono.android.user.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.obvono.android.R;
import com.obvono.android.dataobject.PhotoDO;
import com.obvono.android.dataobject.ThreeGridPhotoDO;
import com.obvono.android.dataobject.UserDO;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.kid.SlideshowDialogFragment;
import com.obvono.android.post.CheckInDetailActivity;
import com.obvono.android.user.UserHomeNavigationActivity;
import com.obvono.android.utility.Helper;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LatestPhotosGridAdapter  extends RecyclerView.Adapter<LatestPhotosGridAdapter.LatestPhotosViewHolder>  {

        /**
         * One element per adapter row; each row holds up to three PhotoDO slots, and a null slot
         * leaves a gap in the row.
         */
        private ArrayList<ThreeGridPhotoDO> data;
        /**
         * The non-null photos of all rows in row order, slot 1 before 2 before 3; the slideshow
         * receives this whole list plus a start index into it.
         */
        private List<PhotoDO> images;
        private Context context;
        /**
         * The check-in identifiers are copied into the slideshow arguments only when
         * isCheckinImageData is true.
         */
        private String groupId,eventId,checkInId,checkInByUserId,isMyCheckIn,checkInByWhichUser;
        /**
         * Chooses which set of arguments showPhotoSlideShow sends: check-in identifiers when true,
         * public feed flags when false.
         */
        private boolean isCheckinImageData=false;
        private UserDO loggedInUserDO;

        /**
         * Keeps a reference to the caller's list rather than a copy. For example, rows [A, null,
         * B] and [null, C, D] flatten to images [A, B, C, D].
         */
        public LatestPhotosGridAdapter(Context context, ArrayList<ThreeGridPhotoDO> input) {
            this.data = input;
            this.context = context;

            // flatten the rows of three into a single list for the slideshow
            images = new ArrayList<>();
            for (ThreeGridPhotoDO threePhotos : input) {
                if(threePhotos.getPhoto1()!=null)
                    images.add(threePhotos.getPhoto1());
                if(threePhotos.getPhoto2()!=null)
                    images.add(threePhotos.getPhoto2());
                if(threePhotos.getPhoto3()!=null)
                    images.add(threePhotos.getPhoto3());
            }
        }

        /**
         * Rebuilds only the flat slideshow list, using the constructor's rule; the rows in `data`
         * stay as they are.
         */
        public void setImages(ArrayList<ThreeGridPhotoDO> input){
            images = new ArrayList<>();
            for (ThreeGridPhotoDO threePhotos : input) {
                if(threePhotos.getPhoto1()!=null)
                    images.add(threePhotos.getPhoto1());
                if(threePhotos.getPhoto2()!=null)
                    images.add(threePhotos.getPhoto2());
                if(threePhotos.getPhoto3()!=null)
                    images.add(threePhotos.getPhoto3());
            }

        }
     public void setLoggedInUserDO(UserDO loggedInUserDO) {
                this.loggedInUserDO = loggedInUserDO;
            }

            public void setCheckInByWhichUser(String checkInByWhichUser) {
                this.checkInByWhichUser = checkInByWhichUser;
            }

     public void setCheckInId(String checkInId) {
                this.checkInId = checkInId;
            }


        public void setCheckInByUserId(String checkInByUserId) {
                this.checkInByUserId = checkInByUserId;
            }

            public void setIsMyCheckIn(String isMyCheckIn) {
                this.isMyCheckIn = isMyCheckIn;
            }

        public void setIsCheckinImageData(boolean checkinImageData) {
           isCheckinImageData = checkinImageData;
        }

       /**
        * Replaces only the rows and sends no change notification; the flat list changes only
        * through setImages.
        */
       public void setData(ArrayList<ThreeGridPhotoDO> imageData) {
            this.data = imageData;

        }


        /**
         * Caches the three photo views, the three avatar overlays and the containers that hold
         * them, so binding needs no view lookups.
         */
        public  class LatestPhotosViewHolder extends RecyclerView.ViewHolder  {

            final ImageView imageView1, imageView2, imageView3;
            final RelativeLayout user1, user2, user3;
            final PolygonImageView user1Image,user2Image,user3Image;
            final int marginBottom;
            public LatestPhotosViewHolder(View itemView) {
                super(itemView);
                imageView1 = (ImageView) itemView.findViewById(R.id.photo1);
                imageView2 = (ImageView) itemView.findViewById(R.id.photo2);
                imageView3 = (ImageView) itemView.findViewById(R.id.photo3);
                user1 = (RelativeLayout) itemView.findViewById(R.id.user1);
                user2 = (RelativeLayout) itemView.findViewById(R.id.user2);
                user3 = (RelativeLayout) itemView.findViewById(R.id.user3);
                user1Image = (PolygonImageView) itemView.findViewById(R.id.user1_image);
                user2Image = (PolygonImageView) itemView.findViewById(R.id.user2_image);
                user3Image = (PolygonImageView) itemView.findViewById(R.id.user3_image);
                // RecyclerView's LayoutParams extend MarginLayoutParams, so this cast holds for
                // items inflated against a RecyclerView parent.
                marginBottom = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).bottomMargin;
            }
        }

        @Override
        public LatestPhotosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent with attachToRoot false gives the item layout params generated by
            // the RecyclerView without attaching it; the RecyclerView attaches it itself.
            final View view = LayoutInflater.from(context).inflate(R.layout.layout_photos_item, parent, false);
            LatestPhotosViewHolder holder=  new LatestPhotosViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(LatestPhotosViewHolder holder,  final int position) {
            // A recycled view keeps its old layout params, so the top margin is reset to 0 on
            // every bind.
            ViewGroup.MarginLayoutParams itemLayoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            itemLayoutParams.topMargin=0;
            final ThreeGridPhotoDO item = data.get(position);
            // Clearing the bitmaps stops a recycled row from showing another row's photos while
            // Glide loads, or in a slot that is now empty.
            holder.imageView1.setImageBitmap(null);
            holder.imageView2.setImageBitmap(null);
            holder.imageView3.setImageBitmap(null);
            // INVISIBLE rather than GONE keeps an empty slot's space, so the remaining photos stay
            // in their columns.
            holder.user1.setVisibility(item.getPhoto1()!=null ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
            holder.user2.setVisibility(item.getPhoto2()!=null ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
            holder.user3.setVisibility(item.getPhoto3()!=null ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
            // Each listener captures the position passed to this bind and maps it, with its slot
            // number, to the flat list.
            holder.imageView1.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The index counts the photos before this slot, skipping null slots as the
                    // flat list does; an empty slot gives -1.
                    int currentPhotoIndex=getFlatPhotoIndex(position, 0);
                    if(currentPhotoIndex>=0)
                        showPhotoSlideShow(images, currentPhotoIndex);

                }
            });
            holder.imageView2.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    int currentPhotoIndex=getFlatPhotoIndex(position, 1);
                    if(currentPhotoIndex>=0)
                        showPhotoSlideShow(images, currentPhotoIndex);

                }
            });
            holder.imageView3.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    int currentPhotoIndex=getFlatPhotoIndex(position, 2);
                    if(currentPhotoIndex>=0)
                        showPhotoSlideShow(images, currentPhotoIndex);

                }
            });
            // Thumbnail paths are resolved as children of the storage root reference.
            FirebaseStorage storage = Helper.getFirebaseStorage();
            StorageReference storageRef= storage.getReference();
            // Each slot loads inside its own try, so an exception thrown for one slot leaves the
            // other slots to load and is only logged.
            try {
                if(item.getPhoto1()!=null) {
                    // thumbnail(0.5f) shows a half-size version of the image first, and
                    // DiskCacheStrategy.ALL caches both the source and the transformed image on
                    // disk.
                    GlideApp.with(context).load(storageRef.child(item.getPhoto1().getThumbPhotoURL())).thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView1);
                    // The profile picture is passed to Glide exactly as the getter returns it, not
                    // through the storage reference.
                    GlideApp.with(context).load(item.getPhoto1().getKidProfilePic()).thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.user1Image);
                }
            } catch (Exception e) {
                Log.e("LatestPhotosGrid", "Failed to load photo 1", e);
            }
            try {
                if(item.getPhoto2()!=null) {
                    GlideApp.with(context).load(storageRef.child(item.getPhoto2().getThumbPhotoURL())).thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView2);
                    System.out.println("KID_PROFILE_PIC2 : " + item.getPhoto2().getKidProfilePic() + " :" + item.getPhoto2().getKidName());
                    GlideApp.with(context).load(item.getPhoto2().getKidProfilePic()).thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.user2Image);
                }
            } catch (Exception e) {
                Log.e("LatestPhotosGrid", "Failed to load photo 2", e);
            }
            try {
                if(item.getPhoto3()!=null) {
                    GlideApp.with(context).load(storageRef.child(item.getPhoto3().getThumbPhotoURL())).thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView3);
                    System.out.println("KID_PROFILE_PIC3 : " + item.getPhoto3().getKidProfilePic() + " :" + item.getPhoto3().getKidName());
                    GlideApp.with(context).load(item.getPhoto3().getKidProfilePic()).thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.user3Image);
                }
            } catch (Exception e) {
                Log.e("LatestPhotosGrid", "Failed to load photo 3", e);
            }

            Log.d("Pos", String.valueOf(position));
        }

        @Override
        public int getItemCount() {
            // Counts rows, not photos: three photos in one row make one item.
            return data.size();
        }

        /**
         * Counts the non-null photos in every row before `position`, then the non-null slots
         * before `slot` in the row itself. Example: with rows [A, null, B] and [null, C, D],
         * position 1 and slot 2 give 2 from the first row plus 1 for C, so 3, which is D in [A, B,
         * C, D]. Position 1 and slot 0 give -1. Each call scans all earlier rows.
         */
        private int getFlatPhotoIndex(int position, int slot) {
            int index = 0;
            for (int i = 0; i < position; i++) {
                ThreeGridPhotoDO row = data.get(i);
                if(row.getPhoto1()!=null) index++;
                if(row.getPhoto2()!=null) index++;
                if(row.getPhoto3()!=null) index++;
            }
            ThreeGridPhotoDO row = data.get(position);
            PhotoDO[] slots = {row.getPhoto1(), row.getPhoto2(), row.getPhoto3()};
            // An empty slot has no entry in the flat list, so -1 tells the click listener to open
            // nothing.
            if(slots[slot]==null) return -1;
            for (int i = 0; i < slot; i++) {
                if(slots[i]!=null) index++;
            }
            return index;
        }

        @Override
        public int getItemViewType(int position) {
            if(position == 0){
                return 1;
            }
            else {
                return 2;
            }
        }

        /**
         * Builds the arguments for SlideshowDialogFragment and shows it under the tag "slideshow",
         * using the host activity's support fragment manager. Any context that is not a
         * CheckInDetailActivity is cast to UserHomeNavigationActivity, so another context type
         * throws ClassCastException.
         */
        private void showPhotoSlideShow(List<PhotoDO> im, int index) {
            System.out.println("===>> totalPhotos : " + images);

            if(isCheckinImageData){
                Bundle bundle = new Bundle();
                // The cast holds because `images` is only ever assigned a new ArrayList, which is
                // Serializable.
                bundle.putSerializable("images", (Serializable) images);
                bundle.putInt("position", index);
                bundle.putString("group_id", groupId);
                bundle.putString("event_id", eventId);
                bundle.putString("is_my_checkin", isMyCheckIn);
                bundle.putString("checkin_id", checkInId);
                bundle.putString("checkin_by_user_id", checkInByUserId);

                android.support.v4.app.FragmentTransaction ft = null;
                if(context instanceof CheckInDetailActivity) {
                    ft = ((CheckInDetailActivity)context).getSupportFragmentManager().beginTransaction();
                }else{
                    ft = ((UserHomeNavigationActivity)context).getSupportFragmentManager().beginTransaction();
                }
                SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                newFragment.setArguments(bundle);
                // show() adds the fragment and commits the transaction itself, so no separate
                // commit is needed.
                newFragment.show(ft, "slideshow");
            }else {
                Bundle bundle = new Bundle();

                bundle.putSerializable("images", (Serializable) images);
                bundle.putInt("position", index);
                bundle.putBoolean("PublicPhoto",true);
                bundle.putBoolean("feedDisplay",true);
                android.support.v4.app.FragmentTransaction ft = null;
                if (context instanceof CheckInDetailActivity) {
                    ft = ((CheckInDetailActivity) context).getSupportFragmentManager().beginTransaction();
                } else {
                    ft = ((UserHomeNavigationActivity) context).getSupportFragmentManager().beginTransaction();
                }

                SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                newFragment.setArguments(bundle);
                newFragment.show(ft, "slideshow");
            }
        }

    }
