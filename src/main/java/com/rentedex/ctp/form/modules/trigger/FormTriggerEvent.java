/*
 * Holds the inputs of one form trigger run: the form definition, the master data record, the
 * content record, a shared parameter map and the acting user, each set and read through plain
 * accessors. The listener reads all of them at the start of a run and hands the parameter map on
 * to every trigger it executes.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;

import java.util.Map;

public class FormTriggerEvent {
    private static final long serialVersionUID = -4386482810868756832L;

    private FormBean formBean;

    private FormDataMasterBean masterBean;

    private CtpContentAll contentAll;

    /**
     * Shared with the triggers: the listener reads the flow condition state from it and passes
     * this same map to each trigger's doit call.
     */
    private Map<String, Object> param;

    private User currentUser;

    public FormBean getFormBean() {
        return formBean;
    }

    public void setFormBean(FormBean formBean) {
        this.formBean = formBean;
    }

    public FormDataMasterBean getMasterBean() {
        return masterBean;
    }

    public void setMasterBean(FormDataMasterBean masterBean) {
        this.masterBean = masterBean;
    }

    public CtpContentAll getContentAll() {
        return contentAll;
    }

    public void setContentAll(CtpContentAll contentAll) {
        this.contentAll = contentAll;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public void setParam(Map<String, Object> param) {
        this.param = param;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * Builds a one-line description from the form id, form name and master data id; both formBean
     * and masterBean must be set first or this throws a NullPointerException.
     */
    public String getMsg() {
        return new StringBuilder("触发动作：表单id：").append(formBean.getId()).append(" 表单名称：")
                .append(formBean.getFormName())
                .append(" 数据id：").append(masterBean.getId()).toString();
    }
}
