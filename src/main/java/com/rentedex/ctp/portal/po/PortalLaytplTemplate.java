package com.rentedex.ctp.portal.po;

import java.util.Date;
import com.rentedex.ctp.common.po.BasePO;

public class PortalLaytplTemplate extends BasePO {

    private String code;
    private String name;
    private String htmlPath;
    private String jsPath;
    private String cssPath;
    private Integer sort;
    private Integer sysinit;
    private Date updateTime;
    private Long updateUser;
    private Integer stype;
    private String mobileHtmlPath;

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

    public String getHtmlPath() {
        return htmlPath;
    }

    public void setHtmlPath(String htmlPath) {
        this.htmlPath = htmlPath;
    }

    public String getJsPath() {
        return jsPath;
    }

    public void setJsPath(String jsPath) {
        this.jsPath = jsPath;
    }

    public String getCssPath() {
        return cssPath;
    }

    public void setCssPath(String cssPath) {
        this.cssPath = cssPath;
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

    public Integer getStype() {
        return stype;
    }

    public void setStype(Integer stype) {
        this.stype = stype;
    }

    public String getMobileHtmlPath() {
        return mobileHtmlPath;
    }

    public void setMobileHtmlPath(String mobileHtmlPath) {
        this.mobileHtmlPath = mobileHtmlPath;
    }

}
