/*
 * Robolectric tests of the nickname dialog that a new phone account meets after its SMS login.
 * Before each test the SDK starts with 2, logs in a number that has no account, and waits for the
 * dialog. The dialog is a DialogFragment tagged lg_main_dialog on the login screen, and dialogView
 * finds its views by resource name, returning null until the fragment and its window exist.
 * lastToast reads the text from the toast's own view. The tests cover a random name, local checks
 * made before any request, input length limits, and refusal of a name already taken.
 */
package com.ss.union.login.sdk.module.user;

import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.activity.MobileActivity;

import game.GameActivity;
import game.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import support.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NicknameTest {
    private static final String MOBILE = "13300133000";
    private Sdk sdk;
    private ActivityController<MobileActivity> screen;

    /**
     * Resource ids are looked up by name at run time through ResourceHelper, so 0 means the name
     * is absent.
     */
    private static int id(String name) {
        return ResourceHelper.getInstance().getResourceId("id", name);
    }

    /** A new phone account logs in on the login page and the nickname dialog opens. */
    @Before
    public void logInWithoutNickname() throws Exception {
        sdk = new Sdk().start(2);
        screen = sdk.screen();
        sdk.smsLogin(screen, MOBILE);
        Host.waitFor("nickname dialog", () -> dialogView("lg_input_nick_et") != null);
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    private View dialogView(String name) {
        Fragment dialog = screen.get().getFragmentManager().findFragmentByTag("lg_main_dialog");
        // Each step yields null when the fragment or its dialog is missing, so waitFor can poll
        // this before the dialog is built.
        Dialog window = dialog == null ? null : ((android.app.DialogFragment) dialog).getDialog();
        return window == null ? null : window.findViewById(id(name));
    }

    private String lastToast() {
        // Null means no toast has shown yet; otherwise the text view is looked up inside the
        // toast's view.
        View toast = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        return toast == null ? null : ((TextView) toast.findViewById(id("lg_common_toast_content"))).getText().toString();
    }

    @Test
    public void aRandomNameCompletesTheLogin() throws Exception {
        dialogView("lg_nick_name_random_btn").performClick();
        EditText input = (EditText) dialogView("lg_input_nick_et");
        // The random name arrives asynchronously, so the test waits for non-empty input before
        // reading it.
        Host.waitFor("random name", () -> input.getText().length() > 0);
        String name = input.getText().toString();
        dialogView("lg_nick_name_confirm").performClick();
        Host.waitFor("login done", () -> screen.get().isFinishing());
        sdk.returnResult(screen);
        assertEquals(name, GameActivity.lastUser.nickname);
        // The chosen name must reach both the game's user and the backend account, followed by a
        // success toast.
        assertEquals(name, sdk.backend.accountByMobile(MOBILE).nickname);
        assertEquals("修改成功", lastToast());
    }

    @Test
    public void namesAreCheckedBeforeAnythingIsSent() throws Exception {
        EditText input = (EditText) dialogView("lg_input_nick_et");
        input.setText("");
        // The confirm button is enabled by hand so that the click reaches the empty-name check.
        dialogView("lg_nick_name_confirm").setEnabled(true);
        dialogView("lg_nick_name_confirm").performClick();
        assertEquals("昵称不能为空", lastToast());
        input.setText("bad name!");
        dialogView("lg_nick_name_confirm").performClick();
        assertEquals("昵称只能包含中文、字母和数字", lastToast());
        // No update request was sent for either bad name, so both were rejected on the device.
        assertEquals(0, sdk.backend.count("/game_sdk/nickname/update"));

        input.setText("一二三四五六七八");
        // The input caps length: 8 Chinese characters are cut to 7, and 16 letters are cut to 14.
        assertEquals("一二三四五六七", input.getText().toString());
        input.setText("abcdefghijklmnop");
        assertEquals("abcdefghijklmn", input.getText().toString());
    }

    @Test
    public void aTakenNameIsRefusedAndTheDialogStays() throws Exception {
        // Another account holds this nickname, so the backend refuses it; the dialog must stay
        // shown and the screen stay open.
        sdk.backend.addAccount("guest", "", "已占用");
        ((EditText) dialogView("lg_input_nick_et")).setText("已占用");
        dialogView("lg_nick_name_confirm").performClick();
        Host.waitFor("refusal", () -> "昵称已被占用".equals(lastToast()));
        assertFalse(screen.get().isFinishing());
        assertTrue(dialogView("lg_input_nick_et").isShown());
    }
}
