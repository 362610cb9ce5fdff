/*
 * Shows a list of TimerData time slots, writing each slot's getTimerSlot text into a single
 * TextView per row. The constructor also builds a progress dialog and parses the stored user, and
 * the show and hide helpers control that dialog.
 */
package com.evtelin.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.pojo.TimerData;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.RoomDictionaryData;
import com.evtelin.utils.Preference;

import java.util.ArrayList;

public class MeetingInfoItemAdapter extends RecyclerView.Adapter<MeetingInfoItemAdapter.MyViewHolder> {
    private AlertDialog alert;
    ArrayList<TimerData> yotaDatas = new ArrayList<>();
    Activity activity;
    ProgressDialog progress_dialog;
    String dateTime;
    RoomDictionaryData roomDictionaryData;

    /**
     * The caller's list is kept as is, so later changes to it appear after the adapter is
     * notified.
     */
    public MeetingInfoItemAdapter(ArrayList<TimerData> yotaDatas, Activity activity,String date) {
        this.yotaDatas = yotaDatas;
        this.activity = activity;
        this.dateTime = date;
        progress_dialog = new ProgressDialog(activity);
        progress_dialog.setMessage(activity.getString(R.string.please_wait));
        userData= new GsonBuilder().create().fromJson(Preference.getUserData(), CheckSMSResponse.class);
    }

   public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView timeInfo;
        public MyViewHolder(View itemView) {
            super(itemView);
            timeInfo = (TextView) itemView.findViewById(R.id.timeInfo);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.meeting_info_layout_item,parent,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        String time = yotaDatas.get(position).getTimerSlot();
        // The string concatenation turns a null slot into the text "null" rather than throwing.
        holder.timeInfo.setText(""+time);
    }

    /**
     * @ method
     * show requested dialog and hide when work done
     */
    public void showProgressDialog() {
        // The dialog is made non-cancelable so a back press cannot close it until
        // hideProgressDialog runs.
        if (progress_dialog != null) {
            progress_dialog.show();
            progress_dialog.setCancelable(false);
        }
    }

    public void hideProgressDialog() {
        if (progress_dialog != null) {
            progress_dialog.dismiss();
        }
    }
    private final CheckSMSResponse userData;


    @Override
    public int getItemCount() {
        // The row count follows the size of the list passed to the constructor.
        return yotaDatas.size();
    }
}
