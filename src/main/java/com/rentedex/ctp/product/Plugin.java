package com.rentedex.ctp.product;

/**
 * 许可内容中的一个插件：编码、类型（"1" 为开启）与参数串（"k1=v1;k2=v2"），只承载数据。
 */
class Plugin {
	private String code;
	private String type;
	private String param;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}
}
