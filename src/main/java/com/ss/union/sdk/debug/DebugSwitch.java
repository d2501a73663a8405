/*
 * Lets a JSON file in external storage turn a crash-trigger debug flag on or off. startSwitchCheck
 * needs a context and storage read permission. It reads the file on a new thread and posts the
 * parsing to TaskScheduler, which sets the static flag.
 */
package com.ss.union.sdk.debug;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.sdk.base.ui.TaskScheduler;
import com.ss.union.sdk.common.permission.check.PermissionUtils;

import java.io.File;

import org.json.JSONObject;

public class DebugSwitch {
    public static boolean crashTriggerEnabled;

    public static void startSwitchCheck() {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }

        // Without the permission nothing runs, and crashTriggerEnabled keeps its current value.
        if (PermissionUtils.INSTANCE.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    readSwitchFile();
                }
            }.start();
        }
    }

    private static void readSwitchFile() {
        try {
            String ossSdkPath = new File(Environment.getExternalStorageDirectory(), "ohayooSdkDebugSwitch").getAbsolutePath();
            String json = FileUtils.readFileToString(ossSdkPath);

            // An empty result ends the check; every failure in reading or parsing is swallowed.
            if (TextUtils.isEmpty(json)) {
                return;
            }

            TaskScheduler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    parseSwitchJson(json);
                }
            });
        } catch (Throwable e) {
        }
    }

    private static void parseSwitchJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // A missing key keeps the current value rather than resetting it to false.
            crashTriggerEnabled = o.optBoolean("switch_trigger_crash", crashTriggerEnabled);
        } catch (Throwable e) {
        }
    }
}
