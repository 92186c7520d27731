/*
 * Sets the default zone to GMT+8 and then GMT-5, checking each conversion from local to UTC and
 * back.
 */
package com.pelralia.kangtai.util;

import static org.junit.Assert.assertEquals;

import com.pelralia.kangtai.AppTestRunner;
import com.pelralia.kangtai.domain.TimeSwitcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;
import java.util.TimeZone;

/** The timers' local time and weekdays against the plug's UTC time and weekdays. */
@RunWith(AppTestRunner.class)
public class TimeSwitchUtilTest {

    /**
     * Saved at construction and restored after the test, since setDefault changes the zone for the
     * whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Formats the result as hour:minute and then the day shift, with no zero padding; for example
     * "4:0 0" for four o'clock on the same day.
     */
    private static String forward(int hour, int minute) {
        Map map = TimeSwitchUtil.computeForwardTarget(hour, minute);
        return map.get("targetHour") + ":" + map.get("targetMinute") + " " + map.get("distance");
    }

    @Test
    public void localTimesAndWeekdaysBecomeThePlugsUtcAndBack() {
        // Index 0 is Monday and index 6 is Sunday. In the encoded byte, bit i is day i and bit 7
        // is the on flag, so Mon and Sun give 0x41.
        boolean[] monSun = {true, false, false, false, false, false, true};
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        // In GMT+8, 7:30 local is 23:30 UTC on the day before, hence -1. 12:00 is 4:00 on the same
        // day.
        assertEquals("23:30 -1", forward(7, 30));
        assertEquals("4:0 0", forward(12, 0));
        // Mon and Sun a day back are Sun and Sat; bit 7 is the on flag
        assertEquals((byte) 0xE0, TimeSwitchUtil.encodeShiftedWeekdays(monSun, -1, true));
        assertEquals((byte) 0x41, TimeSwitchUtil.encodeWeekdays(monSun, false));
        // Back from UTC: 23:30 on Sun and Sat with the flag on (0xE0) becomes 7:30 a day later on
        // Mon and Sun. That is 0x41 plus bit 7, so 0xC1 with the flag 1.
        TimeSwitcher local = TimeSwitchUtil.buildTimeSwitcher((byte) 0xE0, (byte) 23, (byte) 30);
        assertEquals("7:30 " + (byte) 0xC1 + " 1", local.getHour() + ":" + local.getMinute() + " "
                + local.getWeekdayBits() + " " + local.getEnabledFlag());

        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        // In GMT-5, 22:15 local is 3:15 UTC the next day. Mon and Sun move on a day to Tue and
        // Mon, which is 0x03.
        assertEquals("3:15 1", forward(22, 15));
        // Sun a day on is Mon
        assertEquals((byte) 0x03, TimeSwitchUtil.encodeShiftedWeekdays(monSun, 1, false));
        // Back: 3:15 UTC on Mon and Tue becomes 22:15 the day before on Sun and Mon, which is 0x41
        // with the flag 0.
        local = TimeSwitchUtil.buildTimeSwitcher((byte) 0x03, (byte) 3, (byte) 15);
        assertEquals("22:15 " + (byte) 0x41 + " 0", local.getHour() + ":" + local.getMinute() + " "
                + local.getWeekdayBits() + " " + local.getEnabledFlag());
    }
}
