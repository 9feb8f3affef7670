/*
 * Spring MVC handlers for the form trigger designer, built around the form currently being edited,
 * which most handlers load through formManager.getEditingForm(). saveTrigger stores the submitted
 * trigger settings through formTriggerDesignManager and then redirects to the linkage,
 * automatic-update or main design page, depending on the trigger type. The other handlers fill
 * views from that editing form: action lists limited by form type, field lists for fill-back and
 * auto-update mapping, template category trees, and the fill-back triggers and system relations
 * shown by echoSetting. The collaborators are not created here; each is set through a setter and
 * must be set before any handler runs.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerConditionBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.modules.formSection.FormSectionManager;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.v3x.mobile.message.manager.MobileMessageManager;
import com.rentedex.v3x.worktimeset.domain.WorkTimeCurrency;
import com.rentedex.v3x.worktimeset.manager.WorkTimeSetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.web.servlet.ModelAndView;

import www.seeyon.com.utils.ReqUtil;

public class FormTriggerDesignController extends BaseController {
    /**
     * These collaborators are filled only through the setters at the end of the class; a handler
     * that runs before its manager is set fails with a NullPointerException.
     */
    private FormManager              formManager;
    private FormCacheManager         formCacheManager;
    private FormTriggerDesignManager formTriggerDesignManager;
    private MobileMessageManager     mobileMessageManager;
    private FormSectionManager       formSectionManager;

    /**
     * Main trigger design page. The offered actions depend on the editing form's type, and "type"
     * defaults to 1 when the request lacks it. fillBackType and norType are fixed values passed
     * through to the view.
     */
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/design/triggerDesign/triggerDesign");
        FormBean fb = formManager.getEditingForm();
        List<FormTriggerActionDesignInterface> list = FormTriggerUtil.getCanUseTriggerAction4FormType(Enums.FormType.getEnumByKey(fb.getFormType()));
        mav.addObject("actionList", list);
        mav.addObject("type", ReqUtil.getInt(request, "type", 1));
        mav.addObject("fillBackType", 2);
        mav.addObject("norType", 1);
        mav.addObject("formBean", fb);
        mav.addObject("formModuleType", ModuleType.form.getKey());
        mav.addObject("colModuleType", ModuleType.collaboration.getKey());
        
        //表单高级版本模块判断
        mav.addObject("isAdvanced", AppContext.hasPlugin("formAdvanced"));
        // The && short-circuits, so the account's SMS permission is only checked when the sms
        // plugin is installed.
        mav.addObject("sendSMS", AppContext.hasPlugin("sms") && 
        		mobileMessageManager.isAccountOfCanUseSMS(AppContext.currentAccountId())); // 是否有手机短信权限
        return mav;
    }

    /**
     * 保存触发设置
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView saveTrigger(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Both JSON domains are read through ParamUtil, not from the request argument. The
        // settings are saved to the cache before the redirect, so the target page already sees
        // them.
        Map<String, String> baseInfo = ParamUtil.getJsonDomain("triggerSet");
        List<Map<String, String>> actionList = ParamUtil.getJsonDomainGroup("actionTable");
        formTriggerDesignManager.saveTrigger4Cache(baseInfo, actionList);
        
        // NumberUtils.toInt gives 0 for a missing or non-numeric value, so such a request matches
        // neither trigger type and is sent back to the index page.
        int triggerType = NumberUtils.toInt(baseInfo.get("triggerType")); //触发类型
        if(FormTriggerBean.TriggerType.LinkageSet.getKey() == triggerType){ //联动设置
        	response.sendRedirect("../form/triggerDesign.do?method=linkage"+Functions.csrfSuffix());
        } else if(FormTriggerBean.TriggerType.autoUpdateSet.getKey() == triggerType){//自动更新设置
        	response.sendRedirect("../form/triggerDesign.do?method=automatic"+Functions.csrfSuffix());
        } else {
        	response.sendRedirect("../form/triggerDesign.do?method=index"+Functions.csrfSuffix());
        }

        // Returns null because the response has already been redirected; no view is rendered.
        return null;
    }

    /**
     * Time-setting dialog; it passes the morning work start time of the current account's
     * work-time settings for this year and month.
     */
    public ModelAndView triggerDateTimeSet(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/design/triggerDesign/timeset");
        FormBean fb = formManager.getEditingForm();

        mav.addObject("formBean", fb);

        // The manager is looked up from AppContext on each call, not injected like the other
        // collaborators.
        WorkTimeSetManager workTimeSetManager = (WorkTimeSetManager)AppContext.getBean("workTimeSetManager");
        // Calendar.MONTH is zero-based, so +1 gives the calendar month, for example January → "1".
        WorkTimeCurrency workTimeCurrency = workTimeSetManager.findComnWorkTimeSet(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)),
                String.valueOf((Calendar.getInstance().get(Calendar.MONTH) + 1)), AppContext.currentAccountId(), false);
        String amWorkTimeBeginTime = workTimeCurrency.getAmWorkTimeBeginTime();
        // Only one leading zero is stripped: "08:30" becomes "8:30", while "00:30" becomes "0:30".
        if (amWorkTimeBeginTime.startsWith("0")) {
            amWorkTimeBeginTime = amWorkTimeBeginTime.substring(1);
        }
        mav.addObject("timeQuartz", amWorkTimeBeginTime);

        return mav;
    }

    public ModelAndView triggerTemplate(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/design/triggerDesign/triggerTemplate");
        // Unlike triggerTemplateList, the categories here also include government-document form
        // categories.
        List<CtpTemplateCategory> list = formManager.getFormAndGovdocFormCategoryListByMyAccount();
        mav.addObject("category", list);

        String templateId = ReqUtil.getString(request,"templateId");
        // The template list is added only when a templateId was sent; otherwise the view gets only
        // the categories.
        if(templateId != null ) {
            List<Map<String,String>> tempaletlist = formSectionManager.getFormTemplateByTemplateID(templateId);
            mav.addObject("templateList", tempaletlist);
        }

        return mav;
    }

    public ModelAndView triggerTemplateTree(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/design/triggerDesign/triggerTemplateTree");
        Map<String,Object> map = ParamUtil.getJsonParams();
        String templateId = ParamUtil.getString(map,"templateId");
        String type = ParamUtil.getString(map,"type");
        String selectType = ParamUtil.getString(map, "selectType");
        String value = ParamUtil.getString(map, "value");
        // The user's template list is always fetched first; it is replaced below unless type is
        // "showAll".
        List<Map<String,String>> list = formTriggerDesignManager.getFormTemplateList(AppContext.getCurrentUser(),selectType,value,false);
        // When type is not "showAll" and a templateId is present, the tree shows only that
        // template's forms; with no templateId the user list is kept.
        if(!"showAll".equals(type)) {
            if(templateId != null) {
                list = formSectionManager.getFormTemplateByTemplateID(templateId);
            }
        }
        // The tree data goes into a request attribute rather than the ModelAndView, so the view
        // must read it under this name.
        request.setAttribute("ffformColumnTree", list);

        return mav;
    }

    public ModelAndView triggerTemplateList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/design/triggerDesign/triggerTemplateList");
        // Only plain form categories of the user's account, with no government-document
        // categories.
        List<CtpTemplateCategory> list = formManager.getFormCategoryListByMyAccount();

        mav.addObject("category", list);
        return mav;
    }

    @SuppressWarnings("unchecked")
    public ModelAndView echoSetting(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/design/triggerDesign/echoSetting");
        FormBean fb = formManager.getEditingForm();
        List<FormFieldBean> allField = fb.getAllFieldBeans();
        // Each entry has eight strings: target form id, view condition id, target form name,
        // target flag, target sub-table name, source flag, source sub-table name, and display
        // formula. Later code reads indexes 1, 3, 4 and 7.
        List<String[]> relationList = new ArrayList<String[]>();

        for (FormFieldBean ffb : allField) {
        	FormRelation fr = ffb.getFormRelation();
            // The null check comes before the == so a relation without a select type is skipped
            // instead of being unboxed.
            if (fr != null && fr.getViewSelectType() != null && fr.getViewSelectType() == FormRelationEnums.ViewSelectType.system.getKey()) {
                FormBean fb2 = formCacheManager.getForm(fr.getToRelationObj());
                // Relations to a disabled form add no entry, so fill-back triggers that use them
                // can't match one below.
                if(!formCacheManager.isEnabled(fb2)){//引用的表单已停用则跳过
                    continue;
                }    
                String formulaStr = (String) fr.getExtraAttr("formulaStr");
                FormFormulaBean formulaBean = null;
                // A formula string stored on the relation wins over loading the formula by the
                // relation's view condition id.
                if(Strings.isNotBlank(formulaStr)){//公式条件存在fr的属性中
                    formulaBean = new FormFormulaBean(fb);
                    formulaBean.loadFromFormula(formulaStr);
                }else{
                    formulaBean = formCacheManager.loadFormFormulaBean(fb, fr.getViewConditionId());
                }
                
                if (formulaBean == null) {
                    continue;
                }
                // The helper returns "flag,table;flag,table". For "0,formson_1;1, " this gives
                // subTo ["0","formson_1"] and subFrom ["1"," "], and the second part trims to "".
                String conditionOnlyMasterFeild = conditionOnlyMasterFeild(formulaBean, fb2, fb);
                String[] subs = conditionOnlyMasterFeild.split(";");
                String[] subTo = subs[0].split(",");
                String[] subFrom = subs[1].split(",");
                String[] str = { fr.getToRelationObj() + "", fr.getViewConditionId() + "", fb2.getFormName(), subTo[0], subTo[1].trim(), subFrom[0],
                        subFrom[1].trim(), formulaBean.getFormulaForDisplay() };
                relationList.add(str);
            }
        }
        List<FormTriggerBean> triggerList = fb.getTriggerList();
        List<FormTriggerBean> fillBackSetList = new ArrayList<FormTriggerBean>();
        List<List<FormFieldBean>> fieldList = new ArrayList<List<FormFieldBean>>();
        // Only fill-back triggers are processed. Each one that is not skipped adds one entry to
        // fieldList and one to fillBackSetList, so the two lists stay index-aligned for the view.
        for (FormTriggerBean ftb : triggerList) {
            if (ftb.getType() == FormTriggerBean.TriggerType.fillBackSet.getKey()) {
                boolean isSystemRelation = false;
                for (String[] rel : relationList) {
                    // A trigger matches a system relation when its first condition's formula id
                    // equals the relation's view condition id. Only the target-side keys are set
                    // here; the from* keys and systemRelationForm are left unset.
                    if (rel[1].equals(ftb.getConditions().get(0).getFormulaId())) {
                        ftb.putExtraAttr("condition", rel[7]);
                        ftb.putExtraAttr("conditionOnlyMasterFeild", rel[3]);
                        ftb.putExtraAttr("subTableName", rel[4]);
                        isSystemRelation = true;
                        break;
                    }
                }
                //非系统调用
                if (!isSystemRelation) {
                    // The first condition's param holds the related form id. A non-numeric value
                    // throws NumberFormatException.
                    FormBean relFormBean = formCacheManager.getForm(Long.parseLong(ftb.getConditions().get(0).getParam()));
                    if(!formCacheManager.isEnabled(relFormBean)){//引用的表单已停用则跳过
                        // A disabled related form drops the trigger from both lists, which keeps
                        // them aligned.
                        continue;
                    }
                    String conditionOnlyMasterFeild = conditionOnlyMasterFeild(ftb.getConditions().get(0).getFormFormulaBean(), relFormBean, fb);
                    String[] subs = conditionOnlyMasterFeild.split(";");
                    String[] subTo = subs[0].split(",");
                    String[] subFrom = subs[1].split(",");
                    ftb.putExtraAttr("condition", ftb.getConditions().get(0).getFormFormulaBean().getFormulaForDisplay());
                    ftb.putExtraAttr("conditionOnlyMasterFeild", subTo[0]);
                    ftb.putExtraAttr("subTableName", subTo[1].trim());
                    ftb.putExtraAttr("fromConditionOnlyMasterFeild", subFrom[0]);
                    ftb.putExtraAttr("fromSubTableName", subFrom[1].trim());
                    ftb.putExtraAttr("systemRelationForm", relFormBean.getFormName());
                }
                List<FormFieldBean> outWriteList = formTriggerDesignManager.getOutwriteField(ftb.getConditions().get(0).getParam());
                // When the target side of the condition is the master table, each write-back
                // field's uniqueTableName is cleared.
                if("1".equals(ftb.getExtraAttr("conditionOnlyMasterFeild"))){
                    for (FormFieldBean ffb : outWriteList) {
                        ffb.putExtraAttr("uniqueTableName", "");
                    }
                }
                fieldList.add(outWriteList);
                for (FormTriggerActionBean a : ftb.getActions()) {
                    // The FillInBack param is cast unchecked to a list of maps. Each map gets
                    // "rowcondition" (lower case), taken from the "RowCondition" formula or ""
                    // when there is none.
                    List<Map<String, Object>> props = (List<Map<String, Object>>) a.getParam(FormTriggerBean.ParamType.FillInBack.getKey());
                    for (Map<String, Object> m : props) {
                        String rowCondition = "";
                        if(m.get("RowCondition") != null){
                            FormFormulaBean formulaBean = (FormFormulaBean) m.get("RowCondition");
                            rowCondition = formulaBean.getFormulaForDisplay();
                        }
                        m.put("rowcondition", rowCondition);
                        // Only copy-type mappings get a "display" label. For "a.field0003", the
                        // text after the first dot names a field of the editing form; with no dot,
                        // indexOf gives -1, so the whole value is used.
                        if (m.get("type").toString().equals(FormTriggerBean.FillBackType.copy.getKey())) {// 赋值
                            String value = m.get("value").toString();
                            if (!StringUtil.checkNull(value)) {
                                FormFieldBean tempFFB = fb.getFieldBeanByName(value.substring(value.indexOf(".") + 1));
                                if (tempFFB != null) {
                                    m.put("display", tempFFB.getDisplay());
                                } else {
                                    // If no field has that name, the full value is tried as a
                                    // system data field key; if that fails too, the label is
                                    // empty.
                                    FormulaEnums.SystemDataField tempSysDataField = FormulaEnums.SystemDataField.getEnumByKey(value);
                                    if (tempSysDataField != null) {
                                        m.put("display", tempSysDataField.getText());
                                    } else {
                                        m.put("display", "");
                                    }
                                }
                            } else {
                                m.put("display", "");
                            }
                        }
                    }
                }
                fillBackSetList.add(ftb);
            }
        }

        // The three lists go to the view as model attributes.
        mav.addObject("outWriteFields", fieldList);
        mav.addObject("relation", relationList);
        mav.addObject("fillBackSet", fillBackSetList);
        return mav;
    }

    /**
     * 当回填字段及条件为两个不同子表字段的时候，只需要传递主表id和子表名,
     * 若取值范围的表为主表则传递1，其他字段名搭配子表将不要，
     * 若为子表则传过去子表名称.返回的字符串，用0表示从表，1表示主表
     * @return
     */
    private String conditionOnlyMasterFeild(FormFormulaBean formulaBean, FormBean fb, FormBean fromFormBean) {
        // The trailing space matters: String.split drops trailing empty strings, so "1," would
        // split into one element and callers reading index 1 would fail. "1, " splits into ["1","
        // "].
        String conditionOnlyMasterFeild = "1, ";
        String fromCondition = "1, ";
        if (formulaBean != null) {
            for(FormFormulaBean.FormulaBaseBean baseBean : formulaBean.getFormulaBeanList()){
                if (baseBean instanceof FormFormulaBean.FormulaDataFieldBean) {
                    String value = ((FormFormulaBean.FormulaDataFieldBean)baseBean).getValue();
                    if (value.indexOf("b") == 0 && value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) > -1) {
                        FormFieldBean ffb2 = fb.getFieldBeanByName(value.substring(value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) + 1));
                        if (!ffb2.isMasterField()) {
                            conditionOnlyMasterFeild = "0," + ffb2.getOwnerTableName();
                        }
                    }
                    if (value.indexOf("a") == 0 && value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) > -1) {
                        FormFieldBean ffb2 = fromFormBean.getFieldBeanByName(value.substring(value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) + 1));
                        if (!ffb2.isMasterField()) {
                            fromCondition = "0," + ffb2.getOwnerTableName();
                        }
                    }
                }
            }
        }
        return conditionOnlyMasterFeild + ";" + fromCondition;
    }

    /**
     * Builds the source and target field lists for a fill-back mapping between the editing form
     * and the form given by formId. A missing formId defaults to -1, and a form that isn't found
     * raises a localized BusinessException.
     */
    public ModelAndView triggerFillBack(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/design/triggerDesign/fillBackSet");
        long formid = ReqUtil.getLong(request, "formId", -1L);
        FormBean tofb = FormService.getForm(formid);
        if (tofb == null) {
            throw new BusinessException(ResourceUtil.getString("form.trigger.not.find.form"));
        }
        FormBean formfb = formManager.getEditingForm();
        mav.addObject("fromFormBean", formfb);
        mav.addObject("toFormBean", tofb);

        List<FormFieldBean> formFields = new ArrayList<FormFieldBean>();
        // Fields with these input types are left out of the selectable field lists. The relation
        // checks further down still look at them.
        String[] filters = new String[] { FormFieldComBean.FormFieldComEnum.HANDWRITE.getKey(), FormFieldComBean.FormFieldComEnum.MAP_LOCATE.getKey(), FormFieldComBean.FormFieldComEnum.MAP_PHOTO.getKey(),
                FormFieldComBean.FormFieldComEnum.LINE_NUMBER.getKey(), FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION.getKey() };
        Set<String> filterStr = new HashSet<String>(Arrays.asList(filters));

        //处理回填字段最前面为主表
        List<FormFieldBean> fields = formfb.getAllFieldBeans();
        String actionType = ReqUtil.getString(request, "actionType", "");
        StringBuilder backField = new StringBuilder();
        StringBuilder sub2MainRelationFrom = new StringBuilder();
        for (FormFieldBean ffb : fields) {
            // For fields without a form relation, display attributes go on a clone, not on the
            // form's own field bean.
            FormFieldBean fieldBean = (FormFieldBean)ffb.clone();
            if (!filterStr.contains(ffb.getInputType())) {
                if (fieldBean.getFormRelation()!=null) {//外部数据字段
                    fieldBean = fieldBean.findRealFieldBean();
                }

                // The field type is upper-cased before the enum lookup, and the enum's text
                // becomes the type label.
                fieldBean.putExtraAttr("showFieldType", Enums.FieldType.getEnumByKey(fieldBean.getFieldType().toUpperCase()).getText());
                fieldBean.putExtraAttr("showInputType",getShowInputType(fieldBean));
                formFields.add(fieldBean);
            }
            //双向填回
            if ("bilateralgo".equals(actionType) && ffb.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.RELATIONFORM) {
                FormRelation fr = ffb.getFormRelation();
                String toFieldName = fr.getToRelationAttr();
                FormFieldBean toField = tofb.getFieldBeanByName(toFieldName);
                if (tofb.getId().equals(fr.getToRelationObj()) && FormRelationEnums.ToRelationAttrType.form_relation_field.getKey() == fr.getToRelationAttrType()) {
                    // Every matching field is recorded unless the source is a master field and the
                    // target is a sub-table field. Names are appended with no separator, for
                    // example "field0001field0004".
                    if (!ffb.isMasterField() || toField == null || !toField.isSubField()) {
                        backField.append(ffb.getName());
                    }
                    //增加子表填回主表的数据
                    if (ffb.isSubField() && toField != null && toField.isMasterField()) {
                        sub2MainRelationFrom.append(ffb.getName());
                    }
                }
            }
        }
        mav.addObject("needBackField", backField.toString());
        mav.addObject("sub2MainRelationFrom", sub2MainRelationFrom.toString());
        // Process forms with a red template get an extra synthetic "flow form content" field. It
        // is owned by the master table and shown as an attachment of VARCHAR type, so it can be
        // chosen as a source.
        if(Enums.FormType.processesForm.getKey() == formfb.getFormType() && formfb.hasRedTemplete()){
            FormFieldBean formContent=new FormFieldBean();
            formContent.setName(FormulaEnums.SystemDataField.flowFormContent.getKey());
            formContent.setDisplay("[" + ResourceUtil.getString("form.system.field.flowcontent.label") +"]"+ ResourceUtil.getString("form.auth.field.content.lable"));//“流程表单正文”
            formContent.setOwnerTableName(formfb.getMasterTableBean().getTableName());
            formContent.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT.getKey());
            formContent.setFieldType(Enums.FieldType.VARCHAR.getKey());
            formContent.putExtraAttr("showFieldType", Enums.FieldType.VARCHAR.getText());
            formContent.putExtraAttr("showInputType",FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT.getText());
            formFields.add(formContent);
        }
        mav.addObject("fromFormFields", formFields);

        // The target form goes through the same filter and decoration, reusing the variables. The
        // relation checks below run for every target field, filtered or not.
        fields = tofb.getAllFieldBeans();
        formFields = new ArrayList<FormFieldBean>();
        StringBuilder sourceField = new StringBuilder();
        StringBuilder sub2MainRelationTo = new StringBuilder();
        for (FormFieldBean ffb : fields) {
            FormFieldBean fieldBean = (FormFieldBean)ffb.clone();
            if (!filterStr.contains(ffb.getInputType())) {
                if (fieldBean.getFormRelation() != null) {//外部数据字段
                    fieldBean = fieldBean.findRealFieldBean();
                }

                fieldBean.putExtraAttr("showFieldType", Enums.FieldType.getEnumByKey(fieldBean.getFieldType().toUpperCase()).getText());
                fieldBean.putExtraAttr("showInputType",getShowInputType(fieldBean));
                formFields.add(fieldBean);
            }

            if (ffb.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.RELATIONFORM) {
                FormRelation fr = ffb.getFormRelation();
                String toFieldName = fr.getToRelationAttr();
                FormFieldBean toField = formfb.getFieldBeanByName(toFieldName);
                // For process forms, only flow relations that point back at the editing form
                // count. The continue skips the field-relation branch, so sub2MainRelationTo stays
                // empty for process forms.
                if(formfb.getFormType() == Enums.FormType.processesForm.getKey()){
                    //审批类型流程
                    if(formfb.getId().equals(fr.getToRelationObj()) && FormRelationEnums.ToRelationAttrType.form_relation_flow.getKey() == fr.getToRelationAttrType()){
                        sourceField.append(ffb.getName());
                    }
                    continue;
                }

                if (formfb.getId().equals(fr.getToRelationObj()) && FormRelationEnums.ToRelationAttrType.form_relation_field.getKey() == fr.getToRelationAttrType()) {
                    sourceField.append(ffb.getName());
                    //增加主表填回子表的数据
                    if (ffb.isMasterField() && toField != null && toField.isSubField()) {
                        sub2MainRelationTo.append(ffb.getName());
                    }
                }
            }else if(ffb.getInputTypeEnum() == FormFieldComBean.FormFieldComEnum.EXTEND_DOCUMENT && formfb.getFormType() == Enums.FormType.processesForm.getKey()){
                sourceField.append(ffb.getName());
            }

        }
        // needSource is always true in this handler.
        mav.addObject("needSource", true);
        mav.addObject("needSourceField", sourceField.toString());
        mav.addObject("toFormFields", formFields);
        mav.addObject("sub2MainRelationTo", sub2MainRelationTo.toString());

        return mav;
    }

    /**
     * 设置点击新建链接触发的表单查询条件
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView setFillBackForm(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/design/triggerDesign/setFillBackForm");
        String isCanChange = request.getParameter("isCanChange")==null?"true":request.getParameter("isCanChange");
        mav.addObject("isCanChange", isCanChange);
        FormBean formBean = formManager.getEditingForm();
        // When no form is being edited, the view gets only isCanChange.
        if (formBean != null) {
            mav.addObject("formBean", formBean);
            String formId = request.getParameter("formId"); //引用表单ID
            // A non-numeric formId throws NumberFormatException. If no form is found, "ffrtable"
            // is still set, as an empty map.
            if(Strings.isNotBlank(formId)){
                Map<String,String> formObj = new HashMap<String,String>();
                FormBean fb = formCacheManager.getForm(Long.parseLong(formId)); 
                if(fb != null){
                    mav.addObject("relForm", fb);
                    formObj.put("relFormId",fb.getId()+"");
                    formObj.put("relFormName",fb.getFormName()+"");
                }
                request.setAttribute("ffrtable", formObj);
            }
        }
        return mav;
    }

    /**
     * 表单数据填回问题数据处理页面
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView fillBackDataFix(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/upgrade/formFillBackDataFix");
        
        return mav;
    }

    /**
     * 获取修复页面的表单列表
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView fillBackDataFixFormList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        return new ModelAndView("ctp/form/upgrade/formFillBackDataFixFormList");
    }

    /**
     * 展示修复的数据详情
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView showDataList(HttpServletRequest request, HttpServletResponse response)throws Exception{
        // The view gets no model data from this handler.
        ModelAndView mav = new ModelAndView("ctp/form/upgrade/showDataList");
        Long formId = ReqUtil.getLong(request, "formId");
        formManager.getForm(formId);
        return mav;
    }

    /**
     * Linkage design page: "type" defaults to 3, and the action list holds only the actions
     * offered for linkage triggers on this form type.
     */
    public ModelAndView linkage(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/design/triggerDesign/linkageDesign");
        mav.addObject("type", ReqUtil.getInt(request, "type", 3));
        FormBean fb = formManager.getEditingForm();
        List<FormTriggerActionDesignInterface> actionList = FormTriggerUtil.getTriggerActionDesign4TriggerType(Enums.FormType.getEnumByKey(fb.getFormType()), FormTriggerBean.TriggerType.LinkageSet, true);
        mav.addObject("formBean", fb);
        mav.addObject("actionList", actionList);
        return mav;
    }

    /**
     * Automatic-update design page: "type" defaults to 4, and the actions are limited to
     * auto-update triggers for the form's type.
     */
    public ModelAndView automatic(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/design/triggerDesign/automaticDesign");
        FormBean fb = formManager.getEditingForm();
        List<FormTriggerActionDesignInterface> list = FormTriggerUtil.getTriggerActionDesign4TriggerType(Enums.FormType.getEnumByKey(fb.getFormType()), FormTriggerBean.TriggerType.autoUpdateSet, true);
        mav.addObject("actionList", list);
        mav.addObject("type", ReqUtil.getInt(request, "type", 4));
        mav.addObject("formBean", fb);
        return mav;
    }

    /**
     * Lists the editing form's fields that can be updated by an auto-update action. The list
     * depends on actionType, and for "billOuter" also on the repeat-row locating fields.
     */
    public ModelAndView automaticUpdateSet(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/form/design/triggerDesign/automaticUpdateSet");
        String actionType = request.getParameter("actionType");
        //处理更新最前面为主表
        FormBean formfb = formManager.getEditingForm();
        mav.addObject("formBean", formfb);

        List<FormFieldBean> formFields = new ArrayList<FormFieldBean>();
        // Here only line-number fields are filtered out, a shorter list than in triggerFillBack.
        String[] filters = new String[] {  FormFieldComBean.FormFieldComEnum.LINE_NUMBER.getKey() };
        Set<String> filterStr = new HashSet<String>(Arrays.asList(filters));

        List<FormFieldBean> fields = formfb.getAllFieldBeans();
        for (FormFieldBean ffb : fields) {
            FormFieldBean fieldBean = (FormFieldBean)ffb.clone();
            if (!filterStr.contains(ffb.getInputType())) {
                if (fieldBean.getFormRelation() != null) {//外部数据字段
                    fieldBean = fieldBean.findRealFieldBean();
                }
                fieldBean.putExtraAttr("showFieldType", Enums.FieldType.getEnumByKey(fieldBean.getFieldType().toUpperCase()).getText());
                fieldBean.putExtraAttr("showInputType",getShowInputType(fieldBean));
                //过滤手写批注字段，无法添加明细
                if("autoInsert".equals(actionType) && !ffb.getInputType().equals(FormFieldComBean.FormFieldComEnum.HANDWRITE.getKey()) && !ffb.isCalcField()){
                    formFields.add(fieldBean);
                    continue;
                }
                // Otherwise only non-calculated fields whose type is neither VARCHAR nor LONGTEXT
                // are offered.
                if(!ffb.isCalcField() && !ffb.getFieldType().equals(Enums.FieldType.VARCHAR.getKey()) && !ffb.getFieldType().equals(Enums.FieldType.LONGTEXT.getKey())){
                    formFields.add(fieldBean);
                }
            }
        }
        String repeatRowLoactionKey = request.getParameter("repeatRowLoactionKey");
        String repeatRowLoactionValue = request.getParameter("repeatRowLoactionValue");
        HashSet<String> sets = new HashSet<String>();
        // Removals go to a copy so formFields can be iterated without a
        // ConcurrentModificationException.
        List<FormFieldBean> updateFields = new ArrayList<FormFieldBean>(formFields);
        // For "billOuter", the key is a comma list of "table.field" entries, and each entry must
        // contain a dot. For "formson_1.field0005,formson_1.field0006", sets is {formson_1};
        // field0005, field0006 and sub-table fields of other tables are removed, and master fields
        // stay.
        if("billOuter".equals(actionType)){
            if(!Strings.isBlank(repeatRowLoactionKey)){
                List<String> fieldNames = new ArrayList<String>();
                for (String str : repeatRowLoactionKey.split(",")){
                    sets.add(str.split("\\.")[0]);
                    fieldNames.add(str.split("\\.")[1]);
                }
                // 只保留第一个定位字段所在子表的明细字段，并去掉定位字段本身
                String subTableName = repeatRowLoactionKey.split(",")[0].split("\\.")[0];
                for(FormFieldBean fieldBean : formFields){
                    if(fieldBean.isSubField() && !fieldBean.getOwnerTableName().equals(subTableName)){
                        updateFields.remove(fieldBean);
                    }
                    if(fieldNames.contains(fieldBean.getName())){
                        updateFields.remove(fieldBean);
                    }
                }
            }else{
                // With no locating fields, every sub-table field is removed, leaving only master
                // fields.
                for(FormFieldBean fieldBean : formFields){
                    if(fieldBean.isSubField()){
                        updateFields.remove(fieldBean);
                    }
                }
            }
        }
        mav.addObject("repeatRowLoactionValue",repeatRowLoactionValue);
        // The view gets the set of table names under this key, not the raw key string.
        mav.addObject("repeatRowLoactionKey", sets);
        mav.addObject("formFields", updateFields);
        mav.addObject("actionType", actionType);
        return mav;
    }

    /**
     * Label for a field's input type. Member, department and post fields whose external type
     * matches an Interconnect ordinal get special selection labels; department fields have one
     * label for Interconnect1 and another for Interconnect2.
     */
    private String getShowInputType(FormFieldBean fieldBean){
        String finalInputType = fieldBean.getFinalInputType(true);
        if(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey().equals(finalInputType)){
            if(fieldBean.getExternalType().intValue() == OrgConstants.ExternalType.Interconnect1.ordinal()){
                return ResourceUtil.getString("vjoin.form.input.extend.selectJoinMember.label");
            }
        }else if(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(finalInputType)){
            if(fieldBean.getExternalType().intValue() == OrgConstants.ExternalType.Interconnect1.ordinal()){
                return ResourceUtil.getString("vjoin.form.input.extend.selectJoinOrganization.label");
            }else if(fieldBean.getExternalType().intValue() == OrgConstants.ExternalType.Interconnect2.ordinal()){
                return ResourceUtil.getString("vjoin.form.input.extend.selectJoinAccount.label");
            }
        }else if(FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey().equals(finalInputType)){
            if(fieldBean.getExternalType().intValue() == OrgConstants.ExternalType.Interconnect1.ordinal()){
                return ResourceUtil.getString("vjoin.form.input.extend.selectJoinPost.label");
            }
        }
        // The fallback uses the raw input type, not the final input type used in the checks above.
        return FormFieldComBean.FormFieldComEnum.getEnumByKey(fieldBean.getInputType()).getText();
    }

    /**
     * formManager and formTriggerDesignManager have getters and setters; the other three
     * collaborators have setters only.
     */
    public FormManager getFormManager() {
        return formManager;
    }

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    public FormTriggerDesignManager getFormTriggerDesignManager() {
        return formTriggerDesignManager;
    }

    public void setFormTriggerDesignManager(FormTriggerDesignManager formTriggerDesignManager) {
        this.formTriggerDesignManager = formTriggerDesignManager;
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    public void setMobileMessageManager(MobileMessageManager mobileMessageManager) {
        this.mobileMessageManager = mobileMessageManager;
    }

    public void setFormSectionManager(FormSectionManager formSectionManager) {
        this.formSectionManager = formSectionManager;
    }
}
