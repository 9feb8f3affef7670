/*
 * Holds a serializable view-side copy of a CtpContentAll row, plus state used only for display:
 * rendered HTML, a view-state code, a right id, a MainbodyStatus and a free-form extra map. The
 * CtpContentAll constructor copies fourteen persisted fields in, toContentAll builds a new row
 * from those same fields, and updateContentAll writes back only the five editable ones. The
 * display-only fields never travel to or from CtpContentAll.
 */
package com.rentedex.ctp.common.content.mainbody;

import com.rentedex.ctp.common.po.content.CtpContentAll;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CtpContentAllBean implements Serializable{

	/**
	 * View-state codes run from 1 to 5; isEditable and isReadOnly test only 1 and 2, so codes 3 to
	 * 5 leave both false.
	 */
	public static final int viewState__editable = 1;
	public static final int viewState_readOnly = 2;
	public static final int viewState_preview = 3;
	public static final int viewState_design = 4;
	public static final int viewState_print = 5;

	private Long _id;
	private Long _moduleId;
	private Integer _moduleType;
	private Long _moduleTemplateId;
	private String _content;
	private Integer _contentType;
	private Long _contentTemplateId;
	private Long _contentDataId;
	private String _title;
	private Date _createDate;
	private Long _createId;
	private Date _modifyDate;
	private Long _modifyId;
	private Integer _sort;

	private String _contentHtml;

	/**
	 * Defaults to 2, so a new bean reports isReadOnly true until setViewState changes it.
	 */
	private Integer _viewState = 2;

	private String _rightId;

	private MainbodyStatus _status;

	/**
	 * Created with the bean, so putExtraMap and getAttr never meet a null map; getAttr returns
	 * null for a missing key.
	 */
	private Map<String, Object> _extraMap = new HashMap<String, Object>();

	public CtpContentAllBean() {

	}

	/**
	 * Copies through initialize, so a null allContent throws NullPointerException at its first
	 * getter call.
	 */
	public CtpContentAllBean(CtpContentAll allContent) {
		this.initialize(allContent);
	}
	private void initialize(CtpContentAll allContent) {
		this.setId(allContent.getId());
		this.setModuleId(allContent.getModuleId());
		this.setModuleType(allContent.getModuleType());
		this.setModuleTemplateId(allContent.getModuleTemplateId());
		this.setContent(allContent.getContent());
		this.setContentType(allContent.getContentType());
		this.setContentTemplateId(allContent.getContentTemplateId());
		this.setContentDataId(allContent.getContentDataId());
		this.setModifyId(allContent.getModifyId());
		this.setModifyDate(allContent.getModifyDate());
		this.setCreateId(allContent.getCreateId());
		this.setCreateDate(allContent.getCreateDate());
		this.setTitle(allContent.getTitle());
		this.setSort(allContent.getSort());
	}

	/**
	 * Always builds a new CtpContentAll, so changing the result leaves any earlier row object
	 * untouched.
	 */
	public CtpContentAll toContentAll() {
		CtpContentAll allContent = new CtpContentAll();
		allContent.setId(this.getId());
		allContent.setModuleId(this.getModuleId());
		allContent.setModuleType(this.getModuleType());
		allContent.setModuleTemplateId(this.getModuleTemplateId());
		allContent.setContent(this.getContent());
		allContent.setContentType(this.getContentType());
		allContent.setContentTemplateId(this.getContentTemplateId());
		allContent.setContentDataId(this.getContentDataId());
		allContent.setModifyId(this.getModifyId());
		allContent.setModifyDate(this.getModifyDate());
		allContent.setCreateId(this.getCreateId());
		allContent.setCreateDate(this.getCreateDate());
		allContent.setTitle(this.getTitle());
		allContent.setSort(this.getSort());

		return allContent;
	}
	/**
	 * Writes only sort, modifyId, content, title and modifyDate; the id, module keys, content
	 * type, template ids and create fields keep whatever the target already holds.
	 */
	public void updateContentAll(CtpContentAll allContent){
		allContent.setSort(this.getSort());
		allContent.setModifyId(this.getModifyId());
		allContent.setContent(this.getContent());
		allContent.setTitle(this.getTitle());
		allContent.setModifyDate(this.getModifyDate());
	}

	// Property accessors
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		this._id = id;
	}

	public Integer getContentType() {
		return _contentType;
	}

	public void setContentType(Integer _contentType) {
		this._contentType = _contentType;
	}

	public Long getModuleId() {
		return _moduleId;
	}

	public void setModuleId(Long _moduleId) {
		this._moduleId = _moduleId;
	}

	public Long getModuleTemplateId() {
		return _moduleTemplateId;
	}

	public void setModuleTemplateId(Long _moduleTemplateId) {
		this._moduleTemplateId = _moduleTemplateId;
	}

	public Integer getSort() {
		return _sort;
	}

	public void setSort(Integer _sort) {
		this._sort = _sort;
	}

	public Long getContentTemplateId() {
		return _contentTemplateId;
	}

	public void setContentTemplateId(Long templateId) {
		this._contentTemplateId = templateId;
	}

	public Long getContentDataId() {
		return _contentDataId;
	}

	public void setContentDataId(Long dataId) {
		this._contentDataId = dataId;
	}

	public Long getModifyId() {
		return _modifyId;
	}

	public void setModifyId(Long modifyId) {
		this._modifyId = modifyId;
	}

	public String getContent() {
		return _content;
	}

	public void setContent(String _content) {
		this._content = _content;
	}

	public Date getCreateDate() {
		return _createDate;
	}

	public void setCreateDate(Date _createDate) {
		this._createDate = _createDate;
	}

	public Long getCreateId() {
		return _createId;
	}

	public void setCreateId(Long _createId) {
		this._createId = _createId;
	}

	public Integer getModuleType() {
		return _moduleType;
	}

	public void setModuleType(Integer _moduleType) {
		this._moduleType = _moduleType;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String _title) {
		this._title = _title;
	}

	public Date getModifyDate() {
		return _modifyDate;
	}

	public void setModifyDate(Date _modifyDate) {
		this._modifyDate = _modifyDate;
	}

	public String getRightId() {
		return _rightId;
	}

	public void setRightId(String rightId) {
		this._rightId = rightId;
	}

	public String getContentHtml() {
		return _contentHtml;
	}

	public void setContentHtml(String _contentHtml) {
		this._contentHtml = _contentHtml;
	}

	public MainbodyStatus getStatus() {
		return _status;
	}

	public void setStatus(MainbodyStatus status) {
		this._status = status;
	}

	/**
	 * The boxed Integer is unboxed for the comparison, so this throws NullPointerException after
	 * setViewState(null).
	 */
	public Boolean isEditable() {
		return this._viewState == viewState__editable;
	}

	public Boolean isReadOnly() {
		return this._viewState == viewState_readOnly;
	}

	public Integer getViewState() {
		return _viewState;
	}

	public void setViewState(Integer _viewState) {
		this._viewState = _viewState;
	}

	/**
	 * Returns the bean's own map as a raw Map, so changes made through it show up in later getAttr
	 * calls.
	 */
	public Map getExtraMap() {
		return _extraMap;
	}

	/**
	 * A second put with the same key replaces the earlier value.
	 */
	public void putExtraMap(String key, Object value) {
		this._extraMap.put(key, value);
	}

	public Object getAttr(String key) {
		return _extraMap.get(key);
	}

}
