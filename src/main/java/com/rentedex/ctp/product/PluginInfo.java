package com.rentedex.ctp.product;

/**
 * 租户许可中一个产品的许可信息（由配置中心下发的 JSON 解析而来），只承载数据。
 */
class PluginInfo {
	/** 产品（租户）标识 */
	private String prodID;
	/** "1" 为启用 */
	private String type;
	private Content content;

	public String getProdID() {
		return prodID;
	}

	public void setProdID(String prodID) {
		this.prodID = prodID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}
}
