package com.selbevia.origo.wrapper.statistics;

import java.util.Collections;
import java.util.Map;

/**
 * Base of the events. It moves no counter unless a subclass overrides increments().
 */
public class StatisticsEventImpl implements StatisticsEvent {

  private final EventType eventType;

  protected StatisticsEventImpl(EventType eventType) {
    this.eventType = eventType;
  }

  @Override
  public Map<String, ? extends Number> increments() {
    return Collections.emptyMap();
  }

  @Override
  public String toString() {
    return eventType + " " + increments();
  }
}
