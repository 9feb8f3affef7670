/*
 * Crops a stored image to a chosen rectangle and stores the result as a new file, and reports a
 * stored image's pixel size. persnalHeadImgCuttingAndSave loads the original by id through
 * FileManager and passes it with the crop box and original size to ImageUtil.cutAndCompress. It
 * saves the bytes under a new UUID-based name in the organization category, then deletes the
 * original either directly on disk or through FileManager. getSrcWidthAndHeight decodes a stored
 * file with ImageIO to report its dimensions, and both methods look files up with the current
 * date.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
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
import org.apache.commons.logging.LogFactory;

/**
 * 人员头像管理器实现类
 */
public class PersonalHeadImgManagerImpl implements PersonalHeadImgManager {

    private static final Log logger = LogFactory.getLog(PersonalHeadImgManagerImpl.class);

    /**
     * Injected file store used for lookup, save and delete; it must be set before either method
     * runs.
     */
    private FileManager fileManager = null;

    /**
     * 设置文件管理器
     * @param fileManager
     */
    public void setFileManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    /**
     * Returns the new file's id as a string, or null when cuttingParam is null or empty or an
     * IOException occurs. Keys originalImgFileId, originalWidth, originalHeight, x, y, w, h and
     * formatName are read through toString and parsed; only isDirectDel may be absent, defaulting
     * to an empty string.
     */
    @Override
    public String persnalHeadImgCuttingAndSave(Map<String, Object> cuttingParam) throws BusinessException {
        String processedHeadImgId = null;
        if (cuttingParam != null && cuttingParam.size() > 0) { // 进行处理

            long originalImgFileId = Long.valueOf(cuttingParam.get("originalImgFileId").toString());
            int originalWidth = Integer.valueOf(cuttingParam.get("originalWidth").toString());
            int originalHeight = Integer.valueOf(cuttingParam.get("originalHeight").toString());
            int x = Integer.valueOf(cuttingParam.get("x").toString());
            int y = Integer.valueOf(cuttingParam.get("y").toString());
            int w = Integer.valueOf(cuttingParam.get("w").toString());
            int h = Integer.valueOf(cuttingParam.get("h").toString());
            String formatName = cuttingParam.get("formatName").toString();
            String isDirectDel = cuttingParam.get("isDirectDel") != null ? cuttingParam.get("isDirectDel").toString() : "";

            Date now = DateUtil.currentDate();

            // The same date is passed to getFile and to save below.
            File originalImg = fileManager.getFile(originalImgFileId, now);
            
            ByteArrayInputStream input = null;
            try {
                byte[] bytes = ImageUtil.cutAndCompress(originalImg, formatName, originalWidth, originalHeight, x, y, w, h);

                input = new ByteArrayInputStream(bytes);
                // The name is a random long UUID plus formatName as extension, e.g. formatName png
                // gives <uuid>.png.
                V3XFile targetFile = fileManager.save(input, ApplicationCategoryEnum.organization, UUIDLong.longUUID() + "." + formatName, now, true);

                // Deletion runs only after the cropped copy is saved, so a failed crop leaves the
                // original in place; only the exact string "1" deletes on disk, any other value
                // uses fileManager.
                if ("1".equals(isDirectDel)) { // 直接删除原被截图
                    originalImg.delete();
                } else { // 通过文件管理器删除原被截图
                    fileManager.deleteFile(originalImgFileId, true);
                }
                processedHeadImgId = targetFile.getId().toString();
            } catch (IOException ioe) {
                logger.error("剪切头像出错", ioe);
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        logger.error("剪切头像，关闭输入流出错", e);
                    }
                }
            }

        }

        return processedHeadImgId;
    }

    /**
     * Returns {width, height} in pixels, or null when ImageIO finds no reader for the file or
     * reading throws IOException.
     */
    @Override
    public int[] getSrcWidthAndHeight(Long fileId) throws BusinessException {
        Date now = DateUtil.currentDate();

        File file = fileManager.getFile(fileId, now);

        BufferedImage originalBi = null;

        int[] widthAndHeight = null;
        try {
            originalBi = ImageIO.read(file);
            if (originalBi == null) {
                logger.error("获取图片实际尺寸出错，无法读取图片");
                return widthAndHeight;
            }
            int srcWidth = originalBi.getWidth();
            int srcHeight = originalBi.getHeight();

            widthAndHeight = new int[2];
            widthAndHeight[0] = srcWidth;
            widthAndHeight[1] = srcHeight;
        } catch (IOException e) {
            logger.error("获取图片实际尺寸出错", e);
        }

        return widthAndHeight;
    }

}
