/*
 * Serializable bean recording one delegation: which user delegated, to whom, and at which engine,
 * process and activity. It has only plain getters and setters with no validation, so any field may
 * be null.
 */
package net.brirozo.bpm.engine.wapi;

import java.io.Serializable;

public class DelegaterInfo implements Serializable {
	/**
	 * Fixed at 1L; Java serialization compares this value when reading a stored instance, so
	 * changing it makes copies serialized earlier unreadable.
	 */
	public static final long serialVersionUID = 1L;
	private Long id;
	/**
	 * Held as a String, while the record's own id is a Long.
	 */
	private String userId;

	private String engine;
	private String processId;
	private String processName;
	private String activityId;
	private String activityName;
	private String delegater;

	public String getActivityId() {
		return activityId;
	}

	public String getDelegater() {
		return delegater;
	}

	public String getProcessId() {
		return processId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setDelegater(String delegater) {
		this.delegater = delegater;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getProcessName() {
		return processName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getEngine() {
		return engine;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}
}
