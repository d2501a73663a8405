/*
 * Shows an overlay with touch turned off, pinned to the bottom centre of the screen and built from
 * the lg_float_ball_hide_tips layout, whose background and delete icon switch between a hit and an
 * unhit look.
 */
package com.ss.union.vapp.buoy;

import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.base.AppContext;

public class HideTipsView extends BaseFloatBall {
    private ImageView deleteIcon;
    private View hideTipsView;

    @Override
    protected void onAttach(BallPosition position) {
        super.onAttach(position);
        setTouchEnabled(false);
    }

    @Override
    protected void createView() {
        // Inflated with the context from AppContext rather than the context field, and kept in
        // hideTipsView so the style methods can change its background.
        hideTipsView = LayoutInflater.from(AppContext.getContext()).inflate(ResourceHelper.getInstance().getLayoutId("lg_float_ball_hide_tips"), container, false);
        deleteIcon = (ImageView) hideTipsView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_float_ball_delete_iv"));
        container.addView(hideTipsView);
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
        // Set after the base call, so these values replace any it chose; with
        // CENTER_HORIZONTAL|BOTTOM gravity, x and y of 0 pin the view to the bottom centre.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM;
        layoutParams.x = 0;
        layoutParams.y = 0;
    }

    /**
     * A resource id of 0 stops early: a missing background leaves both parts unchanged, while a
     * missing icon leaves the new background with the old icon. showUnhitStyle follows the same
     * order with its own resources.
     */
    protected void showHitStyle() {
        int deleteTipsBgId = ResourceHelper.getInstance().getIdentifier("drawable", "lg_float_hide_tips_bg_hit");
        if (deleteTipsBgId == 0) {
            return;
        }
        hideTipsView.setBackground(ContextCompat.getDrawable(hideTipsView.getContext(), deleteTipsBgId));
        int deleteIconId = ResourceHelper.getInstance().getIdentifier("drawable", "lg_float_ball_delete_open");
        if (deleteIconId == 0) {
            return;
        }
        deleteIcon.setImageResource(deleteIconId);
    }

    protected void showUnhitStyle() {
        int deleteTipsBgId = ResourceHelper.getInstance().getIdentifier("drawable", "lg_float_hide_tips_bg_unhit");
        if (deleteTipsBgId == 0) {
            return;
        }
        hideTipsView.setBackground(ContextCompat.getDrawable(hideTipsView.getContext(), deleteTipsBgId));
        int deleteIconId = ResourceHelper.getInstance().getIdentifier("drawable", "lg_float_ball_delete_close");
        if (deleteIconId == 0) {
            return;
        }
        deleteIcon.setImageResource(deleteIconId);
    }
}
