/*
 * Crops and compresses a stored image and replaces it with the result, and reports a stored
 * image's pixel size. imgCuttingAndSave parses the crop values from the map, loads the original
 * through FileManager, and gets the processed bytes from ImageUtil.cutAndCompress. It saves those
 * bytes as a new file under a random UUID-based name, deletes the original, and returns the new id
 * as a string. Both methods return null rather than throwing when image processing hits an
 * IOException. fileManager must be injected before either method is called.
 */
package com.rentedex.ctp.common.fileupload.manager;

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
 * 图片裁剪相关方法的Manager实现类
 */
public class ImagecutManagerImpl implements ImagecutManager{

  private static final Log logger = LogFactory.getLog(ImagecutManagerImpl.class);
  private FileManager fileManager = null;

  public void setFileManager(FileManager fileManager) {
      this.fileManager = fileManager;
  }
  
  @Override
  public String imgCuttingAndSave(Map<String,Object> cuttingParam) throws BusinessException {
    String processedHeadImgId = null;
    // A null or empty map returns null without touching any file; a missing key throws
    // NullPointerException on toString, and a non-numeric value throws NumberFormatException.
    if(cuttingParam != null && cuttingParam.size() > 0){
      long originalImgFileId = Long.valueOf(cuttingParam.get("originalImgFileId").toString());// 原始图片id
      int originalWidth = Integer.valueOf(cuttingParam.get("originalWidth").toString());// 原始图片宽度
      int originalHeight = Integer.valueOf(cuttingParam.get("originalHeight").toString());// 原始图片高度
      int x = Integer.valueOf(cuttingParam.get("x").toString());
      int y = Integer.valueOf(cuttingParam.get("y").toString());
      int w = Integer.valueOf(cuttingParam.get("w").toString());// 裁剪框宽度
      int h = Integer.valueOf(cuttingParam.get("h").toString());// 裁剪框高度
      
      String formatName = cuttingParam.get("formatName").toString();
      
      // One timestamp is shared by the getFile and save calls below.
      Date now = DateUtil.currentDate();
      File originalImg = this.fileManager.getFile(originalImgFileId, now);  // 获取原始图片文件对象
      
      ByteArrayInputStream input = null;
      try{
          // If processing throws IOException, control jumps to the catch before anything is saved
          // or deleted, so the original file stays and null is returned.
          byte[] bytes = ImageUtil.cutAndCompress(originalImg, formatName, originalWidth, originalHeight, x, y, w, h);// 根据原始图片的数据与裁剪相关数值重新处理图片
          
          input = new ByteArrayInputStream(bytes);// 将二进制对象转换为流对象
          V3XFile targetFile = this.fileManager.save(input, ApplicationCategoryEnum.organization, UUIDLong.longUUID() + "", now, true);// 将裁剪后的图片文件保存,并将新的图片id传给页面,就能前端实时显示出来了
          // Deletion runs only after save has returned, so a failure while saving leaves the
          // original image in place.
          this.fileManager.deleteFile(originalImgFileId, true);// 最后在把原始图片删除即可
          processedHeadImgId = targetFile.getId().toString();
      }catch(IOException ioe){
          logger.error("剪切图片出错", ioe);
      } finally {
          if(input != null)
              try{
                  input.close();
              }catch(IOException e){
                  logger.error("剪切图片，关闭输入流出错", e);
              }
      }
    }
    return processedHeadImgId;
  }

  /**
   * 通过文件对象获取其真实宽度和真实高度，相对电脑分辨率来说，宽高都会缩小
   */
  @Override
  public int[] getSrcWidthAndHeight(Long fileId) throws BusinessException {
    Date now = DateUtil.currentDate();
    File file = this.fileManager.getFile(fileId, now);  // 获取图片文件对象
    
    BufferedImage originalBi = null;
    int[] widthAndHeight = null;
    try {
      originalBi = ImageIO.read(file);  //通过源图片文件对象创建原始图片缓冲对象
      // ImageIO.read returns null when no installed reader recognises the file's format, and the
      // method then returns null instead of an array.
      if (originalBi == null) {
        logger.error("获取图片实际尺寸出错，无法读取图片");
        return widthAndHeight;
      }
      
      int srcWidth = originalBi.getWidth();
      int srcHeight = originalBi.getHeight();
      
      // The array holds width first, then height; for example, an 800 by 600 image gives {800,
      // 600}.
      widthAndHeight = new int[2];
      widthAndHeight[0] = srcWidth;
      widthAndHeight[1] = srcHeight;
    } catch (IOException e) {
      logger.error("获取图片实际尺寸出错", e);
    }
    
    return widthAndHeight;
  }
  
}
