/*
 * Carries one image job between steps: the input file, its image kind, the format name to write
 * with, the output path and an optional extra key.
 */
package com.rentedex.apps.common.image.bo;

import com.rentedex.apps.common.image.ImageConstants;

import java.io.File;
import java.io.Serializable;

/**
 * 图片信息传输对象，包括输入图片，图片类型，图片生成地址等
 */
public class ImageBO implements Serializable{

	private static final long serialVersionUID = -869081708371562755L;
	private File file;
	
	/**
	 * These defaults hold only after the no-argument constructor; the four-argument one overwrites
	 * type and formatName with whatever is passed, null included.
	 */
	private ImageConstants.ImageMimeType type = ImageConstants.ImageMimeType.jpg;
	
	private String formatName = "jpg";
	
	private String targetPath;
	
	/**
	 * Neither constructor sets this, so it stays null until setSpecialKey is called.
	 */
	private String specialKey;
	
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public ImageConstants.ImageMimeType getType() {
		return type;
	}

	public void setType(ImageConstants.ImageMimeType type) {
		this.type = type;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public String getFormatName() {
		return formatName;
	}

	public void setFormatName(String formatName) {
		this.formatName = formatName;
	}
	
	public String getSpecialKey() {
		return specialKey;
	}

	public void setSpecialKey(String specialKey) {
		this.specialKey = specialKey;
	}

	public ImageBO(File file, ImageConstants.ImageMimeType type, String formatName, String targetPath) {
		super();
		this.file = file;
		this.type = type;
		this.formatName = formatName;
		this.targetPath = targetPath;
	}

	public ImageBO() {
		
	}
	

}
