/*
 * Persistent record linking one user group to one resource, which its field comments say is a role
 * or resource, as a pair of numeric ids.
 */
package com.rentedex.ctp.usersystem.po;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;

public class ResourceGroupRelation extends BasePO implements Serializable {
    private static final long serialVersionUID = -7696445711236825986L;

    //用户组号
    private long groupID;
    // 资源号（角色、资源）
    private long resourceId;

    public long getGroupID() {
        return groupID;
    }

    public void setGroupID(long groupID) {
        this.groupID = groupID;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }
}
