package com.rentedex.ctp.portal.po;

import java.util.Date;
import com.rentedex.ctp.common.po.BasePO;

public class MemorabiliaTypePO extends BasePO {

    private Long createUser;
    private String eventTypeName;
    private Date createTime;

    public Long getCreateUser() {
        return createUser;
    }

    public void setCreateUser(Long createUser) {
        this.createUser = createUser;
    }

    public String getEventTypeName() {
        return eventTypeName;
    }

    public void setEventTypeName(String eventTypeName) {
        this.eventTypeName = eventTypeName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

}
