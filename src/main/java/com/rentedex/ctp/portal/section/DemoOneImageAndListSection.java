/*
 * Builds a fixed demo section for the image-plus-list template. The ID and display name are the
 * same constant, and total and icon are null. Each projection call ignores the preferences and
 * builds a new template. It sets a first row from literal values and the current time, adds one
 * linked row and adds a "more" bottom button.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.MultiRowThreeColumnTemplete;
import com.rentedex.ctp.portal.section.templete.OneImageAndListTemplete;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

public class DemoOneImageAndListSection extends BaseSectionImpl{
	
	@Override
	public String getId() {
		return "demoOneImageAndListSection";
	}
	@Override
	public String getName(Map<String, String> preference) {
		return "demoOneImageAndListSection";
	}
	@Override
	public Integer getTotal(Map<String, String> preference) {
		return null;
	}
	@Override
	public String getIcon() {
		return null;
	}
	@Override
	public BaseSectionTemplete projection(Map<String, String> preference) {
		OneImageAndListTemplete t = new OneImageAndListTemplete();
		// The current time is passed twice, once as the text of Date.toString() and once as a Date
		// object; the opening mode is a blank-target href.
		t.setFirstRow("title", "abStr", "id", new Date().toString(), "link", BaseSectionTemplete.OPEN_TYPE.href_blank, "categoryLabel", "categoryLink", new Date());
		// The row returned here is the three-column template's row type, so its setters are the
		// same ones DemoSection uses.
		MultiRowThreeColumnTemplete.Row row = t.addRow();
		row.setSubject("猎头");
		row.setAlt("测试Alt");
		row.setClassName("comm");
		row.setCreateDate(new Timestamp(new Date().getTime()));
		row.setOpenType(BaseSectionTemplete.OPEN_TYPE.href);
		row.setLink("http://www.163.com");
		row.setCategory("网易", "http://www.163.com");
		// The label reads "more" and points at the same external site as the row and its category.
		t.addBottomButton("更多","http://www.163.com");
		return t;
	}

}
