package com.rentedex.ctp.common.barCode.uitl;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rentedex.ctp.common.barCode.vo.BarCodeParamVo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 二维码：把内容编码为二维码图片，按参数的格式与边长写入文件。
 */
public class BarCodeUtil {

	private BarCodeUtil() {
	}

	public static void encode(String contents, BarCodeParamVo param, File file) throws WriterException, IOException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, param.getWidth(), param.getHeight(), hints);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		if (!ImageIO.write(image, param.getFileExt(), file)) {
			throw new IOException("no image writer for " + param.getFileExt());
		}
	}
}
