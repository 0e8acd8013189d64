/*
 * A RecyclerView adapter that shows a list of Schedule rows, each built as a ScheduleViewHolder
 * and bound with the SessionDisplayConfig given at construction. updateData swaps in a new list
 * and redraws every row.
 */
package com.jalralor.showcase.ui1.detail.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.obj.Schedule;
import com.jalralor.showcase.ui1.session.SessionDisplayConfig;
import com.jalralor.showcase.ui1.viewHolder.ScheduleViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SessionScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty so getItemCount returns 0 before the first updateData.
     */
    private List<Schedule> schedules = new ArrayList<>();
    private SessionDisplayConfig sessionDisplayConfig;

    public SessionScheduleAdapter(SessionDisplayConfig sessionDisplayConfig) {
        this.sessionDisplayConfig = sessionDisplayConfig;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        return new ScheduleViewHolder(ScheduleViewHolder.easyInflater(inflater, viewGroup));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Schedule schedule = schedules.get(position);
        ((ScheduleViewHolder) holder).bind(schedule, sessionDisplayConfig);
    }

    /**
     * Keeps the caller's list itself, not a copy. The list must not be null, since getItemCount
     * calls size on it.
     */
    public void updateData(List<Schedule> schedules) {
        this.schedules = schedules;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return schedules.size();
    }
}
