/*
 * Hosts exactly one fragment, chosen from the launch intent: PermissionFragment when a
 * "permissions" extra is present, otherwise InitBrowserFragment. The whole extras bundle becomes
 * the fragment's arguments. Permission results and back presses reach the activity and are passed
 * on to that fragment. start always adds NEW_TASK; startBrowser adds it only when the context is
 * not an Activity, because only then is a new task required.
 */
package com.ss.union.sdk.init;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.util.ActivityBackHelper;
import com.ss.union.sdk.init.fragment.InitBrowserFragment;
import com.ss.union.sdk.init.fragment.PermissionFragment;

/**
 * The SDK's plain screen for the permission request and its web pages.
 */
public class InitActivity extends FragmentActivity {
    /**
     * Generated so it cannot clash with layout ids; static so every instance in this process uses
     * the same container id and restored fragments find it.
     */
    private static final int CONTAINER_ID = android.view.View.generateViewId();

    /** Asks for the permissions; PermissionFragment.callback gets the answer. */
    public static void start(Context context, boolean requireAll, String[] permissions) {
        Intent intent = new Intent(context, InitActivity.class);
        // The presence of this key is what onCreate uses to choose the permission fragment.
        intent.putExtra("permissions", permissions);
        intent.putExtra("require_all", requireAll);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Shows a web page in the SDK browser. */
    public static void startBrowser(Context context, String url, String title) {
        Intent intent = new Intent(context, InitActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_title", title);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container);
        // On recreation the fragment manager restores the earlier fragment; adding another here
        // would stack two in the container.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment;
        if (getIntent().hasExtra("permissions")) {
            fragment = new PermissionFragment();
        } else {
            fragment = new InitBrowserFragment();
        }
        fragment.setArguments(getIntent().getExtras());
        // Both fragments read their input from these arguments.
        getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, fragment).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragment asks through its activity, so the answer arrives here and not in the
        // fragment's own callback.
        Fragment current = getSupportFragmentManager().findFragmentById(CONTAINER_ID);
        if (current instanceof PermissionFragment) {
            ((PermissionFragment) current).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(CONTAINER_ID);
        // A fragment implementing the listener can consume the press by returning true; otherwise
        // the default handling finishes the activity.
        if (current instanceof ActivityBackHelper.OnBackPressListener
                && ((ActivityBackHelper.OnBackPressListener) current).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
