/*
 * Checks the network bridge module's POST, GET and unencoded GET against a local server, their
 * answers for an error status and malformed URLs, and the network status reported for WiFi, mobile
 * and no active network. The call helper sends one request with a recorder, waits until the
 * callback fires and returns its map, so each assertion reads success, HTTPStatus and responseObj
 * from that map.
 */
package fm.fanfan.podcast.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.react.bridge.WritableNativeMap;
import com.sun.net.httpserver.HttpServer;

import fm.fanfan.podcast.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    private static Map<String, Object> call(java.util.function.Consumer<TestApp.Recorder> request) {
        TestApp.Recorder recorder = new TestApp.Recorder();
        request.accept(recorder);
        // Idles the main looper while waiting, for up to 10 s, then fails.
        TestApp.waitUntil(() -> recorder.last() != null, 10000);
        return ((WritableNativeMap) recorder.last()[0]).toHashMap();
    }

    private static HttpServer server() throws Exception {
        HttpServer server = TestApp.startServer();
        server.createContext("/", exchange -> {
            // Speaks the encryption stand-in's encoding: Base64 of the UTF-8 text, both ways.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // /post answers with the decoded request body wrapped as the got field; every other
            // path answers {"a":1}.
            String path = exchange.getRequestURI().getPath();
            String text = path.equals("/post")
                    ? "{\"got\":" + new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8) + "}"
                    : "{\"a\":1}";
            // Only /plain goes back unencoded; /missing returns status 404 with the same encoded
            // body.
            byte[] out = (path.equals("/plain") ? text
                    : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))).getBytes();
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        return server;
    }

    @Test
    public void postGetAndPlainGetReachJs() throws Exception {
        TestApp.launch();
        NetworkManager module = TestApp.module(NetworkManager.class);
        HttpServer server = server();
        try {
            // The server must decode {"b":2} as sent, and the reply must come back as that body
            // wrapped in got.
            Map<String, Object> post = call(r -> module.POST(TestApp.url(server, "/post"), "{\"b\":2}", 5, true, r));
            assertEquals(1.0, post.get("success"));
            assertEquals(200.0, post.get("HTTPStatus"));
            assertEquals("{\"got\":{\"b\":2}}", post.get("responseObj"));
            assertEquals("{\"a\":1}", call(r -> module.GET(TestApp.url(server, "/get"), 5, true, r)).get("responseObj"));
            // GETURLNoEncryption must hand back the raw text from /plain as is.
            assertEquals("{\"a\":1}", call(r -> module.GETURLNoEncryption(TestApp.url(server, "/plain"), 5, r)).get("responseObj"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void errorStatusAndBadUrl() throws Exception {
        TestApp.launch();
        NetworkManager module = TestApp.module(NetworkManager.class);
        HttpServer server = server();
        try {
            Map<String, Object> post = call(r -> module.POST(TestApp.url(server, "/missing"), "{}", 5, true, r));
            Map<String, Object> get = call(r -> module.GET(TestApp.url(server, "/missing"), 5, true, r));
            // A 404 still counts as success 1 with the status passed on, but no responseObj is
            // given.
            for (Map<String, Object> map : new Map[] {post, get}) {
                assertEquals(1.0, map.get("success"));
                assertEquals(404.0, map.get("HTTPStatus"));
                assertFalse(map.containsKey("responseObj"));
            }
            // An ftp URL and a URL without a scheme both give success -1.
            assertEquals(-1.0, call(r -> module.POST("ftp://127.0.0.1/x", "{}", 5, true, r)).get("success"));
            assertEquals(-1.0, call(r -> module.GETURLNoEncryption("127.0.0.1/x", 5, r)).get("success"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void networkStatusFollowsActiveNetwork() {
        TestApp.launch();
        NetworkManager module = TestApp.module(NetworkManager.class);
        ConnectivityManager cm = (ConnectivityManager) TestApp.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each case pairs a network type with the expected status; -1 means no active network at
        // all.
        int[][] cases = {{ConnectivityManager.TYPE_WIFI, 1}, {ConnectivityManager.TYPE_MOBILE, 2}, {-1, 0}};
        for (int[] c : cases) {
            // A case below zero sets no active network info, otherwise a connected network of that
            // type.
            shadowOf(cm).setActiveNetworkInfo(c[0] < 0 ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, c[0], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals((double) c[1], call(module::getNetworkStatus).get("status"));
        }
    }
}
