/*
 * Persistent formula record holding a type, expression text and its XML form, owner id and type,
 * creator, creation date, description and version, with plain accessors.
 */
package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

public class CtpFormula extends BasePO {

  private Integer _formulaType;
  private String _expression;
  private String _expressionXml;
  /**
   * With _ownerType below, identifies what this formula belongs to.
   */
  private Long _ownerId;
  private Integer _ownerType;
  private Long _createUser;
  private Date _createDate;
  private String _description;
  private String _version;

  /**
   * Both constructors end with the empty initialize hook. The second sets the id first.
   */
  public CtpFormula() {
    initialize();
  }

  public CtpFormula(Long _id) {
    this.setId(_id);
    initialize();
  }

  protected void initialize() {
  }

  public Integer getFormulaType() {

    return this._formulaType;

  }

  public void setFormulaType(Integer _formulaType) {

    this._formulaType = _formulaType;

  }

  public String getExpression() {

    return this._expression;

  }

  public void setExpression(String _expression) {

    this._expression = _expression;

  }

  public String getExpressionXml() {

    return this._expressionXml;

  }

  public void setExpressionXml(String _expressionXml) {

    this._expressionXml = _expressionXml;

  }

  public Long getOwnerId() {

    return this._ownerId;

  }

  public void setOwnerId(Long _ownerId) {

    this._ownerId = _ownerId;

  }

  public Integer getOwnerType() {

    return this._ownerType;

  }

  public void setOwnerType(Integer _ownerType) {

    this._ownerType = _ownerType;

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

  public String getDescription() {

    return this._description;

  }

  public void setDescription(String _description) {

    this._description = _description;

  }

  public String getVersion() {

    return this._version;

  }

  public void setVersion(String _version) {

    this._version = _version;

  }

}
