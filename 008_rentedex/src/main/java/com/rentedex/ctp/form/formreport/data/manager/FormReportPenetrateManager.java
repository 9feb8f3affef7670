/*
 * Declares one operation that takes a paging FlipInfo and a map of one row's values, returns a
 * FlipInfo, and is marked @AjaxAccess.
 */
package com.rentedex.ctp.form.formreport.data.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.Map;

public interface FormReportPenetrateManager {
	@AjaxAccess
	FlipInfo getPenetrateData(FlipInfo flipInfo,Map<String,Object> rowData) throws BusinessException;
}
