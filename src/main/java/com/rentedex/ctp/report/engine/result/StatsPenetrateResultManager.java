/*
 * Builds and runs the drill-down detail query for a statistics report cell, then formats each
 * returned row for display. findStatsPenetrateDetails loads the report design, gathers the
 * drill-down fields and display fields, and passes them to getSQLCriterion. getSQLCriterion builds
 * the FROM part from the design's one or two tables, the select list, the design's system, user
 * and default conditions, and one restriction per clicked header value. The resulting SQLCriterion
 * is paged through SQLDao, and the rows in the returned FlipInfo are rewritten in place with
 * formatted values. The three collaborators are injected through setters and must all be set
 * before the query method is called.
 */
package com.rentedex.ctp.report.engine.result;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.bean.TablePenetrate;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.Field;
import com.rentedex.ctp.report.engine.bean.HeaderField;
import com.rentedex.ctp.report.engine.bean.MultStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.PenetrateBean;
import com.rentedex.ctp.report.engine.bean.SimpleField;
import com.rentedex.ctp.report.engine.bean.StatsDesignBean;
import com.rentedex.ctp.report.engine.bean.Table;
import com.rentedex.ctp.report.engine.bean.UserConditions;
import com.rentedex.ctp.report.engine.dao.SQLDao;
import com.rentedex.ctp.report.engine.enums.GroupType;
import com.rentedex.ctp.report.engine.manager.DataSourceManager;
import com.rentedex.ctp.report.engine.manager.DesignManager;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.sql.JoinTable;
import com.rentedex.ctp.report.engine.sql.SQLCriterion;
import com.rentedex.ctp.report.engine.sql.WhereSQL;
import com.rentedex.ctp.report.engine.util.ConditionUtils;
import com.rentedex.ctp.report.engine.util.ResultUtil;
import com.rentedex.ctp.report.engine.util.StatsUtil;
import com.rentedex.ctp.util.FlipInfo;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Table穿透展现管理
 * 
 */
public class StatsPenetrateResultManager {
    
    private DesignManager designManager;
    
    private DataSourceManager dataSourceManager;
    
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
     * 查询明细, 展现默认穿透字段.
     * @param fi FlipInfo 分页    
     * @param options 参数
     * - 必须参数： designId 
     * - 选填参数： userConditions 过滤条件
     * - 选填参数： fieldValues 字段和值的映射,map结构 （fieldName:value）
     * - 多统计时参数： statsField 统计字段
     * @return 分页结果
     * @throws BusinessException
     */
    @SuppressWarnings("unchecked")
    public FlipInfo findStatsPenetrateDetails(FlipInfo fi, java.util.Map<String, Object> options) throws BusinessException {

        //1. 获取参数
        Long designId = MapUtils.getLong(options, "designId");
        // Unchecked cast: the caller must supply a list of condition maps under "userConditions",
        // or leave it absent, which gives null.
        List<Map<String, Object>> userCondtions = (List<Map<String, Object>>)options.get("userConditions");
        // May be null; both branches then query without clicked-value restrictions.
        Map<String, String> fieldValues = MapUtils.getMap(options, "fieldValues");

        // The user conditions are wrapped once here; the multi-statistics branch later converts
        // this wrapper into the chosen sub-statistic's context.
        UserConditions condition = new UserConditions();
        condition.setConditions(userCondtions);

        //2. 准备查询使用的穿透字段
        ReportDesign reportDesign = designManager.getReportDesign(designId);
        // Only STATISTICS and MULTSTATS designs run a query; any other design type returns the
        // incoming FlipInfo untouched.
        String designType = reportDesign.getDesignType();
        if(StringUtils.equals(designType, ReportConstants.DesignType.STATISTICS.name())){
            StatsDesignBean statsBean = designManager.getStatsDesignBean(reportDesign);
            PenetrateBean penetrate = statsBean.getPenetrate();//获取穿透
            //穿透查询字段处理
            List<SimpleField> pFields = Lists.newArrayList();
            // Each table-level drill-down setting contributes its own default field list, and all
            // the lists are concatenated into one select list.
            for(TablePenetrate tPenetrate : penetrate.getTablePenetList()) {
                List<SimpleField>  list = dataSourceManager.findDefaultPenetrateFields(
                        statsBean.getTables().values(), tPenetrate);
                pFields.addAll(list);
            }
            // These fields come after the drill-down fields in the select list, and they are the
            // only columns that the formatting loop below rewrites.
            List<DisplayField> displayFields = StatsUtil.getPenetrateShowField(statsBean); // 展示的字段
            //3. 生成模板(sqlCriterion)
            SQLCriterion sqlCriterion = this.getSQLCriterion(statsBean, condition, pFields, displayFields, fieldValues);
            
            //4. 执行sql
            fi = sqlDao.findBy(sqlCriterion, fi);
            
            //5. 格式化
            List<Map<String, Object>> data = fi.getData();
            // Rows are formatted in place, so the FlipInfo holds display-ready values rather than
            // raw database values when it is returned.
            for(Map<String, Object> map : data) {
                for(DisplayField displayField : displayFields) {
                    String key = displayField.key();
                    map.put(key, ResultUtil.format(statsBean.getField(displayField), displayField.getDigitNum() , displayField.getFormatType(), map.get(key)));//处理计算等
                }
            }
        }else if(StringUtils.equals(designType, ReportConstants.DesignType.MULTSTATS.name())){
            // A multi-statistics design holds several sub-statistics, and the "statsField" option
            // chooses which one is drilled into.
            MultStatsDesignBean multstatsBean = designManager.getMultstatsDesignBean(reportDesign);
            List<DisplayField> mDisplayFields = multstatsBean.getDisplayFields(true);
            SimpleField statsField = SimpleField.create(MapUtils.getString(options, "statsField"));
            // The chosen field's alias table name selects the sub-statistic whose tables, headers
            // and drill-down settings drive the rest of this branch.
            StatsDesignBean statsBean = multstatsBean.getStatsBean(multstatsBean.getDisplayField(mDisplayFields, statsField).getAliasTableName());
            List<SimpleField> pFields = Lists.newArrayList();
            PenetrateBean penetrate = statsBean.getPenetrate();
            for(TablePenetrate tPenetrate : penetrate.getTablePenetList()) {
                List<SimpleField>  list = dataSourceManager.findDefaultPenetrateFields(
                        statsBean.getTables().values(), tPenetrate);
                pFields.addAll(list);
            }
            List<DisplayField> displayFields = StatsUtil.getPenetrateShowField(statsBean); // 展示的字段
            // Clicked values arrive keyed by multi-statistics display-field names, but
            // getSQLCriterion looks them up by the sub-statistic's header keys, so each key is
            // translated here.
            Map<String, String> tFieldValues = Maps.newHashMap();
            if(fieldValues != null) {
                for(java.util.Map.Entry<String, String> entry : fieldValues.entrySet()) {
                    String key = entry.getKey();
                    DisplayField displayField = multstatsBean.getDisplayField(mDisplayFields, SimpleField.create(key));
                    tFieldValues.put(multstatsBean.getStatsHeaderField(statsBean, displayField).key(), entry.getValue());
                }
            }
            
            // From this point the branch matches the single-statistics path, with the converted
            // conditions and the translated clicked values.
            SQLCriterion sqlCriterion = this.getSQLCriterion(statsBean, multstatsBean.getStatsUserCondition(statsBean, condition), pFields, displayFields, tFieldValues);
            
            //4. 执行sql
            fi = sqlDao.findBy(sqlCriterion, fi);
            
            //5. 格式化
            List<Map<String, Object>> data = fi.getData();
            for(Map<String, Object> map : data) {
                for(DisplayField df : displayFields) {
                    String key = df.key();
                    map.put(key, ResultUtil.format(statsBean.getField(df), df.getDigitNum() , df.getFormatType(), map.get(key)));//处理计算等
                }
            }
        }
        return fi;
    }
    
    /**
     * sql模板
     * @param statsBean 统计设计
     * @param conditions 用户输入
     * @param pFields 穿透字段
     * @param displayFields 展现字段
     * @param fieldValues key:字段别名, value:值
     * @return sql模板
     * @throws BusinessException
     */
    private SQLCriterion getSQLCriterion(StatsDesignBean statsBean, UserConditions conditions,
            List<SimpleField> pFields, List<DisplayField> displayFields, Map<String, String> fieldValues) throws BusinessException {
        // The select list, join list and WHERE clause are all built on this one SQLCriterion,
        // which is returned unexecuted.
        SQLCriterion sqlCriterion = new SQLCriterion();
        Map<String, Table> tables = statsBean.getTables();
        
        //1.设置表
        if (tables.size() == 1) {//1.1 只有一张表
            // A single-entry map has exactly one value, so the loop takes it and breaks.
            Table single = null;
            for(Iterator<Map.Entry<String, Table>> iterator = tables.entrySet().iterator();iterator.hasNext(); ) {
                Map.Entry<String, Table> entry = iterator.next();
                single = entry.getValue();break;
            }
            JoinTable joinTable = new JoinTable();
            joinTable.setTableName(single.getTableName());
            joinTable.setAliasTableName(single.getAliasTableName());
            sqlCriterion.addJoinTable(joinTable);
        } else {//1.2 主从表
            // In the two-table case one table is flagged as master and the other is treated as the
            // slave.
            Table master = null, slave = null;
            for(java.util.Map.Entry<String, Table> entry : tables.entrySet()) {
                Table table = entry.getValue();
                if(table.isMaster()) {
                    master = table;
                }else {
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
            // A left join keeps master rows that have no matching slave row.
            joinTable2.setJoinType(ReportConstants.JoinType.LeftJoin);
            List<SimpleField[]> connect = Lists.newArrayList();
            // The join condition pairs the master's id field with the slave's foreign-key field,
            // giving an ON clause of master.id = slave.foreign.
            connect.add(new SimpleField[]{
                SimpleField.create(master.getAliasTableName(), master.getIdField()),
                SimpleField.create(slave.getAliasTableName(), slave.getForeignField())
            });
            joinTable2.setConnect(connect);
            sqlCriterion.addJoinTable(joinTable2);
        }
        //2.设置字段
        for(SimpleField field : pFields) {//2.1 穿透字段处理
            // Each select entry maps a result-column key to its SQL expression, and the same keys
            // are later read back from the result rows.
            sqlCriterion.addSelect(field.key(), field.whereSql());
        }
        for(DisplayField displayField : displayFields) {//2.2 展示字段处理
            sqlCriterion.addSelect(displayField.key(), displayField.whereSql());
        }
        
        //3. 设置条件
        //3.1 设置系统条件
        ConditionUtils.doSysCon(statsBean.getSystemCondition(), sqlCriterion.getWhereSql(), statsBean);
        //3.2 设置用户条件
        ConditionUtils.doUserCon(conditions, sqlCriterion.getWhereSql(), statsBean);
        //3.3 设置默认条件
        ConditionUtils.doDefaultCon(statsBean.getTables(), sqlCriterion);

        //4. 点击查看条件的限制
        List<HeaderField> rowHeaders = Lists.newArrayList(statsBean.getRowHeaders());
        // For a cross table, the column header can also be clicked, so it joins the row headers as
        // a possible restriction source.
        if(statsBean.isCross()) {
            rowHeaders.add(statsBean.getColHeader());
        }
        // Guava's uniqueIndex throws IllegalArgumentException if two headers share a key, so
        // header keys must be distinct.
        Map<String, HeaderField> mapping = Maps.uniqueIndex(rowHeaders, new Function<HeaderField, String>(){
            @Override
            public String apply(HeaderField headerField) {
                return headerField.key();
            }});
        if(MapUtils.isNotEmpty(fieldValues)) {
            WhereSQL whereSql = sqlCriterion.getWhereSql();
            for(Map.Entry<String, String> entry : fieldValues.entrySet()) {
                String key = entry.getKey();
                // A null clicked value is turned into an empty string, so it produces an "is null"
                // restriction below.
                String value = null == entry.getValue() ? "" : String.valueOf(entry.getValue());
                // A clicked value equal to this marker adds no restriction for its header.
                if("__CCM__".equals(value)) continue;//棱角下钻
                
                HeaderField headerField = mapping.get(key);
                Field field = statsBean.getField(headerField);
                // An empty value means the clicked cell was the null group, so the restriction
                // tests the field's expression for null.
                if(StringUtils.isEmpty(value)) {
                    whereSql.append(MessageFormat.format("and {0} is null ", field.whereSql()));
                }else {
                    // An ungrouped header is matched by equality through a named parameter; for
                    // example, a LONG field with value "42" binds hf_<key> to 42L, and a
                    // non-numeric value throws NumberFormatException.
                    if(StringUtils.isEmpty(headerField.getGroupType())) {
                        String dbType = field.getDbType();
                        String nameKey = "hf_" + headerField.key();
                        whereSql.append(MessageFormat.format("and {0} = :{1} ", headerField.whereSql(), nameKey));
                        if(StringUtils.equals(dbType, ReportConstants.FieldType.VARCHAR.getKey())) {
                            whereSql.addParam(nameKey, value);
                        }else if(StringUtils.equals(dbType, ReportConstants.FieldType.LONG.getKey())) {
                            whereSql.addParam(nameKey, Long.parseLong(value));
                        }else if(StringUtils.equals(dbType, ReportConstants.FieldType.DECIMAL.getKey())) {
                            whereSql.addParam(nameKey, new BigDecimal(value));
                        }else if(StringUtils.equals(dbType, ReportConstants.FieldType.INTEGER.getKey())) {
                            whereSql.addParam(nameKey, Integer.parseInt(value));
                        }
                    }else {
                        // A grouped value packs one part per group level, joined by '_'; for
                        // example, "2023_05" gives parts "2023" and "05". A value made only of
                        // underscores splits to zero parts because trailing empty strings are
                        // dropped.
                        String[] values = value.split("_");
                        if(values.length == 0) {
                            whereSql.append(MessageFormat.format("and {0} is null ", field.whereSql()));
                        }else {
                            // The group type supplies the ordered level keys and the SQL
                            // expression for each level, and the value parts are matched to the
                            // levels by position.
                            GroupType groupType = GroupType.valueOf(headerField.getGroupType());
                            LinkedHashMap<String, String> groupMap = groupType.groups(headerField);
                            List<String> keys = groupType.keys(headerField);
                            int len = keys.size();
                            for(int i = 0; i < len; i++) {
                                String gKey = keys.get(i);
                                // Levels beyond the supplied parts get an empty value, which
                                // becomes an "is null" test.
                                String gVal = i < values.length ? values[i] : "";
                                if(StringUtils.isEmpty(gVal)) {
                                    whereSql.append(MessageFormat.format("and {0} is null ", groupMap.get(gKey)));
                                }else if(gVal.matches("-?\\d+(\\.\\d+)?")) {
                                    whereSql.append(MessageFormat.format("and {0} = {1} ", groupMap.get(gKey), gVal));
                                }else {
                                    // 非数字值按参数绑定，不直接拼接到sql中
                                    String gNameKey = "hf_" + headerField.key() + "_" + i;
                                    whereSql.append(MessageFormat.format("and {0} = :{1} ", groupMap.get(gKey), gNameKey));
                                    whereSql.addParam(gNameKey, gVal);
                                }
                            }
                        }
                    }
                }
            }
            // All the clicked-value restrictions were collected in the temporary buffer, and this
            // single commit merges them into the WHERE text with their parameters and clears the
            // buffer.
            whereSql.commitTemp(true);
        }
        
        return sqlCriterion;
    }
}
