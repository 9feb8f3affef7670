/*
 * Base class for image handlers. Subclasses supply getFile and getHandlerName, and this class
 * gives the defaults that the auto mode relies on: a 1200 size base, a target name built with no
 * special key, and skipping GIF sources.
 */
package com.rentedex.apps.common.image.handler;

import com.rentedex.apps.common.image.bo.AutoImageParams;
import com.rentedex.apps.common.image.bo.ImageBO;
import com.rentedex.apps.common.image.bo.QueryParams;
import com.rentedex.apps.common.image.utils.ImageUtils;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.io.File;

/**
 * 默认 根据 file 获取 图片 等操作， 这样可以每次都不考虑 特殊情况，由 handler 来提供，使用方式也可以变得更加固定
 */
public abstract class ImageHandler implements ImageHandlerInterface {

	@Override
	public abstract ImageBO getFile(QueryParams params) throws BusinessException;

	@Override
	public abstract String getHandlerName();

	/**
	 * 默认 auto 方式获取 ，1200 的宽度
	 */
	@Override
	public AutoImageParams getAutoImage(final File sourcesFile, final QueryParams params) throws BusinessException {
		return ImageUtils.calculateImageSizeByFile(1200, sourcesFile, params);
	}
	
	/**
	 * 参考文件为 原始文件的时候，需要提供获取文件名称的方式
	 */
	@Override
	public String getAutoImageName(QueryParams params) throws BusinessException {
		return params.targetFileName(null);
	}
	
	/**
	 * 是否书要忽略 gif 
	 */
	@Override
	public boolean ignoreGIF(QueryParams params) throws BusinessException {
		// Returning true makes the auto mode in ImageManagerImpl serve a gif source unchanged
		// instead of generating a new file.
		return true;
	}

}
