/*
 * Opens SDK screens through two halves that share numeric flow types. Each Builder method
 * configures a FlowConstants with a type, animation, extras and callback, then calls show on the
 * activity. FragmentFactory turns an arguments Bundle's "flow_type" into the matching fragment and
 * casts the untyped callback to that fragment's listener type. The type number and callback class
 * chosen in a Builder method must therefore agree with the corresponding FragmentFactory case: 3
 * with ActionCallback, 4 with CommonDialogCallback, 6 with Runnable, 8 with PicturePickerCallback
 * and 9 with PictureWallCallback.
 */
package com.ss.union.sdk.base.flow;

import android.app.Activity;
import android.os.Bundle;

import com.ss.union.login.sdk.callback.LGUserFeedbackCallback;
import com.ss.union.login.sdk.callback.ActionCallback;
import com.ss.union.login.sdk.module.user.ui.UpdateNickNameFragment;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.base.dialog.MainDialog;
import com.ss.union.sdk.common.dialog.callback.CommonDialogCallback;
import com.ss.union.sdk.common.dialog.model.CommonDialogParams;
import com.ss.union.sdk.common.dialog.ui.SDKCommonFragment;
import com.ss.union.sdk.customer_system.CustomerSystemFragment;
import com.ss.union.sdk.debug.SdkVersionFragment;
import com.ss.union.sdk.debug.DebugLogger;
import com.ss.union.sdk.feedback.fragment.LGFeedbackLeaveMessageFragment;
import com.ss.union.sdk.feedback.fragment.LGUserFeedbackDetailFragment;
import com.ss.union.sdk.feedback.fragment.LGUserFeedbackFragment;
import com.ss.union.sdk.feedback.picture.select.PicturePickerCallback;
import com.ss.union.sdk.feedback.picture.select.PicturePickerFragment;
import com.ss.union.sdk.feedback.picture.wall.PictureWallCallback;
import com.ss.union.sdk.feedback.picture.wall.PictureWallFragment;
import com.ss.union.sdk.feedback.picture.wall.PictureWallParams;

public class OperationDispatch {
  public static class Builder {
    /**
     * The fragment for type 3 casts the callback to ActionCallback, so the listener type
     * must match FragmentFactory.
     */
    public static void showUpdateNickNameView(Activity activity,
                                              String originNickName, ActionCallback nameChangeListener) {
      // Only this Builder method guards against a null or finishing activity; it logs and returns
      // instead of showing.
      if (activity != null && !activity.isFinishing()) {
        FlowConstants builder = new FlowConstants(3)
                .setAnimation(FlowConstants.FlowAnimation.NONE);
        builder.adjustForInput()
                .putExtra(UpdateNickNameFragment.KEY_FROM, originNickName)
                .setCallback(nameChangeListener)
                .disableOutsideCancel()
                .show(activity);
        return;
      }
      DebugLogger.log("OperationDispatch.Builder", "showUpdateNickNameView activity is null or finishing");
    }

    /**
     * Copies every field of params into extras, so params must be non-null. It returns the
     * MainDialog produced by show so the caller can keep a handle to it.
     */
    public static MainDialog showCommonDialog(final Activity activity, final CommonDialogParams params) {

      FlowConstants builder = new FlowConstants(4)
              .setAnimation(FlowConstants.FlowAnimation.NONE);

      builder.putExtra("key_title", params.title);
      builder.putExtra("key_description", params.description);
      builder.putExtra("key_enhance_btn_text", params.enhanceBtnText);
      builder.putExtra("key_weakness_btn_text", params.weaknessBtnText);

      builder.putExtra("key_weakness_btn_back_state", params.weaknessBtnBackState);
      builder.putExtra("key_weakness_btn_close_state", params.weaknessBtnCloseState);
      builder.putExtra("key_weakness_btn_state", params.weaknessBtnState);

      // FragmentFactory case 4 casts this to CommonDialogCallback, so params.callback must be of
      // that type or null.
      builder.setCallback(params.callback);
      builder.disableOutsideCancel();

      return builder.show(activity);
    }

    /**
     * The bundle is handed over whole through setArguments rather than as individual extras. The
     * Runnable matches the cast in case 6.
     */
    public static void showFeedbackLeaveMessage(Activity activity, Bundle bundle, Runnable callback) {
      FlowConstants builder = new FlowConstants(6)
              .setAnimation(FlowConstants.FlowAnimation.BOTTOM)
              .setCallback(callback)
              .setStacked(true)
              .setArguments(bundle);

      builder.show(activity);
    }

    public static void showPicturePicker(Activity activity, PicturePickerCallback callback) {
      FlowConstants builder = new FlowConstants(8)
              .setAnimation(FlowConstants.FlowAnimation.BOTTOM)
              .setCallback(callback)
              .setStacked(true);

      builder.show(activity);
    }

    /**
     * pictureParams is dereferenced for its three fields, so it must be non-null.
     */
    public static void showPictureWall(Activity activity,
                                       PictureWallParams pictureParams,
                                       PictureWallCallback callback) {
      FlowConstants builder = new FlowConstants(9)
              .setAnimation(FlowConstants.FlowAnimation.RIGHT)
              .putExtra("show_delete", pictureParams.showDelete)
              .putExtra("init_position", pictureParams.initPosition)
              .putExtra("picture_paths", pictureParams.picturePaths)
              .disableOutsideCancel()
              .setCallback(callback)
              .setStacked(true);

      builder.show(activity);
    }
  }

  public static class FragmentFactory {

    /**
     * Returns null for null args, a missing "flow_type" (read as -1) or any unlisted type, so
     * callers must handle null. Cases 1, 2 and 7 ignore the callback.
     */
    public static BaseFragment createFragment(Bundle args, Object callback) {
      if (args == null) {
        return null;
      }
      int type = args.getInt("flow_type", -1);
      switch (type) {
        case 1:
          return CustomerSystemFragment.newInstance(args);

        case 2:
          return SdkVersionFragment.tryLazyLoad();

        case 3:
          final UpdateNickNameFragment updateNickNameFragment = UpdateNickNameFragment.newInstance(args);
          // A null callback passes the cast, but an object of another type throws
          // ClassCastException here.
          updateNickNameFragment.setCallback((ActionCallback) callback);
          return updateNickNameFragment;

        case 4:
          SDKCommonFragment sdkCommonFragment = SDKCommonFragment.newInstance(args);
          // Casting a null callback succeeds, so case 4 can receive a CommonDialogParams whose
          // callback was never set.
          sdkCommonFragment.setCallback((CommonDialogCallback) callback);
          return sdkCommonFragment;

        case 5:
          final LGUserFeedbackFragment feedbackFragment = LGUserFeedbackFragment.newInstance(args);
          feedbackFragment.setFeedbackCallback((LGUserFeedbackCallback) callback);
          return feedbackFragment;

        case 6:
          final LGFeedbackLeaveMessageFragment messageFragment = LGFeedbackLeaveMessageFragment.newInstance(args);
          messageFragment.setCallback((Runnable) callback);
          return messageFragment;

        case 7:
          return LGUserFeedbackDetailFragment.newInstance(args);

        case 8:
          final PicturePickerFragment pickerFragment = PicturePickerFragment.newInstance(args);
          pickerFragment.setCallback((PicturePickerCallback) callback);
          return pickerFragment;

        case 9:
          final PictureWallFragment wallFragment = PictureWallFragment.newInstance(args);
          wallFragment.setCallback((PictureWallCallback) callback);
          return wallFragment;

        default:
          return null;
      }
    }

  }
}
