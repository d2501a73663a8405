/*
 * Drives the real-name verification page through the SDK harness. Each test configures the local
 * backend, starts the SDK, waits for the page's ID field, then fills in a name and an ID and
 * clicks submit. It then checks the toast shown, whether the screen finishes, and what the game
 * recorded. id() builds a valid number for any birth date, so tests vary only the date, and
 * refused() asserts the toast a bad number gets. The sdk and screen fields are set by each test
 * and read by the helpers, and tearDown stops the harness.
 */
package com.ss.union.sdk.antiaddiction;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.activity.MobileActivity;

import game.GameActivity;
import game.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import support.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    private Sdk sdk;
    private ActivityController<MobileActivity> screen;

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** An ID number with its check character, for a birth date. */
    static String id(String birth) {
        // The check character is chosen by the weighted digit sum mod 11. For "19900101" the
        // seventeen digits weigh to 126, and 126 % 11 = 5. Index 5 of the table is '7', so the
        // result is 110101199001011237.
        String body = "110101" + birth + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }

    private View view(String name) {
        // findViewById gives null until the current layout holds a view with that id, and
        // phoneLogin waits on exactly that null turning into a view.
        return screen.get().findViewById(ResourceHelper.getInstance().getResourceId("id", name));
    }

    /** A phone account without a verified real name logs in on the login page. */
    private void phoneLogin() throws Exception {
        sdk = new Sdk();
        sdk.backend.setting("real_name_enabled", true);
        sdk.backend.addAccount("cloud_phone", "13200132000", "实名玩家");
        sdk.start(2);
        screen = sdk.screen();
        sdk.smsLogin(screen, "13200132000");
        // An account without a verified real name is held on the real-name page instead of
        // finishing, so the helper waits for that page's ID field.
        Host.waitFor("real-name page", () -> view("lg_real_name_id") != null);
    }

    private void submit(String idNumber) {
        ((EditText) view("lg_real_name_name")).setText("张三");
        ((EditText) view("lg_real_name_id")).setText(idNumber);
        view("lg_real_name_submit").performClick();
    }

    private void refused(String idNumber, String message) throws Exception {
        // Clearing old toasts first means the wait can only match a toast raised by this submit.
        ShadowToast.reset();
        submit(idNumber);
        // String.valueOf turns a missing toast into "null", which never matches, so the wait keeps
        // polling instead of throwing.
        Host.waitFor(message, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(message));
    }

    @Test
    public void anAdultsIdCompletesTheHeldLogin() throws Exception {
        phoneLogin();
        assertEquals("[init success]", GameActivity.results.toString());
        // This has the same first seventeen characters as id("19900101"), whose check character is
        // 7, so the trailing 4 must be refused.
        refused("110101199001011234", "身份证号码校验位错误");
        submit(id("19900101"));
        Host.waitFor("verified", () -> screen.get().isFinishing());
        sdk.returnResult(screen);
        assertTrue(GameActivity.results.contains("real name: verified, adult"));
        assertTrue(GameActivity.lastUser.realNameValid && GameActivity.lastUser.isAdult);
        assertEquals("login 1: user " + GameActivity.lastUser.userId + " (cloud_phone) 实名玩家",
                GameActivity.results.get(GameActivity.results.size() - 1));
    }

    @Test
    public void aMinorsIdIsVerifiedButNotAdult() throws Exception {
        phoneLogin();
        submit(id("20160101"));
        Host.waitFor("verified", () -> screen.get().isFinishing());
        sdk.returnResult(screen);
        // A 2016 birth date still passes verification but marks the user as not adult.
        assertTrue(GameActivity.results.contains("real name: verified, minor"));
        assertTrue(GameActivity.lastUser.realNameValid && !GameActivity.lastUser.isAdult);
    }

    @Test
    public void idNumbersAreCheckedForReal() throws Exception {
        phoneLogin();
        // Each refusal covers one rule: seventeen characters is too short, 19900231 is not a real
        // date, 20990101 lies in the future, and Y is none of the eleven check characters. None of
        // them may close the page.
        refused("11010119900101123", "身份证号码格式错误");
        refused(id("19900231"), "身份证号码出生日期错误");
        refused(id("20990101"), "身份证号码出生日期错误");
        refused(id("19900101").substring(0, 17) + "Y", "身份证号码格式错误");
        assertTrue(!screen.get().isFinishing());
    }

    @Test
    public void aRefusedVisitorVerifiesTheDeviceAndIsLetIn() throws Exception {
        sdk = new Sdk();
        sdk.backend.setting("visitor_real_name_required", true);
        sdk.start(1);
        screen = sdk.screen();
        // The visitor start opens the real-name screen directly, and its first page offers a
        // choice before the ID form appears.
        assertEquals(103, screen.get().getIntent().getIntExtra("real_name_type", 0));
        view("lg_real_name_select_verify").performClick();
        Host.waitFor("real-name page", () -> view("lg_real_name_id") != null);
        // The close button is hidden, so a visitor who must verify cannot dismiss the form.
        assertEquals(View.GONE, view("lg_real_name_close").getVisibility());
        submit(id("19900101"));
        Host.waitFor("verified", () -> screen.get().isFinishing());
        sdk.returnResult(screen);
        Host.waitFor("visitor login", () -> GameActivity.lastUser != null);
        assertEquals("guest", GameActivity.lastUser.loginType);
        // Two visitor login requests reach the backend over this whole flow.
        assertEquals(2, sdk.backend.count("/game_sdk/login/visitor"));
        assertTrue(GameActivity.lastUser.realNameValid && GameActivity.lastUser.isAdult);
        // Advancing the main looper by 61 minutes lets any delayed timer fire. A verified adult
        // must still get no anti-addiction entry in the results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        assertTrue(GameActivity.results.toString(), GameActivity.results.stream().noneMatch(r -> r.startsWith("anti-addiction")));
    }
}
