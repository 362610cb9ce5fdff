package com.evtelin.pojo;

/**
 * One row of the building chooser: the building's id and name, and whether the row is ticked.
 */
public class FloorPojo {
    String buildingId;
    String buildingName;
    boolean isSelected;

    public FloorPojo() {
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getbuildingName() {
        return buildingName;
    }

    public void setbuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
