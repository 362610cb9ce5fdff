/*
 * Lists FloorPojo entries by building name, each row showing a tick icon when that entry is marked
 * selected. The tick follows each FloorPojo's getIsSelected value at the moment the row is bound.
 */
package com.evtelin.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtelin.R;
import com.evtelin.custom_fonts.RobotoRegularTextView;
import com.evtelin.pojo.FloorPojo;

import java.util.ArrayList;

public class FloorAdapter extends RecyclerView.Adapter<FloorAdapter.MyViewHolder> {
    ArrayList<FloorPojo> floorList;

    public FloorAdapter(ArrayList<FloorPojo> floorList) {
        this.floorList = floorList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hours_array_layout, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The item is read through the holder's adapter position rather than through the position
        // parameter.
        FloorPojo floor = floorList.get(holder.getAdapterPosition());
        // INVISIBLE rather than GONE keeps the tick's space in the layout, so the row does not
        // shift when the tick toggles.
        if (floor.getIsSelected()) {
            holder.mTickIcon.setVisibility(View.VISIBLE);
        } else
            holder.mTickIcon.setVisibility(View.INVISIBLE);
        holder.mSetHour.setText(floor.getbuildingName());

    }

    @Override
    public int getItemCount() {
        return floorList.size();
    }

    /**
     * Static, so it holds no reference to the adapter and only caches the tick and name views.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView mTickIcon;
        private RobotoRegularTextView mSetHour;

        public MyViewHolder(View view) {
            super(view);
            initView(view);
        }

        private void initView(View itemView) {
            mTickIcon = (ImageView) itemView.findViewById(R.id.tickIcon);
            mSetHour = (RobotoRegularTextView) itemView.findViewById(R.id.setHour);
        }
    }
}
