/*
 * Holds one field's stored value, display text, final permission, required flag, relation data,
 * through flag and free-form extension attributes for output. getInstance picks the subclass from
 * the field's component kind, so each kind gets the extra properties it needs while sharing these
 * common ones.
 */
package com.rentedex.ctp.rest.resources.vo;

import com.rentedex.ctp.form.bean.FormFieldComBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormFieldValueBaseRestVO extends FormBaseRestVO{

	private String fieldName;

	private String ownerTableName;
	
	private String value; //存储值
	
	private String display; //显示值
	
	private String auth; //最终权限
	
	private boolean notNull; //必填
	
	private List<FormRelationFormRestVO> relationList; //传递的数据
	
	private boolean through; //是否穿透

	/**
	 * Created with the object, so addExtAttr and getExtAttr never see null. getExtMap hands out
	 * the live map, so changes made through it show up in getExtAttr.
	 */
	private Map<String, Object> extMap = new HashMap<String, Object>(); //扩展属性
	
	/**
	 * Package-private, so code outside this package creates instances only through getInstance.
	 */
	FormFieldValueBaseRestVO() {
		
	}
	
	/**
	 * Radio and select map to the enum bean; attachment, image, document, map photo and barcode
	 * map to the attachment bean; map locate and marked map to the location bean; handwrite maps
	 * to the signature bean; any other kind gets this base class. A null argument throws
	 * NullPointerException at the switch.
	 */
	public static FormFieldValueBaseRestVO getInstance(FormFieldComBean.FormFieldComEnum fieldComEnum) {
		switch (fieldComEnum) {
		case RADIO:
		case SELECT:
			return new FormFieldValue4EnumRestVO();
		case EXTEND_ATTACHMENT:
		case EXTEND_IMAGE:
		case EXTEND_DOCUMENT:
		case MAP_PHOTO:
		case BARCODE:
			return new FormFieldValue4AttrRestVO();
		case MAP_LOCATE:
		case MAP_MARKED:
			return new FormFieldValue4LbsRestVO();
		case HANDWRITE:
			return new FormFieldValue4HandwriteRestVO();
		default:
			return new FormFieldValueBaseRestVO();
		}
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public boolean isNotNull() {
		return notNull;
	}

	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}

	public String getOwnerTableName() {
		return ownerTableName;
	}

	public void setOwnerTableName(String ownerTableName) {
		this.ownerTableName = ownerTableName;
	}

	public List<FormRelationFormRestVO> getRelationList() {
		return relationList;
	}

	public void setRelationList(List<FormRelationFormRestVO> relationList) {
		this.relationList = relationList;
	}

	public boolean isThrough() {
		return through;
	}

	public void setThrough(boolean through) {
		this.through = through;
	}

	public Map<String, Object> getExtMap() {
		return extMap;
	}

	/**
	 * A repeated key replaces the previous value.
	 */
	public void addExtAttr(String key, Object value) {
		extMap.put(key, value);
	}
	
	public Object getExtAttr(String key) {
		return extMap.get(key);
	}

}
