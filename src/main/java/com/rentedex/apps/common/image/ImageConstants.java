/*
 * Image-related constants: a cache lifetime in seconds, names for size variants and root upload
 * folders, and a table of image types. Each ImageMimeType pairs a MIME string with a file suffix.
 * Two static lookups scan the table linearly in declaration order and return null when nothing
 * matches.
 */
package com.rentedex.apps.common.image;

public class  ImageConstants {

	/**
	 * 365 * 24 * 60 * 60 = 31,536,000 seconds, one 365-day year. The trailing L makes the product
	 * a long.
	 */
	public static final Long cacheDate = 365 * 24 * 60 * 60L;
	public static enum ImageSize {
		source,
		original,  // 保存原始图片，真正的原始大小
		resize,    // 调整大小后id
		custom,
		auto,
    smallPX
	}
	/** 图片根目录 */
	public static enum ParentPath {
		zxUpload,
		upload ,
		app,
		temp;
	}

	public static enum ImageMimeType {
		png("image/png","png"),
		jpg("image/jpeg","jpg"),
		gif("image/gif","gif"),
		/**
		 * jpeg repeats jpg's MIME type and suffix. Because jpg is declared first, both lookups
		 * return jpg for "image/jpeg" or "jpg", and never return jpeg.
		 */
		jpeg("image/jpeg","jpg"),
		bmp("image/bmp","bmp"),
    webp("image/webp","webp");
		
		ImageMimeType(String mimeType,String suffix){
			this.mimeType = mimeType;
			this.suffix = suffix;
		}
		
		private String mimeType;
		private String suffix;
		public String getSuffix() {
			return suffix;
		}
		public String getMimeType(){
			return mimeType;
		}
		
		/**
		 * Matching is exact and case-sensitive. A null or unknown argument gives null.
		 */
		public static ImageMimeType getFormatName(String mimeType) {
		  
			ImageMimeType imimeType = null;
			
			for(ImageMimeType type : values()){
				if(type.getMimeType().equals(mimeType)){
					imimeType = type;
					break;
				}
			}
			return imimeType;
		}
		
		public static ImageMimeType getFormatNameBySuffix(String suffix) {
	       
			ImageMimeType imimeType = null;
			
			for(ImageMimeType type : values()){
				if(type.getSuffix().equals(suffix)){
					imimeType = type;
					break;
				}
			}
			return imimeType;
		}
	}
}
