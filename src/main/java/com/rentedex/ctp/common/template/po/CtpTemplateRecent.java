/*
 * Data object for one recent use of a template by a member: a member id, a type, a template id,
 * the call time and a use type, with plain getters and setters. Both constructors end by calling
 * initialize, which is empty here and which a subclass can override as a setup hook.
 */
package com.rentedex.ctp.common.template.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 记录个人最近使用的模版。
 */
public class CtpTemplateRecent extends BasePO
{
  private Long _memberId;
  private Integer _type;
  private Long _templeteId;
  private java.util.Date _callDate;
  private Integer _useType;


  public CtpTemplateRecent() {
    initialize();
  }

  /**
   * The id is set before initialize runs, so an override of initialize can already read it.
   */
  public CtpTemplateRecent(Long _id) {
    this.setId(_id);
    initialize();
  }

  protected void initialize() {}

public Long getMemberId () {
return _memberId;
}

public Integer getUseType() {
	return _useType;
}

public void setUseType(Integer useType) {
	this._useType = useType;
}

public void setMemberId (Long v) {
this._memberId = v;
}

public Integer getType () {
return _type;
}

public void setType (Integer v) {
this._type = v;
}

public Long getTempleteId () {
return _templeteId;
}

public void setTempleteId (Long v) {
this._templeteId = v;
}

public java.util.Date getCallDate () {
return _callDate;
}

public void setCallDate (java.util.Date v) {
this._callDate = v;
}

}
