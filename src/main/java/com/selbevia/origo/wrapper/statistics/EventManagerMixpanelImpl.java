package com.selbevia.origo.wrapper.statistics;

import android.content.Context;
import android.util.Log;

/**
 * The sink for statistics events, set up with the reporting application's name, project token and
 * version group. No analytics library is bundled, so it only logs that it was set up.
 */
public class EventManagerMixpanelImpl {

  private static final String TAG = "EventManager";

  public EventManagerMixpanelImpl(Context context, String applicationName, String projectToken,
                                  String versionGroup) {
    Log.d(TAG, "Statistics for " + applicationName + " " + projectToken + " (" + versionGroup + ")");
  }
}
