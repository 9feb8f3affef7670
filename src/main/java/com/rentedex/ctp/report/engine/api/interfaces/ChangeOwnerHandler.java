package com.rentedex.ctp.report.engine.api.interfaces;

import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.po.ReportIndex;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 报表所有者变更（如应用转给另一个人）时的回调：可以补充查询报表设计的条件，
 * 并在每个指标、每个报表设计改完所有者之后处理它们。
 */
public interface ChangeOwnerHandler {

	/** 查询要变更的报表设计前：可以在 hql 后追加条件，参数放入 params */
	void beforeQuery(ChangeParams changeParams, StringBuilder hql, Map<String, Object> params);

	/** 指标的单位与创建人已改为新的所有者 */
	void onchangeIndex(ReportIndex index, ChangeParams changeParams);

	/** 报表设计的所有者与分类已改好，保存之前 */
	void onchangeDesign(ReportDesign design, ChangeParams changeParams);

	/** 变更的范围：来源分类及其 id，新所有者的单位与人员 */
	public static class ChangeParams implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String category;
		private final List<Long> categoryIds;
		private final Long accountId;
		private final Long memberId;

		public ChangeParams(String category, List<Long> categoryIds, Long accountId, Long memberId) {
			this.category = category;
			this.categoryIds = categoryIds;
			this.accountId = accountId;
			this.memberId = memberId;
		}

		public String getCategory() {
			return category;
		}

		public List<Long> getCategoryIds() {
			return categoryIds;
		}

		public Long getAccountId() {
			return accountId;
		}

		public Long getMemberId() {
			return memberId;
		}
	}

	/** 不追加条件、不做额外处理的回调 */
	public static class DafaultChangeOwnerHandler implements ChangeOwnerHandler {
		@Override
		public void beforeQuery(ChangeParams changeParams, StringBuilder hql, Map<String, Object> params) {
		}

		@Override
		public void onchangeIndex(ReportIndex index, ChangeParams changeParams) {
		}

		@Override
		public void onchangeDesign(ReportDesign design, ChangeParams changeParams) {
		}
	}
}
