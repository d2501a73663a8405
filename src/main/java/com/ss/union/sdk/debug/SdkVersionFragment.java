/*
 * Shows a closable, scrollable text screen listing SDK versions. The ad SDK version is read at
 * runtime from TTAdSdk, the others are fixed strings in initData, and the close button calls
 * closeFragment.
 */
package com.ss.union.sdk.debug;

import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.base.dialog.BaseFragment;

public class SdkVersionFragment extends BaseFragment {
    View closeButton;
    TextView versionText;

    public static SdkVersionFragment tryLazyLoad() {
        // Each call builds a new fragment; nothing is cached.
        return new SdkVersionFragment();
    }

    @Override
    protected int getLayoutId() {
        // The layout and view ids are looked up by resource name through ResourceHelper and
        // findViewByName, so those names must exist in the packaged resources.
        return ResourceHelper.getInstance().getLayoutId("lg_fragment_sdk_version");
    }

    @Override
    protected void initView() {
        closeButton = findViewByName("id_lg_fragment_sdk_version_close");
        versionText = (TextView) findViewByName("id_lg_fragment_sdk_version_content");
        // Scrolling movement lets the text view scroll when the version list is longer than its
        // height.
        versionText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        final String adVersion = TTAdSdk.getAdManager().getSDKVersion();
        String baseVersions = "穿山甲：" + adVersion + "\n" + "深度转化：5.3.0"
            + "\n" + "安全GPSDK：1.0.5"
            + "\n" + "安全CPSDK：0.0.3";
        String versionInfo = baseVersions + "\n" + "Push SDK：3.2.0-honor";
        versionText.setText(versionInfo);
    }

    @Override
    protected void initListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
    }

    @Override
    protected void loadContent() {

    }

    @Override
    public void handleMessage(Message message) {

    }
}
