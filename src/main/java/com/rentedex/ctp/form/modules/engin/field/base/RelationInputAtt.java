/*
 * Collects metadata about the input attributes of a referenced object. For each attribute name it
 * keeps the data type, input type, length, decimal digits, extension, owning table and display
 * name, each in its own map. The two putAll overloads fill several maps in one call, and
 * getInputAttFieldNames reports the attribute list from the data-type map. toJSONobject exports
 * most of the maps plus two plain strings.
 */
package com.rentedex.ctp.form.modules.engin.field.base;

import com.rentedex.ctp.form.modules.engin.field.base.info.IRentedexForm.TFieldDataType;
import com.rentedex.ctp.form.modules.engin.field.base.info.IRentedexForm.TFieldInputType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

public class RelationInputAtt {

	private String refObjName;//引用对象名称
	private Map<String, TFieldDataType> inputAttFieldTypes;//输入属性的属性类型（数字、字符、日期、枚举）
	private Map<String, TFieldInputType> inputAttFieldInputTypes;//输入属性的输入类型
	private Map<String, String> inputAttFieldLenghts;//输入属性的长度
	private Map<String, String> inputAttFieldDigits;//输入属性的小数位
	private Map<String, String> inputAttExtends;//输入属性的扩展属性（枚举、明细表、名称）
	private Map<String, String> inputAttFieldTables;//输入属性所属表
	private Map<String, String> inputAttFieldDisplays;//输入属性的显示名称
	private String refMasterField;//关联对象配置的主表字段
	private String subTablesDisplay;//关联了明细表之后，主表字段 申明的名称与明细表的匹配关系

	/**
	 * All seven maps are created here, so the put and get methods never meet a null map; the three
	 * string fields start null. LinkedHashMap keeps insertion order, so the attribute list and the
	 * JSON follow the order in which attributes were first put.
	 */
	public RelationInputAtt() {
		this.inputAttFieldTypes = new LinkedHashMap<String, TFieldDataType>();
		this.inputAttFieldInputTypes = new LinkedHashMap<String, TFieldInputType>();
		this.inputAttFieldLenghts = new LinkedHashMap<String, String>();
		this.inputAttFieldDigits = new LinkedHashMap<String, String>();
		this.inputAttExtends = new LinkedHashMap<String, String>();
		this.inputAttFieldTables = new LinkedHashMap<String, String>();
		this.inputAttFieldDisplays = new LinkedHashMap<String, String>();
	}

	public String getRefObjName() {
		return refObjName;
	}

	public void setRefObjName(String refObjName) {
		this.refObjName = refObjName;
	}
	
	/**
	 * Only keys of the data-type map count, so an attribute put into the other maps alone is
	 * absent from this set. The returned keySet is a live view: removing a name from it also
	 * removes that attribute's data type.
	 */
	public Set<String> getInputAttFieldNames() {
		return inputAttFieldTypes.keySet();
	}

	public TFieldDataType getInputAttFieldType(String refAttName) {
		// An unknown name returns null here, as it does in every other per-attribute getter.
		return inputAttFieldTypes.get(refAttName);
	}

	public void putInputAttFieldType(String refAttName,
			TFieldDataType inputAttFieldType) {
		// Putting an existing name replaces its value but keeps the name's original position in
		// the order.
		this.inputAttFieldTypes.put(refAttName, inputAttFieldType);
	}

	public TFieldInputType getInputAttFieldInputType(String refAttName) {
		return inputAttFieldInputTypes.get(refAttName);
	}

	public void putInputAttFieldInputType(String refAttName,
			TFieldInputType inputAttInputFieldType) {
		this.inputAttFieldInputTypes.put(refAttName, inputAttInputFieldType);
	}

	public String getInputAttFieldLenght(String refAttName) {
		return inputAttFieldLenghts.get(refAttName);
	}

	public void putInputAttFieldLenght(String refAttName,
			String inputAttFieldLenght) {
		this.inputAttFieldLenghts.put(refAttName, inputAttFieldLenght);
	}

	public String getInputAttFieldDigit(String refAttName) {
		return inputAttFieldDigits.get(refAttName);
	}

	public void putInputAttFieldDigit(String refAttName,
			String inputAttFieldDigit) {
		this.inputAttFieldDigits.put(refAttName, inputAttFieldDigit);
	}

	public String getInputAttFieldExtend(String refAttName) {
		return inputAttExtends.get(refAttName);
	}

	public void putInputAttFieldExtend(String refAttName,
			String inputAttFieldExtend) {
		this.inputAttExtends.put(refAttName, inputAttFieldExtend);
	}

	public String getInputAttFieldTable(String refAttName) {
		return inputAttFieldTables.get(refAttName);
	}

	public void putInputAttFieldTable(String refAttName,
			String inputAttFieldTable) {
		this.inputAttFieldTables.put(refAttName, inputAttFieldTable);
	}

	/**
	 * Reads the display-name map that putInputAttFieldDisplay fills, not the set of field names.
	 */
	public String getInputAttFieldName(String refAttName) {
		return inputAttFieldDisplays.get(refAttName);
	}

	public void putInputAttFieldDisplay(String refAttName, String inputAttFieldDisplay) {
		this.inputAttFieldDisplays.put(refAttName, inputAttFieldDisplay);
	}
	
	public String getRefMasterField() {
		return refMasterField;
	}

	public void setRefMasterField(String refMasterField) {
		this.refMasterField = refMasterField;
	}

	
	public String getSubTablesDisplay() {
		return subTablesDisplay;
	}

	public void setSubTablesDisplay(String subTablesDisplay) {
		this.subTablesDisplay = subTablesDisplay;
	}

	public void putAll(String refAttName,
			TFieldDataType inputAttFieldType,
			TFieldInputType inputAttInputFieldType,
			String inputAttFieldLenght,
			String inputAttFieldDigit,
			String inputAttFieldExtend,
			String inputAttFieldTable,
			String inputAttFieldDisplay) {
		// Delegates the first five maps to the six-argument overload, then adds table and display,
		// so a call here writes all seven maps for the name.
		this.putAll(refAttName,
				inputAttFieldType,
				inputAttInputFieldType,
				inputAttFieldLenght,
				inputAttFieldDigit,
				inputAttFieldExtend);
		this.putInputAttFieldTable(refAttName, inputAttFieldTable);
		this.putInputAttFieldDisplay(refAttName, inputAttFieldDisplay);
	}
	
	public void putAll(String refAttName,
			TFieldDataType inputAttFieldType,
			TFieldInputType inputAttInputFieldType,
			String inputAttFieldLenght,
			String inputAttFieldDigit,
			String inputAttFieldExtend) {
		// Fills five of the seven maps and leaves table and display as they were; because the data
		// type is put, the name joins getInputAttFieldNames.
		this.putInputAttFieldType(refAttName, inputAttFieldType);
		this.putInputAttFieldInputType(refAttName, inputAttInputFieldType);
		this.putInputAttFieldLenght(refAttName, inputAttFieldLenght);
		this.putInputAttFieldDigit(refAttName, inputAttFieldDigit);
		this.putInputAttFieldExtend(refAttName, inputAttFieldExtend);
	}
	
	public JSONObject toJSONobject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// The name list is the data-type key set, so it follows the key order of
		// inputAttFieldTypes.
		jsonObject.put("inputAttFieldNames", inputAttFieldTypes.keySet());
		jsonObject.put("inputAttFieldTypes", inputAttFieldTypes);
		jsonObject.put("inputAttFieldLenghts", inputAttFieldLenghts);
		jsonObject.put("inputAttFieldDigits", inputAttFieldDigits);
		jsonObject.put("inputAttFieldTables", inputAttFieldTables);
		jsonObject.put("inputAttFieldDisplays", inputAttFieldDisplays);
		jsonObject.put("inputAttExtends", inputAttExtends);
		// refMasterField and subTablesDisplay are written as given, while the input-type map and
		// refObjName are left out of the JSON.
		jsonObject.put("refMasterField", refMasterField);
		jsonObject.put("subTablesDisplay", subTablesDisplay);
		return jsonObject;
	}
}
