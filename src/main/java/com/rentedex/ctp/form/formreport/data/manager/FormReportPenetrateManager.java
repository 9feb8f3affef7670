package com.rentedex.ctp.form.formreport.data.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.Map;

/**
 * 表单统计穿透API
 */
public interface FormReportPenetrateManager {
	
	/**
	 * 穿透数据结果
	 * @param flipInfo
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@AjaxAccess
	public FlipInfo getPenetrateData(FlipInfo flipInfo,final Map<String, Object> params) throws BusinessException;
}
