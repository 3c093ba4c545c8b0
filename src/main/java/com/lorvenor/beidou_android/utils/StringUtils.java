package com.lorvenor.beidou_android.utils;

/** Text checks; null counts as empty. */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** A mainland mobile number: 11 digits, starting 13 to 19. */
    public static boolean isMoblie(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }
}
