/*
 * Collects the layouts of every ThirdPartyPortlet bean in the application context into one list
 * and finds one of them by portlet id. When ProductEditionEnum.isU8OEM() is true the list is
 * empty. Beans or layouts that are null are skipped. getPortlet rebuilds the whole list on each
 * call, so every lookup asks each bean again.
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ProductEditionEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ThirdPartyProductsPortlet implements BasePortlet {
    private static final Log log = LogFactory.getLog(ThirdPartyProductsPortlet.class);

    @Override
    public String getId() {
        return "thirdPartyProductsPortlet";
    }

    @Override
    public List<ImagePortletLayout> getData() {
        List<ImagePortletLayout> layouts=new ArrayList<ImagePortletLayout>();
        if (ProductEditionEnum.isU8OEM()) {
        	return layouts;
        }

        // List order follows the bean map's key order.
        Map<String,ThirdPartyPortlet> thirdPartyPortlets=AppContext.getBeansOfType(ThirdPartyPortlet.class);

        if (null != thirdPartyPortlets) {
            Set<String> beanIds=thirdPartyPortlets.keySet();
            for (String beanId : beanIds) {
                log.info("beanId:="+beanId);
                ThirdPartyPortlet thirdPartyPortlet= thirdPartyPortlets.get(beanId);
                if (null != thirdPartyPortlet) {
                    ImagePortletLayout imagePortletLayout=thirdPartyPortlet.getImagePortletLayout();
                    if (null != imagePortletLayout) {
                        layouts.add(imagePortletLayout);
                    }

                }

            }
        }




        return layouts;
    }

    @Override
    public ImagePortletLayout getPortlet(String portletId) {
    	List<ImagePortletLayout> layouts = getData();
    	for(ImagePortletLayout layout : layouts){
    		// Returns the first layout whose portlet id equals portletId, or null when none does.
    		if(layout.getPortletId().equals(portletId)){
    			return layout;
    		}
    	}
    	return null;
    }

    @Override
    public int getDataCount(String portletId) {
        // Always 0 for any portletId.
        return 0;
    }

    @Override
    public boolean isAllowDataUsed(String portletId) {
        return true;
    }

    @Override
    public boolean isAllowUsed() {
        return true;
    }

}
