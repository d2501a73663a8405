package support;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import backend.BackendServer;

import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.gamecommon.util.ResourceHelper;

import game.GameActivity;
import game.Host;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.ss.union.login.sdk.activity.MobileActivity;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the SDK the way the example game does, on a fresh backend stand-in. The SDK keeps its
 * state in singletons, which outlive one test inside the JVM, so they are cleared first.
 */
public class Sdk {
    /**
     * Pairs of class name and static field; reset() sets boolean fields to false and all others to
     * null.
     */
    private static final String[][] SINGLETONS = {
            {"com.ss.union.game.sdk.GameSdkCore", "instance"},
            {"com.ss.union.sdk.article.base.AppData", "instance"},
            {"com.ss.union.sdk.antiaddiction.RealNameManager", "instance"},
            {"com.ss.union.sdk.init.report.EventReporter", "instance"},
            {"com.ss.union.sdk.common.record.AnnounceRecordStore", "instance"},
            {"com.ss.union.gamecommon.app.AppActivityManager", "instance"},
            {"com.ss.union.sdk.common.storage.EventStoreProvider", "store"},
            {"com.ss.union.gamecommon.applog.AppLogClient", "sender"},
            {"com.ss.union.game.sdk.CallbackRegistry", "initialized"},
            {"com.ss.union.game.sdk.CallbackRegistry", "initCallback"},
            {"com.ss.union.game.sdk.CallbackRegistry", "loginCallback"},
    };

    public final BackendServer backend;
    public ActivityController<GameActivity> game;

    public Sdk() throws Exception {
        // The device's clock and the SDK's own reading of the time agree, as on a device.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        reset();
        // Each Sdk starts with the privacy terms not yet agreed.
        GameActivity.privacyAgreed = false;
        backend = Host.startBackend();
        // The server's clock stands at noon of today, whatever the hour of the run, so that no
        // test meets the 22:00-8:00 limits unless it sets the hour itself.
        java.util.Calendar noon = java.util.Calendar.getInstance();
        // Only the hour is set; minutes and seconds keep their current values, so the server time
        // falls between 12:00 and 12:59.
        noon.set(java.util.Calendar.HOUR_OF_DAY, 12);
        backend.clockOffsetMillis = noon.getTimeInMillis() - System.currentTimeMillis();
    }

    /** The game's process ends and starts again: the SDK's memory goes, its saved data stays. */
    public Sdk restart(int loginMode) throws Exception {
        reset();
        return start(loginMode);
    }

    private static void reset() throws Exception {
        for (String[] singleton : SINGLETONS) {
            // A renamed or missing field makes getDeclaredField throw, so every test fails here at
            // once; the fields must be static, since set is given no instance.
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        // The test game's own statics are cleared too, so results and the user do not leak between
        // tests.
        GameActivity.results.clear();
        GameActivity.debug = false;
        GameActivity.lastUser = null;
    }

    /** The game starts and the SDK reports init. */
    public Sdk start(int loginMode) throws Exception {
        GameActivity.loginMode = loginMode;
        // setup() creates, starts and resumes the activity; start returns only after the SDK
        // reported "init success".
        game = Robolectric.buildActivity(GameActivity.class).setup();
        Host.waitFor("init", () -> GameActivity.results.contains("init success"));
        return this;
    }

    /** The SDK screen the game's activity started last, created and shown. */
    public ActivityController<MobileActivity> screen() throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // An array holds the result because a lambda cannot assign a local; each call takes the
        // next screen started for a result.
        Host.waitFor("an SDK screen", () -> (started[0] = shadowOf(game.get()).getNextStartedActivityForResult()) != null);
        // Kept for returnResult, which needs the requestCode extra of the intent that started this
        // screen.
        lastRequest = started[0];
        return Robolectric.buildActivity(MobileActivity.class, started[0].intent).setup();
    }

    /** The login page: a number, its SMS code, and the page is done. */
    public void smsLogin(ActivityController<MobileActivity> screen, String mobile) throws Exception {
        ((EditText) view(screen, "lg_phone_input")).setText(mobile);
        ((CheckBox) view(screen, "lg_phone_agree")).setChecked(true);
        view(screen, "lg_phone_send_code").performClick();
        Host.waitFor("code page", () -> view(screen, "lg_input_verify_code_edit_text") != null && backend.lastSmsCode(mobile) != null);
        ((EditText) view(screen, "lg_input_verify_code_edit_text")).setText(backend.lastSmsCode(mobile));
    }

    public static <T extends View> T view(ActivityController<MobileActivity> screen, String id) {
        return screen.get().findViewById(ResourceHelper.getInstance().getResourceId("id", id));
    }

    /**
     * The screen finished: its result goes back to the part of the game's activity that asked for
     * it, as Android does (Robolectric's own lookup by intent can't tell two SDK screens apart).
     */
    public void returnResult(ActivityController<MobileActivity> screen) {
        ShadowActivity shadow = shadowOf(screen.get());
        // The requestCode comes from the starting intent's extra, 0 if it has none.
        game.get().getFragmentManager().findFragmentByTag("lg_result_launcher").onActivityResult(
                lastRequest.intent.getIntExtra("requestCode", 0), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    private ShadowActivity.IntentForResult lastRequest;

    public GameSdkCore core() {
        return GameSdkCore.getInstance();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void stop() {
        backend.stop();
    }
}
