package com.rentedex.ctp.common.template.manager;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.po.template.CtpTemplateConfig;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.vo.SimpleTemplate;
import com.rentedex.ctp.common.template.vo.TemplateTreeVo;
import com.rentedex.ctp.common.template.vo.TemplateVO;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 模板管理接口
 */
public abstract interface TemplateManager
{
  
  /**
   * 保存Template模板，包括协同，公文，文档，表单
   * @param template
   */
  public abstract void saveCtpTemplate(CtpTemplate template) throws BusinessException;
  
  /**
   * 保存Template模板，包括协同，公文，文档，表单
   * @param templates
   */
  public abstract void saveCtpTemplates(List<CtpTemplate> templates) throws BusinessException;

  /**
   * 更新Template模板，包括协同，公文，文档，表单
   * @param template
   */
  public abstract void updateCtpTemplate(CtpTemplate template) throws BusinessException;
  
  /**
   * 更新及禁用Template模板，更新Templates，包括协同，公文，文档，表单
   * @param categoryId
   * @param state
   */
  public abstract void updateTemplates(Long categoryId, TemplateEnum.State state) throws BusinessException;
  
  /**
   * 
   * @param lastUpdate
   * @param categoryId
   * @param templateIds
   * @throws BusinessException
   */
  public abstract void updateTemplates(Date lastUpdate, Long categoryId, List<Long> templateIds) throws BusinessException;
  
  /**
   * 
   * 获取Template模板，包括协同，公文，文档，表单
   * @param templateId 
   * @return  模板
   */
  public abstract CtpTemplate getCtpTemplate(Long templateId) throws BusinessException;
  
  /**
   * 
   * 获取Template模板，包括协同，公文，文档，表单
   * @param templateId 
   * @return  模板
   */
  public abstract CtpTemplate getCtpTemplateByWorkFlowId(Long templateId) throws BusinessException;
  
  /**
   * 
   * 获取Template模板，包括协同，公文，文档，表单
   * @param templateIds 
   * @return  模板
   */
  public abstract List<CtpTemplate> getCtpTemplateByWorkFlowIds(List<Long> templateIds) throws BusinessException;
  
  /**
   * 根据Template模板id删除   模板
   * @param templateId
   * @throws BusinessException
   */
  public abstract void deleteCtpTemplate(Long templateId) throws BusinessException;
  
  /**
   * 根据模版名称和类别ID获取模版
   * @param name
   * @param categoryId
   * @param isSysTemplates
   * @return
   * @throws BusinessException
   */
  public abstract CtpTemplate getTemplateByNameAndCategoryId(final String name, final Long categoryId,boolean isSysTemplates) throws BusinessException;
 
  /**
   * 根据idList获取子模版列表
   * @param idlist
   * @return
   */
  public abstract List<CtpTemplate> getCtpTemplateListByIdsWithSub(List<Long> idlist) throws BusinessException;
  
  
  /**
   * 
   * 
   * @param memberId
   * @return
   * @throws BusinessException
   */
  public  abstract List<CtpTemplate>  getPersonalTemplates(Long memberId) throws BusinessException;
  
  /**
   * Same as getPersonalTemplates(Long) but takes a list of module types as well.
   */
  public  abstract List<CtpTemplate>  getPersonalTemplates(Long memberId, List<ModuleType> moduleTypeList) throws BusinessException;
  
  /**
   * 根据项目ID返回所有项目模板
   * @param projectId
   * @return
   * @throws BusinessException
   */
  public  abstract List<CtpTemplate> getTemplateByProjectId(long projectId) throws BusinessException;
  
  
  /**
   * 取系统的某项目的模板
   * @param flipInfo
   * @param condition
   * @return
   * @throws BusinessException
   */
  public  abstract FlipInfo getTemplateByProjectId(FlipInfo flipInfo, Map<String, String> condition) throws BusinessException;
  
  
  /**
   * 根据权限取系统模板
   * @param memberId
   * @param moduleTypeList
   * @return
   * @throws BusinessException
   */
  public abstract List<CtpTemplate> getSystemTemplatesByAcl(Long memberId, List<ModuleType> moduleTypeList) throws BusinessException;
  
  /**
   * 根据模板的最大权限ID（数据库上的）取系统模板
   * @param memberId
   * @param moduleTypeList
   * @return
   * @throws BusinessException
   */
  public abstract List<CtpTemplate> getSystemTemplatesByMaxAcl(Long memberId, List<ModuleType> moduleTypeList) throws BusinessException;
  
  /**
   * 根据ids取系统模板
   * @param categoryIds
   * @return
   */
  public abstract List<CtpTemplate> getSystemTemplates(List<Long> categoryIds);
  
  /**
   * 
   * @param accountId
   * @param moduleTypeList
   * @param templeteName
   * @param templeteType
   * @return
   */
  public abstract List<CtpTemplate> getSystemTempletes(Long accountId, List<ModuleType> moduleTypeList,String templeteName,String templeteType);
  
  /**
   * 获取公文的系统模板
   * 
   * @param accountId
   * @param memberId
   * @return
   * @throws BusinessException
   */
  public abstract List<CtpTemplate> getEdocSystemTemplates(long accountId, long memberId) throws BusinessException;
  
  /**
   * 取该用户的表单理员区域的表单模板，只判断管理员权限
   * 
   * @param accountId
   * @param memberId
   * @return
   * @throws BusinessException
   */
  public abstract List<CtpTemplate> getFormManagerTemplates(long accountId, long memberId) throws BusinessException;
  /**
   * 取该用户的协同理员区域的协同模板，只判断流程管理员权限
   * 
   * @param accountId
   * @param memberId
   * @return
   * @throws BusinessException
   */
  public abstract List<CtpTemplate> getColManagerTemplates(long accountId, long memberId) throws BusinessException;
  
  /**
   * 取我的部门管理部门的模板，增加表单管理员权限判断
   * @param accountId
   * @param memberId
   * @param moduleTypeList
   * @return
   * @throws BusinessException
   */
  public abstract List<CtpTemplate> getTemplatesByManageDep(long accountId, long memberId, List<ModuleType> moduleTypeList) throws BusinessException;
  
  /**
   * 取我的部门管理部门的模板
   * @param accountId
   * @param memberId
   * @param moduleTypeList
   * @return
   * @throws BusinessException
   */
  public abstract List<CtpTemplate> getTemplatesByLeaderDep(long accountId, long memberId, List<ModuleType> moduleTypeList) throws BusinessException;
  
  /**
   * 
   * @param accountId
   * @param templeteType 可null
   * @param templeteName 可null
   * @return List<CtpTemplate>
   */
  public abstract List<CtpTemplate> getSystemFormTempletes(Long accountId,String templeteName,String templeteType);
  
  /**
   * 
   * @param memberId
   * @param templeteName
   * @param templeteType
   * @return
   * @throws BusinessException
   */
  public abstract List<CtpTemplate> getSystemFormTemplatesByAcl(Long memberId,String templeteName,String templeteType) throws BusinessException;
  /**
   * getSystemTempletesByMemberId
   * @param accountId
   * @param userIds
   * @return List<Long>
   */
  public abstract List<Long> getSystemTempletesByMemberId(Long accountId,List<Long> userIds) throws BusinessException;
  
  /**
   * 获取单位下表单流程的模板
   * @param accountId
   * @return
   * @throws BusinessException
   */
  public  abstract List<CtpTemplate> getSystemFormTemplates(long accountId) throws BusinessException;


  /**
   * 根据模板目录
   * @param categoryId 目录
   * @param isAll ,目录id是否包含下级目录模板
   * @return
   * @throws BusinessException
   */
  public  abstract List<CtpTemplate> getCtpTemplates(long categoryId,boolean isAll) throws BusinessException;;

  /**
   * 模板类别操作方法
   * @param templateCategory
   * @throws BusinessException
   */
  public  abstract void saveCtpTemplateCategory(CtpTemplateCategory  templateCategory) throws BusinessException;
  
  /**
   * 模板类别操作方法
   * 更新
   * @param templateCategory
   * @throws BusinessException
   */
  public  abstract void updateCtpTemplateCategory(CtpTemplateCategory  templateCategory) throws BusinessException;
  
  /**
   * 取得单位下的模板类别
   * @param accountId 单位ID
   * @param moduleTypeList
   * @return 模板类别列表
   * @throws BusinessException
   */
  public abstract List<CtpTemplateCategory> getCategorys(Long accountId,List<ModuleType> moduleTypeList) throws BusinessException;

  /**
   * 取得用于复制的模板类别列表
   * @param accountIds 单位ID
   * @param moduleTypeList
   * @return 模板类别列表
   * @throws BusinessException
   */
  public abstract List<CtpTemplateCategory> getCategorysForCopy(List<Long> accountIds,List<ModuleType> moduleTypeList) throws BusinessException;
  
  /**
   * 取得模板类别对象
   * @param categoryId 类别ID
   * @return 模板类别对象
   * @throws BusinessException
   */
  public abstract CtpTemplateCategory getCtpTemplateCategory(Long categoryId)  throws BusinessException;
  
  /**
   * 删除模板类别
   * @param categoryId
   * @throws BusinessException
   */
  public abstract void deleteCtpTemplateCategory(Long categoryId) throws BusinessException;

  /**
   * 新建单位初始化新类别功能，系统模板/个人模板
   * @param accountId
   */
  void saveDefaultCategoryOnAddAccount(long accountId);
  
  
  /**
   * 保存模板 权限 (新增、修改)
   * @param auth
   * @throws BusinessException
   */
  public abstract void saveCtpTemplateAuth(CtpTemplateAuth auth) throws BusinessException;

  /**
   * Batch form of saveCtpTemplateAuth.
   */
  public abstract void saveCtpTemplateAuths(List<CtpTemplateAuth> auths) throws BusinessException;
  
  /**
   * 更新模板权限 (新增、修改)
   * @param auth
   * @throws BusinessException
   */
  public abstract void updateCtpTemplateAuth(CtpTemplateAuth auth) throws BusinessException;
  
  /**
   * 取得模板权限对象
   * @param authId 权限对象ID
   * @return
   * @throws BusinessException
   */
  public abstract CtpTemplateAuth getCtpTemplateAuth(Long authId)  throws BusinessException;
  
  /**
   * 取得模板权限对象
   * @param templateId 模板ID
   * @param authType   权限类别
   * @return 权限对象
   * @throws BusinessException
   */
  public  abstract List<CtpTemplateAuth> getCtpTemplateAuths(Long templateId,Integer authType)  throws BusinessException;
  
  /**
   * 删除权限
   * @param templateId
   * @param authType
   * @throws BusinessException
   */
  public abstract void deleteCtpTemplateAuths(Long templateId,Integer authType) throws BusinessException;
  
  /**
   * 刪除授权对象
   * @param ctpTemplateAuth
   * @throws BusinessException
   */
  void deleteCtpTemplateAuth(CtpTemplateAuth ctpTemplateAuth) throws BusinessException;
  
  /**
   * 刪除授权对象
   * @param templateId
   * @param authId
   * @throws BusinessException
   */
  void deleteCtpTemplatetAuths(List<Long> templateId,Integer authId) throws BusinessException;
  
  /**
   * 判断模板是否在被工作流或者调用接口引用
   * @param moduleId
   * @return
   */
  public Map isTemplateDelete(String moduleId) throws BusinessException;
  
  /**
   * 保存配置信息
   * @param ctpTemplateConfig
   * @throws BusinessException
   */
  public abstract void saveCtpTemplateConfig(CtpTemplateConfig ctpTemplateConfig) throws BusinessException;
  
  /**
   * 更新配置信息
   * @param ctpTemplateConfig
   * @throws BusinessException
   */
  public abstract void updateCtpTemplateConfig(CtpTemplateConfig ctpTemplateConfig) throws BusinessException;
  
  /**
   * 获取配置信息
   * @param configId
   * @throws BusinessException
   */
  public abstract CtpTemplateConfig getCtpTemplateConfig(Long configId) throws BusinessException;
  
  /**
   * 删除配置信息
   * @param ctpTemplateConfig
   * @throws BusinessException
   */
  public abstract void deleteCtpTemplateConfig(CtpTemplateConfig ctpTemplateConfig) throws BusinessException;
  
  /**
   *  用户拥有 使用模板的权限
   * @param templateId 模板ID
   * @param memberId 查询用户
   * @return true（拥有） : false（无权限）
   * @throws BusinessException
   */
  boolean isTemplateEnabled(Long templateId, Long memberId) throws BusinessException;
  
  /**
   * 
   * @param templateId
   * @param memberId
   * @param accoutId
   * @param departmentId
   * @param isGrop
   * @return
   * @throws BusinessException
   */
  boolean isTemplateEnabled(Long templateId, Long memberId,Long accoutId,Long departmentId, Boolean isGrop) throws BusinessException;

  /**
   * 用户否拥有 使用模板的权限
   * @param ctpTemplate 模板
   * @param memberId 查询用户
   * @return true（拥有） : false（无权限）
   * @throws BusinessException
   */
  boolean isTemplateEnabled(CtpTemplate ctpTemplate, Long memberId) throws BusinessException;
  
  /**
   * 多个模板权限判断
   * @param ctpTemplates 模板列表
   * @param memberId 用户ID
   * @return 各模板是否有权限
   */
  public Map<Long, Boolean> isTemplateEnabled(List<CtpTemplate> ctpTemplates, Long memberId) throws BusinessException;

  /**
   * 用户是否拥有 模板类别的  管理权限
   * @param memberId
   * @param accountId
   * @param category
   * @return
   * @throws BusinessException
   */
  boolean isTemplateCategoryManager(long memberId, long accountId, CtpTemplateCategory category) throws BusinessException;
  
  
  /**
   * 查询模板
   * @param categoryId  类别
   * @param templateName  模板名称
   * @param memberId         用户ID
   * @param isAll 是否查询下级目录模板
   * @return
   */
  public abstract List<CtpTemplate> getCtpTemplates(Long categoryId,String templateName,Long memberId, Boolean isAll);
  
  /**
   * 根据单位以及指定参数查询模板类别列表，分属于个人模板、公共模板
   * 
   * @param accountId
   * @param moduleType
   * @return
   */
  public abstract List<CtpTemplateCategory> getCategorys(Long accountId, ModuleType  moduleType);
  
  /**
   * 根据指定参数查询系统模板列表
   * 
   * @param flipInfo
   * @param condition
   * @return
   */
  public FlipInfo getSystemTempletes(FlipInfo flipInfo,Map<String, String> condition);
  
  
  /**
   * 获取模板类型权限
   * @param ctpTemplateCategory
   * @return
   * @throws BusinessException
   */
  Set<CtpTemplateAuth> getCategoryAuths(CtpTemplateCategory ctpTemplateCategory) throws BusinessException;

  /**
   * 取得协同模板（左边列表）节点
   * @param filters
   * @return
   * @throws BusinessException
   */
  public abstract List<TemplateTreeVo> getTemplateChooseTreeData(Map filters) throws BusinessException;
  
  
  /**
   * 获取系统模块信息
   * @return
   */
  public Map<Long, SimpleTemplate> getSystemTempleteSimpleInfo();
  
  /**
   * 返回某部门id的系统模板
   * @return
   */
  public List<CtpTemplate> getSystemTempletesByOrgEntity(String type,Long orgId,List<ModuleType> moduleTypes) throws BusinessException;
  /**
   * 返回管理分类下的个人模板
   * @param memberId
   * @param categoryId
   * @return
   */
  List<Long> getPersonTemplateIds(String memberId, String categoryId);
  
  /**
   * 获取模板创建者描述
   * @param templateId
   * @return
   */
  public String getTemplateCreatorAlt(long templateId);
  
  /**
   * 返回当前用户创建的个人模板
   * @param memberId
   * @param count
   * @return
   * @throws BusinessException
   */
  public List<CtpTemplate> getPersonalTemplete(String memberId,int count,boolean checkRight) throws BusinessException ;
  
  /**
   * 初始历史数据
   * @param templateIds
   */
  public void updateTempleteConfig(Long[] templateIds) throws BusinessException ;
  
  /**
   * 用于插入常用统计
   * @param templateIds
   * @param memberId
   * @throws BusinessException
   */
  public void updateTempleteConfig(Long[] templateIds, Long memberId) throws BusinessException ;
  
  /**
   * 用于更新常用统计么，可批量
   * @param memberId
   * @param templateIds
   * @throws BusinessException
   */
  public void updateTempleteConfig(Long memberId, List<Long> templateIds) throws BusinessException ;
  
  /**
   * 根据名称获取目录
   * @param name
   * @param accountId
   * @return
   * @throws BusinessException
   */
  public List<CtpTemplateCategory> getCategoryByName(String name,Long accountId) throws BusinessException;
  
  public CtpTemplate getTempleteByTemplateNumber(String templateNumber);
  
  /**
   * 获取最近使用模板
   * @return
   */
  public List<CtpTemplate> getPersonalRencentTemplete(String memberId, int count) throws BusinessException;
  
  /**
   * 根据流程id获取模版对象
   * @param workFlowId
   * @param fromWorkflow
   * @return
   */
  public CtpTemplate getCtpTemplateByWorkFlowId(Long workFlowId,boolean fromWorkflow);
  
  /**
   * 根据summaryId获取到模板ID
   * @param summaryId
   * @return
   */
  String[] getCtpTemplateBySummary(String summaryId);

  /**
   * 根据模版Id， 获取对应的正文类型
   * @param templateId
   * @return
   */
  public String getTemplateBodyType(String templateId) throws BusinessException;
  
  /**
   * 保存模板历史
   * @param templateId
   * @param affairId
   * @throws BusinessException
   */
  void saveTemplateHistory(Long templateId, Long affairId) throws BusinessException;
  
  /**
   * 更新模版历史数据
   * @param templateId
   * @param newTemplteId
   * @throws BusinessException
   */
  void updateTempleteHistory(long templateId, long newTemplteId) throws BusinessException;
  
  public List<CtpTemplate> getCtpTemplateHistory(Long memberId,String keywords,int count) throws BusinessException ;
  
  public List<CtpTemplate> findHistoryTemplates(Long memberId, String keywords, int count, boolean vaildCheck)
      throws BusinessException;
  
  void deleteTemplateHistory(Long templateId) throws BusinessException;
  
  /**
   * 获取模板中的模板ID及模板类型的集合
   * @param memberId
   * @return
   * @throws BusinessException
   */
  public String getAllTemplateCategoryIdsAndTemplateIds(String memberId) throws BusinessException;

  public StringBuffer categoryHTML(Long memberId);
  
  /**
   * Same as categoryHTML(Long) with an extra isGov flag.
   */
  public StringBuffer categoryHTML(Long memberId, boolean isGov);
  
  public StringBuffer categoryHTMLEdoc(String ids);
  
  /**
   * 获取tree
   * @param categorys
   * @param templateIds
   * @param showTypes
   * @return
   */
  public StringBuffer categoryHTML(List<CtpTemplateCategory> categorys, List<Long> templateIds, int showTypes);

  /**
   * 返回根目录
   * @param categoryId
   * @return
   * @throws BusinessException
   */
  CtpTemplateCategory getRootCategory(CtpTemplateCategory categoryId) throws BusinessException;

  /**
   * 获取文档审批中的模板
   * @param memberId
   * @return
   */
  List<CtpTemplate> getTemplateByWorflowUserId(Long memberId);

  List<CtpTemplateCategory> getTemplateCategoryListByMemberId(long memberId, ModuleType moduleType) throws BusinessException;

  
  /**
   * 根据类别id获取模版id
   * @param categoryIds
   * @return
   * @throws BusinessException
   */
  List<Long> getTemplateIdsByCategoryIds(List<Long> categoryIds) throws BusinessException;

  List<CtpTemplateCategory> getAllTemplateCategoryListByMemberId(long memberId,ModuleType moduleType) throws BusinessException;

  
  /**
   * 根据类别id获取类别
   * @param categoryIds
   * @return
   * @throws BusinessException
   */
  List<CtpTemplateCategory> getTemplateCategoryListByIds(List<Long> categoryIds) throws BusinessException;
  
  /**
   * 根据workflowId获取工作流对应模版
   * @param workflowId
   * @return
   * @throws BusinessException
   */
  CtpTemplate getTemplateByWorkflowId(Long workflowId) throws BusinessException;

  /**
   * 返回所有可显示的类别
   * @param memberId 
   * @param subject 
   * @param categroyAll 该人员所有的类别
   * @return Map<Long,CtpTemplateCategory> 
   */
  Map<Long, CtpTemplateCategory>  getAllShowCategorys(Long memberId,String subject,Map<String,CtpTemplateCategory> categroyAll);

  /**
   * 判断是否重复
   * @param memberId
   * @param subject
   * @return
   */
  boolean hasRepeatedPersonTemplate(Long memberId, String subject, String categoryName, Long templeteId);

  /**
   * 判断一个人员此模版是否可用
   * @param templateId
   * @return
   * @throws BusinessException
   */
  boolean templateCanUse(Long templateId) throws BusinessException;
  /**
   * 豁免权逻辑：全文检索
   * @param flipInfo
   * @param condition
   * @return
   * @throws BusinessException
   */
  public FlipInfo getAllSystemTempletesByAccountAndSpecialAuthID(FlipInfo flipInfo,Map<String,Object> condition) throws BusinessException; 

  /**
   * 获取最近的模板，已有权限过滤
   * @param memberId
   * @param count
   * @return
   * @throws BusinessException
   */
  List<TemplateVO>  getRecentUseTemplate(String memberId, int count) throws BusinessException;

  /**
   *  最近补齐 模板来源
   */
  public void floatDisplayTemplateSource(List<TemplateVO> recentList, Map<Long, String> categoryNameMap, Map<Long, String> categoryTypeMap);

  /**
   * 添加模板历史记录
   * @param memberId
   * @param count
   * @param templeteId
   * @throws BusinessException
   */
  void addRecentTemplete(long memberId,int count,long templeteId) throws BusinessException ;

  /**
   * 删除指定日期之前的数据
   * @throws BusinessException 
   */
  public int deleteLessThanDate(Date cutoverPointDate) throws BusinessException; 


  /**
   * Unlike getCtpTemplateConfig(Long), this takes paging info and a parameter map and returns a
   * list.
   */
  public List<CtpTemplateConfig> getCtpTemplateConfig(FlipInfo fi, Map<String, Object> params)  throws BusinessException;
  
  void transMergeCtpTemplateConfig(Long accountId) throws BusinessException;
  


}
