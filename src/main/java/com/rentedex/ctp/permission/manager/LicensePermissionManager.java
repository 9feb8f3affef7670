package com.rentedex.ctp.permission.manager;

/**
 * The permissions the product licence grants, as the portal asks for them.
 */
public interface LicensePermissionManager {
    /**
     * How concurrent users are licensed on the server ("2": by the number of users online); null
     * when no licence is found.
     */
    String getServerPermissionType();
}
