package com.rentedex.ctp.portal.portlet;


/**
 * 第三方门户应用：给出它在门户上显示的应用布局。
 */
public interface ThirdPartyPortlet {

    ImagePortletLayout getImagePortletLayout();
}
