/*
 * Adds a more-link string, null until set, to the picture, title and brief template, and reports
 * the literal key mNewestShowTemplete.
 */
package com.rentedex.ctp.portal.section.templete;

public class MNewestShowTemplete extends PictureTitleAndBriefTemplete {
    private static final long serialVersionUID = 4059880152770758550L;

    private String moreLink;

    public String getResolveFunction() {
        return "mNewestShowTemplete";
    }

    public String getMoreLink() {
        return moreLink;
    }

    public void setMoreLink(String moreLink) {
        this.moreLink = moreLink;
    }

}
