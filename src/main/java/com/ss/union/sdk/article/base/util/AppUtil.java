/*
 * Static helpers shared across the SDK: they turn network exceptions into numeric error codes and
 * those codes into string resource ids, open URLs, build dialogs themed for the running API level,
 * convert dp to pixels and read package metadata. getApiErrorCode produces codes that
 * getErrorMessageRes consumes. The openUrl overloads all funnel into the nine-argument form, which
 * tries BrowserHelper before falling back to a system view intent. Package name, version code and
 * version name all depend on AppContext holding a context; without one they return "" or -1.
 */
package com.ss.union.sdk.article.base.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ss.union.gamecommon.net.KeyValue;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.sdk.article.base.browser.BrowserHelper;
import com.ss.union.sdk.base.AppContext;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public class AppUtil {
  private static Context context;
  private static String cachedPackageName;
  private static boolean initialized;

  /**
   * The themed constructors of AlertDialog.Builder and ProgressDialog only exist from API 11, so
   * these nested classes are instantiated only behind the SDK_INT checks in
   * createAlertDialogBuilder and createProgressDialog.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  static class ThemedAlertDialogBuilder extends AlertDialog.Builder {
    public ThemedAlertDialogBuilder(Context context, boolean darkTheme) {
      super(context, darkTheme ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT);
    }
  }

  public static void setContext(Context context) {
    AppUtil.context = context;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  static class ProgressDialogFactory {
    public static ProgressDialog create(Context context, boolean darkTheme) {
      return new ProgressDialog(context, darkTheme ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT);
    }
  }

  /**
   * Maps a failure to an SDK error code by exception type, then downgrades network-style codes to
   * -12 when the device has no connection. A null context skips that network check.
   */
  public static int getApiErrorCode(Context context, Throwable e) {
    int code;
    // SocketException and SSLPeerUnverifiedException are both IOException subclasses, so they must
    // be tested before the IOException branch or they would collapse into its code 15.
    if (e instanceof SocketTimeoutException) {
      code = 14;
    } else if (e instanceof SocketException) {
      Logger.d("AppUtil", "api socket exception: " + e);
      code = 15;
    } else if (e instanceof SSLPeerUnverifiedException) {
      code = 21;
      Logger.d("AppUtil", "api ssl exception: " + e);
    } else if (e instanceof IOException) {
      Logger.d("AppUtil", "api io exception: " + e);
      code = 15;
    } else {
      code = 18;
      Logger.e("AppUtil", "api exception: " + e);
    }
    // 在 server 与客户端网络异常时，判断网络环境
    if (context != null && (code == 15 || code == 14)) {
      if (!NetworkUtils.isNetworkAvailable(context)) {
        // -12: no network connection
        code = -12;
      }
    }
    return code;
  }

  /**
   * Looks up a string resource id by name through ResourceHelper. Any code not listed, including
   * the 18 and 21 that getApiErrorCode can return, resolves to the unknown-error string.
   */
  public static int getErrorMessageRes(int code) {
    int res;
    if (code == -12) {
      res = ResourceHelper.getInstance().getIdentifier("string", "game_sdk_network_error_tips");
    } else if (code == 14) {
      res = ResourceHelper.getInstance().getIdentifier("string", "ss_error_network_timeout");
    } else if (code == 15) {
      res = ResourceHelper.getInstance().getIdentifier("string", "ss_error_network_error");
    } else if (code == 16) {
      res = ResourceHelper.getInstance().getIdentifier("string", "ss_error_server_error");
    } else if (code == 17) {
      res = ResourceHelper.getInstance().getIdentifier("string", "ss_error_api_error");
    } else if (code == 13) {
      res = ResourceHelper.getInstance().getIdentifier("string", "ss_error_connect_timeout");
    } else if (code == 19) {
      res = ResourceHelper.getInstance().getIdentifier("string", "ss_error_service_unavailable");
    } else {
      res = ResourceHelper.getInstance().getIdentifier("string", "ss_error_unknown");
    }
    return res;
  }

  /**
   * Returns true only when the package manager finds that package. Any exception, including the
   * not-found exception the lookup throws for an absent package, is logged and yields false.
   */
  public static boolean isWeixinInstalled(Context context) {
    try {
      return (context.getPackageManager().getPackageInfo("com.tencent.mm", 0) != null) ? true : false;
    } catch (Exception e) {
      Logger.w("AppUtil", "check weixin install exceptin: " + e);
      return false;
    }
  }

  /**
   * Each shorter overload fills in defaults and delegates down the chain to the nine-argument
   * openUrl.
   */
  public static long openUrl(String url, String title, Context context, boolean needCustomStyle) {
    return openUrl(url, title, context, needCustomStyle, null, null);
  }

  public static long openUrl(String url, String title, Context context, boolean needCustomStyle,
      String postData, List<KeyValue> extraHeaders) {
    return openUrl(url, title, context, needCustomStyle, postData, extraHeaders, true);
  }

  public static long openUrl(String url, String title, Context context, boolean needCustomStyle,
      String postData, List<KeyValue> extraHeaders, boolean navMenuPref) {
    return openUrl(url, title, context, needCustomStyle, postData, extraHeaders, true, true, false);
  }

  public static long openUrl(String url, String title, Context context, boolean needCustomStyle,
                             String postData, List<KeyValue> extraHeaders, boolean navMenuPref,
                             boolean canDirectOpen, boolean canUseSysAppOpen) {
    // An empty URL or null context returns -1 without trying to open anything.
    if (StringUtils.isEmpty(url) || context == null) {
      return -1;
    }
    // BrowserHelper is tried only on API 9 and above. A negative result from it falls through to
    // the system fallback.
    if (Build.VERSION.SDK_INT >= 9) {
      long result = BrowserHelper.openUrl(url, title, needCustomStyle, context,
              postData, extraHeaders, navMenuPref);
      if (result >= 0) {
        return result;
      }
    }
    // fall back to the system viewer
    try {
      Uri uri = Uri.parse(url);
      // Exceptions such as having no activity for the intent are swallowed. -1 is returned whether
      // or not an activity actually started.
      context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    } catch (Exception e) {
    }
    return -1;
  }

  public static boolean isHttpUrl(String url) {
    if (StringUtils.isEmpty(url)) {
      return false;
    }
    return (url.startsWith("http://") || url.startsWith("https://"));
  }

  /**
   * 创建 AlertDialog.Builder.
   */
  public static AlertDialog.Builder createAlertDialogBuilder(Context context, boolean darkTheme) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API 11
      return new ThemedAlertDialogBuilder(context, darkTheme);
    }
    return new AlertDialog.Builder(context);
  }

  /**
   * 创建 ProgressDialog.
   */
  public static ProgressDialog createProgressDialog(Context context, boolean darkTheme) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      return ProgressDialogFactory.create(context, darkTheme);
    }
    return new ProgressDialog(context);
  }

  /**
   * 是否为debug模式
   */
  public static boolean isDebuggable(Context context) {
    try {
      ApplicationInfo info = context.getApplicationInfo();
      return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Rounds by adding 0.5 before truncating. Example: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so
   * 5 px.
   */
  public static int dp2px(Context context, float dip) {
    final float density = context.getResources().getDisplayMetrics().density;
    return (int) (dip * density + 0.5f);
  }

  /**
   * The empty string stands for "no context"; getVersionCode and getVersionName test for it before
   * touching the package manager.
   */
  public static String getPackageName() {
    if (AppContext.getContext() != null) {
      return AppContext.getContext().getPackageName();
    }

    return "";
  }

  /**
   * Returns the int versionCode widened to long, or -1 when there is no package name or the lookup
   * throws.
   */
  public static long getVersionCode() {
    final String packageName = getPackageName();
    if(!TextUtils.isEmpty(packageName)){
      try {
        return AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0).versionCode;
      } catch (Throwable e) {
        return -1;
      }

    }

    return -1;
  }

  /**
   * Returns "" when there is no package name or the lookup throws.
   */
  public static String getVersionName() {
    final String pkgName = getPackageName();
    if(!TextUtils.isEmpty(pkgName)){
      try {
        return AppContext.getContext().getPackageManager().getPackageInfo(pkgName, 0).versionName;
      } catch (Throwable e) {
        return "";
      }
    }

    return "";
  }
}
