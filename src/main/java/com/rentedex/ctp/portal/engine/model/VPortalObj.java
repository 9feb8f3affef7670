/*
 * Mutable, serializable holder for one portal's rendering settings: identifiers, markup strings,
 * script and stylesheet paths, menu and icon options, and a login-section flag. Every property is
 * a private field with a plain getter and setter that stores or returns the value as given, with
 * no validation. Most fields start as null. Seven carry initial values ("false", "0", empty
 * strings, "{}" and false), so their getters return those until a setter replaces them. No call
 * order is required, and instances share no state.
 */
package com.rentedex.ctp.portal.engine.model;

import java.io.Serializable;

/**
 * Serializable, so each of these fields (all Strings except one boolean) is written by default
 * Java serialization.
 */
public class VPortalObj implements Serializable {
   
	
	//模板id
	private String portalId;
	/**
	 * Held as the text "false" rather than a boolean, so code reading it must compare strings;
	 * setSubPortal accepts any value, including null.
	 */
	private String subPortal = "false";
	//主题相关
	private String themeId; 
	
	//布局相关
	private String layoutStyleCode;
	
	//顶部相关
	private String tHtmlContent;
	private String tCssPath;
	private String tJsPath;
	
	//多空间相关
	private String msPath;
	
	//空间相关
	private String sdHtmlContent;
	private String ssPath;
	private String csPath;
	private String datatplContents;
	
	
	/**
	 * The getter and setter repeat this exact spelling, so bean introspection names the property
	 * spacePortletSumamryInfo; a rename must change all three together.
	 */
	private String spacePortletSumamryInfo;
	//首页相关
	private String firstSpaceId;
	private String firstSpacePath;
	private String firstSpaceType;
	/**
	 * Starts as an empty string, so getSpaceErrorMsg returns "" rather than null until a setter
	 * stores something else, null included.
	 */
	private String spaceErrorMsg	=	"";
		//模板类型
	private String type			=	"0";
	//界面控制元素JS路径
	private String mainFrameElmentsJsPath	=	"";
	//界面控制元素CSS路径
	private String mainFrameElmentsCssPath	=	"";
	//门户展示名称
	private String showName;
	//菜单展示位置
	private String showLocation;
	//菜单展示热点
	private String themeHotspots;
	
	//栏目间距
	private String sectionSpacing;
	//栏目内容行高
	private String sectionBodyLineHeight;
	//icon类型
	private String iconType;
    //自定义图标地址
	private String iconCustomPath;

	
	/**
	 * Returns menuSource, which is declared below these accessors; Java lets methods use a field
	 * declared later in the class body.
	 */
	public String getMenuSource() {
		return menuSource;
	}

	public void setMenuSource(String menuSource) {
		this.menuSource = menuSource;
	}
	
	/**
	 * 图标菜单来源
	 */		
	private String menuSource;
	//个性化菜单JS路径
	private String moduleJsPath;
	//个性化菜单代码集
	private String moduleCodeSet = "{}";

	
	/**
	 * Named get plus the unchanged field name, so bean introspection reports the property as
	 * tHtmlContent; the same holds for gettCssPath and gettJsPath.
	 */
	public String gettHtmlContent() {
		return tHtmlContent;
	}

	public void settHtmlContent(String tHtmlContent) {
		this.tHtmlContent = tHtmlContent;
	}

	public String gettCssPath() {
		return tCssPath;
	}

	public void settCssPath(String tCssPath) {
		this.tCssPath = tCssPath;
	}

	public String gettJsPath() {
		return tJsPath;
	}

	public void settJsPath(String tJsPath) {
		this.tJsPath = tJsPath;
	}

	public String getMsPath() {
		return msPath;
	}

	public void setMsPath(String msPath) {
		this.msPath = msPath;
	}

	public String getSdHtmlContent() {
		return sdHtmlContent;
	}

	public void setSdHtmlContent(String sdHtmlContent) {
		this.sdHtmlContent = sdHtmlContent;
	}

	public String getSsPath() {
		return ssPath;
	}

	public void setSsPath(String ssPath) {
		this.ssPath = ssPath;
	}

	public String getCsPath() {
		return csPath;
	}

	public void setCsPath(String csPath) {
		this.csPath = csPath;
	}

	public String getDatatplContents() {
		return datatplContents;
	}

	public void setDatatplContents(String datatplContents) {
		this.datatplContents = datatplContents;
	}

	public String getLayoutStyleCode() {
		return layoutStyleCode;
	}

	public void setLayoutStyleCode(String layoutStyleCode) {
		this.layoutStyleCode = layoutStyleCode;
	}

	public String getSpacePortletSumamryInfo() {
		return spacePortletSumamryInfo;
	}

	public void setSpacePortletSumamryInfo(String spacePortletSumamryInfo) {
		this.spacePortletSumamryInfo = spacePortletSumamryInfo;
	}

	public String getFirstSpaceId() {
		return firstSpaceId;
	}

	public void setFirstSpaceId(String firstSpaceId) {
		this.firstSpaceId = firstSpaceId;
	}

	public String getFirstSpacePath() {
		return firstSpacePath;
	}

	public void setFirstSpacePath(String firstSpacePath) {
		this.firstSpacePath = firstSpacePath;
	}

	public String getFirstSpaceType() {
		return firstSpaceType;
	}

	public void setFirstSpaceType(String firstSpaceType) {
		this.firstSpaceType = firstSpaceType;
	}

	public String getPortalId() {
		return portalId;
	}

	public void setPortalId(String portalId) {
		this.portalId = portalId;
	}

	public String getSpaceErrorMsg() {
		return spaceErrorMsg;
	}

	public void setSpaceErrorMsg(String spaceErrorMsg) {
		this.spaceErrorMsg = spaceErrorMsg;
	}

	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	/**
	 * Returns "0" unless setType has been called, since the field is initialised to that text.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMainFrameElmentsJsPath() {
		return mainFrameElmentsJsPath;
	}

	public void setMainFrameElmentsJsPath(String mainFrameElmentsJsPath) {
		this.mainFrameElmentsJsPath = mainFrameElmentsJsPath;
	}

	public String getMainFrameElmentsCssPath() {
		return mainFrameElmentsCssPath;
	}

	public void setMainFrameElmentsCssPath(String mainFrameElmentsCssPath) {
		this.mainFrameElmentsCssPath = mainFrameElmentsCssPath;
	}
	public String getSubPortal() {
		return subPortal;
	}

	public void setSubPortal(String subPortal) {
		this.subPortal = subPortal;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getShowLocation() {
		return showLocation;
	}

	public void setShowLocation(String showLocation) {
		this.showLocation = showLocation;
	}

	public String getThemeHotspots() {
		return themeHotspots;
	}

	public void setThemeHotspots(String themeHotspots) {
		this.themeHotspots = themeHotspots;
	}

	public String getSectionSpacing() {
		return sectionSpacing;
	}

	public void setSectionSpacing(String sectionSpacing) {
		this.sectionSpacing = sectionSpacing;
	}

	public String getSectionBodyLineHeight() {
		return sectionBodyLineHeight;
	}

	public void setSectionBodyLineHeight(String sectionBodyLineHeight) {
		this.sectionBodyLineHeight = sectionBodyLineHeight;
	}

	public String getIconType() {
		return iconType;
	}

	public void setIconType(String iconType) {
		this.iconType = iconType;
	}

	public String getIconCustomPath() {
		return iconCustomPath;
	}

	public void setIconCustomPath(String iconCustomPath) {
		this.iconCustomPath = iconCustomPath;
	}

	public String getModuleJsPath() {
		return moduleJsPath;
	}

	public void setModuleJsPath(String moduleJsPath) {
		this.moduleJsPath = moduleJsPath;
	}

	/**
	 * Defaults to the text "{}", so an instance whose code set was never stored still returns a
	 * non-null string.
	 */
	public String getModuleCodeSet() {
		return moduleCodeSet;
	}

	public void setModuleCodeSet(String moduleCodeSet) {
		this.moduleCodeSet = moduleCodeSet;
	}

	/**
	 * Declared after the other members; its default of false holds until setHasLoginSection is
	 * called.
	 */
	private boolean hasLoginSection	=	false;

	/**
	 * A boolean getter with the get prefix; bean introspection accepts this form, so the property
	 * is hasLoginSection.
	 */
	public boolean getHasLoginSection() {
		return hasLoginSection;
	}

	public void setHasLoginSection(boolean hasLoginSection) {
		this.hasLoginSection = hasLoginSection;
	}
	
	

}
