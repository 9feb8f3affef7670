/*
 * Holds one SQL statement, the trace stored with it and how many times that statement has been
 * added.
 */
package com.rentedex.ctp.common.monitor;

public class DuplicateSqlInfo {
	private String sqlInfo;
	private String traceInfo;
	private int duplicateNumber = 0;
	
	
	public DuplicateSqlInfo(String sqlInfo, String traceInfo) {
		this.sqlInfo = sqlInfo;
		this.traceInfo = traceInfo;
		// Starts at 1 because a new record is the first occurrence; the field's initial 0 is
		// always overwritten here.
		this.duplicateNumber=1;
	}
	
	public String getSqlInfo() {
		return sqlInfo;
	}
	public void setSqlInfo(String sqlInfo) {
		this.sqlInfo = sqlInfo;
	}
	public String getTraceInfo() {
		return traceInfo;
	}
	public void setTraceInfo(String traceInfo) {
		this.traceInfo = traceInfo;
	}

	public int getDuplicateNumber() {
		return duplicateNumber;
	}

	public void setDuplicateNumber(int duplicateNumber) {
		this.duplicateNumber = duplicateNumber;
	}
	
}
