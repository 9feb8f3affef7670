package com.rentedex.ctp.workflow.designer.controller;

import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.workflow.designer.WorkFlowBaseController;
import com.rentedex.ctp.workflow.event.WorkflowEventManager;
import com.rentedex.ctp.workflow.manager.CaseManager;
import com.rentedex.ctp.workflow.util.FormFieldDisplayUtil;
import com.rentedex.ctp.workflow.util.Strings;
import com.rentedex.v3x.worktimeset.manager.WorkTimeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.springframework.web.servlet.ModelAndView;

/**
 * Serves the workflow designer pages that set an extended org field (member, account, department,
 * post, level) from other fields of the same form, plus a few static pages.
 */
public class WorkFlowDesignerController extends WorkFlowBaseController {
    private FormManager formManager;
    private FormCacheManager formCacheManager;
    private CaseManager caseManager;
    private WorkTimeManager workTimeManager;

    /**
     * Builds the picker for a multi-value extended field. It offers fields in the same table whose
     * type is the matching single-value type or the same multi-value type.
     */
    public ModelAndView formulaExtendMulti(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/formulaextend_multi");
        String type = "";
        String typeText = "";
        boolean isCanSetByExtend = true;

        // The form being edited takes precedence; only when there is none is the form looked up in
        // the cache by the "formApp" parameter, which defaults to -1 when absent.
        FormBean formBean = formManager.getEditingForm() == null ? this.formCacheManager.getForm(ReqUtil.getLong(request, "formApp", -1L)) : this.formManager.getEditingForm();
        String fieldName = ReqUtil.getString(request, "fieldName");
        FormFieldBean currentFieldBean = null;
        List<FormFieldBean> formFieldList = null;
        List<String[]> thisFormList = new ArrayList();
        // With no resolvable form or a blank field name, the view gets no model attributes at all,
        // not even isCanSetByExtend.
        if (formBean != null && Strings.isNotBlank(fieldName)) {
            currentFieldBean = formBean.getFieldBeanByName(fieldName);
            formFieldList = formBean.getAllFieldBeans();
            if (currentFieldBean != null) {
                FormFieldComEnum realType = FormFieldDisplayUtil.getRealType(currentFieldBean, formBean);
                if (realType != null) {
                    type = realType.getKey();
                    typeText = realType.getText();
                }

                String ownerTableName = currentFieldBean.getOwnerTableName();
                // single-value counterpart of the multi-value field type
                FormFieldComBean.FormFieldComEnum needType = null;
                // Any type without a single-value counterpart falls to default and marks the field
                // as not settable by extension.
                switch (realType) {
                    case EXTEND_MULTI_MEMBER:
                        needType = FormFieldComEnum.EXTEND_MEMBER;
                        break;
                    case EXTEND_MULTI_ACCOUNT:
                        needType = FormFieldComEnum.EXTEND_ACCOUNT;
                        break;
                    case EXTEND_MULTI_DEPARTMENT:
                        needType = FormFieldComEnum.EXTEND_DEPARTMENT;
                        break;
                    case EXTEND_MULTI_POST:
                        needType = FormFieldComEnum.EXTEND_POST;
                        break;
                    case EXTEND_MULTI_LEVEL:
                        needType = FormFieldComEnum.EXTEND_LEVEL;
                        break;
                    default:
                        isCanSetByExtend = false;
                }

                if (isCanSetByExtend) {
                    List<FormFieldBean> sameTypeFieldList = new ArrayList();

                    for(FormFieldBean field : formFieldList) {
                        // The field being configured is left out by name, so it can never be
                        // offered as its own source.
                        if (!field.getName().equals(currentFieldBean.getName())) {
                            FormFieldComEnum tempRealType = FormFieldDisplayUtil.getRealType(field, formBean);
                            // A multi-value field may take its value from fields of its
                            // single-value counterpart or of the same multi-value type. For
                            // example, an EXTEND_MULTI_MEMBER field lists both EXTEND_MEMBER and
                            // EXTEND_MULTI_MEMBER fields.
                            if (ownerTableName.equals(field.getOwnerTableName()) && (tempRealType.equals(needType) || tempRealType.equals(realType))) {
                                sameTypeFieldList.add(field);
                            }
                        }
                    }

                    // fieldList and fieldListJSON are built from the same filtered list, so both
                    // hold the same fields.
                    thisFormList = FormFieldDisplayUtil.getDisplayFormField(sameTypeFieldList, formBean);
                    mav.addObject("fieldList", thisFormList);
                    mav.addObject("fieldListJSON", FormFieldDisplayUtil.formFieldBeanListToJSON(sameTypeFieldList));
                    mav.addObject("formField", currentFieldBean);
                    mav.addObject("type", type);
                    mav.addObject("typeText", typeText);
                    mav.addObject("fieldName", fieldName);
                }

                // Added whenever the field is found, so the page can tell "not an extended type"
                // apart from "no candidate fields". The list and type attributes exist only when
                // this is true.
                mav.addObject("isCanSetByExtend", isCanSetByExtend);
            }
        }

        return mav;
    }

    /**
     * Builds the picker for a single-value extended field. It offers fields in the same table
     * whose type is the matching multi-value type.
     */
    public ModelAndView inFunc(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/in_func");
        String type = "";
        String typeText = "";
        boolean isCanSetByExtend = true;

        FormBean formBean = this.formManager.getEditingForm() == null ? this.formCacheManager.getForm(ReqUtil.getLong(request, "formApp", -1L)) : this.formManager.getEditingForm();
        String fieldName = ReqUtil.getString(request, "fieldName");
        FormFieldBean currentFieldBean = null;
        List<FormFieldBean> formFieldList = null;
        List<String[]> thisFormList = new ArrayList();
        if (formBean != null && Strings.isNotBlank(fieldName)) {
            currentFieldBean = formBean.getFieldBeanByName(fieldName);
            formFieldList = formBean.getAllFieldBeans();
            if (currentFieldBean != null) {
                FormFieldComEnum realType = FormFieldDisplayUtil.getRealType(currentFieldBean, formBean);
                if (realType != null) {
                    type = realType.getKey();
                    typeText = realType.getText();
                }

                String ownerTableName = currentFieldBean.getOwnerTableName();
                // multi-value counterpart of the single-value field type
                FormFieldComEnum needType = null;
                // Any type without a multi-value counterpart falls to default and marks the field
                // as not settable by extension.
                switch (realType) {
                    case EXTEND_MEMBER:
                        needType = FormFieldComEnum.EXTEND_MULTI_MEMBER;
                        break;
                    case EXTEND_ACCOUNT:
                        needType = FormFieldComEnum.EXTEND_MULTI_ACCOUNT;
                        break;
                    case EXTEND_DEPARTMENT:
                        needType = FormFieldComEnum.EXTEND_MULTI_DEPARTMENT;
                        break;
                    case EXTEND_POST:
                        needType = FormFieldComEnum.EXTEND_MULTI_POST;
                        break;
                    case EXTEND_LEVEL:
                        needType = FormFieldComEnum.EXTEND_MULTI_LEVEL;
                        break;
                    default:
                        isCanSetByExtend = false;
                }

                if (isCanSetByExtend) {
                    List<FormFieldBean> sameTypeFieldList = new ArrayList();

                    for(FormFieldBean field : formFieldList) {
                        if (!field.getName().equals(currentFieldBean.getName())) {
                            FormFieldComEnum tempRealType = FormFieldDisplayUtil.getRealType(field, formBean);
                            // Unlike formulaExtendMulti, only the multi-value counterpart
                            // qualifies here. An EXTEND_MEMBER field lists only
                            // EXTEND_MULTI_MEMBER fields, not other EXTEND_MEMBER fields.
                            if (ownerTableName.equals(field.getOwnerTableName()) && tempRealType.equals(needType)) {
                                sameTypeFieldList.add(field);
                            }
                        }
                    }

                    thisFormList = FormFieldDisplayUtil.getDisplayFormField(sameTypeFieldList, formBean);
                    mav.addObject("fieldList", thisFormList);
                    mav.addObject("fieldListJSON", FormFieldDisplayUtil.formFieldBeanListToJSON(sameTypeFieldList));
                    mav.addObject("formField", currentFieldBean);
                    mav.addObject("type", type);
                    mav.addObject("typeText", typeText);
                    mav.addObject("fieldName", fieldName);
                }

                mav.addObject("isCanSetByExtend", isCanSetByExtend);
            }
        }

        return mav;
    }

    public ModelAndView showWorkFlowMatchResultPage(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/showWorkFlowMatchResultPage");
        return mav;
    }

    public ModelAndView showWorkFlowMultiPeopleSelectPage(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/showWorkFlowMultiPeopleSelectPage");
        return mav;
    }

    public ModelAndView advancedSetting(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowEventAdvancedSetting");
        // Supplies the event manager label map the advanced-setting page shows.
        Map<String, String> map = WorkflowEventManager.getWfEventManagerLabelMap();
        mav.addObject("eventManagerLabelMap", map);
        return mav;
    }

    public ModelAndView superNodeActionConfigTestPage(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/superNodeActionConfigTestPage");
        return mav;
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    public void setCaseManager(CaseManager caseManager) {
        this.caseManager = caseManager;
    }

    public WorkTimeManager getWorkTimeManager() {
        return this.workTimeManager;
    }

    public void setWorkTimeManager(WorkTimeManager workTimeManager) {
        this.workTimeManager = workTimeManager;
    }
}
