/*
 * Builds a fresh formatter per call, so concurrent callers do not share SimpleDateFormat state.
 */
package com.fennovel.app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    /** UTC "yyyy-MM-dd HH:mm:ss" 转为毫秒 */
    public static long utcToLongLocal(String utc) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Example: "1970-01-01 00:00:10" gives 10000; text not matching the pattern gives 0.
            return format.parse(utc).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
