/*
 * Turns device positions reported by the Obtebex navigation SDK into pixel coordinates on a stored
 * floor map and hands them to one registered listener. The first getInstance parses the saved
 * settings JSON, and if it parses, init configures and initializes the SDK and starts a background
 * map load. When the load finishes, createNavigation attaches a device listener, and each device
 * update then flows through handleDeviceUpdate. That method looks up the sublocation and the
 * floor's map size in the Room database, scales the coordinates, and reports either a position or
 * a failure.
 */
package com.evtelin.obtebex_sdk;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.obtebex.naviginesdk.DeviceInfo;
import com.obtebex.naviginesdk.Location;
import com.obtebex.naviginesdk.NavigationThread;
import com.obtebex.naviginesdk.ObtebexSDK;
import com.obtebex.naviginesdk.SubLocation;
import com.evtelin.roomdatabase.YotaDataBase;
import com.evtelin.server_request.FloorResponseData;
import com.evtelin.server_request.SettingResponse;
import com.evtelin.utils.Preference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Singleton that reads stored settings, starts the Obtebex SDK and turns device positions into
 * map pixel coordinates for one registered listener.
 */
public class ObtebexManager {

    /**
     * Navigation handle from the SDK. It is fetched again after initialize and after the map load,
     * since the copy taken in the constructor may predate both.
     */
    private NavigationThread navigation;
    /**
     * Last computed map position, used to suppress repeated callbacks. Both start at 0, so a first
     * position of exactly (0,0) is not delivered.
     */
    float previousX;
    float previousY;
    /**
     * Assigned inside the constructor as well, so the instance is already published while
     * initWithStoredSettings runs.
     */
    static  ObtebexManager instance ;
    Context context;
    /**
     * Null means init has not run yet; getInstance keeps retrying the parse until settings are
     * found.
     */
    SettingResponse settingObject;

    /**
     * When the stored JSON yields no settings, init is skipped until a later getInstance finds
     * them stored (FetchingSettings calls it when it stores them).
     */
    private ObtebexManager(Context context){
        this.context = context;
        instance = this;
        navigation = ObtebexSDK.getNavigation();
        initWithStoredSettings();
    }

    /**
     * Gson returns null for a null or empty stored string, which leaves settingObject null and
     * skips init.
     */
    private void initWithStoredSettings() {
        String settingString = Preference.getSettings();
        Gson gson = new Gson();
        settingObject = gson.fromJson(settingString, SettingResponse.class);
        if(settingObject != null) {
            init(context);
        }
    }

    /**
     * Lazily creates the singleton. Later calls only re-read stored settings while none have
     * parsed yet, so init runs at most once per successful parse.
     */
    public static synchronized ObtebexManager getInstance(Context context){

        if(instance == null){
            synchronized (ObtebexManager.class){
                if(instance == null){
                    instance = new ObtebexManager(context);
                }
            }
        } else if (instance.settingObject == null) {
            instance.initWithStoredSettings();
        }
        return instance;
    }

    private void init(Context context){

        // OBTEBEX SDK SETTINGS /////////////////////////////////////////////////
        ObtebexSDK.setParameter(context, "obtebex_service_enabled", true);
        ObtebexSDK.setParameter(context, "actions_updates_enabled", true);
        ObtebexSDK.setParameter(context, "obtebex_service_wakeup_interval", 60);
        ObtebexSDK.setParameter(context, "obtebex_service_wakeup_timeout", 10);
        ObtebexSDK.setParameter(context, "debug_level", 0);
        ObtebexSDK.setParameter(context, "location_updates_enabled", true);
        ObtebexSDK.setParameter(context, "location_loader_timeout", 60);
        ObtebexSDK.setParameter(context, "location_update_timeout", 300);
        ObtebexSDK.setParameter(context, "location_retry_timeout", 300);
        ObtebexSDK.setParameter(context, "post_beacons_enabled", true);
        ObtebexSDK.setParameter(context, "post_messages_enabled", true);

        // The location id must be a decimal integer string: parseInt below throws
        // NumberFormatException for null or non-numeric text before initialize is attempted.
        String server_url = settingObject.getObtebexServerUrl();
        String user_hash = settingObject.getObtebexUserHash();
        String  location_id =  settingObject.getObtebexLocationId();

        // INITIALIZE SDK ////////////////////////////////////////////////////////
        int intLocation_id = Integer.parseInt(location_id);
        // If initialize reports failure, no map is loaded and no device listener is ever set, so
        // the listener receives neither positions nor failures.
        boolean status = ObtebexSDK.initialize(context, user_hash, server_url);
        if (status) {
            printLine("ObtebexSDK initialized");
            // Loads the location map asynchronously; createNavigation runs only after a successful
            // download.
            ObtebexSDK.loadLocationInBackground(intLocation_id, 30, new Location.LoadListener() {
                @Override
                public void onFinished() {
                    printLine("map downloaded successfully");
                    createNavigation();
                }

                @Override
                public void onFailed(int iError) {
                    // A failed download is only logged: there is no retry, and the position
                    // listener is not told.
                    printLine("map download failure");
                }

                @Override
                public void onUpdate(int iProgress) {
                    printLine("downloading " + iProgress + " %");
                }
            });
        } else {
            printLine("ERROR: ObtebexSDK initialization error");
        }
        // Runs right after the load starts, usually before it finishes; createNavigation fetches
        // the handle again once the map is ready.
        navigation = ObtebexSDK.getNavigation();
    }

    /**
     * Sets normal mode and routes every device update to handleDeviceUpdate. If the SDK has no
     * navigation yet, nothing is attached and no updates arrive.
     */
    private void createNavigation()
    {
        navigation = ObtebexSDK.getNavigation();
        if (navigation == null) return;

        // SET NAVIGATION MODE ///////////////////////////////////////////////////
        navigation.setMode(NavigationThread.MODE_NORMAL);

        // SET NAVIGATION LISTENERS //////////////////////////////////////////////
        navigation.setDeviceListener(new DeviceInfo.Listener() {
            @Override
            public void onUpdate(DeviceInfo deviceInfo) {
                handleDeviceUpdate(deviceInfo);
            }
        });

    }

    /**
     * Reports failure for a null or invalid update, for a location without sublocations, and for
     * an unknown sublocation id. Otherwise it converts the position to map pixels.
     */
    private void handleDeviceUpdate(DeviceInfo deviceInfo){

        if(deviceInfo == null || deviceInfo.isValid() == false){
            if(listener != null){
                listener.onFailure();
            }
        }

        else {

            if (navigation.getLocation().subLocations != null && !navigation.getLocation().subLocations.isEmpty()) {

                SubLocation sublocation = getObtebexSublocation(deviceInfo.subLocation);
                if (sublocation == null) {
                    if (listener != null) {
                        listener.onFailure();
                    }
                    return;
                }

                // scale sublocation coordinates to map pixels, y axis flipped
                float w = sublocation.width;
                float h = sublocation.height;
                // Example: map 1000x500 px, sublocation 50x25, device at (10,5) gives x =
                // (1000/50)*10 = 200 and y = 500 - 5*(500/25) = 400. The y axis is flipped, so
                // pixel y counts down from the top.
                float[] mapDimention = getMapDimentionBySublocationID(String.valueOf(sublocation.id), String.valueOf(deviceInfo.location));
                float x = ( mapDimention[0] / w ) * deviceInfo.x;
                float y = mapDimention[1] - ( deviceInfo.y * ( mapDimention[1] / h ));
                // Only a changed position is sent; the floor id travels as a float in the array
                // and is truncated back to int here.
                if (listener != null && (previousX != x || previousY != y)) {
                    listener.onUpdatePosition(x, y, deviceInfo, (int) mapDimention[2]);
                }

                // Stored even when no listener is set, so a listener registered later still gets
                // only changes relative to the last computed point.
                previousX = x;
                previousY = y;
            }
            else{
                if(listener != null){
                    listener.onFailure();
                }
            }
        }
    }

    /**
     * Callback contract for position consumers; onFailure carries no reason.
     */
    public interface UpdatePosition {
        public void onUpdatePosition(float x,float y,DeviceInfo deviceInfo, int floorid);
        public void onFailure();
    }

    UpdatePosition listener;

    /**
     * Only one listener is kept; each call replaces the previous one, and passing null silences
     * all callbacks.
     */
    public void positionUpdateListener(UpdatePosition listener){
        this.listener = listener;
    }

    /**
     * Linear scan returning the first non-null sublocation with a matching id, or null when
     * navigation, its location or the list is missing.
     */
    private SubLocation getObtebexSublocation(int sublocation_id)
    {
        if ( navigation == null || navigation.getLocation() == null ||
                navigation.getLocation().subLocations == null )
            return null;
        for (SubLocation sl: navigation.getLocation().subLocations) {
            if ( sl!= null && sl.id == sublocation_id)
                return sl;
        }
        return null;
    }

    /**
     * Uses a new formatter per call, so no SimpleDateFormat instance is shared between threads;
     * logs at info level.
     */
    private void printLine(String text)
    {
        SimpleDateFormat date_format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
        String time_str = date_format.format(new Date());
        Log.i("Tag", String.format("\n[%s] %s", time_str, text));
    }

    /**
     * Returns {mapWidth, mapHeight, floorId} for the floor row matching the sublocation and
     * location ids, both passed as strings.
     */
    private float[] getMapDimentionBySublocationID(String sublocationID , String locationID){
        float[] dimensions = new float[3];

        FloorResponseData floorData =  YotaDataBase.getYotaDatabase(context).floorResponseDataDao().getFloorBySubLocationID(sublocationID, locationID);

        float mapHeight =0, mapWidth=0, floorId=0;
        // With no matching row all three stay 0, so positions collapse to (0,0) on floor 0.
        if(floorData != null) {
            mapHeight = floorData.getMapHeight();
            mapWidth = floorData.getMapWidth();
            floorId = floorData.getId();
        }
            dimensions[0] = mapWidth;
            dimensions[1] = mapHeight;
            dimensions[2] = floorId;

        return dimensions;
    }
}
