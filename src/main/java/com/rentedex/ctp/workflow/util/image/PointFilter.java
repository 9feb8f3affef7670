package com.rentedex.ctp.workflow.util.image;

import java.awt.image.BufferedImage;

/**
 * 逐点的图像滤镜：子类给出每个像素的新颜色（filterRGB），filter 对整幅图逐点套用。
 */
public abstract class PointFilter {

    /** 颜色只取决于像素值、与位置无关时为 true（可直接变换索引色表） */
    protected boolean canFilterIndexColorModel;

    /**
     * 像素 (x, y) 的 ARGB 颜色 rgb 变换后的颜色
     */
    public abstract int filterRGB(int x, int y, int rgb);

    /**
     * 把 src 逐点变换后写入 dst；dst 为 null 时新建一幅同样大小的 ARGB 图。返回 dst。
     */
    public BufferedImage filter(BufferedImage src, BufferedImage dst) {
        int w = src.getWidth();
        int h = src.getHeight();
        if (dst == null) {
            dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                dst.setRGB(x, y, filterRGB(x, y, src.getRGB(x, y)));
            }
        }
        return dst;
    }
}
