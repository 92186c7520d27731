/*
 * Encodes weekly timer schedules into single bytes and shifts them between local time and a time
 * moved by the default zone's offset. A schedule byte holds one bit per weekday in bits 0-6 and an
 * on flag in bit 7, and the Calendar-based methods number days 1 for Monday through 7 for Sunday.
 * computeForwardTarget and computeBackwardTarget subtract or add the zone and DST offset to an
 * hour and minute on today's date, and report how far the weekday moved in a map keyed targetHour,
 * targetMinute and distance. buildTimeSwitcher reads that map from the backward conversion and
 * shifts every weekday bit by the distance to build a TimeSwitcher. The remaining methods format
 * names, times and countdowns for display.
 */
package com.pelralia.kangtai.util;

import com.pelralia.droid.c.ByteUtil;
import com.pelralia.kangtai.domain.TimeSwitcher;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class TimeSwitchUtil {
    
    /**
     * origin[i] stands for day i+1; wrapping only jumps to day 1 or 7, which is exact for steps of
     * -1, 0 or 1, e.g. Sunday (i = 6) with step 1 becomes day 8, wraps to 1 and sets dest[0].
     */
    public static byte encodeShiftedWeekdays(boolean[] origin, int step, boolean on){
        boolean[] dest = new boolean[]{false, false, false, false, false, false, false};
        for(int i=0; i<origin.length; i++){
            if(origin[i]){
                int index = i + 1;
                index += step;
                if(index > 7){
                    index = 1;
                }else if(index < 1){
                    index = 7;
                }
                dest[index-1] = true;
            }
        }
        return encodeWeekdays(dest, on);
    }
    
    /**
     * Builds an eight-character binary string with the on flag first and then weekdays[6] down to
     * weekdays[0], so read most significant bit first weekdays[i] lands in bit i; Monday alone
     * with on true gives 10000001. An array not of length 7 yields 0.
     */
    public static byte encodeWeekdays(boolean[] weekdays, boolean on){
        if(weekdays.length != 7){
            return 0;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(on ? '1' : '0');
        for(int i=weekdays.length-1; i>=0; i--){
            sb.append(weekdays[i] ? '1' : '0');
        }
        return ByteUtil.fromBinaryString(sb.toString());
    }
    
    /**
     * date is expected as yyyy-MM-dd; hour and minute are appended without zero padding and parsed
     * in the default time zone, and the result is in epoch milliseconds.
     */
    public static long parseDateTime(String date, int h, int m){
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dt = date + " " + h + ":" + m;
        Date d = null;
        try{
            d = format.parse(dt);
        }catch(ParseException e){
        }
        return d.getTime();
    }
    
    /**
     * 由星期字节（bit0-bit6 星期，bit7 开关标志）和时分构建定时开关，时分按时区偏移换算
     */
    public static TimeSwitcher buildTimeSwitcher(byte weekOn, byte hour, byte minute){
        boolean[] weeks = new boolean[]{false, false, false, false, false, false, false};
        // Moves the stored hour and minute by the zone offset; distance is how many days that
        // shift moved the weekday.
        Map map = computeBackwardTarget(hour, minute);
        int targetHour = (Integer) map.get("targetHour");
        int targetMinute = (Integer) map.get("targetMinute");
        int distance = (Integer) map.get("distance");
        TimeSwitcher item = new TimeSwitcher();
        // Bit j stands for day j+1 and is moved by distance with a single-step wrap; in UTC+8 on a
        // Monday, 20:00 becomes Tuesday 04:00 with distance 1, so bit 0 sets weeks[1].
        for(int j=6; j>=0; j--){
            if(ByteUtil.getBit(weekOn, j)){
                int index = j + 1;
                index += distance;
                if(index < 1){
                    index = 7;
                }else if(index > 7){
                    index = 1;
                }
                weeks[index - 1] = true;
            }
        }
        //周开关的高位
        boolean enabled = ByteUtil.getBit(weekOn, 7);
        
        // The bit-7 flag is kept twice: as enabledFlag 1 or 0, and again inside the re-encoded
        // weekday byte.
        int repeat = enabled ? 1 : 0;
        item.setEnabledFlag(repeat);
        
        byte sm = TimeSwitchUtil.encodeWeekdays(weeks, enabled);
        item.setWeekdayBits(sm);
        
        item.setHour((byte)targetHour);
        item.setMinute((byte)targetMinute);
        
        return item;
    }
    
    /**
     * Appends days[i] for each set bit i among bits 0-6, so days needs at least seven entries; the
     * trailing separator is trimmed, and no set bits gives an empty string.
     */
    public static String joinWeekdayNames(byte weekdays, String[] days){
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<7; i++){
            if(ByteUtil.getBit(weekdays, i)){
                sb.append(days[i]).append(", ");
            }
        }
        if(sb.length() > 0){
            sb.delete(sb.length()-2, sb.length());
            return sb.toString();
        }else{
            return "";
        }
    }
    
    public static String formatTime(int hour, int minute){
        return padTwoDigits(hour) + ":" + padTwoDigits(minute);
    }
    
    /**
     * endTime is in epoch seconds; the time left is split into whole hours and leftover whole
     * minutes, with seconds dropped. 9,000,000 ms left gives hour 2, then 1,800 s and minute 30,
     * and an endTime already past gives negative values.
     */
    public static long[] remainingHourMinute(int endTime){
        long currTime = System.currentTimeMillis();
        long remainingTime = endTime * 1000L - currTime;
        long[] re = new long[2];
        long hour = remainingTime / 1000 / 60 / 60;
        remainingTime = remainingTime - hour * 1000 * 60 * 60;
        remainingTime /= 1000;
        long minute = remainingTime / 60;
        re[0] = hour;
        re[1] = minute;
        return re;
    }
    
    private static String padTwoDigits(int src){
        // Values below 10 get a leading zero, so 7 becomes 07.
        return src >= 10 ? String.valueOf(src) : "0" + String.valueOf(src);
    }
    
    /**
     * 设定的时分减去时区偏移，得到换算后的时分及星期差
     */
    public static Map computeForwardTarget(int targetHour, int targetMinute){
        Map map = new HashMap();
        
        // Starts from the current date and time in the default zone with only the hour and minute
        // replaced.
        Calendar targetCal = Calendar.getInstance();
        targetCal.set(Calendar.HOUR_OF_DAY, targetHour);
        targetCal.set(Calendar.MINUTE, targetMinute);
        //星期序号是0~6
        int targetDayOfWeek = targetCal.get(Calendar.DAY_OF_WEEK) - 1;
        if(targetDayOfWeek == 0){
            //星期日从第7天算起
            targetDayOfWeek = 7;
        }
        
        // The offset is read at the set time, so any DST in force on that date is included.
        int offset = targetCal.get(Calendar.ZONE_OFFSET) + targetCal.get(Calendar.DST_OFFSET);
        targetCal.add(Calendar.MILLISECOND, -offset);//把时区和夏令时的偏移量减掉
        
        //计算换算后日期与设定日期相差几天
        int currentDayOfWeek = targetCal.get(Calendar.DAY_OF_WEEK) - 1;
        if(currentDayOfWeek == 0){
            currentDayOfWeek = 7;
        }
        // A wrap between Sunday (7) and Monday (1) gives ±6, which is folded to one day: in UTC+8,
        // Monday 03:00 minus 8 h is Sunday 19:00, so 7 - 1 = 6 becomes -1.
        int distance = currentDayOfWeek - targetDayOfWeek;
        if(distance == 6){
            distance = -1;
        }else if(distance == -6){
            distance = 1;
        }
        
        //换算后的时分
        int convertedHour = targetCal.get(Calendar.HOUR_OF_DAY);
        int convertedMinute = targetCal.get(Calendar.MINUTE);
        
        map.put("targetHour", convertedHour);
        map.put("targetMinute", convertedMinute);
        map.put("distance", distance);
        return map;
    }
    
    /**
     * 时分加上时区偏移，得到换算后的时分及星期差
     */
    private static Map computeBackwardTarget(int targetHour, int targetMinute){
        Map map = new HashMap();
        
        Calendar nowCal = Calendar.getInstance();
        nowCal.set(Calendar.HOUR_OF_DAY, targetHour);
        nowCal.set(Calendar.MINUTE, targetMinute);
        
        //计算设定日期的DAY_OF_WEEK
        int targetDayOfWeek = nowCal.get(Calendar.DAY_OF_WEEK) - 1;
        if(targetDayOfWeek == 0){
            targetDayOfWeek = 7;
        }
        int offset = nowCal.get(Calendar.ZONE_OFFSET) + nowCal.get(Calendar.DST_OFFSET);
        //把时区和夏令时的偏移量加上
        nowCal.add(Calendar.MILLISECOND, offset);
        
        //计算换算后日期与设定日期相差几天
        int currentDayOfWeek = nowCal.get(Calendar.DAY_OF_WEEK) - 1;
        if(currentDayOfWeek == 0){
            currentDayOfWeek = 7;
        }
        // Same folding as computeForwardTarget: in UTC+8, Sunday 20:00 plus 8 h is Monday 04:00,
        // so 1 - 7 = -6 becomes 1.
        int distance = currentDayOfWeek - targetDayOfWeek;
        if(distance == 6){
            distance = -1;
        }else if(distance == -6){
            distance = 1;
        }
        
        //换算后的时分
        int convertedHour = nowCal.get(Calendar.HOUR_OF_DAY);
        int convertedMinute = nowCal.get(Calendar.MINUTE);
        
        // These keys must match the ones buildTimeSwitcher reads back.
        map.put("targetHour", convertedHour);
        map.put("targetMinute", convertedMinute);
        map.put("distance", distance);
        return map;
    }
    
}
