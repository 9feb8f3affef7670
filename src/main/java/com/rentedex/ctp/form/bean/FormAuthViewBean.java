/*
 * Holds one form operation authority (per-field access rights, sub-table add/delete rights, bound
 * events and tasks) together with the conditional child authorities beneath it. It turns that tree
 * into JSON, XML and redirect-validation records. A base authority has parentId 0 and keeps its
 * children in auths when live and in deleteHighAuths when removed; removed children are still
 * serialized, with delete="true". When advanceAuthType is 1, conditions live per field in
 * fieldConditionAuths instead of on children, and field lookups evaluate them against form data.
 * setDefaultAuth fills missing field rights from the authority type and pushes them down to
 * children and field-level conditions.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.dee.bean.InfoPath_DeeTask;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;

public class FormAuthViewBean extends BasePO {
    private static final long serialVersionUID = 5173908699787183485L;

    /**
     * Used when field-level condition evaluation or default-right cloning fails; both failures are
     * logged and fall back instead of propagating.
     */
    private static final Log LOGGER = CtpLogFactory.getLog(FormAuthViewBean.class);

    /**
     * Id of the PC view; getViewBean reads it only on a base authority, because a child resolves
     * its view through its parent.
     */
    private long formViewId;

    /**
     * 手机端表单绑定的ViewId
     */
    private long phoneViewId;

    private String name;

    private String fileName;

    /**
     * Authority type key; the defaulting code maps it through
     * Enums.FormAuthorizationType.getEnumByKey and switches on add, update and show to choose a
     * field's default access.
     */
    private String type;

    /**
     * Base field rights keyed by field name. Insertion order is kept, so JSON, XML and
     * getFormAuthorizationFieldList follow the order in which fields were added; adding the same
     * name again replaces the earlier entry.
     */
    private Map<String, FormAuthViewFieldBean> fields = new LinkedHashMap<String, FormAuthViewFieldBean>();

    /*
     * 条件子权限的字段权限如果分视图设置的话。
     */
    private Map<String, List<FormAuthViewFieldBean>> fieldConditionAuths = new LinkedHashMap<String, List<FormAuthViewFieldBean>>();

    /**
     * Sub-table rights keyed by table name; the defaulting code stores keys as "my:" plus the
     * table display name, which is the key form getSubTableAuth builds.
     */
    private Map<String, FormAuthorizationTableBean> tables = new LinkedHashMap<String, FormAuthorizationTableBean>();

    /**
     * Raw XML fragment appended as it stands inside the ViewBind element, after the collected
     * OnInit block.
     */
    private String event;

    /**
     * Raw XML fragment appended right after the closing ViewBind tag, followed by "\r\t".
     */
    private String submitEvent;

    /**
     * On a child this condition decides when the child wins in getRightFormAuthViewBean; toJSON
     * writes its condition id, or -1 when it is null.
     */
    private FormConditionActionBean formConditionActionBean;

    /**
     * 子权限集合 Map : Key=ID , Value=FormAuthViewBean
     */
    private Map<Long, FormAuthViewBean> auths = new LinkedHashMap<Long, FormAuthViewBean>();

    /**
     * 删除的子权限集合；输出XML时仍然写入，并标记为删除
     */
    private Map<Long, FormAuthViewBean> deleteHighAuths = new LinkedHashMap<Long, FormAuthViewBean>();

    /**
     * 绑定操作权限的动作事件
     */
    private List<Operation_BindEvent> bindEventList = new ArrayList<Operation_BindEvent>();

    /**
     * Written as the DeeTaskList element in the XML; the DEE_HIGHT redirect clears it together
     * with bindEventList.
     */
    private List<InfoPath_DeeTask> deeTakEventList = new ArrayList<InfoPath_DeeTask>();

    /**
     * Zero marks a base authority; any other value is the parent's id, which getViewBean resolves
     * through FormBean.getAuthViewBeanById.
     */
    private Long parentId = 0L;

    /**
     * Sticky delete flag: isDelete can also set it from an extra attribute, and toXML4Resource
     * sets it on every bean in deleteHighAuths before writing.
     */
    private boolean isDelete = false;

    private boolean defaultAuth = false;

    private boolean containInitNull = false;

    /**
     * Only the value 1 turns on per-field conditions through isApartSetAuth; the default -1 and
     * any other value use child authorities. It is written into the Operation element as
     * advanceAuthType.
     */
    private int advanceAuthType = -1;

    /**
     * Written as the templateAuth attribute of the Operation element; a null value leaves the
     * attribute out.
     */
    private String templateAuth = "browse";

    /**
     * Setting false does not hold while the FORM_AUTH_DELETE_FLAG extra attribute is non-blank,
     * because isDelete turns the flag back to true on its next call.
     */
    public void setDelete(boolean aIsDelete) {
        this.isDelete = aIsDelete;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    @Override
    public String toJSON() {
        // Covers the scalar settings plus the base field list, the table list and the live
        // children; deleted children are not included. id and parentId are unboxed, so both must
        // be non-null.
        DataContainer dc = new DataContainer();
        dc.add("id", this.id.longValue());
        dc.add("formViewId", this.formViewId);
        dc.add("phoneViewId", this.phoneViewId);
        dc.add("name", this.name);
        dc.add("fileName", this.fileName);
        dc.add("type", this.type);
        dc.add("event", this.event);
        dc.add("submitEvent", this.submitEvent);
        // Without a condition the JSON carries -1; with one, its condition id is unboxed and must
        // be non-null.
        dc.add("conditionId", this.formConditionActionBean == null ? -1L
                : this.formConditionActionBean.getConditionId().longValue());
        dc.add("parentId", this.parentId.longValue());
        dc.add("advanceAuthType", this.advanceAuthType);
        dc.add("formAuthorizationFields", this.getFormAuthorizationFieldList());
        dc.add("formAuthorizationTables", this.getFormAuthorizationTableList());
        dc.add("conditionFormAuthViews", this.getConditionFormAuthViewBeanList());
        return dc.getJson();
    }

    /**
     * 将 FormAuthViewBean 转换为重定向命令
     */
    public List<FormValidateResultBean> convertFormAuthViewBean2Redirect(Long viewId, String viewName)
            throws BusinessException {
        // Builds one record per redirect issue: first from each child's condition formula, then
        // from each field-level condition, then one per bound operation event. firstReference is
        // the view id and secondReference this authority's id; thirdReference tells
        // updateRedirectFormAuthViewBean where to apply the change. A child authority, or one with
        // nothing to report, yields an empty list.
        List<FormValidateResultBean> validateBeanList = new ArrayList<FormValidateResultBean>();
        /*  当自身为子权限时不需要重定向 */
        if (this.parentId == 0) {
            Long authId = this.id;
            String authName = this.getName();
            FormValidateResultBean validateBean = null;
            if (!this.auths.isEmpty()) {
                List<FormulaValidateResultBean> highAuthValidateList = null;
                for (Map.Entry<Long, FormAuthViewBean> et : this.auths.entrySet()) {
                    // thirdReference carries the child id, which updateRedirectFormAuthViewBean
                    // parses back with Long.valueOf. Each child must have a condition with a
                    // formula, since the chain is dereferenced without null checks.
                    Long highAuthId = et.getValue().getId();
                    highAuthValidateList = et.getValue().getFormConditionActionBean().getConditionFormulaBean()
                            .validateFormula4BizRedirect();
                    for (FormulaValidateResultBean resultBean : highAuthValidateList) {
                        validateBean = new FormValidateResultBean();
                        validateBean.setResultBean(resultBean);
                        validateBean.setLocation4System(authId.toString());
                        validateBean.setLocation4Show(viewName + "--" + authName + "--" + ResourceUtil
                                .getString("form.field.formula.advance.set"));
                        validateBean.setFirstReference(viewId.toString());
                        validateBean.setSecondReference(authId.toString());
                        validateBean.setThirdReference(highAuthId.toString());
                        validateBeanList.add(validateBean);
                    }
                }
            }
            if (this.fieldConditionAuths.size() > 0) {
                for (Map.Entry<String, List<FormAuthViewFieldBean>> entry : this.fieldConditionAuths.entrySet()) {
                    // thirdReference carries the field-name key and fourthReference the variant's
                    // id, so the update can find the list and then the entry. The update takes
                    // this path only for keys that start with "field".
                    String fieldName = entry.getKey();
                    List<FormAuthViewFieldBean> fieldAuthList = entry.getValue();
                    for (FormAuthViewFieldBean fieldAuth : fieldAuthList) {
                        List<FormulaValidateResultBean> highAuthValidateList = fieldAuth.getFormConditionActionBean().getConditionFormulaBean()
                                .validateFormula4BizRedirect();
                        for (FormulaValidateResultBean resultBean : highAuthValidateList) {
                            validateBean = new FormValidateResultBean();
                            validateBean.setResultBean(resultBean);
                            validateBean.setLocation4System(authId.toString());
                            validateBean.setLocation4Show(viewName + "--" + authName + "--" + ResourceUtil
                                    .getString("form.field.formula.advance.set"));
                            validateBean.setFirstReference(viewId.toString());
                            validateBean.setSecondReference(authId.toString());
                            validateBean.setThirdReference(fieldName);
                            validateBean.setFourthReference(fieldAuth.getId().toString());
                            validateBeanList.add(validateBean);
                        }
                    }
                }
            }
            /** 绑定的动作基础事件转重定向FLAG */
            if (CollectionUtils.isNotEmpty(this.getOperationBindEvent())) {
                for (Operation_BindEvent bindEvent : this.getOperationBindEvent()) {
                    // A bound event has no formula to rewrite, so the record only marks a redirect
                    // that may be cleared. The DEE_HIGHT marker makes the update clear both the
                    // operation event list and the task list.
                    validateBean = new FormValidateResultBean();
                    validateBean.setValue4Show(bindEvent.getName());
                    validateBean.setAllowClear(Boolean.TRUE);
                    validateBean.setNeedRedirect(Boolean.TRUE);
                    validateBean.setAllowRedirect(Boolean.FALSE);
                    validateBean.setLocation4System(authId.toString());
                    validateBean.setLocation4Show(viewName + "--" + authName + "--" + ResourceUtil
                            .getString("formoper.empolderhigh.label"));
                    validateBean.setFirstReference(viewId.toString());
                    validateBean.setSecondReference(authId.toString());
                    validateBean.setThirdReference("DEE_HIGHT");
                    validateBeanList.add(validateBean);
                }
            }
        }
        return validateBeanList;
    }

    /**
     * 更新重定向数据
     * @param map 重定向数据（thirdReference、fourthReference、value4System、value4Show、newValue）
     * @param formBean
     */
    public void updateRedirectFormAuthViewBean(Map<String, Object> map, FormBean formBean) {
        // thirdReference picks the target the way convertFormAuthViewBean2Redirect set it: the
        // DEE_HIGHT marker, a key starting with "field", or otherwise a numeric child id. Every
        // map value read here is converted with toString, so each key used must be present.
        String thirdReference = map.get("thirdReference").toString();
        if ("DEE_HIGHT".equals(thirdReference)) {
            this.setDeeEvent(null);
            this.setOperationEvent(null);
        } else if (!Strings.isNotBlank(map.get("value4Show").toString()) || !Strings
                .isBlank(map.get("newValue").toString())) {
            // Reached only when value4Show is blank or newValue is non-blank; a non-blank
            // value4Show with a blank newValue leaves the formula untouched.
            if (thirdReference.startsWith("field")) {
                Long fieldAuthId = Long.valueOf(map.get("fourthReference").toString());
                List<FormAuthViewFieldBean> fieldAuthList = this.getFieldConditionAuths().get(thirdReference);
                for (FormAuthViewFieldBean fieldAuth : fieldAuthList) {
                    if(fieldAuthId.equals(fieldAuth.getId())){
                        // value4System is replaced by newValue in the formula. The condition is
                        // then rebuilt through formBean from the display text, so its parsed state
                        // matches the new formula; the variant keeps its old keyword.
                        fieldAuth.getFormConditionActionBean().getConditionFormulaBean()
                        .updateFormula4Bizrdirect(map.get("value4System").toString(), map.get("newValue").toString());
                        String formula = fieldAuth.getFormConditionActionBean().getConditionFormulaBean().getFormulaForDisplay();
                        String keyword =fieldAuth.getFormConditionActionBean().getKeyword();
                        fieldAuth.setFormConditionActionBean(formBean.getFormConditionActionBean(null, formula, fieldAuthId.toString(), Enums.FormulaConditionType.FORM_AUTHORITY.getKey() ,null,0,keyword));
                    }
                }
            } else {
                // Same rewrite and rebuild for a child, but the rebuilt condition always takes the
                // IF logic text as its keyword. thirdReference must parse as a Long naming a child
                // present in auths.
                this.getAuths().get(Long.valueOf(thirdReference)).getFormConditionActionBean().getConditionFormulaBean().updateFormula4Bizrdirect(map.get("value4System").toString(), map.get("newValue").toString());
                String formula = this.getAuths().get(Long.valueOf(thirdReference)).getFormConditionActionBean().getConditionFormulaBean().getFormulaForDisplay();
                this.getAuths().get(Long.valueOf(thirdReference)).setFormConditionActionBean(formBean.getFormConditionActionBean(null, formula, Long.valueOf(thirdReference)+"", Enums.FormulaConditionType.FORM_AUTHORITY.getKey() ,null,0,Enums.FormulaConditionLogic.IF.getText()));
            }
        }
    }

    /**
     * A child delegates to its parent with the same phoneView flag, so the chain always ends at a
     * base authority. On a base, a phone request tries phoneViewId first; when that gives no view
     * it tries the PC view's relViewId and finally the PC view itself.
     */
    public FormViewBean getViewBean(FormBean formBean, boolean phoneView) {
        FormViewBean result = null;
        if (this.parentId == 0L) {
            if (phoneView) {
                result = formBean.getFormView(phoneViewId);
                /*未设置手机端视图时，取PC视图关联的手机端视图*/
                if (result == null) {
                    FormViewBean result1 = getViewBean(formBean, false);
                    result = formBean.getFormView(result1.getRelViewId());
                    if(result == null){
                        /*未获取到手机端视图的情况下，也需要返回PC视图*/
                        result = result1;
                    }
                }
            } else {
                result = formBean.getFormView(formViewId);
            }
        } else {
            result = formBean.getAuthViewBeanById(this.parentId).getViewBean(formBean, phoneView);
        }
        return result;
    }

    /**
     * True once any phone view id other than 0 has been stored.
     */
    public boolean isSettedPhoneView() {
        return this.phoneViewId != 0L;
    }

    public long getFormViewId() {
        return formViewId;
    }

    public void setFormViewId(long formViewId) {
        this.formViewId = formViewId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getSubmitEvent() {
        return submitEvent;
    }

    /**
     * Besides reporting, this sets the field to true when the FORM_AUTH_DELETE_FLAG extra
     * attribute is non-blank, and the field stays true after the attribute is cleared.
     * addConditonFormAuthViewBean uses the result to file a child as live or deleted.
     */
    public boolean isDelete() {
        String deleteFlag = (String) this.getExtraAttr("FORM_AUTH_DELETE_FLAG");
        if (Strings.isNotBlank(deleteFlag)) {
            this.isDelete = true;
        }
        return this.isDelete;
    }

    /**
     * 返回当前权限对象（含条件子权限）是否包含不能为空的字段（交由上层调用者决定如何处理）
     * @return
     */
    public boolean hasNotNullableField() {
        // Stops at the first hit. A base field counts when it is required and is not a line-number
        // control; otherwise the field-level conditions for its name are checked. If no field
        // matches, each live child is checked recursively.
        boolean result = false;
        for (FormAuthViewFieldBean fvfb : fields.values()) {
        	FormFieldBean thisFormFieldBean = fvfb.getFormFieldBean();
        	boolean isLineNumber = false;
        	
        	// A line-number control never counts as required at base level; a field with no
        	// FormFieldBean is treated as an ordinary field.
        	if (thisFormFieldBean != null && FormFieldComBean.FormFieldComEnum.LINE_NUMBER == thisFormFieldBean.getInputTypeEnum()) {
        		isLineNumber = true;
        	}
        	
            if (fvfb.isNotNullable() && !isLineNumber) {
                result = true;
                break;
            } else {
                List<FormAuthViewFieldBean> tempSubAuths = this.fieldConditionAuths.get(fvfb.getFieldName());
                if (tempSubAuths != null) {
                    for (FormAuthViewFieldBean a : tempSubAuths) {
                        if (a.isNotNullable()) {
                            result = true;
                            break;
                        }
                    }
                }
                if (result) {
                    break;
                }
            }
        }
        if (result == false) {
            for (FormAuthViewBean favb : auths.values()) {
                if (favb.hasNotNullableField()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 返回必填字段的显示名称集合
     * @return
     */
    public Set<String> notNullableField() {
        // Reports display names rather than field names.
        return notNullableField(false);
    }

    /**
     * Unions the required fields from base rights, field-level conditions and all live children,
     * recursively; needFieldName picks the field name over the display name. The result is a
     * HashSet, so a field required in several places appears once and order is not kept.
     */
    public Set<String> notNullableField(boolean needFieldName) {
        Set<String> result = new HashSet<String>();
        for (FormAuthViewFieldBean fvfb : fields.values()) {
        	FormFieldBean thisFormFieldBean = fvfb.getFormFieldBean();
        	
        	// A field with no FormFieldBean is skipped entirely, field-level conditions included,
        	// because the name to report comes from that bean.
        	if (thisFormFieldBean == null) {
        		continue;
        	}
        	
        	boolean isLineNumber = false;
        	
        	if (FormFieldComBean.FormFieldComEnum.LINE_NUMBER == thisFormFieldBean.getInputTypeEnum()) {
        		isLineNumber = true;
        	}
        	
            if (fvfb.isNotNullable() && !isLineNumber) {
            	if (needFieldName) {
            		result.add(thisFormFieldBean.getName());
            	} else {
            		result.add(thisFormFieldBean.getDisplay());
            	}
            }
            
            // A required field-level condition adds the field even for a line-number control,
            // unlike the base check above.
            List<FormAuthViewFieldBean> tempSubAuths = this.fieldConditionAuths.get(fvfb.getFieldName());
            if (tempSubAuths != null) {
                for (FormAuthViewFieldBean a : tempSubAuths) {
                    if (a.isNotNullable()) {
                    	if (needFieldName) {
                    		result.add(thisFormFieldBean.getName());
                    	} else {
                    		result.add(thisFormFieldBean.getDisplay());
                    	}
                    }
                }
            }
        }
        
        for (FormAuthViewBean favb : auths.values()) {
            result.addAll(favb.notNullableField(needFieldName));
        }
        
        return result;
    }

    public void setSubmitEvent(String submitEvent) {
        this.submitEvent = submitEvent;
    }

    public FormConditionActionBean getFormConditionActionBean() {
        return this.formConditionActionBean;
    }

    public void setFormConditionActionBean(FormConditionActionBean formConditionActionBean) {
        this.formConditionActionBean = formConditionActionBean;
    }

    /**
     * The key is taken as given, not from the bean, and it replaces any earlier right under the
     * same name.
     */
    public void addFormAuthorizationField(String fieldName,
                                          FormAuthViewFieldBean formAuthorizationFieldBean) {
        this.fields.put(fieldName, formAuthorizationFieldBean);
    }

    public FormAuthViewFieldBean getFormAuthorizationField(String fieldName) {
        return getFormAuthorizationField(fieldName, null);
    }

    public Map<String, FormAuthViewFieldBean> getFields() {
        return fields;
    }

    /**
     * Without per-field conditions or data, the base entry is returned. Otherwise the field's
     * variant conditions are joined into one formula and evaluated on dataMap; the result is used
     * as the id of the winning variant, which is then adjusted for the view state. An empty
     * variant list, no match or an exception all return the base entry.
     */
    public FormAuthViewFieldBean getFormAuthorizationField(String fieldName, Map<String, Object> dataMap) {
        if (this.isApartSetAuth() && dataMap != null) {
            // A missing Rentedex_Form_ViewState gives -1. A non-numeric value throws
            // NumberFormatException, which is outside the try below.
            int viewState = dataMap.get("Rentedex_Form_ViewState") == null ? -1 : Integer
                    .parseInt(dataMap.get("Rentedex_Form_ViewState").toString());
            // View state 4 always takes the base entry, skipping condition evaluation.
            if (viewState == 4) {
                return fields.get(fieldName);
            }
            List<FormAuthViewFieldBean> subFieldAuthList = this.fieldConditionAuths.get(fieldName);
            Map<Long, FormAuthViewFieldBean> subMap = new HashMap<Long, FormAuthViewFieldBean>();
            if (subFieldAuthList != null && !subFieldAuthList.isEmpty()) {
                List<FormConditionActionBean> fcabList = new ArrayList<FormConditionActionBean>();
                for (FormAuthViewFieldBean favfb : subFieldAuthList) {
                    fcabList.add(favfb.getFormConditionActionBean());
                    subMap.put(favfb.getId(), favfb);
                }
                try {
                    // subMap is keyed by Long, so only a Long result picks a variant. For example,
                    // a result of 1001L with a variant of id 1001 returns that variant, while a
                    // result of any other type falls back to the base entry.
                    Object value = FormulaUtil.doResult(FormulaUtil.getConditionFormulaStr(fcabList), dataMap);
                    // 没获取到子权限 权限使用父权限
                    return subMap.get(value) == null ? fields.get(fieldName) : this
                            .getFormFieldAuthByViewState(subMap.get(value), viewState);
                } catch (Exception e) {
                    // Covers failures from building the formula, evaluating it and cloning for the
                    // view state; the view id and field name are logged.
                    LOGGER.error("高级字段权限获取出错[viewId:" + this.getId() + " fieldName:" + fieldName + " error:"
                            + e.getLocalizedMessage() + "]");
                    return fields.get(fieldName);
                }
            }
        }
        return fields.get(fieldName);
    }

    /**
     * Snapshot of the base rights in insertion order; editing the list leaves the map alone, but
     * the beans are shared with it.
     */
    public List<FormAuthViewFieldBean> getFormAuthorizationFieldList() {
        List<FormAuthViewFieldBean> list = new ArrayList<FormAuthViewFieldBean>();
        Iterator<Map.Entry<String, FormAuthViewFieldBean>> iter = fields.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, FormAuthViewFieldBean> entry = iter.next();
            FormAuthViewFieldBean bean = entry.getValue();
            list.add(bean);
        }
        return list;
    }

    /**
     * Always builds a new bean, replacing any earlier right for the same table name.
     */
    public void addFormAuthorizationTable(String tableName, boolean allowAdd, boolean allowDelete) {
        tables.put(tableName, new FormAuthorizationTableBean(tableName, allowAdd, allowDelete));
    }

    /**
     * A table with no stored right allows neither adding nor deleting rows; allowDelete behaves
     * the same way.
     */
    public boolean allowAdd(String tableName) {
        FormAuthorizationTableBean tableAuth = tables.get(tableName);
        if (null != tableAuth) {
            return tableAuth.allowAdd;
        }

        return false;
    }

    public boolean allowDelete(String tableName) {
        FormAuthorizationTableBean tableAuth = tables.get(tableName);
        if (null != tableAuth) {
            return tableAuth.allowDelete;
        }

        return false;
    }

    /**
     * 已废弃，按照表名查找子表权限
     * @param tableName
     * @return
     */
    @Deprecated
    public FormAuthorizationTableBean getFormAuthorizationTableBeanByTableName(String tableName) {
        return this.tables.get(tableName);
    }

    /**
     * 子表权限追加my前缀查找
     * @param tableName
     * @return
     */
    public FormAuthorizationTableBean getSubTableAuth(String tableName) {
        // Adds the "my:" prefix that the defaulting code writes, whereas
        // getFormAuthorizationTableBeanByTableName uses the name as given.
        return this.tables.get("my:" + tableName);
    }

    public List<FormAuthorizationTableBean> getFormAuthorizationTableList() {
        List<FormAuthorizationTableBean> list = new ArrayList<FormAuthorizationTableBean>();
        Iterator<Map.Entry<String, FormAuthorizationTableBean>> iter = tables.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, FormAuthorizationTableBean> entry = iter.next();
            FormAuthorizationTableBean bean = entry.getValue();
            list.add(bean);
        }

        return list;
    }

    /**
     * The child is filed by its own isDelete, so a child carrying the delete extra attribute goes
     * straight to the deleted map and never enters auths.
     */
    public void addConditonFormAuthViewBean(Long id, FormAuthViewBean formAuthViewBean) {
        if (formAuthViewBean.isDelete()) {
            this.deleteHighAuths.put(id, formAuthViewBean);
        } else {
            this.auths.put(id, formAuthViewBean);
        }
    }

    /**
     * Looks in live children first and then in deleted ones, so condition results and redirects
     * can still reach a removed child.
     */
    public FormAuthViewBean getConditonFormAuthViewBean(Long id) {
        FormAuthViewBean temp = this.auths.get(id);
        if (temp == null) {
            temp = this.deleteHighAuths.get(id);
        }
        return temp;
    }

    /**
     * Only live children are listed, in insertion order.
     */
    public List<FormAuthViewBean> getConditionFormAuthViewBeanList() {
        List<FormAuthViewBean> list = new ArrayList<FormAuthViewBean>();
        Iterator<Map.Entry<Long, FormAuthViewBean>> iter = auths.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, FormAuthViewBean> entry = iter.next();
            FormAuthViewBean bean = entry.getValue();
            list.add(bean);
        }
        return list;
    }

    /**
     * In per-field mode this collects every field-level condition of every field, in map order;
     * otherwise it takes one condition per live child, in insertion order.
     * getRightFormAuthViewBean joins this list into a single formula.
     */
    public List<FormConditionActionBean> getFormConditionActionBeanList() {
        List<FormConditionActionBean> list = new ArrayList<FormConditionActionBean>();
        if (this.isApartSetAuth()) {
            Iterator<Map.Entry<String, List<FormAuthViewFieldBean>>> fieldIter = this.fieldConditionAuths.entrySet()
                    .iterator();
            while (fieldIter.hasNext()) {
                Map.Entry<String, List<FormAuthViewFieldBean>> entry = fieldIter.next();
                List<FormAuthViewFieldBean> fieldList = entry.getValue();
                if (fieldList != null && fieldList.size() > 0) {
                    for (FormAuthViewFieldBean favfb : fieldList) {
                        list.add(favfb.getFormConditionActionBean());
                    }
                }
            }
        } else {
            Iterator<Map.Entry<Long, FormAuthViewBean>> iter = auths.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, FormAuthViewBean> entry = iter.next();
                FormAuthViewBean bean = entry.getValue();
                list.add(bean.getFormConditionActionBean());

            }
        }
        return list;
    }

    /**
     * Writes one self-closing Operation element indented by aSpace. Null name, filename and type
     * become empty strings, and only the name goes through Java2XMLStr. Calling isDelete here can
     * set the delete flag from the extra attribute.
     */
    public String toXML4AppMain(int aSpace) throws BusinessException {
        StringBuilder str = new StringBuilder();
        str.append(StringUtils.space(aSpace));
        str.append("<Operation ");
        str.append("id=\"" + id + "\" ");
        str.append("name=\"" + (name == null ? "" : StringUtils.Java2XMLStr(name)) + "\" ");
        str.append("filename=\"" + (fileName == null ? "" : fileName) + "\" ");
        str.append("type=\"" + (type == null ? "" : type) + "\" ");
        str.append("defaultAuth=\"" + this.isDefaultAuth() + "\" ");
        str.append("delete=\"" + this.isDelete() + "\" ");
        str.append("phoneviewid=\"" + this.getPhoneViewId() + "\" ");
        str.append("/>\r\n");

        return str.toString();
    }

    /**
     * 生成该权限的XML；主权限输出XML头，并在其后输出子权限及已删除的子权限
     * @param aSpace
     * @param formBean
     * @return
     * @throws BusinessException
     */
    public String toXML4Resource(int aSpace, FormBean formBean) throws BusinessException {
        // The OnInit block goes into a separate buffer while the fields are written, because it
        // has to appear inside ViewBind, after FieldList has closed.
        StringBuilder sb = new StringBuilder("");
        //初始化赋值权限，因为目前视为无条件，因此将该块值收集保存，放到不受条件控制的ViewBind标签内
        StringBuilder sbOninit = new StringBuilder("");

        /** 最外层主权限输出XML头 */
        if (this.parentId == 0) {
            String xmlhead = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\t";
            sb.append(xmlhead);
            sb.append("<Operations>\r\n");
        }
        
        // templateAuth is left out when null; delete comes from isDelete and can therefore reflect
        // the extra attribute.
        sb.append(StringUtils.space(aSpace + 2));
        sb.append(
                "<Operation " + "id" + "=\"" + id + "\" " + "delete" + "=\"" + this.isDelete() + "\" " + "parentId"
                        + "=\"" + this.parentId + "\" " + "advanceAuthType" + "=\"" + this.advanceAuthType
                        + "\" " + (templateAuth != null ? ("templateAuth=\"" + templateAuth + "\"") : "") + ">\r\n");
        sb.append(StringUtils.space(aSpace + 4) + "<FieldList>" + "\r\n");
        List<FormAuthViewFieldBean> authorizationFieldList = this.getFormAuthorizationFieldList();
        if (authorizationFieldList != null) {
            int onInitCount = 0;
            // Only fields with a default value type add an OnInit entry. The opening tag is
            // written for the first such field (onInitCount goes from 0 to 1) and closed after the
            // loop only if it was opened, so no empty OnInit element appears.
            for (FormAuthViewFieldBean fieldAuthorization : authorizationFieldList) {
                //初始化权限赋值需要抽取出来单独写入到ViewBind标签内
                if (fieldAuthorization.getDefaultValueType() != null) {
                    if (onInitCount == 0) {
                        sbOninit.append(StringUtils.space(aSpace + 4));
                        sbOninit.append("<OnInit>\r\n");
                        onInitCount++;
                    }
                    sbOninit.append(StringUtils.space(aSpace + 6));
                    sbOninit.append(fieldAuthorization.toXML4ResourceOnInit(aSpace + 6));
                }
                
                //分视图设置字段权限时，输出的XML内的权限条件为权限字段子权限对应的条件部分
                if (this.isApartSetAuth()) {
                    // In per-field mode the field writes its own condition XML from the variant
                    // list for its name; this branch passes aSpace, while the plain branch passes
                    // aSpace + 4.
                    sb.append(fieldAuthorization.toAuthConditionXML4Resource(aSpace,
                            formBean.getFieldBeanByName(fieldAuthorization.getFieldName()),
                            this.getConditionFieldAuthList(fieldAuthorization.getFieldName())));
                } else {
                	sb.append(fieldAuthorization.toXML4Resource(aSpace + 4,
                			formBean.getFieldBeanByName(fieldAuthorization.getFieldName())));
                }
            }
            if (onInitCount > 0) {
                sbOninit.append(StringUtils.space(aSpace + 4));
                sbOninit.append("</OnInit>\r\n");
            }
        }
        sb.append(StringUtils.space(aSpace + 2) + "</FieldList>" + "\r\n");
        sb.append(StringUtils.space(aSpace + 2) + "<ViewBind>" + "\r\n");
        //拼入初始化赋值相关权限
        sb.append(sbOninit);
        sb.append(event == null ? "" : event);
        sb.append(StringUtils.space(aSpace + 2) + "</ViewBind>" + "\r\n");
        // Unlike event, the submit fragment sits outside the ViewBind element.
        if (submitEvent != null) {
            sb.append(submitEvent + "\r\t");
        }
        if (tables != null) {
            Iterator<Map.Entry<String, FormAuthorizationTableBean>> iter = tables.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, FormAuthorizationTableBean> entry = iter.next();
                FormAuthorizationTableBean tableObje = entry.getValue();
                sb.append(tableObje.toXML4Resource(aSpace + 2));
            }
        }
        /** 动作事件存入XML中 */
        if (CollectionUtils.isNotEmpty(bindEventList)) {
            sb.append(StringUtils.space(aSpace) + "<EventBindList> \r\n");
            for (Operation_BindEvent formAuthViewFieldBean : bindEventList) {
                sb.append(formAuthViewFieldBean.createBindEventXml());
            }
            sb.append(StringUtils.space(aSpace) + "</EventBindList> \r\n");
        }
        /** DEE动作事件存入XML中 */
        if (CollectionUtils.isNotEmpty(deeTakEventList)) {
            sb.append(StringUtils.space(aSpace) + "<DeeTaskList> \r\n");
            for (InfoPath_DeeTask deeTask : deeTakEventList) {
                sb.append(deeTask.getXmlString(aSpace));
            }
            sb.append(StringUtils.space(aSpace) + "</DeeTaskList> \r\n");
        }
        sb.append(StringUtils.space(aSpace + 2));
        sb.append("</Operation>\r\n");
        //当前为主权限，需要对子权限（条件权限）进行处理
        if (this.parentId == 0) {
            if (auths != null) {
                Iterator<Map.Entry<Long, FormAuthViewBean>> iter = auths.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Long, FormAuthViewBean> entry = iter.next();
                    FormAuthViewBean favb = entry.getValue();
                    sb.append(favb.toXML4Resource(aSpace, formBean));
                }
            }

            /*  已删除的子权限也写入XML，并标记为删除 */
            if (deleteHighAuths != null) {
                Iterator<Map.Entry<Long, FormAuthViewBean>> iter = deleteHighAuths.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Long, FormAuthViewBean> entry = iter.next();
                    FormAuthViewBean favb = entry.getValue();
                    // The flag is set on the stored child itself, not on a copy, so its element
                    // carries delete="true".
                    favb.isDelete = true;
                    sb.append(favb.toXML4Resource(aSpace, formBean));
                }
            }
            sb.append("</Operations>\r\n");
        }
        return sb.toString();
    }

    /**
     * True when any base field's access is neither hide nor browse, compared ignoring case;
     * field-level conditions and children are not checked, and an empty field map gives false.
     */
    public boolean hasCanEditField() {
        boolean result = false;
        for (Map.Entry<String, FormAuthViewFieldBean> entry : fields.entrySet()) {
            FormAuthViewFieldBean auth = entry.getValue();
            if (!auth.getAccess().equalsIgnoreCase(Enums.FieldAccessType.hide.getKey()) && !auth.getAccess()
                    .equalsIgnoreCase(Enums.FieldAccessType.browse.getKey())) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException {
        // Field rights and children are cloned one by one, tables are rebuilt from their flags,
        // field-level conditions are copied through cloneConditionFieldAuthMap, and the condition
        // is cloned when present. Children recurse, so the authority tree is copied. bindEventList
        // and deeTakEventList are left as super.clone set them; only clone(FormBean) copies them.
        FormAuthViewBean cloneBean = (FormAuthViewBean) super.clone();
        cloneBean.setId(this.id);

        for (Map.Entry<String, FormAuthViewFieldBean> entry : fields.entrySet()) {
            cloneBean.addFormAuthorizationField(entry.getKey(),
                    (FormAuthViewFieldBean) entry.getValue().clone());
        }

        for (Map.Entry<String, FormAuthorizationTableBean> entry : tables.entrySet()) {
            FormAuthorizationTableBean formAuthorizationTableBean = entry.getValue();
            cloneBean.addFormAuthorizationTable(entry.getKey(),
                    formAuthorizationTableBean.isAllowAdd(), formAuthorizationTableBean.isAllowDelete());
        }

        Map<Long, FormAuthViewBean> auths = new LinkedHashMap<Long, FormAuthViewBean>();
        for (Map.Entry<Long, FormAuthViewBean> et : this.auths.entrySet()) {
            auths.put(et.getKey(), (FormAuthViewBean) et.getValue().clone());
        }
        // setAuths runs on the copy with the freshly built child map.
        cloneBean.setAuths(auths);

        auths = new LinkedHashMap<Long, FormAuthViewBean>();
        for (Map.Entry<Long, FormAuthViewBean> et : this.deleteHighAuths.entrySet()) {
            auths.put(et.getKey(), (FormAuthViewBean) et.getValue().clone());
        }

        cloneBean.setFieldConditionAuths(this.cloneConditionFieldAuthMap());

        // Assigned directly rather than through a setter, after setAuths has already run.
        cloneBean.deleteHighAuths = auths;

        if (null != this.formConditionActionBean) {
            cloneBean.setFormConditionActionBean((FormConditionActionBean) this.formConditionActionBean.clone());
        }
        return cloneBean;
    }


    /**
     * cloneFormAuthViewBean
     * @param formBean formBean的拆分权限中的字段和高级权限信息和表单进行绑定
     * @return
     * @throws CloneNotSupportedException
     */
    public Object clone(FormBean formBean)
            throws CloneNotSupportedException {
        // Follows clone, except that every field right, child, condition and field-level variant
        // is cloned against formBean so it binds to that form's fields.
        FormAuthViewBean cloneBean = (FormAuthViewBean) super.clone();
        cloneBean.setId(this.id);

        for (Map.Entry<String, FormAuthViewFieldBean> entry : fields.entrySet()) {
            cloneBean.addFormAuthorizationField(entry.getKey(),
                    (FormAuthViewFieldBean) entry.getValue().clone(formBean));
        }

        for (Map.Entry<String, FormAuthorizationTableBean> entry : tables.entrySet()) {
            FormAuthorizationTableBean formAuthorizationTableBean = entry.getValue();
            cloneBean.addFormAuthorizationTable(entry.getKey(),
                    formAuthorizationTableBean.isAllowAdd(), formAuthorizationTableBean.isAllowDelete());
        }

        Map<Long, FormAuthViewBean> auths = new LinkedHashMap<Long, FormAuthViewBean>();
        for (Map.Entry<Long, FormAuthViewBean> et : this.auths.entrySet()) {
            auths.put(et.getKey(), (FormAuthViewBean) et.getValue().clone(formBean));
        }
        cloneBean.setAuths(auths);

        auths = new LinkedHashMap<Long, FormAuthViewBean>();
        for (Map.Entry<Long, FormAuthViewBean> et : this.deleteHighAuths.entrySet()) {
            auths.put(et.getKey(), (FormAuthViewBean) et.getValue().clone(formBean));
        }
        cloneBean.deleteHighAuths = auths;

        if (null != this.formConditionActionBean) {
            cloneBean.setFormConditionActionBean(
                    (FormConditionActionBean) this.formConditionActionBean.clone(formBean));
        }

        // 将拆分权限中的字段条件权限信息和表单进行绑定
        cloneBean.setFieldConditionAuths(this.cloneConditionFieldAuthMap(formBean));

        // Bound events and tasks are copied into new lists, and null entries are dropped.
        if (CollectionUtils.isNotEmpty(this.bindEventList)) {
            List<Operation_BindEvent> bindEvents = new ArrayList<Operation_BindEvent>();
            for (Operation_BindEvent op : this.bindEventList) {
                if (op != null) {
                    bindEvents.add(op.clone());
                }
            }
            cloneBean.addFormOperationBindEvent(bindEvents);
        }
        if (CollectionUtils.isNotEmpty(this.deeTakEventList)) {
            List<InfoPath_DeeTask> tasks = new ArrayList<InfoPath_DeeTask>();
            for (InfoPath_DeeTask task : this.deeTakEventList) {
                if (task != null) {
                    tasks.add(task.clone());
                }
            }
            cloneBean.addFormDEEBindEvent(tasks);
        }
        return cloneBean;
    }

    /**
     * cloneConditionFieldAuthMap
     * 
     * @param formBean formBean的拆分权限中的字段和高级权限信息和表单进行绑定
     * @return
     * @throws CloneNotSupportedException
     */
    private Map<String, List<FormAuthViewFieldBean>> cloneConditionFieldAuthMap(FormBean formBean)
            throws CloneNotSupportedException {
        // Gives each field a new LinkedList of clones bound to formBean; a key whose list is null
        // is left out of the copy.
        Map<String, List<FormAuthViewFieldBean>> cloneAuthFieldMap = new LinkedHashMap<String, List<FormAuthViewFieldBean>>();
        for (Map.Entry<String, List<FormAuthViewFieldBean>> fieldMap : this.fieldConditionAuths.entrySet()) {
            List<FormAuthViewFieldBean> subMap = fieldMap.getValue();
            if (subMap != null) {
                List<FormAuthViewFieldBean> newSubMap = new LinkedList<FormAuthViewFieldBean>();
                for (FormAuthViewFieldBean currentSubM : subMap) {
                    newSubMap.add((FormAuthViewFieldBean) currentSubM.clone(formBean));
                }
                cloneAuthFieldMap.put(fieldMap.getKey(), newSubMap);
            }
        }
        return cloneAuthFieldMap;
    }

    /**
     * Same copy without binding to a form; a key with a null list is left out.
     */
    private Map<String, List<FormAuthViewFieldBean>> cloneConditionFieldAuthMap()
            throws CloneNotSupportedException {
        Map<String, List<FormAuthViewFieldBean>> cloneAuthFieldMap = new LinkedHashMap<String, List<FormAuthViewFieldBean>>();
        for (Map.Entry<String, List<FormAuthViewFieldBean>> fieldMap : this.fieldConditionAuths.entrySet()) {
            List<FormAuthViewFieldBean> subMap = fieldMap.getValue();
            if (subMap != null) {
                List<FormAuthViewFieldBean> newSubMap = new LinkedList<FormAuthViewFieldBean>();
                for (FormAuthViewFieldBean currentSubM : subMap) {
                    newSubMap.add((FormAuthViewFieldBean) currentSubM.clone());
                }
                cloneAuthFieldMap.put(fieldMap.getKey(), newSubMap);
            }
        }
        return cloneAuthFieldMap;
    }

    /**
     * Returns a copy forced to one access level; the copy gets id -1 and keeps the source id in
     * the realId extra attribute. For edit, every base field becomes edit, hidden ones included,
     * and table rights stay. For any other level, visible fields take that level, hidden fields
     * change only when the level is design, and every sub-table loses add and delete. Children and
     * field-level variants keep their values.
     */
    public Object cloneWithRight(Enums.FieldAccessType type) throws CloneNotSupportedException {
        FormAuthViewBean cloneBean = (FormAuthViewBean)this.clone();
        cloneBean.putExtraAttr("realId", this.getId().longValue());
        cloneBean.setId(-1L);
        if(type.getKey().equalsIgnoreCase(Enums.FieldAccessType.edit.getKey())) {
            for (FormAuthViewFieldBean formAuthViewFieldBean : cloneBean.getFormAuthorizationFieldList()) {
                formAuthViewFieldBean.setAccess(type.getKey());
            }
        }
        else {
            for (FormAuthViewFieldBean formAuthViewFieldBean : cloneBean.getFormAuthorizationFieldList()) {
                if(!Enums.FieldAccessType.hide.getKey().equals(formAuthViewFieldBean.getAccess())) {
                    formAuthViewFieldBean.setAccess(type.getKey());
                }else{
                    if(Enums.FieldAccessType.hide.getKey().equals(formAuthViewFieldBean.getAccess()) && Enums.FieldAccessType.design.getKey().equalsIgnoreCase(type.getKey())) {
                        formAuthViewFieldBean.setAccess(type.getKey());
                    }
                }
            }
            for(Map.Entry<String, FormAuthorizationTableBean> entry : cloneBean.tables.entrySet()) {
                FormAuthorizationTableBean tempFormAuthorizationTableBean = entry.getValue();
                // Both flags are cleared whenever either is set; a table with both already false
                // ends in the same state.
                if(tempFormAuthorizationTableBean.allowAdd || tempFormAuthorizationTableBean.allowDelete) {
                    cloneBean.tables.get(entry.getKey()).setAllowAdd(false);
                    cloneBean.tables.get(entry.getKey()).setAllowDelete(false);
                }
            }
        }
        return cloneBean;
    }

    /**
     * 根据表单显示状态及字段权限获取权限
     * @param formAuthViewFieldBean 权限
     * @param viewState view状态
     */
    private FormAuthViewFieldBean getFormFieldAuthByViewState(FormAuthViewFieldBean formAuthViewFieldBean,
            int viewState) throws CloneNotSupportedException {
        // States -1, 1 and 4 return the stored variant unchanged. Any other state works on a
        // clone, so the stored variant stays intact: state 3 gives design, and 2, 5 or any other
        // value gives browse. A hidden field changes only to design. For example, state 2 on an
        // edit variant returns a copy set to browse.
        if (viewState == -1 || viewState == 1 || viewState == 4) {
            return formAuthViewFieldBean;
        }
        FormAuthViewFieldBean result = (FormAuthViewFieldBean) formAuthViewFieldBean.clone();
        Enums.FieldAccessType type = Enums.FieldAccessType.browse;
        if (viewState == 5 || viewState == 2) {
            type = Enums.FieldAccessType.browse;
        } else if (viewState == 3) {
            type = Enums.FieldAccessType.design;
        }
        if (!Enums.FieldAccessType.hide.getKey().equals(formAuthViewFieldBean.getAccess())) {
            result.setAccess(type.getKey());
        } else {
            // 设计权限下隐藏字段也改为设计权限
            if (Enums.FieldAccessType.hide.getKey().equals(formAuthViewFieldBean.getAccess()) && Enums.FieldAccessType.design
                    .getKey().equalsIgnoreCase(type.getKey())) {
                result.setAccess(type.getKey());
            }
        }
        return result;
    }

    /**
     * Collects the serial number id of each base field whose default value comes from a serial
     * number, in field order.
     */
    public List<Long> getSerialNumberIds() {
        List<Long> list = new ArrayList<Long>();
        Iterator<Map.Entry<String, FormAuthViewFieldBean>> iter = fields.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, FormAuthViewFieldBean> entry = iter.next();
            FormAuthViewFieldBean bean = entry.getValue();
            if (bean.isSerialNumberDefaultValue()) {
                list.add(bean.getSerialNumberId());
            }
        }

        return list;
    }

    public Map<Long, FormAuthViewBean> getAuths() {
        return auths;
    }

    /**
     * Replacing a non-empty map with a null or empty one first moves the current children into
     * deleteHighAuths, so they are still written as deleted. A non-empty replacement drops the old
     * children without recording them, and the passed map is stored itself rather than copied.
     */
    public void setAuths(Map<Long, FormAuthViewBean> auths) {
        if ((auths == null || auths.isEmpty()) && !this.auths.isEmpty()) {
            this.deleteHighAuths.putAll(this.auths);
        }
        this.auths = auths;
    }

    /**
     * Keys the child by its own id.
     */
    public void addConditionFormAuthViewBean(FormAuthViewBean favb) {
        this.addConditonFormAuthViewBean(favb.getId(), favb);
    }

    /**
     * Moves the child from live to deleted under the same id, so it is later written with
     * delete="true".
     */
    public void removeConditionFormAuthViewBean(Long id) {
        FormAuthViewBean temp = this.auths.get(id);
        this.deleteHighAuths.put(id, temp);
        this.auths.remove(id);
    }

    /**
     * 根据数据计算命中的条件子权限，未命中时返回自身
     * @param dataMap
     * @return
     * @throws BusinessException
     */
    public FormAuthViewBean getRightFormAuthViewBean(Map<String, Object> dataMap) throws BusinessException {
        FormAuthViewBean conditionAuth = null;
        // Evaluates only on a base authority without per-field conditions. The joined child
        // conditions run on dataMap, and the result goes through its string form to a long id,
        // looked up among live and then deleted children.
        if (this.parentId == 0l && (!this.isApartSetAuth())) {
            Object value = FormulaUtil
                    .doResult(FormulaUtil.getConditionFormulaStr(this.getFormConditionActionBeanList()), dataMap);

            if (value != null) {
                conditionAuth = this.getConditonFormAuthViewBean(Long.parseLong(value + ""));
                // The id of the matched child is registered with the capFormManager bean before it
                // is returned.
                CAPFormManager capFormManager = (CAPFormManager) AppContext.getBean("capFormManager");
                capFormManager.addRightId(conditionAuth.getId());
                return conditionAuth;
            }
        }
        return this;
    }

    /**
     * 设置默认权限: 新增状态所有字段可编辑、修改和查看状态所有字段可查看。
     */
    public void setDefaultAuth(FormBean fb) throws BusinessException {
        // Runs the per-table defaulting for each table of fb in list order; field rights that are
        // already non-blank are kept.
        List<FormTableBean> tableBeans = fb.getTableList();
        for (FormTableBean tableBean : tableBeans) {
            this.setDefaultValue(fb, tableBean);
        }
    }

    /**
     * <pre>
     * 为表中缺少权限的字段补充默认权限；
     * 表中没有可编辑字段时，子表不可增加和删除行；
     * </pre>
     */
    private void setDefaultValue(FormBean formBean, FormTableBean tableBean) {
        // Creates a right for any form field that lacks one, then applies defaults. hasEditAuth
        // records whether any field ended up editable, and once true it is no longer updated.
        List<FormFieldBean> formFieldBeans = tableBean.getFields();
        boolean hasEditAuth = false;
        for (FormFieldBean formFieldBean : formFieldBeans) {
            FormAuthViewFieldBean authViewFieldBean = this.getFormAuthorizationField(formFieldBean.getName());
            if (authViewFieldBean == null) {
                authViewFieldBean = new FormAuthViewFieldBean(formFieldBean, null);
                this.addFormAuthorizationField(formFieldBean.getName(), authViewFieldBean);
            }
            this.setDefaultValue(formBean, tableBean, formFieldBean, authViewFieldBean);
            if (!hasEditAuth) {
                hasEditAuth = authViewFieldBean.isEditAuth();
            }
        }

        // When no field is editable, the table gets a "my:" plus display name right with add and
        // delete off, replacing any earlier one; otherwise the table right is left untouched.
        if (!hasEditAuth) {
            this.addFormAuthorizationTable("my:" + tableBean.getDisplay(), false,
                    false);
        }
    }

    /**
     * 给字段赋上默认权限
     */
    private void setDefaultValue(FormBean formBean, FormTableBean tableBean, FormFieldBean formFieldBean,
                                 FormAuthViewFieldBean fieldBean) {

        Enums.FormAuthorizationType type = Enums.FormAuthorizationType.getEnumByKey(this.type);
        // Defaults apply only to a field with blank access, which is first made optional. For
        // example, type add gives edit except for the listed controls, which get browse; update
        // gives browse, or edit on a manageInfo form; show gives browse.
        if (Strings.isBlank(fieldBean.getAccess())) {
            fieldBean.setIsNotNull(0);
            switch (type) {
                case add:
                    fieldBean.setAccess(Enums.FieldAccessType.edit.getKey());
                    if (FormFieldComBean.FormFieldComEnum.FLOWDEALOPITION == formFieldBean.getInputTypeEnum()) {
                        fieldBean.setAccess(Enums.FieldAccessType.browse.getKey());
                    }

                    if (FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION == formFieldBean.getInputTypeEnum()
                            || FormFieldComBean.FormFieldComEnum.OUTWRITE == formFieldBean.getInputTypeEnum()
                            || FormFieldComBean.FormFieldComEnum.PREPAREWRITE == formFieldBean.getInputTypeEnum()
                            || FormFieldComBean.FormFieldComEnum.LINE_NUMBER == formFieldBean.getInputTypeEnum()) {
                        //这些控件默认是查看
                        fieldBean.setAccess(Enums.FieldAccessType.browse.getKey());
                    }
                    break;
                case update:
                    fieldBean.setAccess(Enums.FieldAccessType.browse.getKey());
                    if (formBean.getFormType() == Enums.FormType.manageInfo.getKey()) {
                        fieldBean.setAccess(Enums.FieldAccessType.edit.getKey());
                    }
                    if (FormFieldComBean.FormFieldComEnum.FLOWDEALOPITION == formFieldBean.getInputTypeEnum()) {
                        fieldBean.setAccess(Enums.FieldAccessType.browse.getKey());
                    }

                    if (FormFieldComBean.FormFieldComEnum.OUTWRITE == formFieldBean.getInputTypeEnum()
                            || FormFieldComBean.FormFieldComEnum.PREPAREWRITE == formFieldBean.getInputTypeEnum()
                            || FormFieldComBean.FormFieldComEnum.LINE_NUMBER == formFieldBean.getInputTypeEnum()) {
                        //这些控件默认是查看
                        fieldBean.setAccess(Enums.FieldAccessType.browse.getKey());
                    }
                    break;
                case show:
                    fieldBean.setAccess(Enums.FieldAccessType.browse.getKey());
                    if (FormFieldComBean.FormFieldComEnum.FLOWDEALOPITION == formFieldBean.getInputTypeEnum()) {
                        fieldBean.setAccess(Enums.FieldAccessType.browse.getKey());
                    }

                    if (FormFieldComBean.FormFieldComEnum.OUTWRITE == formFieldBean.getInputTypeEnum()
                            || FormFieldComBean.FormFieldComEnum.PREPAREWRITE == formFieldBean.getInputTypeEnum()
                            || FormFieldComBean.FormFieldComEnum.LINE_NUMBER == formFieldBean.getInputTypeEnum()) {
                        //这些控件默认是查看
                        fieldBean.setAccess(Enums.FieldAccessType.browse.getKey());
                    }
                    break;

                default :
                    break;
            }

            // Pushes the new default to children and field-level variants before the summary-table
            // step below.
            setDefaultValue(fieldBean, tableBean);
        }

        /* 汇总表字段默认为查看，且不必填 */
        if (tableBean.isCollectTable()) {
            // For a summary table this runs whether or not defaults were just applied: visible
            // fields become browse, hidden ones stay hidden, and the result is pushed down again.
            if (!fieldBean.getAccess().equals(Enums.FieldAccessType.hide.getKey())) {
                fieldBean.setAccess(Enums.FieldAccessType.browse.getKey());
            }
            fieldBean.setIsNotNull(0);

            setDefaultValue(fieldBean, tableBean);
        }

        // A calculated field has its default value reset on every pass, whatever its access.
        if (formFieldBean.isCalcField()) {
            fieldBean.resetDefaultValue();
        }
    }

    /* 将字段默认权限同步到条件子权限 */
    private void setDefaultValue(FormAuthViewFieldBean fieldBean, FormTableBean tableBean) {
        // For each live child, a missing right is cloned from the base with a new id. An existing
        // right takes the base access unless it is hidden (browse on a summary table) and always
        // takes the base required flag. A clone failure is logged and leaves that child without
        // the field.
        for (Map.Entry<Long, FormAuthViewBean> et : auths.entrySet()) {
            FormAuthViewBean authViewBean = et.getValue();
            FormAuthViewFieldBean viewFieldBean = authViewBean.getFormAuthorizationField(fieldBean.getFieldName());
            if (viewFieldBean == null) {
                try {
                    viewFieldBean = (FormAuthViewFieldBean) fieldBean.clone();
                    viewFieldBean.setNewId();
                    et.getValue().addFormAuthorizationField(fieldBean.getFieldName(), viewFieldBean);
                } catch (CloneNotSupportedException e) {
                    LOGGER.error(fieldBean.getFieldName() + "设置字段默认权限时，克隆权限对应时异常,对应字段权限设置失败！",
                            e);
                }
            } else {
                if (!viewFieldBean.getAccess().equals(Enums.FieldAccessType.hide.getKey())) {
                    viewFieldBean.setAccess(tableBean.isCollectTable() ? Enums.FieldAccessType.browse.getKey()
                            : fieldBean.getAccess());
                }
                viewFieldBean.setIsNotNull(fieldBean.getIsNotNull());
            }

            // On a summary table each child also gets the "my:" table right with add and delete
            // off.
            if (tableBean.isCollectTable()) {
                if (viewFieldBean != null) {
                    if (!viewFieldBean.getAccess().equals(Enums.FieldAccessType.hide.getKey())) {
                        viewFieldBean.setAccess(Enums.FieldAccessType.browse.getKey());
                    }
                    authViewBean.addFormAuthorizationTable(
                            "my:" + tableBean.getDisplay(), false, false);
                }
            }
        }

        // 修改该字段在条件权限中的默认权限配置
        List<FormAuthViewFieldBean> viewFieldBeanList = this.fieldConditionAuths.get(fieldBean.getFieldName());
        // Field-level variants for this field take the base required flag, and the base access
        // outside summary tables.
        if (Strings.isNotEmpty(viewFieldBeanList)) {
            for (FormAuthViewFieldBean auth : viewFieldBeanList) {
                if (tableBean.isCollectTable()) {
                    auth.setAccess(auth.getAccess());
                } else {
                    auth.setAccess(fieldBean.getAccess());
                }
                auth.setIsNotNull(fieldBean.getIsNotNull());
            }
        }
    }

    /**
     * 绑定操作动作基础事件列表
     * @param bindEvnetList
     */
    public void addFormOperationBindEvent(List<Operation_BindEvent> bindEvnetList) {
        // Stores the caller's list reference, so later edits by the caller show up here.
        this.bindEventList = bindEvnetList;
    }

    /**
     * 获取操作动作基础事件列表
     */
    public List<Operation_BindEvent> getOperationBindEvent() {
        // Returns a copy, so editing the result leaves the stored list alone; a null list gives an
        // empty list. getDEEBindEvent behaves the same way.
        if (this.bindEventList == null) {
            return new ArrayList<Operation_BindEvent>();
        }
        return new ArrayList<Operation_BindEvent>(this.bindEventList);
    }

    /**
     * Also accepts null, which the DEE_HIGHT redirect passes to clear the events.
     */
    public void setOperationEvent(List<Operation_BindEvent> bindEventList) {
        this.bindEventList = bindEventList;
    }

    /**
     * 绑定DEE任务列表
     * @param deeEvnetList
     */
    public void addFormDEEBindEvent(List<InfoPath_DeeTask> deeEvnetList) {
        // Stores the caller's list reference as well.
        this.deeTakEventList = deeEvnetList;
    }

    /**
     * 获取DEE操作动作基础事件列表
     */
    public List<InfoPath_DeeTask> getDEEBindEvent() {
        if (this.deeTakEventList == null) {
            return new ArrayList<InfoPath_DeeTask>();
        }
        return new ArrayList<InfoPath_DeeTask>(this.deeTakEventList);
    }

    public void setDeeEvent(List<InfoPath_DeeTask> deeEventList) {
        this.deeTakEventList = deeEventList;
    }

    public boolean isContainInitNull() {
        return containInitNull;
    }

    public void setContainInitNull(boolean containInitNull) {
        this.containInitNull = containInitNull;
    }

    public boolean isDefaultAuth() {
        return defaultAuth;
    }

    public void setDefaultAuth(boolean defaultAuth) {
        this.defaultAuth = defaultAuth;
    }

    public int getAdvanceAuthType() {
        return advanceAuthType;
    }

    public void setAdvanceAuthType(int advanceAuthType) {
        this.advanceAuthType = advanceAuthType;
    }

    /**
     * 是否分视图设置权限
     * @return true-是，false-否
     */
    public boolean isApartSetAuth() {
        // This switches field lookup, condition gathering and XML output to field-level
        // conditions, and makes getRightFormAuthViewBean skip child evaluation.
        if (this.advanceAuthType == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否为基础权限
     * @return
     */
    public boolean isBaseAuth() {
        // Same test as parentId == 0 used throughout; a null parentId throws on unboxing.
        return this.parentId == 0l;
    }

    public Map<String, List<FormAuthViewFieldBean>> getFieldConditionAuths() {
        return fieldConditionAuths;
    }

    /**
     * Stored as given; both clone methods pass freshly built maps.
     */
    public void setFieldConditionAuths(Map<String, List<FormAuthViewFieldBean>> fieldConditionAuths) {
        this.fieldConditionAuths = fieldConditionAuths;
    }

    /**
     * Null when the field has no conditional variants.
     */
    public List<FormAuthViewFieldBean> getConditionFieldAuthList(String fieldName) {
        return this.fieldConditionAuths.get(fieldName);
    }

    /**
     * Keys by the bean's field name and creates a LinkedList on first use; adding the same bean
     * twice keeps two entries.
     */
    public void addConditionAuthFieldBean(FormAuthViewFieldBean conditionAuthField) {
        List<FormAuthViewFieldBean> authFieldList = this.fieldConditionAuths.get(conditionAuthField.getFieldName());
        if (authFieldList == null) {
            authFieldList = new LinkedList<FormAuthViewFieldBean>();
        }
        authFieldList.add(conditionAuthField);
        this.fieldConditionAuths.put(conditionAuthField.getFieldName(), authFieldList);
    }
    
    /**
     * Replaces the whole variant list for fieldName.
     */
    public void addConditionAuthFieldBean(String fieldName, List<FormAuthViewFieldBean> authFieldList) {
        this.fieldConditionAuths.put(fieldName, authFieldList);
    }

    public long getPhoneViewId() {
        return phoneViewId;
    }

    public void setPhoneViewId(long phoneViewId) {
        this.phoneViewId = phoneViewId;
    }

    public String getTemplateAuth() {
        return templateAuth;
    }

    public void setTemplateAuth(String templateAuth) {
        this.templateAuth = templateAuth;
    }
}
