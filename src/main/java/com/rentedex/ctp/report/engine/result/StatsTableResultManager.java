/*
 * Builds a table result for one report design: column descriptors, display columns, rows of cells
 * and, if enabled, conditional cell styles. getResult loads the design named by the "designId"
 * parameter and reads its data by design type. The three types are plain statistics,
 * multi-statistics, and scheduled statistics read live or from a stored run. Each source is either
 * a flat list of row maps or a cross-tab pair of column-header values and body rows, and each
 * passes to the matching createTableResult overload. That overload numbers columns by position,
 * pages the rows, fills cells, then evaluates style formulas per row. The manager fields are set
 * through the setters, and getResult needs them before it runs.
 */
package com.rentedex.ctp.report.engine.result;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.bo.ReportQueryParams;
import com.rentedex.ctp.report.engine.bean.AbstractStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.ConditionStyle;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.Field;
import com.rentedex.ctp.report.engine.bean.FormulaField;
import com.rentedex.ctp.report.engine.bean.HeaderField;
import com.rentedex.ctp.report.engine.bean.MultStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.StatsDesignBean;
import com.rentedex.ctp.report.engine.bean.StatsField;
import com.rentedex.ctp.report.engine.enums.CalcType;
import com.rentedex.ctp.report.engine.manager.DesignManager;
import com.rentedex.ctp.report.engine.manager.MultstatsManager;
import com.rentedex.ctp.report.engine.manager.SchStatsManager;
import com.rentedex.ctp.report.engine.manager.SchStatsStoreManager;
import com.rentedex.ctp.report.engine.manager.StatsManager;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.po.ScheduleStatsLog;
import com.rentedex.ctp.report.engine.util.BeanUtil;
import com.rentedex.ctp.report.engine.util.ConditionStyleVO;
import com.rentedex.ctp.report.engine.util.ConditionUtils;
import com.rentedex.ctp.report.engine.util.ResultUtil;
import com.rentedex.ctp.report.engine.util.SchStatsUtil;
import com.rentedex.ctp.report.engine.util.SysVarProvider;
import com.rentedex.ctp.report.engine.util.formula.FormulaUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;
import org.apache.commons.logging.Log;

@SuppressWarnings({"unchecked", "unused"})
public class StatsTableResultManager {
    private final Log logger = CtpLogFactory.getLog(this.getClass());
    // Key in mapping2 for the column-total group. It is not numeric, so it cannot clash with the
    // string indexes "0", "1" and so on that mapping2 uses for cross columns.
    private static final String STASTIC_COL_MERGE = "STASTIC_COL_MERGE";
    // Type codes written to FieldWrap.type by getFieldType.
    private static final String HEAD_FIELD_TYPE = "H";
    private static final String STAT_FIELD_TYPE = "S";
    private static final String FORMULA_FIELD_TYPE = "F";
    // Value put on the column-total FieldWrap so a consumer can tell that header apart from one
    // built from a real cross value.
    static final String CODE_COLULMN_MERGE = "__CCM__";

    // One handler per manager instance; it keeps no state between calls, so all requests share it.
    private PaginationHandler lineNumbrPaginationHandler = new LineNumberPaginationHandler();

    // Injected through the setters below. getResult always uses designManager, and uses the others
    // only for the design types that need them.
    private DesignManager designManager;
    private StatsManager statsManager;
    private MultstatsManager multstatsManager;
    private SchStatsManager schStatsManager;
    private SchStatsStoreManager schStatsStoreManager;

    public void setDesignManager(DesignManager designManager) {
        this.designManager = designManager;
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

    public void setSchStatsStoreManager(SchStatsStoreManager schStatsStoreManager) {
        this.schStatsStoreManager = schStatsStoreManager;
    }

    // Reads "designId" from params and copies all params into the query parameters. Returns null
    // when the design type matches none of the three handled types, or when a scheduled design has
    // no stored run yet.
    public TableResult getResult(Map<String, Object> params) throws BusinessException {
        Long designId = MapUtils.getLong(params, "designId");
        ReportDesign reportDesign = designManager.getReportDesign(designId);
        ReportQueryParams queryParams = this.getQueryParams(params);

        // For cross-tab designs the data call returns an Object[]: element 0 holds the
        // column-header values and element 1 the body rows. The casts below rely on that layout.
        if (isStats(reportDesign)) {
            StatsDesignBean statsDesignBean = designManager.getStatsDesignBean(reportDesign);

            // Non-cross designs get a flat list of row maps, one per output row, including
            // subtotal and total rows.
            if (!statsDesignBean.isCross()) {
                List<Map<String, Object>> statsData = statsManager.getStatsData(statsDesignBean, queryParams);
                return createTableResult(params, statsDesignBean, statsData);
            } else {
                Object[] crossStatsData = statsManager.getCrossStatsData(statsDesignBean, queryParams);
                List<Object> crossList = (List<Object>) crossStatsData[0];
                List<Map<String, Object>> bodyData = (List<Map<String, Object>>) crossStatsData[1];
                return createTableResult(params, statsDesignBean, crossList, bodyData);
            }
        } else if (isMultstats(reportDesign)) {
            // Multi-statistics designs follow the same cross/flat split as plain statistics, but
            // go through multstatsManager.
            MultStatsDesignBean multstatsDesignBean = designManager.getMultstatsDesignBean(reportDesign);
            boolean crossStats = multstatsDesignBean.isCross();
            if (crossStats) {
                Object[] crossStatsData = multstatsManager.getCrossStatsData(multstatsDesignBean, queryParams);
                List<Object> crossList = (List<Object>) crossStatsData[0];
                List<Map<String, Object>> bodyData = (List<Map<String, Object>>) crossStatsData[1];
                return createTableResult(params, multstatsDesignBean, crossList, bodyData);
            } else {
                List<Map<String, Object>> statsData = multstatsManager.getStatsData(multstatsDesignBean, queryParams);
                return createTableResult(params, multstatsDesignBean, statsData);
            }
        } else if (isSchstats(reportDesign)) {
            // 带 schstatsStoreId 时，按指定的执行记录解析存储的数据
            Long schstatsStoreId = MapUtils.getLong(params, "schstatsStoreId");
            if (null != schstatsStoreId) {
                // The design bean is rebuilt from the stored run via SchStatsUtil.covertDesign,
                // not taken from reportDesign. So columns and formats follow the design recorded
                // with that run.
                ScheduleStatsLog schLog = schStatsManager.getScheduleStatsLog(MapUtils.getLong(params, "schstatsStoreId"));
                MultStatsDesignBean multstatsDesignBean = designManager.getMultstatsDesignBean(SchStatsUtil.covertDesign(schLog));
                if (multstatsDesignBean.isCross()) {
                    Object[] crossStatsData = null;
                    // crossStatsData starts as null only for definite assignment. Any failure from
                    // the store manager is logged and rethrown as a BusinessException, so the
                    // casts after the try never see null.
                    try {
                        crossStatsData = schStatsStoreManager.getCrossStatsData(schLog);
                    } catch (Exception e) {
                        logger.error("", e);
                        throw new BusinessException(e);
                    }
                    List<Object> crossList = (List<Object>) crossStatsData[0];
                    List<Map<String, Object>> bodyData = (List<Map<String, Object>>) crossStatsData[1];
                    return createTableResult(params, multstatsDesignBean, crossList, bodyData);
                } else {
                    // This empty list is replaced by the stored data or discarded when the
                    // exception is thrown; it never reaches createTableResult.
                    List<Map<String, Object>> statsData = Lists.newArrayList();
                    try {
                        statsData = schStatsStoreManager.getStatsData(schLog);
                    } catch (Exception e) {
                        logger.error("", e);
                        throw new BusinessException(e);
                    }
                    return createTableResult(params, multstatsDesignBean, statsData);
                }
            } else {
                // Without a store id, only viewModel "preview" reads live data from the current
                // design. Any other value, or none, falls through to the latest stored run.
                String viewModel = MapUtils.getString(params, "viewModel");
                if ("preview".equals(viewModel)) {
                    // 预览，查询设计，根据设计预览数据
                    MultStatsDesignBean multstatsDesignBean = designManager.getMultstatsDesignBean(reportDesign);
                    boolean crossStats = multstatsDesignBean.isCross();
                    if (crossStats) {
                        Object[] crossStatsData = multstatsManager.getCrossStatsData(multstatsDesignBean, queryParams);
                        List<Object> crossList = (List<Object>) crossStatsData[0];
                        List<Map<String, Object>> bodyData = (List<Map<String, Object>>) crossStatsData[1];
                        return createTableResult(params, multstatsDesignBean, crossList, bodyData);
                    } else {
                        List<Map<String, Object>> statsData = multstatsManager.getStatsData(multstatsDesignBean, queryParams);
                        return createTableResult(params, multstatsDesignBean, statsData);
                    }
                } else {
                    // 正式查看，获取最后一次执行记录，解析存储的数据
                    ScheduleStatsLog schLog = schStatsManager.getLastDesign(reportDesign.getId());
                    // A scheduled design that has never run yields a null result, the same as an
                    // unknown design type.
                    if(null == schLog) {
                        return null;
                    }
                    MultStatsDesignBean multstatsDesignBean = designManager.getMultstatsDesignBean(SchStatsUtil.covertDesign(schLog));
                    if (multstatsDesignBean.isCross()) {
                        Object[] crossStatsData = null;
                        try {
                            crossStatsData = schStatsStoreManager.getCrossStatsData(schLog);
                        } catch (Exception e) {
                            logger.error("", e);
                            throw new BusinessException(e);
                        }
                        List<Object> crossList = (List<Object>) crossStatsData[0];
                        List<Map<String, Object>> bodyData = (List<Map<String, Object>>) crossStatsData[1];
                        return createTableResult(params, multstatsDesignBean, crossList, bodyData);
                    } else {
                        List<Map<String, Object>> statsData = Lists.newArrayList();
                        try {
                            statsData = schStatsStoreManager.getStatsData(schLog);
                        } catch (Exception e) {
                            logger.error("", e);
                            throw new BusinessException(e);
                        }
                        return createTableResult(params, multstatsDesignBean, statsData);
                    }
                }
            }
        }

        // Reached only when the design type is none of the three handled above.
        return null;
    }

    // Cross-tab layout. Row headers get numbers 0..h-1, and stats fields get the next s numbers
    // but no display entry when cross values exist. Each cross value gets its own number n and
    // display keys "n-m", where m is a stats field's number. Example: 2 headers, 2 stats fields, 3
    // cross values gives numbers 0,1 (headers), 2,3 (stats) and 4,5,6 (cross). The display keys
    // are then 0, 1, 4-2, 4-3, 5-2, 5-3, 6-2, 6-3. A column total adds number 7 with 7-2 and 7-3.
    private TableResult createTableResult(Map<String, Object> params, AbstractStatsDesignBean statsDesignBean, List<Object> crossList, List<Map<String, Object>> bodyData) {
        TableResult tableResult = new TableResult();

        // mapping takes a design key to its positional number for headers and stats fields.
        // mapping2 takes a cross index as a string, or STASTIC_COL_MERGE, to the number of that
        // cross column.
        Map<String, String> mapping = Maps.newHashMap();
        Map<String, String> mapping2 = Maps.newHashMap();
        // One counter runs through all the loops below, so every FieldWrap number in the result is
        // unique.
        int i = 0;
        for (HeaderField headerField : statsDesignBean.getRowHeaders()) {
            String key = headerField.key();
            String key2 = String.valueOf(i++);
            FieldWrap fieldWrap = new FieldWrap();
            fieldWrap.setDisplay(headerField.getAliasDisplay());
            fieldWrap.setKey(key);
            fieldWrap.setType(getFieldType(headerField));
            tableResult.getFields().add(fieldWrap);
            DisplayFieldWrap displayFieldWrap = new DisplayFieldWrap();
            displayFieldWrap.setKey(key2);
            displayFieldWrap.setFixLeft(true);
            displayFieldWrap.setColMerge(statsDesignBean.isGroupMerge());
            tableResult.getDisplayFields().add(displayFieldWrap);
            mapping.put(key, key2);
        }
        // Stats fields are numbered here so mapping can build composite cell keys. Their own
        // display entries are added only when there are no cross values.
        for (DisplayField displayField : statsDesignBean.getStatsFields()) {
            String key = displayField.key();
            String key2 = String.valueOf(i++);
            FieldWrap fieldWrap = new FieldWrap();
            fieldWrap.setDisplay(displayField.getAliasDisplay());
            fieldWrap.setType(getFieldType(displayField));
            fieldWrap.setKey(key);
            if (displayField instanceof StatsField) {
                fieldWrap.setCalcType(((StatsField) displayField).getCalcType());
            }
            tableResult.getFields().add(fieldWrap);
            mapping.put(key, key2);
        }

        // With no cross values the table falls back to flat stats columns. The method returns
        // here, before the displayFields override, paging and row filling. So data stays empty and
        // the page fields stay zero.
        if (CollectionUtils.isEmpty(crossList)) {
            for (DisplayField displayField : statsDesignBean.getStatsFields()) {
                DisplayFieldWrap displayFieldWrap = new DisplayFieldWrap();
                displayFieldWrap.setKey(mapping.get(displayField.key()));
                displayFieldWrap.setFixLeft(true);
                displayFieldWrap.setColMerge(statsDesignBean.isGroupMerge());
                tableResult.getDisplayFields().add(displayFieldWrap);
            }
            return tableResult;
        }

        // Holds, per cross column, the condition value of its header. It is filled only when
        // conditional styles are on and read by index only under the same flag.
        List<Object> crossFieldValues = Lists.newArrayList();
        HeaderField colHeader = statsDesignBean.getColHeader();
        Field field = statsDesignBean.getField(colHeader);
        ReportConstants.FieldComType fieldComType = field.getComType();
        int len = crossList.size();
        for (int j = 0; j < len; j++) {
            Object cValue = crossList.get(j);
            // Index 0 of the returned pair is used as display text and index 1 as the underlying
            // value, both for the header and for the condition value.
            Object[] values = ResultUtil.formartGroupFiled(colHeader, field, fieldComType, cValue);
            if (statsDesignBean.isEnableConStyle()) {
                crossFieldValues.add(ConditionUtils.getFormulaValue(field, colHeader, values[1], values[0]));
            }
            // Every cross FieldWrap carries the column header's key. They differ only in display
            // text and value.
            String key = colHeader.key();
            String key2 = String.valueOf(i++);
            FieldWrap fieldWrap = new FieldWrap();
            fieldWrap.setDisplay(defaultIfNull(values[0]));
            fieldWrap.setKey(key);
            fieldWrap.setValue(values[1]);
            tableResult.getFields().add(fieldWrap);
            for (DisplayField displayField : statsDesignBean.getStatsFields()) {
                DisplayFieldWrap displayFieldWrap = new DisplayFieldWrap();
                // Cross cells are never group-merged or fixed left. Penetration follows each stats
                // field's own setting.
                displayFieldWrap.setColMerge(false);
                displayFieldWrap.setFixLeft(false);
                displayFieldWrap.setPenetratable(displayField.isPenetrateEnable());
                displayFieldWrap.setKey(key2 + "-" + mapping.get(displayField.key()));
                tableResult.getDisplayFields().add(displayFieldWrap);
            }
            // Keyed by the plain index j, because body rows name cross values as "col_" + j + "_"
            // + key.
            mapping2.put(String.valueOf(j), key2);
        }

        // The column-total group comes after all cross columns. Fields excluded from the total get
        // no display entry here, and no cell is written for them in each row.
        if(statsDesignBean.isColumnMerge()) {
            String key = colHeader.key();
            String key2 = String.valueOf(i++);
            FieldWrap fieldWrap = new FieldWrap();
            fieldWrap.setDisplay("列汇总");
            fieldWrap.setKey(key);
            fieldWrap.setValue(CODE_COLULMN_MERGE);
            tableResult.getFields().add(fieldWrap);
            for (DisplayField displayField : statsDesignBean.getStatsFields()) {
                if(statsDesignBean.isExcludeMerge(displayField)) {
                    continue;
                }
                DisplayFieldWrap displayFieldWrap = new DisplayFieldWrap();
                displayFieldWrap.setColMerge(false);
                displayFieldWrap.setFixLeft(false);
                displayFieldWrap.setPenetratable(displayField.isPenetrateEnable());
                displayFieldWrap.setKey(key2 + "-" + mapping.get(displayField.key()));
                tableResult.getDisplayFields().add(displayFieldWrap);
            }
            mapping2.put(STASTIC_COL_MERGE, key2);
        }

        // A caller-supplied "displayFields" list replaces every computed display entry, each built
        // from a map by BeanUtil. Fields and cell keys are unaffected, so the supplied keys must
        // follow the positional scheme above.
        if (params.containsKey("displayFields")) {
            List<DisplayFieldWrap> displayFields = tableResult.getDisplayFields();
            displayFields.clear();
            List<Map<String, Object>> list = (List<Map<String, Object>>) params.get("displayFields");
            for (Map<String, Object> map : list) {
                displayFields.add(BeanUtil.create(map, DisplayFieldWrap.class));
            }
        }

        // 分页
        boolean usePage = MapUtils.getBooleanValue(params, "usePage");
        // Missing "page" or "size" read as 0. total and pages describe all of bodyData, but only
        // the returned page's rows are rendered below.
        if (usePage) {
            int page = MapUtils.getIntValue(params, "page");
            int size = MapUtils.getIntValue(params, "size");
            Pagination pagination = lineNumbrPaginationHandler.pagination(page, size, bodyData);
            tableResult.setPage(pagination.getPage());
            tableResult.setPages(pagination.getPages());
            tableResult.setSize(pagination.getSize());
            tableResult.setTotal(pagination.getTotal());
            bodyData = pagination.getData();
        }

        // Style sets are parsed once per call. sysValues[k] holds the system variables of set k,
        // resolved once for every row. fieldValueKeys gathers every variable the conditions name,
        // so absent ones can be bound to null before evaluation.
        List<ConditionStyleVO> constyleSets = Collections.emptyList();
        List<Map<String, Object>> sysValues = new ArrayList<>();
        List<String> fieldValueKeys = new ArrayList<>();
        if (statsDesignBean.isEnableConStyle()) {
            constyleSets = ConditionUtils.parseCondtion2Groovy(statsDesignBean.getConStyles(), statsDesignBean);
            for (ConditionStyleVO conditionStyleFormula : constyleSets) {
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<String, String> sysvarKey : conditionStyleFormula.getSysVarKeys().entrySet()) {
                    map.put(sysvarKey.getKey(), SysVarProvider.getVar(sysvarKey.getValue()));
                }
                sysValues.add(map);
                fieldValueKeys.addAll(conditionStyleFormula.getVarKeys());
            }
        }

        // statsFieldValues holds one map per cross column with that column's stats values for the
        // current row. commonFieldValues holds the row-header and column-total values shared by
        // every cross column. Both are cleared at the end of each row.
        List<Map<String, Object>> statsFieldValues = Lists.newArrayList();
        Map<String, Object> commonFieldValues = Maps.newHashMap();
        int dataLength = bodyData.size();
        for (int rowNumber = 0; rowNumber < dataLength; rowNumber++) {
            Map<String, Object> map = bodyData.get(rowNumber);
            Map<String, CellValue> row = Maps.newHashMap();

            // A total row labels the first header cell and leaves the other headers empty. A
            // subtotal row labels the header named by "rowSumKey". Headers before it keep their
            // values, and every later header gets an empty cell.
            boolean isSubTotal = ResultUtil.isRowSubTotal(map);
            boolean isTotal = ResultUtil.isRowTotal(map);

            // rowP is true only for ordinary rows. It is the default penetration: P is written
            // only when a field's own setting differs from it. So ordinary rows carry P=false for
            // non-penetrable fields, and subtotal and total rows carry P=true for penetrable ones.
            boolean rowP = !isSubTotal && !isTotal;

            if (isTotal) {
                List<HeaderField> rowHeaders = statsDesignBean.getRowHeaders();
                int len1 = rowHeaders.size();
                for (int j = 0; j < len1; j++) {
                    HeaderField headerField = rowHeaders.get(j);
                    if (j == 0) {
                        CellValue cellValue = new CellValue();
                        cellValue.put(CellValue.V, "合计");
                        row.put(mapping.get(headerField.key()), cellValue);
                    } else {
                        CellValue cellValue = new CellValue();
                        cellValue.put(CellValue.V, "");
                        row.put(mapping.get(headerField.key()), cellValue);
                    }
                }
            } else {
                String rowSumKey = MapUtils.getString(map, "rowSumKey");
                boolean skipFlag = false;
                for (HeaderField headerField : statsDesignBean.getRowHeaders()) {
                    String key = headerField.key();
                    // The header that has been subtotalled is matched by key. Once matched,
                    // skipFlag leaves all later header cells without V or SV.
                    if (isSubTotal && StringUtils.equals(rowSumKey, key)) {
                        CellValue cellValue = new CellValue();
                        cellValue.put(CellValue.V, "小计");
                        row.put(mapping.get(key), cellValue);
                        skipFlag = true;
                        continue;
                    }
                    Field field1 = statsDesignBean.getField(headerField);
                    // Formatting and condition values still run for headers after the subtotal
                    // label. The cell just stays empty.
                    Object[] value = ResultUtil.formartGroupFiled(headerField, field1, field1.getComType(), map.get(key));
                    CellValue cellValue = new CellValue();
                    if (!skipFlag) {
                        cellValue.put(CellValue.V, value[0]);
                        cellValue.put(CellValue.SV, value[1]);
                    }
                    row.put(mapping.get(key), cellValue);
                    if (statsDesignBean.isEnableConStyle()) {
                        commonFieldValues.put(key, ConditionUtils.getFormulaValue(field1, headerField, value[1], value[0]));
                    }
                }
            }

            // For cross column j the row value is read under "col_" + j + "_" + key. For example,
            // j = 1 with key k reads "col_1_k". Cells for that column go to "n-m", as in the
            // display keys.
            int len1 = crossList.size();
            for (int j = 0; j < len1; j++) {
                Map<String, Object> statsFieldValue = Maps.newHashMap();
                statsFieldValues.add(statsFieldValue);
                // The list fetched with true can include fields flagged hidden. Those still feed
                // condition variables but produce no cell, because of the isHideField check below.
                for (DisplayField displayField : statsDesignBean.getStatsFields(true)) {
                    String key = displayField.key();
                    Object sv = map.get("col_" + j + "_" + key);
                    String v = ResultUtil.formatDataByStatsFields(sv, displayField, statsDesignBean);
                    if (!isTotal && !isSubTotal && statsDesignBean.isEnableConStyle()) {
                        if (displayField instanceof StatsField) {
                            StatsField statsField = (StatsField) displayField;
                            // Stats fields with a non-numeric calc type store the condition value
                            // built from raw and formatted data. Numeric calc types and non-stats
                            // fields store the raw value.
                            if (!CalcType.isNumCalc(statsField.getCalcType())) {
                                statsFieldValue.put(key, ConditionUtils.getFormulaValue(statsDesignBean.getField(displayField),
                                        displayField, sv, v));
                            } else {
                                statsFieldValue.put(key, sv);
                            }
                        } else {
                            statsFieldValue.put(key, sv);
                        }
                    }

                    if (displayField.isHideField()) {
                        continue;
                    }
                    CellValue cellValue = new CellValue();
                    cellValue.put(CellValue.V, v);
                    boolean p = displayField.isPenetrateEnable();
                    if (rowP != p) {
                        cellValue.put(CellValue.P, p);
                    }
                    row.put(mapping2.get(String.valueOf(j)) + "-" + mapping.get(key), cellValue);
                }
            }

            // Column-total cells read the row's plain key, with no "col_" prefix. Excluded fields
            // get no cell, but on ordinary rows their raw value is still recorded under
            // "_columnMerge__" + key for conditions.
            if(statsDesignBean.isColumnMerge()) {
                for (DisplayField displayField : statsDesignBean.getStatsFields()) {
                    String key = displayField.key();
                    if(!statsDesignBean.isExcludeMerge(displayField)) {
                        String v = ResultUtil.formatDataByStatsFields(map.get(key), displayField, statsDesignBean);
                        CellValue cellValue = new CellValue();
                        cellValue.put(CellValue.V, v);
                        boolean p = displayField.isPenetrateEnable();
                        if (rowP != p) {
                            cellValue.put(CellValue.P, p);
                        }
                        row.put(mapping2.get(STASTIC_COL_MERGE) + "-" + mapping.get(key), cellValue);
                    }
                    if (!isTotal && !isSubTotal && statsDesignBean.isEnableConStyle()) {
                        commonFieldValues.put("_columnMerge__" + key, map.get(key));
                    }
                }
            }

            // The row joins the result before styling. The style steps below change the same cell
            // maps in place.
            tableResult.getData().add(row);

            // The row number is 1-based within the current page, so on page 2 of size 10 the first
            // row is still 1.
            commonFieldValues.put("_system__rownumber", rowNumber + 1);
            // Styles are evaluated once per cross column j. The variable map holds the common
            // values, then column j's stats values (overriding equal keys), then the column header
            // key bound to column j's header value. Every named variable still missing is bound to
            // null.
            if (!isTotal && !isSubTotal && statsDesignBean.isEnableConStyle()) {
                Map<String, Object> fieldValues = new HashMap<>();
                int len2 = crossList.size();
                for (int j = 0; j < len2; j++) {
                    fieldValues.putAll(commonFieldValues);
                    fieldValues.putAll(statsFieldValues.get(j));
                    fieldValues.put(statsDesignBean.getColHeader().key(), crossFieldValues.get(j));

                    for (String key : fieldValueKeys) {
                        if (!fieldValues.containsKey(key)) {
                            fieldValues.put(key, null);
                        }
                    }

                    Map<String, Triple<ConditionStyle.Style, String, String>> styles = new HashMap<>();
                    int cvsLength = constyleSets.size();
                    for (int k = 0; k < cvsLength; k++) {
                        ConditionStyleVO vo = constyleSets.get(k);
                        // System values are added to the same map set by set and never removed
                        // within one j. So set k also sees variables added for earlier sets, and
                        // later sets overwrite equal names.
                        fieldValues.putAll(sysValues.get(k));
                        boolean rs = Boolean.valueOf(FormulaUtil.evalCondition(vo.getCondition(), fieldValues));
                        if (rs) {
                            List<ConditionStyle.Style> styleList = vo.getStyleList();
                            // Each mapper entry maps a target key to a pair: an index into
                            // styleList, and a name split on '.'. That name must contain a dot,
                            // since both parts are read.
                            Map<String, Pair<Integer, String>> mapper = vo.getFieldStyleMapper();
                            for (Map.Entry<String, Pair<Integer, String>> m : mapper.entrySet()) {
                                String key = m.getKey();
                                Triple<ConditionStyle.Style, String, String> p = styles.get(key);
                                if (p == null) {
                                    ConditionStyle.Style style = ConditionStyle.Style.empty();
                                    String[] names = m.getValue().getRight().split("\\.");
                                    // The accumulator keeps the first name part, which marks
                                    // column-total targets, and the second, which is the field key
                                    // used for the column-total cell.
                                    p = Triple.of(style, names[0], names[1]);
                                    styles.put(key, p);
                                }
                                // When several sets match, their styles merge into the same
                                // accumulator in set order.
                                p.getLeft().mergeThis(styleList.get(m.getValue().getLeft()));
                            }
                        }
                    }

                    // Cleared here so the next cross column starts from an empty variable map.
                    fieldValues.clear();
                    for (Map.Entry<String, Triple<ConditionStyle.Style, String, String>> style : styles.entrySet()) {
                        Triple<ConditionStyle.Style, String, String> p = style.getValue();
                        String key = style.getKey();
                        CellValue cv = null;
                        // Column-total targets resolve to the total cell of the named field.
                        // Others try this cross column's cell for the key, then a plain header
                        // cell. Targets with no cell are skipped.
                        if("_columnMerge_".equals(p.getMiddle())) {
                            cv = row.get(mapping2.get(STASTIC_COL_MERGE) + "-" + mapping.get(p.getRight()));
                        } else {
                            cv = row.get(mapping2.get(String.valueOf(j)) + "-" + mapping.get(key));
                            if (cv == null) {
                                cv = row.get(mapping.get(key));
                            }
                        }

                        if (cv == null) {
                            continue;
                        }
                        // A cell can already hold a Style from an earlier cross column; header and
                        // column-total cells are shared by all of them. So the new style merges
                        // into it rather than replacing it.
                        ConditionStyle.Style oldstyle = (ConditionStyle.Style) cv.get(ReportConstants.ResultType.Engine.cellStyleKey);
                        if (oldstyle == null) {
                            oldstyle = style.getValue().getLeft();
                        } else {
                            oldstyle.mergeThis(style.getValue().getLeft());
                        }
                        cv.put(ReportConstants.ResultType.Engine.cellStyleKey, oldstyle);
                    }

                    // Only after the last cross column is every Style in the row converted with
                    // toStyle(). That lets styles from all columns build up on shared cells first.
                    if (len2 - 1 == j) {
                        for (Map.Entry<String, CellValue> cvEntry : row.entrySet()) {
                            CellValue cv = cvEntry.getValue();
                            ConditionStyle.Style style = (ConditionStyle.Style) cv.get(ReportConstants.ResultType.Engine.cellStyleKey);
                            if (style != null) {
                                cv.put(ReportConstants.ResultType.Engine.cellStyleKey, style.toStyle());
                            }
                        }
                    }
                }
            }

            // Per-row state is reset so values from one row never reach the next row's conditions.
            commonFieldValues.clear();
            statsFieldValues.clear();
        }

        return tableResult;
    }

    // Flat layout: one FieldWrap and one display entry per design display field, numbered 0, 1, 2
    // and so on in list order. Cells are keyed by that number. Only header fields are fixed left.
    private TableResult createTableResult(Map<String, Object> params, AbstractStatsDesignBean statsDesignBean, List<Map<String, Object>> statsData) {
        TableResult tableResult = new TableResult();
        Map<String, String> mapping = Maps.newHashMap();
        int i = 0;
        for (DisplayField displayField : statsDesignBean.getDisplayFields()) {
            String key = displayField.key();
            String key2 = String.valueOf(i++);
            FieldWrap field = new FieldWrap();
            field.setDisplay(displayField.getAliasDisplay());
            field.setType(getFieldType(displayField));
            field.setKey(key);
            if (displayField instanceof StatsField) {
                field.setCalcType(((StatsField) displayField).getCalcType());
            }
            tableResult.getFields().add(field);
            DisplayFieldWrap wrapper = new DisplayFieldWrap();
            wrapper.setKey(key2);
            wrapper.setPenetratable(displayField.isPenetrateEnable());
            wrapper.setFixLeft(displayField instanceof HeaderField);
            wrapper.setColMerge(statsDesignBean.isGroupMerge());
            tableResult.getDisplayFields().add(wrapper);
            mapping.put(key, key2);
        }

        if (params.containsKey("displayFields")) {
            List<DisplayFieldWrap> displayFields = tableResult.getDisplayFields();
            displayFields.clear();
            List<Map<String, Object>> list = (List<Map<String, Object>>) params.get("displayFields");
            for (Map<String, Object> map : list) {
                displayFields.add(BeanUtil.create(map, DisplayFieldWrap.class));
            }
        }

        boolean usePage = MapUtils.getBooleanValue(params, "usePage");
        if (usePage) {
            int page = MapUtils.getIntValue(params, "page");
            int size = MapUtils.getIntValue(params, "size");
            Pagination pagination = lineNumbrPaginationHandler.pagination(page, size, statsData);
            tableResult.setPage(pagination.getPage());
            tableResult.setPages(pagination.getPages());
            tableResult.setSize(pagination.getSize());
            tableResult.setTotal(pagination.getTotal());
            statsData = pagination.getData();
        }

        List<ConditionStyleVO> constyleSets = Collections.emptyList();
        List<Map<String, Object>> sysValues = new ArrayList<>();
        List<String> fieldValueKeys = new ArrayList<>();

        if (statsDesignBean.isEnableConStyle()) {
            constyleSets = ConditionUtils.parseCondtion2Groovy(statsDesignBean.getConStyles(), statsDesignBean);
            for (ConditionStyleVO conditionStyleFormula : constyleSets) {
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<String, String> sysvarKey : conditionStyleFormula.getSysVarKeys().entrySet()) {
                    map.put(sysvarKey.getKey(), SysVarProvider.getVar(sysvarKey.getValue()));
                }
                sysValues.add(map);
                fieldValueKeys.addAll(conditionStyleFormula.getVarKeys());
            }
        }

        // One variable map per row for headers, stats values and row number. It is cleared only
        // after an ordinary row is evaluated, so entries put while filling a subtotal row stay
        // until then.
        Map<String, Object> fieldValues = Maps.newHashMap();
        int dataLength = statsData.size();
        for (int rowNumber = 0; rowNumber < dataLength; rowNumber++) {
            Map<String, Object> map = statsData.get(rowNumber);
            boolean isSubTotal = ResultUtil.isRowSubTotal(map);
            boolean isTotal = ResultUtil.isRowTotal(map);
            // Inverse of the cross-tab default: defaultP is true for subtotal and total rows. So
            // ordinary rows carry P=true for penetrable fields, and subtotal and total rows carry
            // P=false for non-penetrable ones.
            boolean defaultP = isSubTotal || isTotal;

            Map<String, CellValue> row = Maps.newHashMap();
            if (isTotal) {
                List<HeaderField> rowHeaders = statsDesignBean.getRowHeaders();
                int len = rowHeaders.size();
                for (int j = 0; j < len; j++) {
                    HeaderField headerField = rowHeaders.get(j);
                    if (j == 0) {
                        CellValue cellValue = new CellValue();
                        cellValue.put(CellValue.V, "合计");
                        row.put(mapping.get(headerField.key()), cellValue);
                    } else {
                        CellValue cellValue = new CellValue();
                        cellValue.put(CellValue.V, "");
                        row.put(mapping.get(headerField.key()), cellValue);
                    }
                }
            } else {
                String rowSumKey = MapUtils.getString(map, "rowSumKey");
                boolean skipFlag = false;
                for (HeaderField headerField : statsDesignBean.getRowHeaders()) {
                    String key = headerField.key();
                    if (isSubTotal && StringUtils.equals(rowSumKey, key)) {
                        CellValue cellValue = new CellValue();
                        cellValue.put(CellValue.V, "小计");
                        row.put(mapping.get(key), cellValue);
                        skipFlag = true;
                        continue;
                    }
                    Field field = statsDesignBean.getField(headerField);
                    Object[] value = ResultUtil.formartGroupFiled(headerField, field, field.getComType(), map.get(key));
                    CellValue cellValue = new CellValue();
                    if (!skipFlag) {
                        cellValue.put(CellValue.V, value[0]);
                        cellValue.put(CellValue.SV, value[1]);
                    }
                    row.put(mapping.get(key), cellValue);
                    if (statsDesignBean.isEnableConStyle()) {
                        fieldValues.put(key, ConditionUtils.getFormulaValue(field, headerField, value[1], value[0]));
                    }
                }
            }

            // Values are read under the field's plain key. Hidden fields still feed conditions but
            // get no cell.
            for (DisplayField displayField : statsDesignBean.getStatsFields(true)) {
                CellValue cellValue;
                String key = displayField.key();
                Object sv = map.get(displayField.key());
                String v = ResultUtil.formatDataByStatsFields(sv, displayField, statsDesignBean);
                if (!isTotal && !isSubTotal && statsDesignBean.isEnableConStyle()) {
                    if (displayField instanceof StatsField) {
                        StatsField statsField = (StatsField) displayField;
                        if (!CalcType.isNumCalc(statsField.getCalcType())) {
                            fieldValues.put(key, ConditionUtils.getFormulaValue(
                                    statsDesignBean.getField(displayField), displayField, sv, v));
                        } else {
                            fieldValues.put(key, sv);
                        }
                    } else {
                        fieldValues.put(key, sv);
                    }
                }

                if (displayField.isHideField()) {
                    continue;
                }
                cellValue = new CellValue();
                cellValue.put(CellValue.V, v);
                boolean p = displayField.isPenetrateEnable();
                if (defaultP != p) {
                    cellValue.put(CellValue.P, p);
                }
                row.put(mapping.get(key), cellValue);
            }
            tableResult.getData().add(row);

            // Only ordinary rows are styled. The row number is 1-based within the current page.
            if (!isTotal && !isSubTotal && statsDesignBean.isEnableConStyle()) {
                fieldValues.put("_system__rownumber", rowNumber + 1);
                for (String key : fieldValueKeys) {
                    if (!fieldValues.containsKey(key)) {
                        fieldValues.put(key, null);
                    }
                }

                // Keyed directly by field key; there is no column-total routing in the flat
                // layout.
                Map<String, ConditionStyle.Style> styles = new HashMap<>();

                int csvLength = constyleSets.size();
                for (int j = 0; j < csvLength; j++) {
                    // System values build up across sets, as in the cross-tab case, so later sets
                    // overwrite equal names.
                    fieldValues.putAll(sysValues.get(j));
                    ConditionStyleVO vo = constyleSets.get(j);
                    boolean rs = Boolean.valueOf(FormulaUtil.evalCondition(vo.getCondition(), fieldValues));
                    if (rs) {
                        List<ConditionStyle.Style> styleList = vo.getStyleList();
                        Map<String, Pair<Integer, String>> mapper = vo.getFieldStyleMapper();
                        for (Map.Entry<String, Pair<Integer, String>> m : mapper.entrySet()) {
                            String key = m.getKey();
                            ConditionStyle.Style style = styles.get(key);
                            if (style == null) {
                                style = ConditionStyle.Style.empty();
                                styles.put(key, style);
                            }
                            style.mergeThis(styleList.get(m.getValue().getLeft()));
                        }
                    }
                }

                fieldValues.clear();
                for (Map.Entry<String, ConditionStyle.Style> style : styles.entrySet()) {
                    String key = style.getKey();
                    // Style targets with no positional number are skipped. Each matched cell gets
                    // the converted style, replacing any earlier value.
                    String rkey = mapping.get(key);
                    if (rkey == null) {
                        continue;
                    }
                    Map<String, Object> cv = row.get(rkey);
                    cv.put(ReportConstants.ResultType.Engine.cellStyleKey, style.getValue().toStyle());
                }
            }
        }

        return tableResult;
    }

    // Every request parameter, including view and paging ones, goes into the query parameters
    // unchanged.
    private ReportQueryParams getQueryParams(Map<String, Object> params) {
        ReportQueryParams queryParams = new ReportQueryParams();
        queryParams.putAll(params);
        return queryParams;
    }

    // Used for cross-column header text, so a null cross value shows as an empty header.
    private String defaultIfNull(Object o) {
        if (o == null) {
            return "";
        }
        return o.toString();
    }

    // FormulaField is tested first, so a field that is both gets "F". Anything that is neither
    // falls back to the header code.
    private String getFieldType(DisplayField field) {
        return field instanceof FormulaField ? FORMULA_FIELD_TYPE : field instanceof StatsField ? STAT_FIELD_TYPE : HEAD_FIELD_TYPE;
    }

    // Compares the enum name with the stored design type string. A null design type gives false,
    // so getResult returns null.
    static boolean isStats(ReportDesign reportDesign) {
        return ReportConstants.DesignType.STATISTICS.name().equals(reportDesign.getDesignType());
    }

    static boolean isMultstats(ReportDesign reportDesign) {
        return ReportConstants.DesignType.MULTSTATS.name().equals(reportDesign.getDesignType());
    }

    static boolean isSchstats(ReportDesign reportDesign) {
        return ReportConstants.DesignType.SCHEDULEDSTATS.name().equals(reportDesign.getDesignType());
    }

    // Result sent to the caller. fields uses design keys, while displayFields and data use the
    // positional keys built above. The page fields stay zero unless paging was requested.
    public static class TableResult implements Serializable {
        private static final long serialVersionUID = 1L;
        private List<FieldWrap> fields = Lists.newArrayList();
        private List<DisplayFieldWrap> displayFields = Lists.newArrayList();
        private int page;
        private int pages;
        private int size;
        private int total;
        private List<Map<String, CellValue>> data = Lists.newArrayList();

        public List<FieldWrap> getFields() {
            return fields;
        }

        public void setFields(List<FieldWrap> fields) {
            this.fields = fields;
        }

        public List<DisplayFieldWrap> getDisplayFields() {
            return displayFields;
        }

        public void setDisplayFields(List<DisplayFieldWrap> displayFields) {
            this.displayFields = displayFields;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getPages() {
            return pages;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<Map<String, CellValue>> getData() {
            return data;
        }

        public void setData(List<Map<String, CellValue>> data) {
            this.data = data;
        }
    }

    // value is set only on cross-column descriptors, to the header value or CODE_COLULMN_MERGE,
    // and calcType only for stats fields. In the cross layout, cross-column descriptors have no
    // type.
    public static class FieldWrap implements Serializable {
        private static final long serialVersionUID = 1L;
        private String display;
        private Object value;
        private String key;
        private String type;
        private String calcType;

        public String getDisplay() {
            return display;
        }

        public void setDisplay(String display) {
            this.display = display;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCalcType() {
            return calcType;
        }

        public void setCalcType(String calcType) {
            this.calcType = calcType;
        }
    }

    // Layout entry for one displayed column. showOrHide, autoWidth and width keep their defaults
    // unless the entry came from a caller-supplied map.
    public static class DisplayFieldWrap implements Serializable {
        private static final long serialVersionUID = 1L;
        private String key;
        private boolean colMerge;
        private boolean fixLeft;
        private boolean penetratable;
        // true:显示，false:隐藏
        private boolean showOrHide = true;
        // true:自适应，false:自定义
        private boolean autoWidth = true;
        /**
         * Null when no custom width was supplied.
         */
        private Integer width;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public boolean isColMerge() {
            return colMerge;
        }

        public void setColMerge(boolean colMerge) {
            this.colMerge = colMerge;
        }

        public boolean isFixLeft() {
            return fixLeft;
        }

        public void setFixLeft(boolean fixLeft) {
            this.fixLeft = fixLeft;
        }

        public boolean isPenetratable() {
            return penetratable;
        }

        public void setPenetratable(boolean penetratable) {
            this.penetratable = penetratable;
        }

        public boolean isShowOrHide() {
            return showOrHide;
        }

        public void setShowOrHide(boolean showOrHide) {
            this.showOrHide = showOrHide;
        }

        public boolean isAutoWidth() {
            return autoWidth;
        }

        public void setAutoWidth(boolean autoWidth) {
            this.autoWidth = autoWidth;
        }

        public Integer getWidth() {
            return width;
        }

        public void setWidth(Integer width) {
            this.width = width;
        }
    }

    // One cell as a map. V is the display text and SV the underlying value, written only for
    // header cells. P overrides the row's default penetration, and the style is stored under the
    // engine's cell style key.
    public static class CellValue extends HashMap<String, Object> implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final String V = "v";
        private static final String SV = "sv";
        private static final String P = "p";
    }

    // Splits a list of row maps into one page and reports the page number, page count, size and
    // total used for that page.
    public interface PaginationHandler {
        Pagination pagination(int page, int size, List<Map<String, Object>> data);
    }

    /**
     * 行号分页
     *
     */
    class LineNumberPaginationHandler implements PaginationHandler {
        /**
         * Empty data returns one page with the requested page and size unchanged. Otherwise pages
         * = ceil(count / size), and page is clamped to 1..pages. Example: 25 rows with size 10
         * gives 3 pages, so page 5 becomes 3 and returns rows 20 to 24; page 0 becomes 1 and
         * returns rows 0 to 9.
         */
        @Override
        public Pagination pagination(int page, int size, List<Map<String, Object>> data) {
            int count = data.size();
            if (count == 0) {
                Pagination p = new Pagination();
                p.setPage(page);
                p.setPages(1);
                p.setSize(size);
                p.setTotal(count);
                p.setData(data);
                return p;
            }

            int pages = (int) Math.ceil(1.0 * count / size);

            if (page > pages) {
                page = pages;
            }
            if (page < 1) {
                page = 1;
            }

            int start = (page - 1) * size;
            int end = page * size;
            if (end > count) {
                end = count;
            }

            Pagination p = new Pagination();
            p.setPage(page);
            p.setPages(pages);
            p.setSize(size);
            p.setTotal(count);
            // The slice is copied into a new list, so the page does not depend on the source
            // list's structure afterward.
            p.setData(Lists.newArrayList(data.subList(start, end)));
            return p;
        }
    }

    // Page data returned by the handler; its counts are copied onto TableResult and its data
    // replaces the rows to render.
    public static class Pagination {
        private int page;
        private int size;
        private int pages;
        private int total;
        private List<Map<String, Object>> data;

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public int getPages() {
            return pages;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<Map<String, Object>> getData() {
            return data;
        }

        public void setData(List<Map<String, Object>> data) {
            this.data = data;
        }
    }
}
