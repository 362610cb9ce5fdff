/*
 * Shows a horizontal strip of week-day labels from HorizontalWeekBean items. onBindViewHolder
 * picks the text colour and the circle background for each item. The sixth and seventh items are
 * always greyed, while the others are styled by the bean's getCurrentDateAndSchedule flag.
 */
package com.evtelin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtelin.R;
import com.evtelin.pojo.HorizontalWeekBean;

import java.util.List;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder>  {

    /**
     * The list is held by reference, and item order decides which entries fall on the fixed greyed
     * positions.
     */
    private List<HorizontalWeekBean> horizontalList;
    Context context;




    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtView;
        RelativeLayout textBackground;

        public MyViewHolder(View view) {
            super(view);
            txtView = (TextView) view.findViewById(R.id.weekDay);
            textBackground = (RelativeLayout) view.findViewById(R.id.textBackground);

        }
    }


    public HorizontalAdapter(List<HorizontalWeekBean> horizontalList, Context context) {
        this.horizontalList = horizontalList;
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.week_day_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final HorizontalWeekBean horizontalWeekBean = horizontalList.get(position);
        holder.txtView.setText(horizontalWeekBean.getWeekDay());

        // Positions 5 and 6 are greyed by index alone and ignore the flag, so a schedule or
        // current-day mark on them is not shown.
        if(position==5 || position==6)
        {
            holder.txtView.setTextColor(Color.parseColor("#C8C8C8"));
            holder.textBackground.setBackground(null);

        }
        else
        {
            // Flag 1 draws a filled blue circle with white text, -1 draws a blue-bordered circle
            // with black text, and any other value gets no background.
            if(horizontalWeekBean.getCurrentDateAndSchedule()==1) {
                //for current date
                holder.txtView.setTextColor(Color.parseColor("#FFFFFF"));
                holder.textBackground.setBackground(context.getResources().getDrawable(R.drawable.small_circle_blue));
            }
            else if(horizontalWeekBean.getCurrentDateAndSchedule()==-1){
                //for schedule
                holder.txtView.setTextColor(Color.parseColor("#000000"));
                holder.textBackground.setBackground(context.getResources().getDrawable(R.drawable.small_circle_blue_border));
            }
            else
                {
                holder.txtView.setTextColor(Color.parseColor("#000000"));
                // Every branch sets both the colour and the background, which clears styling left
                // on a recycled holder by an earlier item.
                holder.textBackground.setBackground(null);
            }


        }


        holder.txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }


}
