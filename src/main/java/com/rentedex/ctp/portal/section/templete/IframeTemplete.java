package com.rentedex.ctp.portal.section.templete;

public class IframeTemplete extends BaseSectionTemplete {

    private static final long serialVersionUID = 1L;

    @Override
    public String getResolveFunction() {
        return "iframeTemplete";
    }
}
