/*
 * Picture-list template that keeps all MorePictureTemplete data and only changes the resolve key
 * to "multiPictureTemplete".
 */
package com.rentedex.ctp.portal.section.templete;

/**
 * 空间中展示多个图文列表
 * 
 */
public class MultiPictureTemplete extends MorePictureTemplete {
    private static final long serialVersionUID = -1931381010493985165L;
    public static final String RESOLVE_FUNCTION = "multiPictureTemplete";

    @Override
    public String getResolveFunction() {
        return RESOLVE_FUNCTION;
    }
}
