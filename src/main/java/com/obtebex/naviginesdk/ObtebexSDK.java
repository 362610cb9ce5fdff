/*
 * Static hub that the other SDK classes call into. initialize records the application context and
 * sets up the navigation thread, and most other methods read that stored context, so they need
 * initialize to have succeeded first. Parameters and time stamps live in two private
 * SharedPreferences files, and file paths are built under a home directory inside the app's files
 * dir. loadLocationInBackground polls a network loader on its own thread, hands the finished
 * archive to the navigation thread and reports through a main-looper Handler. The device, Wi-Fi,
 * battery and location getters fall back to "", -1 or null when they fail.
 */
package com.obtebex.naviginesdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Static entry point of the SDK: keeps the application context and the one navigation thread,
 * the stored parameters ("ObtebexSDK.Parameters") and time stamps ("ObtebexSDK.TimeStamps"),
 * the files under the home directory and the device facts the other classes report.
 */
public class ObtebexSDK
{
    public static final String TAG = "OBTEBEX_SDK.ObtebexSDK";
    
    private static final String LIBRARY_VERSION = "bdfe470";
    private static final String BUILD_DATE      = "2018-07-20";
    
    /**
     * Both fields are volatile, so values written under the class lock in initialize are visible
     * to threads that read them without the lock, as getNavigation and getContext do.
     */
    private static volatile Context          mContext    = null;
    private static volatile NavigationThread mNavigation = null;
    
    // Initialization
    
    /**
     * Keeps the context, stores a non-null user hash and server url (null keeps the stored
     * value) and starts the navigation thread unless one is running.
     */
    public static boolean initialize(Context context, String userHash, String serverUrl)
    {
        // A null context is rejected before anything changes, so the earlier context and thread
        // stay in place.
        if (context == null) return false;
        try
        {
            // Under the lock, checking and replacing the navigation thread is one step, so two
            // concurrent initialize calls cannot both create a thread; finish and getDeviceId take
            // the same lock.
            synchronized (ObtebexSDK.class)
            {
                // The context is held in a static field for the life of the process, so the
                // application context is stored; when it is null, the given context is stored
                // instead.
                Context appContext = context.getApplicationContext();
                mContext = (appContext != null) ? appContext : context;
                if (userHash != null) setParameter(mContext, "user_hash", userHash);
                // Trailing slashes are stripped, so "host/api//" is stored as "host/api".
                if (serverUrl != null) setParameter(mContext, "server_url", serverUrl.replaceAll("/+$", ""));
                // A missing or dead thread is replaced with a new NavigationThread and a live one
                // is kept, so repeated calls do not stack threads.
                if (mNavigation == null || !mNavigation.isAlive())
                    mNavigation = new NavigationThread(mContext);
            }
            Logger.d(TAG, 2, "Initialized: server " + getServerUrl());
            return true;
        }
        catch (Throwable e)
        {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
            return false;
        }
    }
    
    /** Stops the navigation thread and waits for it. */
    public static void finish()
    {
        // Read once into a local, so an initialize that replaces mNavigation meanwhile does not
        // change which thread is stopped.
        NavigationThread navigation = mNavigation;
        if (navigation == null) return;
        navigation.terminate();
        // If the wait is interrupted, the flag is set again for the caller and the field is still
        // cleared below.
        try { navigation.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        synchronized (ObtebexSDK.class)
        {
            // The field is cleared only if no initialize has put a new thread in place meanwhile.
            if (mNavigation == navigation) mNavigation = null;
        }
    }
    
    public static NavigationThread getNavigation()
    {
        return mNavigation;
    }
    
    public static Context getContext()
    {
        return mContext;
    }
    
    /**
     * Downloads the location on a worker thread and loads it into the navigation thread. The
     * listener hears, on the UI thread, the progress (0-99), then onFinished, or onFailed with the
     * loader's error code (NetworkUtils.ERROR_*, a negated HTTP status, ERROR_CANCELLED after
     * timeoutSec seconds) or a NavigationThread.ERROR_CODE_* when the archive can't be loaded.
     */
    public static void loadLocationInBackground(final int locationId, final int timeoutSec,
                                                final Location.LoadListener listener)
    {
        // Created on the caller's thread but bound to the main looper, so every listener callback
        // runs on the UI thread whichever thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread("ObtebexSDK.LocationLoader")
        {
            @Override public void run()
            {
                // Only a positive handle counts as a started download; otherwise state starts as
                // ERROR_INVALID_PARAMS and no loader is stopped later.
                int loader = NetworkUtils.startLocationDownload(locationId);
                // The deadline is absolute: timeoutSec 30 sets stopTime 30000 ms after the start,
                // and it is checked once per 100 ms poll.
                long stopTime = currentTimeMillis() + 1000L * timeoutSec;
                int state = (loader > 0) ? 0 : NetworkUtils.ERROR_INVALID_PARAMS;
                // A start of -1 never equals the first state of 0, so progress 0 is always posted
                // first after a successful start.
                int reported = -1;
                // The loop runs only while state is 0 to 99; 100 or any value outside that range
                // ends it.
                while (state >= 0 && state < 100)
                {
                    if (currentTimeMillis() > stopTime)
                    {
                        state = NetworkUtils.ERROR_CANCELLED;
                        break;
                    }
                    // Progress is posted only when it changes, so a stalled download does not
                    // flood the UI queue; the assignment records the value just posted.
                    if (state != reported) post(handler, listener, 2, reported = state);
                    ObtebexSDK.sleep(100);
                    state = NetworkUtils.getLoaderState(loader);
                }
                // The loader is stopped on every path: after success, an error or the timeout.
                if (loader > 0) NetworkUtils.stopLoader(loader);
                // Only a finished download is handed to the navigation thread; if that fails, one
                // of its error codes replaces state and the post below turns it into onFailed.
                if (state == 100)
                {
                    NavigationThread navigation = getNavigation();
                    if (navigation == null)
                        state = NavigationThread.ERROR_CODE_JNI_NOT_LOADED;
                    else if (!navigation.loadLocation(locationId))
                        state = NavigationThread.ERROR_CODE_PARSE_ERROR;
                }
                Logger.d(TAG, 2, "Location #" + locationId + " loaded: state=" + state);
                post(handler, listener, state == 100 ? 0 : 1, state);
            }
        }.start();
    }
    
    // what: 0 finished, 1 failed, 2 progress
    private static void post(Handler handler, final Location.LoadListener listener, final int what, final int value)
    {
        // A null listener makes every report a no-op, so a caller may load with no callbacks.
        if (listener == null) return;
        // what and value are final and captured by the Runnable, so each posted report keeps its
        // own number.
        handler.post(new Runnable() {
            @Override public void run() {
                if (what == 0) listener.onFinished();
                else if (what == 1) listener.onFailed(value);
                else listener.onUpdate(value);
            }
        });
    }
    
    // Parameters
    
    private static SharedPreferences parameters(Context context)
    {
        return context.getSharedPreferences("ObtebexSDK.Parameters", Context.MODE_PRIVATE);
    }
    
    /**
     * A null context falls back to the one kept by initialize. Reading through getAll lets each
     * typed getter check the stored type itself, instead of throwing on a mismatch as the typed
     * SharedPreferences getters do.
     */
    private static Object getValue(Context context, String key)
    {
        if (context == null) context = mContext;
        return (context == null) ? null : parameters(context).getAll().get(key);
    }
    
    public static boolean getParameter(Context context, String key, boolean defaultValue)
    {
        Object value = getValue(context, key);
        // A value stored under another type yields the default; "true" stored as a string gives
        // defaultValue here.
        return (value instanceof Boolean) ? (Boolean)value : defaultValue;
    }
    
    public static int getParameter(Context context, String key, int defaultValue)
    {
        Object value = getValue(context, key);
        // Any Number is accepted, so a value written by the long setter is truncated by intValue:
        // 4294967297L reads back as 1.
        return (value instanceof Number) ? ((Number)value).intValue() : defaultValue;
    }
    
    public static String getParameter(Context context, String key, String defaultValue)
    {
        Object value = getValue(context, key);
        return (value instanceof String) ? (String)value : defaultValue;
    }
    
    public static void setParameter(Context context, String key, boolean value)
    {
        // Unlike the getters, the setters need a non-null context. apply writes to disk
        // asynchronously, but the getters see the new value at once.
        parameters(context).edit().putBoolean(key, value).apply();
    }
    
    public static void setParameter(Context context, String key, int value)
    {
        parameters(context).edit().putInt(key, value).apply();
    }
    
    public static void setParameter(Context context, String key, long value)
    {
        parameters(context).edit().putLong(key, value).apply();
    }
    
    /** A null value removes the parameter. */
    public static void setParameter(Context context, String key, String value)
    {
        if (value == null) parameters(context).edit().remove(key).apply();
        else parameters(context).edit().putString(key, value).apply();
    }
    
    public static String getUserHash()
    {
        // The (String) cast selects the String overload; the result is null when nothing is stored
        // or before initialize.
        return getParameter(mContext, "user_hash", (String)null);
    }
    
    /** The server url without a trailing slash. */
    public static String getServerUrl()
    {
        return getParameter(mContext, "server_url", (String)null);
    }
    
    // Time
    
    public static long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }
    
    public static void sleep(long ms)
    {
        try { Thread.sleep(ms); } catch (InterruptedException e) {}
    }
    
    /** Local time without spaces, e.g. "2018-07-20T13:05:09.250". */
    public static String timeToString(long time)
    {
        // A new formatter is made for each call because SimpleDateFormat instances must not be
        // shared across threads; the time is formatted in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH).format(new Date(time));
    }
    
    /** Offset of the server clock; never learned, so Long.MAX_VALUE (unknown). */
    public static long getTimeOffset()
    {
        return Long.MAX_VALUE;
    }
    
    private static SharedPreferences timeStamps()
    {
        // Needs mContext to be set; the public time-stamp methods check it before calling here.
        return mContext.getSharedPreferences("ObtebexSDK.TimeStamps", Context.MODE_PRIVATE);
    }
    
    /** The stored time stamp of a key, 0 if none. */
    public static long getTimeStamp(String key)
    {
        // Before initialize this returns 0, the same as a key that was never stamped.
        return (mContext == null) ? 0 : timeStamps().getLong(key, 0);
    }
    
    public static void setTimeStamp(String key)
    {
        setTimeStamp(key, currentTimeMillis());
    }
    
    public static void setTimeStamp(String key, long time)
    {
        // Without a context, the stamp is dropped.
        if (mContext != null) timeStamps().edit().putLong(key, time).apply();
    }
    
    // Files
    
    /** filesDir/obtebex, created on demand. */
    public static String getHomeDir()
    {
        File dir = new File(mContext.getFilesDir(), "obtebex");
        // The result of mkdirs is not checked: it returns false for an existing directory too, and
        // a real failure shows only when a file is later opened there.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
    
    public static String getCrashDir()
    {
        File dir = new File(getHomeDir(), "crashes");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
    
    // "#42" -> "42", other names keep only file-name-safe characters
    private static String getFileBase(String name)
    {
        // Only one leading '#' is removed, and every character other than letters, digits, '.',
        // '_' and '-' becomes '_', so "Main Hall" gives homeDir/Main_Hall and "a/b" gives
        // homeDir/a_b.
        String base = name.startsWith("#") ? name.substring(1) : name;
        return getHomeDir() + "/" + base.replaceAll("[^A-Za-z0-9._-]", "_");
    }
    
    /** The location archive of a location name or "#id", e.g. "#42" -> homeDir/42.zip. */
    public static String getLocationFile(String name)
    {
        return getFileBase(name) + ".zip";
    }
    
    public static String getUpdateFile(String name)
    {
        // Same base as getLocationFile, so "#42" gives homeDir/42.update.zip.
        return getFileBase(name) + ".update.zip";
    }
    
    public static String getActionsFile(String name)
    {
        return getFileBase(name) + ".actions.xml";
    }
    
    /** The version (version.txt) of the stored archive, 0 if there is none. */
    public static int getLocationVersion(String name)
    {
        // Null bytes and a failed parse both give 0; the temporary Location only carries the
        // parsed version.
        byte[] bytes = NativeUtils.jniZipReadFile(getLocationFile(name), "version.txt");
        Location location = new Location();
        return (bytes != null && Parser.parseVersion(bytes, location)) ? location.version : 0;
    }
    
    public static byte[] readFileData(String file)
    {
        try
        {
            FileInputStream in = new FileInputStream(file);
            try
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[16384];
                // The stream is read in 16 KB chunks until read stops returning bytes.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toByteArray();
            }
            finally
            {
                // Closed in finally, so the stream is released even when a read fails; any error,
                // including a missing file, is logged and returns null.
                in.close();
            }
        }
        catch (Throwable e)
        {
            Logger.d(TAG, 1, "Unable to read " + file);
            return null;
        }
    }
    
    /** Writes text to a log or track file; an empty file name means no file. */
    public static void logMessage(String file, String text, boolean append)
    {
        if (file == null || file.length() == 0) return;
        try
        {
            // With append false, the file is truncated first; FileWriter writes in the platform
            // default charset.
            FileWriter writer = new FileWriter(file, append);
            try
            {
                writer.write(text);
            }
            finally
            {
                writer.close();
            }
        }
        catch (Throwable e)
        {
            Logger.d(TAG, 1, "Unable to write " + file);
        }
    }
    
    // Device
    
    /** A random id made on first use and kept in the parameters. */
    public static String getDeviceId()
    {
        // Under the lock, reading the id and creating it are one step, so two threads cannot store
        // different ids.
        synchronized (ObtebexSDK.class)
        {
            String id = getParameter(mContext, "device_id", (String)null);
            // Stored with apply, so later reads in this process see the new id at once.
            if (id == null) setParameter(mContext, "device_id", id = UUID.randomUUID().toString());
            return id;
        }
    }
    
    /** MD5 of the device id, in hex. */
    public static String getDeviceHash()
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // MD5 always gives 16 bytes; a missing algorithm or any other failure returns ""
            // instead of throwing.
            return Parser.byteArrayToHex(md.digest(getDeviceId().getBytes()), '\0');
        }
        catch (Throwable e)
        {
            return "";
        }
    }
    
    public static String getDeviceModel()
    {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
    
    public static String getAndroidID()
    {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    public static String getPackageName()
    {
        return mContext.getPackageName();
    }
    
    public static String getVersionName()
    {
        try
        {
            // The manifest may leave versionName null, so null and any lookup error both become
            // "".
            String name = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            return (name == null) ? "" : name;
        }
        catch (Throwable e)
        {
            return "";
        }
    }
    
    public static String getLibraryVersion()
    {
        return LIBRARY_VERSION;
    }
    
    public static String getBuildDate()
    {
        return BUILD_DATE;
    }
    
    private static WifiInfo getWifiInfo()
    {
        try
        {
            // Any failure, including a missing service, gives null, and each Wi-Fi getter treats
            // that as no connection.
            WifiManager manager = (WifiManager)mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return (manager == null) ? null : manager.getConnectionInfo();
        }
        catch (Throwable e)
        {
            return null;
        }
    }
    
    /** The Wi-Fi MAC address, "" if unknown. */
    public static String getWifiAddress()
    {
        WifiInfo info = getWifiInfo();
        String address = (info == null) ? null : info.getMacAddress();
        return (address == null) ? "" : address;
    }
    
    /** SSID of the connected network without quotes, null when not connected. */
    public static String getWifiNetworkSSID()
    {
        WifiInfo info = getWifiInfo();
        // A network id of -1 means no configured network is connected.
        if (info == null || info.getNetworkId() == -1 || info.getSSID() == null) return null;
        // Android reports UTF-8 SSIDs in double quotes, so one quote at each end is stripped; the
        // "<unknown ssid>" placeholder becomes null, like an empty name.
        String ssid = info.getSSID().replaceAll("^\"|\"$", "");
        return (ssid.length() == 0 || ssid.equals("<unknown ssid>")) ? null : ssid;
    }
    
    public static String getWifiNetworkBSSID()
    {
        WifiInfo info = getWifiInfo();
        // Uses the same connection check as the SSID getter, but returns the BSSID unchanged, and
        // it may still be null.
        return (info == null || info.getNetworkId() == -1) ? null : info.getBSSID();
    }
    
    /** Battery charge in percent, -1 if unknown. */
    public static int getBatteryLevel()
    {
        // Passing a null receiver returns the sticky ACTION_BATTERY_CHANGED intent without
        // registering anything.
        Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return -1;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer division scales to percent: level 37 of scale 50 gives 74, and level 1 of 3
        // gives 33.
        return (level < 0 || scale <= 0) ? -1 : level * 100 / scale;
    }
    
    public static boolean checkLocationPermission()
    {
        Context context = mContext;
        if (context == null) return false;
        // Either fine or coarse location permission is enough; both are checked for this process's
        // pid and uid.
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED ||
               context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
    
    /** The newest last known fix of any provider, or null. */
    public static android.location.Location getLastKnownLocation()
    {
        android.location.Location best = null;
        try
        {
            LocationManager manager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers, and the fix with the largest
            // getTime wins; a missing service or permission leaves best as it is, null if nothing
            // was found.
            for (String provider : manager.getProviders(true))
            {
                android.location.Location location = getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
        }
        catch (Throwable e) {}
        return best;
    }
    
    public static android.location.Location getLastKnownLocation(String provider)
    {
        try
        {
            LocationManager manager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
            // Any exception, such as a missing permission, returns null.
            return manager.getLastKnownLocation(provider);
        }
        catch (Throwable e)
        {
            return null;
        }
    }
}
