/*
 * Wraps a MapView and up to five optional overlay layers (chairs, custom objects, rooms, current
 * user, other users) behind one set of calls. A layer exists only after its init method runs, and
 * setFloor attaches only the layers created by then, so init calls must come before setFloor. Each
 * draw method does nothing unless the ready flag is true; otherwise it keys the list by id,
 * installs a click listener that forwards to the caller's callback, and refreshes the map. The
 * zoomable id and window height are read only by drawCurrentUser and are cleared by every refresh,
 * so their setters must run just before that call.
 */
package com.example.indoormapview.mapview;

import android.content.Context;
import android.graphics.Bitmap;

import com.example.indoormapview.mapview.components.BeaconObject;
import com.example.indoormapview.mapview.components.ChairObj;
import com.example.indoormapview.mapview.components.CustomObjects;
import com.example.indoormapview.mapview.components.RoomObject;
import com.example.indoormapview.mapview.components.UsersObj;
import com.example.indoormapview.mapview.mapLayers.CurrentUserLayer;
import com.example.indoormapview.mapview.mapLayers.MapChairLayer;
import com.example.indoormapview.mapview.mapLayers.MapObjectLayers;
import com.example.indoormapview.mapview.mapLayers.MapRoomLayers;
import com.example.indoormapview.mapview.mapLayers.MapUserLayer;
import com.example.indoormapview.mapview.utils.Components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapHelper {
    private MapView map;
    /**
     * Only tested for null in drawCurrentUser; updateMap resets it to null.
     */
    private String zoomableId;
    /**
     * When false, every draw method returns without touching its layer or refreshing.
     */
    private boolean isMapReady;
    private MapRoomLayers roomLayer;
    private CurrentUserLayer currentUserLayer;
    private MapChairLayer chairLayer;
    private MapObjectLayers objectLayers;
    private MapUserLayer userLayer;
    private String mapId;
    /**
     * Passed to the current-user layer by drawCurrentUser, then reset to 0 by updateMap.
     */
    private float windowHeight;

    public MapHelper(MapView map, boolean isMapReady ) {
        this.map = map;
        this.isMapReady = isMapReady;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public void initChairLayer() {
        this.chairLayer = new MapChairLayer(map);
    }

    public void initCurrentUserLayer(Context context) {
        this.currentUserLayer = new CurrentUserLayer(map, context);
    }

    public void initCustomObjectLayer() {
        this.objectLayers = new MapObjectLayers(map);
    }

    public void initRoomLayer() {
        this.roomLayer = new MapRoomLayers(map);
    }

    public void initUserLayer(Context context) {
       this.userLayer = new MapUserLayer(map, context);
    }

    /**
     * Installs a wrapper on the map that forwards each load result to the given listener.
     */
    public void mapCallBack(MapViewListener mapViewListener) {
        map.setMapViewListener(new MapViewListener() {
            @Override
            public void onMapLoadSuccess() {
                mapViewListener.onMapLoadSuccess();
            }

            @Override
            public void onMapLoadFail() {
                mapViewListener.onMapLoadFail();
            }
        });
    }

    /**
     * Layers still null are skipped, so a layer created after this call stays unattached until
     * setFloor runs again.
     */
    public void setFloor(Bitmap floorName) {
        map.loadMap(floorName);
        if (this.chairLayer != null) {
            map.addChairLayer(this.chairLayer);
        }
        if (this.objectLayers != null) {
            map.addObjectLayer(this.objectLayers);
        }
        if (this.roomLayer != null) {
            map.addRoomLayer(this.roomLayer);
        }
        if (this.currentUserLayer != null) {
            map.addCurrentUserLayer(this.currentUserLayer);
        }
        if (this.userLayer != null) {
            map.addUserLayer(this.userLayer);
        }
    }

    public void setMapReady(boolean mapReady) {
        isMapReady = mapReady;
    }

    /**
     * Needs initChairLayer to have run when the map is ready, since chairLayer is used without a
     * null check.
     */
    public void drawChairs(ArrayList<?> list, MapChairLayer.MarkIsClickListener callBackListener) {
        if (isMapReady) {
            Map<String, Object> chairList = new HashMap<>();
            // The double cast is unchecked, so any element that is not a ChairObj throws
            // ClassCastException here; with duplicate ids the later chair replaces the earlier
            // one.
            for (ChairObj chairObj : (ArrayList<ChairObj>) (ArrayList<?>) list) {
                chairList.put(chairObj.getId(), chairObj);
            }
            this.chairLayer.setChairs(chairList);
            this.chairLayer.setMarkIsClickListener(new MapChairLayer.MarkIsClickListener() {
                @Override
                public void markIsClick(ChairObj markObj) {
                    callBackListener.markIsClick(markObj);
                }
            });
            updateMap();
        }
    }

    /**
     * Unlike drawChairs, this ignores the ready flag and refreshes every time.
     */
    public void updateChair(ChairObj chair) {
        this.chairLayer.updateChair(chair);
        updateMap();
    }

    public void drawCustomObjects(ArrayList<Object> list, MapObjectLayers.MarkIsClickListener callbackListener) {
        if (isMapReady) {
            Map<String, Object> customObjects = new HashMap<>();
            for (CustomObjects customObject : (ArrayList<CustomObjects>) (ArrayList<?>) list) {
                customObjects.put(customObject.getId(), customObject);
            }
            this.objectLayers.setObjects(customObjects);
            this.objectLayers.setMarkIsClickListener(new MapObjectLayers.MarkIsClickListener() {
                @Override
                public void markIsClick(CustomObjects markObj) {
                    callbackListener.markIsClick(markObj);
                }
            });
            updateMap();
        }
    }

    public void updateCustomObject(CustomObjects customObject) {
        this.objectLayers.updateObject(customObject);
        updateMap();
    }

    /**
     * The list is keyed by id the same way drawChairs keys chairs.
     */
    public void drawUsers(ArrayList<Object> list, MapUserLayer.MarkIsClickListener callbackListener) {
        if (isMapReady) {
            Map<String, Object> users = new HashMap<>();
            for (UsersObj obj : (ArrayList<UsersObj>) (ArrayList<?>) list) {
                users.put(obj.getId(), obj);
            }
            // When the new map equals the layer's current users, nothing is set or refreshed and
            // the previously installed click listener stays, even if callbackListener differs.
            boolean isUserEquals = mapEquals(users, this.userLayer.getUsers());
            if (!isUserEquals) {
                this.userLayer.setUsers(users);
                this.userLayer.setMarkIsClickListener(new MapUserLayer.MarkIsClickListener() {
                    @Override
                    public void markIsClick(UsersObj markObj) {
                        callbackListener.markIsClick(markObj);
                    }
                });
                updateMap();
            }
        }
    }

    public void updateUsers(UsersObj usersObj) {
        this.userLayer.updateUser(usersObj);
        updateMap();
    }
    /**
     * Only hiding forces a refresh; showing takes effect on the next refresh caused by another
     * call.
     */
    public void isUserVisible(boolean isUserVisible) {
        userLayer.setVisible(isUserVisible);
        if(!isUserVisible) {
            updateMap();
        }
    }

    /**
     * Rooms are handed over as the raw list, without keying by id.
     */
    public void drawRooms(ArrayList<Object> list, MapRoomLayers.MarkIsClickListener callbackListener) {
        if (isMapReady) {
            this.roomLayer.setRooms(list);
            this.roomLayer.setMarkIsClickListener(new MapRoomLayers.MarkIsClickListener() {
                @Override
                public void markIsClick(RoomObject markObj) {
                    callbackListener.markIsClick(markObj);
                }
            });
            updateMap();
        }
    }

    public void drawCurrentUser(BeaconObject beaconObject, CurrentUserLayer.BeaconClick beaconClick) {
        if (isMapReady) {
            // The layer gets only whether a zoomable id was set, not the id itself, plus the
            // stored height.
            this.currentUserLayer.setBeacon(beaconObject, zoomableId != null, windowHeight);
            this.currentUserLayer.onClick(new CurrentUserLayer.BeaconClick() {
                @Override
                public void onBeaconClick(BeaconObject beaconObj) {
                    beaconClick.onBeaconClick(beaconObj);
                }
            });
            updateMap();
        }
    }

    /**
     * Every refresh clears the zoom state, so a setZoomableId or setWindowHeight followed by any
     * other draw or update call is lost before drawCurrentUser reads it.
     */
    private void updateMap() {
        this.zoomableId = null;
        this.windowHeight = 0;
        map.refresh();
    }

    public void clearMap() {
        map.clear();
    }

    /**
     * Handles only MEETING_ROOM, CURRENT_USER and USER; any other Components value, or a layer not
     * yet created, makes this a no-op. zoomFactor and windowHeight are not passed to the
     * current-user layer.
     */
    public void zoomComponents(float px, float py, float zoomFactor, float windowHeight, Components id, float layerXY) {
        if (id == Components.MEETING_ROOM) {
            if (this.roomLayer != null) {
                this.roomLayer.setRoomZoom(px, py, zoomFactor, windowHeight, layerXY);
            }
        } else if (id == Components.CURRENT_USER) {
            if (this.currentUserLayer != null) {
                this.currentUserLayer.setZoom(px, py, layerXY);
            }
        } else if (id == Components.USER) {
            if (this.userLayer != null) {
                this.userLayer.setZoom(px, py, windowHeight, zoomFactor, layerXY);
            }
        }
    }

    /**
     * Acts only for CHAIR and only when the chair layer exists.
     */
    public void zoomComponents(ChairObj chairObj, float zoomFactor, Components objectID) {
        if (objectID == Components.CHAIR) {
            if (this.chairLayer != null) {
                this.chairLayer.zoomChairToPosition(chairObj, zoomFactor);
            }
        }
    }

    /**
     * Handles OBJECT and USER by id; USER here uses the layer's id-based setZoom overload rather
     * than the height-based one.
     */
    public void zoomComponents(float px, float py, String objId, Components id, float zoomFactor) {
        if (id == Components.OBJECT) {
            if (this.objectLayers != null) {
                this.objectLayers.setZoom(px, py, objId);
            }
        } else if (id == Components.USER) {
            if (this.userLayer != null) {
                this.userLayer.setZoom(px, py, objId, zoomFactor);
            }
        }
    }

    /**
     * Only OBJECT is handled; other values do nothing.
     */
    public void zoomComponentsWithUser(float px, float py, float userOffset, float zoomFactor, float windowHeight, float layerXY, Components id) {
        if (id == Components.OBJECT) {
            if (this.objectLayers != null) {
                this.objectLayers.setZoomWithUser(px, py, userOffset, zoomFactor, windowHeight, layerXY);
            }
        }
    }
    public void removeShadedLayer() {
        // The map's active flag is set before the shaded layer is removed.
        this.map.ismapActive = true;
        this.map.removeShadedLayer();
    }

    /**
     * Requires initCurrentUserLayer to have run; the map is refreshed afterward, which also clears
     * the zoom state.
     */
    public void releaseSelectedIcon() {
        this.currentUserLayer.releaseSelectedIcon();
        updateMap();
    }

    /**
     * Returns null when the user layer is missing, holds no users, or has no entry for id.
     */
    public UsersObj geUserObjectById(String id) {
        if (userLayer != null) {
            Map<String, Object> users = this.userLayer.getUsers();
            if (users != null && users.size() > 0) {
                if (users.containsKey(id)) {
                    return (UsersObj) users.get(id);
                }
            }
        }
        return null;
    }

    public void setZoomableId(String objId) {
        this.zoomableId = objId;
    }

    public void setWindowHeight(float windowHeight) {
        this.windowHeight = windowHeight;
    }

    /**
     * Treats two null values under the same key as equal and compares the rest with equals. Keys
     * present only in two are caught by the size check: {a=1} against {b=1} has equal sizes, but
     * two.get("a") is null while 1 is not, so it returns false.
     */
    public static <K, V> boolean mapEquals(Map<K, V> one, Map<K, V> two) {
        if (one == two) return true;
        if (one == null || two == null) return false;
        if (one.size() != two.size()) return false;
        for (K key : one.keySet()) {
            V value = one.get(key);
            V value2 = two.get(key);
            if (value == null && value2 == null) continue;
            if (value == null || value2 == null) return false;
            if (!value.equals(value2)) return false;
        }
        return true;
    }
}
