/*
 * Registers the main trigger-set design module and adds two form-edit hooks. When field display
 * names change, it rewrites the text of message actions inside triggerSet-type triggers. When form
 * content deletion is validated, it scans the fill-back mappings of every action on every trigger.
 * It returns "-802" as soon as one value's last dotted segment is the flow-form-content system
 * field; otherwise it returns "1". The module is offered for every form type that is neither a
 * plan form nor a dynamic form.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Map;

/**
 * 触发器设置模块工厂类的实现
 */
public class FormModuleDesign4Trigger extends FormModuleDesign4BaseTrigger {
    //ID标识，不可重复
    public String getId(){
        return "triggerDesign";
    }
    //模块的名称
    public String getModuleNameI18n(){
        return "form.pagesign.trigger.label";
    }
    //请求路径
    public String getUrl(){
        return "form/triggerDesign.do?method=index";
    }
    //显示的顺序
    public Integer getSort(){
        return 6;
    }

    //是否可用于某个表单类型
    public boolean canUse4FormType(Enums.FormType formType){
        // formType must not be null, since both checks call methods on it.
        return !formType.isPlanForm() && !formType.isDynamicForm();//排除项目表单，排除动态表单
    }

    /**
     * 在触发器中替换字段名称的处理。
     */
    @Override
    public void updateFormFieldDisplayChange(FormBean fb,Map<String,String> editMap) throws BusinessException {
        // Only triggerSet-type triggers are touched, and within them only MESSAGE actions. The
        // rewritten text is stored back under the same MsgContent key, so the action carries the
        // new field names.
        if(fb.getTriggerConfigMap()!=null && !fb.getTriggerConfigMap().isEmpty()){
            for(Map.Entry<Long, FormTriggerBean> et : fb.getTriggerConfigMap().entrySet()){
                FormTriggerBean bean = et.getValue();
                if(bean.getType()==FormTriggerBean.TriggerType.triggerSet.getKey()){
                    for(FormTriggerActionBean action : bean.getActions()){
                        if(action.getType().equals(Enums.TriggerType.MESSAGE.getKey())){
                            // Every message action must hold a MsgContent parameter, because its
                            // value is converted with toString.
                            String msgContent = action.getParam(FormTriggerBean.ParamType.MsgContent.getKey()).toString();
                            msgContent = replaceFieldName(msgContent,editMap);
                            action.addParam(FormTriggerBean.ParamType.MsgContent.getKey(),msgContent);
                        }
                    }
                }
            }
        }
    }

    @Override
    public String validateFormContent4Delete() throws BusinessException {
        FormBean fb = formManager.getEditingForm();
        List<FormTriggerBean> list = fb.getTriggerList();
        if (Strings.isNotEmpty(list)) {
            for (FormTriggerBean formTriggerBean : list) {
                List<FormTriggerActionBean> actionBeans = formTriggerBean.getActions();
                for(FormTriggerActionBean actionBean : actionBeans){
                    // The FillInBack parameter is cast to a list of maps. Actions without it are
                    // skipped, and so are entries whose "value" is not a String.
                    List<Map<String, Object>> fillBack = (List<Map<String, Object>>) actionBean.getParam(FormTriggerBean.ParamType.FillInBack.getKey());
                    if(fillBack!=null){
                        for(Map<String, Object> map : fillBack){
                            Object o = map.get("value");
                            if(o instanceof String){
                                String value = (String)o;
                                // Only the last dot-separated segment is compared. For a value
                                // like "a.b.c", only "c" is matched against the flowFormContent
                                // key.
                                String[] valueFrom = value.split("\\.");
                                //回写引用了流程表单字段时不能删除
                                if(FormulaEnums.SystemDataField.flowFormContent.getKey().equals(valueFrom[valueFrom.length-1])){
                                    // The first match returns at once without scanning the
                                    // remaining actions.
                                    return "-802";
                                }
                            }
                        }
                    }
                }
            }
        }
        return "1";
    }
}
