/*
 * Picture title template that extends PictureTitleAndBriefTemplete with a moreLink string, under
 * the key "pictureTitleSimpleTemplete". The link is stored as given and stays null until set.
 */
package com.rentedex.ctp.portal.section.templete;

public class PictureTitleSimpleTemplete extends PictureTitleAndBriefTemplete {
    private static final long serialVersionUID = -4661922231004781502L;
    public static final String RESOLVE_FUNCTION = "pictureTitleSimpleTemplete";
    private String moreLink;

    @Override
    public String getResolveFunction() {
        return RESOLVE_FUNCTION;
    }

    public String getMoreLink() {
        return moreLink;
    }

    public void setMoreLink(String moreLink) {
        this.moreLink = moreLink;
    }
}
