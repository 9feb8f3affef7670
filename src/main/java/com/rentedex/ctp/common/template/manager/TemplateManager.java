package com.rentedex.ctp.common.template.manager;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.po.template.CtpTemplateConfig;
import com.rentedex.ctp.common.po.template.CtpTemplateHistory;
import com.rentedex.ctp.common.po.template.CtpTemplateOrg;
import com.rentedex.ctp.common.po.template.TemplateApprovePO;
import com.rentedex.ctp.common.quartz.MutiQuartzJobNameException;
import com.rentedex.ctp.common.quartz.NoSuchQuartzJobBeanException;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.vo.SimpleTemplate;
import com.rentedex.ctp.common.template.vo.TemplateTreeVo;
import com.rentedex.ctp.common.template.vo.TemplateVO;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.workflow.exception.BPMException;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 模板数据访问层Manager接口
 */
public interface TemplateManager {

    // 新增-------START
    /**
     * 保存模板实例对象
     * 
     * @param bean
     * @throws BusinessException
     */
    public void saveCtpTemplate(CtpTemplate bean) throws BusinessException;

    /**
     * 保存模板历史实例对象
     * 
     * @param bean
     * @throws BusinessException
     */
    public void saveCtpTemplateHistory(CtpTemplateHistory bean) throws BusinessException;

    /**
     * 批量保存模板实例对象
     * 
     * @param templates
     * @throws BusinessException
     */
    public void saveCtpTemplates(List<CtpTemplate> templates) throws BusinessException;

    // 新增-------END

    // 修改-------START
    /**
     * 更新模板对象
     * 
     * @param bean
     * @throws BusinessException
     */
    public void updateCtpTemplate(CtpTemplate bean) throws BusinessException;

    /**
     * 更新模板历史对象
     * 
     * @param history
     * @throws BusinessException
     */
    public void updateTempleteHistory(CtpTemplateHistory history) throws BusinessException;

    /**
     * 转让模板对象
     * 
     * @param bean
     * @throws BusinessException
     */
    public void chownTemplete(CtpTemplate bean) throws BusinessException;

    /**
     * 更新模板审核对象
     * 
     * @param approve
     * @throws BusinessException
     */
    public void updateTempleteApprove(TemplateApprovePO approve) throws BusinessException;

    /**
     * 更新模板历史子版本状态
     * 
     * @param templateHistoryId
     * @param state
     * @throws BusinessException
     */
    public void updateTemplates(Long templateHistoryId, TemplateEnum.State state) throws BusinessException;

    /**
     * 修改模板及子版本模板确认时间
     * 
     * @param publishDate
     * @param historyId
     * @param templateIds
     * @throws BusinessException
     */
    public void updateTemplates(Date publishDate, Long historyId, List<Long> templateIds) throws BusinessException;

    // 修改-------END

    // 查询-------START
    /**
     * 根据ID查询模板对象
     * 
     * @param id
     * @return
     * @throws BusinessException
     */
    public CtpTemplate getCtpTemplate(Long id) throws BusinessException;

    /**
     * 根据ID查询模板历史对象
     * 
     * @param id
     * @return
     * @throws BusinessException
     */
    public CtpTemplateHistory getCtpTemplateHistory(Long id) throws BusinessException;

    /**
     * 根据履历id查询模板审核对象
     * @param historyId
     * @return
     * @throws BusinessException
     */
    public TemplateApprovePO getTemplateApproveByHistoryId(Long historyId) throws BusinessException;
    
    /**
     * 根据workflowId查询模板信息
     * 
     * @param templeteWorkflowId
     * @return
     * @throws BusinessException
     */
    public CtpTemplate getCtpTemplateByWorkFlowId(Long templeteWorkflowId) throws BusinessException;

    /**
     * 根据workflowId查询模板信息
     * 
     * @param templeteWorkflowIds
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplate> getCtpTemplateByWorkFlowIds(List<Long> templeteWorkflowIds) throws BusinessException;

    // 查询-------END

    // 删除-------START
    /**
     * 删除模板对象
     * 
     * @param id
     *            模板ID
     */
    public void deleteCtpTemplate(Long id) throws BusinessException;

    /**
     * 删除模板历史对象
     * 
     * @param id
     *            模板历史ID
     */
    public void deleteCtpTempleteHistoryById(Long id) throws BusinessException;

    /**
     * 根据formAppId物理删除所有的模板，用于清空表单插件时
     * 
     * @param id
     */
    public void deleteCtpTemplatesPhysicallyByFormAppId(Long id) throws BusinessException;

    // 删除-------END

    /**
     * 根据模板名称和分类ID查询模板
     * 
     * @param templateName
     * @param categoryID
     * @param status
     * @return
     */
    public CtpTemplate getTemplateByNameAndCategoryId(String templateName, Long categoryID, boolean status) throws BusinessException;

    /**
     * 检查表单是否启用
     * 
     * @param FormId
     * @return
     */
    public boolean checkFormIsEnabled(Long FormId);

    /**
     * 模板列表
     * 
     * @param ids
     * @return
     */
    public List<CtpTemplate> getCtpTemplateListByIdsWithSub(List<Long> ids) throws BusinessException;

    /**
     * 根据模板ID集合和流程状态查询模板集合
     * 
     * @param ids
     * @return
     */
    public List<CtpTemplate> getTemplatesByIds(List<Long> ids) throws BusinessException;

    /**
     * 获取个人模板
     * 
     * @param userId
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplate> getPersonalTemplates(Long userId) throws BusinessException;

    /**
     * 获取个人模板
     * 
     * @param userId
     * @param moduleTypes
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplate> getPersonalTemplates(Long userId, List<ModuleType> moduleTypes) throws BusinessException;

    /**
     * 
     * @param projectId
     * @return
     */
    public List<CtpTemplate> getTemplateByProjectId(long projectId) throws BusinessException;

    /**
     * 
     * @param page
     * @param params
     * @return
     * @throws BusinessException
     */
    public FlipInfo getTemplateByProjectId(FlipInfo page, Map<String, String> params) throws BusinessException;

    /**
     * 根据模板模块查询模板(owner管理员，流程发起授权人员、模板授权人员可见) 0、协同 1、表单 3、公文
     * 
     * @param memberId
     * @param moduleTypes
     * @return
     */
    public List<CtpTemplate> getSystemTemplatesByAcl(Long memberId, List<ModuleType> moduleTypes) throws BusinessException;

    /**
     * 根据单位＋个人两级权限查找模板
     */
    public List<CtpTemplate> getSystemTemplatesByMaxAcl(Long memberId, List<ModuleType> moduleTypes) throws BusinessException;

    /**
     * 根据 模板IDS 获取模板集合
     */
    public List<CtpTemplate> getSystemTemplates(List<Long> ids);

    /**
     * This overload takes the sort column and the sort direction as two free Strings. Unlike the
     * Map-based overload below, it declares no checked exception.
     */
    public List<CtpTemplate> getSystemTempletes(Long memberId, List<ModuleType> moduleTypes, String orderBy, String order);

    /**
     * 新增查询条件：（1）表单编号；（2）模板编号；（3）适用人员
     * 
     * @param memberId
     * @param templateTypes
     * @param searchCondtions
     * @return
     */
    public List<CtpTemplate> getSystemTempletes(Long memberId, List<ModuleType> templateTypes, Map<TemplateEnum.searchCondtion, Object> searchCondtions);

    /**
     * 获取公文系统模板
     * 
     * @param accountId
     * @param memberId
     * @return
     */
    public List<CtpTemplate> getEdocSystemTemplates(long accountId, long memberId) throws BusinessException;

    /**
     * 取得我的表单权限，然后取出配置权限中的模板
     * 
     * @param accountId
     * @param memberId
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplate> getFormManagerTemplates(long accountId, long memberId) throws BusinessException;

    /**
     * 【我的设置】-》【业务配置】-》【配置日程事件】描 日程模板授权管理员，取得所有的业务流程
     * 
     * @param accountId
     * @param memberId
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplate> getBusinessDesignerTemplates(long accountId, long memberId) throws BusinessException;

    /**
     * 【我的设置】-》【业务配置】-》【配置任务事件】描 任务管理员，应该可以看协同模板
     * 
     * @param accountId
     * @param memberId
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplate> getColManagerTemplates(long accountId, long memberId) throws BusinessException;

    /**
     * 返回我管理的部门所对应的模板
     * 
     * @param accountId
     * @param memberId
     * @param moduleTypes
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplate> getTemplatesByManageDep(long accountId, long memberId, List<ModuleType> moduleTypes) throws BusinessException;

    /**
     * 返回担任领导的部门所对应的模板
     * 
     * @param accountId
     * @param memberId
     * @param moduleTypes
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplate> getTemplatesByLeaderDep(long accountId, long memberId, List<ModuleType> moduleTypes) throws BusinessException;

    /**
     * 获取系统表单模板
     * 
     * @param formAPPId
     * @param formNumber
     * @param formName
     * @return
     */
    public List<CtpTemplate> getSystemFormTempletes(Long formAPPId, String formNumber, String formName);

    /**
     * 获取我能使用的所有系统模板（当分类为"待分类模板"）
     * 
     * @param memberId
     *            人员ID
     * @param formNumber
     *            表单编号
     * @param formName
     *            表单名称
     * @return List<CtpTemplate> 模板列表
     */
    public List<CtpTemplate> getSystemFormTemplatesByAcl(Long memberId, String formNumber, String formName) throws BusinessException;

    /**
     * This is the single-argument form of getSystemTemplatesByAcl. It has no module filter list,
     * unlike the overload that also takes a List<ModuleType>.
     */
    public List<CtpTemplate> getSystemTemplatesByAcl(Long memberId) throws BusinessException;

    /**
     * This returns only template ids, not CtpTemplate objects, for the same member-based lookup as
     * the line above.
     */
    public List<Long> getSystemTemplateIdsByAcl(Long memberId) throws BusinessException;

    /**
     * 获取所有的表单模板(当分类为"所有模板")
     * 
     * @param accountId
     * @return List<CtpTemplate> 模板列表
     * @throws BusinessException
     */
    public List<CtpTemplate> getSystemFormTemplates(long accountId) throws BusinessException;

    /**
     * 获取模板菜单路径 ?是否需要隐藏
     * 
     * @param accountId
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplate> getCtpTemplates(long accountId, boolean edoc) throws BusinessException;

    /**
     * 获取单位下的模板
     * 
     * @param accountId
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplate> getCtpTemplates(long accountId) throws BusinessException;

    // ----------------------------- TemplateCategory
    // Manager(模板类型管理接口)

    /**
     * 保存模板分类对象
     * 
     * @param category
     * @throws BusinessException
     */
    public void saveCtpTemplateCategory(CtpTemplateCategory category) throws BusinessException;

    /**
     * 更新模板分类对象
     * 
     * @param category
     * @throws BusinessException
     */
    public void updateCtpTemplateCategory(CtpTemplateCategory category) throws BusinessException;

    /**
     * 根据登陆单位ID、对象操作类型集合查询模板分类对象集合
     * 
     * @param loginAccountId
     * @param canVisibleTemplateCategoryTypes
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplateCategory> getCategorys(Long loginAccountId, List<ModuleType> canVisibleTemplateCategoryTypes) throws BusinessException;

    /**
     * 查询所有分类
     * 
     * @param accountIds
     * @param canVisibleTemplateCategoryTypes
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplateCategory> getCategorysForCopy(List<Long> accountIds, List<ModuleType> canVisibleTemplateCategoryTypes) throws BusinessException;

    /**
     * 根据模板分类ID查询模板分类
     * 
     * @param id
     * @return
     * @throws BusinessException
     */
    public CtpTemplateCategory getCtpTemplateCategory(Long id) throws BusinessException;

    /**
     * 根据模板分类ID删除模板分类
     * 
     * @param id
     * @throws BusinessException
     */
    public void deleteCtpTemplateCategory(Long id) throws BusinessException;

    /**
     * 新增单位时,保存默认表单分类
     */
    public void saveDefaultCategoryOnAddAccount(long newAccountId);

    // ----------------------------- TemplateAuth Manager
    // (模板对象操作授权管理接口)

    /**
     * 保存模板对象操作授权对象
     * 
     * @param auth
     * @throws BusinessException
     */
    public void saveCtpTemplateAuth(CtpTemplateAuth auth) throws BusinessException;

    /**
     * 批量保存模板对象操作授权对象集合
     * 
     * @param auths
     * @throws BusinessException
     */
    public void saveCtpTemplateAuths(List<CtpTemplateAuth> auths) throws BusinessException;

    /**
     * 更新模板对象操作授权对象
     * 
     * @param auth
     * @throws BusinessException
     */
    public void updateCtpTemplateAuth(CtpTemplateAuth auth) throws BusinessException;

    /**
     * 根据ID查询模板对象操作授权信息
     * 
     * @param id
     * @return
     * @throws BusinessException
     */
    public CtpTemplateAuth getCtpTemplateAuth(Long id) throws BusinessException;

    /**
     * 根据模板业务ID、业务操作类型查询模板对象操作授权信息集合
     * 
     * @param category
     * @param type
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplateAuth> getCtpTemplateAuths(Long category, Integer type) throws BusinessException;

    /**
     * 根据模板业务ID集合查询模板对象操作授权信息集合
     * 
     * @param templateIds
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplateAuth> getCtpTemplateAuths(List<Long> templateIds) throws BusinessException;

    /**
     * 根据模板业务ID、业务操作类型删除模板对象操作授权信息集合
     * 
     * @param templateId
     * @param type
     * @throws BusinessException
     */
    public void deleteCtpTemplateAuths(Long templateId, Integer type) throws BusinessException;

    /**
     * 删除模板对象操作授权信息
     * 
     * @param ctpTemplateAuth
     * @throws BusinessException
     */
    public void deleteCtpTemplateAuth(CtpTemplateAuth ctpTemplateAuth) throws BusinessException;

    // ----------------------------- TemplateConfig Manager
    // (用户模板配置管理接口)

    /**
     * 检测是否允许删除
     * 
     * @param objId
     * @return
     */
    public Map isTemplateDelete(String objId) throws BusinessException;

    /**
     * 保存用户模板配置对象
     * 
     * @param config
     * @throws BusinessException
     */
    public void saveCtpTemplateConfig(CtpTemplateConfig config) throws BusinessException;

    /**
     * 更新用户模板配置对象
     * 
     * @param config
     * @throws BusinessException
     */
    public void updateCtpTemplateConfig(CtpTemplateConfig config) throws BusinessException;

    /**
     * 根据用户（授权）模板ID查询用户模板配置对象
     * 
     * @param id
     * @return
     * @throws BusinessException
     */
    public CtpTemplateConfig getCtpTemplateConfig(Long id) throws BusinessException;

    /**
     * 根据用户（授权）模板对象删除用户模板配置对象
     * 
     * @param config
     * @throws BusinessException
     */
    public void deleteCtpTemplateConfig(CtpTemplateConfig config) throws BusinessException;

    /**
     * 根据员ID查询模板是否启用
     * 
     * @param prohibitedFormId
     * @param loginMemberId
     * @return
     * @throws BusinessException
     */
    public boolean isTemplateEnabled(Long prohibitedFormId, Long loginMemberId) throws BusinessException;

    /**
     * 查询模板是否在模板主管或应用管理员中
     * 
     * @param template
     * @return
     */
    public boolean isTemplateStateEnabled(CtpTemplate template);

    /**
     * 如果是应用管理员，判断管理范围
     * 
     * @param appId
     * @param memberId
     * @param loginAccountId
     * @param categoryid
     * @param isSystem
     * @return
     * @throws BusinessException
     */
    public boolean isTemplateEnabled(Long appId, Long memberId, Long loginAccountId, Long categoryid, Boolean isSystem) throws BusinessException;

    /**
     * 如果是应用管理员，判断管理范围
     * 
     * @param template
     * @param loginMemberId
     * @return
     * @throws BusinessException
     */
    public boolean isTemplateEnabled(CtpTemplate template, Long loginMemberId) throws BusinessException;

    /**
     * 表单应用绑定流程-流程使用清单
     * 
     * @param page
     * @param params
     * @return
     * @throws BusinessException
     */
    public FlipInfo getformBindList(FlipInfo page, Map<String, Object> params) throws BusinessException;

    /**
     * 根据员ID查询模板是否启用
     * 
     * @param prohibitedFormIds
     * @param loginMemberId
     * @return
     * @throws BusinessException
     */
    public Map<Long, Boolean> isTemplateEnabled(List<CtpTemplate> prohibitedFormIds, Long loginMemberId) throws BusinessException;

    /**
     * 判断人员是否为模板分类的管理者
     * 
     * @param memberId
     * @param accountId
     * @param category
     * @return
     * @throws BusinessException
     */
    public boolean isTemplateCategoryManager(long memberId, long accountId, CtpTemplateCategory category) throws BusinessException;

    /**
     * 业务配置查询对应业务下的系统模板
     * 
     * @param accountId
     * @param order
     * @param orderValue
     * @param isCap
     * @return
     */
    public List<CtpTemplate> getCtpTemplates(Long accountId, String order, Long orderValue, Boolean isCap);

    /**
     * This overload sits beside getCategorys(Long, List<ModuleType>). A call like
     * getCategorys(accountId, null) matches both and will not compile. Cast the null to
     * (ModuleType) or to a List to choose the single-module or the multi-module form.
     */
    public List<CtpTemplateCategory> getCategorys(Long accountId, ModuleType moduleType);

    /**
     * 可以根据表单编号、表单名称来搜索，搜索条件在templateCondition=’formNumber,formName’ templateContent
     * 
     * @param pageParam
     * @param paramMap
     * @return
     */
    public FlipInfo getSystemTempletes(FlipInfo pageParam, Map<String, String> paramMap);

    /**
     * 模板权限设置 用于模板权限回显
     * 
     * @param category
     * @return
     */
    public Set<CtpTemplateAuth> getCategoryAuths(CtpTemplateCategory category) throws BusinessException;

    /**
     * 流程选择界面加载树
     */
    public List<TemplateTreeVo> getTemplateChooseTreeData(Map params) throws BusinessException;
    
    /**
     * 根据系统模板ID查询ID、名称、类型的对象
     */
    public Map<Long, SimpleTemplate> getSystemTempleteSimpleInfo();

    /**
     * The org entity is identified by a String type and a Long id. Note the argument order, type
     * then id, which is the reverse of getPersonTemplateIds.
     */
    public List<CtpTemplate> getSystemTempletesByOrgEntity(String entityType, Long entityId, List<ModuleType> module) throws BusinessException;

    /**
     * Both arguments are Strings, with the id first and the type second.
     * getSystemTempletesByOrgEntity puts the type first, so swapping the two values here still
     * compiles and only shows up as a wrong result at run time.
     */
    public List<Long> getPersonTemplateIds(String keyId, String keyType);

    /**
     * 流程模板创建人
     */
    public String getTemplateCreatorAlt(long id);

    /**
     * 加载模板分类
     */
    public List<CtpTemplateCategory> getCategory(Long loginAccountId, int type) throws BusinessException;

    /**
     * 加载个人模板
     */
    public List<CtpTemplate> getPersonalTemplete(String moduleType, int templeteType, boolean isSystemTemplate) throws BusinessException;

    /**
     * 更新模板配置
     */
    public void updateTempleteConfig(Long[] ids) throws BusinessException;

    /**
     * 更新模板配置
     */
    public void updateTempleteConfig(Long[] ids, Long categoryId) throws BusinessException;

    /**
     * 更新模板配置
     */
    public void updateTempleteConfig(Long accountId, List<Long> tempIds) throws BusinessException;

    /**
     * 根据名称查询模板分类
     * 
     * @param moduleType
     * @param flowType
     * @return
     */
    public List<CtpTemplateCategory> getCategoryByName(String moduleType, Long flowType) throws BusinessException;

    /**
     * 根据templateNumber查询模板对象
     * 
     * @param templateNumber
     * @return
     */
    public CtpTemplate getTempleteByTemplateNumber(String templateNumber);

    /**
     * 获取最近使用的模板
     */
    public List<CtpTemplate> getRecentTemplates(String categoryId, int templateType) throws BusinessException;

    /**
     * 根据模板的WorkFlowId查询模板信息
     */
    public CtpTemplate getCtpTemplateByWorkFlowId(Long templeteWorkflowId, boolean flag);

    /**
     * 获取协同的模板名称
     */
    public String[] getCtpTemplateBySummary(String wsContext);

    /**
     * The template id is passed as a String here, unlike the Long ids used by most lookups in this
     * interface. Callers holding a Long must convert it first.
     */
    public String getTemplateBodyType(String templateId) throws BusinessException;

    // 模板最近使用接口-----START

    /**
     * 保存最近使用
     * 
     * @param sourceId
     * @param memberId
     * @throws BusinessException
     */
    public void saveTemplateRecent(Long sourceId, Long memberId) throws BusinessException;

    /**
     * 根据ID集合删除用户授权缓存
     * 
     * @param ids
     */
    public void deleteCacheTemplateAuthByTemplateIds(List<Long> ids);

    /**
     * 更新最近使用
     * 
     * @param templateId
     * @param memberId
     * @throws BusinessException
     */
    public void updateTempleteRecent(long templateId, long memberId) throws BusinessException;

    /**
     * 根据缓存主键删除授权缓存数据
     * 
     * @param moduleId
     *            缓存主键
     */
    public void deleteAuthsByModuleId(Long moduleId);

    // 模板最近使用接口-----END

    /**
     *
     * 查询最近使用的业务模板
     * 
     * @param memberId
     * @param queryCondition
     * @param numbers
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplate> findCtpTemplateRecents(Long memberId, String queryCondition, int numbers) throws BusinessException;

    /**
     * 删除指定的最近模板
     * 
     * @param recentId
     */
    public void deleteTemplateRecent(Long recentId) throws BusinessException;

    /**
     * 根据分类IDs，获取所有子节点的分类
     * 
     * @param ids
     * @return
     * @throws BusinessException
     */
    public String getAllTemplateCategoryIdsAndTemplateIds(String ids) throws BusinessException;

    /**
     * 
     * @param accountId
     * @return
     */
    public StringBuffer categoryHTML(Long accountId);

    /**
     * 查询当前节点下的所有子节点
     * 
     * @param accountId
     * @param isAlltemplate
     * @param name
     * @return
     */
    public StringBuffer categoryHTML(Long accountId, boolean isAlltemplate, String name);

    /**
     * 查询当前分类的路径
     * 
     * @param accountId
     * @param isAlltemplate
     * @param name
     * @param limitzwIds
     * @return
     */
    public StringBuffer categoryHTML(Long accountId, boolean isAlltemplate, String name, List<Long> limitzwIds);

    /**
     * 公文发送
     * 
     * @param selectType
     * @return
     */
    public StringBuffer categoryHTMLEdoc(String selectType);

    /**
     * 根据类型取得分类树
     * 
     * @param categorys
     * @param categorysPaths
     * @param type
     * @return
     */
    public StringBuffer categoryHTML(List<CtpTemplateCategory> categorys, List<String> categorysPaths, int type);

    /**
     * 获取层级最高的分类
     * 
     * @param category
     * @return
     * @throws BusinessException
     */
    public CtpTemplateCategory getRootCategory(CtpTemplateCategory category) throws BusinessException;

    /**
     * The single Long parameter is named workflowId, and the method declares no checked exception.
     */
    public List<CtpTemplate> getTemplateByWorflowUserId(Long workflowId);

    /**
     * 根据人员获取模板分类
     * 
     * @param memberId
     * @param moduleType
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplateCategory> getTemplateCategoryListByMemberId(long memberId, ModuleType moduleType) throws BusinessException;

    /**
     * 
     * @param categorys
     * @return
     * @throws BusinessException
     */
    public List<Long> getTemplateIdsByCategoryIds(List<Long> categorys) throws BusinessException;

    /**
     * 根据人员获取所有模板分类
     * 
     * @param memberId
     * @param moduleType
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplateCategory> getAllTemplateCategoryListByMemberId(long memberId, ModuleType moduleType) throws BusinessException;

    /**
     * 根据分类ID集合获取模板分类
     * 
     * @param categoryIds
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplateCategory> getTemplateCategoryListByIds(List<Long> categoryIds) throws BusinessException;

    /**
     * 根据流程ID查询模板
     * 
     * @param workflowId
     * @return
     * @throws BusinessException
     */
    public CtpTemplate getTemplateByWorkflowId(Long workflowId) throws BusinessException;

    /**
     * 根据流程ID查询模板历史
     * 
     * @param workflowId
     * @return
     */
    public CtpTemplateHistory getTemplateHistoryByWorkflowId(Long workflowId);

    /**
     * 个人分类和系统分类切换
     * 
     * @param memberId
     * @param name 搜素名称
     * @param personalMaps
     * @return
     */
    public Map<Long, CtpTemplateCategory> getAllShowCategorys(Long memberId, String name, Map<String, CtpTemplateCategory> personalMaps);

    /**
     * 保存个人模板时,判断个人模板是否重复<br/>
     * 在同名的个人目录下,查看是否有重复的模板<br/>
     * 
     * @param memberId
     * @param name
     * @param code
     * @param id
     * @return
     */
    public boolean hasRepeatedPersonTemplate(Long memberId, String name, String code, Long id);

    /**
     * 模板可用状态：true可用，false不可用
     * 
     * @param templateId
     * @return
     * @throws BusinessException
     */
    public boolean templateCanUse(Long templateId) throws BusinessException;

    /**
     * This method has no public modifier, but interface methods are implicitly public, so its
     * visibility is the same as every other method here. The parameter map is Map<String, Object>,
     * not the Map<String, String> used by the other paged queries.
     */
    FlipInfo getAllSystemTempletesByAccountAndSpecialAuthID(FlipInfo page, Map<String, Object> params) throws BusinessException;

    /**
     * The member id is passed as a String, and number is a plain int. The parameter name
     * getMemberId is kept as it stands.
     */
    public List<TemplateVO> getRecentUseTemplate(String getMemberId, int number) throws BusinessException;

    /**
     * 悬浮显示模板来源
     */
    public void floatDisplayTemplateSource(List<TemplateVO> vos, Map<Long, String> menuName, Map<Long, String> categroyName);

    /**
     * 最近模版使用记录 使用模版时记录，新建时挑选模版也需要记录
     * 
     * @param id
     * @param range
     * @param body
     * @param standard
     */
    public void addRecentTemplete(long id, int range, long body, TemplateEnum.RecentUseType standard) throws BusinessException;

    /**
     * The return type is a raw List, so the element type is not fixed by the signature. Callers
     * get unchecked warnings and must cast each element themselves. A wrong cast fails only at run
     * time with a ClassCastException.
     */
    public List covertTemplatePO2VO(List<CtpTemplate> templates) throws BusinessException;

    /**
     * The recent-use kind is typed as TemplateEnum.RecentUseType, so only declared enum values can
     * be passed. The extra filters arrive as string pairs in params.
     */
    public List<CtpTemplate> getTemplateRecents(Long userId, int range, TemplateEnum.RecentUseType recentUseType, Map<String, String> params)
            throws BusinessException;

    /**
     * 删除小于指定日期的记录
     * 
     * @param dateTime
     * @return 0:执行错误；>0:正常
     */
    public int deleteLessThanDate(Date dateTime) throws BusinessException;

    /**
     * 获取所有配置档案
     * 
     * @param page
     * @param params
     * @return
     */
    public List<CtpTemplateConfig> getCtpTemplateConfig(FlipInfo page, Map<String, Object> params) throws BusinessException;

    /**
     * 合并所有配置档案
     * 
     * @return
     */
    public List<CtpTemplate> transMergeCtpTemplateConfig(Long accountId) throws BusinessException;

    /**
     * 生成更改格式树
     * 
     * @param params
     * @return
     */
    public List<CtpTemplate> getCtpTemplate(Map<String, String> params) throws BusinessException;

    /**
     * 更改格式 获取templateTree树的所有节点
     * 
     * @param params : templateType:moduleType,templateCategory
     * 
     * @return
     * @throws BusinessException
     */
    public List<TemplateTreeVo> getShortCutTemplateTree(List<ModuleType> moduleTypes, Map<String, Object> params, boolean EncodeOrNot)
            throws BusinessException;

    /**
     * 根据用户Id获取所有有权限的模板
     * 
     * @param userId
     *            没有userId则不查询权限
     * @param params
     *            查询编号、名称,召开会议用到
     * @param isEdoc
     * @return
     */
    public List<CtpTemplate> getTemplates4Portlet(Long userId, Map<String, Object> params, boolean isEdoc) throws BusinessException;

    /**
     * 取得当前分类下的所有子分类ID集合
     * 
     * @param categoryId
     * @return
     * @throws BusinessException
     */
    public List<Long> getAllChildCategoryIds(Long categoryId) throws BusinessException;

    /**
     * 获取所有的子分类
     * 
     * @param categoryId
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplateCategory> getAllChildCategories(Long categoryId) throws BusinessException;

    /**
     * The return type is void, so any tree nodes this produces can only reach the caller through
     * the treeMaps argument. Pass a mutable map that the caller keeps a reference to. Its keys are
     * Long ids and its values are TemplateTreeVo nodes.
     */
    public void createCategoryParentTreeVO(CtpTemplateCategory category, Integer type, Map<Long, TemplateTreeVo> treeMaps);

    /**
     * 根据模板分类IDs，获取所有子节点的模板信息
     * 
     * @param ids
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplate> getAllTemplateByCategoryId(String ids) throws BusinessException;

    /**
     * 返回符合规则的模板分类信息
     * 
     * @param params
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplateCategory> getCtpTemplateListByCategory(Map<String, String> params) throws BusinessException;

    /**
     * All three id arguments are Strings. The workflow ids are a list, while id and ids are single
     * strings. The result is a String, not a status flag or an exception, so callers must read it
     * to learn the outcome.
     */
    public String delFlowTemplate(List<String> workflowIdList, String id, String ids) throws BusinessException;

    /**
     * according to category id to find category
     * 
     * @param categoryId
     * @return
     */
    public CtpTemplateCategory getCategorybyId(Long categoryId);

    /**
     * 保存或者更新模板时判断模板名称是否重复
     * 
     * @param templateName
     * @param loginMemberId
     * @param loginAccountId
     * @param templateId
     * @return
     */
    public String checkSameTemplateName(String templateName, String loginMemberId, String loginAccountId, String templateId)
            throws BusinessException;

    /**
     * 保存或者更新模板时判断模板编号是否重复
     * 
     * @param templateCode
     * @param loginMemberId
     * @param loginAccountId
     * @param templateId
     * @return
     */
    public String checkSameCode(String templateCode, String loginMemberId, String loginAccountId, String templateId) throws BusinessException;

    /**
     * 
     * @param flipInfo
     * @param query
     * @return
     * @throws BusinessException
     */
    public FlipInfo findTemplateList4Clone(FlipInfo flipInfo, Map<String, String> query) throws BusinessException;

    /**
     * 下载流程，记录流程下载的轨迹
     * 
     * @param templateId
     * @param templateCode
     */
    public void recordDownLoadProcessInsApplog(String templateId, String templateCode);

    /**
     * 判断模板是否记录变更存日志
     * 
     * @param oldTemplate
     * @param newTemplate
     * @return
     */
    public boolean needRecordAppLog(CtpTemplate oldTemplate, CtpTemplate newTemplate);

    /**
     * 获取模板下所有子项。
     * 
     * @param category
     * @param recursive
     *            是否递归
     * @return
     */
    public List<CtpTemplateCategory> getCtpTemplateCategoryChildren(CtpTemplateCategory category, boolean recursive);

    /**
     * 综合查询模板
     * 
     * @param page
     * @param params
     * @return
     * @throws BusinessException
     */
    public FlipInfo listRACITemplate(FlipInfo page, Map<String, Object> params) throws BusinessException;

    /**
     * The values in this map are Strings, even though the method name speaks of counts. Parse them
     * before doing any arithmetic, because a value that is not numeric makes Integer.parseInt
     * throw NumberFormatException.
     */
    public Map<Long, String> getSectionShowCounts(Map<String, Object> params) throws BusinessException;

    /**
     * The criteria are passed as a List<String>, not as a map, so each entry's meaning is set by
     * its position.
     */
    public List<CtpTemplate> getTemplateByRACI(List<String> params) throws BusinessException;

    /**
     * 更改 Templates 的状态
     * @param ids
     * @param state
     * @throws BusinessException
     */
    public void updateTempleteState(Long[] ids, int state) throws BusinessException;

    /**
     * 保存更多访问权限
     * 
     * @param ctpTemplateOrgs
     * @throws BusinessException
     */
    public void saveCtpTemplateOrgs(List<CtpTemplateOrg> ctpTemplateOrgs) throws BusinessException;

    /**
     * 删除模板所属单位
     * 
     * @param templateId
     * @throws BusinessException
     */
    public void deleteCtpTemplateOrgByTemplateId(Long templateId) throws BusinessException;

    /**
     * 把模板的更多访问权限加入到Template中
     * 
     * @param templateList
     * @throws BusinessException
     */
    public List<CtpTemplate> addOrgIntoTempalte(List<CtpTemplate> templateList) throws BusinessException;

    /**
     * 获取枚举类型的显示名称
     * 
     * @param enumType
     *            类型
     * @param enumValue
     *            值
     * @return
     */
    public String getEnumShowName(String enumType, String enumValue);

    /**
     * This returns a List<CtpTemplateOrg>, the same type that saveCtpTemplateOrgs accepts. The
     * misspelt name is kept as it stands.
     */
    public List<CtpTemplateOrg> bulidCtpTemplateOrgList(CtpTemplate ctpTemplate) throws BusinessException;

    /**
     * This is the history counterpart of bulidCtpTemplateOrgList. It takes a CtpTemplateHistory
     * instead of a CtpTemplate.
     */
    public List<CtpTemplateOrg> bulidCtpTemplateOrgListHistory(CtpTemplateHistory bean) throws BusinessException;

    /**
     * 在新建模板进行封装
     * 
     * @param template
     * @throws BusinessException
     */
    public CtpTemplate addOrgIntoTempalte(CtpTemplate template) throws BusinessException;

    /**
     * This overloads getCtpTemplateHistory(Long id) but returns a List, not a FlipInfo. The rows
     * come back in the return value. Compare findConfigTemplates, which hands back a FlipInfo.
     */
    public List<CtpTemplateHistory> getCtpTemplateHistory(FlipInfo page, Map<String, String> params) throws BusinessException;

    /**
     * 变更格式获取最外层分类
     * 
     * @param params
     * @return
     */
    public String getPanelCategory4Portal(Map<String, String> params);

    /**
     * 处理表单和公文的模块类型
     * 
     */
    public void getModuleTypes4Portal(List<Long> moduleTypes);

    /**
     * 获取所有分类
     * 
     * @param type
     * @return
     */
    public List<CtpTemplateCategory> getAllCategorys(String type);

    /**
     * The user id is a String, like in getRecentUseTemplate. Most other user-based queries here
     * take a Long memberId, so callers convert at this boundary.
     */
    public List<TemplateVO> getRecentTemplateVos(String userId, int recentType) throws BusinessException;

    /**
     * 对象是否拥有中高级权限
     * 
     * @param templateId
     * @return
     */
    public boolean isCap4Template(Long templateId) throws BusinessException;

    /**
     * This deletes a single template org row by its own id, not by template id. Use
     * deleteCtpTemplateOrgByTemplateId to remove every row belonging to one template.
     */
    public void deleteCtpTemplateOrgById(Long id) throws BusinessException;

    /**
     * This is the bulk form of deleteCtpTemplateOrgByTemplateId and takes a list of template ids.
     */
    public void deleteCtpTemplateOrgByTemplateIds(List<Long> ids) throws BusinessException;

    /**
     * This removes stored auth rows for the listed template ids. It is separate from
     * deleteCacheTemplateAuthByTemplateIds, which takes the same list and does not declare
     * BusinessException.
     */
    public void deleteCtpTemplateAuthByTemplateIds(List<Long> ids) throws BusinessException;

    /**
     * This deletes template rows for a list of ids. The org and auth deletions above are separate
     * calls that callers issue themselves.
     */
    public void deleteCtpTemplateByTemplateIds(List<Long> ids) throws BusinessException;

    /**
     * 根据模板ID集合、状态、分类集合模板状态、分类
     */
    public void updateTempleteOfCategory(Long[] templateIds, int state, Long categoryId) throws BusinessException;

    /**
     * This is a single entry point beside saveCtpTemplateHistory and updateTempleteHistory. It
     * takes the same CtpTemplateHistory type.
     */
    public void saveOrUpdateTempleteHistory(CtpTemplateHistory history) throws BusinessException;

    /**
     * 同步授权缓存
     * 
     * TEMPLATE_AUTH--记录每个人能访问的模板ID
     * <p>
     * 
     * @see TemplateUserAuthCache
     *      <p>
     * 
     * @param template
     *            CtpTemplate
     * @param addAuths
     *            List<CtpTemplateAuth>
     */
    public void synchronizeTemplateAuthCache(CtpTemplate template, List<CtpTemplateAuth> addAuths);

    /**
     * 获取个人最近模板，排除的模板包含：
     * 
     * 个人文档模板（个人、单位、部门） 普通个人模板
     * 
     * @param memberId
     * @param length
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplate> getPersonalRencentTemplete(String memberId, int length) throws BusinessException;

    /**
     * 根据模板ID删除模版历史信息
     * 
     * @param id
     * @throws BusinessException
     */
    public void deleteCtpTempleteHistoryByTemplateId(Long id) throws BusinessException;

    /**
     * This is paged by FlipInfo but returns a List.
     */
    public List<CtpTemplate> getMyConfigCollTemplate(FlipInfo page, Map<String, Object> params) throws BusinessException;

    /**
     * This is a three-argument overload of getCtpTemplateAuths. The extra Long depId sets it apart
     * from the two-argument form by arity, so the calls do not clash.
     */
    public List<CtpTemplateAuth> getCtpTemplateAuths(Long templateId, Integer type, Long depId) throws BusinessException;

    /**
     * This overload takes an array of category ids, while the earlier deleteCtpTemplateAuths(Long
     * templateId, Integer type) takes a single Long. A call such as deleteCtpTemplateAuths(null,
     * 1) fits both, so Java rejects it as ambiguous. Cast the null to (Long) or (Long[]) to pick
     * one.
     */
    public void deleteCtpTemplateAuths(Long[] categoryIds, Integer type) throws BusinessException;

    /**
     * This takes a Long and an int. The one-argument overload below differs by arity, so the two
     * calls are never ambiguous.
     */
    public List<CtpTemplateCategory> getCategoryByAuth(Long manager, int type) throws BusinessException;

    /**
     * This is the single-Long overload of getCategoryByAuth.
     */
    public List<CtpTemplateCategory> getCategoryByAuth(Long templeteType) throws BusinessException;

    /**
     * The names arrive as a single JSON string, and the category ids come as Strings, not Longs.
     * Callers must serialise the names and convert the ids before calling.
     */
    public void updatePrivAuth(String namesJSONStr, List<String> categroyIds) throws BusinessException;

    /**
     * Both arguments are boxed Longs, so passing null compiles. Unboxing it inside an
     * implementation would then throw a NullPointerException.
     */
    public List<CtpTemplateCategory> getSubCategorys(Long templeteType, Long type) throws BusinessException;

    /**
     * Unlike its neighbours, this method does not declare BusinessException. Callers must catch or
     * declare the two Quartz exceptions instead, one for a duplicate job name and one for a
     * missing job bean. A returned history should not be taken as the argument itself, because the
     * signature does not say whether it is the same instance.
     */
    public CtpTemplateHistory createTemplatePublishJob(CtpTemplateHistory history) throws MutiQuartzJobNameException, NoSuchQuartzJobBeanException;

    /**
     * Both the query parameters and the result are String-to-String maps. The login member and
     * account are passed separately as Longs.
     */
    public Map<String, String> getCtpCategoriesByAuth(Map<String, String> params, Long loginMemberId, Long loginAccountId) throws BusinessException;

    /**
     * This takes a FlipInfo for paging, returns a List, and declares no checked exception.
     */
    public List<CtpTemplate> selectAllSystemTempletes(FlipInfo page, Map<String, String> paramMap, Long accountId);

    /**
     * This returns the FlipInfo itself, unlike selectAllSystemTempletes, which returns a List.
     */
    public FlipInfo findConfigTemplates(FlipInfo page, Map<String, String> params) throws BusinessException;

    /**
     * The result is a boxed Integer. Assigning it straight to an int unboxes it, and that throws a
     * NullPointerException if an implementation ever returns null.
     */
    public Integer getAllTemplateCountByAccountId(Long accountId);

    /**
     * 通过来源ID和目标ID替换模板授权
     * 
     * @param templateIds
     * @param formId
     * @param targetId
     */
    public void replaceTemplateAuth(List<Long> templateIds, Long formId, Long targetId) throws BusinessException;

    /**
     * The state here is a plain int, whereas updateTemplates(Long, TemplateEnum.State) takes the
     * enum. Nothing in the type system limits which int values a caller may pass.
     */
    public void updateTemplateSubStateByFormId(Long formId, int state) throws BusinessException;

    /**
     * The template id here is a primitive long, so null cannot be passed.
     */
    public List<CtpTemplateHistory> getCtpTemplateHistorys(long templeteId) throws BusinessException;

    /**
     * This declares both BPMException and BusinessException, so a caller that only handles
     * BusinessException still has to deal with the workflow exception. The returned
     * CtpTemplateHistory is the value to keep using after the call.
     */
    public CtpTemplateHistory cloneAndSaveTemplateToHistory(CtpTemplate template) throws BPMException, BusinessException;

    /**
     * Both the input and the output are bare lists of Long ids. Nothing in the signature pairs an
     * output entry with the input entry at the same position. The parameter is named manager, but
     * by its type it carries a list of ids.
     */
    public List<Long> getMaxVersionWorkflowIdByTemplateWorkflowIds(List<Long> manager);

    /**
     * This is a separate entry point from getCtpTemplate(Long). Both return a CtpTemplate and
     * declare BusinessException.
     */
    public CtpTemplate getCtpTemplateFromCache(Long ctpTemplateId) throws BusinessException;

  /**
   * 同名模板：{分类id（空为不限分类）, 标题}
   */
  List<CtpTemplate> checkNameRepeat(String[] categoryAndSubject) throws BusinessException;
}
