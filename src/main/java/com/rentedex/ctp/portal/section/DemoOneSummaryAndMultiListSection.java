/*
 * Builds a fixed demo section for the summary-plus-list template. The ID and display name are the
 * same constant, and total and icon are null. Projection ignores the preferences. It adds one list
 * row with a category and an href subject, then sets a first summary item with placeholder text,
 * the current date, an image path, a false flag and three identical extension icons.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.OneSummaryAndMultiList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DemoOneSummaryAndMultiListSection extends BaseSectionImpl{
	
	@Override
	public String getId() {
		return "demoOneSummaryAndMultiListSection";
	}
	
	@Override
	public String getName(Map<String, String> preference) {
		return "demoOneSummaryAndMultiListSection";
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
		OneSummaryAndMultiList t = new OneSummaryAndMultiList();
		// This list row is added before the first item is set; both calls work on the same
		// template object.
		OneSummaryAndMultiList.Row row = t.addRow();
		row.setCategory("label", "http://www.163.com");
		row.setSubject("subject", "link", BaseSectionTemplete.OPEN_TYPE.href);
		
		List<String> extIcons = new ArrayList<String>();
		extIcons.add("/skin/default/images/zk.gif");
		extIcons.add("/skin/default/images/zk.gif");
		extIcons.add("/skin/default/images/zk.gif");
		// The icon list is built only for this call and is not attached to the list row created
		// above.
		t.setFirstItem("subject", "summary", "link", new Date(), "categoryLabel", "categoryLink", "/skin/default/images/zk.gif", false, extIcons);
		
		return t;
	}
	
}
