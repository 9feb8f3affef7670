package com.rentedex.ctp.user.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Defaults are clientId "v8sso" and isEncrypt false; every other field stays null until set.
 */
@Getter
@Setter
@ToString
public class AvoidLoginConfigProperties {
    /** 免登认证 类型 */
    private String authType;
    /** 免登认证回调地址 */
    private String callbackUrl;
    private String aesKey;

    /** 免登认证Client Id */
    private String clientId = "v8sso";

    /** 免登认证Client Secret */
    private String clientSecret;

    /** 免登认证动态Token 提供者的地址 */
    private String tokenUrl;

    /** 免登认证认证地址 */
    private String authorizeUrl;

    /** 免登认证是否开启加解密模式 */
    private Boolean isEncrypt =  false;
}
