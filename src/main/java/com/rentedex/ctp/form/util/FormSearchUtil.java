/*
 * Turns a map of search inputs into one SQL WHERE fragment with "?" placeholders, plus the
 * matching list of bound values, inside a FormQueryWhereClause.
 * getCustomConditionFormQueryWhereClause looks up each input's form field, sends most fields to a
 * switch on the field's input type, and joins the resulting pieces with "and". That switch relies
 * on getTimeSql for date ranges, appendLikeSql for substring matches and getSingleOrgSQL for id
 * lists, and each returns its SQL text together with its values in placeholder order. The showOrg*
 * helpers build the "Type|id" strings that the organization cases later strip and split.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.CustomSelectEnums;
import com.rentedex.ctp.form.util.Enums.FieldType;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.Strings;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * <p>Title       : 跟表单搜索相关的辅助工具</p>
 * <p>Description : 跟表单搜索相关的辅助工具</p>
 */
public class FormSearchUtil {
	/**
	 * Used to log a field whose condition could not be built before that field is replaced by a
	 * condition that matches nothing.
	 */
	private static final Log LOGGER = CtpLogFactory.getLog(FormSearchUtil.class);

    /*拼接格式：Account|xxx*/
	/**
	 * 
	 * 拼接组织实体数据
	 * @param orgIds
	 * @param orgType Account/Department/Member/Post
	 * @return
	 */
	public static String showOrgEntities(String orgIds,String orgType){
		// Prefixes each comma-separated id with the type and a pipe, so "1,2" with "Member" gives
		// "Member|1,Member|2"; null or empty input returns "".
		String ret = "";
		if(Strings.isNotEmpty(orgIds)){
			StringBuilder sb = new StringBuilder();
			String[] idArr = orgIds.split("[,]");
			for(String idstr:idArr){
				sb.append(",").append(orgType).append("|").append(idstr);
			}
			// Every pair is written with a leading comma, so the first character is always a
			// surplus comma and is removed here.
			ret = sb.deleteCharAt(0).toString();
		}
		return ret;
	}

    /**
     * 根据输入生成查询条件
     * @param formBean
     * @param params
     * @return
     */
    public static FormQueryWhereClause getCustomConditionFormQueryWhereClause(FormBean formBean, Map<String, Object> params) {

        // Each usable input adds one "and"-joined piece, and all checkbox inputs together add a
        // single OR group at the end; the value list grows in the same order as the placeholders
        // in the SQL.
        FormQueryWhereClause whereClause = new FormQueryWhereClause();
        StringBuilder sb = new StringBuilder("");

        List<Object> queryParams = new ArrayList<Object>();
        List<String> checkboxFields = new ArrayList<String>();

        // Clauses and values are appended together in one pass, so their order matches whatever
        // order the map iterates in.
        Iterator<String> ite = params.keySet().iterator();
        String key;
        while (ite.hasNext()) {
            key = ite.next();
            // Null or blank values add no condition, and the listed keys carry paging, sorting and
            // source-form data rather than form fields.
            if (null != params.get(key) && !Strings.isBlank(String.valueOf(params.get(key)))
                    && !"sortStr".equals(key) && !"formId".equals(key)
                    && !"formTemplateId".equals(key) && !"fromFormId".equals(key)
                    && !"fromDataId".equals(key) && !"fromRecordId".equals(key)
                    && !"fromRelationAttr".equals(key) && !"userOrderBy".equals(key)) {//排除系统搜索字段

                FormFieldBean fieldBean = formBean.getFieldBeanByName(key, true);
                // The resolved input type, not the stored column type, picks which kind of
                // condition is built.
                FormFieldComEnum fieldComEnum = FormFieldComEnum.getEnumByKey(fieldBean.getFinalInputType(true));

                // Only the checkbox field name is kept, because its condition is a fixed "= '1'"
                // test and the submitted value is never bound.
                if (FormFieldComEnum.CHECKBOX.equals(fieldComEnum)) {
                    checkboxFields.add(key);
                } else {
                    try {
                        FormQueryWhereClause myWhereClause = getQuerySql4ConditionWhereClause(fieldBean, fieldComEnum, key, params.get(key));
                        if (null != myWhereClause) {
                            if (Strings.isNotBlank(myWhereClause.getAllSqlClause())) {
                                sb.append("and ").append(myWhereClause.getAllSqlClause());
                            }
                            if (null != myWhereClause.getQueryParams() && !myWhereClause.getQueryParams().isEmpty()) {
                                queryParams.addAll(myWhereClause.getQueryParams());
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.error("getQuerySql4Condition error", e);
                        sb.append("and ").append(" (1=0) ");
                    }
                }
            }
        }

        // Checked boxes are ORed, so a row matches if any one of them is set. Example: fields a
        // and b give " (a = '1' or b = '1' ) ".
        if (CollectionUtils.isNotEmpty(checkboxFields)) {

            StringBuffer checkboxSb = new StringBuffer("");
            for (String checkbox : checkboxFields) {
                checkboxSb.append("or ").append(checkbox).append(" = '1' ");
            }
            // Removes the leading "or" that the first checkbox term brought with it.
            checkboxSb.delete(0, 2);
            sb.append("and ").append(MessageFormat.format(" ({0}) ", checkboxSb.toString()));
        }

        whereClause.setQueryParams(queryParams);
        // Strips the leading "and"; an empty builder stays empty, which yields an empty clause and
        // an empty value list.
        whereClause.setAllSqlClause(sb.delete(0,3).toString());

        return whereClause;
    }

    /**
     * 根据输入生成查询条件
     *
     * @param fieldBean
     * @param fieldComEnum
     * @param fieldName
     * @param values
     * @return
     * @throws Exception
     */
    private static FormQueryWhereClause getQuerySql4ConditionWhereClause(FormFieldBean fieldBean, FormFieldComEnum fieldComEnum, String fieldName, Object values) throws Exception {

        // Builds the condition for one field and wraps it in parentheses; a case that adds nothing
        // returns an empty clause, which the caller skips because it is blank.
        StringBuffer conditionSb = new StringBuffer("");
        List<Object> queryParams = new ArrayList<Object>();

        switch (fieldComEnum) {
            case RADIO:
            case SELECT: {
                // Selected options are matched exactly. Example: "1,2" yields " f in (? ,? ) "
                // with "1" and "2" bound.
                String[] selectArr = values.toString().split("[,]");
                StringBuffer selectSb = new StringBuffer("");
                for (String select : selectArr) {
                    selectSb.append(",? ");
                    queryParams.add(select);
                }
                selectSb.deleteCharAt(0);
                conditionSb.append(" (").append(MessageFormat.format(" {0} in ({1}) ", fieldName, selectSb.toString())).append(") ");
                break;
            }
            // Checkbox fields are already handled by the caller, so this case only leaves the
            // clause empty.
            case CHECKBOX: {
                //暂不处理
                break;
            }
            case EXTEND_DATE: //日期
            case EXTEND_DATETIME: {//日期时间
                // The value is a comma-separated list of date entries, and each entry is read by
                // getTimeSql.
                Object[] timeOjb = getTimeSql(values.toString(), fieldName);
                conditionSb.append(" (").append(timeOjb[0]).append(") ");
                queryParams.addAll((List<Object>) timeOjb[1]);
                break;
            }
            case TEXT: //普通文本
            case TEXTAREA: //多行文本
            case LABLE: {//说明性文字
                // Decimal columns are compared for equality, and a value that is not a number
                // makes the BigDecimal constructor throw.
                if (FieldType.DECIMAL.getKey().equals(fieldBean.getFinalFieldType())) {
                    conditionSb.append(" (").append(fieldName).append(" = ? ").append(") ");
                    queryParams.add(new BigDecimal(values.toString()));
                } else {
                    // Words are split on single spaces, and every word must appear as a substring:
                    // "ab cd" binds "%ab%" and "%cd%" joined by "and". Empty words from doubled
                    // spaces are skipped in appendLikeSql.
                    String[] textArr = values.toString().split("[ ]");
                    Object[] textObj = appendLikeSql(fieldName, Arrays.asList(textArr), " and ");
                    conditionSb.append(" (").append(textObj[0]).append(") ");
                    queryParams.addAll((List<Object>) textObj[1]);
                }
                break;
            }
            case EXTEND_ACCOUNT: {//单位
                // Removes the "Account|" prefixes that showOrgEntities adds, leaving bare ids for
                // an exact IN match.
                String[] orgAccArr = values.toString().replaceAll("Account[|]", "").split("[,]");
                Object[] orgAccObj = getSingleOrgSQL(fieldName, orgAccArr);
                conditionSb.append(" (").append(orgAccObj[0]).append(") ");
                queryParams.addAll((List<Object>) orgAccObj[1]);
                break;
            }
            case EXTEND_DEPARTMENT: { //部门
                // An entry that ends in "|1", as written by showOrgNoChildDepEntities, matches
                // only that department. Any other entry is expanded with the ids from
                // getChildDepartments. Example: "Department|5|1" matches 5 alone, while
                // "Department|5" matches 5 and the child ids returned for it.
                String[] orgDepArr = values.toString().replaceAll("Department[|]", "").split("[,]");
                List<String> orgDepList = new ArrayList<String>();
                for (String orgDep : orgDepArr) {
                    if (orgDep.endsWith("|1")) {
                        orgDepList.add(orgDep.split("[|]")[0]);
                    } else {
                        orgDepList.add(orgDep);
                        List<V3xOrgDepartment> depList = OrgHelper.getOrgManager().getChildDepartments(Long.valueOf(orgDep), false);
                        for (V3xOrgDepartment v3xDep : depList) {
                            orgDepList.add(v3xDep.getId().toString());
                        }
                    }
                }
                Object[] orgDepObj = getSingleOrgSQL(fieldName, orgDepList.toArray(new String[orgDepList.size()]));
                conditionSb.append(" (").append(orgDepObj[0]).append(") ");
                queryParams.addAll((List<Object>) orgDepObj[1]);
                break;
            }
            case EXTEND_MEMBER: { //人员
                String[] orgMemArr = values.toString().replaceAll("Member[|]", "").split("[,]");
                Object[] orgMemObj = getSingleOrgSQL(fieldName, orgMemArr);
                conditionSb.append(" (").append(orgMemObj[0]).append(") ");
                queryParams.addAll((List<Object>) orgMemObj[1]);
                break;
            }
            case EXTEND_POST: { //职务
                String[] orgPostArr = values.toString().replaceAll("Post[|]", "").split("[,]");
                Object[] orgPostObj = getSingleOrgSQL(fieldName, orgPostArr);
                conditionSb.append(" (").append(orgPostObj[0]).append(") ");
                queryParams.addAll((List<Object>) orgPostObj[1]);
                break;
            }
            case EXTEND_LEVEL: { //职务级别
                String[] orgLevelArr = values.toString().replaceAll("Level[|]", "").split("[,]");
                Object[] orgLevelObj = getSingleOrgSQL(fieldName, orgLevelArr);
                conditionSb.append(" (").append(orgLevelObj[0]).append(") ");
                queryParams.addAll((List<Object>) orgLevelObj[1]);
                break;
            }
            // Fields that hold several ids are matched by substring on each stripped id, and a row
            // matches if any one id appears.
            case EXTEND_MULTI_ACCOUNT: { //多单位
                String[] orgMultiAccArr = values.toString().replaceAll("Account[|]", "").split("[,]");
                Object[] multiAccObj = appendLikeSql(fieldName, Arrays.asList(orgMultiAccArr) , " or ");
                conditionSb.append(" (").append(multiAccObj[0]).append(") ");
                queryParams.addAll((List<Object>) multiAccObj[1]);
                break;
            }
            case EXTEND_MULTI_DEPARTMENT: { //多部门
                String[] orgMultiDepArr = values.toString().replaceAll("Department[|]", "").split("[,]");
                Object[] multiDepObj = appendLikeSql(fieldName, Arrays.asList(orgMultiDepArr) , " or ");
                conditionSb.append(" (").append(multiDepObj[0]).append(") ");
                queryParams.addAll((List<Object>) multiDepObj[1]);
                break;
            }
            case EXTEND_MULTI_MEMBER: { //多人员
                // Each stripped id is matched with LIKE, and any one of them is enough. Example:
                // "Member|1,Member|2" binds "%1%" and "%2%".
                String[] orgMultiMemArr = values.toString().replaceAll("Member[|]", "").split("[,]");
                Object[] multiMemObj = appendLikeSql(fieldName, Arrays.asList(orgMultiMemArr) , " or ");
                conditionSb.append(" (").append(multiMemObj[0]).append(") ");
                queryParams.addAll((List<Object>) multiMemObj[1]);
                break;
            }
            case EXTEND_MULTI_POST: { //多职务
                String[] orgMultiPostArr = values.toString().replaceAll("Post[|]", "").split("[,]");
                Object[] multiPostObj = appendLikeSql(fieldName, Arrays.asList(orgMultiPostArr) , " or ");
                conditionSb.append(" (").append(multiPostObj[0]).append(") ");
                queryParams.addAll((List<Object>) multiPostObj[1]);
                break;
            }
            case EXTEND_MULTI_LEVEL: { //多职务级别
                String[] orgMultiLevelArr = values.toString().replaceAll("Level[|]", "").split("[,]");
                Object[] multiLevelObj = appendLikeSql(fieldName, Arrays.asList(orgMultiLevelArr) , " or ");
                conditionSb.append(" (").append(multiLevelObj[0]).append(") ");
                queryParams.addAll((List<Object>) multiLevelObj[1]);
                break;
            }
            case EXTEND_EXCHANGETASK: { //交换表单条件
            	// The stored column type decides the comparison here, and a type other than
            	// decimal, varchar, timestamp or datetime adds no condition.
            	String fieldType = fieldBean.getFinalFieldType();  
                if(FieldType.DECIMAL.getKey().equals(fieldType)){
                	conditionSb.append(" (").append(fieldName).append(" = ? ").append(") ");
                    queryParams.add(new BigDecimal(values.toString()));
                }else if(FieldType.VARCHAR.getKey().equals(fieldType)){
                	String[] textArr = values.toString().split("[ ]");
                    Object[] textObj = appendLikeSql(fieldName, Arrays.asList(textArr),  " and ");
                    conditionSb.append(" (").append(textObj[0]).append(") ");
                    queryParams.addAll((List<Object>) textObj[1]);
                }else if (FieldType.TIMESTAMP.getKey().equals(fieldType) || FieldType.DATETIME.getKey().equals(fieldType)) {//既属于交换表单条件又属于日期
                	 Object[] deeTimeOjb = getTimeSql(values.toString(), fieldName);
                     conditionSb.append(" (").append(deeTimeOjb[0]).append(") ");
                     queryParams.addAll((List<Object>) deeTimeOjb[1]);
                }
                break;
            }
            case EXTEND_QUERYTASK:{ //查询条件
            	
            	// Built the same way as the exchange-task case above, by stored column type.
            	String fieldType = fieldBean.getFinalFieldType();  
                if(FieldType.DECIMAL.getKey().equals(fieldType)){
                	conditionSb.append(" (").append(fieldName).append(" = ? ").append(") ");
                    queryParams.add(new BigDecimal(values.toString()));
                }else if(FieldType.VARCHAR.getKey().equals(fieldType)){
                	String[] textArr = values.toString().split("[ ]");
                    Object[] textObj = appendLikeSql(fieldName, Arrays.asList(textArr),  " and ");
                    conditionSb.append(" (").append(textObj[0]).append(") ");
                    queryParams.addAll((List<Object>) textObj[1]);
                }else if (FieldType.TIMESTAMP.getKey().equals(fieldType) || FieldType.DATETIME.getKey().equals(fieldType)) {
                	 Object[] deeTimeOjb = getTimeSql(values.toString(), fieldName);
                     conditionSb.append(" (").append(deeTimeOjb[0]).append(") ");
                     queryParams.addAll((List<Object>) deeTimeOjb[1]);
                }
                
            	break;
            }
            default: {
                // Any other input type is compared for exact equality with the value as a string.
                conditionSb.append(" (").append(fieldName).append(" = ? ").append(") ");
                queryParams.add(values.toString());
                break;
            }
        }

        FormQueryWhereClause whereClause = new FormQueryWhereClause();
        whereClause.setAllSqlClause(conditionSb.toString());
        whereClause.setQueryParams(queryParams);

        return whereClause;
    }

    /**
     * 生成日期查询条件
     *
     * @param values
     * @param fieldName
     * @return
     */
    private static Object[] getTimeSql(String values, String fieldName) {

        // Each comma-separated entry is either a preset key known to DateTime4CustomSelect or a
        // custom "start|end" range, and the entries are ORed. The result is {sql, values}, with
        // the values in placeholder order.
        StringBuffer dateSb = new StringBuffer("");
        List<Object> params = new ArrayList<Object>();

        String[] dateArr = values.split("[,]");
        for (String dateStr : dateArr) {
            CustomSelectEnums.DateTime4CustomSelect dateTimeEnum = CustomSelectEnums.DateTime4CustomSelect.getEnumByKey(dateStr);
            if (null == dateTimeEnum) {//自定义时间

            	 boolean isMasterDate = false;
            	 // For the master fields start_date and modify_date, the bounds are read with
            	 // getTodayFirstTime and getTodayLastTime instead of plain parsing.
            	 Enums.MasterTableField masterTableField = Enums.MasterTableField.getEnumByKey(fieldName);
            	 if(masterTableField != null && (masterTableField == Enums.MasterTableField.start_date || masterTableField == Enums.MasterTableField.modify_date)){
            		 isMasterDate = true;
            	 }
        	 
                String[] startEndStr = dateStr.split("[|]");
                // " 1=1 " keeps the piece valid when no start is given. "S|" gives only "f >= ?",
                // "|E" gives " 1=1  and f <= ? ", and an empty entry leaves " 1=1 ", which matches
                // every row.
                String dateStartSql = " 1=1 ";

                if (StringUtils.isNotEmpty(startEndStr[0])) {
                    Date startTime = isMasterDate ? Datetimes.getTodayFirstTime(startEndStr[0]) : Datetimes.parse(startEndStr[0]);
                    dateStartSql = fieldName + " >= ? ";
                    params.add(startTime);
                }

                if (startEndStr.length > 1 && StringUtils.isNotEmpty(startEndStr[1])) {
                    Date endTime = isMasterDate ? Datetimes.getTodayLastTime(startEndStr[1]) : Datetimes.parse(startEndStr[1]);
                    dateStartSql = dateStartSql + " and " + fieldName + " <= ? ";
                    params.add(endTime);
                }

                dateSb.append("or (").append(dateStartSql).append(") ");
            } else {//默认时间
                // A preset supplies a two-element start and end array that is bound as an
                // inclusive range.
                Date[] dateVal = CustomSelectEnums.DateTime4CustomSelect.getEnumByKey(dateStr).getTimeValue();

                dateSb.append("or (").append(fieldName).append(" >= ? and ").append(fieldName).append(" <= ? ) ");
                params.add(dateVal[0]);
                params.add(dateVal[1]);
            }
        }

        // Removes the "or" in front of the first entry. Example: "S|E,P" gives "(f >= ?  and f <=
        // ? ) or (f >= ? and f <= ? ) " with four values.
        dateSb.delete(0, 2);

        return new Object[] {dateSb.toString(), params};
    }

    /**
     * 生成非精准查询条件
     * @param fieldName
     * @param strList
     * @param link
     * @return
     */
    private static Object[] appendLikeSql(String fieldName, List<String> strList, String link) {

        // Each non-empty string adds one "like ?" term followed by the escape clause from
        // SQLWildcardUtil. The terms are joined by link, and the result is {sql, values}.
        StringBuffer sb = new StringBuffer("");
        List<Object> params = new ArrayList<Object>();

        if (CollectionUtils.isNotEmpty(strList)) {
            for (String str : strList) {
                if(StringUtils.isNotEmpty(str)){
	                sb.append(link).append(fieldName).append(" like ? ").append(SQLWildcardUtil.setEscapeCharacter());
	                // Wildcards in the input are escaped first, so they match literally, and then
	                // the value is wrapped in "%" to form a substring match.
	                params.add('%' + SQLWildcardUtil.escape(str) + '%');
	            }
            }
            // Removes the link placed before the first term, using its exact length, for example 5
            // for " and ". An empty buffer stays empty.
            sb.delete(0, link.length());
        }

        return new Object[] {sb.toString(), params};
    }

    /**
     * 单值组织SQL查询（参数个数超出限制时，拆分成多条语句）
     *
     * @param fieldName
     * @param strArr
     * @return
     */
    private static Object[] getSingleOrgSQL(String fieldName, String[] strArr) {

        // Builds "f in (...)" over the ids, splitting them into groups of at most 950 placeholders
        // that are joined by "or". The result is {sql, values}.
        StringBuffer sb = new StringBuffer("");
        List<Object> params = new ArrayList<Object>();

        final int max_in = 950;
        if (strArr.length > max_in) {

            // The tail is built first through recursion and written before the first 950, so both
            // SQL and values run tail to head. Example: 2000 ids give groups of 100, 950 and 950,
            // in that order.
            Object[] o = getSingleOrgSQL(fieldName, Arrays.copyOfRange(strArr, max_in, strArr.length));
            sb.append(o[0]).append(" or ");
            params.addAll((List<Object>) o[1]);
            strArr = Arrays.copyOf(strArr, max_in);
        }

        StringBuffer cutSb = new StringBuffer("");
        for (String str : strArr) {
            cutSb.append(",? ");
            params.add(str);
        }
        // Drops the leading comma, so "? ,? " remains inside the IN parentheses.
        cutSb.deleteCharAt(0);
        sb.append(MessageFormat.format(" {0} in ({1}) ", fieldName, cutSb.toString()));

        return new Object[] {sb.toString(), params};
    }

	/**
	 * 不包含子部门
	 * @param orgIds
	 * @param orgType
	 * @return
	 */
	public static String showOrgNoChildDepEntities(String orgIds,String orgType){
		// Works like showOrgEntities but adds "|1" to each pair, which the department search case
		// reads as "do not include child departments". Example: "5" with "Department" gives
		// "Department|5|1".
		String ret = "";
		if(Strings.isNotEmpty(orgIds)){
			StringBuilder sb = new StringBuilder();
			String[] idArr = orgIds.split("[,]");
			for(String idstr:idArr){
				sb.append(",").append(orgType).append("|").append(idstr).append("|1");
			}
			ret = sb.deleteCharAt(0).toString();
		}
		return ret;
	}
	
	/**
	 * 不包含子部门 名字
	 * @param orgIds
	 * @param orgType
	 * @return
	 */
	public static String showOrgNoChildDepName(String orgIds,String orgType){
		String ret = "";
		if(Strings.isNotEmpty(orgIds)){
			StringBuilder sb = new StringBuilder();
			String[] idArr = orgIds.split("[,]");
			for(String idstr:idArr){
				// Shows each department's display name followed by the localized "exclude child
				// departments" label in parentheses, with the entries separated by commas.
				sb.append(",").append(OrgHelper.showOrgEntities(idstr, "Department", ","));
				sb.append("(").append(ResourceUtil.getString("common.selectPeople.excludechilddepartment")).append(")");
			}
			ret = sb.deleteCharAt(0).toString();
		}
		return ret;
	}
}
