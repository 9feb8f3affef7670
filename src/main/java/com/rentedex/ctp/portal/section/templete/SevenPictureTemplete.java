/*
 * Picture-list template identical to MorePictureTemplete except for its resolve key
 * "sevenPictureTemplete".
 */
package com.rentedex.ctp.portal.section.templete;

public class SevenPictureTemplete extends MorePictureTemplete {
    private static final long serialVersionUID = 3986105229437636246L;

    @Override
    public String getResolveFunction() {
        return "sevenPictureTemplete";
    }
}
