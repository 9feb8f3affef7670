/*
 * Supplies five built-in portal tiles: related systems, notepad, calculator, calendar and
 * favourite links. Each is built fresh with a single image on every getData call, and no state is
 * kept between calls. getPortlet rebuilds that list and scans it for an id. isAllowDataUsed
 * decides per id whether a non-administrator may use a tile.
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.common.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class LinkSystemPortlet implements BasePortlet {

	public LinkSystemPortlet() {
	}

	public String getId() {
		return "linkSystemPortlet";
	}

	@SuppressWarnings("unchecked")
	public List<ImagePortletLayout> getData() {
		// List position is fixed as related systems, notepad, calculator, calendar, favourite
		// links; getPortlet's fallback depends on index 0 being the LinkSystem tile, while the
		// order values (75, 3, 5, 6, 7) are a separate setting.
		List<ImagePortletLayout> layouts = new ArrayList<ImagePortletLayout>();

		// This tile and the favourite-links tile call the same controller method and differ only
		// in doType, 0 here and 1 there.
		final String portletUrl = "/portal/linkSystemController.do?method=linkSystemMore&doType=0";
		ImagePortletLayout layout = new ImagePortletLayout();
		layout.setCategory(PortletConstants.PortletCategory.common.name());
		// displayName takes a dotted key while portletName holds literal text.
		layout.setDisplayName("system.menuname.Related");
		layout.setOrder(75);
		layout.setPortletId("LinkSystem");
		layout.setPortletName("关联系统");
		// No resource code is set, and isAllowDataUsed lets LinkSystem through without one.
		layout.setResourceCode("");
		layout.setPortletUrl(portletUrl);
		layout.setPortletUrlType(PortletConstants.UrlType.workspace.name());
		// Size is stored as the enum's ordinal, so reordering the PortletSize constants changes
		// the number every tile stores.
		layout.setSize(PortletConstants.PortletSize.middle.ordinal());
		List<ImageLayout> ims = new ArrayList<ImageLayout>();
		ImageLayout im = new ImageLayout();
		im.setImageName("关联系统");
		im.setImageType(PortletConstants.ImageType.system);
		im.setImageUrl("d_related.png");
		ims.add(im);
		layout.setImageLayouts(ims);
		layouts.add(layout);

		layouts.add(getNotepadPortlet());
		layouts.add(getCalculatorPortlet());
		layouts.add(getCalendarPortlet());

		final String portletUrl1 = "/portal/linkSystemController.do?method=linkSystemMore&doType=1";
		ImagePortletLayout layout1 = new ImagePortletLayout();
		layout1.setCategory(PortletConstants.PortletCategory.mytool.name());
		layout1.setDisplayName("system.menuname.FavoriteLinks");
		layout1.setOrder(7);
		layout1.setPortletId("favoritelinks");
		layout1.setPortletName("常用链接");
		// This code must stay equal to the one isAllowDataUsed checks for favoritelinks, or
		// non-admins are judged against a different code.
		layout1.setResourceCode("T03_conmmonList");
		layout1.setPortletUrl(portletUrl1);
		layout1.setPortletUrlType(PortletConstants.UrlType.workspace.name());
		layout1.setSize(PortletConstants.PortletSize.middle.ordinal());
		List<ImageLayout> ims1 = new ArrayList<ImageLayout>();
		ImageLayout im1 = new ImageLayout();
		im1.setImageName("常用链接");
		im1.setImageType(PortletConstants.ImageType.system);
		im1.setImageUrl("d_favoritelinks.png");
		ims1.add(im1);
		layout1.setImageLayouts(ims1);
		layouts.add(layout1);

		return layouts;
	}

	/**
	 * 日历
	 * 
	 * @return
	 */
	private ImagePortletLayout getCalendarPortlet() {
		final String portalUrl = "/commonTools.do?method=calendar";
		ImagePortletLayout layout1 = new ImagePortletLayout();
		layout1.setCategory(PortletConstants.PortletCategory.mytool.name());
		layout1.setDisplayName("system.menuname.Calendar");
		layout1.setOrder(6);
		// The id string must match the one in isAllowDataUsed exactly, spelling included, or
		// non-admins are denied this tile.
		layout1.setPortletId("callendarPortlet");
		layout1.setPortletName("万年历");
		layout1.setPortletUrl(portalUrl);
		layout1.setPortletUrlType(PortletConstants.UrlType.workspace.name());
		layout1.setSize(PortletConstants.PortletSize.middle.ordinal());
		layout1.setResourceCode("F12_calendar");
		List<ImageLayout> ims1 = new ArrayList<ImageLayout>();
		ImageLayout im1 = new ImageLayout();
		// Here the image name is the same dotted key as displayName, whereas the LinkSystem tile
		// uses literal text.
		im1.setImageName("system.menuname.Calendar");
		im1.setImageType(PortletConstants.ImageType.system);
		im1.setImageUrl("d_calendar.png");
		ims1.add(im1);
		layout1.setImageLayouts(ims1);
		return layout1;
	}

	/**
	 * 计算器
	 * 
	 * @return
	 */
	private ImagePortletLayout getCalculatorPortlet() {
		final String portalUrl = "/commonTools.do?method=calculator";
		ImagePortletLayout layout1 = new ImagePortletLayout();
		layout1.setCategory(PortletConstants.PortletCategory.mytool.name());
		layout1.setDisplayName("system.menuname.Calculator");
		layout1.setOrder(5);
		layout1.setPortletId("calculatorPortlet");
		layout1.setPortletName("计算器");
		layout1.setPortletUrl(portalUrl);
		layout1.setPortletUrlType(PortletConstants.UrlType.workspace.name());
		layout1.setSize(PortletConstants.PortletSize.middle.ordinal());
		layout1.setResourceCode("F12_calculator");
		List<ImageLayout> ims1 = new ArrayList<ImageLayout>();
		ImageLayout im1 = new ImageLayout();
		im1.setImageName("system.menuname.Calculator");
		im1.setImageType(PortletConstants.ImageType.system);
		im1.setImageUrl("d_calculator.png");
		ims1.add(im1);
		layout1.setImageLayouts(ims1);
		return layout1;
	}

	/**
	 * 便签
	 * 
	 * @return
	 */
	private ImagePortletLayout getNotepadPortlet() {
		final String portalUrl = "/commonTools.do?method=notepager";
		ImagePortletLayout layout1 = new ImagePortletLayout();
		layout1.setCategory(PortletConstants.PortletCategory.mytool.name());
		layout1.setDisplayName("system.menuname.Notepad");
		layout1.setOrder(3);
		layout1.setPortletId("notePadPortlet");
		layout1.setPortletName("便签");
		layout1.setPortletUrl(portalUrl);
		layout1.setPortletUrlType(PortletConstants.UrlType.workspace.name());
		layout1.setSize(PortletConstants.PortletSize.middle.ordinal());
		layout1.setResourceCode("F12_notepager");
		List<ImageLayout> ims1 = new ArrayList<ImageLayout>();
		ImageLayout im1 = new ImageLayout();
		im1.setImageName("system.menuname.Notepad");
		im1.setImageType(PortletConstants.ImageType.system);
		im1.setImageUrl("d_notepad.png");
		ims1.add(im1);
		layout1.setImageLayouts(ims1);
		return layout1;
	}

	/**
	 * 按id查找portlet，找不到时返回第一个
	 */
	public ImagePortletLayout getPortlet(String portletId) {
		// Each lookup rebuilds all five tiles. Example: getPortlet("unknown") compares against all
		// five, matches none, leaves the loop and returns the LinkSystem tile at index 0.
		List<ImagePortletLayout> layouts = getData();
		if (CollectionUtils.isNotEmpty(layouts)) {
			for (ImagePortletLayout imagePortletLayout : layouts) {
				if (imagePortletLayout.getPortletId().equals(portletId)) {
					return imagePortletLayout;
				}
			}
		} else {
			return null;
		}

		return layouts.get(0);
	}

	public int getDataCount(String portletId) {
		// Every id gets -1.
		return -1;
	}

	// 过滤没权限
	public boolean isAllowDataUsed(String portletId) {
		// Administrators skip the id checks below, so they are allowed any id, listed or not.
		if (AppContext.isAdministrator()) {
			return true;
		}
		// Only favoritelinks depends on the user's resource code; any id not named in this chain
		// is refused for non-administrators.
		if ("LinkSystem".equals(portletId))
			return true;
		else if ("favoritelinks".equals(portletId))
			return AppContext.hasResourceCode("T03_conmmonList");
		// 便签
		else if ("notePadPortlet".equals(portletId))
			return true;
		// 搜索引擎
		else if ("searchEnginePortlet".equals(portletId))
			return true;
		// 计算器
		else if ("calculatorPortlet".equals(portletId))
			return true;
		// 万年历
		else if ("callendarPortlet".equals(portletId))
			return true;
		else
			return false;

	}

	public boolean isAllowUsed() {
		// Returns true whatever the user.
		return true;
	}

}
