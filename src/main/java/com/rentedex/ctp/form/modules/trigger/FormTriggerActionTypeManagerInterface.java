/*
 * Declares the runtime side of a trigger action type, which the design manager fetches by bean
 * name: an id, initialization, a pre-check that returns a string, a pre-execution decision,
 * execution against a context, and a per-event usability check.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.po.FormTriggerEvent;

import java.sql.SQLException;
import java.util.Map;

/**
 * 触发动作接口
 */
public interface FormTriggerActionTypeManagerInterface {
    String getId();

    void init();

    String doPreCheckExecute(FormTriggerBean triggerBean,FormTriggerActionBean actionBean,Map<String, Object> actionMap);

    boolean preExecute(Map<String, Object> actionMap, FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormTriggerEvent formTriggerEvent);

    /**
     * All runtime inputs arrive bundled in the context rather than as separate arguments.
     */
    void execute(TriggerActionContextInterface context) throws BusinessException,SQLException;

    boolean canUse(Map<String, Object> actionMap, FormTriggerEvent formTriggerEvent) throws BusinessException;
    
}
