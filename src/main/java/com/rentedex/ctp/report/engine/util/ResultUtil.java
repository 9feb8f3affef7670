/*
 * Turns report design beans and raw query rows into the configuration maps and row data a report
 * view renders. The two config methods fill a caller-supplied map with converted filter fields
 * (their default values resolved to display names), display fields and flags. covertCrossData and
 * covertNoCrossData turn each body row into a map from field key to a three-element list [display
 * text, raw value, style slot], and fill the style slot by evaluating conditional-style rules on
 * rows that are neither subtotals nor totals. formartGroupFiled, formartFiled,
 * formatDataByStatsFields, format and setNumValue choose how a single value is shown based on its
 * component type. doResult runs a report callback either on the caller's thread or, in simulation
 * view mode, on a shared pool thread under a substituted user that is placed in thread context and
 * removed afterwards.
 */
package com.rentedex.ctp.report.engine.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.bo.DisplayFieldBO;
import com.rentedex.ctp.report.engine.api.bo.FilterFieldBO;
import com.rentedex.ctp.report.engine.api.bo.ReportResult;
import com.rentedex.ctp.report.engine.api.interfaces.CustomEnumHandler;
import com.rentedex.ctp.report.engine.api.interfaces.CustomTypeHandler;
import com.rentedex.ctp.report.engine.bean.AbstractDesignBean;
import com.rentedex.ctp.report.engine.bean.AbstractStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.ConditionStyle;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.Field;
import com.rentedex.ctp.report.engine.bean.FilterField;
import com.rentedex.ctp.report.engine.bean.FormulaField;
import com.rentedex.ctp.report.engine.bean.HeaderField;
import com.rentedex.ctp.report.engine.bean.QueryDesignBean;
import com.rentedex.ctp.report.engine.bean.StatsField;
import com.rentedex.ctp.report.engine.bean.SysCondition;
import com.rentedex.ctp.report.engine.enums.CalcType;
import com.rentedex.ctp.report.engine.util.formula.FormulaUtil;
import com.rentedex.ctp.util.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;
import org.apache.commons.logging.Log;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;

/**
 * Stateless static helpers; the only shared state is the logger and the simulation thread pool
 * below.
 */
public class ResultUtil {

    private static Log                      logger                   = CtpLogFactory.getLog(ResultUtil.class);
    /**
     * Fixed pool of 10 threads shared by every simulation call to doResult in the process; when
     * more than 10 simulations run at once, the extra tasks wait in the pool's queue while their
     * callers block on the future.
     */
    private static ExecutorService          simulationExecutorService = Executors.newFixedThreadPool(10);//报表仿真执行线程池

    /**
     * Writes stats-report settings into the caller's map under fixed keys; the bean values are put
     * as returned by the bean, not rebuilt.
     */
    public static void covertStatsConfig(Map<String, Object> resultConfig, AbstractStatsDesignBean bean) {
        resultConfig.put("filterFields", covertFilters(bean));
        boolean sysConUseOrgVar = false;// 是否使用到了组织机构变量
    	// sysConUseOrgVar is true when at least one field used by the system condition is a system
    	// variable that SysVarProvider classes as an organization variable; it stays false when
    	// there is no system condition or it uses no fields.
    	SysCondition syscon = bean.getSystemCondition();
        if (syscon != null) {
            List<SysCondition.UseField> usef = syscon.getUseFields();
            if (CollectionUtils.isNotEmpty(usef)) {
                for (SysCondition.UseField useField : usef) {
                	// Both tests must hold, and the scan stops at the first match because one is
                	// enough to set the flag.
                	if(useField.isSystem()&&SysVarProvider.isOrgVar(useField.getName())){
                		sysConUseOrgVar = true;
                		break;
                	}
				}
			}
		}
        resultConfig.put("sysConUseOrgVar", sysConUseOrgVar);
        resultConfig.put("groupMerge", bean.isGroupMerge());
        resultConfig.put("rowHeaders", bean.getRowHeaders());
        resultConfig.put("colHeaders", bean.getColHeader());
        resultConfig.put("statsFields", bean.getStatsFields());
        resultConfig.put("title", bean.getTitle());
        resultConfig.put("rowMerge", bean.isRowMerge());
        resultConfig.put("columnMerge", bean.isColumnMerge());
        resultConfig.put("columnMergeExclude", bean.getColumnMergeExclude());
    }

    /**
     * Builds one FilterFieldBO per filter field in the bean's order; returns an empty list, not
     * null, when the bean has no filter fields.
     */
    public static List<FilterFieldBO> covertFilters(AbstractDesignBean bean) {
        List<FilterFieldBO> filterFields = new ArrayList<FilterFieldBO>();
        if (CollectionUtils.isNotEmpty(bean.getFilterFields())) {
            for (FilterField map : bean.getFilterFields()) {
                FilterFieldBO bo = new FilterFieldBO();
                bo.setAliasDisplay(map.getAliasDisplay());
                bo.setAliasTableName(map.getAliasTableName());
                bo.setName(map.getName());
                // The original name starts out equal to the field name; both come from getName.
                bo.setOrginalName(map.getName());
                bo.setCategory(bean.getCategory(map));
                bo.setDbType(bean.getDbType(map));
                bo.setEnumId(bean.getEnumId(map));
                // The component type is used twice: its name is stored on the BO, and the enum
                // value itself selects how covertDefaultValue converts the default.
                ReportConstants.FieldComType fieldComType = bean.getFieldComType(map);
                bo.setFieldComType(fieldComType.getComName());
                bo.setProperties(bean.getProperties(map));
                bo.setTableName(bean.getTableName(map));

                // Only filters that carry a default-value map get the extra "mode", "dataValue"
                // and "value" entries; the rest leave the BO with no defaults.
                if (map.getDefaultValue() != null) {
                    covertDefaultValue(bean, map, bo, fieldComType);
                }
                filterFields.add(bo);
            }
        }
        return filterFields;
    }

    /**
     * Reads "mode" and "value" from the filter's default-value map, always copies mode, then per
     * component type stores "dataValue" (keys for the selector) and "value" (text to show). For
     * the organization types, mode "manually" means value is a comma-separated list of keys such
     * as "Member|11"; any other mode treats value as a system variable name that SysVarProvider
     * resolves to comma-separated ids.
     */
    @SuppressWarnings("unchecked")
    private static void covertDefaultValue(AbstractDesignBean bean, FilterField map, FilterFieldBO bo, ReportConstants.FieldComType fieldComType) {
        String mode = (String) map.getDefaultValue().get("mode");
        Object value = map.getDefaultValue().get("value");
        bo.addDefaultValue("mode", mode);
        switch (fieldComType) {
        case MEMBER:
        case MULTIMEMBER: {
            String dataValue = (String) value;
            if ("manually".equals(mode)) {
                List<String> orgNames = Lists.newArrayList();
                // Example: "Member|11,empty" gives dataValue ["Member|11", "empty"] and value
                // [name of member 11, the localized empty label]; each token other than "empty"
                // must be numeric once the "Member|" prefix is removed, or Long.parseLong throws.
                for (String org : dataValue.split("\\,")) {
                    if ("empty".equals(org)) {
                        orgNames.add(ResourceUtil.getString("reportengine.filtercon.emptyvalue"));
                    } else {
                        String orgName = OrgHelper.showMemberName(Long.parseLong(org.replace("Member|", "")));
                        orgNames.add(orgName);
                    }
                }
                // In this branch dataValue is stored as a String array, while the variable branch
                // stores a List.
                bo.addDefaultValue("dataValue", dataValue.split("\\,"));
                bo.addDefaultValue("value", orgNames);
            } else {
            	// Variable mode: a resolved value of "11,12" becomes keys ["Member|11",
            	// "Member|12"] plus their names; a blank or missing variable leaves both lists
            	// empty, so the filter starts with nothing selected.
            	String var = (String) SysVarProvider.getVar(dataValue);
            	List<String> orgNames = Lists.newArrayList();
            	List<String> orgKeys = Lists.newArrayList();
            	if(StringUtils.isNotBlank(var)){
            		for (String orgId : var.split("\\,")) {
            			String orgName = OrgHelper.showMemberName(Long.parseLong(orgId));
            			orgKeys.add("Member|"+orgId);
            			orgNames.add(orgName);
            		}
            	}
                bo.addDefaultValue("dataValue", orgKeys);
                bo.addDefaultValue("value", orgNames);
            }
            break;
        }
        // Same two modes as members, but keys carry the "Account|" prefix and names come from the
        // account lookup.
        case ACCOUNT:
        case MULTIACCOUNT: {
            String dataValue = (String) value;
            if ("manually".equals(mode)) {
                List<String> orgNames = Lists.newArrayList();
                for (String org : dataValue.split("\\,")) {
                    if ("empty".equals(org)) {
                        orgNames.add(ResourceUtil.getString("reportengine.filtercon.emptyvalue"));
                    } else {
                        String orgName = OrgHelper.showOrgAccountName(Long.parseLong(org.replace("Account|", "")));
                        orgNames.add(orgName);
                    }
                }
                bo.addDefaultValue("dataValue", dataValue.split("\\,"));
                bo.addDefaultValue("value", orgNames);
            } else {
            	String var = (String) SysVarProvider.getVar(dataValue);
            	List<String> orgNames = Lists.newArrayList();
            	List<String> orgKeys = Lists.newArrayList();
            	if(StringUtils.isNotBlank(var)){
            		for (String orgId : var.split("\\,")) {
            			String orgName = OrgHelper.showOrgAccountName(Long.parseLong(orgId));
            			orgKeys.add("Account|"+orgId);
            			orgNames.add(orgName);
            		}
            	}
                bo.addDefaultValue("dataValue", orgKeys);
                bo.addDefaultValue("value",orgNames);
            }
            break;
        }
        case DEPARTMENT:
        case MULTIDEPARTMENT: {
        	String dataValue = (String) value;
        	if("manually".equals(mode)){
        		List<String> orgNames = Lists.newArrayList();
        		for (String org : dataValue.split("\\,")) {
        			if ("empty".equals(org)) {
        				orgNames.add(ResourceUtil.getString("reportengine.filtercon.emptyvalue"));
        			} else {
        				// A key may end in "|1", which marks a department chosen without its
        				// children: "Department|5|1" is parsed as id 5, and the localized
        				// exclude-child label is appended in parentheses to its name.
        				String orgName = OrgHelper.showDepartmentName(Long.parseLong(org.replace("Department|","").replace("|1","")));
        				if(org.replace("Department|","").contains("|1")){
        					orgName = orgName + "(" + ResourceUtil.getString("common.selectPeople.excludechilddepartment")+")";
        				}
        				orgNames.add(orgName);
        			}
        		}
        		bo.addDefaultValue("dataValue", dataValue.split("\\,"));
        		bo.addDefaultValue("value", orgNames);
        	}else{
        		// Variable mode for departments strips any "|1" marker, so every key produced here
        		// is a plain "Department|<id>".
        		String var = (String) SysVarProvider.getVar(dataValue);
        		List<String> orgNames = Lists.newArrayList();
        		List<String> orgKeys = Lists.newArrayList();
        		if(StringUtils.isNotBlank(var)){
        			for (String org : var.split("\\,")) {
        				String orgId  = org.replace("|1","");
        				String key = "Department|"+orgId;
        				// Dedupe by key, because stripping the marker can make two entries equal:
        				// "5,5|1" yields the single key "Department|5" with one name.
        				if(!orgKeys.contains(key)){//去重
        					String orgName = OrgHelper.showDepartmentName(Long.parseLong(orgId));
        					orgKeys.add(key);
        					orgNames.add(orgName);
        				}
        			}
        		}
        		bo.addDefaultValue("dataValue", orgKeys);
        		bo.addDefaultValue("value",orgNames);
        	}
        	break;
        }
        // Levels and posts have no variable mode; each non-empty token is passed whole, prefix
        // included, to OrgHelper.showOrgEntities.
        case LEVEL:
        case MULTILEVEL:
        case POST:
        case MULTIPOST: {
            String dataValue = (String) value;
            List<String> orgNames = Lists.newArrayList();
            for (String org : dataValue.split("\\,")) {
                if ("empty".equals(org)) {
                    orgNames.add(ResourceUtil.getString("reportengine.filtercon.emptyvalue"));
                } else {
                    String orgName = OrgHelper.showOrgEntities(org, "");
                    orgNames.add(orgName);
                }
            }
            bo.addDefaultValue("dataValue", dataValue.split("\\,"));
            bo.addDefaultValue("value", orgNames);
            break;
        }

        // dataValue keeps the original comma string; the display joins one label per token with
        // "、", taking the enum part after the first "|" of each token, so every non-empty token
        // must contain a "|".
        case RADIO:
        case SELECT:
        case IMAGEENUM: {
            String dataValue = (String) value;
            bo.addDefaultValue("dataValue", dataValue);
            StringBuilder sb = new StringBuilder();
            for (String val : dataValue.split("\\,")) {
                if ("empty".equals(val)) {
                    sb.append("、").append(ResourceUtil.getString("reportengine.filtercon.emptyvalue"));
                } else {
                    sb.append("、").append(FormartUtils.showEnumValue(val.split("\\|")[1]));
                }
            }
            // substring(1) drops the "、" that was added before the first label; the loop appends
            // at least once because split returns at least one element.
            bo.addDefaultValue("value", sb.substring(1));
            break;
        }
        // Like the enum case but uses the part before the first "|" and formats it through the
        // bean's Field for this filter.
        case CUSTOMENUM: {
            String dataValue = (String) value;
            bo.addDefaultValue("dataValue", dataValue);
            StringBuilder sb = new StringBuilder();
            for (String val : dataValue.split("\\,")) {
                if ("empty".equals(val)) {
                    sb.append("、").append(ResourceUtil.getString("reportengine.filtercon.emptyvalue"));
                } else {
                    sb.append("、").append(FormartUtils.formatCustomEnum(bean.getField(map), val.split("\\|")[0]));
                }
            }
            bo.addDefaultValue("value", sb.substring(1));
            break;
        }
        // Here value is a List of strings, not a comma string; "0" means unchecked and anything
        // else checked. Example: ["1","0"] gives dataValue "1,0" and value "checked、unchecked" in
        // localized text.
        case CHECKBOX: {
            List<String> dataValue = (List<String>) value;
            if (dataValue.size() > 0) {
                StringBuilder dValue = new StringBuilder();
                StringBuilder svalue = new StringBuilder();
                for (String integer : dataValue) {
                    dValue.append(",").append(integer);
                    if ("0".equals(integer)) {
                        svalue.append("、")
                                .append(ResourceUtil.getString("reportengine.result.common.unchecked"));
                    } else {
                        svalue.append("、")
                                .append(ResourceUtil.getString("reportengine.result.common.checked"));
                    }
                }
                bo.addDefaultValue("value", svalue.substring(1));
                bo.addDefaultValue("dataValue", dValue.substring(1));
            } else {
                //没有选中选项时的空串
                bo.addDefaultValue("value", "");
                // An empty selection stores empty strings for both keys rather than leaving them
                // out.
                bo.addDefaultValue("dataValue", "");
            }
            break;
        }
        // Project defaults arrive either as a List or as a comma string; both produce one name per
        // entry, with "empty" mapped to the localized empty label.
        case PROJECT:{
        	if(value instanceof List){
        		List<String> projectNames = Lists.newArrayList();
        		for (String proj : (List<String>) value) {
        			if ("empty".equals(proj)) {
        				projectNames.add(ResourceUtil.getString("reportengine.filtercon.emptyvalue"));
        			} else {
        				projectNames.add(FormartUtils.getProjectName(proj));
        			}
        		}
        		// The List form is stored as dataValue unchanged, while the string form is split
        		// into an array.
        		bo.addDefaultValue("dataValue", value);
                bo.addDefaultValue("value", projectNames);
        	}else{
        		String dataValue = (String) value;
        		List<String> projectNames = Lists.newArrayList();
        		for (String proj : dataValue.split("\\,")) {
        			if ("empty".equals(proj)) {
        				projectNames.add(ResourceUtil.getString("reportengine.filtercon.emptyvalue"));
        			} else {
        				projectNames.add(FormartUtils.getProjectName(proj));
        			}
        		}
        		bo.addDefaultValue("dataValue", dataValue.split("\\,"));
                bo.addDefaultValue("value", projectNames);
        	}
        	break;
        }

        // Any other component type stores the raw value for display and adds no dataValue entry.
        default: {
            bo.addDefaultValue("value", value);
        }
        }
    }

    /**
     * Query-report counterpart of covertStatsConfig: same filter conversion and
     * organization-variable scan, plus the visible display fields, the penetrate setting and the
     * title.
     */
    public static void covertQueryConfig(Map<String, Object> resultConfig, QueryDesignBean bean) {
        resultConfig.put("filterFields", covertFilters(bean));
        resultConfig.put("displayFields", covertDisplayField(bean));
        boolean sysConUseOrgVar = false;// 是否使用到了组织机构变量
    	SysCondition syscon = bean.getSystemCondition();
        if (syscon != null) {
            List<SysCondition.UseField> usef = syscon.getUseFields();
            if (CollectionUtils.isNotEmpty(usef)) {
                for (SysCondition.UseField useField : usef) {
                	if(useField.isSystem()&&SysVarProvider.isOrgVar(useField.getName())){
                		sysConUseOrgVar = true;
                		break;
                	}
				}
			}
		}
        resultConfig.put("sysConUseOrgVar", sysConUseOrgVar);
        resultConfig.put("penetrate", bean.getPenetrate());
        resultConfig.put("title", bean.getTitle());
    }
    /**
     * Output order follows the iteration order of the bean's display-field map.
     */
    public static List<DisplayFieldBO> covertDisplayField(QueryDesignBean bean) {
        List<DisplayFieldBO> displayFields = new ArrayList<DisplayFieldBO>();
        for (Map.Entry<String, DisplayField> map : bean.getDisplayFields().entrySet()) {
            DisplayField dsf = map.getValue();
            // Hidden fields and formula fields get no entry, so the list can be shorter than the
            // map.
            if (dsf.isHideField() || dsf instanceof FormulaField) {
                continue;
            }
            DisplayFieldBO displayFieldInfo = new DisplayFieldBO();
            displayFieldInfo.setAliasTableName(dsf.getAliasTableName());
            displayFieldInfo.setName(dsf.getName());
            displayFieldInfo.setTableName(bean.getTableName(dsf));
            displayFieldInfo.setAliasDisplay(dsf.getAliasDisplay());
            displayFieldInfo.setFieldComType(bean.getFieldComType(dsf).getComName());
            displayFieldInfo.setFormatType(dsf.getFormatType());
            // The db type comes from the bean's resolved Field, not from the DisplayField itself.
            displayFieldInfo.setDbType(bean.getField(dsf).getDbType());
            displayFields.add(displayFieldInfo);
        }
        return displayFields;
    }

    /**
     * Expects datas[0] to be the list of cross (column-header) values and datas[1] the body rows.
     * Each stats field i in cross column j is read from and written to key "col_<j>_<stat key>";
     * the plain stat key holds the value merged across columns. Returns "colData" as one [display,
     * raw] pair per cross value and "data" as one converted map per body row.
     */
    @SuppressWarnings("unchecked")
    public static ReportResult covertCrossData(AbstractStatsDesignBean statsbean, Object[] datas) {
        ReportResult reportResult = new ReportResult();
        List<Map<String, Object>> rsDatas = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> bodyData = (List<Map<String, Object>>) datas[1];
        HeaderField crossHeader = statsbean.getColHeader();
        Field crossField = statsbean.getField(crossHeader);
        ReportConstants.FieldComType comType = crossField.getComType();
        List<Object> crossList = (List<Object>) datas[0];
        List<Object[]> colList = new ArrayList<Object[]>(crossList.size());
        List<Object> crossFieldValues = Lists.newArrayList();
        for (Object rowKey : crossList) {
        	// formatRs feeds the condition value for cross column j, so index j in
        	// crossFieldValues matches index j in colList.
        	Object[] formatRs = formartGroupFiled(crossHeader, crossField, comType, rowKey);
            colList.add(formartGroupFiled(crossHeader, crossField, comType, rowKey));
            if (statsbean.isEnableConStyle()) {
            	//根据列头字段类型格式化
            	crossFieldValues.add(ConditionUtils.getFormulaValue(crossField,crossHeader, formatRs[1], formatRs[0]));
            }
        }
        // This list fixes index i used in keyMap and in the inner loops below.
        List<DisplayField> statFields = statsbean.getStatsFields(true);
        int statSize = statFields.size();
        int crossSize = crossList.size();
        // 统计字段的key与公式的key
        Map<Integer, Map<Integer, String>> keyMap = new HashMap<Integer, Map<Integer, String>>(statSize);
        // keyMap.get(i).get(j) = "col_j_<key of stat field i>"; for stat key "sum1" and three
        // cross values that is col_0_sum1, col_1_sum1 and col_2_sum1, built once instead of once
        // per row.
        String keyFormat = "col_%d_%s";
        for (int i = 0; i < statSize; i++) {
            Map<Integer, String> colKeyMap = new HashMap<Integer, String>(crossSize);
            for (int j = 0; j < crossSize; j++) {
                colKeyMap.put(j, String.format(keyFormat, j, statFields.get(i).key()));
            }
            keyMap.put(i, colKeyMap);
        }
        //--------------------处理条件规则
        List<ConditionStyleVO> constyleSets = Collections.emptyList();
        List<Map<String, Object>> sysValues = new ArrayList<Map<String, Object>>();
        List<String> fieldValueKeys = new ArrayList<String>();
        // Rules are parsed once for the whole result. sysValues.get(k) holds rule k's system
        // variables resolved now, so it lines up by index with constyleSets, and fieldValueKeys
        // gathers every variable any rule references so absent ones can be set to null before
        // evaluation.
        if (statsbean.isEnableConStyle()) {
            constyleSets = ConditionUtils.parseCondtion2Groovy(statsbean.getConStyles(), statsbean);
            for (ConditionStyleVO conditionStyleFormula : constyleSets) {
                Map<String, Object> map = new HashMap<String, Object>();
                for (Map.Entry<String, String> sysvarKey : conditionStyleFormula.getSysVarKeys().entrySet()) {
                    map.put(sysvarKey.getKey(), SysVarProvider.getVar(sysvarKey.getValue()));
                }
                sysValues.add(map);
                fieldValueKeys.addAll(conditionStyleFormula.getVarKeys());
            }
        }
        
        // commonFieldValues holds the current row's values shared by all cross columns (row
        // headers, merged stats under a "_columnMerge__" prefix, row number); statsFieldValues
        // holds one map per cross column. Both are cleared at the end of each row.
        Map<String, Object> commonFieldValues = Maps.newHashMap();
        List<Map<String, Object>> statsFieldValues = Lists.newArrayList();
        int dataLength = bodyData.size();
        for (int rowNumber = 0; rowNumber < dataLength; rowNumber++) {
            Map<String, Object> map = bodyData.get(rowNumber);
            Map<String, Object> rowResultMap = new HashMap<String, Object>();
            Object rowType = map.get("rowType");
            Object sumkey = map.get("rowSumKey");
            rowResultMap.put("rowType", rowType);
            rowResultMap.put("rowSumKey", sumkey);
            // rowType "0" marks a subtotal and "1" a total; such rows are formatted like others
            // but get no condition values and no styles.
            boolean isSubTotal=isRowSubTotal(map);
            boolean isTotal=isRowTotal(map);
            List<HeaderField> rows = statsbean.getRowHeaders();
            for (HeaderField headerField : rows) {
                Object rowValue = map.get(headerField.key());
                Field hField = statsbean.getField(headerField);
                Object[] value = formartGroupFiled(headerField, hField, hField.getComType(), rowValue);
                // Every cell is a mutable list of exactly three items; slot 2 starts as "" and is
                // later replaced by a style, which is why later code checks for size 3.
                rowResultMap.put(headerField.key(), Lists.newArrayList(value[0], value[1], ""));
                if (!isSubTotal && !isTotal) {
                	if (statsbean.isEnableConStyle()) {
                		commonFieldValues.put(headerField.key(), ConditionUtils.getFormulaValue(hField, headerField, value[1], value[0]));
                	}
                }
            }
            // Column loop outside, stat loop inside, so exactly crossSize maps are added to
            // statsFieldValues per row and map j belongs to cross column j.
            for (int j = 0; j < crossSize; j++) {
            	Map<String, Object> statsFieldValue = Maps.newHashMap();
            	statsFieldValues.add(statsFieldValue);
                for (int i = 0; i < statSize; i++) {
                    DisplayField displayField = statFields.get(i);
                    // rowMergeValue is the row's value under the plain stat key, formatted the
                    // same way as the per-column value.
                    Object rowMergeValue = map.get(displayField.key());
                    String mergeValue = formatDataByStatsFields(rowMergeValue, displayField, statsbean);
                    //判断下如果是不合并字段情况下、不需要用到上层合并结果值
                    if(!statsbean.isExcludeMerge(displayField))
                    	rowResultMap.put(displayField.key(), Lists.newArrayList(mergeValue, rowMergeValue,""));
                    // The per-column value for stat i in cross column j.
                    String key = keyMap.get(i).get(j);
                    Object rowValue = map.get(key);
                    String value = formatDataByStatsFields(rowValue, displayField, statsbean);
                    // 设置条件格式
                    if (!isTotal && !isSubTotal) {
                        if (statsbean.isEnableConStyle()) {
                            if(displayField instanceof StatsField){
                            	StatsField statsField = (StatsField)displayField;
                            	String calcType = statsField.getCalcType();
                            	// For earliest, latest, tmax and tmin the condition sees a value
                            	// derived from the formatted field; for every other calc type, and
                            	// for display fields that are not StatsField, it sees the raw
                            	// value.
                            	if(CalcType.earliest.name().equals(calcType)||CalcType.latest.name().equals(calcType)||
                            			StringUtils.equals(CalcType.tmax.name(), calcType)||StringUtils.equals(CalcType.tmin.name(), calcType)){
                            		statsFieldValue.put(displayField.key(), ConditionUtils.getFormulaValue(statsbean.getField(displayField), displayField, rowValue, value));
                            		commonFieldValues.put("_columnMerge__" + displayField.key(), ConditionUtils.getFormulaValue(statsbean.getField(displayField), displayField, rowMergeValue, mergeValue));
                            	}else{
                            		statsFieldValue.put(displayField.key(), rowValue);
                            		commonFieldValues.put("_columnMerge__" + displayField.key(), rowMergeValue);
                            	}
                            }else{
                            	statsFieldValue.put(displayField.key(), rowValue);
                            	commonFieldValues.put("_columnMerge__" + displayField.key(), rowMergeValue);
                            }
                        }
                    }
                    // A hidden stat field still supplies condition values but gets no per-column
                    // cell in the output row.
                    if (!displayField.isHideField()) {
                    	rowResultMap.put(key, Lists.newArrayList(value, rowValue,""));
                    }
                }
            }
            // Row numbers seen by rules are 1-based: the first body row is 1.
            commonFieldValues.put("_system__rownumber", (rowNumber+1));
            if (!isTotal && !isSubTotal) {
                if (statsbean.isEnableConStyle()) {
                    // 设置条件格式
                    HashMap<String, Object> fieldValues = new HashMap<String, Object>();
                    // Conditions are evaluated separately for each cross column, since a rule may
                    // test the column's own stats and its cross value.
                    int len = crossList.size();
                    for (int j = 0; j < len; j++) {
                        // Insertion order matters: common values first, then column j's stats,
                        // then the cross header key set to column j's value, then null for any
                        // rule variable still missing.
                        fieldValues.putAll(commonFieldValues);
                        fieldValues.putAll(statsFieldValues.get(j));
                        fieldValues.put(statsbean.getColHeader().key(), crossFieldValues.get(j));
                        for (String key : fieldValueKeys) {
                            if (!fieldValues.containsKey(key)) {
                                fieldValues.put(key, null);
                            }
                        }
                        // Keyed by the style field name from the rule mapper; the triple is
                        // (accumulated style, the part of the mapper target before the dot, the
                        // part after it). Styles of every matching rule are merged into one
                        // accumulator per key, in rule order.
                        Map<String, Triple<ConditionStyle.Style, String, String>> styles = new HashMap<String, Triple<ConditionStyle.Style, String, String>>();
                        int cvsLength = constyleSets.size();
                        for (int k = 0; k < cvsLength; k++) {
                            ConditionStyleVO vo = constyleSets.get(k);
                            // Rule k's system variables are added just before it is evaluated;
                            // they stay in fieldValues until it is cleared after this column.
                            fieldValues.putAll(sysValues.get(k));
                            // A rule applies only when its evaluated condition reads as true.
                            boolean isok = Boolean.valueOf(FormulaUtil.evalCondition(vo.getCondition(), fieldValues));
                            if (isok) {
                                List<ConditionStyle.Style> styleList = vo.getStyleList();
                                // fieldStyleMapper key=样式字段名称，值=左边是样式下标，右边是列头或字段名称，这样就可以区分是列头的样式还是字段样式
                                Map<String, Pair<Integer, String>> mapper = vo.getFieldStyleMapper();
                                for (Map.Entry<String, Pair<Integer, String>> m : mapper.entrySet()) {
                                    String key = m.getKey();
                                    Triple<ConditionStyle.Style, String, String> p = styles.get(key);
                                    if (p == null) {
                                        ConditionStyle.Style style = ConditionStyle.Style.empty();
                                        // The mapper's target must be of the form
                                        // "<prefix>.<name>"; a prefix of "_columnMerge_" means the
                                        // style belongs on the merged column cell.
                                        String[] names = m.getValue().getRight().split("\\.");
                                        p = Triple.of(style, names[0], names[1]);
                                        styles.put(key, p);
                                    }
                                    p.getLeft().mergeThis(styleList.get(m.getValue().getLeft()));
                                }
                            }
                        }
                        // Cleared so the next cross column starts from an empty value map.
                        fieldValues.clear();
                        for (Map.Entry<String, Triple<ConditionStyle.Style, String, String>> style : styles.entrySet()) {
                            Triple<ConditionStyle.Style, String, String> p = style.getValue();
                            String key = style.getKey();
                            List<Object> cv = null;
                            // Merged-column styles go on the plain key; other styles go on column
                            // j's cell "col_j_<key>", falling back to the plain key, which is
                            // where row-header cells live. Keys with no cell are skipped.
                            if ("_columnMerge_".equals(p.getMiddle())) {// 合并列
                                cv = (List<Object>) rowResultMap.get(key);
                            } else {
                                cv = (List<Object>) rowResultMap.get("col_" + j + "_" + key);
                                if (cv == null) {
                                    cv = (List<Object>) rowResultMap.get(key);
                                }
                            }
                            if (cv == null) {
                                continue;
                            }
                            ConditionStyle.Style oldstyle = null;
                            // A Style already in slot 2 came from an earlier cross column of this
                            // row, so the new style is merged into it; a row header styled by
                            // rules in columns 0 and 2 thus ends up with one combined Style.
                            if (cv.size() == 3 && cv.get(2) instanceof ConditionStyle.Style) {// 代表已经有设置了条件样式
                                oldstyle = (ConditionStyle.Style) cv.get(2);
                            }
                            if (oldstyle == null) {
                                oldstyle = style.getValue().getLeft();
                            } else {
                                oldstyle.mergeThis(style.getValue().getLeft());
                            }
                            cv.set(2, oldstyle);
                        }
                        // 转换样式
                        if (len - 1 == j) {
                            // After the last cross column, each Style object in slot 2 is replaced
                            // by the result of toStyle(), so merging across columns happens on
                            // Style objects and conversion happens once per cell.
                            for (Map.Entry<String, Object> cvEntry : rowResultMap.entrySet()) {
                                Object cv = cvEntry.getValue();
                                if (cv != null && cv instanceof List) {
                                    List<Object> cvl = (List<Object>) cv;
                                    if (cvl.size() == 3 && cvl.get(2) instanceof ConditionStyle.Style) {// 代表已经有设置了条件样式
                                    	cvl.set(2, ((ConditionStyle.Style) cvl.get(2)).toStyle());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reset per-row state; without this, values and column maps from one row would leak
            // into the next row's rule evaluation.
            commonFieldValues.clear();
            statsFieldValues.clear();
            
            rsDatas.add(rowResultMap);
        }
        // colData holds [display, raw] pairs for the cross values; each data row holds [display,
        // raw, style] lists.
        reportResult.put("colData", colList);
        reportResult.put("data", rsDatas);
        return reportResult;
    }

    /**
     * Same cell shape as covertCrossData but without cross columns: each row maps every stats
     * field key and row-header key to [display, raw, style], and rules are evaluated once per
     * non-total row. Returns only the "data" key.
     */
    @SuppressWarnings("unchecked")
    public static ReportResult covertNoCrossData(AbstractStatsDesignBean statsbean, List<Map<String, Object>> bodyData) {
        ReportResult reportResult = new ReportResult();
        List<Map<String, Object>> rsDatas = new ArrayList<Map<String, Object>>();
        //--------------------处理条件规则
        List<ConditionStyleVO> constyleSets = Collections.emptyList();
        // sysValues.get(j) holds rule j's resolved system variables, aligned by index with
        // constyleSets; fieldValueKeys lists every variable the rules reference.
        List<Map<String, Object>> sysValues = new ArrayList<Map<String, Object>>();
        List<String> fieldValueKeys = new ArrayList<String>();
        if (statsbean.isEnableConStyle()) {
        	constyleSets = ConditionUtils.parseCondtion2Groovy(statsbean.getConStyles(),statsbean);
            for (ConditionStyleVO conditionStyleFormula : constyleSets) {
            	Map<String, Object> map = new HashMap<String, Object>();
            	for(Map.Entry<String,String> sysvarKey:conditionStyleFormula.getSysVarKeys().entrySet()){
            		map.put(sysvarKey.getKey(), SysVarProvider.getVar(sysvarKey.getValue()));
            	}
            	sysValues.add(map);
            	fieldValueKeys.addAll(conditionStyleFormula.getVarKeys());
			}
        }
        // One value map reused across rows, filled with formula values for each stats field and
        // row header keyed by field key.
        Map<String, Object> fieldValues = Maps.newHashMap();
        int dataLength = bodyData.size();
        for (int rowNumber = 0; rowNumber < dataLength; rowNumber++) {
        	Map<String, Object> map = bodyData.get(rowNumber);
        	Map<String, Object> rs = new HashMap<String, Object>();
        	List<DisplayField> statFields = statsbean.getStatsFields();
        	for (DisplayField displayField : statFields) {
        		Object rowValue = map.get(displayField.key());
        		String value = formatDataByStatsFields(rowValue, displayField, statsbean);
        		// Stats fields are written before row headers, so if a key appears in both, the
        		// row-header cell replaces the stats cell.
        		rs.put(displayField.key(), Lists.newArrayList(value, rowValue,""));
        		if (statsbean.isEnableConStyle()) {
        			Field hField = statsbean.getField(displayField);
        			fieldValues.put(displayField.key(), ConditionUtils.getFormulaValue(hField, displayField, rowValue, value));
        		}
        	}
        	List<HeaderField> rows = statsbean.getRowHeaders();
        	for (HeaderField headerField : rows) {
        		Object rowValue = map.get(headerField.key());
        		Field hField = statsbean.getField(headerField);
        		Object[] value = formartGroupFiled(headerField, hField, hField.getComType(), rowValue);
        		rs.put(headerField.key(), Lists.newArrayList(value[0], value[1],""));
        		if (statsbean.isEnableConStyle()) {
        			fieldValues.put(headerField.key(), ConditionUtils.getFormulaValue(hField, headerField, value[1], value[0]));
        		}
        	}
        	Object TYPE = map.get("rowType");
        	Object KEY = map.get("rowSumKey");
        	rs.put("rowType", TYPE);
        	rs.put("rowSumKey", KEY);
        	// rowType "0" is a subtotal and "1" a total; both are added to the output but skip
        	// style evaluation.
        	boolean isSubTotal=isRowSubTotal(map);
        	boolean isTotal=isRowTotal(map);
        	rsDatas.add(rs);
        	if (!isTotal && !isSubTotal) {
        		if (statsbean.isEnableConStyle()) {
        			// 设置条件格式
        			fieldValues.put("_system__rownumber", (rowNumber+1));
        			// Variables a rule references but the row lacks are bound to null so
        			// evaluation can still resolve them.
        			for (String key : fieldValueKeys) {
        				if (!fieldValues.containsKey(key)) {
        					fieldValues.put(key, null);
        				}
        			}
        			// One merged Style per target key; unlike the cross version there is no prefix
        			// split, as there is only one cell per key.
        			Map<String, ConditionStyle.Style> styles = new HashMap<String, ConditionStyle.Style>();
        			int csvLength = constyleSets.size();
        			for (int j = 0; j < csvLength; j++) {
        				// Rule j's system variables are added right before rule j is evaluated.
        				fieldValues.putAll(sysValues.get(j));
        				ConditionStyleVO vo = constyleSets.get(j);
        				// Only a true condition merges the rule's styles, each mapper entry
        				// picking a style by its index in the rule's style list.
        				boolean b = Boolean.valueOf(FormulaUtil.evalCondition(vo.getCondition(), fieldValues));
        				if (b) {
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
        			// Cleared only on this path, after the row's rules have run.
        			fieldValues.clear();
        			for (Map.Entry<String, ConditionStyle.Style> style : styles.entrySet()) {
        				String key = style.getKey();
        				// Each styled key is looked up directly in the row's cell map, and its
        				// slot 2 receives the converted style.
        				List<Object> cv = (List<Object>) rs.get(key);
        				cv.set(2, style.getValue().toStyle());
        			}
        		}
        	}
        }
        reportResult.put("data", rsDatas);
        return reportResult;
    }

    /**
     * Returns a two-element array [display, raw] for a group or header value. A null value gives
     * [null, null]; fields whose properties include the special-format flag go through the
     * category's CustomEnumHandler with the value as a string; DATE and DATETIME are formatted by
     * the header's group type and keep the raw object; all other types use formartFiled and keep
     * the raw value as a string.
     */
    public static Object[] formartGroupFiled(HeaderField crossHeader, Field crossField,
            ReportConstants.FieldComType comType, Object rowValue) {
    	// This starting value is what is returned when the special-format handler throws, since
    	// the catch only logs.
    	Object[] rs = {null,null};
        if (null == rowValue) {
        	rs = new Object[]{null,null};
        } else if (crossField.getProperties().containsKey(ReportConstants.AddtionProp.NeedSpecialFormat.key)) {
            // 特殊类型
            try {
                // The handler result is shown as "" when it is null, while the raw slot holds the
                // value's string form.
                CustomEnumHandler formater = ConditionUtils.getCustomEnumHandler(crossField.getCategory());
                Object customtype = formater.format(crossField.getTableName(), crossField, rowValue.toString());
                String display = null == customtype ? "" : customtype.toString();
            	rs = new Object[]{display, rowValue.toString()};
            } catch (Exception e) {
                logger.warn("", e);
            }
        } else if (ReportConstants.FieldComType.DATE == comType || ReportConstants.FieldComType.DATETIME == comType) {
            // 日期格式化
        	rs = new Object[]{FormartUtils.formatDateByGroupType(rowValue, crossHeader.getGroupType()), rowValue};
        } else {
            // 其他类型
        	rs = new Object[]{formartFiled(crossField, comType, rowValue), rowValue.toString()};
        }
        return rs;
    }

    /**
     * 字段值格式化
     * @param field
     * @param comType
     * @param rowValue
     * @return
     */
    public static String formartFiled(Field field, ReportConstants.FieldComType comType,
            Object rowValue) {
        // Returns the display text for one value, starting from "" so that null or blank input,
        // and any type without a case below, yield an empty string.
        String ret = "";
        if (null == rowValue || StringUtils.isBlank(rowValue.toString())) {

        } else if (field.getProperties().containsKey(ReportConstants.AddtionProp.NeedSpecialFormat.key)) {
            // 特殊类型
            try {
                // With the special-format flag the category's CustomEnumHandler decides the text;
                // a null handler result or a handler failure ends in the catch, which logs and
                // leaves "".
                CustomEnumHandler formater = ConditionUtils.getCustomEnumHandler(field
                        .getCategory());
                Object customtype = formater.format(field.getTableName(), field, rowValue);
                ret = customtype.toString();
            } catch (Exception e) {
                logger.warn("", e);
            }
        } else
            switch (comType) {
            // Organization types become names through FormartUtils.showOrgName, with the entity
            // type given by the case and "、" as the separator between several names.
            case MEMBER:
            case MULTIMEMBER:
                ret = FormartUtils.showOrgName(rowValue, "Member", "、");
                break;
            case ACCOUNT:
            case MULTIACCOUNT:
                ret = FormartUtils.showOrgName(rowValue, "Account", "、");
                break;
            case DEPARTMENT:
            case MULTIDEPARTMENT:
                ret = FormartUtils.showOrgName(rowValue, "Department", "、");
                break;
            case LEVEL:
            case MULTILEVEL:
                ret = FormartUtils.showOrgName(rowValue, "Level", "、");
                break;
            case POST:
            case MULTIPOST:
                ret = FormartUtils.showOrgName(rowValue, "Post", "、");
                break;
            case RADIO:
            case SELECT:
                ret = FormartUtils.showEnumValue(rowValue);
                break;
            case IMAGEENUM:
                ret = FormartUtils.showEnumValue(rowValue);
                break;
            case CUSTOMENUM:
                ret = FormartUtils.formatCustomEnum(field, rowValue);
                break;
            case CHECKBOX:
                ret = FormartUtils.formatCheckbox(rowValue);
                break;
            case PROJECT:
                ret = FormartUtils.getProjectName(rowValue);
                break;
            // Text fields are shown as their string form unchanged.
            case TEXT:
            case TEXTAREA: {
                ret = rowValue.toString();
                break;
            }
            case NODEPOLICY: {
                // Node policies are looked up as the i18n key "node.policy.<value>"; when the
                // lookup throws, returns null or returns the key itself (no translation), the raw
                // value's text is shown instead.
                String i18nKey = "node.policy." + rowValue;
                try {
                    ret = ResourceUtil.getString(i18nKey);
                } catch (Throwable e) {
                }
                if (null == ret || ret.equalsIgnoreCase(i18nKey)) {
                    ret = rowValue.toString();
                }
                break;
            }
            // Custom types use a CustomTypeHandler for the field's category; a null result shows
            // as "".
            case CUSTOMTYPE: {
                CustomTypeHandler formater = ConditionUtils.getCustomTypeHandler(field
                        .getCategory());
                Object obj = formater.format(field.getTableName(), field, rowValue);
                ret = null == obj ? "" : obj.toString();
                break;
            }
            // DATE, DATETIME, MAP and any other unlisted type fall here and return "".
            default:
                break;
            }
        return ret;
    }

    /**
     * Formats one stats cell: for a StatsField with calc type earliest or latest the value is
     * formatted as a date (a date-only pattern when the field's component type is DATE, a pattern
     * with time otherwise); tmax and tmin are shown like a plain field value of the underlying
     * field; every other case, including display fields that are not StatsField, is
     * number-formatted with the field's format type and digit count.
     */
    public static String formatDataByStatsFields(Object data, DisplayField displayField,
            AbstractStatsDesignBean statsBean) {
        if (displayField instanceof StatsField) {
            Field field = statsBean.getField(displayField);
            String calcType = ((StatsField) displayField).getCalcType();
            if (StringUtils.equals(CalcType.earliest.name(), calcType)
                    || StringUtils.equals(CalcType.latest.name(), calcType)) {
                ReportConstants.FieldComType comp = field.getComType();
                if (ReportConstants.FieldComType.DATE.equals(comp)) {
                    return FormartUtils.formatDate(data, "yyyy-mm-dd");
                } else {
                    return FormartUtils.formatDate(data, "yyyy-mm-dd-hh-mm");
                }
            }
            if (StringUtils.equals(CalcType.tmax.name(), calcType) || StringUtils.equals(CalcType.tmin.name(), calcType)) {
                return formartFiled(field, field.getComType(), data);
            }
        }
        return FormartUtils.formatNumber(data, displayField.getFormatType(), displayField
                .getDigitNum());
    }

    /**
     * Writes a stats value into a POI cell, choosing by the value's Java type; types not listed
     * are written as formatted text.
     */
    public static void setNumValue(DisplayField displayField, Object rowValue, Cell statsCell) {
        // Long values are written as their decimal text, and data format 0 (POI's built-in
        // "General") is set on the cell's style object, which affects every cell sharing that
        // style.
        if (rowValue instanceof Long) {
            statsCell.setCellValue(rowValue == null ? "" : rowValue.toString());
            statsCell.getCellStyle().setDataFormat((short) 0);
        } else if (rowValue instanceof Integer) {
            // Integer and Byte go through POI's numeric setter, which stores them as double.
            statsCell.setCellValue((Integer) rowValue);
        } else if (rowValue instanceof Double) {
            // Double, Float and BigDecimal are stored as numbers, BigDecimal after conversion to
            // double, and the cell type is set to NUMERIC.
            statsCell.setCellValue((Double) rowValue);
            statsCell.setCellType(CellType.NUMERIC);
        } else if (rowValue instanceof Float) {
            statsCell.setCellValue((Float) rowValue);
            statsCell.setCellType(CellType.NUMERIC);
        } else if (rowValue instanceof Byte) {
            statsCell.setCellValue((Byte) rowValue);
        } else if (rowValue instanceof BigDecimal) {
            statsCell.setCellValue(((BigDecimal) rowValue).doubleValue());
            statsCell.setCellType(CellType.NUMERIC);
        } else {
            // Anything else, null included, is written as the text FormartUtils.formatNumber
            // produces for this field's format type and digit count.
            String value = FormartUtils.formatNumber(rowValue, displayField.getFormatType(),
                    displayField.getDigitNum());
            statsCell.setCellValue(value);
        }
    }
    
    /**
     * 报表结果执行接口
     *
     * @param <T> 返回值类型
     */
    public static interface RptExcutor<T> {
    
        /**
         * Callback doing the real report work; doResult decides on which thread and under which
         * user it runs, and passes the same params map through.
         */
        public T excute(Map<String,Object> params);
        
    }
    
    /**
     * Runs the callback in simulation only when params has viewModel "simulation", extParams holds
     * a "simulationToken", and the session context stored under that token exists; otherwise it
     * runs directly on the caller's thread with the current user.
     */
    @SuppressWarnings("unchecked")
    public static <T> T doResult(Map<String,Object> params,RptExcutor<T> excutor){
    		
    		if(isSimulation(params)){
    		    // extParams is read as a map of extra parameters; a missing or empty one falls
    		    // through to the direct call.
    		    Map<String,Object> extParams = (Map<String,Object>)params.get("extParams");
		        if(MapUtils.isNotEmpty(extParams)&&extParams.containsKey("simulationToken")){
		            
		            //获取管理员保存在session中的身份信息
		            Map<String,Object> simulationInfo = (Map<String,Object>)AppContext.getSessionContext((String)extParams.get("simulationToken"));
		            // The session context is expected to be a map holding the simulated member id
		            // and account id.
		            if(simulationInfo!=null){
		                
		                // Locale and remote address are read here on the calling thread and passed
		                // into the pool task, which builds the simulated user from them.
		                Locale locale = AppContext.getLocale();
		                String ipAddress = AppContext.getCurrentUser().getRemoteAddr();
		                
		                //在独立线程中以仿真身份执行
		                final Long simulationUserId = MapUtils.getLong(simulationInfo,"simulationUserId",-1L);
		                final Long simulationAccoutId = MapUtils.getLong(simulationInfo,"simulationAccoutId",-1L);
		                // Final copies so the anonymous Callable can capture them.
		                final RptExcutor<T> excutor1 = excutor;
		                final Map<String,Object> params1 = params;
		                
		                Future<T> excuteFuture = simulationExecutorService.submit(new Callable<T>(){

                            @Override
                            public T call() throws Exception {
                                T rs = null;
                                try{
                                	
                                    // The simulated user is put in the pool thread's context under
                                    // "SESSION_CONTEXT_USERINFO_KEY" before the callback runs, so
                                    // code reading the current user inside the callback sees the
                                    // simulated identity.
                                    User user = getSimulationUser(simulationUserId,simulationAccoutId,locale,ipAddress);
                                    AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
                                    rs = excutor1.excute(params1);
                                    
                                }catch(Exception e){
                                    // A failing callback is logged with both ids and the task
                                    // returns null rather than throwing.
                                    logger.error("==================================报表仿真出错==================================");
                                    logger.error("报表仿真出错："+"simulationUserId = "+simulationUserId+" , simulationAccoutId = "+simulationAccoutId);
                                    logger.error("报表仿真出错：",e);
                                    logger.error("==================================报表仿真出错==================================");
                                }finally{
                                	// Removed in finally because pool threads are reused; leaving
                                	// it would let a later task on the same thread run as this
                                	// simulated user.
                                	AppContext.removeThreadContext("SESSION_CONTEXT_USERINFO_KEY");
                                }
                                return rs;
                            }
		                });
		                
		                try {
                            // The caller blocks until the pool task completes.
                            return excuteFuture.get();
                        } catch (Exception e) {
                            // Interruption or an execution failure is logged and the caller gets
                            // null.
                            logger.error("报表仿真获取返回结果出错：",e);
                            return null;
                        }
		            }
		        }
		    }
		    // Normal path: same thread, current user, callback result returned as is.
		    return excutor.excute(params);
    }
    
    /**
     * 计算结果是否为报表管理员仿真身份操作
     */
    public static boolean isSimulation(Map<String,Object> params){
        // Only the exact value "simulation" counts; a missing viewModel defaults to "view", and a
        // null map also yields the default.
        return "simulation".equals(MapUtils.getString(params, "viewModel","view"));
    }

    /**
     * 报表仿真时通过模拟身份获取用户信息
     */
    public static User getSimulationUser(Long memberId,Long accountId, Locale locale, String ipAddress) throws BusinessException {
        
        // Builds a User from the organization data of the simulated member, looked up through the
        // "orgManager" bean.
        OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
        V3xOrgMember member = orgManager.getMemberById(memberId);

        User user = new User();
        // Unknown member: the returned user carries only the id, with no account, name, locale or
        // address.
        if(member==null){
            user.setId(memberId);
            return user;
        }
        user.setId(member.getId());
        user.setAccountId(member.getOrgAccountId());
        user.setDepartmentId(member.getOrgDepartmentId());
        user.setLevelId(member.getOrgLevelId());
        user.setPostId(member.getOrgPostId());
        user.setName(member.getName());
        user.setLoginName(member.getLoginName());
        // The user agent source is fixed to pc for simulated sessions.
        user.setUserAgentFrom(Constants.login_useragent_from.pc.name());
        
        // Login account fields are filled only when an account id is given and the account is
        // found; otherwise they stay unset.
        if(accountId!=null){
            V3xOrgAccount account = orgManager.getAccountById(accountId);
            if(account!=null){
                user.setLoginAccount(account.getId());
                user.setLoginAccountName(account.getName());
                user.setLoginAccountShortName(account.getShortName());
            }
        }
        
        // A null locale falls back to the locale from AppContext on the thread running this
        // method.
        if (locale == null) {
            user.setLocale(AppContext.getLocale());
        } else {
            user.setLocale(locale);
        }
        
        // A null or blank address falls back to AppContext's remote address on the thread running
        // this method.
        if (ipAddress == null || Strings.isBlank(ipAddress)) {
            user.setRemoteAddr(AppContext.getRemoteAddr());
        } else {
            user.setRemoteAddr(ipAddress);
        }
        
        return user;
    }
    
    /**
     * 格式化字段数据
     * @param field
     * @param digitNum
     * @param formatType
     * @param value
     * @return
     */
    public static Object format(Field field,Integer digitNum,String formatType,Object value){
        // Returns a display value that may be non-String: null stays null, unlisted types return
        // the input unchanged. Same type cases as formartFiled, plus DATE, DATETIME, decimal text
        // and MAP handling, and digitNum and formatType are supplied by the caller.
        if (value == null) {
            return null;
        }
        Map<String, Object> properties = field.getProperties();
        // Special-format fields use the category's CustomEnumHandler; a null handler result
        // becomes "", and a handler failure is logged with value left as the raw input.
        if (properties.containsKey(ReportConstants.AddtionProp.NeedSpecialFormat.key)) {
            try {
                CustomEnumHandler formater = ConditionUtils.getCustomEnumHandler(field
                        .getCategory());
                Object customtype = formater.format(field.getTableName(), field, value);
                value = null == customtype ? "" : customtype.toString();
            } catch (Exception e) {
                logger.error("", e);
            }
        } else
            switch (field.getComType()) {
            // Organization types become names joined with "、", as in formartFiled.
            case MEMBER:
            case MULTIMEMBER: {
                value = FormartUtils.showOrgName(value, "Member", "、");
                break;
            }
            case ACCOUNT:
            case MULTIACCOUNT: {
                value = FormartUtils.showOrgName(value, "Account", "、");
                break;
            }
            case DEPARTMENT:
            case MULTIDEPARTMENT: {
                value = FormartUtils.showOrgName(value, "Department", "、");
                break;
            }
            case LEVEL:
            case MULTILEVEL: {
                value = FormartUtils.showOrgName(value, "Level", "、");
                break;
            }
            case POST:
            case MULTIPOST: {
                value = FormartUtils.showOrgName(value, "Post", "、");
                break;
            }
            case RADIO:
            case SELECT: {
                value = FormartUtils.showEnumValue(value);
                break;
            }
            //图标枚举使用文本显示
            case IMAGEENUM: {
                value = FormartUtils.showEnumValue(value);
                break;
            }
            case CUSTOMENUM: {
                value = FormartUtils.formatCustomEnum(field, value);
                break;
            }
            case CHECKBOX: {
                value = FormartUtils.formatCheckbox(value);
                break;
            }
            case PROJECT: {
                value = FormartUtils.getProjectName(value);
                break;
            }
            // DATE uses the caller's formatType as the date pattern, while DATETIME always uses
            // the fixed date-and-time pattern.
            case DATE: {
                value = FormartUtils.formatDate(value, formatType);
                break;
            }
            case DATETIME: {
                value = FormartUtils.formatDate(value, "yyyy-mm-dd-hh-mm");
                break;
            }
            //文本字段如果是浮点型需要格式化
            case TEXT: 
            case TEXTAREA: {
                // Text fields are number-formatted only when the field's db type is DECIMAL,
                // compared ignoring case; other text values pass through unchanged.
                if(ReportConstants.FieldType.DECIMAL.name().equalsIgnoreCase(field.getDbType())){
                    value = FormartUtils.formatNumber(value, formatType, digitNum);
                }
                break;
            }
            case NODEPOLICY: {
                // Same lookup as formartFiled, but when there is no translation the raw value
                // object is kept instead of its string form.
                String i18nKey = "node.policy." + value;
                Object target = null;
                try {
                    target = ResourceUtil.getString(i18nKey);
                } catch (Throwable e) {
                }
                if (null == target || target.toString().equalsIgnoreCase(i18nKey)) {
                    target = value;
                }
                value = target;
                break;
            }
            //定位字段格式化
            case MAP: {
                // Location fields: the handler's result is treated as a map and its "address"
                // entry is shown, or "" when that entry is absent.
                CustomEnumHandler formater = ConditionUtils.getCustomEnumHandler(field.getCategory());
                Map map =(Map) formater.format(field.getTableName(), field, value);
                value = MapUtils.getString(map, "address", "");
                break;
            }
            // CUSTOMTYPE and other unlisted types are returned unchanged here.
            default:
                break;
            }

        return value;
    }

    /**
     * The rowType entry is compared as text, so an Integer 0 and the string "0" both mark a
     * subtotal; a missing rowType is neither subtotal nor total.
     */
    public static boolean isRowSubTotal(Map<String, Object> map) {
        return StringUtils.equals(MapUtils.getString(map, "rowType"), "0");
    }
    
    /**
     * rowType "1" (or Integer 1) marks a grand-total row; these rows are formatted but never
     * styled by conditions.
     */
    public static boolean isRowTotal(Map<String, Object> map) {
    	return StringUtils.equals(MapUtils.getString(map, "rowType"), "1");
    }
}
