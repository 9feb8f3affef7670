/*
 * Plain data holder for one enumeration item: its id, the id held in refEnumId, a display string
 * and a stored value string, all nullable and set only through the setters.
 */
package com.rentedex.ctp.seeyonreport.po;

import com.rentedex.ctp.common.po.BasePO;

public class CtpEnumItemCn extends BasePO {
    private static final long serialVersionUID = 1L;
    private Long id;
    private Long refEnumId;
    private String showValue;
    private String enumValue;


    /**
     * Overrides the BasePO accessor so the id is kept in this class's own field.
     */
    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public Long getRefEnumId() {
        return refEnumId;
    }

    public void setRefEnumId(Long refEnumId) {
        this.refEnumId = refEnumId;
    }

    public String getShowValue() {
        return showValue;
    }

    public void setShowValue(String showValue) {
        this.showValue = showValue;
    }

    public String getEnumValue() {
        return enumValue;
    }

    public void setEnumValue(String enumValue) {
        this.enumValue = enumValue;
    }
}
