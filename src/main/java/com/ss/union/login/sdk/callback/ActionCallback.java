/*
 * Callback contract invoked with no arguments once an action finishes.
 */
package com.ss.union.login.sdk.callback;

public interface ActionCallback {
    void onComplete();
}
