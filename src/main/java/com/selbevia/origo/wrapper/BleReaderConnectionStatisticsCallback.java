/*
 * Listens for BLE reader connection events from the SDK and writes each one to the debug log. A
 * ReaderConnectionCallback is passed in at construction, and init() registers this listener on it,
 * so the handlers receive nothing until init() has run. Each handler only logs its arguments;
 * nothing is stored or forwarded.
 */
package com.selbevia.origo.wrapper;

import android.util.Log;

import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;

public class BleReaderConnectionStatisticsCallback implements ReaderConnectionListener {
  
  private static final String TAG = "ReaderCallback";
  /**
   * Set once in the constructor and used only by init() to register this listener.
   */
  private final ReaderConnectionCallback readerConnectionCallback;

  public BleReaderConnectionStatisticsCallback(
      ReaderConnectionCallback theReaderConnectionCallback) {

    this.readerConnectionCallback = theReaderConnectionCallback;
  }

  /**
   * Call this after construction to start receiving events; the constructor itself registers
   * nothing.
   */
  public void init() {
    this.readerConnectionCallback.registerReceiver(this);
  }


  @Override
  public void onReaderConnectionOpened(Reader reader, OpeningType openingType) {
    Log.d(TAG, "onReaderConnectionOpened() called with: reader = [" + reader + "], openingType = ["
        + openingType + "]");
  }

  @Override
  public void onReaderConnectionClosed(Reader reader, OpeningResult openingResult) {
    Log.d(TAG, "onReaderConnectionClosed() called with: reader = [" + reader + "], openingResult = [" + openingResult + "]");

  }

  /**
   * A failed connection reports both the requested opening type and the status describing the
   * failure.
   */
  @Override public void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus) {
    Log.d(TAG, "onReaderConnectionFailed() called with: reader = [" + reader + "], openingType = ["
        + openingType + "], openingStatus = [" + openingStatus + "]");

  }
}
