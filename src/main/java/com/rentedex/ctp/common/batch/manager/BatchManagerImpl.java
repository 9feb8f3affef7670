package com.rentedex.ctp.common.batch.manager;

import java.util.List;
import java.util.Map;

import com.rentedex.ctp.common.batch.bo.BatchResult;
import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * The batch operations of the workflow (bean batchManager, set on BatchController and on
 * WorkflowComponentSystemInitializer). The start task calls init; the batch handlers of the apps are
 * collected by BatchController itself, so nothing is held here to be prepared. The operations
 * themselves are called by nothing built (no screen, ajax white list or code reaches them; the engine's
 * batch check, WorkflowInnerApiManager, has no implementation).
 */
public class BatchManagerImpl implements BatchManager {

	@Override
	public void init() {
	}

	@Override
	public BatchResult[] checkPreBatch(Map vo) {
		throw new UnsupportedOperationException("checkPreBatch");
	}

	@Override
	public List<Object> doStepBackBatch(Map vo) throws Exception {
		throw new UnsupportedOperationException("doStepBackBatch");
	}

	@Override
	public List<Object> doStepStopBatch(Map vo) throws Exception {
		throw new UnsupportedOperationException("doStepStopBatch");
	}

	@Override
	public List<Object> doRepealBatch(Map vo) throws Exception {
		throw new UnsupportedOperationException("doRepealBatch");
	}

	@Override
	public List<String> checkOperation(Map vo) throws BusinessException {
		throw new UnsupportedOperationException("checkOperation");
	}

	@Override
	public Object transDoBatch(Map<String, String> params) throws BusinessException {
		throw new UnsupportedOperationException("transDoBatch");
	}
}
