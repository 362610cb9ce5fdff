/*
 * Statistics event of type KEY_ISSUED that raises the key count by one each time it is reported.
 */
package com.selbevia.origo.wrapper.statistics.mobilekey;

import com.selbevia.origo.wrapper.statistics.StatisticsEvent;
import com.selbevia.origo.wrapper.statistics.StatisticsEventImpl;

import java.util.Collections;
import java.util.Map;

public class KeyIssueEvent extends StatisticsEventImpl {

  static final String KEY_COUNT = "Key count";
  /**
   * Built once per instance during field initialization, so increments() returns the same
   * immutable map on every call.
   */
  private final Map<String, ? extends Number> increments = initIncrements();

  public KeyIssueEvent() {
    super(StatisticsEvent.EventType.KEY_ISSUED);
  }

  @Override
  public Map<String, ? extends Number> increments() {
    return increments;
  }

  private Map<String, ? extends Number> initIncrements() {
    return Collections.singletonMap(KEY_COUNT, 1);
  }
}
