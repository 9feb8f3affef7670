package com.rentedex.cap4.form.bean;

import static org.junit.Assert.assertEquals;

import com.rentedex.cap4.form.util.Enums;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class FormBindAuthBeanTest {

	@Test
	public void toolbarButtonsFollowTheConfiguredOrderPerViewWithBrowseLast() {
		FormBindAuthBean auth = new FormBindAuthBean();
		List<SimpleObjectBean> order = new ArrayList<SimpleObjectBean>();
		order.add(new SimpleObjectBean(1L, "btn", FormBindAuthBean.ShowPosition.ToolBar.getKey(), "update,7,add", "", "add"));
		order.add(new SimpleObjectBean(2L, "btn", FormBindAuthBean.ShowPosition.DataRow.getKey(), "allowdelete", "", ""));
		auth.setBtnShowOrderList(order);
		Map<String, Object> custom = new HashMap<String, Object>();
		custom.put("id", 7L);
		custom.put("type", "approve");
		custom.put("name", "Approve");
		auth.getCustomBtnList().add(custom);

		List<Map<String, String>> pc = auth.getAllBtnListByBtnOrder(Enums.ViewType.RentedexForm, FormBindAuthBean.ShowPosition.ToolBar);
		assertEquals(Arrays.asList("update", "7", "add", "browse"), keys(pc));
		assertEquals("Approve", pc.get(1).get("name"));
		assertEquals("修改", pc.get(0).get("name"));

		List<Map<String, String>> phone = auth.getAllBtnListByBtnOrder(Enums.ViewType.Phone, FormBindAuthBean.ShowPosition.ToolBar);
		assertEquals(Arrays.asList("add", "browse"), keys(phone));
	}

	private static List<String> keys(List<Map<String, String>> buttons) {
		List<String> keys = new ArrayList<String>();
		for (Map<String, String> b : buttons) {
			keys.add(b.get("key"));
		}
		return keys;
	}
}
