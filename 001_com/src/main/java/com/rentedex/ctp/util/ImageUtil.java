/*
 * Shrinks images to fit a bounding box while keeping their aspect ratio, and crops a region chosen
 * in display coordinates out of the full-size image. Both resize methods compute the same target
 * size; resize1 draws onto a white RGB canvas and writes a JPEG, while resize passes the computed
 * width to the imported imaging library. The cutAndCompress overloads return the encoded crop as
 * bytes.
 */
package com.rentedex.ctp.util;

import com.aspose.imaging.Image;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class ImageUtil {
	public static void resize1(String srcImageFilename, String destImageFilename, int maxWidth, int maxHeight) throws IOException {
		// Bounds below 1 and a missing or non-regular source file are rejected with
		// IllegalArgumentException before decoding.
		if (maxWidth < 1 || maxHeight < 1) {
			throw new IllegalArgumentException("maxWidth = " + maxWidth + ", maxHeight = " + maxHeight);
		}
		File inputFile = new File(srcImageFilename);
		if (!inputFile.exists() || !inputFile.isFile()) {
			throw new IllegalArgumentException("无效的文件：" + srcImageFilename);
		}

		BufferedImage input = ImageIO.read(inputFile);

		int oWidth = input.getWidth();
		int oHeight = input.getHeight();

		double oWHRatio = (double) oWidth/ (double) oHeight;

		double destWHRatio = (double) maxWidth/maxHeight;

		int width = 0;
		int height = 0;

		/*
		 * if origin width / height >= maxWidth / maxHeight (原图较宽)
		 * 		if origin width > maxWidth, then width = maxWidth; height = maxWidth / oWHRatio;
		 * 		else keep the origin size;
		 * else (原图较高)
		 * 		if origin height > maxHeight, then height = maxHeight; width = maxHeight * oWHRatio;
		 * 		else keep the origin size;
		 * */
		if (oWHRatio >= destWHRatio) {
			// The ratio comparison picks the limiting side: a 1000x500 source in a 400x400 box has
			// ratio 2.0 against 1.0, so width becomes 400 and height 1000/2.0 = 200.
			if (oWidth > maxWidth) {
				width = maxWidth;
				height = (int) (maxWidth/oWHRatio);
			}
			else {
				// Sources already inside the box keep their size; images are never enlarged.
				width = oWidth;
				height = oHeight;
			}
		}
		else {
			// A 300x900 source in the same box has ratio about 0.333, so height becomes 400 and
			// width (int)(0.333 * 400) = 133, truncated.
			if (oHeight > maxHeight) {
				width = (int) (oWHRatio * maxHeight);
				height = maxHeight;
			}
			else {
				width = oWidth;
				height = oHeight;
			}
		}

		// TYPE_INT_RGB has no alpha channel, and the white fill sets the background the JPEG gets
		// wherever the drawn image does not cover it.
		BufferedImage output = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

		Graphics2D g2d = output.createGraphics();
		// 背景色白色
		g2d.setBackground(Color.WHITE);
		g2d.fillRect(0,0,width, height);

		// 原图比容器小时按中心点呈现

		// 容器的空缺宽度
		int dx = (oWidth < width) ? (width - oWidth) / 2 : 0;
		int dy = oHeight < height ? (height - oHeight) / 2 : 0;

		// 原图片在容器中实际可以占用的宽度
		int dw = Math.min(oWidth, width);

		int dh = Math.min(oHeight, height);

		// drawImage scales the source into the dw by dh rectangle at (dx, dy).
		g2d.drawImage(input, dx, dy, dw, dh, null);
		File outputFile = new File(destImageFilename);
		ImageIO.write(output, "jpg", outputFile);
	}

	public static void resize(String srcImageFilename, String destImageFilename, int maxWidth, int maxHeight) throws IOException {
		if (maxWidth < 1 || maxHeight < 1) {
			throw new IllegalArgumentException("maxWidth = " + maxWidth + ", maxHeight = " + maxHeight);
		}
		File inputFile = new File(srcImageFilename);
		if (!inputFile.exists() || !inputFile.isFile()) {
			throw new IllegalArgumentException("无效的文件：" + srcImageFilename);
		}

		BufferedImage input = ImageIO.read(inputFile);

		int oWidth = input.getWidth();
		int oHeight = input.getHeight();

		double oWHRatio = (double) oWidth/ (double) oHeight;

		double destWHRatio = (double) maxWidth/maxHeight;

		int width = 0;
		int height = 0;

		/*
		 * if origin width / height >= maxWidth / maxHeight
		 * 		if origin width > maxWidth, then scale to maxWidth;
		 * 		else keep the origin size;
		 * else
		 * 		if origin height > maxHeight, then scale to maxHeight;
		 * 		else keep the origin size;
		 * */
		if (oWHRatio >= destWHRatio) {
			if (oWidth > maxWidth) {
				width = maxWidth;
				height = (int) (maxWidth/oWHRatio);
			}
			else {
				width = oWidth;
				height = oHeight;
			}
		}
		else {
			if (oHeight > maxHeight) {
				width = (int) (oWHRatio * maxHeight);
				height = maxHeight;
			}
			else {
				width = oWidth;
				height = oHeight;
			}
		}

		// The imaging library loads the source again and receives only the computed width; close
		// runs in finally even when saving fails.
		Image image = Image.load(srcImageFilename);
		try {
			image.resizeWidthProportionally(width, 6);
			image.save(destImageFilename);
		}
		finally {
			image.close();
		}
	}

    public static byte[] cutAndCompress(File srcImage, String formatName, int containerWidth, int containerHeight, int clippedX, int clippedY, int clippedWidth, int clippedHeight) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] bytes = null;
        try {
            // 原始原图对象
            BufferedImage originalBi = ImageIO.read(srcImage);
            // 返回原始图像的高度和宽度
            int srcWidth = originalBi.getWidth();
            int srcHeight = originalBi.getHeight();

            // 根据原始图像计算出原有的图像对象
            java.awt.Image originalImage = originalBi.getScaledInstance(srcWidth, srcHeight, java.awt.Image.SCALE_DEFAULT);
            // 计算原图对象 剪切的左上角x坐标
            int x = clippedX * srcWidth / containerWidth;
            int y = clippedY * srcHeight / containerHeight;
            int w = clippedWidth * srcWidth / containerWidth;
            int h = clippedHeight * srcHeight / containerHeight;

            // 剪切过滤器(从指定的图像中提取矩形的像素)
            ImageFilter cropFilter = new CropImageFilter(x, y, w, h);
            java.awt.Image imageAfterProcess = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(originalImage.getSource(), cropFilter));
            // 根据用户剪切后的图片宽高构建图像
            BufferedImage biAfterProcess = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics g = biAfterProcess.getGraphics();
            g.drawImage(imageAfterProcess, 0, 0, null);
            g.dispose();
            // 写入输出流
            ImageIO.write(biAfterProcess, formatName, output);
            
            bytes = output.toByteArray();
        } catch (IOException ioe) {
            throw ioe;
        } finally {
            if (output != null) {
                try {
                        output.close();
                } catch (IOException e) {
                    throw e;
                }
            }
        }

        return bytes;
    }
    
    public static byte[] cutAndCompress(String srcFilePath, String formatName, int containerWidth, int containerHeight, int clippedX, int clippedY, int clippedWidth, int clippedHeight) throws IOException {
        // 原始原图对象
        File srcImage = new File(srcFilePath);
        return ImageUtil.cutAndCompress(srcImage, formatName, containerWidth, containerHeight, clippedX, clippedY, clippedWidth, clippedHeight);
    }
}
