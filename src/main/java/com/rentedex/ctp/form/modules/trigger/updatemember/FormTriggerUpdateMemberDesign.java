/*
 * Registers the update-member action with the form trigger designer. It gives the id, sort
 * position 8, i18n key, manager bean name and config page URL, and limits the action to process
 * forms that need the advanced form plugin. The field validation hook reports whether a changed
 * field is named in this action's saved configuration.
 */
package com.rentedex.ctp.form.modules.trigger.updatemember;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignManager;
import com.rentedex.ctp.form.util.Enums;

import org.apache.commons.logging.Log;

public class FormTriggerUpdateMemberDesign extends FormTriggerActionDesignManager {
    private static final Log LOGGER = CtpLogFactory.getLog(FormTriggerUpdateMemberDesign.class);
    public FormTriggerUpdateMemberDesign(){
        super();
    }
    public String getId(){
        return "updateMember";
    }
    public Integer getSort(){
        // Sorts directly after create-member, which uses 7.
        return 8;
    }

    public String geti18nName(){
        return "form.trigger.triggerSet.updateMember";
    }
    public boolean needHighFormPlugin(){
        return true;
    }
    public boolean canUse4FormType(Enums.FormType type){
        // Only process forms offer this action.
        return Enums.FormType.processesForm == type;
    }
    public String getActionTypeManagerName(){
        return "triggerUpdateMemberAction";
    }
    public String getConfigPageURL(){
        // Routes to FormTriggerUpdateMemberController.updateMember.
        return "formTriggerUpdateMember.do?method=updateMember";
    }
    /**
     * 触发动作的扩展方法
     */
    public  String validateFormTriggerActionField(String fieldName, String newInputType, FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormBean fb) throws BusinessException {
        //字段已在配置中使用
        String configValue = (String) actionBean.getParam(FormTriggerBean.ParamType.ConfigValue.getKey());
        // The saved config is comma-joined entries whose last segment is a field name.
        String[] config = configValue.split(",");
        for (String val : config) {
            // This is a suffix test, so "-812" comes back for the first entry ending in fieldName,
            // and "1" when none does.
            if (val.endsWith(fieldName)) {
                return "-812";
            }
        }

        return "1";
    }
}
