/*
 * Turns business menu entries that carry URLs into image-portlet layouts that can be added to a
 * customised column. getData walks up to three menu levels and calls getImagePortletLayout for
 * each usable entry, recording the entry's parent id as the layout category. getPortlet rebuilds
 * the whole list on every call and searches it by portlet id. isAllowDataUsed builds on getPortlet
 * and then checks the layout's resource code. menuConstants must be injected before any data
 * method is called.
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 菜单门户.
 * 
 */
public class MenuPortlet implements BasePortlet {

	private MenuConstants menuConstants;

	public void setMenuConstants(MenuConstants menuConstants) {
		this.menuConstants = menuConstants;
	}

	@Override
	public String getId() {
		return "customizeMenus";
	}

	/**
	 * 获取可以添加到自定义栏目的表单列表信息
	 */
	@Override
	public List<ImagePortletLayout> getData() {
		List<ImagePortletLayout> imageList = new ArrayList<ImagePortletLayout>();
		List<PortletMenuBO> businessMenus = menuConstants.getBusinessMenus();
		if (CollectionUtils.isEmpty(businessMenus)) {
			return imageList;
		}
		for (PortletMenuBO menuBO : businessMenus) {
			List<PortletMenuBO> subBOs = menuBO.getItems();
			// Top menus without children produce no layouts.
			if (CollectionUtils.isEmpty(subBOs)) continue;
			//表单业务菜单区分两层情况
			//两层处理为：将第一层放到头部分组，小于两层处理为放到原来的分组，
			for (int i = 0; i < subBOs.size(); i++) {
				PortletMenuBO subBO = subBOs.get(i);
				List<PortletMenuBO> bos = subBO.getItems();
				// In the three-level case, each third-level item with a URL becomes a layout
				// grouped under its second-level parent, ordered by j. Skipped items still use up
				// an index, so items [no url, url] give one layout with order 1.
				if (CollectionUtils.isNotEmpty(bos)) {
					for(int j=0;j<bos.size();j++){
					    PortletMenuBO menuBO1=bos.get(j);
					    if (menuBO1.getUrl() == null) {
	                        continue;
					    }
						ImagePortletLayout image = getImagePortletLayout(String.valueOf(subBO.getId()),menuBO1,j);
	                    //表单相关部分的图片
	                    imageList.add(image);
					}
				}else if(subBO.getUrl()!=null){
					ImagePortletLayout image = getImagePortletLayout(String.valueOf(menuBO.getId()),subBO,i);
                    //表单相关部分的图片
                    imageList.add(image);				    
				}
			}
		}
		return imageList;
	}

	/**
	 * 获取表单相关资源的显示图片信息
	 */
	private ImagePortletLayout getImagePortletLayout(String parentId, PortletMenuBO menuBO, int order) {
		ImagePortletLayout image = new ImagePortletLayout();
        image.setCategory(parentId);
        image.setDisplayName(menuBO.getName());
        image.setResourceCode(menuBO.getResourceCode());
        image.setPluginId("formBiz");
        image.setOrder(order);
        image.setPortletId(menuBO.getId().toString());
        image.setPortletUrl(menuBO.getUrl());
        // Only a target of exactly "newWindow" maps to the open URL type; any other target,
        // including null, maps to workspace.
        image.setPortletUrlType("newWindow".equals(menuBO.getTarget())?PortletConstants.UrlType.open.name():PortletConstants.UrlType.workspace.name());
        // The stored size is the enum ordinal of middle, not its name.
        image.setSize(PortletConstants.PortletSize.middle.ordinal());
        ImageLayout imageLayout = new ImageLayout();
        //设置图片信息
        if("5".equals(menuBO.getMenuType())){
            imageLayout.setImageUrl("d_bdtj.png");
        }else if("6".equals(menuBO.getMenuType())){
            imageLayout.setImageUrl("d_wjj.png");
        }else if("7".equals(menuBO.getMenuType())
                || "8".equals(menuBO.getMenuType())
                ||"9".equals(menuBO.getMenuType()) 
                || "10".equals(menuBO.getMenuType()) 
                ||"11".equals(menuBO.getMenuType()) 
                || "12".equals(menuBO.getMenuType()) 
                ||"13".equals(menuBO.getMenuType()) 
                || "14".equals(menuBO.getMenuType()) ){
            imageLayout.setImageUrl("d_whjs.png");
        }else if("4".equals(menuBO.getMenuType())){
            imageLayout.setImageUrl("d_bdcx.png");
        }else if("1".equals(menuBO.getMenuType())
                || "2".equals(menuBO.getMenuType())
                ||"3".equals(menuBO.getMenuType())){
            imageLayout.setImageUrl("d_xjlb.png");
        }else{
            imageLayout.setImageUrl("d_related.png");
        }
        imageLayout.setImageType(PortletConstants.ImageType.system);
        List<ImageLayout> imgLayoutList = new ArrayList<ImageLayout>();
        imgLayoutList.add(imageLayout);
        image.setImageLayouts(imgLayoutList);
        return image;
	}

	@Override
	public ImagePortletLayout getPortlet(String portletId) {
		List<ImagePortletLayout> layouts = getData();
		// getData returns an empty list rather than null, so an empty list is the case actually
		// reached here.
		if (CollectionUtils.isEmpty(layouts)) return null;
		for(ImagePortletLayout layout:layouts){
			// The first layout with a matching id is returned, so any later duplicates are
			// ignored.
			if(portletId.equals(layout.getPortletId())){
				return layout;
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
		ImagePortletLayout layout = getPortlet(portletId);
		if(layout == null){
			return false;
		}
		String resourceCode = layout.getResourceCode();
		// A blank resource code puts no restriction on use; otherwise AppContext decides whether
		// the resource code is held.
		if(Strings.isBlank(resourceCode) ){
			return true;
		}
		return AppContext.hasResourceCode(resourceCode);
	}

	/**
	 * 系统管理员是否允许使用
	 */
	@Override
	public boolean isAllowUsed() {
		return true;
	}
}
