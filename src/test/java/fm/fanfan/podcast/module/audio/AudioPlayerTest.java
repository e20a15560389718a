/*
 * Exercises AudioPlayer after TestApp.launch and synchronises on the player's own log output: a
 * helper counts exact messages under the AudioPlayer tag, and TestApp.waitUntil polls those counts
 * with a 5000 ms limit.
 */
package fm.fanfan.podcast.module.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fm.fanfan.podcast.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    private static long logged(String message) {
        return ShadowLog.getLogsForTag("AudioPlayer").stream().filter(log -> log.msg.equals(message)).count();
    }

    /** the radio player plays an HLS url, pauses and resumes; an unreadable stream is retried until released. */
    @Test
    public void playsPausesRetriesAndReleases() throws Exception {
        TestApp.launch();
        AudioPlayer.instance = null;
        AudioPlayer radio = AudioPlayer.getInstance();
        radio.playUrl("http://127.0.0.1:9/live.m3u8");
        TestApp.waitUntil(() -> logged("onPlayerStateChanged:ready:true,state:3") == 1, 5000);
        assertTrue(radio.isPlaying());
        radio.pause();
        assertFalse(radio.isPlaying());
        radio.play();
        assertTrue(radio.isPlaying());

        String bad = "http://127.0.0.1:9/gone.m3u8";
        // Registering an exception for this data source with ShadowMediaMetadataRetriever makes
        // reading the bad URL fail, which is what drives the player into its retries.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad), new IllegalArgumentException("gone"));
        radio.playUrl(bad);
        TestApp.waitUntil(() -> logged("retry") >= 2, 5000);
        radio.release();
        // The count is taken right after release; the sleep and TestApp.idle give any retry still
        // queued a chance to run, and an unchanged count shows release stopped them.
        long retries = logged("retry");
        Thread.sleep(100);
        TestApp.idle();
        assertEquals(retries, logged("retry"));
    }
}
