/*
 * Picture-list template identical to MorePictureTemplete apart from its resolve key
 * "threePictureTemplete".
 */
package com.rentedex.ctp.portal.section.templete;

public class ThreePictureTemplete extends MorePictureTemplete {
    private static final long serialVersionUID = -8503438078696368344L;

    @Override
    public String getResolveFunction() {
        return "threePictureTemplete";
    }
}
