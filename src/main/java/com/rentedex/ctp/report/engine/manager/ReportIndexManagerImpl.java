/*
 * Manages report indexes, which are named single figures taken from one stats field of a
 * statistics design, by storing them through ReportIndexDao and computing their current values.
 * Save, delete and update first load each index's ReportDesign. They then hand the batch to the
 * category manager that DataSourceManager returns for the design's category, and only then write
 * through the DAO. Value lookups group indexes by design and run one totals query per design. They
 * then match each index's indexFieldInfo against an "aliasTableName|name" key built from the
 * design's stats fields. Conditional styles are evaluated last, per index, on the formatted
 * result.
 */
package com.rentedex.ctp.report.engine.manager;

import com.google.common.base.Function;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.ReportConstants.DesignType;
import com.rentedex.ctp.report.engine.api.bo.Result;
import com.rentedex.ctp.report.engine.bean.AbstractDesignBean;
import com.rentedex.ctp.report.engine.bean.AbstractStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.ConditionStyle;
import com.rentedex.ctp.report.engine.bean.ConditionStyle.Style;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.MultStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.ReportIndexResult;
import com.rentedex.ctp.report.engine.bean.StatsDesignBean;
import com.rentedex.ctp.report.engine.bean.StatsField;
import com.rentedex.ctp.report.engine.bean.UserConditions;
import com.rentedex.ctp.report.engine.dao.ReportIndexDao;
import com.rentedex.ctp.report.engine.enums.CalcType;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.po.ReportIndex;
import com.rentedex.ctp.report.engine.po.ScheduleStatsLog;
import com.rentedex.ctp.report.engine.util.ConditionStyleVO;
import com.rentedex.ctp.report.engine.util.ConditionUtils;
import com.rentedex.ctp.report.engine.util.ResultUtil;
import com.rentedex.ctp.report.engine.util.SchStatsUtil;
import com.rentedex.ctp.report.engine.util.SysVarProvider;
import com.rentedex.ctp.report.engine.util.formula.FormulaUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class ReportIndexManagerImpl implements ReportIndexManager {
	private DesignManager designManager;
	private ReportIndexDao reportIndexDao;
	private DataSourceManager dataSourceManager;

	private StatsManager statsManager;
	private MultstatsManager multstatsManager;
	private SchStatsManager schStatsManager;



	public void setDataSourceManager(DataSourceManager dataSourceManager) {
		this.dataSourceManager = dataSourceManager;
	}

	public void setDesignManager(DesignManager designManager) {
		this.designManager = designManager;
	}


	public void setReportIndexDao(ReportIndexDao reportIndexDao) {
		this.reportIndexDao = reportIndexDao;
	}

	public void setStatsManager(StatsManager statsManager) {
		this.statsManager = statsManager;
	}


	public void setMultstatsManager(MultstatsManager multstatsManager) {
		this.multstatsManager = multstatsManager;
	}


	public void setSchStatsManager(SchStatsManager schStatsManager) {
		this.schStatsManager = schStatsManager;
	}


	@Override
	public ReportIndex getReportIndex(Long indexId) {
		return reportIndexDao.getReportIndex(indexId);
	}

	@Override
	public List<ReportIndex> findReportIndex(List<Long> indexIds) throws BusinessException {
		return reportIndexDao.findReportIndex(indexIds);

	}


	@Override
	public List<ReportIndex> findReportIndex(Map<String, Object> params) throws BusinessException {
		return reportIndexDao.findReportIndex(new FlipInfo(-1, -1), params);
	}


	@Override
	public Result saveReportIndexs(List<Map<String, Object>> params) throws BusinessException {
		// Null or empty input fails at once, before any design is loaded or anything is written.
		if (CollectionUtils.isEmpty(params)) {
			return Result.of(false, ResourceUtil.getString("reportengine.page.message.common.saveFailure"));
		}
		// Validated indexes are grouped by design id so that each design's category manager gets
		// one batch. The table holds, per design, every stats field under its "alias|name" key,
		// and designMap keeps the loaded designs for the second pass.
		ArrayListMultimap<Long, ReportIndex> multimap = ArrayListMultimap.create();
		Table<Long, String, DisplayField> table = HashBasedTable.create();
		Map<Long, ReportDesign> designMap = Maps.newHashMap();
		for (Map<String, Object> map : params) {
			Long designId = MapUtils.getLong(map, "designId");
			String title = MapUtils.getString(map, "title");
			String indexFieldInfo = MapUtils.getString(map, "indexFieldInfo");
			ReportDesign reportDesign = designMap.get(designId);

			// If this design's fields are already in the table and the requested key is not among
			// them, the entry fails here without loading the design again.
			if (table.containsRow(designId) && !table.contains(designId, indexFieldInfo)) {
				return Result.of(false, ResourceUtil.getString("reportengine.page.message.common.saveFailure"));
			}
			// The design is loaded for every entry, including repeated design ids. Because writes
			// happen only in the loop below, a missing design returns a failure with nothing from
			// this call saved.
			reportDesign = designManager.getReportDesign(designId);
			if (reportDesign == null) {
				return Result.of(false, ResourceUtil.getString("reportengine.page.message.common.stasticsNotExist"));//统计设计不存在!
			}
			designMap.put(designId, reportDesign);

			// valueOf throws IllegalArgumentException for a type string that is not a DesignType
			// constant.
			ReportConstants.DesignType designType = ReportConstants.DesignType.valueOf(reportDesign.getDesignType());
			AbstractStatsDesignBean designBean = null;
			// Plain statistics use the single-table bean, while MULTSTATS and SCHEDULEDSTATS share
			// the multi-table bean. Any other type leaves the bean null and reaches the exception
			// below.
			if (ReportConstants.DesignType.STATISTICS.equals(designType)) {//单表统计
				designBean = designManager.getStatsDesignBean(reportDesign);
			} else if (ReportConstants.DesignType.MULTSTATS.equals(designType)
					|| ReportConstants.DesignType.SCHEDULEDSTATS.equals(designType)) {//多表统计
				designBean = designManager.getMultstatsDesignBean(reportDesign);
			}
			if (designBean == null) {
				throw new UnsupportedOperationException("不支持的报表类型：" + designType);
			}
			for (DisplayField displayField : designBean.getStatsFields(true)) {
				// Same key format as uniqueIndex. For example, alias "t1" and field "amount" give
				// "t1|amount", and indexFieldInfo must equal such a key exactly.
				String key = displayField.getAliasTableName() + "|" + displayField.getName();
				table.put(designId, key, displayField);
			}

			// The requested field must still be one of the design's stats fields. A null
			// indexFieldInfo also fails this check.
			if (!table.contains(designId, indexFieldInfo)) {
				return Result.of(false, ResourceUtil.getString("reportengine.page.message.common.stasticsNotExist")); //, 统计设计字段移除,不能保存!
			}
			ReportIndex index = new ReportIndex();
			index.setIdIfNew();
			index.setTitle(title);
			index.setReportDesignId(designId);
			index.setDesignTitle(reportDesign.getTitle());
			index.setDesignType(reportDesign.getDesignType());
			index.setCategory(reportDesign.getCategory());
			index.setCategoryId(reportDesign.getCategoryId());

			index.setIndexFieldInfo(indexFieldInfo);
			// Creator and updater are both the current user at creation.
			index.setCreateMember(AppContext.currentUserId());
			index.setCreateTime(new Date());
			index.setUpdateMember(AppContext.currentUserId());
			index.setUpdateTime(new Date());

			index.setAccountId(AppContext.currentAccountId());

			multimap.put(designId, index);
		}

		// This pass runs only after every entry has passed validation. Per design, the category
		// manager's onCreateIndex sees the batch before it is handed to the DAO. Batches for
		// earlier designs have already been passed to the DAO if a later hook throws.
		for (Long designId : multimap.keySet()) {
			List<ReportIndex> list = multimap.get(designId);
			ReportDesign design = designMap.get(designId);

			dataSourceManager.getReportAppCategoryManager(design.getCategory()).onCreateIndex(list, design);

			saveReportIndex(list);
		}
		return Result.of(true, ResourceUtil.getString("reportengine.page.message.common.saveSuccess")); //"保存成功!"
	}


	@Override
	public void saveReportIndex(List<ReportIndex> list) {
		reportIndexDao.saveReportIndex(list);
	}


	@Override
	public FlipInfo findReportIndexs(FlipInfo fi, final Map<String, Object> params) throws BusinessException {
		// Each index becomes a flat row map under the keys the list page reads. The rows replace
		// the data of the same FlipInfo, which is returned.
		List<ReportIndex> list = reportIndexDao.findReportIndex(fi, params);
		List<Map<String, Object>> data = Lists.newArrayList();
		for (ReportIndex index : list) {
			Map<String, Object> map = Maps.newHashMap();
			map.put("id", index.getId());
			map.put("indextitle", index.getTitle());
			map.put("sourcename", index.getDesignTitle());
			map.put("createtime", index.getCreateTime());
			map.put("designType", index.getDesignType());
			// The type name is the localized string of the DesignType's i18n key. An unknown type
			// string throws here.
			map.put("designTypeName", ResourceUtil.getString(DesignType.valueOf(index.getDesignType()).getI18n()));

			data.add(map);
		}
		fi.setData(data);
		return fi;
	}


	@Override
	public Result deleteReportIndexById(List<Long> indexIds) throws BusinessException {
		ArrayListMultimap<Long, ReportIndex> multimap = ArrayListMultimap.create();
		Map<Long, ReportDesign> designMap = Maps.newHashMap();
		// Lists.transform gives a lazy view that parses each element's toString. Ids that arrive
		// as strings or other number types still work, but a non-numeric element throws
		// NumberFormatException.
		List<ReportIndex> list = reportIndexDao.findReportIndex(Lists.transform(indexIds, new Function<Object, Long>() {
			@Override
			public Long apply(Object input) {
				return Long.parseLong(input.toString());
			}
		}));
		for (ReportIndex index : list) {
			// Ownership is checked for every found index before anything is deleted, so one index
			// created by someone else rejects the whole batch. Ids with no stored index are
			// skipped.
			if (index.getCreateMember().longValue() != AppContext.currentUserId()) {
				return Result.of(false, "你没有报表的删除权限!");
			}

			Long designId = index.getReportDesignId();
			multimap.put(designId, index);
			designMap.put(designId, designManager.getReportDesign(designId));
		}

		// Deletion runs per design: the category manager's onDeleteIndex first, then the DAO
		// delete of that design's indexes.
		for (Entry<Long, ReportDesign> entry : designMap.entrySet()) {
			Long designId = entry.getKey();
			ReportDesign design = entry.getValue();
			List<ReportIndex> indexes = multimap.get(designId);
			dataSourceManager.getReportAppCategoryManager(design.getCategory()).onDeleteIndex(indexes, design);
			reportIndexDao.deleteReportIndex(indexes);
		}

		return Result.ok();
	}


	@Override
	public Result updateReportIndex(Map<String, Object> params) throws BusinessException {
		Long indexId = ParamUtil.getLong(params, "indexId");

		// A missing index returns a failure result without reading the other parameters.
		ReportIndex reportIndex = getReportIndex(indexId);
		if (reportIndex == null) {
			return Result.of(false, "指标来源不存在!");
		}

		ReportDesign reportDesign = designManager.getReportDesign(reportIndex.getReportDesignId());

		String indexFieldInfo = ParamUtil.getString(params, "indexFieldInfo");
		String conStyle = ParamUtil.getString(params, "conStyle");
		// Only the exact string "true" enables conditional styling. A missing parameter becomes ""
		// and therefore false.
		boolean enableConStyle = "true".equals(ParamUtil.getString(params, "enableConStyle", ""));
		String title = ParamUtil.getString(params, "title");

		// The new values are applied, and onUpdateIndex is called, only when title, field, style
		// text or the enable flag differs. ObjectUtils.equals treats two nulls as equal.
		if (!ObjectUtils.equals(reportIndex.getIndexFieldInfo(), indexFieldInfo)
				|| !ObjectUtils.equals(reportIndex.getTitle(), title)
				|| enableConStyle != reportIndex.isEnableConStyle()
				|| !ObjectUtils.equals(reportIndex.getConStyle(), conStyle)) {
			reportIndex.setTitle(title);
			reportIndex.setIndexFieldInfo(indexFieldInfo);
			reportIndex.setConStyle(conStyle);
			reportIndex.setEnableConStyle(enableConStyle);

			dataSourceManager.getReportAppCategoryManager(reportDesign.getCategory()).onUpdateIndex(reportIndex, reportDesign);
		}
		// The update stamp and the DAO update happen even when nothing changed.
		reportIndex.setUpdateMember(AppContext.currentUserId());
		reportIndex.setUpdateTime(new Date());
		reportIndexDao.updateReportIndex(reportIndex);

		return Result.ok();
	}



	@Override
	public List<ReportIndex> findReportIndexByCategoryAndId(String category, String categoryId) throws BusinessException {
		Map<String, Object> params = Maps.newHashMap();
		params.put("category", category);
		params.put("categoryId", categoryId);
		return reportIndexDao.findReportIndex(new FlipInfo(-1, -1), params);
	}

	@Override
	public List<ReportIndex> findReportIndexByDesignId(Long designId) throws BusinessException {
		Map<String, Object> params = Maps.newHashMap();
		params.put("reportDesignId", designId);
		return reportIndexDao.findReportIndex(new FlipInfo(-1, -1), params);
	}

	@Override
	public List<ReportIndex> findReportIndexByDesignId(List<Long> designIds) throws BusinessException {
		Map<String, Object> params = Maps.newHashMap();
		params.put("reportDesignIds", designIds);
		return reportIndexDao.findReportIndex(new FlipInfo(-1, -1), params);
	}

	/**
	 * Builds the same category and categoryId query as findReportIndexByCategoryAndId.
	 */
	@Override
	public List<ReportIndex> findReportIndexByDesignId(String category, String categoryId) throws BusinessException {
		Map<String, Object> params = Maps.newHashMap();
		params.put("category", category);
		params.put("categoryId", categoryId);
		return reportIndexDao.findReportIndex(new FlipInfo(-1, -1), params);
	}


	@Override
	public void updateReportIndex(List<ReportIndex> list) throws BusinessException {
		reportIndexDao.updateReportIndex(list);
	}


	@Override
	public void deleteReportIndex(List<ReportIndex> list) throws BusinessException {
		reportIndexDao.deleteReportIndex(list);
	}



	@Override
	public List<ReportIndexResult> findReportIndexResult(ReportDesign design, List<ReportIndex> indexes, UserConditions condition) throws BusinessException {
		List<ReportIndexResult> results = Lists.newArrayList();
		// Only STATISTICS and MULTSTATS designs produce results here. Any other type, including
		// SCHEDULEDSTATS, returns an empty list, and scheduled designs go through the
		// ScheduleStatsLog overload.
		DesignType designType = DesignType.valueOf(design.getDesignType());
		if (DesignType.STATISTICS.equals(designType)) {
			StatsDesignBean statsBean = designManager.getStatsDesignBean(design);
			// One totals query serves every index of this design. Its map is keyed by
			// DisplayField.key().
			Map<String, Object> map = statsManager.getStatsTotalResult(statsBean, condition);
			
			// Keys are "alias|name", the same format saveReportIndexs validated against when the
			// index was stored.
			Map<String, DisplayField> fieldMap = uniqueIndex(statsBean.getStatsFields(true));
			for (ReportIndex index : indexes) {
				String indexFieldInfo = index.getIndexFieldInfo();
				DisplayField displayField = fieldMap.get(indexFieldInfo);
				// An index whose field has since left the design is skipped silently, so the
				// result can be shorter than the index list.
				if (displayField == null) {
					continue;
				}
				Object value = map.get(displayField.key());
				ReportIndexResult indexResult = new ReportIndexResult();
				indexResult.setDesignId(design.getId());
				indexResult.setIndexId(index.getId());
				indexResult.setName(index.getTitle());
				indexResult.setRealValue(value);
				// The display text is set before calcConditionStyle because, for time-type
				// calculations, that method reads it back.
				indexResult.setDisplay(ResultUtil.formatDataByStatsFields(value, displayField, statsBean));
				indexResult.setOriginalField(statsBean.getField(displayField));
				calcConditionStyle(statsBean, index, displayField, value, indexResult);
				results.add(indexResult);
			}
		} else if (DesignType.MULTSTATS.equals(designType)) {
			MultStatsDesignBean multBean = designManager.getMultstatsDesignBean(design);
			Map<String, Object> map = multstatsManager.getStatsTotalResult(multBean, condition);
			
			Map<String, DisplayField> fieldMap = uniqueIndex(multBean.getStatsFields(true));
			for (ReportIndex index : indexes) {
				String indexFieldInfo = index.getIndexFieldInfo();
				DisplayField displayField = fieldMap.get(indexFieldInfo);
				if (displayField == null) {
					continue;
				}
				Object value = map.get(displayField.key());
				ReportIndexResult indexResult = new ReportIndexResult();
				indexResult.setDesignId(design.getId());
				indexResult.setIndexId(index.getId());
				indexResult.setName(index.getTitle());
				indexResult.setRealValue(value);
				indexResult.setDisplay(ResultUtil.formatDataByStatsFields(value, displayField, multBean));
				// The original field is set only when the field's alias table is a key of the
				// bean's stats map. Otherwise it stays unset.
				if (multBean.getStats().containsKey(displayField.getAliasTableName())) {
					indexResult.setOriginalField(multBean.getField(displayField));
				}
				calcConditionStyle(multBean, index, displayField, value, indexResult);
				results.add(indexResult);
			}
		}

		return results;
	}



	@Override
	public List<ReportIndexResult> findReportIndexResult(ScheduleStatsLog schLog, List<ReportIndex> indexes) throws BusinessException {
		// The totals come from the schedule log. A null or empty map returns an empty list before
		// the design is rebuilt.
		Map<String, Object> map = schStatsManager.getStatsTotalResult(schLog);
		if (MapUtils.isEmpty(map)) {
			return Collections.emptyList();
		}
		// The design is rebuilt from the log, so the result's design id is the one this conversion
		// yields.
		ReportDesign design = SchStatsUtil.covertDesign(schLog);
		MultStatsDesignBean multBean = designManager.getMultstatsDesignBean(design);
		Map<String, DisplayField> fieldMap = uniqueIndex(multBean.getStatsFields(true));
		
		List<ReportIndexResult> results = Lists.newArrayList();
		for (ReportIndex index : indexes) {
			String indexFieldInfo = index.getIndexFieldInfo();
			DisplayField displayField = fieldMap.get(indexFieldInfo);
			if (displayField == null) {
				continue;
			}
			Object value = map.get(displayField.key());
			ReportIndexResult indexResult = new ReportIndexResult();
			indexResult.setDesignId(design.getId());
			indexResult.setIndexId(index.getId());
			indexResult.setName(index.getTitle());
			indexResult.setRealValue(value);
			indexResult.setDisplay(ResultUtil.formatDataByStatsFields(value, displayField, multBean));
			if (multBean.getStats().containsKey(displayField.getAliasTableName())) {
				indexResult.setOriginalField(multBean.getField(displayField));
			}
			calcConditionStyle(multBean, index, displayField, value, indexResult);
			results.add(indexResult);
		}
		return results;
	}

	private Map<String, DisplayField> uniqueIndex(List<DisplayField> list) {
		// Guava's uniqueIndex throws IllegalArgumentException if two fields produce the same
		// "alias|name" key.
		return Maps.uniqueIndex(list, new Function<DisplayField, String>() {
			@Override
			public String apply(DisplayField field) {
				return field.getAliasTableName() + "|" + field.getName();
			}
		});
	}

	@Override
	public List<ReportIndexResult> findReportIndexResult(List<Long> indexIds) throws BusinessException {
		// Ids with no stored index are dropped, and if none remain the result is empty.
		List<ReportIndex> list = findReportIndex(indexIds);
		if (CollectionUtils.isEmpty(list)) {
			return Collections.emptyList();
		}


		Map<Long, ReportDesign> map = Maps.newHashMap();
		Map<Long, ScheduleStatsLog> map2 = Maps.newHashMap();
		ArrayListMultimap<Long, ReportIndex> multimap = ArrayListMultimap.create();
		for (ReportIndex index : list) {
			Long designId = index.getReportDesignId();
			// A scheduled design is evaluated from its latest log. If getLastDesign returns null,
			// that design's indexes get no results.
			if (DesignType.SCHEDULEDSTATS.name().equals(index.getDesignType())) {
				ScheduleStatsLog statsLog = schStatsManager.getLastDesign(designId);
				if (statsLog != null) {
					map2.put(designId, statsLog);
				}
			} else {
				// Keying by design id means each design is loaded and queried once, however many
				// of its indexes are requested.
				map.put(designId, designManager.getReportDesign(designId));
			}
			multimap.put(designId, index);
		}

		// Results are not in the order of indexIds. Non-scheduled designs come first, then
		// scheduled ones, each in HashMap iteration order.
		List<ReportIndexResult> results = Lists.newArrayList();
		for (Entry<Long, ReportDesign> entry : map.entrySet()) {
			// Each design is evaluated with a freshly constructed UserConditions.
			results.addAll(findReportIndexResult(entry.getValue(), multimap.get(entry.getKey()), new UserConditions()));
		}
		for (Entry<Long, ScheduleStatsLog> entry : map2.entrySet()) {
			results.addAll(findReportIndexResult(entry.getValue(), multimap.get(entry.getKey())));
		}

		return results;
	}


	private void calcConditionStyle(AbstractDesignBean statsBean, ReportIndex index, DisplayField displayField, Object value, ReportIndexResult indexResult) {
		// Styling runs only when it is enabled and style JSON is stored. Otherwise the result's
		// style is left as it was.
		if (index.isEnableConStyle() && index.getConStyle() != null) {
			List<ConditionStyle> cons = ConditionStyle.parse(JSONUtil.parseJSONString(index.getConStyle(), List.class));
			if (CollectionUtils.isNotEmpty(cons)) {
				// 需要计算状态值
				List<Map<String, Object>> sysValues = new ArrayList<Map<String, Object>>();
				// Each parsed condition becomes one VO holding a condition formula, its styles and
				// the system variables it refers to.
				List<ConditionStyleVO> constyleSets = ConditionUtils.parseCondtion2Groovy(cons, statsBean , index.lastModifyKey());
				// sysValues is filled in the same order as constyleSets, so position j pairs each
				// condition with its own variables below.
				for (ConditionStyleVO conditionStyleFormula : constyleSets) {
					Map<String, Object> map = new HashMap<String, Object>();
					for (Entry<String, String> sysvarKey : conditionStyleFormula.getSysVarKeys().entrySet()) {
						map.put(sysvarKey.getKey(), SysVarProvider.getVar(sysvarKey.getValue()));
					}
					sysValues.add(map);
				}
				Object indexValue = value;
				// For earliest, latest, tmax and tmin calculations, the raw value is replaced by
				// ConditionUtils.getFormulaValue, which also gets the display text. Other calc
				// types, and fields that are not StatsField, compare the raw value.
				if (displayField instanceof StatsField) {
					StatsField statsField = (StatsField) displayField;
					String calcType = statsField.getCalcType();
					if (CalcType.earliest.name().equals(calcType) || CalcType.latest.name().equals(calcType)
							|| StringUtils.equals(CalcType.tmax.name(), calcType)
							|| StringUtils.equals(CalcType.tmin.name(), calcType)) {
						indexValue = ConditionUtils.getFormulaValue(statsBean.getField(displayField), displayField,
								value, indexResult.getDisplay());
					}
				}
				// Starting from an empty style, the first style of each VO whose condition is true
				// is merged in, in list order. If no condition matches, the result still gets the
				// empty style.
				Style style = Style.empty();
				for (int j = 0, leng = constyleSets.size(); j < leng; j++) {
					ConditionStyleVO vo = constyleSets.get(j);
					Map<String, Object> vars = sysValues.get(j);
					// The field value goes in under DisplayField.key(), the same key the totals
					// map uses, alongside the system variables.
					vars.put(displayField.key(), indexValue);
					boolean rs = FormulaUtil.evalCondition(vo.getCondition(), vars);
					if (rs) {
						// Only the first style of a matching VO is merged. get(0) needs that VO to
						// have at least one style.
						style.mergeThis(vo.getStyleList().get(0));
					}
				}

				indexResult.setStyle(style);
			}
		}
	}


}
