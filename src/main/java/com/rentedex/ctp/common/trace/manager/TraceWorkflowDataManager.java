package com.rentedex.ctp.common.trace.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * 一个应用（协同 colTraceWorkflowManager、公文 edocTraceWorkflowManager）的流程追溯数据：
 * 删除最后一条撤销/回退追溯记录时，由它清理该应用关联的追溯数据。
 */
public interface TraceWorkflowDataManager {

	/** 清理某条流程（moduleId）中某事项（affairId）的追溯关联数据 */
	void deleteTraceWfRelativeData(Long moduleId, Long affairId) throws BusinessException;
}
