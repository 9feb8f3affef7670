/*
 * Serves the form "query" feature for the current user. It builds tree node lists of the queries
 * and personal query plans the user may use, filtered by category and search text. It runs a query
 * by turning page conditions, the query's system condition and workflow-state filters into one SQL
 * WHERE string with bound parameters, then fetches a page of rows and formats them for display. It
 * also saves, lists and deletes personal plans, stored with plan type 1 and a text definition
 * built by setPlanDefineStr. Data access goes through DAOs and managers injected by the setters at
 * the end of the class.
 */
package com.rentedex.ctp.form.modules.query;

import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.modules.engin.formula.FormulaDAO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormQueryPlan;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.QueryUtil;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.form.util.TreeNodeUtil;
import com.rentedex.ctp.form.vo.FormTreeNode;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.XMLCoder;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;

/**
 * <p>Title       : 数据查询</p>
 */
public class FormQueryResultManagerImpl implements FormQueryResultManager {
	/**
	 * Used to log parameter decoding failures, and the thread's raw JSON context when queryInfo
	 * cannot be parsed.
	 */
	private static final Log LOGGER = CtpLogFactory
			.getLog(FormQueryResultManagerImpl.class);

	// 数据注入
	private FormAuthModuleDAO formAuthModuleDAO;
	/**
	 * Each collaborator below is assigned only through its setter, so all must be injected before
	 * the methods that use them are called.
	 */
	private FormManager formManager;
	private FormCacheManager formCacheManager;
	private FormDataDAO formDataDAO;
	private FormQueryPlanDAO formQueryPlanDAO;
	private FormulaDAO formulaDAO;
	private TemplateManager templateManager;
	private OrgManager orgManager;
	private FormDataManager formDataManager;
	public FormDataManager getFormDataManager() {
		return formDataManager;
	}


	public void setFormDataManager(FormDataManager formDataManager) {
		this.formDataManager = formDataManager;
	}

	/**
	 * Used only by listQuerySectionResult, to register every authorization view id of a form
	 * before its rows are shown.
	 */
	private CAPFormManager capFormManager;

	/**
	 * Returns a flat node list: the root first, then one leaf per authorized query that passes
	 * filterQueryNode, then the category nodes TreeNodeUtil adds. Each leaf names its parent by
	 * category name, not category id, so categories are de-duplicated by name below.
	 */
	@Override
	public List<FormTreeNode> getQueryList4Tree(Map<String, String> param)
			throws BusinessException {
		// Each row carries queryId and categoryId, plus the queryName that getMyQueryList writes
		// into it.
		List<Map<String, Object>> authMap = this.getMyQueryList(param.get("formType"));

		String condition = param.get("condition");// 查询条件
		String value = param.get("data");
		// If decoding fails, the raw value stays in use as the search text and the error is only
		// logged.
		if (Strings.isNotBlank(value)) {
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LOGGER.error("getQueryList4Tree转码错误"
						+ String.valueOf(param.get("data")));
			}
		}
		List<FormTreeNode> nodes = new ArrayList<>();

		FormTreeNode rootNode = new FormTreeNode();
		// Only the exact string "6,8,9" selects the document root; any other value, such as "6,8"
		// or a blank, gives the form root.
		if (Strings.isNotBlank(param.get("formType"))
				&& param.get("formType").equals("6,8,9")) {
			rootNode.setId(ModuleType.edoc.getKey() + "");
			rootNode.setName(ResourceUtil.getString("form.formgovdocquery.label"));
		} else {
			rootNode.setId(ModuleType.form.getKey() + "");
			rootNode.setName(ResourceUtil.getString("form.formquery.label"));
		}
		nodes.add(rootNode);

		// Passed to filterQueryNode, which then keeps only categories whose name contains this
		// category's name.
		String templateCategoryId = param.get("templateCategoryId");// 业务类型
		Map<String, CtpTemplateCategory> catgMap = new LinkedHashMap<>();

		List<CtpTemplateCategory> categoryList = new ArrayList<>();

		for (Map<String, Object> m : authMap) {
			String catgIdStr = String.valueOf(m.get("categoryId"));
			String queryName = (String) m.get("queryName");
			CtpTemplateCategory category = this.filterQueryNode(catgIdStr,
					queryName, condition, value, templateCategoryId);
			if (category == null)
				continue;

			// One entry is added per accepted row, so a category with three queries appears three
			// times; the name-keyed map below removes the repeats.
			categoryList.add(category);
			boolean flag = true;
			if (!flag) {
				continue;
			}

			FormTreeNode node = new FormTreeNode();
			node.setId(String.valueOf(m.get("queryId")));
			node.setName(queryName);
			node.setType("query");
			node.setValue(node.getId());
			node.setCanSelect(true);
			node.setParentId(category.getName());
			nodes.add(node);

		}
		// 对类型分组进行排序规则：分组排序 》 分组创建时间
		Collections.sort(categoryList, new Comparator<CtpTemplateCategory>() {
			@Override
			public int compare(CtpTemplateCategory o1,
					CtpTemplateCategory o2) {
				int sort1 = (o1.getSort() == null ? 0 : o1.getSort());
				int sort2 = (o2.getSort() == null ? 0 : o2.getSort());
				if (sort1 == sort2 && o1.getCreateDate() != null
						&& o2.getCreateDate() != null) {
					long o1Date = o1.getCreateDate().getTime();
					long o2Date = o2.getCreateDate().getTime();
					return o1Date < o2Date ? -1 : (o1Date == o2Date ? 0 : 1);
				} else if (sort1 == sort2 && o1.getCreateDate() == null
						&& o2.getCreateDate() != null) {
					return -1;
				} else if (sort1 == sort2 && o1.getCreateDate() != null
						&& o2.getCreateDate() == null) {
					return 1;
				} else {
					return sort1 < sort2 ? -1 : (sort1 == sort2 ? 0 : 1);
				}
			}
		});
		// Keeps one category per name. An entry already owned by the current account is never
		// replaced. An entry from another account is removed and re-added, which moves that name
		// to the end of the insertion order. An entry with a null account is overwritten in place.
		if (Strings.isNotEmpty(categoryList)) {
			for (CtpTemplateCategory category : categoryList) {
				String categoryName = category.getName();
				CtpTemplateCategory tempCategory = catgMap.get(categoryName);
				if (tempCategory != null
						&& tempCategory.getOrgAccountId() != null
						&& tempCategory.getOrgAccountId().longValue() == AppContext
								.currentAccountId()) {
					continue;
				}
				if (tempCategory != null
						&& tempCategory.getOrgAccountId() != null
						&& tempCategory.getOrgAccountId().longValue() != AppContext
								.currentAccountId()) {// 根据业务对类型进行排重，检查是否为当前的单位优先
					catgMap.remove(categoryName);
				}
				catgMap.put(categoryName, category);
			}
		}
		// The category nodes are built from catgMap, whose insertion order comes from the sort
		// above.
		TreeNodeUtil.getTreeNode4Catg(catgMap, rootNode, nodes, "", catgMap);

		return nodes;
	}


	/**
	 * Rows come from the module authorizations of the user's domain ids for the Query module type
	 * and the given form types. They are de-duplicated by queryId, keeping the first row, and rows
	 * whose query is not in the form cache are dropped.
	 */
	@Override
	public List<Map<String, Object>> getMyQueryList(String formTypes)
			throws BusinessException {
		List<Long> list = FormService.getUserDomainIDs(null);
		List<Map<String, Object>> authMap = formAuthModuleDAO
				.selectModuleAuthByOrg(list,
						Enums.FormModuleAuthModuleType.Query.getKey(),
						formTypes);
		List<Map<String, Object>> returnList = new ArrayList<>();

		Set<Object> set = new HashSet<>();
		Iterator<Map<String, Object>> item = authMap.iterator();

		while (item.hasNext()) {
			Map<String, Object> obj = item.next();
			// The id is recorded before the null check, so a null queryId is stored once and every
			// row carrying it is skipped.
			if (set.contains(obj.get("queryId"))) {
				continue;
			}
			set.add(obj.get("queryId"));
			if (obj.get("queryId") == null) {
				continue;
			}
			// The id is read through toString, so a numeric or text value both work; non-numeric
			// text throws NumberFormatException.
			Long queryId = Long.valueOf(obj.get("queryId").toString());
			FormQueryBean queryBean = formCacheManager.getQuery(queryId);
			if (queryBean == null) {
				continue;
			}
			// The name is written into the DAO's row map itself, and that same map is returned.
			obj.put("queryName", queryBean.getName());
			returnList.add(obj);
		}
		return returnList;
	}


	/**
	 * Same filtering and naming as getMyQueryList, but authorizations are selected by one account
	 * id instead of the current user's domain ids.
	 */
	@Override
	public List<Map<String, Object>> getAccountQueryList(Long accountId,
			String formTypes) throws BusinessException {
		List<Map<String, Object>> authMap = formAuthModuleDAO
				.selectModuleAuthByAccount(accountId,
						Enums.FormModuleAuthModuleType.Query.getKey(),
						formTypes);

		List<Map<String, Object>> returnList = new ArrayList<>();

		Set<Object> set = new HashSet<>();
		Iterator<Map<String, Object>> item = authMap.iterator();
		while (item.hasNext()) {
			Map<String, Object> obj = item.next();
			if (set.contains(obj.get("queryId"))) {
				continue;
			}
			set.add(obj.get("queryId"));
			if (obj.get("queryId") == null) {
				continue;
			}
			Long queryId = Long.valueOf(obj.get("queryId").toString());
			FormQueryBean queryBean = formCacheManager.getQuery(queryId);
			if (queryBean == null) {
				continue;
			}
			obj.put("queryName", queryBean.getName());
			returnList.add(obj);
		}

		return returnList;
	}

	/**
	 * 获取我的查询分类和查询名称树形结构
	 * 
	 * @param param
	 *            参数
	 * @return List
	 * @throws BusinessException
	 */
	@Override
	public List<FormTreeNode> getMyQueryList4Tree(Map<String, String> param)
			throws BusinessException {
		String rootId = ModuleType.form.getKey() + "";
		List<Long> list = FormService.getUserDomainIDs(null);
		// Plan type 1 is the type saveMyQuery writes, so these are the user's saved personal
		// plans.
		List<Map<String, Object>> authMap = formQueryPlanDAO.selectQueryPlan4User(
				AppContext.currentUserId(), 1,
				list , param.get("formType"));

		// 同一查询可能对应多个方案，查询节点需要排重
		Set<String> querys = new HashSet<>();

		String condition = param.get("condition");// 查询条件
		String value = param.get("data");
		if (Strings.isNotBlank(value)) {
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LOGGER.error("UnsupportedEncodingException", e);
			}
		}

		List<FormTreeNode> nodes = new ArrayList<>();
		// With no plans, an empty list is returned with no root node; the decoding above has no
		// effect in that case.
		if (authMap.size() == 0) {
			return nodes;
		}

		FormTreeNode rootNode = new FormTreeNode();
		rootNode.setId(rootId);
		rootNode.setName(ResourceUtil.getString("form.query.myplan"));

		Map<String, CtpTemplateCategory> catgMap = new HashMap<>();

		for (Map<String, Object> m : authMap) {
			String catgIdStr = String.valueOf(m.get("categoryId"));
			String queryName = String.valueOf(m.get("planName"));
			// A null business category turns off that filter; a "queryName" search here is matched
			// against the plan name.
			CtpTemplateCategory category = this.filterQueryNode(catgIdStr,
					queryName, condition, value, null);
			if (category == null)
				continue;
			FormQueryBean queryBean = formCacheManager.getQuery(
					Long.parseLong(String.valueOf(m.get("queryId"))));
			if (queryBean == null)
				continue;
			// A plain HashMap, so category order is not sorted here, unlike getQueryList4Tree.
			catgMap.put(category.getName(), category);

			FormTreeNode node = new FormTreeNode();
			node.setId(String.valueOf(m.get("id")));
			node.setName(queryName);
			// Three levels result: a plan node's parent is its query id, and the query node's
			// parent is the category name.
			node.setParentId(String.valueOf(m.get("queryId")));
			node.setType("query");

			nodes.add(node);

			String queryId = String.valueOf(m.get("queryId"));
			// One query can own several plans, so its node is added only for the first plan seen.
			if (!querys.contains(queryId)) {
				querys.add(queryId);
				FormTreeNode queryNode = new FormTreeNode();
				queryNode.setId(queryId);
				queryNode.setName(queryBean.getName());
				queryNode.setParentId(category.getName());
				nodes.add(queryNode);
			}
		}

		TreeNodeUtil.getTreeNode4Catg(catgMap, rootNode, nodes, "", catgMap);
		// The root is appended last, and only when the list is non-empty after the category step.
		if (nodes.size() > 0) {
			nodes.add(rootNode);
		}

		return nodes;
	}

	/**
	 * 过滤查询项
	 * 
	 * @param cagtId
	 * @param queryName
	 * @param conditionType
	 * @param conditionValue
	 * @param catgId4BizMap
	 * @throws BusinessException
	 * @return 通过过滤的分类，否则为null
	 */
	private CtpTemplateCategory filterQueryNode(String cagtId, String queryName,
			String conditionType, String conditionValue, String catgId4BizMap)
			throws BusinessException {
		// Search filtering applies only when both the condition type and its value are non-blank.
		boolean isSearch = Strings.isNotBlank(conditionType)
				&& Strings.isNotBlank(conditionValue);

		if (StringUtil.checkNull(cagtId)) {
			return null;
		}
		// Long.valueOf throws NumberFormatException for a non-numeric id.
		Long catgId = Long.valueOf(cagtId);
		CtpTemplateCategory category = templateManager
				.getCtpTemplateCategory(catgId);
		if (category == null) {
			return null;
		}

		// 按业务类型进行过滤
		if (Strings.isNotBlank(catgId4BizMap)) {
			CtpTemplateCategory categoryBizMap = templateManager
					.getCtpTemplateCategory(Long.valueOf(catgId4BizMap));
			// Matching is by substring: business category "HR" keeps a category named "HR Forms",
			// and an unknown business category id rejects every row.
			if (categoryBizMap == null
					|| !category.getName().contains(categoryBizMap.getName()))
				return null;
		}

		// 当有检索条件时,进行过滤
		if (isSearch) {
			// Any other condition type matches everything; both checks use case-sensitive
			// contains.
			if ("queryName".equals(conditionType)) {
				if (!queryName.contains(conditionValue)) {
					return null;
				}
			}
			if ("categoryName".equals(conditionType)) {
				if (!category.getName().contains(conditionValue)) {
					return null;
				}
			}
		}
		return category;
	}

	/**
	 * 设置查询页面数据展示项
	 * 
	 * @param formQueryBean
	 * @return 查询页面展示项
	 * @throws BusinessException
	 */
	@Override
	public Map<String, Object> setShowField(FormQueryBean formQueryBean)
			throws BusinessException {
		Map<String, Object> map = new HashMap<>();
		// For a personal query, "showFields" holds the underlying query's full field list; the
		// "currentShowFields" keys always come from this bean's own list.
		if (formQueryBean.isMyQuery()) {
			FormUtil.setMapList4SimpleObject("showFields", "showFieldNames",
					formQueryBean.getQueryBean().getShowFieldList(),
					map, formQueryBean.getFormBean());
		} else {
			FormUtil.setMapList4SimpleObject("showFields", "showFieldNames",
					formQueryBean.getShowFieldList(),
					map, formQueryBean.getFormBean());
		}
		FormUtil.setMapList4SimpleObject("currentShowFields",
				"currentShowFieldNames",
				formQueryBean.getShowFieldList(), map,
				formQueryBean.getFormBean());
		FormUtil.setMapList4SimpleObject("orderByNameList",
				"orderByShowList",
				formQueryBean.getOrderByList(),
				map, formQueryBean.getFormBean());
		// Filled from the same order list as orderByNameList, so the page gets a second copy under
		// separate keys.
		FormUtil.setMapList4SimpleObject("oldOrderByNameList",
				"oldOrderByShowList",
				formQueryBean.getOrderByList(),
				map, formQueryBean.getFormBean());
		return map;
	}

	/**
	 * 我的查询页面数据展示
	 * 
	 * @param fi
	 *            页面分页查询参数对象
	 * @param par
	 *            页面传输参数
	 * @return FlipInfo
	 * @throws BusinessException
	 */

	@Override
	public FlipInfo getQueryResult(FlipInfo fi, Map<String, Object> par)
			throws BusinessException {
		// Normal page display: no download record and no export formatting.
		return getQueryResult(fi, par, false);
	}

	/**
	 * par.queryInfo is JSON with baseInfo, show, userFastCon, userCondition and stateCon. The
	 * WHERE string is built in this order: user or fast-query part, then the system condition
	 * joined with "and", then the workflow-state filter for flow-based form types. After that come
	 * null-handling and enum rewrites, the paged select, and display formatting of the returned
	 * rows.
	 */
	@Override
	public FlipInfo getQueryResult(FlipInfo fi, Map<String, Object> par,
			boolean isExcelExport) throws BusinessException {
		@SuppressWarnings("unchecked")
		Map<String, Object> params = (Map<String, Object>) JSONUtil
				.parseJSONString((String) par.get("queryInfo"));
		// The raw JSON from the thread context is logged to help trace which request sent unusable
		// queryInfo.
		if (params == null) {
			LOGGER.info(String.valueOf(AppContext
					.getThreadContext("THREAD_CONTEXT_JSONSTR_KEY")));

			throw new BusinessException("getQueryResult param is null!");
		}
		Map<String, Object> baseInfo = (Map<String, Object>) params
				.get("baseInfo");
		Map<String, Object> show = (Map<String, Object>) params.get("show");
		Object userFastConObj = params.get("userFastCon");
		// Values that are not lists, including missing keys, become null.
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> userFastCon =
				(userFastConObj instanceof List) ? (List<Map<String, Object>>) userFastConObj
				: null;
		Object userConditionObj = params.get("userCondition");
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> userCondition =
				(userConditionObj instanceof List) ? (List<Map<String, Object>>) userConditionObj
				: null;
		Map<String, Object> stateCon = (Map<String, Object>) params
				.get("stateCon");

		String type = baseInfo.get("type").toString();
		Long id = Long.parseLong(baseInfo.get("queryId").toString());

		FormBean form = null;
		FormQueryBean formQueryBean = null;

		// For "query" and "drQuery", queryId is a query id; for any other type, it is a personal
		// plan id, and the plan's queryId is used.
		if ("query".equals(type) || "drQuery".equals(type)) {
			formQueryBean = formCacheManager.getQuery(id);
			form = formQueryBean.getFormBean();
		} else {
			FormQueryPlan temFormQueryPlan = formQueryPlanDAO
					.selectFormQueryPlanById(id);
			formQueryBean = formCacheManager.getQuery(temFormQueryPlan
					.getQueryId());
			form = formQueryBean.getFormBean();
		}
		// The download record is written before the data is queried.
		if (isExcelExport) { // 为下载报表增加一条日志记录
			this.formManager.addDownlaodRecord(form.getId(),
					formQueryBean.getId(), AppContext.currentUserId());
		}
		String orderName = (show.get("orderByNameList") == null) ? "" : show
				.get("orderByNameList").toString();
		String orderValue = (show.get("orderByShowList") == null) ? "" : show
				.get("orderByShowList").toString();
		// Names and labels are paired by position. Only the last character of each label is used,
		// looked up as an OrderByValue symbol and stored as that value's key. The lookup runs
		// before the blank-name check, and the LinkedHashMap keeps column priority in page order.
		Map<String, String> orderBy = null;
		if (!Strings.isBlank(orderName)) {
			orderBy = new LinkedHashMap<>();
			String[] name = orderName.split(",");
			String[] value = orderValue.split(",");

			for (int i = 0; i < name.length; i++) {
				String va = SimpleObjectBean.OrderByValue
						.getEnumBySymbol(
								value[i].substring(value[i].length() - 1))
						.getKey();
				if (Strings.isNotBlank(name[i])) {
					orderBy.put(name[i], va);
				}
			}
		}
		StringBuffer whereStrSb = new StringBuffer();
		List param = new ArrayList<>();
		// Fast query: page inputs are keyed "[fieldName]" (a null value becomes ""), and the
		// query's stored user condition formula is evaluated with them. Other modes convert the
		// page's own condition rows with QueryUtil.getSQLStr2. Both return the SQL as element 0
		// and bound parameters as element 1.
		if ("1".equals(baseInfo.get("queryModuleType").toString())) {// 表单快速查询
			Map<String, String> m = new HashMap<>();

			if (userFastCon != null) {
				for (Map<String, Object> mo : userFastCon) {
					m.put("[" + mo.get("user_fieldName").toString() + "]",
							(String) Strings.escapeNULL(mo.get("fieldValue"),
									""));
				}
			}
			if (formQueryBean.getUserCondition() != null) {
				Object[] o = FormUtil.getSQLByFormula(
						formQueryBean.getUserCondition(), m,
						formQueryBean.getUserFieldList());
				// The parameter list is replaced, not appended to, so its order matches the
				// placeholders of this SQL alone.
				param = (List) o[1];
				String sql = String.valueOf(o[0]);

				if (!StringUtil.checkNull(sql)) {
					whereStrSb.append(" ( " + sql + " ) ");
				}
			}
		} else {
			Object[] o = QueryUtil.getSQLStr2(userCondition, form,
					false);
			param = (List) o[1];
			String sql = String.valueOf(o[0]);

			if (!StringUtil.checkNull(sql)) {
				whereStrSb.append(" ( " + sql + " ) ");
			}
		}

		// The system condition is joined with " and " only when a user part exists; otherwise the
		// else branch uses it alone, or adds nothing.
		if (Strings.isNotBlank(whereStrSb.toString())
				&& formQueryBean.getSystemCondition() != null) {
			String condition = formQueryBean.getSystemCondition()
					.getExecuteFormulaForSQL();
			// 系统条件为"字段 = 'yyyy-MM-dd HH:mm'"时只比较日期的年月日,
			// 否则returnSql为空,使用原有条件
			String returnSql = "";
			// A condition of the form "column = 'yyyy-MM-dd HH:mm'" is rewritten to compare only
			// the date part. For example, on a MySQL-style database, the right side becomes
			// 'yyyy-MM-dd' and the left becomes DATE_FORMAT(column,'%Y-%m-%d'). Only the text
			// before the first "=" and the segment after it are used. A compound formula like "a =
			// x and b = y" leaves a right side that fails the pattern, so the original formula is
			// kept.
			if (condition.indexOf("=") > -1) {
				String[] carr = condition.split("=");
				// A left side ending in <, > or ! means the operator is <=, >= or !=, which are
				// left unchanged.
				if (carr != null && carr.length > 1
						&& !carr[0].trim().matches(".*[<>!]$")) {
					StringBuilder dateFormat = new StringBuilder();
					// oracle、dm dbms
					if ("oracle".equals(JDBCAgent.getDBType())
							|| "dm dbms".equals(JDBCAgent.getDBType())) {
						dateFormat.append("TO_CHAR(").append(carr[0])
								.append(",'yyyy-MM-dd')");
					} else if (JDBCAgent.getDBType().indexOf("server") != -1) {
						dateFormat.append("CONVERT(varchar(100), ")
								.append(carr[0]).append(", 23)");
					}else if ("postgresql".equals(JDBCAgent.getDBType())) {
						dateFormat.append("TO_CHAR(").append(carr[0])
								.append(",'YYYY-MM-DD')");
					} else {
						dateFormat.append("DATE_FORMAT(").append(carr[0])
								.append(",'%Y-%m-%d')");
					}
					// 去掉单引号后判断是否为 yyyy-MM-dd HH:mm 格式
					String tempCarr = carr[1].trim().replaceAll("'", "");
					// The quotes are stripped first, so both 'yyyy-MM-dd HH:mm' and the unquoted
					// form match; seconds or other formats do not.
					if (tempCarr.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
						// 截取"="后面的日期字符串
						carr[1] = tempCarr.indexOf(" ") > -1 ? tempCarr
								.substring(0, tempCarr.indexOf(" ")) : tempCarr;
						returnSql = dateFormat.toString() + " = '" + carr[1] + "'";
					}
				}
			}
			whereStrSb.append(" and ").append("(" + ("".equals(returnSql) ? formQueryBean.getSystemCondition().getExecuteFormulaForSQL() : returnSql) + ") ");
		} else {
			whereStrSb.append(formQueryBean.getSystemCondition() == null ? ""
					: "(" + formQueryBean.getSystemCondition()
							.getExecuteFormulaForSQL() + ")");
		}

		// Workflow-state SQL built from the page's stateCon is added only for process, plan and
		// the three government-document form types.
		if (Enums.FormType.processesForm.getKey() == form.getFormType()
				|| Enums.FormType.planForm.getKey() == form.getFormType()
				|| Enums.FormType.govDocSendForm.getKey() == form.getFormType()
				|| Enums.FormType.govDocReceiveForm.getKey() == form
						.getFormType()
				|| Enums.FormType.govDocSignForm.getKey() == form.getFormType()) {
			whereStrSb
					.append(
							Strings.isNotBlank(whereStrSb.toString()) ? " and "
									: "").append(
							FormUtil.getStateSQLStr(stateCon));
		}
		// The null handling and enum comparison rewrites run after every clause is in place, so
		// they also see the state filter.
		String whereSb = FormUtil
				.changeAndAddNullWhereSql(whereStrSb.toString());
		whereSb = FormUtil.changeEnumFieldsCompare(form, whereSb);

		// The selected columns come from the page's comma-separated currentShowFields, and fi is
		// replaced by the DAO's result.
		fi = formDataDAO.selectFormData4Query(form, fi,
				StringUtil.split(show.get("currentShowFields").toString(), ","),
				FormulaUtil.procReplaceNull(whereSb), orderBy, param);

		List<Map<String, Object>> formDataList = fi.getData();

		// Display values are written into the returned rows in place, with the export flag
		// deciding the formatting.
		FormUtil.setShowValueList(form, formQueryBean.getRightStr(),
				formDataList, isExcelExport, false);

		return fi;
	}

	/**
	 * 查询关联流程页面数据展示
	 * 
	 * @param fi
	 * @param params
	 *            页面传输参数集
	 * @return FlipInfo
	 * @throws BusinessException
	 * @throws SQLException
	 */
	@Override
	public FlipInfo getFormQueryResultInColl(FlipInfo fi,
			Map<String, Object> params) throws BusinessException, SQLException {

		// Here "id" is always a query id, and ordering comes from the query's saved order list
		// rather than the page.
		Long id = Long.parseLong(params.get("id").toString());

		FormQueryBean formQueryBean = formCacheManager.getQuery(id);

		FormBean form = formQueryBean.getFormBean();

		Map<String, String> orderBy = null;
		List<SimpleObjectBean> orderList = formQueryBean.getOrderByList();
		if (orderList != null && !orderList.isEmpty()) {
			orderBy = new LinkedHashMap<>();
			for (int i = 0; i < orderList.size(); i++) {
				SimpleObjectBean o = orderList.get(i);
				if (Strings.isNotBlank(o.getName())) {
					orderBy.put(o.getName(), o.getValue());
				}
			}
		}

		String whereSb = "";
		List param = new ArrayList<>();

		// 当前表单的查询条件需要走流程数据
		if (formQueryBean.getSystemCondition() != null) {
			Long dataId = Long.parseLong(params.get("formMasterId").toString());
			FormDataMasterBean cacheMasterData = formManager
					.getSessioMasterDataBean(dataId);

			if (cacheMasterData == null) {
				cacheMasterData = formManager.getDataMasterBeanById(dataId,
						form, null);
			}
			Map<String, Object> masterDataMap = null;
			if (cacheMasterData == null) {
				throw new BusinessException("相关流程查询依据数据不存在，查询失败！");
			} else {
				masterDataMap = cacheMasterData.getRowData();
			}
			// 默认的数据查询
			FormFormulaBean systemCondition = null;
			// A clone is passed on so that preDealFlowCondition never receives the cached query's
			// own formula object.
			try {
				systemCondition = (FormFormulaBean) formQueryBean
						.getSystemCondition().clone();
			} catch (CloneNotSupportedException e) {
				throw new BusinessException("对象克隆失败!");
			}

			Object[] o = FormUtil.preDealFlowCondition(form, masterDataMap,
					systemCondition, false);
			param = (List) o[1];
			String sql = String.valueOf(o[0]);

			if (!StringUtil.checkNull(sql)) {
				whereSb = "(" + sql + ")";
			}
		}

		// 表单的查询条件
		if (formQueryBean.getUserCondition() != null) {
			// The user condition is evaluated with no inputs, since this view has no page fields.
			Map<String, String> m = new HashMap<>();

			Object[] o = FormUtil.getSQLByFormula(
					formQueryBean.getUserCondition(), m,
					formQueryBean.getUserFieldList());
			// The user parameters are appended after the system ones, matching the order of the
			// two SQL parts.
			param.addAll((List) o[1]);

			String sql = String.valueOf(o[0]);

			if (!StringUtil.checkNull(sql)) {
				if (Strings.isNotBlank(whereSb)) {
					whereSb += " and";
				}
				whereSb += " ( " + sql + " ) ";
			}
		}
		whereSb = FormUtil.changeAndAddNullWhereSql(whereSb);

		whereSb = FormUtil.changeEnumFieldsCompare(form, whereSb);

		List<SimpleObjectBean> showFieldList = formQueryBean.getShowFieldList();

		String[] showFields = new String[showFieldList.size()];
		if (showFieldList != null && !showFieldList.isEmpty()) {
			for (int i = 0; i < showFieldList.size(); i++) {
				showFields[i] = showFieldList.get(i).getName();
			}
		}
		// 按流程状态过滤数据
		Map<String, Object> stateMap = new HashMap<>();
		stateMap.put("state1", "1");
		stateMap.put("state2", "2");
		stateMap.put("state3", "3");
		stateMap.put("finishedflag0", "0");
		stateMap.put("finishedflag1", "1");
		stateMap.put("finishedflag3", "3");

		// A blank WHERE gets "1 = 1 and" so the state clause can follow. Unlike getQueryResult,
		// the state clause is added after the null and enum rewrites.
		whereSb = (Strings.isBlank(whereSb) ? " 1 = 1 and " : whereSb + " and ")
				+ FormUtil.getStateSQLStr(stateMap);
		fi = formDataDAO.selectFormData4Query(form, fi, showFields,
				FormulaUtil.procReplaceNull(whereSb), orderBy, param);

		List<Map<String, Object>> formDataList = fi.getData();

		FormUtil.setShowValueList(form, formQueryBean.getRightStr(),
				formDataList, false);

		return fi;
	}

	/**
	 * 保存我的查询
	 * 
	 * @param baseInfo
	 * @param myQueryTable
	 * @param showCol
	 * @param allStatus
	 *            查询项页面默认保留
	 * @throws BusinessException
	 */
	@Override
	public void saveMyQuery(Map<String, String> baseInfo,
			Map<String, String> myQueryTable,
			List<Map<String, Object>> condition, Map<String, String> showCol,
			Map<String, String> allStatus) throws BusinessException {
		// A fresh plan with a new id is saved unless the request opened an existing plan and set
		// sameName to "1". In that case the loaded plan, with its own id, is filled with the new
		// values.
		String type = baseInfo.get("type").toString();
		Long id = Long.parseLong(baseInfo.get("queryId").toString());

		FormBean form = null;
		FormQueryBean formQueryBean = null;
		FormQueryPlan formQueryPlan = new FormQueryPlan();
		formQueryPlan.setId(UUIDLong.longUUID());

		if ("query".equals(type) || "drQuery".equals(type)) {
			formQueryBean = formCacheManager.getQuery(id);
			form = formQueryBean.getFormBean();
		} else {
			FormQueryPlan temFormQueryPlan = formQueryPlanDAO
					.selectFormQueryPlanById(id);
			formQueryBean = formCacheManager.getQuery(temFormQueryPlan
					.getQueryId());
			form = formQueryBean.getFormBean();

			if (myQueryTable.get("sameName") != null
					&& "1".equals(myQueryTable.get("sameName"))) {// 如果同名则覆盖原方案
				formQueryPlan = temFormQueryPlan;
			}
		}

		formQueryPlan.setFormId(form.getId());
		formQueryPlan.setPlanName(myQueryTable.get("myquery"));
		// Type 1 is the plan type that getMyQueryList4Tree and listMyQuery select.
		formQueryPlan.setPlanType(1);
		formQueryPlan.setQueryId(formQueryBean.getId());
		formQueryPlan.setQueryName(formQueryBean.getName());
		formQueryPlan.setUserDefineHtml(myQueryTable.get("myConditionHtml"));
		formQueryPlan.setUserId(AppContext.currentUserId());
		// The showCol keys are the same names setShowField produces for the page.
		formQueryPlan.setPlanDefine(this.setPlanDefineStr(
				showCol.get("currentShowFields"),
				showCol.get("currentShowFieldNames"),
				showCol.get("orderByNameList"), showCol.get("orderByShowList"),
				condition, allStatus));
		formQueryPlan.setVersion("5.0");
		formQueryPlanDAO.saveFormQueryPlan(formQueryPlan);
	}

	/**
	 * 根据我的查询方案构造查询对象
	 * 
	 * @param myQueryId
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public FormQueryBean toFormQueryBean(long myQueryId)
			throws BusinessException {
		// Returns null when no plan has this id.
		FormQueryPlan fqp = formQueryPlanDAO.selectFormQueryPlanById(myQueryId);
		if (fqp == null) {
			return null;
		}
		return new FormQueryBean(fqp);
	}

	/**
	 * 删除我的查询
	 * 
	 * @param myQueryId
	 * @return success
	 * @throws BusinessException
	 */
	@Override
	public String deleteMyQuery(long myQueryId) throws BusinessException {
		// Formulas stored under the plan id as module id are deleted along with the plan;
		// "success" is returned whatever the DAO calls do, unless they throw.
		formQueryPlanDAO.deleteQuery(myQueryId);
		formulaDAO.deleteByModuleId(Long.valueOf(myQueryId));
		return "success";
	}

	/**
	 * 封装存储结果<br>
	 * 
	 * @param showName
	 *            ：显示项ID
	 * @param showValue
	 *            ：显示项名
	 * @param orderName
	 *            ：排序项
	 * @param orderValue
	 *            ：排序值
	 * @param condition
	 *            ：查询条件
	 * @return
	 * @throws BusinessException
	 *             exception
	 */
	private String setPlanDefineStr(String showName, String showValue,
			String orderName, String orderValue,
			List<Map<String, Object>> condition, Map<String, String> allStatus)
			throws BusinessException {
		// Output layout: <userDefine>, then optional ShowFieldList, OrderByList and status blocks,
		// each left out when empty, then an always-present _xmlObj CDATA holding the
		// XMLCoder-encoded condition list.
		List<SimpleObjectBean> orderByList = FormUtil.getSimpleObjectList(
				SimpleObjectBean.ColumnType.OrderBy.getKey(), orderName,
				orderValue);
		List<SimpleObjectBean> showFieldList = FormUtil.getSimpleObjectList(
				SimpleObjectBean.ColumnType.ShowField.getKey(), showName,
				showValue);

		StringBuilder fbuilder = new StringBuilder();
		fbuilder.append("<userDefine>\r\n");
		if (showFieldList != null && !showFieldList.isEmpty()) {

			fbuilder.append(StringUtils.space(0)).append("<")
					.append("ShowFieldList").append(" >\r\n");

			for (SimpleObjectBean objectBean : showFieldList) {
				fbuilder.append(objectBean.getXmlString(4));
			}
			fbuilder.append(StringUtils.space(0)).append("</")
					.append("ShowFieldList").append(">\r\n");
		}

		if (orderByList != null && !orderByList.isEmpty()) {

			fbuilder.append(StringUtils.space(0)).append("<")
					.append("OrderByList").append(" >\r\n");
			for (SimpleObjectBean objectBean : orderByList) {
				fbuilder.append(objectBean.getXmlString(4));
			}
			fbuilder.append(StringUtils.space(0)).append("</")
					.append("OrderByList").append(">\r\n");
		}
		if (allStatus != null && !allStatus.isEmpty()) {
			fbuilder.append(StringUtils.space(0)).append("<").append("status")
					.append(" >\r\n");
			// The status block holds Map.toString output such as "{k1=v1, k2=v2}", not XML
			// elements.
			fbuilder.append(allStatus.toString());
			fbuilder.append(StringUtils.space(0)).append("</").append("status")
					.append(">\r\n");
		}

		fbuilder.append("<_xmlObj><![CDATA[" + XMLCoder.encoder(condition)
				+ "]]></_xmlObj>");
		fbuilder.append("\r\n</userDefine>");
		return fbuilder.toString();
	}

	/**
	 * 获取当前用户的我的查询方案
	 */
	@Override
	public List<FormQueryBean> listMyQuery() throws BusinessException {
		// Uses every FormType value, so plans of all form types are returned.
		return listMyQuery(Arrays.asList(Enums.FormType.values()));
	}

	/**
	 * Plans of type 1 owned by the current user are selected for the given form types and the
	 * user's ids from six org types. They are de-duplicated by plan id, keeping the first
	 * occurrence in DAO order, and each one is wrapped as a FormQueryBean.
	 */
	@Override
	public List<FormQueryBean> listMyQuery(List<Enums.FormType> formType)
			throws BusinessException {
		String[] orgType= {Enums.FormModuleAuthOrgType.Account.getText(),
					   Enums.FormModuleAuthOrgType.Member.getText(),
					   Enums.FormModuleAuthOrgType.Department.getText(),
					   Enums.FormModuleAuthOrgType.Level.getText(),
					   Enums.FormModuleAuthOrgType.Post.getText(),
					   Enums.FormModuleAuthOrgType.Team.getText()};
		List<Long> orgId = orgManager.getUserDomainIDs(AppContext.currentUserId(), orgType);
		List<FormQueryBean> beans = new ArrayList<>();
		List<FormQueryPlan> plans = formQueryPlanDAO.selectOwnerQueryPlan(
				AppContext.currentUserId(), 1, formType, orgId);
		List<FormQueryPlan> newPlans = new ArrayList<>();
		List<Long> ids = new ArrayList<>();
		for (FormQueryPlan formQueryPlan : plans) {
			if (!ids.contains(formQueryPlan.getId())) {
				ids.add(formQueryPlan.getId());
				newPlans.add(formQueryPlan);
			}
		}
		for (FormQueryPlan formQueryPlan : newPlans) {
			FormQueryBean queryBean = new FormQueryBean(formQueryPlan);
			beans.add(queryBean);
		}
		return beans;
	}


	/**
	 * Walks the Query module authorizations for the user's ids from six org types; authorizations
	 * whose form or query cannot be found are skipped.
	 */
	@Override
	public List<FormQueryBean> listQuery() throws BusinessException {
		String[] orgType= {Enums.FormModuleAuthOrgType.Account.getText(),
						   Enums.FormModuleAuthOrgType.Member.getText(),
						   Enums.FormModuleAuthOrgType.Department.getText(),
						   Enums.FormModuleAuthOrgType.Level.getText(),
						   Enums.FormModuleAuthOrgType.Post.getText(),
						   Enums.FormModuleAuthOrgType.Team.getText()};
		List<Long> list  = orgManager.getUserDomainIDs(AppContext.currentUserId(), orgType);
		List<FormModuleAuth> ids = formAuthModuleDAO
				.selectModuleAuthByOrgList(
						Enums.FormModuleAuthModuleType.Query, list );
		List<FormQueryBean> beans = new ArrayList<>();
		for (FormModuleAuth formModuleAuth : ids) {
			FormBean formbean = formManager.getForm(formModuleAuth.getFormId());
			if (formbean != null) {
				FormQueryBean queryBean = formbean
						.getFormQueryBean(formModuleAuth.getModuleId().longValue());
				if (queryBean != null) {
					beans.add(queryBean);
				}
			}
		}
		return beans;
	}

	
	/**
	 * Runs a saved query with no page input: show fields, order and conditions all come from the
	 * bean. The show-field array stays null when the bean has none. The same fi object passed in
	 * is returned after the select and display formatting.
	 */
	private FlipInfo getQueryResult(FlipInfo fi, FormQueryBean formQueryBean)
			throws BusinessException {
		String[] showField = null;
		List<SimpleObjectBean> showFieldList = formQueryBean.getShowFieldList();

		if (!CollectionUtils.isEmpty(showFieldList)) {
			showField = new String[showFieldList.size()];
			int size = showFieldList.size();
			for (int i = 0; i < size; i++) {
				showField[i] = showFieldList.get(i).getName();
			}
		}

		// 排序
		Map<String, String> orderBy = new LinkedHashMap<>();
		List<SimpleObjectBean> orderByList = formQueryBean.getOrderByList();
		if (!CollectionUtils.isEmpty(orderByList)) {
			for (SimpleObjectBean bean : orderByList) {
				if (Strings.isNotBlank(bean.getName())) {
					orderBy.put(bean.getName(), bean.getValue());
				}
			}
		}

		// 查询SQL以及参数
		Object[] obj = formDataManager.getCondicitonSQLStr(formQueryBean);
		// 可以获取到的查询的参数集合
		String whereSql = (String) obj[0];
		// Element 1 holds the bound parameters for the placeholders in element 0.
		List param = (List) obj[1];
		FormBean formBean = formQueryBean.getFormBean();

		// 计划表单按状态过滤数据
		if (Enums.FormType.planForm.getKey() == formBean.getFormType()) {
			Map<String, Object> par = new HashMap<>();
			par.put("ratifyflag2", "2");
			par.put("ratifyflag1", "1");
			par.put("finishedflag3", "3");
			par.put("state0", null);
			par.put("ratifyflag0", "0");
			par.put("finishedflag1", "1");
			par.put("finishedflag0", "0");
			par.put("state2", "2");
			par.put("state1", "1");
			par.put("state3", "3");
			whereSql = whereSql
					+ (Strings.isNotBlank(whereSql) ? " and " : "")
					+ FormUtil.getStateSQLStr(par);
		}

		// This local lookup from the application context shadows the injected formDataDAO field
		// for this method.
		FormDataDAO formDataDAO = (FormDataDAO) AppContext.getBean("formDataDAO");
		formDataDAO.selectFormData4Query(formBean, fi, showField,
				FormUtil.changeAndAddNullWhereSql(whereSql), orderBy, param);

		// 展示设置
		List<Map<String, Object>> formDataList = fi.getData();
		FormUtil.setShowValueList(formBean, formQueryBean.getRightStr(),
				formDataList, false, false);

		return fi;
	}

	/**
	 * 首页查单个表单结果集
	 * 
	 * @param queryBean
	 * @param param
	 * @return
	 */
	@Override
	public List<Map<String, Object>> listQuerySectionResult(
			FormQueryBean queryBean, Map<String, Object> param)
			throws BusinessException {

		FlipInfo fi = new FlipInfo();
		// Defaults to 50 rows when "count" is absent, and only one page is fetched.
		int count = ParamUtil.getInt(param, "count", 50);

		// 设置一页显示记录数
		fi.setSize(count);
		// 完成查询动作
		fi = this.getQueryResult(fi, queryBean);
		// 处理结果数据集。
		List<Map<String, Object>> result = fi.getData();
		// 显示字段
		List<SimpleObjectBean> dataColumList = queryBean.getShowFieldList();

		List<Map<String, Object>> list = new ArrayList<>();

		FormBean formBean = queryBean.getFormBean();
		List<FormFieldBean> allfieldList = formBean.getAllFieldBeans();
		// 预加载权限
		for (FormAuthViewBean formAuthViewBean : formBean.getAllFormAuthViewBeans()) {
			this.capFormManager.addRightId(formAuthViewBean.getId());
		}
		// 超链接获取
		List<String> urlFieldList = FormUtil.findUrlFieldList(allfieldList);

		// Each row becomes {id, data}, where data lists one {isUrl, isImage, value} entry per show
		// field, in show-field order. The value is the column's text, or "" when the column is
		// null.
		for (Map<String, Object> map : result) {
			Map<String, Object> tempMap = new HashMap<>();
			List<Object> objList = new ArrayList<>();
			for (SimpleObjectBean simpleObjectBean : dataColumList) {
				Map<String, Object> value = new HashMap<>();
				String dataAreaName = simpleObjectBean.getName();
				// 字段名带表名前缀时(如【formmain_0023.field0001】),只取字段名【field0001】
				String[] recordId = dataAreaName.split("\\.");
				if (recordId.length > 1) {
					dataAreaName = recordId[1];
				}
				/**** 处理文本超链接*****/
				if (urlFieldList.contains(dataAreaName)) {
					value.put("isUrl", true);
				} else {
					value.put("isUrl", false);
				}
				/** 处理数字图片 **/
				FormFieldBean fieldBean = formBean
						.getFieldBeanByName(dataAreaName);
				if (fieldBean != null && fieldBean.isDisplayImage()) {
					value.put("isImage", true);
				} else {
					value.put("isImage", false);
				}
				Object o = map.get(dataAreaName);
				String str = "";
				if (o != null)
					str = o.toString();
				// A cell is flagged as an image only when its field displays images and its text
				// is all digits; for example, "123" keeps the flag but "12a" clears it.
				if (!Strings.isDigits(str)) {
					value.put("isImage", false);
				}
				value.put("value", str);
				objList.add(value);
			}

			// The id is converted with String.valueOf, so a missing id becomes the text "null".
			tempMap.put("id", String.valueOf(map.get("id")));
			tempMap.put("data", objList);
			list.add(tempMap);
		}

		return list;
	}

	@Override
	public boolean existsMyQuery(Map params) throws BusinessException {
		// The params map is passed to the DAO unchanged; a null or empty result means no matching
		// plan exists.
		List<FormQueryPlan> fop = formQueryPlanDAO.selectQueryPlan(params);
		if (fop == null || fop.size() == 0) {
			return false;
		}
		return true;
	}

	public FormAuthModuleDAO getFormAuthModuleDAO() {
		return formAuthModuleDAO;
	}

	public void setFormAuthModuleDAO(FormAuthModuleDAO formAuthModuleDAO) {
		this.formAuthModuleDAO = formAuthModuleDAO;
	}

	public FormManager getFormManager() {
		return formManager;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

	public FormDataDAO getFormDataDAO() {
		return formDataDAO;
	}

	public void setFormDataDAO(FormDataDAO formDataDAO) {
		this.formDataDAO = formDataDAO;
	}

	public FormQueryPlanDAO getFormQueryPlanDAO() {
		return formQueryPlanDAO;
	}

	public void setFormQueryPlanDAO(FormQueryPlanDAO formQueryPlanDAO) {
		this.formQueryPlanDAO = formQueryPlanDAO;
	}

	public FormulaDAO getFormulaDAO() {
		return formulaDAO;
	}

	public void setFormulaDAO(FormulaDAO formulaDAO) {
		this.formulaDAO = formulaDAO;
	}

	public TemplateManager getTemplateManager() {
		return templateManager;
	}

	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

	/**
	 * @return the orgManager
	 */
	public OrgManager getOrgManager() {
		return orgManager;
	}

	/**
	 * @param orgManager
	 *            the orgManager to set
	 */
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public CAPFormManager getCapFormManager() {
		return capFormManager;
	}

	public void setCapFormManager(CAPFormManager capFormManager) {
		this.capFormManager = capFormManager;
	}

}
