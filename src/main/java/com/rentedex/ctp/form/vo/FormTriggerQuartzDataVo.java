/*
 * Carries the data a form trigger needs: module type, master record id, form id, operator id,
 * locale, modified field names and whether it fired automatically. Instances are Serializable.
 * equals and hashCode consider only masterId, so two objects for the same master record count as
 * one in hash sets or as map keys, whatever their other fields.
 */
package com.rentedex.ctp.form.vo;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * 触发器数据装载实体
 */
public class FormTriggerQuartzDataVo implements Serializable {

    // 模块类型
    private int moduleType;

    // 主数据id
    private Long masterId;

    // 表单id
    private Long formId;

    private String rightStr;
    // 操作人员id
    private Long memberId;
    // 区域语言
    private Locale locale;

    // 修改过的字段
    private List<String> modifiedFields;

    //是否自动触发
    private boolean isAuto;

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public Long getMasterId() {
        return masterId;
    }

    public void setMasterId(Long masterId) {
        this.masterId = masterId;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public String getRightStr() {
        return rightStr;
    }

    public void setRightStr(String rightStr) {
        this.rightStr = rightStr;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public List<String> getModifiedFields() {
        return modifiedFields;
    }

    public void setModifiedFields(List<String> modifiedFields) {
        this.modifiedFields = modifiedFields;
    }


    public boolean isAuto() {
        return isAuto;
    }

    /**
     * Named setAuto so the bean property is auto, matching isAuto().
     */
    public void setAuto(boolean auto) {
        isAuto = auto;
    }

    /*+++++++以下是重写方法+++++++*/
    @Override
    public boolean equals(Object other) {
        if(other == null) {
            return false;
        }

        if(this == other) {
            return true;
        }

        // Only masterId is compared, so objects that differ in form, member or fields are equal;
        // this side's masterId must be non-null or the call throws NullPointerException, while a
        // null on the other side gives false.
        if(other instanceof FormTriggerQuartzDataVo) {
            FormTriggerQuartzDataVo another =(FormTriggerQuartzDataVo)other;
            return this.getMasterId().equals(another.getMasterId());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only masterId. For masterId 7 the string is
        // "com.rentedex.ctp.form.vo.FormTriggerQuartzDataVo:7". A null masterId throws.
        String hashStr = getClass().getName()+":"+getMasterId().hashCode();
        return  hashStr.hashCode();
    }

}
