/*
 * Carries the parts of a request to a file service: download thresholds, a list of partitions, a
 * ticket and file properties. These are plain accessors with no validation, and each field stays
 * null until it is set.
 */
package com.rentedex.ctp.common.fileupload.bean;

import java.util.List;

/**
 * FileService请求对象
 *
 */
public class FileServiceRequestBean {
	private Thresholds thresholds;
	private List<FileServicePartition> partitionList;
	private String ticket;
	private FileProperties fileProperties;
	
	public Thresholds getThresholds() {
		return thresholds;
	}
	public void setThresholds(Thresholds thresholds) {
		this.thresholds = thresholds;
	}
	public FileProperties getFileProperties() {
		return fileProperties;
	}
	public void setFileProperties(FileProperties fileProperties) {
		this.fileProperties = fileProperties;
	}
	public String getTicket() {
		return ticket;
	}
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	public List<FileServicePartition> getPartitionList() {
		return partitionList;
	}
	public void setPartitionList(List<FileServicePartition> partitionList) {
		// The caller's list is stored as given, so later changes to that list show through this
		// bean.
		this.partitionList = partitionList;
	}
	
}
