/*
 * Contract for asking whether a user holds a configured grant for a resource code and operation.
 */
package com.rentedex.v3x.common.manager;

public interface ConfigGrantManager {

    public boolean hasConfigGrant(Long userId, Long theEntry, String resourceCode, String operation);

}
