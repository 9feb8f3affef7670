package com.rentedex.ctp.portal.section.templete.mobile;

import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;

public class MIconVjoinTemplete extends BaseSectionTemplete {

    private static final long serialVersionUID = 1L;

    @Override
    public String getResolveFunction() {
        return "mIconVjoinTemplete";
    }
}
