package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.vo.User;
import com.rentedex.ctp.workflow.vo.ValidateResultVO;
import com.rentedex.ctp.workflow.vo.WFMoreSignSelectPerson;

import java.util.List;
import java.util.Map;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMTransition;

/**
 * 流程和组织结构联系的接口，用于对流程中和组织结构相关代码解耦
 *
 */
public interface ProcessOrgManager {
	/**
	 * 获取子部门
	 * @param departmentId 父部门id
	 * @param includeDisabled 是否包括停用
	 * @return
	 */
	public List<V3xOrgDepartment> getChildDepartments(Long departmentId, boolean includeDisabled)throws BPMException;
	/**
	 * 获取环节的执行者
	 * @param processId
	 * @param nodeId
	 * @return
	 */
	public String[] getNodePerformerInfo(String processId, String nodeId);
	
	/**
	 * 获取人的兼职信息
	 * @param userId
	 * @param partTimePostEntityIdType
	 * @return
	 */
	public String getPersonStatus(String userId, String partTimePostEntityIdType) throws BPMException;
	
	/**
	 * 获取名字
	 * @param roleIds
	 * @param accountId
	 * @return
	 */
	public String getRoleShowNameByName(String roleIds, Long accountId) throws BPMException;
	
	
	/**
	 * 根据制定的类型和id获取实体的名称
	 * @param type
	 * @param ids
	 * @param accountId
	 * @return
	 * @throws BPMException
	 */
	public String[] getNameByEntity(String type, String ids, String accountId) throws BPMException;
	
	/**
	 * 根据制定的类型和id
	 * @param type
	 * @param id
	 * @return
	 * @throws BPMException
	 */
	public V3xOrgEntity getEntity(String type, Long id) throws BPMException;
	
	/**
	 * 根据制定的类型和id
	 * @param elementType
	 * @return
	 * @throws BPMException
	 */
	public V3xOrgEntity getEntity(String elementType) throws BPMException;
	
	/**
	 * 根据部门Id 获取岗位和角色
	 * @param id
	 * @return
	 * @throws BPMException
	 */
	public List<V3xOrgEntity> getEntityByDepartmentPostorRole(String id) throws BPMException;
	
	
	/**
	 * 根据id获取角色对象
	 * @param id
	 * @return
	 * @throws BPMException
	 */
	public V3xOrgRole getRoleById(Long id) throws BPMException;
	
	/**
	 * 根据名称获取角色
	 * @param typeId
	 * @param i
	 * @return
	 * @throws BPMException
	 */
	public V3xOrgRole getRoleByName(String typeId, Long i) throws BPMException;
	
	
	/**
	 * 流程被修改时在字段中保存中英文用户信息
	 * @param templeteId
	 * @return
	 */
	public String getProcessModifyUserId(String templeteId) throws BPMException;
	
	/**
	 * 获取用户对象
	 * @param user
	 * @param type
	 * @return
	 */
	public User getUserById(String user,boolean type) throws BPMException;
	/**
	 * This overload takes two flags, useDemission and useDismiss, in place of the single type flag
	 * above. Check which member states each one admits before swapping one overload for the other.
	 */
	public User getUserById(String aim,boolean useDemission, boolean useDismiss) throws BPMException;

	/**
	 * 获取单位对象
	 * @param accountId
	 * @return
	 */
	public V3xOrgAccount getAccountById(String accountId) throws BPMException;
	
	
	/**
	 * 格式化，格式化尖括号内数据，得到user对象
	 * @param value
	 * @return
	 * @throws BPMException 
	 */
	public List<User> getMembersByTypeAndIds(String value) throws BPMException;
	
	
	/**
	 * 从ID获取名称
	 * @param array
	 * @param array2
	 * @return
	 * @throws BPMException
	 */
	public String[] getElementNames(String[] array,String[] array2) throws BPMException;
	
	/**
	 * 从ID获获取类型
	 * @param condiBase
	 * @return
	 * @throws BPMException
	 */
	public String getUserTypeByField(String condiBase) throws BPMException;
	
	/**
	 * 分支转换,
	 * @param valueKey 
	 * @param accountId 
	 * @param user 
	 * @return 
	 * @throws BPMException 
	 */
	public String branchTranslateAccount(String valueKey, String accountId, String user)throws BPMException;
	
	
	/**
	 * 分支转换,
	 * @param condiBase 
	 * @param accountId 
	 * @return 
	 * @throws BPMException 
	 */
	public String branchTranslateLoginAccount(String condiBase, String accountId
			)throws BPMException;
	/**
	 * 分支转换,
	 * @param valueKey 
	 * @param accountId 
	 * @param user 
	 * @return 
	 * @throws BPMException 
	 */
	public String branchTranslateLevel(String valueKey, String accountId, String user)throws BPMException;
	
	/**
	 * 分支转换,、
	 * @param valueKey 
	 * @param conditionMap 
	 * @throws BPMException 
	 */
	public String branchTranslateCompareLevel(String valueKey, Map<String, WorkflowFormFieldBO> conditionMap)throws BPMException;
	/**
	 * 分支转换,、
	 * @param valueKey 
	 * @param attributeId 
	 * @param user 
	 * @throws BPMException 
	 */
	public String branchTranslateDepartment(String valueKey, String attributeId, String user)throws BPMException;
	
	/**
	 * 分支转换,、
	 * @param valueKey 
	 * @param attributeId 
	 * @param user 
	 * @throws BPMException 
	 */
	public String branchTranslatePost(String valueKey, String attributeId, String user)throws BPMException;
	
	
	/**
	 * 分支转换,、
	 * @param valueKey 
	 * @param attributeId 
	 * @param user 
	 * @throws BPMException 
	 */
	public String branchTranslateRole(String valueKey, String attributeId, String user)throws BPMException;
	
	
	/**
	 * 分支转换,、
	 * @param valueKey 
	 * @param attributeId 
	 * @param user 
	 * @throws BPMException 
	 */
	public String branchTranslateTeam(String valueKey, String attributeId, String user)throws BPMException;
	
	
	/**
	 * Declared to throw BPMException like the other lookups, so callers must handle failure even
	 * when only the current user is wanted.
	 */
	public User getCurrentUser() throws BPMException;
	
	/**
	 * postType, level and userPost are all strings. Any numeric comparison of levels happens
	 * inside the implementation, so callers pass the raw values.
	 */
	public boolean isRootPost(String postType, String level, String userPost)throws BPMException;

	/**
	 * 会签加签后需要在选人界面弹出加签再加签的人员列表
	 */
	public List<WFMoreSignSelectPerson> findMoreSignPersons(String processId);

	/***
	 * 报表当前节点执行人是否有效
	 * @param userId
	 * @return
	 */
	public boolean isCurrentLockUserEffective(String userId);
	
	/**
	 * 流程默认关联项。
	 * @return
	 */
	public String[] getAcountExcludeElements();
	
	/**
	 * 获取人员启用的岗位和部门的关系
	 * @param departId
	 * @param postId
	 * @return
	 */
	public boolean getDeptAndPostRelation(Long departId, Long postId);

	/**
	 * 在更新流程中进行条件分支校验
	 * @param processId
	 * @param nodeId
	 * @param processXML
	 * @param linkToList 
	 */
	public List<ValidateResultVO> validateLinkCondition(String processId, String nodeId, String processXML,
			List<BPMTransition> linkToList) ;

	/**
	 * 校验在更新流程中删除节点后人报错的错误信息
	 * @param processId
	 * @param nodeId
	 * @param processXML
	 * @param nodeList
	 * @return
	 */
	public List<ValidateResultVO> validateNodeInfo(String processId, String nodeId, String processXML,
			List<BPMAbstractNode> nodeList);
	
	
	/**
	 * 分支转换,关联人员属性
	 * @param valueKey
	 * @param processXML
	 */
	 public String branchTranslateRelationMemberAttribute(String valueKey, String processXML) throws BPMException;
}
