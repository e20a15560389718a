/*
 * Drives the download bridge module against a local HTTP server whose bodies are generated per
 * path and can be paced or held mid-transfer. Each test queues items, then checks the downloading
 * list as a compact key-plus-status string, the events that reached JS, the downloaded list and
 * the files left on disk. In these assertions status 1 marks the running item, 2 a waiting one, 3
 * a paused one, 4 a failed one and 5 a downloaded one. setUp empties the queue first, and tearDown
 * releases held bodies before stopping the server.
 */
package fm.fanfan.podcast.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.sun.net.httpserver.HttpServer;

import fm.fanfan.podcast.MainApplication;
import fm.fanfan.podcast.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * 16 KiB per server write; 10 * CHUNK is 163840 bytes.
     */
    private static final int CHUNK = 16 * 1024;

    private final Map<String, byte[]> bodies = new HashMap<>();
    /**
     * Held bodies block on this after each chunk until tearDown counts it down, or 20 s pass, so
     * an item can stay mid-download for the whole test.
     */
    private final CountDownLatch hold = new CountDownLatch(1);
    private HttpServer server;
    private DownloadManager dl;

    @Before
    public void setUp() throws Exception {
        TestApp.launch();
        server = TestApp.startServer();
        dl = TestApp.module(DownloadManager.class);
        // The download singleton and its store outlive a test: start from an empty queue.
        dl.stopAllDownloading();
        WritableNativeArray keys = new WritableNativeArray();
        // Collects every queued key so that one delete call removes them all.
        for (Map<String, Object> item : list(r -> dl.getDownloadingList(r))) {
            keys.pushString((String) item.get("key"));
        }
        dl.deleteDownloadingList(keys);
        TestApp.idle();
    }

    @After
    public void tearDown() {
        // Releases any handler still held on the latch before the server stops.
        hold.countDown();
        server.stop(0);
    }

    /** the first item starts, the rest wait; each finished file is patched into the cache and the next starts. */
    @Test
    public void queuedDownloadsEndPatchedInTheCacheOneAfterAnother() throws Exception {
        // one takes about 10 chunks times 200 ms, near 2 s, so progress has time to be reported;
        // two fits in a single write.
        serve("/one.mp3", 10 * CHUNK, 200, false);
        serve("/two.mp3", 3000, 0, false);
        long start = System.currentTimeMillis();
        dl.addDownloadingList(array(item("one"), item("two")));

        assertEquals("one", map(last("downloadItemChanged").get("currentItem")).get("key"));
        assertEquals(2.0, last("downloadCountChanged").get("count"));
        // Right after adding, one is running and two waits.
        assertEquals("one1 two2", states());
        TestApp.waitUntil(() -> list(r -> dl.getDownloadedList(r)).size() == 2, 20000);
        long took = System.currentTimeMillis() - start;

        int progress = 0;
        for (Object data : TestApp.events("downloadProgressChanged")) {
            Map<String, Object> event = ((ReadableMap) data).toHashMap();
            progress += "one".equals(event.get("key")) ? 1 : 0;
        }
        // Progress events for one are limited to about one per second: a run of 2.4 s allows at
        // most 3.
        assertTrue(progress >= 1 && progress <= took / 1000 + 1);
        List<Map<String, Object>> cached = list(r -> dl.getDownloadedList(r));
        assertEquals("one", cached.get(0).get("key"));
        assertEquals(5.0, cached.get(0).get("status"));
        assertEquals((double) (10 * CHUNK), cached.get(0).get("totalBytes"));
        for (Map<String, Object> item : cached) {
            File file = new File((String) item.get("cachePath"));
            assertEquals("fanDLoad", file.getParentFile().getName());
            // The bytes on disk must be the served body XORed with a one-byte key, as
            // assertPatched checks.
            assertPatched(bodies.get("/" + item.get("key") + ".mp3"), file);
            // No copy of the file may be left in the transform directory beside fanDLoad.
            assertFalse(new File(file.getParentFile().getParent(), "transform/" + file.getName()).exists());
        }
        Map<String, Object> switched = last("downloadItemChanged");
        assertEquals("two", map(switched.get("preItem")).get("key"));
        // The last switch leaves two with nothing current, as the queue is empty.
        assertNull(switched.get("currentItem"));
        assertEquals(0.0, last("downloadCountChanged").get("count"));
        assertEquals("", states());
        // A finished item has no downloading row, so its status reads 0.
        assertEquals(0.0, status("one"));

        dl.deleteDownloadedList(array("one"));
        assertEquals(1, list(r -> dl.getDownloadedList(r)).size());
        // Deleting a downloaded item removes its file as well as its row.
        assertFalse(new File((String) cached.get(0).get("cachePath")).exists());
        dl.deleteDownloadedList(array("two"));

        // Network changes reach JS through the callback the module registered once JS enabled them.
        TestApp.module(SkipManager.class).reactViewDidInit();
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            // Reports a lost network to every callback registered with the shadow connectivity
            // manager; JS must then get status 0.
            callback.onLost(null);
        }
        assertEquals(0.0, last("networkStatusChanged").get("status"));
    }

    /** Stop, start, stop-all with recovery, start-all, and a restart that reloads the queue as paused. */
    @Test
    public void queueStatesFollowStopStartRecoveryAndRestart() {
        for (String key : new String[]{"a", "b", "c"}) {
            // Held bodies keep each item mid-transfer, so the states change only through the calls
            // below.
            serve("/" + key + ".mp3", 4 * CHUNK, 0, true);
        }
        dl.addDownloadingList(array(item("a"), item("b"), item("c")));
        // Stopping b while it still waits leaves every state as it was.
        dl.stopDownloadingItem("b");
        assertEquals("a1 b2 c2", states());
        // Given as A, the key still reaches item a: a pauses and b, next in order, starts.
        dl.stopDownloadingItem("A");
        assertEquals("a3 b1 c2", states());
        // Restarting a takes over from b, which goes back to waiting, as the downloadItemChanged
        // event shows.
        dl.startDownloadingItem("a");
        assertEquals("a1 b2 c2", states());
        Map<String, Object> switched = last("downloadItemChanged");
        assertEquals("b", map(switched.get("preItem")).get("key"));
        assertEquals(2.0, map(switched.get("preItem")).get("status"));
        assertEquals(1.0, status("a"));

        TestApp.Recorder hasCached = new TestApp.Recorder();
        // Passing true reports a stored queue and, as the next assertion shows, leaves every row
        // paused.
        dl.hasDownloadingCacheList(true, hasCached);
        assertEquals(true, ((ReadableMap) hasCached.last()[0]).getBoolean("hasCached"));
        assertEquals("a3 b3 c3", states());
        assertEquals(3.0, status("c"));
        // Recovery after that query brings back the running and waiting states.
        dl.recoveryDownload();
        assertEquals("a1 b2 c2", states());
        dl.stopAllDownloading();
        assertEquals("a3 b3 c3", states());
        // After stop-all and a query with false, recovery leaves every row paused.
        dl.hasDownloadingCacheList(false, hasCached);
        assertEquals(false, ((ReadableMap) hasCached.last()[0]).getBoolean("hasCached"));
        dl.recoveryDownload();
        assertEquals("a3 b3 c3", states());
        dl.startAllDownloading();
        assertEquals("a1 b2 c2", states());
        TestApp.idle();

        // The process ends mid-download: the task stops and the rows stay queued.
        fm.fanfan.podcast.module.download.DownloadManager.getInstance().waitDownload("a");
        TestApp.forget(fm.fanfan.podcast.module.download.DownloadManager.class);
        assertEquals("a3 b3 c3", states());
        // Deleting two of the three keys leaves b, and a deleted key reads status 0.
        dl.deleteDownloadingList(array("a", "c"));
        assertEquals("b3", states());
        assertEquals(0.0, status("a"));
    }

    /** Start-all while a later item downloads pauses that item, so its end is not taken for the first. */
    @Test
    public void startAllPausesTheRunningLaterItem() throws Exception {
        // a is held after its first chunk; b sends 2 chunks with a 300 ms pause after each, so it
        // would end in about 600 ms.
        serve("/a.mp3", 4 * CHUNK, 0, true);
        serve("/b.mp3", 2 * CHUNK, 300, false);
        dl.addDownloadingList(array(item("a"), item("b")));
        dl.stopDownloadingItem("a");
        dl.startAllDownloading();
        // Idles for 2 s, longer than b needs, so an unpaused b would have finished.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            TestApp.idle();
        }
        assertEquals("a1 b2", states());
        // Nothing was recorded as downloaded during the wait.
        assertTrue(list(r -> dl.getDownloadedList(r)).isEmpty());
        dl.stopAllDownloading();
    }

    /** A failing URL is marked failed 1.5 s later and the next item downloads. */
    @Test
    public void failedDownloadIsMarkedAfterTheWaitAndTheNextStarts() {
        serve("/good.mp3", 2000, 0, false);
        WritableNativeMap bad = item("bad");
        // No context serves /missing.mp3, so this item's request fails.
        bad.putString("url", TestApp.url(server, "/missing.mp3"));
        long start = System.currentTimeMillis();
        dl.addDownloadingList(array(bad, item("good")));
        TestApp.waitUntil(() -> switchedFrom("bad") != null, 10000);

        // At least 1500 ms passed before the switch away from bad.
        assertTrue(System.currentTimeMillis() - start >= 1500);
        Map<String, Object> switched = switchedFrom("bad");
        assertEquals(4.0, map(switched.get("preItem")).get("status"));
        assertEquals("good", map(switched.get("currentItem")).get("key"));
        // Once good finishes, only the failed row remains, with status 4.
        TestApp.waitUntil(() -> states().equals("bad4"), 10000);
        assertEquals("good", list(r -> dl.getDownloadedList(r)).get(0).get("key"));
        dl.deleteDownloadedList(array("good"));
    }

    /** Serves size bytes in chunks, pausing between them; a held body stops after its first chunk. */
    private void serve(String path, int size, long pauseMillis, boolean held) {
        // Fills the body from the index and the path length, so bytes vary along the body and a
        // misplaced or unpatched byte shows in assertPatched.
        byte[] body = new byte[size];
        for (int i = 0; i < size; i++) {
            body[i] = (byte) (i * 31 + path.length());
        }
        bodies.put(path, body);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, size);
            try (OutputStream out = exchange.getResponseBody()) {
                // Writes CHUNK bytes at a time with a shorter last piece; 3000 bytes go as one
                // write of 3000.
                for (int i = 0; i < size; i += CHUNK) {
                    out.write(body, i, Math.min(CHUNK, size - i));
                    out.flush();
                    if (held) {
                        // A held body waits on the shared latch after every chunk, so only its
                        // first chunk arrives until tearDown.
                        hold.await(20, TimeUnit.SECONDS);
                    }
                    Thread.sleep(pauseMillis);
                }
            } catch (Exception e) {
                // Any failure while writing or waiting closes the exchange.
                exchange.close();
            }
        });
    }

    private static void assertPatched(byte[] body, File file) throws Exception {
        byte[] name = file.getName().getBytes();
        // The key is the XOR of the file name's first two bytes, and each file byte must equal the
        // body byte XOR that key.
        byte key = (byte) (name[0] ^ name[1]);
        // A zero key would leave the file equal to the body and prove nothing.
        assertNotEquals(0, key);
        byte[] expected = new byte[body.length];
        for (int i = 0; i < body.length; i++) {
            expected[i] = (byte) (body[i] ^ key);
        }
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
    }

    private WritableNativeMap item(String key) {
        WritableNativeMap item = new WritableNativeMap();
        item.putString("key", key);
        // itemInfo is a JSON string with the key as title; the URL points at the body served for
        // that key.
        item.putString("itemInfo", "{\"title\":\"" + key + "\"}");
        item.putString("url", TestApp.url(server, "/" + key + ".mp3"));
        return item;
    }

    private static WritableNativeArray array(Object... values) {
        WritableNativeArray array = new WritableNativeArray();
        for (Object value : values) {
            if (value instanceof String) {
                array.pushString((String) value);
            } else {
                array.pushMap((WritableNativeMap) value);
            }
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    private static Map<String, Object> last(String event) {
        List<Object> events = TestApp.events(event);
        // Fails with an index error if the event was never emitted.
        return ((ReadableMap) events.get(events.size() - 1)).toHashMap();
    }

    /** The downloadItemChanged event that left the item with that key, or null. */
    private static Map<String, Object> switchedFrom(String key) {
        for (Object data : TestApp.events("downloadItemChanged")) {
            Map<String, Object> event = ((ReadableMap) data).toHashMap();
            if (event.get("preItem") != null && key.equals(map(event.get("preItem")).get("key"))) {
                return event;
            }
        }
        return null;
    }

    /**
     * Runs a list getter and unpacks the list entry of the map it answers with.
     */
    private static List<Map<String, Object>> list(java.util.function.Consumer<TestApp.Recorder> call) {
        TestApp.Recorder recorder = new TestApp.Recorder();
        call.accept(recorder);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object item : (List<?>) ((ReadableMap) recorder.last()[0]).toHashMap().get("list")) {
            items.add(map(item));
        }
        return items;
    }

    /** The downloading list as JS sees it: key and status of each item, in order. */
    private String states() {
        StringBuilder states = new StringBuilder();
        for (Map<String, Object> item : list(r -> dl.getDownloadingList(r))) {
            // Statuses arrive as doubles, so 1.0 gives a1; items are joined by spaces, and an
            // empty queue gives the empty string.
            states.append(states.length() > 0 ? " " : "").append(item.get("key"))
                    .append(((Double) item.get("status")).intValue());
        }
        return states.toString();
    }

    /** The stored status of one key (0 when it has no row). */
    private Object status(String key) {
        TestApp.Recorder recorder = new TestApp.Recorder();
        dl.getDownloadingItemStatus(key, recorder);
        return ((ReadableMap) recorder.last()[0]).toHashMap().get("status");
    }
}
