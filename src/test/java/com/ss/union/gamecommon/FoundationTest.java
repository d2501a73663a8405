/*
 * Robolectric tests of low-level pieces: HttpUtils posting to a local JDK HttpServer, cookie
 * capture through CookieUtils, ResourceHelper lookups by name and MessageHandler delivery on the
 * main looper. The server answers by path. /ok gets message success with data, /refused gets
 * message error with an error code and message inside data, and any other path gets a bare busy
 * message; every reply carries two Set-Cookie headers. post turns the asynchronous callback into a
 * blocking call that returns either the response string or the HttpError. The SDK is started
 * before the server in setUp.
 */
package com.ss.union.gamecommon;

import android.os.Looper;
import android.os.Message;

import com.ss.android.cookie.CookieUtils;
import com.ss.union.gamecommon.net.HttpCallback;
import com.ss.union.gamecommon.net.HttpError;
import com.ss.union.gamecommon.net.HttpUtils;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.sun.net.httpserver.HttpServer;

import game.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import support.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    private Sdk sdk;
    private HttpServer replies;

    @Before
    public void setUp() throws Exception {
        sdk = new Sdk().start(2);
        // Port 0 lets the system pick a free port, which the test reads back through getAddress; a
        // backlog of 0 takes the system default.
        replies = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        replies.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.equals("/ok") ? "{\"message\":\"success\",\"data\":{\"x\":1}}"
                    : path.equals("/refused") ? "{\"message\":\"error\",\"data\":{\"error_code\":1202,\"error_msg\":\"wrong code\"}}"
                    : "{\"message\":\"busy\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Two separate Set-Cookie headers let the test check that both cookies are kept, not
            // only the last one.
            exchange.getResponseHeaders().add("Set-Cookie", "a=1; Path=/");
            exchange.getResponseHeaders().add("Set-Cookie", "b=2; Path=/");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        replies.start();
    }

    @After
    public void tearDown() {
        replies.stop(0);
        sdk.stop();
    }

    private Object post(String url) throws Exception {
        // An AtomicReference is used because the callback may run on another thread; null means no
        // answer yet, so waitFor polls until either callback has stored something.
        AtomicReference<Object> answer = new AtomicReference<>();
        HttpUtils.getInstance().postFormAsync(url, null, new HttpCallback() {
            @Override
            public void onFailure(HttpError error) {
                answer.set(error);
            }

            @Override
            public void onSuccess(String response) {
                answer.set(response);
            }
        });
        Host.waitFor(url, () -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void httpSuccessGivesTheBodyAndFailuresCarryANonZeroCode() throws Exception {
        String base = "http://127.0.0.1:" + replies.getAddress().getPort();
        assertTrue(((String) post(base + "/ok")).contains("\"x\":1"));
        String cookies = CookieUtils.parseCookies(base + "/ok").get("Cookie");
        // The cookie string doubles as the failure message, so a miss shows what was actually
        // stored for the URL.
        assertTrue(cookies, cookies.contains("a=1") && cookies.contains("b=2"));

        // For /refused the error code and message come from the error_code and error_msg fields
        // inside data, so 1202 and "wrong code" must surface on the HttpError.
        HttpError refused = (HttpError) post(base + "/refused");
        assertEquals(1202, refused.getCode());
        assertEquals("wrong code", refused.getMessage());

        HttpError unknown = (HttpError) post(base + "/other");
        // The busy reply has no error code, so the test only requires some non-zero code together
        // with the server's message.
        assertNotEquals(0, unknown.getCode());
        assertEquals("busy", unknown.getMessage());

        // The port is read before the server stops, so the next post targets that same port, now
        // closed, and the connection failure must also give a non-zero code.
        int closedPort = replies.getAddress().getPort();
        replies.stop(0);
        HttpError offline = (HttpError) post("http://127.0.0.1:" + closedPort + "/ok");
        assertNotEquals(0, offline.getCode());
    }

    @Test
    public void resourcesAreFoundByName() {
        assertNotEquals(0, ResourceHelper.getInstance().getLayoutId("lg_fragment_activity"));
        assertEquals("返回", ResourceHelper.getInstance().getString("lg_back"));
        // An unknown name gives 0, the Android value for no resource.
        assertEquals(0, ResourceHelper.getInstance().getIdentifier("layout", "no_such_layout"));
    }

    @Test
    public void aHandlerDeliversToItsOwner() {
        AtomicReference<Integer> got = new AtomicReference<>();
        MessageHandler.Callback owner = msg -> got.set(msg.what);
        MessageHandler handler = new MessageHandler(Looper.getMainLooper(), owner);
        handler.sendEmptyMessage(42);
        // Still null right after sending, because the message waits in the queue until the looper
        // runs it, which idle forces.
        assertNull(got.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(42), got.get());
    }
}
