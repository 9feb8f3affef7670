/*
 * Builds multi-statistic report data. It runs one grouped SQL query per sub-statistic and merges
 * their rows into a single table keyed by the shared row-header values. Formula columns are
 * evaluated first per sub-statistic and then across each merged row. getSQLMap builds the
 * per-sub-statistic criteria every public method starts from; multiDataMerge, matrix, columnMerge
 * and inertSubRow turn query results into flat rows, column-pivoted cross rows, column totals and
 * interleaved subtotal rows. Subtotals and totals come from re-querying after removing GROUP BY
 * levels from those same criteria in place, so within a call the detail query must run before its
 * subtotal and total queries.
 */
package com.rentedex.ctp.report.engine.manager;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.bo.ReportQueryParams;
import com.rentedex.ctp.report.engine.bean.AbstractStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.Field;
import com.rentedex.ctp.report.engine.bean.HeaderField;
import com.rentedex.ctp.report.engine.bean.MultStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.OrderField;
import com.rentedex.ctp.report.engine.bean.StatsDesignBean;
import com.rentedex.ctp.report.engine.bean.UserConditions;
import com.rentedex.ctp.report.engine.dao.SQLDao;
import com.rentedex.ctp.report.engine.dao.SQLDao.SQLEntity;
import com.rentedex.ctp.report.engine.enums.GroupType;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.sql.SQLCriterion;
import com.rentedex.ctp.report.engine.util.KeyGenerator;
import com.rentedex.ctp.report.engine.util.OrderUtil;
import com.rentedex.ctp.report.engine.util.StatsUtil;
import com.rentedex.ctp.report.engine.util.formula.FormulaUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Implements MultstatsManager on top of AbstractReportResultManager; statsManager and sqlDao come
 * in through the setters below and are dereferenced by every query method, so both must be set
 * first.
 */
public class MultstatsManagerImpl extends AbstractReportResultManager implements MultstatsManager {

	/**
	 * Turns each sub-statistic plus its conditions into a SQLCriterion inside getSQLMap.
	 */
	private StatsManager statsManager;
	/**
	 * Executes criteria through findBy and renders them into SQLEntity objects for findSQLEntity.
	 */
	private SQLDao sqlDao;

	public void setStatsManager(StatsManager statsManager) {
		this.statsManager = statsManager;
	}

	public void setSqlDao(SQLDao sqlDao) {
		this.sqlDao = sqlDao;
	}

	@Override
	public MultStatsDesignBean getStatsDesignBean(ReportDesign reportDesign) throws BusinessException {
		// Delegates to the inherited designManager to build the multi-statistic design from the
		// stored report design.
		return designManager.getMultstatsDesignBean(reportDesign);
	}

	@Override
	public List<Map<String, Object>> getStatsData(AbstractStatsDesignBean bean, ReportQueryParams queryParams) throws BusinessException {
		// The user's conditions are wrapped once here and then re-derived for each sub-statistic
		// inside getSQLMap.
		UserConditions conditions = new UserConditions(queryParams.getUserConditions());
		
		MultStatsDesignBean multstatsBean = (MultStatsDesignBean) bean;
		Map<String, SQLCriterion> sqlCriMap = getSQLMap(multstatsBean, conditions);

		Map<String, Map<String, Object>> matrix = Maps.newHashMap();

		// Detail pass: rows of every sub-statistic are merged into matrix under the key formed by
		// their row-header values, so rows with equal header values from different sub-statistics
		// become one row. Values are stored as "uuid_key", so a field name shared by two
		// sub-statistics does not collide. Example: A gives {region:N, cnt:5} and B gives
		// {region:N, cnt:7}; matrix gets "N_" -> {region:N, A_cnt:5, B_cnt:7}.
		for (Entry<String, StatsDesignBean> entry : multstatsBean.getStats().entrySet()) {
			String uuid = entry.getKey();
			StatsDesignBean statsBean = entry.getValue();
			SQLCriterion sqlCriterion = sqlCriMap.get(uuid);

			List<Map<String, Object>> temp = sqlDao.findBy(sqlCriterion);

			// 计算statsBean的公式列
			FormulaUtil.eval(statsBean.getFormulaFields(), temp);
			
			// Pairs each sub-statistic header with its multi-statistic header so values read under
			// the sub-query's column names are written under the multi-statistic's names.
			Map<HeaderField, HeaderField> rowHeaders = multRowHeader(multstatsBean.getRowHeaders(), multstatsBean, statsBean);

			multiDataMerge(matrix, keyGenerator(uuid), rowHeaders, statsBean.getStatsFields(true/*是否包括公式列*/), temp);
			temp = null;
		}

		// 计算multbean的公式列
		FormulaUtil.eval(multstatsBean.getFormulaFields(), matrix.values());
		// Multi-statistic formulas run only after all sub-statistics are merged, so each row
		// already holds every sub-statistic's values.
		List<Map<String, Object>> list = Lists.newArrayList(matrix.values());
		matrix = null;

		// An empty detail result returns at once, so no subtotal or total row is produced for it.
		if (CollectionUtils.isEmpty(list)) {
			return Collections.emptyList();
		}

		// Sorting happens before subtotals are inserted; inertSubRow keeps the sorted order inside
		// each group and orders groups by their first row.
		if (CollectionUtils.isNotEmpty(multstatsBean.getOrderFields())) {
			if (multstatsBean.isStatsOrder()) {
				Collections.sort(list, OrderUtil.getStatsItemOrdering(multstatsBean.getOrderFields(), multstatsBean));
			} else {
				Collections.sort(list, OrderUtil.getHeadersOrdering(multstatsBean.getOrderFields(), multstatsBean));
			}
		}

		// 分组合并
		if (multstatsBean.isRowMerge()) {
			// 行合计
			if (multstatsBean.isGroupMerge()) {
				// Subtotal passes: each iteration drops the innermost remaining header, re-queries
				// without that group and inserts the new rows after their group. The outermost
				// header is never dropped here; the grand total below covers that level. Example:
				// headers [region, city, shop] give region+city subtotals first, then region
				// subtotals.
				LinkedList<HeaderField> rowHeaders = Lists.newLinkedList(multstatsBean.getRowHeaders());
				while (rowHeaders.size() > 1) {
					HeaderField lastField = rowHeaders.pollLast();

					Map<String, Map<String, Object>> subMatrix = Maps.newHashMap();

					for (Entry<String, StatsDesignBean> entry : multstatsBean.getStats().entrySet()) {
						String uuid = entry.getKey();
						StatsDesignBean statsBean = entry.getValue();
						SQLCriterion sqlCriterion = sqlCriMap.get(uuid);

						HeaderField statsHeader = multstatsBean.getStatsHeaderField(statsBean, lastField);
						// removeGroup alters the shared criterion from sqlCriMap, not a copy, so
						// groups removed in earlier passes stay removed and each pass is one level
						// coarser.
						StatsUtil.removeGroup(sqlCriterion, statsHeader);

						List<Map<String, Object>> subList = sqlDao.findBy(sqlCriterion);
						
						// 计算statsBean的公式列
						FormulaUtil.eval(statsBean.getFormulaFields(), subList);

						// Merging by the shortened header list gives each subtotal row the same
						// key that inertSubRow builds for detail rows with those header values.
						Map<HeaderField, HeaderField> mrowHeaders = multRowHeader(rowHeaders, multstatsBean, statsBean);

						multiDataMerge(subMatrix, keyGenerator(uuid), mrowHeaders, statsBean.getStatsFields(true), subList);
					}

					// 计算multBean的公式列
					FormulaUtil.eval(multstatsBean.getFormulaFields(), subMatrix.values());
					
					list = inertSubRow(list, rowHeaders, subMatrix, lastField);
					
					subMatrix = null;
				}
			}

			// Grand total: each sub-statistic is re-queried with every group removed and its
			// values stored under the same "uuid_key" names as detail rows, then multi-statistic
			// formulas run on this one combined row.
			Map<String, Object> totalRow = Maps.newHashMap();
			for (Entry<String, StatsDesignBean> entry : multstatsBean.getStats().entrySet()) {
				String uuid = entry.getKey();
				StatsDesignBean statsBean = entry.getValue();
				SQLCriterion sqlCriterion = sqlCriMap.get(uuid);
				// emptyGroup also alters the shared criterion, which is why this step follows the
				// detail and subtotal queries.
				sqlCriterion.emptyGroup();// 清空分组
				List<Map<String, Object>> list2 = sqlDao.findBy(sqlCriterion);
				
				// Only the first row of the ungrouped result is read.
				Map<String, Object> subMap = list2.get(0);
				// 计算statsBean的公式列
				FormulaUtil.eval(statsBean.getFormulaFields(), subMap);
				KeyGenerator keyGenerator = keyGenerator(uuid);
				for (DisplayField displayField : statsBean.getStatsFields(true)) {
					String key = displayField.key();
					totalRow.put(keyGenerator.generateKey(key), subMap.get(key));
				}
			}
			
			FormulaUtil.eval(multstatsBean.getFormulaFields(), totalRow);
			
			totalRow.put("rowType", "1");// 标记为合计行
			list.add(totalRow);
		}

		// Output rows keep only rowType, rowSumKey, row-header values and the multi-statistic's
		// stats fields; any other key in the merged rows, such as order keys, is not copied.
		List<Map<String, Object>> result = Lists.newArrayList();
		
		for (Map<String, Object> map : list) {
			Map<String, Object> m = Maps.newHashMap();
			result.add(m);
			
			Object TYPE = map.get("rowType");// 行类型
			Object KEY = map.get("rowSumKey");// 小计字段
			
			m.put("rowType", TYPE);
			m.put("rowSumKey", KEY);
			
			// Total rows get no header values at all.
			if(!ObjectUtils.equals(TYPE, "1")){
				for (HeaderField headerField : multstatsBean.getRowHeaders()) {
					String key = headerField.key();
					
					// The header named by rowSumKey, the level a subtotal row collapsed, is left
					// out of that row.
					if(ObjectUtils.equals(KEY, key))
						continue;

					if(StringUtils.isEmpty(headerField.getGroupType())){
						m.put(key, map.get(key));
					}else {
						// A grouped header is built from several underlying columns given by
						// GroupType.keys, joined with "_" and with nulls as empty text. Example:
						// 2020 and 3 give "_2020_3", trimmed to "2020_3".
						GroupType groupType = GroupType.valueOf(headerField.getGroupType());
						// 按照枚举类型的字段合并起来
						String value = "";
						for (String kk : groupType.keys(headerField)) {
							Object val = map.get(kk);
							value = value + "_" + ObjectUtils.defaultIfNull(val, "");
						}
						value = value.substring(1);
						m.put(key, value);
					}
				}
			}
			
			for (DisplayField displayField : multstatsBean.getStatsFields(true)) {
				String key = displayField.key();
				m.put(key, map.get(key));
			}
		}
		
		return result;
	}

	/**
	 * 获取交叉统计数据
	 * 
	 * <pre>
	 * [列值集合{@link java.util.List}，结果集合{@link java.util.List}]
	 * </pre>
	 * 
	 */
	@Override
	public Object[] getCrossStatsData(AbstractStatsDesignBean bean, ReportQueryParams queryParams) throws BusinessException  {
		UserConditions conditions = new UserConditions(queryParams.getUserConditions());
		
		MultStatsDesignBean multstatsBean = (MultStatsDesignBean) bean;
		Map<String, SQLCriterion> sqlMap = getSQLMap(multstatsBean, conditions);

		Map<String, Map<String, Object>> matrix = Maps.newHashMap();

		// Detail rows are merged keyed by the row headers plus the column header (headerIterator),
		// so each merged entry is one cell of the row-by-column grid; empty query results are
		// skipped.
		for (Entry<String, StatsDesignBean> entry : multstatsBean.getStats().entrySet()) {
			String uuid = entry.getKey();
			StatsDesignBean statsBean = entry.getValue();
			SQLCriterion sqlCriterion = sqlMap.get(uuid);

			List<Map<String, Object>> temp = sqlDao.findBy(sqlCriterion);
			if (CollectionUtils.isNotEmpty(temp)) {
				// 计算statsBean的公式列
				FormulaUtil.eval(statsBean.getFormulaFields(), temp);

				List<HeaderField> rowHeaders = headerIterator(multstatsBean.getRowHeaders(), multstatsBean.getColHeader());

				multiDataMerge(matrix, keyGenerator(uuid), multRowHeader(rowHeaders, multstatsBean, statsBean), statsBean.getStatsFields(true), temp);
			}
		}

		// 列顺序
		LinkedHashMap<String, String> crossList = getCrossList(multstatsBean, Lists.newArrayList(matrix.values()));

		// 计算multBean的公式列
		FormulaUtil.eval(multstatsBean.getFormulaFields(), matrix.values());

		// 将(行字段为key)的map转换为矩阵集合
		matrix = matrix(multstatsBean, matrix.values(), multstatsBean.getRowHeaders());
		
		// 获取每一列的合计
		columnMerge(multstatsBean, multstatsBean.getRowHeaders(), sqlMap, matrix);

		// By now matrix holds one row per row-header combination, with each column's cells under
		// "columnValue_statKey" and, when column merge is on, column totals merged in.
		List<Map<String, Object>> list = Lists.newArrayList(matrix.values());
		matrix = null;

		// The empty case keeps the same two-element shape: an empty column list and an empty row
		// list.
		if (CollectionUtils.isEmpty(list)) {
			return new Object[] { Collections.emptyList(), Collections.emptyList() };
		}

		if (CollectionUtils.isNotEmpty(multstatsBean.getOrderFields())) {
			List<OrderField> orderFields = multstatsBean.getOrderFields();
			int size = orderFields.size();
			// When the last order field is the column header (compared by reference), it only
			// orders columns, which getCrossList has already applied, so it is dropped before
			// sorting rows.
			if(orderFields.get(size - 1).getField() == multstatsBean.getColHeader()){
				orderFields = orderFields.subList(0, size - 1);
			}
			
			Collections.sort(list, OrderUtil.getHeadersOrdering(orderFields, multstatsBean));
		}

		// 分组合并
		if (multstatsBean.isRowMerge()) {
			// 行合计
			if (multstatsBean.isGroupMerge()) {
				// Subtotal passes as in getStatsData, except each pass also carries the column
				// header, pivots its rows by the shortened headers and adds column totals before
				// insertion.
				LinkedList<HeaderField> rowHeaders = Lists.newLinkedList(multstatsBean.getRowHeaders());
				while (rowHeaders.size() > 1) {
					Map<String, Map<String, Object>> subMatrix = Maps.newHashMap();
					HeaderField lastField = rowHeaders.pollLast();

					for (Entry<String, StatsDesignBean> entry : multstatsBean.getStats().entrySet()) {
						String uuid = entry.getKey();
						StatsDesignBean statsBean = entry.getValue();
						SQLCriterion sqlCriterion = sqlMap.get(uuid);

						HeaderField statsHeader = multstatsBean.getStatsHeaderField(statsBean, lastField);
						// This changes the shared criterion in place, so removals add up across
						// passes.
						StatsUtil.removeGroup(sqlCriterion, statsHeader);
						
						List<Map<String, Object>> subList = sqlDao.findBy(sqlCriterion);
						
						// 计算statsBean的公式列
						FormulaUtil.eval(statsBean.getFormulaFields(), subList);
						
						Map<HeaderField, HeaderField> mrowHeaders = multRowHeader(headerIterator(rowHeaders, multstatsBean.getColHeader()), multstatsBean, statsBean);
						
						multiDataMerge(subMatrix, keyGenerator(uuid), mrowHeaders, statsBean.getStatsFields(true), subList);
					}
					
					// 计算multBean的公式列
					FormulaUtil.eval(multstatsBean.getFormulaFields(), subMatrix.values());
					
					// 将(行字段为key)的map转换为矩阵集合
					subMatrix = matrix(multstatsBean, subMatrix.values(), rowHeaders);
					
					// columnMerge works on clones, so the shared criterion is not changed further
					// by the column-total queries.
					columnMerge(multstatsBean, rowHeaders, sqlMap, subMatrix);
					
					list = inertSubRow(list, rowHeaders, subMatrix, lastField);
				}
			}
			
			// Grand total row: for each sub-statistic, every one of its own row-header groups
			// except the last is removed, and results are merged keyed only by the column header.
			Map<String, Map<String, Object>> subMatrix = Maps.newHashMap();
			for (Entry<String, StatsDesignBean> entry : multstatsBean.getStats().entrySet()) {
				String uuid = entry.getKey();
				StatsDesignBean statsBean = entry.getValue();
				SQLCriterion sqlCriterion = sqlMap.get(uuid);
				
				List<HeaderField> rowHeaders = statsBean.getRowHeaders();
				int len = rowHeaders.size();
				for (int i = 0; i < len - 1; i++) {
					HeaderField headerField = rowHeaders.get(i);
					StatsUtil.removeGroup(sqlCriterion, headerField);
				}
				
				List<Map<String, Object>> subList = sqlDao.findBy(sqlCriterion);
				
				// 计算statsBean的公式列
				FormulaUtil.eval(statsBean.getFormulaFields(), subList);
				
				Map<HeaderField, HeaderField> mRowHeaders = multRowHeader(Arrays.asList(multstatsBean.getColHeader()), multstatsBean, statsBean);
				
				multiDataMerge(subMatrix, keyGenerator(uuid), mRowHeaders, statsBean.getStatsFields(true), subList);
			}
			// 计算multBean的公式列
			FormulaUtil.eval(multstatsBean.getFormulaFields(), subMatrix.values());
			
			// 将(行字段为key)的map转换为矩阵集合
			subMatrix = matrix(multstatsBean, subMatrix.values(), new ArrayList<HeaderField>());
			
			columnMerge(multstatsBean, new ArrayList<HeaderField>(), sqlMap, subMatrix);
			
			Iterator<Entry<String, Map<String, Object>>> iterator = subMatrix.entrySet().iterator();
			// With the empty row key there is at most one entry, so this takes the whole total row
			// when it exists.
			if (iterator.hasNext()) {
				Entry<String, Map<String, Object>> entry = iterator.next();
				Map<String, Object> totalRow = entry.getValue();
				totalRow.put("rowType", "1");// 标记为合计行
				list.add(totalRow);
			}
		}

		// Column key tables: for stats field i and column j, keyMap holds the display key
		// "col_j_key" and dataKeyMap the pivoted key "columnValue_key". Example: column "2020" at
		// position 0 and field "A_cnt" give "col_0_A_cnt" and "2020_A_cnt".
		List<DisplayField> statFields = multstatsBean.getStatsFields(true);

		int statSize = statFields.size();
		int crossSize = crossList.size();
		String keyFormat = "col_%d_%s";// key_index_key
		String dataKeyFormat = "%s_%s";// key_key, kv_key

		Map<Integer, Map<Integer, String>> keyMap = new HashMap<Integer, Map<Integer, String>>(statSize);// 前端显示字段
		Map<Integer, Map<Integer, String>> dataKeyMap = new HashMap<Integer, Map<Integer, String>>(statSize);// 数据字段

		for (int i = 0; i < statSize; i++) {
			Map<Integer, String> colKeyMap = new HashMap<Integer, String>(crossSize);
			Map<Integer, String> colDataKeyMap = new HashMap<Integer, String>(crossSize);
			int j = 0;
			Iterator<Entry<String, String>> keyiterator = crossList.entrySet().iterator();
			while (keyiterator.hasNext()) {

				Entry<String, String> entry = keyiterator.next();
				colKeyMap.put(j, String.format(keyFormat, j, statFields.get(i).key()));// 前端显示字段
				// The crossList key already uses empty text for nulls, the same form matrix() uses
				// for its cell prefix, so the data keys line up.
				String dkey = StringUtils.defaultIfEmpty(entry.getKey(), "");
				colDataKeyMap.put(j, String.format(dataKeyFormat, dkey, statFields.get(i).key()));// 数据字段
				j++;
			}

			keyMap.put(i, colKeyMap);
			dataKeyMap.put(i, colDataKeyMap);
		}
		
		List<Map<String, Object>> result = Lists.newArrayList();
		
		for (Map<String, Object> map : list) {
			Map<String, Object> m = Maps.newHashMap();
			result.add(m);
			Object TYPE = map.get("rowType");// 行类型
			Object KEY = map.get("rowSumKey");// 小计字段
			
			m.put("rowType", TYPE);
			m.put("rowSumKey", KEY);
			
			if (!ObjectUtils.equals(TYPE, "1")) {
				for (HeaderField field : multstatsBean.getRowHeaders()) {
					String key = field.key();
					
					if(ObjectUtils.equals(KEY, key))
						continue;
					
					if (StringUtils.isEmpty(field.getGroupType())) {
						m.put(key, map.get(key));
					} else {
						// Same joined value as in getStatsData, built with a trailing "_" that is
						// then trimmed.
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

			// Each pivoted cell is copied from its data key to its positional display key; a
			// column absent for a row yields null.
			for (int i = 0; i < statSize; i++) {
				DisplayField field = statFields.get(i);
				for (int j = 0; j < crossSize; j++) {
					// kv_key, col_0_key
					m.put(keyMap.get(i).get(j), map.get(dataKeyMap.get(i).get(j)));
				}
				
				// With column merge the plain stats key holds the row's total over all columns,
				// written there by columnMerge.
				if (multstatsBean.isColumnMerge()) {
					String key = field.key();
					m.put(key, map.get(key));
				}
			}
		}

		// The first element lists the column data keys in display order, so position j matches the
		// "col_j_" keys in the rows.
		return new Object[] { Lists.newArrayList(crossList.keySet()), result };
	}

	/**
	 * Returns at most displayLimit merged detail rows, sorted by the given orders over statistic
	 * values, or by the design's header ordering when none are given; no subtotal or total rows
	 * are added.
	 */
	@Override
	public List<Map<String, Object>> findRankSectionData(MultStatsDesignBean multstatsBean, List<DisplayField> dispalyFields, List<OrderField> orders, int displayLimit, List<Map<String, Object>> userConditions)
			throws BusinessException {
		UserConditions conditions = new UserConditions(userConditions);
		Map<String, SQLCriterion> sqlCriMap = getSQLMap(multstatsBean, conditions);

		Map<String, Map<String, Object>> matrix = Maps.newHashMap();

		for (Entry<String, StatsDesignBean> entry : multstatsBean.getStats().entrySet()) {
			String uuid = entry.getKey();
			StatsDesignBean statsBean = entry.getValue();
			SQLCriterion sqlCriterion = sqlCriMap.get(uuid);

			List<Map<String, Object>> temp = sqlDao.findBy(sqlCriterion);

			// 计算statsBean的公式列
			FormulaUtil.eval(statsBean.getFormulaFields(), temp);
			
			Map<HeaderField, HeaderField> rowHeaders = multRowHeader(multstatsBean.getRowHeaders(), multstatsBean, statsBean);

			multiDataMerge(matrix, keyGenerator(uuid), rowHeaders, statsBean.getStatsFields(true/*是否包括公式列*/), temp);
			temp = null;
		}

		// 计算multbean的公式列
		FormulaUtil.eval(multstatsBean.getFormulaFields(), matrix.values());
		List<Map<String, Object>> list = Lists.newArrayList(matrix.values());
		matrix = null;
		
		// 将时间取值对应到分组文的字段上，便于排序
		for (Map<String, Object> map : list) {
			for (HeaderField field : multstatsBean.getRowHeaders()) {
				String key = field.key();
				if(StringUtils.isEmpty(field.getGroupType())){
					map.put(key, map.get(key));
				} else {
					String value = "";
					for (String kk : GroupType.valueOf(field.getGroupType()).keys(field)) {
						Object val = MapUtils.getObject(map, kk);
						value += ObjectUtils.defaultIfNull(val, "") + "_";
					}
					
					value = value.substring(0, value.length() - 1);
					map.put(key, value);
				}
			}
		}
		
		if(CollectionUtils.isEmpty(orders)){
			Collections.sort(list, OrderUtil.getHeadersOrdering(multstatsBean.getOrderFields(), multstatsBean));
		} else {
			Collections.sort(list, OrderUtil.getStatsItemOrdering(orders, multstatsBean));
		}
		
		int total = list.size();
		
		// subList returns a view of the sorted list rather than a copy.
		if(total > displayLimit){
			return list.subList(0, displayLimit);
		} else {
			return list;
		}
	}
	
	/**
	 * Builds one criterion per sub-statistic, keyed by its uuid and in getStats() order, each with
	 * conditions the design re-derives for that sub-statistic.
	 */
	private Map<String, SQLCriterion> getSQLMap(MultStatsDesignBean bean, UserConditions conditions) throws BusinessException {
		Map<String, SQLCriterion> sqlMap = Maps.newLinkedHashMap();
		for (Entry<String, StatsDesignBean> entry : bean.getStats().entrySet()) {
			String uuid = entry.getKey();
			StatsDesignBean statsBean = entry.getValue();
			// 重新构造子统计用户条件
			UserConditions cond = bean.getStatsUserCondition(statsBean, conditions);
			SQLCriterion sqlCriterion = statsManager.getSQLCriterion(statsBean, cond);
			sqlMap.put(uuid, sqlCriterion);
		}
		return sqlMap;
	}
	
	/**
	 * Collects an SQLEntity for each query stage the data methods use: detail, optional
	 * column-total clone, subtotal levels and total. It applies the same in-place group removals,
	 * so each entity reflects the criterion at that stage.
	 */
	@Override
	public List<SQLEntity> findSQLEntity(ReportDesign design, ReportQueryParams queryParams) throws BusinessException {
		MultStatsDesignBean multiBean = getStatsDesignBean(design);
		UserConditions conditions = new UserConditions(queryParams.getUserConditions());
		Map<String, SQLCriterion> sqlMap = getSQLMap(multiBean, conditions);
		
		List<SQLEntity> list = Lists.newArrayList();
		
		if(multiBean.isCross()){
			for (Entry<String, StatsDesignBean> entry : multiBean.getStats().entrySet()) {
				String uuid = entry.getKey();
				StatsDesignBean statsBean = entry.getValue();
				SQLCriterion sqlCriterion = sqlMap.get(uuid);
				
				list.add(getSQLEntity(sqlCriterion));
				
				if(multiBean.isColumnMerge()){
					// Cloning keeps the column-header removal out of the criterion used by the
					// later subtotal stages.
					SQLCriterion clone = sqlCriterion.clone();
					
					HeaderField colHeader = multiBean.getStatsHeaderField(statsBean, multiBean.getColHeader());
					
					StatsUtil.removeGroup(clone, colHeader);
					
					list.add(getSQLEntity(clone));
				}
			}
			
			if(multiBean.isRowMerge()){
				// 行合计
				if (multiBean.isGroupMerge()) {
					LinkedList<HeaderField> rowHeaders = Lists.newLinkedList(multiBean.getRowHeaders());
					
					while (rowHeaders.size() > 1) {
						HeaderField lastField = rowHeaders.pollLast();
						
						for (Entry<String, StatsDesignBean> entry : multiBean.getStats().entrySet()) {
							String uuid = entry.getKey();
							StatsDesignBean statsBean = entry.getValue();
							SQLCriterion sqlCriterion = sqlMap.get(uuid);
							
							HeaderField headerField = multiBean.getStatsHeaderField(statsBean, lastField);
							
							StatsUtil.removeGroup(sqlCriterion, headerField);
							
							list.add(getSQLEntity(sqlCriterion));
							
							if(multiBean.isColumnMerge()){
								SQLCriterion clone = sqlCriterion.clone();
								
								StatsUtil.removeGroup(clone, multiBean.getStatsHeaderField(statsBean, multiBean.getColHeader()));
								
								list.add(getSQLEntity(clone));
							}
						}
					}
				}
				
				// The cross-branch total stage empties every group of each criterion.
				for (SQLCriterion sqlCriterion : sqlMap.values()) {
					sqlCriterion.emptyGroup();
					list.add(getSQLEntity(sqlCriterion));
				}
			}
			
		} else {
			for (Entry<String, SQLCriterion> entry : sqlMap.entrySet()) {
				SQLCriterion sqlCriterion = entry.getValue();
				list.add(getSQLEntity(sqlCriterion));
			}
			
			if(multiBean.isRowMerge()){
				// 行合计
				if(multiBean.isGroupMerge()){
					// Non-cross subtotals are listed per sub-statistic, using that sub-statistic's
					// own row headers, with all its levels before the next sub-statistic's.
					for (Entry<String, StatsDesignBean> entry : multiBean.getStats().entrySet()) {
						String uuid = entry.getKey();
						StatsDesignBean statsBean = entry.getValue();
						SQLCriterion sqlCriterion = sqlMap.get(uuid);

						LinkedList<HeaderField> rowHeaders = Lists.newLinkedList(statsBean.getRowHeaders());
						
						while (rowHeaders.size() > 1) {
							HeaderField lastField = rowHeaders.pollLast();
							
							StatsUtil.removeGroup(sqlCriterion, lastField);
							
							list.add(getSQLEntity(sqlCriterion));
						}
					}
				}

				for (SQLCriterion sqlCriterion : sqlMap.values()) {
					sqlCriterion.emptyGroup();
					list.add(getSQLEntity(sqlCriterion));
				}
			}
		}
		
		return list;
	}

	private SQLEntity getSQLEntity(SQLCriterion sqlCriterion){
		return sqlDao.getSQLEntity(sqlCriterion);
	}
	
	/**
	 * Builds the same single combined total row as the row-merge total in getStatsData, with
	 * "uuid_key" names and multi-statistic formulas, but without a rowType marker.
	 */
	@Override
	public Map<String, Object> getStatsTotalResult(MultStatsDesignBean multBean, UserConditions condition) throws BusinessException {
		
		Map<String, Object> total = Maps.newHashMap();
		
		Map<String, SQLCriterion> sqlMap = getSQLMap(multBean, condition);
		
		for (Entry<String, StatsDesignBean> entry : multBean.getStats().entrySet()) {
			String uuid = entry.getKey();
			StatsDesignBean statsBean = entry.getValue();
			SQLCriterion sqlCriterion = sqlMap.get(uuid);
			sqlCriterion.emptyGroup();
			List<Map<String, Object>> list = sqlDao.findBy(sqlCriterion);
			
			// Only the first row of the ungrouped result is read.
			Map<String, Object> subTotal = list.get(0);
			FormulaUtil.eval(statsBean.getFormulaFields(), subTotal);

			KeyGenerator keyGenerator = keyGenerator(uuid);
			for (DisplayField displayField : statsBean.getStatsFields(true)) {
				String key = displayField.key();
				total.put(keyGenerator.generateKey(key), subTotal.get(key));
			}
		}
		
		FormulaUtil.eval(multBean.getFormulaFields(), total);
		
		return total;
	}

	@Override
	public Map<String, Object> getChartData(AbstractStatsDesignBean bean, ReportQueryParams queryParams) throws BusinessException {
		
		MultStatsDesignBean multStatsBean = (MultStatsDesignBean)bean;
		
		// The passed bean itself is changed, so chart data has no subtotal, total or column-total
		// rows, and the caller's bean keeps these flags off afterwards.
		multStatsBean.setGroupMerge(false);
		multStatsBean.setColumnMerge(false);
		multStatsBean.setRowMerge(false);
		
		Map<String, Object> chartData = new HashMap<String, Object>();
		if(multStatsBean.isCross()){
			Object[] datas = getCrossStatsData(multStatsBean, queryParams);
			
			chartData.put("colData", datas[0]);
			chartData.put("data", datas[1]);
		} else {
			List<Map<String, Object>> bodyData = getStatsData(multStatsBean, queryParams);
			
			chartData.put("data", bodyData);
		}
		
		return chartData;
	}
	
	/**
	 * Groups rows by the given headers' values, each followed by "_" (null becomes "null").
	 * LinkedListMultimap keeps keys in first-seen order and values in insertion order.
	 */
	private Multimap<String, Map<String, Object>> multimap(List<Map<String, Object>> list, LinkedList<HeaderField> rowHeaders) {
		LinkedListMultimap<String, Map<String, Object>> multimap = LinkedListMultimap.create();
		for (Map<String, Object> map : list) {
			String key = "";
			
			for (HeaderField headerField : rowHeaders) {
				if(StringUtils.isEmpty(headerField.getGroupType())){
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
		return multimap;
	}
	
	/**
	 * Merges one sub-statistic's rows into matrix. The row key is each header value followed by
	 * "_", in header order; header values are copied from the sub-query names to the
	 * multi-statistic names, and stats values are stored through keyGenerator.
	 */
	private void multiDataMerge(Map<String, Map<String, Object>> matrix, KeyGenerator keyGenerator, Map<HeaderField, HeaderField> rowHeaders, List<DisplayField> statsFields, List<Map<String, Object>> list) {
		for (Map<String, Object> map : list) {
			Map<String, Object> row = Maps.newHashMap();
			
			String prefix = "";
			for (Entry<HeaderField, HeaderField> entry : rowHeaders.entrySet()) {
				HeaderField headerField = entry.getKey();
				HeaderField mHeaderField = entry.getValue();
				
				if(StringUtils.isEmpty(headerField.getGroupType())){
					String key = headerField.key();
					String key2 = mHeaderField.key();
					
					Object value = map.get(key);
					
					prefix += value + "_";
					row.put(key2, value);
					
					// The order key of an ungrouped header is carried along so header orderings
					// can sort the merged row.
					String orderKey = OrderUtil.orderKey(key);
					String orderKey2 = OrderUtil.orderKey(key2);
					row.put(orderKey2, map.get(orderKey));
				} else {
					GroupType groupType = GroupType.valueOf(headerField.getGroupType());
					for (GroupType gt : groupType.groupTypes()) {
						String key = gt.key(headerField);// 前端字段id
						String key2 = gt.key(mHeaderField);// 后端字段
						Object value = map.get(key);
						
						prefix += value + "_";
						row.put(key2, value);
					}
				}
			}
			
			// If a row with the same key exists it is reused and this row's header values are
			// discarded; two rows with one key in the same result leave the later one's stats
			// values.
			if(matrix.containsKey(prefix)){
				row = matrix.get(prefix);
			} else {
				matrix.put(prefix, row);
			}
			
			for (DisplayField displayField : statsFields) {
				String key = displayField.key();
				Object value = map.get(key);
				row.put(keyGenerator.generateKey(key), value);
			}
		}
	}
	
	/**
	 * Inserts each subtotal row directly after the detail rows sharing its shortened key. Example:
	 * with detail rows keyed "N_" and "S_", a "N_" subtotal lands after the last "N_" row and
	 * before the first "S_" row. A subtotal with no matching detail row goes at the end.
	 */
	private List<Map<String, Object>> inertSubRow(List<Map<String, Object>> list, LinkedList<HeaderField> rowHeaders, Map<String, Map<String, Object>> subMatrix, HeaderField lastField) {
		Multimap<String, Map<String, Object>> multimap = multimap(list, rowHeaders);
		
		for (Entry<String, Map<String, Object>> entry : subMatrix.entrySet()) {
			String key = entry.getKey();
			Map<String, Object> value = entry.getValue();
			
			// rowType "0" marks a subtotal row and rowSumKey names the header level it collapsed.
			value.put("rowType", "0");
			value.put("rowSumKey", lastField.key());
			
			multimap.put(key, value);
		}
		
		List<Map<String, Object>> temp = Lists.newArrayList();
		
		for (String key : multimap.keySet()) {
			temp.addAll(multimap.get(key));
		}

		return temp;
	}
	
	/**
	 * When column merge is on, re-queries each sub-statistic with the column-header group removed
	 * and merges those totals into existing matrix rows by row key. The totals carry the same
	 * "uuid_key" names as the detail cells, so they replace the plain values a pivoted row took
	 * from its first cell, while column-prefixed cells stay.
	 */
	private void columnMerge(MultStatsDesignBean multstatsBean, List<HeaderField> rowHeaders, Map<String, SQLCriterion> sqlMap, Map<String, Map<String, Object>> matrix ) {
		if (multstatsBean.isColumnMerge()) {
			Map<String, Map<String, Object>> colMatrix = Maps.newHashMap();

			for (Entry<String, StatsDesignBean> entry : multstatsBean.getStats().entrySet()) {
				String uuid = entry.getKey();
				StatsDesignBean statsBean = entry.getValue();
				SQLCriterion sqlCriterion = sqlMap.get(uuid);

				HeaderField statsHeader = multstatsBean.getStatsHeaderField(statsBean, multstatsBean.getColHeader());

				// The clone leaves the shared criterion untouched for the caller's later stages.
				SQLCriterion clone = sqlCriterion.clone();
				StatsUtil.removeGroup(clone, statsHeader);

				List<Map<String, Object>> colList = sqlDao.findBy(clone);
				
				// 计算statsBean的公式列
				FormulaUtil.eval(statsBean.getFormulaFields(), colList);

				multiDataMerge(colMatrix, keyGenerator(uuid), multRowHeader(rowHeaders, multstatsBean, statsBean), statsBean.getStatsFields(true), colList);
			}
			
			FormulaUtil.eval(multstatsBean.getFormulaFields(), colMatrix.values());

			// 合并到已有行中，避免合计行和合计列重叠的点被替换而丢失数据
			for (Entry<String, Map<String, Object>> entry : colMatrix.entrySet()) {
				String rowKey = entry.getKey();
				Map<String, Object> map = entry.getValue();
				
				// The row key here is built the same way as in matrix(), so it finds the pivoted
				// row with the same row-header values.
				Map<String, Object> exist = matrix.get(rowKey);
				exist.putAll(map);
			}
		}
	}
	
	// 将(行字段为key)的map转换为矩阵集合
	private Map<String, Map<String, Object>> matrix(MultStatsDesignBean multstatsBean, Collection<Map<String, Object>> list, List<HeaderField> rowHeaders) {
		// Pivots grid cells into rows keyed by the row-header values. The first cell seen for a
		// key becomes the row itself; every cell then adds its stats values under
		// "columnValue_statKey". Example: cells (N, 2020) and (N, 2021) give one row "N_" with
		// "2020_A_cnt" and "2021_A_cnt".
		Map<String, Map<String, Object>> matrix = Maps.newHashMap();
			
		for (Map<String, Object> map : list) {
			Map<String, Object> row = map;
			
			String rowKey = "";
			for (HeaderField headerField : rowHeaders) {
				if(StringUtils.isEmpty(headerField.getGroupType())){
					rowKey += map.get(headerField.key()) + "_";
				} else {
					GroupType groupType = GroupType.valueOf(headerField.getGroupType());
					for (String key : groupType.keys(headerField)) {
						rowKey += map.get(key) + "_";
					}
				}
			}
			
			if(matrix.containsKey(rowKey)){
				row = matrix.get(rowKey);
			} else {
				matrix.put(rowKey, map);
			}
			
			String prefix = "";
			HeaderField colHeader = multstatsBean.getColHeader();
			// The row's own column-header field is overwritten by each cell, so it ends with the
			// last column seen.
			if(StringUtils.isEmpty(colHeader.getGroupType())){
				String key = colHeader.key();
				Object value = map.get(key);
				
				if(OrderUtil.isOrderConvertField(multstatsBean.getField(colHeader))){
					String orderKey = OrderUtil.orderKey(key);
					row.put(orderKey, map.get(orderKey));
				}
				
				prefix += ObjectUtils.defaultIfNull(value, "");
				row.put(key, value);
			} else {
				GroupType groupType = GroupType.valueOf(colHeader.getGroupType());
				for (String key : groupType.keys(colHeader)) {
					Object value = map.get(key);

					prefix += "_" + ObjectUtils.defaultIfNull(value, "");
					row.put(key, value);
				}
				// Strips the leading "_" so a grouped prefix reads "2020_3", matching the
				// crossList key.
				prefix = prefix.substring(1);
			}
			
			KeyGenerator keyGenerator = keyGenerator(prefix);
			for (DisplayField displayField : multstatsBean.getStatsFields(true)) {
				String key = displayField.key();
				row.put(keyGenerator.generateKey(key), map.get(key));
			}
		}

		return matrix;
	}
	
	/**
	 * Returns the distinct column values in display order, mapping each data key (nulls as empty
	 * text) to its raw text (nulls as "null"). A repeated value keeps its first position.
	 */
	private LinkedHashMap<String, String> getCrossList(MultStatsDesignBean multstatsBean, List<Map<String, Object>> list) {
		final HeaderField colHeader = multstatsBean.getColHeader();
		final Field field = multstatsBean.getField(colHeader);
		
		List<Map<String, Object>> temp = Lists.newArrayList();
		// Each row is reduced to its column-header fields, plus the order key when the field needs
		// order conversion, so sorting sees only the column.
		CollectionUtils.collect(list, new Transformer() {
			boolean isConvertOrderField = OrderUtil.isOrderConvertField(field);

			public Object transform(Object input) {
				Map<String, Object> map = (Map<String, Object>)input;
				
				Map<String, Object> nMap = Maps.newHashMap();
				if(StringUtils.isEmpty(colHeader.getGroupType())){
					String key = colHeader.key();
					
					nMap.put(key, map.get(key));
					
					if (isConvertOrderField) {
						String orderKey = OrderUtil.orderKey(key);
						nMap.put(orderKey, map.get(orderKey));
					}
				} else {
					GroupType groupType = GroupType.valueOf(colHeader.getGroupType());
					for (String key : groupType.keys(colHeader)) {
						nMap.put(key, map.get(key));
					}
				}
				
				return nMap;
			}
		}, temp);

		// Columns are sorted only when the last order field is the column header; otherwise the
		// order follows the iteration order of the rows passed in.
		if (CollectionUtils.isNotEmpty(multstatsBean.getOrderFields())) {
			OrderField orderField = multstatsBean.getOrderFields().get(multstatsBean.getOrderFields().size() - 1);
			if(orderField.getField() == multstatsBean.getColHeader()){
				Collections.sort(temp, OrderUtil.getHeadersOrdering(Arrays.asList(orderField), multstatsBean));
			}
		}
		
		LinkedHashMap<String, String> crossList = new LinkedHashMap<String, String>();
		
		if(StringUtils.isEmpty(colHeader.getGroupType())){
			String key = colHeader.key();
			for (Map<String, Object> map : temp) {
				String real = "" + map.get(key);
				String value = MapUtils.getString(map, key, "");

				crossList.put(value, real);
			}
		} else {
			GroupType groupType = GroupType.valueOf(colHeader.getGroupType());
			for (Map<String, Object> map : temp) {
				String real = "";
				String value = "";
				for (String key : groupType.keys(colHeader)) {
					real += "_" + map.get(key);
					value += "_" + MapUtils.getObject(map, key, "");
				}

				value = value.substring(1);
				real = real.substring(1);
				
				crossList.put(value, real);
			}
		}
		
		return crossList;
	}
	
	/**
	 * Returns a new list of the row headers with the column header appended; the input list is not
	 * changed.
	 */
	private List<HeaderField> headerIterator(List<HeaderField> rowHeader, HeaderField colHeader) {
		List<HeaderField> list = new ArrayList<HeaderField>(rowHeader);
		list.add(colHeader);
		return list;
	}
	
	/**
	 * Maps each sub-statistic header to its multi-statistic header, keeping the given order so
	 * multiDataMerge builds row keys in that order.
	 */
	private Map<HeaderField, HeaderField> multRowHeader(List<HeaderField> rowHeaders, MultStatsDesignBean multstatsBean, StatsDesignBean statsBean){
		Map<HeaderField, HeaderField> map = Maps.newLinkedHashMap();
		for (HeaderField headerField : rowHeaders) {
			map.put(multstatsBean.getStatsHeaderField(statsBean, headerField), headerField);
		}
		
		return map;
	}
	
	/**
	 * Key generator that prefixes each seed with the given key and "_", e.g. uuid "A" and "cnt"
	 * give "A_cnt".
	 */
	private KeyGenerator keyGenerator(final String key){
		return new KeyGenerator() {
			@Override
			public String generateKey(String seed) {
				return key + "_" + seed;
			}
		};
	}
}
