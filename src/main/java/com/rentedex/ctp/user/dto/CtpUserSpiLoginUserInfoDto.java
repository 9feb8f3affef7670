/*
 * Holds a user's identity from an external system, plus tenant selection, a JSON snapshot to cache
 * and an optional token holder. It is a serializable value, created through Lombok's builder or
 * either constructor and changed through per-field setters. The class checks none of its values.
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
 * 三方用户信息 DTO
 * thirdUserId/thirdUserCode/thirdMobile/thirdLoginName/thirdUserEmail 五个取用条件，有且只有一个被赋值即可
 */
@Builder
@ToString
@NoArgsConstructor
@AllArgsConstructor
@CtpUserComment("三方用户信息 DTO")
public class CtpUserSpiLoginUserInfoDto implements Serializable {

    /**
     * The five lookup fields are plain strings with no defaults, so any that is not set stays
     * null.
     */
    @Getter
    @Setter
	@CtpUserComment("三方用户ID, thirdUserId/thirdUserCode/thirdMobile/thirdLoginName/thirdUserEmail 有且只有一个赋值即可，用于登录v8的唯一条件字段")
	private String thirdUserId;

    @Getter
    @Setter
	@CtpUserComment("三方用户编码, thirdUserId/thirdUserCode/thirdMobile/thirdLoginName/thirdUserEmail 有且只有一个赋值即可，用于登录v8的唯一条件字段")
	private String thirdUserCode;

    @Getter
    @Setter
	@CtpUserComment("三方用户手机号, thirdUserId/thirdUserCode/thirdMobile/thirdLoginName/thirdUserEmail 有且只有一个赋值即可，用于登录v8的唯一条件字段")
	private String thirdMobile;

    @Getter
    @Setter
	@CtpUserComment("三方用户登录名, thirdUserId/thirdUserCode/thirdMobile/thirdLoginName/thirdUserEmail 有且只有一个赋值即可，用于登录v8的唯一条件字段")
	private String thirdLoginName;

    @Getter
    @Setter
	@CtpUserComment("三方用户邮箱, thirdUserId/thirdUserCode/thirdMobile/thirdLoginName/thirdUserEmail 有且只有一个赋值即可，用于登录v8的唯一条件字段")
	private String thirdUserEmail;

    @Getter
    @Setter
	@CtpUserComment("租户数据类型：code / id")
	private String tenantType;

    /**
     * tenantType is a free-form string, and nothing here limits it to code or id.
     */
    @Getter
    @Setter
	@CtpUserComment("租户数据值， 与上面类型对应")
	private String tenantData;

    @Getter
    @Setter
	@CtpUserComment("待缓存的三方用户信息，json数据, 用于缓存的三方用户信息")
	private String thirdUserInfoJson;

    /**
     * The nested DTO is itself Serializable, so it is serialized together with this object.
     */
    @Getter
    @Setter
    @CtpUserComment("三方认证 token 信息")
    private CtpUserSpiThirdTokenDto ctpUserSpiThirdTokenDto;
}
