/*
 * Carries a third-party user's identity into passwordless login. An identifier field picks the
 * local user, and a tenant type with a matching value names the tenant. Nested DTOs carry the
 * third-party token and the redirect after success. Lombok generates the accessors, both
 * constructors and a builder.
 */
package com.rentedex.ctp.user.dto;

import com.rentedex.ctp.user.annotation.CtpUserComment;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * 第三方用户信息 DTO
 *
 */
@Builder
@ToString
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@CtpUserComment("第三方用户信息 DTO")
public class CtpAvoidLoginUserInfoDto implements Serializable {

	/**
	 * The annotation expects exactly one of the five identifier fields to be set. Nothing in this
	 * class checks that, so a caller setting several leaves the choice to whoever reads it.
	 */
	@CtpUserComment("三方用户ID, thirdUserId/thirdUserCode/thirdMobile/thirdLoginName/thirdUserEmail 有且只有一个赋值即可，用于登录v8的唯一条件字段")
	private String thirdUserId;

	@CtpUserComment("三方用户编码, thirdUserId/thirdUserCode/thirdMobile/thirdLoginName/thirdUserEmail 有且只有一个赋值即可，用于登录v8的唯一条件字段")
	private String thirdUserCode;

	@CtpUserComment("三方用户手机号, thirdUserId/thirdUserCode/thirdMobile/thirdLoginName/thirdUserEmail 有且只有一个赋值即可，用于登录v8的唯一条件字段")
	private String thirdMobile;

	@CtpUserComment("三方用户登录名, thirdUserId/thirdUserCode/thirdMobile/thirdLoginName/thirdUserEmail 有且只有一个赋值即可，用于登录v8的唯一条件字段")
	private String thirdLoginName;

	@CtpUserComment("三方用户邮箱, thirdUserId/thirdUserCode/thirdMobile/thirdLoginName/thirdUserEmail 有且只有一个赋值即可，用于登录v8的唯一条件字段")
	private String thirdUserEmail;

	@CtpUserComment("租户数据类型：code / id")
	private String tenantType;

	@CtpUserComment("租户数据值， 与上面类型对应")
	private String tenantData;

	@CtpUserComment("三方认证 token")
	private CtpUserSpiThirdTokenDto ctpUserSpiThirdTokenDto;

	@CtpUserComment("免登成功后重定向地址")
	private CtpUserSpiRedirectUrlDto ctpUserSpiRedirectUrlDto;
}
