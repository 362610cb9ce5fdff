/*
 * Provides one process-wide entry point to the Mobile Keys SDK, created lazily with double-checked
 * locking around the SDK's own singleton. initialize() initializes the SDK, keeps the context,
 * registers a listener that logs reader connection events and creates a statistics event manager.
 * getMobileKeys() wraps the SDK key store in a logging OrigoMobileKeys the first time it is called
 * and reuses that wrapper afterwards. The configuration builders return new tap-triggered scan
 * settings and application settings that callers can pass to initialize().
 */
package com.selbevia.origo.wrapper;

import android.content.Context;
import android.util.Log;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.DeviceEligibility;
import com.assaabloy.mobilekeys.api.DeviceEligibilityException;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;
import com.selbevia.origo.wrapper.statistics.EventManagerMixpanelImpl;

/**
 * A wrapper around the Mobile Keys API that manages our API Connections.
 */
public final class OrigoMobileKeysApi{

  private static final String TAG = OrigoMobileKeysApi.class.getSimpleName();
  /**
   * volatile ensures that the unsynchronized null check in getInstance sees an instance another
   * thread has fully constructed.
   */
  private static volatile OrigoMobileKeysApi instance;
  private MobileKeysApi mobileKeysApi;
  private String origoVersion = "1.1.0";
  private Context mContext;
  private BleReaderConnectionStatisticsCallback unlockEventReporting;

  private OrigoMobileKeys mobileKeys;

  public OrigoMobileKeysApi(MobileKeysApi mobileKeysApi) {
    this.mobileKeysApi = mobileKeysApi;
  }

  /**
   * The lock is taken only while instance is null, and the second check inside it stops two racing
   * threads from each creating an instance.
   */
  public static OrigoMobileKeysApi getInstance(){
    if (instance == null) {
      synchronized (OrigoMobileKeysApi.class) {
        if (instance == null) {
          instance = new OrigoMobileKeysApi(MobileKeysApi.getInstance());
        }
      }
    }

    return instance;
  }

  private void initializeMixPanel() {
    Log.d(TAG, "initializeMixPanel");
    // mContext is set only by initialize(), so before that call no event manager is created.
    if (mContext != null) {
      String hid = "HID";
      String projectToken = "6.8.0";
        new EventManagerMixpanelImpl(mContext, hid, projectToken, "versiongroup");
    }
  }

  public static DeviceEligibility checkEligibility(Context context) throws DeviceEligibilityException {
    return MobileKeysApi.checkEligibility(context);
  }

  public static DeviceEligibility defaultEligibility(Context context){
    return MobileKeysApi.defaultEligibility(context);
  }

  public synchronized boolean isInitialized() {
    return mobileKeysApi.isInitialized();
  }

  /**
   * The order matters: mContext must be assigned before initializeMixPanel runs, because that
   * method does nothing while the context is null. Each call builds and registers a new reporting
   * listener.
   */
  public void initialize(Context context, ApiConfiguration apiConfig, ScanConfiguration scanConfig){
    mobileKeysApi.initialize(context, apiConfig, scanConfig);
    mContext = context;
    unlockEventReporting = new BleReaderConnectionStatisticsCallback(new ReaderConnectionCallback(context));
    unlockEventReporting.init();
    initializeMixPanel();
  }

  public synchronized ReaderConnectionController getReaderConnectionController() {
    return mobileKeysApi.getReaderConnectionController();
  }

  /**
   * The wrapper is built on the first call and reused afterwards, so later calls return the same
   * object around the key store fetched that first time.
   */
  public OrigoMobileKeys getMobileKeys() {
    if(mobileKeys == null){
      mobileKeys = new OrigoMobileKeys(mobileKeysApi.getMobileKeys());
    }
    return mobileKeys;
  }

  public ApiConfiguration getApiConfiguration(){
    return new ApiConfiguration.Builder()
            .setApplicationId(("com.selbevia.origo"))
            .setApplicationDescription(("1.0"))
            .build();

  }

  public ScanConfiguration getScanConfiguration(Context context) {
    // A new configuration is built on every call, with a tap trigger as its only opening trigger.
    return new ScanConfiguration.Builder(new OpeningTrigger[]{new TapOpeningTrigger(context)},2).build();
  }


  public String getOrigoVersion() {
    return origoVersion;
  }
}
