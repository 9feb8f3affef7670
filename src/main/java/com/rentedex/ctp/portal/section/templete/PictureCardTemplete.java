/*
 * Picture card template that adds a showHeader string to the PictureTitleAndBriefTemplete data and
 * reports the key "pictureCardTemplete".
 */
package com.rentedex.ctp.portal.section.templete;

/**
 * 图片卡片
 * 
 */
public class PictureCardTemplete extends PictureTitleAndBriefTemplete {
    private static final long serialVersionUID = 8431325019017683728L;
    public static final String RESOLVE_FUNCTION = "pictureCardTemplete";
    /**
     * Stored as text and passed through unchanged, with no parsing or default applied here. It
     * stays null until setShowHeader is called.
     */
    private String showHeader;//true/false


    @Override
    public String getResolveFunction() {
        return RESOLVE_FUNCTION;
    }



	public String getShowHeader() {
		return showHeader;
	}



	public void setShowHeader(String showHeader) {
		this.showHeader = showHeader;
	}

}
