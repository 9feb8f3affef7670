/*
 * Persistence contract for workflow process templates, plus lookups of template records and their
 * authorizations. Templates can be created through three insert overloads, imported singly or as a
 * named batch, updated singly or in bulk, and deleted by id, old id, object or id list.
 * Process-template methods declare BPMException. The template lookups and authorization methods
 * declare BusinessException instead.
 */
package com.rentedex.ctp.workflow.dao;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.template.vo.CtpTemplateVO;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.ProcessTemplete;

import java.util.List;

public interface IProcessTemplateDao {

	/**
	 * 插入流程模板，返回生成的ID
	 * @param name
	 * @param processXml
	 * @param access
	 * @param accountid
	 * @param type 
	 * @return
	 * @throws BPMException
	 */
	public abstract String insertProcessTemplate(String name, String processXml, String access, long accountid, int type) throws BPMException;

	/**
	 * 查询流程模板XML
	 * @param id
	 * @return
	 * @throws BPMException
	 */
	public abstract String selectProcessTempateXml(String id) throws BPMException;

	/**
	 * 查询所有流程模板
	 * @param flipInfo
	 * @return
	 * @throws BPMException
	 */
	public abstract List<ProcessTemplete> selectProcessTemplateList(FlipInfo flipInfo) throws BPMException;

	/**
	 * 查询所有启用或停用的流程模板
	 * @param isEnable  true：启用   false：停用
	 * @param parentGroupId  单位或集团ID
	 * @return
	 * @throws BPMException
	 */
	public abstract List<ProcessTemplete> selectProcessTemplateList(boolean isEnable, Long parentGroupId, Integer type) throws BPMException;

	/**
	 * 插入流程模板，返回生成的ID
	 * @param name
	 * @param processXml
	 * @param application
	 * @param orgAccountId
	 * @param subject
	 * @param type 
	 * @return
	 * @throws BPMException
	 */
	public abstract String insertProcessTemplate(String name, String processXml, String application, long orgAccountId, String subject, int type) throws BPMException;

	/**
	 * 查询流程模板
	 * @param id
	 * @return
	 * @throws BPMException
	 */
	public abstract ProcessTemplete selectProcessTempate(String id) throws BPMException;

	/**
	 * Takes a Long id, whereas selectProcessTempate above takes a String id.
	 */
	ProcessTemplete selectProcessTemplateById(Long procTmplId) throws BPMException;

	/**
	 * 批量查询流程模板
	 * @param procTempIds 流程模板Id
	 * @return
	 * @throws BPMException
	 */
	List<ProcessTemplete> selectProcessTemplateByIdList(List<Long> procTempIds) throws BPMException;
	
	/**
	 * Matches the old template ids, which are the same key that deleteProcessTemplateByOldId uses.
	 */
	List<ProcessTemplete> selectProcessTemplateByOldIdList(List<Long> procTempIds) throws BPMException;
	
	/**
	 * Unlike the two String-returning inserts, this overload returns the generated id as a long
	 * and also records code, form, form app and batch.
	 */
	long insertProcessTemplate(String name, String code, String application, String subject, Long accountId, String formId, long formAppId, long batchId, int procTemType) throws BPMException ;
	
	/**
	 * 根据模板ID删除导入时的流程模板记录
	 * @param oldProcId
	 * @throws BPMException
	 */
	void deleteProcessTemplateByOldId(long oldProcId) throws BPMException;
	
	List<ProcessTemplete> getProcessTemplateListByBatchId(long formAppId) throws BPMException;
	
	void updateProcessTemplate(ProcessTemplete processTemplete) throws BPMException ;
	
	//批量更新流程
	public int updateProcessTemplate(List<ProcessTemplete> processTemplates) throws BPMException;
	
	/**
	 * Applies one state to every listed id. The ids are Strings here, while most other id
	 * parameters are numeric.
	 */
	void updateProcessState(List<String> procTmplIds, int state) throws BPMException ;
	
	/**
	 * 根据模板ID删除流程模板记录
	 * @param procId
	 * @throws BPMException
	 */
	void deleteWorkflowTemplate(long procId) throws BPMException;
	
	List<ProcessTemplete> getProcessTemplateListByAppId(long formAppId) throws BPMException;
	
	void deleteWorkflowTemplate(ProcessTemplete processDefinition) throws BPMException;

	/**
	 * Saves a single imported template with its new id, batchId and the oldTempId it replaces.
	 */
	void saveImportedProcessTemplate(String name, Long id, String code, String application, String xml, Long orgAccountId,
			String subject, long batchId, long oldTempId, int procTemType) throws BPMException;
	void saveProcessTemplete(ProcessTemplete processTemplete) throws BPMException;
	/**
	 * Batch variant that saves every given template under a single batchName.
	 */
	void saveImportedProcessTemplate(String batchName, List<ProcessTemplete> templates) throws BPMException;

	void saveOrUpdateProcessTemplate(ProcessTemplete processTemplete) throws BPMException;

	/**
	 * The categories are varargs, so callers may pass none. includeIPad and isSystem narrow the
	 * result.
	 */
	List<CtpTemplateVO> getCtpTemplateByOrgIdsAndCategory(Long accountId, boolean isSystem, Long selectEntityId, Long startMember, List<String> orgIds, boolean includeIPad, ApplicationCategoryEnum... appCategoryEnum) throws BusinessException; 
	
	List<CtpTemplateVO> getCtpTemplateByOrgIdsAndCategory(Long memberId, List<Long> catetroryIds, ApplicationCategoryEnum... appCategoryEnum) throws BusinessException;

	/**
	 * Returns authorization records for a template, filtered by authType and templateFlag.
	 */
	List<CtpTemplateAuth> getCtpTemplateAuths(Long templateId, Integer authType, Long templateFlag)throws BusinessException;
	
	void deleteProcessTemplateByIds(List<Long> procTemIds) throws BPMException;
}
