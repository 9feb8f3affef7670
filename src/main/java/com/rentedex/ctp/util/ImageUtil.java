/*
 * Reads image files with ImageIO and produces smaller images from them. resize fits a file inside
 * a width/height box while keeping its aspect ratio, never enlarges it, and writes the result as a
 * JPEG file. cutAndCompress maps a selection rectangle given in a display container's coordinates
 * onto the source pixels, crops that region and returns it encoded in the requested format as
 * bytes; the path overload only wraps the path in a File.
 */
package com.rentedex.ctp.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 图片工具类
 * 
 */
public final class ImageUtil {
	/**
	 * 将指定的图片信息扩展为特定大小的新图片。
	 * <p>
	 * 使用时注意：若目标图片的宽高大于原图的宽高，图片不会被压缩。
	 * 
	 * @param srcImageFilename 原始图片信息
	 * @param destImageFilename 目标图片信息
	 * @param maxWidth 目标图片最大宽度
	 * @param maxHeight 目标图片最大高度
	 * @throws IOException 图片读写错误时抛出异常
	 * @throws IllegalArgumentException 当最大宽度或最大高度不大于 0，或原始图片不是有效文件时抛出异常
	 */
	public static void resize(String srcImageFilename, String destImageFilename, int maxWidth, int maxHeight) throws IOException {
		// Both limits must be positive, since they are the denominators of destWHRatio and bound
		// the output size.
		if (maxWidth < 1 || maxHeight < 1) {
			throw new IllegalArgumentException("maxWidth = " + maxWidth + ", maxHeight = " + maxHeight);
		}
		
		File file = new File(srcImageFilename);
		if (!file.exists() || !file.isFile()) {
			throw new IllegalArgumentException("无效的文件：" + srcImageFilename);
		}
		BufferedImage input = ImageIO.read(file);
		
		// 获取图片宽高信息
		int oWidth  = input.getWidth();
		int oHeight = input.getHeight();
		// Comparing the source ratio with the box ratio picks the limiting side: a relatively
		// wider image is bounded by maxWidth, a relatively taller one by maxHeight.
		double oWHRatio = (double)oWidth / (double)oHeight;
		double destWHRatio = (double)maxWidth / (double)maxHeight;
		
		int width  = 0;
		int height = 0;
		
		// 设置缩放后图片的宽高
		if (oWHRatio >= destWHRatio) {
			// 原图更宽
			if (oWidth > maxWidth) {
				width  = maxWidth;
				// Example: 800x400 into 200x200 gives ratio 2.0 >= 1.0 and 800 > 200, so width is
				// 200 and height is (int)(200 / 2.0) = 100.
				height = (int)(maxWidth / oWHRatio);
			} else {
				width  = oWidth;
				height = oHeight;
			}
		} else {
			// 原图更高
			if (oHeight > maxHeight) {
				// Example: 300x600 into 200x200 gives ratio 0.5 < 1.0 and 600 > 200, so width is
				// (int)(0.5 * 200) = 100 and height is 200; the cast truncates any fraction.
				width  = (int)(oWHRatio * maxHeight);
				height = maxHeight;
			} else {
				width  = oWidth;
				height = oHeight;
			}
		}
		
		// 修改图片大小 
		BufferedImage output = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = output.createGraphics();
		g2d.setBackground(Color.WHITE);
		g2d.fillRect(0, 0, width, height);
		
		int dx = (oWidth  < width)  ? (width-oWidth)/2  : 0;
		int dy = (oHeight < height) ? (height-oHeight)/2 : 0;
		int dw = Math.min(oWidth, width);
		int dh = Math.min(oHeight, height);
		// Passing a target width and height makes drawImage scale the source into the dw by dh
		// area of the white-filled output.
		g2d.drawImage(input, dx, dy, dw, dh, null);
		
		File outputFile = new File(destImageFilename);
		ImageIO.write(output, "jpg", outputFile);
	}
	
	/**
	 * 剪裁图片并压缩
	 * 
	 * @param srcImage 待处理图片
	 * @param formatName 输出图片的格式名称。
	 * @param containerWidth 设定容器的宽度
	 * @param containerHeight 设定容器的高度
	 * @param clippedX 设定剪切的图片在容器中的X坐标
	 * @param clippedY 设定剪切的图片在容器的Y坐标
	 * @param clippedWidth 设定剪切的图片宽度
	 * @param clippedHeight 设定剪切的图片高度
	 * @return 处理后的图片的数据
	 */
	public static byte[] cutAndCompress(File srcImage, String formatName, 
		int containerWidth, int containerHeight, 
		int clippedX, int clippedY, int clippedWidth, int clippedHeight)
		throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] bytes = null;
		
		try {
			// 读取图片信息
			BufferedImage originalBi = ImageIO.read(srcImage);
			int srcWidth = originalBi.getWidth();
			int srcHeight = originalBi.getHeight();
			Image originalImage = originalBi.getScaledInstance(srcWidth, srcHeight, Image.SCALE_DEFAULT);
			
			// 根据容器与原图比率来计算用户设定的图片裁剪参数
			// 用户设定在容器中图片剪切的位置
			int x1 = clippedX * srcWidth / containerWidth;
			// Each value is multiplied before it is divided, so integer division loses less; e.g.
			// a 1000x500 source shown in a 500x250 container maps clippedY 50 to 50*500/250 = 100.
			int y1 = clippedY * srcHeight / containerHeight;
			// 用户设定的剪切图片的宽度，高度
			int w1 = clippedWidth * srcWidth / containerWidth;
			int h1 = clippedHeight * srcHeight / containerHeight;
			
			// 从原图中剪切图片
			ImageFilter cropFilter = new CropImageFilter(x1, y1, w1, h1);
			// The crop runs as a CropImageFilter over the scaled image's producer and yields a w1
			// by h1 image, which is then drawn into an RGB buffer.
			Image imageAfterProcess = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(originalImage.getSource(), cropFilter));
		
			// 将剪切后的图片绘制到新图片中
			BufferedImage biAfterProcess = new BufferedImage(w1, h1,
				BufferedImage.TYPE_INT_RGB);
			Graphics g = biAfterProcess.getGraphics();
			g.drawImage(imageAfterProcess, 0, 0, null);
			g.dispose();
			
			// 将图片转换为按照指定格式的数据
			ImageIO.write(biAfterProcess, formatName, output);
			
			// The bytes are copied out before the finally block closes the stream.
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
	
	/**
	 * 剪裁图片并压缩
	 * 
	 * @param srcFilePath 待处理图片的路径
	 * @param formatName 输出图片的格式名称。
	 * @param containerWidth 设定容器的宽度
	 * @param containerHeight 设定容器的高度
	 * @param clippedX 设定剪切的图片在容器中的X坐标
	 * @param clippedY 设定剪切的图片在容器的Y坐标
	 * @param clippedWidth 设定剪切的图片宽度
	 * @param clippedHeight 设定剪切的图片高度
	 * @return 处理后的图片的数据 
	 */
	public static byte[] cutAndCompress(String srcFilePath, String formatName, 
			int containerWidth, int containerHeight, 
			int clippedX, int clippedY, int clippedWidth, int clippedHeight)
	throws IOException {
		File srcImage = new File(srcFilePath);
		return cutAndCompress(srcImage, formatName, containerWidth, containerHeight, clippedX, clippedY, clippedWidth, clippedHeight);
	}
}
