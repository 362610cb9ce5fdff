/*
 * Statistics event of type KEY_UPDATED with no increments of its own.
 */
package com.selbevia.origo.wrapper.statistics.mobilekey;

import com.selbevia.origo.wrapper.statistics.StatisticsEvent;
import com.selbevia.origo.wrapper.statistics.StatisticsEventImpl;

public class KeyUpdateEvent extends StatisticsEventImpl {

  public KeyUpdateEvent() {
    super(StatisticsEvent.EventType.KEY_UPDATED);
  }
}
