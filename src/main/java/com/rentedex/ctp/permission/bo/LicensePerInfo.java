package com.rentedex.ctp.permission.bo;

/**
 * Licence permissions of one unit (or of the whole system for ""). This build has no licence, so
 * every unit gets the concurrent-user type (2) with a total of 0 and no permission mark; the
 * callers' limits then refuse what a licence would have allowed.
 */
public class LicensePerInfo {

    /** Concurrent users: the limit is the number online at once. */
    public static final int TYPE_CONCURRENT = 2;

    private static final LicensePerInfo NO_LICENCE = new LicensePerInfo();

    private LicensePerInfo() {
    }

    public static LicensePerInfo getInstance(String accountId) {
        return NO_LICENCE;
    }

    public int getserverType() {
        return TYPE_CONCURRENT;
    }

    public int getm1Type() {
        return TYPE_CONCURRENT;
    }

    public int getVJoinPermissionType() {
        return TYPE_CONCURRENT;
    }

    /** "1" or "2" where a licence marks it; none here. */
    public String getServerPermissionType() {
        return null;
    }

    public String getM1PermissionType() {
        return null;
    }

    public Long getTotalservernum() {
        return 0L;
    }

    public Long getTotalm1num() {
        return 0L;
    }
}
