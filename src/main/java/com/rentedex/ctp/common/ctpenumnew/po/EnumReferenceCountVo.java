/*
 * Serializable value object pairing an enum id with an integer count, filled either through the
 * two-argument constructor or through the no-argument constructor and the setters.
 */
package com.rentedex.ctp.common.ctpenumnew.po;

import java.io.Serializable;

/**
 * 公共枚举被引用操作
 */

public class EnumReferenceCountVo implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -7410372154232532301L;

    private Long enumId;

    private Integer count;

    public EnumReferenceCountVo(Long enumId, Integer count) {
        this.enumId = enumId;
        this.count = count;
    }

    public EnumReferenceCountVo() {
    }

    public Long getEnumId() {
        return enumId;
    }

    public void setEnumId(Long enumId) {
        this.enumId = enumId;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
