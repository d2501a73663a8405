/*
 * Robolectric tests of play-time limits for minors and unverified accounts, driven by a shifted
 * backend clock and by advancing the main looper. login creates the account with its verification
 * state and minutes already played, sets the backend clock to a given time today, starts the SDK
 * with 2 and logs in on the SMS page. counting waits until ConfigManager holds the play-time
 * reply; after that, play moves time forward and antiAddiction collects the game's anti-addiction
 * results. foreground tells ActivityManager whether the app is in front. verifyOnPage finds the
 * real-name page launched with a given type and submits a name and an ID number.
 */
package com.ss.union.sdk.antiaddiction;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ss.union.game.sdk.ConfigManager;
import com.ss.union.login.sdk.activity.MobileActivity;

import game.GameActivity;
import game.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import support.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    private static final String MOBILE = "13100131000";
    private Sdk sdk;

    @After
    public void tearDown() {
        sdk.stop();
    }

    /**
     * An account logs in on the login page with the server clock at hh:mm: verified as an adult or
     * a minor, or unverified when adult is null.
     */
    private void login(Boolean adult, int playedMinutes, int hour, int minute) throws Exception {
        // Reuses an Sdk the test already made, so backend settings applied before login survive
        // into it.
        if (sdk == null) {
            sdk = new Sdk();
        }
        backend.BackendServer.Account account = sdk.backend.addAccount("cloud_phone", MOBILE, "玩家");
        account.realNameValid = adult != null;
        // Null means unverified and not adult, while true and false set a verified adult or a
        // verified minor.
        account.adult = adult != null && adult;
        sdk.backend.played.put(account.userId, playedMinutes);
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        // The offset makes the backend read today at hour:minute:00 whatever the real time; for
        // example, login(false, 0, 21, 59) puts the backend at 21:59.
        sdk.backend.clockOffsetMillis = at.getTimeInMillis() - System.currentTimeMillis();
        sdk.start(2);
        ActivityController<MobileActivity> screen = sdk.screen();
        sdk.smsLogin(screen, MOBILE);
        Host.waitFor("login", () -> screen.get().isFinishing());
        sdk.returnResult(screen);
        Host.waitFor("logged in", () -> GameActivity.lastUser != null);
    }

    /** The play-time reply has been handled, so its countdown runs from here. */
    private static void counting() throws Exception {
        // Until this JSON is non-empty the countdown has not started, so time played earlier would
        // not be counted.
        Host.waitFor("play-time reply", () -> !ConfigManager.getInstance().getAntiAddiInfoJson().isEmpty());
    }

    private static void play(Duration time) {
        // idleFor advances the looper's clock and runs every message due within that span, so the
        // countdown's timers fire as if that time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static List<String> antiAddiction() {
        List<String> messages = new ArrayList<>();
        for (String result : GameActivity.results) {
            if (result.startsWith("anti-addiction")) {
                messages.add(result);
            }
        }
        return messages;
    }

    private static void foreground(boolean inFront) {
        // A single process entry with this package and pid; IMPORTANCE_FOREGROUND marks the app as
        // in front, and IMPORTANCE_CACHED as in the background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
        info.importance = inFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void aMinorIsWarnedAt30And15MinutesAndStoppedAtTimeUp() throws Exception {
        foreground(true);
        // With 59 minutes already played, the warnings below imply a 90-minute limit: 30 left at
        // 60, 15 left at 75, and time-up -5001 at 90, with nothing more after that.
        login(false, 59, 10, 0);
        counting();
        play(Duration.ofSeconds(5));
        assertEquals(0, antiAddiction().size());
        play(Duration.ofMinutes(1));
        assertEquals("[anti-addiction -5005 30 游戏时长用尽前置提醒，还剩余多长时间]", antiAddiction().toString());
        play(Duration.ofMinutes(15));
        assertEquals(2, antiAddiction().size());
        assertTrue(antiAddiction().get(1).startsWith("anti-addiction -5005 15"));
        play(Duration.ofMinutes(15));
        assertEquals(3, antiAddiction().size());
        assertTrue(antiAddiction().get(2).startsWith("anti-addiction -5001"));
        play(Duration.ofMinutes(30));
        assertEquals(3, antiAddiction().size());
    }

    @Test
    public void theGuestSettingLimitsAnUnverifiedAccountAsAGuest() throws Exception {
        foreground(true);
        sdk = new Sdk();
        // With guest_setting GUEST, an unverified account with 89 minutes used must get -5004 as
        // its first result after 61 seconds.
        sdk.backend.setting("guest_setting", "GUEST");
        login(null, 89, 10, 0);
        counting();
        play(Duration.ofSeconds(61));
        assertTrue(antiAddiction().toString(), antiAddiction().get(0).startsWith("anti-addiction -5004"));
    }

    @Test
    public void timeInTheBackgroundIsNotCounted() throws Exception {
        foreground(true);
        login(false, 59, 10, 0);
        counting();
        // 30 seconds in front, then 40 minutes in the background, bring no warning. 45 more
        // seconds in front reach 60:15 counted and give the 30-left warning, and 30 more minutes
        // give the 15-left warning and time-up.
        play(Duration.ofSeconds(30));
        foreground(false);
        // The activity lifecycle is moved to pause and stop together with the background flag, and
        // it is started and resumed again when the app returns.
        sdk.game.pause().stop();
        play(Duration.ofMinutes(40));
        assertEquals(0, antiAddiction().size());
        foreground(true);
        sdk.game.start().resume();
        play(Duration.ofSeconds(45));
        assertEquals(1, antiAddiction().size());
        play(Duration.ofMinutes(30));
        assertEquals(3, antiAddiction().size());
    }

    @Test
    public void aMinorIsStoppedAt22() throws Exception {
        foreground(true);
        // Starting at 21:59 with nothing played, 30 seconds give no result, and 40 more, past
        // 22:00, give -5002.
        login(false, 0, 21, 59);
        counting();
        play(Duration.ofSeconds(30));
        assertEquals(0, antiAddiction().size());
        play(Duration.ofSeconds(40));
        assertTrue(antiAddiction().toString(), antiAddiction().get(0).startsWith("anti-addiction -5002"));
    }

    @Test
    public void aMinorLoggingInAfter22GetsTheCurfewNotice() throws Exception {
        foreground(true);
        login(false, 0, 22, 30);
        // A started activity with type 201 marks the curfew page; peek leaves the launch in the
        // queue.
        Host.waitFor("curfew notice", () -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return started != null && started.getIntExtra("type", 0) == 201;
        });
        assertTrue(antiAddiction().toString(), antiAddiction().get(0).startsWith("anti-addiction -5002"));
        // 100 more minutes add no result, so the curfew notice is given only once.
        play(Duration.ofMinutes(100));
        assertEquals(1, antiAddiction().size());
    }

    /** The real-name page the play-time check opened, shown, with a name and an ID number sent. */
    private ActivityController<MobileActivity> verifyOnPage(int realNameType, String idNumber) throws Exception {
        Intent[] page = new Intent[1];
        Host.waitFor("real-name page", () -> {
            Intent started;
            // Launches are consumed one by one, and the last one with the wanted real_name_type is
            // kept; the page is then built from that intent.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (started.getIntExtra("real_name_type", 0) == realNameType) {
                    page[0] = started;
                }
            }
            return page[0] != null;
        });
        // setup runs create, start and resume, so the views exist before they are filled.
        ActivityController<MobileActivity> screen = Robolectric.buildActivity(MobileActivity.class, page[0]).setup();
        ((EditText) Sdk.view(screen, "lg_real_name_name")).setText("张三");
        ((EditText) Sdk.view(screen, "lg_real_name_id")).setText(idNumber);
        Sdk.view(screen, "lg_real_name_submit").performClick();
        Host.waitFor("verified", () -> screen.get().isFinishing());
        return screen;
    }

    @Test
    public void anUnverifiedPlayerOutOfTimeVerifiesTheAccountAndPlaysOn() throws Exception {
        foreground(true);
        login(null, 90, 10, 0);
        // An unverified account with 90 minutes used gets the real-name page of type 105. After it
        // is verified, the account must be an adult and see no limit over two hours.
        verifyOnPage(105, RealNameTest.id("19900101"));
        backend.BackendServer.Account account = sdk.backend.account(GameActivity.lastUser.userId);
        assertTrue(account.realNameValid && account.adult);
        assertTrue(GameActivity.results.contains("real name: verified, adult"));
        play(Duration.ofHours(2));
        assertEquals(0, antiAddiction().size());
    }

    @Test
    public void withNobodyLoggedInTheDeviceIsVerifiedAndAMinorCounted() throws Exception {
        foreground(true);
        sdk = new Sdk();
        // With real_name_window_enabled and no login, 10 minutes of play pass before the test
        // waits for the page of type 100.
        sdk.backend.setting("real_name_window_enabled", true);
        sdk.start(2);
        play(Duration.ofMinutes(10));
        verifyOnPage(100, RealNameTest.id("20160101"));
        assertTrue(GameActivity.results.contains("real name: verified, minor"));
        // The countdown is waited for until anti_enabled is true in the stored info; 61 minutes
        // later, the 30-left warning must be the first result.
        Host.waitFor("countdown", () -> ConfigManager.getInstance().getAntiAddictionInfo().contains("\"anti_enabled\":true"));
        play(Duration.ofMinutes(61));
        assertTrue(antiAddiction().toString(), antiAddiction().get(0).startsWith("anti-addiction -5005 30"));
    }

    @Test
    public void anAdultPlaysOn() throws Exception {
        foreground(true);
        login(true, 0, 23, 0);
        play(Duration.ofHours(3));
        assertEquals(0, antiAddiction().size());
        // An adult at 23:00 gets no result over 3 hours, and the remaining-time endpoint is never
        // asked.
        assertEquals(0, sdk.backend.count("/game_sdk/anti_addiction/remaining_time"));
    }
}
