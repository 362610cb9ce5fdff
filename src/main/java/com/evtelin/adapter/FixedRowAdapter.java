/*
 * Shows a list of "start-end" time strings as header rows, putting the part before the first
 * hyphen in the upper label and the next part in the lower one.
 */
package com.evtelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtelin.R;

import java.util.ArrayList;

public class FixedRowAdapter extends RecyclerView.Adapter<FixedRowAdapter.ViewHolder> {

    Context context;
    ArrayList<String> calanderObjectList;

    public FixedRowAdapter(Context context, ArrayList<String> calanderObjectList) {
        this.context = context;
        this.calanderObjectList = calanderObjectList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Splitting "09:00-10:00" gives "09:00" and "10:00". Each entry needs a hyphen with text
        // after it, because split drops trailing empty strings and times[1] must exist; any parts
        // after a second hyphen are not shown.
        String times[] = calanderObjectList.get(position).split("-");
        holder.uptime.setText(times[0]);
        holder.downtime.setText(times[1]);



    }

    @Override
    public int getItemCount() {
        return calanderObjectList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView uptime;
        TextView downtime;

        public ViewHolder(View itemView) {
            super(itemView);

            uptime = itemView.findViewById(R.id.up_time);
            downtime = itemView.findViewById(R.id.down_time);

        }
    }

}
