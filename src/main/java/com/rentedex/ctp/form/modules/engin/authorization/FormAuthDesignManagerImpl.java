package com.rentedex.ctp.form.modules.engin.authorization;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.FormulaVar;
import com.rentedex.ctp.form.util.Enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Authority design of a form: the default value choices a field offers in an authority. */
public class FormAuthDesignManagerImpl implements FormAuthDesignManager {

    /** input types whose value is made by the program, not typed: no hand-typed default */
    private static final List<FormFieldComEnum> NO_HAND_WORK = Arrays.asList(FormFieldComEnum.LINE_NUMBER,
            FormFieldComEnum.FLOWDEALOPITION, FormFieldComEnum.EDOCFLOWDEALOPITION, FormFieldComEnum.LABLE,
            FormFieldComEnum.HANDWRITE, FormFieldComEnum.PREPAREWRITE, FormFieldComEnum.OUTWRITE,
            FormFieldComEnum.BASE_MARK, FormFieldComEnum.BASE_INNER_MARK, FormFieldComEnum.BASE_SIGN_MARK,
            FormFieldComEnum.RELATIONFORM, FormFieldComEnum.RELATION, FormFieldComEnum.EXTEND_EXCHANGETASK,
            FormFieldComEnum.EXTEND_QUERYTASK);

    @Override
    public Map<String, Object> designAuthDefaultValue(FormFieldBean field) throws BusinessException {
        List<String[]> system = new ArrayList<String[]>();
        for (FormulaVar var : FormulaVar.values()) {
            if (var.isCanSetDefault() && var.getInputType().equals(field.getInputType())) {
                system.add(new String[] { var.getKey(), var.getText() });
            }
        }
        boolean handWork = !NO_HAND_WORK.contains(field.getInputTypeEnum());
        Map<String, String> disable = new HashMap<String, String>(4);
        disable.put("null", "");
        disable.put("handWork", handWork ? "" : "disabled");
        disable.put("system", system.isEmpty() ? "disabled" : "");
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("disableMap", disable);
        result.put("data_handWork", handWork ? Enums.FormAuthDefaultValueTypeEnum.HandWork.getKey() : null);
        result.put("data_system", system);
        result.put("show_system", !system.isEmpty());
        result.put("isAllDisableMap", !handWork && system.isEmpty());
        return result;
    }

    @Override
    public Map<String, Object> getAuthById4Edit(long authId) throws BusinessException {
        throw new UnsupportedOperationException("getAuthById4Edit");
    }

    @Override
    public Map<String, Object> getAuthById4HighEdit(long authId) throws BusinessException {
        throw new UnsupportedOperationException("getAuthById4HighEdit");
    }

    @Override
    public String deleteAuthByIds(List<Object> authIds, long formId) throws BusinessException {
        throw new UnsupportedOperationException("deleteAuthByIds");
    }

    @Override
    public String saveOrUpdateAuth(Map dataMap) throws BusinessException {
        throw new UnsupportedOperationException("saveOrUpdateAuth");
    }

    @Override
    public String saveOrUpdateAuth(Map dataMap, Map fieldNameMappingAliasName) throws BusinessException {
        throw new UnsupportedOperationException("saveOrUpdateAuth");
    }

    @Override
    public String checkSerialNumberLength(String selectSerialNumberFields, String formId) throws BusinessException {
        throw new UnsupportedOperationException("checkSerialNumberLength");
    }

    @Override
    public List<FormFieldBean> getFormFieldBean4Import(FormBean form, List<FormAuthViewBean> views,
            Enums.FieldAccessType accessType, List<String> fieldNames, boolean withGroup) throws BusinessException {
        throw new UnsupportedOperationException("getFormFieldBean4Import");
    }

    @Override
    public String checkUsedAuth(List<String> authId) throws BusinessException {
        throw new UnsupportedOperationException("checkUsedAuth");
    }

    @Override
    public List<FormFieldBean> getFormFieldBean4RepeatImport(FormBean form, FormAuthViewBean views, String tableName,
            List<String> fieldNames) throws BusinessException {
        throw new UnsupportedOperationException("getFormFieldBean4RepeatImport");
    }

    @Override
    public Map<String, List<String[]>> customSelectDefaultValue(FormFieldComBean.FormFieldComEnum em, Integer sectionId)
            throws BusinessException {
        throw new UnsupportedOperationException("customSelectDefaultValue");
    }
}
