package com.rentedex.v3x.common.security;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;

/**
 * An implementation pairs one application category with the check applied to it.
 */
public interface SecurityControl{

	/**
	 * 获取此子安全控件被调用的控件名称
	 * @return 应用枚举值
	 */
	public ApplicationCategoryEnum getApplicationCategory();

	/**
	 *　执行访问控制检测
	 * @param param
	 * @return true 通过检测；false 未通过
	 */
	public boolean check(SecurityCheckParam param);

}
