/*
 * Passes the caller's parameter map unchanged to EventLogger as one ohayoo_sdk_feedback event.
 */
package com.ss.union.sdk.report;

import com.ss.union.login.sdk.util.EventLogger;

import java.util.Map;

public class FeedbackReporter {

  public static void report(Map<String, String> params) {
    logEvent(params);
  }

  private static void logEvent(Map<String, String> params) {
    EventLogger.logLightEvent("ohayoo_sdk_feedback", params);
  }
}
