package com.rentedex.ctp.portal.section.templete;

public class PictureTitleAndBriefTemplete extends BaseSectionTemplete {

    private static final long serialVersionUID = 1L;

    @Override
    public String getResolveFunction() {
        return "pictureTitleAndBriefTemplete";
    }
}
