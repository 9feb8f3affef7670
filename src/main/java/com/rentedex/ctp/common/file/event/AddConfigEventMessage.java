/*
 * Carries the partition path of an added entry; the add listener turns its backslashes into
 * slashes and matches it against the configured remote paths.
 */
package com.rentedex.ctp.common.file.event;

public class AddConfigEventMessage implements ConfigEventMessage {

	private String partitionPath;

	public AddConfigEventMessage() {
	}

	public AddConfigEventMessage(String  partitionPath) {
		this.partitionPath = partitionPath;
	}

	public String getPartitionPath() {
		return partitionPath;
	}

	public void setPartitionPath(String partitionPath) {
		this.partitionPath = partitionPath;
	}
	
}
