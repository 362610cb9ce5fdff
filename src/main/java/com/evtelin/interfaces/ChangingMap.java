package com.evtelin.interfaces;

import android.graphics.PointF;

/**
 * Switches the home map to another floor. The flags and the point say what to zoom to once the
 * floor is shown: the own position, a point, a user (userId) or a meeting room (its id in userId,
 * with its width and height).
 */
public interface ChangingMap {
    void updateMap(String mapId, boolean whereIam, boolean zooming, PointF coOrdinate, boolean userZooming,
                   String userId, boolean meetingZooming, float width, float height);
}
