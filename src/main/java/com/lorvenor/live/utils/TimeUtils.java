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
}
