/*
 * Supplies rows for a RecyclerView list of hive types, where each row shows one string from the
 * array as its label and, when that string is one of a fixed set of names, a matching grey-circle
 * icon in the polygon image. onCreateViewHolder inflates the row layout and wraps it in a
 * HiveTypeViewHolder that looks up the three views once. onBindViewHolder then fills them for each
 * position. The spinnerType given at construction decides whether the picture area appears: the
 * bind step hides it unless the type equals Session.SPINNER_TYPE_HIVE.
 */
package com.obvono.android.hive.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvono.android.R;
import com.obvono.android.utility.HexagonImageView.PolygonImageView;
import com.obvono.android.utility.Session;

public class HiveTypeSpinnerAdapter extends RecyclerView.Adapter<HiveTypeSpinnerAdapter.HiveTypeViewHolder> {

    /**
     * Labels in display order; the array's length is the item count and each entry is also the key
     * that picks the icon, so a null entry would make the switch throw a NullPointerException.
     */
    private String[] dataArray;
    private Context context;

    /**
     * Compared against Session.SPINNER_TYPE_HIVE on every bind; any other value, null included,
     * hides the picture layout.
     */
    private String spinnerType;

    public HiveTypeSpinnerAdapter(final Context context, final String[] dataArray, final String spinnerType) {
        this.dataArray = dataArray;
        this.context = context;
        this.spinnerType = spinnerType;
    }

    public void setData(String[] hiveTypeDataArr){

    }

    @Override
    public HiveTypeViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView while leaving attachment to the RecyclerView.
        final View itemView = inflater.inflate(R.layout.item_hive_type_spinner, parent, false);
        return new HiveTypeViewHolder(itemView);
    }



    @Override
    public void onBindViewHolder(final HiveTypeViewHolder holder, final int position) {
        // Example: with any type other than the hive type, every bound row has its picture block
        // set to GONE, so it takes no space and only the label shows.
        if (!Session.SPINNER_TYPE_HIVE.equals(spinnerType)){
            holder.picLayout.setVisibility(View.GONE);
        }
        holder.hiveType.setText(dataArray[position]);

        // Matching is exact and case-sensitive on the display string. "Keyboard" takes the piano
        // icon, and both "Other" and "School" take the school icon. A string outside the listed
        // cases falls to default and leaves whatever drawable the image view already holds.
        switch (dataArray[position]){
            case "Aerobics":
                holder.hiveTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_aerobics));
                break;
            case "Art":
                holder.hiveTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_art));
                break;
            case "Badminton":
                holder.hiveTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_badminton));
                break;
            case "Basketball":
                holder.hiveTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_basketball));
                break;
            case "Craft":
                holder.hiveTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_craft));
                break;
            case "Cricket":
                holder.hiveTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_cricket));
                break;
            case "Dance":
                holder.hiveTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_dance));
                break;
            case "Football":
                holder.hiveTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_football));
                break;
            case "Guitar":
                holder.hiveTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_guiter));
                break;
            case "Gym":
                holder.hiveTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_gym));
                break;
            case "Keyboard":
                holder.hiveTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_piano));
                break;
            case "Martial Arts":
                holder.hiveTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_martialarts));
                break;
            case "Skating":
                holder.hiveTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_skate));
                break;
            case "Swimming":
                holder.hiveTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_swimming));
                break;
            case "Tennis":
                holder.hiveTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_tennis));
                break;
            case "Yoga":
                holder.hiveTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_yoga));
                break;
            case "Other":
                holder.hiveTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_school));
                break;
            case "School":
                holder.hiveTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_school));
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Follows the length of the array passed to the constructor.
        return dataArray.length;
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter; the package-private fields
     * are read directly by onBindViewHolder.
     */
    public class HiveTypeViewHolder extends RecyclerView.ViewHolder {
        TextView hiveType;
        PolygonImageView hiveTypeImage;
        RelativeLayout picLayout;

        public HiveTypeViewHolder(final View v) {
            super(v);
            // These ids must exist in item_hive_type_spinner; looking them up once per holder
            // spares bind from repeated findViewById calls.
            hiveType = v.findViewById(R.id.hiveType);
            hiveTypeImage = v.findViewById(R.id.hiveTypeImage);
            picLayout = v.findViewById(R.id.pic_layout);
        }
    }
}
