/*
 * Base activity that forwards its lifecycle to static callbacks fetched from AppRegistry and to
 * its own listener list, and finishes itself when a local exit broadcast arrives. The receiver is
 * registered in onCreate and unregistered in onDestroy, and the resumed and destroyed flags track
 * state for subclasses.
 */
package com.ss.union.sdk.common.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.ss.union.gamecommon.app.AppLifecycleListener;
import com.ss.union.gamecommon.app.AppRegistry;
import com.ss.union.gamecommon.util.ObserverList;

public abstract class BaseAbsActivity extends FragmentActivity {

  private BroadcastReceiver exitReceiver;
  private ObserverList<AppLifecycleListener> lifecycleListeners = new ObserverList<>();
  protected boolean resumed = false;
  protected boolean destroyed = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppRegistry.ActivityCreatedCallback callback = AppRegistry.getCreatedCallback();
    // Subclasses that override isCallbackEnabled to return false skip only this created callback;
    // the resume and pause callbacks still fire.
    if (callback != null && isCallbackEnabled()) {
      callback.onCreated(this);
    }
    exitReceiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            // The isFinishing check keeps a second exit broadcast from calling finish again.
            if (!BaseAbsActivity.this.isFinishing()) {
              BaseAbsActivity.this.finish();
            }
          }
        };
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(
            exitReceiver,
            new IntentFilter(
                "com.ss.android.common.app.action.exit_app"));
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    if (outState != null) {
      // Puts a marker flag into any non-null bundle before the superclass saves its state.
      outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    resumed = true;
    AppRegistry.ResumeCallback callback = AppRegistry.getResumeCallback();
    if (callback != null) {
      callback.onResumed(this);
    }
    if (!lifecycleListeners.isEmpty()) {
      for (AppLifecycleListener listener : lifecycleListeners) {
        if (listener != null) {
          listener.onResume();
        }
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Cleared here as well as in onPause, so resumed is false whenever the activity is stopped.
    resumed = false;
    if (!lifecycleListeners.isEmpty()) {
      for (AppLifecycleListener listener : lifecycleListeners) {
        if (listener != null) {
          listener.onStop();
        }
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    resumed = false;
    AppRegistry.ResumeCallback callback = AppRegistry.getResumeCallback();
    if (callback != null) {
      callback.onPaused(this);
    }
    if (!lifecycleListeners.isEmpty()) {
      for (AppLifecycleListener listener : lifecycleListeners) {
        if (listener != null) {
          listener.onPause();
        }
      }
    }
  }

  @Override
  protected void onDestroy() {
    // Unregistered first, matching the registration in onCreate; listeners then get onDestroy and
    // the list is emptied, so none is notified twice.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
    super.onDestroy();
    destroyed = true;
    if (!lifecycleListeners.isEmpty()) {
      for (AppLifecycleListener listener : lifecycleListeners) {
        if (listener != null) {
          listener.onDestroy();
        }
      }
      lifecycleListeners.clear();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    AppRegistry.ActivityResultHandler handler = AppRegistry.getActivityResultHandler();
    // The registry handler gets first chance; the superclass sees the result only when no handler
    // is set or the handler returns false.
    if (handler == null
        || !handler.handleActivityResult(this, requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  protected boolean isCallbackEnabled() {
    return true;
  }
}
