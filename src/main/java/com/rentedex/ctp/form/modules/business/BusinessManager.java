package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.po.PrivMenu;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Form business configuration service: lookup, save, import and delete of biz configs, template
 * and form lookups, and menu permission checks for the home menu and shortcuts.
 */
public interface BusinessManager {
    
    /**
     * These keys hold the same text as their names, so a renamed constant still matches any stored
     * key only while its value stays unchanged.
     */
    String BIZ_CONFIG_SOURCE_TYPE_ARRAY = "BIZ_CONFIG_SOURCE_TYPE_ARRAY";
    String BIZ_CONFIG_SOURCE_ID_ARRAY = "BIZ_CONFIG_SOURCE_ID_ARRAY";
    String BIZ_CONFIG_MENU_NAME_ARRAY = "BIZ_CONFIG_MENU_NAME_ARRAY";
    String BIZ_CONFIG_FORM_ID_ARRAY = "BIZ_CONFIG_FORM_ID_ARRAY";
    String BIZ_CONFIG_MENU_TYPE_ARRAY = "BIZ_CONFIG_MENU_TYPE_ARRAY";
    String BIZ_CONFIG_MENU_ID_ARRAY = "BIZ_CONFIG_MENU_ID_ARRAY";
    String BIZ_AUTHORITY_VALUE = "BIZ_AUTHORITY_VALUE";
    /**
     * Two separate plugin ids, one for the business feature and one for its modify variant. Code
     * matching either string breaks if the value changes.
     */
    String BIZ_PLUGIN_ID = "formBiz";
    String BIZ_MODIFY_PLUGIN_ID = "formBizModify";
    
    /**
     * 业务应用列表
     */
    public FlipInfo listBusiness(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException;
    
    /**
     * 根据ID获取微流程对象
     * @param id
     * @return
     * @throws BusinessException
     */
    public BizConfigBean findBizConfigById(Long id) throws BusinessException;
    
    /**
     * 根据菜单ID获取
     * @param menuId
     * @return
     * @throws BusinessException
     */
    public BizConfigBean findBizConfigByMenuId(Long menuId) throws BusinessException;
    
    /**
     * 查出所有的微流程
     */
    public List<CtpBizConfig> findAllBizConfig() throws BusinessException;
    
    /**
     * 查出配置的信息
     * @param bizConfigId
     * @return
     * @throws BusinessException
     */
    public List<CtpBizConfigItem> findBizConfigItemByBizConfigId(Long bizConfigId) throws BusinessException;
    
    /**
     * 保存或者更新
     * @param bizConfig
     * @throws BusinessException
     */
    public void doSaveOrUpdateBizConfig(CtpBizConfig bizConfig) throws Exception;
    
    /**
     * 通过文件导入保存
     * @param bizConfig
     * @throws BusinessException
     */
    public BizConfigBean doSave4BizImport(CtpBizConfig bizConfig, List<CtpBizConfigItem> items) throws BusinessException;
    
    /**
     * 删除
     * @param entityIds
     * @throws BusinessException
     */
    public void deleteBizConfig(List<Long> entityIds) throws BusinessException;    
    
    /**
     * 删除包含该form_bean的微流程数据
     * @param formBeanId
     * @throws BusinessException
     */
    public void deleteFormBeanInBizConfig(Long formBeanId) throws BusinessException;
    
    /**
     * 校验是否存在已被使用的menuId
     */
    public boolean checkBizConfigMenuId(Long menuId) throws BusinessException;
    
    /**
     * 校验Name
     */
    public boolean checkBizConfigName(String name, String id) throws BusinessException;
    
    /**
     * 取动作
     * @param item
     * @param bizConfig
     * @return
     */
    public String getAction(CtpBizConfigItem item, CtpBizConfig bizConfig) throws BusinessException;
    
    /**
     * onlySub is passed straight through as a flag. type and category are free strings here, so
     * valid values are set by the implementation.
     */
    public List<FormAppBO> getTemplateList(User user, String type, String category, boolean onlySub) throws BusinessException;
    
    /**
     * 校验首页菜单中给定菜单的权限
     */
    public List<PrivMenuBO> checkMenuAuth(Long memberId) throws BusinessException;
    
    /**
     * 校验快捷方式
     * @param memberId
     * @param menuList
     * @return
     * @throws BusinessException
     */
    public List<PrivMenuBO> checkMenuAuthForShortCut(Long memberId,List<PrivMenuBO> menuList) throws BusinessException;
    
    /**
     * 校验首页菜单中给定菜单的权限
     */
    public List<PrivMenuBO> checkMenuAuth(Long memberId,Long accountId) throws BusinessException;
    /**
     * 批量校验首页菜单中给定菜单的权限
     * @throws BusinessException 
     */
    public Map<String,ImagePortletLayout>  checkMenuAuthBatch(Set<Integer> typeSet , Map<String,List<PrivMenuBO>> roleMenus ) throws BusinessException;
    /**
     * 取菜单
     * @param id
     * @param accountId
     * @return
     */
    public PrivMenu getPrivResourceByMenuId(Long id, Long accountId) throws BusinessException;
    
    /**
     * 取菜单节点数据
     * @param id
     * @param accountId
     * @param sourceType
     * @return
     */
    public PrivMenu getPrivResourceByMenuId(Long id, Long accountId, Enums.SourceType sourceType) throws BusinessException;
    
    /**
     * 取表单与表单分类id名称对应
     * 取表单与表单分类名称对应
     * @param bizConfigId
     * @param useItemIds  为True时取ctpBizConfig中的itemIds字段,反之取itemNames字段
     * @return
     * @throws BusinessException
     */
    public List<Map<String, Object>> getFormAndCatgInfoFromBizConfig(Long bizConfigId, boolean useItemIds) throws BusinessException;
    
    /**
     * 获取微流程对应的表单
     * @Param      bizConfigId       微流程id
     * @Param      useItemIds        表单id
     * @Param      hasCategory       是否包含分类
     */
    public List<FormBean> getFormBeansFromBizConfig(Long bizConfigId, boolean useItemIds,boolean hasCategory) throws BusinessException;
    
    /**
     * Returns nothing, so results can reach the caller only through the passed-in set. Pass a
     * mutable set.
     */
    public void getBizMapsById(Long id,Set<CtpBizMap> bizMaps)throws BusinessException;
    
    /**
     * Takes a list so several maps are removed in one call. An empty list is passed through as is.
     */
    public void deleteBizMapById(List<Long> ids)throws BusinessException;
    
    /**
     * People are passed as strings, old and new, and the outcome comes back as a map rather than
     * an exception per item.
     */
    public Map<String, Object> updatePeopleBelongBatch(String type, Long id, String oldPeople, String newPeople, Long intoType) throws BusinessException;
    
    /**
     * Members are returned as one string, not a list, so callers must split it themselves.
     */
    public String getMembersByRole(Long accountId, String roleType) throws BusinessException;

    /**
     * Takes an account id, not a menu id, despite the method name.
     */
    public PrivMenu getPrivMenuById(Long accountId) throws BusinessException;
    
    /**
     * 校验给定Name是否重复
     * @param nameData
     * @return
     * @throws BusinessException
     */
    public String validateFormName(String nameData, String type, Long id) 
    		throws BusinessException;
	
	/**
	 * The indicator comes back as a loose map keyed by strings, scoped to one query and one
	 * account.
	 */
	public Map<String,Object> getIndicatorByQueryId(Long queryId,Long accountId)throws BusinessException;
	
	@AjaxAccess
	public String  getFormNames(String itemIds, String sourceType)throws BusinessException;
	
	/**
	 * Template ids for a menu come back joined in a single string.
	 */
	public String getTemplateIdsByMenuId(Long menuId) throws BusinessException;
	
	/**
	 * The filter is a loose condition map, so the accepted keys are set by the implementation.
	 */
	public List<BizConfigBean> getBizConfigBeanByUser(Map<String, Object> condition) throws BusinessException;
	
	/**
	 * 获得与当前表单有关联的表单列表
	 * @param formBean
	 * @param hasSub
	 * @param hasParent
	 * @param hasRelated
	 * @param currentLevel    当前层级
	 * @param maxLevel        最大层级 
	 * @return
	 */
	public Set<FormBean> getRelationFormBeans(FormBean formBean, boolean hasSub, boolean hasParent, boolean hasRelated , int currentLevel, int maxLevel,Set<FormBean> relationList);

	/**
	 * 获得与当前表单有关联的表单列表
	 * @param formBean        表单
	 * @param containStage    是否包含阶段
	 * @param hasNoStates     是否包含未发起的流程模板
	 * @param hasNoConfigs    是否包含未设置的表单字段
	 * @param hasRelated      是否需要下级表单
	 * @param currentLevel    当前层级
	 * @param maxLevel        最大层级 
	 * @return
	 */
	public Set<FormBean> getRelationFormBeans(FormBean formBean, boolean containStage, boolean hasNoStates, boolean hasNoConfigs,
	        boolean hasRelated, int currentLevel, int maxLevel, Set<FormBean> relations);

}
