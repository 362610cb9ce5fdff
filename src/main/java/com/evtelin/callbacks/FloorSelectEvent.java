package com.evtelin.callbacks;

import com.evtelin.pojo.FloorPojo;

/**
 * Called by the building chooser (BottomSheetFloor) with the row the user tapped.
 */
public interface FloorSelectEvent {

    void onFloorSelected(FloorPojo floorPojo);
}
