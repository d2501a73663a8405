package game;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game as a game starts: the backend stand-in, then the game's activity under
 * Robolectric, and prints what the SDK gave back. README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    @Test
    public void run() throws Exception {
        // The backend starts first and points LoginUrls at itself, so the SDK's first requests
        // during activity setup already go to it.
        BackendServer backend = Host.startBackend();
        try {
            Robolectric.buildActivity(GameActivity.class).setup();
            // Init is awaited before login, because login starts on the activity only once init
            // has finished.
            Host.waitFor("init", () -> GameActivity.results.contains("init success"));
            Host.waitFor("login", () -> GameActivity.lastUser != null);
            for (String result : GameActivity.results) {
                System.out.println("[game] " + result);
            }
            System.out.println("[game] server switches stored, config requests: " + backend.count("/game_sdk/config"));
        } finally {
            // Stopped in finally, so a timed-out wait still shuts the server down.
            backend.stop();
        }
    }
}
