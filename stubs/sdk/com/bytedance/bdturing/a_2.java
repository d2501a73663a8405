/*
 * Stand-in for the captcha SDK's slider: there is no person to slide it here, so it reports a
 * passed check at once.
 */
package com.bytedance.bdturing;

import android.app.Activity;

public class a_2 {
    public void a(Activity activity, int type, b_2 callback) {
        callback.a(200, "", "");
    }
}
