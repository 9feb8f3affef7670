package com.rentedex.ctp.portal.po;

import java.util.Date;
import com.rentedex.ctp.common.po.BasePO;

public class PortalSkin extends BasePO implements Comparable<PortalSkin> {

    private String code;
    private String name;
    private String image;
    private String path;
    private Integer sort;
    private Integer stype;
    private Integer sysinit;
    private Date updateTime;
    private Long updateUser;
    private Long accountId;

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

    public Integer getStype() {
        return stype;
    }

    public void setStype(Integer stype) {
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


    public int compareTo(PortalSkin o) {
        return Integer.compare(sort == null ? 0 : sort, o.getSort() == null ? 0 : o.getSort());
    }
}
