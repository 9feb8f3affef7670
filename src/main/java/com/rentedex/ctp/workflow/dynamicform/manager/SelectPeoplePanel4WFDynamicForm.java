/*
 * Feeds a people-selection panel with the person, unit, post and level style fields of the base
 * forms that are dynamically matched to a form. The form id arrives through the thread context
 * rather than through extParams. Dynamic configs for that form are resolved to their base forms
 * through CapFormAdapter. The output is a hand-built array of objects, one per qualifying field.
 */
package com.rentedex.ctp.workflow.dynamicform.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.modules.engin.field.FormFieldCustomExtendDesignManager;
import com.rentedex.ctp.organization.selectpeople.manager.AbstractSelectPeoplePanel;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.dynamicform.capAdapter.CapFormAdapter;
import com.rentedex.ctp.workflow.dynamicform.capAdapter.SimpleForm;
import com.rentedex.ctp.workflow.dynamicform.capAdapter.SimpleFormField;
import com.rentedex.ctp.workflow.dynamicform.capAdapter.SimpleFormFieldExtendBean;
import com.rentedex.ctp.workflow.dynamicform.po.WFDynamicFormPO;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectPeoplePanel4WFDynamicForm extends AbstractSelectPeoplePanel {

    private WFDynamicFormManager wFDynamicFormManager;
    private FormFieldCustomExtendDesignManager formFieldCustomRoleExtendManager;

    public void setFormFieldCustomRoleExtendManager(FormFieldCustomExtendDesignManager formFieldCustomRoleExtendManager) {
        this.formFieldCustomRoleExtendManager = formFieldCustomRoleExtendManager;
    }

    public void setwFDynamicFormManager(
            WFDynamicFormManager wFDynamicFormManager) {
        this.wFDynamicFormManager = wFDynamicFormManager;
    }

    @Override
    public String getType() {
        return "WFDynamicForm";
    }

    @Override
    public Date getLastModifyTimestamp(Long accountId) throws BusinessException {
        return null;
    }

    @Override
    public String getJsonString(long memberId, long accountId, String extParams)
            throws BusinessException {
        // The form id is taken from the thread-context value "extParameters", not from the
        // extParams argument. An empty or blank value yields an empty array.
        String threadParameters = (String) AppContext.getThreadContext("extParameters");
        if (Strings.isBlank(threadParameters)) {
            return "[]";
        }
        String[] extParameters = threadParameters.split(",");
        // Only the first comma-separated token is used, and it must be all digits before it is
        // passed to Long.valueOf.
        String formAppId = extParameters[0];

        if (Strings.isBlank(formAppId) || !Strings.isDigits(formAppId)) {
            return "[]";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("[");
        List<WFDynamicFormPO> configs = wFDynamicFormManager.findWFDynamicConifgs(Long.valueOf(formAppId));
        if (Strings.isNotEmpty(configs)) {
            int count = 0;
            // The set of input types whose fields become panel entries. Custom controls are listed
            // here but are filtered further below.
            Set<String> nodeType = new HashSet<>();
            nodeType.add(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey());
            nodeType.add(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey());
            nodeType.add(FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey());
            nodeType.add(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey());
            nodeType.add(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey());
            nodeType.add(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey());
            nodeType.add(FormFieldComBean.FormFieldComEnum.EXTEND_POST.getKey());
            nodeType.add(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_POST.getKey());
            nodeType.add(FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL.getKey());
            nodeType.add(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey());
            nodeType.add(FormFieldComBean.FormFieldComEnum.CUSTOM_CONTROL.getKey());

            for (WFDynamicFormPO config : configs) {
                Long baseFormDefinitionId = config.getBaseFormDefinitionId();
                // A base form that CapFormAdapter cannot resolve is skipped, and the other configs
                // are still processed.
                SimpleForm simpleForm = CapFormAdapter.getCapForm(baseFormDefinitionId);
                if (null == simpleForm) {
                    continue;
                }
                List<SimpleFormField> fieldBeans = simpleForm.getAllFieldBeans();
                if (Strings.isNotEmpty(fieldBeans)) {
                    for (SimpleFormField field : fieldBeans) {
                        if (!nodeType.contains(field.getInputType())) {
                            continue;
                        }

                        String inputType = field.getInputType();
                        // The node type is the input type with its first letter upper-cased, so an
                        // input type "abc" becomes "Abc". This assumes a non-empty input type,
                        // which the set check above ensures for listed keys.
                        String wFNodeType = inputType.substring(0, 1).toUpperCase() + inputType.substring(1);

                        SimpleFormFieldExtendBean extendBean = field.getFormFieldExtend();
                        String customRoleId = formFieldCustomRoleExtendManager.getId();
                        if (FormFieldComBean.FormFieldComEnum.CUSTOM_CONTROL.getKey().equals(inputType)) {
                            // A custom control is shown only when its extension key equals the id
                            // of the injected custom-role extend manager. Such controls get the
                            // fixed node type "Node".
                            if (extendBean == null || customRoleId == null || !customRoleId.equals(extendBean.getKey())) {
                                continue;
                            }
                            wFNodeType = "Node";
                        }

                        // count holds the number of entries written so far, so a comma goes before
                        // every entry except the first.
                        if (count > 0) {
                            sb.append(",");
                        }
                        count++;
                        // The key has the form formId@NodeType@fieldName#display. For example,
                        // form 7 with field f1 of type "abc" shown as X gives 7@Abc@f1#X.
                        String preFix = "" + simpleForm.getId() + ("@") + wFNodeType + ("@") + field.getName() + ("#") + field.getDisplay();
                        sb.append("{");
                        // Keys K, N, FN and FID are written unquoted. Values are escaped and
                        // placed inside double quotes.
                        sb.append("K").append(":\"").append(Strings.escapeJavascript(preFix)).append("\"");
                        sb.append(",").append("N").append(":\"").append(Strings.escapeJavascript(field.getDisplay())).append("\"");
                        sb.append(",").append("FN").append(":\"").append(Strings.escapeJavascript(simpleForm.getName())).append("\"");
                        sb.append(",").append("FID").append(":\"").append(simpleForm.getId()).append("\"");
                        sb.append("}");
                    }
                }
            }
        }
        // The bracket is closed even when no config or field qualified, so the result is at least
        // "[]".
        sb.append("]");

        return sb.toString();
    }

}
