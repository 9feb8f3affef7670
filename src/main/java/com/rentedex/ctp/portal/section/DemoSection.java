/*
 * Builds a demo section whose display name can come from preferences, with a fixed base name and
 * ID. Projection creates a two-tab template. It fills two separate three-column templates with one
 * identical row each. For each child it adds a resolve-function name, then the child itself,
 * always c1 before c2, after the two tab names were added in the same order. A bottom button is
 * added last.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.MultiRowThreeColumnTemplete;
import com.rentedex.ctp.portal.section.templete.MultiTabTemplate;
import com.rentedex.ctp.util.Strings;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

public class DemoSection extends BaseSectionImpl{
	@Override
	public String getId() {
		return "demoSection";
	}
	@Override
	public String getBaseName(Map<String, String> preference) {
		return "demoSection";
	}
	
	@Override
	public String getName(Map<String, String> preference) {
		// Reads the "columnsName" preference; the map is dereferenced directly, so the caller must
		// pass a non-null map.
		String name = preference.get("columnsName");
		// A missing, empty or blank name falls back to the constant, so {"columnsName": "  "}
		// yields "demoSection".
		if(Strings.isBlank(name)){
			return "demoSection";
		}
		return name;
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
		// The two tab names are added in order, tab 1 then tab 2.
		MultiTabTemplate t = new MultiTabTemplate();
		t.addTabName("页签1");
		t.addTabName("页签2");
		
		MultiRowThreeColumnTemplete c1 = new MultiRowThreeColumnTemplete();
		MultiRowThreeColumnTemplete.Row row1 = c1.addRow();
		row1.setSubject("猎头");
		row1.setAlt("测试Alt");
		row1.setClassName("comm");
		row1.setCreateDate(new Timestamp(new Date().getTime()));
		row1.setOpenType(BaseSectionTemplete.OPEN_TYPE.href);
		row1.setLink("http://www.163.com");
		
		MultiRowThreeColumnTemplete c2 = new MultiRowThreeColumnTemplete();
		MultiRowThreeColumnTemplete.Row row2 = c2.addRow();
		row2.setSubject("猎头");
		row2.setAlt("测试Alt");
		row2.setClassName("comm");
		row2.setCreateDate(new Timestamp(new Date().getTime()));
		row2.setOpenType(BaseSectionTemplete.OPEN_TYPE.href);
		row2.setLink("http://www.163.com");

		// The resolve-function names go in c1 then c2, the same order as the tab names above and
		// the templates added below.
		t.addTempleteName(c1.getResolveFunction());
		t.addTempleteName(c2.getResolveFunction());

		
		// The child templates are added only after their rows were filled above.
		t.addTemplete(c1);
		t.addTemplete(c2);
		
		t.addBottomButton("网易","http://www.163.com");
		return t;
	}
	
}
