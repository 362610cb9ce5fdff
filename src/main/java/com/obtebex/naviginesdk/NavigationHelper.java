/*
 * Runs the periodic network and notification work of the navigation thread. Each call to update()
 * advances several polling state machines by one step: posting a device description to fetch
 * config, downloading per-location action lists, downloading location packages, posting recent
 * beacon and Wi-Fi signals, and posting stored messages. It then starts or stops a background
 * service to match a parameter. Each task keeps a loader id in a static field, where zero means
 * idle and a positive id means a NetworkUtils request in flight. Later ticks poll that request by
 * state: 0–99 is running, 100 is done and anything else is a failure. Next-attempt times are kept
 * as named ObtebexSDK timestamps, moved forward by the update interval on success or by the retry
 * interval on timeout or failure. onBeaconDetected turns the parsed actions into broadcast
 * notifications.
 */
package com.obtebex.naviginesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * All members are static, so the loader ids and cached actions are shared process-wide state. Most
 * methods return early unless they run on the navigation thread.
 */
public class NavigationHelper
{
    public  static final String TAG = "OBTEBEX_SDK." + NavigationHelper.class.getSimpleName();
    
    // Loaders in progress
    private static int    mConfigLoader     = 0;
    
    /**
     * Id of the in-flight actions download, or 0 when none is running.
     */
    private static int    mActionsLoader    = 0;
    /**
     * Parsed actions for the current location. Null means not loaded yet or cleared by
     * onLocationChanged. The shown code only ever replaces this list as a whole.
     */
    private static List<Action> mActions    = null;
    
    /**
     * Id of the in-flight location download, or 0 when idle.
     */
    private static int    mLocationLoader   = 0;
    /**
     * Location name captured when the download started, so the finishing branch stamps and reports
     * that location even if the "location" parameter has changed since.
     */
    private static String mLocationLoaderLoc= null;
    /**
     * Location version read before the download started. It is compared with the version
     * afterwards to decide whether to broadcast an update.
     */
    private static int    mLocationLoaderVer= 0;
    
    /**
     * Id of the in-flight beacon post, or 0 when idle.
     */
    private static int    mBeaconsLoader    = 0;
    
    /**
     * Id of the in-flight message post, or 0 when idle.
     */
    private static int    mMessagesLoader   = 0;
    /**
     * Upper time bound of the messages included in the current post. Messages are deleted up to
     * this bound only after the post succeeds.
     */
    private static long   mMessagesTime     = 0;
    
    /**
     * Starts a config POST once the stored next-update time has passed. On later ticks it polls
     * the request and reschedules on success, timeout or failure. Only one config request is ever
     * in flight, because a new one starts only while mConfigLoader is 0.
     */
    private static void updateConfig()
    {
        Context context = ObtebexSDK.getContext();
        if (context == null) return;
        NavigationThread thread = ObtebexSDK.getNavigation();
        if (thread == null) return;
        if (Thread.currentThread() != thread)
        {
            Logger.d(TAG, 1, "updateConfig: invalid caller thread!");
            return;
        }
        
        // Parameters are given in seconds and converted to milliseconds; for example, a value of
        // 30 becomes 30000 ms.
        long loaderTimeout    = 1000*ObtebexSDK.getParameter(context, "config_loader_timeout", Default.CONFIG_LOADER_TIMEOUT);
        long updateTimeout    = 1000*ObtebexSDK.getParameter(context, "config_update_timeout", Default.CONFIG_UPDATE_TIMEOUT);
        long retryTimeout     = 1000*ObtebexSDK.getParameter(context, "config_retry_timeout", Default.CONFIG_RETRY_TIMEOUT);
        // This timestamp holds the earliest time of the next attempt, not the time of the last
        // one.
        long updateTime       = ObtebexSDK.getTimeStamp("NavigationHelper.UPDATE_CONFIG");
        long currentTime      = ObtebexSDK.currentTimeMillis();
        
        if (mConfigLoader == 0) // Not loading xml now
        {
            // A non-positive update timeout turns config posting off entirely.
            if (updateTimeout > 0 && currentTime > updateTime)
            {
                String serverUrl = ObtebexSDK.getServerUrl();
                String userHash = ObtebexSDK.getUserHash();
                String androidID   = ObtebexSDK.getAndroidID();
                String apiKey      = ObtebexSDK.getUserHash();
                String appId       = ObtebexSDK.getPackageName();
                String appVersion  = ObtebexSDK.getVersionName();
                String buildDate   = "2018-07-20";
                String buildVersion= "bdfe470";
                String deviceId    = ObtebexSDK.getDeviceId();
                String deviceHash  = ObtebexSDK.getDeviceHash();
                // Spaces in the model name are written as "%20" inside the XML attribute.
                String deviceModel = ObtebexSDK.getDeviceModel().replace(" ", "%20");
                // Falls back to "UNKNOWN" when the platform gives no serial.
                String serialNumber= Build.SERIAL != null? Build.SERIAL : "UNKNOWN";
                String wifiAddress = ObtebexSDK.getWifiAddress();
                String perm        = thread.getPermissions();
                
                // Returning here leaves mConfigLoader at 0, so the next tick checks these values
                // again.
                if (serverUrl == null || serverUrl.length() == 0) return;
                if (userHash == null || userHash.length() == 0) return;
                
                StringBuilder xmlContent = new StringBuilder();
                // Locale.ENGLISH keeps number formatting independent of the device locale.
                // deviceTime is whole seconds; for example, 1500000123456 ms becomes 1500000123.
                xmlContent.append(String.format(Locale.ENGLISH,
                    "<device androidID=\"%s\" apiKey=\"%s\" appId=\"%s\" appVersion=\"%s\" buildDate=\"%s\" buildVersion=\"%s\" deviceId=\"%s\" deviceHash=\"%s\" deviceModel=\"%s\" "
                        + "deviceTime=\"%d\" osVersion=\"Android-%d\" perm=\"%s\" serialNumber=\"%s\" userHash=\"%s\" wifiAddress=\"%s\"/>\n",
                    androidID, apiKey, appId, appVersion, buildDate, buildVersion, deviceId, deviceHash, deviceModel,
                    currentTime/1000, Build.VERSION.SDK_INT, perm, serialNumber, userHash, wifiAddress
                ));
                
                // The location node is added only when a last-known fix exists. Its fix time is
                // also converted to seconds.
                android.location.Location location = ObtebexSDK.getLastKnownLocation();
                if (location != null)
                {
                    xmlContent.append(String.format(Locale.ENGLISH,
                        "<location latitude=\"%.8f\" longitude=\"%.8f\" altitude=\"%.2f\" accuracy=\"%.2f\" deviceTime=\"%d\"/>\n",
                        location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy(), location.getTime()/1000
                    ));
                }

                // The whole XML document is sent as the single multipart field "data".
                Map<String, String> params = new TreeMap<>();
                String message = xmlContent.toString();
                params.put("data", message);

                // The returned id is kept. The polling branch below handles only positive ids.
                mConfigLoader = NetworkUtils.startPostMultipartRequest(String.format("%s/v0/apps/config", serverUrl), params, null);
                
                Logger.d(TAG, 2, "Loading config: STARTED");
            }
        }
        else if (mConfigLoader > 0) // Xml loading in progress
        {
            int state    = NetworkUtils.getLoaderState(mConfigLoader);
            int timeSpent= NetworkUtils.getLoaderTime(mConfigLoader);
            
            Logger.d(TAG, 3, "Loading config: state=" + state);
            // A running request is left alone until it exceeds loaderTimeout, which is in
            // milliseconds.
            if (state >= 0 && state <= 99) // Loading on going
            {
                if (timeSpent > loaderTimeout)
                {
                    Logger.d(TAG, 2, "Loading config: TIMEOUT");
                    // Timeout: the next attempt is set to now plus the retry interval.
                    ObtebexSDK.setTimeStamp("NavigationHelper.UPDATE_CONFIG", currentTime + retryTimeout);
                    
                    // The loader is stopped before its id is cleared, so no request is left
                    // running without a reference to it.
                    NetworkUtils.stopLoader(mConfigLoader);
                    mConfigLoader = 0;
                }
            }
            else if (state == 100) // Loading finished successfully
            {
                Logger.d(TAG, 2, String.format(Locale.ENGLISH, "Loading config: FINISHED"));
                // Success: the next refresh is scheduled one update interval ahead.
                ObtebexSDK.setTimeStamp("NavigationHelper.UPDATE_CONFIG", currentTime + updateTimeout);
                
                NetworkUtils.stopLoader(mConfigLoader);
                mConfigLoader = 0;
            }
            else // Loading was interrupted
            {
                Logger.d(TAG, 2, "Loading config: FAILED (error=" + state + ")");
                // Failure: same handling as a timeout, with the next attempt after the retry
                // interval.
                ObtebexSDK.setTimeStamp("NavigationHelper.UPDATE_CONFIG", currentTime + retryTimeout);
                
                NetworkUtils.stopLoader(mConfigLoader);
                mConfigLoader = 0;
            }
        }
    }
    
    /**
     * Downloads the actions XML for the configured location into a local file. A download starts
     * only when the file's timestamp has passed and at least one beacon was seen in the last five
     * minutes. A finished download is parsed at once.
     */
    private static void updateActions()
    {
        Context context = ObtebexSDK.getContext();
        if (context == null) return;
        NavigationThread thread = ObtebexSDK.getNavigation();
        if (thread == null) return;
        if (Thread.currentThread() != thread)
        {
            Logger.d(TAG, 1, "updateActions: invalid caller thread!");
            return;
        }
        
        // Parses the file already on disk on the first tick, and after onLocationChanged has
        // cleared the list.
        if (mActions == null) loadActions();
        
        long currentTime      = ObtebexSDK.currentTimeMillis();
        long loaderTimeout    = 1000*ObtebexSDK.getParameter(context, "actions_loader_timeout", Default.ACTIONS_LOADER_TIMEOUT);
        long updateTimeout    = 1000*ObtebexSDK.getParameter(context, "actions_update_timeout", Default.ACTIONS_UPDATE_TIMEOUT);
        long retryTimeout     = 1000*ObtebexSDK.getParameter(context, "actions_retry_timeout", Default.ACTIONS_RETRY_TIMEOUT);
        // Unlike config, action updates can also be turned off with a boolean parameter.
        boolean updatesEnabled= ObtebexSDK.getParameter(context, "actions_updates_enabled", true);
        
        if (mActionsLoader == 0) // Not loading actions now
        {
            if (updatesEnabled && updateTimeout > 0)
            {
                String serverUrl = ObtebexSDK.getServerUrl();
                String userHash = ObtebexSDK.getUserHash();
                
                if (serverUrl == null || serverUrl.length() == 0) return;
                if (userHash == null || userHash.length() == 0) return;
                
                String locName   = ObtebexSDK.getParameter(context, "location", null);
                if (locName == null) return;
                
                int locationId = 0;
                // A name of the form "#<digits>" is taken as a numeric id; for example, "#42"
                // gives 42. Digits too large for an int make parseInt throw, leaving 0. Any other
                // name is resolved through the navigation thread.
                if (locName.matches("#[0-9]+"))
                {
                    try { locationId = Integer.parseInt(locName.substring(1)); } catch (Throwable e) { locationId = 0; }
                }
                else
                {
                    Location loc = thread.lookupLocation(locName);
                    if (loc != null) locationId = loc.id;
                }
                // Unknown or non-positive ids stop here, and no request starts.
                if (locationId <= 0) return;
                
                String url      = String.format(Locale.ENGLISH, "%s/actions?locationId=%d&format=xml&userHash=%s", serverUrl, locationId, userHash);
                // The same path is both the download target and the key of its next-update
                // timestamp.
                String fileName = ObtebexSDK.getActionsFile(locName);
                
                // Finding last update time
                long lastTime = ObtebexSDK.getTimeStamp(fileName);
                
                int numBeacons = 0;
                // Looks at signals from the last 300 seconds. Keys are split on ':', and only keys
                // whose first word is "BEACON" are counted.
                Map<String, String> beacons = thread.getRecentSignals(5*60);
                for(Map.Entry<String, String> entry: beacons.entrySet())
                {
                    String key  = entry.getKey();
                    String[] words = key.split(":");
                    if (words.length > 0 && words[0].equals("BEACON")) numBeacons++;
                }
                
                // Requires the current time to be strictly after the stored time, and at least one
                // recent beacon.
                if (currentTime > lastTime && numBeacons > 0)
                {
                    Logger.d(TAG, 2, "Loading actions: STARTED");
                    mActionsLoader = NetworkUtils.startGetRequest(url, fileName);
                }
            }
        }
        else if (mActionsLoader > 0) // Actions loading in progress
        {
            int state    = NetworkUtils.getLoaderState(mActionsLoader);
            int timeSpent= NetworkUtils.getLoaderTime(mActionsLoader);
            // The file is taken from the loader rather than recomputed from the current "location"
            // parameter.
            String fileName = NetworkUtils.getLoaderFile(mActionsLoader);
            
            Logger.d(TAG, 3, "Loading actions: state=" + state);
            if (state >= 0 && state <= 99) // Loading on going
            {
                if (timeSpent > loaderTimeout)
                {
                    Logger.d(TAG, 2, "Loading actions: TIMEOUT");
                    ObtebexSDK.setTimeStamp(fileName, currentTime + retryTimeout);
                    
                    NetworkUtils.stopLoader(mActionsLoader);
                    mActionsLoader = 0;
                }
            }
            else if (state == 100) // Loading finished successfully
            {
                Logger.d(TAG, 2, "Loading actions: FINISHED");
                ObtebexSDK.setTimeStamp(fileName, currentTime + updateTimeout);
                
                NetworkUtils.stopLoader(mActionsLoader);
                mActionsLoader = 0;
                
                // Reparsing right away makes new actions available to onBeaconDetected without
                // waiting for a location change.
                loadActions();
            }
            else // Loading was interrupted
            {
                Logger.d(TAG, 2, "Loading actions: FAILED (error=" + state + ")");
                ObtebexSDK.setTimeStamp(fileName, currentTime + retryTimeout);
                
                NetworkUtils.stopLoader(mActionsLoader);
                mActionsLoader = 0;
            }
        }
    }
    
    /**
     * Parses the actions file of the configured location into a new list when the file exists. If
     * it does not exist, only its timestamp may be touched.
     */
    private static void loadActions()
    {
        Context context = ObtebexSDK.getContext();
        if (context == null) return;
        NavigationThread thread = ObtebexSDK.getNavigation();
        if (thread == null) return;
        if (Thread.currentThread() != thread)
        {
            Logger.d(TAG, 1, "loadActions: invalid caller thread!");
            return;
        }
        
        String locName = ObtebexSDK.getParameter(context, "location", null);
        if (locName == null) return;
        String xmlFile = ObtebexSDK.getActionsFile(locName);
        
        File xml = new File(xmlFile);
        if (xml.exists())
        {
            Logger.d(TAG, 2, "Parsing actions.xml for location " + locName);
            ArrayList<Action> actList = new ArrayList<>();
            // The list is filled before it is assigned to mActions, so a reader that holds the
            // shared reference never sees a partly filled list.
            Parser.parseActionsXml(xmlFile, actList);
            mActions = actList;
        }
        else if (ObtebexSDK.getTimeStamp(xmlFile) < ObtebexSDK.currentTimeMillis())
        {
            // With no file present, the file key is stamped with the current time instead of
            // parsing; a retry time still ahead stays.
            ObtebexSDK.setTimeStamp(xmlFile);
        }
    }
    
    /**
     * Downloads the package of the configured location when its timestamp is due. After a
     * successful download it broadcasts LOCATION_UPDATED if the stored version went up.
     */
    private static void updateLocation()
    {
        Context context = ObtebexSDK.getContext();
        if (context == null) return;
        NavigationThread thread = ObtebexSDK.getNavigation();
        if (thread == null) return;
        if (Thread.currentThread() != thread)
        {
            Logger.d(TAG, 1, "updateLocation: invalid caller thread!");
            return;
        }
        
        long currentTime      = ObtebexSDK.currentTimeMillis();
        long loaderTimeout    = 1000*ObtebexSDK.getParameter(context, "location_loader_timeout", Default.LOCATION_LOADER_TIMEOUT);
        long updateTimeout    = 1000*ObtebexSDK.getParameter(context, "location_update_timeout", Default.LOCATION_UPDATE_TIMEOUT);
        long retryTimeout     = 1000*ObtebexSDK.getParameter(context, "location_retry_timeout", Default.LOCATION_RETRY_TIMEOUT);
        boolean updatesEnabled= ObtebexSDK.getParameter(context, "location_updates_enabled", true);
        
        if (mLocationLoader == 0) // Not loading location xml now
        {
            if (updatesEnabled && updateTimeout > 0)
            {
                String serverUrl = ObtebexSDK.getServerUrl();
                String userHash = ObtebexSDK.getUserHash();

                // When the server URL or user hash is empty, nothing starts and the method falls
                // through to its end, which has the same effect as returning.
                if (serverUrl != null && serverUrl.length() != 0 && userHash != null && userHash.length() != 0) {
                    String locName = ObtebexSDK.getParameter(context, "location", null);
                    if (locName == null) return;

                    String xmlFile = ObtebexSDK.getLocationFile(locName);
                    long updateTime = ObtebexSDK.getTimeStamp(xmlFile);

                    // Uses >= here, where the actions check uses a strict >.
                    if (currentTime >= updateTime) {
                        Logger.d(TAG, 2, "Loading location " + locName + ": STARTED");
                        mLocationLoaderLoc = locName;
                        // Reads the version before the download begins, so the comparison after it
                        // can spot a new version.
                        mLocationLoaderVer = ObtebexSDK.getLocationVersion(locName);
                        mLocationLoader = NetworkUtils.startLocationDownload(locName);
                    }
                }
            }
        }
        else if (mLocationLoader > 0) // Location loading is in progress
        {
            int state    = NetworkUtils.getLoaderState(mLocationLoader);
            int timeSpent= NetworkUtils.getLoaderTime(mLocationLoader);
            // Uses the name captured at start, not the current parameter value.
            String locName = mLocationLoaderLoc;
            
            // Logged at level 2 on every polling tick, with the elapsed time.
            Logger.d(TAG, 2, "Loading location " + locName + ": state=" + state + ", time=" + timeSpent);
            if (state >= 0 && state <= 99) // Loading on going
            {
                if (timeSpent > loaderTimeout)
                {
                    Logger.d(TAG, 2, "Loading location " + locName + ": TIMEOUT");
                    ObtebexSDK.setTimeStamp(ObtebexSDK.getLocationFile(locName), currentTime + retryTimeout);
                    
                    NetworkUtils.stopLoader(mLocationLoader);
                    mLocationLoaderLoc = null;
                    mLocationLoaderVer = 0;
                    mLocationLoader = 0;
                }
            }
            else if (state == 100) // Loading finished successfully
            {
                Logger.d(TAG, 2, "Loading location " + locName + ": FINISHED");
                // The timestamp key is derived from the captured location name.
                ObtebexSDK.setTimeStamp(ObtebexSDK.getLocationFile(locName), currentTime + updateTimeout);
                
                NetworkUtils.stopLoader(mLocationLoader);
                
                // Broadcasting LOCATION_UPDATED message
                int newValue = ObtebexSDK.getLocationVersion(locName);
                // The broadcast is sent only when the version increased; for example, 3 to 4 sends
                // old 3 and new 4. An unchanged version sends nothing.
                if (newValue > mLocationLoaderVer)
                {
                    Logger.d(TAG, 2, "Location " + locName + ": version " + newValue + " is now available!");
                    Intent intent = new Intent("com.obtebex.naviginesdk.LOCATION_UPDATED");
                    intent.putExtra("location", locName);
                    intent.putExtra("location_new_version", newValue);
                    intent.putExtra("location_old_version", mLocationLoaderVer);
                    // Receivers read "location", "location_new_version" and
                    // "location_old_version".
                    context.sendBroadcast(intent);
                }
                
                // Cleaning up
                mLocationLoaderLoc = null;
                // The loader is released in the same way on success, timeout and failure.
                mLocationLoaderVer = 0;
                mLocationLoader = 0;
            }
            else // Loading was interrupted
            {
                Logger.d(TAG, 2, "Loading location " + locName + ": FAILED (error=" + state + ")");
                ObtebexSDK.setTimeStamp(ObtebexSDK.getLocationFile(locName), currentTime + retryTimeout);
                
                NetworkUtils.stopLoader(mLocationLoader);
                mLocationLoaderLoc = null;
                mLocationLoaderVer = 0;
                mLocationLoader = 0;
            }
        }
    }
    
    /**
     * Posts the signals seen since the last successful post. On success it records the success
     * time and schedules the next post after postTimeout; on failure or timeout it schedules after
     * retryTimeout.
     */
    private static void postBeacons()
    {
        Context context = ObtebexSDK.getContext();
        if (context == null) return;
        NavigationThread thread = ObtebexSDK.getNavigation();
        if (thread == null) return;
        if (Thread.currentThread() != thread)
        {
            Logger.d(TAG, 1, "postBeacons: invalid caller thread!");
            return;
        }
        
        long currentTime      = ObtebexSDK.currentTimeMillis();
        boolean postBeacons   = ObtebexSDK.getParameter(context, "post_beacons_enabled", true);
        long postTimeout      = 1000*ObtebexSDK.getParameter(context, "post_beacons_timeout", Default.POST_BEACONS_TIMEOUT);
        long retryTimeout     = 1000*ObtebexSDK.getParameter(context, "post_beacons_retry_timeout", Default.POST_BEACONS_RETRY_TIMEOUT);
        long updateTime       = ObtebexSDK.getTimeStamp("NavigationHelper.POST_BEACONS");
        long successTime      = ObtebexSDK.getTimeStamp("NavigationHelper.POST_BEACONS_SUCCESS");
        
        if (mBeaconsLoader == 0) // No beacons posting in progress yet
        {
            // Posting is off when disabled or when the interval is not positive.
            if (!postBeacons || postTimeout <= 0) return;
            // Waits until the scheduled time.
            if (currentTime < updateTime) return;
            
            // The window runs from the last confirmed success in whole seconds; for example, a
            // success 90500 ms ago gives 90. Signals from a failed post therefore fall inside the
            // next window.
            int beaconsInterval = (int)((currentTime - successTime) / 1000);
            String beaconsUrl = ObtebexSDK.getParameter(context, "post_beacons_url", "/v0/locations/byBeacon");
            // A relative path is prefixed with the server URL; a full URL is used as given.
            if (beaconsUrl.startsWith("/")) beaconsUrl = ObtebexSDK.getServerUrl() + beaconsUrl;
            Map<String, String> beaconsData = thread.getRecentSignals(beaconsInterval);
            Map<String, String> params = new TreeMap<>();
            params.put("data", toByBeaconFormat(beaconsData));
            
            mBeaconsLoader = NetworkUtils.startPostMultipartRequest(beaconsUrl, params, null);
        }
        else // Loading in progress
        {
            int state    = NetworkUtils.getLoaderState(mBeaconsLoader);
            int timeSpent= NetworkUtils.getLoaderTime(mBeaconsLoader);
            
            if (state >= 0 && state <= 99) // Loading on going
            {
                // Unlike the other tasks, the loader timeout here is the fixed Default constant,
                // not a parameter.
                if (timeSpent < 1000*Default.POST_BEACONS_LOADER_TIMEOUT) return;
                Logger.d(TAG, 2, "Loading beacons: TIMEOUT");
                ObtebexSDK.setTimeStamp("NavigationHelper.POST_BEACONS", currentTime + retryTimeout);
            }
            else if (state == 100) // Loading finished successfully
            {
                Logger.d(TAG, 2, "Loading beacons: FINISHED");
                // The success time sets the start of the next signal window.
                ObtebexSDK.setTimeStamp("NavigationHelper.POST_BEACONS_SUCCESS", currentTime);
                ObtebexSDK.setTimeStamp("NavigationHelper.POST_BEACONS", currentTime + postTimeout);
            }
            else // Loading was interrupted
            {
                Logger.d(TAG, 2, "Loading beacons: FAILED (error=" + state + ")");
                ObtebexSDK.setTimeStamp("NavigationHelper.POST_BEACONS", currentTime + retryTimeout);
            }

            // Every path through this branch that does not return reaches this line, so the loader
            // is always released after a result or a timeout.
            NetworkUtils.stopLoader(mBeaconsLoader);
            mBeaconsLoader = 0;
        }
    }
    
    /**
     * Builds the byBeacon XML: one device node, an optional location node, then one node per
     * well-formed BEACON or WIFI entry.
     */
    private static String toByBeaconFormat(Map<String, String> beacons)
    {
        long currentTime = ObtebexSDK.currentTimeMillis();
        String apiKey    = ObtebexSDK.getUserHash();
        String deviceId  = ObtebexSDK.getDeviceId();
        String userHash  = ObtebexSDK.getUserHash();
        String wifiInfo;
        
        // Building wifiInfo string
        {
            // wifiInfo is the BSSID, a colon, and the SSID as hex. It is empty when there is no
            // SSID.
            String wifiSSID = ObtebexSDK.getWifiNetworkSSID();
            
            if (wifiSSID != null) {
                wifiInfo = ObtebexSDK.getWifiNetworkBSSID() + ":" + Parser.stringToHex(wifiSSID, '\0');
            } else {
                wifiInfo = "";
            }
        }
        
        StringBuilder xmlContent = new StringBuilder();
        
        // Generating device node
        xmlContent.append(String.format(Locale.ENGLISH,
            "<device apiKey=\"%s\" deviceId=\"%s\" deviceTime=\"%d\" userHash=\"%s\" wifi_network=\"%s\"/>\n",
            apiKey, deviceId, currentTime/1000, userHash, wifiInfo));
        
        // Generating location node
        android.location.Location location = ObtebexSDK.getLastKnownLocation();
        if (location != null)
        {
            xmlContent.append(String.format(Locale.ENGLISH,
                "<location latitude=\"%.8f\" longitude=\"%.8f\" altitude=\"%.2f\" accuracy=\"%.2f\" deviceTime=\"%d\"/>\n",
                location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy(), location.getTime()/1000
            ));
        }
        
        // Generating bluetooth / wifi nodes
        for(Map.Entry<String, String> entry: beacons.entrySet())
        {
            // split drops trailing empty strings, so only a key made of colons alone, such as
            // ":::", gives length 0.
            String[] key    = entry.getKey().split(":");
            String[] value  = entry.getValue().split(":");
            if (key.length == 0) continue;
            
            // BEACON key layout: BEACON:major:minor:uuid. Value layout:
            // power:battery:lat:lon:alt:acc:time.
            if (key[0].equals("BEACON"))
            {
                // Entries with any other number of fields are skipped silently.
                if (key.length != 4 || value.length != 7) continue;
                xmlContent.append(String.format(Locale.ENGLISH,
                    "<bluetooth UUID=\"%s\" major=\"%s\" minor=\"%s\" power=\"%s\" battery=\"%s\" ",
                    key[3], key[1], key[2], value[0], value[1]
                ));
                
                // Coordinate attributes are written unless both the latitude and longitude strings
                // start with "0.0".
                if (!value[2].startsWith("0.0") || !value[3].startsWith("0.0"))
                {
                    xmlContent.append(String.format(Locale.ENGLISH,
                        "latitude=\"%s\" longitude=\"%s\" altitude=\"%s\" accuracy=\"%s\" ",
                        value[2], value[3], value[4], value[5]
                    ));
                }
                
                // The value's own time field is written as-is, without conversion.
                xmlContent.append(String.format(Locale.ENGLISH,
                    "deviceTime=\"%s\"/>\n", value[6]
                ));
            }
            else if (key[0].equals("WIFI"))
            {
                // Entries with any other number of fields are skipped.
                if (key.length != 2 || value.length != 6) continue;
                xmlContent.append(String.format(Locale.ENGLISH,
                    "<wifi bssid=\"%s\" ssid=\"%s\" ",
                    key[1], value[0]
                ));
                
                // The same "0.0" rule as for beacons decides whether coordinates are written.
                if (!value[1].startsWith("0.0") || !value[2].startsWith("0.0"))
                {
                    xmlContent.append(String.format(Locale.ENGLISH,
                        "latitude=\"%s\" longitude=\"%s\" altitude=\"%s\" accuracy=\"%s\" ",
                        value[1], value[2], value[3], value[4]
                    ));
                }
                
                xmlContent.append(String.format(Locale.ENGLISH,
                    "deviceTime=\"%s\"/>\n", value[5]
                ));
            }
        }
        return xmlContent.toString();
    }
    
    /**
     * Sends every stored message up to one millisecond before now in a single multipart POST. Only
     * after a successful post are exactly those messages removed from persistent storage.
     */
    private static void postMessages()
    {
        Context context = ObtebexSDK.getContext();
        if (context == null) return;
        NavigationThread thread = ObtebexSDK.getNavigation();
        if (thread == null) return;
        if (Thread.currentThread() != thread)
        {
            Logger.d(TAG, 1, "postMessage: invalid caller thread!");
            return;
        }
        
        PersistentStorage persistentStorage = thread.getPersistentStorage();
        if (persistentStorage == null) return;
        
        boolean postMessages = ObtebexSDK.getParameter(context, "post_messages_enabled", true);
        long currentTime      = ObtebexSDK.currentTimeMillis();
        if (mMessagesLoader == 0) // No messages posting in progress yet
        {
            if (!postMessages) return;
            
            // Limit the upper border of the time interval requested
            long xMaxTime = currentTime - 1;
            List<String> xmlList = persistentStorage.getMessages(0, xMaxTime);
            // Nothing to send, so no request starts.
            if (xmlList.size() == 0) return;
            
            StringBuilder xml = new StringBuilder();
            // Each message becomes one line of the "xml" field.
            for(int i = 0; i < xmlList.size(); ++i)
                xml.append(xmlList.get(i) + "\n");

            String postMessagesUrl = ObtebexSDK.getParameter(context, "post_messages_url", "/xmlParserInsert");
            if (postMessagesUrl.startsWith("/")) postMessagesUrl = ObtebexSDK.getServerUrl() + postMessagesUrl;
            Map<String, String> params = new TreeMap<>();
            params.put("appName",     ObtebexSDK.getPackageName());
            params.put("appVersion",  ObtebexSDK.getVersionName());
            params.put("buildDate",   "2018-07-20");
            params.put("buildVersion","bdfe470");
            params.put("deviceId",    ObtebexSDK.getDeviceId());
            params.put("deviceModel", ObtebexSDK.getDeviceModel());
            params.put("localTime",   ObtebexSDK.timeToString(currentTime));
            params.put("userHash",    ObtebexSDK.getUserHash());
            params.put("xml",         xml.toString());

            mMessagesLoader = NetworkUtils.startPostMultipartRequest(postMessagesUrl, params, null);
            // The bound is remembered so that deletion on success matches what was sent.
            mMessagesTime   = xMaxTime;
        }
        else // Loading in progress
        {
            int state    = NetworkUtils.getLoaderState(mMessagesLoader);
            int timeSpent= NetworkUtils.getLoaderTime(mMessagesLoader);
            
            Logger.d(TAG, 3, "Loading messages: state=" + state);
            if (state >= 0 && state <= 99) // Loading on going
            {
                // On timeout, nothing is deleted; the stored messages are sent again on a later
                // tick. No retry delay applies here.
                if (timeSpent < 1000*Default.POST_MESSAGES_LOADER_TIMEOUT) return;
                Logger.d(TAG, 3, "Loading messages: TIMEOUT");
            }
            else if (state == 100) // Loading finished successfully
            {
                Logger.d(TAG, 3, "Loading messages: FINISHED");
                // Removal is followed by sync, so the deletion reaches persistent storage.
                persistentStorage.removeMessages(0, mMessagesTime);
                persistentStorage.sync();
            }
            else // Loading was interrupted
            {
                Logger.d(TAG, 3, "Loading messages: FAILED (error=" + state + ")");
            }
            
            NetworkUtils.stopLoader(mMessagesLoader);
            mMessagesLoader = 0;
            // The bound is cleared together with the loader id.
            mMessagesTime   = 0;
        }
    }
    
    /**
     * Makes the background service match the "obtebex_service_enabled" parameter, which defaults
     * to off. It calls start or stop only when the current state differs.
     */
    private static void updateObtebexService()
    {
        Context context = ObtebexSDK.getContext();
        if (context == null) return;
        NavigationThread thread = ObtebexSDK.getNavigation();
        if (thread == null) return;
        if (Thread.currentThread() != thread)
        {
            Logger.d(TAG, 1, "updateObtebexService: invalid caller thread!");
            return;
        }
        
        if (ObtebexSDK.getParameter(context, "obtebex_service_enabled", false))
        {
            // starting obtebex service
            if (!ObtebexService.isStarted(context))
            {
                Logger.d(TAG, 2, "Starting ObtebexService");
                ObtebexService.startService(context);
            }
        }
        else
        {
            // Stopping obtebex service
            if (ObtebexService.isStarted(context))
            {
                Logger.d(TAG, 2, "Stopping ObtebexService");
                ObtebexService.stopService(context);
            }
        }
    }
    
    /**
     * Does nothing beyond the thread check.
     */
    static void onStart()
    {
        NavigationThread thread = ObtebexSDK.getNavigation();
        if (Thread.currentThread() != thread)
        {
            Logger.d(TAG, 1, "onStart: invalid caller thread!");
            return;
        }
    }
    
    /**
     * Aborts every loader in flight. Timestamps are left unchanged, so the schedules resume as
     * they were after a restart.
     */
    static void onStop()
    {
        Context context = ObtebexSDK.getContext();
        if (context == null) return;
        NavigationThread thread = ObtebexSDK.getNavigation();
        if (thread == null) return;
        if (Thread.currentThread() != thread)
        {
            Logger.d(TAG, 1, "onStop: invalid caller thread!");
            return;
        }
        
        if (mConfigLoader > 0) // Loading xml in progress
        {
            Logger.d(TAG, 2, "Aborting config loader");
            NetworkUtils.stopLoader(mConfigLoader);
            mConfigLoader = 0;
        }
        
        if (mActionsLoader > 0) // Loading xml in progress
        {
            Logger.d(TAG, 2, "Aborting actions loader");
            NetworkUtils.stopLoader(mActionsLoader);
            mActionsLoader = 0;
        }
        
        if (mLocationLoader > 0) // Loading location in progress
        {
            Logger.d(TAG, 2, "Aborting location loader");
            NetworkUtils.stopLoader(mLocationLoader);
            // The captured location and version are cleared together with the id.
            mLocationLoaderLoc = null;
            mLocationLoaderVer = 0;
            mLocationLoader = 0;
        }
        
        if (mBeaconsLoader > 0) // Loading beacons in progress
        {
            Logger.d(TAG, 2, "Aborting beacons loader");
            NetworkUtils.stopLoader(mBeaconsLoader);
            mBeaconsLoader = 0;
        }
        
        if (mMessagesLoader > 0) // Loading messages in progress
        {
            Logger.d(TAG, 2, "Aborting messages loader");
            NetworkUtils.stopLoader(mMessagesLoader);
            mMessagesLoader = 0;
        }
    }
    
    /**
     * Entry point for one tick. Each task advances at most one step per call, in a fixed order,
     * and NetworkUtils.clearTasks runs after all loaders have been polled.
     */
    static void update()
    {
        NavigationThread thread = ObtebexSDK.getNavigation();
        if (Thread.currentThread() != thread)
        {
            Logger.d(TAG, 1, "update: invalid caller thread!");
            return;
        }
        
        updateConfig();
        updateActions();
        updateLocation();
        updateObtebexService();
        postBeacons();
        postMessages();
        NetworkUtils.clearTasks();
    }
    
    /**
     * Drops the cached actions, so the next updateActions parses the file of the newly configured
     * location.
     */
    static void onLocationChanged(Location location)
    {
        NavigationThread navigation = ObtebexSDK.getNavigation();
        if (navigation == null) return;
        
        mActions = null;
    }
    
    /**
     * Broadcasts a notification for the highest-priority active action tied to the detected
     * beacon, subject to a global cooldown and a per-action one.
     */
    static void onBeaconDetected(String proximityUuid, int major, int minor, float rssi, float distance)
    {
        Context context = ObtebexSDK.getContext();
        if (context == null) return;
        Logger.d(TAG, 3, "onBeaconDetected: major=" + major + "; minor=" + minor + "; uuid=" + proximityUuid + "; rssi=" + rssi + "; dist=" + distance);
        
        boolean notificationsEnabled = ObtebexSDK.getParameter(context, "notifications_enabled", false);
        long notificationTimeout = 1000*ObtebexSDK.getParameter(context, "notification_timeout", Default.NOTIFICATION_TIMEOUT);
        long notificationCreated = ObtebexSDK.getTimeStamp("NavigationHelper.NOTIFICATION_CREATED");
        long currentTime = ObtebexSDK.currentTimeMillis();
        
        if (!notificationsEnabled) return;
        // Global cooldown; abs() also blocks when the stored time lies ahead. For example, with a
        // 60 s timeout and the last notification 20 s ago, the method returns.
        if (Math.abs(currentTime - notificationCreated) < notificationTimeout) return;
        
        // Copies the shared reference once, so a concurrent reset of mActions cannot change the
        // list mid-loop.
        List<Action> actions = mActions;
        if (actions == null) return;
        
        Action selectedAction = null;
        for(int i = 0; i < actions.size(); ++i)
        {
            Action action = actions.get(i);
            
            if (!action.active) continue;
            
            for(int j = 0; j < action.beacons.size(); ++j)
            {
                Beacon beacon = action.beacons.get(j);
                // A beacon matches only when major, minor and UUID are all equal.
                if (beacon.major != major || beacon.minor != minor || !beacon.uuid.equals(proximityUuid)) continue;
                
                long timeStamp = ObtebexSDK.getTimeStamp("NavigationHelper.ACTION_" + action.id);
                // An action qualifies when its own last time is at least frequency seconds away. A
                // strictly higher priority replaces the current pick, so on a tie the earlier
                // action stays; for example, eligible priorities 1 and 3 select the 3.
                if (Math.abs(timeStamp - currentTime) >= 1000*action.frequency &&
                    (selectedAction == null || selectedAction.priority < action.priority)) selectedAction = action;
                // Stops at the first matching beacon of this action.
                break;
            }
        }
        
        if (selectedAction != null)
        {
            // The image path uses the id in uppercase hex; for example, id 255 gives IMGFF.png in
            // the home directory.
            String picPath = String.format(Locale.ENGLISH, "%s/IMG%X.png", ObtebexSDK.getHomeDir(), selectedAction.id);
            Logger.d(TAG, 2, "Notification created (id=" + selectedAction.id   +
                ", title=" + selectedAction.title + ", image=" + selectedAction.image + ", path=" + picPath + ")");
            
            // Sending out broadcasted message
            {
                Intent intent = new Intent("com.obtebex.naviginesdk.NOTIFICATION_CREATED");
                intent.putExtra("notification_id", selectedAction.id);
                intent.putExtra("notification_title", selectedAction.title);
                intent.putExtra("notification_content", selectedAction.content);
                intent.putExtra("notification_image_url", selectedAction.image);
                intent.putExtra("notification_image_path", picPath);
                context.sendBroadcast(intent);
            }
            
            // Both timestamps are set to now, which starts the per-action and global cooldowns.
            ObtebexSDK.setTimeStamp("NavigationHelper.ACTION_" + selectedAction.id);
            ObtebexSDK.setTimeStamp("NavigationHelper.NOTIFICATION_CREATED");
        }
    }
}
