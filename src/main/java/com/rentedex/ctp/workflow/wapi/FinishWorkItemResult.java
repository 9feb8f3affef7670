/*
 * Carries no data: it has only a no-argument constructor and no fields.
 */
package com.rentedex.ctp.workflow.wapi;

public class FinishWorkItemResult {

	public FinishWorkItemResult() {
	}

}
