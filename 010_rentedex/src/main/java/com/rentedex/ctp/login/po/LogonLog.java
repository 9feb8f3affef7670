/*
 * Holds one user's login and logout record as a serializable persistent object: ids, login and
 * logout times and types, IP, online seconds, the split login date, location, session and node,
 * offline actions, login name, user type, admin role name and a result code with a localized text.
 * Besides plain getters and setters, only getLoginType computes anything. It turns the stored
 * numeric logonType into a source name through Constants, with pc as the fallback.
 */
package com.rentedex.ctp.login.po;

import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户登录和注销的日志
 */
public class LogonLog extends BasePO implements Serializable{
	/**
	 * Fixed serial version; changing it makes previously serialized LogonLog instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private Long	accountId;
	private Long	departmentId;
	private Long	memberId;
	/**
	 * Every field is set on its own. Nothing here derives onlineTime from logonTime and
	 * logoutTime, or fills logonYear, logonMonth and logonDate from logonTime, so the code that
	 * builds the record must keep them consistent.
	 */
	private Date	logonTime;
	private Date	logoutTime;
	private Integer logonType;    //登录类型
	private Integer logoutType;  //注销类型
	private String	ipAddress;  //登录IP
	private Integer onlineTime; //在线时长，单位为秒
	private Integer logonYear;  //登录日期的年
	private Integer logonMonth; //登录日期的月
	private Integer logonDate;  //登录日期的日
	private String city;     //所在地
	private Double x;        //经度
	private Double y;        //纬度
	private String sessionId; //SessionId
	private String nodeIndex; //用户登录访问节点
	private String offlineOperation;//离线执行的操作，为以逗号分隔的字符串。
	private String offlineMemo; //离线执行操作的备注
	private String loginName; 
	private Integer userType;
	private String adminRoleName;
	private Integer result;
	private String i18nResult;
	
	
	
	
	public String getI18nResult() {
		return i18nResult;
	}

	public void setI18nResult(String i18nResult) {
		this.i18nResult = i18nResult;
	}

	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public String getSessionId() {
		return sessionId;
	}
	
	public String getAdminRoleName() {
		return adminRoleName;
	}

	public void setAdminRoleName(String adminRoleName) {
		this.adminRoleName = adminRoleName;
	}


	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getNodeIndex() {
		return nodeIndex;
	}

	public void setNodeIndex(String nodeIndex) {
		this.nodeIndex = nodeIndex;
	}

	public String getOfflineOperation() {
		return offlineOperation;
	}

	public void setOfflineOperation(String offlineOperation) {
		this.offlineOperation = offlineOperation;
	}

	public String getOfflineMemo() {
		return offlineMemo;
	}

	public void setOfflineMemo(String offlineMemo) {
		this.offlineMemo = offlineMemo;
	}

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
     * Returns the name of a Constants.login_useragent_from constant rather than the stored number.
     * It has no backing field or setter, so callers change it by setting logonType.
     */
    public String getLoginType() {
    	Constants.login_useragent_from from;
    	// A missing logonType is treated as a PC login instead of throwing, so this method never
    	// returns null.
    	if(logonType == null){
    		from = Constants.login_useragent_from.pc;
        }else{
        	from = Constants.int2UserAgent(logonType);
        	// A null from int2UserAgent is handled the same way as a null logonType, so both paths
        	// end in the pc constant's name.
        	if(from == null){
        		from = Constants.login_useragent_from.pc;
        	}
        }
    	return from.name();
    }
	
	/**
	 * Setting this also changes what getLoginType reports, since that value is recomputed from
	 * logonType on each call.
	 */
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

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}	
	
}
