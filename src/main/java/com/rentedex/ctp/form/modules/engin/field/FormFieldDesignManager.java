package com.rentedex.ctp.form.modules.engin.field;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.vo.FieldInfoChangeParamVO;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Design-time operations on form fields and form base info: saving, validation, relation forms,
 * enum binding and formula cycle checks. Several methods are overloads that differ only by an
 * extra context argument such as a form bean, a form id, a field id or createNewForm.
 */
public interface FormFieldDesignManager {
    /**
     * 根据内容进行字段管理
     *
     * @param params
     * @throws BusinessException
     */
    void updateMappingChange(Map<String, String> params) throws BusinessException;

    /**
     * 保存表单字段的基本信息
     *
     * @param params 基本信息
     * @throws BusinessException
     */
    void saveBaseInfo(Map<String, String> params) throws BusinessException;

    /**
     * 保存表单字段的基本信息
     *
     * @param params 基本信息
     * @param createNewForm
     * @throws BusinessException
     */
    void saveBaseInfo(Map<String, String> params, boolean createNewForm) throws BusinessException;

    /**
     * 检查表单名称是否有错
     *
     * @return
     * @throws BusinessException
     */
    String validateFormName(String formName) throws BusinessException;

    /**
     * 检查表单名称是否有错
     *
     * @return
     * @throws BusinessException
     */
    @AjaxAccess
    String validateFormNameRepeat(String formName, String formId) throws BusinessException;

    /**
     * 检查表单名称是否有错
     *
     * @return
     * @throws BusinessException
     */
    String validateFormName(String formName, FormBean formBean) throws BusinessException;

    /**
     * 验证表单基本信息的正确性
     *
     * @param params
     * @return
     * @throws BusinessException
     */
    String validateFormBaseInfo(Map<String, String> params) throws BusinessException;

    /**
     * 验证表单数据是否正确
     *
     * @param bean
     * @return
     * @throws BusinessException
     */
    String validateFormFieldData(FieldInfoChangeParamVO bean) throws BusinessException;

    /**
     * 验证并保存表单字段信息
     *
     * @param params
     * @return
     * @throws BusinessException
     */
    Map<String, Object> validateFormFieldBaseInfo(Map<String, String> params) throws BusinessException;

    /**
     * 重置查询类型
     *
     * @param params
     * @throws BusinessException
     */
    @AjaxAccess
    void resetSearchFieldType(Map<String, String> params) throws BusinessException;

    /**
     * 判断是否已经跟流程关联
     *
     * @param enumId
     * @return
     * @throws BusinessException
     */
    boolean orgFieldIsInWorkFlow(String enumId) throws BusinessException;

    String fieldHasSetAuthValue(String fieldName) throws BusinessException;

    List<Map<String, String>> getRelationFormField(Long formId) throws BusinessException;

    /**
     * 验证表单联动配置
     *
     * @param formBean
     * @param fieldName
     * @param fieldData
     * @return
     * @throws BusinessException
     */
    String validateFormTriggerSet(FormBean formBean, String fieldName, String fieldData) throws BusinessException;

    /**
     * 验证表单设计的格式
     *
     * @return
     * @throws BusinessException
     */
    String validateFormContent() throws BusinessException;

    /**
     * 获取为主表字段，提供唯一性验证的配置元素
     *
     * @param formId
     * @return
     * @throws BusinessException
     */
    Map<String, List<Map<String, String>>> getRelationUniqueField(Long formId) throws BusinessException;

    /**
     * 获取为主表字段，提供唯一性验证的配置元素
     *
     * @param formId
     * @param fieldId
     * @return
     * @throws BusinessException
     */
    Map<String, List<Map<String, String>>> getRelationUniqueField(Long formId, Long fieldId) throws BusinessException;

    /**
     * 关联其它表单列表
     *
     * @param fi
     * @param params
     * @return
     */
    FlipInfo relationFormList(FlipInfo fi, Map<String, Object> params) throws BusinessException;

    /**
     * 关联表单保存
     *
     * @return
     */
    Map<String, Object> otherFormSave(Map<String, String> params, Map<String, String> paramsObj) throws BusinessException;

    /**
     * 关联表单数据保存
     *
     * @param reMap
     */
    void saveOrUpdateRelationForm(Map<String, Object> reMap) throws BusinessException;

    /**
     * 字段本身的相关修改
     *
     * @param param
     * @throws BusinessException
     */
    void updateFormFieldChange(Map<String, String> param) throws BusinessException;

    /**
     * 字段枚举数据绑定
     *
     * @param name
     * @param bindEnumId
     * @param isUseType
     * @param attrType
     * @param userChoseField
     * @throws BusinessException
     */
    void updateFormFieldBindEnum(String name, long bindEnumId, boolean isUseType, int attrType, String userChoseField) throws BusinessException;

    /**
     * 修改表单的名称
     *
     * @param name
     * @throws BusinessException
     */
    void updateFormName(String name) throws BusinessException;

    /**
     * 验证表单是否有数据
     *
     * @param formBean
     * @return
     * @throws BusinessException
     */
    boolean isHasFormData(FormBean formBean) throws BusinessException;

    /**
     * 验证表是否存在数据
     *
     * @param tableName
     * @return
     * @throws BusinessException
     */
    boolean isHasData(String tableName) throws BusinessException, SQLException;

    // 获取文本长度限制
    int getTextLimit();

    /**
     * 获取字段要显示（用于下拉框）的控件类型
     *
     * @param fieldType
     * @param inputType
     * @return
     */
    List<String> getFinalInputType(String fieldType, String inputType) throws BusinessException;

    /**
     * 截取公式中流水号编码
     *
     * @param formula
     * @return
     * @throws BusinessException
     */
    String getSerialNumberIds4Formula(String formula) throws BusinessException;

    /**
     * 根据关联表单ID，获取所有实时获取数据的控件，以供页面取值使用
     *
     * @param formId
     * @return control value
     */
    String getAllRefInputOptions(String formId) throws BusinessException;

    /**
     * 获取所有关联表单验证规则需要的数据
     *
     * @return control value
     */
    Map<String, String> getAllFieldRefInputOptions() throws BusinessException;

    /**
     * 获取编辑页面基本信息回显内容
     *
     * @return
     */
    String getBaseInfoHtml() throws BusinessException;

    /**
     * 设置汇聚的表单，从缓存中获取对应名称
     *
     * @param formBean
     * @param fieldList
     * @throws BusinessException
     */
    void getCollectRefInputNames(FormBean formBean, List<FormFieldBean> fieldList) throws BusinessException;

    /**
     * 设置基础模板信息
     *
     * @param baseTemplateId
     * @param baseTemplateName
     * @param formId
     */
    void setTemplateInfo(Long baseTemplateId, String baseTemplateName, Long formId) throws BusinessException;

    // 移除基础模板信息
    void removeTemplateInfo() throws BusinessException;

    /**
     * 验证是否有设置手机表配置，如果有则不能选
     *
     * @param fieldId
     * @return
     * @throws BusinessException
     */
    @AjaxAccess
    boolean validatePhoneConfig4Bind(String fieldId) throws BusinessException;

    /**
     * 验证每个关联表单是否有模板
     *
     * @param formId
     * @return havRed
     */
    @AjaxAccess
    boolean validateRealtionFormHasRedTemplete(String formId) throws BusinessException;

    @AjaxAccess
    void freshEachFieldFormRelation(String tableName) throws BusinessException;

    /**
     * 根据关联表获取的项目类型
     *
     * @param tableName
     * @return
     * @throws BusinessException
     */
    Map<String, String> getGovDocFieldType(String tableName) throws BusinessException;

    /**
     * 验证表单字段数据
     *
     * @param params
     * @return
     * @throws BusinessException
     */
    String validateFormFieldData2(Map<String, String> params) throws BusinessException;

    /**
     * 验证整个公式集合是否存在环
     * @param formBean
     * @param createNewForm
     * @return msg
     */
    HashMap<String, Object> validateFormulaCyclic(FormBean formBean, boolean createNewForm);
}
