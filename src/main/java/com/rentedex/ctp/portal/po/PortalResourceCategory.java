package com.rentedex.ctp.portal.po;

import java.sql.Timestamp;
import com.rentedex.ctp.common.po.BasePO;

public class PortalResourceCategory extends BasePO {
    private String name;
    private String resourceType;
    private Integer sort;
    private Integer sysinit;
    private Integer isdelete;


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


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Integer getSysinit() {
        return sysinit;
    }

    public void setSysinit(Integer sysinit) {
        this.sysinit = sysinit;
    }

    public Integer getIsdelete() {
        return isdelete;
    }

    public void setIsdelete(Integer isdelete) {
        this.isdelete = isdelete;
    }
}
