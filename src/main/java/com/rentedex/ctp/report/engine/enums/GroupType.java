/*
 * Builds date grouping and ordering for a report field at year, quarter, month or day level. Each
 * level extends a coarser one, so day yields year, month and day in that order, while quarter and
 * month each add to year only. groups maps each key to SQL that renders that date part as text,
 * keys lists the same keys, and groupTypes lists the levels behind them. orders applies one sort
 * direction to every key.
 */
package com.rentedex.ctp.report.engine.enums;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.report.engine.bean.HeaderField;
import com.rentedex.ctp.report.engine.bean.OrderField;
import com.rentedex.ctp.report.engine.bean.SimpleField;
import com.rentedex.ctp.report.engine.sql.DateSQLProvider;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public enum GroupType {
	year("year", "按年") {

		@Override
		public LinkedHashMap<String, String> groups(HeaderField field) {
			LinkedHashMap<String, String> map = Maps.newLinkedHashMap();
			map.put(this.key(field), dateSQLProvider.toVarchar(dateSQLProvider.year(field)));
			return map;
		}

		@Override
		public List<String> keys(SimpleField field) {
			List<String> keys = Lists.newArrayList();
			keys.add(key(field));
			return keys;
		}

		@Override
		public List<GroupType> groupTypes() {
			return Arrays.asList(this);
		}

	},
	quarter("quarter", "按季度") {
		@Override
		public LinkedHashMap<String, String> groups(HeaderField field) {
			// Starts from year's map, which each call builds anew, so entries keep
			// year-then-quarter order and no shared map is changed.
			LinkedHashMap<String, String> map = year.groups(field);
			map.put(this.key(field), dateSQLProvider.toVarchar(dateSQLProvider.quarter(field)));
			return map;
		}

		@Override
		public List<String> keys(SimpleField field) {
			List<String> keys = year.keys(field);
			keys.add(key(field));
			return keys;
		}

		@Override
		public List<GroupType> groupTypes() {
			return Arrays.asList(year, this);
		}
	},
	month("month", "按月") {
		@Override
		public LinkedHashMap<String, String> groups(HeaderField field) {
			LinkedHashMap<String, String> map = year.groups(field);
			map.put(this.key(field), dateSQLProvider.toVarchar(dateSQLProvider.month(field)));
			return map;
		}

		@Override
		public List<String> keys(SimpleField field) {
			List<String> keys = year.keys(field);
			keys.add(key(field));
			return keys;
		}

		@Override
		public List<GroupType> groupTypes() {
			return Arrays.asList(year, this);
		}
	},
	day("day", "按日") {
		@Override
		public LinkedHashMap<String, String> groups(HeaderField field) {
			// Reuses month's chain, giving keys year, month then day; quarter is not part of it.
			LinkedHashMap<String, String> map = month.groups(field);
			map.put(this.key(field), dateSQLProvider.toVarchar(dateSQLProvider.day(field)));
			return map;
		}

		@Override
		public List<String> keys(SimpleField field) {
			List<String> keys = month.keys(field);
			keys.add(key(field));
			return keys;
		}

		@Override
		public List<GroupType> groupTypes() {
			return Arrays.asList(year, month, this);
		}

	};

	String key;
	String value;

	public abstract LinkedHashMap<String, String> groups(HeaderField field);

	/**
	 * Every key from keys gets the same orderBy value, so a day field yields three entries in
	 * year, month, day order.
	 */
	public LinkedHashMap<String, String> orders(OrderField orderField) {
		LinkedHashMap<String, String> map = Maps.newLinkedHashMap();

		for (String key : keys(orderField.getField())) {
			map.put(key, orderField.getOrderBy());
		}

		return map;
	}

	public abstract List<String> keys(SimpleField field);

	public abstract List<GroupType> groupTypes();

	/**
	 * Example: a field whose key() is f gives f_month for month; the constant name is used, not
	 * the key field.
	 */
	public String key(SimpleField field) {
		return field.key() + "_" + this.name();
	}

	private GroupType(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * Assigned after the constants are built, which is harmless because it is read only inside
	 * method bodies.
	 */
	private static DateSQLProvider dateSQLProvider = DateSQLProvider.instance();

	public String getValue() {
		return key;
	}

	public String getText() {
		return value;
	}

}
