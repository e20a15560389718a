/*
 * Pins DateTimeUtils' duration and date formats to fixed inputs, then checks its day comparisons
 * and relative-time labels, the last against the current clock.
 */
package fm.fanfan.podcast.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

    @Test
    public void documentedCases() {
        assertEquals("1:05", DateTimeUtils.formatDuration(65));
        // Under a minute only the bare seconds show; a negative input signs both parts, so -65
        // gives -1:-5.
        assertEquals("5", DateTimeUtils.formatDuration(5));
        assertEquals("-1:-5", DateTimeUtils.formatDuration(-65));
        assertEquals("01:02:03", DateTimeUtils.formatDurationClock(3723000L));
        // Hours do not wrap at a day: 90000000 ms is 25 hours.
        assertEquals("25:00:00", DateTimeUtils.formatDurationClock(90000000L));
        // 90061000 ms is 1 day, 1 hour, 1 minute and 1 second, yet only the days and a zero-padded
        // hour are shown.
        assertEquals("1天01小时", DateTimeUtils.formatDurationChinese(90061000L));
        assertEquals("0秒", DateTimeUtils.formatDurationChinese(500L));
        assertEquals("01m 01s", DateTimeUtils.formatDurationWithUnits(61000L, "d", "h", "m", "s"));
        assertEquals("", DateTimeUtils.formatDateCompact(0));
        assertEquals("", DateTimeUtils.formatDateTimeOrEmpty(-1));
        // Text that does not parse gives 0, which formatDateCompact turns into an empty string.
        assertEquals(Long.valueOf(0), DateTimeUtils.parseCompactDate("bad"));

        long day = DateTimeUtils.parseCompactDate("20240315");
        assertEquals("20240315", DateTimeUtils.formatDateCompact(day));
        assertEquals("2024/03/15 00:00", DateTimeUtils.formatSlashDateTime(day));
        assertTrue(DateTimeUtils.isSameDay(day, day + 3600000L));
        // -1 counts as no time, so it is not the same day even as itself.
        assertFalse(DateTimeUtils.isSameDay(-1, -1));
        assertTrue(DateTimeUtils.isCrossedDay(day, day + 86400000L));
        assertFalse(DateTimeUtils.isCrossedDay(day + 86400000L, day));

        long now = System.currentTimeMillis();
        assertEquals("今天 " + DateTimeUtils.formatTime(now), DateTimeUtils.formatRelativeTime(now));
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DATE, -1);
        long yesterday = earlier.getTimeInMillis();
        assertEquals("昨天 " + DateTimeUtils.formatTime(yesterday), DateTimeUtils.formatRelativeTime(yesterday));
        earlier.add(Calendar.YEAR, -1);
        long yearBefore = earlier.getTimeInMillis();
        assertEquals(DateTimeUtils.formatDateTimeShort(yearBefore), DateTimeUtils.formatRelativeTime(yearBefore));
    }
}
