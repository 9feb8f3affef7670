package com.rentedex.ctp.portal.portlet.manager;

import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.portal.portlet.bo.CollaborationInfo;
import java.util.Map;

/**
 * Interface of PortletManagerImpl, the implementation the program creates.
 */
public interface PortletManager {

    void setCustomizeManager(CustomizeManager customizeManager);

    ImagePortletLayout getData(Map params) throws BusinessException;

    int getDataCount(Map params) throws BusinessException;

    void finishWorkitemQuick(Map<String, String> param) throws BusinessException;

    CollaborationInfo getCollaboration(Map<String, String> param) throws BusinessException;
}
