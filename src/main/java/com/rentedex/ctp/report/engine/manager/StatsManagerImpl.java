/*
 * Builds SQL criteria for statistical reports from a design bean, runs them through SQLDao, and
 * turns the aggregated rows into flat or cross-tab result lists. getSQLCriterion is the shared
 * core: it sets the joined tables, the row and column grouping, one aggregate select per
 * statistic, the ordering and the conditions. The data methods then clone it and strip groups to
 * run subtotal, column-total and grand-total queries. Result rows carry "rowType" ("0" for a
 * subtotal, "1" for the grand total) and "rowSumKey" (the key of the header dropped for a
 * subtotal). For cross reports, matrix and columnMerge pivot each column-header value into
 * prefixed keys.
 */
package com.rentedex.ctp.report.engine.manager;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.bo.ReportQueryParams;
import com.rentedex.ctp.report.engine.bean.AbstractStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.Field;
import com.rentedex.ctp.report.engine.bean.HeaderField;
import com.rentedex.ctp.report.engine.bean.OrderField;
import com.rentedex.ctp.report.engine.bean.SimpleField;
import com.rentedex.ctp.report.engine.bean.StatsDesignBean;
import com.rentedex.ctp.report.engine.bean.StatsField;
import com.rentedex.ctp.report.engine.bean.Table;
import com.rentedex.ctp.report.engine.bean.UserConditions;
import com.rentedex.ctp.report.engine.dao.SQLDao;
import com.rentedex.ctp.report.engine.enums.CalcType;
import com.rentedex.ctp.report.engine.enums.GroupType;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.sql.JoinTable;
import com.rentedex.ctp.report.engine.sql.SQLCriterion;
import com.rentedex.ctp.report.engine.util.ConditionUtils;
import com.rentedex.ctp.report.engine.util.OrderUtil;
import com.rentedex.ctp.report.engine.util.StatsUtil;
import com.rentedex.ctp.report.engine.util.formula.FormulaUtil;
import com.rentedex.ctp.util.JDBCAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class StatsManagerImpl extends AbstractReportResultManager implements StatsManager {
	/**
	 * Injected through the setter; every query and SQL entity in this class goes through it, so it
	 * must be set before any data method is called.
	 */
	private SQLDao sqlDao;

	public void setSqlDao(SQLDao sqlDao) {
		this.sqlDao = sqlDao;
	}

	@Override
	public StatsDesignBean getStatsDesignBean(ReportDesign reportDesign) throws BusinessException {
		return designManager.getStatsDesignBean(reportDesign);
	}

	/**
	 * Assembles but does not execute the query: FROM/joins, GROUP BY for row headers and then the
	 * column header, aggregate selects, ORDER BY, then the system, user and default conditions in
	 * that order.
	 */
	@Override
	public SQLCriterion getSQLCriterion(StatsDesignBean statsBean, UserConditions conditions) throws BusinessException {
		SQLCriterion sqlCriterion = new SQLCriterion();
		Map<String, Table> tables = statsBean.getTables();
		// One table means a plain FROM. Otherwise only two tables take part: the last master and
		// the last non-master that the loop meets.
		if (tables.size() == 1) {  // 非主从表
			Table single = null;
			// Takes whichever entry the map yields first; with a single entry that is the only
			// table.
			for (Map.Entry<String, Table> entry : tables.entrySet()) {
				single = entry.getValue();
				break;
			}

			JoinTable joinTable = new JoinTable();
			joinTable.setTableName(single.getTableName());
			joinTable.setAliasTableName(single.getAliasTableName());
			sqlCriterion.addJoinTable(joinTable);
		} else {  // 主从表
			Table master = null;
			Table slave = null;

			for (Map.Entry<String, Table> entry : tables.entrySet()) {
				Table table = entry.getValue();
				if (table.isMaster()) {
					master = table;
				} else {
					slave = table;
				}
			}

			// The master is added first as the driving table. The slave is left-joined on master
			// id = slave foreign field, so master rows with no slave rows still reach the
			// aggregates.
			JoinTable joinTable = new JoinTable();
			joinTable.setTableName(master.getTableName());
			joinTable.setAliasTableName(master.getAliasTableName());
			sqlCriterion.addJoinTable(joinTable);

			JoinTable joinTable2 = new JoinTable();
			joinTable2.setTableName(slave.getTableName());
			joinTable2.setAliasTableName(slave.getAliasTableName());
			joinTable2.setJoinType(ReportConstants.JoinType.LeftJoin);
			List<SimpleField[]> connect = Lists.newArrayList();
			connect.add(new SimpleField[] {
					SimpleField.create(master.getAliasTableName(), master.getIdField()),
					SimpleField.create(slave.getAliasTableName(), slave.getForeignField())
			});
			joinTable2.setConnect(connect);
			sqlCriterion.addJoinTable(joinTable2);
		}

		// 行分组
		for (HeaderField hField : statsBean.getRowHeaders()) {
			// A header with a group type expands through GroupType.groups into its own group
			// expressions; a plain header groups by its key and where-SQL expression.
			if (StringUtils.isNotEmpty(hField.getGroupType())) {  // 当前字段需要分组
				GroupType groupType = GroupType.valueOf(hField.getGroupType());
				sqlCriterion.addGroup(groupType.groups(hField));
			} else {
				sqlCriterion.addGroup(hField.key(), hField.whereSql());
			}
		}

		//////////////////////////统计字段//////////////////////////////
		// 列分组
		if (statsBean.getColHeader() != null) {
			HeaderField colHeader = statsBean.getColHeader();
			if (StringUtils.isNotEmpty(colHeader.getGroupType())) {  // 当前字段需要分组
				GroupType groupType = GroupType.valueOf(colHeader.getGroupType());
				sqlCriterion.addGroup(groupType.groups(colHeader));
			} else {
				sqlCriterion.addGroup(colHeader.key(), colHeader.whereSql());
			}
		}

		// 统计字段
		for (DisplayField displayField : statsBean.getStatsFields(true)) {
			if (displayField instanceof StatsField) {
				StatsField statsField = (StatsField) displayField;
				CalcType calcType = CalcType.valueOf(statsField.getCalcType());

				Field field = statsBean.getField(statsField);
				// 下拉列表、单选按钮、图标枚举，字段类型为long。分类统计时，不是引用字段的枚举id进行统计，而是引用字段的枚举值进行统计
				if (ReportConstants.FieldType.DECIMAL.name().equals(field.getDbType())
						&& (ReportConstants.FieldComType.SELECT.getComName().equals(field.getFieldComType())
						|| ReportConstants.FieldComType.RADIO.getComName().equals(field.getFieldComType())
						|| ReportConstants.FieldComType.IMAGEENUM.getComName().equals(field.getFieldComType()))) {
					// Each enum-backed field gets its own join to ctp_enum_item, aliased by the
					// field name so that two such fields don't collide. For example, field
					// "status" gives alias ctp_enum_item_status, joined on ctp_enum_item_status.id
					// = the field's column.
					JoinTable joinTable = new JoinTable();
					joinTable.setTableName("ctp_enum_item");
					joinTable.setAliasTableName("ctp_enum_item_" + statsField.getName());
					joinTable.setJoinType(ReportConstants.JoinType.LeftJoin);
					List<SimpleField[]> connect = Lists.newArrayList();
					connect.add(new SimpleField[] {
							SimpleField.create(joinTable.getAliasTableName(), "id"),
							(SimpleField) statsField
					});
					joinTable.setConnect(connect);
					sqlCriterion.addJoinTable(joinTable);
					// count counts the joined enumvalue entries; every other calc type aggregates
					// enumvalue itself instead of the stored id.
					if (calcType.equals(CalcType.count)) {
						sqlCriterion.addSelect(statsField.key(), calcType.sql(SimpleField.create(joinTable.getAliasTableName(), "enumvalue")));
					} else {
						// When the lowercased database type name contains "server", enumvalue is
						// cast to decimal(20,0) before the aggregate is applied; other databases
						// aggregate the column as it is.
						String dbType = JDBCAgent.getDBType().toLowerCase();
						if (dbType.indexOf("server") > -1) {
							SimpleField simpleField = SimpleField.create(joinTable.getAliasTableName(), "enumvalue");
							String whereSql = "cast(" + simpleField.whereSql() + " as decimal(20,0))";
							sqlCriterion.addSelect(statsField.key(), calcType.sql(whereSql));
						} else {
							sqlCriterion.addSelect(statsField.key(), calcType.sql(SimpleField.create(joinTable.getAliasTableName(), "enumvalue")));
						}
					}
				} else {
					// A field that is not an enum reference is aggregated directly on its own
					// column.
					sqlCriterion.addSelect(statsField.key(), calcType.sql(statsField));
				}
			}
		}
		//////////////////////////统计字段//////////////////////////////

		// 排序
		int len = statsBean.getOrderFields().size();
		for (int i = 0; i < len; i++) {
			OrderField orderField = statsBean.getOrderFields().get(i);
			DisplayField displayField = orderField.getField();
			if (displayField instanceof HeaderField) {
				HeaderField headerField = (HeaderField) displayField;
				// A grouped header orders through GroupType.orders so that each of its group
				// expressions is ordered. Plain headers and statistics go through OrderUtil.
				if (StringUtils.isNotEmpty(headerField.getGroupType())) {  // 当前字段需要分组
					GroupType groupType = GroupType.valueOf(headerField.getGroupType());
					sqlCriterion.addOrder(groupType.orders(orderField));
				} else {
					OrderUtil.convertOrder(statsBean, sqlCriterion, i, orderField);
				}
			} else if (displayField instanceof StatsField) {
				OrderUtil.convertOrder(statsBean, sqlCriterion, i, orderField);
			}
		}

		// 系统条件
		ConditionUtils.doSysCon(statsBean.getSystemCondition(), sqlCriterion.getWhereSql(), statsBean);
		// 用户条件
		ConditionUtils.doUserCon(conditions, sqlCriterion.getWhereSql(), statsBean);
		// 默认条件
		ConditionUtils.doDefaultCon(statsBean.getTables(), sqlCriterion);
		// Callers clone this before stripping groups, so the base criterion keeps its full
		// grouping for later derived queries.
		return sqlCriterion;
	}

	/**
	 * Runs the main grouped query, optionally adds subtotal and grand-total rows, evaluates
	 * formulas, and projects each row onto the header and statistic keys. An empty main result
	 * returns an empty list at once, with no total row.
	 */
	@Override
	public List<Map<String, Object>> getStatsData(AbstractStatsDesignBean bean, ReportQueryParams queryParams) throws BusinessException {
		UserConditions conditions = new UserConditions(queryParams.getUserConditions());
		StatsDesignBean statsBean = ((StatsDesignBean) bean);
		SQLCriterion sqlCriterion = getSQLCriterion(statsBean, conditions);
		List<Map<String, Object>> list = sqlDao.findBy(sqlCriterion);
		if (CollectionUtils.isEmpty(list)){
			return Collections.emptyList();
		}

		if (statsBean.isGroupMerge()) {
			if (statsBean.isRowMerge()) {
				// The clone is cut down cumulatively: each pass removes one more trailing header.
				// With headers A, B, C, the first pass groups by A, B and the second pass groups
				// by A alone.
				SQLCriterion sqlCriterion2 = sqlCriterion.clone();
				LinkedList<HeaderField> rowHeaders = Lists.newLinkedList(statsBean.getRowHeaders());
				while (rowHeaders.size() > 1) {
					HeaderField lastField = rowHeaders.pollLast();
					Multimap multimap = LinkedListMultimap.create();

					// The key joins the values of the remaining headers with "_" and leaves a
					// trailing "_". A null becomes the text "null", so A="x", B=null gives
					// "x_null_". Grouped headers contribute one part per GroupType key.
					for (Map<String, Object> map : list) {
						String key = "";
						for (HeaderField headerField : rowHeaders) {
							if (StringUtils.isEmpty(headerField.getGroupType())) {
								key += map.get(headerField.key()) + "_";
							} else {
								GroupType groupType = GroupType.valueOf(headerField.getGroupType());
								for (String kk : groupType.keys(headerField)) {
									key += map.get(kk) + "_";
								}
							}
						}
						// LinkedListMultimap keeps keys in first-insertion order and values in
						// insertion order per key. Detail rows therefore keep the query order, and
						// the subtotal for a key lands after that key's detail rows.
						multimap.put(key, map);
					}

					StatsUtil.removeGroup(sqlCriterion2, lastField);
					List<Map<String, Object>> sub = sqlDao.findBy(sqlCriterion2);
					for (Map<String, Object> map : sub) {
						String key = "";
						for (HeaderField headerField : rowHeaders) {
							if (StringUtils.isEmpty(headerField.getGroupType())) {
								key += map.get(headerField.key()) + "_";
							} else {
								GroupType groupType = GroupType.valueOf(headerField.getGroupType());
								for (String kk : groupType.keys(headerField)) {
									key += map.get(kk) + "_";
								}
							}
							// Marks the row as a subtotal and records which header was rolled up,
							// so the projection below leaves that header's cell out.
							map.put("rowType", "0");
							map.put("rowSumKey", lastField.key());
						}
						multimap.put(key, map);
					}

					// The flattened list, with earlier subtotals included, feeds the next pass,
					// which regroups it by one header fewer.
					List<Map<String, Object>> temp = Lists.newArrayList();
					for (String key : (Set<String>) multimap.keySet()) {
						temp.addAll(multimap.get(key));
					}
					list = temp;
				}
				// With every group removed, the query returns the grand-total aggregates, and its
				// first row is taken as the total row.
				sqlCriterion2.emptyGroup();
				List<Map<String, Object>> list2 = sqlDao.findBy(sqlCriterion2);
				Map<String, Object> tMap = list2.get(0);
				tMap.put("rowType", "1");
				list.add(tMap);
			}
			// Formulas run after merging, so subtotal and total rows get formula values as well.
			FormulaUtil.eval(statsBean.getFormulaFields(), list);
		} else {
			// Formulas run before the in-memory sort, so the ordering can use formula values. The
			// separate total query gets its own evaluation.
			FormulaUtil.eval(statsBean.getFormulaFields(), list);
			if (statsBean.isStatsOrder()) {
				Collections.sort(list, OrderUtil.getStatsItemOrdering(statsBean.getOrderFields(), statsBean));
			}
			if (statsBean.isRowMerge()) {
				SQLCriterion sqlCriterion2 = sqlCriterion.clone();
				sqlCriterion2.emptyGroup();
				List<Map<String, Object>> list2 = sqlDao.findBy(sqlCriterion2);
				FormulaUtil.eval(statsBean.getFormulaFields(), list2);
				Map<String, Object> tMap = list2.get(0);
				tMap.put("rowType", "1");
				list.add(tMap);
			}
		}

		// Copies only the markers, the header values and the statistic values into fresh maps,
		// dropping the raw group-part columns.
		List<Map<String, Object>> result = Lists.newArrayList();
		for (Map<String, Object> map : list) {
			Map<String, Object> m = Maps.newHashMap();
			result.add(m);
			Object TYPE = map.get("rowType");
			Object KEY = map.get("rowSumKey");
			m.put("rowType", TYPE);
			m.put("rowSumKey", KEY);

			// The grand-total row gets no header values. On a subtotal row, the header named by
			// rowSumKey is skipped.
			if (! ObjectUtils.equals(TYPE, "1")) {  // 不是汇总行
				for (HeaderField field : statsBean.getRowHeaders()) {
					String key = field.key();
					if (! ObjectUtils.equals(KEY, key)) {
						if (StringUtils.isEmpty(field.getGroupType())) {
							m.put(key, map.get(key));
						} else {
							// A grouped header's parts are joined with "_", a null part becomes
							// "", and the last "_" is cut off. For example, parts 7 and 3 give
							// "7_3".
							String value = "";
							for (String kk : GroupType.valueOf(field.getGroupType()).keys(field)) {
								Object val = MapUtils.getObject(map, kk);
								value += ObjectUtils.defaultIfNull(val, "") + "_";
							}
							value = value.substring(0, value.length() - 1);
							m.put(key, value);
						}
					}
				}
			}
			for (DisplayField field : statsBean.getStatsFields(true)) {
				String key = field.key();
				m.put(key, map.get(key));
			}
		}
		return result;
	}

	/**
	 * Returns a two-element array: the list of distinct column values, then the pivoted rows. An
	 * empty main result gives two empty lists.
	 */
	@Override
	public Object[] getCrossStatsData(AbstractStatsDesignBean bean, ReportQueryParams queryParams) throws BusinessException {
		StatsDesignBean statsBean = ((StatsDesignBean) bean);
		UserConditions conditions = new UserConditions(queryParams.getUserConditions());

		SQLCriterion sqlCriterion = getSQLCriterion(statsBean, conditions);
		List<Map<String, Object>> list = Lists.newArrayList();
		list = sqlDao.findBy(sqlCriterion);
		if (CollectionUtils.isEmpty(list)) {
			return new Object[] {Collections.emptyList(), Collections.emptyList()};
		}
		// Formulas run on the raw grouped rows before pivoting, so formula results are spread
		// across the columns like any other statistic.
		FormulaUtil.eval(bean.getFormulaFields(), list);

		// Pivots the rows into one map per row key, then adds the per-row totals across columns
		// when column totals are on.
		Map<String, Map<String, Object>> nMap = matrix(statsBean, bean.getRowHeaders(), list);
		columnMerge(statsBean, bean.getRowHeaders(), sqlCriterion, nMap);
		list = map2List(nMap);

		// 处理分组合并
		if (bean.isGroupMerge()) {
			// 处理行合计
			if (bean.isRowMerge()) {
				// Same cumulative header removal as in getStatsData. Each subtotal query is
				// pivoted as well, and its keys use the "row_" prefix so they match the keys built
				// by matrix.
				LinkedList<HeaderField> rowHeaders = new LinkedList(bean.getRowHeaders());
				SQLCriterion subSQL = sqlCriterion.clone();
				while (rowHeaders.size() > 1) {
					HeaderField lastField = rowHeaders.pollLast();
					StatsUtil.removeGroup(subSQL, lastField);
					List<Map<String, Object>> subList = sqlDao.findBy(subSQL);
					FormulaUtil.eval(bean.getFormulaFields(), subList);

					Map<String, Map<String, Object>> subMatrix = matrix(statsBean, rowHeaders, subList);
					columnMerge(statsBean, rowHeaders, subSQL, subMatrix);

					Multimap multimap = LinkedListMultimap.create();

					for (Map<String, Object> map : list) {
						String key = "row_";
						for (HeaderField headerField : rowHeaders) {
							if (StringUtils.isEmpty(headerField.getGroupType())) {
								key += map.get(headerField.key()) + "_";
							} else {
								GroupType groupType = GroupType.valueOf(headerField.getGroupType());
								for (String kk : groupType.keys(headerField)) {
									key += map.get(kk) + "_";
								}
							}
						}
						multimap.put(key, map);
					}
					// Subtotal rows come from subMatrix under its own row keys, which are built in
					// the same "row_"+values+"_" form as the keys above, so they follow their
					// group's detail rows.
					for (Map.Entry<String, Map<String, Object>> entry : subMatrix.entrySet()) {
						Map<String, Object> map = entry.getValue();
						map.put("rowType", "0");
						map.put("rowSumKey", lastField.key());
						multimap.put(entry.getKey(), map);
					}

					List<Map<String, Object>> temp = Lists.newArrayList();
					for (String key : (Set<String>) multimap.keySet()) {
						temp.addAll(multimap.get(key));
					}
					list = temp;
				}
				// The grand-total row is appended after all subtotals have been merged in.
				list.add(getCrossTotalRow(statsBean, sqlCriterion));
			}
		} else {
			// 处理行合计
			if (bean.isRowMerge()) {
				list.add(getCrossTotalRow(statsBean, sqlCriterion));
			}
		}

		// Removing every row group and statistic select and then setting DISTINCT leaves only the
		// column-header expressions, which yields the list of column values in query order.
		SQLCriterion distinct = sqlCriterion.clone();
		for (HeaderField field : bean.getRowHeaders()) {
			StatsUtil.removeGroup(distinct, field);
		}
		for (DisplayField field : bean.getStatsFields(true)) {
			distinct.removeSelect(field.key());
		}
		distinct.setDistinct(true);
		List<Map<String, Object>> distinctList = sqlDao.findBy(distinct);

		HeaderField colHeader = bean.getColHeader();
		List<Object> crossList = Lists.newArrayList();
		for (Map<String, Object> map : distinctList) {
			// Builds each column value in the same form matrix uses for its prefix. A grouped
			// header's parts are joined by "_" with nulls as "". A plain null stays null here and
			// becomes "" below when the data key is built.
			Object crossVal = "";
			if (StringUtils.isEmpty(colHeader.getGroupType())) {
				crossVal = map.get(colHeader.key());
			} else {
				String dateVal = "";
				GroupType groupType = GroupType.valueOf(colHeader.getGroupType());
				for (String kk : groupType.keys(colHeader)) {
					dateVal += ObjectUtils.defaultIfNull(map.get(kk), "").toString() + "_";
				}
				crossVal = dateVal.substring(0, dateVal.length() - 1);
			}
			crossList.add(crossVal);
		}

		List<DisplayField> statFields = bean.getStatsFields(true);
		int statSize = statFields.size();
		int crossSize = crossList.size();

		// keyMap maps statistic i and column j to the output key, and dataKeyMap maps them to the
		// matrix key to read. For example, column value "north", statistic key "amt" and j=0 write
		// "col_0_amt" from "north_amt".
		String keyFormat = "col_%d_%s";
		String dataKeyFormat = "%s_%s";

		Map<Integer, Map<Integer, String>> keyMap = new HashMap(statSize);
		Map<Integer, Map<Integer, String>> dataKeyMap = new HashMap(statSize);
		for (int i = 0; i < statSize; i++) {
			Map<Integer, String> colKeyMap = new HashMap(crossSize);
			Map<Integer, String> colDataKeyMap = new HashMap(crossSize);
			for (int j = 0; j < crossSize; j++) {
				colKeyMap.put(j, String.format(keyFormat, j, statFields.get(i).key()));

				String dkey = crossList.get(j) == null ? "" : crossList.get(j).toString();
				colDataKeyMap.put(j, String.format(dataKeyFormat, dkey, statFields.get(i).key()));
			}

			keyMap.put(i, colKeyMap);
			dataKeyMap.put(i, colDataKeyMap);
		}

		List<Map<String, Object>> result = Lists.newArrayList();
		for (Map<String, Object> map : list) {
			Map<String, Object> m = Maps.newHashMap();
			result.add(m);
			Object TYPE = map.get("rowType");
			Object KEY = map.get("rowSumKey");
			m.put("rowType", TYPE);
			m.put("rowSumKey", KEY);

			// Same header projection as in getStatsData: nothing for the total row, and the
			// rolled-up header is skipped on subtotal rows.
			if (! ObjectUtils.equals(TYPE, "1")) {  // 不是汇总行
				for (HeaderField field : bean.getRowHeaders()) {
					String key = field.key();
					if (ObjectUtils.equals(KEY, key)) {
						continue;
					}

					if (StringUtils.isEmpty(field.getGroupType())) {
						m.put(key, map.get(key));
					} else {
						String value = "";
						for (String kk : GroupType.valueOf(field.getGroupType()).keys(field)) {
							Object val = MapUtils.getObject(map, kk);
							value += ObjectUtils.defaultIfNull(val, "") + "_";
						}
						value = value.substring(0, value.length() -1);
						m.put(key, value);
					}
				}
			}

			for (int i = 0; i < statSize; i++) {
				DisplayField field = statFields.get(i);
				for (int j = 0; j < crossSize; j++) {
					m.put(keyMap.get(i).get(j), map.get(dataKeyMap.get(i).get(j)));
				}
				// The row's total across columns, which columnMerge stored under the plain
				// statistic key.
				if (bean.isColumnMerge()) {  // 列合计
					String key = field.key();
					m.put(key, map.get(key));
				}
			}
		}
		return new Object[]{crossList, result};
	}

	/**
	 * Runs the main query, evaluates formulas, and rewrites each grouped header's value into its
	 * joined "_" form in place, while plain headers keep their value. The rows are then sorted by
	 * sectionOrderFields when any are given. When there are more rows than displayLimit, a subList
	 * view of the first displayLimit rows is returned.
	 */
	@Override
	public List<Map<String, Object>> findRankSectionData(StatsDesignBean bean, List<DisplayField> dispalyFields, List<OrderField> sectionOrderFields, int displayLimit, List<Map<String, Object>> userConditions) throws BusinessException {
		SQLCriterion sqlCriterion = getSQLCriterion(bean, new UserConditions(userConditions));
		List<Map<String, Object>> list = sqlDao.findBy(sqlCriterion);
		if (CollectionUtils.isEmpty(list)) {
			return Collections.emptyList();
		}
		FormulaUtil.eval(bean.getFormulaFields(), list);

		for (Map<String, Object> map : list) {
			for (HeaderField field : bean.getRowHeaders()) {
				String key = field.key();
				if (StringUtils.isEmpty(field.getGroupType())) {
					map.put(key, map.get(key));
				} else {
					String value = "";
					for (String kk : GroupType.valueOf(field.getGroupType()).keys(field)) {
						Object val = MapUtils.getObject(map, kk);
						value += ObjectUtils.defaultIfNull(val, "") + "_";
					}
					value = value.substring(0, value.length() -1);
					map.put(key, value);
				}
			}
		}

		if (CollectionUtils.isNotEmpty(sectionOrderFields)) {
			Collections.sort(list, OrderUtil.getStatsItemOrdering(sectionOrderFields, bean));
		}

		int total = list.size();
		if (total > displayLimit) {
			return list.subList(0, displayLimit);
		}
		return list;
	}

	/**
	 * Collects the SQL entities for the queries the data methods would run. The main query comes
	 * first; for cross reports it is followed by its column-total variant, then each subtotal
	 * level with its column-total variant, then the grand total and its column-free form.
	 */
	@Override
	public List<SQLDao.SQLEntity> findSQLEntity(ReportDesign design, ReportQueryParams queryParams) throws BusinessException {
		UserConditions conditions = new UserConditions(queryParams.getUserConditions());
		StatsDesignBean statsBean = getStatsDesignBean(design);
		SQLCriterion sqlCriterion = getSQLCriterion(statsBean, conditions);

		List<SQLDao.SQLEntity> list = Lists.newArrayList();
		list.add(getSQLEntity(sqlCriterion));

		if (statsBean.isCross()) {
			if (statsBean.isColumnMerge()) {
				// Clones are used here so that sqlCriterion keeps its groups for the steps that
				// follow. The row-total block below changes sqlCriterion itself.
				SQLCriterion clone = sqlCriterion.clone();
				StatsUtil.removeGroup(clone, statsBean.getColHeader());
				list.add(getSQLEntity(clone));
			}
			if (statsBean.isRowMerge()) {
				if (statsBean.isGroupMerge()) {
					LinkedList<HeaderField> rowHeaders = Lists.newLinkedList(statsBean.getRowHeaders());
					SQLCriterion subSQL = sqlCriterion.clone();
					while (rowHeaders.size() > 1) {
						HeaderField lastField = rowHeaders.pollLast();
						StatsUtil.removeGroup(subSQL, lastField);
						list.add(getSQLEntity(subSQL));
						if (statsBean.isColumnMerge()) {
							SQLCriterion clone = subSQL.clone();
							StatsUtil.removeGroup(clone, statsBean.getColHeader());
							list.add(getSQLEntity(clone));
						}
					}
				}
				// Removing every row header leaves only the column group, which matches the query
				// built by getCrossTotalRow.
				for (HeaderField headerField : statsBean.getRowHeaders()) {
					StatsUtil.removeGroup(sqlCriterion, headerField);
				}
				list.add(getSQLEntity(sqlCriterion));
				if (statsBean.isColumnMerge()) {
					StatsUtil.removeGroup(sqlCriterion, statsBean.getColHeader());
					list.add(getSQLEntity(sqlCriterion));
				}
			}
		} else {
			if (statsBean.isRowMerge()) {
				if (statsBean.isGroupMerge()) {
					LinkedList<HeaderField> rowHeaders = Lists.newLinkedList(statsBean.getRowHeaders());
					while (rowHeaders.size() > 1) {
						HeaderField lastField = rowHeaders.pollLast();
						// In the non-cross branch, sqlCriterion is changed directly and
						// cumulatively, in the same order as the subtotal passes in getStatsData.
						StatsUtil.removeGroup(sqlCriterion, lastField);

						list.add(sqlDao.getSQLEntity(sqlCriterion));
					}
				}
				sqlCriterion.emptyGroup();
				list.add(sqlDao.getSQLEntity(sqlCriterion));
			}
		}
		return list;
	}

	private SQLDao.SQLEntity getSQLEntity(SQLCriterion sqlCriterion) {
		return sqlDao.getSQLEntity(sqlCriterion);
	}

	@Override
	public Map<String, Object> getStatsTotalResult(StatsDesignBean statsBean, UserConditions userConditions) throws BusinessException {
		// Strips all groups so the query returns the overall aggregates, then evaluates formulas
		// and returns the first row.
		SQLCriterion sqlCriterion = getSQLCriterion(statsBean, userConditions);
		sqlCriterion.emptyGroup();
		List<Map<String, Object>> list =  sqlDao.findBy(sqlCriterion);
		FormulaUtil.eval(statsBean.getFormulaFields(), list);
		return list.get(0);
	}

	/**
	 * Turns off the merge flags on the bean that was passed in, so the chart receives only grouped
	 * detail rows. The bean stays changed after the call. "colData" is set only for cross reports.
	 */
	@Override
	public Map<String, Object> getChartData(AbstractStatsDesignBean bean, ReportQueryParams queryParams)
			throws BusinessException {
		StatsDesignBean statsBean = ((StatsDesignBean) bean);

		// 如果报表设计了重复项合并、行合计、列合计，则需要重新取
		statsBean.setGroupMerge(false);
		statsBean.setColumnMerge(false);
		statsBean.setRowMerge(false);

		Map<String, Object> chartData = new HashMap<String, Object>();
		if (statsBean.isCross()) { // 是否交叉格式
			Object[] datas = getCrossStatsData(statsBean, queryParams);
			chartData.put("colData", datas[0]); // 表列数据
			chartData.put("data", datas[1]);   	// 表体数据
		} else {
			List<Map<String, Object>> bodyData = getStatsData(statsBean, queryParams);
			chartData.put("data", bodyData); // 表体数据
		}

		return chartData;
	}

	/**
	 * 获取交叉统计合计行信息
	 */
	private Map<String, Object> getCrossTotalRow(StatsDesignBean statsBean, SQLCriterion sqlCriterion) {
		// Groups only by the column header, giving one row per column value. matrix called with
		// null headers gives every row the key "row_", so they all merge into a single pivoted
		// row. columnMerge with null headers then adds the overall totals under the plain
		// statistic keys.
		SQLCriterion totalSQL = sqlCriterion.clone();
		totalSQL.emptyGroup();
		HeaderField colHeader = statsBean.getColHeader();
		if (StringUtils.isNotEmpty(colHeader.getGroupType())) {  // 当前字段需要分组
			GroupType groupType = GroupType.valueOf(colHeader.getGroupType());
			totalSQL.addGroup(groupType.groups(colHeader));
		} else {
			totalSQL.addGroup(colHeader.key(), colHeader.whereSql());
		}
		List<Map<String, Object>> totalList = sqlDao.findBy(totalSQL);
		FormulaUtil.eval(statsBean.getFormulaFields(), totalList);
		Map<String, Map<String, Object>> matrix = matrix(statsBean, null, totalList);
		columnMerge(statsBean, null, totalSQL, matrix);
		totalList = map2List(matrix);
		Map<String, Object> totalMap = totalList.get(0);
		totalMap.put("rowType", "1");
		return totalMap;
	}

	/**
	 * Returns the rows in the map's iteration order; for the LinkedHashMap from matrix, that is
	 * the order in which row keys were first seen.
	 */
	private List<Map<String, Object>> map2List(Map<String, Map<String, Object>> map) {
		List<Map<String, Object>> temp = Lists.newArrayList();
		for (Map.Entry<String, Map<String, Object>> entry : map.entrySet()) {
			temp.add(entry.getValue());
		}
		return temp;
	}

	/**
	 * When column totals are on, it runs the criterion without the column group and writes each
	 * statistic under its plain key into the matrix row with the same "row_" key. Every key
	 * returned by that query is looked up in nMap.
	 */
	private void columnMerge(StatsDesignBean statsBean, List<HeaderField> rowHeaders, SQLCriterion sqlCriterion, Map<String, Map<String, Object>> nMap) {
		if (statsBean.isColumnMerge()) {
			HeaderField colHeader = statsBean.getColHeader();
			SQLCriterion sqlCriterion2 = sqlCriterion.clone();
			StatsUtil.removeGroup(sqlCriterion2, colHeader);
			List<Map<String, Object>> colList = sqlDao.findBy(sqlCriterion2);
			FormulaUtil.eval(statsBean.getFormulaFields(), colList);
			for (Map<String, Object> map : colList) {
				String rowKey = "row_";
				if (CollectionUtils.isNotEmpty(rowHeaders)) {
					for (HeaderField rowHeader : rowHeaders) {
						if (StringUtils.isEmpty(rowHeader.getGroupType())) {
							rowKey += map.get(rowHeader.key()) + "_";
						} else {
							GroupType groupType = GroupType.valueOf(rowHeader.getGroupType());
							for (String key : groupType.keys(rowHeader)) {
								rowKey += map.get(key) + "_";
							}
						}
					}
				}
				Map<String, Object> row = nMap.get(rowKey);
				for (DisplayField field : statsBean.getStatsFields(true)) {
					String key = field.key();
					row.put(key, map.get(key));
				}
			}
		}
	}

	/**
	 * Pivots grouped rows on the column header. For example, rows (dept=d1, col=north, amt=5) and
	 * (dept=d1, col=south, amt=7) become one row under key "row_d1_" holding north_amt=5 and
	 * south_amt=7. The row key concatenates nulls as "null", while the column prefix turns them
	 * into "".
	 */
	private Map<String, Map<String, Object>> matrix(StatsDesignBean statsBean, List<HeaderField> rowHeaders, List<Map<String, Object>> list) {
		Map<String, Map<String, Object>> nMap = Maps.newLinkedHashMap();
		for (Map<String, Object> map : list) {
			Map<String, Object> row = Maps.newHashMap();
			String rowKey = "row_";
			if (CollectionUtils.isNotEmpty(rowHeaders)) {
				for (HeaderField rowHeader : rowHeaders) {
					if (StringUtils.isEmpty(rowHeader.getGroupType())) {
						String key = rowHeader.key();
						Object val = map.get(key);
						row.put(key, val);
						rowKey += val + "_";
					} else {
						GroupType groupType = GroupType.valueOf(rowHeader.getGroupType());
						for (String key : groupType.keys(rowHeader)) {
							Object val = map.get(key);
							row.put(key, val);
							rowKey += val + "_";
						}
					}
				}
			}

			// A row key that has been seen before reuses the existing map, so each further column
			// value adds its prefixed statistics to the same row.
			if (nMap.containsKey(rowKey)) {
				row = nMap.get(rowKey);
			}
			String prefix = "";
			if (StringUtils.isEmpty(statsBean.getColHeader().getGroupType())) {
				String key = statsBean.getColHeader().key();
				Object val = map.get(key);
				val = val == null ? "" : val;
				prefix += val;
			} else {
				GroupType groupType = GroupType.valueOf(statsBean.getColHeader().getGroupType());
				for (String kk : groupType.keys(statsBean.getColHeader())) {
					prefix += (null == map.get(kk) ? "" : map.get(kk).toString()) + "_";
				}
				prefix = prefix.substring(0, prefix.length() - 1);
			}

			for (DisplayField displayField : statsBean.getStatsFields(true)) {
				String key = displayField.key();
				row.put(prefix + "_" + key, map.get(key));
			}
			nMap.put(rowKey, row);
		}
		return nMap;
	}
}
