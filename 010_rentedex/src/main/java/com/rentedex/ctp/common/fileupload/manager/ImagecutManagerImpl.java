/*
 * Crops a stored image, saves the crop as a new file in place of the original, and reads the pixel
 * size of a stored image. imgCuttingAndSave copies the original to a local temp file in the same
 * directory, then crops and compresses that copy. It saves the resulting bytes as a new file,
 * deletes the original, and removes the temp copy whether or not this worked. Both methods log
 * image I/O errors and return null instead of throwing, and both need fileManager set first.
 */
package com.rentedex.ctp.common.fileupload.manager;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.file.GlobalFileUtils;
import com.rentedex.ctp.common.file.model.CtpFile;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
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

@ProcessInDataSource(name = DataSourceName.BASE)
public class ImagecutManagerImpl implements ImagecutManager{

	// 提供日志输出
	private static final Log logger = CtpLogFactory.getLog(ImagecutManagerImpl.class);
	
	private FileManager fileManager = null;
	
	public void setFileManager(FileManager fileManager) {
    	this.fileManager = fileManager;
	}

    /*
     * (non-Javadoc)
     * @see com.rentedex.ctp.common.fileupload.manager.ImagecutManager#imgCuttingAndSave(java.util.Map)
     */
	@Override
	public String imgCuttingAndSave(Map<String, Object> cuttingParam) throws BusinessException {
		String processedHeadImgId = null;
		// A null or empty map skips all the work, and the method returns null.
		if(cuttingParam != null && cuttingParam.size() > 0) {
			
			// Every key must be present, since toString on a missing entry throws. Values are
			// parsed from their string form, so both "120" and 120 are accepted.
			long originalImgFileId = Long.valueOf(cuttingParam.get("originalImgFileId").toString());
			int originalWidth = Integer.valueOf(cuttingParam.get("originalWidth").toString());
			int originalHeight = Integer.valueOf(cuttingParam.get("originalHeight").toString());
			int x = Integer.valueOf(cuttingParam.get("x").toString());
	        int y = Integer.valueOf(cuttingParam.get("y").toString());
	        int w = Integer.valueOf(cuttingParam.get("w").toString());
	        int h = Integer.valueOf(cuttingParam.get("h").toString());
	        String formatName = cuttingParam.get("formatName").toString();
			
	        Date now = DateUtil.currentDate();
	        CtpFile originalImg = fileManager.getFile(originalImgFileId, now);
	        ByteArrayInputStream input = null;
	        // The temp copy gets a millisecond prefix in the original's directory, so photo.png
	        // becomes something like 1234-photo.png, which keeps it from overwriting the original.
	        CtpLocalFile ctpLocalTemp = new CtpLocalFile(originalImg.getParent() + File.separator
					+ System.currentTimeMillis() + "-" + originalImg.getName());
	        
			try {
				GlobalFileUtils.copyFromCtpFile(originalImg, ctpLocalTemp);
				byte[] bytes = ImageUtil.cutAndCompress(ctpLocalTemp, formatName,
						originalWidth, originalHeight,
						x, y, w, h);//得到截取后的图片数据
				input = new ByteArrayInputStream(bytes);

				// The new file's name is a fresh long id plus the requested format as its
				// extension, for example 987.png. The original is deleted only after this save
				// returns.
				V3XFile targetFile = fileManager.save(input, ApplicationCategoryEnum.organization, UUIDLong.longUUID() + "." + formatName, now, true);
				//删除原图片文件
				fileManager.deleteFile(originalImgFileId, true);
				processedHeadImgId = targetFile.getId().toString();
				return processedHeadImgId;

			} catch (IOException ioe) {
				// When an I/O error is logged here, the method falls through to return null and
				// the original file is not deleted.
				logger.error("剪切图片出错", ioe);
			}finally {
				if(input != null){
					try {
						input.close();
					}
					catch(IOException ie) {
						logger.error("剪切图片，关闭输入流出错", ie);
					}
				}
				// This runs on success and on failure alike, so no local temp copy is left behind.
				if(ctpLocalTemp.exists()) {
					ctpLocalTemp.delete();
				}
			}
					
		}
		return processedHeadImgId;
	}

	@Override
	public int[] getSrcWidthAndHeight(Long fileId) throws BusinessException {
		Date now = DateUtil.currentDate();
		CtpFile file = fileManager.getFile(fileId, now);
		BufferedImage originalBi = null;
		int[] widthAndHeight = null;
		try {
			// ImageIO.read returns null for a format it cannot decode, which leaves the result
			// null. Otherwise index 0 holds the width and index 1 the height.
			originalBi = ImageIO.read(file);
			// 无法识别的图片格式时返回null
			if (originalBi != null) {
				int srcWidth = originalBi.getWidth();//图片宽度
				int srcHeight = originalBi.getHeight();//图片高度
				widthAndHeight = new int[2];
				widthAndHeight[0] = srcWidth;
				widthAndHeight[1] = srcHeight;
			}
		} catch (IOException e) {
			logger.error("获取图片实际尺寸出错", e);
		}
		return widthAndHeight;
	}
}
