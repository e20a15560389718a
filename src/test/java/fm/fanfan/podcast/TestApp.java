package fm.fanfan.podcast;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does and plays the JS side for the tests. */
public final class TestApp {
    private TestApp() {
    }

    /** Launches MainActivity (created, started, resumed), which builds every bridge module. */
    public static ActivityController<MainActivity> launch() {
        // setup() takes the activity through create, start, resume and visible; the idle after it
        // drains what those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static ReactApplicationContext context() {
        return MainApplication.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    /** The module as JS reaches it. */
    public static <T extends NativeModule> T module(Class<T> moduleClass) {
        return context().getNativeModule(moduleClass);
    }

    /** The data of every event of that name that reached JS, in order. */
    public static List<Object> events(String name) {
        List<Object> found = new ArrayList<>();
        for (ReactContext.Event event : context().getEmittedEvents()) {
            if (event.name.equals(name)) {
                found.add(event.data);
            }
        }
        return found;
    }

    public static void idle() {
        // Runs the main-looper tasks that are due now; work posted with a delay stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after timeoutMillis. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMillis) {
        // Wall-clock deadline; the condition is checked once more after it passes before the test
        // fails.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            }
            try {
                // The pause lets server and download threads make progress instead of spinning on
                // the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** An HTTP server on 127.0.0.1 with a free port; add contexts, then stop it after the test. */
    public static HttpServer startServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back; backlog 0 takes the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Without an executor the server handles requests on its dispatcher thread, so one slow
        // response would hold up the next request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /**
     * Serves body at path with that content type, in two halves 20 ms apart so that every transfer
     * takes measurable time; the counter tells how many requests came.
     */
    public static AtomicInteger serve(HttpServer server, String path, String type, byte[] body) {
        AtomicInteger hits = new AtomicInteger();
        server.createContext(path, exchange -> {
            hits.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", type);
            // The full length is declared before any bytes go out. Example: a 1000-byte body goes
            // as 500 then 500, a 7-byte body as 3 then 4.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, 0, body.length / 2);
                out.flush();
                Thread.sleep(20);
                out.write(body, body.length / 2, body.length - body.length / 2);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the server thread rather than swallowing it.
                Thread.currentThread().interrupt();
            }
        });
        return hits;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Forgets an app singleton kept in a static field "instance", as a new process would start without it. */
    public static void forget(Class<?> singleton) {
        try {
            // Works only for a static field named exactly "instance"; any other layout fails the
            // test with an AssertionError.
            java.lang.reflect.Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A JS callback: keeps the arguments of each call. */
    public static final class Recorder implements Callback {
        /**
         * invoke() and last() share the lock; reading this list directly from another thread does
         * not.
         */
        public final List<Object[]> calls = new ArrayList<>();

        @Override
        public synchronized void invoke(Object... args) {
            calls.add(args);
        }

        public synchronized Object[] last() {
            // Null until the first call, which is what the waitUntil polls check for.
            return calls.isEmpty() ? null : calls.get(calls.size() - 1);
        }
    }
}
