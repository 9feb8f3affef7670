/*
 * Holds the settings of a list view over a form as the raw maps, lists and strings read from a
 * JSON-style map, and writes them back under the same keys. importFromJSon assigns every field, so
 * a missing key resets that field to null, and exportToJSon always emits every key, including null
 * ones. The nested lists and maps are stored and returned as the same objects, not rebuilt, so
 * changes made through a getter are seen by the source map and by later exports. clear nulls every
 * field, and toString serialises the exported map.
 */
package com.rentedex.cap4.template.bo;

import com.rentedex.ctp.util.json.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormUnFlowListBO implements BaseBO {

	/**
	 * Element maps are kept exactly as supplied; their keys are not checked here.
	 */
	private List<Map<String, Object>> buttons;
	private Map<String, Object> displayFields;
	private List<Map<String, Object>> dataFields;
	private List<Map<String, Object>> filterFields;
	private List<Map<String, Object>> sortFields;
	/**
	 * Kept as text; a JSON number under this key would fail the String cast on import.
	 */
	private String size;
	private String pageSize;
	private String name;
	private String formId;
	private String bindAuthId;
	private String rentedexForm;
	private String phone;// 手机展示列
	/**
	 * Plain list of strings, passed through without checking its elements.
	 */
	private List<String> fields;
	/**
	 * Maps one string to another as supplied; no key or value is checked here.
	 */
	private Map<String, String> inputType;

	/**
	 * Private, so only this class uses these keys; import, export and clear must all be changed
	 * together when a field is added.
	 */
	private static final String BUTTONS = "buttons";
	private static final String DISPLAY_FIELDS = "displayFields";
	private static final String DATA_FIELDS = "dataFields";
	private static final String FILTER_FIELDS = "filterFields";
	private static final String SIZE = "size";
	private static final String PAGE_SIZE = "pageSize";
	private static final String NAME = "name";
	private static final String FORM_ID = "formId";
	private static final String BIND_AUTH_ID = "bindAuthId";
	private static final String FIELDS = "fields";
	private static final String RENTEDEX_FORM = "rentedexForm";
	private static final String PHONE = "phone";
	private static final String SORT_FIELDS = "sortFields";
	private static final String INPUT_TYPE = "inputType";

	@Override
	public void importFromJSon(Map<String, Object> jsonObject) {
		this.buttons = (List<Map<String, Object>>) jsonObject.get(BUTTONS);
		this.displayFields = (Map<String, Object>) jsonObject.get(DISPLAY_FIELDS);
		this.dataFields = (List<Map<String, Object>>) jsonObject.get(DATA_FIELDS);
		this.filterFields = (List<Map<String, Object>>) jsonObject.get(FILTER_FIELDS);
		this.sortFields = (List<Map<String, Object>>) jsonObject.get(SORT_FIELDS);
		this.size = (String) jsonObject.get(SIZE);
		this.pageSize = (String) jsonObject.get(PAGE_SIZE);
		this.name = (String) jsonObject.get(NAME);
		this.formId = (String) jsonObject.get(FORM_ID);
		this.bindAuthId = (String) jsonObject.get(BIND_AUTH_ID);
		this.fields = (List<String>) jsonObject.get(FIELDS);
		this.rentedexForm = (String) jsonObject.get(RENTEDEX_FORM);
		this.phone = (String) jsonObject.get(PHONE);
		this.inputType = (Map<String, String>) jsonObject.get(INPUT_TYPE);
	}

	@Override
	public Map<String, Object> exportToJSon() {
		HashMap<String, Object> obj = new HashMap<String, Object>();
		obj.put(BUTTONS, this.buttons);
		obj.put(DISPLAY_FIELDS, this.displayFields);
		obj.put(DATA_FIELDS, this.dataFields);
		obj.put(FILTER_FIELDS, this.filterFields);
		obj.put(SIZE, this.size);
		obj.put(PAGE_SIZE, this.pageSize);
		obj.put(NAME, this.name);
		obj.put(FORM_ID, this.formId);
		obj.put(BIND_AUTH_ID, this.bindAuthId);
		obj.put(FIELDS, this.fields);
		obj.put(RENTEDEX_FORM, this.rentedexForm);
		obj.put(PHONE, this.phone);
		obj.put(SORT_FIELDS, this.sortFields);
		obj.put(INPUT_TYPE, this.inputType);
		return obj;
	}

	@Override
	public void clear() {
		this.buttons = null;
		this.displayFields = null;
		this.dataFields = null;
		this.filterFields = null;
		this.size = null;
		this.pageSize = null;
		this.name = null;
		this.formId = null;
		this.bindAuthId = null;
		this.fields = null;
		this.rentedexForm = null;
		this.phone = null;
		this.sortFields = null;
		this.inputType = null;
	}

	@Override
	public String toString() {
		// Serialises the map built by exportToJSon, so null fields appear in the output exactly as
		// that map holds them.
		return JSONUtil.toJSONString(this.exportToJSon());
	}

	public List<Map<String, Object>> getButtons() {
		return buttons;
	}

	public void setButtons(List<Map<String, Object>> buttons) {
		this.buttons = buttons;
	}

	public Map<String, Object> getDisplayFields() {
		return displayFields;
	}

	public void setDisplayFields(Map<String, Object> displayFields) {
		this.displayFields = displayFields;
	}

	public List<Map<String, Object>> getDataFields() {
		return dataFields;
	}

	public void setDataFields(List<Map<String, Object>> dataFields) {
		this.dataFields = dataFields;
	}

	public List<Map<String, Object>> getFilterFields() {
		return filterFields;
	}

	public void setFilterFields(List<Map<String, Object>> filterFields) {
		this.filterFields = filterFields;
	}

	public List<Map<String, Object>> getSortFields() {
		return sortFields;
	}

	public void setSortFields(List<Map<String, Object>> sortFields) {
		this.sortFields = sortFields;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getBindAuthId() {
		return bindAuthId;
	}

	public void setBindAuthId(String bindAuthId) {
		this.bindAuthId = bindAuthId;
	}

	public String getRentedexForm() {
		return rentedexForm;
	}

	public void setRentedexForm(String rentedexForm) {
		this.rentedexForm = rentedexForm;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public List<String> getFields() {
		return fields;
	}

	public void setFields(List<String> fields) {
		this.fields = fields;
	}

	public Map<String, String> getInputType() {
		return inputType;
	}

	public void setInputType(Map<String, String> inputType) {
		this.inputType = inputType;
	}
}
