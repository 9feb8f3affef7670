package com.rentedex.ctp.common.permission.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.permission.bo.Permission;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Map;

/**
 * Attitude entries for permissions. saveAttitude takes and returns string maps. getAttitude takes
 * the paging state and returns a FlipInfo page.
 */
public interface AttitudeManager {
	/**
	 * 保存
	 * @param attitudeMap 保存的数据
	 * @return 返回codeString类型的数据
	 */
	Map<String, String> saveAttitude(Map<String,String> attitudeMap)throws BusinessException;
	/**
	 * 从数据库中取出符合条件的数据
	 * @param flipInfo  翻页对象
	 * @param query     查询条件
	 * @return  翻页对象
	 */
	FlipInfo getAttitude(FlipInfo flipInfo, java.util.Map<String,String> query)throws BusinessException;
	/**
	 * 检索所对应的说明
	 * @param name 用户选中的索引
	 * @param permission 应用的permission
	 * @return 返回相对应的说明信息
	 */
	String getAttitudeCodeByPermission(String name,Permission permission) throws BusinessException;

	
}
