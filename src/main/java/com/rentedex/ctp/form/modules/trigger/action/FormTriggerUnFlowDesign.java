/*
 * Defines the trigger action type with id "unflow" for process forms. It moves one action's
 * settings between three shapes: XML, which FormTriggerUtil reads and writes; the flat string map
 * sent by the design page (getActionFromMap); and the display map sent back to it (getParamMap).
 * Sender members are kept as a list of maps under the Entity param, and fill-back fields are kept
 * as a list under FillInBack. The other methods check whether a renamed field is still used,
 * report the first sender during business redefinition, and rewrite the senders when that report
 * comes back. formCacheManager must be injected before getParamMap meets a template or form id.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignManager;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.dom4j.Element;

/**
 * Description: 无流程模式
 */
public class FormTriggerUnFlowDesign extends FormTriggerActionDesignManager {

    private static final Log LOGGER = CtpLogFactory.getLog(FormTriggerUnFlowDesign.class);

    private TemplateManager  templateManager;
    /**
     * Injected through the setter. getParamMap uses it to load the target form by id and check
     * that the form is enabled.
     */
    private FormCacheManager formCacheManager;

    public FormCacheManager getFormCacheManager() {
        return formCacheManager;
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    public TemplateManager getTemplateManager() {
        return templateManager;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    @Override
    public String getId() {
        // Stored as the type of every bean built by getActionFromMap. It is also written as
        // type4System in validation results, which updateFormTriggerActionSet4BizRedirect compares
        // against.
        return "unflow";
    }

    @Override
    public Integer getSort() {
        return 3;
    }

    public String geti18nName() {
        return "form.trigger.triggerSet.unflow";
    }

    public boolean needHighFormPlugin(){
        return true;
    }

    @Override
    public boolean canUse4FormType(Enums.FormType type) {
        // Offered only on process forms; every other form type is refused.
        return type==Enums.FormType.processesForm;
    }

    @Override
    public boolean canUse() {
        // Needs the base class's own availability check and also at least one of the two form
        // business plugins.
        return super.canUse() && (AppContext.hasPlugin("formBiz") || AppContext.hasPlugin("formBizModify"));
    }

    public String getActionTypeManagerName() {
        return "triggerUnFlowManager";
    }

    /**
     * 根据XML内容获取FormTriggerActionBean
     * @param element XML内容element
     * @param triggerBean FormTriggerBean
     * @return FormTriggerActionBean
     */
    @Override
    public FormTriggerActionBean getActionFromXML(Element element, FormTriggerBean triggerBean) throws BusinessException {
        // Parsing is shared with FormTriggerUtil. Binding this manager afterwards means later
        // calls made through the bean reach this class.
        FormTriggerActionBean actionBean = FormTriggerUtil.getActionFromXML(element, triggerBean);
        actionBean.setActionManager(this);
        return actionBean;
    }

    /**
     * 获取FormTriggerActionBean的配置信息的XML内容
     * @param actionBean FormTriggerActionBean
     * @param space 空格数
     * @param needFormula 是否需要公式相关标签
     * @return FormTriggerActionBean的配置信息的XML内容
     */
    @Override
    public String getActionXMLFromActionBean(FormTriggerActionBean actionBean, int space, boolean needFormula) throws BusinessException {
        return FormTriggerUtil.getActionXMLFromActionBean(actionBean, space, needFormula);
    }

    /**
     * 根据Map获取FormTriggerActionBean
     * @param map ActionItem内容
     * @return FormTriggerActionBean
     */
    @Override
    public FormTriggerActionBean getActionFromMap(Map<String, String> map) throws BusinessException {
        FormTriggerActionBean actionBean = new FormTriggerActionBean();
        String actionId = map.get("actionId");
        // A blank actionId gets a fresh UUID-based id. Any other value must be a decimal long, or
        // Long.parseLong throws NumberFormatException.
        actionBean.setId(Strings.isBlank(actionId) ? UUIDLong.longUUID() : Long.parseLong(actionId));
        actionBean.setType(this.getId());
        actionBean.setName(this.getName());
        //自由保存、锁定保存、涉及流程画面表单对应名称
        actionBean.addParam(FormTriggerBean.ParamType.FormId.getKey(), map.get("formId"));
        //启动关联模板
        actionBean.addParam(FormTriggerBean.ParamType.TemplateId.getKey(), map.get("templateId"));
        //成员配置
        String mem = map.get("flowMem");
        List<Map<String, Object>> memList = new ArrayList<Map<String, Object>>();
        // The list is attached before it is filled, so Entity is always present, even when empty.
        // The validate methods below read it with no null check.
        actionBean.addParam(FormTriggerBean.ParamType.Entity.getKey(), memList);
        if (!Strings.isBlank(mem)) {
            // flowMem is a comma list of key|value pairs. For example, "Member|5,FormField|f1 "
            // gives two entries with keys Member and FormField and values 5 and f1. Only the value
            // is trimmed. Each pair must contain a '|', or keyValue[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] roles = mem.split(",");
            for (String role : roles) {
                String[] keyValue = role.split("\\|");
                Map<String, Object> prop = new LinkedHashMap<String, Object>();
                prop.put("type", FormTriggerBean.EntityType.CollaborationSender.getKey());
                prop.put("key", keyValue[0]);
                prop.put("value", keyValue[1].trim());
                memList.add(prop);
            }
        }
        //回填字段配置
        List<Map<String, Object>> copyList = new ArrayList<Map<String, Object>>();
        // Like Entity, FillInBack is always attached, even when no fill-back is configured.
        actionBean.addParam(FormTriggerBean.ParamType.FillInBack.getKey(), copyList);
        String fillBackKey = map.get("fillBackKey");
        if (!Strings.isBlank(fillBackKey)) {
            String fillBackType = map.get("fillBackType");
            String fillBackValue = map.get("fillBackValue");
            // These are three parallel pipe lists, and the loop length comes from the types. The
            // key and value lists need at least as many items, and fillBackType must not be null
            // once fillBackKey is set. Note the crossing: the request's fillBackValue is stored as
            // "key", and its fillBackKey is stored as "value".
            String[] fillBackTypes = fillBackType.split("\\|");
            String[] fillBackKeys = fillBackKey.split("\\|");
            String[] fillBackValues = fillBackValue.split("\\|");
            for (int i = 0; i < fillBackTypes.length; i++) {
                Map<String, Object> prop = new LinkedHashMap<String, Object>();
                prop.put("type", fillBackTypes[i]);
                prop.put("key", fillBackValues[i]);
                prop.put("value", fillBackKeys[i]);
                copyList.add(prop);
            }
        }
        actionBean.setActionManager(this);
        return actionBean;
    }

    @Override
    public Map<String, Object> getParamMap(FormTriggerActionBean bean, FormBean fb) throws BusinessException {
        // Builds the flat map the design page reads, with names that mirror the input of
        // getActionFromMap.
        Map<String, Object> actionMap = new HashMap<String, Object>();
        actionMap.put("actionId", bean.getId());
        actionMap.put("actionType",bean.getType());
        for (Map.Entry<String, Object> entry : bean.getParam().entrySet()) {
            // The sender list is joined back into the same "key|value,key|value" string that
            // getActionFromMap parses.
            if (FormTriggerBean.ParamType.Entity.getKey().equals(entry.getKey())) {
                List<Map<String, Object>> entitys = (List<Map<String, Object>>)entry.getValue();
                String mem = "";
                String memName = "";
                for (int i = 0, entitySize = entitys.size(); i < entitySize; i++) {
                    Map<String, Object> m = entitys.get(i);
                    mem += m.get("key") + "|" + m.get("value") + (i < entitySize - 1 ? "," : "");
                }
                // The joined string, not each entry, is tested for legacy role data. It counts as
                // legacy when it contains "role" in any case but contains neither
                // ReciprocalRoleReporter nor MemberMetadataRole. A "node" found after position 0
                // selects currentFlowNode, and anything else selects currentFlowStartMember. Both
                // show the same click-to-choose label.
                if (!mem.contains("ReciprocalRoleReporter") && mem.toLowerCase().contains("role") && !mem.contains("MemberMetadataRole")) {
                    if (mem.toLowerCase().indexOf("node") > 0){//兼容旧数据 点击人员选择
                        actionMap.put("entityMemType", "currentFlowNode");
                        actionMap.put("flowMem_txt", ResourceUtil.getString("form.trigger.triggerSet.clickToPerson.label"));
                    }else{//兼容旧数据 点击人员选择
                        actionMap.put("entityMemType", "currentFlowStartMember");
                        actionMap.put("flowMem_txt", ResourceUtil.getString("form.trigger.triggerSet.clickToPerson.label"));
                    }
                }else{
                    // Named senders are resolved to display names only when the string is
                    // non-blank. An empty list gives an empty flowMem_txt.
                    actionMap.put("entityMemType", "appoint");
                    if (!Strings.isBlank(mem)) {
                        memName = FormUtil.getShowMemNameByIds(mem, fb);
                    }
                    actionMap.put("flowMem_txt", memName);
                }
                actionMap.put("flowMem",mem);
            }else if (FormTriggerBean.ParamType.FillInBack.getKey().equals(entry.getKey())) {
                List<Map<String, Object>> fillBack = (List<Map<String, Object>>)entry.getValue();
                String fillBackType = "";
                String fillBackKey = "";
                String fillBackValue = "";
                for (int i = 0, fillBackSize = fillBack.size(); i < fillBackSize; i++) {
                    Map<String, Object> m = fillBack.get(i);
                    fillBackType += m.get("type") + (i < fillBackSize - 1 ? "|" : "");
                    fillBackKey += m.get("key") + (i < fillBackSize - 1 ? "|" : "");
                    fillBackValue += m.get("value") + (i < fillBackSize - 1 ? "|" : "");
                }
                // The crossed writes undo the swap made in getActionFromMap, so a round trip keeps
                // the page's names. For example, a page fillBackKey "a" and fillBackValue "b" are
                // stored as key=b and value=a, then sent back as fillBackKey "a" and fillBackValue
                // "b".
                actionMap.put("fillBackType", fillBackType);
                actionMap.put("fillBackKey", fillBackValue);
                actionMap.put("fillBackValue", fillBackKey);
            }else {
                // Other params are copied as they are. A non-blank template or form id may then be
                // taken back out below.
                actionMap.put(entry.getKey(), entry.getValue());
                if (FormTriggerBean.ParamType.TemplateId.getKey().equals(entry.getKey()) && Strings.isNotBlank((String)entry.getValue())) {
                    // The template id is removed first. It is put back, together with the
                    // binding's name as "content", only when the form is enabled, has a bind, and
                    // the id matches a bind auth bean. The FormId param must be a numeric string
                    // here, or parsing throws.
                    actionMap.remove(entry.getKey());
                    Long formId = Long.parseLong((String)bean.getParam(FormTriggerBean.ParamType.FormId.getKey()));
                    FormBean formBean = formCacheManager.getForm(formId);
                    if (!formCacheManager.isEnabled(formBean)) {
                        // Skips to the next param and leaves the template id out of the map.
                        continue;
                    }
                    FormBindBean formBindBean = formBean.getBind();
                    if (formBindBean != null) {
                        FormBindAuthBean bindAuthBean = formBindBean.getFormBindAuthBean((String)entry.getValue());
                        if (bindAuthBean != null) {
                            actionMap.put("content", bindAuthBean.getName());
                            actionMap.put(entry.getKey(), entry.getValue());
                        }
                    }
                }else if (FormTriggerBean.ParamType.FormId.getKey().equals(entry.getKey()) && Strings.isNotBlank((String)entry.getValue())) {
                    // The form id stays only when the form is enabled, has a bind, and the
                    // TemplateId param resolves to a bind auth bean. Otherwise it is removed, so
                    // the page never sees a form whose template cannot be found.
                    Long formId = Long.parseLong((String)bean.getParam(FormTriggerBean.ParamType.FormId.getKey()));
                    FormBean formBean = formCacheManager.getForm(formId);
                    if (!formCacheManager.isEnabled(formBean)) {
                        actionMap.remove(entry.getKey());
                        continue;
                    }
                    FormBindBean formBindBean = formBean.getBind();
                    if (formBindBean != null) {
                        String templateId = (String)bean.getParam(FormTriggerBean.ParamType.TemplateId.getKey());
                        FormBindAuthBean bindAuthBean = formBindBean.getFormBindAuthBean(templateId);
                        if (bindAuthBean==null) {
                            actionMap.remove(entry.getKey());
                        }
                    }else {
                        actionMap.remove(entry.getKey());
                    }
                }
            }
        }
        return actionMap;
    }

    /**
     * 克隆FormTriggerActionBean
     * @param newActionBean 需要赋值的FormTriggerActionBean
     * @param oldActionBean 被克隆的FormTriggerActionBean
     * @return 需要赋值的FormTriggerActionBean
     * @throws CloneNotSupportedException
     */
    public FormTriggerActionBean clone(FormTriggerActionBean newActionBean, FormTriggerActionBean oldActionBean)
            throws CloneNotSupportedException {
        // Uses the old bean's own trigger as the trigger of the copy.
        return clone(newActionBean, oldActionBean, oldActionBean.getFormTriggerBean());
    }

    /**
     * 克隆FormTriggerActionBean
     * @param newActionBean 需要赋值的FormTriggerActionBean
     * @param oldActionBean 被克隆的FormTriggerActionBean
     * @param triggerBean 新的FormTriggerBean
     * @return 需要赋值的FormTriggerActionBean
     * @throws CloneNotSupportedException
     */
    @Override
    public FormTriggerActionBean clone(FormTriggerActionBean newActionBean, FormTriggerActionBean oldActionBean,
                                               FormTriggerBean triggerBean) throws CloneNotSupportedException {
        // Only the id, the trigger and FillInBack are set on the new bean here. Each fill-back map
        // is copied into a new HashMap, so changing entries in the copy leaves the old maps alone,
        // but the values inside are shared. The copies also lose the insertion order of the
        // LinkedHashMap.
        newActionBean.setId(oldActionBean.getId());
        newActionBean.setFormTriggerBean(triggerBean);
        List<Map<String, Object>> props = (List<Map<String, Object>>) oldActionBean.getParam(FormTriggerBean.ParamType.FillInBack.getKey());
        if (props != null) {
            List<Map<String, Object>> newProps = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> propMap : props) {
                Map<String, Object> map = new HashMap<String, Object>(propMap);
                newProps.add(map);
            }
            newActionBean.addParam(FormTriggerBean.ParamType.FillInBack.getKey(), newProps);
        }
        return newActionBean;
    }

    /**
     * 当表单字段(FormFieldBean)的字段名发生修改时候,验证Action中是否使用了这个字段
     * @param fieldName 老字段名
     * @param newInputType 新输入类型
     * @param actionBean FormTriggerActionBean
     * @param triggerBean 当前FormTriggerBean
     * @param fb 当前FormBean
     * @return -811触发成员
     *         -812字段回填
     *         其他没有修改
     */
    @Override
    public String validateFormTriggerActionField(String fieldName, String newInputType, FormTriggerActionBean actionBean,
                                                         FormTriggerBean triggerBean, FormBean fb) throws BusinessException {
        // Senders are checked before fill-backs, so a field used in both places returns "-811".
        List<Map<String, Object>> entity = (List<Map<String, Object>>)actionBean.getParam(FormTriggerBean.ParamType.Entity.getKey());
        for (Map<String, Object> map : entity) {
            String key = String.valueOf(map.get("key"));
            String value = String.valueOf(map.get("value"));
            if ("FormField".equals(key)) {
                // Only FormField senders can refer to a form field. The second element from
                // getFieldName is the name that gets compared.
                String name = FormTriggerUtil.getFieldName(value)[1];
                if (fieldName.equals(name)) {
                    return "-811";
                }
            }
        }
        List<Map<String, Object>> fillBack = (List<Map<String, Object>>)actionBean.getParam(FormTriggerBean.ParamType.FillInBack.getKey());
        for (Map<String, Object> map : fillBack) {
            String value = String.valueOf(map.get("value"));
            // The stored fill-back "value" is the page's fillBackKey, which is expected to be
            // dotted, such as "x.field1", whose second part "field1" is the field name. A value
            // with no '.' makes valueFrom[1] throw.
            String[] valueFrom = value.split("\\.");
            if (fieldName.equals(valueFrom[1])) {
                return "-812";
            }
        }
        return "1";
    }

    /**
     * 验证<code>FormTriggerActionBean</code>，并返回错误报告，用于业务重定义
     * @param actionBean 待验证的<code>FormTriggerActionBean</code>
     * @param triggerBean 当前<code>FormTriggerBean</code>
     * @param fb 当前<code>FormBean</code>
     * @return 错误报告
     * @throws BusinessException
     */
    @Override
    public List<FormValidateResultBean> validateFormTriggerAction4BizRedirect(FormTriggerActionBean actionBean,
                                                                              FormTriggerBean triggerBean, FormBean fb) throws BusinessException {
        // Results from the base class come first, and the sender check is added to them.
        List<FormValidateResultBean> list = super.validateFormTriggerAction4BizRedirect(actionBean, triggerBean, fb);
        List<Map<String, Object>> entity = (List<Map<String, Object>>)actionBean.getParam(FormTriggerBean.ParamType.Entity.getKey());
        // Only the first sender entry is checked. An empty list, which getActionFromMap stores
        // when flowMem is blank, has nothing to check.
        if (entity.isEmpty()) {
            return list;
        }
        // Only the first sender entry is checked. An empty list, which getActionFromMap stores
        // when flowMem is blank, has nothing to check.
        Map<String, Object> map = entity.get(0);
        String key = String.valueOf(map.get("key"));
        String value = String.valueOf(map.get("value"));
        // Only Member and FormField senders produce a result. Tagging it with this action's id
        // lets the update call below recognise it.
        if ("Member".equals(key) || "FormField".equals(key)) {
            FormValidateResultBean validateResultBean = FormTriggerUtil.validateTriggerSender4BizRedirect(fb, triggerBean, actionBean, key, value);
            validateResultBean.setType4System(this.getId());
            validateResultBean.setLocation4Show(getName() + "--" + ResourceUtil.getString("common.creater.label"));
            list.add(validateResultBean);
        }
        return list;
    }

    /**
     * 更新当前Action内容,用于业务重定义
     * @param actionBean FormTriggerActionBean
     * @param triggerBean 当前FormTriggerBean
     * @param fb FormBean
     * @param map 原数据map
     * @throws BusinessException
     */
    @Override
    public void updateFormTriggerActionSet4BizRedirect(FormTriggerActionBean actionBean, FormTriggerBean triggerBean,
                                                       FormBean fb, Map<String, Object> map) throws BusinessException {
        // Acts only on results tagged with this action's id by the validation above. newValue must
        // not be null, or toString throws.
        if (this.getId().equals(map.get("type4System"))) {
            List<Map<String,Object>> memList = new ArrayList<Map<String, Object>>();
            String mem = map.get("newValue").toString();
            if (!Strings.isBlank(mem)) {
                // A blank newValue leaves the current senders as they are. Otherwise a new list
                // replaces Entity and is filled in the same "key|value" comma format as flowMem.
                actionBean.addParam(FormTriggerBean.ParamType.Entity.getKey(), memList);
                String[] roles = mem.split(",");
                for (String role : roles) {
                    String[] keyValue = role.split("\\|");
                    Map<String, Object> prop = new LinkedHashMap<String, Object>();
                    prop.put("type", FormTriggerBean.EntityType.CollaborationSender.getKey());
                    prop.put("key", keyValue[0]);
                    prop.put("value", keyValue[1].trim());
                    memList.add(prop);
                }
            }
        }
    }

	public boolean getStandardFlag() {
		return true;
	}
}
