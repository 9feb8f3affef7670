/*
 * Exposes only getters and a builder, with no setters or no-args constructor, so values are fixed
 * when built.
 */
package com.rentedex.ctp.user.dto;

import com.rentedex.ctp.user.annotation.CtpUserComment;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import java.io.Serializable;

/**
 * 服务器环境配置信息
 */
@Getter
@ToString
@Builder
@CtpUserComment("ctp-user 服务环境配置信息")
public class CtpUserSpiServerEnvDto implements Serializable {

    @CtpUserComment("服务域名")
    private String serverDomain;

    @CtpUserComment("前端地址路由")
    private String frontBaseRoute;


}
