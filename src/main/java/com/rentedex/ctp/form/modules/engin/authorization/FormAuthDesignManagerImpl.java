package com.rentedex.ctp.form.modules.engin.authorization;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.modules.engin.formula.CustomSelectEnums.SystemVar4CustomSelect;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import org.apache.commons.lang.math.NumberUtils;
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
        return saveOrUpdateAuth(dataMap, null);
    }

    @Override
    public String saveOrUpdateAuth(Map dataMap, Map fieldNameMappingAliasName) throws BusinessException {
        // dataMap: the authority (id, blank for a new one; viewId or formViewId; name; type) and, under each
        // field's name (or its alias from fieldNameMappingAliasName), the access key or a map of access,
        // isNotNull, defaultValueType, defaultValue; under a sub-table's name a map of allowAdd, allowDelete.
        // The authority goes into the editing form's view; "" when saved, else the reason for the page.
        FormBean fb = ((com.rentedex.ctp.form.service.FormManager) AppContext.getBean("formManager")).getEditingForm();
        Object viewKey = dataMap.get("viewId") != null ? dataMap.get("viewId") : dataMap.get("formViewId");
        FormViewBean view = fb == null || viewKey == null ? null : fb.getFormView(NumberUtils.toLong(viewKey.toString()));
        if (view == null) {
            return "view not found: " + viewKey;
        }
        String name = dataMap.get("name") == null ? "" : dataMap.get("name").toString().trim();
        if (Strings.isBlank(name)) {
            return "name is empty";
        }
        long id = dataMap.get("id") == null ? 0L : NumberUtils.toLong(dataMap.get("id").toString());
        FormAuthViewBean auth = null;
        for (FormAuthViewBean op : view.getOperations()) {
            if (op.getId() != null && op.getId().longValue() == id) {
                auth = op;
            } else if (name.equals(op.getName())) {
                return "name exists: " + name;
            }
        }
        if (auth == null) {
            auth = new FormAuthViewBean();
            auth.setId(id == 0L ? UUIDLong.longUUID() : id);
            view.getOperations().add(auth);
        }
        auth.setFormViewId(view.getId());
        auth.setName(name);
        if (dataMap.get("type") != null) {
            auth.setType(dataMap.get("type").toString());
        }
        if (Enums.FormAuthorizationType.getEnumByKey(auth.getType()) == null) {
            return "type unknown: " + auth.getType();
        }
        for (FormFieldBean field : fb.getAllFieldBeans()) {
            Object value = dataMap.get(aliasOf(field.getName(), fieldNameMappingAliasName));
            if (value != null) {
                auth.addFormAuthorizationField(field.getName(), fieldAuth(field, value));
            }
        }
        for (FormTableBean table : fb.getTableList()) {
            Object value = dataMap.get(aliasOf(table.getTableName(), fieldNameMappingAliasName));
            if (!table.isMainTable() && value instanceof Map) {
                Map m = (Map) value;
                auth.addFormAuthorizationTable("my:" + table.getDisplay(), "true".equals(String.valueOf(m.get("allowAdd"))),
                        "true".equals(String.valueOf(m.get("allowDelete"))));
            }
        }
        // fields and sub-tables the page left out take the default authority
        auth.setDefaultAuth(fb);
        return "";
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
        // "data_system": the system values a field of input type em may take as default; a text field takes
        // every text value (callers drop the ID ones), other fields those of their own input type
        List<String[]> system = new ArrayList<String[]>();
        if (em != null) {
            boolean text = em == FormFieldComEnum.TEXT || em == FormFieldComEnum.TEXTAREA || em == FormFieldComEnum.LABLE;
            for (FormulaVar var : FormulaVar.values()) {
                if (em.getKey().equals(var.getInputType())
                        || (text && Enums.FieldType.VARCHAR.getKey().equals(var.getFieldType()))) {
                    system.add(new String[] { var.getKey(), var.getText() });
                }
            }
            for (SystemVar4CustomSelect var : SystemVar4CustomSelect.values()) {
                if (em.getKey().equals(var.getInputType())) {
                    system.add(new String[] { var.getKey(), var.getText() });
                }
            }
        }
        Map<String, List<String[]>> result = new HashMap<String, List<String[]>>();
        result.put("data_system", system);
        return result;
    }

    /** The key a field or table stands under in the page's data. */
    private static Object aliasOf(String name, Map fieldNameMappingAliasName) {
        Object alias = fieldNameMappingAliasName == null ? null : fieldNameMappingAliasName.get(name);
        return alias == null ? name : alias;
    }

    /** A field's authority from the page's value: the access key alone, or a map of its settings. */
    private static FormAuthViewFieldBean fieldAuth(FormFieldBean field, Object value) {
        FormAuthViewFieldBean fieldAuth = new FormAuthViewFieldBean(field, null);
        Map m = value instanceof Map ? (Map) value : null;
        Object access = m == null ? value : m.get("access");
        if (access != null && Strings.isNotBlank(access.toString())) {
            fieldAuth.setAccess(access.toString());
        }
        if (m != null) {
            fieldAuth.setIsNotNull(NumberUtils.toInt(String.valueOf(m.get("isNotNull")), 0));
            if (m.get("defaultValueType") != null) {
                fieldAuth.setDefaultValueType(m.get("defaultValueType").toString());
            }
            if (m.get("defaultValue") != null) {
                fieldAuth.setDefaultValue(m.get("defaultValue").toString());
            }
        }
        return fieldAuth;
    }
}
