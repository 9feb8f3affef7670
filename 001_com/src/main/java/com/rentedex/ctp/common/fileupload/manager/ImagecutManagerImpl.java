/*
 * Crops a stored image into a new stored file and reports the pixel size of a stored image.
 * imgCuttingAndSave reads the original through the file manager, crops and compresses it with
 * ImageUtil, and saves the result under a random name. Only after that save succeeds does it
 * delete the original, and then it returns the new file's id as a string. Failures with images or
 * I/O are logged and end in a null result rather than an exception.
 */
package com.rentedex.ctp.common.fileupload.manager;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.ImageUtil;
import com.rentedex.ctp.util.UUIDLong;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;

/**
 * 图片裁剪保存Impl
 * 
 */
@ProcessInDataSource(name = DataSourceName.BASE)
public class ImagecutManagerImpl implements ImagecutManager {
	
	private static final Log logger = CtpLogFactory.getLog(ImagecutManagerImpl.class);

	/**
	 * Stays null until setFileManager is called, and both methods use it without a check.
	 */
	private FileManager fileManager = null;

	public void setFileManager(FileManager fileManager) {
		this.fileManager = fileManager;
	}
	
	/**
	 * 图片裁剪并保存
	 * 
	 * @param cuttingParam 裁剪参数
	 * @return String fileId 裁剪新图片文件ID
	 * @throws BusinessException
	 */
	@Override
	public String imgCuttingAndSave(Map<String, Object> cuttingParam) throws BusinessException {
		String processedHeadImgId = null;
		// A null or empty map returns null at once and leaves all files untouched.
		if (cuttingParam != null && cuttingParam.size() > 0) {
			// Each key must be present: a missing key throws NullPointerException on toString, and
			// a non-numeric value throws NumberFormatException. Neither is caught below.
			long originalImgFileId = Long.valueOf(cuttingParam.get("originalImgFileId").toString());
			int originalWidth = Integer.valueOf(cuttingParam.get("originalWidth").toString());
			int originalHeight = Integer.valueOf(cuttingParam.get("originalHeight").toString());
			int x = Integer.valueOf(cuttingParam.get("x").toString());
			int y = Integer.valueOf(cuttingParam.get("y").toString());
			int w = Integer.valueOf(cuttingParam.get("w").toString());
			int h = Integer.valueOf(cuttingParam.get("h").toString());
			String formatName = cuttingParam.get("formatName").toString();
			// One timestamp is shared by reading the original and saving the new file.
			Date now = DateUtil.currentDate();
			//从已存在的人员头像文件中获取图片，用于裁剪
			File originalImg = fileManager.getFile(originalImgFileId, now);
			//声明输入流存储裁剪图片
			ByteArrayInputStream input = null;
			try {
			    byte[] bytes = ImageUtil.cutAndCompress(originalImg, formatName, originalWidth,
			            originalHeight, x, y, w, h);
				//裁剪完成，生成新头像，并返回新头像ID
				input = new ByteArrayInputStream(bytes);
				// The name is a random long plus the format, for example formatName "png" gives
				// something like "8123456789.png".
				V3XFile targetFile = fileManager.save(input, ApplicationCategoryEnum.organization,
						UUIDLong.longUUID() + "." + formatName, now, true);
				//将旧的头像文件删除！
				fileManager.deleteFile(originalImgFileId, true);
				processedHeadImgId = targetFile.getId().toString();
			} catch (IOException e) {
				logger.error("剪切图片出错", e);
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						logger.error("剪切图片，关闭输入流出错", e);
					}
				}
			}
		}
		return processedHeadImgId;
	}

	/**
	 * 通过图片获得原图宽高
	 * 
	 * @param fileId 图片文件ID
	 * @return int[]{srcWidth, srcHeight};
	 */
	@Override
	public int[] getSrcWidthAndHeight(Long fileId) throws BusinessException {
	    Date now = DateUtil.currentDate();
	    File file = fileManager.getFile(fileId, now);
		BufferedImage originalBi = null;
		int srcWidth;
		int srcHeight;
		int[] widthAndHeight = null;
		try {
			// ImageIO.read returns null when no installed reader can decode the file, which is
			// handled just below.
			originalBi = ImageIO.read(file);
			if (originalBi == null) {
				logger.error("获取图片实际尺寸出错，无法读取图片");
				return widthAndHeight;
			}
			srcWidth = originalBi.getWidth();
			srcHeight = originalBi.getHeight();
			// The result is {width, height}; an 800 by 600 image gives [800, 600]. Both failure
			// paths return null instead.
			widthAndHeight = new int[2];
			widthAndHeight[0] = srcWidth;
			widthAndHeight[1] = srcHeight;
		} catch (IOException e) {
			logger.error("获取图片实际尺寸出错", e);
		}
		return widthAndHeight;
	}

}
