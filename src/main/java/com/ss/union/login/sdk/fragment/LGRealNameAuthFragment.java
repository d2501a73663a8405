/*
 * Collects a name and ID number and rejects the submission if either is blank. It sends them
 * through RealNameRequester: as a token identify carrying the user's id and token when the
 * arguments hold a user, otherwise as a plain identify. The reply arrives in handleMessage. On
 * success it stores the verdict on the user through AppData, or, with no user, saves it as a
 * device config and notifies RealNameManager; it then calls finish. finish builds the result
 * Intent, picks the result code and callbacks from the from_login argument, and closes the
 * activity. The close button ends the same way, with -1004.
 */
package com.ss.union.login.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.antiaddiction.RealNameManager;
import com.ss.union.sdk.antiaddiction.info.RealNameBase;
import com.ss.union.sdk.antiaddiction.info.RealNameData;
import com.ss.union.sdk.antiaddiction.info.TokenIdentifyInfo;
import com.ss.union.sdk.antiaddiction.model.RealNameInfo;
import com.ss.union.sdk.antiaddiction.request.RealNameRequester;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.dialog.BaseFragment;

/**
 * The real-name page: the player's name and ID number go to the backend, for the logged-in user
 * or, with nobody logged in, for the device. The verdict goes back to the game and, when the page
 * held a login back, the login completes.
 */
public class LGRealNameAuthFragment extends AbsMobileFragment {
    private EditText nameInput;
    private EditText idInput;
    private User user;

    public static LGRealNameAuthFragment newInstance(Bundle args) {
        LGRealNameAuthFragment fragment = new LGRealNameAuthFragment();
        // The arguments are never null and are a copy, so the getArguments() calls below need no
        // null check and later changes don't reach the caller's Bundle.
        fragment.setArguments(args == null ? new Bundle() : new Bundle(args));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getInstance().getLayoutId("lg_fragment_real_name"), container, false);
        nameInput = view.findViewById(id("lg_real_name_name"));
        idInput = view.findViewById(id("lg_real_name_id"));
        View close = view.findViewById(id("lg_real_name_close"));
        // The close button shows only when the caller sets key_real_name_show_close_btn; when that
        // key is absent, the button is hidden.
        close.setVisibility(getArguments().getBoolean("key_real_name_show_close_btn") ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing counts as a cancel: -1004 with the cancel text, and both verdict flags
                // false.
                finish(-1004, ResourceHelper.getInstance().getString("lg_real_name_cancel"), false, false);
            }
        });
        view.findViewById(id("lg_real_name_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // user is null when the arguments hold none, and submit and handleMessage take that as the
        // not-logged-in path.
        user = getArguments().getParcelable("user");
        return view;
    }

    private void submit() {
        // Both values are trimmed, so input made only of spaces counts as empty.
        String name = nameInput.getText().toString().trim();
        String idNumber = idInput.getText().toString().trim();
        if (name.isEmpty() || idNumber.isEmpty()) {
            BaseFragment.showMessage(getActivity(), 0, ResourceHelper.getInstance().getString("lg_real_name_empty"));
            return;
        }
        RealNameRequester requester = new RealNameRequester(getActivity());
        if (user != null) {
            TokenIdentifyInfo info = new TokenIdentifyInfo();
            info.userId = user.userId;
            info.token = user.token;
            info.identifyName = name;
            info.identifyCode = idNumber;
            requester.requestTokenIdentify(handler, info);
        } else {
            RealNameData data = new RealNameData();
            data.identifyName = name;
            data.identifyCode = idNumber;
            requester.requestIdentify(handler, data);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // A reply that comes after the page left its activity, or one whose obj isn't a
        // RealNameBase, is dropped.
        if (!isAdded() || !(msg.obj instanceof RealNameBase)) {
            return;
        }
        RealNameBase result = (RealNameBase) msg.obj;
        // Any what other than 10 is a failure: the backend's code and message are shown, and the
        // page stays open for another try.
        if (msg.what != 10) {
            BaseFragment.showMessage(getActivity(), result.errorCode, result.errorMsg);
            return;
        }
        if (user != null) {
            user.realNameValid = result.realNameValid;
            user.isAdult = result.isAdult;
            // The verdict goes onto the same User object that finish later puts into the result
            // Intent, and AppData is handed the updated user.
            AppData.getInstance().updateUser(user, true);
        } else {
            RealNameInfo info = new RealNameInfo();
            info.did = com.bytedance.applog.a_2.h();
            info.realNameValid = result.realNameValid;
            info.isAdult = result.isAdult;
            RealNameManager.getInstance().saveAntiAddictionConfig(info);
            RealNameManager.getInstance().notifyAntiAddictionResult(result.realNameValid, result.isAdult);
        }
        // On success the code is the caller's error_code argument, or 0 when absent. A nonzero
        // value there makes finish treat the outcome as an error, for example by skipping
        // notifyAdultCheck.
        finish(getArguments().getInt("error_code", 0), null, result.realNameValid, result.isAdult);
    }

    /**
     * A page that held a login back returns it under its result code (login unless the caller
     * gave one) and tells the game's real-name callback; any other page returns "authentication",
     * which GameSdkCore hands to that callback, or tells the callback itself when nobody waits.
     */
    private void finish(int errorCode, String errorMsg, boolean realNameValid, boolean isAdult) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Bundle args = getArguments();
        // When from_login is false or absent, the authentication branch runs.
        boolean fromLogin = args.getBoolean("from_login");
        Intent intent = new Intent();
        intent.putExtra("error_code", errorCode);
        intent.putExtra("error_msg", errorMsg);
        if (fromLogin) {
            // The caller's result_code wins; without one it is "login".
            intent.putExtra("result_code", args.getString("result_code", "login"));
            intent.putExtra("user", user);
            // The callbacks fire only for code 0, so a cancel (-1004) just returns the Intent with
            // the user.
            if (errorCode == 0) {
                RealNameManager.getInstance().notifyAdultCheck(realNameValid, isAdult);
                RealNameManager.getInstance().startAuthFlow();
            }
        } else {
            intent.putExtra("result_code", "authentication");
            intent.putExtra("is_adult", isAdult);
            intent.putExtra("has_identify_validated", realNameValid);
            // With requestCode in the launching intent, nothing is called here and only the result
            // Intent carries the verdict.
            if (!activity.getIntent().hasExtra("requestCode")) {
                // Nobody waits for this page's result: the game's real-name callback hears it now.
                if (errorCode == 0) {
                    RealNameManager.getInstance().notifyAdultCheck(realNameValid, isAdult);
                } else {
                    RealNameManager.getInstance().notifyAuthResult(errorCode, errorMsg);
                }
            }
        }
        // RESULT_OK is set on every path, cancel included, so error_code is what tells the
        // outcome.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private static int id(String name) {
        return ResourceHelper.getInstance().getResourceId("id", name);
    }
}
