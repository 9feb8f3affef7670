/*
 * Carries the partition path of a removed entry; the delete listener strips the remote paths that
 * this path ends with.
 */
package com.rentedex.ctp.common.file.event;

public class DeleteConfigEventMessage implements ConfigEventMessage {
	
	private String partitionPath;
	
	public DeleteConfigEventMessage() {}

	public DeleteConfigEventMessage(String partitionPath) {
		this.partitionPath = partitionPath;
	}

	public String getPartitionPath() {
		return partitionPath;
	}

	public void setPartitionPath(String path) {
		this.partitionPath = path;
	}

}
