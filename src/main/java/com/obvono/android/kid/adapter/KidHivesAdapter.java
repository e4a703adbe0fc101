/*
 * Shows a kid's hives grouped by age: a vertical list with one row per age, and each row holds a
 * horizontal list of that age's hives. setConnections copies the age-keyed map into a TreeMap.
 * createageHiveData then flattens it into two parallel lists, ages and listOfConnections, reversed
 * so the greatest key comes first. Binding reads both lists at the same position and builds a
 * fresh SectionListDataAdapter for the row, passing on the kid id and the ownership flag. The
 * adapter shows no rows until setConnections has run, because the constructor leaves both lists
 * empty.
 */
package com.obvono.android.kid.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvono.android.R;
import com.obvono.android.dataobject.ConnectionDO;
import com.obvono.android.hive.AddKidToHiveActivity;
import com.obvono.android.user.adapter.ConnectedKidsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class KidHivesAdapter  extends RecyclerView.Adapter<KidHivesAdapter.KidHivesViewHolder> {
    private ConnectedKidsAdapter kidsAdapter;
    private Context context;
    private String selectedHiveId;
    private String selectedKidId;
    private ProgressDialog progressDialog;
    /**
     * Age keys in display order. Index i matches index i of listOfConnections, and the size of
     * this list is the row count.
     */
    private List<String> ages ;
    private Map<String, List<ConnectionDO>> connections;
    /**
     * Hive lists per age, holding the map's own list objects, so removals made by a row's child
     * adapter change these lists too.
     */
    private List<List<ConnectionDO>> listOfConnections;
    private List<ConnectionDO> hives ;
    private AlertDialog dialog;
    private boolean isMyKid;

    /**
     * Read when each row is bound and again when its add button is clicked, so it should be set
     * before rows bind.
     */
    public void setSelectedKidId(String selectedKidId) {
        this.selectedKidId = selectedKidId;
    }

    /**
     * Decides the add-button icon, whether the button does anything, and the mode passed to each
     * row's child adapter.
     */
    public void setIsMyKid(boolean isMyKid) {
        this.isMyKid = isMyKid;
    }

    public KidHivesAdapter(Context context, HashMap<String, List<ConnectionDO>> connections, List<ConnectionDO> hives) {
        this.context = context;
        this.connections = connections;
        this.hives = hives;
        this.listOfConnections=new ArrayList<>();
        this.ages=new ArrayList<>();
    }

    public void setConnections(HashMap<String, List<ConnectionDO>> connections, List<ConnectionDO> hives){

        // The TreeMap orders keys as strings, so zero-padded two-digit keys sort by number:
        // "03","10","07" become "03","07","10".
        Map<String, List<ConnectionDO>> treeMap = new TreeMap(connections);
        this.connections=treeMap;
        this.hives = hives;
        createageHiveData(this.connections);
    }

    /**
     * Clears both lists first, so repeated calls rebuild the lists instead of appending. The
     * method does not notify the adapter, so the caller must do that for the view to refresh.
     */
    public void createageHiveData(Map<String, List<ConnectionDO>> data){
        listOfConnections.clear();
        ages.clear();
        for (Map.Entry<String, List<ConnectionDO>> entry : data.entrySet()) {
            String key = entry.getKey();
            List<ConnectionDO> value = entry.getValue();
            listOfConnections.add(value);
            ages.add(key);
            System.out.println("AGE_HIVES_MAPPING "+key + " : " + value);
        }

        // Oldest age first
        Collections.reverse(listOfConnections);
        // Continuing the example, the keys now read "10","07","03", and "10" becomes row 0.
        Collections.reverse(ages);

    }
    public String getSelectedHiveId() {
        return selectedHiveId;
    }


    public String getSelectedKidId() {
        return selectedKidId;
    }

    public class KidHivesViewHolder extends RecyclerView.ViewHolder {

        TextView age,ageGray;
        RecyclerView activitiesRecyclerView;
        ImageButton addHiveButton;
        RelativeLayout itemLayout;

        public KidHivesViewHolder(final View v) {
            super(v);

            age = (TextView)v.findViewById(R.id.kid_age);
            ageGray = (TextView)v.findViewById(R.id.kid_age_gray);
            activitiesRecyclerView = (RecyclerView)v.findViewById(R.id.kid_hives_recycler_view);
            itemLayout = (RelativeLayout)v.findViewById(R.id.item_layout);
            addHiveButton = (ImageButton)v.findViewById(R.id.addHiveButton);

        }
    }

    @Override
    public KidHivesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout, initialize the View Holder
        View v= LayoutInflater.from(context).inflate(R.layout.item_kid_activity,parent,false);
        KidHivesViewHolder viewHolder=new KidHivesViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final KidHivesViewHolder holder, int position) {
        // Keys "01" to "09" lose their leading zero for display, e.g. "07" shows as "7". Any other
        // key, such as "10" or "00", is shown unchanged.
        String age = ages.get(position);
        if("01".equalsIgnoreCase(age)){
            age="1";
        }
        if("02".equalsIgnoreCase(age)){
            age="2";
        }
        if("03".equalsIgnoreCase(age)){
            age="3";
        }
        if("04".equalsIgnoreCase(age)){
            age="4";
        }
        if("05".equalsIgnoreCase(age)){
            age="5";
        }
        if("06".equalsIgnoreCase(age)){
            age="6";
        }
        if("07".equalsIgnoreCase(age)){
            age="7";
        }
        if("08".equalsIgnoreCase(age)){
            age="8";
        }
        if("09".equalsIgnoreCase(age)){
            age="9";
        }
        // Captured for the click listener, so the started activity gets this row's unpadded age.
        final String ageFinal=age;

        List<ConnectionDO> hiveList = listOfConnections.get(position);

        holder.age.setText(age);
        holder.ageGray.setText(age);

        // Only the first row, the greatest key, uses the regular age view, and every other row
        // shows the gray one. Both branches set visibility because holders are recycled across
        // positions.
        if(position == 0){
            holder.age.setVisibility(View.VISIBLE);
            holder.ageGray.setVisibility(View.GONE);
        } else {
            holder.age.setVisibility(View.GONE);
            holder.ageGray.setVisibility(View.VISIBLE);
        }

        // A new child adapter is built on every bind, so a change to isMyKid or selectedKidId
        // reaches a row only when that row is bound again.
        SectionListDataAdapter itemListDataAdapter = new SectionListDataAdapter(context, hiveList);
        itemListDataAdapter.setMyKid(isMyKid);
        itemListDataAdapter.setKidId(selectedKidId);

        holder.activitiesRecyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        holder.activitiesRecyclerView.setLayoutManager(layoutManager);
        holder.activitiesRecyclerView.setAdapter(itemListDataAdapter);
        // Nested scrolling is turned off so the inner horizontal list does not take part in the
        // outer list's vertical scrolling.
        holder.activitiesRecyclerView.setNestedScrollingEnabled(false);

        if(isMyKid){
            holder.addHiveButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_add_hive_at_age));
        } else {
            holder.addHiveButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_timeline_circle));
        }

        holder.addHiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                System.out.println("--- 00 --- "+selectedKidId);

                // isMyKid and selectedKidId are read at click time, not bind time, and the click
                // does nothing when isMyKid is false. The activity receives the kid id, the
                // display age and a FINISH_ON_SKIP value of "1".
                if(isMyKid){
                    Intent addKidToHiveIntent=new Intent(context,AddKidToHiveActivity.class);
                    addKidToHiveIntent.putExtra("KID_ID",selectedKidId);
                    addKidToHiveIntent.putExtra("KID_AGE", ageFinal);
                    addKidToHiveIntent.putExtra("FINISH_ON_SKIP", "1");
                    context.startActivity(addKidToHiveIntent);
                }

            }
        });

    }

    @Override
    public int getItemCount() {

       // Zero until setConnections has filled ages.
       return ages.size();
    }


}
