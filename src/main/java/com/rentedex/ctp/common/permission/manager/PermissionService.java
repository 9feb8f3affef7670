/*
 * Holds a static PermissionManager fetched from AppContext by the bean name "permissionManager" at
 * class load.
 */
package com.rentedex.ctp.common.permission.manager;

import com.rentedex.ctp.common.AppContext;

public class PermissionService {
	
	private static final PermissionManager permissionManager=(PermissionManager)AppContext.getBean("permissionManager");
   

}
