/*
 * Describes one page layout template: its id and name, a preview image, and separate HTML, CSS and
 * JS paths for the designer and for the rendered page. It also holds a default skin, a default
 * theme CSS path, inline HTML content and two ordered skin maps. Apart from the plain accessors,
 * getSystemSkinList chooses between skinList and govSkinList using the SysFlag.sys_isGovVer flag.
 * Callers that want the skins for the running setup should use that method rather than either raw
 * getter.
 */
package com.rentedex.ctp.portal.engine.templete;

import com.rentedex.ctp.common.flag.SysFlag;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageLayoutTemplete {
	
	private String id;
	private String name;
	private String preImage;
	private String designerHtmlPath;
	private String designerCssPath;
	private String designerJsPath;
	private String htmlPath;
	private String cssPath;
	private String jsPath;
	private String defaultSkin;
	private String defaultThemeCssPath;
	private String htmlContent;
	private String layoutSimpleTplName;
	
	/**
	 * LinkedHashMap keeps insertion order, so iterating over either skin map yields the entries in
	 * the order they were put in.
	 */
	private LinkedHashMap<String,Map<String,String>> skinList;
	private LinkedHashMap<String,Map<String,String>> govSkinList;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPreImage() {
		return preImage;
	}

	public void setPreImage(String preImage) {
		this.preImage = preImage;
	}

	public String getDefaultSkin() {
		return defaultSkin;
	}

	public void setDefaultSkin(String defaultSkin) {
		this.defaultSkin = defaultSkin;
	}

	public String getDesignerHtmlPath() {
		return designerHtmlPath;
	}

	public void setDesignerHtmlPath(String designerHtmlPath) {
		this.designerHtmlPath = designerHtmlPath;
	}

	public String getDesignerCssPath() {
		return designerCssPath;
	}

	public void setDesignerCssPath(String designerCssPath) {
		this.designerCssPath = designerCssPath;
	}

	public String getDesignerJsPath() {
		return designerJsPath;
	}

	public void setDesignerJsPath(String designerJsPath) {
		this.designerJsPath = designerJsPath;
	}

	public String getHtmlPath() {
		return htmlPath;
	}

	public void setHtmlPath(String htmlPath) {
		this.htmlPath = htmlPath;
	}

	public String getCssPath() {
		return cssPath;
	}

	public void setCssPath(String cssPath) {
		this.cssPath = cssPath;
	}

	public String getJsPath() {
		return jsPath;
	}

	public void setJsPath(String jsPath) {
		this.jsPath = jsPath;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	public LinkedHashMap<String, Map<String, String>> getSkinList() {
		return skinList;
	}

	public void setSkinList(LinkedHashMap<String, Map<String, String>> skinList) {
		this.skinList = skinList;
	}

	public String getDefaultThemeCssPath() {
		return defaultThemeCssPath;
	}

	public void setDefaultThemeCssPath(String defaultThemeCssPath) {
		this.defaultThemeCssPath = defaultThemeCssPath;
	}

	public String getLayoutSimpleTplName() {
		return layoutSimpleTplName;
	}

	public void setLayoutSimpleTplName(String layoutSimpleTplName) {
		this.layoutSimpleTplName = layoutSimpleTplName;
	}

	public LinkedHashMap<String, Map<String, String>> getGovSkinList() {
		return govSkinList;
	}

	public void setGovSkinList(LinkedHashMap<String, Map<String, String>> govSkinList) {
		this.govSkinList = govSkinList;
	}

	/**
	 * 获取用到的皮肤列表
	 * @return
	 */
	public LinkedHashMap<String,Map<String,String>> getSystemSkinList(){
		// The flag is unboxed through a Boolean cast, so a null flag value throws here instead of
		// falling back to skinList.
		boolean isGovVer=(Boolean) SysFlag.sys_isGovVer.getFlag();
		if(isGovVer){
			// There is no fallback: if govSkinList is null the caller gets null, even when
			// skinList is set.
			return this.govSkinList;
		}else{
			return this.skinList;			
		}
	}
	
}
