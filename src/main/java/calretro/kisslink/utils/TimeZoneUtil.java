/*
 * Formats the default zone's offset at this moment, daylight saving included, as GMT, a sign, then
 * two-digit hours and minutes.
 */
package calretro.kisslink.utils;

import java.util.TimeZone;

/**
 * The phone's current time zone as the router stores it: "GMT+08:00".
 */
public class TimeZoneUtil {
    public static String getCurrentTimeZone() {
        // Offset in minutes; e.g. -210 gives sign '-', then 210/60 = 3 and 210%60 = 30, so
        // "GMT-03:30".
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offset < 0 ? '-' : '+';
        offset = Math.abs(offset);
        return String.format("GMT%c%02d:%02d", sign, offset / 60, offset % 60);
    }
}
