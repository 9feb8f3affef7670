/*
 * A plain holder for portal affair query settings: the member, an organisation string, an
 * AffairCondition, a count-only flag, FlipInfo paging, application keys and group-by property
 * names. The getters return the stored references themselves, including the list and the array,
 * with no copying.
 */
package com.rentedex.ctp.common.affair.dao;

import com.rentedex.ctp.common.affair.bo.AffairCondition;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;

public class PortalQueryParam {
	private Long memberId;
	private String orgStr;
	private AffairCondition condition;
	private boolean onlyCount;
	private FlipInfo fi;
	private List<Integer> appEnum;// 应用
	private boolean isGroupBy;//是否分组
	private String[] groupByPropertyName;//分组属性集合
	public Long getMemberId() {
		return memberId;
	}
	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}
	public String getOrgStr() {
		return orgStr;
	}
	public void setOrgStr(String orgStr) {
		this.orgStr = orgStr;
	}
	public AffairCondition getCondition() {
		return condition;
	}
	public void setCondition(AffairCondition condition) {
		this.condition = condition;
	}
	public boolean isOnlyCount() {
		return onlyCount;
	}
	public void setOnlyCount(boolean onlyCount) {
		this.onlyCount = onlyCount;
	}
	public FlipInfo getFi() {
		return fi;
	}
	public void setFi(FlipInfo fi) {
		this.fi = fi;
	}
	public List<Integer> getAppEnum() {
		return appEnum;
	}
	public void setAppEnum(List<Integer> appEnum) {
		this.appEnum = appEnum;
	}
	public boolean isGroupBy() {
		return isGroupBy;
	}
	/**
	 * The boolean field isGroupBy is exposed as the bean property groupBy through isGroupBy and
	 * setGroupBy.
	 */
	public void setGroupBy(boolean isGroupBy) {
		this.isGroupBy = isGroupBy;
	}
	public String[] getGroupByPropertyName() {
		return groupByPropertyName;
	}
	public void setGroupByPropertyName(String[] groupByPropertyName) {
		this.groupByPropertyName = groupByPropertyName;
	}
}
