package com.rentedex.ctp.portal.api;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.portal.engine.model.VPortalObj;
import com.rentedex.ctp.portal.nav.bo.PortalNavBo;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalIconStyle;
import com.rentedex.ctp.portal.po.PortalLinkSystem;
import com.rentedex.ctp.portal.po.PortalLoginTemplate;
import com.rentedex.ctp.portal.po.PortalPagePortlet;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpaceMenu;
import com.rentedex.ctp.portal.po.PortalSpacePage;
import com.rentedex.ctp.portal.po.PortalSpaceSecurity;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.portal.po.PortalTemplateSetting;
import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.portal.portlet.bo.ShortCutGroupBo;
import com.rentedex.ctp.portal.quota.BaseQuotaCategory;
import com.rentedex.ctp.portal.quota.QuotaContextBo;
import com.rentedex.ctp.portal.section.BaseSection;
import com.rentedex.ctp.portal.space.bo.MenuTreeNode;
import com.rentedex.ctp.portal.space.bo.SpaceBO;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 门户api类.
 */
public interface PortalApi {

	/**
	 * @param accountId 单位id
	 * @return 是否已建立部门空间
	 * @throws BusinessException
	 */
	boolean isCreateDepartmentSpace(Long accountId)
			throws BusinessException;

	/**
	 * 获取空间碎片portlet中属性.
	 * 
	 * @param fragmentId 碎片id
	 * @param spaceId 空间id
	 * @throws BusinessException
	 */
	List<Map<String, String>> getPortalPagePortletPorperties(String fragmentId,
			String spaceId) throws BusinessException;

	/**
	 * 
	 * @param entityId 门户定义id
	 * @param entityName 门户定义名称
	 * @param accountId 单位id
	 * @param cateType 门户定义类型
	 * @param pIcon 图标
	 * @return 门户定义id
	 * @throws BusinessException
	 */
	Long createPortal(Long entityId, String entityName, Long accountId,
			String cateType, int pIcon) throws BusinessException;

	/**
	 * 根据栏目id获取属性.
	 * 
	 * @param id 栏目id
	 * @param category 分类
	 * @return 栏目属性
	 */
	Map<String, String> getPropertys(Long id, String category);

	/**
	 * 更新碎片属性.
	 * 
	 * @param user 用户
	 * @param fragmentId 碎片id
	 * @param ppId 栏目id
	 * @param value 属性值
	 * @param key 属性名
	 * @param proTemplateId 属性模板id
	 * @param proId 属性id
	 * @param ip ip
	 * @return 空间固化对象
	 * @throws BusinessException
	 */
	PortalSpaceFix updatePortletProperty(User user, String fragmentId,
			String ppId, String value, String key, String proTemplateId,
			String proId, String ip) throws BusinessException;

	/**
	 * 根据碎片id更新属性.
	 * 
	 * @param mem 用户
	 * @param fragmentId 碎片id
	 * @param fixSpaceId 空间固化id
	 * @param fromType 原类型
	 * @param toType 目标类型
	 * @param memberIds 人员id
	 * @param removeIds 移除的id
	 * @param portletId 碎片portlet id
	 * @throws BusinessException
	 */
	void updatePortletProperty(User mem, String fragmentId, Long fixSpaceId,
			String fromType, String toType, String memberIds, String removeIds,
			String portletId) throws BusinessException;

	/**
	 * 获取空间中碎片对象.
	 * 
	 * @param fragmentIds 碎片id
	 * @return 碎片对象
	 * @throws BusinessException
	 */
	List<PortalSpaceFix> getSpacesOfSection(String fragmentIds, Long memberId,
			Long accountId) throws BusinessException;

	/**
	 * 获取栏目.
	 * 
	 * @param areaenumMgr 空间类型
	 * @return 栏目
	 * @throws BusinessException
	 */
	Map<String, List<String[]>> getSections(Constants.SpaceType areaenumMgr)
			throws BusinessException;

	/**
	 * 获取栏目信息.
	 * 
	 * @param pageLayout 栏目id
	 * @return 栏目
	 */
	BaseSection getSection(String pageLayout);

	/**
	 * 根据栏目id,工作区id获取模板.
	 * 
	 * @param pageLayout 栏目id
	 * @param spaceType 栏目类型
	 * @param ppId 模板对象
	 * @return 模板
	 * @throws Exception
	 */
	String getTplTempleteBySectionIdAndStyleValue(String pageLayout,
			String spaceType, String ppId) throws Exception;

	/**
	 * 获取单位logo.
	 * 
	 * @param groupId 单位id
	 * @return 单位logo
	 * @throws BusinessException
	 */
	String getAccountLogo(long groupId) throws BusinessException;

	/**
	 * 根据id选择链接系统
	 * 
	 * @param systemId
	 * @throws BusinessException 
	 */
	PortalLinkSystem selectLinkSystemWithOptions(Long systemId) throws BusinessException;

	/**
	 * 获取所有链接系统
	 * 
	 * @throws BusinessException 
	 */
	List<List<PortalLinkSystem>> findAllLinkSystem(int type) throws BusinessException;

	/**
	 * 获取所有知识链接系统
	 */
	List<PortalLinkSystem> findAllKnowledgeSystem(long userId, int type)
			throws BusinessException;

	/**
	 * 获取所有系统知识连接
	 */
	List<PortalLinkSystem> findSysLinkSystem(long accountId)
			throws BusinessException;

	/**
	 * 得到用户所有访问空间
	 * 
	 * @param memberId
	 * @throws BusinessException 
	 */
	List<PortalSpaceFix> getAccessSpaceFromCache(Long accountId, Long memberId)
			throws BusinessException;

	/**
	 * 得到该单位的门户管理员
	 * 
	 * @param memberId
	 * @throws BusinessException 
	 */
	List<Long> getCanManagerSpace(Long memberId) throws BusinessException;

	/**
	 * 查询所有管理员空间
	 * @param accountId
	 * @throws BusinessException 
	 */
	List<PortalSpaceFix> getCanManagerSpaceByMemberId(Long accountId)
			throws BusinessException;

	/**
	 * 判断是否是空间的管理员.
	 * 
	 */
	boolean isManagerOfThisSpace(Long spaceId, Long accountId)
			throws BusinessException;

	/**
	 * 根据类型获取所有 空间
	 * 
	 * @param list
	 * @param accountId
	 * @throws BusinessException 
	 */
	List<PortalSpaceFix> getPortalSpaceFixByType(List<Integer> list, Long accountId)
			throws BusinessException;

	/**
	 * Singular counterpart of getPortalSpaceFixByType: one space type, looked up for the given
	 * user within the given account.
	 */
	PortalSpaceFix getPortalSpaceFixByTypeAndUser(Integer spaceType, Long userId, Long accountId)
			throws BusinessException;

	/**
	 * 判断空间是否存在.
	 * 
	 * @param spaceId
	 */
	PortalSpaceFix getSpaceFix(Long spaceId);

	/**
	 * 
	 * @param id
	 */
	PortalSpaceFix getSpaceFix(String id);
	/**
	 * @param hisPageId
	 */
	PortalSpacePage getSpacePage(String hisPageId);

	/**
	 * 根据部门id获取部门空间
	 * 
	 * @param deptId
	 * @throws BusinessException
	 */
	PortalSpaceFix getDeptSpaceIdByDeptId(Long deptId) throws BusinessException;

	/**
	 * 获取拥有读写权限的人员
	 * 
	 * @param id
	 * @throws BusinessException 
	 */
	List<Long> getSpaceMemberBySecurity(Long id, int state)
			throws BusinessException;

	/**
	 * 得到空间的安全设置，p.sec_type, p.sec_entity_id, 'ROLE'
	 * 
	 * @param id
	 */
	List<Object[]> getSecuityOfSpace(Long id);

	/**
	 * @param accountId
	 */
	List<Object[]> getSecuityOfDepartment(Long accountId);

	/**
	 * 
	 * @param memberId
	 * @param restype
	 */
	List<Object[]> getSecuityOfDepartment(Long memberId, int restype);

	/**
	 * 查找空间安全对象.
	 * 
	 * @param spaceId
	 * @throws BusinessException 
	 */
	List<PortalSpaceSecurity> selectSecurityBySpaceId(Long spaceId)
			throws BusinessException;

	/**
	 * 区别selectSecurityBySpaceId只返回sec_entity_id.
	 * 
	 * @param spaceId
	 * @throws BusinessException 
	 */
	List<String> selectSecurityBOBySpaceId(Long spaceId)
			throws BusinessException;

	/**
	 * Saves a list of space security records in one call; deleteSecurityBySpaceId and
	 * selectSecurityBySpaceId instead work per space id.
	 */
	void transSaveSpaceSecurity(List<PortalSpaceSecurity> list)
			throws BusinessException;

	/**
	 * 
	 * @param spaceId
	 */
	void deleteSecurityBySpaceId(long spaceId);

	/**
	 * 栏目排序.
	 * 
	 * @param ppId
	 * @param sections
	 * @throws BusinessException 
	 */
	List<String[]> getSpaceSort(Long ppId, Long accountId, Locale loc,
			boolean istab, List<PortalSpaceFix> sections)
			throws BusinessException;

	/**
	 * 更新空间对象.
	 * 
	 * @param pfix
	 */
	long updateSpace(PortalSpaceFix pfix);

	/**
	 * 删除空间固化对象.
	 * 
	 * @param pfix
	 * @throws BusinessException 
	 */
	void deleteSpace(PortalSpaceFix pfix) throws BusinessException;

	/**
	 * 
	 * @param ids
	 * @param accountId
	 * @param memberId
	 * @throws BusinessException
	 */
	void deleteSpaceByIds(List<String> ids, String accountId, String memberId)
			throws BusinessException;

	/**
	 * Looks up a project space by the current user's id only; transCreateRelateProjectSpace takes
	 * a project id as well.
	 */
	PortalSpaceFix selectProjectSpace(Long currentUserId)
			throws BusinessException;

	/**
	 * 
	 * @param ppId
	 * @param projectId
	 * @throws BusinessException 
	 */
	PortalSpaceFix transCreateRelateProjectSpace(Long ppId, Long projectId)
			throws BusinessException;

	/**
	 * Returns layout type names as strings and declares no checked exception, unlike most lookups
	 * here.
	 */
	List<String> getAllLayoutType();

	/**
	 * 为vjoin创建PC专用空间
	 * 
	 * @param accountId
	 * @throws BusinessException
	 */
	PortalSpaceFix transCreateVjoinpcSpace(Long accountId)
			throws BusinessException;

	/**
	 * 为vjoin创建MOBILE专用空间
	 * 
	 * @param accountId
	 * @throws BusinessException
	 */
	PortalSpaceFix transCreateVjoinmobileSpace(Long accountId)
			throws BusinessException;

	/**
	 * 根据用户获取其被授权的独立访问空间ID
	 * 
	 * @param spaceType
	 * @param personId
	 * @throws BusinessException 
	 */
	Map<String, Object> getSpaceMapByAccess(String spaceType, Long personId)
			throws BusinessException;

	/**
	 * 获取VJoin空间.
	 * 
	 * @param accountId
	 * @param spaceType
	 * @param fromOrgOrWP
	 */
	List<PortalSpaceFix> getSpaceFixForVjoin(Long accountId, String spaceType,
			boolean fromOrgOrWP);

	/**
	 * 判断是否是集团级别管理员.
	 * 
	 * @param memberId
	 * @throws BusinessException 
	 */
	boolean isGroupSpaceManager(Long memberId) throws BusinessException;

	/**
	 * Account-level check alongside isGroupSpaceManager and isDeptSpaceManager; it takes the
	 * account id to scope the check.
	 */
	boolean isAccountSpaceManager(Long memberId, Long accountId)
			throws BusinessException;

	/**
	 * 判断是否是部门级别管理员.
	 * 
	 * @param memberId
	 * @param accountId
	 * @throws BusinessException 
	 */
	boolean isDeptSpaceManager(Long memberId, Long accountId)
			throws BusinessException;

	/**
	 * 业务发起表单栏目参数设置的option中显示出已经发布的表单
	 * 
	 * @param rowNum
	 * @param sectionIds
	 * @param date
	 * @param currentAccountId
	 * @throws BusinessException 
	 */
	List<PortalSpaceFix> IsPublishedFormBizSection(Long rowNum,
			String sectionIds, Long date, Long currentAccountId)
			throws BusinessException;

	/**
	 * 删除空间中所示的人员栏目
	 * 
	 * @param spaceId
	 * @param memberId
	 * @param pageLayout
	 * @param poName
	 * @throws BusinessException
	 */
	boolean deletePersonalSpaceSection(Long spaceId, Long memberId,
			String pageLayout, String poName) throws BusinessException;

	/**
	 * Has no key argument, so it cannot target one member's or one portal's menus.
	 */
	void clearPortalMenusCache();

	/**
	 * Takes the raw phone number and answers with a String, not a boolean; sendSMSLoginCode takes
	 * the same number.
	 */
	String smsLoginEnabled(String phoneNumber) throws BusinessException;

	// 发送短信验证码
	String sendSMSLoginCode(String phoneNumber) throws BusinessException;


	/**
	 * 从缓存中获取门户图标样式.
	 * 
	 * @param templateId
	 */
	PortalIconStyle getPortalIconStyleFromCache(Long templateId);

	/**
	 * Each list entry maps a String key to its own String-to-String property map, giving two
	 * levels of keys.
	 */
	List<Map<String, Map<String, String>>> getPendinPropertiesListForM3()
			throws BusinessException;

	/**
	 * Takes a caller-supplied result list and a String map besides the account and member ids, and
	 * also returns a MenuBO list.
	 */
	List<MenuBO> getCustomizeMenus(Long accountId, Long memberId,
			boolean isShowMenu, List<MenuBO> result, Map<String, String> map)
			throws BusinessException;

	/**
	 * Needs only the User object, unlike getCustomizeMenus, which takes separate account and
	 * member ids.
	 */
	List<MenuBO> getMenusOfMember(User mebmer) throws BusinessException;

	/**
	 * 获取空间菜单.
	 * 
	 * @param spaceId
	 */
	List<PortalSpaceMenu> findSpaceMenusBySpaceId(Long spaceId);

	/**
	 * The whole checkbox list for one space is passed at once; each entry is a String-to-Object
	 * map.
	 */
	void saveSpaceMenu(Long spaceId, List<Map<String, Object>> checkboxes);

	/**
	 * The public modifier is redundant on an interface method and changes nothing; removal is
	 * keyed by space id only.
	 */
	public void deleteSpaceMenu(Long spaceId);

	/**
	 * Same User argument as getMenusOfMember, plus a result list supplied by the caller.
	 */
	List<MenuBO> getCustomizeMenusOfMember(User mebmer, List<MenuBO> resultList) throws BusinessException;

	/**
	 * Callers supply both the selected menus and the full portal menu list the unselected ones are
	 * taken from.
	 */
	List<MenuBO> getUnselectedMenusOfMember(User user,  List<MenuBO> selectedMenus, List<MenuBO> allPortalMenus) throws BusinessException;

	/**
	 * 查询门户集合.
	 * 
	 * @param user
	 * @param portalType
	 */
	List<PortalSet> getPortalSets(User user, String portalType) throws BusinessException;

	/**
	 * 获取当前单位下所有门户集合
	 * 
	 * @param accountId
	 */
	List<PortalSet> getPortalSetsByAccountId(Long accountId) throws BusinessException;

	/**
	 * 获取用户默认登录信息_1
	 * 
	 * @param templateId
	 * @param accountId
	 */
	List<PortalHotspot> getHotSpotByTemplateId0(long templateId, long accountId);

	/**
	 * 获取登录信息.
	 * 
	 * @param type
	 * @param templateId
	 * @param accountId
	 */
	List<PortalHotspot> getHotSpotsBy(long type, String identCode,
			long templateId, long accountId);

	/**
	 * Both ids are primitive long, so callers cannot pass null and must unbox any Long before
	 * calling.
	 */
	void deleteByEntityId(long allId, long accountId);

	/**
	 * Template and account ids are primitive long here, unlike the boxed Long ids most other
	 * lookups take.
	 */
	PortalTemplateSetting getLoginSettingBy(long templateId, long accountId);

	/**
	 * Takes an int type code and a String image id; allId and accountId are primitive longs, as in
	 * deleteByEntityId.
	 */
	PortalTemplateSetting selectSetting(int type, String bgImageId, long allId,
			long accountId);

	/**
	 * 获取用户自定义快捷入口.
	 * 
	 * @param user
	 */
	List<MenuTreeNode> getShortcuts(User user) throws BusinessException;

	/**
	 * Takes no arguments and returns a boxed Long, so the current user is not passed in by the
	 * caller.
	 */
	Long getCurrentUserDefaultPortalTemplateId() throws BusinessException;
	
	/**
	 * 跟新门户管理权限
	 * 
	 * @param entityId
	 * @throws BusinessException
	 */
	void updatePortalManageAuth(Long entityId, String manageAuth) throws BusinessException;

	/**
	 * 跟新门户可用权限
	 * 
	 * @param entityId
	 * @throws BusinessException
	 */
	void updatePortalShareAuth(Long entityId, String useAuth) throws BusinessException;

	/**
	 * 三方菜单放到主门户导航中去.
	 * 
	 */
	void appendThirdPartyToMasterPortalNav(String thirdAppName, PortalNavBo navBOTemp,
			List<Long> memberIds) throws BusinessException;

	/**
	 * 移除三方菜单.
	 * 
	 */
	void removeMasterPortalThirdPartyNav(String thirdAppName, List<Long> memberIds) throws BusinessException;

	/**
	 * 删除门户
	 * 
	 */
	void transDeletePortalSet(String id) throws BusinessException;

	/**
 	* 判断登录门户选项是否开启.
 	*/
	boolean isLoginPortalOpened();

	/**
	 * 获取登录信息.
	 * 
	 * @param templateId
	 */
	PortalLoginTemplate getLoginTemplate(Long templateId);

	/**
	 * 获取登录图片上传尺寸，为页面使用.
	 * 
	 * @param portalHotspots
	 */
	Map<String, String> getCurrentLoginImgSize(List<PortalHotspot> portalHotspots);

	/**
	 * 超期预警
	 */
	public String getDueRemind();
	
	/**
	 * 根据id从缓存中得到门户
	 * 
	 * @param entityId
	 */
	PortalSet getPortalSetFromCache(Long entityId);
	
	/**
	 * 获得vportal前端对象.
	 * 
	 * @param user
	 * @throws BusinessException
	 */
	VPortalObj getVPortalObj(User user) throws BusinessException;
	
	/**
	 * 得到vportal前端对象.
	 * 
	 * @param user
	 * @param entityId
	 * @throws BusinessException
	 */
	VPortalObj getVPortalObj(User user, String entityId) throws BusinessException;

	/**
	 * Overload that adds a type string to getVPortalObj(User, String); every overload declares
	 * BusinessException.
	 */
	VPortalObj getVPortalObj(User user, String entityId, String type) throws BusinessException;
	
	/**
	 * Takes a boxed Long template id and declares no checked exception.
	 */
	PortalTemplate getPortalTemplate(Long pTemplateId);

	/**
	 * 通过空间或栏目id或拖拽空间id得到空间内碎片属性.
	 */
	String getSpaceFragmentsAndProperties(String string, String string2, String string3) throws BusinessException;
	
	/**
	 * 根据门户id获取门户名称
	 */
	String getPageTitle();
	
	/**
	 * 获取所有登陆单位信息
	 */
	String[] getCurrentOrgInfo();

	/**
	 * The space id arrives as a String while userId is a Long; type is passed as a free string.
	 */
	SpaceBO getSpaceBoById(String spaceId, String type, Long userId) throws BusinessException ;
	
	/**
	 * 放一些list 的对象 获取热门处理，以及事项待办，超期预警等
	 * @throws BusinessException
	 */
	List<SpaceBO> getSpaceBoList(User user, String pageLayout, String spaceId) throws BusinessException;
	
	/**
	 * 获取消息区域展现方式的属性
	 * @return : commont/custom/section
	 */
	String getMessageShowType(String loginName) throws BusinessException;
	
	/**
	 * 获取消息栏目区域个人配置
	 */
	List<Map<String, String>> getMessageCustomConfig(String loginName) throws BusinessException;
	
	/**
	 * 获取消息栏目区域配置
	 */
	List<Map<String, String>> getMessageSectionConfig(String loginName) throws BusinessException;
	
	/**
	 * Returns the layout data for one template as a single String and declares no checked
	 * exception.
	 */
	String getPortaLayoutDataTpls(Long templateId);
	
	/** 
	 * 获取新门户框架中菜单
	 */
	String getAdminMenus()  throws BusinessException;

	/**
	 * 是否为主门户.
	 * 
	 * @param portal
	 */
	boolean isMasterPortal(PortalSet portal) throws BusinessException;

	/**
	 * Overload of isMasterPortal(PortalSet) for callers that hold only the portal id.
	 */
	boolean isMasterPortal(Long portalId) throws BusinessException;

	/**
	 * Mobile counterpart of isMasterPortal(Long); takes the same boxed portal id.
	 */
	boolean isMobileMasterPortal(Long portalId) throws BusinessException;
	
	/**
	 * 获得门户菜单列表.
	 */
	List<MenuBO> getPortalMenus(String bizEntityId) throws BusinessException;
	
	/**
	 * 创建代理菜单Bo，界面点击代理菜单所弹出的代理选择框所使用.
	 */
	MenuBO createAgentMenuBo();

	/**
	 * Params is a raw Map, so the compiler checks neither key nor value types; getDataCount takes
	 * the same map.
	 */
	ImagePortletLayout getData(Map params) throws BusinessException;

	/**
	 * Takes the same raw params map as getData and returns the count as an int.
	 */
	int getDataCount(Map params) throws BusinessException;

	/**
	 * Layout is a String parameter despite its capitalised name; results come back grouped as
	 * ShortCutGroupBo.
	 */
	List<ShortCutGroupBo> getSelectedPortletLayouts(String Layout, String loginName);

	//获取快捷菜单昵称
	String getShortCutPropertyById(String sysId);
	/**
	 * 通过碎片id获取 碎片模板属性.
	 * 
	 * @param pageLayout
	 * @param ppId
	 */
	String getTpltemplte(String pageLayout, String ppId);

	/**
	 * 获取碎片对象
	 * 
	 * @param spaceId
	 */
	List<PortalPagePortlet> getPortalPagePortlets(Long spaceId);
	
	/**
	 * Takes no arguments and returns the portal id as a String, unlike the Long ids most methods
	 * here use.
	 */
	String getUserAcessMainPortalIdFromCache() ;
	
	/**
	 * Takes the portal id as a Long, while getPortalMenus takes its bizEntityId as a String.
	 */
	List<MenuBO> getMenuBoListByPortalId(Long bizEntityId) throws BusinessException;

	/**
	 * Takes and returns a FlipInfo; the map carries the remaining arguments as Object values.
	 */
	FlipInfo capCustomizeMenuList(FlipInfo flipInfo, Map<String, Object> map) throws BusinessException;

	/**
	 * Ids are given as a list of Strings; the parameter is named result.
	 */
	List<ImagePortletLayout> getImagePorletsByIds(List<String> result) throws BusinessException ;

	/**
	 * 根据空间BO创建导航BO 
	 * @param spaceBo
	 */
	public PortalNavBo createPortalNavBoFromSpaceBO(SpaceBO spaceBo);

	/**
	 * 获取所有业务生成器第一层级的菜单
	 */
	public Set<PrivMenuBO> getAllBusinessMenusFirstLevel() throws BusinessException;
	
	/**
	 * 获取用户所有业务生成器第一层级的菜单
	 */
	public Set<PrivMenuBO> getMemberBusinessMenusFirstLevel(String userId) throws BusinessException;
	
	/**
	 * Batch lookup returning a QuotaContextBo list for a list of Long ids.
	 */
	List<QuotaContextBo> getQuotaBoByIds(List<Long> ids)throws BusinessException;
	/**
	 * 管理端规范管理的分类
	 * @return 封装的数据
	 */
	@Deprecated
	Map<String, BaseQuotaCategory> getQuotaCategoryMap();
	/**
	 * 按照baoName来判断是否忽略费用规范处理
	 * @param beanName
	 */
	boolean isQuotaCategoryAllowUsed(String beanName, Map<String, Object> expenseInfo);
	
	/**
	 * Single-item counterpart taking a power name plus the same expenseInfo map shape that
	 * isQuotaCategoryAllowUsed takes.
	 */
	QuotaContextBo getQuotaContentByProperty(String powerName, Map<String,Object> expenseInfo);

	/**
	 * quotaBy is a String selector; each returned row is a String-to-Object map.
	 */
	List<Map<String, Object>> getShowQuotaData(String quotaBy, Map<String,Object> map);

	/**
	 * No-argument overload, separate from updateSpace(PortalSpaceFix), which takes the space
	 * object and returns a long.
	 */
	void updateSpace();

	/**
	 * 获取用户自定义栏目属性
	 * @param category
	 * @param sectionId
	 */
	Map<String, String> getPropertyByCategoryAndId(String category,Long sectionId);
	/**
	 * 清除模板
	 */
	void updateLoginTemplate();
	/**
	 * 清除当前用户已授权栏目id缓存
	 */
	void cleanCurrentUserAuthedPortletIdsFromCache();
	
}
