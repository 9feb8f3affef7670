/*
 * Represents a condition as a list of expressions plus the fields they use. parse turns a map
 * holding "exps" and "useFields" lists into Express and UseField beans through BeanUtil.create; a
 * null or empty map yields an empty condition. ConditionStyle.parse relies on the expression list
 * to decide whether a style condition is kept.
 */
package com.rentedex.ctp.report.engine.bean;

import com.rentedex.ctp.report.engine.util.BeanUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class SysCondition {
	private List<UseField> useFields;
	private List<Express> exps;

	/**
	 * Both lists start empty, so addExp and addUseField can be called at once; the setters may
	 * replace them.
	 */
	public SysCondition() {
		useFields = new ArrayList<UseField>();
		exps = new ArrayList<Express>();
	}

	public List<UseField> getUseFields() {
		return this.useFields;
	}

	public void setUseFields(List<UseField> useFields) {
		this.useFields = useFields;
	}

	public List<Express> getExps() {
		return this.exps;
	}

	public void setExps(List<Express> exps) {
		this.exps = exps;
	}

	/**
	 * Returns this so that calls can be chained while a condition is built.
	 */
	public SysCondition addExp(Express express) {
		this.exps.add(express);
		return this;
	}

	public SysCondition addUseField(UseField useField) {
		this.useFields.add(useField);
		return this;
	}

	/**
	 * Looks only at expressions, so a condition with used fields but no expressions counts as
	 * empty.
	 */
	public boolean isNotEmpty() {
		return CollectionUtils.isNotEmpty(exps);
	}

	public static SysCondition parse(Map<String, Object> sysCondition) {
		SysCondition systemCondition = new SysCondition();
		if (MapUtils.isNotEmpty(sysCondition)) {
			// A non-empty map must carry both lists, since each is iterated without a null check;
			// their order is kept.
			List<Map<String, Object>> exps = (List<Map<String, Object>>) sysCondition.get("exps");
			for (Map<String, Object> map : exps) {
				systemCondition.addExp(BeanUtil.create(map, Express.class));
			}
			List<Map<String, Object>> useFields = (List<Map<String, Object>>) sysCondition.get("useFields");
			for (Map<String, Object> map : useFields) {
				systemCondition.addUseField(BeanUtil.create(map, UseField.class));
			}
		}
		return systemCondition;
	}

	public static class Express {
		private String expressType;
		private List<String> field;
		private String valueType;
		private Object source;

		public String getExpressType() {
			return this.expressType;
		}

		public void setExpressType(String expressType) {
			this.expressType = expressType;
		}

		public List<String> getField() {
			return this.field;
		}

		public void setField(List<String> field) {
			this.field = field;
		}

		public String getValueType() {
			return this.valueType;
		}

		public void setValueType(String valueType) {
			this.valueType = valueType;
		}

		public Object getSource() {
			return this.source;
		}

		public void setSource(Object source) {
			this.source = source;
		}

		public Express() {
		}

		/**
		 * Leaves source null; it is set only through setSource.
		 */
		public Express(String expressType, List<String> field, String valueType) {
			this.expressType = expressType;
			this.field = field;
			this.valueType = valueType;
		}
	}

	public static class UseField {
		private String aliasTableName;
		private String name;
		/**
		 * Both flags default to false when a UseField is built without them.
		 */
		private boolean isSystem = false;
		private boolean isFormulaVar = false;

		public String getAliasTableName() {
			return this.aliasTableName;
		}

		public void setAliasTableName(String aliasTableName) {
			this.aliasTableName = aliasTableName;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Named getIsSystem to pair with setIsSystem under bean naming rules; isSystem() reads the
		 * same flag.
		 */
		public boolean getIsSystem() {
			return this.isSystem;
		}

		public boolean isSystem() {
			return this.isSystem;
		}

		public void setIsSystem(boolean isSystem) {
			this.isSystem = isSystem;
		}

		public boolean getIsFormulaVar() {
			return this.isFormulaVar;
		}

		public boolean isFormulaVar() {
			return this.isFormulaVar;
		}

		public void setIsFormulaVar(boolean isFormulaVar) {
			this.isFormulaVar = isFormulaVar;
		}

		public UseField() {
		}

		public UseField(String aliasTableName, String name, boolean isSystem, boolean isFormulaVar) {
			this.aliasTableName = aliasTableName;
			this.name = name;
			this.isSystem = isSystem;
			this.isFormulaVar = isFormulaVar;
		}

		/**
		 * Leaves aliasTableName null.
		 */
		public UseField(String name, boolean isSystem, boolean isFormulaVar) {
			this.name = name;
			this.isSystem = isSystem;
			this.isFormulaVar = isFormulaVar;
		}
	}
}
