package com.rentedex.ctp.common.po.content;

/**
 * 内容库实体
 */
public class CtpContentAll extends com.rentedex.ctp.common.po.BasePO {
	//创建人
	private java.lang.Long _createId;
	//创建时间
	private java.util.Date _createDate;
	//修改人
	private java.lang.Long _modifyId;
	//修改时间
	private java.util.Date _modifyDate;
	//[应用]类型
	private java.lang.Integer _moduleType;
	//应用主键
	private java.lang.Long _moduleId;
	//模板id
	private java.lang.Long _moduleTemplateId;
	//内容类型(Table表单等)
	private java.lang.Integer _contentType;
	//内容
	private java.lang.String _content;
	//内容数据ID
	private java.lang.Long _contentDataId;
	//内容模板ID
	private java.lang.Long _contentTemplateId;
	//标题
	private java.lang.String _title;
	//排序
	private java.lang.Integer _sort;
	/**
	 * Content entity with no validation. Every field starts null and each setter stores its
	 * argument unchanged, so creator and modifier ids and dates are only as consistent as the
	 * caller makes them.
	 */
	public CtpContentAll() {
		this.initialize();
	}
	
	/**
	 * The id is set before initialize runs, so an override of initialize sees it.
	 */
	public CtpContentAll(java.lang.Long _id) {
		this.setId(_id);
		this.initialize();
	}
	
	/**
	 * Empty hook run from both constructors. In a subclass, an override runs before that
	 * subclass's own field initializers.
	 */
	protected void initialize() {}
	
	/**
	 * @return  创建人
	 */
	public java.lang.Long getCreateId() {
		return this._createId;
	}

	/**
	 * 设置
	 * @param _createId  创建人
	 */
	public void setCreateId(java.lang.Long _createId) {
		this._createId = _createId;
	}
	
	/**
	 * @return  创建时间
	 */
	public java.util.Date getCreateDate() {
		return this._createDate;
	}

	/**
	 * 设置
	 * @param _createDate  创建时间
	 */
	public void setCreateDate(java.util.Date _createDate) {
		this._createDate = _createDate;
	}
	
	/**
	 * @return  修改人
	 */
	public java.lang.Long getModifyId() {
		return this._modifyId;
	}

	/**
	 * 设置
	 * @param _modifyId  修改人
	 */
	public void setModifyId(java.lang.Long _modifyId) {
		this._modifyId = _modifyId;
	}
	
	/**
	 * @return  修改时间
	 */
	public java.util.Date getModifyDate() {
		return this._modifyDate;
	}

	/**
	 * 设置
	 * @param _modifyDate  修改时间
	 */
	public void setModifyDate(java.util.Date _modifyDate) {
		// Setting the modify date does not touch _modifyId, and neither setter changes the
		// creation fields.
		this._modifyDate = _modifyDate;
	}
	
	/**
	 * @return  [应用]类型
	 */
	public java.lang.Integer getModuleType() {
		return this._moduleType;
	}

	/**
	 * 设置
	 * @param _moduleType  [应用]类型
	 */
	public void setModuleType(java.lang.Integer _moduleType) {
		this._moduleType = _moduleType;
	}
	
	/**
	 * @return  应用主键
	 */
	public java.lang.Long getModuleId() {
		return this._moduleId;
	}

	/**
	 * 设置
	 * @param _moduleId  应用主键
	 */
	public void setModuleId(java.lang.Long _moduleId) {
		this._moduleId = _moduleId;
	}
	
	/**
	 * @return  模板id
	 */
	public java.lang.Long getModuleTemplateId() {
		return this._moduleTemplateId;
	}

	/**
	 * 设置
	 * @param _moduleTemplateId  模板id
	 */
	public void setModuleTemplateId(java.lang.Long _moduleTemplateId) {
		this._moduleTemplateId = _moduleTemplateId;
	}
	
	/**
	 * @return  内容类型(Table表单等)
	 */
	public java.lang.Integer getContentType() {
		return this._contentType;
	}

	/**
	 * 设置
	 * @param _contentType  内容类型(Table表单等)
	 */
	public void setContentType(java.lang.Integer _contentType) {
		// The setter accepts any Integer. Nothing here ties the content type to which of _content
		// or _contentDataId is filled.
		this._contentType = _contentType;
	}
	
	/**
	 * @return  内容
	 */
	public java.lang.String getContent() {
		return this._content;
	}

	/**
	 * 设置
	 * @param _content  内容
	 */
	public void setContent(java.lang.String _content) {
		this._content = _content;
	}
	
	/**
	 * @return  内容数据ID
	 */
	public java.lang.Long getContentDataId() {
		return this._contentDataId;
	}

	/**
	 * 设置
	 * @param _contentDataId  内容数据ID
	 */
	public void setContentDataId(java.lang.Long _contentDataId) {
		this._contentDataId = _contentDataId;
	}
	
	/**
	 * @return  内容模板ID
	 */
	public java.lang.Long getContentTemplateId() {
		return this._contentTemplateId;
	}

	/**
	 * 设置
	 * @param _contentTemplateId  内容模板ID
	 */
	public void setContentTemplateId(java.lang.Long _contentTemplateId) {
		this._contentTemplateId = _contentTemplateId;
	}
	
	/**
	 * @return  标题
	 */
	public java.lang.String getTitle() {
		return this._title;
	}

	/**
	 * 设置
	 * @param _title  标题
	 */
	public void setTitle(java.lang.String _title) {
		this._title = _title;
	}
	
	/**
	 * @return  排序
	 */
	public java.lang.Integer getSort() {
		return this._sort;
	}

	/**
	 * 设置
	 * @param _sort  排序
	 */
	public void setSort(java.lang.Integer _sort) {
		// Sort is a nullable Integer, so any ordering by it has to decide where unset rows go.
		this._sort = _sort;
	}
}
