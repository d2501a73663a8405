/*
 * Robolectric tests of binding a visitor to a phone number and of switching accounts, through
 * either the one-key page or the normal SMS page of MobileActivity. visitor starts the SDK with 1
 * and waits for the visitor login. The one-key tests then put the device number and carrier into
 * onekey system properties before opening the page. Results are checked through the last entry of
 * GameActivity.results, labelled login 2 after a bind and login 3 after a switch. The local
 * smsLogin finishes the page and returns its result to the game.
 */
package com.ss.union.login.sdk;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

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

import support.Sdk;

import static support.Sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SwitchBindTest {
    private Sdk sdk;

    @After
    public void tearDown() {
        // System properties outlive a test, so the number is cleared here to keep it from reaching
        // the next test.
        System.clearProperty("onekey.phone");
        sdk.stop();
    }

    private String visitor() throws Exception {
        sdk = new Sdk().start(1);
        Host.waitFor("visitor login", () -> GameActivity.lastUser != null);
        return GameActivity.lastUser.userId;
    }

    /** The normal page: number, SMS code, done. */
    private void smsLogin(ActivityController<MobileActivity> screen, String mobile) throws Exception {
        sdk.smsLogin(screen, mobile);
        Host.waitFor("done", () -> screen.get().isFinishing());
        sdk.returnResult(screen);
    }

    @Test
    public void aVisitorBindsTheDevicesNumberWithOneKey() throws Exception {
        String visitor = visitor();
        // Set after the visitor login and before bindVisitor, so that the one-key page opened by
        // the bind sees this number.
        System.setProperty("onekey.phone", "13900139000");
        System.setProperty("onekey.carrier", "china_mobile");
        GameActivity game = sdk.game.get();
        game.sdk().bindVisitor(game);
        ActivityController<MobileActivity> screen = sdk.screen();
        // The page shows the number masked: the first three and last four digits with four
        // asterisks between, so 13900139000 appears as 139****9000.
        Host.waitFor("number shown", () -> "139****9000".contentEquals(((android.widget.TextView) view(screen, "lg_one_key_phone")).getText()));
        view(screen, "lg_one_key_login").performClick();
        Host.waitFor("bound", () -> screen.get().isFinishing());
        sdk.returnResult(screen);
        // The bind keeps the visitor's user id and visitor nickname but reports the type as phone;
        // the backend account now holds the bound number.
        assertEquals("login 2: user " + visitor + " (phone) 游客" + visitor, GameActivity.results.get(GameActivity.results.size() - 1));
        assertEquals("13900139000", sdk.backend.account(visitor).mobile);
        assertEquals("成功绑定手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewAccountByOneKeySwitchGetsTheNicknameDialogBeforeTheGameHears() throws Exception {
        visitor();
        System.setProperty("onekey.phone", "18800001111");
        System.setProperty("onekey.carrier", "china_mobile");
        GameActivity game = sdk.game.get();
        // 18800001111 has no backend account, so the switch makes a new one, and that account must
        // get a nickname before the game is told.
        game.sdk().switchAccount(game);
        ActivityController<MobileActivity> screen = sdk.screen();
        Host.waitFor("number shown", () -> "188****1111".contentEquals(((android.widget.TextView) view(screen, "lg_one_key_phone")).getText()));
        view(screen, "lg_one_key_login").performClick();
        android.app.DialogFragment[] dialog = new android.app.DialogFragment[1];
        Host.waitFor("nickname dialog", () -> (dialog[0] = (android.app.DialogFragment) screen.get().getFragmentManager().findFragmentByTag("lg_main_dialog")) != null);
        // While the nickname dialog is open, the screen stays up and no login 3 result exists yet.
        assertTrue(!screen.get().isFinishing() && GameActivity.results.stream().noneMatch(result -> result.startsWith("login 3:")));
        ((EditText) dialog[0].getDialog().findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_input_nick_et"))).setText("晨曦微光");
        dialog[0].getDialog().findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_nick_name_confirm")).performClick();
        Host.waitFor("switched", () -> screen.get().isFinishing());
        sdk.returnResult(screen);
        // The new account's id is not known beforehand, so a pattern checks a numeric id with type
        // phone and the nickname that was entered.
        assertTrue(GameActivity.results.get(GameActivity.results.size() - 1).matches("login 3: user \\d+ \\(phone\\) 晨曦微光"));
    }

    @Test
    public void aVisitorBindsAnotherNumberThroughTheNormalPage() throws Exception {
        String visitor = visitor();
        GameActivity game = sdk.game.get();
        game.sdk().bindVisitor(game);
        ActivityController<MobileActivity> screen = sdk.screen();
        Host.waitFor("normal page", () -> view(screen, "lg_phone_input") != null);
        smsLogin(screen, "13700137000");
        // The bind keeps the visitor's id and gives it the new number.
        assertEquals(visitor, GameActivity.lastUser.userId);
        assertEquals("13700137000", GameActivity.lastUser.mobile);
        assertTrue(GameActivity.results.get(GameActivity.results.size() - 1).startsWith("login 2:"));
    }

    @Test
    public void aBindToANumberOfAnotherAccountFails() throws Exception {
        visitor();
        // The number already belongs to another account, so binding it must fail with 10130.
        sdk.backend.addAccount("cloud_phone", "13600136000", "别人");
        GameActivity game = sdk.game.get();
        game.sdk().bindVisitor(game);
        ActivityController<MobileActivity> screen = sdk.screen();
        Host.waitFor("normal page", () -> view(screen, "lg_phone_input") != null);
        smsLogin(screen, "13600136000");
        assertEquals("login failed 2: 10130 该手机号已绑定其他帐号", GameActivity.results.get(GameActivity.results.size() - 1));
    }

    @Test
    public void aPlayerSwitchesToAnotherAccountOrCancels() throws Exception {
        visitor();
        sdk.backend.addAccount("cloud_phone", "13500135000", "另一个");
        GameActivity game = sdk.game.get();
        game.sdk().switchAccount(game);
        ActivityController<MobileActivity> screen = sdk.screen();
        Host.waitFor("normal page", () -> view(screen, "lg_phone_input") != null);
        smsLogin(screen, "13500135000");
        assertEquals("13500135000", GameActivity.lastUser.mobile);
        assertTrue(GameActivity.results.get(GameActivity.results.size() - 1).endsWith("(cloud_phone) 另一个"));
        assertTrue(GameActivity.results.get(GameActivity.results.size() - 1).startsWith("login 3:"));

        // A second switch is cancelled with the page's back button, which the game hears as a type
        // 3 login failure with -1004.
        game.sdk().switchAccount(game);
        ActivityController<MobileActivity> again = sdk.screen();
        Host.waitFor("normal page", () -> view(again, "lg_login_back") != null);
        view(again, "lg_login_back").performClick();
        sdk.returnResult(again);
        assertTrue(GameActivity.results.get(GameActivity.results.size() - 1).startsWith("login failed 3: -1004"));
    }

    @Test
    public void switchingToTheNumberAlreadyLoggedInGoesToTheNormalPage() throws Exception {
        sdk = new Sdk();
        sdk.backend.addAccount("cloud_phone", "13400134000", "本人");
        sdk.start(2);
        ActivityController<MobileActivity> login = sdk.screen();
        smsLogin(login, "13400134000");
        // The one-key number equals the number just logged in; the switch then shows the normal
        // page with its send-code button.
        System.setProperty("onekey.phone", "13400134000");
        GameActivity game = sdk.game.get();
        game.sdk().switchAccount(game);
        ActivityController<MobileActivity> screen = sdk.screen();
        Host.waitFor("normal page", () -> view(screen, "lg_phone_input") != null);
        assertNotNull(view(screen, "lg_phone_send_code"));
    }
}
