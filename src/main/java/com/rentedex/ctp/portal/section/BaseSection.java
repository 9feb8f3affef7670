package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;

import java.util.List;
import java.util.Map;

/**
 * Contract for a portal section. Many lookups come in two forms: one takes a string parameter map,
 * and one takes explicit user, space and section ids.
 */
public interface BaseSection {
	
	/**
	 * 区块ID.
	 *
	 * @return id
	 */
	public String getId();
	
	/**
	 * 栏目名称.
	 *
	 * @return name
	 */
	public String getName(Map<String, String> param);

	/**
	 * 获取区块基本名称.
	 * @return base
	 */
	public String getBaseName(Map<String, String> param);
	
	/**
	 * 获取区块数量.
	 * @return total
	 */
	public Integer getTotal(Map<String, String> param);
	
	/**
	 * 获取区块数量表头名称.
	 * @return total
	 */
	public String getTotalUnit(Map<String, String> param);
	
	/**
	 * 获取区块图标的名称.
	 * @return icon
	 */
	public String getIcon();
	
	/**
	 * 生成模板.
	 * @param param
	 * @return
	 */
	public BaseSectionTemplete projection(Map<String, String> param);
	
	/**
	 * 生成移动模板.
	 * @param param
	 * @return
	 */
	public BaseSectionTemplete mProjection(Map<String, String> param);
	
	/**
	 * 根据模版名称获取html.
	 *
	 * @return the hTML
	 */
	public String getHTML(String userId, String userName, String extId, String tplName, Long spaceId);
	
	/**
	 * 是否可用.
	 * @return
	 */
	public boolean isAllowUsed();
	
	/**
	 * 是否用户可用.
	 * @param userId
	 * @return
	 */
	public boolean isAllowUserUsed(String userId);
	
	/**
	 * 是否可用（APP）.
	 *
	 * @param param
	 * @return
	 */
	public boolean isAllowUserUsed(Map<String, String> param);
	
	/**
	 * 渲染前获取模版数据.
	 * @param userId
	 * @param spaceId
	 * @param spaceType
	 * @param sectionId
	 * @param layoutId
	 * @param width
	 * @param height
	 * @return
	 */
	public Map<String, Object> doProjection(String userId, String spaceId, String spaceType, String sectionId, String layoutId, String width, String height, String spaceString, String[] config, String[] conValue);
	
	/**
	 * 处理区域数量.
	 * @param userId
	 * @param spaceId
	 * @param spaceType
	 * @param sectionId
	 * @return
	 */
	public Integer doGetTotal(String userId, String spaceId, String spaceType, String sectionId);
	
	/**
	 * 处理区域数量单位.
	 * @param userId
	 * @param spaceId
	 * @param spaceType
	 * @param sectionId
	 * @return
	 */
	public String doGetTotalUnit(String userId, String spaceId, String spaceType, String sectionId);
	
	/**
	 * 处理区域名称.
	 * @param userId
	 * @param spaceId
	 * @param spaceType
	 * @param sectionId
	 * @param layoutId
	 * @return
	 */
	public String doGetName(String userId, String spaceId, String spaceType, String sectionId, String layoutId);
	
	/**
	 * 处理区域名称.
	 * @param param
	 * @return
	 */
	public String doGetName(Map<String, String> param);
	
	/**
	 * 处理区域基本名称.
	 * @param userId
	 * @param spaceId
	 * @param spaceType
	 * @param sectionId
	 * @return
	 */
	public String doGetBaseName(String userId, String spaceId, String spaceType, String sectionId);
	
	/**
	 * 区块可放置在门户空间类型.
	 * @return spaceTypes
	 */
	public String[] getSpaceTypes();
	
	/**
	 * 是否可放在一些宽度比较窄的Cell上。
	 * @return 是否可放在一些宽度比较窄的Cell上
	 */
	public boolean isAllowedNarrow();
	
	/**
	 * 是否已经显示配置选项机制注册, 用于单位级扩展设置
	 * @return 是否已经显示配置选项机制注册
	 */
	public boolean isRegistrer();
	
	/**
	 * 是否过滤出去.
	 */
	public boolean isFilterOut();
	
	/**
	 * 是否是只读的.
	 */
	public boolean isReadOnly(String spaceType, String extSpaceId);
	
	/**
	 * 是否有设置栏目的参数。
	 * @return
	 */
	public boolean hasParam();
	
	/**
	 * 延迟时间.
	 * @return delay
	 */
	public int getDelay();

	/**
	 * 获取栏目的属性集合.
	 * @return List<SectionProperty>
	 */
    public List<SectionProperty> getProperties();
    
    /**
     * 设置属性.
     * @param properties
     */
    public void setProperties(List<SectionProperty> properties);
	
    /**
     * 栏目的国际化文件.
     *
     * @return resourceBundle
     */
    public String getResourceBundle();
    

	/**
	 * Sets the bundle name that getResourceBundle returns.
	 */
	public void setResourceBundle(String resourceBundle);
	
    /**
     * 栏目合并显示时的类型.
     * @return
     */
    public String[] getSectionTypes();
    
    /**
     * 版块类型.
     * @return
     */
    public String getSectionCategory();

    /**
     * Sets the value that getSectionCategory returns.
     */
    public void setSectionCategory(String sectionCategory);
    
    /**
     * 区块排序ID.
     *
     * @return sortId
     */
	public Integer getSortId();
	
	/**
	 * 是否需要头,在PC门户的框上有个title头.
	 *
	 * @return NoHeader
	 */
	public boolean isNoHeaderSection();
	
	/**
	 * Form that takes the parameter map, so the header choice can depend on the call.
	 */
	public boolean isNoHeaderSection(Map<String, String> param);

	/**
	 * 是否需要头,在PC门户的框上有个title头.
	 */
	public void setNoHeaderSection(boolean noHeaderSection);
	
	/**
	 * 获取选中(启用的)的栏目.
	 */
	public List<Map<String, Object>> getDesignDataForAdmin();
	
	/**
	 * Takes preference values as a string-to-string map.
	 */
	public void updatePreference(Map<String, String> paramMap);
	
	/**
	 * Returns preferences as a string map for one user, space, section, layout, extension id and
	 * width.
	 */
	public Map<String, String> getPrefenerce(String userId, String spaceId, String spaceType, String sectionId, String layoutId, String extId, String width);
	
    public boolean isShowTotal();
    
    /**
     * Takes the parameter map, so the result can differ per call.
     */
    public String getResolveFunction(Map<String, String> param);
    
    /**
     * Height is worked out from the parameter map, so it may vary per placement.
     */
    public int getHeight(Map<String, String> param);
    
    public String getAiShort(Map<String, String> param);
    
    public String getAiShortValue(Map<String, String> param);
    
    /**
     * 区域是否允许在移动端自定义设置
     * @return
     */
    public boolean isAllowMobileCustomSet();
	
}
