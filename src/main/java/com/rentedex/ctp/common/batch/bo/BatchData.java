/*
 * Carries the data for one item of a batch operation: the affair and summary ids, a category as an
 * Integer, an opinion and form data held as untyped Objects, and three String fields for node
 * conditions and last-item flags. The three-argument constructor is the base of a chain, and the
 * longer constructors delegate to it before setting opinion and then formData.
 */
package com.rentedex.ctp.common.batch.bo;

import com.rentedex.ctp.common.po.BasePO;

public class BatchData {
	/**
	 * 事项ID
	 */
	private Long affairId;
	/**
	 * 节点条件设置
	 */
	private String conditionsOfNodes;
	/**
	 * 意见信息
	 */
	private Object opinion;
	/**
	 * 表单数据
	 */
	private Object formData;
	/**
	 * 是否是最后一个
	 */
	private String isLast;
	/**
	 * 协同流程是否结束
	 */
	private String currentNodeLast;

	/**
	 * @return the formData
	 */
	public Object getFormData() {
		return formData;
	}

	/** 构造器 **/
	public BatchData(Long affairId,Long summaryId, int category) {
		this.affairId = affairId;
		this.summaryId = summaryId;
		this.category = category;
	}

	/**
	 * Unboxes category with intValue, so a null category throws NullPointerException before any
	 * field is set.
	 */
	public BatchData(Long affairId,Long summaryId, Integer category, Object opinion) {
		this(affairId, summaryId, category.intValue());
		this.opinion = opinion;
	}

	public BatchData(Long affairId,Long summaryId, Integer category, Object opinion, Object formData) {
		this(affairId,summaryId, category, opinion);
		this.formData = formData;
	}
	/** 构造器 **/
	
	public BatchData() {
	}

	public Long getAffairId() {
		return affairId;
	}

	public void setAffairId(Long affairId) {
		this.affairId = affairId;
	}

	public Object getOpinion() {
		return opinion;
	}

	/**
	 * Accepts only a BasePO, while the constructors take any Object for the opinion.
	 */
	public void setOpinion(BasePO opinion) {
		this.opinion = opinion;
	}
	/**
	 * 协同ID
	 */
	private Long summaryId;
	/**
	 * 批处理分类
	 */
	private Integer category;

	public Long getSummaryId() {
		return summaryId;
	}

	public void setSummaryId(Long summaryId) {
		this.summaryId = summaryId;
	}

	public Integer getCategory() {
		return category;
	}

	public void setCategory(Integer category) {
		this.category = category;
	}

	
	public String getConditionsOfNodes() {
		return conditionsOfNodes;
	}

	public String getIsLast() {
		return isLast;
	}

	public void setIsLast(String isLast) {
		this.isLast = isLast;
	}

	public void setConditionsOfNodes(String conditionsOfNodes) {
		this.conditionsOfNodes = conditionsOfNodes;
	}

	public String getCurrentNodeLast() {
		return currentNodeLast;
	}

	public void setCurrentNodeLast(String currentNodeLast) {
		this.currentNodeLast = currentNodeLast;
	}

	

}
