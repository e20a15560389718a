/*
 * Checks how outside controls drive the player through the receiver: media key events, headset
 * hook clicks counted together, audio focus changes, and headphones being unplugged. A two-item
 * list is started playing first; status is then read through the JS playStatus call and the item
 * index from the latest itemChanged event. Focus changes call the listener that the audio manager
 * last got, and the last step checks that unregistering gives that focus up.
 */
package fm.fanfan.podcast.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import fm.fanfan.podcast.MainApplication;
import fm.fanfan.podcast.PlayerTest;
import fm.fanfan.podcast.TestApp;
import fm.fanfan.podcast.bridge.AudioPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlReceiverTest {

    /**
     * Broadcasts go through the application context and the main looper is idled, so the receiver
     * has handled each one before the next assert.
     */
    private static void send(Intent intent) {
        MainApplication.getAppContext().sendBroadcast(intent);
        TestApp.idle();
    }

    /**
     * Sends one media-button broadcast for each action given, all with the same key code.
     */
    private static void press(int keyCode, int... actions) {
        for (int action : actions) {
            send(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        }
    }

    /**
     * Reads the play status through the JS bridge call; in this test 1 is while playing and 0
     * while paused.
     */
    private static int status(AudioPlayer js) {
        return PlayerTest.answer(js::playStatus, "playStatus");
    }

    private static int index() {
        return PlayerTest.last("itemChanged").getInt("index");
    }

    /** media keys act on their 2nd event, headset hook clicks in a second, audio focus (given up on unregister) and unplugged headphones. */
    @Test
    public void mediaKeysHookFocusAndNoisy() {
        AudioPlayer js = PlayerTest.start();
        // Two items of 100 s each are set as the list, and playback starts on item 0 once progress
        // is seen.
        js.setAudioList(PlayerTest.songs(2, 100_000, PlayerTest.URL + 0, PlayerTest.URL + 1, PlayerTest.URL + 2));
        PlayerTest.untilProgress(() -> js.playIndex(0));

        // A key-down alone does nothing, so the player is still playing; the matching key-up is
        // what pauses it.
        press(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.ACTION_DOWN);
        assertEquals(1, status(js));
        press(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.ACTION_UP);
        assertEquals(0, status(js));
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP);
        assertEquals(1, status(js));
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP);
        assertEquals(0, status(js));
        // Next moves to item 1 and keeps playing.
        press(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP);
        assertEquals(1, index());
        assertEquals(1, status(js));
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP);
        assertEquals(0, index());

        // Hook clicks are counted within about a second before they act, so the test polls: one
        // click pauses.
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_UP);
        TestApp.waitUntil(() -> status(js) == 0, 3000);
        // Two quick clicks go to the next item and play it.
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_UP, KeyEvent.ACTION_UP);
        TestApp.waitUntil(() -> index() == 1 && status(js) == 1, 3000);
        // Three quick clicks go back to item 0.
        press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_UP, KeyEvent.ACTION_UP, KeyEvent.ACTION_UP);
        TestApp.waitUntil(() -> index() == 0, 3000);

        AudioManager audio = (AudioManager) MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // A brief loss of focus pauses, and regaining focus resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(0, status(js));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1, status(js));
        // Unplugged headphones pause the player.
        send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(0, status(js));
        // After a pause from unplugging, regaining focus does not resume playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(0, status(js));

        // A new receiver is registered and unregistered straight away; the focus listener it gives
        // up must be the one last requested.
        RemoteControlReceiver controls = new RemoteControlReceiver(MainApplication.getAppContext());
        controls.register();
        controls.unregister();
        assertEquals(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }
}
