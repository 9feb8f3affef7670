/*
 * Holds a map from string keys to lists of Properties objects, stored and returned by reference
 * with no copying or checks.
 */
package com.rentedex.ctp.common.permission.bo;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PermissionOperDefinition {
	
	private Map<String,List<Properties>> operations;
	
	public Map<String, List<Properties>> getOperations() {
		return operations;
	}

	public void setOperations(Map<String, List<Properties>> operations) {
		this.operations = operations;
	}

}
