/*
 * Finds an uploaded image through the file and partition managers, under the name "upload", which
 * ImageManagerImpl falls back to when a request names no handler. With a "createDate" parameter,
 * the file is looked up by id and that date, and the output format is jpg unless "sf" names a
 * known suffix. Without it, the stored file record supplies the date, and the format comes from
 * its MIME type or, failing that, from the file name's extension. Both managers must be set
 * through the setters before getFile is called. Returns null when the dated file is missing, or
 * when no record or format is found.
 */
package com.rentedex.apps.common.image.handler;

import com.rentedex.apps.common.image.ImageConstants;
import com.rentedex.apps.common.image.bo.ImageBO;
import com.rentedex.apps.common.image.bo.QueryParams;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.filemanager.manager.PartitionManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.util.Datetimes;

import java.io.File;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

public class UploadImageHandler extends ImageHandler {

	private final Log logger = CtpLogFactory.getLog(UploadImageHandler.class);
	private FileManager fileManager;
	private PartitionManager partitionManager;

	@Override
	public ImageBO getFile(QueryParams params) throws BusinessException {
		ImageBO imageBO = null;

		final String createDate = params.getString("createDate");
		if (StringUtils.isNoneBlank(createDate)) {
			// createDate must match yyyy-MM-dd; the parsed day selects both the output folder and
			// the stored file.
			final Date datePath = Datetimes.parseNoTimeZone(createDate, "yyyy-MM-dd");
			final String filePath = partitionManager.getFolder(datePath, true);
			final File sourceFile = fileManager.getFile(params.id(), datePath);
			if (sourceFile != null && sourceFile.exists()) {

				imageBO = new ImageBO();
				imageBO.setFile(sourceFile);
				imageBO.setTargetPath(filePath);

				// 默认为 jpg，这里支持通过 sf 强制修改处理后的格式
				imageBO.setType(ImageConstants.ImageMimeType.jpg);
				imageBO.setFormatName("jpg");

				final String suffix = params.getString("sf");
				if (StringUtils.isNoneBlank(suffix)) {
					// A suffix the enum does not recognize leaves the jpg default in place.
					final ImageConstants.ImageMimeType imageMimeType = ImageConstants.ImageMimeType.getFormatNameBySuffix(suffix);
					if (imageMimeType != null) {
						imageBO.setType(imageMimeType);
						imageBO.setFormatName(imageMimeType.getSuffix());
					}
				}
			}
		} else {
			final V3XFile v3x = fileManager.getV3XFile(params.id());
			if (v3x != null) {
				ImageConstants.ImageMimeType imageMimeType = ImageConstants.ImageMimeType.getFormatName(v3x.getMimeType());
				if (imageMimeType == null) {
					final String originalFileName = v3x.getFilename();
					// Using > 0 skips names with no dot and names whose only dot comes first, such
					// as ".png".
					if (originalFileName.lastIndexOf(".") > 0) {
						final String suffix = originalFileName.substring(originalFileName.lastIndexOf(".") + 1).toLowerCase();
						imageMimeType = ImageConstants.ImageMimeType.getFormatNameBySuffix(suffix);
					}
				}

				if (imageMimeType != null) {
					imageBO = new ImageBO();
					imageBO.setType(imageMimeType);
					imageBO.setFormatName(imageMimeType.getSuffix());

					if (v3x != null) {
						if (logger.isDebugEnabled()) {
							logger.debug("category : " + v3x.getCategory() + " ,  id : " + v3x.getId());
						}

						// Unlike the dated branch, the file is not checked here; ImageManagerImpl
						// tests that it exists before using it.
						imageBO.setFile(fileManager.getFile(v3x.getId(), v3x.getCreateDate()));
						imageBO.setTargetPath(partitionManager.getFolder(v3x.getCreateDate(), true));
					}
				}
			}
		}

		return imageBO;
	}

	@Override
	public String getHandlerName() {
		return "upload";
	}

	public void setFileManager(FileManager fileManager) {
		this.fileManager = fileManager;
	}

	public void setPartitionManager(PartitionManager partitionManager) {
		this.partitionManager = partitionManager;
	}

}
