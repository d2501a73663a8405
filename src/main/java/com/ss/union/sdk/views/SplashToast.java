/*
 * Shows a short-lived banner near the top of an activity's window and removes it three seconds
 * later. The constructor inflates the layout and shows either the animated image or the static
 * logo, each with its own welcome text, depending on the verification flag. It then adds the view
 * through the activity's WindowManager and posts a delayed message to its own Handler.
 * handleMessage removes the view and clears the fields. Any exception during setup is logged, and
 * the fields are reset.
 */
package com.ss.union.sdk.views;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.debug.DebugLogger;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SplashToast implements Handler.Callback {

    /**
     * The only message code this callback acts on; it triggers removal of the banner.
     */
    private static final int MESSAGE_WHAT = 1;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private Handler handler;
    private View toastView;

    /**
     * Needs a thread with a Looper, because the Handler binds to the calling thread; without one,
     * creating the Handler throws before the view is added, and the catch block resets the fields.
     */
    private SplashToast(Activity activity) {
        try {
            windowManager = activity.getWindowManager();
            toastView = LayoutInflater.from(activity).inflate(
                    ResourceHelper.getInstance().getResourceId("layout", "lg_splash_toast"), null);
            LinearLayout linearLayout = (LinearLayout) toastView.findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_ll_toast"));
            GifImageView gifImageView = (GifImageView) toastView.findViewById(ResourceHelper.getInstance().getResourceId("id", "gif_view"));
            ImageView logoImg = (ImageView) toastView.findViewById(ResourceHelper.getInstance().getResourceId("id", "common_logo"));
            TextView liginGameWelcome = (TextView) toastView.findViewById(ResourceHelper.getInstance().getResourceId("id", "welcome_slogan"));
            if (AppData.getInstance().isVerified()) {
                gifImageView.setVisibility(View.VISIBLE);
                logoImg.setVisibility(View.GONE);
                gifImageView.setImageDrawable(new GifDrawable(activity.getResources(), ResourceHelper.getInstance().getResourceId("drawable", "lg_splash")));
                liginGameWelcome.setText("欢迎来到Funvale");
            } else {
                gifImageView.setVisibility(View.GONE);
                logoImg.setVisibility(View.VISIBLE);
                liginGameWelcome.setText("欢迎进入游戏世界");
            }
            // Fixes the inner layout at 294 by 48 dip; at density 2.0 that is 588 by 96 pixels.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dipToPx(activity, 294), DensityUtils.dipToPx(activity, 48));
            linearLayout.setLayoutParams(params);
            initLayoutParams(activity);
            handler = new Handler(this);
            DebugLogger.log("LightGameLog", "fun_account 帐号", "addView-- mWdm =" + windowManager + " mToastView=" + toastView);
            windowManager.addView(toastView, layoutParams);
            // Removal is queued only after addView returns, so a failed add never schedules a
            // close message.
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT, 3000);
            DebugLogger.log("LightGameLog", "fun_account 帐号", "send delay message");
        } catch (Exception e) {
            DebugLogger.log("LightGameLog", "fun_account 帐号", "splash occur problem--" + Log.getStackTraceString(e));
            reset();
        }
    }

    /**
     * The new instance is not kept; the queued message holds the Handler, and through it this
     * callback, until the message is handled.
     */
    public static void show(Activity activity) {
        new SplashToast(activity);
    }

    private void initLayoutParams(Activity activity) {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width =  WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = ResourceHelper.getInstance().getResourceId("style", "SplashToast");
        // Not touchable and not focusable, so taps and key input go to the activity beneath, while
        // the screen is kept on as long as the banner shows.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // Centered horizontally and offset 48 dip down from the top edge.
        layoutParams.y = DensityUtils.dipToPx(activity, 48);
    }

    /**
     * With these cleared, a later close message takes the null branch instead of removing the view
     * a second time.
     */
    private void reset() {
        windowManager = null;
        toastView = null;
        layoutParams = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MESSAGE_WHAT) {
            try {
                if (windowManager != null && toastView != null) {

                    DebugLogger.log("LightGameLog", "fun_account 帐号", "receive close message--" + msg.what + " mWdm =" + windowManager + " mToastView=" + toastView);
                    // Removes the view synchronously, then clears the fields so this instance no
                    // longer holds the view.
                    windowManager.removeViewImmediate(toastView);
                    reset();
                } else {

                    DebugLogger.log("LightGameLog", "fun_account 帐号", "mWdm is null or mToastView is null");
                }
            } catch (Exception e) {
                DebugLogger.log("LightGameLog", "fun_account 帐号", "remove exception--" + Log.getStackTraceString(e));
                reset();
            }
        }
        // Every message is reported as handled, including messages with other codes.
        return true;
    }

}
