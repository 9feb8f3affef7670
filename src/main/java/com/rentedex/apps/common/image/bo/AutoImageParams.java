/*
 * Mutable set of inputs for automatic image conversion: a decoded image or the file it came from,
 * the target width and height, the output quality and the target image kind, each filled through
 * its setter.
 */
package com.rentedex.apps.common.image.bo;

import com.rentedex.apps.common.image.ImageConstants;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;

public class AutoImageParams implements Serializable{

	private BufferedImage bufferedImage;
	private File sourcesFile;
	private Integer height;
	private Integer width;
	/**
	 * Primitive, so an unset quality reads as 0.0, while unset height, width and type read as
	 * null.
	 */
	private double quality;
	
	private ImageConstants.ImageMimeType type;
	public ImageConstants.ImageMimeType getType() {
		return type;
	}
	public void setType(ImageConstants.ImageMimeType type) {
		this.type = type;
	}
	public File getSourcesFile() {
		return sourcesFile;
	}
	public void setSourcesFile(File sourcesFile) {
		this.sourcesFile = sourcesFile;
	}
	public BufferedImage getBufferedImage() {
		return bufferedImage;
	}
	public void setBufferedImage(BufferedImage bufferedImage) {
		this.bufferedImage = bufferedImage;
	}
	public Integer getHeight() {
		return height;
	}
	public void setHeight(Integer height) {
		this.height = height;
	}
	public Integer getWidth() {
		return width;
	}
	public void setWidth(Integer width) {
		this.width = width;
	}
	public double getQuality() {
		return quality;
	}
	public void setQuality(double quality) {
		this.quality = quality;
	}

	
}
