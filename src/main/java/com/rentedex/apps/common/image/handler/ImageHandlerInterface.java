/*
 * Contract for each image source: find the source image for a request, name the handler, and
 * supply the sizing, the file name and the GIF rule used by ImageManagerImpl's auto mode.
 */
package com.rentedex.apps.common.image.handler;

import com.rentedex.apps.common.image.bo.AutoImageParams;
import com.rentedex.apps.common.image.bo.ImageBO;
import com.rentedex.apps.common.image.bo.QueryParams;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.io.File;

/**
 * 默认 根据 file 获取 图片 等操作， 这样可以每次都不考虑 特殊情况，由 handler 来提供，使用方式也可以变得更加固定
 */
public interface ImageHandlerInterface {

	ImageBO getFile(QueryParams params) throws BusinessException;

	String getHandlerName();

	AutoImageParams getAutoImage(final File sourcesFile, final QueryParams params) throws BusinessException;

	String getAutoImageName(QueryParams params) throws BusinessException;

	boolean ignoreGIF(QueryParams params) throws BusinessException;

}
