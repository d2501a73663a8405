/*
 * Robolectric tests of the payment path for a logged-in visitor. setUp starts the SDK with 1,
 * waits for the visitor login and marks that backend account real-name verified, and each test
 * then sets adult on that account before asking the SDK. checkPay and pay both clear answers and
 * wait for the first callback, so each call's result is checked on its own. pay drives the
 * MobileActivity pay screen by clicking confirm and handing the screen's result back to the game.
 * The billing outcome is switched with BillingService.setPaidForTest, which tearDown resets so a
 * paid order cannot leak into later tests.
 */
package com.ss.union.game.sdk;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.FailureCallback;

import game.GameActivity;
import game.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import support.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.Sdk.view;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private Sdk sdk;
    private BackendServer.Account visitor;
    private final List<String> answers = new ArrayList<>();
    /**
     * Shared by pay and the back-press test; each answer is stored as the code, a space and the
     * message, the form the assertions compare.
     */
    private final FailureCallback payCallback = (code, msg) -> answers.add(code + " " + msg);

    /** A visitor logs in; the server holds whether it is verified and adult. */
    @Before
    public void setUp() throws Exception {
        sdk = new Sdk().start(1);
        Host.waitFor("visitor login", () -> GameActivity.lastUser != null);
        visitor = sdk.backend.account(GameActivity.lastUser.userId);
        // Every test starts from a verified account and varies only adult;
        // onlyAVerifiedAdultMayPay shows that a change to these fields affects the next request.
        visitor.realNameValid = true;
    }

    @After
    public void tearDown() {
        billing.BillingService.setPaidForTest(false);
        sdk.stop();
    }

    private void checkPay() throws Exception {
        answers.clear();
        sdk.game.get().sdk().checkPaySupport((code, msg) -> answers.add(code + " " + msg));
        Host.waitFor("answer", () -> !answers.isEmpty());
    }

    private void pay() throws Exception {
        answers.clear();
        GameActivity game = sdk.game.get();
        game.sdk().pay(game, "gem_60", "60 宝石", 600, payCallback);
        ActivityController<MobileActivity> screen = sdk.screen();
        // The pay screen must be open with TYPE_PAY before confirm is clicked; returnResult then
        // passes the finished screen's result back to the game, which is what makes the callback
        // fire.
        assertEquals(MobileActivity.TYPE_PAY, screen.get().getIntent().getIntExtra("type", 0));
        view(screen, "lg_pay_confirm").performClick();
        sdk.returnResult(screen);
        Host.waitFor("pay result", () -> !answers.isEmpty());
    }

    @Test
    public void onlyAVerifiedAdultMayPay() throws Exception {
        visitor.adult = true;
        checkPay();
        assertEquals("[0 当前用户可支付]", answers.toString());
        visitor.adult = false;
        checkPay();
        assertEquals("[40102 未成年人不能充值]", answers.toString());
    }

    @Test
    public void aPaymentReturnsTheBillingAnswerAndABindStillWorksAfter() throws Exception {
        visitor.adult = true;
        pay();
        // Without setPaidForTest the billing answer is a user cancel with code 6001, yet the
        // backend still records exactly one order.
        assertEquals("[6001 1---用户取消支付]", answers.toString());
        assertEquals(1, sdk.backend.orders.size());

        // Binding after the payment checks that the pay flow left the SDK able to open the bind
        // page and report a login of type 2.
        GameActivity game = sdk.game.get();
        game.sdk().bindVisitor(game);
        ActivityController<MobileActivity> bind = sdk.screen();
        Host.waitFor("normal page", () -> view(bind, "lg_phone_input") != null);
        sdk.smsLogin(bind, "13900000001");
        Host.waitFor("bound", () -> bind.get().isFinishing());
        sdk.returnResult(bind);
        assertTrue(GameActivity.results.get(GameActivity.results.size() - 1).startsWith("login 2:"));
    }

    @Test
    public void backOnThePayScreenCancelsOnce() throws Exception {
        visitor.adult = true;
        GameActivity game = sdk.game.get();
        game.sdk().pay(game, "coin_pack_300", "300 金币", 1200, payCallback);
        ActivityController<MobileActivity> screen = sdk.screen();
        // Back on the pay screen gives -1004 instead of the 6001 of a billing cancel, and the
        // one-element list shows the callback fired only once.
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        sdk.returnResult(screen);
        Host.waitFor("pay result", () -> !answers.isEmpty());
        assertEquals("[-1004 1---用户取消支付]", answers.toString());
    }

    @Test
    public void aPaidOrderGivesCode0() throws Exception {
        visitor.adult = true;
        // Set before pay so that billing reports the order as paid, which the SDK passes on to the
        // game as code 0.
        billing.BillingService.setPaidForTest(true);
        pay();
        assertEquals("[0 1---支付成功]", answers.toString());
    }
}
