/*
 * Renders a mixed list supplied through updateData, choosing a row type from each item's class.
 * Appointments show their subject and a formatted start–end time, rooms show as selectable rows,
 * and any other item is treated as a message string. A tap on a room flips its selected flag,
 * tells the RoomBookEvent listener the new state and redraws every row. The list stays null until
 * updateData is called, so the adapter shows no rows before then.
 */
package com.evtelin.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evtelin.R;
import com.evtelin.activity.MeetingRoomSearch;
import com.evtelin.custom_fonts.RobotoLightTextView;
import com.evtelin.custom_fonts.RobotoMediumTextView;
import com.evtelin.custom_fonts.RobotoRegularTextView;
import com.evtelin.interfaces.RoomBookEvent;
import com.evtelin.server_request.meetingroomsearch.AppointmentsList;
import com.evtelin.server_request.meetingroomsearch.RoomsList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MeetingRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IRefereshAdapter {

    /**
     * Set from the MeetingRoomSearch passed to the constructor; it is checked for null before each
     * call.
     */
    public RoomBookEvent listener;

    /**
     * Holds the caller's list reference without copying it, so the selection flags changed on
     * RoomsList items are visible to the caller too.
     */
    private List<?> data;

    public MeetingRoomAdapter(MeetingRoomSearch newListener) {
        listener = newListener;
    }

    @Override
    public void updateData(List<?> dataset) {
        // notifyDataSetChanged rebinds every row, because there is no per-item diff.
        this.data = dataset;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is chosen by checking instanceof in order: AppointmentsList is 1, RoomsList is
        // 0, and anything else is 2.
        if (data.get(position) instanceof AppointmentsList) {
            return 1;
        } else if (data.get(position) instanceof RoomsList) {
            return 0;
        } else {
            // plain message item
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Types 0 and 2 both use the room layout and RoomViewHolder, so message rows write their
        // text into mRoomName. The inflate call passes no parent.
        if (viewType == 1) {
            final View meetingView = View.inflate(parent.getContext(), R.layout.view_meeting_search_meeting_slots, null);
            return new MeetingViewHolder(meetingView);
        } else if (viewType == 0) {
            final View roomView = View.inflate(parent.getContext(), R.layout.view_meeting_search_meeting_rooms, null);
            return new RoomViewHolder(roomView);
        } else {
            final View roomView = View.inflate(parent.getContext(), R.layout.view_meeting_search_meeting_rooms, null);
            return new RoomViewHolder(roomView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {

        switch (viewholder.getItemViewType()) {
            case 1:
                final MeetingViewHolder slotHolder = (MeetingViewHolder) viewholder;
                // The item is read at the holder's adapter position and not at the bound position
                // argument.
                final AppointmentsList appointmentObj = (AppointmentsList) data.get(slotHolder.getAdapterPosition());
                slotHolder.mMeetingName.setText(appointmentObj.getAppointmentSubject());

                // The pattern ends in Z, so the offset written in the string sets the parsed
                // instant. The output formatter below uses the device's default time zone.
                SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
                dfs.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                Date startDate = null;
                Date endDate = null;
                try {
                    startDate = dfs.parse(appointmentObj.getAppointmentDateFrom());
                } catch (ParseException e) {
                    e.printStackTrace();
                    // If the start cannot be parsed, the raw from and to strings are shown joined
                    // by "-", and break leaves the switch.
                    slotHolder.mMeetingTime.setText(appointmentObj.getAppointmentDateFrom() + "-" + appointmentObj.getAppointmentDateTo());
                    break;
                }
                Calendar gCal = Calendar.getInstance();
                // A start date that cannot be parsed shows the raw date strings instead.
                gCal.setTime(startDate);
                // The text after the second comma is the HH:mm part, so split(",")[2].trim() on
                // the end date gives only its time. For example, an end at 10:30 gives "10:30",
                // and the row shows the full start text followed by "-10:30".
                SimpleDateFormat formatter = new SimpleDateFormat("EEEE, dd MMMM yyyy, HH:mm");
                String eventStartTime = formatter.format(gCal.getTime());

                try {
                    endDate = dfs.parse(appointmentObj.getAppointmentDateTo());
                } catch (ParseException e) {
                    e.printStackTrace();
                    // If the end cannot be parsed, only the full start text is shown.
                    slotHolder.mMeetingTime.setText(eventStartTime);
                    break;
                }
                gCal.setTime(endDate);
                String eventEndTime = formatter.format(gCal.getTime()).split(",")[2].trim();
                slotHolder.mMeetingTime.setText(eventStartTime + "-" + eventEndTime);
                break;

            case 0:
                final RoomViewHolder roomViewHolder = (RoomViewHolder) viewholder;
                final RoomsList roomsListObj = (RoomsList) data.get(roomViewHolder.getAdapterPosition());
                roomViewHolder.mRoomName.setText(roomsListObj.getRoomName());

                // Both branches set the text and background colors because the holder may still
                // carry the colors of a previous row.
                if (!roomsListObj.isSelected()) {
                    roomViewHolder.mRoomName.setTextColor(viewholder.itemView.getContext().getResources().getColor(R.color.black));
                    roomViewHolder.itemView.setBackgroundColor(viewholder.itemView.getContext().getResources().getColor(android.R.color.transparent));
                } else {
                    roomViewHolder.mRoomName.setTextColor(viewholder.itemView.getContext().getResources().getColor(R.color.white));
                    roomViewHolder.itemView.setBackgroundColor(viewholder.itemView.getContext().getResources().getColor(R.color.colorPrimary));
                }

                // A tap flips the room's selected flag, passes the new state to the listener, and
                // then redraws all rows so the colors match the flag.
                viewholder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (roomsListObj.isSelected()) {
                            roomsListObj.setSelected(false);
                            if (null != listener) {
                                listener.onRoomBook(false, roomsListObj);
                            }
                        } else {
                            roomsListObj.setSelected(true);
                            if (null != listener) {
                                listener.onRoomBook(true, roomsListObj);
                            }
                        }

                        notifyDataSetChanged();

                    }
                });
                break;

            case 2:
                final RoomViewHolder mRoomViewHolder = (RoomViewHolder) viewholder;
                // Message items must be Strings. Only emptiness matters: an empty string shows
                // no_data, and any other string shows no_data_for_past_booking instead of its own
                // text.
                String strMessage = (String) data.get(position);
                if (strMessage.length() == 0) {
                    mRoomViewHolder.mRoomName.setText(mRoomViewHolder.itemView.getContext().getString(R.string.no_data));
                } else {
                    mRoomViewHolder.mRoomName.setText(mRoomViewHolder.itemView.getContext().getString(R.string.no_data_for_past_booking));
                }
                break;
        }
    }


    @Override
    public int getItemCount() {
        // Returns 0 until updateData supplies a list.
        return data != null ? data.size() : 0;
    }


    /**
     * Holds the subject and time views for appointment rows.
     */
    class MeetingViewHolder extends RecyclerView.ViewHolder {

        private RobotoMediumTextView mMeetingName;
        private RobotoLightTextView mMeetingTime;

        public MeetingViewHolder(final View convertView) {
            super(convertView);
            initView(convertView);
        }

        private void initView(final View convertView) {
            mMeetingName = (RobotoMediumTextView) convertView.findViewById(R.id.meetingName);
            mMeetingTime = (RobotoLightTextView) convertView.findViewById(R.id.meetingTime);
        }
    }

    /**
     * Holds the single name view, which is shared by room rows and message rows.
     */
    class RoomViewHolder extends RecyclerView.ViewHolder {

        private RobotoRegularTextView mRoomName;

        public RoomViewHolder(final View convertView) {
            super(convertView);
            initView(convertView);
        }

        private void initView(final View convertView) {
            mRoomName = (RobotoRegularTextView) convertView.findViewById(R.id.roomName);
        }
    }

}
