/*
 * Declares the service that links PC form designs with phone views. Its methods read
 * phone-specific parameters, convert design data to and from FormBean and FormViewBean results,
 * remove a PC-to-phone link, gather quick-board form information and save a quick-made form. The
 * constants are key strings and script function names, kept as plain string values.
 */
package com.rentedex.ctp.form.modules.engin.field;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormViewBean;

import java.util.List;
import java.util.Map;

/**
 * Fields declared in an interface are implicitly public static final, so each constant here is a
 * compile-time constant available to all implementers and callers.
 */
public interface FormFieldDesignManager4PhoneForm {

    public static final String SUB_TABLE_INPUT_TYPE = "detailform";
    /**
     * Both view-name constants hold the same string, so the PC key and the phone key cannot be
     * told apart by value.
     */
    public static final String PHONE_VIEW_NAME_PC = "PHONE_VIEW_NAME";
    public static final String PHONE_VIEW_NAME_PHONE = "PHONE_VIEW_NAME";

    /**
     * 表单参数
     */
    public static final String PARAM_DATA = "data";
    public static final String PARAM_HTML = "html";
    public static final String PARAM_VIEW_ID = "viewId";
    public static final String PARAM_RIGHT_ID = "rightId";
    public static final String PARAM_FORM_ID = "formId";
    /**
     * Unlike the other parameter constants, these two hold a fixed key string and a name prefix
     * rather than parameter names.
     */
    public static final String PARAM_MASTER_TABLE_KEY = "formmain_0";
    public static final String PARAM_NEW_FIELD_PRE = "update_";

    /**
     * 表单设计参数
     */
    public static final String PARAM_VALIDATE_FORM_NAME = "formNameRule";//校验表单名称合法性
    /**
     * Rule keys and function names come in pairs, with the rule key first;
     * PARAM_CANCEL_FUNCTION_NAME_FUNCTION holds cancelFunction, the same value as
     * PARAM_BUTTON_CLICK_FUNCTION_CANCEL below.
     */
    public static final String PARAM_VALIDATE_FORM_NAME_FUNCTION = "validateFormName";
    public static final String PARAM_VALIDATE_FIELD_NAME = "fieldTitleRule";//校验字段合法性
    public static final String PARAM_VALIDATE_FIELD_NAME_FUNCTION = "validateFieldName";
    public static final String PARAM_CANCEL_FUNCTION_NAME = "cancelRule";//撤销函数的函数名
    public static final String PARAM_CANCEL_FUNCTION_NAME_FUNCTION = "cancelFunction";

    /**
     * 按钮相关事件方法名
     */
    public static final String PARAM_BUTTON_CLICK_FUNCTION_SAVE = "saveFunction";//保存
    /**
     * Shares its value with PARAM_CANCEL_FUNCTION_NAME_FUNCTION, so a lookup by this string cannot
     * tell the two apart.
     */
    public static final String PARAM_BUTTON_CLICK_FUNCTION_CANCEL = "cancelFunction";//撤销
    public static final String PARAM_BUTTON_CLICK_FUNCTION_NEXT = "nextFunction";//具体操作
    public static final String PARAM_BUTTON_CLICK_FUNCTION_DELETE = "deleteFunction";//删除
    public static final String PARAM_BUTTON_CLICK_FUNCTION_FAST = "fastMakingFunction";//快速表单制作


    /**
     * 获取手机表单特有的参数
     * @param params
     * @return
     */
    Map<String, Object> getParam4PhoneView(Map<String, Object> params);

    /**
     * 将表单PC版xml数据转换成formBean
     * @param params
     * @return
     * @throws CloneNotSupportedException
     * @throws BusinessException
     */
    Map<String, Object> convertDesign2FormBean(Map<String, Object> params) throws CloneNotSupportedException, BusinessException;

    /**
     * 将表单PC版xml数据转换成formViewBean
     * @param params
     * @return
     */
    Map<String, Object> convertDesign2FormViewBean(Map<String, Object> params);

    /**
     * 将formViewBean数据转换成设计态所需的xml文件
     * @param formId
     * @param viewId
     * @return
     */
    Map<String, Object> convertFormViewBean2Design(Long formId, Long viewId);


    /**
     * 删除PC表单和手机表单的关联
     * @param formId
     * @param viewId
     * @return
     */
    Map<String, Object> deletePhoneView4PCForm(Long formId, Long viewId);

    /**
     * 获取表单信息信息
     * @param validateFormName
     * @param validateFieldName
     * @param cancelFunction
     * @return
     */
    Map<String, Object> getFastBoradForOtherInfo(String validateFormName, String validateFieldName, String cancelFunction, String popUrl,boolean showCondition);

    /**
     * 快速表单制作保存方法
     * @param fastBoradFormBean
     * @param fastBoradFormViewBean
     * @param fastBoradFieldBeans
     */
    void saveFastMaking(FormBean fastBoradFormBean, FormViewBean fastBoradFormViewBean, List<Map<String, Object>> fastBoradFieldBeans, String fastMakingMobileFormNameExtend, String fastMakingMobileFormDBTableNameExtend) throws BusinessException;
}
