/*
 * Builds one row per room, each row holding a nested vertical list of time slots that is passed to
 * MainRowAdapter. Slot labels come from consecutive pairs in dateRanges. The matching entries of
 * dateRangesFull give the full timestamps against which the room's reservations, looked up in
 * reserveData by room id, are checked. A room with no key in reserveData gets an empty slot list,
 * while a key mapped to null or to an empty list gets every slot as free. Rows alternate between
 * two background colours by position.
 */
package com.evtelin.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.evtelin.R;
import com.evtelin.callbacks.OnBookRoomListener;
import com.evtelin.pojo.YotaData;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.ReservedRoomResponseData;
import com.evtelin.server_request.RoomDictionaryData;
import com.evtelin.utils.Preference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class DynamicRowAdapter extends RecyclerView.Adapter<DynamicRowAdapter.ViewHolder> {

    Activity context;
    ArrayList<RoomDictionaryData> calanderObjectList;
    /**
     * Reservations keyed by the room id written as a decimal string, matching the "" + getId()
     * lookups below.
     */
    HashMap<String,ArrayList<ReservedRoomResponseData>> reserveData;
    ArrayList<String> dateRanges;
    /**
     * Parallel to dateRanges: index i holds the full "yyyy-MM-dd HH:mm:ss" timestamp for the
     * boundary labelled dateRanges.get(i), so this list needs at least as many entries as
     * dateRanges.
     */
    ArrayList<String> dateRangesFull;
    String datetime;
    OnBookRoomListener bookRoomListener;

    public DynamicRowAdapter(Activity context, ArrayList<RoomDictionaryData> calanderObjectList, HashMap<String,ArrayList<ReservedRoomResponseData>> reserveData, ArrayList<String> dateRanges, ArrayList<String> dateRangesFull, String datetime, OnBookRoomListener bookRoomListener) {
        this.context = context;
        this.calanderObjectList = calanderObjectList;
        this.reserveData = reserveData;
        this.dateRanges = dateRanges;
        this.dateRangesFull = dateRangesFull;
        this.datetime =  datetime;
        this.bookRoomListener =  bookRoomListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_row_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A fresh layout manager is attached on every bind, alongside the new MainRowAdapter set
        // at the end.
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        holder.mainRow.setLayoutManager(llm);


        final RoomDictionaryData roomDictionaryData = calanderObjectList.get(position);
        ArrayList<YotaData> requiredData =  new ArrayList<YotaData>();
        boolean b =  reserveData.containsKey("" + roomDictionaryData.getId());
        if(b){
            ArrayList<ReservedRoomResponseData> data = reserveData.get(""+roomDictionaryData.getId());
            // Both the appointment times and the slot boundaries are parsed with this formatter,
            // so all of them are read as Moscow wall-clock time.
            SimpleDateFormat formatter2 = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
            formatter2.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));

            if(data!=null){
                if(data.size()>0){
                    // N boundaries give N-1 slots. ["09:00","10:00","11:00"] yields "09:00-10:00"
                    // and "10:00-11:00". Fewer than two boundaries give no slots. A slot that
                    // overlaps an appointment is taken: it keeps the appointment's id, and as text1
                    // the user's id when the user organizes it, else the organizer's mail.
                    CheckSMSResponse user = new Gson().fromJson(Preference.getUserData(), CheckSMSResponse.class);
                    for (int i=0;i<dateRanges.size()-1;i++){

                        try {
                            YotaData slot = new YotaData(dateRanges.get(i)+"-"+dateRanges.get(i+1),"Sample Company","Sample City","",false);
                            for (ReservedRoomResponseData appointment : data) {
                                // Both bounds are strict, so an appointment that only touches a
                                // slot leaves it free. For example, an appointment from 10:00 to
                                // 11:00 against the slot 09:00-10:00 fails the test because 10:00
                                // is not before 10:00. When several appointments overlap one slot,
                                // the last one in the list sets the slot's fields.
                                if (formatter2.parse(appointment.getAppointmentDateFrom()).before(formatter2.parse(dateRangesFull.get(i + 1)))
                                        && formatter2.parse(appointment.getAppointmentDateTo()).after(formatter2.parse(dateRangesFull.get(i)))) {
                                    slot.setRelativeVisible(true);
                                    slot.setReservedId(appointment.getAppointmentEwsId());
                                    slot.setText1(String.valueOf(appointment.getAppointmentOrganizerMail()).equalsIgnoreCase(user.getMail()) ? user.getId() : appointment.getAppointmentOrganizerMail());
                                }
                            }
                            requiredData.add(slot);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }else {
                    // An empty reservation list produces the same free slots as the null case
                    // below.
                    for (int i = 0; i < dateRanges.size() - 1; i++) {
                        requiredData.add(new YotaData(dateRanges.get(i) + "-" + dateRanges.get(i + 1), "Sample Company", "Sample City", "", false));
                    }
                }
            }
            else {
                for (int i = 0; i < dateRanges.size() - 1; i++) {
                    requiredData.add(new YotaData(dateRanges.get(i) + "-" + dateRanges.get(i + 1), "Sample Company", "Sample City", "", false));
                }
            }
        }
        // Even positions get light_white and odd ones get white, giving striped rows.
        if(position%2==0){
            holder.mainRow.setBackgroundColor(context.getResources().getColor(R.color.light_white));
        }else {
            holder.mainRow.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // The row position travels with the room and its slots into MainRowAdapter.
        holder.mainRow.setAdapter(new MainRowAdapter(context,requiredData,roomDictionaryData,datetime,bookRoomListener,position));
    }

    @Override
    public int getItemCount() {
        return calanderObjectList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView mainRow;

        public ViewHolder(View itemView) {
            super(itemView);
            mainRow = itemView.findViewById(R.id.mainRow);

        }
    }

}
