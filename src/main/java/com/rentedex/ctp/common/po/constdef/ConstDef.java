/*
 * Serializable record of one named constant: its key, its definition, its value, a description and
 * a usage type. It carries its own Long id rather than inheriting one. All six fields are plain
 * getter/setter properties, and toString prints every one of them.
 */
package com.rentedex.ctp.common.po.constdef;

import java.io.Serializable;

public class ConstDef implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id; // 主键

    private String constKey; // 常量key

    private String constDefine; // 常量定义

    private String constValue; // 常量值

    private String constDescription; // 常量描述

    private String constType; // 常量用途（非常量分类）

    public ConstDef() {

    }

    /**
     * Fills four of the fields. It leaves id and constValue null, so those two must be set
     * afterwards through their setters.
     */
    public ConstDef(String constKey, String constDefine, String constDescription, String constType) {
        this.constKey = constKey;
        this.constDefine = constDefine;
        this.constDescription = constDescription;
        this.constType = constType;
    }

    @Override
    public String toString() {
        return "ConstDef [id=" + id + ", constKey=" + constKey + ", constDefine=" + constDefine + ", constValue="
                + constValue + ", constDescription=" + constDescription + ", constType=" + constType + "]";
    }

    public String getConstType() {
        return constType;
    }

    public void setConstType(String constType) {
        this.constType = constType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getConstKey() {
        return constKey;
    }

    public void setConstKey(String constKey) {
        this.constKey = constKey;
    }

    public String getConstDefine() {
        return constDefine;
    }

    public void setConstDefine(String constDefine) {
        this.constDefine = constDefine;
    }

    public String getConstValue() {
        return constValue;
    }

    public void setConstValue(String constValue) {
        this.constValue = constValue;
    }

    public String getConstDescription() {
        return constDescription;
    }

    public void setConstDescription(String constDescription) {
        this.constDescription = constDescription;
    }
}
