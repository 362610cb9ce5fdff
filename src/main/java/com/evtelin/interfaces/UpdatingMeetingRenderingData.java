package com.evtelin.interfaces;

/**
 * Told by the hour rows of the meeting screen when a quarter-hour slot is touched.
 */
public interface UpdatingMeetingRenderingData {
    void updateMeetingRender(int positionOfMeetingAdapter, String key, boolean fromActionUp);

    void updateMeetingRendering(String key, String value, boolean status);
}
