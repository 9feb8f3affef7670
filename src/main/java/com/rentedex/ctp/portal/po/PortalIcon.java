package com.rentedex.ctp.portal.po;

import java.util.Date;
import com.rentedex.ctp.common.po.BasePO;

public class PortalIcon extends BasePO {

    private Long updateUser;
    private String className;
    private String name;
    private Integer isDefault;
    private Integer isInuse;
    private Integer sysinit;
    private Integer sort;
    private Date createTime;
    private Integer iconClassification;
    private String url;
    private String lableId;
    private Integer style;

    public Long getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(Long updateUser) {
        this.updateUser = updateUser;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Integer isDefault) {
        this.isDefault = isDefault;
    }

    public Integer getIsInuse() {
        return isInuse;
    }

    public void setIsInuse(Integer isInuse) {
        this.isInuse = isInuse;
    }

    public Integer getSysinit() {
        return sysinit;
    }

    public void setSysinit(Integer sysinit) {
        this.sysinit = sysinit;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getIconClassification() {
        return iconClassification;
    }

    public void setIconClassification(Integer iconClassification) {
        this.iconClassification = iconClassification;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** the ids of the icon's labels, comma-separated (PortalIconDao matches one id in the list) */
    public String getLableId() {
        return lableId;
    }

    public void setLableId(String lableId) {
        this.lableId = lableId;
    }

    public Integer getStyle() {
        return style;
    }

    public void setStyle(Integer style) {
        this.style = style;
    }

}
