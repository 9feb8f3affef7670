/*
 * Single entry point that turns an image request into a file to serve.
 */
package com.rentedex.apps.common.image.manager;

import com.rentedex.apps.common.image.bo.QueryParams;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.io.File;

public interface ImageManager {
	File getImage(QueryParams params) throws BusinessException;
}
