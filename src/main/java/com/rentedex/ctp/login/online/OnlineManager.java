package com.rentedex.ctp.login.online;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc   : 此接口已经废弃，请使用spring注入 A8登录模块 - interface
 */
@Deprecated
public interface OnlineManager {

	/**
	 * 初始化
	 */
	public void init();
	
	
	/**
	 *	表示某变用户上线
	 * 
	 * @param user
	 */
	public void updateOnlineState(User user);

	/**
	 * 取得下线操作方式
	 * 
	 * @return
	 */
	public Constants.LoginOfflineOperation getOfflineOperation(User user);
	
	/** 
	 * 单位人数
	 * @return
	 */
	public int getOnlineNumber();
	
	/**
	 * Overload limited to one account.
	 */
	public int getOnlineNumber(Long accountId);
	
	/** 
	 * 单位人员
	 * @param accountId
	 * @return
	 */
	public List<OnlineUser> getOnlineList(Long accountId);
	public List<OnlineUser> getOnlineList();
	
	/** 
	 * 单位人员
	 * @param accountId
	 * @return
	 */
	public Map<Long, OnlineUser> getOnlineMap(Long accountId);
	
	public boolean isOnline(String loginName);

	/**
	 * Overload that also narrows the check by login_sign.
	 */
	public boolean isOnline(String loginName, Constants.login_sign sign);
	
	/**
	 * Returns the OnlineUser itself rather than a boolean.
	 */
	public OnlineUser isOnlineUser(String loginName);
	 
	/**
	 * 获得某个用户的在线状态
	 * 
	 * @param user
	 * @return
	 */
	public Constants.LoginUserState getOnlineState(User user);

	/**
	 *验证是否是相同的登陆
	 * 
	 * @param userId
	 * @return
	 */
	public boolean isSameLogin(String userId, long accountId);

	/**
	 * Overload matching by loginName and loginDate. The other overload takes userId as a String
	 * along with accountId.
	 */
	public boolean isSameLogin(String loginName, Date loginDate);
	
	/**
	 * 更新用户的活动状态
	 * 
	 * @param newSubState
	 */
	public void updateOnlineSubState(int newSubState);

	/**
	 * Overload that names the target user by loginName.
	 */
	void updateOnlineSubState(String loginName, int newSubState);
	
	/**
	 * Desc   :冲掉用户信息消息
	 * 
	 * @return
	 */
	public String ngetUserOnlineMessage();
	
	/**
	 * 设置用户的经纬度
	 * 
	 * @param loginName
	 * @param lng
	 * @param lat
	 */
	public void setOnlineUserLngLat(String loginName, String lng, String lat);
	
	/**
	 * 设置移动端用户的经纬度
	 *         	
	 * @param loginName
	 * @param lng
	 * @param lat
	 */
	public void setOnlineUserLngLatMobile(String loginName, String lng, String lat);
	
	/**
	 * 获得用户的经纬度
	 * 
	 * @return
	 */
	public String getOnlineUserLngLat();
	
	/**
	 * 多久时间后踢出
	 * @return
	 */
	public int getOfflineMinute();
	
	/**
	 * 踢下线
	 * @param loginName
	 * @return
	 */
	public String offlineDevice(String loginName);
	
	/**
	 * 移动端是否提醒功能
	 * 
	 * @param remindMessage
	 * @return
	 */
	public String updateMobileLoginRemind(String remindMessage);
	
	/**
	 * 创建日志
	 * @param user
	 * @return void 
	 */
	public void createLog(User user);
	
	/**
	 * 获取LastLocation
	 * @param userId
	 */
	public HashMap<String,Object> getMemberLastLocation(Long userId);
	
	/**
	 * 设置
	 * @param userId
	 * @param map
	 * @return void 
	 */
	public void putMemberLastLocation(Long userId, HashMap<String,Object> map);
	
	
	/**
	 * These location getters take no user argument and all return Strings, including
	 * getCanLocation.
	 */
	public String getCurrentCity();
	public String getCurrentProvince();
	
	public String getCurrentX();
	public String getCurrentY();
	
	public String getCanLocation();
	
	/**
	 * The target user is passed in explicitly as dest.
	 */
	public void activeOnlineUserIfNecessary(User dest);

	/** Moves the user's online record from the old account to the user's login account. */
	public void swithAccount(Long oldAccountId, User user);
}
