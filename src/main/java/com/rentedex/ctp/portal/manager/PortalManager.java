package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.portal.po.PortalDecoration;
import com.rentedex.ctp.portal.po.PortalLinkSpace;
import com.rentedex.ctp.portal.po.PortalResourceCategory;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalSkin;
import com.rentedex.ctp.portal.po.PortalSkinSet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalTheme;
import com.rentedex.ctp.portal.space.bo.MenuTreeNode;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.util.FlipInfo;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Portal ids appear as String in some methods and as Long in others, so callers convert to
 * whichever form each signature takes.
 */
public interface PortalManager {
	/**
	 * 保存同步文件到同步目录下
	 * @param userInfo
	 * 对应调用的单点登录用户对象
	 * @param ordId
	 * 本单位id
	 * @param regionCode
	 * 地区编码
	 * @param regionFile
	 * 文件本身
	 * @throws Exception
	 */
	public void saveFileToUpload ( User userInfo, Date lastSyncTime, Long ordId, String regionCode, File regionFile ) throws Exception;

	/**
	 * 根据空间id返回空间下拉菜单的菜单
	 * @param spaceId
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<MenuBO> getSpaceMenus ( Long spaceId ) throws BusinessException;
	
	/**
	 * Returns a single MenuBO for the space, where getSpaceMenus returns a list.
	 */
	public abstract MenuBO getSpaceOwnerMenus(Long spaceId) throws BusinessException;

	/**
	 * 获取页面标题
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public abstract String getPageTitle () throws BusinessException;

	/**
	 * 获取当前用户的自定义菜单
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<MenuBO> getCustomizeMenusOfMember () throws BusinessException;

	/**
	 * 获取当前用户的自定义快捷操作
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<MenuTreeNode> getCustomizeShortcutsOfMember () throws BusinessException;

	/**
	 * 获取团体和单位的名称
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<String[]> getSpaceSort () throws BusinessException;
	/**
	 * 查询团队的简称
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public abstract String getGroupShortName () throws BusinessException;
	/**
	 * Takes no arguments, like getGroupShortName, so whatever it depends on does not come from the
	 * caller.
	 */
	public abstract String getGroupSecondName () throws BusinessException;
	/**
	 * 查询单位名称
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public abstract String getAccountName () throws BusinessException;
	/**
	 * This is the account counterpart of getGroupSecondName and also takes no arguments.
	 */
	public abstract String getAccountSecondName () throws BusinessException;
	/**
	 * 获取该服务器属于那种服务器
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public abstract Integer getProductId () throws BusinessException;

	/**
	 * 获取当前空间下所有的移动OA菜单列表
	 * @param type
	 * @return
	 * @throws BusinessException
	 */
	public abstract MenuBO getOwnerMenuForSpace (String type) throws BusinessException;

	/**
	 * 门户空间菜单 portalId:门户ID(mobile_default/default/mobile_SPACE_AUTOLOGUICIBLE)
	 * type:loac(自定义链接)或者是common(常用操作)
	 * 
	 * @param portalId
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<MenuBO> getPortalSpaceMenus ( String portalId, String type ) throws BusinessException;

	/**
	 * 获取Portal空间菜单，用于门户使用
	 * @param portalId
	 * @param type
	 * @param isWorkCase：true为协同发起模版，默认为false
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<MenuBO> getPortalSpaceMenus ( String portalId, String type, boolean isWorkCase ) throws BusinessException;
	
	/**
	 * 根据空间id返回空间下拉菜单的菜单 前台调用
	 * @return
	 * @throws BusinessException
	 */
	public abstract Map<String,Object> getSpaceMenusForPortal(Long spaceId) throws BusinessException;
	
	/**
	 * 同时获取下拉菜单和事项菜单，减少请求次数
	 * @return 0:下拉菜单，1:事项菜单，2:（当有集团菜单时的菜单）团体下的单位id, 3:是否有集团菜单
	 * @throws BusinessException
	 */
	public abstract Object[] getSpaceMenusAndSummaryForPortal(Map<String, String> params) throws BusinessException;
	

	/**
	 * 获取个人自定义联系人列表 getLinkManMenuTree
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<MenuBO> getMenusOfMember () throws BusinessException;

	/**
	 * Only BusinessException is declared, so an I/O failure on the file cannot escape as a checked
	 * IOException and has to be wrapped.
	 */
	public abstract String saveCustomMenuIcon ( File file ) throws BusinessException;

	/**
	 * 查看服务器是否超过最大登录数
	 * @param accountID 单位ID 为NULL时默认集团
	 * @return
	 * @throws BusinessException
	 */
	public abstract boolean isExceedMaxLoginNumberServerInAccount ( String accountID ) throws BusinessException;

	/**
	 * Every setting arrives as a String value, so numbers and flags have to be parsed by the
	 * implementation.
	 */
	public abstract void setCurrentUserCustomize (Map<String,String> params ) throws BusinessException;

	/**
	 * 获取短信登录开启状态及应用验证信息
	 * @param type 验证类型sms 或 dynamicPassword
	 * @return		0:短信开启状态 未开启   1：短信已开启   2：动密已开启
	 * 			应用验证信息
	 * 			3:域与应用信息
	 * @throws BusinessException
	 */
	public abstract String smsLoginEnabled ( String type) throws BusinessException;

	/**
	 * 移动登录发送短信验证码理
	 * @param code 验证码
	 * @throws BusinessException
	 */
	public abstract String sendSMSLoginCode ( String code) throws BusinessException;

	/**
	 * 根据人员ID，空间ID,和菜单Id数组保存自定义菜单
	 * @param memberId 人员ID
	 * @param spaceId  空间ID
	 * @param selectNavId   菜单Id
	 * @throws BusinessException
	 */
	public abstract boolean saveCustomMemberMenu ( Long memberId,Long spaceId,  List<String> selectNavId ) throws BusinessException;
	/**
	 * 获取团体和单位名称
	 * @throws BusinessException
	 */
	public abstract String getGroupAndAccountNameInfo () throws BusinessException;
	
	/**
	 * 检查电话号的合法性，系统为每天向某一个电话号码号码发送短信的数量有上限
	 * @param telNumber
	 * @return 
	 * @throws BusinessException
	 */
	public abstract String checkTelNumber(String telNumber) throws BusinessException; 
	
	
	/**
	 * 创建或修改门户对象
	 * 
	 * @param params
	 * @throws BusinessException
	 */
	public abstract PortalSet transSavePortal ( Map<String, String> params ) throws BusinessException;

	/**
	 * 获取门户列表
	 * 
	 * @param flipInfo
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public abstract FlipInfo findPortals ( FlipInfo flipInfo, Map params ) throws BusinessException;

	/**
	 * 获取当前单位的门户列表
	 * 
	 * @param accountId
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<PortalSet> findAllPortals ( Long accountId ) throws BusinessException;

	/**
	 * 删除重启门户的实体对象
	 * 
	 * @param portalID
	 * @throws BusinessException
	 */
	public abstract void transDeletePortalSet ( String portalID ) throws BusinessException;

	/**
	 * 获取ID的门户
	 * 
	 * @param portalID
	 * @throws BusinessException
	 */
	public abstract PortalSet getPortalById ( Long portalID ) throws BusinessException;

	/**
	 * 设置主门户读门户权限
	 * 在管理端“门户管理->门户列表->修改门户信息”设置门户主题_“允许使用人员选择门户主界面”
	 * @param portalId
	 * @throws BusinessException
	 */
	public abstract void allowUserChooseMasterPortal ( String portalId ) throws BusinessException;

	/**
	 * 设置主门户
	 * 
	 * @param portalId
	 * @throws BusinessException
	 */
	public abstract void setMasterPortal( String portalId ) throws BusinessException;

	/**
	 * 为门户设置当前主题-门户管理
	 * 
	 * @param portalId  门户ID
	 * @param themeId   主题ID
	 * @throws BusinessException
	 */
	public abstract void setThemeForPortal ( String portalId, String themeId ,Long skinId,Long sectionframeId,String theme,boolean newSkin) throws BusinessException;

	/**
	 * 为门户设置当前手机主题-门户管理
	 * 
	 * @param portalId  门户ID
	 * @param themeId   主题ID
	 * @throws BusinessException
	 */
	public abstract void setMobileThemeForPortal(String portalId, String themeId,
			 Long mobileId,Long mobileSkinId, String mobileTheme, boolean newSkin)
			 throws BusinessException;
	
	/**
	 * 为门户设置当前主题,将themeStyle设置为当前风格
	 * 
	 * @param portalId
	 * @param themeStyle
	 * @throws BusinessException
	 */
	public abstract void setAllowUserChooseTheme ( String portalId, String theme,String themeStyle,Long skinId,Long sectionFrameId) throws BusinessException;

	/**
	 * 获取个人设置的主题列表
	 * 
	 * @throws BusinessException
	 */
	public abstract boolean getAllowUserChooseTheme (String theme,String themeStyle) throws BusinessException ;

	/**
	 * 获取皮肤
	 * 
	 * @throws BusinessException
	 */
	public abstract FlipInfo getPortalSkinByType ( List<Integer> types,FlipInfo fi) throws BusinessException ;

	/**
	 * 主题创建和修改
	 * 
	 * @param params
	 * @throws BusinessException
	 */
	public abstract PortalTheme transSaveTheme ( Map<String, String> params, Map<String, Map<String, String>> cssMap ) throws Exception ;
	
	/**
	 * 主题删除
	 * 
	 * @param themeId
	 * @throws BusinessException
	 */
	public abstract void transDeleteTheme ( String themeId ) throws BusinessException ;

	/**
	 * 从本地文件不如门户结构包
	 * @param savePah  结构包路径
	 * @param xmlpath  对应xml路径
	 * @throws BusinessException
	 */
	public abstract void localImportPortalPackge ( String savePah, String xmlpath, String isAll, String accountId, String sectionFrameStyle) throws BusinessException ;

	/**
	 * 创建当创建或修改导航
	 * 
	 * @param params
	 * @throws BusinessException
	 */
	public abstract String[] transSaveDecoration ( Map<String, String> params ) throws BusinessException;

	/**
	 * 皮肤列表
	 * 
	 * @param skinID
	 * @throws BusinessException
	 */
	public abstract List<PortalSkinSet> getPortalSkinSets ( String skinID ) throws BusinessException ;

	/**
	 * 获取最大
	 * 
	 * @param sort
	 * @return
	 * @throws BusinessException
	 */
	public abstract Integer getMaxSort ( Integer sort ) throws BusinessException ;

	/**
	 * 导航列表
	 * 
	 * @param info
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public abstract FlipInfo findDecorations ( FlipInfo info, Map<String, Object> params ) throws BusinessException ;

	/**
	 * 导航列表
	 * 
	 * @param type
	 * @param accountId
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<PortalDecoration> findAllDecorations ( String type, String accountId ) throws BusinessException ;

	/**
	 * 导航删除
	 * 
	 * @param decorationId
	 * @throws BusinessException
	 */
	public abstract void deleteDecorationById(String decorationId) throws BusinessException ;

	/**
	 * 获取自定义板块内容
	 * 
	 * @param sectionId
	 * @param isPeview
	 * @return
	 * @throws BusinessException
	 */
	public abstract Map<String, String> getSectionLayoutHtml ( Long sectionId, boolean isPeview ) throws BusinessException ;

	/**
	 * 图片上传
	 * 
	 * @param params
	 * @param type
	 * @throws BusinessException
	 */
	public abstract void transSaveImage ( String[] params, String type ) throws BusinessException ;

	/**
	 * 图片列表
	 * 
	 * @param info
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public abstract FlipInfo findImages ( FlipInfo info, Map<String, String> params ) throws BusinessException ;

	/**
	 * 图片编辑
	 * 
	 * @param oldname
	 * @param newName
	 * @throws BusinessException
	 */
	public abstract void imageReName ( String oldname, String newName ) throws BusinessException ;

	/**
	 * 图片删除
	 * 
	 * @param mongoFileIds
	 * @throws BusinessException
	 */
	public abstract void deleteImages ( List<String> mongoFileIds ) throws BusinessException ;

	/**
	 * 图片移动
	 * 
	 * @param mongoFileIds
	 * @throws BusinessException
	 */
	public abstract void moveImages( List<String> mongoFileIds, String categoryIds ) throws BusinessException ;

	/**
	 * 图片目录
	 * 
	 * @param type
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<PortalResourceCategory> findResourceCategorys ( String type, Integer sort ) throws BusinessException ;

	/**
	 * 图片分类创建和编辑
	 * @return
	 * @throws BusinessException
	 */
	public abstract String transSaveResourceCategory(String id,String categoryName,String resourceCategoryType) throws BusinessException ;

	/**
	 * 图片分类移除
	 * @param categoryId
	 * @throws BusinessException
	 */
	public abstract void transDeleteResourceCategory(String categoryId) throws BusinessException ;
	
	
	/**
	 * 布局框架方案保存
	 * @param params
	 * @throws Exception
	 */
	public abstract void transSaveSectionFrame(Map<String, String> params) throws Exception ;
	
	/**
	 * 布局框架方案恢复
	 * @param sectionFramId
	 * @throws Exception
	 */
	public abstract void transResetSectionFrame(String sectionFramId) throws Exception ;
	
	/**
	 * 布局框架方案删除
	 * @param sectionFramId
	 * @throws Exception
	 */
	public abstract void transDeleteSectionFrame(String sectionFramId) throws Exception ;
	
	/**
	 * 根据空间ID获取对应门户ID
	 * @param SPACEID
	 * @return
	 * @throws BusinessException
	 */
	public Long getSpaceBelongedPortalId ( Long SPACEID ) throws BusinessException;
	
	
	/**
	 * 设置单位配置门户
	 * @param accountId
	 * @param portalId
	 * @param spaceId
	 * @throws BusinessException
	 */
	public abstract void savePortalRelationShip (User user, Long accountId, String portalId, String spaceId, boolean isOnly)throws BusinessException;

	/**
	 * 根据取得参数，取出后在构建异同的SpaceFix数据
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<PortalSpaceFix> getSpaceByPrames(Map<String, String> params)throws BusinessException;
	
	/**
	 * 获取所有一级菜单
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<PrivMenuBO> getLevel1Menus ()throws BusinessException;
	
	/**
	 * 获取所有一级菜单，可以返回外单位菜单
	 * @return
	 * @throws BusinessException
	 */
	public abstract List<PrivMenuBO> getAllLevel1Menus (Long accountId)throws BusinessException;
	
	/**
	 * 获取所有链接空间,用来构建菜单的
	 * @return
	 * @throws BusinessException
	 */
	public List<PortalLinkSpace> findAllLinkSpaces()throws BusinessException;
	
	/**
	 * 生成pc端基础门户
	 * @param accountId
	 * @return pc首页门户的id
	 * @throws BusinessException
	 */
	public Long createPcDefaultPortal(Long accountId)throws BusinessException;
	/**
	 * 生成G6_pc端基础门户
	 * @param accountId
	 * @return pc首页门户的id
	 * @throws BusinessException
	 */
	public Long createG6PcDefaultPortal(Long accountId)throws BusinessException;
	
	/**
	 * No checked exception is declared here, unlike the neighbouring methods, so an implementation
	 * cannot propagate BusinessException from this check.
	 */
	public boolean  existsDecorationName(String name,String  accountId) ;

	/**
	 * The account is given as a Long id while the page account is given as a name String.
	 */
	public  String getAvatarForPortal(Long accountId,String  currentPageAccountName)throws BusinessException ;
	
	/**
	 * This name check mirrors existsDecorationName, but unlike that method it may throw
	 * BusinessException.
	 */
	public boolean existsSamePortalName(String name,String accountId) throws BusinessException;
	
	/** 导入skin 再导入布局框架util方法:拼接css串 
	 * @throws Exception */
	public String getSkinCssStr(Map<String, Map<String, String>> cssMap)
			throws Exception;

	/**
	 * This takes a flat map, while getSkinCssStr takes a map of maps. Both declare plain
	 * Exception.
	 */
	public String getSectionFrameCssStr(Map<String, String> cssMap)
			throws Exception;

	/**
	 * The result is keyed twice, one map nested inside another. hotspotPackger and mobileFixs are
	 * passed as Strings.
	 */
	public Map<String, Map<String, String>> getThemeHotspot (
			String hotspotPackger,String themeId,String mobileFixs)throws BusinessException ;
	
    /**
     * The user id arrives as a String here, while most member ids in this interface are Long.
     */
    public List<Map<String, String>> getMessageCustomConfig(String userId) throws BusinessException;

   /**
    * type is a String here. getPortalSetCountByOptions takes an Integer type with its own codes 0,
    * 1 and 2, so values do not carry over between the two.
    */
   public List<PortalSet> getPortalSets(User user, String type) throws BusinessException  ;

	/**
	 * mobilePortal is an int, not a boolean. The returned Long is the id of the created portal.
	 */
	public Long createPortal(Long userId, String Name,Long accountid, String category,int mobilePortal) throws BusinessException;

	/**
	 * This takes no account filter, unlike getPortalSetsByAccountId.
	 */
	public List<PortalSet> getAllPortalSets()throws BusinessException;
	
	/**
	 * This filters by a single account id, given as a Long.
	 */
	public List<PortalSet> getPortalSetsByAccountId(Long accountId) throws BusinessException;
	
	
	/**
	 * 根据条件查询PortalSet，主要区分门户类型（管理门户还是门户）
	 * @param type 0：管理门户；1：移动门户，2：门户
	 * @throws BusinessException
	 */
	public int getPortalSetCountByOptions(Integer type) throws BusinessException;

	/**
	 * This changes both theme and themeStyle, while changeCurrentTheme changes only the theme.
	 */
	public void changeCurrentThemeStyle(String portalId, String theme,String themeStyle)throws BusinessException;
	
	/**
	 * This changes only the theme, and themeStyle is left as it is.
	 */
	public void changeCurrentTheme(String portalId, String theme)throws BusinessException ;

    /**
     * This identifies the portal and skin by id strings. The front variant identifies them by skin
     * type and name instead.
     */
    public void restoreToDefault(String portalId, String skinId) throws BusinessException;
    
    /**
     * This variant looks up the skin by type and name rather than by ids.
     */
    public void restoreToDefaultForFront(String skinType, String skinName) throws BusinessException;

	/**
	 * 获取对门户管理的权限，portalId可能为null，可能是管理门户，可能是门户，管理门户返回True，普通门户返回有修改权限时true
	 * @param portalId 门户ID
	 * @param loginAccountId 所属单位ID
	 * @param type 管理门户 or  门户
	 * @return
	 * @throws BusinessException
	 */
	public boolean canManagerPortal(Long portalId,Long loginAccountId,Long type) throws BusinessException; 
	
     /** 
     * 获取单位的默认门户
     * 
     * @param accountId 配置门户关系对象
     * @return 
     * @throws BusinessException
     */
    public PortalSet getAccountDefaultSet(Long accountId) throws BusinessException;

    /**  
     * 如果用户是多个门户的管理员，那么获取所有他是管理员的门户列表

     * @return
     * @throws BusinessException
     */
    public List<PortalSet>  getPortalListByUserId(Long userId,Long account)  throws BusinessException;

	/**  无分页不翻页取值 PC
	 * @param portalId 门户ID
	 * @throws BusinessException
	 */
	public List<MenuBO> getPortalMenus(String portalId) throws BusinessException;

	/** 有分页有翻页取值 Mobile
	 * @param portalId 门户ID
	 * @param loginAccountId 所属单位ID
	 * @throws BusinessException
	 */
	public Map<String,Object> getPortalMenusPage(String portalId,String menuType,String loginAccountId,Integer pageNo,Integer pageSize) throws BusinessException;
	
	/** 有分页有翻页取值 移动门户各管理的入口
	 * @param portalId 门户ID
	 * @param loginAccountId 所属单位ID
	 * @throws BusinessException
	 */
	public List<MenuBO> getPortalMenus(String portalId,String menuType,String loginAccountId) throws BusinessException;
	
	/**
	 * productId is a primitive int, so passing a null Integer from getProductId throws
	 * NullPointerException on unboxing.
	 */
	public boolean haveManagementPortal(int productId) throws BusinessException;
	
	/**
	 * 获取该单位的移动门户/PC门户主门户
	 * @throws BusinessException
	 */
	public List<PortalSet> getChildPortalSets(Long accountId) throws BusinessException;

	/**
	 * 获取js或者css资源css
	 * @param jsStr
	 * @param fileType
	 * @return
	 * @throws BusinessException
	 */
	public String getModuleJsContent(String[] jsStr, String fileType) throws BusinessException;

	/**
	 * 检测自定义布局框架是否已存在
	 */
	PortalSkin existsSectionSkin(String name,List<Integer> skinTypes) throws BusinessException;

    /**
     * The portal id is a Long here while the account id is a String.
     */
    public PortalSpaceFix getMobileSpaceIdByPortalId(Long portalId,String accountId) throws BusinessException;
    /**
     * 生成代办中心 dom节点
	 * @return
	 */
	public MenuBO generateAgentMenuBo();

	/**
	 * 可以生成新版本的门户
	 * @param space space 空间
	 * @param portalName 门户名称
	 * @return 新门户Id
	 * @throws BusinessException
	 */
	Long createMobilePortal(PortalSpaceFix space,String portalName) throws BusinessException;


	/**
	 * A bare null argument does not compile against the three isMasterPortal overloads, because
	 * String, PortalSet and Long are equally specific. Cast it to pick one.
	 */
	boolean isMasterPortal(String portalId) throws BusinessException;
	
	/** 调用这个方法记得在调用之前检查portal是否空 */
	boolean isMasterPortal(PortalSet portal) throws BusinessException;
	
	/**
	 * This Long overload sits beside the String one, so a caller holding either form of the id can
	 * call it without converting.
	 */
	boolean isMasterPortal(Long portalId) throws BusinessException;

	/** 判断用户是否是门户的管理员 直接对portalId测试 ，不向外暴露门户实体对象 */
	boolean isPortalAdministrator(User user,Long portalId)throws BusinessException;

	/**
	 * 自主添加横幅内容
	 * @param portalId id
	 * @param imageFileId 图片文件id
	 * @param linkUrl 可选链接url
	 * @param hideBanner 是或否为主题中心
	 * @throws BusinessException
	 */
	public void saveBannerImage(String portalId, String imageFileId, String linkUrl, String hideBanner) throws BusinessException;

	/**获取全部的移动门户*/
	List<PortalSet> getMobilePortalSets()throws BusinessException;

	/** copy参数对面板 */
    Long createMobilePortal(Long accountId, Long userId, String panelNameCode, Long templateId,
                            boolean autoCreateSpace, boolean useExistSpaceName) throws BusinessException;

	/** 判断是否是移动门户主门户 */
	boolean isMobileMasterPortal(PortalSet portalSet);

	/** 升级移动门户主门户 给移动门户主门户添加一个G6移动门户，添加Page就行，控件也不需要 */
	 void upgradeMobileMasterPortal(Long curUserId, V3xOrgAccount curAccount,PortalSpaceFix space) throws BusinessException;
	
	 /**
	  * 通过user 对象获取 当前单位 移动门户的 主门户
	  * @param loginUser
	  * @return
	  */
	 PortalSet getMobileMasterPortal(User loginUser);
}
