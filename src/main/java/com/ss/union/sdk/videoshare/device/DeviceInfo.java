package com.ss.union.sdk.videoshare.device;

import android.app.ActivityManager;
import android.content.Context;

import com.ss.union.gamecommon.util.FileUtils;

/**
 * The device figures the config request sends: CPU frequency and total memory.
 */
public class DeviceInfo {

    /** The highest frequency of the first CPU in kHz, or 0 when the system does not tell. */
    public static long getCpuFreq() {
        String text = FileUtils.readFileToString("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        try {
            // A null read counts as 0, the same as text that is not a number. The trim drops
            // surrounding whitespace, such as a trailing newline.
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Total memory in bytes. */
    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the object passed in rather than returning one.
        am.getMemoryInfo(info);
        return info.totalMem;
    }
}
