/*
 * Holds one shortcut portlet entry: its portlet, category and sub-category ids, a display name,
 * URL and image id, plus a numeric flag and tip text. The three-argument constructor sets only the
 * three ids. parseJsonString then fills in the name and image id from a JSON property string.
 */
package com.rentedex.ctp.portal.portlet.bo;

import com.rentedex.ctp.util.json.JSONUtil;

import java.util.Map;

public class ShortCutPortletBo {
	private String portletId;
	private String categoryId;
	private String subCategoryId;
	/**
	 * Starts at 0 rather than null, so getHasNumber on a new object returns 0 until setHasNumber
	 * is called.
	 */
	private Integer hasNumber = 0;
	private String tipNumber;
	private String portletName ;
	private String portletUrl ;
	private String portletImgId ;
	public ShortCutPortletBo(){
		
	}
	public ShortCutPortletBo(String portletId,String categoryId,String subCategoryId){
		this.portletId = portletId;
		this.categoryId = categoryId;
		this.subCategoryId = subCategoryId;
	}
	
	public String getPortletId() {
		return portletId;
	}
	public void setPortletId(String portletId) {
		this.portletId = portletId;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getSubCategoryId() {
		return subCategoryId;
	}
	public void setSubCategoryId(String subCategoryId) {
		this.subCategoryId = subCategoryId;
	}
	public String getPortletName() {
		return portletName;
	}
	public void setPortletName(String portletName) {
		this.portletName = portletName;
	}
	public String getPortletUrl() {
		return portletUrl;
	}
	public void setPortletUrl(String portletUrl) {
		this.portletUrl = portletUrl;
	}
	public String getPortletImgId() {
		return portletImgId;
	}
	public void setPortletImgId(String portletImgId) {
		this.portletImgId = portletImgId;
	}
	public Integer getHasNumber() {
		return hasNumber;
	}
	public void setHasNumber(Integer hasNumber) {
		this.hasNumber = hasNumber;
	}
	public String getTipNumber() {
		return tipNumber;
	}
	public void setTipNumber(String tipNumber) {
		this.tipNumber = tipNumber;
	}

	@SuppressWarnings("unchecked")
	public void parseJsonString(String property) {
		Map<String,String> p = (Map<String,String>)JSONUtil.parseJSONString(property);
		// Only a parsed map with at least one entry changes the fields. If a key is missing from a
		// non-empty map, that field becomes null. portletUrl, tipNumber and the ids are never
		// touched here.
		if(p!=null&&p.size()>0){
			this.portletName = p.get("portletName");
			this.portletImgId = p.get("portletImgId");
		}
		
	}
}
