/*
 * Contract for predicting a workflow's remaining course: one call takes a loose parameter map and
 * returns the predicted process view.
 */
package com.rentedex.ctp.workflow.prediction.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.workflow.prediction.vo.WorkflowPredictionProcessVO;

import java.util.Map;

/**
 * 流程预测管理类
 *
 */
public interface WorkflowPredictionManager {

    WorkflowPredictionProcessVO doPrediction(Map<String, Object> params) throws BusinessException;

}
