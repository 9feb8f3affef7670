/*
 * Replacement written for this build of an unavailable outside library (the vendor utility jar):
 * makes unique ids from java.util.UUID.
 */
package www.seeyon.com.utils;

import java.util.UUID;

public final class UUIDUtil {
    private UUIDUtil() {
    }

    /** A positive long id taken from the bits of a random UUID. */
    public static long getUUIDLong() {
        UUID uuid = UUID.randomUUID();
        return (uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits()) & Long.MAX_VALUE;
    }

    public static String getUUIDString() {
        return UUID.randomUUID().toString();
    }
}
