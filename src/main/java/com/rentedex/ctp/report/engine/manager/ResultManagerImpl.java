/*
 * Builds drill-through data for report designs of three kinds (query, statistics and
 * multi-statistics) and, for statistics designs, runs the detail query behind one clicked cell.
 * getPenetrateInfos reads the design bean from DesignManager. It then either builds one
 * field-mapping PenetrateInfo (query mode) or asks DataSourceManager for one set of entries per
 * table penetration. getStatsPenetrateData turns the clicked row and column header values into a
 * parameterised WHERE fragment through getHeaderFieldSql and adds it to the joins, selects and
 * conditions built by getPenetSQLCriterion. It then pages the rows through SQLDao and formats each
 * shown cell by its component type. The three collaborators are injected through setters and are
 * dereferenced by both public methods, so all must be set before either runs.
 */
package com.rentedex.ctp.report.engine.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.bean.TablePenetrate;
import com.rentedex.ctp.report.engine.api.bo.PenetrateInfo;
import com.rentedex.ctp.report.engine.api.interfaces.CustomEnumHandler;
import com.rentedex.ctp.report.engine.api.interfaces.CustomTypeHandler;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.Field;
import com.rentedex.ctp.report.engine.bean.HeaderField;
import com.rentedex.ctp.report.engine.bean.MultStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.PenetrateBean;
import com.rentedex.ctp.report.engine.bean.PenetrateFieldMap;
import com.rentedex.ctp.report.engine.bean.QueryDesignBean;
import com.rentedex.ctp.report.engine.bean.SimpleField;
import com.rentedex.ctp.report.engine.bean.StatsDesignBean;
import com.rentedex.ctp.report.engine.bean.Table;
import com.rentedex.ctp.report.engine.bean.UserConditions;
import com.rentedex.ctp.report.engine.dao.SQLDao;
import com.rentedex.ctp.report.engine.enums.GroupType;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.sql.JoinTable;
import com.rentedex.ctp.report.engine.sql.SQLCriterion;
import com.rentedex.ctp.report.engine.util.ConditionUtils;
import com.rentedex.ctp.report.engine.util.FormartUtils;
import com.rentedex.ctp.report.engine.util.StatsUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.v3x.common.security.AccessControlBean;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

public class ResultManagerImpl implements ResultManager {
    
    private static final Log logger = CtpLogFactory.getLog(ResultManagerImpl.class);
    
    /**
     * Supplies the parsed design beans (query, statistics, multi-statistics) and ReportDesign
     * records that every public method branches on.
     */
    private DesignManager designManager;
    
    /**
     * Produces the per-table drill-through descriptors and the default drill-through fields for a
     * table penetration.
     */
    private DataSourceManager dataSourceManager;
    
    /**
     * Runs the assembled SQLCriterion and fills the paging FlipInfo with result rows.
     */
    private SQLDao sqlDao;
    
    
    public void setDesignManager(DesignManager designManager) {
        this.designManager = designManager;
    }
    
    
    public void setDataSourceManager(DataSourceManager dataSourceManager) {
        this.dataSourceManager = dataSourceManager;
    }

    
    public void setSqlDao(SQLDao sqlDao) {
        this.sqlDao = sqlDao;
    }


    /**
     * Returns drill-through descriptors for the design, branching on its design type string; a
     * type matching none of the three branches, or a disabled penetration, yields an empty list.
     * Whatever the branch, the current user is granted form access to the design id just before
     * returning.
     */
    @Override
    public List<PenetrateInfo> getPenetrateInfos(ReportDesign reportDesign, Map<String, Object> params) throws BusinessException {
        List<PenetrateInfo> penetList = Lists.newArrayList();
        if (ReportConstants.DesignType.QUERY.name().equals(reportDesign.getDesignType())) {
            // In the query branch the extendParams JSON is parsed into the parameter map handed to
            // DataSourceManager, and for union merges it also carries the entityId that picks the
            // table penetrations.
            String extendParams = ParamUtil.getString(params, "extendParams");
            Map<String, Object> queryParams = (Map<String, Object>)JSONUtil.parseJSONString(extendParams);
            QueryDesignBean queryDesignBean = designManager.getQueryDesignBean(reportDesign);
            PenetrateBean penet = queryDesignBean.getPenetrate();
            if (penet.isEnable()) {
                // For a union merge only table penetrations whose entity id, as a string, equals
                // entityId contribute; any other merge type uses every penetration and adds the
                // design type to the parameters first.
                if (ReportConstants.QueryMergeType.union.name().equals(queryDesignBean.getMergeType())) {
                    String entityId = MapUtils.getString(queryParams, "entityId");
                    for (TablePenetrate tp : penet.getTablePenetList()) {
                        if (entityId.equals(tp.getEntityId().toString())) {
                            penetList.addAll(dataSourceManager.getPenetrateInfos(queryDesignBean.getTables().values(), tp, queryParams));
                        }
                    }
                } else {
                    queryParams.put("designType", reportDesign.getDesignType());
                    for (TablePenetrate tp : penet.getTablePenetList()) {
                        penetList.addAll(dataSourceManager.getPenetrateInfos(queryDesignBean.getTables().values(), tp, queryParams));
                    }
                }
            }
        } else if (ReportConstants.DesignType.STATISTICS.name().equals(reportDesign.getDesignType())) {
            // A statistics design's own PenetrateBean decides whether drilling is enabled and
            // which mode it uses.
            StatsDesignBean statsBean = designManager.getStatsDesignBean(reportDesign);
            PenetrateBean penet = statsBean.getPenetrate();
            if (penet.isEnable()) {
                
                // Query mode produces a single PenetrateInfo that points at another design
                // (designId) and maps this design's header and filter fields onto it. Each mapping
                // is enriched with the field's dbType and component type, and head mappings also
                // get the header's groupType.
                if (ReportConstants.PenetrateMode.query.name().equals(penet.getMode())) {
                    PenetrateInfo info = new PenetrateInfo();
                    info.put("penetrateMode", penet.getMode());
                    info.put("designId", penet.getDesignId());
                    // 设置表头字段对应关系
                    List<PenetrateFieldMap> headFieldMaps = penet.getHeadFieldMaps();
                    // Each head mapping is matched first against the row headers. If none matches
                    // and the report is a cross table whose column header field has the same key,
                    // the column header supplies the properties. Otherwise the mapping is passed
                    // on without them.
                    for (PenetrateFieldMap fieldMap : headFieldMaps) {
                        SimpleField sf = SimpleField.create(fieldMap.getCurrentFieldATName(), fieldMap.getCurrentFieldName());
                        HeaderField header = statsBean.getRowHeader(sf);
                        HeaderField colHeader = statsBean.getColHeader();
                        if (null != header) {
                            // The Field behind a header carries the dbType and component type; the
                            // grouping comes from the header itself.
                            Field field = statsBean.getField(header);
                            fieldMap.addProperties("dbType", field.getDbType());
                            fieldMap.addProperties("groupType", header.getGroupType());
                            fieldMap.addProperties("fieldComType", field.getFieldComType());
                            
                        } else if (statsBean.isCross() && statsBean.getField(colHeader).key().equals(sf.key())) {
                            Field field = statsBean.getField(colHeader);
                            fieldMap.addProperties("dbType", field.getDbType());
                            fieldMap.addProperties("groupType", colHeader.getGroupType());
                            fieldMap.addProperties("fieldComType", field.getFieldComType());
                        }
                    }
                    info.put("headFieldMaps", headFieldMaps);
                     
                    List<PenetrateFieldMap> filterFieldMaps = penet.getFilterFieldMaps();
                    // Filter mappings are resolved directly as design fields and receive dbType
                    // and component type but no groupType.
                    for (PenetrateFieldMap fieldMap : filterFieldMaps) {
                        SimpleField sf = SimpleField.create(fieldMap.getCurrentFieldATName(), fieldMap.getCurrentFieldName());
                        Field field = statsBean.getField(sf);
                        fieldMap.addProperties("dbType", field.getDbType());
                        fieldMap.addProperties("fieldComType", field.getFieldComType());
                    }
                    info.put("filterFieldMaps", filterFieldMaps);
                    penetList.add(info);
                } else {
                    // 获取穿透字段
                    List<DisplayField> displayFields = StatsUtil.getPenetrateShowField(statsBean);
                    // In the other mode the drill-through lists detail records: the shown fields
                    // are serialised to JSON and stamped, with this design's id, onto every
                    // PenetrateInfo that DataSourceManager returns for each table penetration.
                    List<Field> fieldList = new ArrayList<Field>();
                    for (DisplayField dfield : displayFields) {
                        fieldList.add(statsBean.getField(dfield));
                    }
                    Map<String, Object> queryParams = Maps.newHashMap();
                    String extendParams = ParamUtil.getString(params, "extendParams");
                    // Here extendParams is optional; a missing or empty value leaves an empty
                    // parameter map.
                    if (StringUtils.isNotEmpty(extendParams)) {
                        queryParams = (Map<String, Object>)JSONUtil.parseJSONString(extendParams, Map.class);
                    }
                    for (TablePenetrate tp : penet.getTablePenetList()) {
                        List<PenetrateInfo> statsPenetInfos = dataSourceManager.getPenetrateInfos(statsBean.getTables().values(), tp, queryParams);
                        for (PenetrateInfo info : statsPenetInfos) {
                            info.put("showFields", JSONUtil.toJSONString(fieldList));
                            info.put("designId", reportDesign.getId().toString());
                            penetList.add(info);
                        }
                    }
                    
                }
            }
        } else if (ReportConstants.DesignType.MULTSTATS.name().equals(reportDesign.getDesignType())) {
            // A multi-statistics design holds several statistics beans. The one to drill into is
            // chosen by the alias table name of the clicked statistic, which comes from the
            // statsField key matched against the displayed fields or, when statsField is blank,
            // from the statisticItem JSON parsed as a DisplayField.
            MultStatsDesignBean multstatsBean = designManager.getMultstatsDesignBean(reportDesign);
            DisplayField field = null;
            String statsField = ParamUtil.getString(params, "statsField");
            if (StringUtils.isNotBlank(statsField)) {
                field = multstatsBean.getDisplayField(multstatsBean.getDisplayFields(true), SimpleField.create(statsField));//找对应表
            } else {
                String statisticItemStr = ParamUtil.getString(params, "statisticItem");
                field = JSONUtil.parseJSONString(statisticItemStr, DisplayField.class);
            }
            StatsDesignBean statsBean = multstatsBean.getStatsBean(field.getAliasTableName());
            PenetrateBean penet = statsBean.getPenetrate();
            if (penet.isEnable()) {
                if (ReportConstants.PenetrateMode.query.name().equals(penet.getMode())) {
                    PenetrateInfo info = new PenetrateInfo();
                    info.put("penetrateMode", penet.getMode());
                    info.put("designId", penet.getDesignId());
                    // 设置表头字段对应关系
                    List<PenetrateFieldMap> headFieldMaps = penet.getHeadFieldMaps();
                    // Unlike the plain statistics branch, head mappings here are matched only
                    // against row headers; the column header is not consulted.
                    for (PenetrateFieldMap fieldMap : headFieldMaps) {
                        SimpleField sf = SimpleField.create(fieldMap.getCurrentFieldATName(), fieldMap.getCurrentFieldName());
                        HeaderField header = statsBean.getRowHeader(sf);
                        if (null != header) {
                            Field hField =statsBean.getField(header);
                            fieldMap.addProperties("dbType", hField.getDbType());
                            fieldMap.addProperties("groupType", header.getGroupType());
                            fieldMap.addProperties("fieldComType", hField.getFieldComType());
                        } 
                    }
                    info.put("headFieldMaps", headFieldMaps);
                    List<PenetrateFieldMap> filterFieldMaps = penet.getFilterFieldMaps();
                    for (PenetrateFieldMap fieldMap : filterFieldMaps) {
                        SimpleField sf = SimpleField.create(fieldMap.getCurrentFieldATName(), fieldMap.getCurrentFieldName());
                        Field fField = statsBean.getField(sf);
                        fieldMap.addProperties("dbType", fField.getDbType());
                        fieldMap.addProperties("fieldComType", fField.getFieldComType());
                    }
                    info.put("filterFieldMaps", filterFieldMaps);
                    penetList.add(info);
                } else {
                    // 获取穿透字段
                    List<DisplayField> displayFields = StatsUtil.getPenetrateShowField(statsBean);
                    List<Field> fieldList = new ArrayList<Field>();
                    for (DisplayField dfield : displayFields) {
                        fieldList.add(statsBean.getField(dfield));
                    }
                    // Detail mode here passes an empty parameter map to DataSourceManager instead
                    // of extendParams.
                    for (TablePenetrate tp : penet.getTablePenetList()) {
                        List<PenetrateInfo> statsPenetInfos = dataSourceManager.getPenetrateInfos(statsBean.getTables().values(),
                                tp, new HashMap<String, Object>());
                        for (PenetrateInfo info : statsPenetInfos) {
                            info.put("showFields", JSONUtil.toJSONString(fieldList));
                            info.put("designId", reportDesign.getId().toString());
                            penetList.add(info);
                        }
                    }
                }
            }

        }
        // The access grant is keyed by the report design id under the form application category
        // and the current user.
        AccessControlBean.getInstance().addAccessControl(ApplicationCategoryEnum.form, reportDesign.getId().toString(),
                AppContext.currentUserId());
        return penetList;
    }

    
    /**
     * Runs the detail query behind one statistics cell and returns the page in fi, with shown
     * values replaced by display text. params supplies rptDesignId, userConditions, rowData (a map
     * keyed by header key) and, for cross tables, colData; multi-statistics designs also need a
     * statisticItem map with aliasTableName.
     */
    @Override
    public FlipInfo getStatsPenetrateData(FlipInfo fi, Map<String, Object> params) throws BusinessException {
        Long rptDesignId = ParamUtil.getLong(params, "rptDesignId");
        ReportDesign reportDesign = designManager.getReportDesign(rptDesignId);
        StatsDesignBean statsBean = null;

        String headerWhereSql = null;
        Map<String , Object> whereParams = null;
        
        // The raw user condition maps are wrapped in UserConditions so ConditionUtils can render
        // them later.
        List<Map<String, Object>> userConditions = (List<Map<String, Object>>) params.get("userConditions");
        UserConditions conditions = new UserConditions();
        conditions.setConditions(userConditions);
        if (ReportConstants.DesignType.STATISTICS.name().equals(reportDesign.getDesignType())) {//普通统计
            //计算行，看哪个包含
            statsBean = designManager.getStatsDesignBean(reportDesign);
            StringBuilder sqlSb = new StringBuilder();
            whereParams = new HashMap<String , Object>();
            // rowData holds the clicked row's header values keyed by HeaderField.key(); a missing
            // key reads as null and becomes an "is null" condition.
            Map<String, Object> rowDataMap = (Map<String, Object>) params.get("rowData");
            // Each row header contributes an "and ..." fragment and its bound parameters.
            // Parameter names are derived from the header key, so all headers' parameters can
            // share one map.
            for (HeaderField field : statsBean.getRowHeaders()) {
                Object value =  rowDataMap.get(field.key());
                Object[] fieldSql = getHeaderFieldSql(value,field,statsBean.getField(field).getDbType());
                sqlSb.append(fieldSql[0]);
                whereParams.putAll((Map<? extends String, ? extends Object>) fieldSql[1]);
            }
      
            // In a cross table the clicked column value narrows the records further through the
            // column header.
            if (statsBean.isCross()) {
                HeaderField field = statsBean.getColHeader();
                Object colData = params.get("colData");
                Object[] fieldSql = getHeaderFieldSql(colData,field,statsBean.getField(field).getDbType());
                sqlSb.append(fieldSql[0]);
                whereParams.putAll((Map<? extends String, ? extends Object>) fieldSql[1]);
            }
            // Every fragment starts with "and ", so removing the first three characters drops the
            // leading "and" of the first one. For example, "and t.a = :header_field_x and t.b is
            // null " becomes " t.a = :header_field_x and t.b is null ".
            sqlSb.delete(0, 3);
            headerWhereSql = sqlSb.toString();
        } else if (ReportConstants.DesignType.MULTSTATS.name().equals(reportDesign.getDesignType())) {//复杂统计
            MultStatsDesignBean multstatsBean = designManager.getMultstatsDesignBean(reportDesign);
            Map<String,String> statisticItemMap = (Map<String, String>) params.get("statisticItem");
            // The sub statistics bean whose alias table name matches the clicked statistic
            // supplies the fields, tables and penetration settings used from here on.
            statsBean = multstatsBean.getStatsBean(statisticItemMap.get("aliasTableName"));
            StringBuilder sqlSb = new StringBuilder();
            whereParams = new HashMap<String , Object>();
            Map<String, Object> rowDataMap = (Map<String, Object>) params.get("rowData");
            // Row headers belong to the multi-statistics design; getStatsHeaderField maps each to
            // the matching header of the chosen sub bean, whose field supplies the db type used
            // for binding.
            for (HeaderField field : multstatsBean.getRowHeaders()) {
                Object value =  rowDataMap.get(field.key());
                HeaderField headerField = multstatsBean.getStatsHeaderField(statsBean,field);
                Object[] fieldSql = getHeaderFieldSql(value,headerField,statsBean.getField(headerField).getDbType());

                sqlSb.append(fieldSql[0]);
                whereParams.putAll((Map<? extends String, ? extends Object>) fieldSql[1]);
            }
            if (multstatsBean.isCross()) {
                HeaderField field = multstatsBean.getColHeader();
                Object colData = params.get("colData");
                HeaderField headerField = multstatsBean.getStatsHeaderField(statsBean,field);
                Object[] fieldSql = getHeaderFieldSql(colData,headerField,statsBean.getField(headerField).getDbType());

                sqlSb.append(fieldSql[0]);
                whereParams.putAll((Map<? extends String, ? extends Object>) fieldSql[1]);
            }
            sqlSb.delete(0, 3);
            headerWhereSql = sqlSb.toString();
            // User conditions expressed against the multi-statistics design are translated into
            // ones the sub bean can render.
            conditions = multstatsBean.getStatsUserCondition(statsBean,conditions);
        }
        
        // The criterion arrives with joins, selects and system, user and default conditions. The
        // header fragment is then appended in parentheses together with its parameters and
        // committed, so the paged query returns only records inside the clicked cell.
        SQLCriterion sqlCriterion = getPenetSQLCriterion(statsBean, conditions, params);
        
        // 一个额外字段，在穿透时，其计算需要通过行表头和列表头的综合条件
        sqlCriterion.getWhereSql().append(MessageFormat.format(" ({0}) ", headerWhereSql)).addParams(whereParams).commitTemp(true);
        
        // Rows come back as maps read by the same keys that getPenetSQLCriterion passed to
        // addSelect.
        fi = sqlDao.findBy(sqlCriterion, fi); 
        List<Map<String, Object>> dataList = fi.getData();
        List<DisplayField> showFields = StatsUtil.getPenetrateShowField(statsBean);
        // Each shown value is replaced in place by its display form; null values are written back
        // unchanged.
        for (Map<String, Object> map : dataList) {
            for (DisplayField field : showFields) {
                Object obj = map.get(field.key());
                if (null != obj) {
                    Field thisField = statsBean.getField(field);
                    ReportConstants.FieldComType comType = thisField.getComType();
                    // Fields flagged with NeedSpecialFormat skip the component-type switch and go
                    // through their category's CustomEnumHandler. If formatting throws, the error
                    // is logged and the raw value is kept.
                    if (thisField.getProperties().containsKey(ReportConstants.AddtionProp.NeedSpecialFormat.key)) {
                        try {
                            CustomEnumHandler formater =  ConditionUtils.getCustomEnumHandler(thisField.getCategory());
                            Object customtype =  formater.format(thisField.getTableName(), thisField, obj);
                            obj = customtype.toString();
                        } catch (Exception e) {
                            logger.warn("", e);
                        }
                        map.put(field.key(), obj);
                        continue;
                    }
                    
                    
                    
                    // Component types not listed keep their raw value. Text fields are reformatted
                    // only when their db type is DECIMAL, using the display field's format type
                    // and digit count. Organisation types resolve ids to names joined with "、".
                    switch (comType) {

                        case CHECKBOX:
                            obj = FormartUtils.formatCheckbox(obj);
                            break;
                        case RADIO:// 单选
                        case SELECT:// 下拉选择框
                            obj = FormartUtils.showEnumValue(obj);
                            break;
                        case DATE:// 日期
                            obj = FormartUtils.formatDate(obj, "yyyy-mm-dd");
                            break;
                        case TEXT:// 单行输入框
                        case TEXTAREA:// 多行输入框
                            if (ReportConstants.FieldType.DECIMAL.name().equals(thisField.getDbType())) { 
                                obj = FormartUtils.formatNumber(obj, field.getFormatType(), field.getDigitNum());
                            }
                            break;
                        case MEMBER:
                        case MULTIMEMBER:
                            obj = FormartUtils.showOrgName(obj, "Member", "、");
                            break;
                        case ACCOUNT:
                        case MULTIACCOUNT:
                            obj = FormartUtils.showOrgName(obj, "Account", "、");
                            break;
                        case DEPARTMENT:
                        case MULTIDEPARTMENT:
                            obj = FormartUtils.showOrgName(obj, "Department", "、");
                            break;
                        case POST:
                        case MULTIPOST:
                            obj = FormartUtils.showOrgName(obj, "Post", "、");
                            break;
                        case LEVEL:
                        case MULTILEVEL:
                            obj = FormartUtils.showOrgName(obj, "Level", "、");
                            break;
                        case PROJECT:
                            obj = FormartUtils.getProjectName(obj);
                            break;
                        case IMAGEENUM:
                            obj = FormartUtils.showEnumValue(obj);
                            break;
                        case CUSTOMENUM:
                            obj = FormartUtils.formatCustomEnum(thisField, obj);
                            break;
                        case CUSTOMTYPE:
                            // Custom types are formatted by the handler registered for the field's
                            // category, given the table name, the field and the raw value.
                            CustomTypeHandler formater =  ConditionUtils.getCustomTypeHandler(thisField.getCategory());
                            obj =  formater.format(thisField.getTableName(), thisField, obj);
                            break;
                    }
                }
                map.put(field.key(), obj);
            }
        }
        fi.setTotal(fi.getTotal());
        fi.setData(dataList);
        return fi;
    }


    /**
     * Builds one header's condition as an "and "-prefixed SQL fragment plus its named-parameter
     * map, returned as the array {String, Map}. A null value becomes "is null". An ungrouped
     * header binds header_field_<key> as a string for VARCHAR and unchanged for LONG, DECIMAL or
     * INTEGER; any other dbType gives an empty fragment and no parameters.
     */
    private Object[] getHeaderFieldSql(Object value,HeaderField field,String dbType){
        String thisFieldSql = "";
        Map<String , Object> params = new HashMap<String , Object>();
        if (null == value) {
            thisFieldSql = MessageFormat.format("and {0} is null ", field.whereSql());
        } else if (StringUtils.isEmpty(field.getGroupType())) {
            if (ReportConstants.FieldType.VARCHAR.getKey().equals(dbType)) {
                String fieldKey = "header_field_" + field.key();
                thisFieldSql = MessageFormat.format("and {0} = :{1} ", field.whereSql(), fieldKey);
                params.put(fieldKey,value.toString());
            } else if (ReportConstants.FieldType.LONG.getKey().equals(dbType) || ReportConstants.FieldType.DECIMAL.getKey().equals(dbType) || ReportConstants.FieldType.INTEGER.getKey().equals(dbType)) {
                // 数值同样以命名参数绑定
                String fieldKey = "header_field_" + field.key();
                thisFieldSql = MessageFormat.format("and {0} = :{1} ", field.whereSql(), fieldKey);
                params.put(fieldKey, value);
            }
        } else {
            // A grouped header's value is split on underscores, one part per group key in order,
            // and each part is bound against that group's SQL expression. For example, with two
            // keys and value "10_3", the fragment is "and g0 = :header_field_k_0 and g1 =
            // :header_field_k_1 " with parameters 10L and 3L.
            GroupType groupType = GroupType.valueOf(field.getGroupType());
            LinkedHashMap<String, String> groupMap = groupType.groups(field);
            List<String> keys =  groupType.keys(field);
  
            String[] vals = value.toString().split("[_]");
            // A blank value is matched as the header's own column being null rather than by its
            // group expressions.
            if (StringUtils.isBlank(value.toString()) || vals.length ==0) {
                thisFieldSql = MessageFormat.format("and {0} is null ", field.whereSql());
            } else {
                for (int i = 0; i < keys.size(); i++) {
                    String fieldKey = "header_field_" + field.key() + "_" + i;
                    thisFieldSql = thisFieldSql + MessageFormat.format("and {0} = :{1} ", groupMap.get(keys.get(i)), fieldKey);
                    params.put(fieldKey, toGroupValue(vals[i]));
                }
            }
        }
        return new Object[] {thisFieldSql, params};
    }

    /**
     * Parts that parse as a long after trimming are bound as Long, so " 12" gives 12L; anything
     * else, such as "abc", is bound as the original untrimmed string.
     */
    private Object toGroupValue(String val) {
        try {
            return Long.valueOf(val.trim());
        } catch (NumberFormatException e) {
            return val;
        }
    }
    
    
    /**
     * Assembles the FROM, SELECT and WHERE parts of the drill-through query for one statistics
     * bean. Only a table count of exactly one takes the single-table path.
     */
    private SQLCriterion getPenetSQLCriterion(StatsDesignBean statsBean, UserConditions conditions, Map<String, Object> params) throws BusinessException {
        SQLCriterion sqlCriterion = new SQLCriterion();
        Map<String, Table> tables = statsBean.getTables();
        // With one table it is used alone with its alias, so no join condition is needed.
        if (tables.size() == 1) {
            Table single = null;
            Iterator iter = tables.entrySet().iterator();
            if (iter.hasNext()) {
                Map.Entry<String, Table> entry = (Map.Entry<String, Table>) iter.next();
                single = entry.getValue();
            }
            
            JoinTable joinTable = new JoinTable();
            joinTable.setTableName(single.getTableName());
            joinTable.setAliasTableName(single.getAliasTableName());
            sqlCriterion.addJoinTable(joinTable);
            
        } else {
            // With several tables the loop keeps the last master and the last non-master table it
            // meets, so exactly one slave is joined to the master.
            Table master = null, slave = null;
            for (Map.Entry<String, Table> entry : tables.entrySet()) {
                Table table = entry.getValue();
                if (table.isMaster()) {
                    master = table;
                } else {
                    slave = table;
                }
            }
            
            JoinTable joinTable = new JoinTable();
            joinTable.setTableName(master.getTableName());
            joinTable.setAliasTableName(master.getAliasTableName());
            sqlCriterion.addJoinTable(joinTable);
            
            JoinTable joinTable2 = new JoinTable();
            joinTable2.setTableName(slave.getTableName());
            joinTable2.setAliasTableName(slave.getAliasTableName());
            // The slave is left-joined so master records without a slave record still appear,
            // linked on master id field = slave foreign field.
            joinTable2.setJoinType(ReportConstants.JoinType.LeftJoin);
            List<SimpleField[]> connect = Lists.newArrayList();
            connect.add(new SimpleField[]{SimpleField.create(master.getAliasTableName(), master.getIdField()), SimpleField.create(slave.getAliasTableName(), slave.getForeignField())});
            joinTable2.setConnect(connect);
            sqlCriterion.addJoinTable(joinTable2);
            
        }
        
        PenetrateBean penet = statsBean.getPenetrate();
        // For each table penetration the default drill-through fields and then all shown fields
        // are added as selects, each keyed by its field key.
        for (TablePenetrate tp : penet.getTablePenetList()) {
            List<SimpleField> fields = dataSourceManager.findDefaultPenetrateFields(statsBean.getTables().values(), tp);
            for (SimpleField field : fields) {
                sqlCriterion.addSelect(field.key(), field.whereSql());
            }
            // 获取穿透字段
            List<DisplayField> showFields = StatsUtil.getPenetrateShowField(statsBean);
            for (DisplayField f : showFields) {
                sqlCriterion.addSelect(f.key(), f.whereSql());
            }
        }
        
        
        // System conditions, then user conditions, are written into the WHERE builder, and default
        // conditions derived from the tables are added after them.
        ConditionUtils.doSysCon(statsBean.getSystemCondition(), sqlCriterion.getWhereSql(), statsBean);
        ConditionUtils.doUserCon(conditions, sqlCriterion.getWhereSql(), statsBean);
        ConditionUtils.doDefaultCon(statsBean.getTables(), sqlCriterion);
        // 暂时不做排序
        
 
        return sqlCriterion;
    }
    
    
}
