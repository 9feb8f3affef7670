package com.rentedex.v3x.peoplerelate.domain;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 关联人员：某人员（memberId）与另一人员（relateMemberId）的关系（领导、下级、秘书、同事）及对方是否已确认。
 */
public class PeopleRelate extends BasePO {

	private static final long serialVersionUID = 1L;

	/** 对方未确认 */
	public static final int wsbs_unsure = 0;
	/** 对方已确认 */
	public static final int wsbs_sure = 1;

	private Long memberId;
	private Long relateMemberId;
	private Integer relateType;
	private Integer relateWsbs;

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public Long getRelateMemberId() {
		return relateMemberId;
	}

	public void setRelateMemberId(Long relateMemberId) {
		this.relateMemberId = relateMemberId;
	}

	public Integer getRelateType() {
		return relateType;
	}

	public void setRelateType(Integer relateType) {
		this.relateType = relateType;
	}

	public Integer getRelateWsbs() {
		return relateWsbs;
	}

	public void setRelateWsbs(Integer relateWsbs) {
		this.relateWsbs = relateWsbs;
	}
}
