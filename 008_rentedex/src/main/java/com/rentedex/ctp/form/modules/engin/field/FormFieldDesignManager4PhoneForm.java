/*
 * Declares the operations that turn PC form designs into phone-ready data, plus the String
 * constants callers and implementations share for parameter keys, rule names and script function
 * names. Three operations take a String-keyed map, the other two take Long ids, and every one
 * returns a map. Only convertDesign2FormBean declares checked exceptions.
 */
package com.rentedex.ctp.form.modules.engin.field;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Map;

/**
 * <p>Title       : 用于PC设计转化成适合手机展现的数据结构</p>
 */
public interface FormFieldDesignManager4PhoneForm {
    //从明细表读入的手机列表
    String SUB_TABLE_INPUT_TYPE = "detailform";
    //视图类型名
    String PHONE_VIEW_NAME_PC = "PHONE_VIEW_NAME";
    /**
     * Holds the same string as PHONE_VIEW_NAME_PC, so the two cannot be told apart by value.
     */
    String PHONE_VIEW_NAME_PHONE = "PHONE_VIEW_NAME";
    //交互参数名
    String PARAM_DATA = "data";
    String PARAM_HTML = "html";
    //当前编辑的视图ID
    String PARAM_VIEW_ID = "viewId";
    String PARAM_RIGHT_ID = "rightId";
    //当前编辑的表单ID
    String PARAM_FORM_ID = "formId";
    //默认的主表表名
    String PARAM_MASTER_TABLE_KEY = "formmain_0";
    //新添加的组件的ID指定义开头
    String PARAM_NEW_FIELD_PRE = "update_";
    //表单名称验证规则名
    String PARAM_VALIDATE_FORM_NAME = "formNameRule";
    String PARAM_VALIDATE_FORM_NAME_FUNCTION = "validateFormName";
    //字段项名称验证规则名
    String PARAM_VALIDATE_FIELD_NAME = "fieldTitleRule";
    String PARAM_VALIDATE_FIELD_NAME_FUNCTION = "validateFieldName";
    //取消按钮点击的验证
    String PARAM_CANCEL_FUNCTION_NAME = "cancelRule";
    String PARAM_CANCEL_FUNCTION_NAME_FUNCTION = "cancelFunction";
    //点击按钮的事件响应函数的变量名常量
    String PARAM_BUTTON_CLICK_FUNCTION_SAVE = "saveFunction";
    /**
     * Equal to PARAM_CANCEL_FUNCTION_NAME_FUNCTION, so both constants name one and the same
     * function.
     */
    String PARAM_BUTTON_CLICK_FUNCTION_CANCEL = "cancelFunction";
    String PARAM_BUTTON_CLICK_FUNCTION_NEXT = "nextFunction";
    String PARAM_BUTTON_CLICK_FUNCTION_DELETE = "deleteFunction";


    /**
     * 处理按钮事件的方法
     */
    Map<String, Object> getParam4PhoneView(Map<String, Object> param);

    /**
     * 将设计数据转化成表单BEAN
     */
    Map<String, Object> convertDesign2FormBean(Map<String, Object> param) throws CloneNotSupportedException, BusinessException;


    Map<String, Object> convertDesign2FormViewBean(Map<String, Object> param);

    /**
     * Takes viewId before formId, the reverse of deletePhoneView4PCForm, so the two Long arguments
     * are easy to swap by mistake.
     */
    Map<String, Object> convertFormViewBean2Design(Long viewId, Long formId);

    Map<String, Object> deletePhoneView4PCForm(Long formId, Long viewId);
}
