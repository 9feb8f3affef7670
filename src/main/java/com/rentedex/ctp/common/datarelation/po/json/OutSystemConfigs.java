package com.rentedex.ctp.common.datarelation.po.json;

/**
 * The settings of a data relation to another system (DataRelationPO.configs as JSON): the
 * address shown, in which {name} stands for a value of the current workflow, and whether the
 * address itself is shown (showurl "on").
 */
public class OutSystemConfigs {

	private String url;
	private String showurl;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getShowurl() {
		return showurl;
	}

	public void setShowurl(String showurl) {
		this.showurl = showurl;
	}
}
