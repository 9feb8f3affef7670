/*
 * Loads, saves and runs form trigger actions, and copies data from a source form record into a
 * target form while a trigger fires. Action design beans are gathered from the application context
 * into two volatile registries, which are rebuilt whenever such beans change. Actions move between
 * bean and XML through getActionXMLFromActionBean and getActionFromXML. During execution,
 * fillTriggerDataCopy sends each fill-back mapping into the master, main-to-sub, sub-to-main or
 * sub-to-sub maps of a TriggerActionFillDataResultVo, and records attachment, location and
 * relation-form references in that same object; dealSpecialFieldData and dealDataMapLocate later
 * turn those references into stored copies and relation records. Several methods share per-thread
 * caches in AppContext under fixed keys, and service managers are fetched lazily into static
 * fields.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.apps.collaboration.api.CollaborationApi;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.BeansOfTypeListener;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.lbs.manager.LbsManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormConditionActionBean;
import com.rentedex.ctp.form.bean.FormDataBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerConditionBean;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.modules.business.BusinessManager;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignInterface;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignManager;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionTypeManagerInterface;
import com.rentedex.ctp.form.modules.trigger.FormTriggerDesignManager;
import com.rentedex.ctp.form.modules.trigger.TriggerActionContext;
import com.rentedex.ctp.form.modules.trigger.TriggerUtil;
import com.rentedex.ctp.form.modules.trigger.action.FormTriggerActionDesignComparator;
import com.rentedex.ctp.form.modules.trigger.action.FormTriggerExecutor4Cap3;
import com.rentedex.ctp.form.modules.trigger.vo.TriggerActionFillDataResultVo;
import com.rentedex.ctp.form.modules.trigger.vo.TriggerActionRecordVo;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormRelationRecord;
import com.rentedex.ctp.form.po.FormTriggerEvent;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.vo.FormTriggerQuartzDataVo;
import com.rentedex.ctp.monitor.util.UniqueIndexUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.v3x.system.signet.domain.V3xHtmDocumentSignature;
import com.rentedex.v3x.system.signet.manager.V3xHtmDocumentSignatManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.dom4j.Attribute;
import org.dom4j.Element;

import www.seeyon.com.utils.UUIDUtil;

public class FormTriggerUtil {
    private static final Log LOGGER = CtpLogFactory.getLog(FormTriggerUtil.class);
    public final static String SPLIT = ",";
    public static final String NO_NEED_DELETE_SUBLINE_VALUE = "NO_NEED_DELETE_SUBLINE_VALUE";
    /**
     * Registry of design beans keyed by each bean's getId(). fillFormTriggerActionDesignManager
     * replaces the whole map instead of editing it, so a reader of this volatile field sees either
     * the old complete map or the new one. It must stay declared above the static block, because
     * static initializers run in source order and init() reads it.
     */
    private static volatile Map<String,FormTriggerActionDesignInterface> actionManagerMap = new HashMap<String, FormTriggerActionDesignInterface>();
    /**
     * Subset of the registry with only the beans whose canUse() was true at the last rebuild.
     * getCanUseTriggerActionManager and getTriggerActionDesign4TriggerType read from here, so an
     * unusable design is still found by getTriggerActionManager but is never offered for
     * configuration.
     */
    private static volatile Map<String,FormTriggerActionDesignInterface> canUseActionManagerMap = new HashMap<String, FormTriggerActionDesignInterface>();
    static{
        // Runs once when the class is loaded, so both registries are filled before any static
        // method of the class can be called.
        init();
    }

    /**
     * The manager fields below start null and are filled on first use by the matching private
     * getter from AppContext; a direct read of one of these fields returns null until its getter
     * has run at least once.
     */
    private static AttachmentManager attachmentManager;
    private static OrgManager orgManager;
    private static FormManager formManager;
    private  static FormRelationManager relationManager;
    private  static LbsManager lbsManager;
    private static FormCacheManager cacheManager;
    private static FormDataManager dataManager;
    private static FormTriggerDesignManager formTriggerDesignManager;

    /**
     * Looks the bean up by name on the first call and keeps it in the static field; the getters
     * below follow the same pattern, each with its own bean name.
     */
    private static AttachmentManager getAttachmentManager() {
        if (attachmentManager == null) {
            attachmentManager = (AttachmentManager) AppContext.getBean("attachmentManager");
        }
        return attachmentManager;
    }

    private static OrgManager getOrgManager() {
        if (orgManager == null) {
            orgManager = (OrgManager) AppContext.getBean("orgManager");
        }
        return orgManager;
    }

    private static FormManager getFormManager() {
        if (formManager == null) {
            formManager = (FormManager) AppContext.getBean("formManager");
        }
        return formManager;
    }

    private static FormRelationManager getRelationManager() {
        if (relationManager == null) {
            relationManager = (FormRelationManager) AppContext.getBean("formRelationManager");
        }
        return relationManager;
    }

    private static LbsManager getLbsManager() {
        if (lbsManager == null) {
            lbsManager = (LbsManager) AppContext.getBean("lbsManager");
        }
        return lbsManager;
    }

    private static FormCacheManager getCacheManager() {
        if (cacheManager == null) {
            cacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        }
        return cacheManager;
    }

    private static FormDataManager getDataManager() {
        if (dataManager == null) {
            dataManager = (FormDataManager) AppContext.getBean("formDataManager");
        }
        return dataManager;
    }

    private static FormTriggerDesignManager getFormTriggerDesignManager() {
        if (formTriggerDesignManager == null) {
            formTriggerDesignManager = (FormTriggerDesignManager) AppContext.getBean("formTriggerDesignManager");
        }
        return formTriggerDesignManager;
    }

    /**
     * Fills the registries and then registers a listener whose onChange rebuilds them whenever
     * FormTriggerActionDesignManager beans change. Both steps run only while the registry is still
     * empty, which holds on the first run from the static block.
     */
    @SuppressWarnings("ConstantConditions")
    private static void init() {
        if (actionManagerMap.isEmpty()) {
            fillFormTriggerActionDesignManager();
            AppContext.addBeansOfTypeListener(FormTriggerActionDesignManager.class, new BeansOfTypeListener() {

                public void onChange(Class clazz) {
                    fillFormTriggerActionDesignManager();
                }
            });
        }

    }

    /**
     * Synchronized so that two rebuilds started at once cannot interleave. It builds fresh maps
     * from every FormTriggerActionDesignInterface bean and assigns them only at the end, so
     * lookups made during a rebuild still use the previous maps. Beans that share an id overwrite
     * each other, and the last one iterated wins.
     */
    @SuppressWarnings("unchecked")
    private static synchronized void fillFormTriggerActionDesignManager(){
        Map<String, FormTriggerActionDesignInterface> allMap = new HashMap<String, FormTriggerActionDesignInterface>();
        Map<String, FormTriggerActionDesignInterface> canUseMap = new HashMap<String, FormTriggerActionDesignInterface>();
        Map<String, FormTriggerActionDesignInterface> beans = AppContext.getBeansOfType(FormTriggerActionDesignInterface.class);
        for (Map.Entry<String, FormTriggerActionDesignInterface> entity : beans.entrySet()) {
            allMap.put(entity.getValue().getId(), entity.getValue());
            if (entity.getValue().canUse()) {
                canUseMap.put(entity.getValue().getId(), entity.getValue());
            }
        }
        actionManagerMap = allMap;
        canUseActionManagerMap = canUseMap;
    }

    /**
     * Reads the type attribute of an action element; a missing attribute gives an empty string,
     * which getTriggerActionManager(Element) then uses as a registry key like any other.
     */
    public static String getTriggerActionType(Element element) {
        Attribute attribute = element.attribute("type");
        if (attribute != null) {
            return attribute.getValue();
        }
        return "";
    }

    /**
     * Looks up any registered design, usable or not; an unknown type gives null.
     */
    public static FormTriggerActionDesignInterface getTriggerActionManager(String type) {
        return actionManagerMap.get(type);
    }

    /**
     * The same lookup restricted to designs whose canUse() was true at the last rebuild; it gives
     * null for a type that is unknown or unusable.
     */
    public static FormTriggerActionDesignInterface getCanUseTriggerActionManager(String type) {
        return canUseActionManagerMap.get(type);
    }

    /**
     * Lists the usable designs for a form type that are configured through the ordinary trigger
     * setting, sorted by the design comparator.
     */
    public static List<FormTriggerActionDesignInterface> getCanUseTriggerAction4FormType(Enums.FormType formType) {
        return getTriggerActionDesign4TriggerType(formType, FormTriggerBean.TriggerType.triggerSet, true);
    }

    /**
     * Keeps a usable design only when it accepts the form type and its configured trigger type is
     * exactly triggerType. Without needSort the result follows HashMap iteration order, which has
     * no fixed order.
     */
    public static List<FormTriggerActionDesignInterface> getTriggerActionDesign4TriggerType(Enums.FormType formType,
            FormTriggerBean.TriggerType triggerType, boolean needSort) {
        List<FormTriggerActionDesignInterface> result = new ArrayList<FormTriggerActionDesignInterface>();
        for (Map.Entry<String, FormTriggerActionDesignInterface> entity : canUseActionManagerMap.entrySet()) {
            if (entity.getValue().canUse4FormType(formType) && triggerType == entity.getValue().getConfigTriggerType()) {
                result.add(entity.getValue());
            }
        }
        if (needSort) {
            Collections.sort(result, FormTriggerActionDesignComparator.getInstance());
        }
        return result;
    }

    public static FormTriggerActionDesignInterface getTriggerActionManager(Element element) {
        return getTriggerActionManager(getTriggerActionType(element));
    }

    /**
     * Serialises an action bean into an Action element indented by space columns, with one Param
     * child per entry of the bean's param map. Entity and FillInBack params hold a list of prop
     * maps and become Prop children; every other param is written as its toString() inside CDATA.
     * When needFormula is true, each formula a Prop refers to is embedded as a Formula child, so
     * getActionFromXML can rebuild it without reading the cache.
     */
    @SuppressWarnings("ConstantConditions")
    public static String getActionXMLFromActionBean(FormTriggerActionBean actionBean, int space,
            boolean needFormula) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.space(space)).append("<").append("Action").append(" ");
        sb.append("id").append("=\"").append(actionBean.getId()).append("\"").append(" ");
        sb.append("type").append("=\"").append(actionBean.getType()).append("\"").append(" ");
        // formTriggerId and state are optional attributes; they are left out when null, which
        // matches the null checks in getActionFromXML.
        if (actionBean.getFormTriggerId() != null) {
            sb.append("formTriggerId").append("=\"").append(actionBean.getFormTriggerId())
                    .append("\"").append(" ");
        }

        if (actionBean.getState() != null) {
            sb.append("state").append("=\"").append(actionBean.getState()).append("\"")
                    .append(" ");
        }
        sb.append("name").append("=\"").append(actionBean.getName()).append("\"").append(">\r\n");

        Iterator<Map.Entry<String, Object>> itor = actionBean.getParam().entrySet().iterator();
        while (itor.hasNext()) {
            Map.Entry<String, Object> entry = itor.next();
            String key = entry.getKey();
            sb.append(StringUtils.space(4 + space)).append("<").append("Param").append(" ");
            sb.append("type").append("=\"").append(key).append("\">");
            if (FormTriggerBean.ParamType.Entity.getKey().equals(key)
                    || FormTriggerBean.ParamType.FillInBack.getKey().equals(key)) {
                sb.append("\r\n");
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> props = (List<Map<String, Object>>) entry.getValue();
                for (Map<String, Object> map : props) {
                    sb.append(StringUtils.space(8 + space)).append("<").append("Prop").append(" ");
                    String type = (String) map.get("type");
                    sb.append("type").append("=\"").append(type).append("\" ");
                    sb.append("key").append("=\"").append((String) map.get("key"))
                            .append("\" ");
                    // Collects the formula ids this Prop refers to, the row condition first and
                    // then a formula value, so they can be embedded below.
                    List<Long> formulaIds = new ArrayList<Long>();

                    if (map.get("RowCondition") != null) {
                        Long formulaId = ((FormFormulaBean) map.get("RowCondition")).getFormulaId();
                        formulaIds.add(formulaId);
                        sb.append("RowCondition").append("=\"").append(formulaId).append("\" ");
                    }

                    // A formula-type Prop keeps its FormFormulaBean under value, and the attribute
                    // gets that bean's id. If the bean is missing, the Prop is written as
                    // value="0".
                    if (map.get("type").toString().equals(FormTriggerBean.FillBackType.formula.getKey())) {
                        FormFormulaBean bean = (FormFormulaBean) map.get("value");
                        Long formulaId = 0L;
                        if (bean != null) {
                            formulaId = bean.getFormulaId();
                        }
                        formulaIds.add(formulaId);
                        sb.append("value").append("=\"").append(formulaId).append("\">\r\n");
                    } else {
                        sb.append("value").append("=\"")
                                .append((String) map.get("value")).append("\">\r\n");
                    }
                    // For each id, the trigger's own formula bean wins over the cached CtpFormula
                    // expression, because it is checked second and overwrites formulastr. An id
                    // with neither source gives a blank string, and no Formula element is written
                    // for it.
                    if (needFormula && Strings.isNotEmpty(formulaIds)) {
                        for (Long ids : formulaIds) {
                            CtpFormula cf = getCacheManager().getFormula(ids);
                            FormFormulaBean formulaBean = actionBean.getFormTriggerBean().getFormula(ids);
                            String formulastr = "";
                            if (cf != null) {
                                formulastr = cf.getExpressionXml();
                            }
                            if (formulaBean != null) {
                                formulastr = formulaBean.getXmlString(0);
                            }
                            if (Strings.isNotBlank(formulastr)) {
                                sb.append("<Formula formulaId=\"")
                                        .append(ids)
                                        .append("\"><![CDATA[")
                                        .append(formulastr)
                                        .append("]]></").append("Formula").append(">\r\n");

                            }
                        }
                    }

                    sb.append("</Prop>");
                }

                sb.append(StringUtils.space(4 + space)).append("</").append("Param").append(">\r\n");
            } else {
                // The value of a plain param is wrapped in CDATA so markup in it stays text; a
                // null value gives an empty Param element.
                sb.append(entry.getValue() == null ? "" : "<![CDATA[" + entry.getValue().toString() + "]]>");
                sb.append("</").append("Param").append(">\r\n");
            }

        }
        sb.append(StringUtils.space(space)).append("</").append("Action").append(">\r\n");
        return sb.toString();
    }

    /**
     * Rebuilds an action bean from an Action element written by getActionXMLFromActionBean. The
     * id, name and type attributes are required, and a missing one ends in a NullPointerException;
     * numeric text that fails to parse raises NumberFormatException. Every formula the action
     * refers to is also registered on triggerBean through addFormula, so the trigger holds the
     * formula beans its actions point at.
     */
    @SuppressWarnings({ "ConstantConditions", "unchecked" })
    public static FormTriggerActionBean getActionFromXML(Element element, FormTriggerBean triggerBean)
            throws NumberFormatException, BusinessException {
        FormTriggerActionBean actionBean = new FormTriggerActionBean(triggerBean);

        Attribute att = element.attribute("id");
        // Attribute text passes through FormCharset.selfXML2JDK before use, here and on the other
        // attribute reads, except the numeric formula ids read further down.
        actionBean.setId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));

        att = element.attribute("name");
        actionBean.setName(FormCharset.getInstance().selfXML2JDK(att.getValue()));

        att = element.attribute("type");
        actionBean.setType(FormCharset.getInstance().selfXML2JDK(att.getValue()));

        att = element.attribute("formTriggerId");
        if (att != null) {
            actionBean.setFormTriggerId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
        }

        att = element.attribute("state");
        // 状态值可能为null
        if (att != null) {
            actionBean.setState(Integer.parseInt(FormCharset.getInstance().selfXML2JDK(att.getValue())));
        }
        List<Element> elementList = element.elements("Param");
        // 恢复Param参数
        for (Element e : elementList) {
            att = e.attribute("type");
            // A Param without a type attribute is skipped instead of failing the whole action.
            if (att == null) {
                continue;
            }
            String type = FormCharset.getInstance().selfXML2JDK(att.getValue());
            // 特殊Prop类型：发起人或回写
            if (FormTriggerBean.ParamType.Entity.getKey().equals(type)
                    || FormTriggerBean.ParamType.FillInBack.getKey().equals(type)) {
                List<Element> propList = e.elements("Prop");
                List<Map<String, Object>> props = new ArrayList<Map<String, Object>>();
                // The props list is added to the bean before it is filled, so the bean holds the
                // same list instance that the loop below appends to.
                actionBean.addParam(type, props);
                for (Element prop : propList) {
                    att = prop.attribute("type");
                    // A Prop without a type is logged together with the whole Action XML and left
                    // out of the list.
                    if (att == null) {
                        LOGGER.warn(element.asXML());
                        continue;
                    }

                    Map<String, Object> propMap = new LinkedHashMap<String, Object>();
                    props.add(propMap);
                    // Embedded Formula elements are parsed first into a local map by id, so the
                    // value and RowCondition attributes below can use them before falling back to
                    // the form cache. Only elements whose text contains a Formula tag are parsed;
                    // the others are ignored.
                    List<Element> list = prop.elements("Formula");
                    Map<Long, FormFormulaBean> map = new HashMap<Long, FormFormulaBean>();
                    if (Strings.isNotEmpty(list)) {
                        for (Element object : list) {
                            if (Strings.isNotBlank(object.getText())
                                    && object.getText().contains("<Formula")) {
                                FormFormulaBean ffb = new FormFormulaBean(triggerBean.getFormBean());
                                ffb.setFormulaId(Long.parseLong(object
                                        .attributeValue("formulaId")));
                                ffb.loadFromXml(object.getText());

                                map.put(ffb.getFormulaId(), ffb);
                            }
                        }
                    }

                    propMap.put("type", FormCharset.getInstance()
                            .selfXML2JDK(att.getValue()));

                    att = prop.attribute("key");
                    propMap.put("key", FormCharset.getInstance().selfXML2JDK(att.getValue()));

                    // value is optional. When it is absent, neither value nor RowCondition is
                    // read, and the prop map holds only type and key.
                    att = prop.attribute("value");
                    if (att != null) {
                        if (propMap.get("type").toString()
                                .equals(FormTriggerBean.FillBackType.formula.getKey())) {
                            // For a formula-type Prop the attribute is a formula id. For example,
                            // value="123" first looks for id 123 among the embedded formulas and
                            // then loads it from the cache; the resulting bean, not the id, is
                            // stored under value.
                            Long formualId = Long.parseLong(att.getValue());
                            FormFormulaBean ffb = map.get(formualId);
                            if (ffb == null) {
                                ffb = getCacheManager().loadFormFormulaBean(triggerBean.getFormBean(),
                                        formualId);
                            }

                            triggerBean.addFormula(ffb);
                            propMap.put("value", ffb);
                        } else {
                            propMap.put("value",
                                    FormCharset.getInstance().selfXML2JDK(att.getValue()));
                        }

                        att = prop.attribute("RowCondition");
                        if (att != null) {
                            Long formualId = Long.parseLong(att.getValue());
                            FormFormulaBean ffb = map.get(formualId);
                            if (ffb == null) {
                                ffb = getCacheManager().loadFormFormulaBean(triggerBean.getFormBean(),
                                        formualId);
                            }
                            triggerBean.addFormula(ffb);
                            propMap.put("RowCondition", ffb);
                        }
                    }
                }
            } else {
                // Other params are stored as their raw element text. FormulaId and TargetBill
                // params also carry a formula id whose formula is loaded from the cache and
                // attached to the trigger; blank text skips the load.
                String elementText = e.getText();
                actionBean.addParam(type, elementText);
                if (FormTriggerBean.ParamType.FormulaId.getKey().equals(type) ||
                        FormTriggerBean.ParamType.TargetBill.getKey().equals(type)) {
                    if (Strings.isNotBlank(elementText)) {
                        FormFormulaBean ffb = getCacheManager().loadFormFormulaBean(triggerBean.getFormBean(),
                                Long.parseLong(elementText));
                        triggerBean.addFormula(ffb);
                    }
                }
            }
        }

        // 处理action上的回写条件
        if (Enums.TriggerType.Gather.getKey().equals(actionBean.getType())) {
            // A Gather action needs a FormulaId param. Its formula, already registered on the
            // trigger above, is turned into SQL and parsed into the action's relation condition
            // map, which getTargetDataMap uses when not filling back.
            String formulaIds = (String) actionBean.getParam(FormTriggerBean.ParamType.FormulaId.getKey());
            FormFormulaBean formulaBean = triggerBean.getFormula(Long.valueOf(formulaIds));
            parseFillBackCondition(null, actionBean, formulaBean.getExecuteFormulaForSQL());
        }

        return actionBean;
    }

    /**
     * Runs one action. The shared executor builds the context from the raw params, the action type
     * manager is initialised and then executed with that context, and afterExecute turns the
     * context into the set of scheduled-job data that is returned. init is called before every
     * execute.
     */
    public static Set<FormTriggerQuartzDataVo> doTriggerExecute(FormTriggerActionTypeManagerInterface actionManager,
            Map<String, Object> param, FormTriggerBean triggerBean, FormTriggerActionBean actionBean,
            FormTriggerEvent event)
            throws BusinessException, SQLException {
        TriggerActionContext context = FormTriggerExecutor4Cap3.getInstance().getContext(param, actionBean,
                triggerBean, event);
        actionManager.init();
        actionManager.execute(context);
        return FormTriggerExecutor4Cap3.getInstance().afterExecute(context);
    }

    /**
     * Builds the validation entry for an action's sender, shown in the designer with a redirect
     * button. For a FormField sender, TriggerUtil.getFieldName splits the value, with index 1
     * being the field name and index 3 the optional role; otherwise value is a member id.
     * needRedirect is set when the referenced role or member no longer resolves. The
     * conditionTable extra attribute names the sub table the sender rows come from, or is empty
     * for the master table.
     */
    public static FormValidateResultBean validateTriggerSender4BizRedirect(FormBean fb,
            FormTriggerBean triggerBean,
            FormTriggerActionBean actionBean, String key, String value) throws BusinessException {
        FormValidateResultBean validateResultBean = new FormValidateResultBean();
        validateResultBean.setFirstReference(triggerBean.getId().toString());
        validateResultBean.setSecondReference(actionBean.getId().toString());
        validateResultBean.setThirdReference("sender");
        validateResultBean.setName4Show(triggerBean.getName());
        validateResultBean.setName4System("member");
        validateResultBean.setLocation4System("sender");

        validateResultBean.setAllowRedirect(true);
        validateResultBean.setJsFunction("redirectSender(this)");

        if ("FormField".equals(key)) {
            String[] senderStr = TriggerUtil.getFieldName(value);
            String fieldName = senderStr[1];
            String fieldDisplay = fb.getFieldBeanByName(fieldName).getDisplay();
            String fieldRole = senderStr[3];
            if (Strings.isEmpty(fieldRole)) {// 不分角色
                validateResultBean.setNeedRedirect(false);
                validateResultBean.setValue4Show(fieldDisplay);
                validateResultBean.setValue4System(key + "|" + value);
            } else if ("Departmentexchange".equals(fieldRole)
                    || "DepAdmin".equals(fieldRole)
                    || "DepLeader".equals(fieldRole)
                    || "DepManager".equals(fieldRole)
                    || "DeptMember".equals(fieldRole)
                    || "DepartmentSpecialTrainAdmin".equals(fieldRole) // 部門專管員
                    || "ReciprocalRoleReporter".equals(fieldRole) // 直屬上級
                    || "AccountLeader".equals(fieldRole)) {
                // For these fixed role names, the display text comes from
                // FormUtil.getShowMemNameByRole with its last character cut off, so "abc," becomes
                // "abc"; a blank result becomes an empty string.
                validateResultBean.setNeedRedirect(false);
                String tempStr = FormUtil.getShowMemNameByRole(fieldDisplay, fieldRole);
                tempStr = Strings.isBlank(tempStr) ? "" : tempStr.substring(0, tempStr.length() - 1);
                validateResultBean.setValue4Show(tempStr);
                validateResultBean.setValue4System(key + "|" + value);
            } else {
                // Any other role is first tried as a numeric role id. A code makes Long.valueOf
                // throw; the exception is swallowed and the id stays 0, and then a lookup by code
                // in the current account is tried, taking the first role found.
                Long roleId = 0L;
                try {
                    // role传过来的可能是code。用long解析必然会抛异常，不处理
                    roleId = Long.valueOf(fieldRole);
                } catch (Exception e) {
                }
                V3xOrgRole v3xRole = getOrgManager().getRoleById(roleId);
                if (v3xRole == null) {// 用code接着尝试
                    List<V3xOrgRole> v3xRoles = getOrgManager().getRoleByCode(fieldRole, AppContext.currentAccountId());
                    if (Strings.isNotEmpty(v3xRoles)) {
                        v3xRole = v3xRoles.get(0);
                    }
                }
                // A redirect is needed only when neither the id nor the code resolves to a role.
                if (v3xRole == null) {
                    validateResultBean.setNeedRedirect(true);
                } else {
                    validateResultBean.setNeedRedirect(false);
                    String tempStr = FormUtil.getShowMemNameByEntity(fb, orgManager, value);
                    tempStr = Strings.isBlank(tempStr) ? "" : tempStr.substring(0, tempStr.length() - 1);
                    validateResultBean.setValue4Show(tempStr);
                    validateResultBean.setValue4System(key + "|" + value);
                }
            }
        } else {
            // A sender that is not FormField must be a numeric member id. Only a member that no
            // longer exists asks for a redirect; validity of the member is not checked here.
            Long senderId = Long.parseLong(value);
            V3xOrgMember member = getOrgManager().getMemberById(senderId);
            if (member == null) {
                validateResultBean.setNeedRedirect(true);
            } else {
                validateResultBean.setNeedRedirect(false);
                validateResultBean.setValue4Show(FormTriggerUtil.getOrgEntityName(member, getOrgManager()));
                validateResultBean.setValue4System(senderId.toString());
            }
        }
        // With a form condition on the trigger, the sub table is derived from that condition's
        // display text. Otherwise it is the form's only sub table, or empty when the form has none
        // or several.
        FormTriggerConditionBean conditionBean = triggerBean
                .getTriggerConditionBean(FormTriggerBean.ConditionType.form);
        if (conditionBean != null && conditionBean.getFormFormulaBean() != null) {
            validateResultBean.putExtraAttr("conditionTable", getFormTriggerDesignManager()
                    .getSubTableNameFromCondition(conditionBean.getFormFormulaBean().getFormulaForDisplay()));
        } else {
            // 判断发起人的表，如果为明细表则取明细表名，否则为主表
            // 就两种情况，要么就是一个明细表，要么就是主表。所以这里只判断是否只有一个明细表就可以了
            validateResultBean.putExtraAttr(
                    "conditionTable",
                    Strings.isNotEmpty(fb.getSubTableBean()) && fb.getSubTableBean().size() == 1 ? fb.getSubTableBean()
                            .get(0).getTableName() : "");
        }
        return validateResultBean;
    }

    // 校验联动表达式发起人
    public static FormValidateResultBean validateLinkageSender4BizRedirect(FormBean fb,
            FormTriggerBean triggerBean,
            FormTriggerActionBean actionBean, String key, String value) throws BusinessException {
        // Gives the same result shape as validateTriggerSender4BizRedirect, but for linkage
        // expressions, with two differences. A FormField sender never needs a redirect and its
        // role is not examined. A member sender also asks for a redirect when the member exists
        // but isValid() is false.
        FormValidateResultBean validateResultBean = new FormValidateResultBean();
        validateResultBean.setFirstReference(triggerBean.getId().toString());
        validateResultBean.setSecondReference(actionBean.getId().toString());
        validateResultBean.setThirdReference("sender");
        validateResultBean.setName4Show(triggerBean.getName());
        validateResultBean.setName4System("member");
        validateResultBean.setLocation4System("sender");

        validateResultBean.setAllowRedirect(true);
        validateResultBean.setJsFunction("redirectSender(this)");

        if ("FormField".equals(key)) {
            validateResultBean.setNeedRedirect(false);
            String fieldName = TriggerUtil.getFieldName(value)[1];
            String fieldDisplay = fb.getFieldBeanByName(fieldName).getDisplay();
            validateResultBean.setValue4Show(fieldDisplay);
            validateResultBean.setValue4System(key + "|" + value);
        } else {
            V3xOrgMember member = getOrgManager().getMemberById(Long.parseLong(value));
            if (member == null || !member.isValid()) {
                validateResultBean.setNeedRedirect(true);
            } else {
                validateResultBean.setNeedRedirect(false);
                validateResultBean.setValue4Show(FormTriggerUtil.getOrgEntityName(member, getOrgManager()));
                validateResultBean.setValue4System(value);
            }
        }
        return validateResultBean;
    }

    /**
     * 校验死循环
     * 
     * @param editingForm
     * @param targetFormId
     * @param formNames
     * @return
     */
    public static boolean checkTriggerDeadCycle(FormBean editingForm, Long targetFormId, List<String> formNames) {
        // An unknown target form means no cycle. Otherwise the business manager collects the forms
        // related to the target into an ordered set. A cycle is reported when the editing form is
        // among them or when there are five or more. Up to the first five are reported in
        // formNames, skipping any form named like the editing form. For example, seven related
        // forms that do not include the editing form still count as a cycle, and the first five
        // names are added.
        FormBean targetForm = getCacheManager().getForm(targetFormId);
        if (targetForm == null) {
            return false;
        }
        boolean deadCycle = false;
        Set<FormBean> cycleSet = new LinkedHashSet<FormBean>();
        BusinessManager businessManager = (BusinessManager) AppContext.getBean("businessManager");
        businessManager.getRelationFormBeans(targetForm, false, true, true, true, 0, 3, cycleSet);
        List<FormBean> tempList = new ArrayList<FormBean>(cycleSet);
        List<FormBean> cycleList = new ArrayList<FormBean>();
        if (tempList.contains(editingForm) || tempList.size() >= 5) {
            if (tempList.size() > 5) {
                cycleList.addAll(tempList.subList(0, 5));
            } else {
                cycleList.addAll(tempList);
            }
            deadCycle = true;
        }
        for (FormBean bean : cycleList) {
            if (bean.getFormName().equals(editingForm.getFormName())) {
                continue;// 跳过当前表
            }
            formNames.add(bean.getFormName());
        }
        return deadCycle;
    }

    public static String[] getFieldName(String value) {
        return TriggerUtil.getFieldName(value);
    }

    /**
     * Appends the account short name in brackets when the entity belongs to an account other than
     * the current user's; for example, an entity "Sales" from another account with short name
     * "North" becomes "Sales(North)".
     */
    public static String getOrgEntityName(V3xOrgEntity entity, OrgManager manager) throws BusinessException {
        String name = entity.getName();
        // 判断单位名称
        if (!entity.getOrgAccountId().equals(AppContext.currentAccountId())) {
            V3xOrgAccount account = manager.getAccountById(entity.getOrgAccountId());
            name += ("(" + account.getShortName() + ")");
        }

        return name;
    }

    /**
     * Variant that falls back to the default auth view when none is bound.
     */
    public static FormAuthViewBean getFormAuth4UnflowTemplate(FormBean fb, Long templateId,
            Enums.FormAuthorizationType authType, FormBindAuthBean.AuthName autyName) {
        return getFormAuth4UnflowTemplate(fb, templateId, authType, autyName, true);
    }

    /**
     * Resolves the auth view for a record outside a flow. A basic-info form always uses the first
     * auth view of authType on its first view. Other forms read the auth setting of the bound
     * template, or of the first value the unflow template map iterates when templateId is null.
     * The first |-separated segment holds the auth view id after its first dot, so "11.22|33.44"
     * selects view 22. A blank or "false" setting leaves null, which is replaced by the first view
     * of the type when needDefault is true.
     */
    public static FormAuthViewBean getFormAuth4UnflowTemplate(FormBean fb, Long templateId,
            Enums.FormAuthorizationType authType, FormBindAuthBean.AuthName authName, boolean needDefault) {
        FormAuthViewBean authViewBean = null;
        if (fb.getFormType() == Enums.FormType.baseInfo.getKey()) {
            FormViewBean tempFormViewBean = fb.getFormViewList().get(0);
            authViewBean = tempFormViewBean.getFormAuthViewBeanListByType(authType).get(0);
        } else {
            FormBindAuthBean bindAuthBean;
            if (null == templateId) {
                bindAuthBean = (FormBindAuthBean) fb.getBind().getUnFlowTemplateMap().values().toArray()[0];
            } else {
                bindAuthBean = fb.getBind().getFormBindAuthBean(templateId.toString());
            }
            String auth = bindAuthBean.getAuthByName(authName.getKey());
            if (Strings.isNotBlank(auth) && !"false".equals(auth)) {
                String[] auths = auth.split("\\|");
                authViewBean = fb.getAuthViewBeanById(Long.parseLong(auths[0].split("\\.")[1]));
            }
        }
        if (authViewBean == null && needDefault) {
            FormViewBean tempFormViewBean = fb.getFormViewList().get(0);
            authViewBean = tempFormViewBean.getFormAuthViewBeanListByType(authType).get(0);
        }
        return authViewBean;
    }

    /**
     * Makes sure the thread context holds a User for memberId. The session user is kept when it
     * already has that id; otherwise a user built from organisation data replaces it for the rest
     * of the thread's work.
     */
    public static void addCurrentUser4TriggerAction(Long memberId) throws BusinessException {
        User userOld = (User) AppContext.getThreadContext("SESSION_CONTEXT_USERINFO_KEY");
        User user = userOld;
        if (userOld == null || !userOld.getId().equals(memberId)) {
            user = getCurrentUser4TriggerAction(memberId);
        }
        AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
    }

    public static User getCurrentUser4TriggerAction(Long memberId) throws BusinessException {
        return getCurrentUser4TriggerAction(memberId, null);
    }

    /**
     * Builds a detached User from the member record; an unknown member gives a user that carries
     * only the id. loginAccount is first set to the member's account id and set again from the
     * account record when that record exists, together with its name and short name. A null locale
     * means the AppContext locale is used.
     */
    public static User getCurrentUser4TriggerAction(Long memberId, Locale locale) throws BusinessException {
        V3xOrgMember member = getOrgManager().getMemberById(memberId);
        User user = new User();
        if (member == null) {
            user.setId(memberId);
            return user;
        }
        user.setId(member.getId());
        user.setAccountId(member.getOrgAccountId());
        user.setDepartmentId(member.getOrgDepartmentId());
        user.setLevelId(member.getOrgLevelId());
        user.setLoginAccount(member.getOrgAccountId());
        user.setPostId(member.getOrgPostId());
        user.setName(member.getName());
        user.setLoginName(member.getLoginName());
        user.setUserAgentFrom(Constants.login_useragent_from.pc.name());
        if (member.getOrgAccountId() != null) {
            V3xOrgAccount account = getOrgManager().getAccountById(member.getOrgAccountId());
            if (account != null) {
                user.setLoginAccount(account.getId());
                user.setLoginAccountName(account.getName());
                user.setLoginAccountShortName(account.getShortName());
            }
        }
        if (locale == null) {
            user.setLocale(AppContext.getLocale());
        } else {
            user.setLocale(locale);
        }
        return user;
    }

    /**
     * Reads current_user_locale from the event's JSON extra attributes. It returns the first
     * configured locale whose toString() contains that key, so "en" matches "en_US". A blank or
     * unmatched key gives null, which the two-argument getCurrentUser4TriggerAction replaces with
     * the context locale.
     */
    public static Locale getLocale(FormTriggerEvent event) throws BusinessException{
        @SuppressWarnings("unchecked")
        Map<String, Object> param = (Map<String, Object>) JSONUtil.parseJSONString(event.getExtendAttr());
        String key = param.get("current_user_locale") == null ? "" : (String) param.get("current_user_locale");
        Locale locale = null;
        if (Strings.isNotBlank(key)) {
            List<Locale> allLocales = LocaleContext.getAllLocales();
            for(Locale loc:allLocales){
                if(loc.toString().contains(key)){
                    locale = loc;
                    break;
                }
            }
        }
        return locale;
    }

    /**
     * 获取目标表主表数据id map
     * 
     * @throws BusinessException
     * @throws CloneNotSupportedException
     */
    @SuppressWarnings("unchecked")
    public static void getTargetDataMap(TriggerActionContext context, FormBean toFormBean,
            Map<String, Object> dataInfoMap, boolean isFillBack) throws BusinessException, SQLException,
            CloneNotSupportedException {
        // Builds a parameterised lookup of target records from a relation condition map of target
        // field name to source field name. For fill-back the map comes from the form condition,
        // otherwise from the action. Results go through dataInfoMap: errorMsg carries a
        // break_-prefixed message when the setup is invalid, subTableBeans holds {target sub table
        // or null, source sub table or null}, and dataMap is filled by getTargetData.
        FormBean formBean = context.getFormBean();
        Map<String, String> relationConditionMap;
        if (isFillBack) {
            relationConditionMap = context.getFormConditionBean().getRelationConditionMap();
        } else {
            relationConditionMap = context.getActionBean().getRelationConditionMap();
        }
        if (relationConditionMap == null) {
            dataInfoMap.put("errorMsg", "break_" + "关联条件不存在");
            return;
        }
        String sourceSubTableName = "";
        FormTableBean targetSubTableBean = null;

        StringBuilder whereSb = new StringBuilder("");
        List<String> param = new ArrayList<String>();

        for (Map.Entry<String, String> entry : relationConditionMap.entrySet()) {

            String tFieldName = entry.getKey();// 目标表
            FormFieldBean tFieldBean = toFormBean.getFieldBeanByName(tFieldName);
            // A field from a target detail table is accepted only for fill-back, and the table it
            // belongs to becomes the target sub table the query works on.
            if (tFieldBean != null && !tFieldBean.isMasterField()) {
                // 只有回写时允许目标重复表字段，取得字段所在的重复表
                if (!isFillBack) {
                    dataInfoMap.put("errorMsg", "break_" + "关联条件包含目标重复表字段");
                    return;
                }
                targetSubTableBean = tFieldBean.findFormTableBean();
            }

            String sFieldName = entry.getValue();// 源表
            FormFieldBean sFieldBean = formBean.getFieldBeanByName(sFieldName);
            // All source detail fields must come from one sub table, because the lookup runs once
            // per row of that table; a field from a second table ends the method with an error.
            if (!sFieldBean.isMasterField()) {
                if (Strings.isNotBlank(sourceSubTableName) && !sourceSubTableName.equals(sFieldBean.getOwnerTableName())) {
                    dataInfoMap.put("errorMsg", "break_" + "回写条件中存在两个以上的重复表字段");
                    return;
                }
                sourceSubTableName = sFieldBean.getOwnerTableName();
            }
            // Parameters are kept in the same order as the placeholders, with one source field
            // name per '?'.
            param.add(sFieldName);
            whereSb.append(tFieldName).append(" = ").append("? ");
            whereSb.append(" and ");
        }

        String whereStr = whereSb.toString();
        // Removes the last four characters of the trailing " and ". For example, two conditions
        // give "field0001 = ?  and field0002 = ?  ".
        whereStr = whereStr.substring(0, whereStr.length() - 4);

        FormTableBean[] result = new FormTableBean[2];
        result[0] = targetSubTableBean;
        if (Strings.isNotBlank(sourceSubTableName)) {
            result[1] = formBean.getTableByTableName(sourceSubTableName);
        }
        dataInfoMap.put("subTableBeans", result);

        getTargetData(context, toFormBean, dataInfoMap, targetSubTableBean, sourceSubTableName, param, whereStr);

    }

    /**
     * Creates the shared dataMap and runs the lookup once against the master record when every
     * source field is a master field, or once per row of the source sub table otherwise. Failure
     * messages from the rows are joined into errorMsg in row order. A source sub table with no
     * rows leaves dataMap empty and sets no message.
     */
    @SuppressWarnings("unchecked")
    private static void getTargetData(TriggerActionContext context, FormBean toFormBean,
            Map<String, Object> dataInfoMap, FormTableBean targetSubTableBean, String sourceSubTableName,
            List<String> param,
            String sql) throws BusinessException, SQLException {
        FormDataMasterBean masterBean = context.getMasterBean();
        // 查询到目标表的表达式中的主表数据别名
        Map<String, List<Map>> dataMap = new LinkedHashMap<String, List<Map>>();

        dataInfoMap.put("dataMap", dataMap);

        // 若源字段是明细表字段，则按明细行分别查询，否则按主表数据查询
        if (Strings.isBlank(sourceSubTableName)) {
            String msg = getTargetData(context, toFormBean, targetSubTableBean, param, sql, dataMap,
                    null);
            if (Strings.isNotBlank(msg)) {
                dataInfoMap.put("errorMsg", msg);
            }
        } else {
            List<FormDataSubBean> subDataList = masterBean.getSubData(sourceSubTableName);
            if (Strings.isNotEmpty(subDataList)) {
                for (FormDataSubBean subBean : subDataList) {
                    String msg = getTargetData(context, toFormBean, targetSubTableBean, param, sql, dataMap,
                            subBean);
                    if (Strings.isNotBlank(msg)) {
                        msg = (dataInfoMap.get("errorMsg") == null ? "" : dataInfoMap.get("errorMsg"))
                                + msg;
                        dataInfoMap.put("errorMsg", msg);
                    }
                }
            }
        }

    }

    /**
     * Runs one lookup of target ids. Each source field is read from the master record or, for a
     * detail field, from sourceSubBean. A null value stops the lookup and returns a message naming
     * the field, so dataMap gets no entry for this row. The query first runs with raw values and,
     * if nothing matches, again with enum item values, so a select stored as an enum id can match
     * a target holding the item value. Results are stored under "masterId,0" or "masterId,rowId";
     * a null return means success.
     */
    private static String getTargetData(TriggerActionContext context,
            FormBean toFormBean,
            FormTableBean targetSubTableBean, List<String> param, String sql, Map<String, List<Map>> dataMap,
            FormDataSubBean sourceSubBean) throws BusinessException, SQLException {
        FormDataMasterBean masterBean = context.getMasterBean();
        FormBean formBean = context.getFormBean();
        FormTriggerBean triggerBean = context.getTriggerBean();
        FormDataDAO dataDAO = (FormDataDAO) AppContext.getBean("formDataDAO");

        List<Object> paramSQL = new ArrayList<Object>();
        List<Object> paramSQL4enum = new ArrayList<Object>();
        LOGGER.info(triggerBean.getName() + " 回写sql " + sql);
        for (String string : param) {
            Object value = null;

            FormFieldBean fieldBean = formBean.getFieldBeanByName(string);
            if (fieldBean.isMasterField()) {
                value = masterBean.getFieldValue(string);
                paramSQL.add(value);
                // 同时准备枚举值参数
                paramSQL4enum.add(getEnumValue(fieldBean, value));
            } else {
                if (sourceSubBean != null) {
                    value = sourceSubBean.getFieldValue(string);
                    paramSQL.add(value);
                    paramSQL4enum.add(getEnumValue(fieldBean, value));
                } else {
                    // A detail field with no source row has no value to bind, so the null check
                    // below ends the lookup.
                    paramSQL.add(null);
                    paramSQL4enum.add(null);
                }
            }
            if (value == null) {
                LOGGER.error("关联条件" + string + "值为空，不执行数据查找！");
                return "关联条件" + fieldBean.getDisplay() + "值为空，不执行数据查找！";
            }
        }
        LOGGER.info(triggerBean.getName() + " 回写sql param " + paramSQL);
        List<Map> result = dataDAO.selectTargetDataId(toFormBean.getMasterTableBean(), targetSubTableBean, sql,
                paramSQL);
        if (Strings.isEmpty(result)) {// 原始数据查不到，再尝试在枚举值中查找
            result = dataDAO.selectTargetDataId(toFormBean.getMasterTableBean(), targetSubTableBean, sql,
                    paramSQL4enum);
        }
        String key = sourceSubBean == null ? masterBean.getId() + "," + 0 : masterBean.getId() + ","
                + sourceSubBean.getId();
        dataMap.put(key, result);

        return null;
    }

    /**
     * 校验规则
     * 
     * @param formBean
     * @param targetMasterBean
     * @return
     * @throws BusinessException 
     */
    public static String validateFormCheckRule(FormBean formBean, FormDataMasterBean targetMasterBean)
            throws BusinessException {
        // Checks the target record against the form's check rule. With no rules, the result is an
        // empty string. Otherwise the form picks the matching rule formula from the record's
        // condition variables. A forceCheck of 2 skips evaluation; any other value evaluates the
        // rule and returns "checkRule" when it does not hold.
        List<FormConditionActionBean> checkRules = getCacheManager().getFormCheckRule(formBean.getId());
        String result = "";
        if (Strings.isNotEmpty(checkRules)) {
            Map<String, Object> conditionMap = targetMasterBean.getFormulaMap("componentType_condition");
            // 获取此条件匹配中的规则条件
            Map<String, Object> formulaMap = formBean.getCheckRuleFormula(conditionMap);
            // 验证强制校验是否需要校验后退出
            int forceCheck = Integer.valueOf(formulaMap.get("forceCheck").toString());
            if (forceCheck != 2) {
                FormFormulaBean formula = (FormFormulaBean) formulaMap.get("checkRule");
                String formulaStr = formula.getExecuteFormulaForGroove();
                boolean flag = FormulaUtil.isMatch(formulaStr, conditionMap);

                if (!flag) {
                    result = "checkRule";
                }
            }

        }
        return result;
    }

    /**
     * 数据校验
     * 
     * @param toFormBean
     * @param masterBeans
     * @return
     * @throws BusinessException
     */
    public static String validateData(FormBean toFormBean, List<FormDataMasterBean> masterBeans,
            List<String> changeFieldList)
            throws BusinessException, SQLException {
        // Runs the uniqueness checks only when the target form has data-unique fields. The
        // per-field data-unique check runs first, and only if it passes are the unique field
        // groups checked. The first failure code, "unique" or "uniqueMarked", is returned; an
        // empty string means every check passed.
        String result = "";
        if (toFormBean.hasDataUniqueField()) {// 检验是否包含数据唯一校验
            if (Strings.isBlank(result)) {
                result = validateDataUniqueField(toFormBean, masterBeans, changeFieldList);
            }
            if (Strings.isBlank(result)) {
                result = validateUniqueField(toFormBean, masterBeans);
            }

        }
        return result;
    }

    /**
     * 校验数据唯一校验
     * 
     * @param formBean
     * @param masterBeans
     * @return
     * @throws BusinessException
     */
    private static String validateDataUniqueField(FormBean formBean, List<FormDataMasterBean> masterBeans,
            List<String> changeFieldList)
            throws BusinessException {
        // Checks each data-unique field against stored data, using every value the given records
        // hold for that field, and stops at the first field that is not unique.
        String result = "";
        List<String> uniqueList = formBean.getDataUniqueFieldList();
        for (String fieldName : uniqueList) {
            List<Object> valueList = getUniqueFieldValueList(fieldName, masterBeans);
            boolean flag = getDataManager().isFieldUnique(formBean, fieldName, valueList);

            if (!flag) {
                result = "unique";
                break;
            }
        }
        return result;
    }

    /**
     * 校验业务唯一项唯一校验
     * 
     * @param formBean
     * @param masterBeans
     * @return
     * @throws BusinessException
     */
    private static String validateUniqueField(FormBean formBean, List<FormDataMasterBean> masterBeans)
            throws BusinessException {
        // Checks each configured unique group and stops at the first failure; empty groups are
        // skipped. A single-field group is checked by value, like the data-unique fields. A
        // multi-field group uses isUniqueMarked. When the form has unique index fields and the
        // group shares some of them, the shared fields and the records are passed in as well;
        // otherwise the plain group check is used.
        String result = "";
        // 获取表单的唯一索引字段
        List<String> maxFieldList = UniqueIndexUtil.getIndexForForm(String.valueOf(formBean.getId()));
        boolean hasMaxField = CollectionUtils.isNotEmpty(maxFieldList);
        List<List<String>> uniqueList = formBean.getUniqueFieldList();
        for (List<String> unique : uniqueList) {
            if (Strings.isEmpty(unique)) {
                continue;
            }
            boolean flag;
            if (unique.size() == 1) {
                List<Object> valueList = getUniqueFieldValueList(unique.get(0), masterBeans);
                flag = getDataManager().isFieldUnique(formBean, unique.get(0), valueList);
            } else {
                if (!hasMaxField) {
                    flag = getDataManager().isUniqueMarked(formBean, unique);
                } else {
                    // 与唯一索引字段有交集才按索引校验
                    List<String> indexList = (List<String>) CollectionUtils.intersection(unique, maxFieldList);
                    if (CollectionUtils.isEmpty(indexList)) {
                        flag = getDataManager().isUniqueMarked(formBean, unique);
                    } else {
                        flag = getDataManager().isUniqueMarked(formBean, unique, indexList, masterBeans);
                    }
                }
            }
            if (!flag) {
                result = "uniqueMarked";
                break;
            }
        }
        return result;
    }

    /**
     * 获取表单唯一校验字段的value
     * 
     * @param fieldName
     * @param masterBeans
     * @return
     */
    private static List<Object> getUniqueFieldValueList(String fieldName, List<FormDataMasterBean> masterBeans) {
        // Flattens the values of one field across all given records into one list; for example,
        // two records with three and two detail rows give five values.
        List<Object> valueList = new ArrayList<Object>();
        for (FormDataMasterBean masterBean : masterBeans) {
            // 明细表可能会存在多行，所有行的值都参与校验
            valueList.addAll(masterBean.getDataList(fieldName));
        }
        return valueList;
    }

    /**
     * 数据校验
     * 
     * @param toFormBean
     * @param formDataMasterBean
     */
    public static void validateTriggerData(FormBean toFormBean, FormDataMasterBean formDataMasterBean) {

        // Delegates validation to the record's own checkData against the target form.
        formDataMasterBean.checkData(toFormBean);
    }

    /**
     * 填充关联表单和附件数据,同时产生关联表单记录数据和地图定位数据
     * 
     * @param fieldBean
     * @param subBean
     * @param resultVo
     */
    public static void fillRelationAndAttachment(FormFieldBean fieldBean, FormDataSubBean subBean,
            TriggerActionFillDataResultVo resultVo) throws BusinessException {
        // Only detail-table fields are handled. For every source reference already recorded under
        // the field, the row gets a fresh attachment and location reference, and its id is added
        // to the field's relation entries, so the row later receives its own copies.
        if (fieldBean != null && !fieldBean.isMasterField()) {
            Map<String, Map<Long, Set<Long>>> attachmentIdMap = resultVo.getAttachmentMap();
            Map<String, Map<String, String>> relationFormRecordMap = resultVo.getRelationIdMap();
            Map<String, Map<Long, Set<String>>> mapLocateIdMap = resultVo.getLocateMap();

            fillAttachment(fieldBean, subBean, attachmentIdMap);
            fillMapLocate(fieldBean, subBean, mapLocateIdMap);
            fillRelation(fieldBean, subBean, relationFormRecordMap);
        }
    }

    /**
     * For each source location reference recorded under the field, the row gets a new reference
     * value, recorded as "newId_rowId", which is the form dealMapLocate splits on '_'. A field
     * with no recorded references is left alone.
     */
    public static void fillMapLocate(FormFieldBean fieldBean, FormDataSubBean subBean,
            Map<String, Map<Long, Set<String>>> mapLocateIdMap) {
        Map<Long, Set<String>> temp = mapLocateIdMap.get(fieldBean.getName());
        if (temp != null && !temp.isEmpty()) {
            for (Map.Entry<Long, Set<String>> en : temp.entrySet()) {
                Set<String> list = en.getValue();
                Long newSub = UUIDLong.longUUID();
                subBean.addFieldValue(fieldBean.getName(), newSub);
                list.add(newSub + "_" + subBean.getId());
            }
        }
    }

    /**
     * Works like fillMapLocate, but for attachments: each recorded source reference gets a new
     * subReference, which is added both to the row's field value and to the set that
     * dealAttachment copies into.
     */
    public static void fillAttachment(FormFieldBean fieldBean, FormDataSubBean subBean,
            Map<String, Map<Long, Set<Long>>> attachmentIdMap) {
        Map<Long, Set<Long>> temp = attachmentIdMap.get(fieldBean.getName());
        if (temp != null && !temp.isEmpty()) {
            for (Map.Entry<Long, Set<Long>> en : temp.entrySet()) {
                Set<Long> list = en.getValue();
                Long newSub = UUIDLong.longUUID();
                subBean.addFieldValue(fieldBean.getName(), newSub);
                list.add(newSub);
            }
        }
    }

    /**
     * 关联表单字段，增加关联表单记录数据
     * 
     * @param fieldBean
     * @param subBean
     * @param relationFormRecordMap
     */
    public static void fillRelation(FormFieldBean fieldBean, FormDataSubBean subBean,
            Map<String, Map<String, String>> relationFormRecordMap) {

        // Adds this row's id to every relation entry recorded for the field. The value "0" is
        // replaced by the first row id, and later rows are appended; for example, "0" becomes
        // "501" and then "501,502". dealRelation later splits these lists to make one record per
        // row.
        Map<String, String> temp = relationFormRecordMap.get(fieldBean.getName());
        if (temp != null && !temp.isEmpty()) {
            for (Map.Entry<String, String> en : temp.entrySet()) {
                StringBuilder sb = new StringBuilder();
                String s = en.getValue();
                if ("0".equals(s)) {
                    sb.append(subBean.getId());
                } else {
                    sb.append(s).append(",").append(subBean.getId());
                }
                en.setValue(sb.toString());
            }
        }

    }

    /**
     * 为 map 添加数据的方法. 同时在这里产生本次操作的关联表单数据
     * 
     * @param context
     * @param fromFieldBean
     * @param toFieldBean
     * @param map
     * @param dataBean
     * @param resultVo
     * @param masterBean
     * @param subBean
     * @param newSubBean
     */
    public static void addValueMap(TriggerActionContext context,
            FormFieldBean fromFieldBean, FormFieldBean toFieldBean, Map<String, Object> map,
            FormDataBean dataBean,
            TriggerActionFillDataResultVo resultVo, FormDataMasterBean masterBean, FormDataSubBean subBean,
            FormDataSubBean newSubBean)
            throws BusinessException {
        // Copies one source field value into map under the target field name. Only when the source
        // value is not null does it also record map locations and relation-form references.
        // newSubBean is the target detail row being filled, or null when the target is a master
        // table; its id ends up in the location and relation entries.
        Map<String, Map<Long, Set<Long>>> attachmentIdMap = resultVo.getAttachmentMap();
        Map<String, Map<String, String>> relationFormRecordMap = resultVo.getRelationIdMap();
        Map<String, Map<Long, Set<String>>> mapLocateIdMap = resultVo.getLocateMap();
        // 填充数据并生成附件关系图
        fillDataValueAndMakeAttachmentMap(context, fromFieldBean, toFieldBean, map, attachmentIdMap, dataBean);
        if (dataBean.getFieldValue(fromFieldBean.getName()) != null) {
            // 如果是地图，则特殊处理
            fillMapLocateMap(fromFieldBean, toFieldBean, map, mapLocateIdMap, dataBean, newSubBean);

            /** 填充关联表单字段 * */
            fillRelationFormField(fromFieldBean, toFieldBean, relationFormRecordMap, masterBean, subBean, newSubBean);
        }
    }

    /**
     * 地图定位处理
     * 
     * @param fromFieldBean
     * @param toFieldBean
     * @param map
     * @param mapLocateIdMap
     * @param dataBean
     * @param newSubBean
     */
    public static void fillMapLocateMap(FormFieldBean fromFieldBean, FormFieldBean toFieldBean,
            Map<String, Object> map,
            Map<String, Map<Long, Set<String>>> mapLocateIdMap, FormDataBean dataBean, FormDataSubBean newSubBean) {

        // Only map-marking source fields are handled, and an empty value is copied unchanged.
        // Otherwise the target gets a new reference, recorded under the target field and the
        // source reference as "newRef_targetRowId", or as "newRef_0" when the target is the master
        // table, for dealMapLocate to copy.
        if (fromFieldBean.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.MAP_MARKED) {
            Object value = dataBean.getFieldValue(fromFieldBean.getName());
            if (StringUtil.checkNull(String.valueOf(value))) {
                map.put(toFieldBean.getName(), value);
            } else {
                // The nested map and set are created on demand and put back after the update, so
                // an existing entry and a new one follow the same path.
                Map<Long, Set<String>> temp = mapLocateIdMap.get(toFieldBean.getName());
                if (temp == null) {
                    temp = new HashMap<Long, Set<String>>();
                }
                // The source value must be a numeric reference, since it is parsed with
                // Long.parseLong.
                Long subReference = Long.parseLong(value.toString());
                Set<String> set = temp.get(subReference);
                if (set == null) {
                    set = new HashSet<String>();
                }
                Long newSub = UUIDLong.longUUID();
                map.put(toFieldBean.getName(), newSub);
                String valueStr;
                if (newSubBean != null) {
                    valueStr = newSub + "_" + newSubBean.getId();
                } else {
                    valueStr = newSub + "_" + 0;
                }
                set.add(valueStr);
                temp.put(subReference, set);
                mapLocateIdMap.put(toFieldBean.getName(), temp);
            }
        }
    }

    /**
     * 为addValueMap拆分出来的填充数据方法，同时生成附件关系图
     * 
     * @param context
     * @param fromFieldBean
     * @param toFieldBean
     * @param map
     * @param attachmentIdMap
     * @param dataBean
     * @throws BusinessException 
     */
    public static void fillDataValueAndMakeAttachmentMap(TriggerActionContext context,
            FormFieldBean fromFieldBean, FormFieldBean toFieldBean,
            Map<String, Object> map, Map<String, Map<Long, Set<Long>>> attachmentIdMap, FormDataBean dataBean)
            throws BusinessException {

        // Chooses how the value is copied by the kind of source field. Attachments get a reference
        // from getSubReference and are recorded for copying. Signet deal opinions have their
        // signet markers replaced by signer names. Every other value is copied directly, with
        // empty values turned into null. The value put into map is logged in every case.
        Object value = dataBean.getFieldValue(fromFieldBean.getName());
        // 是否是数据附件字段
        if (fromFieldBean.isAttachment(true, true)) {

            // The target's current value is passed in so fill-back into a multi-attachment field
            // can reuse it. The target always receives newSub, which is null when the source holds
            // no attachment.
            Long newSub = getSubReference(context, toFieldBean, map.get(toFieldBean.getName()), value);

            // Copies are recorded as target field -> source subReference -> set of new
            // subReferences. Two target rows that copy the same source attachment 7 therefore end
            // up as 7 -> {100, 101}.
            if (newSub != null && !StringUtil.checkNull(String.valueOf(value))) {
                Map<Long, Set<Long>> temp = attachmentIdMap.get(toFieldBean.getName());
                if (temp == null) {
                    temp = new HashMap<Long, Set<Long>>();
                }
                Long subReference = Long.parseLong(value.toString());
                Set<Long> tempList = temp.get(subReference);
                if (tempList == null) {
                    tempList = new HashSet<Long>();
                }
                tempList.add(newSub);

                temp.put(subReference, tempList);
                attachmentIdMap.put(toFieldBean.getName(), temp);
            }
            map.put(toFieldBean.getName(), newSub);
        }
        else if (fromFieldBean.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.FLOWDEALOPITION
                && fromFieldBean.getFormatType().contains(Enums.FlowDealOptionsType.signet.getKey())
                && value != null) {
            // A deal-opinion field in signet format holds signet markers; the copy carries plain
            // signer names instead.
            map.put(toFieldBean.getName(), replaceDealOptionSinget(String.valueOf(value)));
        }
        else {
            if (value != null && !StringUtil.checkNull(value.toString())) {
                // A select or radio source copied into a decimal external-write target receives
                // the enum item value instead of the enum id; for example, an item id whose item
                // value is 3 is written as 3.
                FormFieldBean fieldBean = fromFieldBean.findRealFieldBean();
                // 源字段为下拉或单选，目标为数字类型的外部写入字段时，把枚举id转换为枚举值
                if ((fieldBean.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.SELECT
                        || fieldBean.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.RADIO)
                        && toFieldBean.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.OUTWRITE
                        && Enums.FieldType.DECIMAL.getKey().equalsIgnoreCase(toFieldBean.getFieldType())) {
                    value = getEnumValue(fromFieldBean, value);
                }
            }
            else{
                value = null;
            }
            map.put(toFieldBean.getName(), value);
        }
        LOGGER.info("数据拷贝：from " + fromFieldBean.getName() + fromFieldBean.getDisplay() + "  to "
                + toFieldBean.getName() + toFieldBean.getDisplay() + "  value："+ map.get(toFieldBean.getName()));
    }

    private static String replaceDealOptionSinget(String value) {
        String result = value;
        if (!StringUtil.checkNull(value)) {
            V3xHtmDocumentSignatManager htmSignetManager = (V3xHtmDocumentSignatManager) AppContext.getBean("htmSignetManager");
            StringBuffer sb = new StringBuffer();
            Pattern p = Pattern.compile("@signet@(.+?)@signet@");
            Matcher m = p.matcher(value);
            while (m.find()) {
                String group = m.group(1);
                String signetId = group.substring(group.lastIndexOf("_") + 1);
                V3xHtmDocumentSignature signet = htmSignetManager.getById(Long.valueOf(signetId));
                String userName;
                if (signet != null) {
                    userName = signet.getUserName();
                } else {
                    LOGGER.error("回写流程处理意见签章替换，签章未找到其对应的姓名，直接置空！" + signetId);
                    userName = "";
                }
                m.appendReplacement(sb, userName);
            }
            m.appendTail(sb);
            result = sb.toString();
        }
        return result;
    }

    /**
     * Returns the subReference the target attachment field should hold. Only for fill-back
     * triggers into an external-write multiattachment field is the target's existing reference
     * reused. In every other case, including such a field that has no reference yet, a new id is
     * created when the source holds an attachment, and null is returned when it does not.
     */
    private static Long getSubReference(TriggerActionContext context, FormFieldBean toFieldBean,
            Object oldSub, Object sourceSub) {
        Long sub = null;
        boolean isFillBack = (FormTriggerBean.TriggerType.getEnumByKey(context.getTriggerBean().getType()) == FormTriggerBean.TriggerType.fillBackSet);
        boolean isMultiAtt = toFieldBean.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.OUTWRITE
                && "multiattachment".equals(toFieldBean.getFormatType());
        // 只有在回写类型为多附件的情况下，才复用触发前的关联值
        if (isFillBack && isMultiAtt) {
            // 目标已有关联值，则复用
            if (oldSub != null) {
                sub = Long.valueOf(oldSub.toString());
            }
            // 源表有值，则新建关联值
            else {
                if (!StringUtil.checkNull(String.valueOf(sourceSub))) {
                    sub = UUIDLong.longUUID();
                }
            }
        }
        else {
            if (!StringUtil.checkNull(String.valueOf(sourceSub))) {
                sub = UUIDLong.longUUID();
            }
        }
        return sub;
    }

    /**
     * 关联表单字段，增加关联表单记录数据
     * 
     * @param fromFieldBean
     * @param toFieldBean
     * @param relationFormRecordMap
     * @param masterBean
     * @param subBean
     * @param newSubBean
     * @throws BusinessException 
     */
    public static void fillRelationFormField(FormFieldBean fromFieldBean, FormFieldBean toFieldBean,
            Map<String, Map<String, String>> relationFormRecordMap,
            FormDataMasterBean masterBean, FormDataSubBean subBean, FormDataSubBean newSubBean)
            throws BusinessException {
        // For a relation-form source field, records under the target field a key
        // "sourceMasterId_fieldName_sourceRowId", with 0 as the row part for master fields. The
        // key maps to a comma list of target row ids, where 0 means the target master. For
        // example, master field f of record 1 copied into target rows 501 and 502 ends as "1_f_0"
        // -> "501,502".
        if (isRelationField(fromFieldBean)) {
            Map<String, String> map = relationFormRecordMap.get(toFieldBean.getName());
            if (map == null) {
                map = new HashMap<String, String>();
                relationFormRecordMap.put(toFieldBean.getName(), map);
            }
            StringBuilder sb = new StringBuilder();
            sb.append(masterBean.getId()).append("_").append(fromFieldBean.getName()).append("_");
            if (!fromFieldBean.isMasterField() && subBean != null) {
                sb.append(subBean.getId());
            } else {
                sb.append("0");
            }

            String value = map.get(sb.toString());
            if (Strings.isBlank(value)) {
                if (newSubBean == null) {
                    value = "0";
                } else {
                    value = newSubBean.getId().toString();
                }
            } else {
                if (newSubBean == null) {
                    value = value + "," + "0";
                } else {
                    value = value + "," + newSubBean.getId().toString();
                }
            }
            map.put(sb.toString(), value);
        }
    }

    /**
     * 是否是关联表单字段
     * 
     * @param fieldBean
     * @return
     */
    public static boolean isRelationField(FormFieldBean fieldBean) {
        if (fieldBean.getFormRelation() != null && fieldBean.getFormRelation().isFormRelation()) {
            return true;
        }
        return false;
    }

    /**
     * 获取一个ColSummary
     * 
     * @param moduleId
     * @return
     * @throws BusinessException
     */
    public static ColSummary getColSummaryByContent(long moduleId) throws BusinessException {
        // The summary is kept in the thread context per module id, so repeated lookups in the same
        // thread fetch it once. A null result is stored too, and is fetched again on the next
        // call.
        CollaborationApi manager = (CollaborationApi) AppContext.getBean("collaborationApi");
        ColSummary summary = (ColSummary) AppContext.getThreadContext("TRIGGER_PARAM_SUMMARY_" + moduleId);
        if (summary == null) {
            summary = manager.getColSummary(moduleId);
            AppContext.putThreadContext("TRIGGER_PARAM_SUMMARY_" + moduleId, summary);
        }
        return summary;
    }

    /**
     * 判断数据条件表是否和源表相同
     * @param ownerTable
     * @param dataTable
     * @return
     */
    public static boolean isDataConditionTable(String ownerTable, String dataTable){
        // Both table checks compare names exactly, and ownerTable must not be null.
        return ownerTable.equals(dataTable);
    }
    /**
     * 判断时间条件表是否和源表相同
     * @param ownerTable
     * @param timeTable
     * @return
     */
    public static boolean isTimeConditionTable(String ownerTable,String timeTable){
        return ownerTable.equals(timeTable);
    }
    
    /**
     * 根据数据条件和时间条件，从明细表数据中抽取符合条件的行
     * @param context
     * @param subBeans
     * @param sourceTable
     * @param dataTable
     * @return
     * @throws BusinessException 
     */
    public static List<FormDataSubBean> filterSubBeansByDataConditionAndTimeCondition(TriggerActionContext context,
            List<FormDataSubBean> subBeans, String sourceTable, String dataTable) throws BusinessException {
        // A row is kept when the data condition is on another table or the trigger's condition
        // matches the row. When the time condition is on this table, the row must also have its id
        // among the context's date-matched row ids. Row order is kept.
        FormTriggerBean triggerBean = context.getTriggerBean();
        FormDataMasterBean masterBean = context.getMasterBean();
        List<FormDataSubBean> resultSubBeans = new ArrayList<FormDataSubBean>();
        for(FormDataSubBean subBean:subBeans){
            if (!isDataConditionTable(sourceTable, dataTable) || triggerBean.isMatchCondition(masterBean, subBean)) {
                if (isTimeConditionTable(sourceTable, context.getDateSubTableName())) {
                    if (!context.getDateSubIds().contains(subBean.getId())) {
                        continue;
                    }
                }
                resultSubBeans.add(subBean);
            }
        }
        return resultSubBeans;
    }
    /**
     * 根据数据条件，从明细表数据中抽取符合条件的行
     * 
     * @param triggerBean
     * @param masterBean
     * @param subBeans
     * @param sourceTable
     * @param dataTable
     * @return
     * @throws BusinessException 
     */
    public static List<FormDataSubBean> filterSubBeansByDataCondition(FormTriggerBean triggerBean,
            FormDataMasterBean masterBean, List<FormDataSubBean> subBeans, String sourceTable, String dataTable)
            throws BusinessException {
        // The same filter without the time condition.
        List<FormDataSubBean> resultSubBeans = new ArrayList<FormDataSubBean>();
        for(FormDataSubBean subBean:subBeans){
            if (!isDataConditionTable(sourceTable, dataTable) || triggerBean.isMatchCondition(masterBean, subBean)) {
                resultSubBeans.add(subBean);
            }
        }
        return resultSubBeans;
    }

    /**
     * 获取真实的拷贝字段bean
     * 
     * @throws CloneNotSupportedException 
     * @throws BusinessException 
     */
    public static FormFieldBean getSourceCopyFieldBean(TriggerActionContext context,
            TriggerActionFillDataResultVo resultVo,
            FormTableBean fromTableBean,
            String fromFieldName,
            FormBean toFormBean,
            FormTableBean toTableBean,
            FormFieldBean toFieldBean,
            Long sender)
            throws CloneNotSupportedException, BusinessException {
        // Returns the field bean to copy from for one fill-back mapping, taking ordinary fields
        // straight from the source table. The source markers (source, flow title and flow body)
        // have no real field. For them a synthetic field bean is built, the value it carries is
        // put into the source master record under the marker name, and a relation record linking
        // the target field to the source record is queued. A null return means nothing can be
        // copied, and the caller skips the mapping.
        if (!isSourceField(fromFieldName)) {
            // 取当前表中的formFieldBean，保证表单修改后为最新
            return fromTableBean.getFieldBeanByName(fromFieldName);
        }

        FormFieldBean fromFormFieldBean = null;
        // Flow title: the record's title is copied as a text value.
        if (FormulaEnums.SystemDataField.flowTitleName.getKey().equals(fromFieldName)) {
            context.getMasterBean().addFieldValue(fromFieldName, context.getTitle());

            fromFormFieldBean = getRelationFormField(context,
                    fromFieldName,
                    fromTableBean,
                    FormFieldComBean.FormFieldComEnum.TEXT,
                    null);

            addRelationRecord(fromFormFieldBean, toFieldBean, sender, 0L, context, resultVo, toFormBean);

            return fromFormFieldBean;
        }

        FormBean fromFormBean = context.getFormBean();
        // Flow body: the content is looked up once per module id per thread through the thread
        // context, and the document branch below shares that same entry.
        if (FormulaEnums.SystemDataField.flowFormContent.getKey().equals(fromFieldName)) {
            Long moduleId = context.getMasterBean().getId();
            CtpContentAll contentAll = (CtpContentAll) AppContext.getThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId());
            if(contentAll == null){
                contentAll = MainbodyService.getInstance().getContent(context.getModuleType(), context.getModuleId());
                AppContext.putThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId(), contentAll);
            }
            if(contentAll == null){
                LOGGER.error("当前表单的此条数据不存在，" + context.getFormBean().getId() + "_" + context.getMasterBean().getId());
                return null;
            }
            String content = contentAll.getContent();
            // Only a body whose content is numeric is copied as an attachment, the number being
            // the stored file reference. Any other content falls through to the handling by target
            // field type below.
            if (!Strings.isBlank(content) && NumberUtils.isNumber(content)) {
                Long subRef = Long.parseLong(content);

                Long newSub = 0L;
                // 查询当前数据正文是否已经存在，若存在，则取之，不再新造一个
                Long newModuleId = context.getModuleId();
                String fileName = context.getTitle() + "[正文].doc";
                List<Attachment> list = getAttachmentManager().getByReference(newModuleId);
                if (list != null && list.size() > 0) {
                    for (Attachment att : list) {
                        if (att.getFilename().equals(fileName)) {
                            newSub = att.getSubReference();
                            break;
                        }
                    }
                }
                // Only when no attachment with the body file name already exists under the record
                // is the body saved under a fresh subReference.
                if (newSub.longValue() == 0L) {
                    newSub = UUIDLong.longUUID();
                    getFormManager().saveOfficeContent(moduleId, subRef, newModuleId, newSub, context.getTitle(), true);
                }
                context.getMasterBean().addFieldValue(fromFieldName, newSub);

                // 正文作为附件字段拷贝，并关联到源表单
                fromFormFieldBean = new FormFieldBean();
                fromFormFieldBean.setName(fromFieldName);
                fromFormFieldBean.setOwnerTableName(fromTableBean.getTableName());
                fromFormFieldBean.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT.getKey());

                // The synthetic field is an attachment field whose relation points from the source
                // form back to itself, with the form-content relation type.
                FormRelation relation = new FormRelation();
                relation.setNewId();
                relation.setToRelationAttrType(FormRelationEnums.ToRelationAttrType.form_relation_formContent.getKey());
                relation.setFromRelationObj(fromFormBean.getId());
                relation.setFromRelationAttr(fromFieldName);
                relation.setToRelationObj(fromFormBean.getId());
                relation.setToRelationAttr(fromFieldName);
                fromFormFieldBean.setFormRelation(relation);

                addRelationRecord(fromFormFieldBean, toFieldBean, sender, 0L, context, resultVo, toFormBean);
                return fromFormFieldBean;
            }

        }

        // For a relation-form target, the relation must still point at the source form; otherwise
        // the trigger fails with a BusinessException. Process forms relate by title, and other
        // forms through the field the relation names.
        if (toFieldBean.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.RELATIONFORM) {
            FormRelation fr = toFieldBean.getFormRelation();
            if (!fr.getToRelationObj().equals(fromFormBean.getId())) {
                throw new BusinessException("目标表关联表单设置改变，触发失败，请检查表单设置。");
            }
            if (fromFormBean.getFormType() == Enums.FormType.processesForm.getKey()) {
                // 流程表单：取主表，源值为标题
                fromFormFieldBean = getRelationFormField(context, fromFieldName,
                        fromFormBean.getMasterTableBean(), FormFieldComBean.FormFieldComEnum.TEXT, toFieldBean);
                context.getMasterBean().addFieldValue(fromFieldName, context.getTitle());
            } else {
                FormFieldBean fffb = fromFormBean.getFieldBeanByName(fr.getToRelationAttr());

                fromFormFieldBean = getRelationFormField(context, fffb.getName(),
                        fromFormBean.getTableByTableName(fffb.getOwnerTableName()),
                        FormFieldComBean.FormFieldComEnum.RELATIONFORM, toFieldBean);
            }
            addRelationRecord(fromFormFieldBean, toFieldBean, sender, 0L, context, resultVo, toFormBean);
        }
        else if (toFieldBean.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.EXTEND_DOCUMENT){
            // Document target: a clone of the target field carries the body's content id under the
            // source field name. The record gets a document attachment for the body when none
            // exists yet for that content id.
            fromFormFieldBean = (FormFieldBean) toFieldBean.clone();
            fromFormFieldBean.setName(fromFieldName);
            fromFormFieldBean.setOwnerTableName(fromFormBean.getMasterTableBean().getTableName());
            CtpContentAll contentAll = (CtpContentAll) AppContext.getThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId());
            if(contentAll == null){
                contentAll = MainbodyService.getInstance().getContent(context.getModuleType(), context.getModuleId());
                AppContext.putThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId(), contentAll);
            }
            if(contentAll == null){
                LOGGER.error("当前表单的此条数据不存在，" + context.getFormBean().getId() + "_" + context.getMasterBean().getId());
                return null;
            }
            context.getMasterBean().addFieldValue(fromFieldName, contentAll.getId());
            List<Attachment> list = getAttachmentManager().getByReference(context.getModuleId(), contentAll.getId());
            if(Strings.isEmpty(list)){
                list = new ArrayList<Attachment>();
                Attachment attachment = getRelationAttachment(context, contentAll.getId());
                list.add(attachment);
                getAttachmentManager().create(list);
            }
        }
        return fromFormFieldBean;
    }

    /**
     * 是否是源表字段
     * 
     * @param fieldName
     * @return
     */
    public static boolean isSourceField(String fieldName) {
        // These are the names treated as source markers; fillTriggerDataCopy also applies this
        // test to the table part of a mapping.
        return ("source".equals(fieldName) || FormulaEnums.SystemDataField.flowTitleName.getKey().equals(fieldName)
                || FormulaEnums.SystemDataField.flowFormContent.getKey().equals(fieldName));
    }

    /**
     * 获取关联表单字段
     * 
     * @param context
     * @param fieldName 源表字段名称
     * @param ownerTable 字段所在表
     * @param fieldType 字段类型
     * @param baseFieldBean 作为模板复制的字段，可为空
     * @return
     * @throws CloneNotSupportedException
     */
    private static FormFieldBean getRelationFormField(TriggerActionContext context, String fieldName,
            FormTableBean ownerTable, FormFieldComBean.FormFieldComEnum fieldType, FormFieldBean baseFieldBean)
            throws CloneNotSupportedException {

        // Builds a field bean for a source marker. With a template, the field and its relation are
        // cloned from it; without one, a new field gets a relation of flow type. In both cases the
        // relation gets a new id and points from the source form's field to itself under
        // fieldName.
        FormBean fromFormBean = context.getFormBean();
        FormFieldBean fieldBean;
        FormRelation relation;
        if (baseFieldBean != null) {
            fieldBean = (FormFieldBean) baseFieldBean.clone();
            relation = (FormRelation) baseFieldBean.getFormRelation().clone();
        } else {
            fieldBean = new FormFieldBean();
            relation = new FormRelation();
            relation.setToRelationAttrType(FormRelationEnums.ToRelationAttrType.form_relation_flow.getKey());
        }
        fieldBean.setName(fieldName);
        if (ownerTable != null) {
            fieldBean.setOwnerTableName(ownerTable.getTableName());
        }
        fieldBean.setInputType(fieldType.getKey());

        relation.setNewId();
        relation.setFromRelationObj(fromFormBean.getId());
        relation.setFromRelationAttr(fieldName);
        relation.setToRelationObj(fromFormBean.getId());
        relation.setToRelationAttr(fieldName);
        fieldBean.setFormRelation(relation);
        return fieldBean;
    }

    /**
     * @param context
     * @param contentAllId
     * @return
     * @throws BusinessException 
     */
    private static Attachment getRelationAttachment(TriggerActionContext context,Long contentAllId) throws BusinessException {
        // Builds the attachment row for the body. It has size 0, the module id as URL, reference
        // and genesis id, the content id as subReference, and the sender affair id as description.
        // The mime type is chosen from the sender affair's app value.
        AffairManager affairManager = (AffairManager)AppContext.getBean("affairManager");
        CtpAffair affair = affairManager.getSenderAffair(context.getModuleId());
        Attachment attachment = new Attachment();
        attachment.setCategory(2);
        attachment.setType(2);
        attachment.setCreatedate(DateUtil.currentDate());
        attachment.setFilename(context.getTitle());
        attachment.setFileUrl(context.getModuleId());
        attachment.setReference(context.getModuleId());
        attachment.setSubReference(contentAllId);
        if(affair.getApp() == 4){
            attachment.setMimeType("edoc");
        }else{
            attachment.setMimeType("collaboration");
        }
        attachment.setSize(0L);
        attachment.setDescription(affair.getId().toString());
        attachment.setGenesisId(context.getModuleId());
        attachment.setSort(0);
        return attachment;
    }

    /**
     * 增加目标表中的关联表单（回写表单）和源表中的关联表单（创建当前数据的发起人）关联。
     * 
     * @param fromFieldBean
     * @param ffb
     * @param sender
     * @param subDataId
     * @param context
     * @param resultVo
     * @param toFormBean
     */
    private static void addRelationRecord(FormFieldBean fromFieldBean, FormFieldBean ffb, Long sender, Long subDataId,
            TriggerActionContext context, TriggerActionFillDataResultVo resultVo, FormBean toFormBean) {
        // Queues a relation record in resultVo for the target field ffb. Only external-write
        // targets, and relation-form targets whose relation points at the source form, get one;
        // every other target returns without a record. Because the key is
        // "sourceMasterId_fromFieldName_subDataId", a later call for the same source field and row
        // replaces the earlier record.
        FormFieldComBean.FormFieldComEnum comEnum = ffb.getInputTypeEnum();
        if (comEnum != FormFieldComBean.FormFieldComEnum.OUTWRITE) {
            if (comEnum != FormFieldComBean.FormFieldComEnum.RELATIONFORM) {
                return;
            }
            FormRelation relation = ffb.getFormRelation();
            if (relation == null) {
                return;
            }
            // 目标表数据不关联
            if (!relation.getToRelationObj().equals(context.getFormBean().getId())) {
                return;
            }
        }
        FormRelationRecord newRecord = new FormRelationRecord();
        newRecord.setNewId();
        newRecord.setFieldName(ffb.getName());
        // 产生一个表单类型
        if (context.getFormBean().getFormType() == Enums.FormType.baseInfo.getKey()) {
            // Basic-info and manage-info forms are recorded with their unflow module types; other
            // forms keep their own form type.
            newRecord.setFormType(ModuleType.unflowBasic.getKey());
        } else if (context.getFormBean().getFormType() == Enums.FormType.manageInfo.getKey()) {
            newRecord.setFormType(ModuleType.unflowInfo.getKey());
        } else {
            newRecord.setFormType(context.getFormBean().getFormType());
        }

        newRecord.setMemberId(sender);
        newRecord.setToMasterDataId(context.getModuleId());
        newRecord.setToFormId(context.getFormBean().getId());
        newRecord.setToSubdataId(subDataId);
        newRecord.setType(context.getTriggerBean().isFillBackSet() ? Enums.RelationDataCreatType.writeBack.getKey()
                : Enums.RelationDataCreatType.formRelaton.getKey());

        Map<String, FormRelationRecord> recordMap = resultVo.getRelationBeanMap();

        recordMap.put(context.getMasterBean().getId() + "_" + fromFieldBean.getName() + "_" + subDataId, newRecord);
    }

    /**
     * 回写条件控制
     * 
     * @param formBean源表
     * @param masterBean源表数据
     * @param subBean源表数据
     * @param rowCondition可能为空，此时直接视为满足
     * @return
     * @throws BusinessException
     */
    @SuppressWarnings("unchecked")
    public static boolean isMatchRowCondition(FormBean formBean, FormDataMasterBean masterBean, FormDataSubBean subBean,
            FormFormulaBean rowCondition) throws BusinessException {
        if (rowCondition == null) {
            return true;
        }

        // Results are looked up in a per-thread map keyed by "rowId-formulaId", with -1 as the row
        // part when no row is given; for example, row 501 and formula 9 give "501-9". A key found
        // in the map is returned without evaluating the formula.
        Map<String, Boolean> rowConditionMap = (Map<String, Boolean>) AppContext.getThreadContext("rowConditionMap");
        if (rowConditionMap == null) {
            rowConditionMap = new HashMap<String, Boolean>();
            AppContext.putThreadContext("rowConditionMap", rowConditionMap);
        }
        String key;
        if (subBean == null) {
            key = "-1" + "-" + rowCondition.getFormulaId().toString();
        } else {
            key = subBean.getId().toString() + "-" + rowCondition.getFormulaId().toString();
        }
        Boolean isMatch = rowConditionMap.get(key);

        if (isMatch == null) {
            // Variables come from the master record plus either the given row or, when no row is
            // given, the first row of the sub table the condition refers to, so a master-level
            // check can still read detail fields. The record and the form are also passed in, as
            // formDataBean and formBean.
            String formula = rowCondition.getExecuteFormulaForGroove();
            Map<String, Object> map = masterBean.getFormulaMap("componentType_condition");

            if (subBean != null) {
                map.putAll(subBean.getFormulaMap("componentType_condition"));
            } else {
                FormDataSubBean tempData = null;
                String subTableName = getFormTriggerDesignManager().getSubTableNameFromCondition(
                        rowCondition.getFormulaForDisplay(), formBean);
                List<FormDataSubBean> subList = masterBean.getSubData(subTableName);
                if (subList != null && subList.size() > 0) {
                    tempData = subList.get(0);
                }
                if (tempData != null) {
                    map.putAll(tempData.getFormulaMap("componentType_condition"));
                }
            }
            map.put("formDataBean", masterBean);
            map.put("formBean", formBean);

            String conStr = formula;
            conStr = FormulaUtil.procReplaceNullToGroove(conStr);
            boolean result = FormulaUtil.isMatch(conStr, map);
            LOGGER.info("回写条件判断：" + conStr + " 满足状态：" + result);
            isMatch = result;
        }
        return isMatch;
    }

    public static String getExecuteFormulaForGroove(FormFormulaBean bean) throws BusinessException {
        // Works on a clone of the formula. Every data field inside an aver or sum function whose
        // name contains a dot is renamed to its groovy variable name, with dots replaced by
        // underscores and _fun appended, so "a.field0001" becomes "a_field0001_fun".
        // getSlaveGroovyMap builds its variable map with the same naming rule, so the two must
        // change together.
        FormFormulaBean formFormulaBean;
        try {
            formFormulaBean = (FormFormulaBean) bean.clone();
        } catch (CloneNotSupportedException e) {
            throw new BusinessException(e);
        }
        for (FormFormulaBean.FormulaBaseBean formulaBean : formFormulaBean.getFormulaBeanList()) {
            if (formulaBean instanceof FormFormulaBean.FormulaFunctionBean) {
                // 判断是否是求平均值或求和函数，是的话进入
                if (((FormFormulaBean.FormulaFunctionBean) formulaBean).getName().equals(FormulaEnums.FunctionSymbol.aver.getKey())
                        || ((FormFormulaBean.FormulaFunctionBean) formulaBean).getName().equals(FormulaEnums.FunctionSymbol.sum.getKey())) {
                    List<FormFormulaBean.FormulaBaseBean> list = ((FormFormulaBean.FormulaFunctionBean) formulaBean).getList();
                    for (FormFormulaBean.FormulaBaseBean funBean : list) {
                        if (funBean instanceof FormFormulaBean.FormulaDataFieldBean) {
                            String fieldStr = ((FormFormulaBean.FormulaDataFieldBean) funBean).getValue();
                            if (fieldStr.contains(".")) {
                                String keyFieldStr = fieldStr.replaceAll("\\.", "_") + "_fun";
                                ((FormFormulaBean.FormulaDataFieldBean) funBean).setValue(keyFieldStr);
                            }
                        }
                    }
                }
            }

        }
        return formFormulaBean.getExecuteFormulaForGroove();
    }
    
    @SuppressWarnings("unchecked")
    public static String getExecuteFormulaForGroove(FormFormulaBean formulaBean, boolean fromSession)
            throws BusinessException {
        String formula;
        // With fromSession, the rewritten text is kept in a per-thread map by formula id and
        // reused; a blank stored value counts as absent and is recomputed.
        if (fromSession) {
            Map<Long, String> fillBackFormulaBeanMap = (Map<Long, String>) AppContext
                    .getThreadContext("formulaStringMap");
            if (fillBackFormulaBeanMap == null) {
                fillBackFormulaBeanMap = new HashMap<Long, String>();
                AppContext.putThreadContext("formulaStringMap", fillBackFormulaBeanMap);
            }
            formula = fillBackFormulaBeanMap.get(formulaBean.getFormulaId());
            if (StringUtil.checkNull(formula)) {
                formula = getExecuteFormulaForGroove(formulaBean);
                fillBackFormulaBeanMap.put(formulaBean.getFormulaId(), formula);
            }
        } else {
            formula = getExecuteFormulaForGroove(formulaBean);
        }
        return formula;
    }

    /**
     * 获取需要赋值给groovy变量的map，主要是为了明细表字段小数的计算
     * groovy值对应规则：字段名中的“.”替换为“_”并加后缀“_fun”
     * 
     * @param formFormulaBean
     *            公式bean
     * @param subTableBean
     *            明细表对象
     * @param targetMasterBean
     *            目标主表bean
     * @param targetSubDataBean
     *            目标明细bean
     * 
     * @return 需要赋值给groovy变量的值
     * @throws BusinessException
     *             异常
     */
    public static Map<String, Object> getSlaveGroovyMap(FormFormulaBean formFormulaBean, FormTableBean subTableBean,
            FormDataMasterBean targetMasterBean,
            FormDataSubBean targetSubDataBean, TriggerActionContext context, FormBean toFormBean)
            throws BusinessException {
        // Fills the variables named by the _fun rule for the dotted fields inside any function of
        // the formula. Fields starting with a take every value of that source field, converted for
        // decimals. Fields starting with b take the target value: the current target row's value
        // when the field belongs to subTableBean, otherwise getDataList on the target master
        // record.
        FormDataMasterBean masterBean = context.getMasterBean();
        FormBean formBean = context.getFormBean();
        Map<String, Object> tempMap = new HashMap<String, Object>();
        for (FormFormulaBean.FormulaBaseBean formulaBean : formFormulaBean.getFormulaBeanList()) {
            if (formulaBean instanceof FormFormulaBean.FormulaFunctionBean) {
                List<FormFormulaBean.FormulaBaseBean> list = ((FormFormulaBean.FormulaFunctionBean) formulaBean).getList();
                for (FormFormulaBean.FormulaBaseBean funBean : list) {
                    if (funBean instanceof FormFormulaBean.FormulaDataFieldBean) {
                        String fieldStr = ((FormFormulaBean.FormulaDataFieldBean) funBean).getValue();
                        if (fieldStr.contains(".")) {
                            String fieldName = fieldStr.substring(fieldStr.indexOf(".") + 1);
                            String keyFieldStr = fieldStr.replaceAll("\\.", "_") + "_fun";
                            // The prefix is the first character of the dotted name, and the field
                            // name is the part after the first dot; for example, "a.field0001"
                            // reads field0001 from the trigger's source master record.
                            if (fieldStr.startsWith("a")) {
                                tempMap.put(keyFieldStr, getGroovyMapParameter(masterBean.getDataList(fieldName),
                                        formBean.getFieldBeanByName(fieldName)));
                            } else if (fieldStr.startsWith("b")) {
                                List<Object> dataList = new ArrayList<Object>();

                                FormFieldBean tempFieldBean = toFormBean.getFieldBeanByName(fieldName);

                                // A null subTableBean, or a field outside that table, takes the
                                // target master record's data list instead of a single row value.
                                if (subTableBean != null && tempFieldBean.getOwnerTableName().equals(subTableBean.getTableName())) {
                                    dataList.add(targetSubDataBean.getFieldValue(fieldName));
                                } else {
                                    dataList = targetMasterBean.getDataList(fieldName);
                                }
                                tempMap.put(keyFieldStr, dataList);
                            }
                        }
                    }
                }
            }

        }
        return tempMap;
    }
    
    
    /**
     * 获取组装给groovy的值
     * 
     * @param value
     *            需要处理的值
     * @param ffb
     *            处理值的对应字段的formfieldbean
     * @return 处理后的值
     * @throws BusinessException
     *             异常
     */
    public static Object getGroovyMapParameter(Object value, FormFieldBean ffb) throws BusinessException {
        // Only decimal fields are converted, through the number formula value of the real field
        // bean. A list is converted element by element in place, and the same list is returned. A
        // single value that still comes back as a String is replaced with 0. Other field types
        // pass through unchanged.
        Object v = value;
        if (ffb != null && ffb.getFieldType().equalsIgnoreCase(Enums.FieldType.DECIMAL.getKey())) {
            if (v instanceof List) {
                @SuppressWarnings("unchecked")
                List<Object> l = (List<Object>) v;
                for (int i = 0; i < l.size(); i++) {
                    l.set(i, ffb.findRealFieldBean().getFormulaValue(l.get(i), 
                                    "formulaType_number"));
                }
                return v;
            }
            v = ffb.findRealFieldBean().getFormulaValue(v, "formulaType_number");
            if (v instanceof String) {
                v = 0;
            }
        }
        return v;
    }
    
    public static Map<String, List<FormDataSubBean>> addEmptyRowDataAndFillMain2SubData(TriggerActionContext context,
            FormBean formBean, FormDataMasterBean masterBean, TriggerActionFillDataResultVo resultVo,
            FormAuthViewBean authViewBean, boolean isNew) {
        // Variant with no rows pre-built by sub-to-sub copying and no row matching by main-to-sub
        // records.
        return addEmptyRowDataAndFillMain2SubData(context, formBean, masterBean, resultVo, null, false, authViewBean,
                isNew);
    }

    /**
     * 往目标表添加空数据，同时往目标明细表中填充主表拷贝过来的数据
     * 
     * @param context
     * @param formBean
     * @param masterBean
     * @param resultVo
     * @param sub2subMap
     *            通过子表拷贝预生成的子数据
     * @param main2SubAddLine
     * @param authViewBean
     * @param isNew
     * @return
     */
    public static Map<String, List<FormDataSubBean>> addEmptyRowDataAndFillMain2SubData(TriggerActionContext context,
            FormBean formBean, FormDataMasterBean masterBean, TriggerActionFillDataResultVo resultVo,
            Map<String, List<FormDataSubBean>> sub2subMap, boolean main2SubAddLine, FormAuthViewBean authViewBean,
            boolean isNew) {
        // Prepares the target record's detail tables and applies the master values meant for
        // detail rows. Each detail table without rows gets one empty row unless main2SubAddLine is
        // set; that row is built from the auth view for a new record, otherwise with only
        // formmain_id. Where main2Sub holds values for the table, they are written into the chosen
        // rows, each row is recorded in resultVo, and the relation id lists of those fields gain
        // the row ids.
        List<FormTableBean> tableBeans = formBean.getSubTableBean();
        Map<String, Map<String, Object>> main2Sub = resultVo.getMain2Sub();
        Map<String, Map<String, String>> relationFormRecordMap = resultVo.getRelationIdMap();
        Map<String, List<FormDataSubBean>> result = new HashMap<String, List<FormDataSubBean>>();
        // The record VO ties this source record to this target record; its main-to-sub record
        // lists which target rows earlier copies went to.
        TriggerActionRecordVo recordVo = resultVo.getRecordVo(context.getMasterBean(), masterBean);
        if (Strings.isNotEmpty(tableBeans)) {
            for (FormTableBean subTableBean : tableBeans) {
                List<FormDataSubBean> subBeans = masterBean.getSubData(subTableBean.getTableName());
                // 预填充一行用于存放表头数据
                if (Strings.isEmpty(subBeans) && !main2SubAddLine) {
                     subBeans = new ArrayList<FormDataSubBean>();
                     FormDataSubBean subBean;
                     if(isNew){
                         subBean = new FormDataSubBean(authViewBean, subTableBean, masterBean,  new boolean[]{true});
                         subBean.setFormmainId(masterBean.getId());
                     }
                     else{
                         Map<String, Object> map = new HashMap<String, Object>();
                         map.put(Enums.SubTableField.formmain_id.getKey(), masterBean.getId());
                         subBean = new FormDataSubBean(map, subTableBean, masterBean, new boolean[]{true});
                     }
                     subBeans.add(subBean);
                     masterBean.addSubData(subTableBean.getTableName(), subBean);
                 }
                Map<String, Object> temp = main2Sub.get(subTableBean.getTableName());
                if (temp != null) {
                    boolean hasSub2SubCopy = false;
                    // Rows already produced by sub-to-sub copying take priority, so master values
                    // are written into those same rows.
                    if (sub2subMap != null && sub2subMap.containsKey(subTableBean.getTableName())) {
                        // 如果已经通过子表拷贝预生成了子数据，则使用
                        subBeans = sub2subMap.get(subTableBean.getTableName());
                        hasSub2SubCopy = true;
                    }
                    // With main2SubAddLine, rows are chosen from the recorded ids that still exist
                    // in the target record, each at most once. When nothing is recorded and there
                    // are no sub-to-sub rows, empty rows are removed and one fresh row is created
                    // to receive the values.
                    if (main2SubAddLine) {
                        // 按主表到明细表的拷贝记录找到对应的明细行
                        Map<String, Map<String, List<String>>> main2SubRecord = recordVo.getMain2SubRecord();
                        boolean containRecord = false;// 如果是true，说明有行可以关联
                        if (!hasSub2SubCopy) {
                            subBeans = new ArrayList<FormDataSubBean>();
                        }
                        for (Map.Entry<String, Map<String, List<String>>> et : main2SubRecord.entrySet()) {
                            Map<String, List<String>> value = et.getValue();
                            if (value != null && !value.isEmpty()) {
                                List<String> list = value.get(subTableBean.getTableName());
                                if (Strings.isNotEmpty(list)) {
                                    containRecord = true;
                                    for (String str : list) {
                                        // 如果本次没有本条数据，则添加。
                                        FormDataSubBean tempBean = masterBean.getFormDataSubBeanById(subTableBean.getTableName(),
                                                Long.valueOf(str));
                                        if (tempBean != null && !subBeans.contains(tempBean)) {
                                            subBeans.add(tempBean);
                                        }
                                    }
                                }
                            }
                        }
                        if (!containRecord && !hasSub2SubCopy) {
                            // 没有可关联的行时，清除空行并生成默认行
                            FormUtil.deleteNullDataOfSubdataBean(subTableBean.getTableName(), masterBean, formBean, false);
                            subBeans = new ArrayList<FormDataSubBean>();
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put(Enums.SubTableField.formmain_id.getKey(), masterBean.getId());
                            FormDataSubBean subBean = new FormDataSubBean(map, subTableBean, masterBean, new boolean[]{true});
                            subBeans.add(subBean);
                            masterBean.addSubData(subTableBean.getTableName(), subBean);
                        }
                    }
                    for (FormDataSubBean formDataSubBean2 : subBeans) {
                        formDataSubBean2.addFieldValue(temp);
                        resultVo.addMain2SubRecord(context.getMasterBean(), masterBean, subTableBean.getTableName(),
                                formDataSubBean2.getId());
                        // 处理主表数据关联表单到子表
                        for (Map.Entry<String, Object> et : temp.entrySet()) {
                            // 查找表头字段中每个字段的关联关系表单数据
                            Map<String, String> rmap = relationFormRecordMap.get(et.getKey());
                            if (rmap != null) {
                                for (Map.Entry<String, String> et1 : rmap.entrySet()) {
                                    StringBuilder sb = new StringBuilder();
                                    String s = et1.getValue();
                                    // This is the same "0" placeholder rule as fillRelation: the
                                    // first real row replaces it and later rows are appended with
                                    // commas. The builder is created for each entry of rmap.
                                    if ("0".equals(s)) {
                                        sb.append(formDataSubBean2.getId());
                                    } else {
                                        sb.append(s).append(",").append(formDataSubBean2.getId());
                                    }
                                    et1.setValue(sb.toString());
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    
    
    
    /**
     * Gives master fields with a serial-number default a new number when their copied value is
     * blank; a field that already holds a value keeps it. Only fields listed in the auth view are
     * considered, and the field value is cast to String.
     */
    @SuppressWarnings("unchecked")
    public static void procDefaultValue4TriggerSerialNumber(FormBean toFormBean, FormDataMasterBean formDataMasterBean,
            FormAuthViewBean authViewBean) throws BusinessException {
        for(FormAuthViewFieldBean fieldBean : authViewBean.getFormAuthorizationFieldList()){
            if(fieldBean.getFormFieldBean().isMasterField() && fieldBean.isSerialNumberDefaultValue()){
                String obj = (String)formDataMasterBean.getFieldValue(fieldBean.getFieldName());
                if(Strings.isBlank(obj)) {
                    formDataMasterBean.addFieldValue(fieldBean.getFieldName(), getDataManager().getSerialNumber(fieldBean));
                }
            }
        }
    }
    
    public static void dealDataMapLocate(FormDataMasterBean formDataMasterBean,
            TriggerActionFillDataResultVo resultVo, TriggerActionContext context, FormBean toFormBean)
            throws BusinessException {
        // When location copies were recorded, they are copied onto the target record first, and
        // only then is the state of that record's location entries updated through the LBS
        // manager. With nothing recorded, neither call is made.
        Map<String, Map<Long, Set<String>>> mapLocateIdMap = resultVo.getLocateMap();
        if (!mapLocateIdMap.isEmpty()) {
            dealMapLocate(formDataMasterBean.getId(), toFormBean, mapLocateIdMap);

            getLbsManager().updateStateByMasterDataId(formDataMasterBean.getId(), 2);
        }
    }
    
    /**
     * Turns the references gathered while copying into stored data for one target record.
     * Attachments are copied from the source module to moduleId. Relation records are built per
     * target row, merged over the target's existing records, and saved when updateRecord is set
     * and any exist. A sub2Main extra attribute, when present, limits which row-level records take
     * part, and it is removed afterwards.
     */
    public static void dealSpecialFieldData(FormDataMasterBean formDataMasterBean, long moduleId,
            TriggerActionFillDataResultVo resultVo, TriggerActionContext context, FormBean toFormBean,
            boolean updateRecord) throws BusinessException, CloneNotSupportedException {
        // 数据源
        FormDataMasterBean masterBean = context.getMasterBean();

        Map<String, Map<Long, Set<Long>>> attachmentIdMap = resultVo.getAttachmentMap();
        if (!attachmentIdMap.isEmpty()) {
            dealAttachment(context.getModuleId(), moduleId, attachmentIdMap);
        }
        // 为了保证关联数据的唯一性，先查询原始数据，存入 key，再取出记录做填充，直接覆盖
        Map<String, FormRelationRecord> newRecordMap = new HashMap<String, FormRelationRecord>();
        Map<String, FormRelationRecord> tempRecord = resultVo.getRelationBeanMap();
        Map<String, Map<String, String>> relationFormRecordMap = resultVo.getRelationIdMap();
        String sKey = formDataMasterBean.getExtraAttr("sub2Main") == null ? "" : String.valueOf(formDataMasterBean
                .getExtraAttr("sub2Main"));
        // The source record's stored relation records act as templates. Records queued in resultVo
        // during this copy override them by key before dealRelation clones them per target row.
        if (!relationFormRecordMap.isEmpty()) {
            Map<String, FormRelationRecord> nrMap = new HashMap<String, FormRelationRecord>();
            Map<String, Map<String, String>> nrIdMap = new HashMap<String, Map<String, String>>();
            Map<String, FormRelationRecord> recordMap = getRelationManager().getFormRelationMap(masterBean.getId());
            // With a sub2Main key, row-level templates and id entries are kept only when their key
            // contains that text. Master-level ones, which have subdata id 0 or a key ending in
            // _0, are always kept.
            if (Strings.isNotEmpty(sKey)) {
                for (Map.Entry<String, FormRelationRecord> rrMap : recordMap.entrySet()) {
                    if (rrMap.getValue().getFromSubdataId() != 0) {
                        if (rrMap.getKey().contains(sKey)) {
                            nrMap.put(rrMap.getKey(), rrMap.getValue());
                        }
                    } else {
                        nrMap.put(rrMap.getKey(), rrMap.getValue());
                    }
                }

                for (Map.Entry<String, Map<String, String>> rIdMap : relationFormRecordMap.entrySet()) {
                    Map<String, String> nrId = new HashMap<String, String>();
                    for (Map.Entry<String, String> rId : rIdMap.getValue().entrySet()) {
                        if (!rId.getKey().endsWith("_0")) {
                            if (rId.getKey().contains(sKey)) {
                                nrId.put(rId.getKey(), rId.getValue());
                            }
                        } else {
                            nrId.put(rId.getKey(), rId.getValue());
                        }
                    }
                    nrIdMap.put(rIdMap.getKey(), nrId);
                }
            } else {
                nrMap.putAll(recordMap);
                nrIdMap.putAll(relationFormRecordMap);
            }
            if (tempRecord != null && !tempRecord.isEmpty()) {
                nrMap.putAll(tempRecord);
            }
            newRecordMap.putAll(dealRelation(formDataMasterBean, nrMap, nrIdMap, false));
        }

        // 获取原始数据
        Map<String, FormRelationRecord> oldRecordMap = getRelationManager().getFormRelationMap(
                formDataMasterBean.getId());
        // The merge order decides which record wins for each key: stored target records first,
        // then the newly built ones, then any records already set on the target bean.
        oldRecordMap.putAll(newRecordMap);
        if(formDataMasterBean.getFormRelationRecordMap() != null && !formDataMasterBean.getFormRelationRecordMap().isEmpty()){
            oldRecordMap.putAll(formDataMasterBean.getFormRelationRecordMap());
        }
        formDataMasterBean.setFormRelationRecordMap(oldRecordMap);
        // sub2Main is cleared once it has been applied.
        formDataMasterBean.getExtraMap().remove("sub2Main");
        if(updateRecord && oldRecordMap.size() > 0)
            getRelationManager().updateRelationRecord(formDataMasterBean);
    }

    /**
     * Clones a template record once for every target row id in each comma list. For example, key
     * "1_f_0" with "501,502" gives two records, for rows 501 and 502, keyed "targetId_field_501"
     * and "targetId_field_502"; a list of "0" gives one master-level record. Keys with no template
     * are skipped. Each clone gets a new id, the target field and record, and the current user as
     * its member.
     */
    private static Map<String, FormRelationRecord> dealRelation(FormDataMasterBean targetMasterBean,
            Map<String, FormRelationRecord> recordMap, Map<String, Map<String, String>> relationFormRecordMap,
            boolean isFillBack) throws CloneNotSupportedException {
        // 处理关联表
        Map<String, FormRelationRecord> newRecordMap = new HashMap<String, FormRelationRecord>();
        if (!relationFormRecordMap.isEmpty()) {
            for (Map.Entry<String, Map<String, String>> et : relationFormRecordMap.entrySet()) {
                Map<String, String> map = et.getValue();
                for (Map.Entry<String, String> et2 : map.entrySet()) {
                    // 先取出原始数据
                    FormRelationRecord oldrecord = recordMap.get(et2.getKey());
                    if (oldrecord == null) {
                        continue;
                    }

                    // 按照明细行分别记录，所以这里循环拷贝这条记录
                    String value = et2.getValue();
                    String[] vas = value.split(",");
                    for (String string : vas) {
                        FormRelationRecord newrecord = (FormRelationRecord) oldrecord.clone();
                        newrecord.setNewId();
                        newrecord.setFieldName(et.getKey());
                        newrecord.setFromMasterDataId(targetMasterBean.getId());
                        newrecord.setFromFormId(targetMasterBean.getFormTable().getFormId());
                        newrecord.setFromSubdataId(Long.valueOf(string));
                        newrecord.setMemberId(AppContext.currentUserId());
                        newrecord.setType(isFillBack ? Enums.RelationDataCreatType.writeBack.getKey()
                                : Enums.RelationDataCreatType.formRelaton.getKey());

                        String key = newrecord.getFromMasterDataId() + "_" + newrecord.getFieldName() + "_"
                                + newrecord.getFromSubdataId();
                        newRecordMap.put(key, newrecord);

                    }
                }
            }
        }
        return newRecordMap;
    }

    /**
     * Copies each source attachment group, identified by the source module and subReference, into
     * the target module once for every new subReference recorded for it, under the form
     * application category.
     */
    public static void dealAttachment(Long oldModuleId, Long moduleId,
            Map<String, Map<Long, Set<Long>>> attachmentIdMap) {
        // 复制附件
        for (Map.Entry<String, Map<Long, Set<Long>>> entity : attachmentIdMap.entrySet()) {
            for (Map.Entry<Long, Set<Long>> en : entity.getValue().entrySet()) {
                Set<Long> set = en.getValue();
                for (Long value : set) {
                    // 每条数据各自复制一份附件
                    getAttachmentManager().copy(oldModuleId, en.getKey(), moduleId, value,
                            Integer.valueOf(ApplicationCategoryEnum.form.getKey()));

                }
            }
        }
    }

    /**
     * 生成数据定位数据。
     * 
     * @param moduleId
     * @param fb
     * @param locateIdMap
     * @throws BusinessException
     */
    public static void dealMapLocate(Long moduleId, FormBean fb, Map<String, Map<Long, Set<String>>> locateIdMap)
            throws BusinessException {
        // Copies each recorded source location to the target record. Every recorded value has the
        // form "lbsId_recordId" and is split on '_' into two parameters, so "9001_501" copies with
        // lbsId 9001 and referenceRecordId 501. One params map is reused, and each call overwrites
        // the field name and both ids.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("referenceSummaryId", 0L);
        params.put("referenceTemplateId", 0L);
        params.put("referenceFormId", fb.getId());
        params.put("referenceFormMasterDataId", moduleId);

        for (Map.Entry<String, Map<Long, Set<String>>> entity : locateIdMap.entrySet()) {
            params.put("referenceFieldName", entity.getKey());
            for (Map.Entry<Long, Set<String>> en : entity.getValue().entrySet()) {
                Set<String> set = en.getValue();
                for (String value : set) {
                    String[] values = value.split("_");
                    params.put("lbsId", values[0]);
                    params.put("referenceRecordId", values[1]);
                    getLbsManager().lbsBaseCopy(en.getKey(), params);
                }
            }
        }
    }

    /**
     * 如果不是源表字段，获取目标数据key
     * 
     * @param dataBean
     * @return
     */
    public static String getMapKeyOrValue(FormDataBean dataBean) {
        // Returns "tableName,id" for the bean; for example, table t with id 77 gives "t,77".
        FormTableBean tableBean = dataBean.getFormTable();
        return tableBean.getTableName() + "," + dataBean.getFieldValue(Enums.MasterTableField.id.getKey());
    }

    /**
     * 获取枚举id对应的枚举项值
     * 
     * @param bean
     * @param value
     * @return
     * @throws BusinessException
     */
    public static Object getEnumValue(FormFieldBean bean, Object value) throws BusinessException {
        // A field without an enum (enum id 0), or an empty value, is returned unchanged. Otherwise
        // the value is read as an enum item id and replaced by the item's value, or kept as is
        // when no item has that id.
        if (bean.getEnumId() == 0L || StringUtil.checkNull(String.valueOf(value))) {
            return value;
        }
        EnumManager manager = (EnumManager)AppContext.getBean("enumManagerNew");
        CtpEnumItem item = manager.getCtpEnumItem(Long.valueOf(value.toString()));
        if(item!=null){
            return item.getEnumvalue();
        }
        return value;
    }

    /**
     * 取得 发起人（非明细行，直送人员或关联人员相关的明细行）
     * 
     * @param context
     * @return
     * @throws BusinessException
     */
    @SuppressWarnings("unchecked")
    public static Map<Long, Map<String, List<FormDataSubBean>>> getTriggerSenderList(TriggerActionContext context) throws BusinessException{
        // Works out who the action runs for, using only the first Entity prop. A FormField sender
        // can expand to many members, each mapped to the detail rows that named them, or to null
        // for master-level senders. Any other sender gives at most one member, and a result of 0
        // leaves the map empty.
        FormTriggerActionBean actionBean = context.getActionBean();
        List<Map<String, Object>> entity = (List<Map<String, Object>>) actionBean
                .getParam(FormTriggerBean.ParamType.Entity.getKey());
        Map<String, Object> entityMap = entity.get(0);// Entity 参数，取第一个
        String key = String.valueOf(entityMap.get("key"));
        String value = String.valueOf(entityMap.get("value"));
        
        // 初始化发起人信息
        Map<Long, Map<String, List<FormDataSubBean>>> senderMap= new HashMap<Long, Map<String, List<FormDataSubBean>>>();
        if ("FormField".equals(key)) {
            senderMap.putAll(getFormFieldSender(context, value));
        }
        else{
            Long senderId = getSimpleSender(key, value, context);
            if(senderId != 0L){
                senderMap.put(senderId, null);
            }
        }
        return senderMap;
    }
    
    public static Long getSimpleSender(String senderType, String value, TriggerActionContext context) {
        // Role/Sender gives the record's start member. Role/Node gives the current user, unless
        // the params carry affair_member_id, in which case that member must exist or 0 results.
        // Member parses value as the id. Any other type or role value gives 0, which
        // getTriggerSenderList treats as no sender.
        Long senderId = 0L;
        if ("Role".equals(senderType)) {
            if ("Sender".equals(value)) {
                senderId = context.getMasterBean().getStartMemberId();
            } else if ("Node".equals(value)) {
                Map<String, Object> param = context.getParam();
                senderId = AppContext.currentUserId();
                if (param.get("affair_member_id") != null) {
                    senderId = Long.parseLong(param.get("affair_member_id").toString());
                    try {
                        V3xOrgMember member = getOrgManager().getMemberById(senderId);
                        if (member == null) {
                            senderId = 0L;
                        }
                    } catch (Exception e) {
                        LOGGER.error("查询人员异常：" + e.getMessage(), e);
                        senderId = 0L;
                    }
                }
            }
        } else if ("Member".equals(senderType)) {
            senderId = Long.parseLong(value);
        }
        return senderId;
    }
    public static Map<Long, Map<String, List<FormDataSubBean>>> getFormFieldSender(TriggerActionContext context, String value) throws BusinessException {
        // For a member-relation field, the field's master value is used when both it and the field
        // its relation names are master fields; otherwise the named field is read across the
        // filtered rows of the field's own table. A plain master field uses its master value, and
        // a plain detail field uses its rows.
        FormBean formBean = context.getFormBean();
        FormDataMasterBean masterBean = context.getMasterBean();
        Map<Long, Map<String, List<FormDataSubBean>>> senderMap= new HashMap<Long, Map<String, List<FormDataSubBean>>>();
        String fieldName = TriggerUtil.getFieldName(value)[1];
        FormFieldBean fieldBean = formBean.getFieldBeanByName(fieldName);
        if(isRelationSender(fieldBean)){
            FormFieldBean relationFieldBean = formBean.getFieldBeanByName(fieldBean.getFormRelation().getFromRelationAttr());
            if(fieldBean.isMasterField() && relationFieldBean.isMasterField()){
                Object fieldValue = masterBean.getFieldValue(fieldName);
                if (!StringUtil.checkNull(String.valueOf(fieldValue))) {
                    getFieldSender(senderMap, value, String.valueOf(fieldValue), null, null);
                }
            }
            else{
                getRelationFieldSender(context, fieldBean.getOwnerTableName(), relationFieldBean, senderMap, value);
            }
        }
        else if(fieldBean.isMasterField()){
            Object fieldValue = masterBean.getFieldValue(fieldName);
            if (!StringUtil.checkNull(String.valueOf(fieldValue))) {
                getFieldSender(senderMap, value, String.valueOf(fieldValue), null, null);
            }
        }
        else{
            getRelationFieldSender(context, fieldBean.getOwnerTableName(), fieldBean, senderMap, value);
        }
        return senderMap;
    }
    
    private static boolean isRelationSender(FormFieldBean formFieldBean){
        FormRelation formRelation = formFieldBean.getFormRelation();
        return formRelation != null && formRelation.getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.data_relation_member.getKey();
    }

    private static void getRelationFieldSender(TriggerActionContext context, String tableName, FormFieldBean fieldBean,
            Map<Long, Map<String, List<FormDataSubBean>>> senderMap, String value) throws BusinessException {
        // Rows of tableName are first filtered by the data and time conditions. A master field
        // value applies to every kept row, so each member it names is mapped to all of them. A
        // detail field is read per row, and only rows holding a value contribute.
        FormDataMasterBean masterBean = context.getMasterBean();
        FormTriggerBean triggerBean = context.getTriggerBean();
        String conditionSubTableName = triggerBean.getConditionSubTableName();
        List<FormDataSubBean> dataSubBeans = filterSubBeansByDataConditionAndTimeCondition(context,
                masterBean.getSubData(tableName), tableName, conditionSubTableName);
        if(fieldBean.isMasterField()){
            Object fieldValue = masterBean.getFieldValue(fieldBean.getName());
            // 填写了主表数据，则对每个明细行触发
            if (!StringUtil.checkNull(String.valueOf(fieldValue))) {
                for(FormDataSubBean subBean: dataSubBeans){
                    getFieldSender(senderMap, value, String.valueOf(fieldValue), tableName, subBean);
                }
            }
        }
        else{
            for(FormDataSubBean subBean: dataSubBeans){
                Object fieldValue = subBean.getFieldValue(fieldBean.getName());
                // 填写了明细行数据，则对该行触发
                if (!StringUtil.checkNull(String.valueOf(fieldValue))) {
                    getFieldSender(senderMap, value, String.valueOf(fieldValue), tableName, subBean);
                }
            }
        }
    }

    private static void getFieldSender(Map<Long, Map<String, List<FormDataSubBean>>> senderMap, String value,
            String fieldValue, String subTableName, FormDataSubBean subBean) throws BusinessException {
        // Turns a field value into member ids. The value is a comma list of ids, for example
        // "11,12". A department field gives the members of each department, or, with a role, the
        // role holders in each department. A member field gives the ids themselves or, with a
        // role, the role holders found from each member.
        String[] senderStr = TriggerUtil.getFieldName(value);
        String fieldType = senderStr[0];
        String fieldRole = senderStr[3];

        String[] ids = fieldValue.split(",");

        // 直接添加 部门成员 id ，不能使用 role id 的情况：
        // 人员类型，或者是 部门类型但没有定义角色的
        Set<Long> idSet = new HashSet<Long>();
        if (fieldType.toLowerCase().contains(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey())) {
            if (StringUtil.checkNull(fieldRole)) {
                for (String id : ids) {
                    List<V3xOrgMember> members = getOrgManager().getMembersByDepartment(Long.parseLong(id), true);
                    for (V3xOrgMember v3xOrgMember : members) {
                        idSet.add(v3xOrgMember.getId());
                    }
                }
            } else {
                for (String id : ids) {
                    // 按部门角色选取
                    idSet.addAll(getFieldRoleSender(fieldRole, Long.parseLong(id), false));
                }
            }
        } else {
            if (StringUtil.checkNull(fieldRole)) {
                for (String id : ids) {
                    idSet.add(Long.parseLong(id));
                }
            } else {
                for (String id : ids) {
                    // 按人员所在部门的角色选取
                    idSet.addAll(getFieldRoleSender(fieldRole, Long.parseLong(id), true));
                }
            }
        }
        // Without a sub table, the member maps to null. With one, the row is added to that
        // member's list for the table, so a member named in rows 1 and 3 gets both rows.
        for(Long id: idSet){
            if(StringUtil.checkNull(subTableName)){
                senderMap.put(id, null);
            }
            else{
                Map<String, List<FormDataSubBean>> map = senderMap.get(id);
                if(map == null){
                    map = new LinkedHashMap<String, List<FormDataSubBean>>();
                }
                Strings.addToMap(map,subTableName,subBean);
                senderMap.put(id, map);
            }
        }
    }

    private static Set<Long> getFieldRoleSender(String role, Long memOrDeptId, boolean isMem)
            throws BusinessException {
        // Resolves a role relative to a member or a department. ReciprocalRoleReporter gives the
        // member's reporter. Otherwise a member is replaced by their department; DeptMember gives
        // that department's members, and any other role is found by numeric id or else by code in
        // the department's account. Its holders are then taken in the department or in the role's
        // account, depending on the role's bond.
        Set<Long> idSet = new HashSet<Long>();
        // 传过来的可能是名称或者id
        if ("ReciprocalRoleReporter".equals(role)) {
            // 直属上级判断
            V3xOrgMember member = getOrgManager().getMemberById(memOrDeptId);
            if(member != null && member.getReporter()!=null){
                idSet.add(member.getReporter());
            }
        }
        else {
            Long deptId = memOrDeptId;
            if (isMem) {
                V3xOrgMember member = getOrgManager().getMemberById(memOrDeptId);
                if (member != null && member.getOrgDepartmentId() != null) {
                    deptId = member.getOrgDepartmentId();
                }
            }
            List<V3xOrgMember> memberList = new ArrayList<V3xOrgMember>();
            if("DeptMember".equals(role)){
                memberList = getOrgManager().getMembersByDepartment(deptId, true);
            }
            else{
                V3xOrgDepartment department = getOrgManager().getDepartmentById(deptId);
                Long roleId = 0L;
                try {
                    // role传过来的可能是code。用long解析必然会抛异常，不处理
                    roleId = Long.valueOf(role);
                } catch (Exception e) {
                }
                V3xOrgRole v3xRole = getOrgManager().getRoleById(roleId);
                if (v3xRole != null ) {
                    if (v3xRole.getBond() == OrgConstants.ROLE_BOND.DEPARTMENT.ordinal()) {
                        memberList = getOrgManager().getMembersByRole(deptId, roleId);
                    } else if (v3xRole.getBond() == OrgConstants.ROLE_BOND.ACCOUNT.ordinal()) {
                        memberList = getOrgManager().getMembersByRole(v3xRole.getOrgAccountId(), roleId);
                    }
                }
                else {// 用code接着尝试
                    List<V3xOrgRole> v3xRoles = getOrgManager().getRoleByCode(role, department.getOrgAccountId());
                    if (Strings.isNotEmpty(v3xRoles)) {
                        v3xRole = v3xRoles.get(0);
                        if (v3xRole.getBond() == OrgConstants.ROLE_BOND.DEPARTMENT.ordinal()) {
                            memberList = getOrgManager().getMembersByRole(deptId, v3xRole.getId());
                        } else if (v3xRole.getBond() == OrgConstants.ROLE_BOND.ACCOUNT.ordinal()) {
                            memberList = getOrgManager().getMembersByRole(v3xRole.getOrgAccountId(), v3xRole.getId());
                        }
                    }
                }
            }
            for(V3xOrgMember v3xOrgMember :memberList){
                idSet.add(v3xOrgMember.getId());
            }
        }
        return idSet;
    }
    
    /**
     * 按回写参数把源表数据映射到结果对象中
     * 
     * @param context
     * @param toFormBean
     * @param resultVo
     * @param subBeans
     * @param subTableName
     * @param notTriggerUnFlow
     * @throws BusinessException
     * @throws CloneNotSupportedException
     */
    @SuppressWarnings("unchecked")
    public static void fillTriggerDataCopy(TriggerActionContext context, FormBean toFormBean, TriggerActionFillDataResultVo resultVo,
            List<FormDataSubBean> subBeans, String subTableName, boolean notTriggerUnFlow) throws BusinessException,
            SQLException, CloneNotSupportedException {

        // Applies every FillInBack mapping of the action. Each mapping's key is the target
        // "table.field" and its value the source "table.field"; bilateral fill-back swaps them
        // first. Master-to-master values go to the master map, master-to-detail values go to the
        // per-table main2Sub map and the list of filled target fields, and detail sources go to
        // fillTriggerSubDataCopy. sourceSubBean is the first given row, or null when there are
        // none.
        FormBean formBean = context.getFormBean();
        FormDataMasterBean masterBean = context.getMasterBean();
        FormTriggerActionBean actionBean = context.getActionBean();
        
        FormDataSubBean sourceSubBean = Strings.isNotEmpty(subBeans) ? subBeans.get(0) : null;
        
        Map<String, Object> masterMap = resultVo.getMasterMap();
        Map<String, Map<String, Object>> main2Sub = resultVo.getMain2Sub();

        List<Map<String, Object>> fillBack = (List<Map<String, Object>>) actionBean
                .getParam(FormTriggerBean.ParamType.FillInBack.getKey());
        if(resultVo.isBilateralBack()){
            fillBack = rollKeyAndValue(fillBack);
        }
        if (Strings.isNotEmpty(fillBack)) {
          for (Map<String, Object> map : fillBack) {
              String key = String.valueOf(map.get("key"));
              String value = String.valueOf(map.get("value"));
              
              // For example, key "t2.field0003" with value "s1.field0007" copies source field
              // field0007 of table s1 into target field field0003 of table t2.
              String[] valueTo = key.split("\\.");//目标字段
              String[] valueFrom = value.split("\\.");//源表字段
              
              FormTableBean toTableBean = toFormBean.getTableByTableName(valueTo[0]);
              FormTableBean fromTableBean =  formBean.getTableByTableName(valueFrom[0]);
              FormFieldBean toFieldBean = toTableBean.getFieldBeanByName(valueTo[1]);


              // 源表中固定字段系统默认拷贝，同时产生关联表单数据
              FormFieldBean fromFieldBean = getSourceCopyFieldBean(
                      context,
                      resultVo, 
                      fromTableBean,
                      valueFrom[1], 
                      toFormBean, 
                      toTableBean, 
                      toFieldBean, 
                      AppContext.currentUserId());
              
              if(fromFieldBean == null){
                  // 源表单中找不到该字段，跳过
                  LOGGER.error("源表单字段：" + valueFrom[0] + " 未找到其对应的formfieldbean，跳过此行！");
                  continue;
              }
              
              // 源表特殊标识字段，按字段所在表确定其所属
              if (isSourceField(valueFrom[0])) {
                  // When the table part is itself a source marker, the source table is looked up
                  // with getFormTableBeanByNumber, using the synthetic field's owner table name.
                  fromTableBean = formBean.getFormTableBeanByNumber(fromFieldBean.getOwnerTableName());
              }
              
              // 这种情况下表示主表到主表
              if (fromTableBean.isMainTable() && toTableBean.isMainTable()) {
                  addValueMap(
                          context, 
                          fromFieldBean, 
                          toFieldBean, 
                          masterMap, 
                          masterBean, 
                          resultVo, 
                          masterBean,
                          sourceSubBean,
                          null);
              }
              else if (fromTableBean.isMainTable()) {
                  // 可能会出现几个字段对同一个明细表的回写操作，所以复用已有的map
                  Map<String, Object> valueMap = main2Sub.get(toTableBean.getTableName());
                  if (valueMap == null) {
                      valueMap = new HashMap<String, Object>();
                      main2Sub.put(toTableBean.getTableName(), valueMap);
                  }
                  
                  addValueMap(
                          context, 
                          fromFieldBean,
                          toFieldBean, 
                          valueMap,
                          masterBean,
                          resultVo, 
                          masterBean,
                          sourceSubBean,
                          null);

                  // 记录已填写的目标明细字段
                  resultVo.getTargetSubFieldList().add(toFieldBean.getName());
              } else {
                  // 表单明细表回写数据
                  fillTriggerSubDataCopy(
                          context, 
                          toFormBean,
                          toTableBean,
                          toFieldBean,
                          fromTableBean,
                          fromFieldBean,
                          resultVo,
                          subBeans,
                          subTableName,
                          notTriggerUnFlow,
                          map);
              }
          }
        }
    }
    
    private static List<Map<String, Object>> rollKeyAndValue(List<Map<String, Object>> fillBack){
        // Returns new maps with key and value exchanged and type kept, so the action's own params
        // stay unchanged; for example, {key: t.f1, value: s.f2} becomes {key: s.f2, value: t.f1}.
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> map : fillBack) {
            Map<String, Object> temp = new HashMap<String, Object>();
            temp.put("type", map.get("type"));
            temp.put("key", map.get("value"));
            temp.put("value", map.get("key"));
            result.add(temp);
        }
        return result;
    }

    private static void fillTriggerSubDataCopy(TriggerActionContext context, FormBean toFormBean, FormTableBean toTableBean,
            FormFieldBean toFieldBean, FormTableBean fromTableBean, FormFieldBean fromFieldBean,
            TriggerActionFillDataResultVo resultVo, List<FormDataSubBean> subBeans, String subTableName,
            boolean notTriggerUnFlow, Map<String, Object> map)
            throws BusinessException {
        // Copies one source detail field. The source rows are the given subBeans when they belong
        // to this table, otherwise all rows of the table, filtered in both cases by the data and
        // time conditions. Each source row gets its own target value map keyed
        // "sourceTable,rowId", so several mappings from the same row fill the same map or row.
        FormDataMasterBean masterBean = context.getMasterBean();
        Map<String, Object> masterMap = resultVo.getMasterMap();
        Map<String, Map<String, Object>> sub2Main = resultVo.getSub2Main();
        Map<String,FormDataSubBean> sub2Sub = resultVo.getSub2Sub();
        
        List<FormDataSubBean> subDataList = masterBean.getSubData(fromTableBean.getTableName());
        if(Strings.isNotEmpty(subBeans) && fromTableBean.getTableName().equals(subTableName)){
            subDataList = subBeans;
        }
        // 按数据条件和时间条件过滤源明细行
        subDataList = filterSubBeansByDataConditionAndTimeCondition(context, subDataList, fromTableBean.getTableName(),
                context.getConditionSubTableName());
        if (toTableBean.isMainTable()){
            Map<String, Object> valueMap;
            for(FormDataSubBean fromSubBean: subDataList){
                valueMap = sub2Main.get(fromTableBean.getTableName() + "," + fromSubBean.getId());
                if(null == valueMap){
                    // A detail row copied into the target master starts from a copy of the master
                    // values collected so far, so each source row yields a full master map in
                    // sub2Main.
                    valueMap = new HashMap<String, Object>(masterMap);
                    sub2Main.put(fromTableBean.getTableName() + "," + fromSubBean.getId(), valueMap);
                }
                
                // && binds tighter than ||, so the relation record is added whenever
                // notTriggerUnFlow is false, or when the target is a relation-form field that has
                // a relation.
                if (!notTriggerUnFlow || toFieldBean.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.RELATIONFORM && toFieldBean.getFormRelation() != null) {
                    addRelationRecord(fromFieldBean, 
                            toFieldBean, 
                            AppContext.currentUserId(), 
                            fromSubBean.getId(), 
                            context, resultVo,
                            toFormBean);
                }
                addValueMap(
                        context,
                        fromFieldBean,
                        toFieldBean,
                        valueMap,
                        fromSubBean,
                        resultVo, 
                        masterBean,
                        fromSubBean,
                        null);
            }
        }
        else{
            FormDataSubBean subBean;
            Map<String, Object> valueMap;
            for(FormDataSubBean fromSubBean: subDataList){
                // 表单明细之间拷贝
                subBean = sub2Sub.get(fromTableBean.getTableName() + "," + fromSubBean.getId());
                if(subBean == null){
                    valueMap = new HashMap<String, Object>();
                    // The new target row gets a fresh id and, as formmain_id, the id of the target
                    // master table bean; no master record is passed here. The flag passed to the
                    // row is false only for linkage triggers.
                    valueMap.put(Enums.SubTableField.id.getKey(), UUIDLong.longUUID());
                    valueMap.put(Enums.SubTableField.formmain_id.getKey(), toFormBean.getMasterTableBean().getId());
                    subBean = new FormDataSubBean(valueMap, toTableBean, null,
                            new boolean[] { !context.getTriggerBean().isLinkageSet() });
                    subBean.putExtraAttr("tableName", toTableBean.getTableName());
                    sub2Sub.put(fromTableBean.getTableName() + "," + fromSubBean.getId(),subBean);
                }
                valueMap = subBean.getRowData();
                
                if (!notTriggerUnFlow || toFieldBean.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.RELATIONFORM && toFieldBean.getFormRelation() != null) {
                    addRelationRecord(fromFieldBean, 
                            toFieldBean, 
                            AppContext.currentUserId(), 
                            fromSubBean.getId(), 
                            context, resultVo, 
                            toFormBean);
                }
                addValueMap(
                        context,
                        fromFieldBean,
                        toFieldBean,
                        valueMap, 
                        fromSubBean,
                        resultVo, 
                        masterBean,
                        fromSubBean,
                        subBean);

                subBean.addFieldValue(valueMap);
                resultVo.getTargetSubFieldList().add(toFieldBean.getName());
            }
        }
    }

    public static void saveOfficeContent(FormBean formBean, FormDataMasterBean masterBean)
            throws BusinessException {
        // Acts only when the form has a subReference and the collaboration record has body
        // content. The form's office file is saved under a new id for the first content, and that
        // content is updated to point at the new id.
        List<CtpContentAll> contents = MainbodyService.getInstance().getContentList(ModuleType.collaboration, masterBean.getId());
        if(Strings.isNotEmpty(contents)){
            CtpContentAll content = contents.get(0);
            Long newId = UUIDUtil.getUUIDLong();
            if(formBean.getSubReference() != null){
                //修改后的格式内容。
                getFormManager().saveOfficeContent(formBean.getId(), formBean.getSubReference(), 
                        content.getContentDataId(), newId, content.getTitle(), true);
                // 更改记录为该关联ID
                content.setContent(String.valueOf(newId));
                MainbodyService.getInstance().saveOrUpdateContentAll(content);
            }
        }
    }
    
    public static boolean hasNeedExecTrigger(FormBean formBean) throws BusinessException {
        // A trigger run is needed only for enabled forms that have trigger settings or are
        // referenced by relations. The relation check is cached on the form bean under
        // TRIGGER_PARAM_HAS_RELATION, and process forms are cached as unrelated without a lookup.
        if(formBean == null || !formBean.isEnabled()){
            return false;
        }
        Boolean hasRelation = (Boolean) formBean.getExtraAttr("TRIGGER_PARAM_HAS_RELATION");
        if(hasRelation == null){
            if(formBean.getFormType() == Enums.FormType.processesForm.getKey()){
                hasRelation = false;
            }
            else{
                hasRelation = getRelationManager().isRelationed4Form(formBean.getId());
            }
            formBean.putExtraAttr("TRIGGER_PARAM_HAS_RELATION",hasRelation);
        }
        //如果没有触发并且也没有被关联忽略执行
        if(!formBean.hasTriggerSet() && !hasRelation){
            return false;
        }
        return true;
     }
    
    /**
     * 获取消息中的明细表字段
     * @param msg
     * @param formBean
     * @return
     */
    public static Set<FormTableBean> getSubTableBean4Msg(String msg,FormBean formBean) throws BusinessException {
        // Finds every token matching the formula calculation pattern. Tokens wrapped in the
        // big-bracket symbols are looked up by display name, and detail fields add their table to
        // the result, each table once.
        Set<FormTableBean> list = new HashSet<FormTableBean>();
        Pattern p = Pattern.compile(FormFormulaBean.CALCULATE_PATTERN);
        Matcher m = p.matcher(msg);
        while (m.find()) {
            String group = m.group();
            String key = "";
            if (group.startsWith(FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey())
                    && group.endsWith(FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey())) {
                key = group.substring(1, group.length() - 1);
                FormFieldBean tempFieldBean = formBean.getFieldBeanByDisplay(key);
                if (tempFieldBean != null && !tempFieldBean.isMasterField()) {
                    list.add(formBean.getTableByTableName(tempFieldBean.getOwnerTableName()));
                }
            }
        }
        return list;
    }
    
    /**
     * 解析回写条件，生成目标字段到源字段的关联条件
     * @param conditionBean
     * @param actionBean
     * @param formulaStr
     * @throws BusinessException
     */
    public static void parseFillBackCondition(FormTriggerConditionBean conditionBean,
            FormTriggerActionBean actionBean, String formulaStr) throws BusinessException{
        // Reads the condition formula into target-field to source-field pairs and adds them to the
        // action's relation condition map, or to conditionBean's when actionBean is null, creating
        // the map if it is missing. Each side is reduced to its first "field" followed by at least
        // four digits, so "b.field0012" becomes "field0012"; a side without such a name is kept
        // whole. A repeated target field keeps the last pair.
        List<Map<String,String>> formulaList = FormUtil.getConditionMap(formulaStr);
        if(Strings.isNotEmpty(formulaList)){
            Map<String,String> relationConditionMap;
            if (actionBean == null) {
                relationConditionMap = conditionBean.getRelationConditionMap();
                if (relationConditionMap == null) {
                    relationConditionMap = new HashMap<String, String>();
                    conditionBean.setRelationConditionMap(relationConditionMap);    
                }
            } else {
                relationConditionMap = actionBean.getRelationConditionMap();
                if (relationConditionMap == null) {
                    relationConditionMap = new HashMap<String, String>();
                    actionBean.setRelationConditionMap(relationConditionMap);    
                }
            }
            String regex = "(field\\d{4,})";
            Pattern p = Pattern.compile(regex);
            for(Map<String,String> map : formulaList){
                String targetField = map.get("fieldValue");
                Matcher matcher = p.matcher(targetField);
                if(matcher.find()){
                    targetField = matcher.group();
                }
                String sourceField = map.get("fieldName");
                matcher = p.matcher(sourceField);
                if(matcher.find()){
                    sourceField = matcher.group();
                }
                relationConditionMap.put(targetField, sourceField);
            }
        }
    }
}
