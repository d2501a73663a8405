/*
 * Delivers two identifiers from the analytics library to a caller once both are non-empty.
 * fetchIds answers at once when both values are already available. Otherwise it registers a
 * listener whose id events re-read both values; the listener calls back the first time both are
 * present and then unregisters itself.
 */
package com.ss.union.gamecommon.applog;

import android.text.TextUtils;

import com.bytedance.applog.b_2;

import org.json.JSONObject;

/**
 * 设备信息获取
 */
public class DeviceIdLoader {

    public interface IdCallback {
        void onIds(String did, String ids);
    }

    public void fetchIds(IdCallback callback) {
        final String did = com.bytedance.applog.a_2.h();
        final String iid = com.bytedance.applog.a_2.j();
        boolean ready = !TextUtils.isEmpty(did) && !TextUtils.isEmpty(iid);
        if (ready) {
            callback.onIds(did, iid);
            return;
        }
        // If the values never both become non-empty, the callback is never invoked. Both id events
        // lead to tryNotify, which ignores the event arguments and re-reads the values the same
        // way as the fast path above.
        com.bytedance.applog.a_2.a(new b_2() {
            // Set once the caller has been notified, so any later events return early.
            private volatile boolean loaded = false;

            @Override
            public void onIdLoaded(String pDeviceId, String pInstallId, String pSsid) {
                tryNotify();
            }

            @Override
            public void onRemoteIdGet(boolean pIsNewUser, String pDeviceId, String pInstallId, String pSsid, String pBDDid, String pADId, String pClientUDID) {
                tryNotify();
            }

            @Override
            public void onRemoteConfigGet(boolean isUpdatedFromServer, JSONObject configInfo) {
                // ignore
            }

            @Override
            public void onAbVidsChange(String pVids, String pExternalAbVids) {
                // ignore
            }

            @Override
            public void onRemoteAbConfigGet(boolean isUpdatedFromServer, JSONObject abVidsInfo) {
                // ignore
            }

            private void tryNotify() {
                if (loaded) {
                    return;
                }
                String did = com.bytedance.applog.a_2.h();
                String iid = com.bytedance.applog.a_2.j();
                boolean ready = !TextUtils.isEmpty(did) && !TextUtils.isEmpty(iid);
                if (ready) {
                    loaded = true;
                    // The caller is notified before the listener unregisters. A failure to
                    // unregister is ignored, and the loaded flag still blocks any further
                    // notifications.
                    callback.onIds(did, iid);
                    try {
                        com.bytedance.applog.a_2.b(this);
                    } catch (Exception ignored) {
                        // ignored
                    }
                }
            }
        });
    }
}
