/*
 * Binds one column header per RoomDictionaryData in a RecyclerView, showing two parts of the room
 * description and the room name on alternating light backgrounds. The list is held by reference,
 * so the adapter sees changes its owner makes to it.
 */
package com.evtelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelin.R;
import com.evtelin.server_request.RoomDictionaryData;

import java.util.ArrayList;

public class HeaderAdapter extends RecyclerView.Adapter<HeaderAdapter.ViewHolder>{
    ArrayList<RoomDictionaryData> calanderObjectList;
    Context context;

    public HeaderAdapter(Context context , ArrayList<RoomDictionaryData> calListCalendar) {
        this.context = context;
        this.calanderObjectList = calListCalendar;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.column_header, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final RoomDictionaryData calendarObject = calanderObjectList.get(position);
        // The description is split at its first comma. The part before it goes upper-cased to the
        // first line, and the first three characters after it go to the second line, so every
        // description must hold a comma followed by at least three characters; e.g. "Floor 2,
        // Building A" gives "FLOOR 2" and " Bu", keeping the space.
        holder.line.setText(""+calendarObject.getDescription().split(",",2)[0].toUpperCase());
        holder.line2.setText(""+calendarObject.getDescription().split(",",2)[1].substring(0 , 3));
        holder.line3.setText(""+calendarObject.getName());

        // Even positions get light_white and odd ones get white, and both branches set a colour so
        // a recycled holder never keeps a stale one.
        if(position % 2 ==0){
            holder.linearLayout.setBackgroundColor(context.getResources().getColor(R.color.light_white));
        }
        else {
            holder.linearLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

    }



    @Override
    public int getItemCount() {
        return calanderObjectList.size();
    }



    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView line ,line2 , line3;
        LinearLayout linearLayout;
        public ViewHolder(View itemView) {
            super(itemView);
             linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
            line = (TextView) itemView.findViewById(R.id.line_one);
            line2 = (TextView) itemView.findViewById(R.id.line_two);
            line3 = (TextView) itemView.findViewById(R.id.line_three);
        }
    }
}
