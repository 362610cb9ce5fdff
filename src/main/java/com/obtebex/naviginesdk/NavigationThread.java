package com.obtebex.naviginesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AndroidException;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs the navigation loop on its own thread and owns the measure and sensor threads. Loads and
 * queries of a location, mode changes and measurement loading hold the ObtebexSDK.class lock; the
 * loop and the getters read fields without it.
 */
public class NavigationThread extends Thread
{
	public static final String TAG = "OBTEBEX_SDK.Navigation";

	public static final int MODE_IDLE      = 1;
	public static final int MODE_SCAN      = 2;
	public static final int MODE_NORMAL    = 3;
	public static final int MODE_ECONOMIC  = 4;

	//*****************************************
	//Error codes
	public static final int ERROR_CODE_JNI_NOT_LOADED   = 101;
	public static final int ERROR_CODE_NO_LOCATION      = 102;
	public static final int ERROR_CODE_PARSE_ERROR      = 103;
	
	// Device storage timeout
	public static final int DEVICE_STORAGE_TIMEOUT = 3000; // ms
	// Location loading timeout
	public static final int LOADER_TIMEOUT         = 30000; // ms
	
	private MeasureThread   mMeasureThread  = null;
	private SensorThread    mSensorThread   = null;
	private Context         mContext        = null;
	private Location        mLocation       = null;
	private volatile boolean mStopFlag      = false;
	
	//*****************************************
	// Navigation parameters
	private int     mMode            = MODE_IDLE;
	/**
	 * Sleep between loop iterations, in ms. Only setMode changes it: 100 for SCAN and NORMAL, 1000
	 * otherwise.
	 */
	private int     mTimeout         = 1000;
	/**
	 * Never reset by setMode or loadLocation, so packet numbers keep rising across mode and
	 * location changes.
	 */
	private int     mPacketNumber    = 0;
	private int     mTotalMessages   = 0;
	private long    mScanTime        = 0;
	private long    mSensorTime      = 0;
	/**
	 * Start point of getTotalTime. setMode and loadLocation reset it.
	 */
	private long    mFromTime        = 0;
	private long    mActivePhaseTime = 0;
	private DeviceInfo mDeviceInfo   = new DeviceInfo();
	private String  mError           = "";
	private String  mLogFile         = "";
	private String  mTrackFile       = "";

	//*****************************************
	// Location data
	private DocumentBuilder         mBuilder = null;
	private DocumentBuilderFactory  mFactory = null;
	private final Object            mParserLock = new Object();
	
	//*****************************************
	// Post messages storage
	private PersistentStorage mStorage = null;

	//*****************************************
	// Listener data
	private Zone.Listener       mZoneListener   = null;
	private DeviceInfo.Listener mDeviceListener = null;
	private Handler             mUIHandler      = null;

	/**
	 * Reads mDeviceInfo at run time, so the listener gets the newest info even if several updates
	 * were posted.
	 */
	final Runnable mUpdateDeviceRunnable = new Runnable() {
		@Override
        public void run() {
            DeviceInfo info = mDeviceInfo;
            DeviceInfo.Listener listener = mDeviceListener;
            if (listener != null && info != null) listener.onUpdate(info);
		}
	};


	/**
	* \ingroup Java_NavigationThread
	* Method creates navigation thread instance
	*
	* @param context is current application context
	* @see NavigationThread for details
	*/
	public NavigationThread(Context context)
	{
		mContext = context;

		// Setting UncaughtExceptionHandler
		if (ObtebexSDK.getParameter(mContext,
			"crash_messages_enabled", false))
		{
			// Replaces the process-wide default handler, not just the handler for this thread.
			Thread.setDefaultUncaughtExceptionHandler(new
				SentryExceptionHandler(ObtebexSDK.getCrashDir()));
		}

		mMeasureThread = new MeasureThread(mContext);
		mSensorThread  = new SensorThread(mContext);
		// Bound to the main looper, so every listener callback runs on the UI thread.
		mUIHandler     = new Handler(Looper.getMainLooper());
		// The thread starts inside the constructor. run() may begin before the caller holds the
		// reference, and mStorage stays null until run() creates it.
		super.start();
	}


	/**
	* \ingroup Java_NavigationThread
	* Method terminates navigation thread
	*/
	public void terminate()
	{
		// The loop checks this flag once per iteration, so it ends only after the current step and
		// sleep. run() then joins both child threads.
		mStopFlag = true;
		mMeasureThread.terminate();
		mSensorThread.terminate();

		// Sync/clear persistent storage
		if (mStorage != null)
		{
			// updateDevice works on its own copy of the reference, so an update already in
			// progress still writes to the instance synced here.
			mStorage.sync();
			mStorage = null;
		}
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method selects navigation mode. Navigation threads supports 4 modes:
	* \li MODE_IDLE (thread continues it's work, but scanning and navigation are off)
	* \li MODE_SCAN (thread enables scanning, but doesn't navigate)
	* \li MODE_NORMAL (thread periodically scans the environment & sensors and navigates)
	* \li MODE_ECONOMIC (the same as MODE_NORMAL, but periodically turns scanning
	* and sensors off in order to reduce power consumption).
	*
	* @param mode is the mode to be set.
	* @see MeasureThread, SensorThread for details
	*/
	public void setMode(int mode)
	{
		// The flags are worked out under the lock but applied after leaving it, so the child
		// threads are never called while ObtebexSDK.class is held.
		boolean bluetoothScanEnabled = false;
		boolean wifiEnabled          = false;
		boolean sensorsEnabled       = false;
		boolean gpsEnabled           = false;
		synchronized (ObtebexSDK.class)
		{
			// IDLE and ECONOMIC keep this 1000 ms default with every source off. An unknown mode
			// also falls through with all sources off, and it is still stored in mMode.
			int timeout                  = 1000;
			long currentTime             = ObtebexSDK.currentTimeMillis();
			String modeStr               = null;
			switch (mode)
			{
			case MODE_IDLE:
				modeStr               = "IDLE";
				break;
			case MODE_SCAN:
				modeStr               = "SCAN";
				bluetoothScanEnabled  = ObtebexSDK.getParameter(mContext, "scan__bluetooth_scan_enabled", true);
				wifiEnabled           = ObtebexSDK.getParameter(mContext, "scan__wifi_scan_enabled", true);
				sensorsEnabled        = ObtebexSDK.getParameter(mContext, "scan__sensors_enabled", true);
				gpsEnabled            = ObtebexSDK.getParameter(mContext, "scan__gps_enabled", true);
				timeout               = 100;
				break;
			case MODE_NORMAL:
				modeStr               = "NORMAL";
				bluetoothScanEnabled  = ObtebexSDK.getParameter(mContext, "normal__bluetooth_scan_enabled", true);
				wifiEnabled           = ObtebexSDK.getParameter(mContext, "normal__wifi_scan_enabled", true);
				sensorsEnabled        = ObtebexSDK.getParameter(mContext, "normal__sensors_enabled", true);
				gpsEnabled            = ObtebexSDK.getParameter(mContext, "normal__gps_enabled", true);
				timeout               = 100;
				break;
			// ECONOMIC turns nothing on here. run() enables the sources at the start of each
			// active phase.
			case MODE_ECONOMIC:
				modeStr = "ECONOMIC";
				break;
			}
			Logger.d(TAG, 2, "Set mode " + modeStr);
			mMode            = mode;
			mTimeout         = timeout;
			// Resets the timers and counters, so getTotalTime and getTotalMessages count from this
			// mode change. A zero mActivePhaseTime puts ECONOMIC back into its waiting state.
			mFromTime        = currentTime;
			mScanTime        = currentTime;
			mSensorTime      = currentTime;
			mTotalMessages   = 0;
			mActivePhaseTime = 0;
			// A fresh DeviceInfo has no previous zones, so the next update reports every zone the
			// device is in as entered.
			mDeviceInfo      = new DeviceInfo();
		}
		mMeasureThread.setBluetoothScanEnabled(bluetoothScanEnabled);
		mMeasureThread.setWifiScanEnabled(wifiEnabled);
		mMeasureThread.setGpsScanEnabled(gpsEnabled);
		mSensorThread.setSensorsEnabled(sensorsEnabled);
	}


	/**
	* \ingroup Java_NavigationThread
	* Method returns the currently selected navigation mode.
	*
	* @return current navigation mode.
	* @see MeasureThread, SensorThread for details
	*/
	public int getMode()
	{
		return mMode;
	}


	/**
	* \ingroup Java_NavigationThread
	* Method sets location by its identifier. If the location
	* identifier is integer less or equal to zero, method logs an error and returns "false".
	*
	* @param id is the location identifier (number greater than zero).
	* @return "true" if location has been set;
	*		  "false" otherwise.
	*/
	public boolean loadLocation(int id)
	{
		// An id of zero or less is rejected here. loadLocation(int, String) treats the same id as
		// a request to unload.
		if (id <= 0) {
			Logger.d(TAG, 1, "Invalid location id");
			return false;
		}
		return loadLocation(id, null);
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method sets location by its name. If the location
	* name is null, method unloads the current location.
	*
	* @param name is the location name string.
	* @return "true" if location has been set;
	*		  "false" otherwise.
	*/
	public boolean loadLocation(String name)
	{
		return loadLocation(name, null);
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method sets location by its identifier with initialization params.
	* If the location identifier is integer less or equal to zero, method
	* unloads the current location.
	*
	* @param id is the location identifier (number greater than zero).
	* @param params is a string containing location load params. String should obey the
	* following format: "PARAM_NAME1=PARAM_VALUE1; PARAM_NAME2=PARAM_VALUE2".
	*
	* @return "true" if location has been set;
	*		  "false" otherwise.
	*
	* @see loadLocation() for details
	*/
	public boolean loadLocation(int id, String params)
	{
		// Zero or negative ids unload the current location and still report success.
		if (id <= 0) {
			cancelLocation();
			return true;
		}
		// Numeric ids use the same name form as string names, e.g. 42 becomes "#42".
		String name = "#" + id;
		return loadLocation(name, params);
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method sets location by its name with initialization params.
	* If the location name is null, method unloads the current location.
	*
	* @param name is the location name string.
	* @param params is a string containing location load params. String should obey the
	* following format: "PARAM_NAME1=PARAM_VALUE1; PARAM_NAME2=PARAM_VALUE2".
	*
	* @return "true" if location has been set;
	*		  "false" otherwise.
	*
	* @see loadLocation() for details
	*/
	public boolean loadLocation(String name, String params)
	{
		// A null name unloads the current location and counts as success.
		if (name == null) { cancelLocation(); return true; }
		
		// Absolute archive paths such as "/sdcard/a.zip" are refused. Only names and "#id" forms
		// are loaded.
		if (name.startsWith("/") && name.endsWith(".zip"))
		{
			Log.e(TAG, "*** Loading the location by file path is DEPRECATED !!! You should rather specify the location name or identifier. For more details, please, consult wiki: https://wiki.example/Android-SDK/Class-NavigationThread#function-loadlocation");
			return false;
		}
		else if (params == null)
		{
			Logger.d(TAG, 2, "Loading location " + name);
		}
		else
		{
			Logger.d(TAG, 2, "Loading location " + name + " with params: " + params);
		}
		
		// Built apart from mLocation, which is replaced only after every required step succeeds.
		// On any failure the previous Location object stays in place.
		Location location = new Location();
		location.mapFile = ObtebexSDK.getLocationFile(name);
		location.updateFile = ObtebexSDK.getUpdateFile(name);
		location.actionsFile = ObtebexSDK.getActionsFile(name);
		
		synchronized (ObtebexSDK.class)
		{
			byte[] bytes = null;
			try
			{
				// Error text and counters are reset before parsing, even if the load then fails.
				mError     = "";
				mFromTime  = ObtebexSDK.currentTimeMillis();
				mTotalMessages = 0;
				
				// Parsing config.xml
				Logger.d(TAG, 2, "Parsing config.xml");
				// config.xml is the only required entry. A missing or empty one fails the load.
				bytes = NativeUtils.jniZipReadFile(location.mapFile, "config.xml");
				if (bytes == null || bytes.length == 0) {
					mError = "Invalid or corrupted location file (unable to read 'config.xml')!";
					Logger.d(TAG, 1, mError);
					Logger.d(TAG, 1, location.mapFile);
					return false;
				}
				
				if (!Parser.parseConfigXml(bytes, location))
				{
					mError = "Invalid or corrupted 'config.xml'!";
					Logger.d(TAG, 1, mError);
					return false;
				}
				
				// Keeping graph tag and targets when the same location is reloaded
				String      oldGraphTag = null;
				List<LocationPoint> oldTargets = null;
				// Ids can be compared only after config.xml is parsed. The tag and targets are
				// read from the engine before jniLoadArchive replaces its state.
				if (mLocation != null && mLocation.id == location.id)
				{
					oldGraphTag = getGraphTag();
					oldTargets = getTargets();
				}

				// Parsing beacons.xml (if exists)
				Logger.d(TAG, 2, "Parsing beacons.xml");
				// Optional entries: if one is missing or empty it is skipped, and parser results
				// are not checked.
				bytes = NativeUtils.jniZipReadFile(location.mapFile, "beacons.xml");
				if (bytes != null && bytes.length > 0) {
					Parser.parseBeaconsXml(bytes, location);
				}

				// Parsing categories.xml (if exists)
				Logger.d(TAG, 2, "Parsing categories.xml");
				bytes = NativeUtils.jniZipReadFile(location.mapFile, "categories.xml");
				if (bytes != null && bytes.length > 0) {
					Parser.parseCategoriesXml(bytes, location);
				}
				
				// Parsing venues.xml (if exists)
				Logger.d(TAG, 2, "Parsing venues.xml");
				bytes = NativeUtils.jniZipReadFile(location.mapFile, "venues.xml");
				if (bytes != null && bytes.length > 0) {
					Parser.parseVenuesXml(bytes, location);
				}
				
				// Parsing zones.xml (if exists)
				Logger.d(TAG, 2, "Parsing zones.xml");
				bytes = NativeUtils.jniZipReadFile(location.mapFile, "zones.xml");
				if (bytes != null && bytes.length > 0) {
					Parser.parseZonesXml(bytes, location);
				}
				
				// Parsing version.txt (if exists)
				Logger.d(TAG, 2, "Parsing version.txt");
				bytes = NativeUtils.jniZipReadFile(location.mapFile, "version.txt");
				if (bytes != null && bytes.length > 0) {
					Parser.parseVersion(bytes, location);
				}
				
				// Initializing navigation client
				Logger.d(TAG, 2, "Loading location to the JNI");
				// Non-zero means the engine could not be created. mLocation and the saved
				// "location" parameter are left untouched.
				int ret = NativeUtils.jniLoadArchive(location.mapFile, ObtebexSDK.getDeviceId(), ObtebexSDK.getDeviceModel(), getNavigationParams(params));
				if (ret != 0) {
					mError = "Invalid or corrupted location file (unable to create navigation client)!";
					Logger.d(TAG, 1, mError);
					return false;
				}
				
				// Storing the loaded location
				mLocation = location;
				
				// Saving the last loaded location
				ObtebexSDK.setParameter(mContext, "location", name);
				// Updating device location in NavigationHelper
				NavigationHelper.onLocationChanged(mLocation);
				
				Logger.d(TAG, 2, "Loaded location: #" + mLocation.id + ": " + mLocation.name + " (ver. " + mLocation.version + ")");
				
				// Tag and targets are put back only when the same location id was reloaded.
				if (oldGraphTag != null) setGraphTag(oldGraphTag);
				// getTargets returns null on a parse error, and then no targets are restored.
				if (oldTargets != null) for (int i = 0; i < oldTargets.size(); i++) addTarget(oldTargets.get(i));
				return true;
			}
			catch (Throwable e)
			{
				// Any exception makes the load fail. mError can stay empty in that case.
				Logger.d(TAG, 1, Log.getStackTraceString(e));
			}
			return false;
		}
	}


	/**
	* \ingroup Java_NavigationThread
	* Method loads measurements from 'beacons.xml' and 'measure.xml'
	* of the current location's map and update files.
	*/
	public void loadMeasurements()
	{
		// Order matters: map-file beacons, update-file beacons, map-file measure.xml, then
		// update-file measure.xml. Each read has its own try, so one bad entry doesn't stop the
		// others.
		synchronized (ObtebexSDK.class)
		{
			if (mLocation == null) return;
			
			Logger.d(TAG, 2, "Parsing beacons.xml for location #" + mLocation.id);
			try {
				byte[] bytes = NativeUtils.jniZipReadFile(mLocation.mapFile, "beacons.xml");
				if (bytes != null && bytes.length > 0) {
					Parser.parseMeasurements(bytes, mLocation, false);
				}
			} catch (Throwable e) {
				Logger.d(TAG, 1, Log.getStackTraceString(e));
			}
			
			try {
				byte[] bytes = NativeUtils.jniZipReadFile(mLocation.updateFile, "beacons.xml");
				if (bytes != null && bytes.length > 0) {
					Parser.parseMeasurements(bytes, mLocation, false);
				}
			} catch (Throwable e) {
				Logger.d(TAG, 1, Log.getStackTraceString(e));
			}
			
			Logger.d(TAG, 2, "Parsing measure.xml for location #" + mLocation.id);
			try {
				byte[] bytes = NativeUtils.jniZipReadFile(mLocation.mapFile, "measure.xml");
				if (bytes != null && bytes.length > 0) {
					Parser.parseMeasurements(bytes, mLocation, false);
				}
			} catch (Throwable e) {
				Logger.d(TAG, 1, Log.getStackTraceString(e));
			}
			
			try {
				byte[] bytes = NativeUtils.jniZipReadFile(mLocation.updateFile, "measure.xml");
				if (bytes != null && bytes.length > 0) {
					// The last argument is true only for measure.xml from the update file.
					Parser.parseMeasurements(bytes, mLocation, true);
				}
			} catch (Throwable e) {
				Logger.d(TAG, 1, Log.getStackTraceString(e));
			}
		}
	}

	
	/**
	* \ingroup Java_NavigationThread
	* Method sets navigation parameters
	* 
	* @param params params is a string containing location load params. String should obey the
	* following format: "PARAM_NAME1=PARAM_VALUE1; PARAM_NAME2=PARAM_VALUE2".
	* 
	* @return "true" if navigation parameters are load;
	*		  "false" otherwise
	*/

	public boolean loadNavigationParameters(String params)
	{
		// Rebuilds the engine for the current map file with new params. mLocation does not change,
		// even on failure.
		synchronized (ObtebexSDK.class)
		{
			if (mLocation == null) return false;
			
			// Read before the reload, which replaces the engine state.
			String oldGraphTag = getGraphTag();
			List<LocationPoint> oldTargets = getTargets();

			// Initializing navigation client
			int ret = NativeUtils.jniLoadArchive(mLocation.mapFile, ObtebexSDK.getDeviceId(), ObtebexSDK.getDeviceModel(), getNavigationParams(params));
			if (ret != 0) {
				mError = "Invalid or corrupted location file (unable to create navigation client)!";
				Logger.d(TAG, 1, mError);
				return false;
			}

			// Unlike loadLocation, this always calls setGraphTag, even when the saved tag is null.
			setGraphTag(oldGraphTag);
			for (int i = 0; oldTargets != null && i < oldTargets.size(); i++) addTarget(oldTargets.get(i));
			return true;
		}
	}
	
	/**
	 * Appends "name=0|1; " pairs for the sensor flags and trims the trailing space. With no
	 * rawParams and every sensor present the result is "hasAccelerometer=1; hasMagnetometer=1;
	 * hasGyroscope=1; hasBarometer=1;". rawParams must end with "; ", or its last value runs into
	 * the next name.
	 */
	private String getNavigationParams(String rawParams)
	{
		String params = (rawParams == null) ? "" : rawParams;
		params += (mSensorThread.hasAccelerometer() ? "hasAccelerometer=1; " : "hasAccelerometer=0; ");
		params += (mSensorThread.hasMagnetometer() ? "hasMagnetometer=1; "   : "hasMagnetometer=0; ");
		params += (mSensorThread.hasGyroscope() ? "hasGyroscope=1; "      : "hasGyroscope=0; ");
		params += (mSensorThread.hasBarometer() ? "hasBarometer=1; "         : "hasBarometer=0; ");
		return params.trim();
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method returns advanced information about location specified by the identifier.
	*
	* @param id is location identifier (number greater than zero).
	* @return location object with all available information (measurements are not loaded);
	*		  "null" if no location has been found.
	* @see Location for details
	*/
	public Location lookupLocation(int id)
	{
		if (id <= 0) {
			Logger.d(TAG, 1, "Invalid location id");
			return null;
		}
		String name = "#" + id;
		return lookupLocation(name);
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method returns advanced information about location specified by the name.
	*
	* @param name is location name.
	* @return location object with all available information (measurements are not loaded);
	*		  "null" if no location has been found.
	* @see Location for details
	*/
	public Location lookupLocation(String name)
	{
		// Takes no lock and never touches mLocation or the engine. Only config.xml and version.txt
		// are read.
		if (name == null) {
			Logger.d(TAG, 1, "Invalid location");
			return null;
		}
		Logger.d(TAG, 2, "Lookup location " + name);
		Location location = new Location();
		location.mapFile = ObtebexSDK.getLocationFile(name);
		location.updateFile = ObtebexSDK.getUpdateFile(name);
		location.actionsFile = ObtebexSDK.getActionsFile(name);
		
		try
		{
			byte[] bytes = null;
			
			// Parsing config.xml
			bytes = NativeUtils.jniZipReadFile(location.mapFile, "config.xml");
			if (bytes == null || bytes.length == 0) return null;
			
			if (!Parser.parseConfigXml(bytes, location))
				return null;
			
			// Parsing version.txt (if exists)
			bytes = NativeUtils.jniZipReadFile(location.mapFile, "version.txt");
			if (bytes != null && bytes.length > 0)
				Parser.parseVersion(bytes, location);
			
			return location;
		}
		catch (Throwable e)
		{
			Logger.d(TAG, 1, Log.getStackTraceString(e));
		}
		return null;
	}


	/**
	* \ingroup Java_NavigationThread
	* Method unloads the current location. The same as loadLocation(null)
	*
	* @see loadLocation() for details
	*/
	public void cancelLocation()
	{
		// Clears mLocation first, so the loop stops building messages on its next pass. This runs
		// without the ObtebexSDK.class lock.
		mLocation = null;
		NativeUtils.jniCancelArchive();
		// Removing the last loaded location from the cache
		ObtebexSDK.setParameter(mContext, "location", null);
		// Removing the current location in NavigationHelper
		NavigationHelper.onLocationChanged(null);
	}


	/**
	* \ingroup Java_NavigationThread
	* Method informs you whether the location is set.
	*
	* @return "true" if location has been set;
	*		  "false" otherwise.
	*/
	public boolean hasLocation()
	{
		return (mLocation != null);
	}


	/**
	* \ingroup Java_NavigationThread
	* Method returns information about the current location.
	* 
	* @return location object with all available information;
	*		  "null" if no location has been set.
	* @see Location for details
	*/
	public Location getLocation()
	{
		return mLocation;
	}


	/**
	* \ingroup Java_NavigationThread
	* Method returns numerical identifier of the current location.
	*
	* @return location identifier if location has been set;
	*		  zero otherwise.
	*/
	public int getLocationId()
	{
		return (mLocation != null) ? mLocation.id : 0;
	}


	/**
	* \ingroup Java_NavigationThread
	* Method returns the name of the current location.
	*
	* @return location name if location has been set;
	*		  null otherwise.
	*/
	public String getLocationName()
	{
		return (mLocation != null) ? mLocation.name : null;
	}


	/**
	* \ingroup Java_NavigationThread
	* Method returns the version number of the current location.
	*
	* @return location version number if location has been set;
	*		  zero otherwise.
	*/
	public int getLocationVersion()
	{
		return (mLocation != null) ? mLocation.version : 0;
	}


	/**
	* \ingroup Java_NavigationThread
	* Method sets the log file where the messages passed
	* to the navigation engine will be appended.
	*
	* @param file is a full path to the log file.
	*/
	public void setLogFile(String file)
	{
		Logger.d(TAG, 2, "Set log file: " + file);
		mLogFile = file;
	}


	/**
	* \ingroup Java_NavigationThread
	* Method returns current log file.
	*
	* @return log file.
	*/
	public String getLogFile()
	{
		return mLogFile;
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method sets the track file where the positions of the device
	* will be saved.
	* The information will not be saved if the file is null.
	*
	* @param file is a full path to the track file.
	*/
	public void setTrackFile(String file)
	{
		Logger.d(TAG, 2, "Set track file: " + file);
		mTrackFile = file;
	}


	/**
	* \ingroup Java_NavigationThread
	* Method returns the track file containing the positions of the device.
	*
	* @return track file.
	*/
	public String getTrackFile()
	{
		return mTrackFile;
	}


	/**
	* \ingroup Java_NavigationThread
	* Method sets the current graph tag.
	*
	* @param tag is a graph tag
	*/
	public void setGraphTag(String tag)
	{
		Logger.d(TAG, 2, "Set graph tag: " + tag);
		NativeUtils.jniSetGraphTag(tag);
	}


	/**
	* \ingroup Java_NavigationThread
	* Method returns current graph tag
	*
	* @return current graph tag
	*/
	public String getGraphTag()
	{
		return NativeUtils.jniGetGraphTag();
	}


	/**
	* \ingroup Java_NavigationThread
	* This function returns the description of a graph specified by the given tag.
	*
	* @param desc is a graph tag
	* @return graph description
	*/
	public String getGraphDescription(String desc)
	{
		return NativeUtils.jniGetGraphDescription(desc);
	}


	/**
	* \ingroup Java_NavigationThread
	* Method retrieves all graph tags
	*
	* @return array of graph tags.
	*/
	public String[] getGraphTags()
	{
		return NativeUtils.jniGetGraphTags();
	}


	/**
	* \ingroup Java_NavigationThread
	* Method adds a new target based on the coordinates.
	*
	* @param loc is the target point.
	*/
	public void addTarget(LocationPoint loc)
	{
		Logger.d(TAG, 2, "Add target: [" + loc.subLocation + ", " + loc.x + ", " + loc.y + "]");
		NativeUtils.jniAddTarget(loc.subLocation, loc.x, loc.y);
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method sets a new destination point.
	*
	* @param loc is the target point.
	*/
	public void setTarget(LocationPoint loc)
	{
		Logger.d(TAG, 2, "Set target: [" + loc.subLocation + ", " + loc.x + ", " + loc.y + "]");
		NativeUtils.jniSetTarget(loc.subLocation, loc.x, loc.y);
	}


	/**
	* \ingroup Java_NavigationThread
	* Method cancels all destination targets that have been set.
	*/
	public void cancelTargets()
	{
		Logger.d(TAG, 2, "Cancel targets");
		NativeUtils.jniCancelTargets();
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method cancels all destination targets that have been set (same as cancelTargets()).
	*/
	public void cancelTarget()
	{
		Logger.d(TAG, 2, "Cancel targets");
		NativeUtils.jniCancelTargets();
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method informs you whether any targets have been set.
	*
	* @return "true" if any targets have been set;
	*		  "false" otherwise.
	*/
	public boolean hasTarget()
	{
		return (NativeUtils.jniCountTargets() > 0);
	}


	/**
	* \ingroup Java_NavigationThread
	* Method returns the number of current targets.
	*
	* @return number of targets that have been set.
	* @see getTargets() for details
	*/
	public int countTargets()
	{
		return (NativeUtils.jniCountTargets());
	}


	/**
	* \ingroup Java_NavigationThread
	* Method returns the list of current destination targets that have been set.
	* If there is nothing to return, the list will be empty.
	* The list will be null if an error occurs.
	*
	* @return target list if destination targets have been set;
	*		  empty list if there are no targets;
	*		  "null" if there occurs an error
	*/
	public List<LocationPoint> getTargets()
	{
		String xmls = NativeUtils.jniGetTargets();
		if (xmls == null) {
			return null;
		}

		List<LocationPoint> locations = new ArrayList<LocationPoint>();
		try
		{
			Document doc = parseDocument(xmls);
			if (doc == null) return null;
			Element root = doc.getDocumentElement();
			// The root element must be <targets>. Anything else throws, and the method returns
			// null.
			if (!root.getTagName().equals("targets")) throw new AndroidException("Invalid tag name!");
			
			NodeList nodeList = root.getElementsByTagName("point");
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				Element elem = (Element)nodeList.item(i);
				LocationPoint point = new LocationPoint();
				// A missing attribute gives parseInt("") and throws, so one bad point makes the
				// whole result null, not a shorter list.
				point.location    = Integer.parseInt(elem.getAttribute("location"));
				point.subLocation = Integer.parseInt(elem.getAttribute("sublocation"));
				point.x           = Float.parseFloat(elem.getAttribute("x"));
				point.y           = Float.parseFloat(elem.getAttribute("y"));
				locations.add(point);
			}
			return locations;
		}
		catch (Throwable e)
		{
			Logger.d(TAG, 1, Log.getStackTraceString(e));
			Logger.d(TAG, 1, "Invalid getTargets xml: " + xmls);
		}
		return null;
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* This function reconstructs the path from the "src" to the "dst" points
	* passing through the path graph.
	*
	* @param src is a source point.
	* @param dst is a destination point.
	* @return route path.
	* @see RoutePath for details
	*/
	public RoutePath makeRoute(LocationPoint src, LocationPoint dst)
	{
		// Uses the graph tag that is current at the time of the call.
		return makeRoute(src, dst, getGraphTag());
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* This function reconstructs the path from the "src" to the "dst" points
	* passing through the path graph.
	*
	* @param src is a source point.
	* @param dst is a destination point.
	* @param tag is a graph tag.
	* @return route path.
	* @see RoutePath for details
	*/
	public RoutePath makeRoute(LocationPoint src, LocationPoint dst, String tag)
	{
		// Only the sublocation and coordinates of each point are passed; the location field is
		// not.
		String xmls = NativeUtils.jniMakeRoute(src.subLocation, src.x, src.y, dst.subLocation, dst.x, dst.y, tag);
		if (xmls == null) return null;

		Logger.d(TAG, 3, "MakeRoute: " + xmls);
		RoutePath path = new RoutePath();
		try
		{
			Document doc = parseDocument(xmls);
			if (doc == null) return null;
			Element root = doc.getDocumentElement();
			// The root element must be <path> with a parsable length attribute.
			if (!root.getTagName().equals("path")) throw new AndroidException("Invalid tag name!");
			path.length = Float.parseFloat(root.getAttribute("length"));
			
			NodeList pointList = root.getElementsByTagName("point");
			NodeList eventList = root.getElementsByTagName("event");
			
			for (int i = 0; i < pointList.getLength(); i++)
			{
				Element elem = (Element)pointList.item(i);
				LocationPoint point = new LocationPoint();
				point.location    = Integer.parseInt(elem.getAttribute("location"));
				point.subLocation = Integer.parseInt(elem.getAttribute("sublocation"));
				point.x           = Float.parseFloat(elem.getAttribute("x"));
				point.y           = Float.parseFloat(elem.getAttribute("y"));
				path.points.add(point);
			}
			
			for (int i = 0; i < eventList.getLength(); i++)
			{
				Element elem = (Element)eventList.item(i);
				RouteEvent event = new RouteEvent();
				String type = elem.getAttribute("type");
				// Event codes: TurnLeft=1, TurnRight=2, Transition=3. Any other type fails the
				// whole route.
				if (type.equals("TurnLeft"))    event.type = RouteEvent.TURN_LEFT;
				else if (type.equals("TurnRight"))   event.type = RouteEvent.TURN_RIGHT;
				else if (type.equals("Transition"))  event.type = RouteEvent.TRANSITION;
				else throw new AndroidException("Invalid event type!");
				event.value        = Integer.parseInt(elem.getAttribute("value"));
				event.distance     = Float.parseFloat(elem.getAttribute("distance"));
				path.events.add(event);
			}
			return path;
		}
		catch (Throwable e)
		{
			Logger.d(TAG, 1, Log.getStackTraceString(e));
			Logger.d(TAG, 1, "Invalid makeRoute xml: " + xmls);
		}
		
		return null;
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method returns current position and target of the device
	*
	* @return device object.
	* @see DeviceInfo for details
	*/
	public DeviceInfo getDeviceInfo()
	{
		return mDeviceInfo;
	}


	/**
	* \ingroup Java_NavigationThread
	* Method returns current device error code.
	*
	* @return error code.
	* @see DeviceInfo for details
	*/
	public int getErrorCode()
	{
		return mDeviceInfo.errorCode;
	}


	/**
	* \ingroup Java_NavigationThread
	* Method returns the description of the last error.
	*
	* @return error description
	*/
	public String getLastError()
	{
		return mError;
	}


	/**
	* \ingroup Java_NavigationThread
	* Method returns total navigation time since the moment mode has been
	* set or location has been loaded.
	*
	* @return time in seconds
	*/
	public int getTotalTime()
	{
		// Copied to a local so the subtraction uses a single read of the field.
		long fromTime = mFromTime;
		long diff = ObtebexSDK.currentTimeMillis() - fromTime;
		// Whole seconds, truncated: 2500 ms gives 2.
		return((int)(diff / 1000));
	}


	/**
	* \ingroup Java_NavigationThread
	* Method returns number of navigation messages processed since the moment mode has been
	* set or location has been loaded.
	*
	* @return number of processed messages.
	*/
	public int getTotalMessages()
	{
		return (mTotalMessages);
	}

	
	/**
	* \ingroup Java_NavigationThread
	* Sets the device listener.
	*
	* @param listener is the device listener
	*
	* @see setZoneListener
	*/
	public void setDeviceListener(DeviceInfo.Listener listener)
	{
		mDeviceListener = listener;
	}


	/**
	* \ingroup Java_NavigationThread
	* Sets the zone listener.
	*
	* @param listener is the zone listener
	*
	* @see setDeviceListener
	*/
	public void setZoneListener(Zone.Listener listener)
	{
		mZoneListener = listener;
	}
	
	/**
	* \ingroup Java_NavigationThread
	* Method returns scan results processed
	*
	* @param time is first time (all results should have greater time)
	* @return list of scan results.
	*/
	public List<WScanResult> getScanResults(long time)
	{
		return mMeasureThread.getScanResults(time);
	}
	
	/**
	* \ingroup Java_NavigationThread
	* Method returns sensor results processed
	*
	* @param time is first time (all results should have greater time)
	* @return list of sensor results.
	*/
	public List<SensorResult> getSensorResults(long time)
	{
		return mSensorThread.getSensorResults(time);
	}
	
	/**
	* \ingroup Java_NavigationThread
	* Method returns 'true' if WiFi is currently enabled
	*
	* @return 'true' if WiFi is enabled
	*/
	public boolean isWifiEnabled()
	{
		return mMeasureThread.isWifiEnabled();
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method returns 'true' if Bluetooth is currently enabled
	*
	* @return 'true' if Bluetooth is enabled
	*/
	public boolean isBluetoothEnabled()
	{
		return mMeasureThread.isBluetoothEnabled();
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method returns 'true' if mobile network is enabled (2G, 3G/UMTS, 4G/LTE, etc)
	*
	* @return 'true' if mobile network is enabled
	*/
	public boolean isMobileNetworkEnabled()
	{
		return mMeasureThread.isMobileNetworkEnabled();
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method returns 'true' if GPS provider is currently enabled
	*
	* @return 'true' if GPS provider is enabled
	*/
	public boolean isGpsProviderEnabled()
	{
		return mMeasureThread.isGpsProviderEnabled();
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method returns the last reading of accelerometer.
	*
	* @return accelerometer vector.
	*/
	public float[] getAccelVector()
	{
		return mSensorThread.getAccelVector();
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method returns the last reading of magnetometer.
	*
	* @return magnetometer vector.
	*/
	public float[] getMagnetVector()
	{
		return mSensorThread.getMagnetVector();
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method returns the last reading of gyroscope.
	*
	* @return gyroscope vector.
	*/
	public float[] getGyroVector()
	{
		return mSensorThread.getGyroVector();
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method returns the last reading of barometer.
	*
	* @return barometer vector.
	*/
	public float[] getBaroVector()
	{
		return mSensorThread.getBaroVector();
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method enables/disables both Bluetooth adapter and its scanning.
	*
	* @param enabled: 'true' to enable Bluetooth; 'false' to disable it
	*/
	public void setBluetoothEnabled(boolean enabled)
	{
		mMeasureThread.setBluetoothEnabled(enabled);
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method enables/disables Bluetooth scanning
	*
	* @param enabled: 'true' to enable Bluetooth scanning; 'false' to disable it
	*/
	public void setBluetoothScanEnabled(boolean enabled)
	{
		mMeasureThread.setBluetoothScanEnabled(enabled);
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method enables/disables Wi-Fi adapter and its scanning.
	*
	* @param enabled: 'true' to enable Wi-Fi; 'false' to disable it
	*/
	public void setWifiEnabled(boolean enabled)
	{
		mMeasureThread.setWifiEnabled(enabled);
	}


	/**
	* \ingroup Java_NavigationThread
	* Method enables/disables Wifi scanning
	*
	* @param enabled: 'true' to enable Wifi scanning; 'false' to disable it
	*/
	public void setWifiScanEnabled(boolean enabled)
	{
		mMeasureThread.setWifiScanEnabled(enabled);
	}
	
	/**
	* \ingroup Java_NavigationThread
	* Method enables/disables GPS scanning
	*
	* @param enabled: 'true' to enable GPS scanning; false' to disable it
	*/
	public void setGpsScanEnabled(boolean enabled)
	{
		mMeasureThread.setGpsScanEnabled(enabled);
	}
	
	/**
	* \ingroup Java_NavigationThread
	* Method enables/disables sensors
	*
	* @param enabled: 'true' to enable sensors; 'false' to disable it
	*/
	public void setSensorsEnabled(boolean enabled)
	{
		mSensorThread.setSensorsEnabled(enabled);
	}
	
	/**
	* \ingroup Java_NavigationThread
	* Method returns names of the recently scanned signal sources along with RSSI values
	*
	* @return map<name,level>
	*/
	public Map<String, String> getRecentSignals()
	{
		return mMeasureThread.getRecentSignals();
	}


	/**
	* \ingroup Java_NavigationThread
	* Method returns names of the recently scanned signal sources along with RSSI values.
	*
	* @param radius - time interval (ms) starting from now, measurements further than
	* that time away will be ignored
	* @return map<name,level>
	*/
	public Map<String, String> getRecentSignals(int radius)
	{
		return mMeasureThread.getRecentSignals(radius);
	}


	/**
	* \ingroup Java_NavigationThread
	* gets link to persistent storage for messages
	*
	* @return link 
	* @see PersistentStorage for details
	*/
	PersistentStorage getPersistentStorage()
	{
		return mStorage;
	}


	/**
	* \ingroup Java_NavigationThread
	* Method adds new BLE beacon generator
	*
	* @param type, major, minor: identifier
	* @param power: transit power
	* @param battery: battery level (in percents)
	* @param interval (in milliseconds)
	* @param locationId: location identifier
	*/
	public void addBeaconGenerator(String type, int major, int minor,
		int power, int battery, int interval, int locationId)
	{
		mMeasureThread.addBeaconGenerator(type, major, minor,
			power, battery, interval, locationId);
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method removes a generator of BLE beacon with a given identifier.
	*
	* @param type, major, minor: the identifier of the beacon
	* @see addBeaconGenerator(type,major,minor,power,battery,interval,locationId)
	*/
	public void removeBeaconGenerator(String type, int major, int minor)
	{
		mMeasureThread.removeBeaconGenerator(type, major, minor);
	}
	
	
	/**
	* \ingroup Java_NavigationThread
	* Method removes all registered beacon generators.
	*
	* @see addBeaconGenerator(type,major,minor,power,battery,interval,locationId)
	*/
	public void removeBeaconGenerators()
	{
		mMeasureThread.removeBeaconGenerators();
	}

	/**
	 * Needs a loaded location. With mLocation null, reading its id throws.
	 */
	public String buildMessage(long currentTime, int packetNumber, List<WScanResult> wifiResults,
		List<SensorResult> sensorResults, android.location.Location deviceLocation, String postMessage)
	{
		StringBuilder stream = new StringBuilder();
		stream.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		stream.append(String.format(Locale.ENGLISH, "<message request=\"navigate\" packetNumber=\"%d\">\n", packetNumber));
		
		Location curLocation = mLocation;
		// Written as "id:version", e.g. "12:3".
		String fullLoc = String.format(Locale.ENGLISH, "%d:%d", curLocation.id, curLocation.version);
		// postMessage is placed between the attribute quotes as it is.
		String checkPointString = ((postMessage == null) ? "" : "checkPoint=\"" + postMessage + "\"");
		long offsetTime = ObtebexSDK.getTimeOffset();
		// Long.MAX_VALUE means no offset is known, and serverTime is then written empty. For
		// example, currentTime 1000000 with offset -250 gives 999750.
		long serverTime = (offsetTime == Long.MAX_VALUE) ? 0 : (currentTime + offsetTime);
		
		stream.append(String.format(Locale.ENGLISH, "  <device type=\"android\" model=\"%s\" id=\"%s\" buildVersion=\"%s\" battery=\"%d\" location=\"%s\" %s time=\"%s\" serverTime=\"%s\"/>\n",
			ObtebexSDK.getDeviceModel(),
			ObtebexSDK.getDeviceId(),
			"bdfe470",
			ObtebexSDK.getBatteryLevel(),
			fullLoc, checkPointString,
			ObtebexSDK.timeToString(currentTime),
			(serverTime == 0) ? "" : ObtebexSDK.timeToString(serverTime)));
		
		stream.append(String.format(Locale.ENGLISH, "  <signals>\n"));
		
		// Processing WIFI/BLE/BEACON scan results
		if (wifiResults != null)
		{
			for (int i = 0; i < wifiResults.size(); i++)
			{
				WScanResult res = wifiResults.get(i);
				// Samples stamped after currentTime are left out, so offset = currentTime -
				// res.time is never negative. A sample taken 950 ms earlier gets offset 950.
				if (res.time > currentTime) continue;
				
				// Types 1, 2 and 3 map to WIFI, BLE and BEACON. Other types are dropped.
				switch(res.type)
				{
				case WScanResult.TYPE_WIFI:
					stream.append(String.format(Locale.ENGLISH, "    <signal type=\"WIFI\" bssid=\"%s\" rssi=\"%d\" frequency=\"%d\" offset=\"%d\" real=\"%s\"/>\n",
						res.BSSID, res.level, res.frequency, currentTime - res.time, res.real ? "true" : "false"));
					break;
				case WScanResult.TYPE_BLE:
					stream.append(String.format(Locale.ENGLISH, "    <signal type=\"BLE\" bssid=\"%s\" rssi=\"%d\" offset=\"%d\" real=\"%s\"/>\n",
						res.BSSID, res.level, currentTime - res.time, res.real ? "true" : "false"));
					break;
				case WScanResult.TYPE_BEACON:
					stream.append(String.format(Locale.ENGLISH, "    <signal type=\"BEACON\" bssid=\"%s\" rssi=\"%d\" power=\"%d\" battery=\"%d\" distance=\"%.2f\" offset=\"%d\" real=\"%s\"/>\n",
						res.BSSID, res.level, res.power, res.battery, res.distance, currentTime - res.time, res.real ? "true" : "false"));
					break;
				}
			}
		}
		stream.append(String.format(Locale.ENGLISH, "  </signals>\n"));

		stream.append(String.format(Locale.ENGLISH, "  <sensors>\n"));
		if (sensorResults != null)
		{
			for (int i = 0; i < sensorResults.size(); i++)
			{
				SensorResult res = sensorResults.get(i);
				if (res.time > currentTime) continue;
				
				// Codes 101 to 104 are the four sensors. Each needs at least four values.
				switch(res.type)
				{
				case SensorResult.TYPE_ACCELEROMETER:
					stream.append(String.format(Locale.ENGLISH,
						"    <sensor type=\"ACCELEROMETER\" value=\"(%.4f, %.4f, %.4f, %.0f)\" offset=\"%d\"/>\n",
						res.values[0], res.values[1], res.values[2], res.values[3], currentTime - res.time));
					break;
				case SensorResult.TYPE_MAGNETOMETER:
					stream.append(String.format(Locale.ENGLISH,
						"    <sensor type=\"MAGNETOMETER\" value=\"(%.4f, %.4f, %.4f, %.0f)\" offset=\"%d\"/>\n",
						res.values[0], res.values[1], res.values[2], res.values[3], currentTime - res.time));
					break;
				case SensorResult.TYPE_GYROSCOPE:
					stream.append(String.format(Locale.ENGLISH,
						"    <sensor type=\"GYROSCOPE\" value=\"(%.4f, %.4f, %.4f, %.0f)\" offset=\"%d\"/>\n",
						res.values[0], res.values[1], res.values[2], res.values[3], currentTime - res.time));
					break;
				case SensorResult.TYPE_BAROMETER:
					stream.append(String.format(Locale.ENGLISH,
						"    <sensor type=\"BAROMETER\" value=\"(%.4f, %.4f, %.4f, %.0f)\" offset=\"%d\"/>\n",
						res.values[0], res.values[1], res.values[2], res.values[3], currentTime - res.time));
					break;
				}
			}
		}
		
		// Only fixes from the "gps" provider are sent. run() passes null unless the fix is newer
		// than the last one, so each fix is sent at most once.
		if (deviceLocation != null && deviceLocation.getProvider().equals("gps"))
		{
			long timeOffset = currentTime - deviceLocation.getTime();
			// Only fixes 0 to 9999 ms old are included. With currentTime 15000, a fix at 5001 is
			// sent but one at 5000 is not.
			if (timeOffset >= 0 && timeOffset < 10000)
			{
				stream.append(String.format(Locale.ENGLISH,
					"    <sensor type=\"LOCATION\" value=\"(%.8f, %.8f, %.8f, %.2f)\" offset=\"%d\"/>\n",
					deviceLocation.getLatitude(),
					deviceLocation.getLongitude(),
					deviceLocation.getAltitude(),
					deviceLocation.getAccuracy(), timeOffset));
			}
		}
		
		stream.append(String.format(Locale.ENGLISH, "  </sensors>\n"));
		
		stream.append("</message>\n");
		return stream.toString();
	}

	/**
	 * Parses an XML answer with the shared builder, under mParserLock because getTargets,
	 * makeRoute and parseMessage run on different threads. The factory and builder are created on
	 * first use; null means they could not be.
	 */
	private Document parseDocument(String xmls) throws Exception
	{
		ByteArrayInputStream stream = new ByteArrayInputStream(xmls.getBytes("UTF-8"));
		synchronized (mParserLock)
		{
			if (mFactory == null && (mFactory = DocumentBuilderFactory.newInstance()) == null) {
				return null;
			}
			if (mBuilder == null && (mBuilder = mFactory.newDocumentBuilder()) == null) {
				return null;
			}
			return mBuilder.parse(stream);
		}
	}
	
	/**
	 * Finds <device> elements at any depth. Each one calls updateDevice in turn, so devices before
	 * a failure have already been applied when false is returned.
	 */
	public boolean parseMessage(String response)
	{
		try
		{
			Document doc = parseDocument(response);
			if (doc == null) return false;
			Element root = doc.getDocumentElement();
			NodeList deviceChildren = root.getElementsByTagName("device");
			
			// Iterating device elements
			for (int i = 0; i < deviceChildren.getLength(); i++)
			{
				if (deviceChildren.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
				
				Element      deviceElement  = (Element)deviceChildren.item(i);
				String       deviceId       = deviceElement.getAttribute("id");
				int          errorCode      = 0;
				int          location       = 0;
				int          subLocation    = 0;
				float        x              = 0.0f;
				float        y              = 0.0f;
				float        r              = 0.0f;
				float        azimuth        = 0.0f;
				float        stepLength     = 0.0f;
				int          stepCount      = 0;
				double       latitude       = Double.NaN;
				double       longitude      = Double.NaN;
				List<RoutePath> paths       = new ArrayList<RoutePath>();
				List<Zone>   zones          = new ArrayList<Zone>();
				String postMessage          = null;
				
				NodeList children = deviceElement.getChildNodes();
				for (int j = 0; j < children.getLength(); j++)
				{
					if (children.item(j).getNodeType() != Node.ELEMENT_NODE) continue;
					Element child = (Element)children.item(j);
					try
					{
						// Invalid attribute values are skipped, keeping the defaults
						if (child.getNodeName().equals("errorCode"))
						{
							try { errorCode = Integer.parseInt(child.getAttribute("value")); } catch (Throwable e) { }
						}
						else if (child.getNodeName().equals("coordinates"))
						{
							try { location    = Integer.parseInt(child.getAttribute("location")); } catch (Throwable e) { }
							try { subLocation = Integer.parseInt(child.getAttribute("sublocation")); } catch (Throwable e) { }
							try { x           = Float.parseFloat(child.getAttribute("x")); } catch (Throwable e) { }
							try { y           = Float.parseFloat(child.getAttribute("y")); } catch (Throwable e) { }
							try { r           = Float.parseFloat(child.getAttribute("r")); } catch (Throwable e) { }
							// Left as NaN when absent or unparsable.
							try { latitude    = Double.parseDouble(child.getAttribute("latitude")); } catch (Throwable e) { }
							try { longitude   = Double.parseDouble(child.getAttribute("longitude")); } catch (Throwable e) { }
						}
						else if (child.getNodeName().equals("orientation"))
						{
							try { azimuth = Float.parseFloat(child.getAttribute("azimuth")); } catch (Throwable e) { }
						}
						else if (child.getNodeName().equals("step"))
						{
							try { stepCount  = Integer.parseInt(child.getAttribute("count")); } catch (Throwable e) { }
							try { stepLength = Float.parseFloat(child.getAttribute("length")); } catch (Throwable e) { }
						}
						else if (child.getNodeName().equals("path"))
						{
							RoutePath path = new RoutePath();
							try
							{
								NodeList pointChildren = child.getElementsByTagName("point");
								NodeList eventChildren = child.getElementsByTagName("event");
								
								// A missing or bad path length makes the whole path invalid.
								path.length = Float.parseFloat(child.getAttribute("length"));
								
								for (int k = 0; k < pointChildren.getLength(); k++)
								{
									Element pointChild = (Element)pointChildren.item(k);
									LocationPoint point = new LocationPoint();
									point.location    = Integer.parseInt(pointChild.getAttribute("location"));
									point.subLocation = Integer.parseInt(pointChild.getAttribute("sublocation"));
									point.x           = Float.parseFloat(pointChild.getAttribute("x"));
									point.y           = Float.parseFloat(pointChild.getAttribute("y"));
									path.points.add(point);
								}
								
								for (int k = 0; k < eventChildren.getLength(); k++)
								{
									Element eventChild = (Element)eventChildren.item(k);
									RouteEvent event = new RouteEvent();
									String type = eventChild.getAttribute("type");
									if (type.equals("TurnLeft"))    event.type = RouteEvent.TURN_LEFT;
									else if (type.equals("TurnRight"))   event.type = RouteEvent.TURN_RIGHT;
									else if (type.equals("Transition"))  event.type = RouteEvent.TRANSITION;
									else throw new AndroidException("Invalid event type!");
									event.value        = Integer.parseInt(eventChild.getAttribute("value"));
									event.distance     = Float.parseFloat(eventChild.getAttribute("distance"));
									path.events.add(event);
								}
							}
							catch (Throwable e)
							{
								Logger.d(TAG, 1, "Invalid route path");
								Logger.d(TAG, 1, response);
								// A broken path is still added, as null, so paths can contain null
								// entries.
								path = null;
							}
							paths.add(path);
						}
						else if (child.getNodeName().equals("zone"))
						{
							try
							{
								int zoneId = Integer.parseInt(child.getAttribute("id"));
								// Ids of zero or less, and ids unknown to mLocation, are ignored.
								// With no location loaded, the lookup throws and is logged here.
								if (zoneId > 0)
								{
									Zone zone = mLocation.getZone(zoneId);
									if (zone != null) zones.add(zone);
								}
							}
							catch (Throwable e)
							{
								Logger.d(TAG, 1, Log.getStackTraceString(e));
								Logger.d(TAG, 1, "Invalid zone");
								Logger.d(TAG, 1, response);
							}
						}
						else if (child.getNodeName().equals("postMessage"))
						{
							// Only a CDATA first child is taken. Plain text content is ignored.
							Node textNode = child.getFirstChild();
							if (textNode != null && textNode.getNodeType() == Node.CDATA_SECTION_NODE)
								postMessage = textNode.getNodeValue();
						}
					}
					catch (Throwable e)
					{
						Logger.d(TAG, 1, Log.getStackTraceString(e));
						Logger.d(TAG, 1, response);
						// Returns false for the whole response and skips the remaining devices.
						return false;
					}
				}
				
				// Updating the device info
				if (deviceId == null || deviceId.length() == 0) deviceId = "00:00:00:00:00:00";
				if (deviceId.length() > 0)
				{
					updateDevice(deviceId, location, subLocation, x, y, r, azimuth, 
						stepLength, stepCount, latitude, longitude, paths, zones, errorCode,
						postMessage);
				}
			}
			return true;
		}
		catch (Throwable e)
		{
			Logger.d(TAG, 1, Log.getStackTraceString(e));
			Logger.d(TAG, 1, response);
		}
		
		return false;
	}

		
	/**
	* \ingroup Java_NavigationThread
	* Method returns a string with enabled data sources:
	* \li 'b' means that Bluetooth is enabled;
	* \li 'w' means that WIFI is enabled;
	* \li 'm' means that mobile network is enabled;
	* \li 'g' means that GPS provider is enabled.
	* The letters 'b','w','m','g' are present in the string only if the source is enabled.
	*
	* @return string with enabled sources that looks like "bwmg"
	*/
	public String getPermissions()
	{
		String res = "";
		// The letters are always in the order b, w, m, g. Bluetooth and GPS alone give "bg".
		if (isBluetoothEnabled())      res += "b";
		if (isWifiEnabled())           res += "w";
		if (isMobileNetworkEnabled())  res += "m";
		if (isGpsProviderEnabled())    res += "g";
		return res;
	}


	/**
	 * Reads up to the first blank line, i.e. "\n\n". The first '\n' is kept and the second is
	 * dropped. Each byte becomes one char, so multibyte UTF-8 is not decoded. At end of stream any
	 * partial text is discarded and null is returned.
	 */
	private String readNextMessage(FileInputStream stream)
	{
		if (stream == null) return null;
		try
		{
			int    ch1  = 0;
			int    ch2  = 0;
			StringBuilder builder = new StringBuilder();
			
			// Reading log file until two '\n' symbols
			for (ch1 = stream.read(); ch1 >= 0; ch2 = ch1, ch1 = stream.read())
			{
				if (ch2 == '\n' && ch1 == '\n')
				{
					return builder.toString();
				}
				else
				{
					builder.append((char)ch1);
				}
			}
		}
		catch (Throwable e)
		{
			Logger.d(TAG, 1, Log.getStackTraceString(e));
			Logger.d(TAG, 1, "Unable to read log file!");
		}
		return null;
	}
	
	private boolean navigate(String inputMessage)
	{
		if (mLocation == null) {
			Logger.d(TAG, 1, "Error: location is not specified!");
			return false;
		}
		
		// The "\n\n" suffix is the separator readNextMessage splits on.
		if (mLogFile != null) {
			ObtebexSDK.logMessage(mLogFile, inputMessage + "\n\n", true);
		}
		
		String outputMessage = NativeUtils.jniNavigate(inputMessage);
		Logger.d(TAG, 3, String.format(Locale.ENGLISH, "Output XML-message:\n%s\n", outputMessage));
		if (outputMessage == null)
		{
			Logger.d(TAG, 1, "Error: output XML-message is NULL!");
			return false;
		}
		
		if (!parseMessage(outputMessage))
		{
			Logger.d(TAG, 1, "Error: output XML-message is not valid!");
			return false;
		}
		return true;
	}
	
	
	/**
	 * Snapshots every shared field first, so changes from other threads during the update are not
	 * mixed into one result. Without a location nothing is updated.
	 */
	private void updateDevice(String    deviceId,
	                          int       location,
                          	  int       subLocation,
                          	  float     x,
                          	  float     y,
                          	  float     r,
                          	  float     azimuth,
                          	  float     stepLength,
                          	  int       stepCount,
                          	  double    latitude,
                          	  double    longitude,
                          	  List<RoutePath> paths,
                          	  List<Zone>      zones,
                          	  int       errorCode,
                          	  String    postMessage)
	{
		Location mLoc                  = mLocation;
		DeviceInfo mInfo               = mDeviceInfo;
		// These locals shadow the fields of the same names, so mZoneListener below means this
		// copy.
		Zone.Listener mZoneListener    = this.mZoneListener;
		DeviceInfo.Listener mListener  = mDeviceListener;
		PersistentStorage mStor        = mStorage;
		Handler mHandler               = mUIHandler;
		String mTrack                  = mTrackFile;
		String mLog                    = mLogFile;

		if (mLoc == null) return;
		DeviceInfo info = new DeviceInfo();
		info.id        = deviceId;
		info.time      = ObtebexSDK.currentTimeMillis();
		info.errorCode = errorCode;
		
		// With a non-zero error code, position, paths and zones are not copied. The info still
		// becomes mDeviceInfo and still drives the zone comparison.
		if (info.errorCode == 0)
		{
			info.location   = location;
			info.subLocation = subLocation;
			info.x          = x;
			info.y          = y;
			info.r          = r;
			info.azimuth    = azimuth;
			info.stepLength = stepLength;
			info.stepCount  = stepCount;
			info.paths      = paths;
			info.zones      = zones;
			info.latitude   = latitude;
			info.longitude  = longitude;
			String timeStr  = ObtebexSDK.timeToString(info.time);
			Logger.d(TAG, 3, String.format(Locale.ENGLISH, "Device %s: [%d/%d,  %.2f,  %.2f,  %.2f]",
				info.id, info.location, info.subLocation, info.x, info.y, info.azimuth));
			
			// One line per update: "time location subLocation x y r azimuth", e.g. "<time> 12 3
			// 10.50 4.25 1.00 90.00".
			if (mTrack != null)
			{
				ObtebexSDK.logMessage(mTrack,
					String.format(Locale.ENGLISH, "%s %d %d %.2f %.2f %.2f %.2f\n",
					timeStr, info.location, info.subLocation, info.x, info.y, info.r, info.azimuth), true);
			}
			
			// Adding current device position to the persistent storage
			boolean postMessagesEnabled = ObtebexSDK.getParameter(mContext,
				"post_messages_enabled", true);
			// The parameter is in seconds. The default 10 gives 10000 ms.
			long postMessagesTimeout =
				ObtebexSDK.getParameter(mContext, "post_messages_timeout", Default.POST_MESSAGES_TIMEOUT) * 1000;
			long curTime = ObtebexSDK.getTimeStamp("NavigationThread.POST_MESSAGE");
			
			// At most one position message per timeout. If the last was at 100000 with a 10000
			// timeout, the next is allowed once info.time passes 110000. The stamp is set only
			// when the sublocation exists.
			if (mStor != null && postMessagesEnabled && curTime + postMessagesTimeout < info.time)
			{
				SubLocation subLoc = mLoc.getSubLocation(info.subLocation);
				if (subLoc != null)
				{
					ObtebexSDK.setTimeStamp("NavigationThread.POST_MESSAGE");
					String postStr = String.format(Locale.ENGLISH, "<H a=\"%s\" u=\"%s\" i=\"%d\" kx=\"%.6f\" ky=\"%.6f\" d=\"%s\"/>",
						ObtebexSDK.getWifiAddress(), info.id,
						info.subLocation, info.x / subLoc.width, info.y / subLoc.height, timeStr);
					mStor.addMessage(postStr);
					mStor.sync();
					Logger.d(TAG, 2, "POST MESSAGE #" + mStor.size() + ": " + postStr);
				}
			}
		}
		else
		{
			Logger.d(TAG, 3, "Device " + info.id + ": errorCode=" + errorCode);
		}
		
		// Same parameter as above. User messages bypass both the error-code check and the timeout.
		boolean postUserEnabled = ObtebexSDK.getParameter(mContext,
			"post_messages_enabled", true);
		if (mStor != null && postMessage != null && postUserEnabled)
		{
			String postStr = String.format(Locale.ENGLISH, "<X u=\"%s\" i=\"%d\" d=\"%s\"><![CDATA[%s]]></X>",
				ObtebexSDK.getDeviceId(), mLoc.id, ObtebexSDK.timeToString(info.time), postMessage);
			mStor.addMessage(postStr);
			mStor.sync();
			Logger.d(TAG, 2, "POST MESSAGE #" + mStor.size() + ": " + postStr);
		}
		
		// Published before posting, because mUpdateDeviceRunnable reads mDeviceInfo when it runs.
		mDeviceInfo = info;
		
		if (mListener != null && mHandler != null) {
			mHandler.post(mUpdateDeviceRunnable);
		}
		
		if (mZoneListener != null && mHandler != null)
		{
			// Calculate and report leaveZone
			for (int i = 0; i < mInfo.zones.size(); i++)
			{
				Zone zone = mInfo.zones.get(i);
				if (!info.inZone(zone.id)) {
					// Each listener gets a copy of the zone, not the instance held in DeviceInfo.
					final Zone leaveZone = new Zone(zone);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Zone.Listener listener = NavigationThread.this.mZoneListener;
							if (listener != null) listener.onLeaveZone(leaveZone);
						}
					});
				}
			}
				
			// Calculate and report enterZone
			for (int i = 0; i < info.zones.size(); i++)
			{
				Zone zone = info.zones.get(i);
				if (!mInfo.inZone(zone.id)) {
					// Enter to new zone
					final Zone enterZone = new Zone(zone);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Zone.Listener listener = NavigationThread.this.mZoneListener;
							if (listener != null) listener.onEnterZone(enterZone);
						}
					});
				}
			}
		}
	}	

	/**
	* \ingroup Java_NavigationThread
	* Main loop of the navigation thread. The method sets up the post messages storage
	* and runs the navigation cycle until the thread is terminated.
	*/
	@Override public void run()
	{
		// Gives this thread a Looper, so code called from it can create Handlers.
		Looper.prepare();
		
		// Created on this thread, so getPersistentStorage returns null until run() reaches here.
		mStorage = new PersistentStorage(mContext, "heatmaps", 1000);
		
		String message = null;
		TreeMap<String,Integer> beacons = new TreeMap<String,Integer>();
		long currentTime = 0;
		String  postMessage = null;
		// Seeded with the current fix, so a fix that existed before the thread started is never
		// sent.
		android.location.Location prevDeviceLocation = ObtebexSDK.getLastKnownLocation("gps");
		android.location.Location deviceLocation = null;
		
		while (!mStopFlag)
		{
			try
			{
				// Read every iteration, so a changed debug level takes effect without a restart.
				Logger.setLogLevel(ObtebexSDK.getParameter(mContext,
					"debug_level", 0));
				List<WScanResult> wifiResults = null;
				List<SensorResult> sensorResults = null;
				currentTime    = ObtebexSDK.currentTimeMillis();
				// One snapshot per iteration, so a concurrent cancelLocation doesn't change the
				// checks below halfway through.
				Location tmpLoc = mLocation;
				
				// Saving GPS device location (if a newer one is available)
				deviceLocation = ObtebexSDK.getLastKnownLocation("gps");
				if (deviceLocation != null) {
					// Only strictly newer fixes are passed on. A fix with the same or an older
					// time becomes null.
					if (prevDeviceLocation != null &&
						deviceLocation.getTime() <= prevDeviceLocation.getTime())
					{
						deviceLocation = null;
					} else {
						prevDeviceLocation = deviceLocation;
					}
				}
				
				// Updating navigation helper
				NavigationHelper.update();
				
				switch (mMode)
				{
				case MODE_IDLE:
					beacons.clear();
					break;
				case MODE_SCAN:
					beacons.clear();
					break;
				case MODE_NORMAL:
					// Without a location NORMAL only sleeps.
					if (tmpLoc == null) break;
					wifiResults   = mMeasureThread.getScanResults(mScanTime);
					sensorResults = mSensorThread.getSensorResults(mSensorTime);
					message = buildMessage(currentTime, ++mPacketNumber, wifiResults,
						sensorResults, deviceLocation, postMessage);
					// Moves both cursors past this message's time, so samples already sent are not
					// fetched again.
					mScanTime = mSensorTime = currentTime + 1;
					mTotalMessages++;
					Logger.d(TAG, 3, "Processing XML-message:\n" + message + "\n");
					Logger.d(TAG, 3, "Location file: " + tmpLoc.mapFile);
					navigate(message);
					break;
				case MODE_ECONOMIC:
					boolean navigation = ObtebexSDK.getParameter(mContext, "economic__navigation_enabled", false);
					boolean bluetoothScanEnabled = ObtebexSDK.getParameter(mContext, "economic__bluetooth_scan_enabled", true);
					boolean wifiEnabled   = ObtebexSDK.getParameter(mContext, "economic__wifi_scan_enabled", false);
					boolean sensorsEnabled= ObtebexSDK.getParameter(mContext, "economic__sensors_enabled", false);
					boolean gpsEnabled    = ObtebexSDK.getParameter(mContext, "economic__gps_enabled", false);
					// Both are given in seconds. The defaults are 10 s active and 30 s sleep.
					long activePhase = ObtebexSDK.getParameter(mContext, "economic__active_phase_timeout", Default.ECONOMIC_ACTIVE_PHASE_TIMEOUT) * 1000;
					long sleepPhase  = ObtebexSDK.getParameter(mContext, "economic__sleep_phase_timeout", Default.ECONOMIC_SLEEP_PHASE_TIMEOUT) * 1000;
					// Holds the time the current sleep phase ends, written as currentTime +
					// sleepPhase.
					long sleepPhaseEnd = ObtebexSDK.getTimeStamp("NavigationThread.ECONOMIC_ACTIVE_PHASE");
					
					// Zero means sleeping or waiting. Non-zero is the start time of the active
					// phase.
					if (mActivePhaseTime == 0)
					{
						// An activePhase of 0 disables active phases, so the sources stay off.
						if (currentTime >= sleepPhaseEnd && activePhase > 0)
						{
							// Starting ACTIVE phase
							Logger.d(TAG, 2, "Mode ECONOMIC: starting ACTIVE phase (" + activePhase/1000 + " sec)");
							mMeasureThread.setBluetoothScanEnabled(bluetoothScanEnabled);
							mMeasureThread.setWifiScanEnabled(wifiEnabled);
							mMeasureThread.setGpsScanEnabled(gpsEnabled);
							mSensorThread.setSensorsEnabled(sensorsEnabled);
							mActivePhaseTime = currentTime;
						}
					}
					else if (currentTime - mActivePhaseTime >= activePhase && sleepPhase > 0)
					{
						// Starting SLEEP phase
						Logger.d(TAG, 2, "Mode ECONOMIC: starting SLEEP phase (" + sleepPhase/1000 + " sec)");
						mMeasureThread.setBluetoothScanEnabled(false);
						mMeasureThread.setWifiScanEnabled(false);
						mMeasureThread.setGpsScanEnabled(false);
						mSensorThread.setSensorsEnabled(false);
						ObtebexSDK.setTimeStamp("NavigationThread.ECONOMIC_ACTIVE_PHASE", currentTime + sleepPhase);
						mActivePhaseTime = 0;
					}
					else if (tmpLoc != null && navigation)
					{
						// Executing NAVIGATE step
						wifiResults   = mMeasureThread.getScanResults(mScanTime);
						sensorResults = mSensorThread.getSensorResults(mSensorTime);
						mScanTime = mSensorTime = currentTime + 1;
						message = buildMessage(currentTime, ++mPacketNumber, wifiResults,
							sensorResults, deviceLocation, postMessage);
						mTotalMessages++;
						Logger.d(TAG, 3, "Processing XML-message:\n" + message + "\n");
						Logger.d(TAG, 3, "Location file: " + tmpLoc.mapFile);
						
						// The first valid position ends the active phase early and starts the
						// sleep.
						if (navigate(message) && mDeviceInfo.isValid())
						{
							Logger.d(TAG, 2, "Mode ECONOMIC: navigation convergence => stopping ACTIVE phase");
							Logger.d(TAG, 2, "Mode ECONOMIC: starting SLEEP phase (" + sleepPhase/1000 + " sec)");
							mMeasureThread.setBluetoothScanEnabled(false);
							mMeasureThread.setWifiScanEnabled(false);
							mMeasureThread.setGpsScanEnabled(false);
							mSensorThread.setSensorsEnabled(false);
							ObtebexSDK.setTimeStamp("NavigationThread.ECONOMIC_ACTIVE_PHASE", currentTime + sleepPhase);
							mActivePhaseTime = 0;
						}
					}
					break;
				}
				ObtebexSDK.sleep(mTimeout);
			}
			catch (Throwable e)
			{
				Logger.d(TAG, 1, Log.getStackTraceString(e));
			}
		}
		
		// Finishing navigation
		try
		{
			// terminate() has already told both child threads to stop. Joining waits for them to
			// finish.
			NavigationHelper.onStop();
			Logger.d(TAG, 2, "Joining with Measure thread");
			mMeasureThread.join();
			Logger.d(TAG, 2, "Joining with Sensor thread");
			mSensorThread.join();
		}
		catch (Throwable e)
		{
			Logger.d(TAG, 1, Log.getStackTraceString(e));
			Logger.d(TAG, 1, "Joining error!");
		}
		Logger.d(TAG, 2, "Stopped");
	}
}
