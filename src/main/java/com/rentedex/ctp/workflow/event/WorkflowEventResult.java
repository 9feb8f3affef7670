/*
 * Carries one alert message. It is an empty string by default, and the one-argument constructor
 * replaces it with any value, including null.
 */
package com.rentedex.ctp.workflow.event;

public class WorkflowEventResult {
	public WorkflowEventResult(){
		
	}
	
	public WorkflowEventResult(String alertMessage){
		this.alertMessage = alertMessage;
	}
	

	private String alertMessage = "";

	public String getAlertMessage() {
		return alertMessage;
	}

	public void setAlertMessage(String alertMessage) {
		this.alertMessage = alertMessage;
	}

}
