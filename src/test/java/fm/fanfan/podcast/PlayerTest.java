/*
 * Tests the player through the AudioPlayer module, called as JS would call it. Robolectric's
 * media-metadata shadow supplies each song's duration by URL, and the main looper is advanced by
 * hand to let playing time pass. The static helpers build playlists, read the latest recorded JS
 * event, run an action until progress arrives and unpack callback answers; PlayServiceTest uses
 * them too. start clears the Player and AudioCache singletons before launching, so each test
 * begins with neither.
 */
package fm.fanfan.podcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.sun.net.httpserver.HttpServer;

import fm.fanfan.podcast.bridge.AudioPlayer;
import fm.fanfan.podcast.common.util.AppUtils;
import fm.fanfan.podcast.common.util.Base64Util;
import fm.fanfan.podcast.common.util.Md5Util;
import fm.fanfan.podcast.module.audio.AudioCache;
import fm.fanfan.podcast.module.download.PatchManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Base for song addresses; a suffix such as 0 or 1 makes each one distinct for the metadata
     * shadow.
     */
    public static final String URL = "http://127.0.0.1:9/song";

    /** Launches the app as a new process would (no player yet) and gives the AudioPlayer module JS reaches. */
    public static AudioPlayer start() {
        TestApp.forget(Player.class);
        TestApp.forget(AudioCache.class);
        TestApp.launch();
        return TestApp.module(AudioPlayer.class);
    }

    /** A playlist of one type; song i (title ti, anchor ai, key ki) lasts (i + 1) * baseMs by its media. */
    public static WritableNativeArray songs(int type, long baseMs, String... urls) {
        WritableNativeArray list = new WritableNativeArray();
        for (int i = 0; i < urls.length; i++) {
            // Song i lasts (i + 1) * baseMs. With a base of 100_000, index 1 lasts 200 s and index
            // 2 lasts 300 s, which is where the totalTime values below come from.
            ShadowMediaMetadataRetriever.addMetadata(urls[i],
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(baseMs * (i + 1)));
            WritableNativeMap song = new WritableNativeMap();
            song.putString("url", urls[i]);
            song.putString("title", "t" + i);
            song.putString("anchor", "a" + i);
            song.putString("key", "k" + i);
            song.putInt("type", type);
            list.pushMap(song);
        }
        return list;
    }

    public static WritableNativeMap last(String event) {
        List<Object> events = TestApp.events(event);
        // Returns null when the event has never been sent.
        return events.isEmpty() ? null : (WritableNativeMap) events.get(events.size() - 1);
    }

    /** Runs the action, then the main looper until the player reports progress (it does at once when ready). */
    public static void untilProgress(Runnable action) {
        int before = TestApp.events("playProgressChanged").size();
        action.run();
        // Fails the test if no new progress event arrives within 5 s.
        TestApp.waitUntil(() -> TestApp.events("playProgressChanged").size() > before, 5000);
    }

    public static void advance(long millis) {
        // Runs every main-looper task that falls due within the period, which stands in for that
        // much playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static int answer(Consumer<Callback> call, String key) {
        TestApp.Recorder recorder = new TestApp.Recorder();
        call.accept(recorder);
        // Reads the first argument of the callback's latest call as a map, and returns the int
        // under key.
        return ((WritableNativeMap) recorder.last()[0]).getInt(key);
    }

    /** playlist and controls as JS uses them; a speed saved by an earlier run applies when ready. */
    @Test
    public void playlistAndControls() {
        AudioPlayer js = start();
        js.setPlaySpeed(2f);
        js.setPlaySpeed(3f);
        // Clearing the player again makes the next player pick up the saved speed when it is
        // ready.
        TestApp.forget(Player.class);
        js.setAudioList(songs(2, 100_000, URL + 0, URL + 1, URL + 2));
        untilProgress(() -> js.playIndex(1));
        assertEquals(1, last("playStatusChanged").getInt("playStatus"));
        assertEquals(1, last("playStatusChanged").getInt("index"));
        assertEquals(200, last("playProgressChanged").getInt("totalTime"));
        advance(5000);
        // The position moved 10 s in 5 s of looper time, so a saved speed above 1 is in effect.
        assertEquals(10, answer(js::playTime, "seekTime"));

        js.setPlayTime(50);
        // A seek is reported at once, without waiting for the looper.
        assertEquals(50, last("playProgressChanged").getInt("currentTime"));
        js.pause();
        assertEquals(0, last("playStatusChanged").getInt("playStatus"));
        advance(5000);
        // While paused, advancing the clock leaves the position at 50.
        assertEquals(50, answer(js::playTime, "seekTime"));
        assertEquals(0, answer(js::playStatus, "playStatus"));
        js.play();
        assertEquals(1, answer(js::playStatus, "playStatus"));

        untilProgress(js::next);
        assertEquals(2, last("itemChanged").getInt("index"));
        // From index 1, next goes to index 2, which lasts 3 * 100 s.
        assertEquals(300, last("playProgressChanged").getInt("totalTime"));
        js.previous();
        assertEquals(1, last("itemChanged").getInt("index"));
        js.setPlayMode(4);
        assertEquals(4, answer(js::playMode, "playMode"));
        // The mode is also persisted in preferences under play_mode.
        assertEquals(4, AppUtils.getInt(MainApplication.getAppContext(), "play_mode", 0));
    }

    /** a track's end or a seek past it picks the next song by mode: list wraps, sequence stops, single repeats. */
    @Test
    public void trackEndFollowsPlayMode() {
        AudioPlayer js = start();
        // The three songs last 10 s, 20 s and 30 s.
        js.setAudioList(songs(2, 10_000, URL + 0, URL + 1, URL + 2));
        js.setPlayMode(4);
        untilProgress(() -> js.playIndex(2));
        // In mode 4, the last song (30 s) ends within 30.5 s and playback wraps to index 0.
        advance(30_500);
        assertEquals(0, last("itemChanged").getInt("index"));

        js.setPlayMode(2);
        untilProgress(() -> js.playIndex(2));
        int items = TestApp.events("itemChanged").size();
        // A seek to 30 s, the full length of the last song, ends it. In mode 2 this changes no
        // item and pauses playback.
        js.setPlayTime(30);
        assertEquals(items, TestApp.events("itemChanged").size());
        assertEquals(0, last("playStatusChanged").getInt("playStatus"));
        untilProgress(() -> js.playIndex(0));
        // 11 s is past the 10 s length of song 0, so the seek moves on to index 1.
        js.setPlayTime(11);
        assertEquals(1, last("itemChanged").getInt("index"));

        js.setPlayMode(1);
        untilProgress(() -> js.playIndex(0));
        // In mode 1, song 0 ends within 10.5 s and starts again at index 0.
        advance(10_500);
        assertEquals(0, last("itemChanged").getInt("index"));
    }

    /** the next song chosen at 30% keeps the index on the playing song and gives way to the user's moves. */
    @Test
    public void preChosenNextSongGivesWayToTheUser() {
        AudioPlayer js = start();
        js.setPlayMode(2);
        js.setAudioList(songs(2, 10_000, URL + 0, URL + 1, URL + 2));
        untilProgress(() -> js.playIndex(1));
        // 7 s of the 20 s song is 35%, past the 30% point where the next song is chosen, yet the
        // reported index is still the playing song's.
        advance(7000);
        js.pause();
        assertEquals(1, last("playStatusChanged").getInt("index"));
        // A manual previous is taken even though a next song was already chosen.
        untilProgress(js::previous);
        assertEquals(0, last("itemChanged").getInt("index"));
        // Song 0 ends within 10.5 s and playback continues to index 1.
        advance(10_500);
        assertEquals(1, last("itemChanged").getInt("index"));

        TestApp.waitUntil(() -> last("playProgressChanged").getInt("totalTime") == 20, 5000);
        advance(7000);
        // The list is replaced at 35% of song 1, with a new third address. After another 13.5 s,
        // for 20.5 s in total, song 1 has ended, and the move goes to index 2 of the new list.
        js.setAudioList(songs(2, 10_000, URL + 0, URL + 1, URL + 5));
        advance(13_500);
        assertEquals(2, last("itemChanged").getInt("index"));

        js.setPlayMode(1);
        untilProgress(() -> js.playIndex(0));
        // In mode 1, 4 s into a 10 s song is 40%; next still moves to index 1 instead of
        // repeating.
        advance(4000);
        untilProgress(js::next);
        assertEquals(1, last("itemChanged").getInt("index"));

        untilProgress(() -> js.playIndex(2));
        // The list shrinks to a single song while index 2 is playing, so previous must land on
        // index 0.
        js.setAudioList(songs(2, 10_000, URL + 7));
        js.previous();
        assertEquals(0, last("itemChanged").getInt("index"));
    }

    /** a song the player keeps failing on is retried a few times, then playback pauses. */
    @Test
    public void unplayableSongPausesAfterRetries() {
        AudioPlayer js = start();
        js.setAudioList(songs(2, 10_000, URL + "gone"));
        // Reading this URL's metadata throws every time; the test waits up to 5 s for the pause.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(URL + "gone"), new IllegalArgumentException());
        js.playIndex(0);
        TestApp.waitUntil(() -> last("playStatusChanged").getInt("playStatus") == 0, 5000);
    }

    /** past 30% the next song is cached; next plays the local copy, whose bytes are the served ones. */
    @Test
    public void nextSongIsCachedAndPlaysFromTheCopy() throws Exception {
        byte[] audio = new byte[50_000];
        new Random(5).nextBytes(audio);
        HttpServer server = TestApp.startServer();
        TestApp.serve(server, "/b.mp3", "audio/mpeg", audio);
        try {
            AudioPlayer js = start();
            // The local path the player copies the cached song to. Its shadowed 30 s duration is
            // how totalTime later shows that the copy is what plays.
            String copy = PatchManager.getInstance().getTempDir() + "." + Base64Util.encode(Md5Util.md5("fan"), "UTF-8");
            ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
            js.setAudioList(songs(2, 10_000, URL + 0, TestApp.url(server, "/b.mp3")));
            js.setPlayMode(2);
            untilProgress(() -> js.playIndex(0));
            // Song 0 lasts 10 s, so 3 s is exactly 30% and nothing is cached yet; one second
            // later, at 40%, caching of the next song must have begun.
            advance(3000);
            assertFalse(cached(js).getBoolean("isSuccess"));
            advance(1000);
            TestApp.waitUntil(() -> cached(js).getBoolean("isSuccess")
                    && new File(cached(js).getString("cachePath")).length() == audio.length, 10_000);
            // The cache file has the served length but not the served bytes, while the copy played
            // after next matches them exactly.
            assertFalse(Arrays.equals(audio, Files.readAllBytes(new File(cached(js).getString("cachePath")).toPath())));

            js.next();
            TestApp.waitUntil(() -> last("playProgressChanged").getInt("totalTime") == 30, 5000);
            assertArrayEquals(audio, Files.readAllBytes(new File(copy).toPath()));
        } finally {
            server.stop(0);
        }
    }

    private static WritableNativeMap cached(AudioPlayer js) {
        TestApp.Recorder recorder = new TestApp.Recorder();
        // k1 is the key that songs gives the second entry, the served file.
        js.isCacheSuccess("k1", recorder);
        return (WritableNativeMap) recorder.last()[0];
    }
}
