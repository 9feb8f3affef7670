/*
 * Decodes images into BufferedImage from a plain InputStream, a CtpLocalFile or a CtpFile. The two
 * file overloads open a stream, pass it to readImage(InputStream) and close it afterwards.
 * Decoding tries each ImageIO reader that claims the stream until one returns the first image. An
 * image with an alpha channel is flattened onto a white background.
 */
package com.rentedex.ctp.common.fileupload.util;

import com.rentedex.ctp.common.file.model.CtpFile;
import com.rentedex.ctp.common.file.model.CtpFileInputStream;
import com.rentedex.ctp.common.file.model.CtpLocalFile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

 public class ImageUtils
 {
 	public static BufferedImage readImage(InputStream in)
 	{
 		if (in == null) {
 			throw new IllegalArgumentException("input == null!");
 		}
 		try
 		{
 			ImageInputStream iis = ImageIO.createImageInputStream(in);
 			
 			try
 			{
 				Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
 				BufferedImage bi = null;
 				// Each reader is tried in turn; when one throws, the stream is reset to the mark
 				// taken before it, so the next reader starts from the same position. If no reader
 				// succeeds, null is returned.
 				while (readers.hasNext()) {
 					ImageReader reader = readers.next();
 					try
 					{
 						ImageReadParam param = reader.getDefaultReadParam();
 						// The stream position is marked so it can be restored, and metadata is
 						// ignored. Only the first image is read.
 						iis.mark();
 						reader.setInput(iis, false, true);
 						bi = reader.read(0, param);
 						// 带透明通道的图片转为白底
 						if (bi.getColorModel().hasAlpha()) {
 							bi = getColorImage(bi, Color.WHITE);
 						}
 					}
 					catch (Exception ex)
 					{
 						iis.reset();
 					}
 					finally
 					{
 						reader.dispose();
 					}
 					if (bi != null) {
 						return bi;
 					}
 				}
 				return bi;
 			}
 			finally
 			{
 				if (iis != null) {
 					iis.close();
 				}
 			}
 		}
 		catch (Exception ex)
 		{
 			// Any failure here, including getImageReaders throwing because createImageInputStream
 			// returned null, surfaces as a RuntimeException that carries only the message text.
 			throw new RuntimeException(ex.getLocalizedMessage());
 		}
 	}
 	
 	private static BufferedImage getColorImage(BufferedImage image, Color bgColor)
 	{
 		int w = image.getWidth();
 		int h = image.getHeight();
 		// Type 1 is BufferedImage.TYPE_INT_RGB, which has no alpha; filling with bgColor first
 		// makes transparent source pixels show that color after the image is drawn on top.
 		BufferedImage newImage = new BufferedImage(w, h, 1);
 		Graphics2D graphic = newImage.createGraphics();
 		graphic.setColor(bgColor);
 		graphic.fillRect(0, 0, w, h);
 		graphic.drawRenderedImage(image, null);
 		graphic.dispose();
 		return newImage;
 	}
 	
 	public static BufferedImage readImage(CtpLocalFile input)
 	{
 		if (input == null) {
 			throw new IllegalArgumentException("input == null!");
 		}
 		try
 		{
 			InputStream iin = new FileInputStream(input);
 			try
 			{
 				return readImage(iin);
 			}
 			finally
 			{
 				if (iin != null) {
 					iin.close();
 				}
 			}
 		}
 		catch (Exception ex)
 		{
 			// RuntimeExceptions from readImage pass through unchanged, while checked ones, such as
 			// an IOException from opening or closing the file, are wrapped.
 			if ((ex instanceof RuntimeException)) {
 				throw ((RuntimeException)ex);
 			}
 			throw new RuntimeException(ex.getLocalizedMessage());
 		}
 	}
 	
 	public static BufferedImage readImageFromCtpFile(CtpFile input)
 	{
 		if (input == null) {
 			throw new IllegalArgumentException("input == null!");
 		}
 		try
 		{
 			InputStream iin = new CtpFileInputStream(input);
 			try
 			{
 				return readImage(iin);
 			}
 			finally
 			{
 				if (iin != null) {
 					iin.close();
 				}
 			}
 		}
 		catch (Exception ex)
 		{
 			// As in readImage(CtpLocalFile), runtime failures pass through and checked exceptions
 			// from CtpFileInputStream or close are wrapped.
 			if ((ex instanceof RuntimeException)) {
 				throw ((RuntimeException)ex);
 			}
 			throw new RuntimeException(ex.getLocalizedMessage());
 		}
 	}
 }
