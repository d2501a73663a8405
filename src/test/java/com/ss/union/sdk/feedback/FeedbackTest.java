package com.ss.union.sdk.feedback;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.feedback.picture.select.PicturePickerFragment;

import game.GameActivity;
import game.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import support.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private Sdk sdk;
    private final List<Boolean> closed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        sdk = new Sdk();
        // Two question types, so open() can wait for the grid to hold exactly two.
        sdk.backend.setting("feedback_types", new JSONArray().put("登录问题").put("支付问题"));
        sdk.start(1);
        Host.waitFor("visitor login", () -> GameActivity.lastUser != null);
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    private void open() throws Exception {
        GameActivity game = sdk.game.get();
        game.sdk().showFeedback(game, closed::add);
        Host.waitFor("question types", () -> {
            GridView grid = (GridView) view("id_user_feedback_question_types");
            return grid != null && grid.getAdapter().getCount() == 2;
        });
    }

    private DialogFragment dialog() {
        return (DialogFragment) sdk.game.get().getFragmentManager().findFragmentByTag("lg_main_dialog");
    }

    private View view(String id) {
        DialogFragment dialog = dialog();
        return dialog == null || dialog.getDialog() == null ? null
                : dialog.getDialog().findViewById(ResourceHelper.getInstance().getResourceId("id", id));
    }

    private void describe(String text) {
        GridView grid = (GridView) view("id_user_feedback_question_types");
        // Picks the first type, "登录问题", which the submit test expects.
        grid.getAdapter().getView(0, null, grid).performClick();
        ((EditText) view("id_user_feedback_question_desc")).setText(text);
    }

    private void attachPhoto() throws Exception {
        ViewGroup card = (ViewGroup) view("lg_feedback_card_add_photo");
        // The last child of the card is the add-photo control.
        card.getChildAt(card.getChildCount() - 1).performClick();
        Fragment picker = dialog().getChildFragmentManager().findFragmentByTag("PicturePickerFragment");
        File photo = new File(sdk.game.get().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // No system picker runs, so its result is handed straight to the picker fragment.
        picker.onActivityResult(2001, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        sdk.idle();
    }

    @Test
    public void aFeedbackWithAPhotoIsSubmittedAndTheCallbackHearsIt() throws Exception {
        open();
        describe("登录时一直提示网络错误");
        ((EditText) view("lg_feedback_et_input_phone")).setText("13000130000");
        attachPhoto();
        view("id_user_feedback_question_submit").performClick();
        Host.waitFor("submitted", () -> sdk.backend.feedbacks.size() == 1);
        JSONObject feedback = sdk.backend.feedbacks.get(0);
        assertEquals("登录问题", feedback.getString("question_type"));
        assertEquals("13000130000", feedback.getString("phone"));
        // The picture is uploaded first; the feedback carries the uploaded URL, not a local path.
        assertTrue(feedback.getString("pictures").startsWith(sdk.backend.baseUrl() + "/uploads/"));
        Host.waitFor("success page", () -> view("lg_feedback_submit_success_close") != null);
        view("lg_feedback_submit_success_close").performClick();
        sdk.idle();
        // The close callback hears true exactly once.
        assertEquals("[true]", closed.toString());
    }

    @Test
    public void aShortDescriptionIsRefusedAndNothingIsSent() throws Exception {
        open();
        // Three characters, under the ten-character minimum.
        describe("太短了");
        view("id_user_feedback_question_submit").performClick();
        assertEquals("问题描述不能少于10个字", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 51 characters, one past the 50-character maximum.
        describe(new String(new char[51]).replace('\0', '长'));
        view("id_user_feedback_question_submit").performClick();
        assertEquals("问题描述不能超过50个字", ShadowToast.getTextOfLatestToast());
        // Neither refused description was sent.
        assertEquals(0, sdk.backend.count("/game_sdk/feedback/submit"));
    }

    @Test
    public void anUnreadReplyShowsTheRedDotAndTheRecordsShowNewestFirst() throws Exception {
        sdk.backend.feedbacks.add(new JSONObject().put("id", "0").put("open_id", GameActivity.lastUser.openId)
                .put("question_type", "登录问题").put("description", "登录时一直提示网络错误")
                .put("unread_reply_count", 0).put("thread", new JSONArray()));
        // Only this record has an unread reply; it was added second and must be listed first.
        sdk.backend.feedbacks.add(new JSONObject().put("id", "1").put("open_id", GameActivity.lastUser.openId)
                .put("question_type", "支付问题").put("description", "充值没有到账怎么办呢")
                .put("unread_reply_count", 1).put("thread", new JSONArray().put(new JSONObject().put("from", "客服").put("text", "已补发"))));
        open();
        Host.waitFor("red dot", () -> view("lg_feedback_header_red_dot").getVisibility() == View.VISIBLE);
        view("lg_feedback_header_record").performClick();
        Host.waitFor("records", () -> {
            ListView list = (ListView) view("lg_feedback_record_list");
            return list != null && list.getAdapter().getCount() == 2;
        });
        ListView list = (ListView) view("lg_feedback_record_list");
        // The unread record is listed first, with the "[新回复]" prefix.
        assertTrue(((TextView) list.getAdapter().getView(0, null, list)).getText().toString().startsWith("[新回复] 支付问题"));
        assertTrue(((TextView) list.getAdapter().getView(1, null, list)).getText().toString().startsWith("登录问题"));
    }
}
