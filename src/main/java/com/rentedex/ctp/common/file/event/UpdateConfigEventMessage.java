/*
 * Carries the old and new partition path of a renamed entry. Both must be set before the message
 * reaches a source, since the update listener calls replaceAll on each without a null check.
 */
package com.rentedex.ctp.common.file.event;

public class UpdateConfigEventMessage implements ConfigEventMessage {
	
	private String oldPartitionPath;
	private String newPartitionPath;
	
	public UpdateConfigEventMessage() {}

	public UpdateConfigEventMessage(String oldPartitionPath,
			String newPartitionPath) {
		this.oldPartitionPath = oldPartitionPath;
		this.newPartitionPath = newPartitionPath;
	}

	public String getOldPartitionPath() {
		return oldPartitionPath;
	}

	public String getNewPartitionPath() {
		return newPartitionPath;
	}

	public void setOldPartitionPath(String oldPartitionPath) {
		this.oldPartitionPath = oldPartitionPath;
	}

	public void setNewPartitionPath(String newPartitionPath) {
		this.newPartitionPath = newPartitionPath;
	}

}
