/*
 * Statistics event of type KEY_REVOKED that lowers the key count by one, the opposite of the issue
 * event's +1.
 */
package com.selbevia.origo.wrapper.statistics.mobilekey;

import com.selbevia.origo.wrapper.statistics.StatisticsEvent;
import com.selbevia.origo.wrapper.statistics.StatisticsEventImpl;

import java.util.Collections;
import java.util.Map;

public class KeyRevokeEvent extends StatisticsEventImpl {

  static final String KEY_COUNT = "Key count";
  /**
   * Built once per instance, so each increments() call returns the same immutable map. Issuing and
   * then revoking one key sums to 1 + (-1) = 0.
   */
  private final Map<String, ? extends Number> increments = initIncrements();

  public KeyRevokeEvent() {
    super(StatisticsEvent.EventType.KEY_REVOKED);
  }

  @Override
  public Map<String, ? extends Number> increments() {
    return increments;
  }

  private Map<String, ? extends Number> initIncrements() {
    // negative key count increment means that key revoked
    return Collections.singletonMap(KEY_COUNT, -1);
  }
}
