/*
 * Checks JsonUtils under Robolectric: an object survives toJson then fromJson, empty or malformed
 * text gives null, an untyped map reads numbers back as doubles, a string map turns numbers and
 * booleans into their text, and parseList reads an array into a list or gives null on bad input.
 */
package fm.fanfan.podcast.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import fm.fanfan.podcast.entity.NextAudio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void roundTrips() {
        NextAudio audio = new NextAudio();
        audio.setKey("k1");
        audio.setUrl("http://127.0.0.1/a.mp3");
        audio.setCachePath("/x/y");
        String json = JsonUtils.toJson(audio);
        assertEquals(audio.toString(), JsonUtils.fromJson(json, NextAudio.class).toString());
        assertNull(JsonUtils.fromJson("", NextAudio.class));
        assertNull(JsonUtils.fromJson("{not json", NextAudio.class));

        Map<String, Object> map = JsonUtils.parseObjectMap(JsonUtils.toJsonString(Collections.singletonMap("n", 2)));
        // The integer 2 written out comes back as the Double 2.0, so the untyped map does not keep
        // integer types.
        assertEquals(2.0, map.get("n"));
        Map<String, String> strings = JsonUtils.parseStringMap("{\"n\":2,\"on\":true}");
        assertEquals("2 true", strings.get("n") + " " + strings.get("on"));
        assertEquals(Arrays.asList("a", "b"), JsonUtils.parseList("[\"a\",\"b\"]", String[].class));
        assertNull(JsonUtils.parseList("{", String[].class));
    }
}
