/*
 * Declares the template operations exposed to Ajax calls through @AjaxAccess: import, delete,
 * update and find, each taking a request parameter map and returning a Result.
 */
package com.rentedex.ctp.report.engine.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.bo.Result;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.Map;

public interface ReportTplAjaxManager {
	@AjaxAccess
	Result importTemplate(Map<String, Object> params) throws BusinessException;

	@AjaxAccess
	Result deleteTemplate(Map<String, Object> params) throws BusinessException;
	
	@AjaxAccess
	Result updateTemplate(Map<String, Object> params) throws BusinessException;
	
	@AjaxAccess
	Result findTpl(Map<String, Object> params) throws BusinessException;
	
}
