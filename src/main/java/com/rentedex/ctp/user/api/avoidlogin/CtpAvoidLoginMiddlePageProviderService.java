/*
 * Extension point for sign-in through an intermediate page. An implementer turns a code plus extra
 * data into a user, either as a user-info DTO or as a CtpUser object, and may opt into periodic
 * third-party token refresh. Every method has a default, so an implementer overrides only what its
 * channel needs.
 */
package com.rentedex.ctp.user.api.avoidlogin;

import com.rentedex.ctp.user.annotation.CtpUserComment;
import com.rentedex.ctp.user.api.CtpSsoAvoidLoginBaseService;
import com.rentedex.ctp.user.dto.CtpAvoidLoginUserInfoDto;
import com.rentedex.ctp.user.dto.CtpUserSpiThirdTokenDto;
import com.rentedex.ctp.user.dto.SpiWebAuthenticationDetailInfo;
import com.rentedex.ctp.user.dto.ThirdTokenDto;

import java.util.Map;

@CtpUserComment("中间页进行免登")
public interface CtpAvoidLoginMiddlePageProviderService extends CtpSsoAvoidLoginBaseService {

    /**
     * 定制化处理-从请求中提取参数并获取用户信息
     */
    @CtpUserComment("定制化处理-从请求中提取参数并获取用户信息")
    default CtpAvoidLoginUserInfoDto getUserInfo(String code, Map<String, String> extData) {
        return null;
    }

    @CtpUserComment("自定义查询获取 CtpUser 对象, 通过反射查询用户信息， 返回的必须是 CtpUser 对象")
    default Object getCtpUserInfo(String code, Map<String, String> extData) {
        // The declared type is Object, so the CtpUser requirement in the note is not checked at
        // compile time.
        return null;
    }

    /**
     * 第三方获取到的 token 是否需要定期的刷新
     *
     * @return true 时系统会启用定时刷新第三方 token
     */
    @CtpUserComment("是否周期性刷新 token")
    default Boolean isRefreshTokenCycle() {
        // The return type is a boxed Boolean, but this default returns false, never null.
        return false;
    }

    /**
     * 第三方的 token 定期刷新功能
     *
     * @param thirdTokenDto
     */
    @CtpUserComment("刷新三方 token")
    default CtpUserSpiThirdTokenDto doRefreshToken(ThirdTokenDto thirdTokenDto) {
        return null;
    }

    /**
     * 扩展信息替换
     */
    @CtpUserComment("扩展信息替换")
    default SpiWebAuthenticationDetailInfo getSpiWebAuthenticationDetailInfo() {
        return null;
    }
}
