/*
 * Blocks edits and deletions of form fields and forms that workflow dynamic-form matching still
 * uses. It reads the dynamic-form configs in which the form is either the base form or the current
 * form, and parses each config's JSON item list. From the item keys it works out which field on
 * this form is bound. For a base form it also scans the workflow XML of the current form's system
 * templates. Field checks report the first binding they find: in field maintenance as a tips
 * entry, and on save as a popup message.
 */
package com.rentedex.ctp.workflow.dynamicform.manager;

import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.modules.engin.design.CAP4FormOperationBaseManager;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.cap4.form.vo.ResultInfoVO;
import com.rentedex.ctp.cap.api.bean.CAPFormBean;
import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.dynamicform.capAdapter.CapFormAdapter;
import com.rentedex.ctp.workflow.dynamicform.dao.WFDynamicFormDao;
import com.rentedex.ctp.workflow.dynamicform.po.WFDynamicFormPO;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CAP4FormOperationDynamicFormListener extends
        CAP4FormOperationBaseManager {

    private WFDynamicFormManager wFDynamicFormManager;
    private WFDynamicFormDao wFDynamicFormDao;
    private CAPFormManager capFormManager;

    private TemplateManager templateManager;
    private WorkflowApiManager wapi;
    public void setWapi(WorkflowApiManager wapi) {
        this.wapi = wapi;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public void setCapFormManager(CAPFormManager capFormManager) {
        this.capFormManager = capFormManager;
    }

    public void setwFDynamicFormDao(WFDynamicFormDao wFDynamicFormDao) {
        this.wFDynamicFormDao = wFDynamicFormDao;
    }

    public void setwFDynamicFormManager(
            WFDynamicFormManager wFDynamicFormManager) {
        this.wFDynamicFormManager = wFDynamicFormManager;
    }

    @Override
    public Integer getSort() {
        return 5;
    }

    @Override
    public String getId() {
        return "dynamicForm";
    }

    /**
     * Starts as success. It flips to failure and returns at the first binding found, so only one
     * binding is ever reported per call. If nothing matches in any config, the untouched success
     * result comes back.
     */
    @Override
    public ResultInfoVO onFieldInfoChange(FormBean formBean,
                                          Map<String, Object> param) throws BusinessException {
        ResultInfoVO resultInfoVO = new ResultInfoVO(true);

        String fieldName = ParamUtil.getString(param, "name"); // 字段名
        FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName);

        // CapFormAdapter.dynamicField lists the input types that can take part in dynamic
        // matching; a field of any other type cannot be bound, so the check ends here.
        if (!CapFormAdapter.dynamicField.contains(formFieldBean.getInputType())) {// 不是动态匹配的字段类型就直接返回
            return resultInfoVO;
        }

        String handleType = ParamUtil.getString(param, "handleType");
        boolean deleteFlag = "delete".equals(handleType);
        String from = ParamUtil.getString(param, "from");
        // handleTips is inserted into the save-time error message so the text says whether a
        // delete or an update was blocked.
        String handleTips = deleteFlag ? ResourceUtil.getString("form.datamatch.del.label") : ResourceUtil.getString("form.oper.update.label");

        // A form can appear in a config on either side, so this query returns rows where the form
        // is the base form and rows where it is the current form.
        List<WFDynamicFormPO> dynamicForms = wFDynamicFormDao.findWFDynamicConifgsByBaseFormIdOrCurrentFormDefId(formBean.getId());//找到该表单所有的有动态匹配字段的表单
        if (Strings.isNotEmpty(dynamicForms)) {
            for (WFDynamicFormPO dynamicForm : dynamicForms) {
                Long dynamicCurrentFormId = dynamicForm.getCurrentFormDefinitionId();//动态匹配的当前表单
                // isCurrent picks the side of the config this form sits on. That side decides
                // which item key holds this form's field and which form is named in the tip.
                boolean isCurrent = formBean.getId().equals(dynamicCurrentFormId);

                String configs = dynamicForm.getConfigs();
                // Each item maps the key "cf" to a current-form field name and "bf" to a base-form
                // field name. For example, {"cf":"a","bf":"b"} binds field a of the current form
                // to field b of the base form.
                List<Map<String, String>> items = (List<Map<String, String>>) JSONUtil.parseJSONString(configs, List.class);//配置的items

                boolean hasBindFormField = false;
                for (Map<String, String> itemMap : items) {//当前表单或者基准表单对应的需要验证的
                    String dynamicFieldName = null;
                    Long tipFormId = null;
                    if (isCurrent) {//如果是动态表单形式匹配字段
                        dynamicFieldName = itemMap.get("cf");//当前表单的动态匹配字段
                        tipFormId = dynamicForm.getBaseFormDefinitionId();//对应的基准表单Id

                    } else {
                        dynamicFieldName = itemMap.get("bf");//基准表单的动态匹配字段
                        tipFormId = dynamicCurrentFormId;
                    }
                    // The comparison is made against fieldName, which comes from the request, so a
                    // null dynamicFieldName simply fails to match.
                    if (!fieldName.equals(dynamicFieldName)) {
                        continue;
                    }

                    hasBindFormField = true;
                    resultInfoVO.setSuccess(false);
                    // The "maintenance" caller gets a structured tips entry naming the other form
                    // of the pair. Any other caller, such as save or save-as, gets a single
                    // message string instead.
                    if ("maintenance".equals(from)) {//如果是点开字段管理
                        CAPFormBean tipFormBean = capFormManager.getForm(tipFormId);
                        resultInfoVO.addTipsInfo(setTipsInfoObject(formBean.getFormName(), formBean.getId().toString(), String.valueOf(formBean.getFormType()), "应用绑定", tipFormBean.getFormName(), "动态匹配", formBean.getId().toString(), Enums.CheckCategory.FLOW_BIND.getKey()));

                    } else {//如果是在保存或者另存为就直接弹框
                        resultInfoVO.setMsg(ResourceUtil.getString("form.check.field.bind.workflow.error.tips", handleTips));
                    }

                    // One matching item is enough to block the change, so the remaining items in
                    // this config are skipped.
                    break;
                }

                if (hasBindFormField) {
                    return resultInfoVO;
                }
                // When this form is the base form, its field may also be used in the current
                // form's workflow branches or nodes. The system templates of the current form are
                // searched for that use.
                if (!isCurrent) {
                    List<CtpTemplate> templates = getTemplateList(dynamicCurrentFormId);
                    hasBindFormField = false;
                    for (CtpTemplate ctpTemplate : templates) {
                        String workflowXML = wapi.selectWrokFlowTemplateXml(ctpTemplate.getWorkflowId().toString(), false);
                        // String.matches must match the whole XML. The pattern succeeds when the
                        // form id appears and is later followed by the field name with no quote
                        // character between them. For example, with id 12 and field f1, the text
                        // 12_f1 matches, but 12"f1 does not.
                        boolean isExist = workflowXML.matches(".*?" + formBean.getId() + "[^\"']*?" + fieldName + ".*?");
                        if (!isExist) {
                            continue;
                        }
                        hasBindFormField = true;
                        resultInfoVO.setSuccess(false);
                        if ("maintenance".equals(from)) {
                            resultInfoVO
                                    .addTipsInfo(setTipsInfoObject(formBean.getFormName(), formBean.getId().toString(), String.valueOf(formBean.getFormType()), "应用绑定", ctpTemplate.getSubject(), "流程分支或者结点", formBean.getId().toString(), Enums.CheckCategory.FLOW_BIND.getKey()));
                        } else {
                            resultInfoVO.setMsg(ResourceUtil.getString("form.check.field.bind.workflow.error.tips", handleTips));
                        }
                        break;
                    }
                    if (hasBindFormField) {
                        return resultInfoVO;
                    }
                }
            }
        }

        return resultInfoVO;
    }

    /**
     * Keeps only templates whose isSystem() is true, so workflow XML is looked up just for system
     * templates of the given form.
     */
    private List<CtpTemplate> getTemplateList(Long formId) throws BusinessException {
        List<CtpTemplate> templateList = templateManager.getCtpTemplates(formId.longValue(), false);
        List<CtpTemplate> templates = new ArrayList<CtpTemplate>();
        for (CtpTemplate ctpTemplate : templateList) {
            if (ctpTemplate.isSystem()) {
                templates.add(ctpTemplate);
            }
        }
        return templates;
    }

    /**
     * For each config where the form being deleted is the base form, a tip naming the current form
     * is added. The success flag is never set to false here, so the result stays successful and
     * only carries tips. Configs where the form is itself the current form add nothing.
     */
    @Override
    public ResultInfoVO checkFormBean4Delete(FormBean formBean) throws BusinessException {
        ResultInfoVO resultInfoVO = new ResultInfoVO(true);

        List<WFDynamicFormPO> dynamicForms = wFDynamicFormDao.findWFDynamicConifgsByBaseFormIdOrCurrentFormDefId(formBean.getId());//找到该表单所有的有动态匹配字段的表单
        if (Strings.isNotEmpty(dynamicForms)) {
            for (WFDynamicFormPO dynamicForm : dynamicForms) {
                Long dynamicCurrentFormId = dynamicForm.getCurrentFormDefinitionId();//动态匹配的当前表单
                boolean isCurrent = formBean.getId().equals(dynamicCurrentFormId);
                if (!isCurrent) {
                    CAPFormBean tipFormBean = capFormManager.getForm(dynamicForm.getCurrentFormDefinitionId());
                    resultInfoVO.addTipsInfo(setTipsInfoObject(formBean.getFormName(), formBean.getId().toString(), String.valueOf(formBean.getFormType()), "应用绑定", tipFormBean.getFormName(), "动态匹配", formBean.getId().toString(), Enums.CheckCategory.FLOW_BIND.getKey()));
                }
            }
        }

        return resultInfoVO;
    }
}
