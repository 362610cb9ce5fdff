/*
 * Statistics event of type TERMINATED. TerminatedType tells BACKEND apart from USER, and
 * TERMINATED_TYPE holds its label.
 */
package com.selbevia.origo.wrapper.statistics.endpoint;

import com.selbevia.origo.wrapper.statistics.StatisticsEvent;
import com.selbevia.origo.wrapper.statistics.StatisticsEventImpl;

public class TerminatedEvent extends StatisticsEventImpl {

  public enum TerminatedType {
    BACKEND,
    USER,
  }

  private static final java.lang.String TERMINATED_TYPE = "Termination type";

  public TerminatedEvent(TerminatedType type) {
    super(StatisticsEvent.EventType.TERMINATED);
  }
}
