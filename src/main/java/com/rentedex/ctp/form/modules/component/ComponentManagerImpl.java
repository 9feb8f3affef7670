/*
 * Builds the HTML that search and condition screens show for form fields: for each field, an input
 * widget plus a drop-down of comparison operators. The public getFormConditionHTML variants
 * resolve a bean for each field name, either a system data field, a cloned form field or a plain
 * text fallback. They then call getFieldConditionHTML, which rewrites the bean's input type for
 * relation, output-write, enum and similar cases and has FormManager.getFieldHTML render it.
 * replaceHTML4FormCondition then wraps that markup and builds the operator list. The thread
 * context key "isMulitEnumSelect" is reset and set by getFieldConditionHTML and read by
 * replaceHTML4FormCondition, so both must run in that order on one thread; the key
 * "rest_field_operation" is written when FormUtil.isH5() is true. Separate entry points store
 * user-field definitions on the editing form's per-user query or report bean, and filter a form's
 * table fields by input type, access and flow flags.
 */
package com.rentedex.ctp.form.modules.component;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.ConditionSymbol;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.SystemDataField;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.Enums.FieldAccessType;
import com.rentedex.ctp.form.util.Enums.ModuleTypeForUserField;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.vo.FieldFilterParamVO;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;

/**
 * 描述：给表达式，选人界面等条件生成html的manager接口
 */
public class ComponentManagerImpl implements ComponentManager {
    /**
     * Injected through its setter and read only by findEnumListByField, which loads enum items
     * when a multi-level enum condition has to be narrowed by its parent's condition.
     */
    private EnumManager enumManagerNew;
    /**
     * Supplies form beans (getForm, getEditingForm) and renders most field widgets through
     * getFieldHTML; nearly every path in this class depends on it being set.
     */
    private FormManager formManager;
    /**
     * Read only by the params overload of getFormConditionHTML to look up the form for the
     * incoming condition entries; it has no getter, only the setter at the end of the class.
     */
    private FormCacheManager formCacheManager;
    
    public EnumManager getEnumManagerNew() {
        return enumManagerNew;
    }
    
    public void setEnumManagerNew(EnumManager enumManagerNew) {
        this.enumManagerNew = enumManagerNew;
    }
    
    public FormManager getFormManager() {
        return formManager;
    }
    
    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }
    
    private static final Log LOGGER = CtpLogFactory.getLog(ComponentManagerImpl.class);
    
    /**
     * Renders one table row per user-defined field: a title cell holding the escaped title and a
     * hidden input carrying the field name and input type, followed by an input cell. Each
     * FormUserFieldBean is turned into a FormFieldBean: a clone of a linked real field for
     * relation-form inputs, or a synthetic bean built from the user field's settings. That bean
     * then goes through getFieldConditionHTML. Only the input half of that result is used, so no
     * operator drop-downs appear in this table.
     */
    @Override
    public String getUserFormConditionHTML(Long formId, List<FormUserFieldBean> param) throws BusinessException {
        // Templates filled by plain string replacement: @tr@ receives all the rows, and each row's
        // @title@ and @input@ receive the label and the widget.
        String tableHTML = "<table width='100%'>@tr@</table>";
        String trHTML = "<tr><td width='30%' align='right'>@title@</td><td align='left' width='40%'>@input@</td><td align='left' width='30%'></td></tr>";
        StringBuilder trsb = new StringBuilder("");
        FormBean formBean = formManager.getForm(formId);
        FormFieldBean ffb = null;
        for (FormUserFieldBean m : param) {
            // A fresh bean is created for every user field, so settings from one row never carry
            // over to the next; below, isNew() decides whether the fallback type setup applies to
            // the bean currently held in ffb.
            ffb = new FormFieldBean();
            // The optional extra attribute "fieldName" links the user field to a real field of the
            // form; it supplies the real field for relation-form inputs and decimal settings for
            // synthetic beans, and is removed from the extra map further down once it has been
            // used.
            Object fieldName = m.getExtraAttr("fieldName");
            //关联表单取明细字段
            if (FormFieldComEnum.RELATIONFORM.getKey().equalsIgnoreCase(m.getInputType())) {
                if (fieldName != null) {
                    FormFieldBean ffb2 = formBean.getFieldBeanByName(String.valueOf(fieldName));
                    if(ffb2 != null){    						
                        try {
                            // Working on a clone keeps setName and setDisplay below from changing
                            // the field bean held by formBean; if cloning fails, the error is
                            // logged and ffb stays the fresh bean.
                            ffb = (FormFieldBean) ffb2.findRealFieldBean().clone();
                        } catch (CloneNotSupportedException e) {
                            LOGGER.error("关联表单用户控件clone有问题", e);
                        }
                    }
                }
                // When no linked real field was found or the clone failed, isNew() on the bean in
                // ffb selects the fallback, and the relation-form user field is shown as a plain
                // text input.
                if (ffb.isNew()) {
                    ffb.setInputType(FormFieldComEnum.TEXT.getKey());
                }
            } else if (FormFieldComEnum.SELECT.getKey().equalsIgnoreCase(m.getInputType())) {
                //枚举多级按照两个数据关联类型配置
                if (m.getEnumLevel() >= 2) {
                    // A multi-level enum (level 2 or more) is modelled as a relation of type
                    // data_relation_multiEnum, so getFieldConditionHTML takes its RELATION branch
                    // and renders the selectEnums picker instead of a flat select. Level 1 stays
                    // an ordinary select that honours the final-child flag.
                    ffb.setInputType(FormFieldComEnum.RELATION.getKey());
                    FormRelation dataRelation = new FormRelation();
                    dataRelation.setToRelationAttrType(FormRelationEnums.ToRelationAttrType.data_relation_multiEnum.getKey());
                    ffb.setFormRelation(dataRelation);
                } else {
                    ffb.setInputType(m.getInputType());
                    ffb.setIsFinalChild(m.isFinalChecked());
                }
                //实际上需要将枚举级别-1，因为获取multi结构的时候不包含root层。但是配置的时候是需要显示root层。RootNode.java
                ffb.setEnumLevel(m.getEnumLevel() - 1);
            } else {
                ffb.setInputType(m.getInputType());
            }
            // Only synthetic beans get default type settings; a cloned real field keeps its own. A
            // decimal linked field passes on its type, digit count and length; anything else ends
            // up as VARCHAR of length 255. Example: a linked field of type DECIMAL with 2 digits
            // gives a DECIMAL bean with 2 digits, while an unlinked user field gets VARCHAR(255).
            if (ffb.isNew()) {
                if (fieldName != null) {
                    FormFieldBean ffb2 = formBean.getFieldBeanByName(String.valueOf(fieldName));
                    if (ffb2 != null) {
                        if (Enums.FieldType.DECIMAL.getKey().equals(ffb2.getFieldType())) {
                            ffb.setFieldType(Enums.FieldType.DECIMAL.getKey());
                            ffb.setDigitNum(ffb2.getDigitNum());
                            ffb.setFieldLength(ffb2.getFieldLength());
                        }
                    }
                }
                if (ffb.getFieldType() == null) {
                    ffb.setFieldType(Enums.FieldType.VARCHAR.getKey());
                    ffb.setFieldLength("255");
                }
                // The enum id comes from the user field, so a SELECT user field renders the
                // options of the enum that was configured for it.
                ffb.setEnumId(m.getEnumId());
            }
            ffb.setName(m.getName());
            ffb.setDisplay(m.getTitle());
            // The extra map is changed on the caller's FormUserFieldBean itself, so after this
            // call the beans in param no longer carry the link attribute.
            if (fieldName != null) {
                //清除fieldName
                m.getExtraMap().remove("fieldName");
            }
            // 下拉框，单选框固定长度20
            if (FormFieldComEnum.SELECT.getKey().equalsIgnoreCase(ffb.getInputType()) || FormFieldComEnum.RADIO.getKey().equalsIgnoreCase(ffb.getInputType())) {
                ffb.setFieldLength("20");
            }
            String actityValue = m.getActityValue();
            // The check reads ffb's field type, which at this point is never null for synthetic
            // beans because of the default above; for cloned beans it is whatever the real field
            // declares.
            if (ffb.getFieldType().equalsIgnoreCase(Enums.FieldType.DECIMAL.getKey()) && Strings.isNotBlank(actityValue) && !FormulaUtil.isNumeric(actityValue)) {
                //数字字段的非数字值置空
                actityValue = "";
            }
            // Element [1] is the hidden fieldValue input plus the widget; element [0], the
            // operator select, is dropped. The empty operation, bizModel false and the null
            // multi-enum map mean that multi-level enum fields get the selectEnums text box and
            // never the narrowed select.
            String html = this.getFieldConditionHTML(formBean, ffb, "", actityValue, false, null)[1];
            // The title, name and input type are HTML-escaped because they are placed inside
            // markup and single-quoted attributes; the widget HTML produced by
            // getFieldConditionHTML is inserted unchanged.
            trsb.append(trHTML.replace("@title@", escapeHtml(m.getTitle()) + ":<input id='user_fieldName' value='" + escapeHtml(m.getName()) + "' type='hidden' fieldType='" + escapeHtml(m.getInputType()) + "'>").replace("@input@", html));
        }
        return tableHTML.replace("@tr@", trsb);
    }
    
    /**
     * Replaces the five characters that are significant in HTML text and in quoted attributes with
     * entities and copies every other character unchanged; null comes back as null. Example: "a<b
     * & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&#39;"); break;
            default: out.append(c); break;
            }
        }
        return out.toString();
    }
    
    /**
     * Plain variant: rendering is not in business mode and there are no parent-enum conditions, so
     * multi-level enum fields always get the unnarrowed picker.
     */
    @Override
    public List<String[]> getFormConditionHTML(Long formId, List<String> fieldNames, List<String> operations, List<Object> values) throws BusinessException {
        return this.getFormConditionHTML(formId, fieldNames, operations, values, false, null);
    }
    
    
    /**
     * Same as the plain variant except that bizModel is true; that flag reaches
     * formManager.getFieldHTML only for SELECT and RADIO fields.
     */
    @Override
    public List<String[]> getFormConditionHTML4Workflow(Long formId, List<String> fieldNames, List<String> operations, List<Object> values) throws BusinessException {
        return this.getFormConditionHTML(formId, fieldNames, operations, values, true, null);
    }
    
    /**
     * Narrows child enum choices from conditions already chosen. params may carry "condition", a
     * list of maps with FormUtil.FIELDNAME, FIELDVALUE and OPERATION entries. Conditions on SELECT
     * fields and on multi-enum relation fields are collected by field name; the RELATION branch of
     * getFieldConditionHTML then uses the set stored under a field's enumParent to limit its
     * options. Rendering always uses bizModel true here, even when params is null.
     */
    @Override
    public List<String[]> getFormConditionHTML(Long formId, List<String> fieldNames, List<String> operations, List<Object> values, Map<String, Object> params) throws BusinessException {
        Map<String, Set<String>> mulitEnumFieldCondition = new HashMap<String, Set<String>>();
        if (params != null) {
            Object c = params.get("condition");
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> condition = c != null && c instanceof List ? (List<Map<String, Object>>)c : null;
            if (Strings.isNotEmpty(condition)) {
                FormBean fb = formCacheManager.getForm(formId);
                for (int i = 0; i < condition.size(); i++) {
                    Map<String, Object> m = condition.get(i);
                    FormFieldBean tempField = fb.getFieldBeanByName((String) (m.get(FormUtil.FIELDNAME)));
                    if (tempField != null) {
                        // Only SELECT fields and relations of type data_relation_multiEnum add
                        // entries to the map; every other input type is passed over.
                        switch (tempField.getInputTypeEnum()) {
                        case SELECT:
                            this.putValue2Map(mulitEnumFieldCondition, m, tempField);
                            break;
                        case RELATION:
                            FormRelation dataRelation = tempField.getFormRelation();
                            if (dataRelation != null && dataRelation.getToRelationAttrType().intValue() == FormRelationEnums.ToRelationAttrType.data_relation_multiEnum.getKey()) {
                                this.putValue2Map(mulitEnumFieldCondition, m, tempField);
                            }
                            break;
                        }
                    }
                    
                }
            }
            
        }
        
        return getFormConditionHTML(formId, fieldNames, operations, values, true, mulitEnumFieldCondition);
    }
    
    /**
     * Each condition is stored as value + "&" + operation under the field's name. Example: value
     * "12" with operation "=" is stored as "12&=". The LinkedHashSet keeps conditions in arrival
     * order and drops exact duplicates; the RELATION branch of getFieldConditionHTML splits the
     * entries on "&" again.
     */
    private void putValue2Map(Map<String, Set<String>> mulitEnumFieldCondition, Map<String, Object> m, FormFieldBean fieldBean) {
        if (mulitEnumFieldCondition.get(fieldBean.getName()) == null) {
            mulitEnumFieldCondition.put(fieldBean.getName(), new LinkedHashSet<String>());
        }
        mulitEnumFieldCondition.get(fieldBean.getName()).add((String) m.get(FormUtil.FIELDVALUE) + "&" + (String) m.get(FormUtil.OPERATION));
    }
    
    /**
     * Output-write fields read the format-enum settings, all other fields read their own enum
     * settings. When the final-child flag is set, getLastCtpEnumItem is called with the enum id;
     * otherwise getCtpEnumItem is called with the id and the configured level.
     */
    private List<com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem> findEnumListByField(FormFieldBean fieldBean) throws BusinessException {
        List<com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem> enumList = null;
        // 输出字段
        if (FormFieldComEnum.OUTWRITE.getKey().equals(fieldBean.getFinalInputType())) {
            if (fieldBean.isFormatEnumIsFinalChild()) {
                enumList = enumManagerNew.getLastCtpEnumItem(fieldBean.getFormatEnumId());
            } else {
                enumList = enumManagerNew.getCtpEnumItem(Long.valueOf(fieldBean.getFormatEnumId()), fieldBean.getFormatEnumLevel());
            }
        } else {
            if (fieldBean.getIsFinalChild()) {
                enumList = enumManagerNew.getLastCtpEnumItem(fieldBean.getEnumId());
            } else {
                enumList = enumManagerNew.getCtpEnumItem(Long.valueOf(fieldBean.getEnumId()), fieldBean.getEnumLevel());
            }
        }
        return enumList;
    }
    
    /**
     * Returns one String[] per field name, in the same order: [0] is the operator select and [1]
     * is the input HTML. operations and values are read at the same index as fieldNames; a null or
     * empty list means "" for every field, while a shorter non-empty list would be indexed past
     * its end.
     */
    private List<String[]> getFormConditionHTML(Long formId, List<String> fieldNames, List<String> operations, List<Object> values, boolean bizModel, Map<String, Set<String>> mulitEnumFieldCondition) throws BusinessException {
        FormBean formBean = formManager.getForm(formId);
        List<String[]> conditionHtmlList = new ArrayList<String[]>();
        for (int i = 0; i < fieldNames.size(); i++) {
            String fieldName = fieldNames.get(i);
            // Names that match a SystemDataField (flow-level query fields) take their bean from
            // that enum rather than from the form.
            SystemDataField m = SystemDataField.getEnumByKey(fieldName);//流程表单查询字段判断
            FormFieldBean ffb = null;
            if(m != null){
            	FormFieldBean ffb2=m.getFormFieldBean();
            	 try {//需要处理流程启动日期、流程委托日期，json中配置为日期型输入，但其fieldBean类型为日期时间型，所以需要根据name来重置inputType
					// The enum's shared bean is cloned, so the inputType change below does not
					// carry into later calls that use the same SystemDataField.
					FormFieldBean ffb1 = (FormFieldBean) ffb2.clone();
					if("start_date".equals(ffb1.getName())){
						ffb1.setInputType("date");
					}else if("modify_date".equals(ffb1.getName())){
						ffb1.setInputType("date");
					}
					ffb = ffb1;
				} catch (CloneNotSupportedException e) {
					LOGGER.warn("", e);
					// If cloning fails, the shared bean is used as it is, so the date override is
					// skipped for that field.
					ffb = ffb2;
				}
            }else{
                try {
                    ffb = formBean.getFieldBeanByName(fieldName);
                    // A name the form does not know still gets a widget: a plain text input over
                    // VARCHAR(255) with an empty display name.
                    if(ffb==null){
                        ffb = new FormFieldBean();
                        ffb.setInputType(FormFieldComEnum.TEXT.getKey());
                        ffb.setFieldTypeEnum(FormFieldComEnum.TEXT);
                        ffb.setFieldType(Enums.FieldType.VARCHAR.getKey());
                        ffb.setFieldLength("255");
                        ffb.setDisplay("");
                    }else{
                        // Cloning is needed because getFieldConditionHTML changes the bean it
                        // receives (format type, input type, extra attributes), and the form
                        // returned by formManager must not be altered. On a clone failure, the
                        // error is logged and ffb stays the uncloned bean.
                        ffb = (FormFieldBean) ffb.clone();
                        if(ffb.isSn()){
                            ffb.setSn(false);
                        }
                        if("edocDocMark".equals(ffb.getInputType()) || "edocInnerMark".equals(ffb.getInputType()) || ffb.getInputType().equals("edocSignMark")){
                            //公文的控件不支持查询条件了，给一个默认值
                            ffb.setInputType(FormFieldComEnum.TEXT.getKey());
                            ffb.setFieldTypeEnum(FormFieldComEnum.TEXT);
                            ffb.setFieldType(Enums.FieldType.VARCHAR.getKey());
                            ffb.setFieldLength("255");
                            ffb.setDisplay("");
                        }
                    }
                } catch (CloneNotSupportedException e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }
            
            conditionHtmlList.add(this.getFieldConditionHTML(formBean, ffb, operations == null || operations.size() == 0 ? "" : operations.get(i),
                    values == null || values.size() == 0 ? "" : values.get(i), bizModel, mulitEnumFieldCondition));
        }
        // An empty name list still produces a one-element result holding an empty array, so the
        // caller never gets an empty list.
        if (fieldNames.isEmpty()) {
            conditionHtmlList.add(new String[] {});
        }
        return conditionHtmlList;
    }
    
    /**
     * Produces [operator select, input HTML] for one field and changes ffb as it goes. First it
     * drops numeric display formats and maps flow-opinion and plan fields to text. Then a switch
     * on the input type produces the widget, in some cases after swapping ffb for a clone with a
     * different input type, or by recursing on the real field. Finally it hands the real field
     * bean of the resulting ffb to replaceHTML4FormCondition, which chooses the operators.
     */
    private String[] getFieldConditionHTML(FormBean fb, FormFieldBean ffb, String operation, Object value, boolean bizModel, Map<String, Set<String>> mulitEnumFieldCondition) throws NumberFormatException, BusinessException {
        // A decimal field whose format type is in this set has that format cleared before
        // rendering; format types outside the set are left as they are.
        Set<String> numberFM = new HashSet<String>(Arrays.asList("##,###,###0", "%", "dd-hh-mm", "dd", "wdd", "work-dd-hh-mm"));
        if (ffb.getFieldType().equalsIgnoreCase(Enums.FieldType.DECIMAL.getKey()) && Strings.isNotBlank(ffb.getFormatType()) && numberFM.contains(ffb.getFormatType())) {
            //去掉数字格式
            ffb.setFormatType("");
        }
        //流程处理意见、计划任务按文本处理
        if (ffb.getInputTypeEnum() == FormFieldComEnum.FLOWDEALOPITION || ffb.getInputTypeEnum() == FormFieldComEnum.CUSTOM_PLAN) {
            ffb.setInputType(FormFieldComEnum.TEXT.getKey());
        }
        // Taken before the switch for use in the data_relation_field branch; it is computed again
        // after the switch, because ffb may by then be a clone with another input type.
        FormFieldBean finalFormFieldBean = ffb.findRealFieldBean();
        String fieldHTML = "";
        FormAuthViewFieldBean authBean = new FormAuthViewFieldBean();
        boolean isMultEnum = false;
        // Reset for every field, so a true value left by an earlier field cannot steer the SELECT
        // wrapper choice in replaceHTML4FormCondition; only the narrowed multi-enum select path
        // sets it to true.
        AppContext.putThreadContext("isMulitEnumSelect", false);
        authBean.setAccess(Enums.FieldAccessType.edit.getKey());
        switch (ffb.getInputTypeEnum()) {
        // Labels and text areas are shown as single-line text inputs in condition forms.
        case LABLE:
        case TEXTAREA:
            ffb.setInputType(FormFieldComEnum.TEXT.getKey());
            ffb.setFieldTypeEnum(FormFieldComEnum.TEXT);
            fieldHTML = formManager.getFieldHTML(fb, ffb, value);
            break;
        case RELATIONFORM:
            // A relation-form field is rendered as the field it points to, by recursing on the
            // real bean. Its relation setting is cleared unless that bean is itself a relation or
            // relation-form type, so the recursion takes the branch for its own input type.
            FormFieldBean realBean = ffb.findRealFieldBean();
            //实际值是明细字段的字段
            if (realBean.getInputTypeEnum() != FormFieldComEnum.RELATIONFORM && realBean.getInputTypeEnum() != FormFieldComEnum.RELATION) {
                //关联类型重置
                realBean.setFormRelation(null);
            }
            return this.getFieldConditionHTML(fb, realBean, operation, value, bizModel, mulitEnumFieldCondition);
        case OUTWRITE:
            FormFieldBean cloneFieldBean4outwrite = ffb;
            try {
                // The branches below change the clone rather than ffb; ffb is then switched to the
                // clone in most of them, so replaceHTML4FormCondition sees the new input type.
                cloneFieldBean4outwrite = (FormFieldBean) ffb.clone();
            } catch (CloneNotSupportedException e) {
                // 不可能
                cloneFieldBean4outwrite = ffb;
            }
            // The format type is read as a component key; it is null when the format names no
            // known component, and the else branch further down then applies.
            FormFieldComEnum fieldEnumFormat = FormFieldComBean.FormFieldComEnum.getEnumByKey(ffb.getFormatType());
            if (Strings.isNotBlank(ffb.getFormatType()) && fieldEnumFormat != null) {
                if (fieldEnumFormat == FormFieldComEnum.SELECT) {
                    long formatEnumId = ffb.getFormatEnumId();
                    int formatLevel = ffb.getFormatEnumLevel();
                    // A formatEnumId of 0 means no enum is configured, which gives a generic
                    // selectEnums text box without id or level. With an enum and level 0, it
                    // becomes a plain select of that enum. With a positive level, the picker
                    // receives the id and the level: for example, id 5 and level 2 render
                    // selectEnums(..., "name_span","5",2).
                    if (formatEnumId != 0) {
                        if (formatLevel == 0) {
                            cloneFieldBean4outwrite.setInputType(FormFieldComEnum.SELECT.getKey());
                            cloneFieldBean4outwrite.setEnumId(formatEnumId);
                            cloneFieldBean4outwrite.setEnumLevel(formatLevel);
                            cloneFieldBean4outwrite.setIsFinalChild(ffb.isFormatEnumIsFinalChild());
                            ffb = cloneFieldBean4outwrite;
                            fieldHTML = formManager.getFieldHTML(fb, ffb, value);
                            break;
                        }
                        StringBuffer sb = new StringBuffer("<span class='edit_class' id='" + ffb.getName() + "_span'>");
                        sb.append("<input type='text' onclick = 'selectEnums($(this),$(this).attr(\"id\"),\"" + ffb.getName() + "_span\",\"" + ffb.getFormatEnumId() + "\"," + ffb.getFormatEnumLevel()
                                + ")' class='" + "xdTextBox validate" + "' style='padding-top: 0px; padding-right: 0px; padding-bottom: 0px; padding-left: 0px; margin-top: 0px; margin-right: 0px; margin-bottom: 0px; margin-left: 0px;' id='" + ffb.getName() + "' name='"
                                + ffb.getName() + "' value='" + "" + "'>");
                        sb.append("<input type='hidden' id='" + ffb.getName() + "_enumval' value='" + "" + "'></span>");
                        fieldHTML = sb.toString();
                        // In this branch ffb is not switched to the clone, so the operator list is
                        // chosen from the original output-write bean; isMultEnum only changes the
                        // wrapper chosen in the SELECT case.
                        isMultEnum = true;
                        cloneFieldBean4outwrite.setInputType(FormFieldComEnum.TEXT.getKey());
                        break;
                    } else {
                        cloneFieldBean4outwrite.setInputType(FormFieldComEnum.TEXT.getKey());
                        StringBuffer sb = new StringBuffer("<span class='edit_class' id='" + ffb.getName() + "_span'>");
                        sb.append("<input type='text' onclick = 'selectEnums($(this),$(this).attr(\"id\"),\"" + ffb.getName() + "_span\")' class='" + "xdTextBox validate"
                                + "' style='padding-top: 0px; padding-right: 0px; padding-bottom: 0px; padding-left: 0px; margin-top: 0px; margin-right: 0px; margin-bottom: 0px; margin-left: 0px;' id='" + ffb.getName() + "' name='" + ffb.getName() + "' value='" + ""
                                + "'>");
                        sb.append("<input type='hidden' id='" + ffb.getName() + "_enumval' value='" + "" + "'></span>");
                        fieldHTML = sb.toString();
                        ffb = cloneFieldBean4outwrite;
                        break;
                        
                    }
                } else if (fieldEnumFormat == FormFieldComEnum.TEXTAREA) {
                    cloneFieldBean4outwrite.setInputType(FormFieldComEnum.TEXT.getKey());
                    cloneFieldBean4outwrite.setFieldTypeEnum(FormFieldComEnum.TEXT);
                    ffb = cloneFieldBean4outwrite;
                    fieldHTML = formManager.getFieldHTML(fb, ffb, value);
                } else {
                    cloneFieldBean4outwrite.setInputType(fieldEnumFormat.getKey());
                    ffb = cloneFieldBean4outwrite;
                    fieldHTML = formManager.getFieldHTML(fb, ffb, value);
                }
            } else {
                if (Strings.isNotBlank(ffb.getFormatType()) && "flowTitle".equals(ffb.getFormatType())) {
                    cloneFieldBean4outwrite.setInputType(FormFieldComEnum.TEXT.getKey());
                    ffb = cloneFieldBean4outwrite;
                    fieldHTML = formManager.getFieldHTML(fb, ffb, value);
                } else {
                    // Output-write fields without a component format get a widget matching their
                    // storage type: DATETIME gets the date-time picker, TIMESTAMP gets the date
                    // picker, and anything else gets a text input.
                    if (ffb.getFieldType().equals(Enums.FieldType.DATETIME.getKey())) {
                        cloneFieldBean4outwrite.setInputType(FormFieldComEnum.EXTEND_DATETIME.getKey());
                    } else if (ffb.getFieldType().equals(Enums.FieldType.TIMESTAMP.getKey())) {
                        cloneFieldBean4outwrite.setInputType(FormFieldComEnum.EXTEND_DATE.getKey());
                    } else {
                        cloneFieldBean4outwrite.setInputType(FormFieldComEnum.TEXT.getKey());
                    }
                    ffb = cloneFieldBean4outwrite;
                    fieldHTML = formManager.getFieldHTML(fb, ffb, value);
                }
            }
            break;
        case PREPAREWRITE:
            ffb.setInputType(FormFieldComEnum.TEXT.getKey());
            fieldHTML = formManager.getFieldHTML(fb, ffb, value);
            break;
        case SELECT:
            // The extra attribute is set on ffb before rendering, so the flag stays on the bean.
            // Every "onchange" in the result is renamed to "x", which leaves the select without
            // its change handler in the condition form.
            ffb.putExtraAttr("is_extend_get_html", true);
            fieldHTML = formManager.getFieldHTML(fb, ffb, value, bizModel);
            fieldHTML = fieldHTML.replace("onchange", "x");
            break;
        case RADIO:
            ffb.putExtraAttr("is_extend_get_html", true);
            // The value is not passed here; replaceHTML4FormCondition marks the chosen options by
            // rewriting value="..." attributes after the radios have been turned into checkboxes.
            fieldHTML = formManager.getFieldHTML(fb, ffb, null, bizModel);
            fieldHTML = fieldHTML.replace("onclick", "x");
            break;
        case RELATION:
            FormRelation dataRelation = ffb.getFormRelation();
            // A multi-level enum whose parent field has conditions in mulitEnumFieldCondition is
            // narrowed to items with outputSwitch 1 whose parent id fits each condition. "=" keeps
            // items whose parent id equals the value, and any other operation keeps items whose
            // parent id differs from it; several conditions add their matches together. Example:
            // {"7&="} keeps only children of item 7.
            if (dataRelation != null && dataRelation.getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.data_relation_multiEnum.getKey()) {
                
                String enumParent = ffb.getEnumParent();
                Set<String> enumParentValueSet = null;
                if (mulitEnumFieldCondition != null && !mulitEnumFieldCondition.isEmpty() && Strings.isNotBlank(enumParent)) {
                    enumParentValueSet = mulitEnumFieldCondition.get(enumParent);
                }
                Set<CtpEnumItem> currentEnums = new LinkedHashSet<CtpEnumItem>();
                if (Strings.isNotEmpty(enumParentValueSet)) {
                    List<CtpEnumItem> enumItems = findEnumListByField(ffb);
                    if (Strings.isNotEmpty(enumItems)) {
                        for (String conditionValue : enumParentValueSet) {
                            String[] val = conditionValue.split("&");
                            boolean isEqualOperation = "=".equals(val[1]);
                            for (CtpEnumItem enumItem : enumItems) {
                                //只取输出开关为1的枚举项，按父级值和操作符筛选
                                if (null != enumItem.getOutputSwitch() && enumItem.getOutputSwitch() == 1) {
                                    if (isEqualOperation && val[0].equals(String.valueOf(enumItem.getParentId()))) {
                                        currentEnums.add(enumItem);
                                    } else if (!isEqualOperation && !val[0].equals(String.valueOf(enumItem.getParentId()))) {
                                        currentEnums.add(enumItem);
                                    }
                                }
                                
                            }
                        }
                    }
                }
                // With matching items a real select is built and the thread flag is set, so the
                // SELECT case later wraps it as a select box. With no parent condition or no
                // match, the unnarrowed selectEnums text box is used and the flag stays false.
                if (!currentEnums.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("<span id=\"" + (ffb.getName()) + "_span\" class=\"edit_class\" fieldVal='{name:\"" + ffb.getName() + "\",isMasterFiled:\"" + ffb.isMasterField() + "\",displayName:\"" + ffb.getDisplay() + "\",fieldType:\"" + ffb.getFieldType() + "\",inputType:\"" + ffb.getInputType() + "\",formatType:\"" + ffb.getFormatType() + "\",value:\"\"}' >");
                    sb.append("<select id=\"" + ffb.getName() + "\" name=\"" + ffb.getName() + "\" level=\"" + ffb.getEnumLevel() + "\" class=\"comp enumselect common_drop_down\" comp=\"type:'autocomplete',valueChange:selectValueChangeCallBack,autoSize:true\"  style=\"width: 99%;\" comptype=\"autocomplete\">");
                    sb.append("<option val4cal=\"0\" value=\"\" selected></option>");
                    sb.append(FormFieldComEnum.getMultRelationHtmlStr(new ArrayList<CtpEnumItem>(currentEnums), false));
                    sb.append("</select>");
                    sb.append("</span>");
                    fieldHTML = sb.toString();
                    
                    AppContext.putThreadContext("isMulitEnumSelect", true);
                    
                } else {
                    
                    StringBuffer sb = new StringBuffer("<span class='edit_class' id='" + ffb.getName() + "_span'>");
                    sb.append("<input type='text' onclick = 'selectEnums($(this),$(this).attr(\"id\"),\"" + ffb.getName() + "_span\",\"" + ffb.getEnumId() + "\"," + ffb.getEnumLevel() + ")' class='" + "xdTextBox validate" + "' style='padding-top: 0px; padding-right: 0px; padding-bottom: 0px; padding-left: 0px; margin-top: 0px; margin-right: 0px; margin-bottom: 0px; margin-left: 0px;' id='" + ffb.getName() + "' name='" + ffb.getName() + "' value='" + "" + "'>");
                    sb.append("<input type='hidden' id='" + ffb.getName() + "_enumval' value='" + "" + "'></span>");
                    fieldHTML = sb.toString();
                    
                }
                // Set after rendering, so the bean passed to replaceHTML4FormCondition reports
                // SELECT and gets equality (or, for decimals, ordering) operators rather than the
                // text operators of a relation.
                ffb.setInputType(FormFieldComEnum.SELECT.getKey());
                isMultEnum = true;
            } else if (dataRelation != null && dataRelation.getToRelationAttrType().intValue() == FormRelationEnums.ToRelationAttrType.data_relation_field.getKey()) {
                Map map = finalFormFieldBean.getExtraMap();
                // A relation to another form's field shows the selectEnums picker with the target
                // field's enum id and level when that target is a select flagged
                // toFieldIsMultiEnum "true"; otherwise the field is rendered as its real field
                // through recursion.
                if (FormFieldComEnum.SELECT == finalFormFieldBean.getInputTypeEnum() && map != null && "true".equals(map.get("toFieldIsMultiEnum"))) {
                    //关联表单字段查询条件支持多级枚举
                    StringBuffer sb = new StringBuffer("<span class='edit_class' id='" + ffb.getName() + "_span'>");
                    sb.append("<input type='text' onclick = 'selectEnums($(this),$(this).attr(\"id\"),\"" + ffb.getName() + "_span\",\"" + finalFormFieldBean.getEnumId() + "\"," + finalFormFieldBean.getEnumLevel() + ")' class='" + "xdTextBox validate" + "' style='padding-top: 0px; padding-right: 0px; padding-bottom: 0px; padding-left: 0px; margin-top: 0px; margin-right: 0px; margin-bottom: 0px; margin-left: 0px;' id='" + ffb.getName() + "' name='" + ffb.getName() + "' value='" + "" + "'>");
                    sb.append("</span>");
                    fieldHTML = sb.toString();
                    ffb.setInputType(FormFieldComEnum.SELECT.getKey());
                    isMultEnum = true;
                } else {
                    FormFieldBean realBean2 = ffb.findRealFieldBean();
                    
                    if (realBean2.getInputTypeEnum() != FormFieldComEnum.RELATIONFORM && realBean2.getInputTypeEnum() != FormFieldComEnum.RELATION) {
                        //关联类型重置
                        realBean2.setFormRelation(null);
                    }
                    
                    return this.getFieldConditionHTML(fb, realBean2, operation, value, bizModel, mulitEnumFieldCondition);//关联字段
                }
            } else if (dataRelation != null && dataRelation.getToRelationAttrType().intValue() == FormRelationEnums.ToRelationAttrType.data_relation_member.getKey()) {// 字段为人员类型的修改
                // Member, department, map and project relations render as they are; the input type
                // is then replaced with the one registered for the relation's view attribute, so
                // the operators match the kind of value shown.
                fieldHTML = formManager.getFieldHTML(fb, ffb, value);
                ffb.setInputType(FormRelationEnums.ViewAttrValue.getEnumByKey(dataRelation.getViewAttr()).getInputType());
            } else if (dataRelation != null && dataRelation.getToRelationAttrType().intValue() == FormRelationEnums.ToRelationAttrType.data_relation_department.getKey()) {// 字段为部门类型的修改
                fieldHTML = formManager.getFieldHTML(fb, ffb, value);
                ffb.setInputType(FormRelationEnums.DepartmentViewAttrValue.getEnumByKey(dataRelation.getViewAttr()).getInputType());
            } else if (dataRelation != null && dataRelation.getToRelationAttrType().intValue() == FormRelationEnums.ToRelationAttrType.data_relation_map.getKey()){
                fieldHTML = formManager.getFieldHTML(fb, ffb, value);
                ffb.setInputType(FormRelationEnums.MapViewAttrValue.getEnumByKey(dataRelation.getViewAttr()).getInputType());
            } else if (dataRelation != null && dataRelation.getToRelationAttrType().intValue() == FormRelationEnums.ToRelationAttrType.data_relation_project.getKey()){
                fieldHTML = formManager.getFieldHTML(fb, ffb, value);
                ffb.setInputType(FormRelationEnums.ProjectViewAttrValue.getEnumByKey(dataRelation.getViewAttr()).getInputType());
            } else if (dataRelation != null && dataRelation.getToRelationAttrType().intValue() == FormRelationEnums.ToRelationAttrType.data_relation_dee.getKey()){
                fieldHTML = formManager.getFieldHTML(fb, ffb, value);
                ffb.setInputType(FormFieldComEnum.TEXT.getKey());
            } else if (dataRelation != null && dataRelation.getToRelationAttrType().intValue() == FormRelationEnums.ToRelationAttrType.data_relation_imageEnum.getKey()){
                // Image-enum relations are rendered as a select with the same extended-HTML
                // attribute as the SELECT case. Relation types not matched above, or a null
                // relation, leave fieldHTML as "".
                ffb.setInputType(FormFieldComEnum.SELECT.getKey());
                ffb.putExtraAttr("is_extend_get_html", true);
                fieldHTML = formManager.getFieldHTML(fb, ffb, value);
            }
            break;
        default:
            fieldHTML = formManager.getFieldHTML(fb, ffb, value);
            break;
        }
        
        // Computed again because the switch may have replaced ffb with a clone or changed its
        // input type; replaceHTML4FormCondition receives this bean rather than the original.
        finalFormFieldBean = ffb.findRealFieldBean(false);
        if (finalFormFieldBean.getInputTypeEnum() == FormFieldComEnum.EXTEND_DEPARTMENT || finalFormFieldBean.getInputTypeEnum() == FormFieldComEnum.EXTEND_MULTI_DEPARTMENT) {
            //设置部门查询为不包含下级部门
            fieldHTML = fieldHTML.replaceAll("isConfirmExcludeSubDepartment:false", "isConfirmExcludeSubDepartment:true");
        }
        return replaceHTML4FormCondition(finalFormFieldBean, fieldHTML, operation, value, isMultEnum);
    }
    
    /**
     * Chooses the operator list and the wrapper from the real field bean's input type, then builds
     * the operator select with one option per operator; the option whose key equals operation is
     * marked selected. Input types that the switch does not list keep the default list of equal,
     * not equal, like and not like, and their HTML is not wrapped.
     */
    private String[] replaceHTML4FormCondition(FormFieldBean ffb, String fieldHTML, String operation, Object value, boolean isMultEnum) {
        String logicHTML = "";
        String selectStr = "<select id='operation' class='operation @extClass@ w100b'>@options@</select>";
        String optStr = "<option @selected@ value='@value@'>@display@</option>";
        ConditionSymbol condi[] = { ConditionSymbol.equal, ConditionSymbol.notEqual, ConditionSymbol.like, ConditionSymbol.not_like };
        
        FormFieldBean rfb = ffb;
        try {
            rfb = ffb.findRealFieldBean(false);
        } catch (Exception e1) {
            // 不可能
            rfb = ffb;
            LOGGER.error(e1.getMessage(), e1);
        }
        
        // When FormUtil.isH5() is true, each branch writes its default operator to the thread
        // context key rest_field_operation: like for text-like types, equal for selects, radios,
        // organisation pickers and checkboxes, and "between" for dates.
        boolean h5Tag = FormUtil.isH5();
        switch (rfb.getInputTypeEnum()) {
        case LABLE:
        case TEXT:
        case OUTWRITE:
        case PREPAREWRITE:
        case TEXTAREA:
        case HANDWRITE:
        case EXTEND_DOCUMENT:
        case EXTEND_ATTACHMENT:
        case EXTEND_IMAGE:
        case EXTEND_EXCHANGETASK:
        case EXTEND_QUERYTASK:
        case LINE_NUMBER:
        case RELATIONFORM:
        case FLOWDEALOPITION:
        case RELATION:
            // A blank operation defaults to like, but the decimal and date lists below do not
            // contain like, so for those fields no option ends up marked selected.
            operation = Strings.isBlank(operation) ? ConditionSymbol.like.getKey() : operation;
            fieldHTML = "<div class='common_txtbox_wrap'>" + fieldHTML + "</div>";
            if (Enums.FieldType.DECIMAL == Enums.FieldType.getEnumByKey(rfb.getFieldType())) {
                condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual, ConditionSymbol.greatThan, ConditionSymbol.greatAndEqual, ConditionSymbol.lessThan, ConditionSymbol.lessAndEqual };
            } else if (Enums.FieldType.DATETIME == Enums.FieldType.getEnumByKey(rfb.getFieldType()) || Enums.FieldType.TIMESTAMP == Enums.FieldType.getEnumByKey(rfb.getFieldType())) {
                
                condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual, ConditionSymbol.greatThan, ConditionSymbol.greatAndEqual, ConditionSymbol.lessThan, ConditionSymbol.lessAndEqual };
            } else {
                // Text-like fields formatted as a select (for example, output-write fields showing
                // an enum) get equality operators, with ordering operators added when the value is
                // decimal.
                if (FormFieldComEnum.SELECT.getKey().equals(rfb.getFormatType())) {
                    if (rfb.getFieldType().equals(Enums.FieldType.DECIMAL.getKey())) {
                        condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual, ConditionSymbol.greatAndEqual, ConditionSymbol.greatThan, ConditionSymbol.lessAndEqual, ConditionSymbol.lessThan };
                    } else {
                        condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual };
                    }
                }
    
            }
            if (h5Tag) {
                AppContext.putThreadContext("rest_field_operation", ConditionSymbol.like.getKey());
            }
            
            break;
        case SELECT:
            Object isMulitEnumSelectObj = AppContext.getThreadContext("isMulitEnumSelect");
            // isMultEnum true with the flag false means the selectEnums text box was rendered,
            // which needs the text wrapper; a narrowed multi-enum select and an ordinary select
            // both get the select wrapper.
            boolean isMulitEnumSelect = isMulitEnumSelectObj == null ? false : (Boolean) isMulitEnumSelectObj;
            if (isMultEnum && !isMulitEnumSelect) {//多级枚举的文本输入框
                fieldHTML = "<div class='common_txtbox_wrap'>" + fieldHTML + "</div>";
            } else {
                fieldHTML = "<div class='common_selectbox_wrap'>" + fieldHTML + "</div>";
            }
            if (rfb.getFieldType().equals(Enums.FieldType.DECIMAL.getKey())) {
                condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual, ConditionSymbol.greatAndEqual, ConditionSymbol.greatThan, ConditionSymbol.lessAndEqual, ConditionSymbol.lessThan };
            } else {
                condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual };
            }
            
            if (h5Tag) {
                AppContext.putThreadContext("rest_field_operation", ConditionSymbol.equal.getKey());
            }
            
            break;
        case RADIO:
            // The operator select is hidden and only like is offered. The radios become checkboxes
            // so that several values can be ticked, and the repeated ids are numbered in order:
            // three inputs with id="f" become f0, f1 and f2.
            selectStr = selectStr.replace("@extClass@", "hidden");
            fieldHTML = fieldHTML.replaceAll("type=\"radio\"", "type=\"checkBox\"");
            String regx = "id=\"" + rfb.getName() + "\"";
            Pattern p = Pattern.compile(regx);
            Matcher m = p.matcher(fieldHTML);
            
            int ii = 0;
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(sb, "id=\"" + rfb.getName() + ii + "\"");
                ii++;
            }
            m.appendTail(sb);
            
            fieldHTML = sb.toString();
            // A comma-separated value marks each listed option: "a,b" adds checked to value="a"
            // and to value="b". A value with no matching option changes nothing.
            if (value != null && !"".equals(String.valueOf(value))) {
                String[] vs = String.valueOf(value).split(",");
                for (String v : vs) {
                    fieldHTML = fieldHTML.replace("value=\"" + v + "\"", "value=\"" + v + "\" checked ");
                }
            }
            condi = new ConditionSymbol[] { ConditionSymbol.like };
            if (h5Tag) {
                AppContext.putThreadContext("rest_field_operation", ConditionSymbol.equal.getKey());
            }
            
            break;
        case EXTEND_MEMBER:
        case EXTEND_DEPARTMENT:
        case EXTEND_POST:
        case EXTEND_LEVEL:
        case EXTEND_PROJECT:
        case EXTEND_ACCOUNT:
            // Only the first occurrence of the selectOrgCallBack name is replaced with null, which
            // leaves the single-value organisation pickers without that callback in condition
            // forms.
            fieldHTML = fieldHTML.replaceFirst(Enums.FormJsFun.selectOrgCallBack.name(), "null");
            condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual };
            if (h5Tag) {
                AppContext.putThreadContext("rest_field_operation", ConditionSymbol.equal.getKey());
            }
            break;
        case EXTEND_MULTI_MEMBER:
        case EXTEND_MULTI_DEPARTMENT:
        case EXTEND_MULTI_POST:
        case EXTEND_MULTI_LEVEL:
        case EXTEND_MULTI_ACCOUNT:
            // Multi-value organisation pickers also offer include, besides equal and not equal.
            condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual, ConditionSymbol.include };
            if (h5Tag) {
                AppContext.putThreadContext("rest_field_operation", ConditionSymbol.equal.getKey());
            }
            break;
        case EXTEND_DATETIME:
        case EXTEND_DATE:
            // Every input in the date widget is made read-only, so values can only come from the
            // picker.
            fieldHTML = "<DIV class='common_txtbox_wrap'>" + fieldHTML.replace("<input ", "<input readOnly='readOnly' ") + "</DIV>";
            condi = new ConditionSymbol[] { ConditionSymbol.equal, ConditionSymbol.notEqual, ConditionSymbol.greatThan, ConditionSymbol.greatAndEqual, ConditionSymbol.lessThan, ConditionSymbol.lessAndEqual };
            
            if (h5Tag) {
                AppContext.putThreadContext("rest_field_operation", "between");
            }
            
            break;
        case CHECKBOX:
            // The rendered checkbox is replaced by two radios, valued 1 and 0 and labelled from
            // i18n keys; the one whose value equals value is checked. The operator select is
            // hidden and offers only equal. value must be a String or null here, because it is
            // cast directly.
            selectStr = selectStr.replace("@extClass@", "hidden");
            StringBuilder temRadio = new StringBuilder("<span id=\"" + rfb.getName() + "_span\">");
            String vv = (String) value;
            temRadio.append("<label class='margin_r_10 hand'>").append("<input type='radio' id='" + rfb.getName() + "1' name='" + rfb.getName() + "'" + (("1".equals(vv)) ? " checked='checked'" : "") + " value='1'/>")
                    .append(ResourceUtil.getString("form.base.checkbox.selected")).append("</label>");
            temRadio.append("<label class='margin_r_10 hand'>").append("<input type='radio' id='" + rfb.getName() + "0' name='" + rfb.getName() + "'" + (("0".equals(vv)) ? " checked='checked'" : "") + " value='0'/>")
                    .append(ResourceUtil.getString("form.base.checkbox.noselected")).append("</label>");
            temRadio.append("</span>");
            fieldHTML = temRadio.toString();
            condi = new ConditionSymbol[] { ConditionSymbol.equal };
            if (h5Tag) {
                AppContext.putThreadContext("rest_field_operation", ConditionSymbol.equal.getKey());
            }
            break;
        }
        StringBuilder sb = new StringBuilder("");
        for (ConditionSymbol c : condi) {
            String o = optStr.replace("@value@", c.getKey()).replace("@display@", c.getShowCondition());
            if (c.getKey().equals(operation)) {// @selected@
                o = o.replace("@selected@", "selected");
            } else {
                o = o.replace("@selected@", "");
            }
            sb.append(o).append("\r\n");
        }
        logicHTML = selectStr.replace("@options@", sb.toString());
        // Clears the placeholder for the branches that did not hide the select; for RADIO and
        // CHECKBOX it was already replaced with "hidden".
        logicHTML = logicHTML.replace("@extClass@", "");
        // The hidden fieldValue input carries the bean's final input type, and the widget follows
        // it directly in the same string.
        return new String[] { logicHTML, "<input type='hidden' id='fieldValue' name='fieldValue' class='fieldValue' inputType='" + rfb.getFinalInputType(true) + "'>" + fieldHTML };
    }
    
    /**
     * Stores user-field definitions on the form currently being edited, under a query or report
     * bean whose id is the current user id. That bean is created and added to the form's list on
     * first use. userFields must be a JSON array; a blank string or a non-array value leaves any
     * list already stored untouched. An unknown moduleType, or no form being edited, changes
     * nothing.
     */
    @Override
    public void saveUserFieldsCache(String moduleType, String userFields) {
        
        FormBean fb = formManager.getEditingForm();
        long userId = AppContext.currentUserId();
        if (fb != null) {
            if (ModuleTypeForUserField.QUERY.getKey().equals(moduleType)) {
                FormQueryBean formQueryBean = fb.getFormQueryBean(userId);
                if (formQueryBean == null) {
                    formQueryBean = new FormQueryBean(fb);
                    fb.getFormQueryList().add(formQueryBean);
                    // The id is set after the bean has been added to the list;
                    // getFormQueryBean(userId) on the next call is expected to find it by that id.
                    formQueryBean.setId(userId);
                    formQueryBean.setName(Enums.ModuleTypeForUserField.QUERY.getKey());
                }
                if (Strings.isNotBlank(userFields)) {
                    Object o = JSONUtil.parseJSONString(userFields);
                    if (o instanceof List<?>) {
                        List<FormUserFieldBean> ff = ParamUtil.mapsToBeans((List<Map<String, Object>>) o, FormUserFieldBean.class, false);
                        formQueryBean.setUserFieldList4Edit(ff);
                    }
                }
            } else if (ModuleTypeForUserField.REPORT.getKey().equals(moduleType)) {
                FormReportBean formReportBean = fb.getFormReportBean(userId);
                if (formReportBean == null) {
                    formReportBean = new FormReportBean();
                    fb.getFormReportList().add(formReportBean);
                    formReportBean.setId(userId);
                    // A new report bean also gets a ReportDefinition with the same user id.
                    ReportDefinition reportDefinition = new ReportDefinition();
                    reportDefinition.setId(userId);
                    formReportBean.setReportDefinition(reportDefinition);
                }
                if (Strings.isNotBlank(userFields)) {
                    Object o = JSONUtil.parseJSONString(userFields);
                    if (o instanceof List<?>) {
                        List<FormUserFieldBean> ff = ParamUtil.mapsToBeans((List<Map<String, Object>>) o, FormUserFieldBean.class, false);
                        formReportBean.setUserFieldList(ff);
                    }
                }
            }
        }
    }
    
    @Override
    public List<FormFieldBean> filterFormFieldBean(FieldFilterParamVO paramVO) throws BusinessException {
        Map<String, List<FormFieldBean>> map = this.filterFormFieldBeanByTable(paramVO);
        List<FormFieldBean> fieldBeans = new ArrayList<FormFieldBean>();
        if (map != null && !map.isEmpty()) {
            for (Entry<String, List<FormFieldBean>> et : map.entrySet()) {
                fieldBeans.addAll(et.getValue());
            }
        }
        return fieldBeans;
    }
    
    @Override
    public Map<String, List<FormFieldBean>> filterFormFieldBeanByTable(FieldFilterParamVO paramVO) throws BusinessException {
        Map<String, List<FormFieldBean>> map = new LinkedHashMap<String, List<FormFieldBean>>();
        FormBean formBean = paramVO.getFormBean();
        if (formBean == null) {
            return map;
        }
        FormTableBean tableBean = paramVO.getTableBean();
        if (tableBean == null) {
            List<FormTableBean> tableBeans = formBean.getTableList();
            for (FormTableBean table : tableBeans) {
                if (!paramVO.isNeedCollectTable() && table.isCollectTable) {// 部分字段过滤，不过滤明细
                    continue;
                }
                map.put(table.getTableName(), this.filterFieldBean(paramVO, table));
            }
        } else {
            map.put(tableBean.getTableName(), this.filterFieldBean(paramVO, tableBean));
        }
        return map;
    }
    
    /**
     * A field is dropped when any of three tests holds: it is a relation-form flow-name or
     * form-content field while saveFlow is false, its input type is filtered out, or the access
     * check excludes it. Fields that pass every test keep their original order.
     */
    private List<FormFieldBean> filterFieldBean(FieldFilterParamVO paramVO, FormTableBean tableBean) throws BusinessException {
        List<FormFieldBean> results = new ArrayList<FormFieldBean>();
        List<FormFieldBean> fieldBeans = tableBean.getFields();
        for (FormFieldBean fieldBean : fieldBeans) {
            if ((fieldBean.getInputType().equalsIgnoreCase(FormFieldComEnum.RELATIONFORM.getKey()) && ((FormUtil.isFlowName(fieldBean) && !paramVO.isSaveFlow()) || (FormUtil.isFormContent(fieldBean) && !paramVO.isSaveFlow())))// 流程模板编号、正文只保存到业务表不保存到form_data_main
                    || this.filterInputType(paramVO.getInputTypes(), paramVO.isSaveInput(), fieldBean)
                    || this.filterAuth(paramVO.getAuths(), fieldBean, FieldAccessType.add, paramVO.isSaveAccess())
            ) {
                continue;
            }
            results.add(fieldBean);
        }
        return results;
    }
    
    /**
     * The real field's output-write input type key is matched against inputTypes. When it is
     * listed, the field is dropped if save is false and kept if save is true; fields whose type is
     * not listed are kept. Example: inputTypes ["text"] with save false drops text fields.
     */
    private boolean filterInputType(List<String> inputTypes, boolean save, FormFieldBean fieldBean) throws BusinessException {
        if (Strings.isNotEmpty(inputTypes) && inputTypes.contains(fieldBean.findRealFieldBean().getOutwriteFieldInputType().getKey())) {
            return !save;
        }
        return false;
    }
    
    /**
     * A field is dropped only when every auth view gives it access equal to accessType and save is
     * true. An empty list or a null accessType keeps the field, and so does save being false.
     */
    private boolean filterAuth(List<FormAuthViewBean> authBeans, FormFieldBean fieldBean, FieldAccessType accessType, boolean save) {
        if (Strings.isEmpty(authBeans) || accessType == null) {
            return false;
        }
        for (FormAuthViewBean authBean : authBeans) {
            if (!this.filterAuth(authBean, fieldBean, accessType, save)) {
                return false;
            }
        }
        return true;
    }
    
    private boolean filterAuth(FormAuthViewBean authBean, FormFieldBean fieldBean, FieldAccessType accessType, boolean save) {
        // The lookup result is used without a null check, so every auth view has to hold an entry
        // for the field name.
        final FormAuthViewFieldBean authViewFieldBean = authBean.getFormAuthorizationField(fieldBean.getName());// 获取权限
        return accessType.getKey().equals(authViewFieldBean.getAccess()) && save;
    }
    
    /**
     * @param formCacheManager the formCacheManager to set
     */
    public void setFormCacheManager(FormCacheManager formCacheManager) {
        // Must be set before the params overload of getFormConditionHTML is called with
        // conditions, since that overload is the only place this manager is read.
        this.formCacheManager = formCacheManager;
    }
    
}
