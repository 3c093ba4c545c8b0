package com.lorvenor.live.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times and dates as text. */
public class TimeUtils {

    /** Today's date as yyyyMMdd (the date folder of an upload path). */
    public static String getTime() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    /** A chat line's time (milliseconds since the epoch) as yyyy-MM-dd HH:mm. */
    public static String getTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** Seconds as HH:mm:ss (the class clock). */
    public static String formatLongToHourTimeStr(long seconds) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Seconds as mm:ss, with hours in front once there are any (a countdown). */
    public static String formatLongToTimeStr(long seconds) {
        if (seconds >= 3600) return formatLongToHourTimeStr(seconds);
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
