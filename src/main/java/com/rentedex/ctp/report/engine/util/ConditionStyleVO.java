/*
 * Holds what parsing a condition formula yields: the variable keys, the system-variable keys with
 * their labels, the condition text with its variables resolved to values, the styles to apply, and
 * a per-field style map. It is a plain mutable holder. The getters return the stored collections
 * themselves, so a caller that modifies a returned list or map changes this object.
 */
package com.rentedex.ctp.report.engine.util;

import com.rentedex.ctp.report.engine.bean.ConditionStyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 解析条件公式得到的数据结构
 *
 */
public class ConditionStyleVO implements Serializable {

	private static final long serialVersionUID = 3457568670665904234L;

	private List<String> varKeys;                // 变量字段，形式df1
	private Map<String, String> sysVarKeys;     // 系统变量（sysvar）字段: df1-填表日期
	/**
	 * Starts as an empty list so that callers can add styles without a null check; both
	 * constructors keep this default.
	 */
	private List<ConditionStyle.Style> styleList = new ArrayList<ConditionStyle.Style>();
	private String condition;                   // 判断条件，变量须解析为具体值

	// key结构：dataStructureKey
	private Map<String, Pair<Integer, String>> fieldStyleMapper = new HashMap<String, Pair<Integer, String>>();

	public List<String> getVarKeys() {
		return varKeys;
	}

	public void setVarKeys(List<String> varKeys) {
		this.varKeys = varKeys;
	}

	public Map<String, String> getSysVarKeys() {
		return sysVarKeys;
	}

	public void setSysVarKeys(Map<String, String> sysVarKeys) {
		this.sysVarKeys = sysVarKeys;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public List<ConditionStyle.Style> getStyleList() {
		return styleList;
	}

	public void setStyleList(List<ConditionStyle.Style> styleList) {
		this.styleList = styleList;
	}

	public Map<String, Pair<Integer, String>> getFieldStyleMapper() {
		return fieldStyleMapper;
	}

	public void setFieldStyleMapper(Map<String, Pair<Integer, String>> fieldStyleMapper) {
		this.fieldStyleMapper = fieldStyleMapper;
	}

	/**
	 * Leaves varKeys, sysVarKeys and condition null until their setters are called.
	 */
	public ConditionStyleVO() {
	}

	/**
	 * Sets only the parsed keys and the condition; styleList and fieldStyleMapper keep their empty
	 * initial collections.
	 */
	public ConditionStyleVO(List<String> varKeys, Map<String, String> sysVarKeys, String condition) {
		super();
		this.varKeys = varKeys;
		this.sysVarKeys = sysVarKeys;
		this.condition = condition;
	}
}
