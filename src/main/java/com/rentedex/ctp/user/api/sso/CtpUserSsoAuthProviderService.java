/*
 * Defines a third-party single sign-on channel. Three methods are abstract: getRequestParaKey
 * names the request parameter that carries the code or ticket, getSsoLoginUrl gives where to send
 * the user, and getUserLoginInfo turns the returning request into user info. Every other method
 * has a default, so a channel overrides only the hooks it needs, such as mobile login, logout,
 * token refresh, short links, tenant code or choosing among several matching accounts.
 */
package com.rentedex.ctp.user.api.sso;

import com.rentedex.ctp.user.annotation.CtpUserComment;
import com.rentedex.ctp.user.dto.CtpUserSpiLoginUserInfoDto;
import com.rentedex.ctp.user.dto.CtpUserSpiServerEnvDto;
import com.rentedex.ctp.user.dto.CtpUserSpiThirdTokenDto;
import com.rentedex.ctp.user.dto.CtpUserSpiUserDto;
import com.rentedex.ctp.user.enums.CtpUserSpiAuthTokenEnum;
import com.rentedex.ctp.user.enums.ShortLinkModeEnum;
import com.rentedex.ctp.user.exception.CtpUserSpiSsoException;
import com.rentedex.ctp.user.exception.SpiAuthContinueException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;

@CtpUserComment("统一三方认证 SPI 扩展接口, 实现类需要增加 @CtpUserChannelRouter 注解")
public interface CtpUserSsoAuthProviderService {

    /**
     * 设置服务器的域名
     *
     * @param serverDomain
     */
    @Deprecated
    @CtpUserComment("设置服务器的域名")
    default void setServerDomain(String serverDomain) {
        // Deprecated no-op; this default ignores the domain, and setServerEnv is the hook that
        // receives environment details.
        return;
    }

    /**
     * 服务器域名前缀等其它服务器信息
     * @param ctpUserSpiServerEnvDto
     */
    @CtpUserComment("设置服务环境配置信息, 如域名及前端地址路由等")
    default void setServerEnv(CtpUserSpiServerEnvDto ctpUserSpiServerEnvDto) {
        // Empty default, so a channel that needs the domain or front-end routes must override this
        // and store the value itself.
        return;
    }

    /**
     * 从 request 中获取临时 code 或 ticket 的 key, 如果登录后在重定向地址后追加的 key 叫 code，这里返回 code； 如果追加值 key 叫 ticket， 这里返回 ticket
     */
    @CtpUserComment("从 request 中获取临时 code 或 ticket 的 key, 如果登录后在重定向地址后追加的 key 叫 code，这里返回 code； 如果追加值 key 叫 ticket， 这里返回 ticket")
    String getRequestParaKey();

    /**
     * 配置中的登录页地址， sso 登录的页地址
     */
    @CtpUserComment("三方认证 sso 登录地址")
    public String getSsoLoginUrl(HttpServletRequest request, String userName);

    /**
     * 短信登录验证码
     *
     * @param mobile 手机号
     * @return null:走系统默认
     */
    @CtpUserComment("三方认证发送短信验证码")
    default Boolean sendVerifyCode(String mobile) {
        // Boxed Boolean, so null can be told apart from both true and false.
        return null;
    }

    /**
     * 重定向地址是否使用短链接
     */
    @Deprecated
    @CtpUserComment("登录三方成功后的重定向地址是否使用短链接")
    default Boolean isRedirectShortLink() {
        return false;
    }

    /**
     * 重定向地址的短链接模式
     */
    @CtpUserComment("登录三方成功后的重定向地址是否使用短链接及短链接模式，如果设置了模式，自动开启短链")
    default ShortLinkModeEnum shortLinkMode() {
        // A null default means no short-link mode is chosen.
        return null;
    }

    /**
     * Abstract, so every channel must implement it; besides CtpUserSpiSsoException, the signature
     * also allows SpiAuthContinueException.
     */
    @CtpUserComment("从三方认证接口中获取用户信息，如 oauth2 模式下， 从 request 里获取到 code，通过 code 获取到第三方认证的 token，通过 token 获取到双方一致的用户信息。如果登录异常提示想要提示在页面上，则使用 CtpUserSpiSsoException 抛出，提示内容为 CtpUserSpiSsoException 里的 message 的值")
    public CtpUserSpiLoginUserInfoDto getUserLoginInfo(HttpServletRequest request, String usName) throws CtpUserSpiSsoException, SpiAuthContinueException;

    @CtpUserComment("三方登出重定向地址， 三方认证中心可通过此地址进行用户登录操作，如果没有此接口，则不用实现")
    default String getEncodeLogoutRedirectUrl() {
        return null;
    }

    /**
     * 三方认证 sso 登出逻辑
     *
     * @param request
     * @param thirdUserInfoJson 在 getUserLoginInfo 中放入的用户信息
     */
    @CtpUserComment("三方认证 sso 登出逻辑， 按需求实现。 如果需要登录的认证，同时 getEncodeLogoutRedirectUrl 方法可以使用，则此方法不用实现")
    default void thirdSsoLogout(HttpServletRequest request, String thirdUserInfoJson) {
        return;
    }

    @CtpUserComment("手机端登录使用，通过用户名密码等信息认证并获取登录名。 手机端直接调用向后端入参内容。如果登录异常提示想要提示在页面上，则使用 CtpUserSpiSsoException 抛出，提示内容为 CtpUserSpiSsoException 里的 message 的值")
    default CtpUserSpiLoginUserInfoDto getUserLoginInfoForMobile(String userLoginName, Map<String, Object> extData, CtpUserSpiAuthTokenEnum ctpUserSpiAuthTokenEnum) throws CtpUserSpiSsoException {
        // Unlike getUserLoginInfo, this takes no request, only the login name, extData and the
        // auth mode; the default returns null.
        return null;
    }

    @CtpUserComment("如果 v8 token 过期，则赋值空，可以重新使用三方认证中心登录页登录")
    default boolean tokenExpiredSetNull() {
        // Defaults to false, which leaves the behaviour described in the note off unless a channel
        // overrides it.
        return false;
    }

    /**
     * 可参考的判断逻辑
     * 1. 可以使用 user 的 email
     * 2. 可以使用 user 的 telephone
     * 3. 可以使用 user 的登录名
     * 4. 请根据 CtpUserSpiUserDto 对象的其它信息进行判断用户是否是其它合适账号
     * @param ctpUserSpiUserDtoList 用户列表
     * @return 返回选中用户的 id, 列表为空时返回 null
     */
    @CtpUserComment("如果获取到多个 ctpUserDto ，则业务方判断取哪个， 默认取第一个")
    default Long rebuildCtpUserDtoList(List<CtpUserSpiUserDto> ctpUserSpiUserDtoList) {
        // CollectionUtils.isEmpty covers both a null and an empty list, so get(0) below is never
        // reached without an element.
        if (CollectionUtils.isEmpty(ctpUserSpiUserDtoList)) {
            return null;
        }
        // Otherwise the first entry wins, whatever the rest hold: for users with ids 7 then 3 it
        // returns 7. Override to match on email, phone or login name instead.
        return ctpUserSpiUserDtoList.get(0).getId();
    }

    @Deprecated
    default CtpUserSpiThirdTokenDto refreshThirdToken(String thirdToken, long expired) {
        return null;
    }

    /**
     * 刷新三方 token
     *
     * @param thirdToken 当前的三方 token
     * @param thirdTokenConfigMap 刷新三方 token 的配置信息
     * @return 返回 CtpUserSpiThirdTokenDto 对象刷新后的三方 token 信息
     */
    @CtpUserComment("刷新三方 token")
    default CtpUserSpiThirdTokenDto refreshThirdTokenByConfig(String thirdToken, Map<String, Object> thirdTokenConfigMap) {
        // Null default: no refreshed token unless a channel overrides this.
        return null;
    }

    /**
     * 如果需要缓存 4a token，则返回 key
     */
    @CtpUserComment("如果需要缓存 4a token，则返回 key")
    default String get4aTokenKey() {
        return null;
    }

    /**
     * 为上下文租户赋值
     */
    @CtpUserComment("为上下文租户赋值， 通过code 获取上下文租户")
    default String getTidCode() {
        return null;
    }

    /**
     * 用于存储用户登录设备类型是否支持哪些登录模式
     * key 登录设备类型的值(WEB/PC/MOBILE), value: 登录方式。
     * 默认处理 WEB:CtpUserSpiAuthTokenEnum.SPI_SSO 类型
     */
    @CtpUserComment("登录认证条件, 返回值 map: key 登录设备类型的值(WEB/PC/MOBILE), value: 登录方式。 默认处理 pc:CtpUserSpiAuthTokenEnum.SPI_SSO 类型")
    default Map<String, CtpUserSpiAuthTokenEnum[]> mapSupportsAuthTokenEnum() {
        // A new HashMap is built on every call, so a caller that changes it does not affect later
        // calls.
        Map<String, CtpUserSpiAuthTokenEnum[]> loginTokenEnumMap = new HashMap<>();
        // Only the WEB key is set, with SPI_SSO as its sole mode; looking up PC or MOBILE in this
        // default map yields null.
        loginTokenEnumMap.put("WEB", new CtpUserSpiAuthTokenEnum[]{CtpUserSpiAuthTokenEnum.SPI_SSO});
        return loginTokenEnumMap;
    }

    /**
     * 登录认证条件
     *
     */
    @CtpUserComment("默认返回 CtpUserSpiAuthToken.USERNAME_PASSWORD")
    default CtpUserSpiAuthTokenEnum getSuccessAuthTokenEnum() {
        // This default always returns USERNAME_PASSWORD, whatever mapSupportsAuthTokenEnum
        // contains; the two methods are independent.
        return CtpUserSpiAuthTokenEnum.USERNAME_PASSWORD;
    }
}
