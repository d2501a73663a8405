package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.auth.LoginHelper;
import com.ss.union.login.sdk.callback.ActionCallback;
import com.ss.union.login.sdk.entity.constant.LoginType;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.module.user.check.UserStatusChecker;
import com.ss.union.login.sdk.util.EventLogger;
import com.ss.union.sdk.antiaddiction.RealNameManager;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.flow.OperationDispatch;

/**
 * Base of the pages MobileActivity shows: a handler for the answers of backend requests, the
 * login helper, page navigation inside the activity, and the steps after a login.
 */
public abstract class AbsMobileFragment extends Fragment implements MessageHandler.Callback {
    /**
     * Backend answers arrive here through handleMessage.
     */
    protected final MessageHandler handler = new MessageHandler(this);
    protected final LoginHelper loginManager = new LoginHelper();

    /** The event name of a stored login type, "" when unknown. */
    public static String toLoginTypeName(String loginType) {
        LoginType type = LoginType.fromValue(loginType);
        return type == null ? "" : type.getName();
    }

    /**
     * Does nothing by default; pages that send requests override it to read messages 10 and 11.
     */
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
        // The scope is written by LoginHelper after a successful login.
        return !TextUtils.isEmpty(GameSdkCore.getInstance().getPrefs().getString("third_party_scope", ""));
    }

    /** Shows the page on top of this one; back returns here. */
    protected void openFragment(Fragment fragment) {
        // Outside MobileActivity nothing happens.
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

    protected void onNicknameDialogShown() {
        EventLogger.logEvent("Light_GAME", "nickname_dialog", "show");
    }

    /**
     * The user is kept and returned to the game under resultCode, after the real-name page or the
     * nickname dialog when the user needs one of them.
     */
    protected void onLoginSuccess(final User user, String resultCode) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final Intent intent = new Intent();
        intent.putExtra("result_code", resultCode);
        intent.putExtra("error_code", 0);
        intent.putExtra("user", user);
        // The user is stored before the real-name check, so it is kept even when that flow takes
        // over.
        AppData.getInstance().updateUser(user, true);
        Bundle params = new Bundle();
        params.putString("result_code", resultCode);
        params.putInt("error_code", 0);
        // When the real-name flow handles the user, this page sets no result; the result code and
        // error code go on in params.
        if (user != null && RealNameManager.getInstance().handleLoginRealName(activity, user, params, true)) {
            return;
        }
        if (UserStatusChecker.needsNickname(user)) {
            // The result is set only when the dialog completes, so the screen stays open until
            // then.
            OperationDispatch.Builder.showUpdateNickNameView(activity, "switch_to_phone", new ActionCallback() {
                @Override
                public void onComplete() {
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });
            onNicknameDialogShown();
        } else {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
