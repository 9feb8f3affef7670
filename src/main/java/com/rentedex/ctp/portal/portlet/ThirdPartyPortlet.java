package com.rentedex.ctp.portal.portlet;


// generated-skeleton
public interface ThirdPartyPortlet {

    ImagePortletLayout getImagePortletLayout();

}
