/*
 * Picture card that keeps all PictureCardTemplete data, including showHeader, and only changes the
 * resolve key.
 */
package com.rentedex.ctp.portal.section.templete;

/**
 * 暂无分隔条的图片卡片
 * 
 */
public class ShowPictureCardTemplete extends PictureCardTemplete {
    private static final long serialVersionUID = 6144591269100880415L;

    @Override
    public String getResolveFunction() {
        return "showPictureCardTemplete";
    }
}
