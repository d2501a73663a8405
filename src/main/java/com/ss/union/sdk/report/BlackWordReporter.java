/*
 * Logs one ohayoo_sdk_blackword event through EventLogger whose only parameter, blackword_request,
 * carries the given request text.
 */
package com.ss.union.sdk.report;

import com.ss.union.login.sdk.util.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class BlackWordReporter {

  public static void reportBlackWord(String request) {
    Map<String, String> params = new HashMap<>();
    params.put("blackword_request", request);
    EventLogger.logLightEvent("ohayoo_sdk_blackword", params);
  }
}
