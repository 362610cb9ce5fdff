/*
 * Shows one button per floor from floorResponseData, highlighting the floor whose id matches the
 * last floor-map id saved in Preference. Tapping a button cancels pending asynchronous work
 * through AppController. It then asks ChangingMap to show that floor, passing the id as a string
 * and fixed values for the other arguments. The highlight is chosen at bind time and moves only
 * when rows are bound again.
 */
package com.evtelin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtelin.R;
import com.evtelin.data.AppController;
import com.evtelin.interfaces.ChangingMap;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.FloorResponseData;
import com.evtelin.utils.Preference;

import java.util.ArrayList;

public class FloorMapAdapter extends RecyclerView.Adapter<FloorMapAdapter.ViewHolder> {

    public ArrayList<FloorResponseData> floorResponseData;
    ChangingMap changingMap;
    Context con;
    CheckSMSResponse userDataa;

    public FloorMapAdapter(ArrayList<FloorResponseData> floorResponseData, Context con, ChangingMap changingMap) {
        this.floorResponseData = floorResponseData;
        this.changingMap = changingMap;
        this.con = con;
        Gson gson = new GsonBuilder().create();
        // The saved user record is parsed from JSON once, when the adapter is built.
        userDataa = gson.fromJson(Preference.getUserData(), CheckSMSResponse.class);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.floor_map_items, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final FloorResponseData floor = floorResponseData.get(position);
        holder.changeMap.setText(floor.getName());


        // Ids are compared as strings ignoring case, so getLastFloorMapId must return a non-null
        // value here.
        if (Preference.getLastFloorMapId().equalsIgnoreCase(String.valueOf(floor.getId())))
            holder.changeMap.setBackground(con.getResources().getDrawable(R.drawable.moscow_shape_blue));
        else
            holder.changeMap.setBackground(con.getResources().getDrawable(R.drawable.moscow_selector));
        holder.changeMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pending asynchronous requests are cancelled before updateMap is called for the
                // newly chosen floor.
                AppController.getInstance().cancelAllAsy();
                changingMap.updateMap(String.valueOf(floor.getId()), false, false, null, false, "", false, 0f, 0f);
            }
        });
    }

    @Override
    public int getItemCount() {
        return floorResponseData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView changeMap;

        public ViewHolder(View itemView) {
            super(itemView);
            changeMap = (TextView) itemView.findViewById(R.id.changeFloorMap);
        }
    }


}
