/*
 * Robolectric tests of the SDK's floating ball inside a started game. Each test logs a user in,
 * shows the ball through the game's SDK handle, and sends synthetic touches to the ball's
 * container. It then moves the main looper's clock forward and checks the ball's window params,
 * the window count in the shadow window manager, started activities and backend coupon counts.
 * tearDown hides the ball before it stops the backend.
 */
package com.ss.union.vapp.buoy;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.activity.MobileActivity;

import game.GameActivity;
import game.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import support.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    private Sdk sdk;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        // start(1) builds the GameActivity and returns once the game has logged "init success".
        sdk = new Sdk().start(1);
        // Sdk's reset clears lastUser, so this waits for this run's own login and not for one left
        // over from an earlier test.
        Host.waitFor("visitor login", () -> GameActivity.lastUser != null);
        game = sdk.game.get();
    }

    @After
    public void tearDown() {
        FloatBallManager.getInstance().hide();
        sdk.stop();
    }

    /**
     * Runs the main-looper tasks that fall due within time, so snap animations and delayed
     * half-hides finish without real waiting.
     */
    private static void wait(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Both event times are the current uptime, and the last argument is the meta state. The event
     * goes to the container, the view whose touch handling drags the ball.
     */
    private static void touch(FloatBallView ball, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        ball.container.dispatchTouchEvent(event);
        // The event came from the MotionEvent pool, so it is handed back once it has been
        // dispatched.
        event.recycle();
    }

    private static View view(FloatBallView ball, String id) {
        // The SDK's views are found by resource name through ResourceHelper.
        return ball.container.findViewById(ResourceHelper.getInstance().getResourceId("id", id));
    }

    private int windows() {
        WindowManager manager = (WindowManager) game.getSystemService(android.content.Context.WINDOW_SERVICE);
        // Counts every view added through the window manager, so the ball and each extra window
        // (the hide strip, the use tips) add one.
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews().size();
    }

    @Test
    public void theBallIsDraggedSnapsToTheNearerEdgeAndComesBackThereNextTime() throws Exception {
        game.sdk().showFloatBall(game);
        wait(Duration.ofMillis(100));
        FloatBallView ball = FloatBallManager.getInstance().getBall();
        assertNotNull(ball);
        int width = ball.screenWidth;
        int start = windows();
        // Presses 10 px inside the ball's top-left corner.
        touch(ball, MotionEvent.ACTION_DOWN, ball.layoutParams.x + 10, ball.layoutParams.y + 10);
        // Moves to 40 px right of the middle, for example x = 580 on a 1080 px screen, so the
        // nearer edge is the right one.
        touch(ball, MotionEvent.ACTION_MOVE, width / 2 + 40, 300);
        assertEquals("the hide strip shows while dragging", start + 1, windows());
        touch(ball, MotionEvent.ACTION_UP, width / 2 + 40, 300);
        assertEquals(start, windows());
        // y is read just after release; the later asserts show that the ball snaps only sideways
        // and that it keeps this y on the next show.
        int savedY = ball.layoutParams.y;
        wait(Duration.ofMillis(400));
        assertEquals(ball.getRightBoundX(), ball.layoutParams.x);
        wait(Duration.ofSeconds(2));
        // Half-hidden: with a 1080 px screen and a 120 px ball, x = 1080 - 60 = 1020, and the
        // alpha drops to 0.5.
        assertEquals(width - ball.container.getMeasuredWidth() / 2, ball.layoutParams.x);
        assertEquals(0.5f, ball.layoutParams.alpha, 0.01f);

        FloatBallManager.getInstance().hide();
        game.sdk().showFloatBall(game);
        FloatBallView again = FloatBallManager.getInstance().getBall();
        // A fresh ball after hide and show sits at the saved y and the right bound, so the place
        // is kept across shows.
        assertEquals(savedY, again.layoutParams.y);
        assertEquals(again.getRightBoundX(), again.layoutParams.x);
    }

    @Test
    public void everyShowSnapsTheBallAfterTwoSeconds() throws Exception {
        // Runs twice, so the second show must also schedule the half-hide.
        for (int show = 0; show < 2; show++) {
            game.sdk().showFloatBall(game);
            FloatBallView ball = FloatBallManager.getInstance().getBall();
            // At 1.9 s the alpha is still 1, and by 2.1 s it is 0.5, which brackets a 2 s delay.
            wait(Duration.ofMillis(1900));
            assertEquals(1f, ball.layoutParams.alpha, 0.01f);
            wait(Duration.ofMillis(200));
            assertEquals(0.5f, ball.layoutParams.alpha, 0.01f);
            FloatBallManager.getInstance().hide();
        }
    }

    @Test
    public void aTapOpensTheBallsPage() throws Exception {
        game.sdk().showFloatBall(game);
        view(FloatBallManager.getInstance().getBall(), "lg_iv_ball").performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other activities may have been started as well, so intents are skipped until one of type
        // TYPE_WEB comes up.
        while (page != null && page.getIntExtra("type", 0) != MobileActivity.TYPE_WEB) {
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(page);
        assertTrue(page.getStringExtra("extra_url").startsWith(sdk.backend.baseUrl() + "/vapp/page?open_id=" + GameActivity.lastUser.openId));
    }

    /** showAdVolume, and the coupon menu open with its "use" button. */
    private FloatBallView showCoupon(List<String> rewards, String reward) throws Exception {
        // Each payout appends this call's reward label, so the list records which coupon paid.
        game.sdk().showAdVolume(game, () -> rewards.add(reward));
        Host.waitFor("coupon menu", () -> {
            FloatBallView ball = FloatBallManager.getInstance().getBall();
            return ball != null && view(ball, "lg_iv_ad_volume_use").getVisibility() == View.VISIBLE;
        });
        return FloatBallManager.getInstance().getBall();
    }

    @Test
    public void eachCouponShownAfterTheLastWasUsedPaysOutOnce() throws Exception {
        // The backend holds 3 coupons for the user; two payouts should leave 1.
        sdk.backend.coupons.put(GameActivity.lastUser.openId, 3);
        List<String> rewards = new ArrayList<>();
        int before = windows();
        FloatBallView ball = showCoupon(rewards, "reward-A");
        wait(Duration.ofMillis(200));
        // Two more windows than before: the ball and the use tips.
        assertEquals("the ball and the use tips", before + 2, windows());
        int x = ball.layoutParams.x;
        touch(ball, MotionEvent.ACTION_DOWN, x + 10, ball.layoutParams.y + 10);
        touch(ball, MotionEvent.ACTION_MOVE, x + 200, ball.layoutParams.y + 200);
        touch(ball, MotionEvent.ACTION_UP, x + 200, ball.layoutParams.y + 200);
        // x stays where it was, so the drag is ignored while the menu is open.
        assertEquals("no drag while the menu is open", x, ball.layoutParams.x);
        wait(Duration.ofSeconds(3));
        assertEquals(View.GONE, view(ball, "lg_iv_ad_volume_use").getVisibility());

        View use = view(ball, "lg_iv_ad_volume_use");
        // performClick calls the listener even though the button is now GONE.
        use.performClick();
        Host.waitFor("reward", () -> !rewards.isEmpty());
        // A second click on the same coupon must not pay: the list ends with only A and B, and the
        // backend sees two consume calls.
        use.performClick();
        sdk.idle();
        wait(Duration.ofMillis(200));
        // The sector layout is gone and the ball is back, so the menu closed after the coupon was
        // used.
        assertEquals(View.GONE, view(ball, "lg_v_sector_layout").getVisibility());
        assertEquals(View.VISIBLE, view(ball, "lg_iv_ball").getVisibility());

        showCoupon(rewards, "reward-B");
        view(FloatBallManager.getInstance().getBall(), "lg_iv_ad_volume_use").performClick();
        Host.waitFor("second reward", () -> rewards.size() == 2);
        assertEquals("[reward-A, reward-B]", rewards.toString());
        assertEquals(Integer.valueOf(1), sdk.backend.coupons.get(GameActivity.lastUser.openId));
        assertEquals(2, sdk.backend.count("/vapp/coupon/consume"));
    }

    @Test
    public void aBallLetGoWithItsCentreRightOfTheMiddleSnapsRight() throws Exception {
        game.sdk().showFloatBall(game);
        wait(Duration.ofMillis(100));
        FloatBallView ball = FloatBallManager.getInstance().getBall();
        // If the ball's left edge lands here, its centre sits width/4 right of the middle. For
        // example, with a 1080 px screen and a 120 px ball, left = 540 - 30 = 510 and the centre
        // is 570, which is past 540.
        int left = ball.screenWidth / 2 - ball.container.getMeasuredWidth() / 4;
        // Pressing at the ball's own x,y makes the touch point track the ball's left edge.
        touch(ball, MotionEvent.ACTION_DOWN, ball.layoutParams.x, ball.layoutParams.y);
        touch(ball, MotionEvent.ACTION_MOVE, left, 300);
        touch(ball, MotionEvent.ACTION_UP, left, 300);
        wait(Duration.ofMillis(400));
        assertEquals(ball.getRightBoundX(), ball.layoutParams.x);
        wait(Duration.ofSeconds(2));
        assertEquals(ball.screenWidth - ball.container.getMeasuredWidth() / 2, ball.layoutParams.x);

        FloatBallManager.getInstance().hide();
        game.sdk().showFloatBall(game);
        assertEquals(ball.getRightBoundX(), FloatBallManager.getInstance().getBall().layoutParams.x);
    }

    @Test
    public void aClosedCouponMenuHalfHidesTheBallThreeSecondsLater() throws Exception {
        // One coupon, enough to open the menu in coupon mode.
        sdk.backend.coupons.put(GameActivity.lastUser.openId, 1);
        game.sdk().showFloatBall(game);
        wait(Duration.ofMillis(100));
        game.sdk().showAdVolume(game, () -> { });
        Host.waitFor("coupon mode", () -> view(FloatBallManager.getInstance().getBall(), "lg_iv_ad_volume_use").getVisibility() == View.VISIBLE);
        FloatBallView ball = FloatBallManager.getInstance().getBall();
        // The state view closes the coupon menu, and the use button hides at once.
        view(ball, "lg_iv_ad_volume_state").performClick();
        assertEquals(View.GONE, view(ball, "lg_iv_ad_volume_use").getVisibility());
        // At 2.9 s the alpha is still 1, and by 3.1 s it is 0.5, so a closed menu waits 3 s,
        // longer than the 2 s after a show.
        wait(Duration.ofMillis(2900));
        assertEquals(1f, ball.layoutParams.alpha, 0.01f);
        wait(Duration.ofMillis(200));
        assertEquals(0.5f, ball.layoutParams.alpha, 0.01f);
    }
}
