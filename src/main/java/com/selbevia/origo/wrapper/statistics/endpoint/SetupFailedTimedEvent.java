/*
 * Statistics event of type PERSONALIZATION_FAILED that counts one personalization failure per
 * report. The private constants hold its label strings.
 */
package com.selbevia.origo.wrapper.statistics.endpoint;

import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.selbevia.origo.wrapper.statistics.StatisticsEvent;
import com.selbevia.origo.wrapper.statistics.StatisticsEventImpl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Map;

public class SetupFailedTimedEvent extends StatisticsEventImpl {

  private static final String PERSONALIZATION_FAILED_COUNT = "Personalization failed count";
  private static final String INVITATION_CODE_HASHES = "Invitation code hashes";
  private static final String INVITATION_CODE_HASH = "Invitationcodehash";
  private static final String STATUS = "Status";
  private static final String DETAILS = "Details";

  public SetupFailedTimedEvent(String dimensionValue, MobileKeysException error) {
    super(StatisticsEvent.EventType.PERSONALIZATION_FAILED);
  }

  /**
   * A single immutable entry of 1 is returned per call, so repeated failures add up one by one.
   */
  @Override
  public Map<String, ? extends Number> increments() {
    return Collections.singletonMap(PERSONALIZATION_FAILED_COUNT, 1);
  }

  /**
   * Turns an exception into text by printing its full stack trace, causes included, into a
   * StringWriter. A null exception gives an empty string instead of a NullPointerException.
   */
  private static String formatStacktrace(Exception e) {
    if (e == null) {
      return "";
    } else {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      return sw.toString();
    }
  }
}
