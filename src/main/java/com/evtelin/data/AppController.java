/*
 * Sets up the process-wide application object: it loads a mobile-keys API, keeps a stored list of
 * seen Wi-Fi network names, keeps Bluetooth on, and starts or schedules the app's background
 * services when the process starts. It also holds a registry of named AsyncTasks and a per-class
 * registry of UI listeners that other code reaches through the static instance. The mobile-key
 * flow runs as a chain of callbacks: submitInvitationCode, then updateEndpoint, then
 * startScanningIfKeysIsLoaded, which stores the first key and starts reader scanning. Each step
 * reports its result to the UI as a local broadcast with action card_issued_response.
 */
package com.evtelin.data;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selbevia.origo.wrapper.OrigoKeysApiFactory;
import com.selbevia.origo.wrapper.OrigoMobileKey;
import com.selbevia.origo.wrapper.OrigoMobileKeys;
import com.selbevia.origo.wrapper.OrigoMobileKeysApi;
import com.evtelin.apiTraking.ApiTrackerService;
import com.evtelin.callbacks.BaseUIListener;
import com.evtelin.server_request.CheckSMSResponse;
import com.evtelin.server_request.HIDInvitationResponse;
import com.evtelin.service.BuildindApiService;
import com.evtelin.service.CheckLastDPAService;
import com.evtelin.service.FetchingCustomObjectsDictionaryData;
import com.evtelin.service.FetchingFloorData;
import com.evtelin.service.FetchingProcessedTrackedUsers;
import com.evtelin.service.FetchingReservedWorkPlace;
import com.evtelin.service.FetchingRoomDictionaryData;
import com.evtelin.service.FetchingSettings;
import com.evtelin.service.FetchingTrackedUsers;
import com.evtelin.service.FetchingUserMessages;
import com.evtelin.service.FetchingWorkPlaceDictionaryData;
import com.evtelin.service.SearchBeaconService;
import com.evtelin.service.SendingBeaconsData;
import com.evtelin.service.SendingObtebexData;
import com.evtelin.utils.LocaleHelper;
import com.evtelin.utils.Preference;
import com.evtelin.utils.Utility;
import com.evtelin.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the factory the mobile-keys wrapper asks for its keys, controller and scan
 * configuration, and as the listener told when a reader connection opens, closes or fails.
 */
public class AppController extends Application implements OrigoKeysApiFactory, ReaderConnectionListener {

    private static final String TAG = "AppController";
    private static final String HID_TAG = "HID AppController: ";
    /**
     * Set only in onCreate, so it stays null until the framework has created the application.
     */
    private static AppController instance;

    Handler handler;
    WifiManager mainWifi;
    String Location_permission = Manifest.permission.ACCESS_FINE_LOCATION;// "android.permission.ACCESS_FINE_LOCATION"
    /**
     * Reset to an empty builder on every SSID refresh and not read anywhere else in this class.
     */
    StringBuilder sb = new StringBuilder();

    /**
     * Maps a listener interface class to the listeners registered for it; each collection is
     * created on first use by getOrCreateUIListeners.
     */
    private Map<Class<? extends Object>, Collection<? extends Object>> uiListeners;
    private boolean closed;

    /**
     * Background tasks keyed by a caller-chosen name; it is created in onCreate, so addTask,
     * removeTask, cancelAllAsy and isInTask need onCreate to have run first.
     */
    private HashMap<String, AsyncTask<?, ?, ?>> mAsyncTask;

    private OrigoMobileKeysApi origoMobileKeysApi;
    /**
     * Holds the callback registered by the latest startHIDScanning call so that stopHIDScanning
     * can unregister it.
     */
    private ReaderConnectionCallback readerConnectionCallback;

    /**
     * Throws IllegalStateException when called before onCreate has stored the instance, instead of
     * returning null.
     */
    public static AppController getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    public HashMap<String, AsyncTask<?, ?, ?>> getAsyncTask() {
        return mAsyncTask;
    }

    /**
     * Cancels, with interruption, each task that is RUNNING or PENDING and drops it from the map;
     * FINISHED tasks stay registered. Any exception is printed and stops the loop, leaving the
     * later entries untouched.
     */
    public void cancelAllAsy() {
        try {
            Iterator it = mAsyncTask.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                System.out.println(pair.getKey() + " = " + pair.getValue());
                if (((AsyncTask) pair.getValue()).getStatus() == AsyncTask.Status.RUNNING ||
                        ((AsyncTask) pair.getValue()).getStatus() == AsyncTask.Status.PENDING) {
                    ((AsyncTask) pair.getValue()).cancel(true);
                    // Removing through the iterator keeps the HashMap iteration valid; calling
                    // mAsyncTask.remove inside this loop would throw
                    // ConcurrentModificationException.
                    it.remove();
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registering a second task under a name that is already used replaces the first one, which is
     * then no longer cancelled by cancelAllAsy.
     */
    public void addTask(String name, AsyncTask<?, ?, ?> task) {
        mAsyncTask.put(name, task);
        Log.d("Thread Count after add", mAsyncTask.size() + "");
    }

    public void removeTask(String name) {
        mAsyncTask.remove(name);
        Log.d("Thread cnt after remove", mAsyncTask.size() + "");

    }

    /**
     * Wraps the base context with LocaleHelper using the fixed "ru" code before any resources
     * load, then installs MultiDex so that classes in the extra dex files can be loaded.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.onAttach(context, "ru"));
        MultiDex.install(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that getInstance works for every service and receiver started further
        // down.
        instance = this;
        Preference.setAppStarted(true);
        // Created before the other setup steps so that tasks registered early have a map to go
        // into.
        mAsyncTask = new HashMap<String, AsyncTask<?, ?, ?>>();

        // The API throws IllegalStateException when it fails to initialize; it is caught here so
        // the rest of startup still runs, with the outcome written to the HID log.
        try {
            initializeMobileKeysApi();
            Utility.saveHIDLogs(HID_TAG, "HID API initialization success");
        } catch (IllegalStateException e) {
            Log.i(HID_TAG, "HID API initialization failed: ", e);
            Utility.saveHIDLogs(HID_TAG, "HID API initialization failed: " + e);
        }


        // A partial wake lock keeps the CPU running while the screen is off; it is acquired
        // without a timeout and the lock object is not kept in a field.
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AppController::MyWakeLock");
        wakeLock.acquire();


        // Must be assigned before updatingSSIDListing, which reads the scan results through it.
        mainWifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        updatingSSIDListing();
        uiListeners = new HashMap<Class<? extends Object>, Collection<? extends Object>>();
        handler = new Handler();

        // Every Wi-Fi scan result broadcast merges the newly visible network names into the stored
        // SSID list.
        registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent intent) {
                updatingSSIDListing();
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        // Re-enables bluetooth when it gets switched off
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("bluetoothTest", "1");

                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Acts only while the app-started flag is set. Any state change that leaves
                // Bluetooth off turns it back on and starts SendingObtebexData if it is not
                // already running.
                if (bluetoothAdapter != null && Preference.getAppStarted()) {
                    if (!bluetoothAdapter.isEnabled()) {
                        bluetoothAdapter.enable();

                        if (!isMyServiceRunning(SendingObtebexData.class)) {
                            startService(new Intent(AppController.this, SendingObtebexData.class));
                        }

                    }
                }
            }
        };
        // Bluetooth state changes go to the receiver above, which acts only while the app-started
        // flag is set.
        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        Log.d("bluetoothTest", "2");

        // Does the same check once at startup, because the receiver only reacts to later state
        // changes.
        if (Preference.getAppStarted()) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                if (!bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.enable();
                }
            }
        }
        // Its current time is the first trigger time for both daily alarms below, so each alarm
        // fires right away and then about every 24 hours.
        Calendar calendar = Calendar.getInstance();

        // For floor api
        startService(new Intent(AppController.this, FetchingFloorData.class));
        // The floor and building PendingIntents both use request code 0 but target different
        // service classes, so they are separate and neither replaces the other.
        PendingIntent floor = PendingIntent.getService(AppController.this, 0, new Intent(AppController.this, FetchingFloorData.class), 0);
        AlarmManager floorAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP wakes the device to start FetchingFloorData once a day, on top of the
        // immediate start just above.
        floorAlarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY, floor);


        // Binding buildingID
        startService(new Intent(AppController.this, BuildindApiService.class));
        // Built like the floor alarm, this one restarts BuildindApiService once a day.
        PendingIntent building = PendingIntent.getService(AppController.this, 0, new Intent(AppController.this, BuildindApiService.class), 0);
        AlarmManager buildingAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        buildingAlarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY, building);


        // For Reserved Work Place API data
        if (!isMyServiceRunning(FetchingReservedWorkPlace.class)) {
            Intent obj = new Intent(AppController.this, FetchingReservedWorkPlace.class);
            startService(obj);
        }

        // For Tracker API
        if (!isMyServiceRunning(ApiTrackerService.class)) {
            // The tracker service starts only when the stored user data deserializes to a non-null
            // CheckSMSResponse, which is what the Gson call returns when there is data to read.
            CheckSMSResponse checkResponse = new Gson().fromJson(Preference.getUserData(), CheckSMSResponse.class);
            if (checkResponse != null) {
                Intent obj = new Intent(AppController.this, ApiTrackerService.class);
                startService(obj);
            }
        }

        // Workplace dictionary data API
        if (!isMyServiceRunning(FetchingWorkPlaceDictionaryData.class)) {
            // When the service is not running it is started; when it is running, a local broadcast
            // on its RESPONSE_ACTION with data "unregister" is sent to it instead.
            Intent workPlaceDictionaryDataIntent = new Intent(AppController.this, FetchingWorkPlaceDictionaryData.class);
            startService(workPlaceDictionaryDataIntent);
        } else {
            Intent broadCastIntent = new Intent();
            broadCastIntent.setAction(FetchingWorkPlaceDictionaryData.RESPONSE_ACTION);
            broadCastIntent.putExtra("data", "unregister");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadCastIntent);
        }


        // Custom objects dictionary data API
        if (!isMyServiceRunning(FetchingCustomObjectsDictionaryData.class)) {
            // Uses the same start-or-send-"unregister" choice as the workplace dictionary block
            // above.
            startService(new Intent(AppController.this, FetchingCustomObjectsDictionaryData.class));
        } else {
            Intent broadCastIntent = new Intent();
            broadCastIntent.setAction(FetchingCustomObjectsDictionaryData.RESPONSE_ACTION);
            broadCastIntent.putExtra("data", "unregister");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadCastIntent);
        }


        // Calling Settings API Service
        Intent settingObj = new Intent(AppController.this, FetchingSettings.class);
        // Unlike the dictionary services, FetchingSettings is started on every launch with no
        // running check.
        startService(settingObj);


        Calendar.getInstance();
        // For GET Tracked User Service
        if (!Preference.getTrackedUsers().equalsIgnoreCase("")) {
            Intent trackedUserObj = new Intent(AppController.this, FetchingTrackedUsers.class);
            startService(trackedUserObj);
        }


        // For FetchingProcessed Service
        Intent trackedUserObj = new Intent(AppController.this, FetchingProcessedTrackedUsers.class);
        // Started on every launch without a running check or a stored-data check.
        startService(trackedUserObj);


        // Check last dpa date
        startService(new Intent(AppController.this, CheckLastDPAService.class));

        // Room data dictionary Service
        Intent roomServiceObj = new Intent(AppController.this, FetchingRoomDictionaryData.class);
        startService(roomServiceObj);


        // Search Beacon API service
        if (Utility.isPermissionGranted(AppController.this, new String[]{Location_permission})) {
            if (!isMyServiceRunning(SearchBeaconService.class)) {
                startService(new Intent(AppController.this, SearchBeaconService.class));
            }
        }

        // Nothing is started when the stored settings string is empty. With settings present, a
        // stopped SendingObtebexData starts together with SendingBeaconsData, while a running one
        // gets only another startService call for itself.
        if (!isMyServiceRunning(SendingObtebexData.class)) {
            if (!Preference.getSettings().equalsIgnoreCase("")) {
                startService(new Intent(AppController.this, SendingObtebexData.class));
                startService(new Intent(AppController.this, SendingBeaconsData.class));
            }
        } else {
            if (!Preference.getSettings().equalsIgnoreCase("")) {
                startService(new Intent(AppController.this, SendingObtebexData.class));
            }
        }



        // User messages API service
        startService(new Intent(AppController.this, FetchingUserMessages.class));


    }


    /**
     * Merges the stored SSID list with the current scan results and writes it back as JSON,
     * skipping duplicates. For example, stored ["A","B"] plus scanned ["B","C"] gives
     * ["A","B","C"]. Names are kept for good: none are ever removed.
     */
    private void updatingSSIDListing() {
        ArrayList<String> tempArrayList = new ArrayList<>();

        String strNames = Preference.getSSID();

        // An empty stored string means nothing has been saved yet, so the list starts empty
        // instead of being parsed.
        if (!strNames.equalsIgnoreCase("")) {
            tempArrayList = Utility.getSSIDFromPreference(strNames);
        }

        sb = new StringBuilder();

        List<ScanResult> scanResults = mainWifi.getScanResults();

        for (int a = 0; a < scanResults.size(); a++) {
            if (!tempArrayList.contains(scanResults.get(a).SSID)) {
                tempArrayList.add(scanResults.get(a).SSID);
            }
        }
        // When both the stored list and the scan are empty, the preference is left as it was
        // rather than being overwritten with "[]".
        if (tempArrayList.size() > 0) {
            Preference.setSSID(new GsonBuilder().create().toJson(tempArrayList));
        }

    }

    /**
     * The same listener added twice is stored twice, because each collection is an ArrayList.
     */
    public <T extends BaseUIListener> void addUIListener(final Class<T> listenerClass, final T listener) {
        Collection<T> listeners = getOrCreateUIListeners(listenerClass);
        listeners.add(listener);
    }

    /**
     * Returns a read-only view of the live collection, not a copy, so later adds and removes show
     * through it; when closed is set it returns an empty list.
     */
    public <T extends BaseUIListener> Collection<T> getUIListeners(final Class<T> listenerClass) {
        if (closed) {
            return Collections.emptyList();
        } else {
            return Collections.unmodifiableCollection(getOrCreateUIListeners(listenerClass));
        }
    }

    /**
     * Removes only the first equal entry; calling it for a class with no listeners creates an
     * empty collection for that class.
     */
    public <T extends BaseUIListener> void removeUIListener(final Class<T> listenerClass, final T listener) {
        Collection<T> listeners = getOrCreateUIListeners(listenerClass);
        listeners.remove(listener);
    }

    /**
     * The unchecked cast is sound only because entries are created and added solely through these
     * generic methods, which tie each key class to its element type.
     */
    @SuppressWarnings("unchecked")
    private <T extends BaseUIListener> Collection<T> getOrCreateUIListeners(final Class<T> listenerClass) {
        Collection<T> result = (Collection<T>) uiListeners.get(listenerClass);
        if (result == null) {
            result = new ArrayList<T>();
            uiListeners.put(listenerClass, result);
        }
        return result;
    }

    /**
     * Posts to the handler made in onCreate on the main thread; actions posted before onCreate,
     * while handler is still null, are silently dropped.
     */
    public void runOnUiThread(final Runnable action) {
        if (handler != null) {
            handler.post(action);
        }
    }

    /**
     * Matches the fully qualified class name against each service that ActivityManager reports as
     * running, and returns true if any of them matches.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        boolean flag = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Reports whether any registered task key contains the fixed HomeActivity$LoadUserBitmap
     * prefix.
     */
    public boolean isInTask() {
        try {

            Iterator it = mAsyncTask.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                System.out.println(pair.getKey() + " = " + pair.getValue());
                if (pair.getKey().toString().contains("com.evtelin.activity.HomeActivity$LoadUserBitmap@")) {
                    return true;
                }
            }

            Log.d("Count after cancelAll", mAsyncTask.size() + "");

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while scanning the map is treated as a task being in progress, so
            // callers get true rather than false.
            return true;
        }

        return false;
    }

    /**
     * Builds the scan setup and app configuration, hands both to the shared API instance, and
     * throws IllegalStateException when the API still reports that it is not initialized, which
     * onCreate catches.
     */
    private void initializeMobileKeysApi() {
        // Uses a tap trigger bound to this application, and allows scanning while the app is in
        // the background.
        ScanConfiguration scanConfiguration = new ScanConfiguration.Builder(new OpeningTrigger[]{new TapOpeningTrigger(this)}, 2)
                .setAllowBackgroundScanning(true)
                .build();
        // The RSSI sensitivity comes from preferences, so a changed value takes effect only the
        // next time this method runs, at process start.
        scanConfiguration.setRssiSensitivity(Preference.getHidRssiSensitivity());


        ApiConfiguration configuration = new ApiConfiguration.Builder()
                .setApplicationId("YOTA")
                .setApplicationDescription("YOTA OFFICE virtual card")
                .build();

        origoMobileKeysApi = OrigoMobileKeysApi.getInstance();
        origoMobileKeysApi.initialize(this, configuration, scanConfiguration);

        if (!origoMobileKeysApi.isInitialized()) {
            throw new IllegalStateException();
        }


    }

    /**
     * These three factory methods pass calls through to origoMobileKeysApi, which is assigned even
     * when initialization failed.
     */
    @Override
    public OrigoMobileKeys getMobileKeys() {
        return origoMobileKeysApi.getMobileKeys();
    }

    @Override
    public ReaderConnectionController getReaderConnectionController() {
        return origoMobileKeysApi.getReaderConnectionController();
    }

    /**
     * Reads the configuration back from the reader controller rather than keeping the local
     * ScanConfiguration built at startup.
     */
    @Override
    public ScanConfiguration getScanConfiguration() {
        return getReaderConnectionController().getScanConfiguration();
    }

    /**
     * Does nothing unless a stored invitation JSON exists. It uses the code inside that JSON to
     * set up the endpoint, and on success it calls updateEndpoint after a delay. A failure is
     * broadcast as card_issued_failure with the exception attached.
     */
    public void submitInvitationCode() {
        if (!Preference.getInvitationCode().equalsIgnoreCase("")) {
            HIDInvitationResponse invitationResponse = new GsonBuilder().create().fromJson(Preference.getInvitationCode(), HIDInvitationResponse.class);
            final String invitationCode = invitationResponse.getInvitationCode();
            Utility.saveHIDLogs(HID_TAG, "Submit invitation code");
            getMobileKeys().endpointSetup(new MobileKeysCallback() {
                @Override
                public void handleMobileKeysTransactionCompleted() {
                    // Waits 4000 ms after setup completes before starting the endpoint update.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Utility.saveHIDLogs(HID_TAG, "Submit invitation code success");
                            updateEndpoint();
                        }
                    }, 4000);
                }

                @Override
                public void handleMobileKeysTransactionFailed(MobileKeysException exception) {
                    Utility.saveHIDLogs(HID_TAG, "submit invitation code failed: " + exception);
                    cardIssuedFailure(exception);
                }
            }, invitationCode);
        }

    }

    /**
     * Refreshes the endpoint and, on success, goes on to load the keys and start scanning; on
     * failure it broadcasts the exception through cardIssuedFailure.
     */
    public void updateEndpoint() {
        getMobileKeys().endpointUpdate(new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                Utility.saveHIDLogs(HID_TAG, "endpoint update success");
                startScanningIfKeysIsLoaded();
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException exception) {
                Utility.saveHIDLogs(HID_TAG, "endpoint update failed: " + exception);
                cardIssuedFailure(exception);
            }
        });

    }


    /**
     * Treats a listing exception the same as an empty list: it stops scanning and broadcasts a
     * failure built with InternalErrorCode.UNKNOWN_ERROR.
     */
    private void startScanningIfKeysIsLoaded() {
        List<MobileKey> keys = null;
        try {
            keys = getMobileKeys().listMobileKeys();
        } catch (MobileKeysException ex) {
            Utility.saveHIDLogs(HID_TAG, "get mobile keys loading failed: " + ex);
        }

        if (keys == null || keys.isEmpty()) {
            stopHIDScanning();
            cardIssuedFailure(new MobileKeysException(InternalErrorCode.UNKNOWN_ERROR));
            Utility.saveHIDLogs(HID_TAG, "mobile key data list is empty");
        } else {
            // Only the first key in the list is saved and used, whatever number of keys is
            // returned.
            bind(keys.get(0));
            startHIDScanning();
        }

    }

    /**
     * Saves the key as JSON and broadcasts success only when it has a non-empty card number; a
     * null number is turned into "" so the same check covers both cases.
     */
    private void bind(@NonNull final MobileKey key) {
        String cardNumber;
        cardNumber = key.getCardNumber();

        if (cardNumber == null)
            cardNumber = "";

        // When the card number is empty, nothing is saved and no broadcast is sent, yet the caller
        // still goes on to start scanning.
        if (!cardNumber.equalsIgnoreCase("")) {
            Utility.saveHIDLogs(HID_TAG, "card number received: " + cardNumber);
            Preference.setMobileKeys(new GsonBuilder().create().toJson(key));
            cardIssuedSuccess();
        }

    }

    /**
     * Registers a new reader callback on every call, replacing the reference to the previous one,
     * and starts scanning only if the controller is not already scanning.
     */
    private void startHIDScanning() {
        ReaderConnectionController readerConnectionController = origoMobileKeysApi.getReaderConnectionController();
        readerConnectionCallback = new ReaderConnectionCallback(getApplicationContext());
        readerConnectionCallback.registerReceiver(this);

        if (!readerConnectionController.isScanning()) {
            readerConnectionController.startScanning();
            Utility.saveHIDLogs(HID_TAG, "start scanning");
        }

    }

    /**
     * Unregisters the latest callback when one exists, then stops scanning even if scanning was
     * never started.
     */
    public void stopHIDScanning() {
        if (readerConnectionCallback != null) {
            readerConnectionCallback.unregisterReceiver();
        }
        origoMobileKeysApi.getReaderConnectionController().stopScanning();
        Utility.saveHIDLogs(HID_TAG, "stop scanning");
    }

    /**
     * Receivers tell this result from a failure by the "data" extra, because both use the action
     * card_issued_response.
     */
    private void cardIssuedSuccess() {
        Utility.saveHIDLogs(HID_TAG, "card issued success");
        Intent broadCastIntent = new Intent();
        broadCastIntent.putExtra("data", "card_issued_success");
        broadCastIntent.setAction("card_issued_response");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadCastIntent);
    }

    /**
     * The exception is added to the intent as a Serializable extra so that receivers can inspect
     * the error.
     */
    private void cardIssuedFailure(MobileKeysException exception) {
        Utility.saveHIDLogs(HID_TAG, "card issued failure");
        Intent broadCastIntent = new Intent();
        broadCastIntent.putExtra("data", "card_issued_failure");
        broadCastIntent.putExtra("card_issued_exception", exception);
        broadCastIntent.setAction("card_issued_response");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadCastIntent);
    }

    /**
     * Runs only when the user-changed flag is set. It rebuilds the stored key from JSON,
     * deactivates it, and clears the stored key and invitation code only if that call succeeds.
     */
    public void deactivateHIDMobileKey() {
        if (Preference.isUserChanged()) {
            OrigoMobileKey key = new GsonBuilder().create().fromJson(Preference.getMobileKey(), OrigoMobileKey.class);
            try {
                getMobileKeys().deactivateKey(key);
                Preference.setMobileKeys("");
                Preference.setInvitationCode("");
                Utility.saveHIDLogs(HID_TAG, "mobile key deactivate successful");
            } catch (MobileKeysException e) {
                Utility.saveHIDLogs(HID_TAG, "mobile key deactivate failed: " + e);
            }
            // The flag is cleared even when deactivation failed, so the attempt is not made again
            // on the next call.
            Preference.setUserChanged(false);
        }

    }

    /**
     * Only SDK_BUSY counts as worth retrying; a null exception and every other error code return
     * false.
     */
    public boolean shouldRetry(MobileKeysException exception) {
        if (exception == null) {
            return false;
        }
        switch (exception.getErrorCode()) {
            case SDK_BUSY:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Logs the opening type and vibrates once for
     * Constants.HID_MOBILE_CONNECTION_OPEN_VIBRATION_TIME, using VibrationEffect on API 26 and
     * above and the plain duration call below that.
     */
    @Override
    public void onReaderConnectionOpened(Reader reader, OpeningType opeingType) {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        Utility.saveHIDLogs(HID_TAG, "reader connection opened: " + opeingType.name());
        if (v != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(Constants.HID_MOBILE_CONNECTION_OPEN_VIBRATION_TIME, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //deprecated in API 26
                v.vibrate(Constants.HID_MOBILE_CONNECTION_OPEN_VIBRATION_TIME);
            }
        }
    }

    /**
     * Closed connections are accepted and ignored.
     */
    @Override
    public void onReaderConnectionClosed(Reader reader, OpeningResult openingResult) {

    }

    /**
     * Only the opening type is logged; the failure status is not recorded.
     */
    @Override
    public void onReaderConnectionFailed(Reader reader, OpeningType opeingType, OpeningStatus openingStatus) {
        Utility.saveHIDLogs(HID_TAG, "reader connection failed: " + opeingType.name());
    }
}
