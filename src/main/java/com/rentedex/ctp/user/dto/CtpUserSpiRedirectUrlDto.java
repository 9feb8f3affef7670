/*
 * Pairs a web and a mobile redirect address as a serializable value, created through the builder
 * or either constructor and changed through setters; an address not supplied stays null.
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
 * 免登成功后重定向地址
 */
@Builder
@ToString
@NoArgsConstructor
@AllArgsConstructor
@CtpUserComment("免登成功后重定向地址")
public class CtpUserSpiRedirectUrlDto implements Serializable {

    @Getter
    @Setter
	@CtpUserComment("web 重定向地址")
	private String webRedirectUrl;

    @Getter
    @Setter
	@CtpUserComment("mobile 重定向地址")
	private String mobileRedirectUrl;
}
