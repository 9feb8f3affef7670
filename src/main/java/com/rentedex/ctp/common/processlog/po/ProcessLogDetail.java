package com.rentedex.ctp.common.processlog.po;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Date;

/**
 * A detail line of a process log entry (table ctp_process_log_detail), saved with the entry
 * (processLogId) by ProcessLogManager.
 */
public class ProcessLogDetail extends BasePO implements Serializable {

	private static final long serialVersionUID = 8157001593347212390L;

	private Long processLogId;
	private Long processId;
	private Long createUserId;
	private Date createTime;

	public Long getProcessLogId() {
		return processLogId;
	}

	public void setProcessLogId(Long processLogId) {
		this.processLogId = processLogId;
	}

	public Long getProcessId() {
		return processId;
	}

	public void setProcessId(Long processId) {
		this.processId = processId;
	}

	public Long getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(Long createUserId) {
		this.createUserId = createUserId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
