/*
 * Crops a stored image into a new attachment and reads the pixel size of stored images, both
 * through the injected file manager. imgCuttingAndSave parses the crop parameters from a map and
 * loads the original file. It crops and compresses the image with ImageUtil, saves the bytes as a
 * new organization-category file, and only then deletes the original. getSrcWidthAndHeight decodes
 * a stored file with ImageIO and returns its width and height. setFileManager must be called
 * before either method, because both use fileManager directly.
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

@ProcessInDataSource(name = DataSourceName.BASE)
public class ImagecutManagerImpl implements ImagecutManager {
    /**
     * 日志
     */
    private static final Log  logger      = CtpLogFactory.getLog(ImagecutManagerImpl.class);
    /**
     * 附件管理器manager
     */
    private FileManager       fileManager = null;

    /**
     * 注入附件管理器
     * 
     * @param fileManager
     */
    public void setFileManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    /**
     * <ol>
     * 裁剪保存的头像图片ap接口
     * 
     * <li>cuttingParam 1、原始图片ID：param.get("originalImgFileId").toString()||2、原始图片的宽度（原始宽）：
     * param.get("originalWidth").toString()||3、原始图片的高度（原始高）：param.get("originalHeight").
     * toString() ||4、剪切框左上角点的横坐标：param.get("x").toString()||5、剪切框左上角点的纵坐标：param.get("y")
     * .toString()||6、剪切框的宽度：param.get("w").toString()||7、剪切框的高度：param.get("h").toString()
     * ||8、图片的格式：param.get("formatName").toString()</li>
     * <li>formatName:表示图片格式，可以是jpg，bmp，png等格式(不带点号)</li></ol>
     * 
     * @return 裁剪后的附件Id
     */
    @Override
    public String imgCuttingAndSave(Map<String, Object> cuttingParam) throws BusinessException {
        // Stays null when the map is null or empty, or when cropping or saving throws IOException.
        String processedHeadImgId = null; // 结果
        if (cuttingParam != null && cuttingParam.size() > 0) {
            // 取出切图所必须的参数
            long originalImgFileId = Long.valueOf(cuttingParam.get("originalImgFileId").toString());
            int originalWidth = Integer.valueOf(cuttingParam.get("originalWidth").toString());
            int originalHeight = Integer.valueOf(cuttingParam.get("originalHeight").toString());
            int x = Integer.valueOf(cuttingParam.get("x").toString());
            int y = Integer.valueOf(cuttingParam.get("y").toString());
            int w = Integer.valueOf(cuttingParam.get("w").toString());
            int h = Integer.valueOf(cuttingParam.get("h").toString());
            String formatName = cuttingParam.get("formatName").toString();

            // The same timestamp is passed to both getFile and save, so reading the original and
            // storing the result use one date.
            Date now = DateUtil.currentDate();
            /****** 从硬盘中读取 ******/
            // 取出原图
            File originalImg = fileManager.getFile(originalImgFileId, now);
            ByteArrayInputStream input = null;
            try {
                // 切图并压缩
                byte[] bytes = ImageUtil.cutAndCompress(originalImg, formatName, originalWidth, originalHeight, x, y, w, h);
                input = new ByteArrayInputStream(bytes);
                // 把处理过的图片作为一个新的附件存入硬盘
                V3XFile targetFile = fileManager.save(input, ApplicationCategoryEnum.organization, UUIDLong.longUUID() + "." + formatName, now, true);
                // 删除原图
                fileManager.deleteFile(originalImgFileId, true);
                // 设置输出值为处理过图片的ID
                processedHeadImgId = targetFile.getId().toString();
            } catch (IOException ioe) {
                // The exception is logged and not rethrown, so the caller sees a null id instead
                // of an error.
                logger.error("剪切图片出错", ioe);
            } finally {
                // input is still null when cutAndCompress threw before the stream was created.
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
     * 根据图片的ID，找到那张图片，并读取图片的实际宽，高
     * 
     * @param fileId
     *            图片的ID
     * @return 返回的依次是图片的宽，高，以int数组的形式返回
     */
    @Override
    public int[] getSrcWidthAndHeight(Long fileId) throws BusinessException {
        Date now = DateUtil.currentDate();
        File file = fileManager.getFile(fileId, now);
        BufferedImage originalBi = null; // 原图
        // Stays null if reading throws IOException or the format is unsupported. Otherwise it holds {width, height}.
        int[] widthAndHeight = null;// 结果
        try {
            // ImageIO.read returns null when no installed reader recognises the file's format.
            // That case returns the still-null result.
            originalBi = ImageIO.read(file);
            if (originalBi == null) {
                return widthAndHeight;
            }
            int srcWidth = originalBi.getWidth(); // 源图宽度
            int srcHeight = originalBi.getHeight(); // 源图高度
            // Index 0 holds the width and index 1 the height. An 800x600 image gives {800, 600}.
            widthAndHeight = new int[2];
            widthAndHeight[0] = srcWidth;
            widthAndHeight[1] = srcHeight;
        } catch (IOException e) {
            logger.error("获取图片实际尺寸出错", e);
        }
        return widthAndHeight;
    }
}
