package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalTheme;
import com.rentedex.ctp.portal.po.PortalThemeCategory;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * 皮肤Manager接口
 * 
 * 
 */
public interface PortalThemeManager {
	
	/**
	 * 返回所有主题信息（包括商业的、基础的）
	 * @param flipInfo
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	FlipInfo findBaseThemes(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException;
	
	/**
	 * getAllTheme
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	List<PortalTheme> findAllBaseThemes(Map<String, Object> params) throws BusinessException;

	/**
	 * 获取所有的皮肤
	 * 
	 * @return
	 */
	public List<PortalTheme> getAllPortalTheme() throws BusinessException;
	
	/**
	 * createTheme
	 * @param theme
	 * @throws BusinessException
	 */
	void saveTheme(PortalTheme theme) throws BusinessException;
	
	/**
	 * findById
	 * @param themeId
	 * @param accountId
	 * @throws BusinessException
	 */
	PortalTheme findById(Long themeId, Long accountId) throws BusinessException;
	
	/**
	 * Deletes by theme id only. Unlike findById, it takes no account id.
	 */
	void deleteById(Long themeId) throws BusinessException;
	
	/**
	 * 处理皮肤相关的修改（包括布局、皮肤选择、风格选择等）
	 * @param theme
	 * @param hotspots
	 * @param hotspotType
	 * @param modifyId
	 * @param accountId
	 * @param isDefault
	 * @param isMain
	 * @param isSave
	 * @param isOverwrite
	 * @throws Exception
	 */
	void saveThemeHotspot(PortalTheme theme, Map<String, Map<String, String>> hotspots,
    		String hotspotType, Long modifyId, Long accountId, boolean isDefault, boolean isMain, boolean isSave, boolean isOverwrite) throws Exception;
	
	/**
	 * 连接字段获取皮肤信息
	 * 
	 * @param theme
	 * @param layoutId
	 * @param frameId
	 * @param sectionId
	 * @param styleId
	 * @return
	 */
	Map<String, Object> getThemeHotspotForMap(PortalTheme theme, Long layoutId, Long frameId, Long sectionId, Long styleId);
	
	/**
	 * 通过连接查询皮肤信息
	 * 
	 * @param theme
	 * @param layoutId
	 * @param frameId
	 * @param sectionId
	 * @param styleId
	 * @return
	 * @throws BusinessException
	 */
	List<PortalHotspot> getThemeHotspotForList(PortalTheme theme, Long layoutId, Long frameId, Long sectionId, Long styleId) throws BusinessException;
	
	/**
     * 获得皮肤信息值
     * 
     * @param themeId
     * @param layoutId
     * @param frameId
     * @param sectionId
     * @param styleId
     * @return
     * @throws BusinessException
     */
	Map<String, Map<String, String>> getThemeHotspot(String themeId, String layoutId, String frameId, Long sectionId, Long styleId) throws BusinessException;
    
    /**
     * 获取所有的节点和框架对应信息,格式< sectionId:index, frameId>
     * 
     * @param themeId
     * @return
     * @throws BusinessException
     */
    Map<String, String> getSectionFrameHotspot(String themeId) throws BusinessException;
    
    /**
     * Takes the theme object itself plus layout and frame ids. It returns a single string rather
     * than the map or list shapes of the other hotspot getters.
     */
    String getMainHotspot(PortalTheme theme, Long layoutId, Long frameId) throws BusinessException;
    
    /**
     * 保存master和favicon-icon图片, 写入缓存
     * @param theme
     * @param accountId
     * @throws BusinessException
     */
    void putThemeMainAtt(PortalTheme theme, Long accountId) throws BusinessException;
	
	/**
	 * 获取指定模块的Hotspot下的css，适当的参数可以不传
	 * @param themeId：不可以为空
	 * @param currentLayoutId：
	 * @param frameId：
	 * @param sectionId：
	 * @param styleId：
	 * @param accountId：
	 */
	String getHotspotCssPath(String themeId, Long currentLayoutId, Long frameId, Long sectionId, Long styleId, Long accountId);
	
	/**
	 * 获得布局的css路径
	 * @param accountId
	 * @param currentLayoutId
	 * @param layoutFlag
	 * @param layoutIndex
	 * @return
	 */
	String getLayoutCssPath(Long accountId, Long currentLayoutId, Long layoutFlag, Long layoutIndex);
	
	/**
	 * Takes the same four arguments as getLayoutCssPath and returns one path.
	 */
	String getFrameSkinCssPath(Long accountId, Long currentLayoutId, Long layoutFlag, Long layoutIndex);
	
	/**
	 * Takes the same four arguments as getLayoutCssPath and returns one path.
	 */
	String getSectionFrameCssPath(Long accountId, Long currentLayoutId, Long layoutFlag, Long layoutIndex);
	
	/**
	 * Takes the same arguments as the other CSS path getters but returns several paths as an
	 * array.
	 */
	String[] getComponentCssPath(Long accountId, Long currentLayoutId, Long layoutFlag, Long layoutIndex);
	
	/**
	 * 切换主题样式，重设缓存的主题中主题样式和主题样式子信息，供左侧栏目操作使用
	 * @param layoutId
	 * @param returnLayoutId
	 * @param returnLayoutIndex
	 */
	void changeCurrentThemeStyle(Long layoutId, Long returnLayoutId, Long returnLayoutIndex) throws BusinessException;
	
	/**
	 * 皮肤信息恢复到默认
	 * @param layoutId
	 * @param returnLayoutId
	 */
	void restoreToDefault(Long layoutId, Long returnLayoutId) throws BusinessException;
	
	/**
	 * 是否恢复默认点亮
	 * @param layoutId
	 * @param sectionId
	 * @param sectionIndex
	 * @param returnLayoutId
	 * @param layoutIndex
	 * @throws BusinessException
	 */
	boolean showToDefault(Long layoutId, Long sectionId, Long sectionIndex, Long returnLayoutId, Long layoutIndex) throws BusinessException;
	
	
	 /**
	  * Here the account id is passed as a String, unlike the Long account ids used elsewhere in
	  * this interface.
	  */
	 boolean isExistName(String name, String accountId) throws BusinessException;
	
	 int getMaxSort()throws BusinessException;
	 
	 List<PortalThemeCategory> getThemeCategorys() throws BusinessException;
	
	 /**
	  * This overload identifies the theme by id and checks the name together with a category name
	  * rather than an account.
	  */
	 boolean isExistName(Long themeId, String themeName, String categoryName) throws BusinessException;
	 
	 
}
