/*
 * Holds a domain id and its task text. EngineConfig builds one for each entry of the map it is
 * given.
 */
package com.rentedex.ctp.workflow.config;

public class DomainConfig {
	
	public String task;
	public String id;
	
	
	public String getId() {
		return id;
	}

	public void setId(String _id) {
		this.id = _id;
	}	
	
	public String getTask() {
		return task;
	}

	public void setTask(String _task) {
		this.task = _task;
	}	
	
	
}
