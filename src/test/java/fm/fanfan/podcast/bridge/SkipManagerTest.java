/*
 * Checks the navigation bridge: page requests made before JS says it is ready are held back until
 * reactViewDidInit and sent after it; that same call closes every splash dialog and starts
 * network-status events. Pages asked for after that go out at once. It also checks the browser
 * intent and the heads-up notification. Events are read back through TestApp.events and reduced to
 * a single key per event by the values helper.
 */
package fm.fanfan.podcast.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.WritableNativeMap;

import fm.fanfan.podcast.MainApplication;
import fm.fanfan.podcast.Player;
import fm.fanfan.podcast.TestApp;
import fm.fanfan.podcast.module.download.DownloadManager;
import fm.fanfan.podcast.module.skip.PageSkipper;
import fm.fanfan.podcast.module.splash.ActivityHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkipManagerTest {

    /** A new process starts without the page skipper an earlier test left behind. */
    @Before
    public void newProcess() {
        // The page skipper outlives a single test, so it is dropped first to make every test start
        // as if JS had not yet called reactViewDidInit.
        TestApp.forget(PageSkipper.class);
    }

    /**
     * Collects one field from every recorded event of a kind, in the order they were sent,
     * including events from earlier calls in the same test.
     */
    private static List<Object> values(String event, String key) {
        List<Object> found = new ArrayList<>();
        for (Object data : TestApp.events(event)) {
            found.add(((WritableNativeMap) data).toHashMap().get(key));
        }
        return found;
    }

    /** JS's first call sends the pending player page, turns on network events and drops the splash, shown twice. */
    @Test
    public void reactViewDidInitSendsPendingPageAndDismissesSplash() {
        Activity activity = TestApp.launch().get();
        // Launching the activity shows the first splash dialog.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // A second splash is shown by hand so the test can check that reactViewDidInit closes
        // both, not only the latest.
        ActivityHelper.showSplashDefault(activity);
        TestApp.idle();
        Dialog again = ShadowDialog.getLatestDialog();
        // The player page is requested before JS is ready, so the assert below expects no
        // skipToPage event yet.
        Player.getInstance().requestOpenPlayerPage(true);
        TestApp.idle();
        assertTrue(TestApp.events("skipToPage").isEmpty());

        // JS's first call releases the held page request, closes the splashes and switches on
        // network-status events.
        TestApp.module(SkipManager.class).reactViewDidInit();
        TestApp.idle();

        assertFalse(splash.isShowing() || again.isShowing());
        assertTrue(values("skipToPage", "open").contains("fanfan://audioPlayer"));
        // Once reactViewDidInit has run, a network change reaches JS as a networkStatusChanged
        // event carrying the same status number.
        DownloadManager.getInstance().onNetworkStatusChanged(2);
        List<Object> network = values("networkStatusChanged", "status");
        assertEquals(2.0, network.get(network.size() - 1));
    }

    /** a page asked for before JS is ready waits for it, later ones go at once; browser; heads-up. */
    @Test
    public void skipToPageWebAndHeadsUp() {
        Activity activity = TestApp.launch().get();
        SkipManager skip = TestApp.module(SkipManager.class);

        // Still before reactViewDidInit, so this page is only held, as the next assert shows.
        skip.skipToPageNative("fanfan://mine");
        TestApp.idle();
        assertFalse(values("skipToPage", "open").contains("fanfan://mine"));
        skip.reactViewDidInit();
        assertTrue(values("skipToPage", "open").contains("fanfan://mine"));
        // After reactViewDidInit a request goes out at once, so it is the newest skipToPage event
        // without any idling.
        skip.skipToPageNative("fanfan://vip");
        List<Object> opened = values("skipToPage", "open");
        assertEquals("fanfan://vip", opened.get(opened.size() - 1));

        // The browser is opened through an ACTION_VIEW intent started from the current activity,
        // carrying the url as its data.
        skip.skipSystemWeb("https://example.org/help");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/help", web.getDataString());

        skip.showHeadsUp("No network");
        NotificationManager manager = (NotificationManager) MainApplication.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        boolean shown = false;
        // Any posted notification whose text matches counts, so leftovers from other notifications
        // do not break the check.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            shown |= "No network".equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertTrue(shown);
    }
}
