/*
 * Shows a group's events in a RecyclerView, one row per event with its name and start date. The
 * list and Context passed in are held as fields. onCreateViewHolder inflates a row, and
 * onBindViewHolder copies both text values from the event at that position.
 */
package com.obvono.android.user.group.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvono.android.R;
import com.obvono.android.dataobject.EventDO;
import com.obvono.android.dataobject.GroupDO;

import java.util.List;

public class GroupEventAdapter extends RecyclerView.Adapter<GroupEventAdapter.GroupEventViewHolder>
{
    private List<EventDO> events;
    private Context context;
    private GroupDO groupDO;

    public GroupEventAdapter(List<EventDO> events, Context context, GroupDO groupDO){
        this.events = events;
        this.context = context;
        this.groupDO = groupDO;
    }

    /**
     * Swaps the list reference only. A notify call is needed afterwards for the rows to change,
     * and the list must not be null because getItemCount reads its size.
     */
    public void setEvents(List<EventDO> events){
        this.events = events;
    }

    public class GroupEventViewHolder extends RecyclerView.ViewHolder {
        private TextView eventName;
        private TextView startDate;
        private LinearLayout eventCellLayout;

        public GroupEventViewHolder(View v) {
            super(v);
            eventName = v.findViewById(R.id.eventName);

            startDate = v.findViewById(R.id.startDate);
            eventCellLayout = v.findViewById(R.id.event_cell_layout);
        }
    }

    @Override
    public GroupEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).
                inflate(R.layout.cell_group_event, parent, false);
        return new GroupEventViewHolder(itemView);
    }
    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public void onBindViewHolder(GroupEventViewHolder holder, int position) {
        // Only the two texts are set, so rows have no click handling.
        EventDO event = events.get(position);
        holder.eventName.setText(event.getEventName());
        holder.startDate.setText(event.getStartDate());
    }
}
