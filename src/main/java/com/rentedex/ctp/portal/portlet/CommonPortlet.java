/*
 * Builds the catalogue of 'common' portlets. getData copies the layouts held by the injected
 * PortletInit, leaving out timelinespace, then appends four built-in layouts: scan, full-text
 * search, salary view and quick-add navigation. getPortlet and isAllowDataUsed rebuild that whole
 * list on each call and search it by portletId. The permission check weighs the layout's plugin
 * and resource code against the current AppContext. portletInit must be set before getData runs.
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class CommonPortlet implements BasePortlet {
	
	private PortletInit portletInit;
	
	public void setPortletInit(PortletInit portletInit) {
		this.portletInit = portletInit;
	}

	@Override
	public String getId() {
		return "commonPortlet";
	}

	@Override
	public List<ImagePortletLayout> getData() {
		// Layouts are copied field by field, so changes to the returned objects do not reach the
		// instances held by portletInit. Fields not set here, such as mOrder, keep their defaults
		// in the copy.
		List<ImagePortletLayout> commonLayouts = new ArrayList<ImagePortletLayout>();
		List<ImagePortletLayout> layouts = portletInit.getPortlets();
		// With null or empty layouts the loop is skipped, and only the four built-ins are
		// returned.
		if(CollectionUtils.isNotEmpty(layouts)) {
			for(ImagePortletLayout layout: layouts) {
                //不把空间加入到常用应用中去。
                if("timelinespace".equals(layout.getPortletId())){
                    continue;
                }
				ImagePortletLayout l = new ImagePortletLayout();
				l.setId(layout.getId());
				l.setPortletId(layout.getPortletId());
				l.setCategory(layout.getCategory());
				l.setDisplayName(layout.getDisplayName());
				l.setOrder(layout.getOrder());
				l.setPluginId(layout.getPluginId());
				l.setPortletName(layout.getPortletName());
				l.setMobileUrl(layout.getMobileUrl());
				l.setPortletUrl(layout.getPortletUrl());
				l.setPortletUrlType(layout.getPortletUrlType());
				l.setSpaceTypes(layout.getSpaceTypes());
				l.setResourceCode(layout.getResourceCode());
				l.setSize(layout.getSize());
				// The image list is rebuilt only when the source has entries; otherwise the copy
				// keeps whatever imageLayouts a new ImagePortletLayout starts with.
				if(CollectionUtils.isNotEmpty(layout.getImageLayouts())) {
					List<ImageLayout> ims = new ArrayList<ImageLayout>();
					for(ImageLayout im: layout.getImageLayouts()) {
						ImageLayout img = new ImageLayout();
						img.setImageName(im.getImageName());
						img.setImageTitle(im.getImageTitle());
						img.setImageType(im.getImageType());
						img.setImageUrl(im.getImageUrl());
						img.setSummary(im.getSummary());
						ims.add(img);
					}
					l.setImageLayouts(ims);
				}
				commonLayouts.add(l);
			}
		}
		// The built-ins go after the copied layouts in this fixed order and are created new on
		// every call.
		commonLayouts.add(getScanPortlet());
		commonLayouts.add(getSearchIndexPortlet());
        commonLayouts.add(getViewSalaryPortlet());
		commonLayouts.add(getNavAddPortlet());
		return commonLayouts;
	}
	
	//薪资查看
    private ImagePortletLayout getViewSalaryPortlet() {
        // A desktop entry: it has a workspace portletUrl but no mobileUrl or mOrder. Its resource
        // code is empty, so only the hr plugin gates it in isAllowDataUsed.
        ImagePortletLayout layout = new ImagePortletLayout();
        layout.setResourceCode("");
        layout.setPluginId("hr");
        layout.setCategory("common");
        layout.setOrder(76);
        layout.setPortletId("viewSalaryPortlet");
        layout.setPortletName("薪资查看");
        layout.setPortletUrlType(PortletConstants.UrlType.workspace.name());
        layout.setDisplayName("menu.hr.salary.show");
        layout.setSize(PortletConstants.PortletSize.middle.ordinal());
        layout.setPortletUrl("/hrViewSalary.do?method=viewSalary");
        // A comma-separated list of the space types where this portlet may appear.
        layout.setSpaceTypes("personal,personal_custom,leader,outer,custom,department,corporation,public_custom,group,public_custom_group,cooperation_work,objective_manage,edoc_manage,meeting_manage,performance_analysis,form_application,related_project_space");
        
        List<ImageLayout> ims = new ArrayList<ImageLayout>();
        ImageLayout image1 = new ImageLayout();
        image1.setImageTitle("menu.hr.salary.show");
        image1.setSummary("");
        image1.setImageUrl("salary-management");
        
        ims.add(image1);
        layout.setImageLayouts(ims);
        return layout;
    }
    
	private ImagePortletLayout getScanPortlet() {
		// A mobile entry: it has no portletUrl, and its space types name only mobile spaces.
		ImagePortletLayout layout = new ImagePortletLayout();
		layout.setResourceCode("");
		layout.setPluginId("m3");
		layout.setCategory("common");
		layout.setOrder(82);
		layout.setmOrder(40);
		layout.setPortletId("scanPortlet");
		layout.setPortletName("扫一扫");
		layout.setDisplayName("common.barcode.search.saoyisao");
		layout.setSize(PortletConstants.PortletSize.middle.ordinal());
		layout.setMobileUrl("scanPortlet");
		layout.setSpaceTypes("m3mobile,mobile_application");
		
		List<ImageLayout> ims = new ArrayList<ImageLayout>();
		ImageLayout image1 = new ImageLayout();
		image1.setImageTitle("pending.edoc.label");
		image1.setSummary("");
		image1.setImageUrl("scan");
		
		ims.add(image1);
		layout.setImageLayouts(ims);
		return layout;
	}
	
	private ImagePortletLayout getSearchIndexPortlet() {
		// A mobile entry that opens the full-text search page; only the m3 plugin gates it,
		// because its resource code is blank.
		ImagePortletLayout layout = new ImagePortletLayout();
		layout.setResourceCode("");
		layout.setPluginId("m3");
		layout.setCategory("common");
		layout.setOrder(83);
		layout.setmOrder(210);
		layout.setPortletId("searchIndex");
		layout.setPortletName("全文检索");
		layout.setDisplayName("menu.index");
		layout.setMobileUrl("/rentedex/m3/apps/v5/fullsearch/layout/all-search.html");
		layout.setSize(PortletConstants.PortletSize.middle.ordinal());
		layout.setSpaceTypes("m3mobile,weixin,mobile_application");
		
		List<ImageLayout> ims = new ArrayList<ImageLayout>();
		ImageLayout image1 = new ImageLayout();
		image1.setImageTitle("pending.edoc.label");
		image1.setSummary("");
		image1.setImageUrl("searchengine");
		
		ims.add(image1);
		layout.setImageLayouts(ims);
		return layout;
	}
	
	private ImagePortletLayout getNavAddPortlet() {
		// The only built-in with large size; the other three are middle.
		ImagePortletLayout layout = new ImagePortletLayout();
		layout.setResourceCode("");
		layout.setPluginId("m3");
		layout.setCategory("common");
		layout.setOrder(0);
		layout.setmOrder(0);
		layout.setPortletId("maddNav");
		layout.setPortletName("portal.mobile.nav.addnav.quickAdd");
		layout.setDisplayName("portal.mobile.nav.addnav.quickAdd");
		layout.setMobileUrl("");
		layout.setSize(PortletConstants.PortletSize.large.ordinal());
		layout.setSpaceTypes("m3mobile,weixin");
		
		List<ImageLayout> ims = new ArrayList<ImageLayout>();
		ImageLayout image1 = new ImageLayout();
		image1.setImageTitle("+");
		image1.setSummary("");
		image1.setImageUrl("vp-btn-add");
		
		ims.add(image1);
		layout.setImageLayouts(ims);
		return layout;
	}

	@Override
	public ImagePortletLayout getPortlet(String portletId) {
		// Rebuilds the full list through getData, copying every portletInit layout again; the
		// first layout whose portletId equals the argument wins.
		List<ImagePortletLayout> portlets = getData();
		if(portlets == null || portlets.size() < 0){
			return null;
		}
		for (ImagePortletLayout portlet : portlets) {
			if (portlet.getPortletId().equals(portletId)) {
				return portlet;
			}
		}
		return null;
	}

	@Override
	public int getDataCount(String portletId) {
		return -1;
	}

	@Override
	public boolean isAllowDataUsed(String portletId) {
		// Unknown ids are refused. Example: scanPortlet has pluginId m3 and an empty resource
		// code, so it is allowed exactly when AppContext.hasPlugin("m3") is true.
		ImagePortletLayout portlet = getPortlet(portletId);
		if (portlet != null) {
			// 会议门户有四个资源权限，有其一即可使用
			if("meeting".equals(portletId)) {
				// This branch skips the plugin check entirely: any one of the four resource codes
				// grants access.
				return AppContext.hasResourceCode("F09_meetingArrange") 
						|| AppContext.hasResourceCode("F09_meetingPending")
						|| AppContext.hasResourceCode("F09_meetingDone")
						|| AppContext.hasResourceCode("F09_meetingRoom");
			}
			String pluginId = portlet.getPluginId();
			String resourceCode = portlet.getResourceCode();
			// A blank pluginId or blank resource code counts as satisfied, so a layout with both
			// blank is always allowed.
			return (Strings.isBlank(pluginId) || AppContext.hasPlugin(pluginId)) && (Strings.isBlank(resourceCode) || AppContext.hasResourceCode(resourceCode));
		} else {
			return false;
		}
	}

	@Override
	public boolean isAllowUsed() {
		return true;
	}

}
