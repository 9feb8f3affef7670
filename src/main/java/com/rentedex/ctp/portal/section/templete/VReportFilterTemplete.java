/*
 * Filter section template that holds the filter fields to show and a map of localized labels. Each
 * field has an id, subject, storage type, component type and a free-form property map. The labels
 * are keyed min, max, year, quarter, month, week, nowDay, preMonth, search, reset and nodata. The
 * label map is filled once when the template is constructed, and the key from getResolveFunction
 * comes from the class name.
 */
package com.rentedex.ctp.portal.section.templete;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.i18n.ResourceUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description:小段综合映射类 <br>
 */
public class VReportFilterTemplete extends BaseSectionTemplete {

	private static final long serialVersionUID = 1L;

	/**
	 * Evaluates to "vReportFilterTemplete", the uncapitalized simple class name.
	 */
	public final static String resolveFunction = StringUtils.uncapitalize(VReportFilterTemplete.class.getSimpleName());

	/**
	 * Starts as an empty mutable list, so callers may add to getFilterFields() directly.
	 * setFilterFields replaces the list, and passing null makes the getter return null.
	 */
	private List<FilterField> filterFields = Lists.newArrayList();

	/**
	 * 国际化
	 */
	private Map<String, String> i18n = new HashMap<String, String>() {

		// Double-brace initialization: this anonymous HashMap subclass calls
		// ResourceUtil.getString for all eleven keys per instance. It also holds a reference to
		// the enclosing template.
		private static final long serialVersionUID = 1L;

		{
			put("min", ResourceUtil.getString("vreport.section.filter.placeholder2"));
			put("max", ResourceUtil.getString("vreport.section.filter.placeholder3"));
			put("year", ResourceUtil.getString("vreport.section.filter.year"));
			put("quarter", ResourceUtil.getString("vreport.section.filter.quarter"));
			put("month", ResourceUtil.getString("vreport.section.filter.month"));
			put("week", ResourceUtil.getString("vreport.section.filter.week"));
			put("nowDay", ResourceUtil.getString("vreport.section.filter.nowDay"));
			put("preMonth", ResourceUtil.getString("vreport.section.filter.preMonth"));
			put("search", ResourceUtil.getString("vreport.section.filter.button.search"));
			put("reset", ResourceUtil.getString("vreport.section.filter.button.reset"));
			put("nodata", ResourceUtil.getString("vreport.section.filter.nodata"));
		}
	};
	
    public String getResolveFunction() {
        return resolveFunction;
    }

	public List<FilterField> getFilterFields() {
		return filterFields;
	}

	public void setFilterFields(List<FilterField> filterFields) {
		this.filterFields = filterFields;
	}

	public Map<String, String> getI18n() {
		return i18n;
	}

	/**
	 * This is a non-static inner class, so a field is created as template.new FilterField() and
	 * keeps a reference to that template. properties starts as an empty HashMap, so values can be
	 * put without first calling the setter.
	 */
	public class FilterField implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * 字段id
		 */
		private String fieldId;

		/**
		 * 字段名称
		 */
		private String subject;

		/**
		 * 存储类型
		 */
		private String dbType;

		/**
		 * 字段组件类型
		 */
		private String fieldCompType;

		/**
		 * 字段配置
		 */
		private Map<String, Object> properties = Maps.newHashMap();

		public String getFieldId() {
			return fieldId;
		}

		public void setFieldId(String fieldId) {
			this.fieldId = fieldId;
		}

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getDbType() {
			return dbType;
		}

		public void setDbType(String dbType) {
			this.dbType = dbType;
		}

		public String getFieldCompType() {
			return fieldCompType;
		}

		public void setFieldCompType(String fieldCompType) {
			this.fieldCompType = fieldCompType;
		}

		public Map<String, Object> getProperties() {
			return properties;
		}

		public void setProperties(Map<String, Object> properties) {
			this.properties = properties;
		}

	}

}
