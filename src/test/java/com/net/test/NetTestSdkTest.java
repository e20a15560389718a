/*
 * Runs TestSDK, NTHttpClient and HtmlPage under Robolectric against local servers. Each test gets
 * a fresh HttpServer from TestApp for ordinary responses, plus, where needed, a slow handler that
 * pauses mid-body or a raw socket server that replays hand-written HTTP replies to test chunked
 * bodies and bodies with no length. The per-path hit counters returned by TestApp.serve show that
 * each resource was fetched exactly once. Files the library saves are read back from external
 * storage, and its log lines under the HttpClient tag are counted through ShadowLog.
 */
package com.net.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.net.test.entity.NsLookUpResult;
import com.net.test.entity.PingResult;
import com.net.test.entity.SpeedTestResult;
import com.net.test.entity.Task;
import com.net.test.entity.TaskData;
import com.net.test.entity.VideoTestResult;
import com.net.test.entity.WebPageTestResult;
import com.sun.net.httpserver.HttpServer;

import fm.fanfan.podcast.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** the network-test library's calls against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetTestSdkTest {
    private HttpServer server;
    /**
     * Filled by serve; hits throws a NullPointerException for a path that was never served this
     * way.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws IOException {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    private void serve(String path, String type, byte[] body) {
        hits.put(path, TestApp.serve(server, path, type, body));
    }

    private int hits(String path) {
        return hits.get(path).get();
    }

    /** Serves 200 KB at /slow: the header after 300 ms, the second half 300 ms after the first. */
    private String slow() {
        // The declared length, 204800 bytes, covers both halves. The pauses before the header and
        // between the halves are the gaps a client must sit through without treating them as a
        // failure.
        server.createContext("/slow", exchange -> {
            try {
                Thread.sleep(300);
                exchange.sendResponseHeaders(200, 200 * 1024);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(new byte[100 * 1024]);
                    out.flush();
                    Thread.sleep(300);
                    out.write(new byte[100 * 1024]);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the caught exception cleared.
                Thread.currentThread().interrupt();
            }
        });
        return TestApp.url(server, "/slow");
    }

    /** A server on 127.0.0.1 that sends each next connection one of these answers, then ends it. */
    private static int answer(String... answers) throws IOException {
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            // The listener closes after the last answer is sent, so any connection beyond the list
            // finds no server.
            try (ServerSocket open = listener) {
                for (String answer : answers) {
                    try (Socket socket = open.accept()) {
                        socket.getOutputStream().write(answer.getBytes("UTF-8"));
                        // Half-closing the output ends a body that carries no length or final
                        // chunk. The loop then drains the request until the client closes; a read
                        // silent for 5 s throws and ends the whole server thread.
                        socket.shutdownOutput();
                        socket.setSoTimeout(5000);
                        while (socket.getInputStream().read() != -1) {
                        }
                    }
                }
            } catch (IOException e) {
                // the client gave up; its test fails
            }
        });
        thread.setDaemon(true);
        thread.start();
        // The socket is already bound and listening, so a client can connect before the thread
        // reaches accept.
        return listener.getLocalPort();
    }

    /** How many of the client's log messages start with text. */
    private static long logged(String text) {
        // ShadowLog keeps every message logged during the test, so counts grow across calls within
        // one test.
        return ShadowLog.getLogsForTag("HttpClient").stream().filter(item -> item.msg.startsWith(text)).count();
    }

    @Test
    public void downloadWebPageAndVideoProbes() throws IOException {
        serve("/file.bin", "application/octet-stream", new byte[300 * 1024]);
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().set("Location", TestApp.url(server, "/file.bin"));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        // The download follows the 302 from /moved. The result reports the final URL and a size of
        // 300 for 300 * 1024 bytes, so the size is counted in units of 1024 bytes.
        SpeedTestResult download = TestSDK.downloadTestSpeed(TestApp.url(server, "/moved"), 5000);
        assertEquals(TestApp.url(server, "/file.bin"), download.getDownloadUrl());
        assertEquals(300.0, download.getDownloadSize(), 0);
        assertTrue(download.getDownloadSpeed() > 0);

        // The stylesheet is root-relative, the script relative and the image absolute, so each
        // form of address must be resolved against the page URL to produce a hit.
        String page = "<html><head><link rel=\"stylesheet\" href=\"/a.css\"><script src=\"b.js\"></script></head>"
                + "<body><img src=\"" + TestApp.url(server, "/c.png") + "\"></body></html>";
        serve("/page.html", "text/html; charset=utf-8", page.getBytes("UTF-8"));
        serve("/a.css", "text/css", "body{}".getBytes("UTF-8"));
        serve("/b.js", "application/javascript", "var b;".getBytes("UTF-8"));
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        serve("/c.png", "image/png", png);
        WebPageTestResult web = TestSDK.testWebPage(TestApp.url(server, "/page.html"));
        assertEquals(1, hits("/page.html"));
        assertEquals(1, hits("/a.css"));
        assertEquals(1, hits("/b.js"));
        assertEquals(1, hits("/c.png"));
        // The first-screen delay includes the page-open time, so it can never be the smaller
        // value.
        assertTrue(web.getFirstScreenDelay() >= web.getPageOpenDelay());
        // Images are saved under NetTest on external storage; the saved bytes must match the
        // served PNG exactly.
        File saved = new File(Environment.getExternalStorageDirectory(), "NetTest/c.png");
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
        // a 302 to a path only: the page comes over the same connection, with its own header
        server.createContext("/back", exchange -> {
            exchange.getResponseHeaders().set("Location", "/page.html");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        TestSDK.testWebPage(TestApp.url(server, "/back"));
        // The redirected page was parsed as well, because its stylesheet was fetched a second
        // time.
        assertEquals(2, hits("/a.css"));

        serve("/clip.mp4", "video/mp4", new byte[200 * 1024]);
        // at 10,000 bytes a second the 200 KB play 20 s, so the fast download never stalls
        VideoTestResult video = TestSDK.testVedio2(TestApp.url(server, "/clip.mp4"), 10, 10000);
        // The stall message was never logged.
        assertEquals(0, logged("卡顿 + 1"));
        // Android's DecimalFormat("@@@") gives "200"; the JVM's reads '@' as a literal prefix
        assertTrue(video.getVideoSize().endsWith("200 KB"));
        assertTrue(video.getDownloadSpeed() > 0);
        // The whole clip, 204800 bytes, is saved to external storage.
        assertEquals(200 * 1024, new File(Environment.getExternalStorageDirectory(), "NetTest/clip.mp4").length());
    }

    @Test
    public void pagesChunkedOrWithoutLength() throws IOException {
        serve("/d.png", "image/png", new byte[]{1});
        serve("/e.png", "image/png", new byte[]{2});
        // This fragment ends in the middle of the image address at "/d". The second chunk is 6
        // characters long, .png"> , and completes the address as /d.png.
        String a = "<p>\n<img src=\"" + TestApp.url(server, "/d");
        // two chunks that split the image's address, and no last, empty chunk
        int port = answer("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nTransfer-Encoding: chunked\r\n\r\n"
                + Integer.toHexString(a.length()) + "\r\n" + a + "\r\n6\r\n.png\">\r\n",
                "HTTP/1.1 200 OK\r\nContent-Type: text/html\r\n\r\n<p>\n<img src=\"" + TestApp.url(server, "/e.png") + "\">");
        // The two calls consume the two scripted replies in order: the first chunked, the second
        // with no Content-Length, ending only when the connection closes. One hit on each image
        // shows that both bodies were read to the end and pieced together.
        TestSDK.testWebPage("http://127.0.0.1:" + port + "/");
        TestSDK.testWebPage("http://127.0.0.1:" + port + "/");
        assertEquals(1, hits("/d.png"));
        assertEquals(1, hits("/e.png"));
    }

    @Test
    public void clientVideoTestRunsTwiceWithoutStalls() {
        String url = slow();
        // The same client runs twice, so any state left over from the first run must not affect
        // the second.
        NTHttpClient client = new NTHttpClient();
        // 200 KB of a 10 s video: the first half plays 5 s, far past the 300 ms pause
        client.testVideo1(url, 10);
        client.testVideo1(url, 10);
        assertEquals(0, logged("卡顿了"));
        // the second run stops at its own length too, without waiting for a read timeout
        assertEquals(0, logged("=====测速过程中异常断开"));
    }

    @Test
    public void taskPingsWaitSecondsAndReportOnTheMainThread() {
        String url = slow();
        Context context = RuntimeEnvironment.getApplication();
        // The device's network country is set to match the country listed on the task.
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkCountryIso("de");
        Task task = new Task();
        task.setMode(1);
        task.getISOCountryCode().add("de");
        task.setDetail(new ArrayList<>());
        // no ping command answers for a URL, so combPing falls back to the HTTP timing
        for (String type : new String[]{"tcpPing", "combPing"}) {
            TaskData ping = new TaskData();
            ping.setType(type);
            ping.setDomain(url);
            task.getDetail().add(ping);
        }
        List<Object> calls = new CopyOnWriteArrayList<>();
        // A dynamic proxy implements every TaskExecCallback method. It records each call's last
        // argument when the call arrives on the main looper, and a marker string otherwise, so a
        // call from the wrong thread fails the type check below.
        TestSDK.task(context, new Task[]{task}, (TaskExecCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TaskExecCallback.class}, (proxy, method, args) -> calls.add(
                        Looper.myLooper() == Looper.getMainLooper() ? args[args.length - 1] : "off the main thread")));
        // Waits up to 20 s for three callbacks. Only the first two, one per ping entry, are
        // checked.
        TestApp.waitUntil(() -> calls.size() == 3, 20000);
        for (Object ping : calls.subList(0, 2)) {
            // The recorded object is the failure message, so a stray marker string or a different
            // result type shows up in the report.
            assertTrue(String.valueOf(ping), ping instanceof PingResult && ((PingResult) ping).getConsum() >= 0);
        }
    }

    @Test
    public void pingLookupAndDeviceInfo() throws IOException {
        serve("/ping", "text/plain", "ok".getBytes("UTF-8"));
        // A URL is accepted as the target, and the ping makes exactly one request to the server.
        assertTrue(TestSDK.tcpPing(TestApp.url(server, "/ping"), 2000) >= 0);
        assertEquals(1, hits("/ping"));
        int closedPort;
        // Opening and then closing a socket leaves a port number with nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // A refused connection still counts as a reply.
        assertTrue(TestSDK.tcpPing("127.0.0.1:" + closedPort, 2000) >= 0);
        // An address the JDK rejects as a malformed literal, before any lookup.
        assertEquals(-1, TestSDK.tcpPing("0x7f.1", 2000));

        Context context = RuntimeEnvironment.getApplication();
        // The domain is reported exactly as given, with scheme, port and path, while the lookup
        // resolves only the host.
        NsLookUpResult lookup = TestSDK.nslookup(context, "http://localhost:8080/x");
        assertEquals("http://localhost:8080/x", lookup.getDomain());
        assertTrue(lookup.getIp(), lookup.getIp().contains("127.0.0.1"));

        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkCountryIso("de");
        // The operator code 26201 splits into a country code of 262 (its first three digits) and a
        // network code of 01 (the rest, with the leading zero kept).
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkOperator("26201");
        Map<String, Object> info = TestSDK.getDeviceInfo(context);
        // The key set must match exactly, with no extra or missing keys.
        assertEquals(new HashSet<>(Arrays.asList("operator", "ISOCountryCode", "mobileCountryCode",
                "mobileNetCode", "deviceType", "manufacture", "deviceId", "osVersion", "CPURate",
                "memoryRate", "network", "signal", "imei", "idfa", "mac")), info.keySet());
        assertEquals("de", info.get("ISOCountryCode"));
        assertEquals("262", info.get("mobileCountryCode"));
        assertEquals("01", info.get("mobileNetCode"));
        // The CPU rate is a decimal number followed by a percent sign, for example 12.5%.
        assertTrue(((String) info.get("CPURate")).matches("\\d+(\\.\\d+)?%"));
    }

    @Test
    public void helpers() {
        int[] rotated = TestSDK.getRandomArray(0, 5);
        for (int i = 1; i < 5; i++) {
            // Every element is one more, modulo 5, than the first element plus its offset, so the
            // array is 0 to 4 rotated to start at some point: for example 3, 4, 0, 1, 2.
            assertEquals((rotated[0] + i) % 5, rotated[i]);
        }
        assertArrayEquals(new int[]{0, 1, 2}, TestSDK.getRandomArray(1, 3));

        // The server, port, path and file name are split out of the URL, and the URL is rebuilt
        // from these parts.
        HtmlPage page = new HtmlPage("http://127.0.0.1:8080/a/b.css");
        assertEquals("127.0.0.1", page.getServer());
        assertEquals(8080, page.getPort());
        assertEquals("/a/b.css", page.getPath());
        assertEquals("b.css", page.getFileName());
        assertEquals("http://127.0.0.1:8080/a/b.css", page.getUrl());
        // A URL with no path gets "/", and https without a port defaults to 443.
        assertEquals("http://127.0.0.1:8080/", new HtmlPage("http://127.0.0.1:8080").getUrl());
        HtmlPage secure = new HtmlPage("https://localhost");
        assertEquals(443, secure.getPort());
        assertEquals("/", secure.getPath());
        assertEquals("https://localhost/", secure.getUrl());

        // 2048 is divided by 1024 to give 2.0. 999.999 gives 999.99, so the value is cut to two
        // decimals, not rounded up to 1000.
        assertEquals(2.0, NTHttpClient.formatTrafficNum(2048), 0);
        assertEquals(999.99, NTHttpClient.formatTrafficNum(999.999), 0);
        // Values under 1024 stay in bytes, with one decimal.
        assertEquals("500.0 Byte/s", NTHttpClient.formatTraffic(500));
        // endsWith: the digits come from DecimalFormat("@@@"), as for the video size above
        assertTrue(NTHttpClient.formatTraffic(100 * 1024).endsWith("100 KB/s"));
        // 200 * 1024 * 1024 bytes is shown in MB.
        assertTrue(NTHttpClient.formatFileSize(200 * 1024 * 1024).endsWith("200 MB"));
    }
}
