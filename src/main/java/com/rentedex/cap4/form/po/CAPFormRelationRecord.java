/*
 * Holds one link between form data records: the source and target forms, their master and detail
 * data ids, the linking field name, a form type, a relation type and a member id.
 * importFromDataMap fills it from a string map keyed by the public constants. exportToMap writes
 * the field name, form type and the data and form ids, and exportAllToMap adds id, member id, type
 * and source form id. Import and export use the same constants, so changing one alters the map
 * format in both directions.
 */
package com.rentedex.cap4.form.po;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Title: CAPFormRelationRecord</p>
 * <p>Description: 表单和表单关联关系表数据库对象</p>
 */
public class CAPFormRelationRecord extends BasePO {
	private Long fromMasterDataId;
	private Long toMasterDataId;
	/**
	 * Starts as "", but importFromDataMap replaces it with null when the incoming value is blank.
	 */
	private String fieldName = "";
	private Integer formType;
	private Integer type;
	private Long memberId;
	private Long fromSubdataId;
	private Long toSubdataId;
	private Long fromFormId;
	private Long toFormId;

	public static final String FIELD_NAME = "fieldName";
	public static final String FORM_TYPE = "formType";
	public static final String FROM_MASTER_DATA_ID = "fromMasterDataId";
	public static final String FROM_SUB_DATA_ID = "fromSubDataId";
	public static final String TO_MASTER_DATA_ID = "toMasterDataId";
	public static final String TO_SUB_DATA_ID = "toSubDataId";
	public static final String TO_FORM_ID = "toFormId";
	public static final String TYPE = "type";
	public static final String FROM_FORM_ID = "fromFormId";
	public static final String MEMBER_ID = "memberId";
	public static final String ID = "id";

	/**
	 * Each entry that Strings.isBlank treats as blank becomes null. Any other text must parse as a
	 * number for the numeric fields, or Long.valueOf and Integer.valueOf throw
	 * NumberFormatException partway through, leaving earlier fields already set. For example
	 * {fromMasterDataId=12, toFormId=""} gives fromMasterDataId 12 and toFormId null.
	 */
	public void importFromDataMap(Map<String, String> relationRecord) {
		this.setFieldName(Strings.isBlank(relationRecord.get(FIELD_NAME)) ? null : relationRecord.get(FIELD_NAME));
		this.setFormType(Strings.isBlank(relationRecord.get(FORM_TYPE)) ? null : Integer.valueOf(relationRecord.get(FORM_TYPE)));
		this.setFromMasterDataId(
				Strings.isBlank(relationRecord.get(FROM_MASTER_DATA_ID)) ? null : Long.valueOf(relationRecord.get(FROM_MASTER_DATA_ID)));
		this.setFromSubdataId(Strings.isBlank(relationRecord.get(FROM_SUB_DATA_ID)) ? null : Long.valueOf(relationRecord.get(FROM_SUB_DATA_ID)));
		this.setToMasterDataId(
				Strings.isBlank(relationRecord.get(TO_MASTER_DATA_ID)) ? null : Long.valueOf(relationRecord.get(TO_MASTER_DATA_ID)));
		this.setToSubdataId(Strings.isBlank(relationRecord.get(TO_SUB_DATA_ID)) ? null : Long.valueOf(relationRecord.get(TO_SUB_DATA_ID)));
		this.setToFormId(Strings.isBlank(relationRecord.get(TO_FORM_ID)) ? null : Long.valueOf(relationRecord.get(TO_FORM_ID)));

		this.setType(Strings.isBlank(relationRecord.get(TYPE)) ? null : Integer.valueOf(relationRecord.get(TYPE)));
		this.setFromFormId(Strings.isBlank(relationRecord.get(FROM_FORM_ID)) ? null : Long.valueOf(relationRecord.get(FROM_FORM_ID)));
		this.setMemberId(Strings.isBlank(relationRecord.get(MEMBER_ID)) ? null : Long.valueOf(relationRecord.get(MEMBER_ID)));
		// Unlike the other fields, a blank id is not left null: a new one is generated with
		// UUIDLong.longUUID, so importing the same map twice without an id gives two different
		// ids.
		this.setId(Strings.isBlank(relationRecord.get(ID)) ? UUIDLong.longUUID() : Long.valueOf(relationRecord.get(ID)));
	}

	/**
	 * Starts from exportToMap, so the result also carries every key that method writes. The four
	 * added values go through String.valueOf, so a null field here is written as the text "null",
	 * not as "".
	 */
	public Map<String, String> exportAllToMap() {
		Map<String, String> map = this.exportToMap();
		map.put(ID, String.valueOf(id));
		map.put(MEMBER_ID, String.valueOf(memberId));
		map.put(TYPE, String.valueOf(type));
		map.put(FROM_FORM_ID, String.valueOf(fromFormId));
		return map;
	}

	public Map<String, String> exportToMap() {
		Map<String, String> map = new HashMap<>();
		map.put(FIELD_NAME, this.getFieldName());
		// Form type and source master id use String.valueOf without a null check, so a null here
		// also becomes the text "null".
		map.put(FORM_TYPE, String.valueOf(this.getFormType()));
		map.put(FROM_MASTER_DATA_ID, String.valueOf(this.getFromMasterDataId()));
		// Like the target ids, a null sub id is exported as "", which importFromDataMap reads
		// back as null.
		map.put(FROM_SUB_DATA_ID, this.getFromSubdataId() != null ? String.valueOf(this.getFromSubdataId()) : "");
		// A null target master id, like the target form id, is exported as "".
		map.put(TO_MASTER_DATA_ID, this.getToMasterDataId() != null ? String.valueOf(this.getToMasterDataId()) : "");
		map.put(TO_SUB_DATA_ID, this.getToSubdataId() != null ? String.valueOf(this.getToSubdataId()) : "");
		map.put(TO_FORM_ID, this.getToFormId() != null ? String.valueOf(this.getToFormId()) : "");
		return map;
	}

	public Long getFromMasterDataId() {
		return this.fromMasterDataId;
	}

	public void setFromMasterDataId(Long fromMasterDataId) {
		this.fromMasterDataId = fromMasterDataId;
	}

	public Long getToMasterDataId() {
		return this.toMasterDataId;
	}

	public void setToMasterDataId(Long toMasterDataId) {
		this.toMasterDataId = toMasterDataId;
	}

	public String getFieldName() {
		return this.fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Integer getFormType() {
		return this.formType;
	}

	public void setFormType(Integer formType) {
		this.formType = formType;
	}

	public Integer getType() {
		return this.type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Long getMemberId() {
		return this.memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public Long getFromSubdataId() {
		return this.fromSubdataId;
	}

	public void setFromSubdataId(Long fromSubdataId) {
		this.fromSubdataId = fromSubdataId;
	}

	public Long getToSubdataId() {
		return this.toSubdataId;
	}

	public void setToSubdataId(Long toSubdataId) {
		this.toSubdataId = toSubdataId;
	}

	public Long getFromFormId() {
		return this.fromFormId;
	}

	public void setFromFormId(Long fromFormId) {
		this.fromFormId = fromFormId;
	}

	public Long getToFormId() {
		return this.toFormId;
	}

	public void setToFormId(Long toFormId) {
		this.toFormId = toFormId;
	}

	/**
	 * Prints the inherited id last; the field name is quoted and every other value is printed as
	 * is, with null shown as null.
	 */
	@Override
	public String toString() {
		return "CAPFormRelationRecord{" + "fromMasterDataId=" + fromMasterDataId + ", toMasterDataId=" + toMasterDataId + ", fieldName='" + fieldName + '\'' + ", formType=" + formType + ", type=" + type + ", memberId=" + memberId + ", fromSubdataId=" + fromSubdataId + ", toSubdataId=" + toSubdataId + ", fromFormId=" + fromFormId + ", toFormId=" + toFormId + ", id=" + id + '}';
	}
}
