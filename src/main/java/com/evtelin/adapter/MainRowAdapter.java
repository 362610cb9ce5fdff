/*
 * Binds one row of booking slots for a single room, one cell per YotaData, marking each slot as
 * free with "+" or booked with "?". Tapping a free slot, or a slot booked by the signed-in user,
 * starts MeetingRoomBooking for a result from the host Activity. A slot booked by someone else is
 * handed to the OnBookRoomListener instead. The room data, date value and row position are fixed
 * per adapter and shared by every cell.
 */
package com.evtelin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.activity.MeetingRoomBooking;
import com.evtelin.callbacks.OnBookRoomListener;
import com.evtelin.pojo.YotaData;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.RoomDictionaryData;
import com.evtelin.utils.Preference;

import java.util.ArrayList;

public class MainRowAdapter extends RecyclerView.Adapter<MainRowAdapter.ViewHolder> {

    ArrayList<YotaData> bookingSlotData;
    /**
     * This is an Activity rather than a plain Context because startActivityForResult is needed so
     * that results return to this screen.
     */
    Activity context;
    RoomDictionaryData roomDictionaryData;
    OnBookRoomListener roomListener;
    String dateTime;
    /**
     * This is the index of this row in the outer grid; its parity shades all of this row's
     * separators alike.
     */
    int row_pos;

    public MainRowAdapter(Activity context , ArrayList<YotaData> bookingSlotData, RoomDictionaryData roomDictionaryData, String value, OnBookRoomListener listener, int row_pos) {
        this.bookingSlotData=bookingSlotData;
        this.context=context;
        this.roomDictionaryData=roomDictionaryData;
        this.dateTime=value;
        this.roomListener = listener;
        this.row_pos = row_pos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final YotaData current = bookingSlotData.get(position);
        // isRelativeVisible being true marks a booked slot, and the click handler reads the same
        // flag to choose its branch.
        if (current.isRelativeVisible()) {
            // Slot already booked
            holder.book_room.setText("?");
            holder.book_room.setBackgroundResource(R.drawable.round_dark_circle);

        }
        else {
            holder.book_room.setText("+");
            holder.book_room.setBackgroundResource(R.drawable.calendar_selected_circleview);
        }


        // Shading depends on the row, not on the position, so neighbouring rows alternate between
        // the separator and grid_seprator colours.
        if (row_pos % 2 == 0) {
            holder.upper_view.setBackgroundColor(context.getResources().getColor(R.color.separator));
        } else
            {
            holder.upper_view.setBackgroundColor(context.getResources().getColor(R.color.grid_seprator));

        }


        holder.booking_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!current.isRelativeVisible()) {
                    Intent intent = new Intent(context, MeetingRoomBooking.class);
                    intent.putExtra("time_range", current.getTimerange());
                    intent.putExtra("booking", "ok");
                    intent.putExtra("dateValue", dateTime);
                    intent.putExtra("data", current);
                    intent.putExtra("room_data", roomDictionaryData);
                    // Request code 1 marks a new booking, so the Activity's onActivityResult can
                    // tell it apart from the cancel flow's code 2.
                    context.startActivityForResult(intent, 1);
                }

                else {
                    Gson gson = new GsonBuilder().create();
                    // The signed-in user is read back from the JSON stored in Preference on every
                    // tap. The slot's getText1 value is then compared with that user's id without
                    // regard to case to decide whether the booking is the user's own.
                    CheckSMSResponse checkSMSResponse = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);

                    if (current.getText1().equalsIgnoreCase(checkSMSResponse.getId())) {
                        // booked by the current user: open it for cancellation
                        Intent intent = new Intent(context, MeetingRoomBooking.class);
                        intent.putExtra("reserved_id", current.getReservedId());
                        intent.putExtra("user_id", checkSMSResponse.getId());
                        intent.putExtra("dateValue", dateTime);
                        intent.putExtra("room_data", roomDictionaryData);
                        intent.putExtra("time_range", current.getTimerange());
                        intent.putExtra("booking", "cancel");
                        context.startActivityForResult(intent, 2);
                    } else {
                        // booked by another user
                        roomListener.onRoomBook(current, roomDictionaryData);
                    }
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return bookingSlotData.size();
    }



         public class ViewHolder extends RecyclerView.ViewHolder {
            TextView book_room;
             RelativeLayout booking_layout;
             View upper_view;
             public ViewHolder(View itemView) {
                 super(itemView);
                 book_room = (TextView) itemView.findViewById(R.id.book_room);
                 booking_layout = (RelativeLayout) itemView.findViewById(R.id.booking_layout);
                 upper_view = itemView.findViewById(R.id.upper_view);

             }

         }

}
