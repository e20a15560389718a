/*
 * Stores one value of each kind through the cache bridge module and reads each back through the
 * matching getter, then reads a key never set with every getter to pin the defaults. The get
 * helper adapts any getter that takes a key and a callback, so every read goes through a recorder.
 */
package fm.fanfan.podcast.bridge;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.WritableNativeMap;

import fm.fanfan.podcast.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BiConsumer;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    private static Object get(BiConsumer<String, TestApp.Recorder> getter, String key) {
        TestApp.Recorder recorder = new TestApp.Recorder();
        getter.accept(key, recorder);
        // Each getter answers with one map whose value entry holds the result; numbers come out of
        // toHashMap as doubles, which is why 42 is compared as 42.0.
        return ((WritableNativeMap) recorder.last()[0]).toHashMap().get("value");
    }

    @Test
    public void valuesComeBackAndMissingKeysGiveDefaults() {
        TestApp.launch();
        CacheManager cache = TestApp.module(CacheManager.class);
        cache.setString("s", "text");
        cache.setBoolean("b", true);
        cache.setInt("i", 42);
        cache.setFloat("f", 1.5f);
        // 5000000000 is beyond the int range, so this checks that setLong keeps a wider value.
        cache.setLong("l", 5000000000.0);
        cache.setLong("marker", -9999.0);
        assertEquals("text", get(cache::getString, "s"));
        assertEquals(true, get(cache::getBoolean, "b"));
        assertEquals(42.0, get(cache::getInt, "i"));
        assertEquals(1.5, get(cache::getFloat, "f"));
        assertEquals(5000000000.0, get(cache::getLong, "l"));
        // A stored -9999 is the missing-key marker and reads back as 0.
        assertEquals(0.0, get(cache::getLong, "marker"));

        assertEquals(null, get(cache::getString, "none"));
        assertEquals(false, get(cache::getBoolean, "none"));
        assertEquals(0.0, get(cache::getInt, "none"));
        assertEquals(0.0, get(cache::getFloat, "none"));
        assertEquals(0.0, get(cache::getLong, "none"));
    }
}
