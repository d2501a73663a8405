/*
 * Robolectric tests of SDK start-up against the fake backend held by Sdk. They check that config
 * switches set on the backend before start reach ConfigManager, and that a refused config still
 * ends init with success but stores no switch. They also check that announces from the backend are
 * filtered by their rate, by the last show time saved in AnnounceRecordStore and, for update
 * announces, by the storage permission. Each test builds its own Sdk and seeds the backend or the
 * local records first, and only then calls start. The announce tests read the result from the
 * launch intent of the MobileActivity announce screen, not from its views.
 */
package com.ss.union.game.sdk;

import android.Manifest;
import android.content.Intent;
import android.text.format.DateUtils;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.sdk.common.record.AnnounceRecordStore;

import game.GameActivity;
import game.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import support.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private Sdk sdk;

    @After
    public void tearDown() {
        // sdk stays null if a test fails before assigning it, so this check keeps tearDown from
        // hiding the real failure behind a NullPointerException.
        if (sdk != null) {
            sdk.stop();
        }
    }

    @Test
    public void initStoresTheServerSwitchesAndTellsTheGame() throws Exception {
        sdk = new Sdk();
        sdk.backend.setting("real_name_enabled", true);
        sdk.backend.setting("minor_play_22_to_8", true);
        // The switches are set before start, and the assertions then expect exactly one config
        // request and exactly one result delivered to GameActivity.
        sdk.start(2);
        assertEquals(1, sdk.backend.count("/game_sdk/config"));
        assertTrue(ConfigManager.getInstance().isRealNameRequired());
        assertTrue(ConfigManager.getInstance().canMinorPlayIn22To8());
        assertTrue(GameSdk.isInitialized());
        assertEquals(1, GameActivity.results.size());
    }

    @Test
    public void aRefusedConfigStillEndsInitButStoresNoSwitch() throws Exception {
        sdk = new Sdk();
        // A non-zero configCode makes the backend refuse the config, so the real-name switch set
        // next must stay off while the game still hears init success.
        sdk.backend.configCode = 1;
        sdk.backend.setting("real_name_enabled", true);
        sdk.start(2);
        assertFalse(ConfigManager.getInstance().isRealNameRequired());
        assertTrue(GameActivity.results.contains("init success"));
    }

    @Test
    public void announcesPassByTheirRate() throws Exception {
        sdk = new Sdk();
        long now = System.currentTimeMillis();
        // Show times are saved before start so the announce filter can read them; ids 1 to 4 get a
        // past show time, while ids 5 and 6 get none.
        AnnounceRecordStore records = AnnounceRecordStore.getInstance(RuntimeEnvironment.getApplication());
        records.saveShowTime("1", now - DateUtils.DAY_IN_MILLIS);      // daily, shown yesterday: shows
        records.saveShowTime("2", now - 10 * DateUtils.DAY_IN_MILLIS); // once, shown before: never again
        records.saveShowTime("3", now - DateUtils.HOUR_IN_MILLIS);      // two-hourly, shown an hour ago
        records.saveShowTime("4", now - 3 * DateUtils.HOUR_IN_MILLIS);  // two-hourly, shown three hours ago
        for (int id = 1; id <= 6; id++) {
            // Rates by id: 1 gets rate 1, 2 gets rate 2 and 3 to 6 get rate 3; only id 6 is an
            // update announce. Id 3 was shown one hour ago and stays hidden, while id 4 was shown
            // three hours ago and passes, which gives [1, 4, 5].
            int rate = id <= 2 ? id : 3;
            int type = id == 6 ? AnnounceInfo.AnnounceType.UPDATE_VERSION.code : 1;
            sdk.backend.announces.add(new JSONObject().put("id", id).put("rate", rate).put("type", type).put("title", "t" + id));
        }
        sdk.start(2);
        // 5 was never shown; 6 is an update, which needs the storage permission the app lacks.
        assertEquals("[1, 4, 5]", waitForAnnounces().toString());
    }

    @Test
    public void anUpdateAnnounceShowsWithTheStoragePermission() throws Exception {
        sdk = new Sdk();
        // Granting WRITE_EXTERNAL_STORAGE on the shadow application is what separates this case
        // from the rate test; id 9 has no saved show time.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sdk.backend.announces.add(new JSONObject().put("id", 9).put("rate", 2)
                .put("type", AnnounceInfo.AnnounceType.UPDATE_VERSION.code).put("title", "update"));
        sdk.start(2);
        assertEquals("[9]", waitForAnnounces().toString());
    }

    private List<Long> shown;

    /**
     * Polls until shownAnnounces finds an announce launch; the lambda writes the list into the
     * field shown because it cannot assign a local, and the field carries the list back out.
     */
    private List<Long> waitForAnnounces() throws Exception {
        Host.waitFor("announces", () -> (shown = shownAnnounces()) != null);
        return shown;
    }

    private static List<Long> shownAnnounces() {
        Intent intent;
        // getNextStartedActivity consumes each recorded launch, so launches of other screens are
        // dropped while searching, and a later call only sees launches made after this one.
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (MobileActivity.class.getName().equals(intent.getComponent().getClassName())
                    && intent.getIntExtra("type", 0) == MobileActivity.TYPE_ANNOUNCE) {
                List<Long> ids = new ArrayList<>();
                for (Object info : intent.getParcelableArrayListExtra("announces")) {
                    ids.add(((AnnounceInfo) info).id);
                }
                return ids;
            }
        }
        // Null rather than an empty list means no announce screen has started yet, which keeps
        // waitFor polling.
        return null;
    }
}
