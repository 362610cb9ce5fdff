/*
 * Shows each string of timeSlotList as one RecyclerView row. Each row is inflated from
 * view_time_representer_row, and its timeSlot TextView shows the string in black. The adapter
 * stores the caller's list itself, not a copy.
 */
package example.enuke.timeintervalchooser.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import example.enuke.timeintervalchooser.R;

import java.util.ArrayList;

public class TimeRepresenterAdapter extends RecyclerView.Adapter<TimeRepresenterAdapter.MyViewHolder> {

  private ArrayList<String> timeSlotList;
  public class MyViewHolder extends RecyclerView.ViewHolder {

    private TextView mTimeSlot;

    public MyViewHolder(View itemView) {
      super(itemView);
      initView(itemView);
    }

    private void initView(View itemView) {
      mTimeSlot = itemView.findViewById(R.id.timeSlot);
    }

  }

  public TimeRepresenterAdapter(ArrayList<String> timeSlotList) {
    this.timeSlotList = timeSlotList;
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.view_time_representer_row, parent, false);

    return new MyViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(MyViewHolder holder, int position) {
    // position must lie within timeSlotList, whose size getItemCount reports.
    String slotToRepresent = timeSlotList.get(position);

    holder.mTimeSlot.setText(slotToRepresent);

    // Setting black on every bind gives a reused row the same color whatever it showed before.
    holder.mTimeSlot.setTextColor(Color.BLACK);

  }

  @Override
  public int getItemCount() {
    return timeSlotList.size();
  }
}
