package com.rentedex.ctp.form.modules.bizmap;

import com.rentedex.ctp.form.po.CtpBizMapItem;

/**
 * CtpBizMapItem with the link url and its open type (item type), as shown on the map. It is the
 * element type of BizMapBo.getBizMapItem.
 */
public class BizMapItemBo extends CtpBizMapItem{

	private String url; // 链接地址
	private int itemType; // 链接打开方式

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
}
