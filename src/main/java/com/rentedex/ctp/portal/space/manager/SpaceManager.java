package com.rentedex.ctp.portal.space.manager;

import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.customize.CtpCustomize;
import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.portal.po.PortalLinkSpace;
import com.rentedex.ctp.portal.po.PortalPagePortlet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpaceMenu;
import com.rentedex.ctp.portal.po.PortalSpacePage;
import com.rentedex.ctp.portal.po.PortalSpaceSecurity;
import com.rentedex.ctp.portal.space.bo.DefaultSpaceSetting;
import com.rentedex.ctp.portal.space.bo.MenuTreeNode;
import com.rentedex.ctp.portal.space.bo.PortalSpaceProperties;
import com.rentedex.ctp.portal.space.bo.SpaceBO;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.FlipInfo;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dom4j.Element;

/**
 * Contract for managing portal spaces, their pages, menus, shortcuts and permission ranges.
 * Methods that declare BusinessException report failures through it. Methods that declare nothing,
 * such as insertSpace, updateSpace, the cache methods and saveSpaceMenu, can fail only with
 * unchecked exceptions.
 */
public interface SpaceManager {

	public void putPageFixToCache(PortalSpaceFix spacefix);
	
	/**
	 * Returns a raw Map, so neither the keys nor the value types are fixed by the signature, and
	 * callers must cast what they read.
	 */
	public Map selectSpaceById(long id);

	/**
	 * Returns a primitive long and declares no checked exception. getMaxSort below returns a boxed
	 * Long and may throw BusinessException, so the two cannot be swapped blindly.
	 */
	public long selectMaxSort();
	
	/**
	 * The result is a Long, not a long. Unboxing it without a null check relies on the
	 * implementation never returning null.
	 */
	public Long getMaxSort() throws BusinessException;
	
	/**
	 * The list holds space type codes as Integer. The result is boxed like getMaxSort.
	 */
	public Long getMaxSortByTypeList(List<Integer> spaceTypeList) throws BusinessException;

	/**
	 * 保存空间
	 * @param param
	 * (Map<String, Object>:配置参数,包括修改人员)
	 * @throws BusinessException 
	 */
	public void transSaveSpace(Map param) throws BusinessException;
	
	/**
	 * 新增空间设置
	 */     
	public long insertSpace(PortalSpaceFix spaceFix);

	/**
	 * 批量删除空间，并删除相关的空间定制和空间权限设置
	 * @param ids：空间ID列表
	 */
	public void deleteSpaceByIds(List<String> ids,String mark,String isSortMark) throws BusinessException;

	/**
	 * 修改空间设置
	 */
	public long updateSpace(PortalSpaceFix spaceFix);

	/**
	 * 分页获得空间信息，在内存中进行上下文策略过滤和上下文页面空间过滤
	 */
	public FlipInfo selectSpace(FlipInfo flipInfo, Map params) throws BusinessException;

	/**
	 * 根据空间页面ID，得到标准页面实体
	 */
	public PortalSpacePage getSpacePage(String spacePageId);

	/**
	 * 数据库中的空间模板转换成布局实体
	 */
	public String[] getLayoutType(String layout) throws BusinessException;
	
	/**
	* 根据资源ID查询资源定义信息
	* @param id 资源ID
	* @return resource
	*/    
	public PortalSpaceFix getSpaceFix(String id);

	/**
	* 根据实例ID查询实例的属性
	* @param key 数
	* @return Map
	*/
	public EnumMap<PortletPropertyContants.PropertyName, String> getPortletEntityProperty(String key);

	/**
	 * 空间设置-》新建空间，得到需要设定的空间信息
	 * @param spacefixlist
	 * (不包括以下空间：系统预设！员工关联单位预设！单位首页！跟人员相关的空间)
	 * @return list：
	 * [
	 * 		[
	 * 			["0", "sys"],// sys:系统预设；unit:单位预设　　  
	 *    		["1", "强制"],// none：不强制；add：添加完就强制；delete：删除之前的强制状态 
	 *    		["0", "布局模板"]  // 布局模板：映射布局模板的文字
	 *    		["0",""]  // 映射空间名
	 * 		]
	 *		....其他空间类似
	 * ]
	 */
	public List<String[]> getSpaceSort(Long accountId, Long userId, Locale locale, boolean hasForce, List<PortalSpaceFix> spacefixlist)
			throws BusinessException;

	/**
	 * 通过判断，得到设定空间权限的列表信息
	 * @param accountId
	 * @param memberId
	 * @param locale
	 * @return
	 * @throws BusinessException
	 */
	public List<String[]> getAllSpaceSort(Long accountId, Long memberId, Locale locale, boolean hasForce, List<PortalSpaceFix> spacefixList)
			throws BusinessException;

	/**
	 * 根据当前登录人员(包括相关兼职),查找所有的空间信息(空间信息：灵活空间+基本空间+第三方空间)
	 * ----根据空间类型及是否相关兼职,把每个空间的管理范围查询出来，和相关兼职的单位id/组id/部门id相比较-----，得到空间信息
	 */
	public List<PortalSpaceFix> getAccessSpace(Long accountId, Long memberId)
			throws BusinessException;

	/**
	 * The only checked exception here is CloneNotSupportedException, not BusinessException, so
	 * callers must catch or declare it separately.
	 */
	public void updateProperty(Long space_id, Map<String, String> properties,
			String copyPageId2, Long userId, Long loginAccountId) throws CloneNotSupportedException;
	
	
	/**
	 * 将正在编辑中的空间放入缓存
	 * @param spaceId
	 * @param currentUserName，当前用户名
	 * @param userId
	 */
	public void addEditKeyCache(Long spaceId,String currentUserName,Long userId);
	
	/**
	 * 从缓存中移除正在编辑状态的空间
	 * @param spaceId
	 */
	public void removeEditKeyCache(Long spaceId);
	
	/**
	 * 通过当前空间ID，获取当前空间页面ID下所有版块信息，并封装成指定的数据格式
	 * 因为整个空间定制分为刷新区，移动刷新区，禁止移动区等三大块所以返回的对应关
     * 系分别为:<br>
     * 3_refresh--&gt;(Portlet)<br>
     * 3_move_refresh--&gt;(Portlet2)<br>
     * 3_forbiddenmove_refresh--&gt;(Portlet3)
	 * @param spaceId 空间ID
	 * @return 返回空间下Layout所包含的版块信息
	 */
	public Map<String,Map<String,PortalPagePortlet>> getFragments(String spaceId)throws BusinessException;

	/** whether the fragment is one of the section containers on the page of the space */
	public boolean isFragmentOfSpace(String spaceId, Long fragmentId)throws BusinessException;
	
	/**
	 * 通过空间ID和布局ID获取当前空间版块信息
	 * @param spaceId 空间ID
	 * @param layId 布局ID
	 * @return
	 */
	public Map<String,Map<String,PortalPagePortlet>> getFragments(String spaceId,Long layId , Long userId)throws BusinessException;
	
	
	/**
	 * 保存个人定制版块排序
     *
	 * @param portalPageFix 用户定制首页
	 * @param memberGroupId
	 * @param userId 当前用户ID
	 */
	public void updateSpaceSortForPersonalCustom(PortalSpaceFix portalPageFix, List<Long> memberGroupId, Long userId)throws BusinessException ;
	
	
	/**
	 * 获取当前用户个人定制空间排序
	 * @param memberGroupId 
	 * @return
	 */
	public Map<Long, CtpCustomize> getSpaceSortByMemberId(List<Long> memberGroupId,Long userId)throws BusinessException ;
	
	/**
	 * 获取未选择的空间的管理范围，<br>
	 * 各个下拉列表,空间(单位)管理员的默认值,给手机门户覆盖上去.<br>
	 * @param locale 当前页面语言环境
	 * (包括以下空间：单位首页！跟人员相关的空间 ！其他的所有空间)
	 * @return
	 */
	public List<String[]> getUnselectSpace(Long accountId, Long memberId, Locale locale,List<PortalSpaceFix> spacefixlist)throws BusinessException;
	
	/**
	 * Takes a raw Map, so the expected keys and value types are not enforced by the compiler.
	 */
	public void saveSpaceSort(Map params) throws BusinessException;
	
	/**
	 * 获取当前登录人权限范围内的个人定制的菜单
	 * @param user
	 * @return
	 * @throws BusinessException
	 */
	public List<MenuBO> getMenusOfMember(User user) throws BusinessException;
		
	/**
	 * 获取已定制菜单，并显示在门户上
	 * @param user
	 * @param authMenus 菜单信息,当前用户的菜单权限
	 * @return
	 */
	public List<MenuBO> getCustomizeMenusOfMember(User user,List<MenuBO> authMenus)throws BusinessException;
	
	/**
	 * 获取未选择菜单
	 * @param user
	 * @param authMenus 菜单信息，当前用户的菜单权限
	 * @param selectedMenus 已经选择过的菜单
	 * @return
	 * @throws BusinessException
	 */
	public List<MenuBO> getUnselectedMenusOfMember(User user,List<MenuBO> authMenus,List<MenuBO> selectedMenus)throws BusinessException ;
	
	/**
	 * 保存个人定制菜单排序
	 * @param menusIds 写入的数据库的字符串
	 */
	public void saveMenuSort(String menusIds)throws BusinessException;
	
	/**
	 * 新建个人单独配置空间信息
	 * @param memberId
	 * @param accountId
	 * @param auth_UserId
	 * @return
	 */
	public PortalSpaceFix transCreatePersonalDefineSpace(Long memberId, Long accountId, Long auth_UserId) throws BusinessException;
	
	/**
	 * Overloads getSpaceFix(String). A bare null argument is ambiguous and will not compile, so
	 * cast it to Long or String to choose the overload.
	 */
	public PortalSpaceFix getSpaceFix(Long spaceId);
	
	/**
	 * Each menu entry is a Map from String to Object. Nothing in the type restricts its keys.
	 */
	public void saveSpaceMenu(Long spaceId,List<Map<String, Object>> menuInfo);
	
	public void deleteSpaceMenu(Long spaceId);
	
	public List<MenuTreeNode> getSpaceMenuIds(Long spaceId) throws BusinessException;
	
	public List<MenuTreeNode> getAllUseAbleMenus() throws BusinessException;
	
	/**
	 * 判断当前登陆用户下面部门空间是否存在
	 * @param currentUserId
	 * @return true 表示当前登陆用户下面已经存在部门空间了
	 */
	public boolean isCreateDepartmentSpace(Long currentUserId);
	
	/**
	 * 获取用户可以管理空间的ID->空间管理范围
	 * @param userId
	 * @return
	 * @throws BusinessException
	 */
	public List<Long> getCanManagerSpace(Long userId)throws BusinessException;
	
	/**
	 * 获取人员可以管理的空间信息。
	 * @param userId
	 * @return
	 */
	public List<PortalSpaceFix> getCanManagerSpaceByMemberId(Long userId) throws BusinessException;
	
	/**
	 * Returns rows as Object[], so the column order is not fixed by the type. Read it the same way
	 * as getSecuityOfDepartment.
	 */
	public List<Object[]> getSecuityOfSpace(Long spaceId);

	/**
	 * 获取空间权限的部门分管领导
	 * @param spaceId 空间ID
	 * @return Object[]
	 */
	public List<Object[]> getSecuityOfDepartment(Long spaceId);
	
	
	/**
	 * 获取某个空间的管理范围或分管领导的分管的部门
	 * @param spaceId
	 * @param securityType
	 * @return
	 */
	public List<Object[]> getSecuityOfDepartment(Long spaceId,int securityType);
	
	/**
	 * 通过空间权限设置类型获取权限表中具体Id 获取部门ID中的所有的人员
	 * @param entityType
	 * @return
	 */
	public List<V3xOrgMember> getSpaceMemberBySecurity(Long spaceId,int entityType) throws BusinessException;
	
	/**
	 * 获取人员的部门空间，并且返回空间分管的部门管理员Id信息 
	 * @param memberId
	 * @return
	 */
	public List<Long> getSpaceAdminIdsOfDepartment(Long memberId);
	
	/**
	 * 获取人员的部门空间，并且返回空间分管的部门管理员Id,名称信息 
	 * @param memberId
	 * @return
	 */
	public List<Object[]> getSpaceAdminsOfDepartment(Long memberId);
	
	/**
	 * 判断用户是否为该空间的管理员
	 * @param userId
	 * @param spaceId
	 * @return
	 */
	public boolean isManagerOfThisSpace(Long userId, Long spaceId)throws BusinessException ;
	
	/**
	 * The single-argument form differs from the next overload only by arity, so there is no
	 * ambiguity between them, even with a null spaceType.
	 */
	public boolean canEditThisSpace(Long spaceId) throws BusinessException;
	
	public boolean canEditThisSpace(Long spaceId,String spaceType) throws BusinessException;
	
	/**
	 * 将标准空间更新为个人定制空间
	 * @param spaceId
	 * @param accountId
	 * @param memberId 登陆人员
	 * @param locale
	 * @return html片段
	 */
	public String transToDefaultPersonalSpace(Long spaceId,Long accountId,Long memberId, String locale) throws BusinessException ;
	
	/**
	 * @param spaceId 空间Id
	 * @param accountId 部门Id
	 * @param memberId  登陆人Id
	 * @param locale
	 * @param customUtilDeptId 工号
	 * @return
	 * @throws BusinessException
	 */
	public String updateSpaceByCache(Long spaceId, Long accountId, Long memberId, String locale,String customUtilDeptId) throws BusinessException ;
	
	/**
	 * 初始话用户快捷模块直接功能区
	 * @param user
	 * @return
	 * @throws BusinessException
	 */
	public List<MenuTreeNode> getShortcutsOfMember(User user)throws BusinessException;
	
	/**
	 * 获取已定制快捷模块菜单，并显示在门户上
	 * @param user
	 * @param authMenus 菜单信息,当前用户的菜单权限
	 * @return
	 */
	public List<MenuTreeNode> getCustomizeShortcuts(User user,List<MenuTreeNode> authMenus)throws BusinessException;
	
	/**
	 * 保存定制的快捷模块顺序
	 * @param sortIds
	 */
	public void saveShortcutsSortOfMember(String sortIds);
	
	/**
	 * Has the same parameter list and return type as getCustomizeShortcuts, so the compiler cannot
	 * catch a call to the wrong one.
	 */
	public List<MenuTreeNode> getCustomizeShortcutsOfMember(User user,List<MenuTreeNode> authMenus) throws BusinessException;
	
	/**
	 * 在标准页面的基础上定制人员的个人空间
	 * @param pageLayoutId 标准页面Id
	 * @param memberId 人员Id
	 * @return
	 * @throws BusinessException
	 */
	public PortalSpaceFix transCreatePersonalSpace(Long pageLayoutId, Long memberId) throws BusinessException ;

	/**
	 * Takes an account id. The department and outer-space variants take a department id instead,
	 * though all of them are plain Long.
	 */
	public PortalSpaceFix transCreateDefaultPersonalSpace(Long accountId) throws BusinessException ;
	
	/**
	 * 对外协作
	 * @param deptId
	 * @return
	 * @throws BusinessException
	 */
	public PortalSpaceFix transCreateDefaultOuterSpace(Long deptId) throws BusinessException ;
	
	public PortalSpaceFix transCreateDefaultLeaderSpace(Long accountId) throws BusinessException ;
	
	public PortalSpaceFix transCreateDepartmentSpace(V3xOrgDepartment department) throws BusinessException;
	
	/**
	 * Both department methods are keyed by department id, not by space id. Passing a space id
	 * compiles, because both are Long.
	 */
	public void deleteDepartmentSpace(Long departmentId) throws BusinessException;
	
	/**
	 * state is a primitive boolean, so it cannot be left unset.
	 */
	public void updateDepartmentSpaceState(Long departmentId, boolean state) throws BusinessException;
	
	public PortalSpaceFix transCreateCorporationSpace(Long accountId) throws BusinessException;
	
	public PortalSpaceFix transCreateGroupSpace(Long groupId) throws BusinessException;
	
	/**
	 * 设置对外协作空间
	 * @param accountId
	 * @return
	 * @throws BusinessException 
	 */
	public PortalSpaceFix transCreateCooperationSpace(Long accountId) throws BusinessException ;

	/**
	 * 新建表单综合空间
	 * @param accountId
	 * @return
	 */
	public PortalSpaceFix transCreateFormBizSpace(Long accountId) throws BusinessException ;

	/**
	 * 公文空间
	 * @param accountId
	 * @return
	 * @throws BusinessException
	 */
	public PortalSpaceFix transCreateEdocSpace(Long accountId)throws BusinessException;

	/**
	 * 新建目标空间
	 * @param accountId
	 * @return
	 * @throws BusinessException
	 */
	public PortalSpaceFix transCreateObjectiveSpace(Long accountId) throws BusinessException;
	
	/**
	 * 创建会议空间
	 * @param accountId 
	 * @return
	 * @throws BusinessException
	 */
	public PortalSpaceFix transCreateMeetingSpace(Long accountId) throws BusinessException;
	
	/**
	 * 创建绩效空间
	 * @param accountId
	 * @return
	 * @throws BusinessException
	 */
	public PortalSpaceFix transCreatePerformanceSpace(Long accountId) throws BusinessException;
	
	/**
	 *@function:创建VJoin空间
	 *@param accountId
	 *@return:PortalSpaceFix
	 */
	public PortalSpaceFix transCreateVjoinpcSpace(Long accountId) throws BusinessException;
	
	/**
	 *@function:创建VJoin空间 手机空间
	 *@param accountId
	 *@return:PortalSpaceFix
	 */
	public PortalSpaceFix transCreateVjoinmobileSpace(Long accountId) throws BusinessException;
	
    /**
     * 创建关联项目空间
     * @param accountId
     * @return
     */
    public PortalSpaceFix transCreateRelateProjectSpace(Long accountId,Long memberId) throws BusinessException;
	
	/**
	 * 设置五大空间
	 * @param spaceType 空间类型
	 * @param spaceId：选中空间的ID
	 * @param auth_UserId：操作人员
	 * @return
	 */
	public PortalSpaceFix transSelectThemSpace(int spaceType,Long spaceId, Long auth_UserId) throws BusinessException ;

	/**
	 * Parameter order is space id first, then operator id, as in transSelectThemSpace.
	 * transSelectLeaderSpace takes the member id first. All of these are Long, so a swapped call
	 * compiles silently.
	 */
	public PortalSpaceFix transSelectCooperationSpace(Long spaceId ,Long auth_UserId) throws BusinessException;

	public PortalSpaceFix transSelectObjectiveSpace(Long spaceId, Long auth_UserId) throws BusinessException;

	/**
	 * 设置公文空间
	 * @param selectSpaceId
	 * @param userId
	 * @return
	 * @throws BusinessException
	 */
	public PortalSpaceFix transSelectEdocSpace(Long selectSpaceId,Long userId)throws BusinessException;
	
	/**
	 * 设置会议空间
	 * @param selectSpaceId
	 * @param userId
	 * @return
	 * @throws BusinessException
	 */
	public PortalSpaceFix transSelectMeetingSpace(Long selectSpaceId,Long userId)throws BusinessException;
	
	/**
	 * 设置绩效空间
	 * @param selectSpaceId
	 * @param userId
	 * @return
	 * @throws BusinessException
	 */
	public PortalSpaceFix transSelectPerformanceSpace(Long selectSpaceId,Long userId)throws BusinessException;

	/**
	 * 设置表单空间
	 * @param spaceId
	 * @param userId
	 * @return
	 * @throws BusinessException
	 */
	public PortalSpaceFix transSelectFormBizSpace(Long spaceId,Long userId)throws BusinessException;
	
	/**
	 * The int type comes first, unlike the Long-only select methods around it.
	 */
	public PortalSpaceFix selectPersonalCustomSpace(int type,Long spaceId, Long auth_UserId) throws BusinessException;
	
	/**
	 * 获取空间默认版块
	 * @param layType
	 * @param userId
	 * @param accountId 
	 * @return
	 */
	public List<PortalSpaceFix> getSpacesOfSection(String layType,Long userId,Long accountId)  throws BusinessException;
	
	/**
	 * 获取五大空间排序设置的列表数据
	 * (包括以下空间：协作中心！公文中心！表单综合办公！会议！绩效考核)
	 * (不包括以下空间：关联系统！第三方平台！系统预设！员工关联单位预设！单位首页！跟人员相关的空间)
	 * @return
	 */
	public List<String[]> getThemSpaceSort(Long memberId,Long accountId,Locale locale) throws BusinessException;
	
	/**
	 * Despite the Is prefix, this returns a list of spaces, not a boolean.
	 */
	public List<PortalSpaceFix> IsPublishedFormBizSection(Long spaceId,String fragmentId,Long userId,Long accountId) throws BusinessException ;
	
	public boolean deletePersonalSpaceSection(Long spaceId,Long userId,String fragmentType,String clientType) throws BusinessException ;
	
	/**
	 * columns, path, values and methods are separate arrays. Nothing in the signature ties their
	 * lengths or positions to each other.
	 */
	public PortalSpaceFix transAddPortletToSectionByFront(Long spaceId, Long layoutId,
			String fragmentId, String portletName, String[] columns,
			String[] path, String[] values, String[] methods,List<Map<String,String>> singles) throws BusinessException ;
	
	/**
	 * @param userId
	 * @return
	 * @throws BusinessException 
	 */
	public List<CtpCustomize> getUserCustomize(Long userId) throws BusinessException ; 
	
	
	/**
	 * 如果是以下空间：协作/公告/表单/调查，根据前台传入的ACL参数，来判断此人能不能访问
	 * @param spacefixlist
	 * @param map
	 * @return
	 * @throws BusinessException
	 */
	public Map<String, List<String[]>> getListHasAcl(List<PortalSpaceFix> spacefixlist,Map<String, Map<String, Map<String, Object>>> map) throws BusinessException ;
	
	/**
	 * 封装获取的系统关联空间信息和权限设置的id
	 * @param linkspacelist
	 * @param acllist 
	 * @return list<String[]> spaceId1,spaceType2,belongToAll3,deptId 4,postId5,levelId6
	 * @throws BusinessException
	 */
	public List<String[]> getLinkSpceSys(List<PortalLinkSpace> linkspacelist,List<String[]> acllist) throws BusinessException ;
	
	
	/**
	 * 封装获取的关联项目空间信息和权限设置的id
	 * @param relatedlist
	 * @param acllist 
	 * @return list<String[]> spaceId1,spaceType2,belongToAll3,deptId 4,postId5,levelId6
	 * @throws BusinessException
	 */
	public List<String[]> getRelatedProjectStr(List<ProjectBO> relatedlist,List<String[]> acllist) throws BusinessException ;
	
	
	/**
	 * 关联系统
	 * @param linkspacelist
	 * @param acllist  [space_id,上级权限id,上级全部id]
	 * @return
	 * @throws BusinessException
	 */
	public List<PortalLinkSpace> getLinkSpacesFiltered(List<PortalLinkSpace> linkspacelist,List<String[]> acllist) throws BusinessException ;
	
	
	/**
	 * 关联项目
	 * @param linkspacelist
	 * @param acllist
	 * @return
     * @throws BusinessException
     */
	public List<ProjectBO> getRelatedProjectsFiltered(List<ProjectBO> linkspacelist,List<String[]> acllist) throws BusinessException ;
	
	
	/**
	 * 当前登陆人如果是集团管理员，则返回true
	 * @param memberId
	 * @return
	 */
	public boolean isGroupSpaceManager(Long memberId) throws BusinessException ;
	
	
	/**
	 * 单位空间管理员判断
	 * @param spaceId
	 * @param memberId
	 * @return
	 */
	public boolean isAccountSpaceManager(Long spaceId,Long memberId) throws BusinessException ; 
	
	/**
	 * 部门空间管理员判断
	 * @param spaceId
	 * @param memberId
	 * @return
	 */
	public boolean isDeptSpaceManager(Long spaceId,Long memberId) throws BusinessException ; 
	
	/**
	 * 获取自己可以管理的部门空间的ID列表,并且返回空间分管的部门管理员Id信息
	 * @param memberId
	 * @return
	 * @throws BusinessException
	 */
	public List<Long> getDeptsByManagerSpace(Long memberId) throws BusinessException;
	
	/**
	 * 保证一个空间在同一时间，只有一个同时在操作空
	 * 间的管理范围.因此先删除，再添加
	 * @param memberId
	 * @param spaceId
	 */
	public void deleteCorporationSpaceSecurity(Long memberId,Long spaceId) throws BusinessException ;
	
	/**
	 * @param memberId 
	 * @param accountId
	 * @param locale
	 * @param spacefixlist
	 * (包括以下空间：单位首页！跟人员相关的空间 ！其他的所有空间)
	 * @return
	 * @throws BusinessException
	 */
	public List<String[]> getAccessSpaceSort(Long memberId, Long accountId, Locale locale,boolean hasForce,List<PortalSpaceFix> spacefixlist) throws BusinessException ;
	
	/**
	 * 获取可访问的关联系统空间，并包含权限字符串
	 * @param memberId
	 * @return list(spaceid<String>,spaceType<String>,strbaId<String>,strdpId<String>,strpsId<String>,strlvId<String>)
	 * @throws BusinessException
	 */
	public List<String[]> getAccessedLinkSystemSpace(Long memberId) throws BusinessException ;
	
	
	/**
	 * 可访问的第三方平台空间，包含权限字符串
	 * @param memberId
	 * @return	list(spaceid<String>,spaceType<String>,strbaId<String>,strdpId<String>,strpsId<String>,strlvId<String>)
	 * @throws BusinessException
	 */
	public List<String[]> getAccessedThirdpartySpace(Long memberId,Long spaceId,Locale locale) throws BusinessException ;
	
	/**
	 * 可访问的关联项目空间，包含权限字符串
	 * @param memberId
	 * @return	list(spaceid<String>,spaceType<String>,strbaId<String>,strdpId<String>,strpsId<String>,strlvId<String>)
	 * @throws BusinessException
	 */
	public List<String[]> getAccessedRelatedProjectSpace(Long memberId) throws BusinessException;
	
	
	/**
	 * 使用方法是：
	 * 先是对 1，2,3,4 做 intersection；
	 * 然后再对intersection的结果和 5,6 做 union; 
	 * 最后再用 intersection 和 union的结果，做差集.
	 * 当完成以上三步.
	 * @param space_ACLCorporation 
	 * @param spaceacl_LinkSystem
	 * @param spaceacl_ThirdPartyPlatform
	 * @param spaceacl_Objective
	 * @param spaceacl_Link
	 * @param spaceacl_RelatedProject
	 * @param spaceacl_Thing
	 * @param spaceacl_user
	 * @throws BusinessException 
	 */
	public void screeningSpaces(List<String[]> space_ACLCorporation,List<String[]> spaceacl_LinkSystem,
			List<String[]> spaceacl_ThirdPartyPlatform,List<String[]> spaceacl_Objective,List<String[]> spaceacl_Link,
			List<String[]> spaceacl_RelatedProject,List<String[]> spaceacl_Thing,List<String[]> spaceacl_user) throws BusinessException ;
	
	/**
	 * 获取当前登录人拥有查看权限的五大空间的信息 <br>
	 * 查询的空间信息包括：协作/公文/表单/会议/绩效<br>
	 * 如果空间对个人可访问，则不需要再判断单位和管理范围；只要对单位和管理范围任意一个可访问，则空间可访问。
	 * @return
	 * @throws BusinessException
	 */
	public List<String[]> getSettingThemSpace() throws BusinessException ;
	
	/**
	 * 根据单位ID，获取部门的空间ID
	 * @param accountId
	 * @return 该部门的空间ID。返回对象是PortalSpaceFix
	 * @throws BusinessException (参数ID，传入B"U"-accountId)
	 */
	public PortalSpaceFix getDeptSpaceIdByDeptId(Long accountId) throws BusinessException ;
	
	/**
	 * @param memberId
	 * @param spaceId
	 * @return
	 * @throws BusinessException
	 */
	public PortalSpaceFix transSelectLeaderSpace(Long memberId,Long spaceId)throws BusinessException;
	
	/**
	 * Three Long parameters in the order member, account, space. A misordered call is not caught
	 * by the compiler.
	 */
	public PortalSpaceFix transSelectPersonalCustomSpace(Long memberId,Long accountId,Long spaceId)throws BusinessException;

	/**
	 * 依据类型，查询所有的空间信息
	 * @param layTypes
	 * @param spaceId
	 * @return
	 */
	public List<PortalSpaceFix> getPortalSpaceFixByType(List<Integer> layTypes, Long spaceId)  throws BusinessException;

	/**
	 * The group form takes only appName. The account form below also needs a space page id.
	 */
	public DefaultSpaceSetting getDefaultSpaceSettingForGroup(String appName);

	public DefaultSpaceSetting getDefaultSpaceSettingForAccount(Long spacePageId, String appName);

	public String transSetDefaultSpace(DefaultSpaceSetting pageSetting) throws BusinessException;
	
	/**
	 * locale is a String here, while getSpaceSort and similar methods take java.util.Locale.
	 */
	public boolean canSetDefaultSpace(String locale) throws BusinessException ;
	
	/**
	 * Porject is spelled as it stands in both project methods. Renaming either one changes the
	 * interface.
	 */
	public void transSavePorjectSecurity(List<PortalSpaceSecurity> securityBOs) throws BusinessException;

	public PortalSpaceFix selectProjectSpace(Long id) throws BusinessException;

	public List<PortalSpaceSecurity> selectSecurityByProjectSpaceId(Long projectSpaceId)throws BusinessException;

	public void deletePorjectSpaceByProjectId(Long projectId) throws BusinessException;
	
	/**
	 * Declares BusinessException. isSpaceManager at the end of this interface takes a String id
	 * and declares none.
	 */
	public boolean isCanVisitThisSpace(Long spaceId,Long memberId) throws BusinessException;
	
	public List<PortalSpaceMenu> findSpaceMenusBySpaceId(Long spaceId);
	
	
	
	/*========== M3 =======================*/
	public PortalSpaceFix transCreateDefaultM3PersonalSpace(Long accountId,String spacetype) throws BusinessException ;

	/**
	 * Has the same shape as transCreateDefaultLeaderSpace. The M3 variant differs only by name.
	 */
	public PortalSpaceFix transCreateDefaultM3LeaderSpace(Long accountId)  throws BusinessException;
	
	/**
	 * Returns String arrays per user. getMobileSpace4Admin returns PortalSpaceFix entities and
	 * takes memberId as a String.
	 */
	public List<String[]> getMobileSpace(User user) throws BusinessException;

	
	public List<V3xOrgMember> getSpaceUsingAuthRange(String layoutId) throws BusinessException;

	/**
	 * 根据新增的member来定制领导空间
	 * @param space
	 * @param mems
	 * @param accountId
	 */
	public void pushLeaderSpace(PortalSpaceFix space, List<V3xOrgMember> mems, Long accountId) throws BusinessException;
	
	
	/**
	 * 权限变化时，针对新增的member来定制空间
	 * @param space
	 * @param changedMemberStr
	 * @param accountId
	 */
	public void spaceCustomSortForAuthChange(PortalSpaceFix space ,String changedMemberStr,Long accountId) throws BusinessException ;
	
	
	/**
	 * 手机空间权限变化时，针对新增的member来定制个人的手机空间
	 * @param space
	 * @param mems
	 * @param accountId
	 * @param locale
	 */
	public void pushMobileLeaderSpace(PortalSpaceFix space, List<V3xOrgMember> mems, Long accountId,String locale) throws BusinessException;
	
	/**
	 * 保存首页空间布局内容
	 * @param parammap
	 * @return
	 * @throws BusinessException
	 */
	public Map<String, Object> transSaveVPortalSpace(Map<String,String> parammap) throws BusinessException;

	/**
	 * Overloads the earlier getAccessSpaceSort by arity and argument types. This form takes a
	 * space id and a type string and returns SpaceBO, not String[] rows.
	 */
	public List<SpaceBO> getAccessSpaceSort(Long accountId ,Long memberId,Long spaceId,Locale locale,String type) throws BusinessException;
	
	/**
	 * 保存首页空间信息
	 * @param auth_user
	 * @param spaceId
	 * @param layoutType
	 * @param params
	 * @return spaceFix对象
	 * @throws BusinessException
	 */
	public PortalSpaceFix savePortalSpaceFix(User auth_user, String spaceId,String layoutType, String params)throws BusinessException;
	
	/**
	 * 保存首页空间页面布局结构
	 * @param spaceId
	 * @param layoutType
	 * @param pageType
	 * @param list
	 * @return
	 * @throws BusinessException
	 */
	public PortalSpacePage savePortalSpacePage(String spaceId,String layoutType,String pageType,List<Element> list) throws BusinessException;
	
	
	/**
	 * 首页空间属性保存
	 * @param auth_user
	 * @param auth_accountId
	 * @param spaceId
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public PortalSpaceProperties getPortalSpaceProperties(User auth_user, String auth_accountId, String spaceId, String params)throws BusinessException;
	
	/**
	 * 返回具体条件下的空间(门户配置使用)
	 * @param param
	 * @return
	 */
	public List<PortalSpaceFix> getSpaceByPrames(Map<String, String> param) throws BusinessException;
	
	/**
	 * Takes both an entity and an id. The signature does not say which one wins if they disagree.
	 */
	public SpaceBO getSpaceBo(PortalSpaceFix spaceFix, Long spaceId) throws BusinessException;
	
	public void initAccountDefaultSpaces()throws BusinessException;
	
	/**
	 * 用于配置首页空间，统计归属于各个板块类型的的个数
	 * @param loadDefaultPage
	 */
	public int getSpaceFixCountByOptions(boolean loadDefaultPage) throws BusinessException;
	
	
	/**
	 * Declares no checked exception. Space types come in as one String, not a list of codes.
	 */
	public List<PortalSpaceFix> getSpaceFixForVjoin(Long accountId, String spaceTypeStr, boolean deleteForeignResources);
	
	public List<PortalSpaceFix> getMobileSpace4Admin(Long auth_accontId, String locale, String memberId);
	
	/**
	 * 返回给AccountId拥有空间管理权限的单位管理员权限
	 * @return
	 * @throws BusinessException
	 */
	public boolean haveManagementSpace() throws BusinessException;
	
	/**
	 * 返回给AccountId拥有空间管理权限的单位管理员权限
	 * @param managementId
	 * @return
	 * @throws BusinessException
	 */
	public boolean haveManagementSpace(String managementId) throws BusinessException;
	
	/**
	 * 删除对应的spaceFix对象数据以及PortalSpacePage[对应layout页面结构]、PortalSpacePortlet和PortalCustomize(个人定制)、portletentity
	 * @param spaceFix
	 */
	public void deleteSpace(PortalSpaceFix spaceFix) throws BusinessException;
	
	/**
	 * 从缓存中移除页面定制数据
	 * @param spaceFix
	 */
	public void deletePageFixFromCache(PortalSpaceFix spaceFix);
	
	/**
	 * 更新单位首页为默认布局
	 * @param account
	 * @param forUpgrade
	 */ 
	public void initDefaultSpacesForAccount(V3xOrgAccount account,boolean forUpgrade) throws BusinessException;
	
	/**
	 * Space type codes come as Integer, and spaceType as a String, side by side.
	 */
	public List<PortalSpaceFix> getPortalSpaceFixByTypeAndPortalId(List<Integer> typeList,String spaceType,Long auth_accountId)throws BusinessException;
	
	/**
	 * Batch counterpart of deleteSpace, taking entities rather than ids.
	 */
	public void batchDeleteSpace(List<PortalSpaceFix> list) throws BusinessException; 
	
	public int getMobileCustomSpaceCount()throws BusinessException;
	
	/**
	 * Takes the space id as a String and declares no checked exception, unlike
	 * isManagerOfThisSpace(Long, Long).
	 */
	public boolean isSpaceManager(String spaceId);
}
