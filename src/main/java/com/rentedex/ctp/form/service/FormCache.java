/*
 * Keeps form definitions and their parts in concurrent in-memory maps: tables, views, fields, auth
 * views, triggers, queries, formulas, conditions, serial numbers, relations, reports and owners,
 * keyed by id or table name. Lookups read the maps directly, and list helpers scan a map and
 * filter it; forms whose editFlag is not 0 are left out of the form lists. Removing a form walks
 * the FormBean's own child lists to evict each child entry, then drops the form itself. Adding or
 * removing a form or a serial number sends a FormAppReload cache-sync notification carrying a
 * FormCacheType and a payload.
 */
package com.rentedex.ctp.form.service;

import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormConditionActionBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormSerialNumberBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.SubRelationBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.portal.api.PortalApi;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.dom4j.DocumentException;

/**
 * Abstract base for the form cache. The init hook is empty here, so any loading of the maps comes
 * from subclasses, and destroy empties only some of the maps.
 */
public abstract class FormCache {
    private static final Log LOGGER = CtpLogFactory.getLog(FormCache.class);
    public static String     logo;

    /**
     * Lazily fetches the account logo from the portalApi bean for the current account. Because the
     * field is static, the first caller's result is reused by every later call on any instance.
     */
    public static String getLogo() throws Exception {
        if (logo == null) {
            PortalApi portalApi = (PortalApi) AppContext.getBean("portalApi");
            logo = portalApi.getAccountLogo(AppContext.currentAccountId());
        }
        return logo;
    }

    public ConcurrentMap<Long, FormBean> getForms() {
        return forms;
    }

    /**
     * 判断表单是否被系统停用（表单为空也视为停用）
     */
    public boolean isSystemDisabledForm(FormBean formBean) {
        // A null form counts as disabled, so callers need not null-check before this test.
        return formBean == null || formBean.getUseFlag() == Enums.FormUseFlagEnum.systemDisabled.getKey();
    }

    /**
     * 检查表单是否可用：表单类型可用、已发布且已启用
     * 
     * @param formBean
     *            要检查是否可用的表单
     * @return true可用
     */
    public boolean isEnabled(FormBean formBean) {
        // A null form is never enabled.
        if (formBean == null) {
            return false;
        }

        // The form type is checked first, so a form of an unusable type is rejected even when it
        // is published and enabled.
        if (!Enums.FormType.canUse(formBean.getFormType())) {
            return false;
        }

        // Both conditions must hold. A published but not enabled form, or an enabled but
        // unpublished one, falls through to false.
        if (formBean.getState() == Enums.FormStateEnum.published.getKey()
            && formBean.getUseFlag() == Enums.FormUseFlagEnum.enabled.getKey()) {
            return true;
        }

        return false;
    }

    /**
     * Each cache below is a ConcurrentHashMap, so single reads and writes need no extra locking.
     * Child caches are keyed by the child's own id, and the removal helpers take those ids from
     * the owning FormBean.
     */
    protected ConcurrentMap<Long, FormBean>                         forms              = new ConcurrentHashMap<Long, FormBean>();
    /**
     * Keyed by table name rather than id, matching removeFormTable, which evicts by getTableName.
     */
    protected ConcurrentMap<String, FormTableBean>                  tables             = new ConcurrentHashMap<String, FormTableBean>();
    protected ConcurrentMap<Long, FormViewBean>                     views              = new ConcurrentHashMap<Long, FormViewBean>();
    protected ConcurrentMap<Long, FormFieldBean>                    fields             = new ConcurrentHashMap<Long, FormFieldBean>();
    protected ConcurrentMap<Long, FormAuthViewBean>                 authors            = new ConcurrentHashMap<Long, FormAuthViewBean>();
    protected ConcurrentMap<Long, FormSerialNumberBean>             flowIds            = new ConcurrentHashMap<Long, FormSerialNumberBean>();
    protected ConcurrentMap<Long, CtpFormula>                       formulas           = new ConcurrentHashMap<Long, CtpFormula>();
    /**
     * Keyed by form id, as removeFormConditionAction removes the entry with bean.getId().
     */
    protected ConcurrentMap<Long, List<FormConditionActionBean>>    authConditions     = new ConcurrentHashMap<Long, List<FormConditionActionBean>>();
    protected ConcurrentMap<Long, List<FormConditionActionBean>>    formCheckRules     = new ConcurrentHashMap<Long, List<FormConditionActionBean>>();
    /**
     * Keyed by field id: removeFormConditionAction evicts one entry per field of the form.
     */
    protected ConcurrentMap<Long, List<FormConditionActionBean>>    fieldFormulaConditions = new ConcurrentHashMap<Long, List<FormConditionActionBean>>();
    /**
     * Keyed by form id, with one list of custom functions per form.
     */
    protected ConcurrentMap<Long, List<FormCustomFunction>>         formCustomFunctions = new ConcurrentHashMap<Long, List<FormCustomFunction>>();
    
    public ConcurrentMap<Long, FormRelation> getRelations() {
        return relations;
    }

    protected ConcurrentMap<Long, FormRelation>                     relations          = new ConcurrentHashMap<Long, FormRelation>();
    protected ConcurrentMap<Long, FormTriggerBean>                  triggers           = new ConcurrentHashMap<Long, FormTriggerBean>();
    protected ConcurrentMap<Long, FormQueryBean>                    querys             = new ConcurrentHashMap<Long, FormQueryBean>();
    protected ConcurrentMap<Long, FormReportBean>                   reports            = new ConcurrentHashMap<Long, FormReportBean>();
    protected ConcurrentMap<Long, FormOwner>                        ownerMap           = new ConcurrentHashMap<Long, FormOwner>();
    /**
     * Emptied by destroy together with the core maps.
     */
    protected ConcurrentMap<String, Long>                           formCodeMap        = new ConcurrentHashMap<String, Long>();

    /**
     * 升级前后的操作id映射，key:formId-oldOperationId,value:newOperationId
     */
    protected ConcurrentMap<String, Object>                         upgradeMap         = new ConcurrentHashMap<String, Object>();

    /**
     * 初始化
     * 
     * @throws BusinessException
     * @throws DocumentException
     */
    protected void init() throws BusinessException, DocumentException {

    }

    /**
     * Clears the custom function, serial number, auth, field, view, table, form, form-code and
     * dashboard maps. Formulas, conditions, triggers, queries, relations, reports, owners and
     * upgradeMap keep their entries.
     */
    protected void destroy() {
        formCustomFunctions.clear();
        flowIds.clear();
        authors.clear();
        fields.clear();
        views.clear();
        tables.clear();
        forms.clear();
        formCodeMap.clear();
        bizDashboardMap.clear();
    }

    public Long getNewOperationId(Long formId, Long oldId) {
        // The key is built as formId + "-" + oldId; for example, form 12 with old operation 34
        // looks up "12-34". If no mapping exists, the old id is returned unchanged, so callers can
        // always use the result.
        Object o = upgradeMap.get(formId + "-" + oldId);
        Long l;
        if (o != null) {
            // The stored value is cast to Long, so upgradeMap values under these keys must be
            // Long.
            l = (Long) o;
        }
        else {
            l = oldId;
        }
        return l;
    }

    /**
     * Returns null when no form is cached under that id.
     */
    public FormBean getForm(long id) {
        return forms.get(id);
    }

    public List<FormBean> getFormsByType(int formType) {
        List<FormBean> list = new ArrayList<FormBean>();
        for (Entry<Long, FormBean> entry : forms.entrySet()) {
            FormBean fb = entry.getValue();
            // Only forms with editFlag 0 are returned.
            if (fb.getFormType() == formType && fb.getEditFlag() == 0) {
                list.add(fb);
            }
        }
        return list;
    }

    public List<FormBean> getFormsByTypes(int[] formTypes) {
        List<FormBean> list = new ArrayList<FormBean>();
        for (Entry<Long, FormBean> entry : forms.entrySet()) {
            FormBean fb = entry.getValue();
            // A form is added once for each matching entry in formTypes, so a repeated type in the
            // array yields the form twice.
            for (int formType : formTypes) {
                if (fb.getFormType() == formType && fb.getEditFlag() == 0) {
                    list.add(fb);
                }
            }
        }
        return list;
    }

    /**
     * 根据模板ID，获取表单数据
     * 
     * @param templateId
     * @return
     */
    public FormBean getFormByTemplateId(long templateId) {
        FormBean bean = null;
        Set<Entry<Long, FormBean>> set = forms.entrySet();
        // Returns the first form whose bind holds an auth entry keyed by the template id as a
        // string. Map iteration order is not fixed, so if several forms share that key, which one
        // wins is not defined. Returns null if none match.
        for (Entry<Long, FormBean> formEntry : set) {
            FormBean tempBean = formEntry.getValue();
            // Assumes every cached form has a non-null bind.
            FormBindBean bindBean = tempBean.getBind();
            if (bindBean.getFormBindAuthBean(String.valueOf(templateId)) != null) {
                bean = tempBean;
                break;
            }
        }
        return bean;
    }

    public FormTableBean getTable(String tableName) {
        return tables.get(tableName);
    }

    public void addTable(String tableName, FormTableBean tableBean) {
        tables.put(tableName, tableBean);
    }

    public FormViewBean getView(long id) {
        return views.get(id);
    }

    public void addView(Long viewId, FormViewBean viewBean) {
        views.put(viewId, viewBean);
    }

    public FormAuthViewBean getAuth(long id) {
        return authors.get(id);
    }

    public void addAuthView(Long authId, FormAuthViewBean authViewBean) {
        authors.put(authId, authViewBean);
    }

    public FormFieldBean getField(long id) {
        return fields.get(id);
    }

    public void addField(Long fieldId, FormFieldBean fieldBean) {
        fields.put(fieldId, fieldBean);
    }

    public CtpFormula getFormula(long id) {
        return formulas.get(id);
    }

    public List<FormConditionActionBean> getFormCheckRule(long id) {
        return formCheckRules.get(id);
    }

    public List<FormConditionActionBean> getFieldFormulaCondition(long id) {
        return fieldFormulaConditions.get(id);
    }
    
    public List<FormCustomFunction> getFormCustomFunction(Long id) {
    	return formCustomFunctions.get(id);
    }

    public FormTriggerBean getTrigger(long id) {
        return triggers.get(id);
    }

    public void addTrigger(Long triggerId, FormTriggerBean triggerBean) {
        triggers.put(triggerId, triggerBean);
    }

    public FormQueryBean getQuery(long id) {
        return querys.get(id);
    }

    public void addQuery(Long queryId, FormQueryBean queryBean) {
        querys.put(queryId, queryBean);
    }

    public FormSerialNumberBean getSerialNumber(long id) {
        return flowIds.get(id);
    }

    public FormSerialNumberBean getSerialNumberByName(String name, Long accountId) {
        Set<Entry<Long, FormSerialNumberBean>> set = flowIds.entrySet();
        for (Entry<Long, FormSerialNumberBean> entry : set) {
            // Matches on both variable name and account id, and returns the first match found or
            // null.
            if (entry.getValue().getVariableName().equals(name) && entry.getValue().getAccountId() == accountId) {
                return entry.getValue();
            }
        }
        return null;
    }

    public List<FormSerialNumberBean> getSerialNumberList() {
        List<FormSerialNumberBean> list = new ArrayList<FormSerialNumberBean>();
        Set<Entry<Long, FormSerialNumberBean>> set = flowIds.entrySet();
        for (Entry<Long, FormSerialNumberBean> entry : set) {
            list.add(entry.getValue());
        }
        return list;
    }

    /**
     * 获取账号下未使用的流水号和指定表单使用的流水号的集合
     * @param formId
     * @return
     */
    public List<FormSerialNumberBean> getAccountUnuseSerialNumberList(long formId) {
        List<FormSerialNumberBean> list = new ArrayList<FormSerialNumberBean>();
        Set<Entry<Long, FormSerialNumberBean>> set = flowIds.entrySet();
        for (Entry<Long, FormSerialNumberBean> entry : set) {
            FormSerialNumberBean fsnb = entry.getValue();
            // Keeps serial numbers of the current account that are either unused (state NO) or
            // already bound to the given form. For example, with formId 5, a used number bound to
            // form 5 is included, but one bound to form 6 is not.
            if (fsnb.getAccountId()==AppContext.currentAccountId()&&( fsnb.getState() == Enums.SerialNumberState.NO.getKey() || (fsnb.getFormId() != null&&fsnb.getFormId() == formId)) ) {
                list.add(fsnb);
            }
        }
        return list;
    }

    /**
     * 按表单ID 重置被使用的流水号状态
     * @param formId
     * @param state
     */
    public void updateSerialNumberSateByFormId(long formId, int state) {
        Set<Entry<Long, FormSerialNumberBean>> set = flowIds.entrySet();
        for (Entry<Long, FormSerialNumberBean> entry : set) {
            FormSerialNumberBean fsnb = entry.getValue();
            // formId is a primitive, so the stored Long is unboxed for a numeric compare; the null
            // check guards that unboxing.
            if (fsnb.getFormId() != null&&fsnb.getFormId() == formId) {
                // Mutates the cached bean in place and clears its formId. After this call, none of
                // these numbers match formId in the lookups above.
                fsnb.setState(state);
                fsnb.setFormId(null);
            }
        }
    }

    /**
     * 获取被表单使用并处于指定状态的流水号集合
     * @param formId
     * @param state
     * @return
     */
    public Set<FormSerialNumberBean> getSerialNumberSateByFormId(long formId, int state) {
        Set<FormSerialNumberBean> set = new HashSet<FormSerialNumberBean>();
        Set<Entry<Long, FormSerialNumberBean>> flowSet = flowIds.entrySet();
        for (Entry<Long, FormSerialNumberBean> entry : flowSet) {
            FormSerialNumberBean fsnb = entry.getValue();
            // Requires all three: a non-null formId equal to the given id, and the exact given
            // state.
            if (fsnb.getFormId() != null&&fsnb.getFormId() == formId&&fsnb.getState() == state) {
                set.add(fsnb);
            }
        }
        return set;
    }

    /**
     * 公开获取所有表单
     * 
     * @return
     */
    public List<FormBean> getFormList() {
        List<FormBean> list = new ArrayList<FormBean>();
        Set<Entry<Long, FormBean>> set = forms.entrySet();
        for (Entry<Long, FormBean> entry : set) {
            // Forms with editFlag other than 0 are excluded.
            if (entry.getValue().getEditFlag() == 0) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    /**
     * 添加一个Form
     * 
     * @param id
     * @param fb
     */
    public synchronized void addFormBean(long id, FormBean fb) {
        // The put happens before the notification, and both run under the instance lock.
        forms.put(id, fb);
        sendNotification(id, FormCacheType.Form_init);
    }

    /**
     * 移除某个Form
     * 
     * @param id
     */
    public synchronized void removeFormBean(long id) {
        // Child entries are evicted using the FormBean still in the cache, so the lookup must come
        // before forms.remove below.
        FormBean bean = forms.get(id);
        if (bean != null) {
            if (bean.getEditFlag() == 1) {
                // When the entry under id is an edit copy (editFlag 1), the cleanup uses whatever
                // bean is cached under that bean's own id. If nothing is cached there, the child
                // maps are left untouched, but the entry under id is still removed.
                bean = forms.get(bean.getId());
            }
            if (bean != null) {
                // 移除该Form的所有表
                removeFormTable(bean);
                // 移除该Form的所有视图
                removeFormView(bean);
                // 移除该Form的所有字段
                removeFormField(bean);
                // 移除该Form的所有权限
                removeFormAuth(bean);
                // 移除该Form的所有触发器
                removeFormTrigger(bean);
                // 移除表单公式
                removeFormFormula(bean);
                // 移除表单条件
                removeFormConditionAction(bean);
                // 移除自定义函数
                removeFormCustomFunction(bean);
                // 移除表单关联关系
                removeFormRelation(bean);
                // 移除表单查询
                removeFormQuery(bean);
            }
        }
        // Runs even when no bean was found, so the notification below is sent for unknown ids too.
        forms.remove(id);

        // A user id of -1 skips the log line; the removal and notification happen regardless.
        long currentUserId = AppContext.currentUserId();
        if(currentUserId != -1){
            showStackTrace(AppContext.currentUserId() + "删除表单 " + id);
        }
        sendNotification(id, FormCacheType.Form_remove);
    }

    public synchronized void removeOnlyFormBean(long id) {
        // Drops only the form entry, leaving its tables, views, fields and other child entries in
        // their maps.
        forms.remove(id);
        showStackTrace(AppContext.currentUserId() + "删除表单 " + id);
        sendNotification(id, FormCacheType.Form_remove);
    }

    /**
     * 移除某个Form的所有表
     * 
     * @param bean
     */
    public void removeFormTable(FormBean bean) {
        // Evicts by table name, so a table name shared with another form's table would evict that
        // entry too.
        List<FormTableBean> tableList = bean.getTableList();
        for (FormTableBean table : tableList) {
            tables.remove(table.getTableName());
        }
    }

    /**
     * 移除某个Form的所有视图
     * 
     * @param bean
     */
    public void removeFormView(FormBean bean) {
        List<FormViewBean> formViewList = bean.getAllViewList();
        for (FormViewBean view : formViewList) {
            views.remove(view.getId());
        }
    }

    /**
     * 移除某个Form的所有字段
     * 
     * @param bean
     */
    public void removeFormField(FormBean bean) {
        List<FormFieldBean> formFieldList = bean.getAllFieldBeans();
        for (FormFieldBean field : formFieldList) {
            fields.remove(field.getId());
        }
    }

    /**
     * 移除某个Form的所有权限
     * 
     * @param bean
     */
    public void removeFormAuth(FormBean bean) {
        List<FormAuthViewBean> formAuthViewBeanList = bean.getAllFormAuthViewBeans();
        for (FormAuthViewBean authView : formAuthViewBeanList) {
            authors.remove(authView.getId());
        }
    }

    /**
     * 移除某个Form的所有触发器
     * 
     * @param bean
     */
    public void removeFormTrigger(FormBean bean) {
        List<FormTriggerBean> triggerBeanList = bean.getTriggerList();
        for (FormTriggerBean field : triggerBeanList) {
            triggers.remove(field.getId());
        }
    }
    
    /**
     * 移除某个Form的所有查询设计
     * 
     * @param bean
     */
    public void removeFormQuery(FormBean bean) {
        List<FormQueryBean> queryBeanList = bean.getFormQueryList();
        for (FormQueryBean field : queryBeanList) {
            querys.remove(field.getId());
        }
    }

    /**
     * 移除某个Form的所有公式
     * 
     * @param bean
     */
    public void removeFormFormula(FormBean bean) {
        // Rebuilds the form's formula list through getFormulaList, which can also load formulas
        // and rewrite relation viewConditionIds as a side effect. Null entries in the built list
        // are skipped.
        List<CtpFormula> formulaList = getFormulaList(bean);
        for (CtpFormula ctpFormula : formulaList) {
            if (ctpFormula == null) {
                continue;
            }
            formulas.remove(ctpFormula.getId());
        }
    }
    
    /**
     * 针对于checkRuleList方法，获取所有的公式，如果 allFormulaList 中有值就直接返回，如果没有值就通过 ConditionId 和 ActionID 查询返回
     * @param formConditionActionBean
     * @return
     */
    public List<CtpFormula> getAllFormulaList(FormConditionActionBean formConditionActionBean){
    	// Uses the bean's precomputed formula list when it is non-empty. Otherwise it resolves the
    	// condition and action formulas by id through the formCacheManager bean, leaving out any
    	// that are not cached. The result can therefore hold zero, one or two formulas.
    	if(Strings.isEmpty(formConditionActionBean.getAllFormulaList())) {
    		List<CtpFormula>  newCtpFormulaList = new ArrayList<CtpFormula>();
    		FormCacheManager formCacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
    		CtpFormula conditionFormula = formCacheManager.getFormula(formConditionActionBean.getConditionId());
    		if(conditionFormula!=null) {
    			newCtpFormulaList.add(conditionFormula);
    		}
    		CtpFormula actionFormula = formCacheManager.getFormula(formConditionActionBean.getActionId());
    		if(actionFormula!=null) {
    			newCtpFormulaList.add(actionFormula);
    		}
    		return newCtpFormulaList;
    	}
    	return formConditionActionBean.getAllFormulaList();
    }
    
    /**
     * 获取需要保存的公式
     * 
     * @param formBean
     * @return
     */
    public List<CtpFormula> getFormulaList(FormBean formBean) {
        // Gathers every formula the form depends on, in this order: check rules, field conditions,
        // field relation conditions, triggers, non-flow template auth formulas, query designs,
        // auth view conditions and sub-relation formulas.
        List<CtpFormula> list = new ArrayList<CtpFormula>();
        // 保存表单规则
        List<FormConditionActionBean> checkRuleList = formBean.getCheckRuleList();
        // A null or empty rule list is skipped.
        if (Strings.isNotEmpty(checkRuleList)) {
            for (FormConditionActionBean conditionBean : checkRuleList) {
                list.addAll(getAllFormulaList(conditionBean));
            }
        }
        // 保存字段条件
        FormCacheManager cacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        // Records the formula ids taken from field relations, so the trigger loop below can skip
        // formulas already added here.
        Set<Long> relationFormulaId = new HashSet<Long>();
        for (FormFieldBean fieldBean : formBean.getAllFieldBeans()) {
            if (fieldBean.getFormConditionList() != null) {
                for (FormConditionActionBean formCondition : fieldBean.getFormConditionList()) {
                    list.addAll(getAllFormulaList(formCondition));
                }
            }
            if (fieldBean.getFormRelation() != null) {
                FormFormulaBean formula = null;
                // A formulaStr extra attribute takes priority. It is parsed into a new formula
                // bean, which reuses the relation's viewConditionId as its formula id when one is
                // set.
                if (fieldBean.getFormRelation().getExtraAttr("formulaStr") != null) {
                    formula = new FormFormulaBean(formBean);
                    formula.loadFromFormula((String) fieldBean.getFormRelation().getExtraAttr("formulaStr"));
                    if (fieldBean.getFormRelation().getViewConditionId() != null) {
                        formula.setFormulaId(fieldBean.getFormRelation().getViewConditionId());
                    }

                }
                else if (fieldBean.getFormRelation().getViewConditionId() != null) {
                    try {
                        // Without formulaStr, the formula is loaded by viewConditionId. A
                        // BusinessException is logged and that relation contributes no formula.
                        formula = cacheManager.loadFormFormulaBean(formBean, fieldBean.getFormRelation().getViewConditionId());
                    }
                    catch (BusinessException e) {
                        LOGGER.error("加载表单关联条件时异常！", e);
                    }
                }
                if (formula != null) {
                    relationFormulaId.add(formula.getFormulaId());
                    list.add(formBean.newCTPFormula4Save(formula, 2));
                    // Writes the formula's id back onto the relation, so the relation points to
                    // the id of the formula that was just added.
                    fieldBean.getFormRelation().setViewConditionId(formula.getFormulaId());
                }

            }
        }
        // 保存触发器
        List<FormTriggerBean> triggerList = formBean.getTriggerList();
        for (FormTriggerBean formTriggerBean : triggerList) {
            List<FormFormulaBean> formulaList = formTriggerBean.findAllFormulaList();
            for (FormFormulaBean formulaBean : formulaList) {
                // Trigger formulas without an id, or already taken from a relation, are left out
                // to avoid duplicates.
                if (formulaBean != null && formulaBean.getFormulaId() != null && !relationFormulaId.contains(formulaBean.getFormulaId()))
                    list.add(formBean.newCTPFormula4Save(formulaBean, 2));
            }
        }
        // 保存用户设置中的自定义公式
        Map<String, FormBindAuthBean> authMap = formBean.getBind().getUnFlowTemplateMap();
        Set<String> set = authMap.keySet();
        for (String s : set) {
            FormBindAuthBean formBindAuthBean = authMap.get(s);
            FormFormulaBean formulaBean = formBindAuthBean.getFormFormulaBean();
            if (formulaBean != null) {
                list.add(formBean.newCTPFormula4Save(formulaBean, 2));
            }
        }
        
        //保存查询设计
        for(FormQueryBean fqb:formBean.getFormQueryList()){
            // A system condition is added only if it has a formula id, while any non-null user
            // condition is added.
            if(fqb.getSystemCondition()!=null&&fqb.getSystemCondition().getFormulaId()!=null){
                list.add(formBean.newCTPFormula4Save(fqb.getSystemCondition(), 2));
            }
            if(fqb.getUserCondition()!=null){
                list.add(formBean.newCTPFormula4Save(fqb.getUserCondition(), 2));
            }
        }

        // Passes true to getAllFormulaBeans' auth-view getter, and skips null condition beans
        // inside each view.
        for (FormAuthViewBean favb : formBean.getAllFormAuthViewBeans(true)) {
            for (FormConditionActionBean fcab : favb.getFormConditionActionBeanList()) {
                if (fcab != null) {
                    list.addAll(getAllFormulaList(fcab));
                }
            }
        }

        // Sub-relation formulas are all added, without the duplicate check used for triggers.
        if (formBean.getRelationBeanMap() != null && formBean.getRelationBeanMap().size() > 0) {
            for (Map.Entry<String, SubRelationBean> entry : formBean.getRelationBeanMap().entrySet()) {
                for (Map.Entry<String, FormFormulaBean> e : entry.getValue().getFormulaMap().entrySet()) {
                    list.add(formBean.newCTPFormula4Save(e.getValue(), 2));
                }

            }
        }
        return list;
    }

    /**
     * 移除某个Form的所有条件
     * 
     * @param bean
     */
    public void removeFormConditionAction(FormBean bean) {
        // Condition caches are keyed by form id for auth and check rules, and by field id for
        // field formulas.
        authConditions.remove(bean.getId());
        formCheckRules.remove(bean.getId());
        List<FormFieldBean> formFieldBeanList = bean.getAllFieldBeans();
        for (FormFieldBean formFieldBean : formFieldBeanList) {
            fieldFormulaConditions.remove(formFieldBean.getId());
        }

    }

    /**
     * 移除某个Form的所有自定义函数
     * 
     * @param bean
     */
    public void removeFormCustomFunction(FormBean bean) {
        formCustomFunctions.remove(bean.getId());
    }
    /**
     * 移除某个Form的所有关联关系
     * 
     * @param bean
     */
    public void removeFormRelation(FormBean bean) {
        List<FormRelation> relationList = bean.getRelationList();
        for (FormRelation relation : relationList) {
            // Evicts relations by relation id from the shared relations map.
            relations.remove(relation.getId());
        }
    }
    /**
     * 添加流水号
     * 
     * @param id
     * @param fsnb
     */
    public void addFormSerialNumberBean(long id, FormSerialNumberBean fsnb) {
        // The notification payload is the whole bean, whereas removal below sends only the id.
        flowIds.put(id, fsnb);
        //主动刷新
        sendNotification(fsnb,FormCacheType.SerialNum_add);
        
    }

    /**
     * 移除流水号
     * 
     * @param id
     */
    public void removeFormSerialNumberBean(long id) {
        flowIds.remove(id);
        //主动刷新
        sendNotification(id,FormCacheType.SerialNum_remove);
    }

    public FormReportBean getFormReportBean(long id) {
        return reports.get(id);
    }

    public void addFormReportBean(FormReportBean report) {
        // Keyed by the id of the report's definition, not by any id on the report bean itself.
        reports.put(report.getReportDefinition().getId(), report);
    }

    public FormOwner getFormOwner(Long formId) {
        return ownerMap.get(formId);
    }

    private void showStackTrace(String info) {
        LOGGER.info(info);
    }

    /**
     * 发送表单缓存同步通知
     */
    public void sendNotification(Object obj,FormCacheType type) {
        // The notification arguments are ordered: index 0 holds the FormCacheType and index 1 the
        // payload. Receivers must read them in that order.
        List<Object> args = new ArrayList<Object>();
        args.add(0, type);
        args.add(1, obj);
		NotificationManager.getInstance().send(NotificationType.FormAppReload, args);
        
        // Logs the payload as JSON after sending, so a payload that fails to serialize fails only
        // after the notification has gone out.
        LOGGER.info("发送表单缓存同步通知:type-"+type.name()+"  obj:"+JSONUtil.toJSONString(obj));
    }
    
    /**
     * Kinds of change carried in a cache-sync notification. Only the serial-number and form
     * add/remove kinds are sent by this class.
     */
    public static enum FormCacheType {
        SerialNum_add,
        SerialNum_remove,
        Form_init,
        Form_remove,
        Change_owner,
        FromBizConfig_Reload,
        FromBizConfig_remove,
        BizMap_reload,
        BizMap_remove,
        BizDashboard_reload,
        BizDashboard_remove,
        BizDashboard4S3_remove,
        BizDashboard4S3_add,
        Change_showSubLineSize,
        CustomFunction_Reload;
        
    }
    
    protected ConcurrentMap<String, Object>                         bizDashboardMap = new ConcurrentHashMap<String, Object>();

    /**
     * @return the flowIds
     */
    public ConcurrentMap<Long, FormSerialNumberBean> getFlowIds() {
        // Returns the live map, not a copy, so writes through it bypass the notifications sent by
        // the add and remove methods.
        return flowIds;
    }

    /**
     * 判断表单是否为暂存待发表单
     * @param id 模板表单Id
     * @return
     */
    public boolean isNewForm(Long id){
        // A form missing from the cache counts as new, as does one whose useFlag is prepareForm.
        boolean isNewForm = false;
        FormBean fb = this.getForm(id);
        if(fb==null || Enums.FormUseFlagEnum.prepareForm.getKey() == fb.getUseFlag()) {
            isNewForm = true;
        }
        return isNewForm;
    }

}
