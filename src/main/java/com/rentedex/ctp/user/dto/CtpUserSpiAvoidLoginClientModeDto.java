/*
 * Input to passwordless-login handling. It maps the one-letter frontend parameters c, t, s, w, m
 * and d onto named fields and adds a free extension map.
 */
package com.rentedex.ctp.user.dto;

import com.rentedex.ctp.user.annotation.CtpUserComment;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Map;

@Getter
@Setter
@ToString
@CtpUserComment("免登处理入参")
public class CtpUserSpiAvoidLoginClientModeDto implements Serializable {

	@CtpUserComment("第三方类型。 对应前端入参中的 'c'")
	private String thirdType;

	@CtpUserComment("客户端类型, 前端自动赋值。eg: WEB | MOBILE")
	private String clientType;

	/**
	 * The millisecond timestamp is kept as a String, not a number, so parsing it is left to the
	 * consumer.
	 */
	@CtpUserComment("时间戳_毫秒。 对应前端入参中的 't'")
	public String timestamp;

	@CtpUserComment("签名。 对应前端入参中的 's'")
	public String sign;

	@CtpUserComment("web端登录地址。 对应前端入参中的 'w'")
	public String webUrl;

	@CtpUserComment("手机端登录地址。 对应前端入参中的 'm'")
	public String mobileUrl;

	@CtpUserComment("加密后的业务数据。 对应前端入参中的 'd'")
	public String encryptData;

	@CtpUserComment("扩展数据")
	private Map<String, String> extData;
}
