/*
 * Immutable extra details of a login request, holding its remote address; outside this package it
 * can be built only through the builder.
 */
package com.rentedex.ctp.user.dto;

import com.rentedex.ctp.user.annotation.CtpUserComment;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@CtpUserComment("入参扩展信息")
public class SpiWebAuthenticationDetailInfo {

    @CtpUserComment("登录地址")
    private String remoteAddress;
}
