/*
 * Persistent bean for one entry of a business configuration. It links a form id to a config id and
 * stores a sort position, form type, category id, and create and modify times; it has no logic
 * beyond getters and setters.
 */
package com.rentedex.cap4.form.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

public class CapBizConfigItem extends BasePO {
   private Long _bizId;
   private Long _formId;
   private Integer _sort;
   private Integer _formType;
   private Long _categoryId;
   private Date _createTime;
   private Date _modifyTime;

   public CapBizConfigItem() {
      this.initialize();
   }

   /**
    * The id is set before the initialize() hook runs, so an override sees it.
    */
   public CapBizConfigItem(Long _id) {
      this.setId(_id);
      this.initialize();
   }

   /**
    * Empty hook; both constructors call it last.
    */
   protected void initialize() {
   }

   public Long getBizId() {
      return this._bizId;
   }

   public void setBizId(Long _bizId) {
      this._bizId = _bizId;
   }

   public Long getFormId() {
      return this._formId;
   }

   public void setFormId(Long _formId) {
      this._formId = _formId;
   }

   public Integer getSort() {
      return this._sort;
   }

   public void setSort(Integer _sort) {
      this._sort = _sort;
   }

   public Date getCreateTime() {
      return this._createTime;
   }

   public void setCreateTime(Date _createTime) {
      this._createTime = _createTime;
   }

   public Date getModifyTime() {
      return this._modifyTime;
   }

   public void setModifyTime(Date _modifyTime) {
      this._modifyTime = _modifyTime;
   }

   public Long getCategoryId() {
      return this._categoryId;
   }

   public void setCategoryId(Long _categoryId) {
      this._categoryId = _categoryId;
   }

   public Integer getFormType() {
      return this._formType;
   }

   public void setFormType(Integer _formType) {
      this._formType = _formType;
   }
}
