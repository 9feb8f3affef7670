/*
 * Persistent record of a formula condition linked to an action, with serial and sort numbers,
 * owner and field ids, keyword, check and detail flags, and version. Its accessors are plain
 * except getForceCheck, which reports an unset flag as 1. The three-argument constructor fills the
 * id, serial number and action type before running the initialize hook.
 */
package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

public class CtpFormulaCondition extends BasePO {

  private Long _serialNumber;
  private Integer _actionType;
  /**
   * Spelled without the "i"; its accessors getCondtionId and setCondtionId use the same spelling.
   */
  private Long _condtionId;
  private Long _actionId;
  private String _keyword;
  private Long _ownerId;
  private Long _fieldId;
  private Long _createUser;
  private Date _createDate;
  private Integer _sortNumber;
  private Integer _forceCheck;
  private Integer _showDetail;
  private String _version;

  public CtpFormulaCondition() {
    initialize();
  }

  public CtpFormulaCondition(Long _id) {
    this.setId(_id);
    initialize();
  }

  /**
   * Sets the fields before initialize runs, so an override of the hook would see them already
   * filled.
   */
  public CtpFormulaCondition(Long _id, Long _serialNumber, Integer _actionType) {
    this.setId(_id);
    setSerialNumber(_serialNumber);
    setActionType(_actionType);
    initialize();
  }

  /**
   * Empty hook shared by all three constructors.
   */
  protected void initialize() {
  }

  public Long getSerialNumber() {
    return this._serialNumber;
  }

  public void setSerialNumber(Long _serialNumber) {
    this._serialNumber = _serialNumber;
  }

  public Integer getActionType() {
    return this._actionType;
  }

  public void setActionType(Integer _actionType) {
    this._actionType = _actionType;
  }

  public Long getCondtionId() {
    return this._condtionId;
  }

  public void setCondtionId(Long _condtionId) {
    this._condtionId = _condtionId;
  }

  public Long getActionId() {
    return this._actionId;
  }

  public void setActionId(Long _actionId) {
    this._actionId = _actionId;
  }

  public String getKeyword() {
    return this._keyword;
  }

  public void setKeyword(String _keyword) {
    this._keyword = _keyword;
  }

  public Long getOwnerId() {
    return this._ownerId;
  }

  public void setOwnerId(Long _ownerId) {
    this._ownerId = _ownerId;
  }

  public Long getFieldId() {
    return this._fieldId;
  }

  public void setFieldId(Long _fieldId) {
    this._fieldId = _fieldId;
  }

  public Long getCreateUser() {
    return this._createUser;
  }

  public void setCreateUser(Long _createUser) {
    this._createUser = _createUser;
  }

  public Date getCreateDate() {
    return this._createDate;
  }

  public void setCreateDate(Date _createDate) {
    this._createDate = _createDate;
  }

  public Integer getSortNumber() {
    return this._sortNumber;
  }

  public void setSortNumber(Integer _sortNumber) {
    this._sortNumber = _sortNumber;
  }

  public Integer getForceCheck() {
    // An unset flag is reported as 1, so a condition with no stored value reads as forced.
    return this._forceCheck == null ? 1 : this._forceCheck;
  }

  public void setForceCheck(Integer _forceCheck) {
    this._forceCheck = _forceCheck;
  }

  public Integer getShowDetail() {
    return this._showDetail;
  }

  public void setShowDetail(Integer _showDetail) {
    this._showDetail = _showDetail;
  }

  public String getVersion() {
    return this._version;
  }

  public void setVersion(String _version) {
    this._version = _version;
  }

}
