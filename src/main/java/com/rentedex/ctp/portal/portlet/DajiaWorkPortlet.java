/*
 * Supplies one fixed third-party portlet: a large, link-type layout with a single image, whose URL
 * is the current context path followed by /portal/everybodyWork.do.
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.common.SystemEnvironment;

import java.util.ArrayList;
import java.util.List;

public class DajiaWorkPortlet implements ThirdPartyPortlet {

	@Override
	public ImagePortletLayout getImagePortletLayout() {
		ImagePortletLayout dajiaLayout = new ImagePortletLayout();
    	dajiaLayout.setId("dajiaworkId");
    	dajiaLayout.setCategory("thirdPartyProducts");
    	dajiaLayout.setDisplayName("大家社区");
    	dajiaLayout.setPortletName("大家社区");
    	dajiaLayout.setPluginId("");//空的
    	dajiaLayout.setPortletId("dajiawork");
    	// The context path is read on every call, so the URL follows whatever SystemEnvironment
    	// reports at that moment.
    	dajiaLayout.setPortletUrl(SystemEnvironment.getContextPath() + "/portal/everybodyWork.do");
    	dajiaLayout.setOrder(1);
    	dajiaLayout.setPortletUrlType(PortletConstants.UrlType.link.name());
    	dajiaLayout.setSize(PortletConstants.PortletSize.large.ordinal());
    	
    	ImageLayout dajiaImage = new ImageLayout();
    	dajiaImage.setImageUrl("dajiawork.png");
    	dajiaImage.setImageName("大家社区");
    	
    	List<ImageLayout> dajiaIms = new ArrayList<ImageLayout>();
    	dajiaIms.add(dajiaImage);
    	dajiaLayout.setImageLayouts(dajiaIms);
    	return dajiaLayout;
	}

}
