/*
 * Drives the foreground PlayService through the AudioPlayer bridge module. The notification posted
 * under id 1 is read by inflating its RemoteViews, so each check sees the texts and images a user
 * would. A local HttpServer serves the cover image, and PlayerTest helpers build the playlist and
 * read the latest JS events. Each button press goes through the real click handler and then runs
 * the main looper before the notification is read again.
 */
package fm.fanfan.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.sun.net.httpserver.HttpServer;

import fm.fanfan.podcast.bridge.AudioPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest {

    /**
     * Set once the service has been created; shown and click depend on it.
     */
    private ShadowNotificationManager notifications;

    /** The posted notification as the user sees it. */
    private View shown() {
        Notification notification = notifications.getNotification(1);
        // Inflates a fresh copy of the RemoteViews each call, so every read reflects the latest
        // posted notification.
        return notification.contentView.apply(MainApplication.getAppContext(), null);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int image(View view, int id) {
        // Images are compared by the resource id they were created from, so R.drawable constants
        // can be asserted directly.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        shown().findViewById(id).performClick();
        // Runs the work posted to the main looper so the service has reacted before the next read.
        TestApp.idle();
    }

    /** the notification follows the player; its buttons toggle, skip, go back, close and open the app. */
    @Test
    public void notificationFollowsPlayerAndItsButtonsActOnIt() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The cover is 300 pixels wide, so its width proves the network image, not a resource,
        // reached the notification.
        Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = TestApp.startServer();
        TestApp.serve(server, "/cover.png", "image/png", png.toByteArray());
        try {
            AudioPlayer js = PlayerTest.start();
            Intent started = shadowOf(MainApplication.getInstance()).getNextStartedService();
            // The service is built from the intent the app actually started, not from a new one.
            PlayService service = Robolectric.buildService(PlayService.class, started).create().get();
            notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
            WritableNativeArray list = PlayerTest.songs(2, 100_000, PlayerTest.URL + 0);
            ((WritableNativeMap) list.getMap(0)).putString("titleImageUrl", TestApp.url(server, "/cover.png"));
            WritableNativeMap stream = new WritableNativeMap();
            stream.putString("url", PlayerTest.URL + "live.m3u8");
            stream.putString("title", "radio");
            stream.putInt("type", 3);
            list.pushMap(stream);
            js.setAudioList(list);
            js.playIndex(0);
            // Waits up to 5 s for the downloaded cover to replace the launcher icon.
            TestApp.waitUntil(() -> image(shown(), R.id.image_view_album) != R.drawable.ic_launcher, 5000);

            View view = shown();
            ImageView album = view.findViewById(R.id.image_view_album);
            assertEquals(300, ((BitmapDrawable) album.getDrawable()).getBitmap().getWidth());
            // The foreground notification is the same one as id 1.
            assertEquals(shadowOf(service).getLastForegroundNotification(), notifications.getNotification(1));
            assertEquals("t0", text(view, R.id.text_view_name));
            assertEquals("a0", text(view, R.id.text_view_artist));
            assertEquals(R.drawable.ic_remote_view_pause, image(view, R.id.image_view_play_toggle));
            assertEquals(View.VISIBLE, view.findViewById(R.id.image_view_play_next).getVisibility());

            click(R.id.button_play_toggle);
            assertEquals(R.drawable.ic_remote_view_play, image(shown(), R.id.image_view_play_toggle));
            // Pausing from the notification reaches JS as play status 0.
            assertEquals(0, PlayerTest.last("playStatusChanged").getInt("playStatus"));
            click(R.id.button_play_toggle);
            assertEquals(R.drawable.ic_remote_view_pause, image(shown(), R.id.image_view_play_toggle));

            click(R.id.button_play_next);
            view = shown();
            // Next moves to the stream item. Its previous and next buttons are hidden, and the
            // album image falls back to the launcher icon because the stream has no cover.
            assertEquals("radio", text(view, R.id.text_view_name));
            assertEquals(View.INVISIBLE, view.findViewById(R.id.image_view_play_last).getVisibility());
            assertEquals(View.INVISIBLE, view.findViewById(R.id.image_view_play_next).getVisibility());
            TestApp.waitUntil(() -> image(shown(), R.id.image_view_album) == R.drawable.ic_launcher, 5000);
            // Going back waits for a progress event, so the first song is loaded before its title
            // is read.
            PlayerTest.untilProgress(() -> click(R.id.button_play_last));
            assertEquals("t0", text(shown(), R.id.text_view_name));

            // Kept so its content intent can still be sent after close removes the notification.
            Notification posted = notifications.getNotification(1);
            // Close pauses playback, leaves the foreground and cancels notification 1.
            click(R.id.button_close);
            assertEquals(0, PlayerTest.last("playStatusChanged").getInt("playStatus"));
            assertTrue(shadowOf(service).isForegroundStopped());
            assertNull(notifications.getNotification(1));

            posted.contentIntent.send();
            TestApp.idle();
            Intent opened = shadowOf(MainApplication.getInstance()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            // Opening the app from the notification also sends JS a skipToPage event for the
            // player page.
            assertEquals("fanfan://audioPlayer", PlayerTest.last("skipToPage").getString("open"));
        } finally {
            server.stop(0);
        }
    }
}
