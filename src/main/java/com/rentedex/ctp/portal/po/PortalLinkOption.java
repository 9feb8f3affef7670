/*
 * Holds one named parameter of a link system, with a sign, a value, a password flag, an order
 * number and the owning system's id. Every field is nullable and stored as given.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalLinkOption extends BasePO {
    /**
     * Fixed serialization version id for this class.
     */
    private static final long serialVersionUID = 1L;

    private String _paramName;
    private String _paramSign;
    private String _paramValue;
    private Boolean _password;
    /**
     * The order number is only stored; sorting by it is left to callers.
     */
    private Long _orderNum;
    private Long _linkSystemId;

    public PortalLinkOption() {
        initialize();
    }

    public PortalLinkOption(Long id) {
        this.setId(id);
        initialize();
    }

    protected void initialize() {
    }

    public String getParamName() {
        return this._paramName;
    }

    public void setParamName(String value) {
        this._paramName = value;
    }

    public String getParamSign() {
        return this._paramSign;
    }

    public void setParamSign(String value) {
        this._paramSign = value;
    }

    public String getParamValue() {
        return this._paramValue;
    }

    public void setParamValue(String value) {
        this._paramValue = value;
    }

    /**
     * Returns the same boxed field as getPassword; if the flag was never set this returns null,
     * and unboxing that into a boolean throws NullPointerException.
     */
    public Boolean isPassword() {
        return this._password;
    }

    public Boolean getPassword() {
        return this._password;
    }

    public void setPassword(Boolean value) {
        this._password = value;
    }

    public Long getOrderNum() {
        return this._orderNum;
    }

    public void setOrderNum(Long value) {
        this._orderNum = value;
    }

    public Long getLinkSystemId() {
        return this._linkSystemId;
    }

    public void setLinkSystemId(Long linkSystemId) {
        this._linkSystemId = linkSystemId;
    }

}
