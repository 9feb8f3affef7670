package com.rentedex.v3x.worktimeset.exception;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * 工作时间设置有误或取不到时抛出。
 */
public class WorkTimeSetExecption extends BusinessException {

	private static final long serialVersionUID = 1L;

	public WorkTimeSetExecption(String message) {
		super(message);
	}
}
