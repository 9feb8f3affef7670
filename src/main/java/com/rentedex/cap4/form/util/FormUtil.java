package com.rentedex.cap4.form.util;

import com.rentedex.cap4.form.bean.FormDataMasterBean;
import com.rentedex.cap4.form.bean.FormFormulaBean;
import com.rentedex.cap4.form.bean.FormQueryWhereClause;
import com.rentedex.cap4.form.bean.SimpleObjectBean;
import com.rentedex.ctp.common.AppContext;

import java.util.List;
import java.util.Map;

/**
 * CAP4 表单的工具方法：与 CTP 表单相同的处理交给 com.rentedex.ctp.form.util.FormUtil，
 * 这里只换成 CAP4 的表单类型。
 */
public class FormUtil {

	private FormUtil() {
	}

	/** 当前用户是否从移动端登录 */
	public static boolean isMobileLogin() {
		return AppContext.getCurrentUser() != null && AppContext.getCurrentUser().isFromM1();
	}

	/** 单据是否满足筛选条件（所有比较项都满足）；没有条件时满足 */
	public static boolean isMatchFilterCondition(FormFormulaBean formula, FormDataMasterBean masterBean) {
		return formula == null || com.rentedex.ctp.form.util.FormUtil.matchConditions(formula.getExecuteFormulaForSQL(false), masterBean.getRowData());
	}

	/** 名称串放入 nameKey，值串放入 valueKey（逗号分隔） */
	public static void setMapList4SimpleObject(String nameKey, String valueKey, List<SimpleObjectBean> list, Map<String, Object> map, Object formBean) {
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		if (list != null) {
			for (SimpleObjectBean bean : list) {
				names.append(names.length() > 0 ? "," : "").append(bean.getName() == null ? "" : bean.getName());
				values.append(values.length() > 0 ? "," : "").append(bean.getValue() == null ? "" : bean.getValue());
			}
		}
		map.put(nameKey, names.toString());
		map.put(valueKey, values.toString());
	}

	public static String subStringByFieldLength(String value, int maxLength) {
		return com.rentedex.ctp.form.util.FormUtil.subStringByFieldLength(value, maxLength);
	}

	public static boolean isEqualsWithI18nValue(String text, String i18nKey) {
		return com.rentedex.ctp.form.util.FormUtil.isEqualsWithI18nValue(text, i18nKey);
	}

	public static List<Map<String, String>> getConditionMap(String formula) {
		return com.rentedex.ctp.form.util.FormUtil.getConditionMap(formula);
	}

	public static String getConditionJson(String formula) {
		return com.rentedex.ctp.form.util.FormUtil.getConditionJson(formula);
	}

	public static void addToMap(Map<String, List<String>> map, String key, String value, boolean distinct) {
		com.rentedex.ctp.form.util.FormUtil.addToMap(map, key, value, distinct);
	}

	public static void showStackTrace(String message) {
		com.rentedex.ctp.form.util.FormUtil.showStackTrace(message);
	}

	public static String[] paraseOperationIds(String operation) {
		return com.rentedex.ctp.form.util.FormUtil.paraseOperationIds(operation);
	}

	public static String getDepartmentsLogicString(String departmentId, String fieldName, String operation) {
		return com.rentedex.ctp.form.util.FormUtil.getDepartmentsLogicString(departmentId, fieldName, operation);
	}

	public static String getSqlForMultilDepartmentEqualNotEqual(String departmentId, String column, String operation) {
		return com.rentedex.ctp.form.util.FormUtil.getSqlForMultilDepartmentEqualNotEqual(departmentId, column, operation);
	}

	public static FormQueryWhereClause getDepartmentsLogicWhereClauseSQL(String tablePrefix, String departmentId, String fieldName, String operation) {
		return toCap4(com.rentedex.ctp.form.util.FormUtil.getDepartmentsLogicWhereClauseSQL(tablePrefix, departmentId, fieldName, operation));
	}

	public static FormQueryWhereClause getMultilDepartmentEqualNotEqualWhereClauseSQL(String tablePrefix, String departmentId, String fieldName,
			String operation) {
		return toCap4(com.rentedex.ctp.form.util.FormUtil.getMultilDepartmentEqualNotEqualWhereClauseSQL(tablePrefix, departmentId, fieldName, operation));
	}

	private static FormQueryWhereClause toCap4(com.rentedex.ctp.form.bean.FormQueryWhereClause clause) {
		if (clause == null) {
			return null;
		}
		FormQueryWhereClause result = new FormQueryWhereClause();
		result.setAllSqlClause(clause.getAllSqlClause());
		result.setQueryParams(clause.getQueryParams());
		return result;
	}
}
