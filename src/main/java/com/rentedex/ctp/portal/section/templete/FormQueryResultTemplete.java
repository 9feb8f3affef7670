package com.rentedex.ctp.portal.section.templete;

import java.util.List;
import java.util.Map;

public class FormQueryResultTemplete extends BaseSectionTemplete {
	
	private static final long serialVersionUID = -9223286392700173290L;
	public static final String RESOLVE_FUNCTION = "formQueryResultTemplete";
	/**
	 * Name and both ids start as "" and 0 rather than null, so their getters return a value even
	 * if never set. formBeanType defaults to 0.
	 */
	private String name = "";//栏目名称
	private Long formBeanId = 0L;//表单业务id
	private Long id = 0L;//栏目id
	private int formBeanType;//表单类型
	/**
	 * Raw list with no element type. It stays null until its setter runs, and so does queryResult.
	 */
	private List ResultShowFieldList;
	private String rightStr = "";
	/**
	 * hasRight defaults to false, and rightStr is stored separately with nothing here keeping the
	 * two consistent.
	 */
	private boolean hasRight;
	private List<Map<String, Object>> queryResult;
	/**
	 * Frame settings are strings returned unchanged. The defaults are no scrolling, border "0" and
	 * height "100%".
	 */
	private String scrolling = "no";
	private String frameborder = "0";
	private String height = "100%";
	
	public String getResolveFunction() {
        return RESOLVE_FUNCTION;
    }

	/**
	 * @return the scrolling
	 */
	public String getScrolling() {
		return scrolling;
	}

	/**
	 * @param scrolling the scrolling to set
	 */
	public void setScrolling(String scrolling) {
		this.scrolling = scrolling;
	}
	
	
	
	/**
	 * @return the frameborder
	 */
	public String getFrameborder() {
		return frameborder;
	}

	/**
	 * @param frameborder the frameborder to set
	 */
	public void setFrameborder(String frameborder) {
		this.frameborder = frameborder;
	}

	/**
	 * @return the height
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * @param rightStr the rightStr to set
	 */
	public void setRightStr(String rightStr) {
		this.rightStr = rightStr;
	}

	/**
	 * @param hasRight the hasRight to set
	 */
	public void setHasRight(boolean hasRight) {
		this.hasRight = hasRight;
	}

	/**
	 * @param queryResult the queryResult to set
	 */
	public void setQueryResult(List<Map<String, Object>> queryResult) {
		this.queryResult = queryResult;
	}

	/**
	 * @return the rightStr
	 */
	public String getRightStr() {
		return rightStr;
	}

	/**
	 * @return the hasRight
	 */
	public boolean isHasRight() {
		return hasRight;
	}

	/**
	 * @return the queryResult
	 */
	public List<Map<String, Object>> getQueryResult() {
		return queryResult;
	}
	
	/**
	 * @return the formBeanType
	 */
	public int getFormBeanType() {
		return formBeanType;
	}

	/**
	 * @param formBeanType the formBeanType to set
	 */
	public void setFormBeanType(int formBeanType) {
		this.formBeanType = formBeanType;
	}
	public List getResultShowFieldList() {
		return ResultShowFieldList;
	}
	public void setResultShowFieldList(List resultShowFieldList) {
		// The field name starts with a capital letter, so it differs from the parameter only in
		// case and needs no this. prefix.
		ResultShowFieldList = resultShowFieldList;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the formBeanId
	 */
	public Long getFormBeanId() {
		return formBeanId;
	}
	/**
	 * @param formBeanId the formBeanId to set
	 */
	public void setFormBeanId(Long formBeanId) {
		this.formBeanId = formBeanId;
	}
	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}
}
