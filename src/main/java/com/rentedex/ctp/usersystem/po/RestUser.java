package com.rentedex.ctp.usersystem.po;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Date;

/**
 * A REST user: its login name and encoded password, whether it is enabled, the IP addresses it may
 * call from, and its group authority (one '0'/'1' character per group type).
 */
public class RestUser extends BasePO implements Serializable {
    private static final long serialVersionUID = 4513215431864752390L;

    private String userName;
    private String loginName;
    private String passWord;
    private Integer userOrder;
    // 1 enabled, 0 disabled
    private int enabled;
    private String type;
    // allowed IP addresses, separated by '|', '*' for any part
    private String loginIp;
    // 1: the call must come from one of loginIp
    private Integer validationip;
    private String resourceAuthority;
    private Date createTime;
    private Date updateTime;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public Integer getUserOrder() {
        return userOrder;
    }

    public void setUserOrder(Integer userOrder) {
        this.userOrder = userOrder;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }

    public Integer getValidationip() {
        return validationip;
    }

    public void setValidationip(Integer validationip) {
        this.validationip = validationip;
    }

    public String getResourceAuthority() {
        return resourceAuthority;
    }

    public void setResourceAuthority(String resourceAuthority) {
        this.resourceAuthority = resourceAuthority;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
