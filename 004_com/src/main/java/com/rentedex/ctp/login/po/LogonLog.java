/*
 * Holds one login session record for a member: account, department, logon and logout times with
 * their type codes, client IP, online time, separate logon year, month and date values, and an
 * optional loaded member object. It is a plain bean; only getLoginType computes anything, turning
 * the stored logonType code into an enum name.
 */
package com.rentedex.ctp.login.po;

import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.util.EnumUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 在线日志记录
 */
public class LogonLog extends BasePO implements Serializable {
	private static final long serialVersionUID = 1L;
    private Long accountId;
    private Long departmentId;
    private Long memberId;
    private Date logonTime;
    private Date logoutTime;
    /**
     * Stored as an ordinal of Constants.login_useragent_from; getLoginType reads it back as the
     * constant's name.
     */
    private Integer logonType;
    private Integer logoutType;
    private String ipAddress;
    private Integer onlineTime;
    /**
     * Year, month and date are set independently of logonTime; nothing in this class derives them
     * from it or checks them against it.
     */
    private Integer logonYear;
    private Integer logonMonth;
    private Integer logonDate;//登陆日期
    /**
     * Set separately from memberId; the setters do not keep the two in step.
     */
    private V3xOrgMember member;
    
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
     * Maps the logonType ordinal to its Constants.login_useragent_from name, falling back to pc
     * when the code is null or the lookup finds no constant, so a name is always returned; for
     * example a null logonType gives "pc".
     */
    public String getLoginType() {
        Constants.login_useragent_from from=null;
    	if(logonType==null){
    		from =Constants.login_useragent_from.pc;
    	}else{
    		from = EnumUtil.getEnumByOrdinal(Constants.login_useragent_from.class,logonType);
        	if(from==null){
        		from =Constants.login_useragent_from.pc;
        	}	
    	}
        
        return from.name();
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

	public V3xOrgMember getMember() {
		return member;
	}

	public void setMember(V3xOrgMember member) {
		this.member = member;
	}
}
