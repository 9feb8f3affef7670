/*
 * Declares the operations for form data logs: a paged list query, an export of log rows, saving a
 * log entry for a record action, and building a log text for a record, optionally compared with an
 * earlier version of it.
 */
package com.rentedex.ctp.form.modules.bind;

import com.rentedex.ctp.common.content.mainbody.MainbodyStatus;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.util.FlipInfo;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface FormLogManager {

	/**
	 * 查询日志列表
	 */
	FlipInfo getFormlogList(FlipInfo flipInfo,Map<String,Object> map) throws BusinessException, ParseException;


	void saveOrUpdateLog(Long masterId, int action, Long operatorId,
			Long targetId, int status, String content,Long authId ,Date endTime) throws BusinessException, SQLException;

	/**
	 * This overload takes a fieldId in addition to the other arguments, so that an entry can name
	 * a single field.
	 */
	void saveOrUpdateLog(Long masterId, int action, Long operatorId,
			Long targetId,Long fieldId, int status, String content,Long authId ,Date endTime) throws BusinessException, SQLException;

	List<java.util.Map<String,Object>> exportLogs(Map<String,Object> map) throws BusinessException ;

    String getLogs(FormDataMasterBean masterBean, MainbodyStatus status, FormBean formBean) throws BusinessException;

	String getLogs(FormDataMasterBean masterBean, MainbodyStatus status, FormBean formBean, FormDataMasterBean oldmasterBean) throws BusinessException;

}
