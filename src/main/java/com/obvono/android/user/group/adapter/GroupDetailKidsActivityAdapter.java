/*
 * Lists a group's activities as RecyclerView rows, each with the activity name, a kid or hive
 * count and an icon chosen from the name, and opens a dialog about the activity when a row is
 * tapped. The tap handler collects the kids doing the activity into the shared
 * kidsInSelectedActivity field and asks Helper what else the group's kids do.
 * displayActivityDetails then turns those counts into bar chart data and shows both in an
 * AlertDialog. The usedForKidHive flag changes the count label and stops the tap handler from
 * being attached, and a hiveMode of "1" suppresses the dialog. The setters only replace fields and
 * do not notify the RecyclerView.
 */
package com.obvono.android.user.group.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvono.android.R;
import com.obvono.android.dataobject.ActivityDO;
import com.obvono.android.dataobject.GroupDO;
import com.obvono.android.dataobject.UserMiniDO;
import com.obvono.android.utility.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupDetailKidsActivityAdapter extends RecyclerView.Adapter<GroupDetailKidsActivityAdapter.GroupDetailKidsActivityViewHolder>
{
    /**
     * Backing list for the rows; getItemCount and onBindViewHolder read it directly, so it must
     * not be null.
     */
    private List<ActivityDO> activityAndKids;;
    private Context context;
    private GroupDO groupDO;
    /**
     * Filled by the row tap listener and read by displayActivityDetails; it stays null until a row
     * is tapped, so displayActivityDetails must only run after that listener has rebuilt it.
     */
    private List<UserMiniDO> kidsInSelectedActivity;
    private boolean usedForKidHive = false;
    private String hiveMode,  groupId;
    AssetManager am;
    /**
     * Static, so these are shared by every instance and reloaded from assets each time an adapter
     * is constructed.
     */
    static Typeface robotoLight, robotoRegular;
    String roboto_l, roboto_r;

    public GroupDetailKidsActivityAdapter(Context context, List<ActivityDO> kidActivityParcelable, GroupDO groupDO){
        this.activityAndKids = kidActivityParcelable;
        this.groupDO = groupDO;
        this.context = context;
        am = context.getApplicationContext().getAssets();
        roboto_l = "fonts/Roboto-Light.ttf";
        // Typeface.createFromAsset throws if the font file is missing from the assets folder.
        robotoLight = Typeface.createFromAsset(am,
                roboto_l);
        roboto_r = "fonts/Roboto-Regular.ttf";
        robotoRegular = Typeface.createFromAsset(am,
                roboto_r);
    }

    /**
     * Must be set before rows are bound: it switches the count label to hive wording and stops
     * onBindViewHolder from attaching the tap listener.
     */
    public void setUsedForKidHive(boolean flag) {
        this.usedForKidHive = flag;
    }

    /**
     * Compared case-insensitively with "1" in displayActivityDetails; that value makes the dialog
     * return before anything is built, while null or any other value lets the dialog show.
     */
    public void setHiveMode(String hiveMode) {
        this.hiveMode = hiveMode;
    }

    /**
     * Replaces the list reference only; call notifyDataSetChanged afterwards to redraw.
     */
    public void setActivitiesAndKids(List<ActivityDO> activityDOS) {
        this.activityAndKids = activityDOS;
    }

    public class GroupDetailKidsActivityViewHolder extends RecyclerView.ViewHolder{
        TextView activityName, numberOFKids;
        ImageView activity_icon;
        LinearLayout itemLayout;

        public GroupDetailKidsActivityViewHolder(View v) {
            super(v);
            activityName = v.findViewById(R.id.activity_type);
            numberOFKids = v.findViewById(R.id.number_of_kids);
            activity_icon = v.findViewById(R.id.activity_type_icon);
            itemLayout = v.findViewById(R.id.item_layout);
        }
    }

    /**
     * Each call inflates a fresh row without attaching it to the parent, because RecyclerView
     * attaches the row itself.
     */
    @Override
    public GroupDetailKidsActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).
                inflate(R.layout.item_kid_activity_in_group_detail, parent, false);
        GroupDetailKidsActivityViewHolder groupDetailKidsActivityViewHolder = new GroupDetailKidsActivityViewHolder(itemView);
        return new GroupDetailKidsActivityViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GroupDetailKidsActivityViewHolder holder, int position) {
        // Final so that the tap listener created below captures this row's activity.
        final ActivityDO kidActivityParcelableDO = activityAndKids.get(position);
        System.out.println("===>> ttt "+kidActivityParcelableDO.getActivityName() + " // " + kidActivityParcelableDO.getNumberOfKids() );
        holder.activityName.setText(kidActivityParcelableDO.getActivityName());
        // The plural is used only for counts above one, so 0 and 1 both read as Kid: 0 gives "0
        // Kid" and 3 gives "3 Kids".
        if(kidActivityParcelableDO.getNumberOfKids() > 1)
            holder.numberOFKids.setText(String.valueOf(kidActivityParcelableDO.getNumberOfKids())+ " Kids");
        else
            holder.numberOFKids.setText(String.valueOf(kidActivityParcelableDO.getNumberOfKids())+ " Kid");
        // In hive use the label set above is overwritten: a count of 2 shows "2 Hive", and a count
        // of 0 or below hides the label instead.
        if(usedForKidHive) {
            if(kidActivityParcelableDO.getNumberOfKids() > 0)
                holder.numberOFKids.setText(String.valueOf(kidActivityParcelableDO.getNumberOfKids())+ " Hive");
            else {
                holder.numberOFKids.setVisibility(View.GONE);
            }
        }
        // Any group id containing enterprise_ hides the count label, whatever the flags above set.
        if(groupDO != null && groupDO.getGroupId() != null && groupDO.getGroupId().indexOf("enterprise_") >= 0) {
            holder.numberOFKids.setVisibility(View.GONE);
        }

        // A null name skips the switch, which would otherwise throw. A name not listed below
        // leaves the icon as the layout or a previous bind set it. Other and School share the
        // school icon.
        if(kidActivityParcelableDO.getActivityName() != null)
        switch (kidActivityParcelableDO.getActivityName()) {
            case "Aerobics":
                holder.activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_aerobics));
                break;

            case "Art":
                holder.activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_art));
                break;

            case "Badminton":
                holder.activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_badminton));
                break;

            case "Basketball":
                holder.activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_basketball));
                break;

            case "Craft":
                holder.activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_craft));
                break;

            case "Cricket":
                holder.activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_cricket));
                break;

            case "Dance":
                holder.activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_dance));
                break;

            case "Football":
                holder.activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_football));
                break;

            case "Guitar":
                holder.activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_guiter));
                break;

            case "Gym":
                holder.activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_gym));
                break;

            case "Keyboard":
                holder.activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_piano));
                break;

            case "Martial Arts":
                holder.activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_martialarts));
                break;

            case "Skating":
                holder.activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_skate));
                break;

            case "Tennis":
                holder.activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_tennis));
                break;

            case "Yoga":
                holder.activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_yoga));
                break;

            case "Other":
                holder.activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_school));
                break;

            case "School":
                holder.activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_school));
                break;
        }

        // Rows react to taps only when the adapter is not used for hives.
        if(!usedForKidHive) {
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh list is made on each tap, so the dialog shows only the kids of the
                    // tapped activity rather than kids gathered by earlier taps.
                    kidsInSelectedActivity = new ArrayList<>();
                    // Helper returns activity names mapped to string values, which
                    // displayActivityDetails parses as integers for the bar chart.
                    Map<String, String> kidsAlsoDo = Helper.groupKidsDoingThisAlsoDoes(groupDO, kidActivityParcelableDO.getActivityName());
                    System.out.println("===>> ... // ... "+kidsAlsoDo.toString() + " : "+kidActivityParcelableDO.getKidsDoingThisActivity());
                    // The map keys are dropped; only the UserMiniDO values, in the map's iteration
                    // order, become the kids shown in the dialog.
                    for(Map.Entry<String, UserMiniDO> pair: kidActivityParcelableDO.getKidsDoingThisActivity().entrySet()) {
                        System.out.println(pair.getKey()+" : "+String.valueOf(pair.getValue()));
                        kidsInSelectedActivity.add(pair.getValue());
                    }
                    // The count passed is the map size, which equals the size of the list just
                    // built, so the number and the kid/kids wording agree.
                    displayActivityDetails(kidActivityParcelableDO.getActivityName(), kidActivityParcelableDO.getKidsDoingThisActivity().size(),
                            kidsAlsoDo);
                }
            });
        }
    }

    /**
     * ACTIVITY_NAME must not be null, since toLowerCase and the icon switch are called on it.
     * Every kidsAlsoDo value must parse as an integer, or Integer.parseInt throws
     * NumberFormatException.
     */
    public void displayActivityDetails(final String ACTIVITY_NAME, int kidsCount, Map<String, String>kidsAlsoDo){
        if(hiveMode != null && "1".equalsIgnoreCase(hiveMode))
            return;

        System.out.println("ACTIVITY_NAME : " + ACTIVITY_NAME);
        List<ActivityDO> graphData = new ArrayList<>();
        // Largest count in kidsAlsoDo, passed to BarChartDataAdapter along with the data. For
        // example, {Art=3, Dance=5} yields 5. It starts at 0, so if every value is zero or
        // negative it stays 0.
        int highestNumber = 0;
        for(Map.Entry<String, String> pair: kidsAlsoDo.entrySet()) {
            ActivityDO graphDataElement = new ActivityDO();
            graphDataElement.setActivityName(pair.getKey());
            graphDataElement.setNumberOfKids(Integer.parseInt(pair.getValue()));
            if(Integer.parseInt(pair.getValue()) > highestNumber)
                highestNumber = Integer.parseInt(pair.getValue());
            graphData.add(graphDataElement);
        }

        // The kid list adapter is built from the field kidsInSelectedActivity, which the row tap
        // filled just before this call.
        ActivityDetailWithKidsGridAdapter activityDetailWithKidsGridAdapter = new ActivityDetailWithKidsGridAdapter(this.context, kidsInSelectedActivity);
        BarChartDataAdapter barChartDataAdapter = new BarChartDataAdapter(this.context, graphData, highestNumber);


        AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
        // Inflated with a null parent because the dialog supplies the container through setView.
        final  View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_kids_in_activity, null);

        TextView kidsWhoDoThis = dialogView.findViewById(R.id.textView64);
        LinearLayout kids_also_does_recycle_view = dialogView.findViewById(R.id.kids_also_does_recycle_view);
        RecyclerView activityDetailRecyclerView = dialogView.findViewById(R.id.kidDoingActivityList);
        activityDetailRecyclerView.setHasFixedSize(true);
        // Both the kid list and the bar chart below scroll horizontally.
        activityDetailRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        RecyclerView graphRecyclerView = dialogView.findViewById(R.id.kid_activities_bar_recycler_view);
        RecyclerView.LayoutManager graphRecyclerViewLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        graphRecyclerView.setHasFixedSize(true);
        graphRecyclerView.setLayoutManager(graphRecyclerViewLayoutManager);

        ImageView activity_icon = dialogView.findViewById(R.id.activity_icon);
        TextView activity_name = dialogView.findViewById(R.id.activity_name);
        TextView activity_description = dialogView.findViewById(R.id.activity_description);
        activity_name.setText(ACTIVITY_NAME);
        String kidsText = " kids";
        // The singular applies only when the list holds exactly one kid, so 0 still reads "0
        // kids".
        if(kidsInSelectedActivity.size() == 1)
            kidsText = " kid";
        // School gets "going to" wording and every other name gets "do", for example "2 kids from
        // this group do dance" versus "1 kid from this group going to school".
        if(ACTIVITY_NAME.toLowerCase() != null && ACTIVITY_NAME.toLowerCase().equalsIgnoreCase("school"))
            activity_description.setText(kidsCount + kidsText + " from this group going to " + ACTIVITY_NAME.toLowerCase());
        else
            activity_description.setText(kidsCount + kidsText + " from this group do " + ACTIVITY_NAME.toLowerCase());

        activityDetailRecyclerView.setAdapter(activityDetailWithKidsGridAdapter);
        activityDetailWithKidsGridAdapter.setData(kidsInSelectedActivity);
        // setData receives the same list the adapter was built with, and notifyDataSetChanged then
        // makes the RecyclerView draw it.
        activityDetailWithKidsGridAdapter.notifyDataSetChanged();

        graphRecyclerView.setAdapter(barChartDataAdapter);
        barChartDataAdapter.setConnections(graphData);
        // The heading and chart area are hidden when Helper returned no other activities, so an
        // empty chart is never shown.
        if(graphData.size() > 0) {
            kidsWhoDoThis.setVisibility(View.VISIBLE);
            kids_also_does_recycle_view.setVisibility(View.VISIBLE);
        } else {
            kidsWhoDoThis.setVisibility(View.GONE);
            kids_also_does_recycle_view.setVisibility(View.GONE);
        }

        barChartDataAdapter.notifyDataSetChanged();

        // Uses the same name-to-icon mapping as onBindViewHolder; a name not listed leaves the
        // dialog icon as the layout defines it.
        switch (ACTIVITY_NAME) {
            case "Aerobics":
                activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_aerobics));
                break;

            case "Art":
                activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_art));
                break;

            case "Badminton":
                activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_badminton));
                break;

            case "Basketball":
                activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_basketball));
                break;

            case "Craft":
                activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_craft));
                break;

            case "Cricket":
                activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_cricket));
                break;

            case "Dance":
                activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_dance));
                break;

            case "Football":
                activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_football));
                break;

            case "Guitar":
                activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_guiter));
                break;

            case "Gym":
                activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_gym));
                break;

            case "Keyboard":
                activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_piano));
                break;

            case "Martial Arts":
                activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_martialarts));
                break;

            case "Skating":
                activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_skate));
                break;

            case "Tennis":
                activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_tennis));
                break;

            case "Yoga":
                activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_yoga));
                break;

            case "Other":
                activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_school));
                break;

            case "School":
                activity_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_svg_oct04_greycircle_school));
                break;
        }

        myDialog.setView(dialogView);
        AlertDialog dialog = myDialog.create();
        // The window background becomes transparent so only the inflated layout's own background
        // is drawn; getWindow is called after create, when the window exists.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the current list, with no extra header or footer rows.
        return activityAndKids.size();
    }
}
