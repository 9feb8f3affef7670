/*
 * Rotating-picture template that reuses MorePictureTemplete data unchanged and differs only by its
 * resolve key "pictureRotationLeftTemplete".
 */
package com.rentedex.ctp.portal.section.templete;

public class PictureRotationLeftTemplete extends MorePictureTemplete {
    private static final long serialVersionUID = -313393677870595086L;
    public static final String RESOLVE_FUNCTION = "pictureRotationLeftTemplete";

    @Override
    public String getResolveFunction() {
        return RESOLVE_FUNCTION;
    }
}
