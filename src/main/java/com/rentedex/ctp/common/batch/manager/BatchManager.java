/*
 * Declares the batch contract, each call driven by a parameter map: a pre-check giving a result
 * array, three actions returning object lists, an operation check and an init hook.
 */
package com.rentedex.ctp.common.batch.manager;

import com.rentedex.ctp.common.batch.bo.BatchResult;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;
import java.util.Map;

public interface BatchManager {
	public BatchResult[] checkPreBatch(Map vo);

	public List<Object> doStepBackBatch(Map vo) throws Exception;

	public List<Object> doStepStopBatch(Map vo) throws Exception;
	
	public List<Object> doRepealBatch(Map vo) throws Exception;
	
	public List<String> checkOperation(Map vo) throws BusinessException;
	
	/**
	 * Unlike the other methods, takes a string-to-string map and declares only BusinessException.
	 */
	public Object transDoBatch(Map<String,String> params) throws BusinessException;

    public void init();

}
