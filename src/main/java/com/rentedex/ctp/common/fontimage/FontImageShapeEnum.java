package com.rentedex.ctp.common.fontimage;

/**
 * 字符代表的头像显示的形状
 */
public enum FontImageShapeEnum {
    /**
     * 圆形
     */
    Circular,
    /**
     * 矩形
     */
    Square
}
