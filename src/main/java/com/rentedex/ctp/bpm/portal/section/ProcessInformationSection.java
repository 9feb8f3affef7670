/*
 * Portal section for the process-information statistics block, registered under the id
 * processInformationSection. It is offered only to administrators. Its title comes from a resource
 * key, and it reports no total or icon. projection calls MyProcessInformationManager.allTypeCount
 * and returns no template.
 */
package com.rentedex.ctp.bpm.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.template.manager.MyProcessInformationManager;
import com.rentedex.ctp.portal.section.BaseSectionImpl;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 我的流程信息统计区块
 */
public class ProcessInformationSection extends BaseSectionImpl {
    private static Log log = LogFactory.getLog(ProcessInformationSection.class);

    private MyProcessInformationManager myProcessInformationManager;

    public void setMyProcessInformationManager(MyProcessInformationManager myProcessInformationManager) {
        this.myProcessInformationManager = myProcessInformationManager;
    }

    @Override
    public String getId() {
        return "processInformationSection";
    }

    @Override
    public boolean isAllowUsed() {
        // Availability depends only on whether the current user is an administrator.
        return AppContext.isAdmin();
    }

    @Override
    public String getName(Map<String, String> preference) {
        // The title is resolved from the resource key template.myprocess.title.main.
        return ResourceUtil.getString("template.myprocess.title.main");
    }

    @Override
    public Integer getTotal(Map<String, String> preference) {
        return null;
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public BaseSectionTemplete projection(Map<String, String> preference) {
        // A BusinessException from the count is logged and swallowed, so the caller gets the same
        // null result either way.
        try {
            myProcessInformationManager.allTypeCount();
        } catch (BusinessException e) {
            log.error("获取流程权限数据异常", e);
        }
        return null;
    }
}
