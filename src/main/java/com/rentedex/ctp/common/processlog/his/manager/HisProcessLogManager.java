package com.rentedex.ctp.common.processlog.his.manager;

import com.rentedex.ctp.common.processlog.po.ProcessLog;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;

/**
 * Reads and writes the history copy of process logs.
 */
public interface HisProcessLogManager {
	
	/**
	 * Archives the given logs as HisProcessLog rows.
	 */
	public void saveToHis(List<ProcessLog> logs);
	
	public List<ProcessLog> getLogsByProcessId(long processeId);
	
	
	/**
	 * 获取处理历史记录
	 * @param processeId 流程id
	 * @param fi 分页
	 * @return
	 */
	public List<ProcessLog> getLogsByProcessId(long processeId, FlipInfo fi);
	
	/**
	 * 获取处理历史记录
	 * @param processeId 流程id
	 * @param isPage 分页
	 * @return
	 */
	public List<ProcessLog> getLogsByProcessId(long processeId, boolean isPage);

}
