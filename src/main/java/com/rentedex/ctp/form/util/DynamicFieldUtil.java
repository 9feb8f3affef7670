package com.rentedex.ctp.form.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

/**
 * 查询结果的动态列：表头与排序串。
 */
public final class DynamicFieldUtil {

	private DynamicFieldUtil() {
	}

	/** 显示字段的表头（JSON数组：name 字段名，display 显示名） */
	public static String getTheadStr(List<SimpleObjectBean> showFields, FormBean formBean) {
		List<Map<String, String>> thead = new ArrayList<Map<String, String>>();
		if (showFields != null) {
			for (SimpleObjectBean show : showFields) {
				String name = show.getName();
				String bare = name.substring(name.lastIndexOf('.') + 1);
				FormFieldBean field = formBean == null ? null : formBean.getFieldBeanByName(bare);
				Map<String, String> col = new LinkedHashMap<String, String>();
				col.put("name", bare);
				col.put("display", field != null ? field.getDisplay() : Strings.isNotBlank(show.getDisplay()) ? show.getDisplay() : show.getValue());
				thead.add(col);
			}
		}
		return JSONUtil.toJSONString(thead);
	}

	/** 排序字段串："字段 方向,字段 方向" */
	public static String getSortStr(List<SimpleObjectBean> orderByList) {
		StringBuilder sort = new StringBuilder();
		if (orderByList != null) {
			for (SimpleObjectBean order : orderByList) {
				if (sort.length() > 0) {
					sort.append(',');
				}
				sort.append(order.getName());
				if (Strings.isNotBlank(order.getValue())) {
					sort.append(' ').append(order.getValue());
				}
			}
		}
		return sort.toString();
	}
}
