package fm.fanfan.podcast.module.skip;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Asks JS to open a page with a "skipToPage" event {open: page}. A page requested before JS is
 * ready is kept, and sent once start is called with a context; only the latest request is kept.
 */
public class PageSkipper {

    /**
     * Volatile so the double-checked read outside the lock never sees a half-built instance.
     */
    private static volatile PageSkipper instance;

    private ReactApplicationContext context;
    private boolean started = false;
    private String pendingPage;

    public static PageSkipper getInstance() {
        if (instance == null) {
            synchronized (PageSkipper.class) {
                if (instance == null) {
                    instance = new PageSkipper();
                }
            }
        }
        return instance;
    }

    public synchronized void setContext(ReactApplicationContext context) {
        this.context = context;
    }

    public synchronized void start() {
        started = true;
        sendPendingPage();
    }

    public synchronized void skipToPage(String page) {
        pendingPage = page;
        if (started) {
            sendPendingPage();
        }
    }

    private void sendPendingPage() {
        // With no context the page stays pending; setContext alone sends nothing, so it goes out
        // on the next start or skipToPage.
        if (pendingPage == null || context == null) {
            return;
        }
        WritableMap data = new WritableNativeMap();
        data.putString("open", pendingPage);
        // Cleared before the emit, so each request is sent at most once even if the emit throws.
        pendingPage = null;
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("skipToPage", data);
    }
}
