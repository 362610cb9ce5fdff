/*
 * Statistics event of type UNLOCK for one successful unlock. The package-private constants hold
 * the label strings for its count and attributes.
 */
package com.selbevia.origo.wrapper.statistics.ble;

import com.selbevia.origo.wrapper.statistics.StatisticsEvent;
import com.selbevia.origo.wrapper.statistics.StatisticsEventImpl;

import java.util.Collections;
import java.util.Map;

public class UnlockSuccessTimedEvent extends StatisticsEventImpl {

  static final String SUCCESSFUL_OPENINGS = "Successful unlock count";
  static final String OPENING_TYPE = "Opening type";
  static final String SCAN_DURATION = "Seconds scanning";
  static final String READER_ID = "Reader ID";
  static final String RSSI = "RSSI";
  static final String DETAILS = "Details";

  public UnlockSuccessTimedEvent(UnlockEventType unlockEventType, int elapsedSeconds,
                                            String readerId, String rssi) {
    super(StatisticsEvent.EventType.UNLOCK);
  }

  /**
   * A new immutable one-entry map is built on every call, so each reported success raises the
   * successful unlock count by exactly 1.
   */
  @Override
  public Map<String, ? extends Number> increments() {
    return Collections.singletonMap(SUCCESSFUL_OPENINGS, 1);
  }

}
