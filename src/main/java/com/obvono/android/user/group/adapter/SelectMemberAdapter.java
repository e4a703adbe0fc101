/*
 * Shows members from three parallel lists (picture URLs, names and parental info), each row with a
 * checkbox, and collects the checked members. Checked state lives in a SparseBooleanArray keyed by
 * adapter position. One shared listener writes it using the position stored in each checkbox's
 * tag, and every bind reads it back. getCheckedItems returns the image URLs at the checked
 * positions, so callers tell chosen members apart by URL. imageUrls sets the row count, so the
 * other two lists must be at least as long.
 */
package com.obvono.android.user.group.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvono.android.R;
import com.obvono.android.glide.GlideApp;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;

import java.util.ArrayList;

public class SelectMemberAdapter extends RecyclerView.Adapter<SelectMemberAdapter.MemberViewHolder> {
    private Context context;
    private ArrayList<String> imageUrls;
    private ArrayList<String> memberNames;
    private ArrayList<String> memberParentalInfo;
    private SparseBooleanArray mSparseBooleanArray;
    // Stores the checked state keyed by the position kept in the checkbox tag
    CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d("check", "check");
            // The tag must already hold an Integer position, since a missing tag fails the
            // unboxing.
            mSparseBooleanArray.put((Integer) buttonView.getTag(), isChecked);

        }
    };

    public SelectMemberAdapter(Context context, ArrayList<String> imageUrls, ArrayList<String> memberNames, ArrayList<String> memberParentalInfo) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.memberNames = memberNames;
        this.memberParentalInfo = memberParentalInfo;

        // Empty at start, so every position reads as unchecked until its box is toggled.
        mSparseBooleanArray = new SparseBooleanArray();
    }

    /**
     * Walks positions 0 to imageUrls.size()-1, and positions never toggled read as false. E.g.
     * with boxes 0 and 2 of three checked it returns [url0, url2], in position order rather than
     * the order they were checked. Builds a new list on each call.
     */
    public ArrayList<String> getCheckedItems() {
        ArrayList<String> mTempArry = new ArrayList<>();

        for (int i = 0; i < imageUrls.size(); i++) {
            if (mSparseBooleanArray.get(i)) {
                mTempArry.add(imageUrls.get(i));
            }
        }
        return mTempArry;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_chat_members_selection, parent, false);
        return new MemberViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {

        GlideApp.with(context).load(imageUrls.get(position)).centerCrop().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.memberPic);

        holder.memberName.setText(memberNames.get(position));

        holder.memberParentalInfo.setText(memberParentalInfo.get(position));

        // The tag must be updated before setChecked. The shared listener from an earlier bind is
        // still attached, so setChecked can fire it and write into the slot for the tag. With the
        // new tag it rewrites this position's own value; with the old tag the restored value would
        // land in the previous position's slot.
        holder.mCheckBox.setTag(position);
        holder.mCheckBox.setChecked(mSparseBooleanArray.get(position));
        // Reattaches the same shared listener, so clicks record under the tag set above.
        holder.mCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);

    }

    @Override
    public int getItemCount() {
        // Rows follow imageUrls alone, and the names and parental info are indexed by the same
        // positions.
        return imageUrls.size();
    }

    /**
     * Caches the checkbox, picture, two text views and container once per inflated row.
     */
    public class MemberViewHolder extends RecyclerView.ViewHolder {
        CheckBox mCheckBox;
        final PolygonImageView memberPic;
        final TextView memberName;
        final TextView memberParentalInfo;
        final RelativeLayout itemLayout;

        public MemberViewHolder(View v) {
            super(v);
            mCheckBox = (CheckBox) v.findViewById(R.id.member_checkbox);
            memberPic = (PolygonImageView) v.findViewById(R.id.member_pic);
            memberName = (TextView) v.findViewById(R.id.member_name);
            memberParentalInfo = (TextView) v.findViewById(R.id.member_parental_info);
            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
        }
    }
}
