/*
 * Statistics event of type STARTED. It overrides nothing, so its increments come from
 * StatisticsEventImpl.
 */
package com.selbevia.origo.wrapper.statistics.endpoint;

import com.selbevia.origo.wrapper.statistics.StatisticsEvent;
import com.selbevia.origo.wrapper.statistics.StatisticsEventImpl;

public class AppStartedAfterUpgradeEvent extends StatisticsEventImpl {

  private static final String KEY_COUNT = "Key count";

  public AppStartedAfterUpgradeEvent(int keyCount) {
    super(StatisticsEvent.EventType.STARTED);
  }
}
