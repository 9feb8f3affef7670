package com.rentedex.ctp.common.filemanager.manager;

import java.util.Date;

/**
 * 附件编辑时记下的一次操作（新增、修改、删除附件）：动作、时间与说明，随后转成流程日志。
 */
public class ActionLog {

    /** 附件操作，页面按序号传递 */
    public enum ActionEnum {
        add, update, delete
    }

    private ActionEnum action;
    private Date createDate;
    private String desc;

    public ActionEnum getAction() {
        return action;
    }

    public void setAction(ActionEnum action) {
        this.action = action;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
