/*
 * Adds a color style string and a show-header string to the one-image-and-list template, and
 * reports the key held in RESOLVE_FUNCTION.
 */
package com.rentedex.ctp.portal.section.templete;

public class CategoryPictureTitleAndBriefTemplete extends OneImageAndListTemplete{
	private static final long serialVersionUID = 5170860479023867128L;

    public static final String RESOLVE_FUNCTION = "categoryPictureTitleAndBriefTemplete";

    public String getResolveFunction() {
        return RESOLVE_FUNCTION;
    }
    private String colorStyle;
    /**
     * Held as a plain String, not a boolean, and null until set; nothing here parses it.
     */
    private String showHeader;

	public String getColorStyle() {
		return colorStyle;
	}

	public void setColorStyle(String colorStyle) {
		this.colorStyle = colorStyle;
	}

	public String getShowHeader() {
		return showHeader;
	}

	public void setShowHeader(String showHeader) {
		this.showHeader = showHeader;
	}

    
}
