/*
 * Robolectric tests of the login flows against the fake backend. They cover an automatic visitor
 * login and the token login that follows it, the phone page with SMS codes, a revoked token, a
 * visitor refused for real name, a missing device id, a repeat login after the server changed the
 * token, and the adult tip dialog. Tests that start with 1 wait for GameActivity.lastUser. Tests
 * that start with 2 get the MobileActivity login screen from sdk.screen and drive it, and
 * loginOnPage finishes that screen and hands its result back. restart keeps the same backend, so
 * accounts and request counts carry across it.
 */
package com.ss.union.login.sdk;

import android.app.DialogFragment;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.article.base.AppData;

import game.GameActivity;
import game.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import support.Sdk;

import static support.Sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Sdk sdk;

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void aVisitorIsMadeOnFirstStartAndLoggedInByTokenNextTime() throws Exception {
        sdk = new Sdk().start(1);
        Host.waitFor("visitor login", () -> GameActivity.lastUser != null);
        // The visitor id is kept so that the token login after restart can be compared with it.
        String visitor = GameActivity.lastUser.userId;
        assertEquals("guest", GameActivity.lastUser.loginType);
        assertEquals(1, sdk.backend.count("/game_sdk/login/visitor"));

        // After restart the login must reuse the stored token: one auto-login request, still one
        // visitor request and still one account.
        sdk.restart(1);
        Host.waitFor("token login", () -> GameActivity.lastUser != null);
        assertEquals(visitor, GameActivity.lastUser.userId);
        assertEquals(1, sdk.backend.count("/game_sdk/login/auto"));
        assertEquals(1, sdk.backend.accountCount());
    }

    @Test
    public void thePhonePageLogsInWithTheSmsCode() throws Exception {
        sdk = new Sdk();
        // The account exists before start, so the SMS login reaches it with its nickname instead
        // of making a new account.
        sdk.backend.addAccount("cloud_phone", "13800138000", "老玩家");
        sdk.start(2);
        ActivityController<MobileActivity> screen = sdk.screen();
        ((EditText) view(screen, "lg_phone_input")).setText("13800138000");
        ((CheckBox) view(screen, "lg_phone_agree")).setChecked(true);
        // The number and the agreement box are set before the click; the wait then needs both the
        // code page and a code recorded by the backend for this number.
        view(screen, "lg_phone_send_code").performClick();
        Host.waitFor("code page", () -> view(screen, "lg_input_verify_code_edit_text") != null && sdk.backend.lastSmsCode("13800138000") != null);
        EditText code = view(screen, "lg_input_verify_code_edit_text");
        String right = sdk.backend.lastSmsCode("13800138000");
        // This picks a code that surely differs from the right one, 1111 if the right code is 0000
        // and 0000 otherwise; the backend's refusal must then show as a toast containing 1202.
        code.setText("0000".equals(right) ? "1111" : "0000");
        Host.waitFor("refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("1202"));
        code.setText(right);
        Host.waitFor("logged in", () -> screen.get().isFinishing());
        // The game hears the login only once the finished screen's result is returned to it.
        sdk.returnResult(screen);
        assertEquals("13800138000", GameActivity.lastUser.mobile);
        assertTrue(GameActivity.results.contains("login 1: user " + GameActivity.lastUser.userId + " (cloud_phone) 老玩家"));
    }

    @Test
    public void aRefusedTokenReopensTheLoginPage() throws Exception {
        sdk = new Sdk().start(1);
        Host.waitFor("visitor login", () -> GameActivity.lastUser != null);
        // Changing the token on the backend makes the saved token refused on restart.
        sdk.backend.account(GameActivity.lastUser.userId).token = "revoked";
        sdk.restart(1);
        ActivityController<MobileActivity> screen = sdk.screen();
        assertEquals(MobileActivity.TYPE_LOGIN, screen.get().getIntent().getIntExtra("type", 0));
        // The result list still holds one entry, so the refused token produced no further result
        // for the game, only the login page.
        assertTrue(GameActivity.results.toString(), GameActivity.results.size() == 1);
    }

    @Test
    public void aRefusedVisitorGoesToTheRealNamePage() throws Exception {
        sdk = new Sdk();
        sdk.backend.setting("visitor_real_name_required", true);
        sdk.start(1);
        ActivityController<MobileActivity> screen = sdk.screen();
        assertEquals(MobileActivity.TYPE_REAL_NAME, screen.get().getIntent().getIntExtra("type", 0));
        // The refused visitor's page must carry real_name_type 103, and the game has heard nothing
        // beyond init success.
        assertEquals(103, screen.get().getIntent().getIntExtra("real_name_type", 0));
        assertEquals("[init success]", GameActivity.results.toString());
    }

    @Test
    public void withoutADeviceIdLoginFailsWith25() throws Exception {
        sdk = new Sdk().start(1);
        Host.waitFor("visitor login", () -> GameActivity.lastUser != null);
        // The device id sits in a static field, so it is blanked by reflection and -1001 is sent
        // to the core's messageHandler. The third result, after the two heard at start, must then
        // be a login failure with -25.
        Field deviceId = com.bytedance.applog.a_2.class.getDeclaredField("deviceId");
        deviceId.setAccessible(true);
        deviceId.set(null, "");
        Field handler = GameSdkCore.class.getDeclaredField("messageHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(sdk.core())).sendEmptyMessage(-1001);
        Host.waitFor("failure", () -> GameActivity.results.size() == 3);
        assertTrue(GameActivity.results.get(2).startsWith("login failed 1: -25"));
    }

    /** The login page that a start in login mode 2 opens: a number, its code, and the game hears. */
    private void loginOnPage(String mobile) throws Exception {
        ActivityController<MobileActivity> screen = sdk.screen();
        sdk.smsLogin(screen, mobile);
        Host.waitFor("logged in", () -> screen.get().isFinishing());
        sdk.returnResult(screen);
    }

    @Test
    public void theSameAccountLoggingInAgainKeepsItsNewSession() throws Exception {
        sdk = new Sdk();
        backend.BackendServer.Account account = sdk.backend.addAccount("cloud_phone", "13812340000", "老玩家");
        sdk.start(2);
        loginOnPage("13812340000");
        // The server now holds a different token for this account; the second login on the page
        // must store that new token in AppData instead of keeping the old one.
        account.token = "changed-on-server";
        sdk.restart(2);
        loginOnPage("13812340000");
        assertEquals("changed-on-server", AppData.getInstance().getToken());
        List<String> answers = new ArrayList<>();
        sdk.game.get().sdk().checkPaySupport((code, msg) -> answers.add(code + " " + msg));
        Host.waitFor("answer", () -> !answers.isEmpty());
        // The account was never verified, so pay support is refused with 40101.
        assertEquals("[40101 未实名用户不能充值]", answers.toString());

        // Counted before restart because the earlier starts may already have sent auto-login
        // requests; exactly one more is expected, and it must carry the new token.
        int tokenLogins = sdk.backend.count("/game_sdk/login/auto");
        sdk.restart(2);
        Host.waitFor("token login", () -> GameActivity.lastUser != null);
        assertEquals(tokenLogins + 1, sdk.backend.count("/game_sdk/login/auto"));
        assertEquals("changed-on-server", GameActivity.lastUser.token);
    }

    @Test
    public void theAdultTipAfterAnSmsLoginShowsOnTheGame() throws Exception {
        sdk = new Sdk();
        backend.BackendServer.Account account = sdk.backend.addAccount("cloud_phone", "13812340001", "成年玩家");
        account.realNameValid = true;
        account.adult = true;
        sdk.start(2);
        loginOnPage("13812340001");
        // The tip is a DialogFragment on the game activity, not on the finished login screen,
        // found by the lg_main_dialog tag.
        DialogFragment tip = (DialogFragment) sdk.game.get().getFragmentManager().findFragmentByTag("lg_main_dialog");
        assertTrue(tip.getDialog().isShowing());
        TextView text = tip.getDialog().findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_common_dialog_description"));
        // Its description must match the lg_real_name_adult_dialog_text resource, looked up by
        // name like the view id.
        assertEquals(ResourceHelper.getInstance().getString("lg_real_name_adult_dialog_text"), text.getText().toString());
    }
}
