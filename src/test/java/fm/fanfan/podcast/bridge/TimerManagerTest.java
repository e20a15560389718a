/*
 * Checks the timer bridge: timers are created per key, run on the main looper and send a
 * timerFired event naming their key, either once or every interval until stopped. Time is moved
 * forward on Robolectric's main looper, so firing counts follow the interval sums exactly.
 */
package fm.fanfan.podcast.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.WritableNativeMap;

import fm.fanfan.podcast.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimerManagerTest {

    /**
     * Counts timerFired events for one key across the whole test, so the counts below add up over
     * each advance.
     */
    private static int fired(String key) {
        int count = 0;
        for (Object data : TestApp.events("timerFired")) {
            if (key.equals(((WritableNativeMap) data).getString("timerKey"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Runs the main looper's delayed tasks up to the given number of milliseconds later, without
     * waiting in real time.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** a one-shot timer fires once, a repeating one each interval until stopped; a key restarted replaces its timer. */
    @Test
    public void timersFireOnceOrUntilStopped() {
        TestApp.launch();
        TimerManager timers = TestApp.module(TimerManager.class);
        timers.creatTimer("once", 1.5f, false);
        timers.creatTimer("tick", 1f, true);
        timers.creatTimer("again", 0.5f, true);
        // Creating "again" a second time replaces the 0.5 s repeating timer with a 2 s one-shot,
        // which is why it fires once rather than about six times.
        timers.creatTimer("again", 2f, false);

        // At 900 ms the 1 s tick has not fired yet.
        advance(900);
        assertEquals(0, fired("tick"));
        // At 3100 ms in total, tick has fired at 1, 2 and 3 s, once at 1.5 s and again at 2 s.
        advance(2200);
        assertEquals(1, fired("once"));
        assertEquals(3, fired("tick"));
        assertEquals(1, fired("again"));

        timers.stopTimer("tick");
        // A stopped key fires no more, and the one-shots stay at one however long time runs.
        advance(5000);
        assertEquals(3, fired("tick"));
        assertEquals(1, fired("once"));
        assertEquals(1, fired("again"));
    }
}
