package com.rentedex.ctp.workflow.designer.controller;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.workflow.designer.WorkFlowBaseController;
import com.rentedex.ctp.workflow.designer.manager.WorkFlowDesignerManager;
import com.rentedex.ctp.workflow.manager.WorkFlowAppExtendInvokeManager;
import com.rentedex.ctp.workflow.util.FormFieldDisplayUtil;
import com.rentedex.ctp.workflow.util.Strings;
import com.rentedex.ctp.workflow.util.functions.UserDefinedFunctionUtil;
import com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.springframework.web.servlet.ModelAndView;

/**
 * Renders the branch-condition pages of the workflow designer. Each handler reads request
 * parameters and returns a view name together with the model values that page reads.
 */
public class WorkFlowDesignerController extends WorkFlowBaseController {
    private WorkFlowDesignerManager workFlowDesignerManager = null;
    private FormManager formManager;
    private EnumManager enumManagerNew = null;

    /**
     * Main branch setting page. The tab shown depends on the app name and subAppName.
     */
    public ModelAndView showWorkflowBranchSettingPage(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String appName = request.getParameter("appName");
        String linkId = request.getParameter("linkId");
        String isNew = request.getParameter("isNew");
        String subAppName = request.getParameter("subAppName");
        String urlParams = request.getParameter("urlParams");
        String conditionBase = request.getParameter("conditionBase");
        Long formApp = ReqUtil.getLong(request, "formApp", -1L);
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowAutoBranchSetting");
        FormBean currentEditFormBean = formManager.getEditingForm();
        // The form being edited is reused only when its id matches formApp. Otherwise it is loaded
        // by id, and a missing formApp looks up -1.
        if (currentEditFormBean == null || !currentEditFormBean.getId().equals(formApp)) {
            currentEditFormBean = FormService.getForm(formApp);
        }
        if (ApplicationCategoryEnum.form.name().equals(appName)) {
            mav.addObject("formApp", formApp.toString());
        } else if (ApplicationCategoryEnum.edoc.name().equals(appName) || "signReport".equals(appName)
                || "recEdoc".equals(appName) || "sendEdoc".equals(appName) || "info".equals(appName)) {
            String wendanId = ReqUtil.getString(request, "wendanId", "-1");
            // A blank wendanId, the default "-1", or "1" all fall back to the fixed id below. The
            // same value is exposed as both formApp and wendanId, so the page reads the edoc form
            // id the same way it reads a form id.
            if (wendanId == null || "".equals(wendanId) || "-1".equals(wendanId) || "1".equals(wendanId)) {
                wendanId = "-9041135842916547046";
            }
            mav.addObject("formApp", wendanId);
            mav.addObject("wendanId", wendanId);
        }
        mav.addObject("appName", appName);
        mav.addObject("linkId", linkId);
        mav.addObject("isNew", isNew);
        mav.addObject("conditionBase", conditionBase);
        boolean isShowBranchTab = true;
        // The literal texts "null" and "undefined" count as no subAppName. The manager decides
        // first, but the tab is still hidden when its name or URL is blank.
        if (Strings.isNotBlank(subAppName) && !"null".equals(subAppName.trim())
                && !"undefined".equals(subAppName.trim())) {
            isShowBranchTab = workFlowDesignerManager.isShowBranchTab(appName.trim(), subAppName.trim());
            String branchTabName = workFlowDesignerManager.getBranchTabName(appName.trim(), subAppName.trim());
            String branchTabUrl = workFlowDesignerManager.getBranchTabUrl(appName.trim(), subAppName.trim(), urlParams);
            if (Strings.isBlank(branchTabName) || Strings.isBlank(branchTabUrl)) {
                isShowBranchTab = false;
            }
            mav.addObject("branchTabName", branchTabName);
            mav.addObject("branchTabUrl", branchTabUrl);
        } else if (ApplicationCategoryEnum.collaboration.name().equals(appName)) {
            isShowBranchTab = false;
        } else if (ApplicationCategoryEnum.info.name().equals(appName)) {
            // Reached only when subAppName failed the check above. This runs the same lookup as
            // that branch, on the trimmed values.
            isShowBranchTab = workFlowDesignerManager.isShowBranchTab(appName.trim(), subAppName.trim());
            String branchTabName = workFlowDesignerManager.getBranchTabName(appName.trim(), subAppName.trim());
            String branchTabUrl = workFlowDesignerManager.getBranchTabUrl(appName.trim(), subAppName.trim(), urlParams);
            if (Strings.isBlank(branchTabName) || Strings.isBlank(branchTabUrl)) {
                isShowBranchTab = false;
            }
            mav.addObject("branchTabName", branchTabName);
            mav.addObject("branchTabUrl", branchTabUrl);
        }
        mav.addObject("isShowBranchTab", isShowBranchTab);
        return mav;
    }

    public ModelAndView showWorkflowOrgBranchSettingPage(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowOrgBranchSetting");
        String conditionBase = request.getParameter("conditionBase");
        boolean isGroup = workFlowDesignerManager.isGroupVersion("sys_isGroupVer");
        // The post label key gets the suffix from Functions.suffix() appended before lookup.
        String levelName = ResourceUtil.getString(new StringBuilder("org.post.label").append(Functions.suffix())
                .toString());
        String appName = request.getParameter("appName");
        mav.addObject("appName", appName);
        mav.addObject("isGroup", isGroup);
        mav.addObject("levelName", levelName);
        mav.addObject("conditionBase", conditionBase);
        return mav;
    }

    public ModelAndView showWorkflowFormBranchSettingPage(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowFormBranchSetting");
        String formApp = request.getParameter("formApp");
        FormBean formBean = workFlowDesignerManager.getCurrentEditingForm(formApp);
        // isA6 is true only for the a6, a6s and a6u8 editions.
        boolean isA6 = false;
        ProductEditionEnum edition = ProductEditionEnum.getCurrentProductEditionEnum();
        if (ProductEditionEnum.a6.equals(edition) || ProductEditionEnum.a6s.equals(edition)
                || ProductEditionEnum.a6u8.equals(edition)) {
            isA6 = true;
        }
        mav.addObject("isA6", isA6);
        mav.addObject("hasUserDefinedFunction", UserDefinedFunctionUtil.hasFunction());
        List<String[]> fieldList = null;
        List<FormFieldBean> fieldBeanList = new ArrayList<>();
        if (formBean != null) {
            List<FormTableBean> tableList = formBean.getTableList();
            // Only non-main tables are numbered, starting at 1 in table order; main-table fields
            // get an empty flag. For tables main, sub, sub the flags are "", "1" and "2".
            int index = 1;
            for (FormTableBean tempFormTableBean : tableList) {
                List<FormFieldBean> temp = tempFormTableBean.getFields();
                String flag = "";
                if (!tempFormTableBean.isMainTable()) {
                    flag = String.valueOf(index);
                    index++;
                }
                if (temp != null && !temp.isEmpty()) {
                    for (FormFieldBean tempf : temp) {
                        // The flag is set on the field beans returned by the form itself, not on
                        // copies made here.
                        tempf.putExtraAttr("NotMasterTableFlag", flag);
                    }
                    fieldBeanList.addAll(temp);
                }
            }
        }
        // fieldList stays null when no form is found, while fieldJSON is still "[]".
        if (formBean != null) {
            fieldList = FormFieldDisplayUtil.getDisplayFormField(fieldBeanList, formBean);
        }
        // With no form the list is empty. A null or blank JSON result becomes "[]", so the page
        // always receives an array literal.
        String fieldJSON = FormFieldDisplayUtil.formFieldBeanListToJSON(fieldBeanList);
        if (fieldJSON == null || "".equals(fieldJSON.trim())) {
            fieldJSON = "[]";
        }
        String appName = request.getParameter("appName");
        mav.addObject("appName", appName);
        mav.addObject("formBean", formBean);
        mav.addObject("fieldJSON", fieldJSON);
        mav.addObject("fieldList", fieldList);
        return mav;
    }

    public ModelAndView showWorkflowEdocBranchSettingPage(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String appName = request.getParameter("appName");
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowEdocBranchSetting");
        long wendanId = ReqUtil.getLong(request, "wendanId");
        List<FormFieldBean> fieldList = null;
        WorkFlowAppExtendManager validateManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);
        if (validateManager != null) {
            // Without an extension manager for appName, the page gets an empty field list rather
            // than null.
            fieldList = validateManager.getElementById(wendanId);
        } else {
            fieldList = new ArrayList<>();
        }
        mav.addObject("fieldList", fieldList);
        if (fieldList != null && fieldList.size() > 0) {
            for (FormFieldBean field : fieldList) {
                // Fields without a display name are shown by their name.
                if (field != null && field.getDisplay() == null) {
                    field.setDisplay(field.getName());
                }
            }
        }
        String fieldJSON = FormFieldDisplayUtil.formFieldBeanListToJSON(fieldList);
        if (fieldJSON == null || "".equals(fieldJSON.trim())) {
            fieldJSON = "[]";
        }
        mav.addObject("fieldJSON", fieldJSON);
        mav.addObject("appName", appName);
        return mav;
    }

    /**
     * Lists an enum's enabled first-level items for an edoc branch condition, with labels
     * translated where flagged.
     */
    public ModelAndView showWorkflowEdocBranchEnumPage(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowEdocBranchEnum");
        long enumId = ReqUtil.getLong(request, "enumId");
        CtpEnum elementEnum = enumManagerNew.getEnum(enumId);
        if (elementEnum != null) {
            String enumLabel = elementEnum.getDescription();
            // The description is used as a resource key only when i18n is 1. Otherwise it is shown
            // as stored.
            if (elementEnum.getI18n() != null && elementEnum.getI18n().intValue() == 1) {
                enumLabel = ResourceUtil.getString(enumLabel);
            }
            mav.addObject("enum", elementEnum);
            mav.addObject("enumLabel", enumLabel);
            List<CtpEnumItem> elementCtpEnumItemList = enumManagerNew.getFirstLevelItemsByEmumId(enumId);
            List<CtpEnumItem> realShowItemList = null;
            if (elementCtpEnumItemList != null && elementCtpEnumItemList.size() > 0) {
                realShowItemList = new ArrayList<>(elementCtpEnumItemList.size());
                for (CtpEnumItem item : elementCtpEnumItemList) {
                    // Only items whose state is 1 are kept, in their original order. When the enum
                    // has no first-level items, enumItemList is null. When the enum itself is not
                    // found, neither enum nor enumItemList is set.
                    if (item != null && item.getState() != null && item.getState().intValue() == 1) {
                        String label = item.getShowvalue();
                        String newLabel = label;
                        if (item.getI18n() != null && item.getI18n().intValue() == 1) {
                            newLabel = ResourceUtil.getString(newLabel);
                        }
                        // The stored showvalue is kept when the translation is null or blank.
                        if (newLabel != null && !"".equals(newLabel.trim())) {
                            item.setShowvalue(newLabel);
                        }
                        realShowItemList.add(item);
                    }
                }
            }
            mav.addObject("enumItemList", realShowItemList);
        }
        return mav;
    }

    /**
     * Org selection page. It maps the org type name to a numeric code and a label key.
     */
    public ModelAndView listOrg(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mv = new ModelAndView("ctp/workflow/workflowOrgBranchSelectOrg");
        String orgValue = request.getParameter("orgType");
        String addBracket = request.getParameter("addBracket");
        String isFormData = request.getParameter("isFormData");
        String messageKey = "";
        String suffix = "";
        // orgType codes run from 1 to 9 in the order below. An unknown orgValue keeps 1 with an
        // empty message key.
        int orgType = 1;
        if ("Department".equals(orgValue)) {
            messageKey = "org.department.label";
        } else if ("Team".equals(orgValue)) {
            messageKey = "org.team.label";
            orgType = 2;
        } else if ("Post".equals(orgValue)) {
            messageKey = "org.post.label";
            orgType = 3;
        } else if ("Level".equals(orgValue)) {
            // suffix is always empty in this method, so these keys are used unchanged.
            messageKey = new StringBuilder("org.level.label").append(suffix).toString();
            orgType = 4;
        } else if (OrgConstants.RelationshipType.Member_Post.equals(orgValue)) {
            messageKey = "org.secondPost.label";
            orgType = 5;
        } else if ("Member".equals(orgValue)) {
            messageKey = "org.member.label";
            orgType = 6;
        } else if ("Account".equals(orgValue)) {
            messageKey = "org.account.label";
            orgType = 7;
        } else if ("Role".equals(orgValue)) {
            messageKey = "org.role.label";
            orgType = 8;
        } else if ("LoginAccount".equals(orgValue)) {
            messageKey = "workflow.branchGroup.1.3";
            orgType = 9;
        }
        String belongLevlLabel = new StringBuilder("org.mamber_form.belongLevl.label").append(suffix).toString();
        String concurrentLevlLabel = new StringBuilder("org.mamber_form.concurrentLevl.label").append(suffix).toString();
        mv.addObject("messageKey", ResourceUtil.getString(messageKey));
        mv.addObject("belongLevlLabel", ResourceUtil.getString(belongLevlLabel));
        mv.addObject("concurrentLevlLabel", ResourceUtil.getString(concurrentLevlLabel));
        mv.addObject("org", orgValue);
        mv.addObject("orgType", orgType);
        mv.addObject("addBracket", addBracket);
        mv.addObject("isFormData", isFormData);
        boolean isGroup = workFlowDesignerManager.isGroupVersion("sys_isGroupVer");
        mv.addObject("isGroup", isGroup);
        return mv;
    }

    public ModelAndView showWorkflowBranchMoreOption(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String readonly = request.getParameter("readonly");
        String linkId = request.getParameter("linkId");
        String branchDescLabel = "workflow.branch.desc";
        // A null readonly or "true" keeps "workflow.branch.desc". Any other value appends
        // ".label", so "false" gives "workflow.branch.desc.label".
        if (readonly != null && !"true".equals(readonly.trim())) {
            branchDescLabel = new StringBuilder(String.valueOf(branchDescLabel)).append(".label").toString();
        }
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowBranchMoreOption");
        mav.addObject("readonly", readonly);
        mav.addObject("linkId", linkId);
        mav.addObject("branchDescTitle", ResourceUtil.getString(branchDescLabel));
        return mav;
    }

    public ModelAndView showWorkflowFormBranchExistSlave(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowFormBranchExistSlave");
        String formApp = request.getParameter("formApp");
        String formsonId = request.getParameter("formsonId");
        String formShortName = request.getParameter("formShortName");
        FormBean formBean = formManager.getEditingForm();
        // Unlike the branch setting page, any form being edited is used whatever its id. formApp
        // is parsed only when none is being edited, and a missing or non-numeric value throws
        // NumberFormatException.
        if (formBean == null) {
            formBean = FormService.getForm(Long.parseLong(formApp));
        }
        List<String[]> slaveFieldList = null;
        List<FormFieldBean> tempList = new ArrayList<>(0);
        if (formsonId != null && formBean != null) {
            List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
            if (fieldList != null && fieldList.size() > 0) {
                for (FormFieldBean field : fieldList) {
                    // formsonId is compared with the lower-cased owner table name, so only a
                    // lower-case formsonId can match.
                    if (field != null && formsonId.equals(field.getOwnerTableName().toLowerCase())) {
                        tempList.add(field);
                    }
                }
                // slaveFieldList stays null when formsonId or the form is missing or the form has
                // no fields. tempList then stays empty and the JSON becomes "[]".
                slaveFieldList = FormFieldDisplayUtil.getDisplayFormField(tempList, formBean);
            }
        }
        String appName = request.getParameter("appName");
        mav.addObject("appName", appName);
        mav.addObject("formBean", formBean);
        mav.addObject("fieldList", slaveFieldList);
        String fieldJSON = FormFieldDisplayUtil.formFieldBeanListToJSON(tempList);
        if (fieldJSON == null || "".equals(fieldJSON.trim())) {
            fieldJSON = "[]";
        }
        mav.addObject("formBean", formBean);
        mav.addObject("fieldJSON", fieldJSON);
        mav.addObject("formApp", formApp);
        mav.addObject("formsonId", formsonId);
        mav.addObject("formShortName", formShortName);
        return mav;
    }

    /**
     * Lists the date or datetime fields of the main table, or of one sub-table, for date
     * calculation.
     */
    public ModelAndView dateOrDatetimeCal(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/wfDateOrDateTimeCal");
        Long formApp = ReqUtil.getLong(request, "formApp", -1L);
        String formsonId = ReqUtil.getString(request, "formsonId", "");
        String formShortName = ReqUtil.getString(request, "formShortName", "");
        String type = ReqUtil.getString(request, "type", "");
        FormBean formBean = formManager.getEditingForm();
        if (formBean == null) {
            formBean = FormService.getForm(formApp);
        }
        List<FormFieldBean> slaveFieldList = null;
        List<String[]> slaveFieldDisplayList = null;
        if (formBean != null) {
            // A blank formsonId selects main-table fields. Otherwise only fields whose owner table
            // name equals formsonId exactly are kept, and this match is case-sensitive.
            boolean isMain = formsonId == null || "".equals(formsonId.trim());
            String ownerTableName = formsonId;
            List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
            slaveFieldList = new ArrayList<>();
            if (fieldList != null && fieldList.size() > 0) {
                // "date" accepts both date and datetime fields, while "datetime" accepts only
                // datetime fields. type defaults to "", so any other value leaves the list empty
                // without a NullPointerException.
                if (type.equals("date")) {
                    for (FormFieldBean field : fieldList) {
                        FormFieldComBean.FormFieldComEnum fieldRealType = FormFieldDisplayUtil.getRealType(field,
                                formBean);
                        if (!FormFieldComBean.FormFieldComEnum.EXTEND_DATE.equals(fieldRealType)
                                && !FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.equals(fieldRealType)) {
                            continue;
                        }
                        if (isMain && field.isMasterField()) {
                            slaveFieldList.add(field);
                            continue;
                        }
                        if (field.getOwnerTableName().equals(ownerTableName)) {
                            slaveFieldList.add(field);
                        }
                    }
                } else if (type.equals("datetime")) {
                    for (FormFieldBean field : fieldList) {
                        FormFieldComBean.FormFieldComEnum fieldRealType = FormFieldDisplayUtil.getRealType(field,
                                formBean);
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.equals(fieldRealType)) {
                            if (isMain && field.isMasterField()) {
                                slaveFieldList.add(field);
                                continue;
                            }
                            if (field.getOwnerTableName().equals(ownerTableName)) {
                                slaveFieldList.add(field);
                            }
                        }
                    }
                }
            }
            // The display list is built even when no field matched. It is null only when no form
            // was found.
            slaveFieldDisplayList = FormFieldDisplayUtil.getDisplayFormField(slaveFieldList, formBean);
        }
        String appName = request.getParameter("appName");
        mav.addObject("appName", appName);
        mav.addObject("formBean", formBean);
        mav.addObject("fieldList", slaveFieldDisplayList);
        String fieldJSON = FormFieldDisplayUtil.formFieldBeanListToJSON(slaveFieldList);
        if (fieldJSON == null || "".equals(fieldJSON.trim())) {
            fieldJSON = "[]";
        }
        mav.addObject("formBean", formBean);
        mav.addObject("fieldJSON", fieldJSON);
        mav.addObject("formApp", formApp);
        mav.addObject("formsonId", formsonId);
        mav.addObject("formShortName", formShortName);
        return mav;
    }

}
