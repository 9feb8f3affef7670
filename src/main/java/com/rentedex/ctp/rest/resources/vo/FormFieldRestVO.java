/*
 * Exposes a form field's definition to the REST layer, copied from a FormFieldBean, and classifies
 * the field from that data. A field counts as master when its owning table name contains the
 * master suffix. It counts as constant when its name is a master-table key or it is a relation
 * field, and as sub when it is neither. It counts as calculated when its condition list has
 * entries. Maximum length is parsed from the stored length string, optionally divided by three.
 */
package com.rentedex.ctp.rest.resources.vo;

import com.rentedex.ctp.form.bean.FormConditionActionBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFieldExtendBean;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class FormFieldRestVO extends FormBaseRestVO {
    /* 字段名称 */
    private String name;

    /* 字段显示名称 */
    private String display;

    /* 字段数据类型*/
    private String fieldType;

    /* 长度 */
    private String fieldLength;

    /* 小数位 */
    private String digitNum;

    /* 是否唯一 */
    private boolean isUnique = Boolean.FALSE;

    /* 所在表名 */
    private String ownerTableName;

    /* 组件类型 */
    private String inputType;

    /* 组件类型枚举 */
    private FormFieldComBean.FormFieldComEnum inputTypeEnum;

    //所用枚举/匹配数据的ID
    private long enumId = 0;

    //枚举层级
    private int enumLevel = 0;

    //是否最终层级
    private boolean isFinalChild = Boolean.FALSE;

    //上级枚举
    private String enumParent;

    //字段格式
    private String formatType;

    //所用枚举/匹配数据的ID
    private long formatEnumId = 0;

    //枚举层级配置
    private int formatEnumLevel = 0;

    //是否是最终层级配置
    private boolean formatEnumIsFinalChild = false;

    //图片字段枚举显示类型
    private String imageEnumFormat = "disname";

    /** 表单关联配置信息 */
    private FormRelation formRelation;
    /** 扩展bean */
    private FormFieldExtendBean formFieldExtend;

    /**小数位样式*/
    private String fieldStyle = "";

    /**条形码样式*/
    private String barcodeAttr = "";

    /**标识是否是序号字段*/
    private boolean isSn = false;

    /**
     * Starts empty, so isCalcField is false until conditions are added; the bean constructor does
     * not fill it.
     */
    private List<FormConditionActionBean> formConditionList = new ArrayList<FormConditionActionBean>();

    /**
     * Both flags default to false and are overwritten by the bean constructor.
     */
    private boolean inCalculate = Boolean.FALSE;
    private boolean inCondition = Boolean.FALSE;

    /**
     * Null until setValues is called; no constructor sets it.
     */
    private Object[] values;

    private String fieldAuth;

    /**
     * Not copied from the bean; it stays false unless setNotNull is called.
     */
    private boolean isNotNull;

    public FormFieldRestVO() {

    }
    /**
     * Copies 21 properties from the bean. The bean's values overwrite the defaults for
     * imageEnumFormat, fieldStyle and barcodeAttr, even when those values are null. isUnique,
     * inputTypeEnum, formFieldExtend, isSn, the condition list, values, fieldAuth and isNotNull
     * keep their defaults.
     */
    public FormFieldRestVO(FormFieldBean fieldBean) {
        this.setName(fieldBean.getName());
        this.setDisplay(fieldBean.getDisplay());
        this.setFieldType(fieldBean.getFieldType());
        this.setFieldLength(fieldBean.getFieldLength());
        this.setDigitNum(fieldBean.getDigitNum());
        this.setFormatType(fieldBean.getFormatType());
        this.setInputType(fieldBean.getInputType());
        this.setInCalculate(fieldBean.isInCalculate());
        this.setInCondition(fieldBean.isInCondition());
        this.setOwnerTableName(fieldBean.getOwnerTableName());
        this.setEnumId(fieldBean.getEnumId());
        this.setEnumLevel(fieldBean.getEnumLevel());
        this.setIsFinalChild(fieldBean.getIsFinalChild());
        this.setEnumParent(fieldBean.getEnumParent());
        this.setFormatEnumId(fieldBean.getFormatEnumId());
        this.setFormatEnumLevel(fieldBean.getFormatEnumLevel());
        this.setFormatEnumIsFinalChild(fieldBean.isFormatEnumIsFinalChild());
        this.setImageEnumFormat(fieldBean.getImageEnumFormat());
        this.setFormRelation(fieldBean.getFormRelation());
        this.setFieldStyle(fieldBean.getFieldStyle());
        this.setBarcodeAttr(fieldBean.getBarcodeAttr());
    }

    /**
     * Static factory; gives the same result as calling the bean constructor directly.
     */
    public static FormFieldRestVO valueOf(FormFieldBean fieldBean) {
        return new FormFieldRestVO(fieldBean);
    }
    /**
     * 判断字段是否属于主体表
     */
    public final boolean isMasterField() {
        // A null table name gives false. Otherwise only the table name is lowercased, and the
        // master suffix is searched for anywhere in it, not only at the end.
        boolean rv = false;
        if(null != ownerTableName){
            rv = 	ownerTableName.toLowerCase().indexOf(Enums.TableType.MASTER.getTableSufName()) > -1;
        }
        return rv;
    }

    /**
     * Anything that is neither constant nor master counts as sub, so a field with a null owner
     * table and a non-constant name lands here.
     */
    public boolean isSubField(){
        return ! (isConstantField() || isMasterField());
    }

    /**
     * 判断字段是否表单常量字段，包括关联业务表单字段
     */
    public boolean isConstantField(){
        // The name must be non-null, because trim() is called before the overload's null check.
        // Trimming lets a name with surrounding spaces still match a master-table key.
        String tempName = name.trim();
        return isConstantField(tempName);
    }

    /**
     * 字段是否为常量字段
     */
    public boolean isConstantField(String fieldName){
        boolean returnValue = false;
        // A null name or a master-table key makes the field constant. isRelationField also makes
        // it constant, but it tests this field's own name and display, not the fieldName argument.
        if(fieldName == null || Enums.MasterTableField.getKeysString().contains(fieldName)
                || isRelationField()){
            returnValue = true;
        }

        return returnValue;
    }

    /**
     * 判断字段是否是计算字段
     */
    public boolean isCalcField() {
        // True when the condition list has entries, as judged by Strings.isNotEmpty.
        return Strings.isNotEmpty(this.getFormConditionList());
    }

    /**
     * 判断字段是否为关联业务表单字段
     */
    public boolean isRelationField(){
        // Requires display to equal the empty string exactly, so a null display is not a relation
        // field. For example, display "" with a name containing "formmain" gives true.
        if("".equals(display) && name.indexOf("formmain") >= 0){
            return true;
        }
        else{
            return false;
        }
    }

    public int getMaxLength() {
        return getMaxLength(false);
    }

    /**
     * A null or empty length gives 0, and a non-numeric length makes parseInt throw. With
     * needFormat, integer division applies: a length of "100" yields 33, and "2" yields 0.
     */
    public int getMaxLength(boolean needFormat) {
        if (getFieldLength() == null || "".equals(getFieldLength())) {
            return 0;
        }
        if (needFormat) {
            return Integer.parseInt(getFieldLength()) / 3;
        } else {
            return Integer.parseInt(getFieldLength());
        }
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldLength() {
        return fieldLength;
    }

    public void setFieldLength(String fieldLength) {
        this.fieldLength = fieldLength;
    }

    public String getDigitNum() {
        return digitNum;
    }

    public void setDigitNum(String digitNum) {
        this.digitNum = digitNum;
    }

    public boolean isUnique() {
        return isUnique;
    }

    public void setIsUnique(boolean isUnique) {
        this.isUnique = isUnique;
    }

    public String getOwnerTableName() {
        return ownerTableName;
    }

    public void setOwnerTableName(String ownerTableName) {
        this.ownerTableName = ownerTableName;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public FormFieldComBean.FormFieldComEnum getInputTypeEnum() {
        return inputTypeEnum;
    }

    public void setInputTypeEnum(FormFieldComBean.FormFieldComEnum inputTypeEnum) {
        this.inputTypeEnum = inputTypeEnum;
    }

    public long getEnumId() {
        return enumId;
    }

    public void setEnumId(long enumId) {
        this.enumId = enumId;
    }

    public int getEnumLevel() {
        return enumLevel;
    }

    public void setEnumLevel(int enumLevel) {
        this.enumLevel = enumLevel;
    }

    public boolean isFinalChild() {
        return isFinalChild;
    }

    public void setIsFinalChild(boolean finalChild) {
        isFinalChild = finalChild;
    }

    public String getEnumParent() {
        return enumParent;
    }

    public void setEnumParent(String enumParent) {
        this.enumParent = enumParent;
    }

    public String getFormatType() {
        return formatType;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public long getFormatEnumId() {
        return formatEnumId;
    }

    public void setFormatEnumId(long formatEnumId) {
        this.formatEnumId = formatEnumId;
    }

    public int getFormatEnumLevel() {
        return formatEnumLevel;
    }

    public void setFormatEnumLevel(int formatEnumLevel) {
        this.formatEnumLevel = formatEnumLevel;
    }

    public boolean isFormatEnumIsFinalChild() {
        return formatEnumIsFinalChild;
    }

    public void setFormatEnumIsFinalChild(boolean formatEnumIsFinalChild) {
        this.formatEnumIsFinalChild = formatEnumIsFinalChild;
    }

    public String getImageEnumFormat() {
        return imageEnumFormat;
    }

    public void setImageEnumFormat(String imageEnumFormat) {
        this.imageEnumFormat = imageEnumFormat;
    }

    public FormRelation getFormRelation() {
        return formRelation;
    }

    public void setFormRelation(FormRelation formRelation) {
        this.formRelation = formRelation;
    }

    public FormFieldExtendBean getFormFieldExtend() {
        return formFieldExtend;
    }

    public void setFormFieldExtend(FormFieldExtendBean formFieldExtend) {
        this.formFieldExtend = formFieldExtend;
    }

    public String getFieldStyle() {
        return fieldStyle;
    }

    public void setFieldStyle(String fieldStyle) {
        this.fieldStyle = fieldStyle;
    }

    public String getBarcodeAttr() {
        return barcodeAttr;
    }

    public void setBarcodeAttr(String barcodeAttr) {
        this.barcodeAttr = barcodeAttr;
    }

    public boolean isSn() {
        return isSn;
    }

    public void setIsSn(boolean sn) {
        isSn = sn;
    }

    public Object[] getValues() {
        return values;
    }

    public void setValues(Object[] values) {
        this.values = values;
    }

    public List<FormConditionActionBean> getFormConditionList() {
        return formConditionList;
    }

    public void setFormConditionList(List<FormConditionActionBean> formConditionList) {
        this.formConditionList = formConditionList;
    }

    public boolean isInCondition() {
        return inCondition;
    }

    public void setInCondition(boolean inCondition) {
        this.inCondition = inCondition;
    }

    public boolean isInCalculate() {
        return inCalculate;
    }

    public void setInCalculate(boolean inCalculate) {
        this.inCalculate = inCalculate;
    }

    public String getFieldAuth() {
        return fieldAuth;
    }

    public void setFieldAuth(String fieldAuth) {
        this.fieldAuth = fieldAuth;
    }

    public boolean isNotNull() {
        return isNotNull;
    }

    public void setNotNull(boolean notNull) {
        isNotNull = notNull;
    }
}
