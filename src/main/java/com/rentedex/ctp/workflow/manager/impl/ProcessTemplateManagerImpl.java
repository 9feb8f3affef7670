package com.rentedex.ctp.workflow.manager.impl;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.template.vo.CtpTemplateVO;
import com.rentedex.ctp.workflow.bo.ProcessTemplateNodeSimpleBO;
import com.rentedex.ctp.workflow.dao.IProcessTemplateDao;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.ProcessTemplateManager;
import com.rentedex.ctp.workflow.po.ProcessTemplete;

import java.util.List;
import java.util.Map;

/**
 * The process templates (table wf_process_templete) read through the process template DAO.
 */
public class ProcessTemplateManagerImpl implements ProcessTemplateManager {

    private IProcessTemplateDao processTemplateDao;

    public void setProcessTemplateDao(IProcessTemplateDao processTemplateDao) {
        this.processTemplateDao = processTemplateDao;
    }

    public String insertProcessTemplate(String processXML, String templeteName, String templeteCategory, long modifyUserId) throws BPMException {
        throw new UnsupportedOperationException("insertProcessTemplate");
    }

    public String selectProcessTempateXml(String processTemplete) throws BPMException {
        throw new UnsupportedOperationException("selectProcessTempateXml");
    }

    public List<ProcessTemplete> selectProcessTemplateList() throws BPMException {
        return processTemplateDao.selectProcessTemplateList(false, null, null);
    }

    public List<ProcessTemplete> selectProcessTemplateList(boolean that,Long accountId) throws BPMException {
        return processTemplateDao.selectProcessTemplateList(that, accountId, null);
    }

    public ProcessTemplete selectProcessTempate(String processTemplete) throws BPMException {
        throw new UnsupportedOperationException("selectProcessTempate");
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
        throw new UnsupportedOperationException("insertProcessTemplate");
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
        throw new UnsupportedOperationException("updateProcessState");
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
        throw new UnsupportedOperationException("deleteWorkflowTemplate");
    }

    public void deleteJunkDataOfWorkflowTemplates(long processTemplate) throws BPMException {
        throw new UnsupportedOperationException("deleteJunkDataOfWorkflowTemplates");
    }

    public void saveImportedProcessTemplate(String processXML, Long aimAccountId, String subject, String templeteCode, String formKey, String wfType, long userId, long updatetempId, int flowState, String field0002_5) throws BPMException {
        throw new UnsupportedOperationException("saveImportedProcessTemplate");
    }

    public void saveImportedProcessTemplate(String processXML,List<ProcessTemplete> processTempelteList) throws BPMException {
        throw new UnsupportedOperationException("saveImportedProcessTemplate");
    }

    public void updateProcessTemplate(ProcessTemplete processTemplate) throws BPMException {
        throw new UnsupportedOperationException("updateProcessTemplate");
    }

    public void saveOrUpdateProcessTemplate(ProcessTemplete processTemplate) throws BPMException {
        throw new UnsupportedOperationException("saveOrUpdateProcessTemplate");
    }

    public List<CtpTemplateVO> getCtpTemplateByOrgIdsAndCategory(Long accountId, boolean searchall, Long userId, Long memberId, List<String> orgIds, boolean includeSub, ApplicationCategoryEnum...appCategoryEnums) throws BusinessException {
        throw new UnsupportedOperationException("getCtpTemplateByOrgIdsAndCategory");
    }

    public List<CtpTemplateVO> getCtpTemplateByOrgIdsAndCategory(Long accountId,Long userId,String orgIds,ApplicationCategoryEnum...appCategoryEnums) throws BusinessException {
        throw new UnsupportedOperationException("getCtpTemplateByOrgIdsAndCategory");
    }

    public List<CtpTemplateAuth> getCtpTemplateAuths(Long templeteId, Integer authType) throws BusinessException {
        throw new UnsupportedOperationException("getCtpTemplateAuths");
    }

    public String getBPMActivityDesc(Long templeteId, String nodeId) {
        throw new UnsupportedOperationException("getBPMActivityDesc");
    }

    public List<ProcessTemplateNodeSimpleBO> getProcessTemplateNodeSimpleBOsByOrgIds(List<String> types) {
        throw new UnsupportedOperationException("getProcessTemplateNodeSimpleBOsByOrgIds");
    }

    public List<ProcessTemplateNodeSimpleBO> getProcessTemplateNodeSimpleBOsByIds(Long accountId,Long userId,List<Long> targetIds) {
        throw new UnsupportedOperationException("getProcessTemplateNodeSimpleBOsByIds");
    }

    public void updateProcessTemplateXMLAndEvents(long templeteId, String templeteXml, String templeteEvent) throws BPMException {
        throw new UnsupportedOperationException("updateProcessTemplateXMLAndEvents");
    }

    public List<Long> getProcessTemplateIdBySuperNodeId(String types) {
        throw new UnsupportedOperationException("getProcessTemplateIdBySuperNodeId");
    }

    public Map<String, String> getTemplateProcessNodeIdAndName(Long templeteId) {
        throw new UnsupportedOperationException("getTemplateProcessNodeIdAndName");
    }

    public void deleteWorkflowTemplateByIds(List<Long> templeteIds) throws BPMException {
        throw new UnsupportedOperationException("deleteWorkflowTemplateByIds");
    }

    public void saveProcessTemplete(ProcessTemplete processTemplete) throws BPMException {
        throw new UnsupportedOperationException("saveProcessTemplete");
    }
}
