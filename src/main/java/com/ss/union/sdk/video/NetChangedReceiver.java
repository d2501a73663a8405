/*
 * On every broadcast it checks the network through NetworkUtils; when there is none and the
 * current player is playing or buffering while playing, it pauses it and shows a toast.
 */
package com.ss.union.sdk.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.ToastUtils;

/**
 * Pauses the playing video when the network goes away.
 */
public class NetChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Paused players are left alone, and nothing here resumes playback when the network comes
        // back.
        if (!NetworkUtils.isNetworkAvailable(context) && (PlayerManager.isPlaying() || PlayerManager.isBufferingPlaying())) {
            LogUtil.log("网络断开，暂停播放");
            PlayerManager.pause();
            ToastUtils.showToast(context, "网络已断开");
        }
    }
}
