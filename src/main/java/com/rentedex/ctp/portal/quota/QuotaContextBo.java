/*
 * Serializable bean describing one portal quota: a numeric key, a string quota id, parent and
 * child category ids, display names, PC and mobile more-URLs, a SectionPropertyImpl template and
 * two loosely typed parameter holders. Every accessor reads or writes its field directly with no
 * checks, so any list or map passed in is stored by reference and later changes by the caller show
 * through.
 */
package com.rentedex.ctp.portal.quota;

import com.rentedex.ctp.portal.section.SectionPropertyImpl;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 门户指标.
 */
public class QuotaContextBo implements Serializable {
	
	/**
	 * 主键ID
	 */
	private Long id;
	
	/**
	 * 指标id.
	 */
	private String quotaId;
	
	/**
	 * 指标名字.
	 */
	private String quotaName;
	
	/**
	 * 父类ID.
	 */
	private String categoryId;
	
	/**
	 * 子类ID.
	 */
	private String subCategoryId;
	
	/**
	 * 指标数据的模板.
	 */
	private SectionPropertyImpl sectionProperty;
	
	/**
	 * PC指标的更多的URL.
	 */
	private String quotaMoreUrl;
	
	/**
	 * 移动指标的更多的URL.
	 */
	private String mQuotaMoreUrl;
	
    //在指标名称上显示的名称，仅用于页面显示.
	private String showName;
	
	/**
	 * 配置显示的参数的List.
	 */
	private List<Map<String, Object>> quotaPropertyMapList;
	
	private Map<String, Object> spMap;

	public SectionPropertyImpl getSectionProperty() {
		return sectionProperty;
	}

	public void setSectionProperty(SectionPropertyImpl sectionProperty) {
		this.sectionProperty = sectionProperty;
	}

	public String getQuotaMoreUrl() {
		return quotaMoreUrl;
	}

	public void setQuotaMoreUrl(String quotaMoreUrl) {
		this.quotaMoreUrl = quotaMoreUrl;
	}

	/**
	 * The accessor names keep the lowercase m, as in getmQuotaMoreUrl and setmQuotaMoreUrl, so
	 * JavaBeans introspection sees a property named mQuotaMoreUrl; renaming them changes the
	 * property that such tools see.
	 */
	public String getmQuotaMoreUrl() {
		return mQuotaMoreUrl;
	}

	public void setmQuotaMoreUrl(String mQuotaMoreUrl) {
		this.mQuotaMoreUrl = mQuotaMoreUrl;
	}


	public List<Map<String, Object>> getQuotaPropertyMapList() {
		return quotaPropertyMapList;
	}

	public void setQuotaPropertyMapList(List<Map<String, Object>> quotaPropertyMapList) {
		this.quotaPropertyMapList = quotaPropertyMapList;
	}

	public Map<String, Object> getSpMap() {
		return spMap;
	}

	public void setSpMap(Map<String, Object> spMap) {
		this.spMap = spMap;
	}

	public String getQuotaName() {
		return quotaName;
	}

	public void setQuotaName(String quotaName) {
		this.quotaName = quotaName;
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

	public String getQuotaId() {
		return quotaId;
	}

	/**
	 * id is the numeric primary key and quotaId is a separate string identifier; they are set
	 * independently, and nothing here keeps them consistent.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setQuotaId(String quotaId) {
		this.quotaId = quotaId;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

}
