/*
 * Wraps one mutable string holding a page layout's HTML content, with no processing of its own.
 */
package com.rentedex.ctp.portal.engine.model;

/**
 * 首页布局模板html
 */
public class PageLayoutView {
	
	private String pageHtmlContent;
	
	public String getPageHtmlContent() {
		return pageHtmlContent;
	}

	public void setPageHtmlContent(String pageHtmlContent) {
		this.pageHtmlContent = pageHtmlContent;
	}
}
