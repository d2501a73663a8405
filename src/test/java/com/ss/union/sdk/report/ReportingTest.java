/*
 * Checks what the SDK reports to the backend. It covers the fields and app header of normal
 * events, debug events sent only when the game's debug flag is set, and events stored while the
 * backend is down and uploaded in one batch at the next start. It also checks the SDK version
 * dialog. event() is the shared lookup over received events, and tests wait on it because
 * reporting is asynchronous.
 */
package com.ss.union.sdk.report;

import android.app.DialogFragment;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.util.EventLogger;

import game.GameActivity;
import game.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import support.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
    private Sdk sdk;

    @After
    public void tearDown() {
        sdk.stop();
    }

    /**
     * Returns the first received event whose label or sub_category equals the text, or null.
     * optString gives "" for missing keys, so a missing field never matches a non-empty label.
     */
    private JSONObject event(String label) {
        for (JSONObject event : sdk.backend.events) {
            if (label.equals(event.optString("label")) || label.equals(event.optString("sub_category"))) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void eventsArriveWithTheAppsHeader() throws Exception {
        sdk = new Sdk().start(1);
        // Starting alone is enough to produce the show_login_tips event.
        Host.waitFor("login event", () -> event("show_login_tips") != null);
        JSONObject login = event("show_login_tips");
        assertEquals("umeng", login.getString("category"));
        assertEquals("Light_GAME", login.getString("tag"));
        assertEquals("welcome_tips", login.getString("event_type_value"));
        // The header of the most recent report request.
        JSONObject header = sdk.backend.reportHeaders.get(sdk.backend.reportHeaders.size() - 1);
        assertEquals(sdk.game.get().getPackageName(), header.getString("package"));
        assertEquals("demo_channel", header.getString("channel"));
        assertEquals("lg_demo", header.getString("local_app_id"));
        assertEquals("lg_sdk", header.getString("sdk_type"));

        EventLogger.logLightEvent("ohayoo_sdk_test", Collections.singletonMap("step", "one"));
        Host.waitFor("light event", () -> event("ohayoo_sdk_test") != null);
        // The map parameter arrives serialized as a JSON string in event_value.
        assertEquals("{\"step\":\"one\"}", event("ohayoo_sdk_test").getString("event_value"));
        EventLogger.logEvent("Light_GAME", "", "dropped");
        EventLogger.logDebugEvent("account", "debug_only", null);
        // The test waits for this later marker before asserting that the debug event, logged
        // earlier with debug off, never arrived.
        EventLogger.logEvent("Light_GAME", "marker", "last");
        Host.waitFor("marker", () -> event("marker") != null);
        assertEquals(null, event("debug_only"));
    }

    @Test
    public void debugEventsAreSentOnlyInDebugMode() throws Exception {
        sdk = new Sdk();
        // The debug flag is set before start.
        GameActivity.debug = true;
        sdk.start(1);
        EventLogger.logDebugEvent("account", "debug_only", Collections.<String, Object>singletonMap("status", 1));
        Host.waitFor("debug event", () -> event("debug_only") != null);
        // Debug events carry the GAME_DEBUG tag and their map as a nested params object.
        assertEquals("GAME_DEBUG", event("debug_only").getString("tag"));
        assertEquals(1, event("debug_only").getJSONObject("params").getInt("status"));
    }

    @Test
    public void eventsThatCouldNotBeReportedAreUploadedOnceAtTheNextStart() throws Exception {
        sdk = new Sdk().start(2);
        // With the backend stopped, reporting fails and the event must be kept in the
        // lg_app_log_events preferences, under events, as a JSON array.
        sdk.backend.stop();
        EventLogger.logEvent("Light_GAME", "offline_event", "kept");
        Host.waitFor("stored", () -> sdk.game.get().getSharedPreferences("lg_app_log_events", 0)
                .getString("events", "[]").contains("offline_event"));

        sdk.stop();
        // A new harness sends the stored list in exactly one app_log request. The list is then
        // reset to "[]", so it is not uploaded again.
        sdk = new Sdk().start(2);
        Host.waitFor("batch", () -> sdk.backend.count("/game_sdk/app_log") == 1 && event("offline_event") != null);
        assertEquals("[]", sdk.game.get().getSharedPreferences("lg_app_log_events", 0).getString("events", "[]"));
    }

    @Test
    public void theVersionPageShowsTheAdSdkVersion() throws Exception {
        sdk = new Sdk().start(2);
        GameActivity game = sdk.game.get();
        game.sdk().showSdkVersion(game);
        // The version dialog is already attached right after the call, under the same
        // lg_main_dialog tag.
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("lg_main_dialog");
        TextView content = dialog.getDialog().findViewById(ResourceHelper.getInstance().getResourceId("id", "id_lg_fragment_sdk_version_content"));
        assertTrue(content.getText().toString().startsWith("穿山甲：stand-in"));
    }
}
