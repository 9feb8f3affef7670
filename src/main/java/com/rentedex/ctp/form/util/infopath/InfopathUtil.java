package com.rentedex.ctp.form.util.infopath;

import java.util.HashMap;
import java.util.Map;

import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.service.FormCacheManager;

/**
 * InfoPath表单的辅助方法。
 */
public final class InfopathUtil {

	private InfopathUtil() {
	}

	/** 表单各明细表：显示名与表名 -> 表名（分组表单的明细表按它们找回库表名） */
	public static Map<String, String> getGroupSubTableNameMap(Long formId, FormCacheManager formCacheManager) {
		Map<String, String> names = new HashMap<String, String>();
		FormBean form = formCacheManager.getForm(formId);
		if (form != null && form.getSubTableBean() != null) {
			for (FormTableBean sub : form.getSubTableBean()) {
				names.put(sub.getTableName(), sub.getTableName());
				if (sub.getDisplay() != null) {
					names.put(sub.getDisplay(), sub.getTableName());
				}
			}
		}
		return names;
	}
}
