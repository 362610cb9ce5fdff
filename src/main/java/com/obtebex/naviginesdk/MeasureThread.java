/*
 * Collects radio measurements on a background thread: WiFi scan results, BLE advertisements and
 * GPS fixes. It stores them in a shared, time-ordered list of WScanResult that callers read
 * through getScanResults. The constructor starts the thread, and run() creates the system managers
 * and callbacks. It then loops every 50 ms (or every second when nothing is active), dropping
 * entries older than STORAGE_TIMEOUT, starting and stopping WiFi and BLE scans on their timers,
 * refreshing the GPS fix, emitting virtual beacons from registered generators and, once a second,
 * averaging and reporting beacon readings. The WiFi receiver and the BLE callback feed updateWifi
 * and updateBluetooth, public toggles set the flags the loop reads, and most shared state is
 * guarded by synchronizing on this object. Each WiFi network and reported beacon is also kept in a
 * recent-signals map that is persisted to SharedPreferences and reloaded when the thread starts.
 */
package com.obtebex.naviginesdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@link MeasureThread} is the internal Obtebex SDK component which is responsible for accumulating measurements from all 
 * available signal sources: GPS, WIFI, BLUETOOTH.
 * Accumulated measurements are kept during {@link #STORAGE_TIMEOUT} milliseconds.<br><br>
 * <b>WIFI measurements</b> are scanned with the maximal scan time {@link #WIFI_SCAN_TIMEOUT} milliseconds and the pause
 * {@link #WIFI_SLEEP_TIMEOUT} milliseconds between two scans. Scan results are filtered with {@link FilterAP}.
 * Each WIFI point is characterised by SSID, BSSID, frequency, level and time.<br><br> 
 * <b>BLUETOOTH measurements</b> are scanned during {@link #BLUETOOTH_SCAN_TIMEOUT} milliseconds with the pause
 * {@link #BLUETOOTH_SLEEP_TIMEOUT} milliseconds between two scans.
 * Each BLUETOOTH point is characterised by device address (BSSID), device name (SSID), level, battery, power, distance and time.
 */
public class MeasureThread extends Thread 
{
    public  static final String TAG = "OBTEBEX_SDK.MeasureThread";
    private Context              mContext      = null;
    
    // Timeouts
    public  static final int STORAGE_TIMEOUT        = 10000;  // Lifetime of stored measurements, milliseconds
    public  static final int WIFI_SCAN_TIMEOUT      = 10000;  // Maximal WIFI scan time, milliseconds
    public  static final int WIFI_SLEEP_TIMEOUT     = 1000;   // Time between two WIFI scans, milliseconds
    /**
     * Below API level 24 a BLE scan lasts 1.5 s with 0.5 s pauses; from level 24 on, a scan runs
     * up to 300 s with 3 s pauses, because the loop only stops or restarts a scan after these
     * intervals.
     */
    public  static final int BLUETOOTH_SCAN_TIMEOUT = Build.VERSION.SDK_INT < 24? 1500 : 300000;
    public  static final int BLUETOOTH_SLEEP_TIMEOUT= Build.VERSION.SDK_INT < 24? 500 : 3000;
    /**
     * Used only as a divisor of latitude and longitude in the GPS log line written by
     * updateLocation.
     */
    public  static final float RADIAN               = 57.295776F;
    public  static final int RECENT_BEACONS_LIMIT   = 300;
    /**
     * Caps mSignalTimes; the oldest time kept there becomes the cutoff below which
     * syncRecentSignals drops records from mSignalMap.
     */
    public  static final int RECENT_SIGNALS_LIMIT   = 300;  // Number of recent signal times kept in MeasureThread
    
    /**
     * Volatile so that a terminate() call from another thread is seen by the loop in run() on its
     * next check.
     */
    private volatile boolean     mStopFlag     = false;
    
    // GPS section
    private LocationManager      mLocationManager = null;
    private LocationListener     mLocationListener = null;
    /**
     * Copy of the newest GPS fix, replaced by updateLocation only when a later fix appears.
     */
    private android.location.Location mLocation   = null;
    private boolean              mGpsScanEnabled  = false;
    
    // WIFI section
    private WifiManager          mWifiManager  = null;
    private BroadcastReceiver    mWifiBroadcastReceiver = null;
    /**
     * Last ScanResult seen per upper-case BSSID; a new result whose timestamp has not advanced
     * past it is treated as a repeat of an earlier scan and skipped.
     */
    private Map<String,ScanResult>   mWifiScanMap = new TreeMap<String,ScanResult>();
    private boolean              mWifiScanEnabled   = false;
    /**
     * True from startScan until results arrive; together with mWifiTime (time of the last start or
     * result) it lets the loop pick between the sleep and the scan timeout.
     */
    private boolean              mWifiScanning = false;
    private long                 mWifiTime     = 0;
    
    // BLUETOOTH section
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothAdapter.LeScanCallback mLeScanCallBack = null;
    private boolean          mBluetoothScanEnabled  = false;
    /**
     * Same roles as the WiFi pair: whether an LE scan is running, and when it was last started or
     * stopped.
     */
    private boolean          mBluetoothScanning     = false;
    private long             mBluetoothTime     = 0;
    
    /**
     * Every measurement in append order, each stamped with its time; the loop removes entries from
     * the front once they are older than STORAGE_TIMEOUT, which relies on that order.
     */
    private ArrayList<WScanResult> mScanResults = new ArrayList<WScanResult>();
    /**
     * Last beacon reading per device address, so later non-beacon advertisements from the same
     * address are still reported as that beacon.
     */
    private Map<String,WScanResult> mAddrMap    = new TreeMap<String,WScanResult>();
    /**
     * Power used by calculateBeaconDistance when a reading carries power 0, meaning unknown.
     */
    public  static final int DEFAULT_BEACON_POWER = -72;
    
    // Virtual beacons section
    public static class BeaconGenerator
    {
        /**
         * Settings of one virtual beacon: its identity, advertised power, emission period in ms,
         * the RSSI range for random levels, and nextTime, when generateBeacons emits it next.
         */
        public String uuid    = "";
        public int major      = 0;
        public int minor      = 0;
        public int power      = 0;
        public int timeout    = 0;
        public int rssiMin    = 0;
        public int rssiMax    = 0;
        /**
         * Same "(major,minor,uuid)" form as the BSSID keys of parsed beacons; address is derived
         * from it and keys this generator's readings in mAddrMap.
         */
        public String hash    = "";
        public String address = "";
        public long nextTime  = 0;
        
        BeaconGenerator() {}
        
        BeaconGenerator(String uuid, int major, int minor, int power, int timeout, int rssiMin, int rssiMax)
        {
            this.uuid    = uuid;
            this.major   = major;
            this.minor   = minor;
            this.power   = power;
            this.timeout = timeout;
            this.rssiMin = rssiMin;
            this.rssiMax = rssiMax;
            // The first emission comes one timeout after creation, not immediately.
            this.nextTime= ObtebexSDK.currentTimeMillis() + this.timeout;
            
            // For example, major 7 and minor 300 give "(00007,00300,<uuid>)".
            this.hash = String.format(Locale.ENGLISH, "(%05d,%05d,%s)", this.major, this.minor, this.uuid);
            
            try
            {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(this.hash.getBytes());
                // Takes the first 17 characters of the MD5 digest of the key rendered as separated
                // hex, the length of a six-byte colon-separated device address.
                this.address = Parser.byteArrayToHex(md.digest(), ':').substring(0,17);
            }
            catch (Throwable e)
            {
                Logger.d(TAG, 1, Log.getStackTraceString(e));
            }
        }
    }
    
    /**
     * Keyed by the "(major,minor,uuid)" string, so adding the same triple again replaces the
     * earlier generator and resets its timing.
     */
    private Map<String, BeaconGenerator> mBeaconGeneratorMap = new TreeMap<String, BeaconGenerator>();
    /**
     * Captures major, minor and a uuid in 8-4-4-4-12 hex form from a beacon key; postBeacons skips
     * keys that do not match.
     */
    private Pattern              mBeaconPattern= Pattern.compile("\\(([0-9]+),([0-9]+),([0-9A-Fa-f]{8}\\-[0-9A-Fa-f]{4}\\-[0-9A-Fa-f]{4}\\-[0-9A-Fa-f]{4}\\-[0-9A-Fa-f]{12})\\)");
    /**
     * Lower time bound of the next postBeacons batch; it also throttles posting to once per
     * second.
     */
    private long                 mPostBeaconsTime = 0;
    
    // Information channel (recent beacons and signals info)
    private TreeMap<String, String> mSignalMap = new TreeMap<String, String>();
    /**
     * Sorted 13-digit time strings of recent records, so their lexical order equals numeric order.
     */
    private TreeSet<String>      mSignalTimes  = new TreeSet<String>();
    /**
     * Time of the last write of recent signals to persistent storage.
     */
    private long                 mSignalSyncTime = 0;
    
    /**
     * Source of generated RSSI values and of the jitter in generator periods.
     */
    private Random mRandom = new Random();
    
    public MeasureThread(Context context) 
    {
        // Assigned before the thread is started at the end of the constructor, because run()
        // begins using the context at once.
        mContext = context;
        
        // Installing the default exception handler (SentryExceptionHandler)
        if (ObtebexSDK.getParameter(mContext, "crash_messages_enabled", false) == true)
        {
            // Replaces the default handler for every thread of the process, not only this one,
            // when the parameter is on.
            Thread.setDefaultUncaughtExceptionHandler(new SentryExceptionHandler(ObtebexSDK.getCrashDir()));
        }
        
        // Starting MeasureThread
        super.start();
    }
    
    ///////////////////////////////////////////////////////////////////////////
    
    private WScanResult parseBeaconData(byte[] data, int level)
    {
        // Walks the advertisement as a chain of structures: a length byte counting the type byte
        // and the payload, then the type, with the next structure at i + length + 1. Only a
        // manufacturer-data structure with one of two company IDs makes a beacon; service data
        // only adds a name and a battery level. Returns null for non-beacons, truncated data or
        // any exception.
        try
        {
            if (data == null || data.length == 0) return null;
            
            int adLength = 0;
            int adType = 0;
            int i = 0;
            int major = 0;
            int minor = 0;
            int power = 0;
            String uuid = "";
            String ssid = "";
            int battery = 0;
            boolean isBeacon = false;
            
            // A zero length byte ends the walk, as does reaching the end of the data.
            while (i < data.length && data[i] != 0)
            {
                adLength = (data[i] & 0xFF);
                // A structure claiming to run past the end discards the whole packet, even if a
                // beacon was already found in an earlier structure.
                if (i+adLength >= data.length) 
                {
                    isBeacon = false;
                    break;
                }
                
                adType = (data[i+1] & 0xFF);
                switch (adType)
                {
                    case 0x16: // Service Data
                    {
                        // Each branch checks that the structure is long enough for the highest
                        // offset it reads, so the reads stay inside the array.
                        if (adLength < 0x0A) break;
                        // Service ID is read with the first byte high.
                        int serviceId = ((data[i+2] & 0xFF) * 256 + (data[i+3] & 0xFF));
                        switch (serviceId)
                        {
                            case 0x0DD0:
                            { 
                                if (adLength < 0x0A) break;
                                ssid = new String(data, i+4, 4);
                                battery = (data[i+10] & 0xFF);
                                // Values above 100 are treated as unknown and stored as 0.
                                if (battery > 100) battery = 0;
                                break;
                            }
                            case 0x6AFE:
                            {
                                if (adLength < 0x0D) break;
                                ssid = new String(data, i+10, 4);
                                battery = (data[i+8] & 0xFF);
                                if (battery > 100) battery = 0;
                                break;
                            }
                            case 0xD0D0:
                            {
                                if (adLength < 0x0C) break;
                                // The voltage is read low byte first and mapped linearly, then
                                // clamped: 383 gives (128*100)/256 = 50, 255 or less gives 0, and
                                // 511 or more gives 100.
                                int battery_voltage = (data[i+11] & 0xFF) + (data[i+12] & 0xFF) * 256;
                                battery = Math.max(Math.min((battery_voltage - 255) * 100 / 256, 100), 0);
                                break;
                            }
                            default: break;
                        }
                        break;
                    }
                    case 0xFF: // Manufacturer Specific Data
                    {
                        if (adLength < 0x1A) break;
                        // The manufacturer ID is read low byte first, unlike the service ID above.
                        int manufacturerId = (data[i+2] & 0xFF) + (data[i+3] & 0xFF) * 256;
                        if (manufacturerId == 0x0004C || manufacturerId == 0x000059)
                        {
                            // 6-21: Proximity UUID
                            // 22: Major (2 bytes, Big Endian)
                            // 24: Minor (2 bytes, Big Endian)
                            // 26: TX Power
                            isBeacon    = true;
                            // The 16 UUID bytes are grouped 4-2-2-2-6 with dashes, giving 36
                            // characters when each byte becomes two hex digits; that length is
                            // checked before a result is built.
                            uuid       += Parser.byteArrayToHex(data, i+6,  4, (char)0);
                            uuid       += "-";
                            uuid       += Parser.byteArrayToHex(data, i+10, 2, (char)0);
                            uuid       += "-";
                            uuid       += Parser.byteArrayToHex(data, i+12, 2, (char)0);
                            uuid       += "-";
                            uuid       += Parser.byteArrayToHex(data, i+14, 2, (char)0);
                            uuid       += "-";
                            uuid       += Parser.byteArrayToHex(data, i+16, 6, (char)0);
                            // Major and minor are read high byte first.
                            major       = (data[i+22] & 0xFF) * 256 + (data[i+23] & 0xFF);
                            minor       = (data[i+24] & 0xFF) * 256 + (data[i+25] & 0xFF);
                            // Turns the unsigned byte into a negative dBm value: 0xC5 (197) gives
                            // -59, while 0x00 gives -256, which is later rejected as out of range.
                            power       = (data[i+26] & 0xFF) - 256;
                        }
                        break;
                    }
                    default: break;
                }
                i += adLength + 1;
            }
            
            if (!isBeacon || uuid.length() != 36) return null;
            
            WScanResult result = new WScanResult();
            result.type        = WScanResult.TYPE_BEACON;
            result.BSSID       = String.format(Locale.ENGLISH, "(%05d,%05d,%s)", major, minor, uuid);
            result.SSID        = ssid;
            result.level       = level;
            // Power outside -127..-1 is stored as 0, which makes calculateBeaconDistance fall back
            // to DEFAULT_BEACON_POWER.
            result.power       = power >= -127 && power < 0 ? power : 0;
            result.battery     = battery;
            result.distance    = calculateBeaconDistance(result.level, result.power);
            return result;
        }
        catch(Throwable e)
        {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
            return null;
        }
    }
    
    /**
     * Log-distance estimate 10^((power - rssi)/20): with power -72 and rssi -82 the ratio is 0.5,
     * giving about 3.16; when rssi equals power the result is 1.
     */
    private static float calculateBeaconDistance(int rssi, int power)
    {
        if (power == 0) power = DEFAULT_BEACON_POWER;
        double ratio = (double)(power - rssi) / 20.0;
        return (float)Math.pow(10, ratio);
    }

    /**
     * Only sets the flag; run() leaves its loop at the next check and then removes its listeners
     * and scans.
     */
    public void terminate() 
    {
        mStopFlag = true;
    }
    
    public boolean isWifiEnabled()
    {
        try
        {
            // Reads the global setting (1 means on) rather than asking WifiManager; any failure
            // reports false.
            int state = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.WIFI_ON, 0);
            return state == 1;
        }
        catch (Throwable e)
        {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
            return false;
        }
    }
    
    public boolean isMobileNetworkEnabled()
    {
        try
        {
            // Calls the hidden getMobileDataEnabled through reflection; if the method is missing
            // or the call fails, the result is false, so false also covers "unknown".
            ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            final Class conmanClass = Class.forName(manager.getClass().getName());
            final Method getMobileDataEnabledMethod = conmanClass.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            return (Boolean)getMobileDataEnabledMethod.invoke(manager);
        }
        catch (Throwable e)
        {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
            return false;
        }
    }
    
    public boolean isBluetoothEnabled()
    {
        try
        {
            // False also before run() has looked up the adapter, and on devices without one.
            if (mBluetoothAdapter == null) return false;
            return mBluetoothAdapter.isEnabled();
        }
        catch (Throwable e)
        {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
            return false;
        }
    }
    
    public boolean isGpsProviderEnabled()
    {
        try
        {
            if (mLocationManager == null) return false;
            return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        catch (Throwable e)
        {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
            return false;
        }
    }
    
    public void setWifiEnabled(boolean enabled)
    {
        try
        {
            // Does nothing before run() has created the manager.
            if (mWifiManager == null) return;
            
            if (enabled)
            {
                Logger.d(TAG, 2, "Enabling WIFI");
                mWifiManager.setWifiEnabled(true);
            }
            else
            {
                Logger.d(TAG, 2, "Disabling WIFI");
                mWifiManager.setWifiEnabled(false);
            }
        }
        catch (Throwable e)
        {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
        }
    }
    
    public void setBluetoothEnabled(boolean enabled)
    {
        try
        {
            if (mBluetoothAdapter == null) return;
            
            if (enabled)
            {
                // Returns early when the adapter is already in the requested state, so no
                // redundant request is made.
                if (mBluetoothAdapter.isEnabled() == true) return;
                Logger.d(TAG, 2, "Enabling BLUETOOTH");
                mBluetoothAdapter.enable();
            }
            else
            {
                if (mBluetoothAdapter.isEnabled() == false) return;
                Logger.d(TAG, 2, "Disabling BLUETOOTH");
                mBluetoothAdapter.disable();
            }
        }
        catch (Throwable e)
        {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
        }
    }
    
    public void setWifiScanEnabled(boolean enabled)
    {
        try
        {
            synchronized(this)
            {
                // The flag is recorded even when the manager does not exist yet; in that case the
                // method returns without registering a receiver.
                mWifiScanEnabled = enabled;
                if (mWifiManager == null) return;
                if (mWifiBroadcastReceiver != null)
                {
                    // Unregistering first keeps a repeated enable from registering the receiver
                    // twice; the exception from a receiver that was never registered is ignored.
                    try { mContext.unregisterReceiver(mWifiBroadcastReceiver); } catch (Throwable e) {}
                }
                
                if (mWifiScanEnabled)
                {
                    mContext.registerReceiver(mWifiBroadcastReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                    if (isWifiEnabled())
                    {
                        Logger.d(TAG, 3, "Start scanning WIFI");
                        // Marking the scan as running makes the loop wait up to WIFI_SCAN_TIMEOUT
                        // for results before it starts another scan.
                        mWifiTime = ObtebexSDK.currentTimeMillis();
                        mWifiScanning = true;
                        mWifiManager.startScan();
                    }
                }
            }
        }
        catch (Throwable e)
        {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
        }
    }
    
    public void setBluetoothScanEnabled(boolean enabled)
    {
        try
        {
            synchronized(this)
            {
                mBluetoothScanEnabled = enabled;
                // Any running scan is stopped whichever value is passed; mBluetoothTime is reset,
                // so if scanning stays enabled the loop restarts it after BLUETOOTH_SLEEP_TIMEOUT.
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && mLeScanCallBack != null)
                {
                    Logger.d(TAG, 3, "Stop bluetooth scanning!");
                    mBluetoothAdapter.stopLeScan(mLeScanCallBack);
                    mBluetoothScanning = false;
                    mBluetoothTime = ObtebexSDK.currentTimeMillis();
                }
            }
        }
        catch (Throwable e)
        {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
        }
    }
    
    public void setGpsScanEnabled(boolean enabled) 
    {
        synchronized(this)
        {
            // Returns before run() has created the manager and listener, and when the state would
            // not change.
            if (mLocationManager == null || mLocationListener == null) return;
            if (mGpsScanEnabled == enabled) return;
            Logger.d(TAG, 2, "GPS scan enabled: " + enabled);
            try 
            {
                if (enabled)
                {
                    // Requests GPS updates at most every 1000 ms with no minimum distance; the
                    // listener ignores callbacks, and fixes are read through getLastKnownLocation
                    // in updateLocation.
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
                    mGpsScanEnabled = true;
                }
                else
                {
                    mLocationManager.removeUpdates(mLocationListener);
                    mGpsScanEnabled = false;
                }
            } 
            catch (Throwable e) 
            {
                // On failure mGpsScanEnabled keeps its old value, so a later call retries the
                // request.
                Logger.d(TAG, 1, "setGpsScanEnabled: FAILED");
            }
        }
    }
    
    /**
     * Builds new WScanResult objects from stored entries stamped at or after timeThreshold, in
     * stored order; a threshold of 0 returns everything still within the storage window.
     */
    public List<WScanResult> getScanResults(long timeThreshold)
    {
        ArrayList<WScanResult> result = new ArrayList<WScanResult>();
        synchronized(this)
        {
            for (int i = 0; i < mScanResults.size(); i++)
            {
                WScanResult res = mScanResults.get(i);
                if (res.time >= timeThreshold) result.add(new WScanResult(res));
            }
        }
        return result;
    }
    
    public int getScanResultsNumber()
    {
        synchronized(this)
        {
            return mScanResults.size();
        }
    }
    
    /**
     * Returns null when there is no manager (the NullPointerException is caught) or when the
     * request fails.
     */
    public android.location.Location getLastLocation()
    {
        try
        {
            return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        catch(Throwable e)
        {
            return null;
        }
    }
    
    public void addBeaconGenerator(String uuid, int major, int minor, int power,
                                   int timeout, int rssiMin, int rssiMax)
    {
        // Silently ignores an empty uuid, and major or minor values outside 0..65535, the range
        // the five-digit key format holds.
        if (uuid == null || uuid.length() == 0 || major < 0 || major > 65535 || minor < 0 || minor > 65535) return;
        // Periods shorter than 100 ms are raised to 100.
        timeout = Math.max(timeout, 100);
        power   = Math.min(Math.max(power,   -127),-1);
        rssiMin = Math.min(Math.max(rssiMin, -127),-1);
        // rssiMax is kept at or above rssiMin, so the random bound in generateBeacons is at least
        // 1; rssiMin -200 and rssiMax -130 both become -127, so every level is -127.
        rssiMax = Math.min(Math.max(rssiMax, rssiMin),-1);
        
        // Same key form as parsed beacons, so a generator with a real beacon's triple is averaged
        // together with it in postBeacons.
        String beacon = String.format(Locale.ENGLISH, "(%05d,%05d,%s)", major, minor, uuid);
        BeaconGenerator value = new BeaconGenerator(uuid, major, minor, power, timeout, rssiMin, rssiMax);
        synchronized(this)
        {
            mBeaconGeneratorMap.put(beacon, value);
        }
    }
    
    public void removeBeaconGenerator(String uuid, int major, int minor)
    {
        // The key is an exact string, so the uuid must match the one used when adding, letter case
        // included.
        String beacon = String.format(Locale.ENGLISH, "(%05d,%05d,%s)", major, minor, uuid);
        synchronized(this)
        {
            mBeaconGeneratorMap.remove(beacon);
        }
    }
    
    public void removeBeaconGenerators()
    {
        synchronized(this)
        {
            mBeaconGeneratorMap.clear();
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    
    private void updateLocation()
    {
        try
        {
            // Replaces mLocation only when the last known fix is newer than the one held, so
            // polling the same fix each loop changes nothing.
            android.location.Location oldLocation = mLocation;
            android.location.Location newLocation = getLastLocation();
            if (newLocation == null) return;
            if (oldLocation == null || oldLocation.getTime() < newLocation.getTime())
            {
                mLocation = new android.location.Location(newLocation);
                Logger.d(TAG, 3,
                         "Update GPS: latitude=" + newLocation.getLatitude()/RADIAN +
                         ", longitude=" + newLocation.getLongitude()/RADIAN + 
                         ", accuracy=" + newLocation.getAccuracy());
            }
        }
        catch (Throwable e)
        {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
        }
    }
    
    private void updateWifi(List<ScanResult> scanResults)
    {
        try
        {
            synchronized(this)
            {
                long time = ObtebexSDK.currentTimeMillis();
                // The location is fetched once per batch and attached to each network's
                // recent-signal record.
                android.location.Location location = getLastLocation();
                // Clearing the scanning flag and stamping mWifiTime makes the loop wait
                // WIFI_SLEEP_TIMEOUT before the next scan.
                mWifiScanning  = false;
                mWifiTime      = time;
                
                for (int i = 0; i < scanResults.size(); i++)
                {
                    ScanResult it = scanResults.get(i);
                    String bssid = it.BSSID.toUpperCase();
                    // Only levels from -127 to -1 dBm are accepted.
                    if (it.level >= 0 || it.level < -127) continue;
                    
                    // Checking FilterAP list
                    if (!FilterAP.filter(it.SSID.toUpperCase(), bssid))
                    {
                        Logger.d(TAG, 3,
                                    "FILTERED OUT: SSID: " + it.SSID + "; BSSID: " + it.BSSID);
                        continue;
                    }
                    
                    // Duplicating measurement
                    ScanResult prevResult = mWifiScanMap.get(bssid);
                    // A timestamp that has not advanced means the system returned a cached result
                    // from an earlier scan, which is skipped so it is not counted twice.
                    if (prevResult != null && prevResult.timestamp >= it.timestamp)
                    {
                        Logger.d(TAG, 3,
                                 "DUPLICATING MEASUREMENT: SSID: " + it.SSID + "; BSSID: " + it.BSSID);
                        continue;
                    }
                    
                    // Adding it
                    mWifiScanMap.put(bssid, it);
                    
                    // All networks of one batch share the receipt time rather than their own
                    // ScanResult timestamps, which keeps mScanResults in time order.
                    WScanResult result = new WScanResult(it.SSID, bssid, WScanResult.TYPE_WIFI, it.level, 0, 0,
                            it.frequency, (float)0.0, time);
                    mScanResults.add(result);
                    
                    Logger.d(TAG, 3, "WIFI: bssid=" + bssid + "; ssid=" + it.SSID + "; rssi=" + it.level +
                             "; time=" + ObtebexSDK.timeToString(time));
                    
                    // For example, BSSID AA:BB:CC:DD:EE:FF becomes "WIFI:AABBCCDDEEFF".
                    String sensor   = "WIFI:" + bssid.replace(":", "");
                    // The record holds the hex SSID, latitude, longitude, altitude, accuracy and
                    // the time in seconds; zeros stand in when there is no fix.
                    String info     = String.format(Locale.ENGLISH, "%s:%.8f:%.8f:%.2f:%.2f:%d",
                                        Parser.stringToHex(it.SSID, (char)0),
                                        location == null ? 0.0 : location.getLatitude(),
                                        location == null ? 0.0 : location.getLongitude(),
                                        location == null ? 0.0 : location.getAltitude(),
                                        location == null ? 0.0 : location.getAccuracy(),
                                        time/1000);
                    addRecentSignal(sensor, info);
                }
            }
        } 
        catch (Throwable e) 
        {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
        }
    }
    
    private void updateBluetooth(String ssid, String bssid, int level, byte[] data)
    {
        try
        {
            if (data == null || data.length == 0) return;
            // Data-less callbacks and levels outside -127..-1 are dropped before parsing.
            if (level >= 0 || level < -127) return;
            
            if (ssid == null) ssid = "";
            // Upper-cased so that mAddrMap keys match whatever case the system reports.
            bssid = bssid.toUpperCase();
            long time = ObtebexSDK.currentTimeMillis();
            
            WScanResult result = this.parseBeaconData(data, level);
            if (result != null) // Beacon detected!
            {
                result.time = time;
                Logger.d(TAG, 3,
                        "BEACON: bssid=" + result.BSSID + "; ssid=" + result.SSID + "; rssi=" + level + "; dist="+
                         result.distance + "; time=" + ObtebexSDK.timeToString(result.time));
                
                synchronized(this)
                {
                    mScanResults.add(result);
                    // The beacon is remembered under its device address for later advertisements
                    // from that address.
                    mAddrMap.put(bssid, new WScanResult(result));
                }
            }
            else // Other bluetooth device
            {
                Logger.d(TAG, 3,
                         "BLE: bssid=" + bssid + "; rssi=" + level + "; time=" + ObtebexSDK.timeToString(time));
                
                synchronized(this)
                {
                    WScanResult result2 = null;
                    // A known address is reported as its beacon again, with the new level and a
                    // distance recomputed from the stored power.
                    if (mAddrMap.containsKey(bssid))
                    {
                        result2 = new WScanResult(mAddrMap.get(bssid));
                        result2.time = time;
                        result2.level = level;
                        result2.distance = calculateBeaconDistance(level, result2.power);
                    }
                    else
                    {
                        // Unknown non-beacon devices are stored as plain BLE entries with no power
                        // or distance.
                        result2 = new WScanResult(ssid, bssid, WScanResult.TYPE_BLE, level, 0, 0, 0, (float)0.0, time);
                    }
                    mScanResults.add(result2);
                }
            }
        }
        catch(Throwable e)
        {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
        }
    }
    
    private void postBeacons()
    {
        final long time = ObtebexSDK.currentTimeMillis();
        // Runs at most once per second; calls in between return at once.
        if (time < mPostBeaconsTime + 1000) return;
        List<WScanResult> scanResults = getScanResults(mPostBeaconsTime);
        // The next batch starts at time + 1, because results stamped exactly at time were already
        // included in this one.
        mPostBeaconsTime = time + 1;
        
        // Groups this batch's beacon readings by their "(major,minor,uuid)" key; other types are
        // left out.
        Map<String, List<WScanResult>> beaconMap = new TreeMap<String, List<WScanResult>>();
        for (int i = 0; i < scanResults.size(); i++)
        {
            WScanResult result = scanResults.get(i);
            if (result.type != WScanResult.TYPE_BEACON) continue;
            if (!beaconMap.containsKey(result.BSSID))
                beaconMap.put(result.BSSID, new ArrayList<WScanResult>());
            beaconMap.get(result.BSSID).add(result);
        }
        
        for (Map.Entry<String, List<WScanResult>> it : beaconMap.entrySet())
        {
            String beacon = it.getKey();
            List<WScanResult> results = it.getValue();
            
            int majorId, minorId, power, battery;
            String uuid;
            float distance = 0, rssi = 0;
            
            Matcher matcher = mBeaconPattern.matcher(beacon);
            if (!matcher.find()) continue;
            
            try
            {
                uuid  = matcher.group(3);
                majorId = Integer.parseInt(matcher.group(1));
                minorId = Integer.parseInt(matcher.group(2));
                power = 0;
                battery = 0;
                
                // Distance and level are summed for averaging, while power and battery simply take
                // the last reading's values.
                for (int i = 0; i < results.size(); i++)
                {
                    distance += results.get(i).distance;
                    rssi     += results.get(i).level;
                    power    = results.get(i).power;
                    battery    = results.get(i).battery;
                }
                
                // For example, readings at 2.0 m/-70 and 4.0 m/-80 average to 3.0 m and -75.
                distance /= Math.max(results.size(), 1);
                rssi /= Math.max(results.size(), 1);
                
                Logger.d(TAG, 3,
                        "Post BEACON: major=" + majorId + "; minor=" + minorId +
                        "; uuid=" + uuid + "; rssi=" + rssi + "; dist=" + distance + "; power=" + power + "; battery=" + battery);
                
                /* Adding beacon to recent beacons/signals */
                android.location.Location location = getLastLocation();
                // For example, "BEACON:7:300:<uuid>"; the info record adds power, battery,
                // location and the time in seconds.
                String sensor = String.format(Locale.ENGLISH, "BEACON:%d:%d:%s", majorId, minorId, uuid);                    
                String info   = String.format(Locale.ENGLISH, "%d:%d:%.8f:%.8f:%.2f:%.2f:%d",
                                    power, battery,
                                    location==null? 0.0 : location.getLatitude(),
                                    location==null? 0.0 : location.getLongitude(),
                                    location==null? 0.0 : location.getAltitude(),
                                    location==null? 0.0 : location.getAccuracy(),
                                    time/1000);
                addRecentSignal(sensor, info);
                
                // Notify navigation helper about the detected beacon
                NavigationHelper.onBeaconDetected(uuid, majorId, minorId, rssi, distance);
            }
            catch (Throwable e) {}
        }
    }
    
    /** This method stores sensor and time into recent beacons/signals structures */
    private void addRecentSignal(String sensor, String info)
    {
        try
        {
            long time = ObtebexSDK.currentTimeMillis();
            // A 13-digit zero-padded millisecond time, so string comparison matches numeric order:
            // 5000 ms gives "0000000005000".
            String data = String.format(Locale.ENGLISH, "%013d", time);
            // Base64 has no ':' character, so the stored "sensor:info:time" record always splits
            // into exactly three fields.
            sensor = Base64.encodeToString(sensor.getBytes(), Base64.NO_WRAP);
            info   = Base64.encodeToString(info.getBytes(),   Base64.NO_WRAP);
            
            synchronized (this)
            {
                mSignalMap.put(sensor, sensor + ":" + info + ":" + data);
                // Times in the same millisecond collapse into one entry of the set.
                mSignalTimes.add(data);
                // Keeps the RECENT_SIGNALS_LIMIT most recent times by dropping the smallest.
                if (mSignalTimes.size() > RECENT_SIGNALS_LIMIT)
                {
                    mSignalTimes.pollFirst();
                }
                // Persists roughly every STORAGE_TIMEOUT ms; abs() also triggers a write if the
                // clock moves backwards by that much.
                if (Math.abs(time - mSignalSyncTime) > STORAGE_TIMEOUT)
                {
                    mSignalSyncTime = time;
                    syncRecentSignals();
                }
            }
        }
        catch(Throwable e)
        {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
        }
    }
    
    /** This method loads recent beacons/signals structures from persistent storage */
    private void initRecentSignals()
    {
        SharedPreferences preferences = mContext
            .getSharedPreferences("ObtebexSDK.PersistentStorage.recentSignals", Context.MODE_PRIVATE);
        // Called at the start of run(), before new signals arrive; records that do not split into
        // three fields are skipped.
        Set<String> recentSignals = preferences.getStringSet("recent_signals", null);
        
        if (recentSignals == null) return;
        synchronized (this)
        {
            for (String it: recentSignals)
            {
                String[] elements = it.split(":");
                if (elements.length != 3) continue;
                mSignalMap.put(elements[0], it);
                mSignalTimes.add(elements[2]);
                if (mSignalTimes.size() > RECENT_SIGNALS_LIMIT)
                {
                    mSignalTimes.pollFirst();
                }
            }
        }
    }
    
    /** This method synchronizes recent beacons/signals between internal structures and 
      * persistent storage */
    private void syncRecentSignals()
    {
        // The only caller, addRecentSignal, adds a time first, so mSignalTimes is not empty when
        // first() is read here.
        Set<String> recentSignals = new TreeSet<String>();
        synchronized (this)
        {
            String threshold = mSignalTimes.first();
            Iterator<Map.Entry<String,String>> iter = mSignalMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<String,String> it = iter.next();
                try
                {
                    String[] elements = it.getValue().split(":");
                    // Records whose time is before the oldest kept time are removed from the map;
                    // the rest are written out as a new set.
                    if (elements.length == 3 && elements[2].compareTo(threshold) >= 0)
                    {
                        recentSignals.add(it.getValue());
                    }
                    else
                    {
                        iter.remove();
                    }
                }
                catch(Throwable e) {}
            }
        }
        SharedPreferences preferences = mContext
            .getSharedPreferences("ObtebexSDK.PersistentStorage.recentSignals", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("recent_signals", recentSignals);
        // commit() writes synchronously, and it runs while addRecentSignal still holds this
        // object's lock.
        editor.commit();
    }
    
    /** This method returns all recently detected signals */
    public Map<String,String> getRecentSignals()
    {
        return getRecentSignals(0);
    }
    
    /** This method returns signals detected during last 'seconds' */
    public Map<String,String> getRecentSignals(int seconds)
    {
        // seconds = 60 at 5,000,000 ms gives the threshold "0000004940000"; zero or negative
        // seconds give a threshold every record passes.
        String threshold = seconds > 0 ?
            String.format(Locale.ENGLISH, "%013d", ObtebexSDK.currentTimeMillis() - seconds * 1000L) : "0000000000000";
        
        Map<String,String> result = new TreeMap<String,String>();
        synchronized(this)
        {
            for (Map.Entry<String,String> it: mSignalMap.entrySet())
            {
                String[] elements = it.getValue().split(":");
                if (elements.length == 3 && elements[2].compareTo(threshold) >= 0)
                {
                    // The Base64 fields are decoded back to the plain sensor name and info text.
                    result.put(new String(Base64.decode(elements[0], Base64.NO_WRAP)), 
                               new String(Base64.decode(elements[1], Base64.NO_WRAP)));
                }
            }
        }
        return result;
    }
    
    private void generateBeacons()
    {
        final long time = ObtebexSDK.currentTimeMillis();
        synchronized(this)
        {
            for (Map.Entry<String, BeaconGenerator> it: mBeaconGeneratorMap.entrySet())
            {
                BeaconGenerator generator = it.getValue();
                // Generators that are not yet due are skipped; the others emit one reading each
                // call.
                if (time < generator.nextTime) continue;
                // A uniform level in [rssiMin, rssiMax]: -90 and -80 give nextInt(11), so -90 to
                // -80.
                int rssi = generator.rssiMin + mRandom.nextInt(generator.rssiMax-generator.rssiMin+1);
                // Adds 0 to 99 ms of jitter to each period.
                generator.nextTime = time + generator.timeout + mRandom.nextInt(100);
                WScanResult result = new WScanResult();
                result.type        = WScanResult.TYPE_BEACON;
                result.BSSID       = String.format(Locale.ENGLISH, "(%05d,%05d,%s)", generator.major, generator.minor, generator.uuid);
                result.level       = rssi;
                result.power       = (generator.power >= -127 && generator.power < 0 ? generator.power : 0);
                result.battery     = 0;
                result.distance    = calculateBeaconDistance(rssi, generator.power);
                result.time        = time;
                // Marks the reading as generated rather than received.
                result.real        = false;
                mScanResults.add(result);
                mAddrMap.put(generator.address, new WScanResult(result));
            }
        }
    }
    
    public void run() 
    {
        // Gives this thread a Looper, which is quit after the loop ends; stored recent signals are
        // reloaded next.
        Looper.prepare();
        
        // Early information channel synchronization
        initRecentSignals();
        
        try 
        {
            ///////////////////// SUBSECTION OF GPS INITIALIZATION ///////////////////
            mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
            // The listener ignores all callbacks; it exists only so updates can be requested and
            // removed.
            if (mLocationManager != null)
            {
                try
                {
                    mLocationListener = new LocationListener()
                        {
                            public void onLocationChanged(android.location.Location location) {}
                            public void onProviderDisabled(String provider) {}
                            public void onProviderEnabled(String provider) {}
                            public void onStatusChanged(String provider, int status, Bundle extras) {}
                        };
                }
                catch(Throwable e)
                {
                    Logger.d(TAG, 1, Log.getStackTraceString(e));
                    // On failure both are null, so setGpsScanEnabled and isGpsProviderEnabled do
                    // nothing.
                    mLocationManager = null;
                    mLocationListener = null;
                }
            }
            
            ///////////////////// SUBSECTION OF WIFI INITIALIZATION /////////////////
            mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
            // The receiver is created here but registered only by setWifiScanEnabled.
            if (mWifiManager != null) 
            {
                mWifiBroadcastReceiver = new BroadcastReceiver() 
                {
                    public void onReceive(Context context, Intent intent) 
                    {
                        try
                        {
                            // Each broadcast hands the current result list to updateWifi.
                            updateWifi(mWifiManager.getScanResults());
                        }
                        catch (Throwable e)
                        {
                            Logger.d(TAG, 1, Log.getStackTraceString(e));
                        }
                    }
                };
            }
          
            ////////////////// SUBSECTION OF BLUETOOTH INITIALIZATION /////////////
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Without an adapter mLeScanCallBack stays null, and every BLE branch in the loop is
            // skipped.
            if (mBluetoothAdapter != null)
            {
                try
                {
                    mLeScanCallBack = new BluetoothAdapter.LeScanCallback()
                    {
                        public void onLeScan(BluetoothDevice device, int level, byte[] data)
                        {
                            try
                            {
                                // The device name may be null; updateBluetooth replaces it with an
                                // empty string.
                                updateBluetooth(device.getName(), device.getAddress(), level, data);
                            }
                            catch  (Throwable e)
                            {
                                Logger.d(TAG, 1, Log.getStackTraceString(e));
                            }
                        }
                    };
                }
                catch (Throwable e)
                {
                    mLeScanCallBack = null;
                    Logger.d(TAG, 1, Log.getStackTraceString(e));
                }
            }
        }
        catch(Throwable e) 
        {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
        }

        ///////////////// MEASUREMENT LOOP //////////////////////
        while (mStopFlag == false) 
        {
            // One timestamp is taken per iteration, so pruning and both scan timers compare
            // against the same instant.
            final long time = ObtebexSDK.currentTimeMillis();
            
            // Without location permission, everything (including generators and posting) is
            // skipped, and the check is retried every second.
            if (ObtebexSDK.checkLocationPermission() == false)
            {
                ObtebexSDK.sleep(1000);
                continue;
            }

            synchronized(this)
            {
                try
                {
                    // Removing old records from mScanResults array
                    int index = 0;
                    // Scans from the oldest entry and stops at the first one younger than
                    // STORAGE_TIMEOUT, then removes everything before it in a single range clear.
                    while (index < mScanResults.size())
                    {
                        if (time < mScanResults.get(index).time + STORAGE_TIMEOUT) break;
                        index++;
                    }
                    if (index > 0) mScanResults.subList(0, index).clear();
                    
                    // Wifi scanning.
                    if (isWifiEnabled() && mWifiScanEnabled && mWifiManager != null)
                    {
                        // Starts a scan when idle for more than 1 s after the last result, or when
                        // a scan has gone more than 10 s without results.
                        if ((!mWifiScanning && time > mWifiTime + WIFI_SLEEP_TIMEOUT) ||
                            ( mWifiScanning && time > mWifiTime + WIFI_SCAN_TIMEOUT))
                        {
                            Logger.d(TAG, 3, "Start scanning WIFI");
                            mWifiScanning = true;
                            mWifiTime = time;
                            mWifiManager.startScan();
                        }
                    }
                    
                    // Bluetooth scanning
                    boolean bluetoothEnabled = isBluetoothEnabled();
                    Logger.d(TAG, 3,
                            "Bluetooth state: enabled=" + bluetoothEnabled + "; scanning=" + mBluetoothScanning + ", time=" + time);
                    
                    // If Bluetooth was switched off mid-scan, the scan is stopped so that it
                    // restarts cleanly once the adapter is back on.
                    if (!bluetoothEnabled && mLeScanCallBack != null && mBluetoothScanning)
                    {
                        Logger.d(TAG, 3, "Stop bluetooth scanning because bluetooth is disabled!");
                        mBluetoothAdapter.stopLeScan(mLeScanCallBack);
                        mBluetoothScanning = false;
                        mBluetoothTime = time;
                    }
                    
                    if (bluetoothEnabled && mBluetoothScanEnabled && mLeScanCallBack != null)
                    {
                        // Alternates scanning and pausing using the API-dependent
                        // BLUETOOTH_SCAN_TIMEOUT and BLUETOOTH_SLEEP_TIMEOUT.
                        if (!mBluetoothScanning && time > mBluetoothTime + BLUETOOTH_SLEEP_TIMEOUT)
                        {
                            Logger.d(TAG, 3, "Start bluetooth scanning!");
                            mBluetoothAdapter.startLeScan(mLeScanCallBack);
                            mBluetoothScanning = true;
                            mBluetoothTime = time;
                        }
                        else if (mBluetoothScanning && time > mBluetoothTime + BLUETOOTH_SCAN_TIMEOUT)
                        {
                            Logger.d(TAG, 3, "Stop bluetooth scanning!");
                            mBluetoothAdapter.stopLeScan(mLeScanCallBack);
                            mBluetoothScanning = false;
                            mBluetoothTime = time;
                        }
                    }
                }
                catch (Throwable e)
                {
                    Logger.d(TAG, 1, Log.getStackTraceString(e));
                }
            }
            
            // GPS update event
            if (mGpsScanEnabled && mLocationManager != null)
            {
                updateLocation();
            }
            
            // Generated readings are added before posting, so they fall into the same batch as
            // real ones.
            generateBeacons();
            postBeacons();
            // Polls every 50 ms while any scan or generator is active, otherwise every second.
            ObtebexSDK.sleep(mBluetoothScanEnabled || mWifiScanEnabled || mBeaconGeneratorMap.size() > 0 ? 50 : 1000);
        }
        
        // Stopping measurements
        try 
        {
            // Unregistering all listeners
            if (mLocationManager != null && mGpsScanEnabled) mLocationManager.removeUpdates(mLocationListener);
            // The receiver is unregistered only if WiFi scanning is still enabled; the exception
            // for an unregistered receiver is ignored.
            if (mWifiManager != null && mWifiScanEnabled)
            {
                try
                {
                    mContext.unregisterReceiver(mWifiBroadcastReceiver);
                }
                catch (Throwable e) {}
            }
            // Stops any LE scan without checking the scanning flag.
            if (mBluetoothAdapter != null && mLeScanCallBack != null) mBluetoothAdapter.stopLeScan(mLeScanCallBack);
        }
        catch (Throwable e)
        {
            Logger.d(TAG, 1, Log.getStackTraceString(e));
        }
        
        Looper.myLooper().quit();
        Logger.d(TAG, 2, "Stopped");
    }
}
