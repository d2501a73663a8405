/*
 * Stores the float ball's window x and y under separate keys in the default SpUtil store; both
 * getters return -1 when no value was saved.
 */
package com.ss.union.vapp.buoy;

import com.ss.union.gamecommon.util.SpUtil;

public class BallPositionStore {

    public static int getSavedX() {
        return SpUtil.getDefault().getInt("key_float_ball_x", -1);
    }

    public static void saveX(int x) {
        SpUtil.getDefault().putInt("key_float_ball_x", x);
    }

    public static int getSavedY() {
        return SpUtil.getDefault().getInt("key_float_ball_y", -1);
    }

    public static void saveY(int y) {
        SpUtil.getDefault().putInt("key_float_ball_y", y);
    }
}
