/*
 * Checks that network probe tasks given by JS are run for the device's country and that each
 * finished probe reaches SensorTracker, whose log lines are parsed back into JSON reports. Each
 * test serves fixed bodies from a local HTTP server, counts the requests each path gets, builds
 * task maps the way JS would, and calls the private bridge method through reflection. The second
 * test also shows that a task run again inside its interval stops its batch and that tasks for
 * other countries are skipped.
 */
package fm.fanfan.podcast.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.sun.net.httpserver.HttpServer;

import fm.fanfan.podcast.MainApplication;
import fm.fanfan.podcast.TestApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** speedTestWithTasks runs the probes of the tasks for the device's country and reports each. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestManagerTest {
    /**
     * Local HTTP server started for each test and stopped in tearDown so its port is freed.
     */
    private HttpServer server;
    /**
     * Request counters per served path, filled by serve; the second test reads them to prove which
     * probes ran.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws IOException {
        server = TestApp.startServer();
        TestApp.launch();
        // The network country is set to "de", so only tasks that list "de" in ISOCountryCode are
        // run.
        shadowOf(MainApplication.getInstance().getSystemService(TelephonyManager.class)).setNetworkCountryIso("de");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Registers a body under a path, keeps that path's request counter and returns the full url
     * for a probe.
     */
    private String serve(String path, String type, byte[] body) {
        hits.put(path, TestApp.serve(server, path, type, body));
        return TestApp.url(server, path);
    }

    private static WritableMap probe(String type, String key, String value) {
        WritableMap probe = new WritableNativeMap();
        probe.putString("type", type);
        probe.putString(key, value);
        return probe;
    }

    /**
     * Every task gets a 3600 s interval and mode 1; the interval is what makes a repeated task id
     * inside one test count as too early.
     */
    private static WritableMap task(int id, String country, WritableMap... probes) {
        WritableMap task = new WritableNativeMap();
        task.putInt("id", id);
        task.putInt("interval", 3600);
        task.putInt("mode", 1);
        WritableNativeArray countries = new WritableNativeArray();
        countries.pushString(country);
        task.putArray("ISOCountryCode", countries);
        WritableNativeArray detail = new WritableNativeArray();
        for (WritableMap probe : probes) {
            detail.pushMap(probe);
        }
        task.putArray("detail", detail);
        return task;
    }

    /** JS calls speedTestWithTasks(tasks). */
    private static void speedTest(WritableMap... tasks) throws Exception {
        WritableNativeArray array = new WritableNativeArray();
        for (WritableMap task : tasks) {
            array.pushMap(task);
        }
        // The bridge method is private, so it is called through reflection, as in the other bridge
        // tests.
        Method method = SpeedTestManager.class.getDeclaredMethod("speedTestWithTasks", ReadableArray.class);
        method.setAccessible(true);
        method.invoke(TestApp.module(SpeedTestManager.class), array);
    }

    /** The properties of each NetworkProbeTask event SensorTracker logged, in order. */
    private static List<JSONObject> reports() {
        List<JSONObject> reports = new ArrayList<>();
        // Only lines with the NetworkProbeTask prefix are reports; the rest of each line must be
        // JSON, and a line that does not parse fails the test with that line as the message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SensorTracker")) {
            String prefix = "track NetworkProbeTask ";
            if (item.msg.startsWith(prefix)) {
                try {
                    reports.add(new JSONObject(item.msg.substring(prefix.length())));
                } catch (JSONException e) {
                    throw new AssertionError(item.msg, e);
                }
            }
        }
        return reports;
    }

    @Test
    public void probesOfTheCountrysTaskReachSensorTracker() throws Exception {
        // A 100 * 1024 byte body is what the download and video reports give as a size of 100.
        String file = serve("/file.bin", "application/octet-stream", new byte[100 * 1024]);
        String page = serve("/page.html", "text/html", "<html><body>hi</body></html>".getBytes("UTF-8"));
        String clip = serve("/clip.mp4", "video/mp4", new byte[100 * 1024]);
        String ping = serve("/ping", "text/plain", "ok".getBytes("UTF-8"));
        WritableMap video = probe("video", "url", clip);
        video.putInt("time", 10);
        video.putInt("rate", 10);
        speedTest(task(7, "de", probe("download", "url", file), probe("web", "url", page), video,
                probe("tcpPing", "domain", ping)));

        // Probes take real network time, so the test waits up to 30 s for all four reports and
        // then expects them in the task's detail order.
        TestApp.waitUntil(() -> reports().size() == 4, 30000);
        List<JSONObject> reports = reports();
        String[] types = {"download", "web", "video", "tcpPing"};
        for (int i = 0; i < 4; i++) {
            assertEquals(7, reports.get(i).getInt("task_id"));
            assertEquals(types[i], reports.get(i).getString("task_type"));
        }
        assertEquals(file, reports.get(0).getString("download_url"));
        assertEquals(100.0, reports.get(0).getDouble("download_size"), 0);
        assertTrue(reports.get(0).getDouble("download_speed") > 0);
        assertEquals(page, reports.get(1).getString("url"));
        // The web report's first-screen delay is never smaller than its page-open delay.
        assertTrue(reports.get(1).getLong("first_screen_delay") >= reports.get(1).getLong("page_open_delay"));
        assertEquals(clip, reports.get(2).getString("url"));
        // Android's DecimalFormat("@@@") gives "100"; the JVM's reads '@' as a literal prefix
        assertTrue(reports.get(2).getString("download_size").endsWith("100 KB"));
        assertTrue(reports.get(2).getDouble("download_speed") > 0);
        assertEquals(ping, reports.get(3).getString("domain"));
        // consum is the tcpPing time; on a local server it can round to 0, so only a negative
        // value fails.
        assertTrue(reports.get(3).getInt("consum") >= 0);
    }

    @Test
    public void taskInsideItsIntervalStopsTheBatchAndOtherCountriesGiveNothing() throws Exception {
        String p1 = serve("/p1", "text/plain", "1".getBytes("UTF-8"));
        String p2 = serve("/p2", "text/plain", "2".getBytes("UTF-8"));
        String p3 = serve("/p3", "text/plain", "3".getBytes("UTF-8"));
        String p4 = serve("/p4", "text/plain", "4".getBytes("UTF-8"));
        // Runs task 1 once so that its id is inside its 3600 s interval for the later batches.
        speedTest(task(1, "de", probe("tcpPing", "domain", p1)));
        TestApp.waitUntil(() -> reports().size() == 1, 10000);

        // batches run one after the other: the last one's report comes after the others are done
        speedTest(task(1, "de", probe("tcpPing", "domain", p1)), task(2, "de", probe("tcpPing", "domain", p2)));
        // Task 3 lists only "fr", so it is skipped and /p3 is never requested, while task 4 for
        // "de" still runs.
        speedTest(task(3, "fr", probe("tcpPing", "domain", p3)), task(4, "de", probe("tcpPing", "domain", p4)));
        // The second batch stops at task 1, which is too early, so task 2 never runs; the only new
        // report comes from task 4, which makes two in total.
        TestApp.waitUntil(() -> reports().size() == 2, 10000);

        assertEquals(4, reports().get(1).getInt("task_id"));
        // /p1 was hit only by the first run: a repeat of task 1 inside its interval sends no
        // request.
        assertEquals(1, hits.get("/p1").get());
        assertEquals(0, hits.get("/p2").get());
        assertEquals(0, hits.get("/p3").get());
        assertEquals(1, hits.get("/p4").get());
    }
}
