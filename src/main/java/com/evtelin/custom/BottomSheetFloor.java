/*
 * Shows the cached building list in a full-screen dialog, with one row per building and the row
 * whose id matches the "buildingData" argument marked as selected. onCreateView reads that
 * argument before initView, because initView compares each building id against it. Tapping a row
 * updates the selection flags and redraws the list. It then passes that row's FloorPojo to the
 * public listener field, if the caller has set it, and closes the dialog.
 */
package com.evtelin.custom;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtelin.R;
import com.evtelin.adapter.FloorAdapter;
import com.evtelin.callbacks.FloorSelectEvent;
import com.evtelin.pojo.FloorPojo;
import com.evtelin.server_request.buildingapi.Building;
import com.evtelin.server_request.buildingapi.BuildingApiResponse;
import com.evtelin.utils.Preference;
import com.evtelin.utils.RecyclerItemClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BottomSheetFloor extends DialogFragment implements View.OnClickListener {

    String buildingId;
    private RelativeLayout mDesignBottomSheet;
    public FloorSelectEvent listener;
    private RecyclerView mFloorRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background leaves only the inflated layout visible around its
        // content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.floor_bottomsheet, container, false);
        // Clicks that reach the root view and are not taken by a child close the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        // The value must be a numeric id string, because initView passes it to Long.parseLong,
        // which throws NumberFormatException on null or non-numeric text.
        buildingId = getArguments().getString("buildingData");
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // getDialog() can return null when the fragment is not shown as a dialog, so the
        // full-screen window size is applied only when a dialog exists.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Initializing views from id
     */
    private void initView(View view) {

        mDesignBottomSheet = view.findViewById(R.id.design_bottom_sheet);
        mFloorRecyclerView = view.findViewById(R.id.floorRecyclerView);

        String buildingResponse = Preference.getBuildingData();
        Gson gson = new Gson();
        BuildingApiResponse floorApiResponse = gson.fromJson(buildingResponse, BuildingApiResponse.class);

        Gson gson1 = new Gson();
        Type userType = new TypeToken<BuildingApiResponse>() {
        }.getType();
        // getBuildings() must return a list, or the loop below fails. An empty list gives an empty
        // RecyclerView.
        BuildingApiResponse buildingApiResponse = gson1.fromJson(Preference.getBuildingData(), userType);

        List<Building> floorResponseModels = buildingApiResponse.getBuildings();

        ArrayList<FloorPojo> floorLists = new ArrayList<>();

        // Each building becomes one row, with its id turned into a string. For example, buildingId
        // "12" selects only the building whose id is 12.
        for (Building floorResponse : floorResponseModels) {
            FloorPojo floorPojo = new FloorPojo();
            floorPojo.setBuildingId(String.valueOf(floorResponse.getId()));
            floorPojo.setbuildingName(floorResponse.getName());
            if (floorResponse.getId() == Long.parseLong(buildingId)) {
                floorPojo.setIsSelected(true);
            } else {
                floorPojo.setIsSelected(false);

            }
            floorLists.add(floorPojo);
        }

        FloorAdapter floorAdapter = new FloorAdapter(floorLists);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mFloorRecyclerView.setLayoutManager(linearLayoutManager);
        mFloorRecyclerView.setAdapter(floorAdapter);

        // A tap on a row already selected clears it, yet the listener still gets that row, now
        // with isSelected false.
        mFloorRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mFloorRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                updateSelection(floorLists, position);
                floorAdapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onFloorSelected(floorLists.get(position));
                }
                getDialog().dismiss();

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Closes the dialog for any view that has this fragment as its click listener.
     */
    @Override
    public void onClick(View view) {
        getDialog().dismiss();

    }

    /**
     * Clears every flag except the one at position, which flips. For example, [true,false,false]
     * with position 1 becomes [false,true,false], and with position 0 it becomes all false.
     */
    private void updateSelection(ArrayList<FloorPojo> floorLists, int position) {
        for (int index = 0; index < floorLists.size(); index++) {
            if (index == position) {
                if (floorLists.get(index).getIsSelected()) {
                    floorLists.get(index).setIsSelected(false);
                } else {
                    floorLists.get(index).setIsSelected(true);
                }
            } else {
                floorLists.get(index).setIsSelected(false);
            }
        }
    }
}
