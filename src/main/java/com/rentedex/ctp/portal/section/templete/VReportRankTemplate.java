/*
 * Ranking section template that holds table rows as maps, header arrays, a flag for whether the
 * ranking list is shown and a message for when it is not. It also holds a sort field, an app
 * category and a condition id. Some setters return this, so a template can be built in one chain
 * starting from of(showData).
 */
package com.rentedex.ctp.portal.section.templete;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * @title: VReportRankTemplate
 * @description: 指标排名小段综合映射类
 */
public class VReportRankTemplate extends BaseSectionTemplete {

	private static final long serialVersionUID = 1141441684763143395L;

	/**
	 * 表格中的数据
	 */
	private List<Map<String, String>> datas = Collections.emptyList();

	/**
	 * 表格头，个数和datas中的Map的key保持一致
	 */
	private List<String[]> headers = Collections.emptyList();

	/**
	 *  是否展示右侧的排名数据列表，配置条件未满足时不展示
	 *  true->展示
	 */
	private boolean showData = false;

	/**
	 * 配置条件未满足时促使用户配置的文案
	 */
	private String msg;

	/**
	 * Defaults to an empty string rather than null, so reading it before setFirstSortField never
	 * yields null.
	 */
	private String firstSortField = "";
    /**
     * 指标所属的应用
     */
	private String appCategory;
    /**
     * 指标的id
     */
	private String conditionId;


	@Override
	public String getResolveFunction() {
		return "vReportRankTemplate";
	}

	/**
	 * datas and headers both start as the shared immutable empty list. Callers must replace them
	 * through the setters, because adding to the returned list throws
	 * UnsupportedOperationException.
	 */
	public List<Map<String, String>>  getDatas() {
		return datas;
	}

	public VReportRankTemplate setDatas(List<Map<String, String>> datas) {
		this.datas = datas;
		return this;
	}

	public boolean isShowData() {
		return showData;
	}

	public VReportRankTemplate setShowData(boolean showData) {
		this.showData = showData;
		return this;
	}

	public String getMsg() {
		return msg;
	}

	public VReportRankTemplate setMsg(String msg) {
		this.msg = msg;
		return this;
	}

	/**
	 * Static factory that sets only showData. For example, of(false) yields a template that hides
	 * the ranking data, and setMsg can be chained to supply the prompt text.
	 */
	public static VReportRankTemplate of(boolean showData) {
		return new VReportRankTemplate().setShowData(showData);
	}

	public String getFirstSortField() {
		return firstSortField;
	}

	public void setFirstSortField(String firstSortField) {
		this.firstSortField = firstSortField;
	}

	public List<String[]> getHeaders() {
		return headers;
	}

	public void setHeaders(List<String[]> headers) {
		this.headers = headers;
	}


	public String getAppCategory() {
		return appCategory;
	}

	public void setAppCategory(String appCategory) {
		this.appCategory = appCategory;
	}

	public String getConditionId() {
		return conditionId;
	}

	public void setConditionId(String conditionId) {
		this.conditionId = conditionId;
	}
}
