package com.rentedex.ctp.permission.manager;

import com.rentedex.ctp.common.init.MclclzUtil;

/**
 * Reads the licence permissions from the licence information (LicensePerInfo), the same way the
 * service login check does; without licence information it answers null.
 */
public class LicensePermissionManagerImpl implements LicensePermissionManager {
    private static final String LICENSE_PER_INFO = "com.rentedex.ctp.permission.bo.LicensePerInfo";

    @Override
    public String getServerPermissionType() {
        Class<?> c = MclclzUtil.ioiekc(LICENSE_PER_INFO);
        if (c == null) {
            return null;
        }
        Object info = MclclzUtil.invoke(c, "getInstance", new Class<?>[] {String.class}, null, new Object[] {""});
        if (info == null) {
            return null;
        }
        return (String) MclclzUtil.invoke(c, "getServerPermissionType", null, info, null);
    }
}
