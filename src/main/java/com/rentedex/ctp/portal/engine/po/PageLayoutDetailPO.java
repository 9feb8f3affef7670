/*
 * Persistent record of a chosen page layout. It holds an id, the owning layout id, the layout
 * structure string, and paths to the layout CSS, the skin CSS and the custom JS. Every accessor
 * stores or returns its field unchanged, so nothing here checks that a path exists or that the
 * structure string is well formed.
 */
package com.rentedex.ctp.portal.engine.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 自选布局
 */
public class PageLayoutDetailPO extends BasePO{
	
	private static final long serialVersionUID = -5909242319486015948L;
	
	private Long id;

	private Long layoutId; //授权首页ID
	private String xmlContent;//布局结构串
	private String layoutCssPath; //布局CSS
	private String skinCssPath;//皮肤CSS
	private String customJsPath;//自定义JS
	
	/**
	 * Overrides the BasePO accessors so that reads and writes of the id go through this class's
	 * own field.
	 */
	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Long getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(Long layoutId) {
		this.layoutId = layoutId;
	}

	public String getXmlContent() {
		return xmlContent;
	}

	public void setXmlContent(String xmlContent) {
		this.xmlContent = xmlContent;
	}

	public String getLayoutCssPath() {
		return layoutCssPath;
	}

	public void setLayoutCssPath(String layoutCssPath) {
		this.layoutCssPath = layoutCssPath;
	}

	public String getSkinCssPath() {
		return skinCssPath;
	}

	public void setSkinCssPath(String skinCssPath) {
		this.skinCssPath = skinCssPath;
	}

	public String getCustomJsPath() {
		return customJsPath;
	}

	public void setCustomJsPath(String customJsPath) {
		this.customJsPath = customJsPath;
	}
}
