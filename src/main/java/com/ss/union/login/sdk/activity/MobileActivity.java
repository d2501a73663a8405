/*
 * Shows one SDK page in a whole activity, and the integer type extra picks that page. Every static
 * start and launch helper goes through starter, which puts the type both in the "type" extra and
 * in the request code, so the result comes back tagged with the page type. onCreate turns the type
 * into a fragment through createPage and places it in the lg_fragment_container view. Pages then
 * move between screens with openFragment and replaceFragment, and back presses and permission
 * answers go to whichever page is in that container.
 */
package com.ss.union.login.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ss.union.game.sdk.GameSDKOption;
import com.ss.union.gamecommon.app.AbsFragment;
import com.ss.union.gamecommon.util.ActivityBackHelper;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.fragment.AnnounceFragment;
import com.ss.union.login.sdk.fragment.AntiAddictionTipFragment;
import com.ss.union.login.sdk.fragment.LGRealNameAuthFragment;
import com.ss.union.login.sdk.fragment.LgLoginRealNameSelectFragment;
import com.ss.union.login.sdk.fragment.PayFragment;
import com.ss.union.login.sdk.login.normal.impl.NormalLoginFragment;
import com.ss.union.login.sdk.login.onekey.impl.OneKeyBindFragment;
import com.ss.union.login.sdk.login.onekey.impl.OneKeySwitchFragment;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.util.ActivityUtils;
import com.ss.union.sdk.article.base.activity.BaseActivity;
import com.ss.union.sdk.init.fragment.InitBrowserFragment;
import com.ss.union.sdk.video.fragment.HiQVideoPreviewFragment;
import com.ss.union.sdk.video.fragment.VideoPreviewFragment;
import com.ss.union.sdk.videoshare.fragment.ScreenRecordFragment;

import java.util.ArrayList;

/**
 * The SDK's screen over the game: it shows one page chosen by its type and returns the page's
 * result to GameSdkCore.onActivityResult.
 */
public class MobileActivity extends BaseActivity {
    /**
     * Each type is also the request code of its launch. The types 201 to 206, which the
     * anti-addiction notice uses, have no constant here.
     */
    public static final int TYPE_LOGIN = 9;
    public static final int TYPE_SWITCH = 10;
    public static final int TYPE_BIND = 12;
    public static final int TYPE_ANNOUNCE = 13;
    public static final int TYPE_REAL_NAME = 17;
    public static final int TYPE_PAY = 18;
    public static final int TYPE_WEB = 19;
    public static final int TYPE_RECORD = 20;
    public static final int TYPE_RECORD_PREVIEW = 21;
    public static final int TYPE_VIDEO_PREVIEW = 22;

    public static void start(Context context, int type) {
        starter(context, type).start();
    }

    public static void startWithType(Context context, int type) {
        start(context, type);
    }

    /**
     * AnnounceFragment reads this list under "announces" from its arguments, because createPage
     * copies every launch extra into the page's arguments.
     */
    public static void start(Context context, int type, ArrayList<AnnounceInfo> announces) {
        starter(context, type).putParcelableArrayList("announces", announces).start();
    }

    /** The pay screen for an order the backend created. */
    public static void start(Activity activity, String payType, String tag, String message) {
        // These strings travel as extras and reach PayFragment through its arguments.
        starter(activity, TYPE_PAY).putString("pay_type", payType).putString("tag", tag)
                .putString("message", message).start();
    }

    /** The real-name page. */
    public static void start(Context context, int type, User user, boolean fromLogin, Bundle bundle,
                             boolean showCloseButton, int realNameType) {
        // The user is put into the extras only when it is non-null.
        ActivityUtils.ActivityStarter starter = starter(context, type);
        if (user != null) {
            starter.putParcelable("user", user);
        }
        starter.putBoolean("from_login", fromLogin)
                .putBoolean("key_real_name_show_close_btn", showCloseButton)
                .putInt("real_name_type", realNameType)
                .putAll(bundle)
                .start();
    }

    /**
     * Same as the real-name start overload; every argument is passed through unchanged.
     */
    public static void startWithUser(Context context, int type, User user, boolean fromLogin, Bundle bundle,
                                     boolean showCloseButton, int realNameType) {
        start(context, type, user, fromLogin, bundle, showCloseButton, realNameType);
    }

    /** A web page in the SDK browser. */
    public static void launch(Context context, String url, String title, boolean hideTitle) {
        starter(context, TYPE_WEB).putString("extra_url", url).putString("extra_title", title)
                .putBoolean("extra_hide_title_layout", hideTitle).start();
    }

    /** The preview of a recording (TYPE_RECORD_PREVIEW) or of a server video (TYPE_VIDEO_PREVIEW). */
    public static void start(Activity activity, int type, String path, GameSDKOption.VideoShareConfig video) {
        starter(activity, type).putString("path", path).putParcelable("hq_video", video).start();
    }

    /** The visitor pages that let the player choose between real name and another account. */
    public static boolean isRealNameSelectType(int realNameType) {
        // Only these two values choose LgLoginRealNameSelectFragment in createPage; any other
        // value gets LGRealNameAuthFragment.
        return realNameType == 102 || realNameType == 103;
    }

    private static ActivityUtils.ActivityStarter starter(Context context, int type) {
        // An Activity context uses the Activity form of the starter and any other context uses the
        // Context form, since only an Activity can start another activity for a result.
        ActivityUtils.ActivityStarter starter = context instanceof Activity
                ? ActivityUtils.ActivityStarter.from((Activity) context)
                : ActivityUtils.ActivityStarter.from(context);
        return starter.setTargetClass(MobileActivity.class).setRequestCode(type).putInt("type", type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the fragment manager is restoring the earlier page, and
        // adding another page here would stack a second copy. An activity that is already
        // finishing gets no page.
        if (savedInstanceState == null && !isFinishing()) {
            Fragment page = createPage(getIntent().getIntExtra("type", 0), getIntent().getExtras());
            // An unknown type closes the activity with no page, and so does the default 0 used
            // when the extra is missing.
            if (page == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction().replace(containerId(), page).commit();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    private int containerId() {
        // The container id is looked up by name at run time through ResourceHelper.
        return ResourceHelper.getInstance().getResourceId("id", "lg_fragment_container");
    }

    private static Fragment createPage(int type, Bundle extras) {
        Fragment page;
        switch (type) {
            case TYPE_LOGIN:
                page = NormalLoginFragment.newInstance("action_type_login");
                break;
            case TYPE_SWITCH:
                page = OneKeySwitchFragment.createSwitchFragment();
                break;
            case TYPE_BIND:
                page = OneKeyBindFragment.createBindFragment();
                break;
            case TYPE_ANNOUNCE:
                page = new AnnounceFragment();
                break;
            case TYPE_REAL_NAME:
                // This branch needs a non-null extras bundle; a null one throws
                // NullPointerException on getInt.
                page = isRealNameSelectType(extras.getInt("real_name_type"))
                        ? LgLoginRealNameSelectFragment.newInstance(extras)
                        : LGRealNameAuthFragment.newInstance(extras);
                break;
            case TYPE_PAY:
                page = new PayFragment();
                break;
            case TYPE_WEB:
                page = new InitBrowserFragment();
                break;
            case TYPE_RECORD:
                page = new ScreenRecordFragment();
                break;
            case TYPE_RECORD_PREVIEW:
                page = VideoPreviewFragment.newInstance(extras.getString("path"), 1);
                break;
            case TYPE_VIDEO_PREVIEW:
                page = HiQVideoPreviewFragment.newInstance(2, (GameSDKOption.VideoShareConfig) extras.getParcelable("hq_video"));
                break;
            // Types 201 to 206 share one page. AntiAddictionTipFragment reads the same "type"
            // value from its arguments to choose its text, so type 203 loads the string
            // lg_anti_addiction_tip_203.
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
                page = new AntiAddictionTipFragment();
                break;
            default:
                return null;
        }
        // The launch extras are copied first and the page's own arguments are laid over them, so a
        // key set by a factory such as newInstance wins over an extra with the same name. Every
        // page ends up with a non-null arguments bundle, which AnnounceFragment and
        // AntiAddictionTipFragment read without checking.
        Bundle args = page.getArguments() == null ? new Bundle() : page.getArguments();
        if (extras != null) {
            Bundle merged = new Bundle(extras);
            merged.putAll(args);
            args = merged;
        }
        page.setArguments(args);
        return page;
    }

    /** Shows the page on top of the current one; back returns to it. */
    public void openFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the switch happen even after the activity has saved its
        // state; the cost is that the change can be lost if the activity is then recreated.
        getSupportFragmentManager().beginTransaction().replace(containerId(), fragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    /** Shows the page in place of the current one. */
    public void replaceFragment(Fragment fragment) {
        // Nothing goes onto the back stack, so pressing back does not bring back the page that was
        // replaced.
        getSupportFragmentManager().beginTransaction().replace(containerId(), fragment)
                .commitAllowingStateLoss();
    }

    /** A page's permission request is answered to the page. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the page in the container gets the answer, and only when that page is an
        // AbsFragment.
        Fragment current = getSupportFragmentManager().findFragmentById(containerId());
        if (current instanceof AbsFragment) {
            ((AbsFragment) current).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(containerId());
        // A page that returns true from onBackPressed keeps the press for itself.
        // AntiAddictionTipFragment always returns true, so back never closes it.
        if (current instanceof ActivityBackHelper.OnBackPressListener
                && ((ActivityBackHelper.OnBackPressListener) current).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
