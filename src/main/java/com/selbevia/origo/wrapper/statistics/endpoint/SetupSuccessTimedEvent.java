/*
 * Statistics event of type PERSONALIZATION for a successful setup. It keeps the increments of
 * StatisticsEventImpl, and its constants hold label strings about the invitation code.
 */
package com.selbevia.origo.wrapper.statistics.endpoint;

import com.selbevia.origo.wrapper.statistics.StatisticsEvent;
import com.selbevia.origo.wrapper.statistics.StatisticsEventImpl;

public class SetupSuccessTimedEvent extends StatisticsEventImpl {

  static final String INVITATION_CODE_HASHES = "Invitation code hashes";
  static final String INVITATION_CODE_HASH = "Invitationcodehash";
  static final String INVITATION_CODE = "Invitation code";

  public SetupSuccessTimedEvent(String invitationCodeHash) {
    super(StatisticsEvent.EventType.PERSONALIZATION);
  }
}
