package com.rentedex.ctp.common.batch.manager;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * 一个应用的批处理处理器（Spring bean）：BatchController 按 getAppEnum 登记，批处理该应用的事项时交给它。
 */
public interface BatchAppHandler {

	/** 所处理的应用 */
	ApplicationCategoryEnum getAppEnum() throws BusinessException;
}
