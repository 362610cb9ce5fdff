/*
 * Statistics event of type UNLOCK_FAILED that counts one failed unlock each time it is reported.
 * Status lists the failure reasons, and the package-private constants hold the label strings for
 * this event.
 */
package com.selbevia.origo.wrapper.statistics.ble;

import com.selbevia.origo.wrapper.statistics.StatisticsEvent;
import com.selbevia.origo.wrapper.statistics.StatisticsEventImpl;

import java.util.Collections;
import java.util.Map;

public class UnlockFailedTimedEvent extends StatisticsEventImpl {

  public enum Status {
    BLUETOOTH_COMMUNICATION_FAILED,
    TIMED_OUT,
    DEVICE_TIMED_OUT_EARLY,
    DEVICE_TIMED_OUT_APDU,
    DEVICE_TIMED_OUT_FRAGMENT,
    READER_TIMED_OUT_BLE,
    READER_TIMED_OUT_APDU,
    READER_TIMED_OUT_FRAGMENT,
    OUT_OF_RANGE,
    BUSY,
    MOTION_NOT_SUPPORTED,
    TAP_NOT_SUPPORTED,
    REJECTED,
    READER_ANTI_PASSBACK,
    READER_FAILURE,
  }

  static final String FAILED_OPENINGS = "Failed unlock count";
  static final String PHASE = "Error phase";
  static final String ERROR = "Error";
  static final String DETAILS = "Details";

  public UnlockFailedTimedEvent(UnlockEventType unlockEventType, int elapsedSeconds,
                                String phase, Status status, String details) {
    super(StatisticsEvent.EventType.UNLOCK_FAILED);
  }

  /**
   * A new immutable one-entry map is built on every call, so each report adds exactly 1 to the
   * failed unlock count, never more.
   */
  @Override
  public Map<String, ? extends Number> increments() {
    return Collections.singletonMap(FAILED_OPENINGS, 1);
  }
}
