package com.rentedex.ctp.common.barCode.vo;

/**
 * 生成二维码图片的参数：图片格式（文件扩展名，默认 png）与边长（像素）。
 */
public class BarCodeParamVo {

	private String fileExt = "png";

	private int width = 300;

	private int height = 300;

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
