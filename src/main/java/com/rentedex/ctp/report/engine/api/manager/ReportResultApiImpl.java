/*
 * Serves report data and the configuration a report page needs to render. Each table, chart and
 * query result wraps one manager call in ResultUtil.doResult. getReportConfig loads a report
 * design and collects its template css and js, title, app properties and data source names. It
 * also builds filter fields whose defaults come either from a JSON filterValue parameter or from
 * saved user conditions. Those conditions live in an in-memory cache keyed by a generated id, so
 * getUserConditionId must run first and its id is then passed back as conditionId.
 */
package com.rentedex.ctp.report.engine.api.manager;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.bo.Result;
import com.rentedex.ctp.report.engine.api.bo.RptParams;
import com.rentedex.ctp.report.engine.api.interfaces.CustomEnumHandler;
import com.rentedex.ctp.report.engine.api.interfaces.ReportAppCategoryManager;
import com.rentedex.ctp.report.engine.bean.AbstractDesignBean;
import com.rentedex.ctp.report.engine.bean.Field;
import com.rentedex.ctp.report.engine.bean.FilterField;
import com.rentedex.ctp.report.engine.bean.SimpleField;
import com.rentedex.ctp.report.engine.manager.DataSourceManager;
import com.rentedex.ctp.report.engine.manager.DesignManager;
import com.rentedex.ctp.report.engine.manager.ReportTplManager;
import com.rentedex.ctp.report.engine.manager.SchStatsManager;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.po.ScheduleStatsLog;
import com.rentedex.ctp.report.engine.result.ExcelResultManager;
import com.rentedex.ctp.report.engine.result.QueryTableResultManager;
import com.rentedex.ctp.report.engine.result.StatsChartResultManager;
import com.rentedex.ctp.report.engine.result.StatsPenetrateResultManager;
import com.rentedex.ctp.report.engine.result.StatsTableResultManager;
import com.rentedex.ctp.report.engine.util.ConditionUtils;
import com.rentedex.ctp.report.engine.util.FormartUtils;
import com.rentedex.ctp.report.engine.util.ResultUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Every collaborator is injected through a setter and used without a null check, so all of them
 * must be set before any API method is called.
 */
public class ReportResultApiImpl implements ReportResultApi {
    
    private static final Log logger = CtpLogFactory.getLog(ReportResultApiImpl.class);
    private StatsTableResultManager statsTableResultManager;
    private StatsChartResultManager statsChartResultManager;
    private DesignManager designManager;
    private ReportTplManager reportTplManager;
    private SchStatsManager schStatsManager;
    private QueryTableResultManager queryTableResultManager;
    private StatsPenetrateResultManager statsPenetrateResultManager;
    private ExcelResultManager excelResultManager;
    private DataSourceManager dataSourceManager;
    
    public void setDataSourceManager(DataSourceManager dataSourceManager) {
        this.dataSourceManager = dataSourceManager;
    }
    public void setSchStatsManager(SchStatsManager schStatsManager) {
        this.schStatsManager = schStatsManager;
    }
    
    public void setReportTplManager(ReportTplManager reportTplManager) {
        this.reportTplManager = reportTplManager;
    }
    
    public void setStatsTableResultManager(StatsTableResultManager statsTableResultManager) {
        this.statsTableResultManager = statsTableResultManager;
    }

    public void setStatsChartResultManager(StatsChartResultManager statsChartResultManager) {
        this.statsChartResultManager = statsChartResultManager;
    }

    public void setDesignManager(DesignManager designManager) {
        this.designManager = designManager;
    }

    public void setStatsPenetrateResultManager(StatsPenetrateResultManager statsPenetrateResultManager) {
        this.statsPenetrateResultManager = statsPenetrateResultManager;
    }

    public void setQueryTableResultManager(QueryTableResultManager queryTableResultManager) {
        this.queryTableResultManager = queryTableResultManager;
    }

    public void setExcelResultManager(ExcelResultManager excelResultManager) {
        this.excelResultManager = excelResultManager;
    }
    

    @Override
    public Object statsTableResult(final Map<String, Object> params) throws BusinessException {
         // The executor catches the manager's BusinessException, logs it and returns null, so a
         // failed query reaches ResultUtil.doResult as a null result rather than as an exception.
         return ResultUtil.doResult(params, new ResultUtil.RptExcutor<Object>() {
            @Override
            public Object excute(Map<String, Object> params) {
                try {
                    return statsTableResultManager.getResult(params);
                } catch (BusinessException e) {
                    logger.error("", e);
                    return null;
                }
            }
        });
    }

    @Override
    public Object getStatsBarResult(final Map<String, Object> params) throws BusinessException {
        // Same pattern as the table result: a BusinessException from the chart manager is logged
        // and turned into a null result.
        return ResultUtil.doResult(params, new ResultUtil.RptExcutor<Object>() {
            @Override
            public Object excute(Map<String, Object> params) {
                try {
                    return statsChartResultManager.getStatsBarResult(params);
                } catch (BusinessException e) {
                    logger.error("", e);
                    return null;
                }
            }
        });
    }

    @Override
    public Object getStatsLineResult(final Map<String, Object> params) throws BusinessException {
        // Line charts go through the same chart manager with the same log-and-return-null
        // handling.
        return ResultUtil.doResult(params, new ResultUtil.RptExcutor<Object>() {
            @Override
            public Object excute(Map<String, Object> params) {
                try {
                    return statsChartResultManager.getStatsLineResult(params);
                } catch (BusinessException e) {
                    logger.error("", e);
                    return null;
                }
            }
        });
    }

    @Override
    public Object getStatsPieResult(final Map<String, Object> params) throws BusinessException {
        // Pie charts follow the same wrapping; only the chart manager method differs.
        return ResultUtil.doResult(params, new ResultUtil.RptExcutor<Object>() {
            @Override
            public Object excute(Map<String, Object> params) {
                try {
                    return statsChartResultManager.getStatsPieResult(params);
                } catch (BusinessException e) {
                    logger.error("", e);
                    return null;
                }
            }
        });
    }

    @Override
    public Object getStatsRadarResult(final Map<String, Object> params) throws BusinessException {
        // Radar charts follow the same wrapping; only the chart manager method differs.
        return ResultUtil.doResult(params, new ResultUtil.RptExcutor<Object>() {
            @Override
            public Object excute(Map<String, Object> params) {
                try {
                    return statsChartResultManager.getStatsRadarResult(params);
                } catch (BusinessException e) {
                    logger.error("", e);
                    return null;
                }
            }
        });
    }

    @Override
    public Object getStatsFunnelResult(final Map<String, Object> params) throws BusinessException {
        // Funnel charts follow the same wrapping; only the chart manager method differs.
        return ResultUtil.doResult(params, new ResultUtil.RptExcutor<Object>() {
            @Override
            public Object excute(Map<String, Object> params) {
                try {
                    return statsChartResultManager.getStatsFunnelResult(params);
                } catch (BusinessException e) {
                    logger.error("", e);
                    return null;
                }
            }
        });
    }

    @Override
    public Result getReportConfig(RptParams params) throws BusinessException {
        // The mobile flag decides whether the mobile or the desktop template id goes into params.
        // templateId and designType are added to params before getCssAndJs receives them, so this
        // order has to stay.
        ReportDesign design = designManager.getReportDesign(params.getLong("designId"));
        if (params.is("mobile")) {
            params.add("templateId", design.getMtplId());
        } else {
            params.add("templateId", design.getTplId());
        }
        params.add("designType", design.getDesignType());
        Pair<List<String>, List<String>> cssAndJs = reportTplManager.getCssAndJs(params);
        Result rs = Result.ok();
        rs.putData("csses", cssAndJs.getLeft());
        rs.putData("jses", cssAndJs.getRight());
        rs.putData("title", design.getTitle());
        // The design category selects the app category manager, and its properties are returned to
        // the page unchanged.
        ReportAppCategoryManager appCategoryManager = dataSourceManager.getReportAppCategoryManager(design.getCategory());
        Map<String, Object> appProperties = appCategoryManager.getAppProperties();
        rs.putData("appProperties", appProperties);
        // Query, statistics and multi-statistics designs get filter fields built from their own
        // design bean. Any other design type is handled as scheduled statistics: it has no filter
        // fields, gets the id of the latest stored log when one exists, and gets the schedule list
        // for this design.
        if (ReportConstants.DesignType.QUERY.name().equals(design.getDesignType())) {
            setFilterFieldDefaultValue(params, rs, designManager.getQueryDesignBean(design));
        } else if (ReportConstants.DesignType.STATISTICS.name().equals(design.getDesignType())) {
            setFilterFieldDefaultValue(params, rs, designManager.getStatsDesignBean(design));
        } else if (ReportConstants.DesignType.MULTSTATS.name().equals(design.getDesignType())) {
            setFilterFieldDefaultValue(params, rs, designManager.getMultstatsDesignBean(design));
        } else {
            ScheduleStatsLog log = schStatsManager.getLastDesign(design.getId());
            if (log != null) {
                rs.putData("schstatsStoreId", log.getId());
            }
            rs.putData("filterFields", Collections.emptyList());
            Map<String, Object> queryParams = new HashMap<String, Object>();
            queryParams.put("designId", design.getId());
            rs.putData("schStatsList", schStatsManager.findSchStatsList(queryParams));
        }
        // Data source names are looked up for every design type, using the design category and its
        // form ids.
        String dataSourceNames = dataSourceManager.getDataSourceNames(design.getCategory(), design.getFormmainIds());
        rs.putData("dataSourceNames", dataSourceNames);
        return rs;
    }

    /**
     * A present filterValue, even a blank one, takes precedence, and conditionId is then ignored.
     * A blank filterValue changes nothing, so the design's own defaults survive. With no
     * filterValue and no conditionId, the filters are returned as designed.
     */
    private void setFilterFieldDefaultValue(RptParams params, Result rs, AbstractDesignBean designBean) {
        List<FilterField> listFilter = designBean.getFilterFields();
        String filterValue = params.getString("filterValue");
        if (filterValue != null) {
            setFilterFieldValue(listFilter, filterValue, designBean);
        } else {
            Long conditionId = params.getLong("conditionId");
            if (conditionId != null) {
                setCondition(designBean, conditionId);
            }
        }
        rs.putData("filterFields", ResultUtil.covertFilters(designBean));
    }

    @SuppressWarnings("unchecked")
    private void setCondition(AbstractDesignBean designBean, Long conditionId) {
        List<Map<String, Object>> userConditions = Lists.newArrayList();
        try {
            Optional<Map<String, Object>> optional = conditionCache.get(conditionId);
            if (optional.isPresent()) {
                Map<String, Object> cacheObj = optional.get();
                userConditions = (List<Map<String, Object>>) cacheObj.get("userConditions");
            }
        } catch (ExecutionException e) {
            logger.error("", e);
        }
        if (CollectionUtils.isEmpty(userConditions)) {
            return;
        }
        // Building the index also clears every filter field's default as a side effect. Once
        // conditions exist, only fields named by a condition end up with a default.
        // Maps.uniqueIndex throws IllegalArgumentException if two filter fields share a key.
        Map<String, FilterField> filedCache = Maps.uniqueIndex(designBean.getFilterFields(), new Function<FilterField, String>() {
            @Override
            public String apply(FilterField field) {
                field.setDefaultValue(null);
                return field.key();
            }
        });
        for (Map<String, Object> map : userConditions) {
            String aliasTableName = MapUtils.getString(map, "aliasTableName");
            String fieldName = MapUtils.getString(map, "fieldName");
            String fieldValue = MapUtils.getString(map, "fieldValue");
            String operation = MapUtils.getString(map, "operation");
            // The design field and the filter field are found through the same
            // alias-table-plus-name key. Each condition must therefore name a field that is also a
            // filter field.
            Field field = designBean.getField(SimpleField.create(aliasTableName, fieldName));
            ReportConstants.FieldComType fieldComType = ReportConstants.FieldComType.of(field.getFieldComType());
            FilterField filterField = filedCache.get(SimpleField.create(aliasTableName, fieldName).key());
            switch (fieldComType) {
                case TEXT :
                    // A VARCHAR text field takes a single manual value, so a later condition on
                    // the same field replaces an earlier one.
                    if (StringUtils.equals(field.getDbType(), ReportConstants.FieldType.VARCHAR.name())) {
                        Map<String, Object> defaultValue = Maps.newHashMap();
                        defaultValue.put("mode", "manually");
                        defaultValue.put("value", fieldValue);
                        filterField.setDefaultValue(defaultValue);
                    } else if (StringUtils.equals(field.getDbType(), ReportConstants.FieldType.DECIMAL.name())) {
                        Map<String, Object> defaultValue = filterField.getDefaultValue();
                        if (defaultValue == null) {
                            defaultValue = Maps.newHashMap();
                            defaultValue.put("mode", "manually");
                            defaultValue.put("value", Lists.newArrayList("", ""));
                            filterField.setDefaultValue(defaultValue);
                        }
                        List<String> value = (List<String>) defaultValue.get("value");
                        if (StringUtils.equals(operation, "GreatEqual")) {
                            value.set(0, fieldValue);
                        } else if (StringUtils.equals(operation, "LessEqual")) {
                            value.set(1, fieldValue);
                        }
                    }
                    break;
                
                // Select values accumulate into a comma-separated string of value|id pairs. A
                // fieldValue of {"value":"A","id":5} is first wrapped in brackets and becomes
                // "A|5". A later condition of [{"value":"B","id":6}] then extends it to "A|5,B|6".
                case SELECT:
                    Map<String, Object> defaultValue = filterField.getDefaultValue();
                    if (defaultValue == null) {
                        defaultValue = Maps.newHashMap();
                        defaultValue.put("mode", "manually");
                    }
                    String value = MapUtils.getString(defaultValue, "value");
                    if (StringUtils.isNotBlank(fieldValue)) {
                        if (!fieldValue.startsWith("[") || !fieldValue.endsWith("]")) {
                            fieldValue = "["+fieldValue+"]";
                        }
                        List<Map<String, Object>> jsonObj = (List<Map<String, Object>>) JSONUtil.parseJSONString(fieldValue, List.class);
                        StringBuilder sb = new StringBuilder();
                        for (Map<String, Object> m : jsonObj) {
                            sb.append(",").append(m.get("value")).append("|").append(m.get("id"));
                        }
                        if (sb.length() == 0) {
                            // An empty list adds nothing to the value.
                        } else if (StringUtils.isBlank(value)) {
                            value = sb.substring(1);
                        }  else  {
                            value = StringUtils.join(new String[] {value, sb.substring(1)}, ",");
                        }
                    }  else {
                        if (StringUtils.isBlank(value)) {
                            value = "empty";
                        }  else  {
                            value = StringUtils.join(new String[] {value, "empty"}, ",");
                        }
                    }
                    // The map is set back on the filter field every time, because a map that was
                    // just created is not yet attached to it.
                    defaultValue.put("value", value);
                    filterField.setDefaultValue(defaultValue);
                    break;
                // Dates use the same two-slot range as DECIMAL text: GreatEqual fills the start
                // and LessEqual fills the end.
                case DATE:
                    defaultValue = filterField.getDefaultValue();
                    if (defaultValue == null) {
                        defaultValue = Maps.newHashMap();
                        defaultValue.put("mode", "manually");
                        defaultValue.put("value", Lists.newArrayList("", ""));
                        filterField.setDefaultValue(defaultValue);
                    }
                    List<String> value2 = (List<String>) defaultValue.get("value");
                    if (StringUtils.equals(operation, "GreatEqual")) {
                        value2.set(0, fieldValue);
                    } else if (StringUtils.equals(operation, "LessEqual")) {
                        value2.set(1, fieldValue);
                    }
                    break;
                // For organization-type fields, fieldValue is a JSON array of strings joined with
                // commas and appended to the existing value. For example, "" plus ["1","2"] gives
                // "1,2", and a further blank condition gives "1,2,empty".
                case MEMBER:
                case POST:
                case DEPARTMENT:
                case LEVEL:
                case ACCOUNT:
                    defaultValue = filterField.getDefaultValue();
                    if (defaultValue == null) {
                        defaultValue = Maps.newHashMap();
                        defaultValue.put("mode", "manually");
                        defaultValue.put("value", "");
                        filterField.setDefaultValue(defaultValue);
                    }
                    // The value slot holds a String for these types, and the cast depends on that.
                    String value3 = (String) defaultValue.get("value");
                    if (StringUtils.isBlank(fieldValue))  {
                        value3 = value3 + (StringUtils.isEmpty(value3) ?  "empty" : ",empty");
                    }  else {
                        String join = StringUtils.join((Collection<String>) JSONUtil.parseJSONString(fieldValue, List.class), ",");
                        value3 = value3 + (StringUtils.isEmpty(value3) ? join : ','+join);
                    }
                    defaultValue.put("value", value3);
                    break;
                // Other component types keep the null default that indexing left behind.
                default:
                    break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void setFilterFieldValue(List<FilterField> listFilter, String filterValue, AbstractDesignBean designBean) {
        if (Strings.isNotBlank(filterValue)) {
            Map<String, Object> filterMap = (Map<String, Object>) JSONUtil.parseJSONString(filterValue, Map.class);
            if (CollectionUtils.isNotEmpty(listFilter)) {
                for (FilterField filterField : listFilter) {
                    String key = filterField.whereSql();
                    if (filterMap.containsKey(key)) {
                        Map<String, Object> defaultValue = new HashMap<String, Object>();
                        defaultValue.put("mode", "manually");
                        // The design field for this filter decides which component rules below
                        // convert the raw value.
                        Field field = designBean.getField(filterField);
                        Object value = filterMap.get(key);
                        // Checkbox values arrive as one comma-separated string and are split into
                        // a list, so "a,b" becomes ["a","b"].
                        if (null != value && ReportConstants.FieldComType.CHECKBOX.getComName().equals(field.getFieldComType())) {
                            List<String> vals = new ArrayList<String>();
                            for (String val : value.toString().split("\\,")) {
                                vals.add(val);
                            }
                            value = vals;
                        } else if (null != value && 
                                   (ReportConstants.FieldComType.RADIO.getComName().equals(field.getFieldComType()) || 
                                     ReportConstants.FieldComType.SELECT.getComName().equals(field.getFieldComType()) || 
                                     ReportConstants.FieldComType.IMAGEENUM.getComName().equals(field.getFieldComType())
                                    ) ) {
                            // Radio, select and image-enum values already in value|id form, or
                            // equal to the "empty" marker, are kept as they are. A bare value is
                            // resolved through FormartUtils.getEnum into the same value|id form
                            // that setCondition produces.
                            if (!"empty".equals(value) && !value.toString().contains("|")) {
                              CtpEnumItem enumItem = FormartUtils.getEnum(value);
                              value = enumItem.getValue() + "|" + enumItem.getId();
                            }
                        } else if (null != value && ReportConstants.FieldComType.CUSTOMENUM.getComName().equals(field.getFieldComType()) && 
                                   !"empty".equals(value) && !value.toString().contains("|")) {
                          // A bare custom-enum value is resolved through the handler for the
                          // field's category. The handler's entries are scanned, and the first
                          // entry whose value text matches rewrites the value to value|id. If
                          // nothing matches, the value is kept as sent.
                          CustomEnumHandler formater = ConditionUtils.getCustomEnumHandler(field.getCategory());
                          List<CustomEnumHandler.ReportEnum> enums = formater.values(field.getTableName(), field.getName(), field.getProperties());
                          for (CustomEnumHandler.ReportEnum e : enums) {
                            if (e.getValue().toString().equals(value.toString())) {
                              value = e.getValue() + "|" + e.getId();
                              break;
                            }
                          } 
                        }
                        defaultValue.put("value", value);
                        filterField.setDefaultValue(defaultValue);
                    } else {
                        filterField.setDefaultValue(null);
                    }
                }
            }
        }
    }

    @Override
    public FlipInfo findStatsPenetrateDetails(FlipInfo fi, Map<String, Object> params) throws BusinessException {
        // This call is not wrapped by ResultUtil.doResult, so a BusinessException from the manager
        // reaches the caller.
        return statsPenetrateResultManager.findStatsPenetrateDetails(fi, params);
    }

    @Override
    public Object queryTableResult(final Map<String, Object> params) throws BusinessException {

        // Query tables use the same wrapping as the statistics results: failures are logged and
        // become a null result.
        return ResultUtil.doResult(params, new ResultUtil.RptExcutor<Object>() {
            @Override
            public Object excute(Map<String, Object> params) {
                try {
                    return queryTableResultManager.queryTableResult(params);
                } catch (BusinessException e) {
                    logger.error("", e);
                    return null;
                }
            }
        });
    }

    @Override
    public Workbook exportExcel(Map<String, Object> params) throws BusinessException {
        // This call is also not wrapped, so export failures reach the caller as a
        // BusinessException.
        return excelResultManager.exportExcel(params);
    }
    
   
    /**
     *  设置默认值相关代码
     */
    private LoadingCache<Long, Optional<Map<String, Object>>> conditionCache = CacheBuilder.newBuilder().maximumSize(1000).concurrencyLevel(50).expireAfterWrite(1, TimeUnit.DAYS).build(new CacheLoader<Long, Optional<Map<String, Object>>>() {
        // The cache holds at most 1000 entries, and each one expires a day after it is written. A
        // miss loads absent, and Guava stores that absent value, so looking up an unknown id
        // caches it until a put replaces it or it expires.
        @Override
        public Optional<Map<String, Object>> load(Long key) throws Exception {
            return Optional.absent();
        }
    });
    
    /**
     * Stores the caller's conditions under a new random long id and returns that id for a later
     * getReportConfig call as conditionId. memberId and designId are stored with the conditions,
     * but setCondition reads only the userConditions list. Each entry is lost after a day or when
     * the cache evicts it, and a lost entry means the conditions are silently not applied.
     */
    public Long getUserConditionId(Long memberId, Long designId, List<Map<String, Object>> userConditions) throws BusinessException {
        Long conditionId = UUIDLong.longUUID();
        Map<String, Object> cacheObj = Maps.newHashMap();
        cacheObj.put("memberId", memberId);
        cacheObj.put("designId", designId);
        cacheObj.put("userConditions", userConditions);
        conditionCache.put(conditionId, Optional.of(cacheObj));
        return conditionId;
    }

}
