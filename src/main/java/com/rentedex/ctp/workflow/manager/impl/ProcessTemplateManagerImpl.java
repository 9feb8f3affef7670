package com.rentedex.ctp.workflow.manager.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.template.vo.CtpTemplateVO;
import com.rentedex.ctp.workflow.bo.ProcessTemplateNodeSimpleBO;
import com.rentedex.ctp.workflow.dao.IProcessTemplateDao;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.ProcessTemplateManager;
import com.rentedex.ctp.workflow.manager.SubProcessManager;
import com.rentedex.ctp.workflow.po.SubProcessSetting;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.po.ProcessTemplete;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.BPMRentedexPolicy;

import org.apache.commons.logging.Log;

/**
 * The process templates (table wf_process_templete) read and written through the process template DAO. Where the
 * parameter names of an interface method differ from what its callers pass, the callers' order is followed (said at
 * the method). The methods no class of the build calls throw UnsupportedOperationException naming the method: among
 * them the batch forms (saveWorkflowTemplates, deleteWorkflowTemplates, mergeWorkflowTemplate, the batch delete),
 * which the form binding reaches through the inner API (WorkflowInnerApiManagerImpl) instead, and the super node
 * look-up (getProcessTemplateIdBySuperNodeId), which only the application API's unused method of that name asks.
 */
public class ProcessTemplateManagerImpl implements ProcessTemplateManager {

    private static final Log LOG = CtpLogFactory.getLog(ProcessTemplateManagerImpl.class);

    private IProcessTemplateDao processTemplateDao;

    public void setProcessTemplateDao(IProcessTemplateDao processTemplateDao) {
        this.processTemplateDao = processTemplateDao;
    }

    /** the process of the template, null when there is none */
    private BPMProcess templateProcess(Long templeteId) {
        try {
            String xml = templeteId == null ? null : processTemplateDao.selectProcessTempateXml(String.valueOf(templeteId));
            return Strings.isBlank(xml) ? null : BPMProcess.fromXML(xml);
        } catch (BPMException e) {
            LOG.error(e.getMessage(), e);
            return null;
        }
    }

    /** the human nodes of the templates whose first actor is one of the parties, with their policy and deadline */
    private static List<ProcessTemplateNodeSimpleBO> nodes(List<ProcessTemplete> templates, Set<String> parties) {
        List<ProcessTemplateNodeSimpleBO> result = new ArrayList<ProcessTemplateNodeSimpleBO>();
        for (ProcessTemplete pt : templates) {
            BPMProcess process = null;
            try {
                process = Strings.isBlank(pt.getWorkflow()) ? null : BPMProcess.fromXML(pt.getWorkflow());
            } catch (RuntimeException e) {
                // a stored process that is no process XML has no nodes to show
                LOG.warn("process template " + pt.getId() + ": " + e.getMessage());
            }
            if (process == null || process.getActivitiesList() == null) {
                continue;
            }
            for (Object o : process.getActivitiesList()) {
                if (!(o instanceof BPMHumenActivity)) {
                    continue;
                }
                BPMHumenActivity node = (BPMHumenActivity) o;
                List<?> actors = node.getActorList();
                BPMActor actor = actors == null || actors.isEmpty() ? null : (BPMActor) actors.get(0);
                if (actor == null || actor.getParty() == null || !parties.contains(actor.getParty().getId())) {
                    continue;
                }
                ProcessTemplateNodeSimpleBO bo = new ProcessTemplateNodeSimpleBO();
                bo.setId(pt.getId());
                bo.setProcessName(pt.getProcessName());
                bo.setNodeName(node.getName());
                BPMRentedexPolicy policy = node.getRentedexPolicy();
                if (policy != null) {
                    bo.setPermissionId(policy.getId());
                    bo.setPermissionName(policy.getName());
                    bo.setNodeDeadLine(policy.getdealTerm());
                }
                result.add(bo);
            }
        }
        return result;
    }

    private BPMAbstractNode templateNode(Long templeteId, String nodeId) {
        BPMProcess process = templateProcess(templeteId);
        return process == null || nodeId == null ? null : process.getActivityById(nodeId);
    }

    public String insertProcessTemplate(String processXML, String templeteName, String templeteCategory, long modifyUserId) throws BPMException {
        throw new UnsupportedOperationException("insertProcessTemplate");
    }

    public String selectProcessTempateXml(String processTemplete) throws BPMException {
        return processTemplateDao.selectProcessTempateXml(processTemplete);
    }

    public List<ProcessTemplete> selectProcessTemplateList() throws BPMException {
        return processTemplateDao.selectProcessTemplateList(false, null, null);
    }

    public List<ProcessTemplete> selectProcessTemplateList(boolean that,Long accountId) throws BPMException {
        return processTemplateDao.selectProcessTemplateList(that, accountId, null);
    }

    public ProcessTemplete selectProcessTempate(String processTemplete) throws BPMException {
        return processTemplateDao.selectProcessTempate(processTemplete);
    }

    public ProcessTemplete selectProcessTemplateById(Long tId) throws BPMException {
        return processTemplateDao.selectProcessTemplateById(tId);
    }

    public List<ProcessTemplete> selectProcessTemplateByIdList(List<Long> templateIds) throws BPMException {
        return processTemplateDao.selectProcessTemplateByIdList(templateIds);
    }

    public List<ProcessTemplete> selectProcessTemplateByOldIdList(List<Long> oid) throws BPMException {
        return processTemplateDao.selectProcessTemplateByOldIdList(oid);
    }

    public List<ProcessTemplete> selectProcessTemplateList(Long accountId,Integer status) throws BPMException {
        throw new UnsupportedOperationException("selectProcessTemplateList");
    }

    public long insertProcessTemplate(String xmlTemplete, String simpleData, String templeteProcessType, String flowCode, String historyId, long moduleType, long userId, int delete, String folderId) throws BPMException {
        // as the designer passes them: module type, name, process XML, rule content, creator, form, batch, state, sub-process settings
        long id = processTemplateDao.insertProcessTemplate(xmlTemplete, simpleData, templeteProcessType, flowCode, null, historyId, moduleType, userId, delete);
        saveSubProcessSettings(id, folderId);
        return id;
    }

    public long insertProcessTemplate(String xmlTemplete, String simpleData, String templeteProcessType, String flowCode, String historyId, long processType, long userId, int state, String folderId, String roleInfo) throws BPMException {
        throw new UnsupportedOperationException("insertProcessTemplate");
    }

    public long updateProcessTemplate(String xmlTemplete, String simpleData, String templeteProcessType, String flowCode, String historyId, long moduleType, long userId, int delete, long templeteId, String folderId) throws BPMException {
        throw new UnsupportedOperationException("updateProcessTemplate");
    }

    public long updateProcessTemplate(String xmlTemplete, String simpleData, String templeteProcessType, String flowCode, String historyId, long processType, long userId, int state, long templeteId, String folderId, String roleInfo) throws BPMException {
        throw new UnsupportedOperationException("updateProcessTemplate");
    }

    public int updateProcessTemplate(List<ProcessTemplete> processTempleteList) throws BPMException {
        return processTemplateDao.updateProcessTemplate(processTempleteList);
    }

    public void updateProcessState(List<String> processTemplateIds, int state) throws BPMException {
        processTemplateDao.updateProcessState(processTemplateIds, state);
    }

    public void deleteWorkflowTemplate(long processType, long business_id) throws BPMException {
        throw new UnsupportedOperationException("deleteWorkflowTemplate");
    }

    public ProcessTemplete mergeWorkflowTemplate(long newBuildId) throws BPMException {
        throw new UnsupportedOperationException("mergeWorkflowTemplate");
    }

    public List<ProcessTemplete> saveWorkflowTemplates(long templeteId) throws BPMException {
        throw new UnsupportedOperationException("saveWorkflowTemplates");
    }

    public List<ProcessTemplete> deleteWorkflowTemplates(long templeteId) throws BPMException {
        throw new UnsupportedOperationException("deleteWorkflowTemplates");
    }

    public void deleteWorkflowTemplate(long templeteId) throws BPMException {
        processTemplateDao.deleteWorkflowTemplate(templeteId);
    }

    public void deleteJunkDataOfWorkflowTemplates(long processTemplate) throws BPMException {
        // the form designer passes the form: its process templates that no template (ctp_template.workflow_id) uses
        List<ProcessTemplete> pts = processTemplateDao.getProcessTemplateListByAppId(processTemplate);
        if (pts.isEmpty()) {
            return;
        }
        List<Long> ids = new ArrayList<Long>();
        for (ProcessTemplete pt : pts) {
            ids.add(pt.getId());
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ids", ids);
        List<?> used = DBAgent.find("select t.workflowId from CtpTemplate t where t.workflowId in (:ids)", params);
        List<Long> junk = new ArrayList<Long>();
        for (Long id : ids) {
            if (!used.contains(id)) {
                junk.add(id);
            }
        }
        processTemplateDao.deleteProcessTemplateByIds(junk);
    }

    public void saveImportedProcessTemplate(String processXML, Long aimAccountId, String subject, String templeteCode, String formKey, String wfType, long userId, long updatetempId, int flowState, String subProcessSetting) throws BPMException {
        // as the designer passes them: module type, template id, name, process XML, rule content, creator, form, batch, state, sub-process settings
        processTemplateDao.saveImportedProcessTemplate(processXML, aimAccountId, subject, templeteCode, formKey, null, wfType, userId, updatetempId, flowState);
        saveSubProcessSettings(aimAccountId.longValue(), subProcessSetting);
    }

    /** the designers' sub-process settings (process_subsetting) kept for the saved process (also the bind designer's) */
    static void saveSubProcessSettings(long processId, String subProcessSetting) throws BPMException {
        List<SubProcessSetting> settings = WorkflowUtil.subSettingsOf(processId, subProcessSetting);
        if (!settings.isEmpty()) {
            ((SubProcessManager) AppContext.getBean("subProcessManager")).saveSubProcessSetting(settings);
        }
    }

    public void saveImportedProcessTemplate(String processXML,List<ProcessTemplete> processTempelteList) throws BPMException {
        processTemplateDao.saveImportedProcessTemplate(processXML, processTempelteList);
    }

    public void updateProcessTemplate(ProcessTemplete processTemplate) throws BPMException {
        processTemplateDao.updateProcessTemplate(processTemplate);
    }

    public void saveOrUpdateProcessTemplate(ProcessTemplete processTemplate) throws BPMException {
        processTemplateDao.saveOrUpdateProcessTemplate(processTemplate);
    }

    public List<CtpTemplateVO> getCtpTemplateByOrgIdsAndCategory(Long accountId, boolean searchall, Long userId, Long memberId, List<String> orgIds, boolean includeSub, ApplicationCategoryEnum...appCategoryEnums) throws BusinessException {
        // as the node replacement passes them: current user, leaving member's flag, member, unit, org ids, fuzzy match, applications
        return processTemplateDao.getCtpTemplateByOrgIdsAndCategory(accountId, searchall, userId, memberId, orgIds, includeSub, appCategoryEnums);
    }

    public List<CtpTemplateVO> getCtpTemplateByOrgIdsAndCategory(Long accountId,Long userId,String orgIds,ApplicationCategoryEnum...appCategoryEnums) throws BusinessException {
        throw new UnsupportedOperationException("getCtpTemplateByOrgIdsAndCategory");
    }

    public List<CtpTemplateAuth> getCtpTemplateAuths(Long templeteId, Integer authType) throws BusinessException {
        return processTemplateDao.getCtpTemplateAuths(templeteId, authType, null);
    }

    public String getBPMActivityDesc(Long templeteId, String nodeId) {
        BPMAbstractNode node = templateNode(templeteId, nodeId);
        return node == null ? null : node.getDesc();
    }

    public List<ProcessTemplateNodeSimpleBO> getProcessTemplateNodeSimpleBOsByOrgIds(List<String> types) {
        // the human nodes of all process templates that one of the org ids (the member, his department, post...) handles
        Set<String> orgIds = new HashSet<String>(types == null ? new ArrayList<String>() : types);
        List<ProcessTemplete> all = DBAgent.find("from ProcessTemplete pt order by pt.createDate desc");
        return nodes(all, orgIds);
    }

    public List<ProcessTemplateNodeSimpleBO> getProcessTemplateNodeSimpleBOsByIds(Long accountId,Long userId,List<Long> targetIds) {
        // the human nodes of the given process templates that their sender handles (the templates the member may start)
        if (targetIds == null || targetIds.isEmpty()) {
            return new ArrayList<ProcessTemplateNodeSimpleBO>();
        }
        try {
            return nodes(processTemplateDao.selectProcessTemplateByIdList(targetIds), new HashSet<String>(Arrays.asList("Sender")));
        } catch (BPMException e) {
            LOG.error(e.getMessage(), e);
            return new ArrayList<ProcessTemplateNodeSimpleBO>();
        }
    }

    public void updateProcessTemplateXMLAndEvents(long templeteId, String templeteXml, String templeteEvent) throws BPMException {
        throw new UnsupportedOperationException("updateProcessTemplateXMLAndEvents");
    }

    public List<Long> getProcessTemplateIdBySuperNodeId(String types) {
        throw new UnsupportedOperationException("getProcessTemplateIdBySuperNodeId");
    }

    public Map<String, String> getTemplateProcessNodeIdAndName(Long templeteId) {
        return WorkflowInnerApiManagerImpl.nodeNames(templateProcess(templeteId));
    }

    public void deleteWorkflowTemplateByIds(List<Long> templeteIds) throws BPMException {
        processTemplateDao.deleteProcessTemplateByIds(templeteIds);
    }

    public void saveProcessTemplete(ProcessTemplete processTemplete) throws BPMException {
        processTemplateDao.saveProcessTemplete(processTemplete);
    }
}
