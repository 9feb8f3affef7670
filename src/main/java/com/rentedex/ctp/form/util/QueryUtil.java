package com.rentedex.ctp.form.util;

import com.rentedex.ctp.form.bean.FormBean;

import java.util.List;
import java.util.Map;

/**
 * 表单查询的条件处理。
 */
public class QueryUtil {

	private QueryUtil() {
	}

	/**
	 * 界面选择的查询条件拼成 SQL（同 FormUtil.getSQLStr）。
	 * @return [0] SQL，[1] 参数列表
	 */
	public static Object[] getSQLStr2(List<Map<String, Object>> conditions, FormBean formBean, boolean needTableName) {
		return FormUtil.getSQLStr(conditions, formBean, needTableName);
	}
}
