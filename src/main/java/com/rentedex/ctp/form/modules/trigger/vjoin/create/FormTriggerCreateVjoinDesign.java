/*
 * Registers the create-vjoin action with the form trigger designer. It supplies fixed metadata:
 * the id "createVjoin", sort position 10, an i18n key, the bean name of the runtime action manager
 * and the URL of the configuration page served by FormTriggerCreateVjoinController. The action is
 * offered only on process forms and only when the vjoin plugin is installed. A field edit is
 * rejected when the action's saved configuration refers to that field.
 */
package com.rentedex.ctp.form.modules.trigger.vjoin.create;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignManager;
import com.rentedex.ctp.form.util.Enums;

import org.apache.commons.logging.Log;

/**
 * 表单触发动作(业务生成器)-创建外协设计
 */
public class FormTriggerCreateVjoinDesign extends FormTriggerActionDesignManager {
    private static final Log LOGGER = CtpLogFactory.getLog(FormTriggerCreateVjoinDesign.class);
    @Override
    public String getId() {
        return "createVjoin";
    }

    @Override
    public Integer getSort() {
        return 10;
    }

    @Override
    public String geti18nName() {
        return "form.trigger.triggerSet.createVjoin";
    }

    /**
     * 动作实现类需要自己设计配置页面
     */
    @Override
    public boolean needHighFormPlugin() {
        return true;
    }

    /**
     * 指定表单类型可用
     * 流程表单
     */
    @Override
    public boolean canUse4FormType(Enums.FormType type) {
        // Without the vjoin plugin this returns false for every form type; with it, only
        // processesForm qualifies.
        return AppContext.hasPlugin("vjoin") ? Enums.FormType.processesForm == type : false;
    }

    /**
     * 返回相关联的FormTriggerActionManager类的beanName
     */
    @Override
    public String getActionTypeManagerName() {
        return "triggerCreateVjoinAction";
    }

    /**
     * 给业务生成器动作生成的配置页面访问路径
     */
    @Override
    public String getConfigPageURL() {
        return "formTriggerCreateVjoin.do?method=createVjoin";
    }

    /**
     * 校验规则
     * ConfigValue配置数据中有以fieldName结尾的项即为不通过
     */
    @Override
    public String validateFormTriggerActionField(String fieldName, String newInputType, FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormBean fb) throws BusinessException {
        // The ConfigValue parameter is read as a comma-separated string, the same shape the
        // fill-back pages build. For example, config "a|f1,b|f2" with fieldName "f2" returns
        // "-812". Any fieldName matched by no entry's ending returns "1".
        String configValue = (String) actionBean.getParam(FormTriggerBean.ParamType.ConfigValue.getKey());
        String[] config = configValue.split(",");
        for (String val : config) {
            if (val.endsWith(fieldName)) {
                return "-812";
            }
        }
        return "1";
    }
}
