/*
 * Carries one login session record: who logged in (unit, department, member), when they logged in
 * and out, how, from which IP and city, and the session's online time. The login year, month and
 * day are separate integer fields with their own setters. Nothing here derives them from
 * logonTime, so callers must keep the two consistent. getLoginType turns the stored login-type
 * ordinal into an enum constant name.
 */
package com.rentedex.ctp.login.po;

import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.util.EnumUtil;

import java.io.Serializable;
import java.util.Date;

public class LogonLog extends BasePO implements Serializable {
    /**
     * Fixed version id: serialized instances stay readable across compatible field changes as long
     * as this value is unchanged.
     */
    private static final long serialVersionUID = 1L;
    private Long accountId;// 单位ID
    private Long departmentId; // 登录部门ID
    private Long memberId; // 登录成员ID
    private Date logonTime; // 登录时间
    private Date logoutTime; // 退出时间
    private Integer logonType; // 登录类型，按序号对应 Constants.login_useragent_from
    private Integer logoutType; // 退出类型
    private String ipAddress; // IP地址
    private Integer onlineTime;// 在线时间
    private Integer logonYear;// 年
    private Integer logonMonth;// 月
    private Integer logonDate;// 日
    private String city;//ip对应的城市
    private Double x;
    private Double y;
    
    
    public Integer getLogonDate() {
        return logonDate;
    }

    public void setLogonDate(Integer logonDate) {
        this.logonDate = logonDate;
    }

    public Integer getLogonMonth() {
        return logonMonth;
    }

    public void setLogonMonth(Integer logonMonth) {
        this.logonMonth = logonMonth;
    }

    public Integer getLogonYear() {
        return logonYear;
    }

    public void setLogonYear(Integer logonYear) {
        this.logonYear = logonYear;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public Date getLogonTime() {
        return logonTime;
    }

    public void setLogonTime(Date logonTime) {
        this.logonTime = logonTime;
    }

    public Integer getLogonType() {
        return logonType;
    }
    
    /**
     * Resolves logonType by ordinal into Constants.login_useragent_from and returns the constant's
     * name. A null type, or a lookup that returns null, falls back to pc. Example: logonType null
     * returns pc, and logonType 0 returns the name of the enum's first constant. Unlike
     * getLogonType, it never returns null.
     */
    public String getLoginType(){
        Constants.login_useragent_from f = null;
        if(this.logonType == null ){
            f = Constants.login_useragent_from.pc;
        }else{
           f = EnumUtil.getEnumByOrdinal(Constants.login_useragent_from.class, this.logonType);
           if(f == null){
               f = Constants.login_useragent_from.pc;
           }
        }
        return f.name();
    }

    public void setLogonType(Integer logonType) {
        this.logonType = logonType;
    }

    public Date getLogoutTime() {
        return logoutTime;
    }

    public void setLogoutTime(Date logoutTime) {
        this.logoutTime = logoutTime;
    }

    public Integer getLogoutType() {
        return logoutType;
    }

    public void setLogoutType(Integer logoutType) {
        this.logoutType = logoutType;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public Integer getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(Integer onlineTime) {
        this.onlineTime = onlineTime;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Double getX() {
        return x;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }

}
