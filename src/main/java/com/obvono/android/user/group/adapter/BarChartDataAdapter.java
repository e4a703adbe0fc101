/*
 * Draws a horizontal list of bars, one per activity, where each bar's height reflects how many
 * kids take that activity compared with the largest count given as maxValue. Binding sets the
 * name, the kid count with a singular or plural label, a bar height inside a 120 dp range with a
 * 30 dp floor, and an icon and bar colour picked by matching the activity name. The constructor
 * also loads two Roboto typefaces from the app assets into static fields. Rows are still counted
 * when maxValue is zero or less, but no bind then writes anything into them.
 */
package com.obvono.android.user.group.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvono.android.R;
import com.obvono.android.dataobject.ActivityDO;

import java.util.List;

public class BarChartDataAdapter extends RecyclerView.Adapter<BarChartDataAdapter.BarChartDataViewHolder> {

    /**
     * The count that fills the full 120 dp height; every other bar is scaled against it. If it is
     * zero or less, onBindViewHolder writes nothing, which also keeps the height formula from
     * dividing by zero.
     */
    private int maxValue;
    private Context context;
    private List<ActivityDO> activities;
    private String groupId;
    AssetManager am;
    String roboto_l, roboto_r;
    /**
     * Static, so every adapter instance shares them, and each new construction overwrites them
     * with typefaces loaded again.
     */
    static Typeface robotoLight, robotoRegular;

    public BarChartDataAdapter(Context context, List<ActivityDO> activities, int maxValue) {
        this.activities = activities;
        this.maxValue = maxValue;
        this.context = context;

        // Assets are read through the application context, so loading them does not depend on
        // which Activity or Context was passed in.
        am = context.getApplicationContext().getAssets();
        roboto_l = "fonts/Roboto-Light.ttf";
        robotoLight = Typeface.createFromAsset(am, roboto_l);
        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(am, roboto_r);
    }

    /**
     * Only swaps the list reference; the RecyclerView is not told, so the caller must issue a
     * notify call afterwards.
     */
    public void setConnections(List<ActivityDO> activities) {
        this.activities = activities;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public BarChartDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bar_chart, parent, false);
        BarChartDataAdapter.BarChartDataViewHolder vh = new BarChartDataAdapter.BarChartDataViewHolder(view);
        vh = new BarChartDataAdapter.BarChartDataViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(BarChartDataViewHolder holder, int position) {
        // With no positive maximum, the whole bind is skipped and the recycled holder keeps
        // whatever text, height and colour it last had.
        if(maxValue > 0) {
            final ActivityDO activityDO = activities.get(position);

            holder.activityName.setText(activityDO.getActivityName());
            holder.numberOfKids.setText(String.valueOf(activityDO.getNumberOfKids()));
            // Only counts above one take "Kids", so both 0 and 1 show "Kid".
            if (activityDO.getNumberOfKids() > 1) {
                holder.kidText.setText("Kids");
            } else {
                holder.kidText.setText("Kid");
            }

            int dps = 120;
            float scale = context.getResources().getDisplayMetrics().density;
            float totalHeight = dps * scale;
            dps = 30;
            float minHeight = dps * scale;
            int sum = activityDO.getNumberOfKids();
            // The pixel total is truncated to int and divided by maxValue before multiplying, so
            // the per-kid step is rounded down. At density 2.0 the total is 240 px; with maxValue
            // 5 each kid adds 48 px, so 3 kids give 144. At density 1.5 with maxValue 7 the step
            // is 180/7 = 25 px, so 1 kid gives 25, which falls below the floor and is raised to
            // the 45 px minimum.
            int calculatedHeight = ((int) totalHeight / maxValue) * sum;
            // The 30 is compared in px, not dp. Below it, the bar is raised to the 30 dp minimum.
            if (calculatedHeight < 30) {
                holder.dataBar.getLayoutParams().height = (int) minHeight;
            } else {
                holder.dataBar.getLayoutParams().height = calculatedHeight;
            }
            // mutate gives this bar its own drawable state, so setColor below does not recolour
            // other bars inflated from the same background resource.
            GradientDrawable drawable = (GradientDrawable) holder.dataBar.getBackground().mutate();

            String type = activityDO.getActivityName();
            // Matching is exact and case-sensitive. A name matching no case leaves the icon and
            // colour as the recycled holder last had them. A null name would throw here, because a
            // switch on a null String throws a NullPointerException.
            switch (type) {
                case "Aerobics":
                    holder.activityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_aerobics));
                    drawable.setColor(ContextCompat.getColor(context, R.color.aerobics));
                    break;
                case "Art":
                    holder.activityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_art));
                    drawable.setColor(ContextCompat.getColor(context, R.color.art));
                    break;
                case "Badminton":
                    holder.activityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_badminton));
                    drawable.setColor(ContextCompat.getColor(context, R.color.badminton));
                    break;
                case "Basketball":
                    holder.activityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_basketball));
                    drawable.setColor(ContextCompat.getColor(context, R.color.basketball));
                    break;
                case "Craft":
                    holder.activityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_craft));
                    drawable.setColor(ContextCompat.getColor(context, R.color.craft));
                    break;
                case "Cricket":
                    holder.activityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_cricket));
                    drawable.setColor(ContextCompat.getColor(context, R.color.cricket));
                    break;
                case "Dance":
                    holder.activityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_dance));
                    drawable.setColor(ContextCompat.getColor(context, R.color.dance));
                    break;
                case "Football":
                    holder.activityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_football));
                    drawable.setColor(ContextCompat.getColor(context, R.color.football));
                    break;
                case "Guitar":
                    holder.activityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_guiter));
                    drawable.setColor(ContextCompat.getColor(context, R.color.guitar));
                    break;
                case "Gym":
                    holder.activityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_gym));
                    drawable.setColor(ContextCompat.getColor(context, R.color.gym));
                    break;
                // The "Keyboard" activity is drawn with the piano icon and piano colour.
                case "Keyboard":
                    holder.activityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_piano));
                    drawable.setColor(ContextCompat.getColor(context, R.color.piano));
                    break;
                case "Martial Arts":
                    holder.activityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_martialarts));
                    drawable.setColor(ContextCompat.getColor(context, R.color.martial_arts));
                    break;
                case "Skating":
                    holder.activityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_skate));
                    drawable.setColor(ContextCompat.getColor(context, R.color.skating));
                    break;
                case "Tennis":
                    holder.activityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_tennis));
                    drawable.setColor(ContextCompat.getColor(context, R.color.tennis));
                    break;
                case "Yoga":
                    holder.activityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_yoga));
                    drawable.setColor(ContextCompat.getColor(context, R.color.yoga));
                    break;
                // "Other" and "School" share the same school icon and colour.
                case "Other":
                    holder.activityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_school));
                    drawable.setColor(ContextCompat.getColor(context, R.color.school));
                    break;
                case "School":
                    holder.activityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_school));
                    drawable.setColor(ContextCompat.getColor(context, R.color.school));
                    break;
            }
        }
    }

    public void createBarData(int barValue, int maxValue) {
    }

    @Override
    public int getItemCount() {
        // Counts every activity, including rows that the maxValue guard leaves unfilled.
        return activities.size();
    }

    public class BarChartDataViewHolder extends RecyclerView.ViewHolder {
        View dataBar;
        TextView numberOfKids, activityName, kidText;
        ImageView activityIcon;
        RelativeLayout itemLayout;

        /**
         * Looks up each child view once per inflated row so binds reuse the references.
         */
        public BarChartDataViewHolder(View v) {
            super(v);
            dataBar = (View) v.findViewById(R.id.data_bar);
            numberOfKids = (TextView) v.findViewById(R.id.number_of_kids);
            activityName = (TextView) v.findViewById(R.id.activity_name);
            kidText = (TextView) v.findViewById(R.id.kid_text);
            activityIcon = (ImageView) v.findViewById(R.id.activity_icon);
            itemLayout = (RelativeLayout) v.findViewById(R.id.bar_layout);
        }
    }

}
