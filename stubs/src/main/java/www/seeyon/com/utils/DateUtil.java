/*
 * Replacement written for this build of an unavailable outside library (the vendor utility jar):
 * the current date and time as text.
 */
package www.seeyon.com.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {
    private DateUtil() {
    }

    /** Now, as the 19 characters "yyyy-MM-dd HH:mm:ss". */
    public static String get19DateAndTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
