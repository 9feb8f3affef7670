/*
 * Serves an image request by asking the request's handler for the source image, then returning or
 * producing a file according to the size mode. Derived files go into the handler's target folder,
 * which is created if missing, under a name built from the request and the handler's special key.
 * Returns null when the handler finds nothing or the source is not an existing regular file.
 */
package com.rentedex.apps.common.image.manager;

import com.rentedex.apps.common.image.bo.AutoImageParams;
import com.rentedex.apps.common.image.bo.ImageBO;
import com.rentedex.apps.common.image.bo.QueryParams;
import com.rentedex.apps.common.image.utils.ImageUtils;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.io.File;

public class ImageManagerImpl implements ImageManager {

	@Override
	public File getImage(final QueryParams queryParams) throws BusinessException {
		
		// Requests that name no handler fall back to the "upload" handler, selected by name.
		if(queryParams.handler() == null){
			queryParams.handlerName("upload");
		}
		
		final ImageBO imageBO = queryParams.handler().getFile(queryParams);
		
		File targetFile = null;

		if (imageBO != null && imageBO.getFile() != null && imageBO.getFile().exists() && imageBO.getFile().isFile()) {

			final File parentFilePath = new File(imageBO.getTargetPath());
			if (!parentFilePath.exists()) {
				parentFilePath.mkdirs();
			}
			
			switch (queryParams.sizeEnum()) {
			case source:
				targetFile = imageBO.getFile();
				break;
			case original:
				
				// At quality 1 a gif original is returned as is instead of being re-encoded.
				if(queryParams.quality().equals(1f) && "gif".equals(imageBO.getFormatName())){
					targetFile = imageBO.getFile();
				}else{
					targetFile = new File(parentFilePath, queryParams.targetFileName(imageBO.getSpecialKey()));
					ImageUtils.thumbImage(imageBO.getFile(), targetFile, 1f, imageBO.getFormatName(), queryParams.quality());
				}
				

				break;
			case custom:
				
				targetFile = new File(parentFilePath, queryParams.targetFileName(imageBO.getSpecialKey()));
				ImageUtils.captureImage(imageBO.getFile(), targetFile, queryParams.width(), queryParams.height(), imageBO.getFormatName(), queryParams.quality());
				
				break;
			case resize:
				
				targetFile = new File(parentFilePath, queryParams.targetFileName(imageBO.getSpecialKey()));
				ImageUtils.thumbImage(imageBO.getFile(), targetFile, queryParams.scale(), imageBO.getFormatName(), queryParams.quality());
				
				break;
			case auto:// 多规格
				
				final boolean ignoreGIF = queryParams.handler().ignoreGIF(queryParams);
				
				targetFile = new File(parentFilePath, queryParams.handler().getAutoImageName(queryParams));
				if ("gif".equals(imageBO.getFormatName()) && ignoreGIF) {
					targetFile = imageBO.getFile();
				}
				
				// Auto output is generated only when the target is missing, empty or not a file,
				// so an earlier result is reused. A gif kept as the source above already exists
				// and is served directly.
				if (!targetFile.exists() || targetFile.length() <= 0 || !targetFile.isFile()) {
				
					queryParams.set("formatName",imageBO.getFormatName());
					AutoImageParams autoImageParams = queryParams.handler().getAutoImage(imageBO.getFile(), queryParams);
					ImageUtils.autoImage(targetFile, autoImageParams);
					
				}
				
				break;

			default:
				break;
			}

		}

		return targetFile;
	}

}
