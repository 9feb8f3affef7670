package com.rentedex.ctp.usersystem.po;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;

/**
 * A group of REST resources; its type (a number from 1) is the position of its '0'/'1' character
 * in a REST user's resource authority.
 */
public class ResourceGroup extends BasePO implements Serializable {
    private static final long serialVersionUID = -2203650297345712851L;

    private String groupName;
    private String groupType;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }
}
