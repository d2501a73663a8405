/*
 * Callback contract whose single no-argument execute method runs an action.
 */
package com.ss.union.sdk.action.callback;

public interface ActionCallback {
  public void execute();
}
