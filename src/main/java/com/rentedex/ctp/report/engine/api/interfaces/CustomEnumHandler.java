package com.rentedex.ctp.report.engine.api.interfaces;

import com.rentedex.ctp.report.engine.api.bean.FieldBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 报表中自定义枚举字段的处理：每个来源分类（getCategory，如 form）一个实现，
 * 由 Spring 容器中该类型的 bean 得到（见 ConditionUtils）。
 */
public interface CustomEnumHandler {

	/** 处理的来源分类 */
	String getCategory();

	/** 字段值的显示值 */
	Object format(String tableName, FieldBean field, Object value);

	/** 字段可选的枚举项 */
	List<ReportEnum> values(String tableName, String fieldName, Map<String, Object> properties);

	/** 一个枚举项：显示名、id、值 */
	public static class ReportEnum implements Serializable {
		private static final long serialVersionUID = 1L;
		private String name;
		private String id;
		private String value;

		public ReportEnum(String name, String id, String value) {
			this.name = name;
			this.id = id;
			this.value = value;
		}

		public ReportEnum(String name, String id, int value) {
			this(name, id, String.valueOf(value));
		}

		public String getName() {
			return name;
		}

		public String getId() {
			return id;
		}

		public String getValue() {
			return value;
		}
	}
}
