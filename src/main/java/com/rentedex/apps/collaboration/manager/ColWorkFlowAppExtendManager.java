package com.rentedex.apps.collaboration.manager;

import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.AffairData;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendAbstractManager;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The collaboration application's workflow extension (WorkFlowAppExtendInvokeManager, app "collaboration"), as the
 * super nodes ask it: the affair data of a process (its collaboration, col_summary: subject, sender, template, case)
 * and the affair of a work item (ctp_affair, subObjectId). The other members are the defaults of
 * WorkFlowAppExtendAbstractManager.
 */
public class ColWorkFlowAppExtendManager extends WorkFlowAppExtendAbstractManager {

    @Override
    public ApplicationCategoryEnum getAppName() {
        return ApplicationCategoryEnum.collaboration;
    }

    private static ColSummary summary(String processId) {
        List<?> found = DBAgent.find("from ColSummary where processId = :p", Collections.singletonMap("p", processId));
        return found.isEmpty() ? null : (ColSummary) found.get(0);
    }

    /** the affair data of the process's collaboration; none for a process that no collaboration runs */
    @Override
    public AffairData getAffairData(String processId) {
        ColSummary summary = summary(processId);
        if (summary == null) {
            return null;
        }
        AffairData data = new AffairData();
        data.setModuleId(summary.getId());
        data.setModuleType(ApplicationCategoryEnum.collaboration.key());
        data.setSubject(summary.getSubject());
        data.setSender(summary.getStartMemberId());
        data.setTemplateId(summary.getTempleteId());
        data.setCaseId(summary.getCaseId());
        data.setProcessId(summary.getProcessId());
        data.setState(summary.getState());
        data.setImportantLevel(summary.getImportantLevel());
        data.setFormAppId(summary.getFormAppid());
        data.setFormId(summary.getFormid());
        data.setFormRecordId(summary.getFormRecordid());
        data.setCreateDate(summary.getCreateDate() == null ? new Date() : summary.getCreateDate());
        return data;
    }

    @Override
    public CtpAffair getCtpAffairBySubObjectId(Long subObjectId) {
        try {
            return ((AffairManager) AppContext.getBean("affairManager")).getAffairBySubObjectId(subObjectId);
        } catch (BusinessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Date getSummaryStartDate(String processId) {
        ColSummary summary = summary(processId);
        return summary == null ? null : summary.getStartDate();
    }
}
