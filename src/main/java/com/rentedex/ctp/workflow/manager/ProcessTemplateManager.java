package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.template.vo.CtpTemplateVO;
import com.rentedex.ctp.workflow.bo.ProcessTemplateNodeSimpleBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.ProcessTemplete;

import java.util.List;
import java.util.Map;

/**
 * Overloads differ in return type as well as parameters. The four-argument insertProcessTemplate
 * returns the template id as a String, while the longer forms return a long. The list form of
 * updateProcessTemplate returns an int, the object form returns nothing, and the rest return a
 * long id. The longer insert and update pairs differ only by a trailing roleInfo argument, and the
 * int in eighth place is named delete in one and state in the other.
 */
public interface ProcessTemplateManager {
	
	/**
	 * 保存流程模版，返回模版id
	 * @param processXML XML结构体描述
	 * @param templeteName 模版名字
	 * @param templeteCategory 所属类型
	 * @param modifyUserId
	 * @return 流程模版ID
	 */
	public String insertProcessTemplate(String processXML, String templeteName,
										String templeteCategory, long modifyUserId) throws BPMException;

	/**
	 * 根据流程模版id获取到模版字符串
	 * @param processTemplete ：流程模版模块id
	 * @return
	 * @throws BPMException
	 */
	public String selectProcessTempateXml(String processTemplete) throws BPMException;

	/**
	 * 获取所有流程模版
	 * @return
	 */
	public List<ProcessTemplete> selectProcessTemplateList() throws BPMException;

	/**
	 * 获取符合条件的流程模版
	 * @param that
	 * @param accountId 单位ID
	 * @return
	 */
	public List<ProcessTemplete> selectProcessTemplateList(boolean that,Long accountId)throws BPMException ;

	/**
	 * 根据ID，查询流程模版
	 * @param processTemplete
	 * @return
	 * @throws BPMException
	 */
	public ProcessTemplete selectProcessTempate(String processTemplete)
	    throws BPMException;

	/**
	 * 根据ID，查询流程模版
	 * @param tId
	 * @return
	 * @throws BPMException
	 */
	public ProcessTemplete selectProcessTemplateById(Long tId)
	    throws BPMException;

	/**
	 * 根据ID，获取流程
	 * @param templateIds
	 * @return
	 * @throws BPMException
	 */
	public List<ProcessTemplete> selectProcessTemplateByIdList(List<Long> templateIds)
	    throws BPMException;

	/**
	 * 根据老流程ID获取新流程
	 * @param oid
	 * @return
	 * @throws BPMException
	 */
	public List<ProcessTemplete> selectProcessTemplateByOldIdList(List<Long> oid)
	    throws BPMException;

	/**
	 * 根据单位ID和状态获取流程
	 * @param accountId
	 * @param status
	 * @return
	 * @throws BPMException
	 */
	public List<ProcessTemplete> selectProcessTemplateList(Long accountId,Integer status)
	    throws BPMException;

	/**
	 * 保存流程模版，返回模版id
	 * @param xmlTemplete XML结构体描述
	 * @param simpleData
	 * @param templeteProcessType
	 * @param flowCode
	 * @param historyId
	 * @param moduleType
	 * @param userId
	 * @param delete
	 * @param folderId
	 * @return 流程模版ID
	 */
	public long insertProcessTemplate(
            String xmlTemplete, String simpleData,
            String templeteProcessType, String flowCode, String historyId,
            long moduleType, long userId, int delete, String folderId)
            throws BPMException;

	/**
	 * 保存流程模版，返回模版id
	 * @param xmlTemplete XML结构体描述
	 * @param simpleData
	 * @param templeteProcessType
	 * @param flowCode
	 * @param historyId
	 * @param processType
	 * @param userId 创建的用户
	 * @param state 是否启用
	 * @param folderId
	 * @param roleInfo
	 * @return 流程模版ID
	 */
	public long insertProcessTemplate(String xmlTemplete, String simpleData,
			String templeteProcessType, String flowCode, String historyId,
			long processType, long userId, int state, String folderId,
			String roleInfo) throws BPMException;

	/**
	 * 更新流程模版，返回模版id
	 * @param templeteId ：流程模版id
	 * @param userId ：用户id
	 * @param xmlTemplete ：更新后的流程XML描述结构体
	 * @return 流程模版ID
	 */
	public long updateProcessTemplate(String xmlTemplete, String simpleData,
			String templeteProcessType, String flowCode, String historyId,
			long moduleType, long userId, int delete, long templeteId,
			String folderId) throws BPMException;

	/**
	 * 更新流程模版，返回模版id
	 * @param templeteId ：流程模版id
	 * @param userId ：用户id
	 * @param xmlTemplete ：更新后的流程XML描述结构体
	 * @return 流程模版ID
	 */
	public long updateProcessTemplate(String xmlTemplete, String simpleData,
			String templeteProcessType, String flowCode, String historyId,
			long processType, long userId, int state, long templeteId,
			String folderId, String roleInfo) throws BPMException;

	/**
	 * 批量更新流程模版
	 * @param processTempleteList
	 * @return
	 */
	public int updateProcessTemplate(
            List<ProcessTemplete> processTempleteList) throws BPMException;

	/**
	 * 更新流程模版状态
	 * @param processTemplateIds
	 * @param state
	 */
	public void updateProcessState(List<String> processTemplateIds, int state)
			throws BPMException;

	/**
	 * 删除业务，销毁与之关联的流程模版数据
	 * @param processType：模版type
	 * @param business_id: 业务id，各模块建模须保证业务id与业务业务数据关联id一致
	 * @throws BPMException
	 */
	public void deleteWorkflowTemplate(long processType, long business_id)
			throws BPMException;

	/**
	 * 合并流程模板
	 * @param newBuildId
	 * @return
	 * @throws BPMException
	 */
	public ProcessTemplete mergeWorkflowTemplate(long newBuildId)
			throws BPMException;

	/**
	 * 根据老模板ID保存新模板
	 * @param templeteId
	 * @return
	 * @throws BPMException
	 */
	public List<ProcessTemplete> saveWorkflowTemplates(long templeteId)
			throws BPMException;

	/**
	 * 根据模板ID删除
	 * @param templeteId
	 * @return
	 * @throws BPMException
	 */
	public List<ProcessTemplete> deleteWorkflowTemplates(long templeteId)
			throws BPMException;

	/**
	 * 根据模板ID删除
	 * @param templeteId
	 * @throws BPMException
	 */
	public void deleteWorkflowTemplate(long templeteId) throws BPMException;

	/**
	 * 根据业务ID删除
	 * @param processTemplate
	 * @throws BPMException
	 */
	public void deleteJunkDataOfWorkflowTemplates(long processTemplate)
			throws BPMException;

	/**
	 * 导入数据保存
	 * @param processXML xml装换后的数据
	 * @param aimAccountId 存入的单位
	 * @param subject 模板名称
	 * @param templeteCode 模板编号
	 * @param formKey 绑定的表单
	 * @param wfType 流程类型
	 * @param userId 用户
	 * @param updatetempId 模板ID
	 * @param flowState 是否启用
	 * @param field0002_5 是否更新
	 * @throws BPMException
	 */
	public void saveImportedProcessTemplate(String processXML,
			Long aimAccountId, String subject, String templeteCode,
			String formKey, String wfType, long userId, long updatetempId,
			int flowState, String field0002_5) throws BPMException;
	
	/**
	 * 导入流程xml数据
	 * @param processXML
	 * @param processTempelteList
	 * @throws BPMException
	 */
	public void saveImportedProcessTemplate(String processXML,List<ProcessTemplete> processTempelteList) throws BPMException;
	
	/**
	 * 根据模板ID更新模板的数据
	 * @param processTemplate
	 * @throws BPMException
	 */
	public void updateProcessTemplate(ProcessTemplete processTemplate) throws BPMException;

	/**
	 * 保存或更新流程模板
	 * @param processTemplate
	 * @throws BPMException 
	 */
	public void saveOrUpdateProcessTemplate(ProcessTemplete processTemplate) throws BPMException;
	
	/**
	 * 根据属性生产流程树
	 * @param accountId 单位Id
	 * @param searchall 是否搜索所有
	 * @param userId 用户Id
	 * @param memberId
	 * @param orgIds
	 * @param includeSub 是否包含下级单位的模板
	 * @param appCategoryEnums 模板类型
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpTemplateVO> getCtpTemplateByOrgIdsAndCategory(Long accountId,
			boolean searchall, Long userId, Long memberId, List<String> orgIds,
			boolean includeSub,
			ApplicationCategoryEnum...appCategoryEnums) throws BusinessException;

	/**
	 * 根据属性生产流程树
	 * @param accountId 单位Id
	 * @param appCategoryEnums：模板类型
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpTemplateVO> getCtpTemplateByOrgIdsAndCategory(Long accountId,Long userId,String orgIds,ApplicationCategoryEnum...appCategoryEnums)throws BusinessException;

	/**
	 * 根据模板ID和授权类型获取模板授权
	 * @param templeteId 模板ID
	 * @param authType
	 * @return
	 * @throws BusinessException 
	 */
	public List<CtpTemplateAuth> getCtpTemplateAuths(Long templeteId,
			Integer authType) throws BusinessException;

	/**
	 * 根据模板ID和节点ID获取节点的描述字段
	 * @param templeteId 模板ID
	 * @param nodeId 节点ID
	 * @return
	 */
	public String getBPMActivityDesc(Long templeteId, String nodeId);
	
	/**
	 * 根据单位ID，获取流程模版下的节点详情
	 * @param types
	 * @return
	 */
	public List<ProcessTemplateNodeSimpleBO> getProcessTemplateNodeSimpleBOsByOrgIds(List<String> types);
	
	/**
	 * 获取流程模版下的节点详情
	 * @param accountId 单位ID
	 * @param userId 用户ID
	 * @param targetIds 类型目标ID
	 * @return
	 */
	public List<ProcessTemplateNodeSimpleBO> getProcessTemplateNodeSimpleBOsByIds(Long accountId,Long userId,List<Long> targetIds);
	
	/**
	 * 根据模板id，更新模板XML和Event
	 * @param templeteId
	 * @param templeteXml
	 * @param templeteEvent
	 */
	public void updateProcessTemplateXMLAndEvents(long templeteId, String templeteXml, String templeteEvent)throws BPMException;
	
	/**
	 * 根据节点ID，获取模板ID
	 * @param types
	 * @return
	 */
	public List<Long> getProcessTemplateIdBySuperNodeId(String types);

	/**
	 * 流程模板id获取节点名称
	 */
	public Map<String, String> getTemplateProcessNodeIdAndName(Long templeteId);
	
	/**
	 * 根据模板ID删除流程数据
	 * @param templeteIds
	 */
	public void deleteWorkflowTemplateByIds(List<Long> templeteIds) throws BPMException;

	/**
	 * 保存流程模板对象
	 */
	public void saveProcessTemplete(ProcessTemplete processTemplete) throws BPMException;

}
