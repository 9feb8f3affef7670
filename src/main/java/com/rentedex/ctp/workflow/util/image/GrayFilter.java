/*
 * Per-pixel filter on PointFilter that lightens and flattens colour: alpha is kept, and each
 * channel is squeezed into 85 to 170 on its own, so 0 gives 85, 128 gives 127 and 255 gives 170.
 */
package com.rentedex.ctp.workflow.util.image;

public class GrayFilter extends PointFilter {

    public GrayFilter () {
        canFilterIndexColorModel = true;
    }

    //灰色颜色计算=（rgb[0]+255）/3
    @Override
    public int filterRGB (int x, int y, int rgb) {
        // Masked, not shifted, so alpha stays in the top byte when OR-ed back in.
        int a = rgb & 0xff000000;
        int r = (rgb >> 16) & 0xff;
        int g = (rgb >> 8) & 0xff;
        int b = rgb & 0xff;
        r=(r+255)/3;
        g=(g+255)/3;
        b=(b+255)/3;
        return a | (r << 16) | (g << 8) | b;
    }

    @Override
    public String toString () {
        return "Colors/Gray Out";
    }
}
