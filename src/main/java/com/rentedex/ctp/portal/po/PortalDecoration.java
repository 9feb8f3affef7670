package com.rentedex.ctp.portal.po;

import java.util.Date;
import com.rentedex.ctp.common.po.BasePO;

public class PortalDecoration extends BasePO implements Comparable<PortalDecoration> {
    private Long spaceId;


    private Integer isdelete;
    private String code;
    private String name;
    private String image;
    private Integer ismutiple;
    private Integer addcolumn;
    private String path;
    private Integer sort;
    private String stype;
    private Integer sysinit;
    private Date updateTime;
    private Long updateUser;
    private Long accountId;

    public Integer getIsdelete() {
        return isdelete;
    }

    public void setIsdelete(Integer isdelete) {
        this.isdelete = isdelete;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getIsmutiple() {
        return ismutiple;
    }

    public void setIsmutiple(Integer ismutiple) {
        this.ismutiple = ismutiple;
    }

    public Integer getAddcolumn() {
        return addcolumn;
    }

    public void setAddcolumn(Integer addcolumn) {
        this.addcolumn = addcolumn;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getStype() {
        return stype;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public Integer getSysinit() {
        return sysinit;
    }

    public void setSysinit(Integer sysinit) {
        this.sysinit = sysinit;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Long getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(Long updateUser) {
        this.updateUser = updateUser;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    /** Ascending by sort, as PortalTheme; a missing sort counts as 0. */
    @Override
    public int compareTo(PortalDecoration o) {
        int thisVal = sort == null ? 0 : sort;
        int anotherVal = o.getSort() == null ? 0 : o.getSort();
        return Integer.compare(thisVal, anotherVal);
    }

    public Long getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(Long spaceId) {
        this.spaceId = spaceId;
    }
}
