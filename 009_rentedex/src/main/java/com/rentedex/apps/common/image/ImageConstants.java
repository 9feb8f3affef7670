/*
 * Shared image settings: how long cached files stay on the server (15 days, in milliseconds), the
 * size modes a request may name, and the supported image kinds, each pairing a MIME type with a
 * file suffix. Both lookups scan the constants in declaration order and return the first match, or
 * null when none matches.
 */
package com.rentedex.apps.common.image;

public class ImageConstants {
	
	/**
	 * 服务器资源缓存的文件存放的最大时长（毫秒） 默认15天
	 */
	public static final Long cacheDate = 15 * 24 * 60 * 60 * 1000l;
	
    /**
     * 支持的图片尺寸分类
     */
    public static enum ImageSize {
    	/**
    	 * 原始文件
    	 */
        source, 
        /**
         * 原始的文件类型，转换指定大小
         */
        original, 
        /**
         * 按比例缩放
         */
        resize, 
        /**
         * 自定义指定大小
         */
        custom,
        //从缓存或源优化
        auto;
    }
    
    /**
     * 图片类型，对应文件后缀
     */
    public static enum ImageMimeType {
        //圖片格式
        png("image/png","png"), 
        /**
         * jpg and jpeg share a MIME type and suffix, and jpg comes first, so both lookups return
         * jpg for "image/jpeg" or "jpg" and never return jpeg.
         */
        jpg("image/jpeg","jpg"), 
        gif("image/gif","gif"), 
        jpeg("image/jpeg","jpg"),
        bmp("image/bmp","bmp");

        private String mimeType;
        private String suffix;
        
        ImageMimeType(String mimeType,String suffix) {
            this.mimeType = mimeType;
            this.suffix = suffix;
        }
        public String getSuffix() {
        	return suffix;
        }
        
        public String getMimeType() {
			return mimeType;
		}
        
        /**
        * 通过图片流的类型来获取要转换图片的类型
        * @param mimeType 图片流类型
        * @return 对应的图片类型，找不到时为null
        */
        public static ImageMimeType getFormatName(String mimeType) {
        	ImageMimeType imimeType = null;
	    	for (ImageMimeType type : ImageMimeType.values()) {
				// A null argument matches no constant, because equals(null) is false, so the
				// result is null.
				if(type.getMimeType().equals(mimeType)) {
					imimeType=type;
					break;
				}
			}
	        return imimeType;
		}
        
        /**
         * 通过后缀来获取图片的类型
         * @param suffix 后缀
         * @return 对应的图片类型，找不到时为null
         */
         public static ImageMimeType getFormatNameBySuffix(String suffix) {
         	ImageMimeType imimeType = null;
	    	for (ImageMimeType type : ImageMimeType.values()) {
				if(type.getSuffix().equals(suffix)) {
					imimeType=type;
					break;
				}
			}
	        return imimeType;
 		}
    }

}
