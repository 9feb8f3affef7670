/*
 * Resolves an image from a path given in the "filePath" request parameter, relative to the
 * application folder, under the handler name "path". getFile accepts the path only when it is
 * non-blank, contains no "..", and ends in jpg, png, jpeg, bmp or gif (any case), and returns null
 * otherwise. The hash of the path serves both as the special key for derived file names and as the
 * auto image name.
 */
package com.rentedex.apps.common.image.handler;

import com.rentedex.apps.common.image.ImageConstants;
import com.rentedex.apps.common.image.bo.ImageBO;
import com.rentedex.apps.common.image.bo.QueryParams;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class FilePathImageHandler extends ImageHandler {

	@Override
	public ImageBO getFile(QueryParams params) throws BusinessException {
		String filePath = params.getString("filePath");
		if(StringUtils.isNotBlank(filePath)){
			// check jpg, png ...
			// check html ../ /../
			
			if(filePath.indexOf("..") == -1){
				// With no dot, lastIndexOf gives -1 and the whole path becomes the type, so "a/b"
				// yields "a/b" and fails the check below.
				String fileType = filePath.substring(filePath.lastIndexOf(".") + 1);
				// 校验格式
				if ("jpg".equalsIgnoreCase(fileType) 
						|| "png".equalsIgnoreCase(fileType) 
						|| "jpeg".equalsIgnoreCase(fileType)
						|| "bmp".equalsIgnoreCase(fileType) 
						|| "gif".equalsIgnoreCase(fileType)) {
					
					// Lowercased because valueOf needs the exact constant name, so "JPG" becomes
					// "jpg".
					fileType = fileType.toLowerCase();
					// The path is joined to the application folder by plain string concatenation,
					// with no separator added.
					final File sourceFile = new File(SystemEnvironment.getApplicationFolder() + filePath);
					if(sourceFile.exists()){
						ImageBO bo = new ImageBO(sourceFile, ImageConstants.ImageMimeType.valueOf(fileType), fileType, SystemEnvironment.getSystemTempFolder());
						bo.setSpecialKey(String.valueOf(filePath.hashCode()));
						return bo;
					}
				}
			}
		}
		
		return null;
	}

	@Override
	public String getAutoImageName(QueryParams params) throws BusinessException {
		// Uses the same hash as the special key set in getFile, so one path always maps to one
		// auto file name.
		return params.targetFileName(String.valueOf(params.getString("filePath").hashCode()));
	}
	
	@Override
	public String getHandlerName() {
		return "path";
	}
	
}
