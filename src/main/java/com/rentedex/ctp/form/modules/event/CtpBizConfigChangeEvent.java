/*
 * Event that reports a change to business configuration beans. It carries the affected beans as a
 * list and a handle type string, and both are filled through setters after the event is built from
 * its source. The three constants name the handle types new, update and delete, but setHandleType
 * accepts any string. Both fields stay null until they are set.
 */
package com.rentedex.ctp.form.modules.event;

import com.rentedex.ctp.event.Event;
import com.rentedex.ctp.form.modules.business.BizConfigBean;

import java.util.List;

/**
 * 协同相关BindTempleteManagerImpl类变动
 */
public class CtpBizConfigChangeEvent extends Event {
    public static final String BIZ_CONFIG_NEW = "new";
    public static final String BIZ_CONFIG_UPDATE = "update";
    public static final String BIZ_CONFIG_DELETE = "delete";
    private List<BizConfigBean> bizConfigBeanList;
    private String handleType;

    public CtpBizConfigChangeEvent(Object source) {
        super(source);
    }

    public List<BizConfigBean> getBizConfigBeanList() {
        return bizConfigBeanList;
    }

    public void setBizConfigBeanList(List<BizConfigBean> bizConfigBeanList) {
        this.bizConfigBeanList = bizConfigBeanList;
    }

    public String getHandleType() {
        return handleType;
    }

    public void setHandleType(String handleType) {
        this.handleType = handleType;
    }
}
