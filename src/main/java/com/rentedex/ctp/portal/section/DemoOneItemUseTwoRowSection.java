/*
 * Builds a fixed demo section for the one-item-in-two-rows template. The ID and display name are
 * the same constant, and total and icon are null. Projection ignores the preferences and adds a
 * single row with a category link, the current date, an attachment flag and extension icons. It
 * also adds a "more" bottom button.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.OneItemUseTwoRowTemplete;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DemoOneItemUseTwoRowSection extends BaseSectionImpl{
	@Override
	public String getId() {
		return "demoOneItemUseTwoRowSection";
	}
	@Override
	public String getName(Map<String, String> preference) {
		return "demoOneItemUseTwoRowSection";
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
		OneItemUseTwoRowTemplete t = new OneItemUseTwoRowTemplete();
		OneItemUseTwoRowTemplete.Row row = t.addRow();
		// The category label and link are placeholder literals, and the category opens as a plain
		// href.
		row.setCategory("label", "link", BaseSectionTemplete.OPEN_TYPE.href);
		row.setCreateDate(new Date());
		row.setSubject("subject");
		row.setHasAttachments(true);
		// The list holds three copies of the same skin image path, so the row shows that one icon
		// three times.
		List<String> extIcons = new ArrayList<String>();
		extIcons.add("/skin/default/images/zk.gif");
		extIcons.add("/skin/default/images/zk.gif");
		extIcons.add("/skin/default/images/zk.gif");
		row.setExtIcons(extIcons);
		t.addBottomButton("更多","http://www.163.com");
		return t;
	}
	
}
