package com.rentedex.apps.collaboration.manager;

import com.rentedex.apps.collaboration.enums.CollaborationEnum;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.workflowmanage.handler.WorkflowManageHandler;
import com.rentedex.ctp.common.workflowmanage.vo.WorkflowData;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The collaboration's handler of the workflow management (WorkflowManageManager, module collaboration, also for form
 * flows): whether a collaboration's flow may come back to life (ajax workflowManageManager.beforeReliveProcess and
 * reliveProcess): only a finished one; the collaborations of the management's export (/workflowManage.do
 * workflowDataToExcel). The repeal and stop of the management (transRepal, transStepStop, getMyManagerTemplateCount)
 * are reached by no page, white-listed ajax method or code of the build (WorkflowManageManagerImpl's testPaging,
 * transRepal and transStepStop have no caller) and throw.
 */
public class ColWorkflowManageHandler implements WorkflowManageHandler {

    @Override
    public ModuleType getModuleType() {
        return ModuleType.collaboration;
    }

    /** "true" when the process (processId) is a finished collaboration's, else why not */
    @Override
    public String validateReliveProcess(Map<String, Object> queryParams) throws BusinessException {
        Object processId = queryParams.get("processId");
        List<?> found = processId == null ? Collections.emptyList()
                : DBAgent.find("from ColSummary where processId = :p", Collections.singletonMap("p", String.valueOf(processId)));
        if (found.isEmpty()) {
            return "no collaboration runs the process " + processId;
        }
        Integer state = ((ColSummary) found.get(0)).getState();
        return state != null && state.intValue() == CollaborationEnum.flowState.finish.ordinal() ? "true"
                : "the collaboration of the process " + processId + " is not finished";
    }

    @Override
    public FlipInfo selectPageWorkflowDataByCondition(Map<String, Object> queryParams, FlipInfo flipInfo) throws BusinessException {
        flipInfo.setData(workflowData(queryParams, flipInfo));
        return flipInfo;
    }

    @Override
    public List<WorkflowData> selectWorkflowDataByCondition(Map<String, Object> queryParams) throws BusinessException {
        return workflowData(queryParams, null);
    }

    /**
     * The collaborations (condition: the app key, form flows for form) of the form templates (formIdList) for a form
     * administrator, else of the members of the user's unit, sent between beginDate and endDate, with subject in
     * their subject, newest first; a page of them when flipInfo is given.
     */
    @SuppressWarnings("unchecked")
    private static List<WorkflowData> workflowData(Map<String, Object> queryParams, FlipInfo flipInfo) throws BusinessException {
        List<WorkflowData> data = new ArrayList<WorkflowData>();
        StringBuilder hql = new StringBuilder("from ColSummary s where (s.state is null or s.state <> :deleted)");
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("deleted", CollaborationEnum.flowState.deleted.ordinal());
        if ("formAdmin".equals(String.valueOf(queryParams.get("managerType")))) {
            List<Long> forms = new ArrayList<Long>();
            Object formIds = queryParams.get("formIdList");
            for (Object id : formIds instanceof Collection ? (Collection<Object>) formIds : Arrays.asList(String.valueOf(formIds).split(","))) {
                if (String.valueOf(id).trim().matches("-?\\d+")) {
                    forms.add(Long.valueOf(String.valueOf(id).trim()));
                }
            }
            if (forms.isEmpty()) {
                return data;
            }
            hql.append(" and s.templeteId in (:forms)");
            p.put("forms", forms);
        } else {
            hql.append(" and s.startMemberId in (select m.id from OrgMember m where m.orgAccountId = :account)");
            p.put("account", AppContext.getCurrentUser().getLoginAccount());
        }
        String condition = ParamUtil.getString(queryParams, "condition");
        boolean form = String.valueOf(ApplicationCategoryEnum.form.key()).equals(condition);
        hql.append(form ? " and s.formAppid is not null" : " and s.formAppid is null");
        String subject = ParamUtil.getString(queryParams, "subject");
        if (Strings.isNotBlank(subject)) {
            hql.append(" and s.subject like :subject");
            p.put("subject", "%" + SQLWildcardUtil.escape(subject) + "%");
        }
        String begin = ParamUtil.getString(queryParams, "beginDate");
        if (Strings.isNotBlank(begin)) {
            hql.append(" and s.createDate >= :begin");
            p.put("begin", Datetimes.getTodayFirstTime(begin));
        }
        String end = ParamUtil.getString(queryParams, "endDate");
        if (Strings.isNotBlank(end)) {
            hql.append(" and s.createDate <= :end");
            p.put("end", Datetimes.getTodayLastTime(end));
        }
        hql.append(" order by s.createDate desc");
        String appType = ResourceUtil.getString("application." + (form ? ApplicationCategoryEnum.form : ApplicationCategoryEnum.collaboration).key() + ".label");
        for (ColSummary s : (List<ColSummary>) DBAgent.find(hql.toString(), p, flipInfo)) {
            WorkflowData d = new WorkflowData();
            d.setAppType(appType);
            d.setSubject(s.getSubject());
            d.setInitiator(Functions.showMemberName(s.getStartMemberId()));
            d.setSendTime(s.getCreateDate());
            // the members whose affairs of it are pending
            StringBuilder nodes = new StringBuilder();
            Map<String, Object> q = new HashMap<String, Object>();
            q.put("o", s.getId());
            q.put("pending", StateEnum.col_pending.getKey());
            for (CtpAffair a : (List<CtpAffair>) DBAgent.find("from CtpAffair a where a.objectId = :o and a.state = :pending"
                    + " and (a.delete is null or a.delete = false) order by a.receiveTime", q)) {
                nodes.append(nodes.length() == 0 ? "" : "、").append(Functions.showMemberName(a.getMemberId()));
            }
            d.setCurrentNodesInfo(nodes.toString());
            if (s.getDeadline() != null && s.getDeadline().longValue() > 0 && s.getCreateDate() != null) {
                d.setDeadlineDatetimeName(Datetimes.formatDatetimeWithoutSecond(new Date(s.getCreateDate().getTime() + s.getDeadline().longValue() * 60000L)));
            }
            // 1 while the flow runs (the export shows it as not ended)
            d.setEndFlag(s.getState() == null || s.getState().intValue() == CollaborationEnum.flowState.run.ordinal() ? 1 : 0);
            data.add(d);
        }
        return data;
    }

    @Override
    public String transRepal(Map<String, Object> queryParams) throws BusinessException {
        throw new UnsupportedOperationException("ColWorkflowManageHandler.transRepal");
    }

    @Override
    public String transStepStop(Map<String, Object> queryParams) throws BusinessException {
        throw new UnsupportedOperationException("ColWorkflowManageHandler.transStepStop");
    }

    @Override
    public String getMyManagerTemplateCount() throws BusinessException {
        throw new UnsupportedOperationException("ColWorkflowManageHandler.getMyManagerTemplateCount");
    }
}
