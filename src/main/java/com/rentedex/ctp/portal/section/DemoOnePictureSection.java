/*
 * Builds a fixed demo section for the picture template. The ID and display name are the same
 * constant, and total and icon are null. Projection ignores the preferences and adds two picture
 * items. They share an image path, alt text, name and title and differ only in link target.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.OnePictureTemplete;

import java.util.Map;

public class DemoOnePictureSection extends BaseSectionImpl{
	@Override
	public String getId() {
		return "demoOnePictureSection";
	}
	@Override
	public String getName(Map<String, String> preference) {
		return "demoOnePictureSection";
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
		OnePictureTemplete t = new OnePictureTemplete();
		OnePictureTemplete.PictureItem item = t.addItem();
		item.setAlt("alt");
		item.setLink("http://www.163.com");
		item.setPath("/skin/default/images/zk.gif");
		item.setName("name");
		item.setTitle("title");
		
     	// The variable is reused for the second item; the first was already added through addItem,
     	// so reassigning it leaves that item in the template.
     	item = t.addItem();
		item.setAlt("alt");
		item.setLink("http://www.sohu.com");
		item.setPath("/skin/default/images/zk.gif");
		item.setName("name");
		item.setTitle("title");
		
		return t;
	}
}
