/*
 * Rotating-picture template that inherits all MorePictureTemplete data and only supplies the
 * resolve key "pictureRotationBottomTemplete".
 */
package com.rentedex.ctp.portal.section.templete;

public class PictureRotationBottomTemplete extends MorePictureTemplete {
    private static final long serialVersionUID = -5071572010134080718L;
    public static final String RESOLVE_FUNCTION = "pictureRotationBottomTemplete";

    @Override
    public String getResolveFunction() {
        return RESOLVE_FUNCTION;
    }

}
