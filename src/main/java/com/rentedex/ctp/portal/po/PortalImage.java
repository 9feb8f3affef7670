package com.rentedex.ctp.portal.po;

import java.sql.Timestamp;
import com.rentedex.ctp.common.po.BasePO;

public class PortalImage extends BasePO {

    private Timestamp updateTime;
    private Long updateUser;

    public Timestamp getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Timestamp updateTime) {
        this.updateTime = updateTime;
    }

    public Long getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(Long updateUser) {
        this.updateUser = updateUser;
    }

}
