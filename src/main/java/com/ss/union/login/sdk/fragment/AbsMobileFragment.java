package com.ss.union.login.sdk.fragment;

import android.content.Context;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.auth.LoginHelper;
import com.ss.union.login.sdk.entity.constant.LoginType;

/**
 * Base of the pages MobileActivity shows: a handler for the answers of backend requests, the
 * login helper, and page navigation inside the activity.
 */
public abstract class AbsMobileFragment extends Fragment implements MessageHandler.Callback {
    protected final MessageHandler handler = new MessageHandler(this);
    protected final LoginHelper loginManager = new LoginHelper();

    /** The event name of a stored login type, "" when unknown. */
    public static String toLoginTypeName(String loginType) {
        LoginType type = LoginType.fromValue(loginType);
        return type == null ? "" : type.getName();
    }

    @Override
    public void handleMessage(Message msg) {
    }

    /** The activity the page is in. */
    public Context getContext() {
        return getActivity();
    }

    /** Whether the page plays a video preview. */
    public boolean isPreviewable() {
        return false;
    }

    /** Whether the player let the SDK share to the video platform: a share scope is stored. */
    public boolean isDouyinAuthorized() {
        return !TextUtils.isEmpty(GameSdkCore.getTtAppId().getPrefs().getString("third_party_scope", ""));
    }

    /** Shows the page on top of this one; back returns here. */
    protected void openFragment(Fragment fragment) {
        if (getActivity() instanceof MobileActivity) {
            ((MobileActivity) getActivity()).openFragment(fragment);
        }
    }

    /** Shows the page in place of this one. */
    protected void replaceFragment(Fragment fragment) {
        if (getActivity() instanceof MobileActivity) {
            ((MobileActivity) getActivity()).replaceFragment(fragment);
        }
    }
}
