/*
 * Event that carries a list of business configurations and a handle type for what happened to
 * them. The constants define new, update and delete, but setHandleType stores whatever string it
 * is given.
 */
package com.rentedex.cap4.form.modules.event;

import com.rentedex.cap4.form.modules.business.BizConfigBean;
import com.rentedex.ctp.event.Event;

import java.util.List;

public class CapBizConfigChangeEvent extends Event {

    //新建配置业务
    public static final String BIZ_CONFIG_NEW = "new";
    //更新配置业务
    public static final String BIZ_CONFIG_UPDATE = "update";
    //删除配置业务
    public static final String BIZ_CONFIG_DELETE = "delete";

    //业务配置
    private List<BizConfigBean> bizConfigBeanList;
    //业务操作类型：new、update、delete
    private String handleType;

    /**
     * Both fields start null, so the list and the handle type must be set after construction.
     */
    public CapBizConfigChangeEvent(Object source) {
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
