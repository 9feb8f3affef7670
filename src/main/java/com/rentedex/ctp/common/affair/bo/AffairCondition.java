package com.rentedex.ctp.common.affair.bo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.rentedex.apps.agent.bo.AgentModel;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

/**
 * 栏目与门户部件查询某人事项的条件：人员、状态、应用，以及按栏目设置加上的检索条件
 * （分类、重要程度、模板、超期）。查询不含已删除的事项，按收到时间倒序。
 */
public class AffairCondition {

	/** 栏目可加的检索条件 */
	public enum SearchCondition {
		/** 分类，逗号分隔：catagory_coll 自由协同，catagory_collOrFormTemplete 模板协同，catagory_edoc 公文；waitsend_catagory_all 全部 */
		catagory,
		/** 重要程度，逗号分隔 */
		importLevel,
		/** 模板，逗号分隔：C_ 开头为模板分类，其余为模板ID */
		templete,
		/** 已超期 */
		overTime
	}

	/** 栏目的页签与检索条件的对应（来源页签的设置为 sources_&lt;页签&gt;_value） */
	private static final Map<String, SearchCondition> PANELS = new LinkedHashMap<String, SearchCondition>();
	static {
		PANELS.put("track_catagory", SearchCondition.catagory);
		PANELS.put("importLevel", SearchCondition.importLevel);
		PANELS.put("templete_pending", SearchCondition.templete);
	}

	private static final int[] EDOC_APPS = { ApplicationCategoryEnum.edoc.getKey(), ApplicationCategoryEnum.edocSend.getKey(),
			ApplicationCategoryEnum.edocRec.getKey(), ApplicationCategoryEnum.edocSign.getKey(),
			ApplicationCategoryEnum.edocRegister.getKey(), ApplicationCategoryEnum.edocRecDistribute.getKey() };

	private Long memberId;
	private StateEnum state;
	private ApplicationCategoryEnum[] apps;
	private boolean vjoin;
	private boolean agentToFlag;
	private Map<Integer, List<AgentModel>> agentMap;
	private final Map<SearchCondition, String> searches = new LinkedHashMap<SearchCondition, String>();

	public AffairCondition() {
	}

	public AffairCondition(Long memberId, StateEnum state, ApplicationCategoryEnum[] apps) {
		this.memberId = memberId;
		this.state = state;
		this.apps = apps;
	}

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public boolean isVjoin() {
		return vjoin;
	}

	public void setVjoin(boolean vjoin) {
		this.vjoin = vjoin;
	}

	/** 当前的代理设置：是否有，及按应用分的代理记录 */
	public void setAgent(boolean agentToFlag, Map<Integer, List<AgentModel>> agentMap) {
		this.agentToFlag = agentToFlag;
		this.agentMap = agentMap;
	}

	public boolean isAgentToFlag() {
		return agentToFlag;
	}

	public Map<Integer, List<AgentModel>> getAgentMap() {
		return agentMap;
	}

	/** 加一个检索条件；value2 为区间的另一端，现有条件都不用 */
	public void addSearch(SearchCondition condition, String value, String value2) {
		searches.put(condition, value);
	}

	/** 来源页签：把各页签在 sources_&lt;页签&gt;_value 中的设置都加为检索条件 */
	public void addSourceSearchCondition(Map<String, String> preference, boolean isPending) {
		for (Map.Entry<String, SearchCondition> e : PANELS.entrySet()) {
			if (!isPending && e.getValue() == SearchCondition.templete) {
				continue;
			}
			String value = preference.get("sources_" + e.getKey() + "_value");
			if (Strings.isNotBlank(value)) {
				addSearch(e.getValue(), value, null);
			}
		}
	}

	/** 待办事项数（构造时给的人员、状态与应用，加上检索条件） */
	public int getPendingCount(AffairManager affairManager) {
		Map<String, Object> params = new HashMap<String, Object>();
		return DBAgent.count(where(state == null ? null : state.getKey(), params), params);
	}

	/** 栏目的一页事项：本人、状态为 state，加上检索条件 */
	@SuppressWarnings("unchecked")
	public List<CtpAffair> getSectionAffair(AffairManager affairManager, int state, FlipInfo fi) {
		Map<String, Object> params = new HashMap<String, Object>();
		return DBAgent.find(where(state, params) + " order by receiveTime desc, createDate desc", params, fi);
	}

	private String where(Integer state, Map<String, Object> params) {
		StringBuilder hql = new StringBuilder("from CtpAffair x where x.delete = :delete");
		params.put("delete", Boolean.FALSE);
		if (memberId != null) {
			hql.append(" and memberId = :memberId");
			params.put("memberId", memberId);
		}
		if (state != null) {
			hql.append(" and state = :state");
			params.put("state", state);
		}
		if (apps != null && apps.length > 0) {
			List<Integer> keys = new ArrayList<Integer>();
			for (ApplicationCategoryEnum app : apps) {
				keys.add(app.getKey());
			}
			hql.append(" and app in (:apps)");
			params.put("apps", keys);
		}
		for (Map.Entry<SearchCondition, String> e : searches.entrySet()) {
			String value = e.getValue();
			switch (e.getKey()) {
			case overTime:
				hql.append(" and coverTime = :coverTime");
				params.put("coverTime", Boolean.TRUE);
				break;
			case importLevel:
				if (Strings.isNotBlank(value)) {
					hql.append(" and importantLevel in (:importantLevel)");
					params.put("importantLevel", toIntegers(value.split(",")));
				}
				break;
			case templete:
				appendTemplete(hql, params, value);
				break;
			case catagory:
				appendCatagory(hql, params, value);
				break;
			default:
				break;
			}
		}
		return hql.toString();
	}

	private static void appendCatagory(StringBuilder hql, Map<String, Object> params, String value) {
		if (Strings.isBlank(value) || value.contains("waitsend_catagory_all")) {
			return;
		}
		List<String> ors = new ArrayList<String>();
		for (String c : value.split(",")) {
			if ("catagory_coll".equals(c)) {
				ors.add("(app = :colApp and templeteId is null)");
			} else if ("catagory_collOrFormTemplete".equals(c)) {
				ors.add("(app = :colApp and templeteId is not null)");
			} else if ("catagory_edoc".equals(c)) {
				ors.add("app in (:edocApps)");
			}
		}
		if (ors.isEmpty()) {
			return;
		}
		hql.append(" and (").append(Strings.join(ors, " or ")).append(")");
		if (value.contains("catagory_coll")) {
			params.put("colApp", ApplicationCategoryEnum.collaboration.getKey());
		}
		if (value.contains("catagory_edoc")) {
			List<Integer> edoc = new ArrayList<Integer>();
			for (int k : EDOC_APPS) {
				edoc.add(k);
			}
			params.put("edocApps", edoc);
		}
	}

	private static void appendTemplete(StringBuilder hql, Map<String, Object> params, String value) {
		if (Strings.isBlank(value)) {
			return;
		}
		List<Long> ids = new ArrayList<Long>();
		List<Long> categoryIds = new ArrayList<Long>();
		for (String id : value.split(",")) {
			String s = id.trim();
			if (s.startsWith("C_") && Strings.isDigits(s.substring(2))) {
				categoryIds.add(Long.valueOf(s.substring(2)));
			} else if (Strings.isDigits(s)) {
				ids.add(Long.valueOf(s));
			}
		}
		List<String> ors = new ArrayList<String>();
		if (!ids.isEmpty()) {
			ors.add("templeteId in (:templeteIds)");
			params.put("templeteIds", ids);
		}
		if (!categoryIds.isEmpty()) {
			ors.add("templeteId in (select t.id from CtpTemplate t where t.categoryId in (:templeteCategoryIds))");
			params.put("templeteCategoryIds", categoryIds);
		}
		if (!ors.isEmpty()) {
			hql.append(" and (").append(Strings.join(ors, " or ")).append(")");
		}
	}

	private static List<Integer> toIntegers(String[] values) {
		List<Integer> list = new ArrayList<Integer>();
		for (String v : values) {
			if (Strings.isDigits(v.trim())) {
				list.add(Integer.valueOf(v.trim()));
			}
		}
		return list;
	}
}
