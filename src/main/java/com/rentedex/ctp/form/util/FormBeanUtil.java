/*
 * Looks up the FormDataMasterBean held for a form master record and the current user, trying the
 * thread context first and then the HTTP session, under a key built as userId_formMasterId. Debug
 * logging records which stores were tried, and any exception is logged and yields null.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormDataMasterBean;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;

public class FormBeanUtil {

	private static final Log	logger = CtpLogFactory.getLog(FormBeanUtil.class);
	
	/**
	 * The session store is read only when a raw HttpSession exists, so a thread-context miss with
	 * no session returns null at once.
	 */
	public static FormDataMasterBean getSessioMasterDataBean(Long formMasterId) {
		try {
			String key = createSessionMasterDataKey(formMasterId);

			FormDataMasterBean data = (FormDataMasterBean) AppContext.getThreadContext(key);
			StringBuilder sb = new StringBuilder();
			sb.append("1.获取表单数据:thread:"+key);
			if (data == null) {
				sb.append("；2.thread为空,session:"+key);
				HttpSession  session= AppContext.getRawSession();
				if(session != null){
					data = (FormDataMasterBean) AppContext.getSessionContext(key);
					// Only the part of the session id from index 10 onward goes into the log line.
					sb.append(" session key :").append(session.getId().substring(10));
				}
				if (data == null) {
					sb.append("；3.session为空: "+key);
				}
			}
			if(logger.isDebugEnabled()) {
				logger.debug(sb);
			}
			return data;
		} catch (Exception e) {
			logger.error("get the session formdata error! the masterId is"+formMasterId, e);
			return null;
		}
	}
	
	 /**
     * session key
     * @param formMasterId
     * @return
     */
	private static String createSessionMasterDataKey(Long formMasterId) {
		return createSessionMasterDataKey(formMasterId, AppContext.currentUserId());
	}
    private static String createSessionMasterDataKey(Long formMasterId, Long userId) {
		// For user 7 and master 42 the key is 7_42; a null formMasterId throws on longValue, and
		// the caller then returns null.
		return userId + "_" + formMasterId.longValue();
	}

}
