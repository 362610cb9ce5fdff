/*
 * Lists selectable meeting durations from HourPojo items, formats each interval of minutes as
 * hours and minutes, and ticks the one equal to the duration passed in. A tap refreshes the list
 * and reports the chosen interval and its position to the shared
 * BottomSheetForBookingChangeDuration instance.
 */
package com.evtelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelin.R;
import com.evtelin.custom.BottomSheetForBookingChangeDuration;
import com.evtelin.pojo.HourPojo;

import java.util.ArrayList;

public class HoursAdapter extends  RecyclerView.Adapter<HoursAdapter.MyViewHolder>{

    ArrayList<HourPojo> hoursArray;
    Context context;
    /**
     * This is the duration in minutes that gets the tick. It is parsed from the constructor's
     * string, so a non-numeric value makes the constructor throw NumberFormatException.
     */
    int hourPassed;

    public HoursAdapter(ArrayList<HourPojo> hoursArray, Context context , String hour) {

        this.hoursArray = hoursArray;
        this.context = context;
        hourPassed=Integer.parseInt(hour);

    }

    @Override
    public HoursAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hours_array_layout, parent, false);

        return new HoursAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HoursAdapter.MyViewHolder holder, final int position) {
               final HourPojo hourPojo= hoursArray.get(position);

                // Intervals of 60 or more are split into whole hours and leftover minutes; e.g. 90
                // gives 1 and 30 and shows both the hours and minutes strings, 120 shows only
                // hours, and 45 falls to the minutes-only branch.
                if (hourPojo.getTimeInterval() >= 60) {

                    int hour = hourPojo.getTimeInterval() / 60; //since both are ints, you get an int
                    int minutes = hourPojo.getTimeInterval() % 60;
                    if(minutes==0) {
                        holder.setHour.setText("" + hour +" "+context.getString(R.string.hours));
                    }
                    else {
                        holder.setHour.setText(hour +" "+context.getString(R.string.hours) +" "+ minutes+" " +context.getString(R.string.minutes));
                    }
                }
                else
                    {
                   holder.setHour.setText(hourPojo.getTimeInterval()+" "+context.getString(R.string.minutes));
                }

                // Both branches set visibility, so a recycled row never keeps the tick of the item
                // it showed before.
                if(hourPassed==hourPojo.getTimeInterval())
                {
                    holder.tickIcon.setVisibility(View.VISIBLE);

                }
                else
                {
                    holder.tickIcon.setVisibility(View.INVISIBLE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // hourPojo is the final local captured at bind time, so the callback sends
                        // the values of the row that was tapped.
                        HoursAdapter.this.notifyDataSetChanged();
                        BottomSheetForBookingChangeDuration.getInstance().updateUIOnDateChange(hourPojo.getTimeInterval(),hourPojo.getPosition());

                    }
                });

    }


    @Override
    public int getItemCount() {
        return hoursArray.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView setHour;
        ImageView tickIcon;

        public MyViewHolder(View itemView) {
            super(itemView);

            setHour = (TextView) itemView.findViewById(R.id.setHour);
            tickIcon= (ImageView) itemView.findViewById(R.id.tickIcon);

        }
    }
}
