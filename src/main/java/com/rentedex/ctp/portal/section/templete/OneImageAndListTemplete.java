package com.rentedex.ctp.portal.section.templete;

public class OneImageAndListTemplete extends BaseSectionTemplete {

    private static final long serialVersionUID = 1L;

    @Override
    public String getResolveFunction() {
        return "oneImageAndListTemplete";
    }
}
