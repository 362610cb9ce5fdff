package com.selbevia.origo.wrapper.statistics;

import java.util.Map;

/**
 * An analytics event: its type and the counters it moves.
 */
public interface StatisticsEvent {

  enum EventType {
    UNLOCK,
    UNLOCK_FAILED,
    KEY_ISSUED,
    KEY_REVOKED,
    KEY_UPDATED,
    TERMINATED,
    PERSONALIZATION,
    PERSONALIZATION_FAILED,
    STARTED
  }

  /**
   * The amount to add to each named counter when the event is reported.
   */
  Map<String, ? extends Number> increments();
}
