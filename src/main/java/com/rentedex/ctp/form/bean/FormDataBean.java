/*
 * Holds one row of form data as a map from field name to value, keyed and normalised by the field
 * definitions of its FormTableBean. Every write goes through addFieldValue, which trims text, caps
 * multi-org selections and clamps decimals before storing the database form of the value. Each
 * write also updates any per-formula-type parameter maps already built by getFormulaMap, so
 * formula evaluation sees the current row. Construction runs initData: it assigns the id and then
 * either applies view-permission defaults (and relation or calculation refreshes) or re-normalises
 * values supplied in a map. Other methods check emptiness, drop values the user may not edit, list
 * changed fields and serialise the row to JSON.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.FormulaVar;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.Enums.FieldType;
import com.rentedex.ctp.form.util.Enums.FormType;
import com.rentedex.ctp.form.util.Enums.MasterTableField;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.logging.Log;

public class FormDataBean extends BasePO {
    private static final long serialVersionUID = 4399356935032620911L;

	/**
	 * Shared by all instances; used to record values that were capped or failed to convert, and
	 * per-field errors during relation refresh.
	 */
	private static final Log   LOGGER     = CtpLogFactory.getLog(FormDataBean.class);

    /**
     * Field metadata for this row; it must be assigned before setId or addFieldValue runs, because
     * both look up field beans through it.
     */
    public  FormTableBean                     formTable;

    /**
     * Current row values in insertion order, including the "id" entry written by setId; the map
     * constructor replaces it with the caller's own map instance, so later writes land in that
     * map.
     */
    private Map<String, Object>               dataValue       = new LinkedHashMap<String, Object>();

    /**
     * Lazily built cache keyed by formula type such as "formulaType_number" or
     * "componentType_condition"; each inner map holds the row values converted for that type and
     * is kept current by addFieldValue and removeFieldValue.
     */
    protected Map<String, Map<String, Object>> calculateParam = new HashMap<String, Map<String, Object>>();

    public FormDataBean() {
    }
    /**
     * Hook run by initData after the id is set and before any field value is filled; the base
     * version does nothing.
     */
    protected void init(){

    }

    /**
     * formTable is assigned first because initData and setId both read it; fillNull only matters
     * when no view permission is given.
     */
    public FormDataBean(FormAuthViewBean formAuthViewBean, FormTableBean formTable, boolean... fillNull) {
        this.formTable = formTable;
        initData(formAuthViewBean, fillNull);
    }

    /**
     * Same as the two-argument form, but a sub row created as new can attach itself to the given
     * master row during initData.
     */
    public FormDataBean(FormAuthViewBean formAuthViewBean, FormTableBean formTable, FormDataMasterBean masterBean, boolean... fillNull) {
        this.formTable = formTable;
        initData(formAuthViewBean, masterBean, fillNull);
    }


    /**
     * 根据Map中数据来初始化字段数据
     *
     * @param dataValue
     * @param formTable
     */
    public FormDataBean(Map<String, Object> dataValue, FormTableBean formTable, boolean... fillNull) {
        // The caller's map becomes the row storage as is; with no view permission, initData
        // re-normalises the keys it already has, and checkData then drops keys that are neither
        // system fields nor table fields.
        this.dataValue = dataValue;
        this.formTable = formTable;
        FormAuthViewBean auth = null;
        this.initData(auth, fillNull);
        this.checkData(formTable);
    }

    public void initData(FormAuthViewBean formAuthViewBean, FormDataMasterBean masterData, boolean... fillNull) {
        // The "id" entry is turned into text with String.valueOf, so an absent entry yields
        // "null"; when StringUtil.checkNull flags the text a fresh UUID-based id is generated,
        // otherwise it is parsed as a long and non-numeric text throws NumberFormatException.
        if (StringUtil.checkNull(String.valueOf(dataValue.get("id")))) {
            this.setId(UUIDLong.longUUID());
        } else {
            this.setId(Long.parseLong(String.valueOf(dataValue.get("id"))));
        }

        this.init();

        // With a view permission, values come from view defaults; without one, the values already
        // in the map are only re-converted.
        if (formAuthViewBean != null) {
            Object obj = AppContext.getThreadContext("isNew");
            boolean isNew = false;
            // The "isNew" flag is read from the thread context, not passed in; only the text
            // "true" in any letter case marks the row as new.
            if (!StringUtil.checkNull(String.valueOf(obj)) && "true".equalsIgnoreCase(String.valueOf(obj))) {
                // 如果为新增的话，就设置系统字段自定义默认值。
                isNew = true;
                // A new sub row makes sure its master has constant field values; if the row has no
                // master yet, it adopts the given one and, when the master holds no rows for this
                // table, registers itself as that table's first row with formmainId set and sort
                // order refreshed.
                if (this instanceof FormDataSubBean) {
                    if (((FormDataSubBean) this).getMasterData() != null) {
                        ((FormDataSubBean) this).getMasterData().setConstantFieldValue();
                    } else {
                        if (null != masterData) {
                            masterData.setConstantFieldValue();
                            ((FormDataSubBean) this).setMasterData(masterData);
                            if (masterData.getSubData(((FormDataSubBean) this).getFormTable().getTableName()) == null) {
                                List<FormDataSubBean> valueList = new ArrayList<FormDataSubBean>();
                                ((FormDataSubBean) this).setFormmainId(masterData.getId());
                                valueList.add((FormDataSubBean) this);
                                masterData.addSubData(((FormDataSubBean) this).getFormTable().getTableName(), (FormDataSubBean) this);
                                masterData.refreshSort(valueList);
                            }

                        }
                    }
                } else {
                    ((FormDataMasterBean) this).setConstantFieldValue();
                }
            }
            // Stays null unless some field takes a view default; then it holds only those fields
            // whose text form actually changed.
            List<FormFieldBean> changedField = null;
            //根据权限设置字段的值
            for (FormFieldBean formFieldBean : formTable.getFields()) {
                // Constant (system) fields are skipped here; on new rows they are set through
                // setConstantFieldValue above.
                if (formFieldBean.isConstantField()) {
                    continue;
                }
                FormAuthViewFieldBean authViewField = formAuthViewBean.getFormAuthorizationField(formFieldBean.getName());
                Object defaultValue = dataValue.get(formFieldBean.getName());
                boolean isDefaultVal = false;
                // Three cases replace the stored value with the first configured view value: the
                // field is flagged to initialise from the view; the stored value is null and the
                // field has a default, a non-blank access other than design, and is not a
                // serial-number default; or it is a multi-member field defaulting to the current
                // user with edit access.
                if (null != authViewField && authViewField.getIsInitNull() == 1) {
                    String[] vstrs = authViewField.getValue();
                    if (vstrs != null && vstrs.length > 0) {
                        defaultValue = vstrs[0];
                        isDefaultVal = true;
                    }
                } else if (null != authViewField && defaultValue == null && authViewField.getDefaultValue() != null && Strings.isNotBlank(authViewField.getAccess()) && !authViewField.getAccess().equals(Enums.FieldAccessType.design.getKey()) && !authViewField.isSerialNumberDefaultValue()) {
                    String[] vstrs = authViewField.getValue();
                    if (vstrs != null && vstrs.length > 0) {
                        defaultValue = vstrs[0];
                        isDefaultVal = true;
                    }
                } else if (FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey().equals(formFieldBean.getInputType()) && null != authViewField && authViewField.getDefaultValue() != null && FormulaVar.org_currentUserId.getKey().equals(authViewField.getDefaultValue()) && Enums.FieldAccessType.edit.getKey().equals(authViewField.getAccess())) {
                    //多人员字段默认值是当前用户，重新进行了处理
                    String[] vstrs = authViewField.getValue();
                    if (vstrs != null && vstrs.length > 0) {
                        defaultValue = vstrs[0];
                        isDefaultVal = true;
                    }
                }
                // The old value is read before the write so the change check below compares the
                // prior and the new text.
                Object oldVal = getFieldValue(formFieldBean.getName());
                Object newVal = formFieldBean.getDefaultVal4Db(defaultValue);
                //多人员字段默认值是当前用户，重新进行了处理
                if (FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey().equals(formFieldBean.getInputType()) && null != authViewField && authViewField.getDefaultValue() != null && FormulaVar.org_currentUserId.getKey().equals(authViewField.getDefaultValue()) && Enums.FieldAccessType.edit.getKey().equals(authViewField.getAccess()) && !Enums.FieldAccessType.add.toString().equals(formAuthViewBean.getType())) {
                    if (oldVal != null && !String.valueOf(oldVal).contains(String.valueOf(newVal))) {
                        newVal = String.valueOf(oldVal) + "," + String.valueOf(newVal);
                    } else {
                        newVal = oldVal;
                    }
                }
                this.addFieldValue(formFieldBean.getName(), newVal);
                if (isDefaultVal) {
                    if (changedField == null) {
                        changedField = new ArrayList<FormFieldBean>();
                    }
                    // Compared through String.valueOf, so a null and the text "null" count as
                    // equal.
                    if (!String.valueOf(oldVal).equals(String.valueOf(newVal))) {
                        changedField.add(formFieldBean);
                    }
                }
            }
            // The list, possibly null, is left in the extra attributes for later readers under
            // "changedFields".
            this.putExtraAttr("changedFields", changedField);
            // Only sub rows request the refresh; the base refreshByAllDefaultValue does nothing.
            if (this instanceof FormDataSubBean) {
                //重新处理关联和计算
                this.refreshByAllDefaultValue(formAuthViewBean, isNew, changedField);
            }
        } else {
            List<FormFieldBean> fields = this.formTable.getFields();
            for (FormFieldBean formFieldBean : fields) {
                if (formFieldBean.isConstantField()) {
                    continue;
                }

                // Only keys already present are re-converted; missing fields are not added unless
                // fillNull asks for it.
                if (dataValue != null && dataValue.containsKey(formFieldBean.getName())) {
                    try {
                        this.addFieldValue(formFieldBean.getName(), formFieldBean.getDefaultVal4Db(dataValue.get(formFieldBean.getName())));
                    } catch (Exception e) {
                        // A conversion failure is logged with the field name, raw value and input
                        // type, then rethrown as a RuntimeException so construction stops.
                        String err = ResourceUtil.getString("form.input.addFieldValue.error");
                        err += " 问题字段" + formFieldBean.getName() + " 值：" + dataValue.get(formFieldBean.getName()) + " 录入类型：" + formFieldBean.getInputType();
                        LOGGER.error(err);
                        LOGGER.error(e.getMessage(), e);
                        throw new RuntimeException(err, e);
                    }
                }
            }
            // The varargs flag is optional; only its first element is read, and only true fills
            // defaults for missing fields.
            if (fillNull != null && fillNull.length > 0 && fillNull[0] == true) {
                this.fillNullValue();
            }

        }
    }

    /**
     * Empty hook called by initData for sub rows with the list of fields whose value changed from
     * view defaults.
     */
    public void refreshByAllDefaultValue(FormAuthViewBean formAuthViewBean, boolean isNew, List<FormFieldBean> changedField) {
    }

    /**
     * For each changed field, runs the relation or enum linkage matching its input type, then
     * recalculates or re-evaluates conditions; a master row passes 0 as the row id and a sub row
     * passes its own id. Nothing runs when the table has no form id, and changedField is iterated
     * directly, so callers pass a non-null list.
     */
    public void refreshBySingleDefaultValue(FormDataMasterBean masterData, FormAuthViewBean formAuthViewBean, boolean isNew, List<FormFieldBean> changedField) {
        boolean masterIsNotNull = masterData != null;
        boolean thisIsMaster = this instanceof FormDataMasterBean;
        FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
        FormBean form = null;
        if (formTable.getFormId() != null) {
            form = formApi4Cap3.getForm(this.formTable.getFormId());

            for (FormFieldBean field : changedField) {
                try {
                    if (field.getInputType().equalsIgnoreCase(FormFieldComEnum.EXTEND_MEMBER.getKey())) {
                        // Every relation call is gated on a non-null master row, since the form
                        // API works against the master data.
                        if (masterIsNotNull) {
                            formApi4Cap3.dealRelationByType(field, form, formAuthViewBean, masterData, null,
                                    thisIsMaster ? 0l : this.getId(),
                                    FormRelationEnums.ToRelationAttrType.data_relation_member,
                                    true,
                                    !isNew);
                        }
                    } else if (field.getInputType().equalsIgnoreCase(FormFieldComEnum.EXTEND_DEPARTMENT.getKey())) {
                        if (masterIsNotNull) {
                            formApi4Cap3.dealRelationByType(field, form, formAuthViewBean, masterData, null,
                                    thisIsMaster ? 0l : this.getId(),
                                    FormRelationEnums.ToRelationAttrType.data_relation_department,
                                    true,
                                    !isNew);
                        }
                    } else if (field.getInputType().equalsIgnoreCase(FormFieldComEnum.EXTEND_ACCOUNT_DEPARTMENT.getKey())) {
                        if (masterIsNotNull) {
                            formApi4Cap3.dealRelationByType(field, form, formAuthViewBean, masterData, null,
                                    thisIsMaster ? 0l : this.getId(),
                                    FormRelationEnums.ToRelationAttrType.data_relation_account_department,
                                    true,
                                    true);
                        }
                    } else if (field.getInputType().equalsIgnoreCase(FormFieldComEnum.MAP_MARKED.getKey())) {
                        if (masterIsNotNull) {
                            formApi4Cap3.dealRelationByType(field, form, formAuthViewBean, masterData, null,
                                    thisIsMaster ? 0l : this.getId(),
                                    FormRelationEnums.ToRelationAttrType.data_relation_map,
                                    true, !isNew);
                        }
                    } else if (field.getInputType().equalsIgnoreCase(FormFieldComEnum.SELECT.getKey())) {
                        List<FormRelation> relations = form.getEnumRelationByParent(field);
                        // Enum id stays 0 when the value is blank; otherwise a field with enum id
                        // 0 takes the stored value as the enum id (value "123" gives 123) and any
                        // other field uses its own configured enum id.
                        Long enumId = 0l;
                        if (!StringUtil.checkNull(String.valueOf(getFieldValue(field.getName())))) {
                            enumId = field.getEnumId() == 0 ? Long.parseLong(String.valueOf(getFieldValue(field.getName())))
                                    : field.getEnumId();
                        }
                        for (FormRelation relation : relations) {
                            if (masterIsNotNull) {
                                formApi4Cap3.dealEnumRelation(form, masterData, formAuthViewBean, relation, thisIsMaster ? 0l : this.getId(), null, enumId, 1, !isNew);
                            }
                        }
                    }
                    // For existing data a calculation already covers condition relations, so
                    // dealSysRelation runs only for fields that are in a condition but not in a
                    // calculation.
                    if (!isNew) {
                        //更新数据的
                        boolean hasDealRel = false;
                        if (field.isInCalculate() && masterIsNotNull) {
                            hasDealRel = true;
                            formApi4Cap3.calcAllWithFieldIn(form, field, masterData, thisIsMaster ? 0l : this.getId(), null, formAuthViewBean, false, true);
                        }

                        if (field.isInCondition() && masterIsNotNull && !hasDealRel) {
                            //计算中未处理过时，再处理条件关联
                            formApi4Cap3.dealSysRelation(form, masterData, field, formAuthViewBean, thisIsMaster ? 0l : this.getId(), false, null, false);
                        }
                    } else {
                        // For new data a single calcAllWithFieldIn handles both calculation and
                        // condition fields, with its final flag false.
                        if ((field.isInCondition() || field.isInCalculate()) && masterIsNotNull) {
                            //新增数据的,没配置计算和条件关联的字段不需要处理计算
                            formApi4Cap3.calcAllWithFieldIn(form, field, masterData, thisIsMaster ? 0l : this.getId(), null, formAuthViewBean, false, false);
                        }
                    }

                } catch (Exception e) {
                    // Failures are logged per field and the loop continues with the next changed
                    // field.
                    LOGGER.error(e.getMessage(), e);
                }
            }
        }

    }

    public void initData(FormAuthViewBean formAuthViewBean, boolean... fillNull) {
        // Delegates with no master row, so a new sub row cannot attach itself to a master here.
        this.initData(formAuthViewBean, null, fillNull);

    }

    /**
     * Adds the empty-input default from getDefaultVal4Db(null) for every table field with no key
     * in the map; keys present with a null value are left alone. Does nothing when formTable or
     * the map is null.
     */
    public void fillNullValue() {

        if (this.formTable != null && dataValue != null) {
            List<FormFieldBean> fields = this.formTable.getFields();
            for (FormFieldBean field : fields) {
                if (!dataValue.containsKey(field.getName())) {
                    this.addFieldValue(field.getName(), field.getDefaultVal4Db(null));
                }
            }
        }
    }

    /**
     * 根据字段名获取数据
     *
     * @param fieldName
     * @return
     */
    public Object getFieldValue(String fieldName) {
        return dataValue.get(fieldName);
    }

    /**
     * 根据Map中数据来设置字段数据
     *
     * @param dataMap
     */
    public void addFieldValue(Map<String, Object> dataMap) {
        // Each entry goes through the single-field write, then checkData re-normalises all values
        // and removes keys the table does not know.
        for (Entry<String, Object> entity : dataMap.entrySet()) {
            this.addFieldValue(entity.getKey(), entity.getValue());
        }
        checkData(formTable);
    }

    /**
     * 设置字段值
     *
     * @param fieldName
     * @param fieldValue
     */
    public void addFieldValue(String fieldName, Object fieldValue) {
    	boolean checkLength=false;
    	// Only OUTWRITE fields set the flag passed to the three-argument write.
    	FormFieldBean field = this.getFormTable().getFieldBeanByName(fieldName);
    	if(field!=null && field.getInputTypeEnum()==FormFieldComEnum.OUTWRITE){
    		checkLength=true;
    	}
    	addFieldValue(fieldName,fieldValue,checkLength);
    }

    /**
     * Central write path: the value is trimmed or capped by field type, converted with
     * getDefaultVal4Db when the field is known, stored, and then pushed into every formula map
     * already built. Unknown field names are stored raw.
     */
    public void addFieldValue(String fieldName, Object newVal,boolean checkLength) {
        Object oldVal = dataValue.get(fieldName);
        Object fieldValue = newVal;
        FormFieldBean field = this.getFormTable().getFieldBeanByName(fieldName);
        //校验值的长度属性
        if (fieldValue != null && field != null) {
            try {

                // Text, label and textarea fields, and outwrite fields whose source is text, are
                // cut to the field's maximum length; non-String values are left as they are.
                if (field.getFieldType().equals(FieldType.VARCHAR.getKey())) {
                    if (field.getInputType().equals(FormFieldComEnum.TEXT.getKey()) || field.getInputType().equals(FormFieldComEnum.LABLE.getKey())
                            || field.getInputType().equals(FormFieldComEnum.TEXTAREA.getKey()) ||
                            (field.getOutwriteFieldInputType() != null && field.getOutwriteFieldInputType()==FormFieldComEnum.TEXT) ) {
                        if (fieldValue instanceof String) {
                            //文本域、标签、文本框
                            fieldValue = FormUtil.subStringByFieldLength((String) fieldValue, field.getMaxLength());
                        }
                    }
                    else {
                        // For multi-org fields only the first maxOrgSize comma-separated ids are
                        // kept: "1,2,3,4" with a limit of 3 becomes "1,2,3".
                        if (FormFieldComEnum.getEnumByKey(field.getFinalInputType(true)).isMultiOrg()) {
                            //多选组织控件，超出最大数量时截断
                            String[] orgIdStrs = String.valueOf(fieldValue).split(",");
                            int orgSize = orgIdStrs.length;
                            int maxOrgSize = FormFieldComEnum.getMaxOrgSize(field);
                            if (orgSize > maxOrgSize) {
                                StringBuilder sb = new StringBuilder("");
                                for (int i = 0; i < maxOrgSize; i++) {
                                    sb.append(orgIdStrs[i]);
                                    if (i != maxOrgSize - 1)
                                        sb.append(",");
                                }
                                LOGGER.info("截取字段值：" + fieldName + " " + fieldValue + "->" + sb.toString());
                                fieldValue = sb.toString();
                            }
                        }
                    }
                } else if (field.getFieldType().equals(FieldType.DECIMAL.getKey())) {
                    try {

                        // Select and radio values are enum ids, so they are not clamped; the check
                        // uses the real field bean behind the field.
                        if (!field.findRealFieldBean().getInputType().equals(FormFieldComEnum.SELECT.getKey()) && !field.findRealFieldBean().getInputType().equals(FormFieldComEnum.RADIO.getKey())) {
                            //超出最大值时取允许的最大值
                            int maxLength = field.getMaxLength();
                            int digitNum = 0;
                            if (Strings.isNotBlank(field.getDigitNum())) {
                                digitNum = Integer.parseInt(field.getDigitNum());
                                maxLength = maxLength - digitNum;
                            }
                            boolean retMax = field.isBiggerThanMaxDecimal(fieldValue);
                            if (retMax) {
                                LOGGER.info("截取字段值：" + fieldName + " " + fieldValue + "->" + fieldValue);
                                fieldValue = new BigDecimal(FormulaUtil.getMaxDecimal(maxLength, digitNum));
                            }
                        }
                    } catch (BusinessException e) {
                        LOGGER.error(e.getMessage(), e);
                    }
                }
            } catch (NumberFormatException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }

        if (field != null) {
            // Known fields are stored in their database form, so readers of dataValue see
            // converted values rather than raw input.
            dataValue.put(fieldName, field.getDefaultVal4Db(fieldValue));
        } else {
            dataValue.put(fieldName, fieldValue);
        }
        try {
            // The refresh is skipped only when both values are non-null with equal text; the
            // comparison uses the value before getDefaultVal4Db, while the refresh reads back the
            // stored, converted value.
            if (!String.valueOf(oldVal).equals(String.valueOf(fieldValue)) || (oldVal == null && fieldValue != null) || (oldVal != null && fieldValue == null) || (oldVal == null && fieldValue == null)) {
                Object valObj = this.dataValue.get(fieldName);
                // Each call returns at once for a formula type that getFormulaMap has not built
                // yet, so writes cost little until formulas are used.
                this.refreshCalculateMap(fieldName, valObj, "formulaType_number");
                this.refreshCalculateMap(fieldName, valObj, "formulaType_varchar");
                this.refreshCalculateMap(fieldName, valObj, "formulaType_date");
                this.refreshCalculateMap(fieldName, valObj, "formulaType_datetime");
                this.refreshCalculateMap(fieldName, valObj, "componentType_condition");
            }

        } catch (BusinessException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Removes the name from every cached formula map as well as from the row, so formulas do not
     * see a stale value; returns the removed row value or null.
     */
    public Object removeFieldValue(String fname) {
        Iterator<String> it = calculateParam.keySet().iterator();
        while (it.hasNext()) {
            Map<String, Object> m = calculateParam.get(it.next());
            if (m != null) {
                m.remove(fname);
            }
        }
        return dataValue.remove(fname);
    }

    /**
     * Converts one value for one cached formula map. Form fields use the real field bean's
     * getFormulaValue; constant system fields are handled only for the varchar and condition
     * types, and in other types they keep whatever value the map already holds.
     */
    private void refreshCalculateMap(String fname, Object fval, String formulaType) throws BusinessException {

        Map<String, Object> params = calculateParam.get(formulaType);
        if (params == null) {
            return;
        }
        FormFieldBean field = this.formTable.getFieldBeanByName(fname);
        if (field != null && !field.isConstantField()) {
            params.put(field.getName(), field.findRealFieldBean().getFormulaValue(fval, formulaType));
        } else {
            //常量类
            if (formulaType.equals("formulaType_varchar")) {
                // Member id system fields show the member name; a blank value or no member found
                // gives "", and a lookup failure is rethrown as BusinessException.
                if (fname.equals(MasterTableField.start_member_id.getKey()) || fname.equals(MasterTableField.modify_member_id.getKey()) || fname.equals(MasterTableField.approve_member_id.getKey()) || fname.equals(MasterTableField.ratify_member_id.getKey())) {
                    OrgManager extendMemberOrgManager = (OrgManager) AppContext.getBean("orgManager");
                    V3xOrgMember member = null;
                    if (extendMemberOrgManager != null && !StringUtil.checkNull(String.valueOf(fval))) {
                        try {
                            member = extendMemberOrgManager.getMemberById(Long.parseLong(String.valueOf(fval).trim()));
                        } catch (Exception e) {
                            LOGGER.error(e.getMessage(), e);
                            throw new BusinessException(e);
                        }
                    }

                    if (member != null) {
                        //查询成功显示名称，失败显示空
                        params.put(fname, member.getName());
                    } else {
                        params.put(fname, "");
                    }
                } else if (fname.equals(MasterTableField.state.getKey())) {
                    FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
                    FormBean formBean = formApi4Cap3.getForm(this.formTable.getFormId());
                    if (formBean.getFormType() == FormType.processesForm.getKey() || formBean.getFormType() == FormType.planForm.getKey()) {
                        // The state code maps to flow-state text for process and plan forms and to
                        // non-flow text for base and management info forms; other form types leave
                        // the entry unchanged. Integer.parseInt throws on a non-numeric or null
                        // value.
                        params.put(fname, Enums.FormDataStateEnum.getFlowFormDataStateEnumByKey(Integer.parseInt(String.valueOf(fval))).getText());
                    } else if (formBean.getFormType() == FormType.baseInfo.getKey() || formBean.getFormType() == FormType.manageInfo.getKey()) {
                        params.put(fname, Enums.FormDataStateEnum.getUnFlowFormDataStateEnumByKey(Integer.parseInt(String.valueOf(fval))).getText());
                    }
                } else if (fname.equals(MasterTableField.finishedflag.getKey())) {
                    params.put(fname, Enums.FromDataFinishedFlagEnum.getFlowStateByKey(Integer.parseInt(String.valueOf(fval))).getText());
                } else if (fname.equals(MasterTableField.ratifyflag.getKey())) {
                    params.put(fname, Enums.FormDataRatifyFlagEnum.getFromLogOperateTypeByKey(Integer.parseInt(String.valueOf(fval))).getText());
                } else if (fname.equals(MasterTableField.start_date.getKey()) || fname.equals(MasterTableField.approve_date.getKey()) || fname.equals(MasterTableField.ratify_date.getKey()) || fname.equals(MasterTableField.modify_date.getKey())) {
                    // Date values become "yyyy-MM-dd HH:mm" text, null becomes "", and a non-Date
                    // value is left as it was.
                    if (fval != null) {
                        if (fval instanceof Date) {
                            params.put(fname, Datetimes.formatNoTimeZone((Date) fval, "yyyy-MM-dd HH:mm"));
                        }
                    } else {
                        params.put(fname, "");
                    }
                }
            } else if (formulaType.equals("componentType_condition")) {
                if (fname.equals(MasterTableField.start_member_id.getKey()) || fname.equals(MasterTableField.modify_member_id.getKey()) || fname.equals(MasterTableField.approve_member_id.getKey()) || fname.equals(MasterTableField.ratify_member_id.getKey())) {
                    // Condition formulas compare member ids as text, so a null id becomes "null";
                    // other system fields keep their raw value.
                    params.put(fname, String.valueOf(fval));
                } else {
                    params.put(fname, fval);
                }
            }
        }
    }

    public Map<String, Object> getRowData() {
        // Returns a shallow copy in field order; changing the copy does not change the row.
        return new LinkedHashMap<String, Object>(dataValue);
    }

    /**
     * 获取公式默认参数列表
     *
     * @param formulaType
     * @return
     * @throws BusinessException
     */
    public Map<String, Object> getFormulaMap(String formulaType) throws BusinessException {
        // Builds the map for a formula type on first request by copying the row and converting
        // each entry in place, then caches it; later calls return the same live map, which
        // addFieldValue keeps current.
        Map<String, Object> params = calculateParam.get(formulaType);
        if (params == null) {
            params = new HashMap<String, Object>();
            this.calculateParam.put(formulaType, params);
            params.putAll(this.dataValue);
            Set<Map.Entry<String, Object>> tempSet = params.entrySet();
            int size = dataValue == null ? -1 : dataValue.size();
            try {
                // The loop writes into the map it is iterating; replacing an existing key's value
                // is not a structural change, so it only breaks if a put adds a new key, which is
                // logged with the row sizes before and after and the object identity, then
                // rethrown.
                for (Map.Entry<String, Object> entry : tempSet) {
                    String fname = entry.getKey();
                    Object fval = entry.getValue();
                    refreshCalculateMap(fname, fval, formulaType);
                }
            } catch (ConcurrentModificationException e) {
                LOGGER.error("xy_" + size + "->" + (dataValue == null ? -1 : dataValue.size()) + "" +  "_debug_xy_" + System.identityHashCode(this));
                LOGGER.error(this.getId() + "," + formulaType);
                LOGGER.error(e.getMessage());
                throw e;
            }
        }
        return params;
    }

    @Override
    public void setId(Long id) {
        // The id is also written under the "id" key through addFieldValue, so formTable must
        // already be set before this is called.
        this.id = id;
        //在设置id的时候把id也加到字段里面来
        this.addFieldValue("id", this.getId());
    }

    public FormTableBean getFormTable() {
        return formTable;
    }

    @Override
    public String toJSON() {
        // Values are written as text in row order, with null written as "" so the JSON never
        // carries nulls.
        DataContainer dc = new DataContainer();
        Iterator<Entry<String, Object>> iter = dataValue.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, Object> entry = iter.next();
            String fieldName = entry.getKey();
            Object fieldValue = entry.getValue();
            dc.add(fieldName, fieldValue == null ? "" : fieldValue.toString());
        }
        return dc.getJson();
    }

    /**
     * Normalises each key that is a non-constant table field by passing its value through
     * getFrontSubmitData and getDefaultVal4Db again, and drops keys that are neither system fields
     * nor table fields. Keys containing "formmain" are kept untouched.
     */
    public void checkData(FormTableBean table) {
        List<String> removeDataKey = new ArrayList<String>();
        //检查主对象删除表单中不存在的数据
        for (Entry<String, Object> dataEntry : dataValue.entrySet()) {
            if (dataEntry.getKey().indexOf("formmain") >= 0) {
                continue;
            }
            Enums.MasterTableField e = Enums.MasterTableField.getEnumByKey(dataEntry.getKey());
            // Keys are collected and removed after the loop because removing during entrySet
            // iteration would throw ConcurrentModificationException; the addFieldValue call below
            // only replaces an existing key.
            if (e == null && table.getFieldBeanByName(dataEntry.getKey()) == null) {
                //如果当前的字段既不是系统字段也不是表单中的字段
                removeDataKey.add(dataEntry.getKey());
            } else {
                //根据当前字段的类型来格式化数据的类型
                FormFieldBean field = table.getFieldBeanByName(dataEntry.getKey());
                if (field != null && !field.isConstantField()) {
                    try {
                        field = field.findRealFieldBean();
                    } catch (BusinessException e1) {
                        LOGGER.error(e1.getMessage(), e1);
                    }
                    Object val;
                    try {
                        val = field.getDefaultVal4Db(field.getFrontSubmitData(dataEntry.getValue()));

                        this.addFieldValue(dataEntry.getKey(), val);
                    } catch (BusinessException e2) {
                        LOGGER.error(e2.getMessage(), e2);
                    }
                }

            }
        }
        for (String key : removeDataKey) {
            dataValue.remove(key);
        }
    }

    public void resetId() {
        // Writes the new id into the "id" entry as well, through setId.
        setId(UUIDLong.longUUID());
    }

    /**
     * 按视图中的字段判断当前数据是否为空，视图中没有字段时按表的全部字段判断
     *
     * @return
     */
    public boolean isEmpty(FormBean formBean, FormAuthViewBean auth) {
        // Checks only the fields the view shows for this table, falling back to all table fields
        // when the view lists none; attachments are always checked.
        List<FormFieldBean> fields = formBean.getFormView(auth.getFormViewId()).getFieldBeanList(formBean, this.getFormTable().getTableName());
        if (fields == null || fields.size() == 0) {
            fields = this.getFormTable().getFields();
        }
        return isEmpty(fields, true);
    }

    public boolean isEmpty() {
        return isEmpty(this.getFormTable().getFields(), true);
    }

    public boolean isEmpty(boolean checkAttachment) {
        return isEmpty(this.getFormTable().getFields(), checkAttachment);
    }

    /**
     * 判断给定字段的值是否都为空，只对从表数据进行判断
     *
     * @param fields
     * @param checkAttachment
     * @return
     */
    private boolean isEmpty(List<FormFieldBean> fields, boolean checkAttachment) {
        // Master rows always count as empty, and sub rows need a master row to read its attachment
        // list. A value counts as filled unless it is null, blank, "-1", "0" or a decimal equal to
        // zero ("0.00"); row-number fields are ignored. An attachment field with a value still
        // counts as empty when the master has no attachments or none matches its id. The check
        // stops at the first filled field.
        boolean b = true;
        if (!(this instanceof FormDataSubBean)) {
            return true;
        }
        FormDataSubBean subBean = (FormDataSubBean) this;
        FormDataMasterBean masterBean = subBean.getMasterData();
        List<Attachment> atts = (List<Attachment>) masterBean.getExtraAttr("attachments");
        for (FormFieldBean field : fields) {
            if (field == null || field.isConstantField()) {
                continue;
            }
            FormFieldComEnum e = field.getInputTypeEnum();
            if (e != null && e.getKey().equalsIgnoreCase(FormFieldComEnum.LINE_NUMBER.getKey())) {
                //如果是序号,不对些字段的值判断.
                continue;
            }
            Object value = this.getFieldValue(field.getName());
            String strVal = String.valueOf(getFieldValue(field.getName()));
            if (value == null) {
                strVal = "";
            }
            boolean checkDecimal = true;
            if (Strings.isNotBlank(strVal) && field.getFieldType().equals(FieldType.DECIMAL.getKey())) {
                // Decimal text is parsed with Double.parseDouble, so non-numeric text here throws
                // NumberFormatException out of the method.
                BigDecimal toNumber = BigDecimal.valueOf(Double.parseDouble(strVal));
                if (toNumber.compareTo(BigDecimal.ZERO) == 0) {
                    checkDecimal = false;
                }
            }
            if (Strings.isNotBlank(strVal) && !"-1".equals(strVal) && !"0".equals(strVal) && checkDecimal) {
                b = false;
                if (checkAttachment) {
                    try {
                        //判断是否是附件，如果是附件是需要进行特殊处理的。
                        if (field.isAttachment(true, true)) {
                            if (Strings.isEmpty(atts)) {
                                b = true;
                            } else {
                                if (Strings.isBlank(FormFieldComEnum.getJsonAttStr(atts, Long.valueOf(strVal)))) {
                                    b = true;
                                }
                            }
                        }
                    } catch (Exception e1) {
                        // A failure while checking attachments is logged and the field keeps its
                        // filled state.
                        LOGGER.info("判断是否附件异常" + e1.getMessage(), e1);
                    }
                }
                if (b == false) {
                    break;
                }
            }
        }
        return b;
    }

    /**
     * 根据权限移除没有权限字段的数据
     */
    public void removeNoAuthFieldVal(FormBean form, FormAuthViewBean formAuthViewBean) {
        // Clears values the current permission may not edit, then refills defaults for all missing
        // fields, so cleared values end up as empty defaults, not absent. With no matching view
        // nothing is cleared, but defaults are still filled.
        Long formViewId = formAuthViewBean.getFormViewId();
        FormViewBean view = form.getFormView(formViewId);
        if (view != null) {
            List<FormFieldBean> fields = null;
            if (this.formTable.isMainTable()) {
                fields = view.getMasterFieldList(form);
            } else {
                fields = view.getFieldBeanList(form, this.formTable.getTableName());
            }
            if (fields != null && !fields.isEmpty()) {
                for (FormFieldBean field : fields) {
                    String fieldName = field.getName();
                    FormAuthViewFieldBean fieldAuth = formAuthViewBean.getFormAuthorizationField(fieldName);
                    if (null != fieldAuth) {
                        String a = fieldAuth.getAccess();
                        FormRelation relation = field.getFormRelation();
                        // A field that is not editable keeps its value when it is a data-relation
                        // field whose target field is editable.
                        boolean isRelationEdit = (null != relation && relation.isDataRelationField() && null != relation.getToRelationAttr() && Enums.FieldAccessType.edit.getKey().equals(formAuthViewBean.getFormAuthorizationField(relation.getToRelationAttr()).getAccess()));
                        //如果该字段不可编辑，则需要清空其值
                        //但如果该字段有数据关联编辑特权，则不能清空
                        if (!Enums.FieldAccessType.edit.getKey().equals(a) && !isRelationEdit) {
                            this.removeFieldValue(fieldName);
                        }
                    }
                }
                //处理不在视图的字段
                List<FormFieldBean> notInViewFields = this.formTable.getFields();
                notInViewFields.removeAll(fields);
                for (FormFieldBean f : notInViewFields) {
                    this.removeFieldValue(f.getName());
                }

            } else {
                //视图中没有字段时，移除表中全部字段的值
                fields = this.formTable.getFields();
                for (FormFieldBean field : fields) {
                    this.removeFieldValue(field.getName());
                }

            }
        }
        this.fillNullValue();
    }

    /**
     * 获取改变了的字段名
     *
     * @param oldDataBean
     * @return
     */
    public List<String> getModifiedFields(FormDataBean oldDataBean) {
        // Returns an empty list when there is no table, no old row, or the two rows have different
        // ids; otherwise lists table fields whose values differ by Strings.equals, ignoring keys
        // that are not table fields.
        List<String> fields = new ArrayList<String>();
        if (this.formTable == null || oldDataBean == null || !this.getId().equals(oldDataBean.getId()))
            return fields;
        List<FormFieldBean> fieldBeen = this.formTable.getFields();
        for (FormFieldBean fieldBean : fieldBeen) {
            Object v1 = this.getFieldValue(fieldBean.getName());
            Object v2 = oldDataBean.getFieldValue(fieldBean.getName());
            boolean isEqual = Strings.equals(v1, v2);
            if (!isEqual) {
                fields.add(fieldBean.getName());
            }
        }
        return fields;
    }

    /**
     * 清除中间状态值
     */
    public void removeExtraMap(String key) {
        // Removes a key from the extra attributes when it is present; an absent key leaves the map
        // unchanged.
        if (getExtraMap().containsKey(key)) {
            getExtraMap().remove(key);
        }
    }
}
