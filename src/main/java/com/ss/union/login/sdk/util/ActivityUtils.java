/*
 * Helpers for resolving, finishing and launching Android activities. getActivity and
 * finishActivity stand alone. ActivityStarter is a builder: a caller picks a source with from,
 * sets a target class and optionally a request code and extras through chained setters, then calls
 * start. Start resolves a context, builds an explicit Intent and picks a launch path from the
 * request code and whichever reference is still alive. Sources are held through weak references,
 * so start can end with only a debug log once the source has been collected.
 */
package com.ss.union.login.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.game.sdk.ResultLauncher;
import com.ss.union.gamecommon.util.IntentUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.model.AnnounceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ActivityUtils {
    /** The activity a context stands for, or null. */
    public static Activity getActivity(Context context) {
        // Activity is itself a ContextWrapper, so each pass first tests the current layer and then
        // peels one wrapper via getBaseContext. A plain Context, a null base, or a chain that ends
        // without an Activity yields null.
        while (context instanceof android.content.ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void setRequestedOrientation(Activity activity, int orientation) {
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    public static void finishActivity(final Activity activity, boolean isAnim, boolean isRestartToTop) {
        // A null activity or one already finishing returns at once, so a second call on the same
        // activity is a no-op.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Intent restartIntent = null;
        // The restart intent is built before finish. It is built only when isRestartToTop is set
        // and this activity is the root of its task, and it then comes from
        // IntentUtils.getLaunchIntent for this package.
        if (isRestartToTop && activity.isTaskRoot()) {
            restartIntent = IntentUtils.getLaunchIntent(activity, activity.getPackageName());
        }

        activity.finish();
        if (restartIntent != null) {
            activity.startActivity(restartIntent);
        } else if (isAnim) {
            activity.overridePendingTransition(ResourceHelper.getInstance().getIdentifier("anim", "slide_in_left"), ResourceHelper.getInstance().getIdentifier("anim", "slide_out_right"));
        }
    }

    /**
     * Builder for a single launch. References are weak, so a starter kept around does not keep an
     * activity or context from being garbage collected.
     */
    public final static class ActivityStarter {
        private WeakReference<Activity> activityRef;
        private WeakReference<Fragment> fragmentRef;
        private WeakReference<Context> contextRef;
        private Class<? extends Activity> targetClass;
        /**
         * Collected extras. getExtras returns this same Bundle, so changes made through it are
         * sent by start.
         */
        private Bundle extras = new Bundle();
        /**
         * Zero means no result is requested, which is why setRequestCode rejects 0.
         */
        private int requestCode;
        /**
         * Start applies the slide-in transition only when this equals 1.
         */
        private int animated;

        public static ActivityStarter from(Activity activity) {
            return new ActivityStarter(activity);
        }

        public static ActivityStarter from(Context context) {
            return new ActivityStarter(context);
        }

        private ActivityStarter(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private ActivityStarter(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        public ActivityStarter setTargetClass(Class<? extends Activity> clazz) {
            this.targetClass = clazz;
            return this;
        }

        public ActivityStarter setRequestCode(int requestCode) {
            if (requestCode == 0) {
                throw new IllegalArgumentException("not support 0 as requestCode");
            }
            this.requestCode = requestCode;
            return this;
        }

        public ActivityStarter putInt(String key, int value) {
            extras.putInt(key, value);
            return this;
        }

        public ActivityStarter putParcelable(String key, Parcelable value) {
            extras.putParcelable(key, value);
            return this;
        }

        public ActivityStarter putParcelableArrayList(String key, ArrayList<AnnounceInfo> value) {
            extras.putParcelableArrayList(key, value);
            return this;
        }

        public ActivityStarter putStringArray(String key, String[] value) {
            extras.putStringArray(key, value);
            return this;
        }

        public ActivityStarter putBoolean(String key, boolean value) {
            extras.putBoolean(key, value);
            return this;
        }

        public ActivityStarter putString(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        /**
         * A null Bundle is ignored; keys already present are overwritten by the incoming values.
         */
        public ActivityStarter putAll(Bundle data) {
            if (data != null) {
                extras.putAll(data);
            }
            return this;
        }


        public Bundle getExtras() {
            return this.extras;
        }

        public void start() {
            Context context = resolveContext();
            // Without a resolved context nothing is launched; only a debug message is logged.
            if (context == null) {
                Logger.d("Starter", "Context is null, could not start");
                return;
            }

            boolean isComponent = false;
            Intent intent = new Intent();
            // The target class is the only way a component is set on the intent here, so without
            // setTargetClass start logs and returns.
            if (targetClass != null) {
                intent.setClass(context, targetClass);
                isComponent = true;
            }

            if (!isComponent) {
                Logger.d("Starter", "lack parameter, could not construct intent");
                return;
            }

            // Extras are attached only when at least one value was added.
            if (!extras.isEmpty()) {
                intent.putExtras(extras);
            }

            if (requestCode == 0) {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().startActivity(intent);
                } else if (fragmentRef != null && fragmentRef.get() != null) {
                    fragmentRef.get().startActivity(intent);
                } else if (contextRef != null && contextRef.get() != null) {
                    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                    // non-activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    contextRef.get().startActivity(intent);
                }
            } else {
                // A result is only requested through a live activity; the request code also
                // travels as an extra so the result is sent to GameSdkCore.getInstance() with it.
                if (isActivityAlive()) {
                    ResultLauncher launcher = new ResultLauncher(activityRef.get());
                    ResultLauncher.ResultListener listener = new ResultLauncher.ResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            // The launcher's resultCode is dropped here; only the request code and
                            // the data Intent are forwarded.
                            GameSdkCore.getInstance().onActivityResult(requestCode, data);
                        }
                    };
                    intent.putExtra("requestCode", requestCode);
                    launcher.startForResult(intent, listener);
                } else {
                    // Without a live activity, a fragment can still request a result directly. A
                    // bare context cannot, so it falls back to a plain new-task launch and no
                    // result comes back.
                    if (fragmentRef != null && fragmentRef.get() != null) {
                        fragmentRef.get().startActivityForResult(intent, requestCode);
                    } else if (contextRef != null && contextRef.get() != null) {
                        Logger.d("Starter", "Context does not support startActivityForResult");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        contextRef.get().startActivity(intent);
                    }
                }
            }

            if (animated == 1) {
                // The transition is overridden on whichever activity performed the launch; a
                // context-only launch gets no transition.
                if (isActivityAlive()) {
                    activityRef.get().overridePendingTransition(ResourceHelper.getInstance().getIdentifier("anim", "slide_in_right"), ResourceHelper.getInstance().getIdentifier("anim", "slide_out_left"));
                } else if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().getActivity() != null) {
                    fragmentRef.get().getActivity().overridePendingTransition(ResourceHelper.getInstance().getIdentifier("anim", "slide_in_right"), ResourceHelper.getInstance().getIdentifier("anim", "slide_out_left"));
                } else {
                    Logger.d("Starter", "Do not support transition animation.");
                }
            }
        }

        private boolean isActivityAlive() {
            // Alive means referenced, not collected, not finishing and not destroyed. Result
            // launches and activity transitions are used only in that state.
            return activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing() && !activityRef.get().isDestroyed();
        }

        private Context resolveContext() {
            // Precedence is activity, then the fragment's host activity, then context. An activity
            // reference that was set but has been collected yields null instead of falling through
            // to the others.
            Context context = null;
            if (activityRef != null) {
                context = activityRef.get();
            } else if (fragmentRef != null && fragmentRef.get() != null) {
                context = fragmentRef.get().getActivity();
            } else if (contextRef != null) {
                context = contextRef.get();
            }
            return context;
        }
    }
}
