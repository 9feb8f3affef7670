/*
 * Declares a manager that keeps an app value through setApp and getApp. From string parameter maps
 * it either completes a work item quickly or loads collaboration info, and both operations may
 * throw BusinessException.
 */
package com.rentedex.ctp.portal.portlet.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.portlet.bo.CollaborationInfo;

import java.util.Map;

public interface DeskCollaborationProcessManager {
    
	public void setApp(String app);
	
	public String getApp();
    /**
     * 更新具体数据
     *
     */
	public void finishWorkitemQuick(Map<String, String> param) throws BusinessException;
	
	//获取协同信息
	public CollaborationInfo getCollaboration(Map<String, String> param) throws BusinessException;
	
}
