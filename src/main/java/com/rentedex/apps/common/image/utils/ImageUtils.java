/*
 * Image file processing: named handler lookup, percentage scaling, centre cropping to a fixed
 * size, cropping a given region, automatic downsizing of large images and removal of an image's
 * derived files. The writing methods render into a randomly named file in the system temp folder,
 * then copy that file onto the target. thumbImage, the size-based captureImage and autoImage skip
 * work when the target already exists with content, deleting a zero-length writable target first
 * so it gets regenerated. calculateImageSizeByFile decodes a source and computes the
 * AutoImageParams that autoImage and doAutoImage then apply. The handler map is built lazily and
 * rebuilt whenever the application context reports a change in handler beans.
 */
package com.rentedex.apps.common.image.utils;

import com.rentedex.apps.common.image.ImageConstants;
import com.rentedex.apps.common.image.bo.AutoImageParams;
import com.rentedex.apps.common.image.bo.QueryParams;
import com.rentedex.apps.common.image.handler.ImageHandlerInterface;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.BeansOfTypeListener;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.UUIDLong;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.geometry.Positions;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;

/**
 * 图片工具
 */
public class ImageUtils {

  private static final Log logger = CtpLogFactory.getLog(ImageUtils.class);
  
  /**
   * Never modified in place: refreshImageHandlers builds a new map and swaps the reference, and
   * volatile lets getHandler read it without a lock.
   */
  private static volatile Map<String, ImageHandlerInterface> imageHandlers = null;

  /**
   * Uses double-checked locking so the first caller builds the map and registers the listener
   * exactly once; returns null when no handler carries the given name.
   */
  public static ImageHandlerInterface getHandler(String handlerName) {
    if (imageHandlers == null) {
      synchronized (ImageUtils.class) {
        if (imageHandlers == null) {
          // 初始化
          refreshImageHandlers();

          // Registered inside the lock, so only one listener exists; every later change to
          // ImageHandlerInterface beans triggers a rebuild.
          AppContext.addBeansOfTypeListener(ImageHandlerInterface.class, new BeansOfTypeListener() {
            @Override
            public void onChange(Class clazz) {
              // 刷新
              refreshImageHandlers();
            }
          });

        }
      }
    }
    return imageHandlers.get(handlerName);
  }

  /**
   * Locks the same ImageUtils.class monitor as getHandler, which already holds it on the first
   * call, so the reentrant call does not block.
   */
  private static synchronized void refreshImageHandlers() {
    Map<String, ImageHandlerInterface> newHandlers = new HashMap<String, ImageHandlerInterface>();
    if (imageHandlers != null) {
      // Existing entries are carried over, so a rebuild adds or replaces handlers but keeps names
      // that are no longer in the context.
      newHandlers.putAll(imageHandlers);
    }
    Map<String, ImageHandlerInterface> handlers = AppContext.getBeansOfType(ImageHandlerInterface.class);
    if (MapUtils.isNotEmpty(handlers)) {
      for (String key : handlers.keySet()) {
        ImageHandlerInterface handler = handlers.get(key);
        if (handler.getHandlerName() != null) {
          // Keyed by the handler's own name, not the bean name; when two beans report the same
          // name, the one iterated last wins.
          newHandlers.put(handler.getHandlerName(), handler);
        } else {
          logger.error("初始化图片handler出错 ： " + handler);
        }
      }
    }
    imageHandlers = newHandlers;
  }

  /**
   * 压缩文件
   * @param sourceFile 原文件
   * @param targetFile 目标文件
   * @param thumbPrecent 生成图片大小占原图大小百分比
   * @param formatName 格式名称
   * @param quality 清晰度
   */
  public static void thumbImage(File sourceFile, File targetFile, Float thumbPrecent, String formatName, Float quality) {
    InputStream in = null;
    try {
      // 如果目标路径存在，但是空文件，则删除
      if (targetFile.exists()) {
        if (targetFile.isFile()) {
          if (targetFile.length() == 0 && targetFile.canWrite()) {
            targetFile.delete();
          }
        }
      }
      // The source is opened only when a target must be produced; the stream overload also closes
      // it, and the finally here covers the case where it is never reached.
      if (targetFile.exists() == false) {
        in = new FileInputStream(sourceFile);
        thumbImage(in, targetFile, thumbPrecent, formatName, quality);
      }
    } catch (FileNotFoundException e) {
      logger.error("读取源文件出错！", e);
    } finally {
      IOUtils.closeQuietly(in);
    }
  }

  /**
   * 压缩文件
   * @param sourceFile 原文件
   * @param targetFile 目标文件
   * @param thumbPrecent 生成图片大小占原图大小百分比
   * @param formatName 格式名称
   * @param quality 清晰度
   */
  public static void thumbImage(InputStream sourceFile, File targetFile, Float thumbPrecent, String formatName, Float quality) {
    // 如果目标路径存在，但是空文件，则删除
    if (targetFile.exists()) {
      if (targetFile.isFile()) {
        if (targetFile.length() == 0 && targetFile.canWrite()) {
          targetFile.delete();
        }
      }
    }
    OutputStream out = null;
    File tmpFile = null;
    try {
      if (targetFile.exists() == false) {
        // Rendering goes to a temp file first, so a failure part-way never leaves a truncated
        // target behind.
        tmpFile = new File(SystemEnvironment.getSystemTempFolder() + File.separator + UUIDLong.absLongUUID());
        out = new FileOutputStream(tmpFile);
        // 建立缩略图输出流
        Thumbnails.Builder<? extends InputStream> builder = Thumbnails.of(sourceFile).scale(thumbPrecent).outputFormat(formatName);

        if (quality != null) {
          builder.outputQuality(quality);
        }

        builder.toOutputStream(out);
        // Closed before copying so every written byte is in the temp file; the later closeQuietly
        // in finally then does nothing harmful.
        IOUtils.closeQuietly(out);
        FileUtils.copyFile(tmpFile, targetFile);
        tmpFile.delete();
        if (logger.isDebugEnabled()) {
          logger.debug(" thumbImage : " + targetFile.getName());
        }
      }
    } catch (Exception e) {
      targetFile = null;
      logger.error("压缩文件时出异常！" + e.getLocalizedMessage(), e);
    } finally {
      IOUtils.closeQuietly(out);
      // Runs on success and failure alike, removing the temp file whenever one was created.
      if (tmpFile != null) {
        tmpFile.delete();
      }
      // This method takes ownership of the caller's stream and always closes it.
      IOUtils.closeQuietly(sourceFile);
    }
  }

  /**
   * 用指定大小截取图片
   * 
   * @param sourceFile 原文件
   * @param targetFile 目标文件
   * @param quality 图片质量
   * @param height 高度
   * @param width 宽度
   * @param formatName 格式名称
   */
  public static void captureImage(File sourceFile, File targetFile, int width, int height, String formatName, Float quality) {
    OutputStream out = null;
    try {

      // 如果目标路径存在，但是空文件，则删除
      if (targetFile.exists()) {
        if (targetFile.isFile()) {
          if (targetFile.length() == 0 && targetFile.canWrite()) {
            targetFile.delete();
          }
        }
      }
      if (targetFile.exists() == false) {
        File tmpFile = new File(SystemEnvironment.getSystemTempFolder() + File.separator + UUIDLong.absLongUUID());
        out = new FileOutputStream(tmpFile);

        // crop with size scales the image to cover the box and trims the overflow evenly: 800x600
        // into 200x200 scales to about 267x200 and cuts the sides, giving exactly 200x200.
        Thumbnails.Builder<File> builder = Thumbnails.of(sourceFile).crop(Positions.CENTER).size(width, height).outputFormat(formatName);

        if (quality != null) {
          builder.outputQuality(quality);
        }
        builder.toOutputStream(out);
        IOUtils.closeQuietly(out);
        FileUtils.copyFile(tmpFile, targetFile);
        tmpFile.delete();
        if (logger.isDebugEnabled()) {
          logger.debug(" captureImage : " + targetFile.getName());
        }
      }
    } catch (Exception e) {
      targetFile = null;
      logger.error("裁剪图片失败！", e);
    } finally {
      IOUtils.closeQuietly(out);
    }
  }

  /**
   * 删除相关的缩略图及原图
   * 
   * @param sfile
   * @param deleteSources
   */
  public static void deleteFiles(File sfile, boolean deleteSources) {
    // A null file is ignored; derived images are removed even when deleteSources is false.
    if (sfile != null) {
      String parentPath = sfile.getParent();
      String fileId = sfile.getName();

      // 是否把源文件删除
      if (sfile.exists()) {
        if (sfile.isFile()) {
          if (deleteSources) {
            sfile.delete();
          }
        }
      }

      // 指定大小的图片名称
      final String customStartName = fileId + "_" + ImageConstants.ImageSize.custom.name() + "_";
      // 缩略图
      final String resizeStartName = fileId + "_" + ImageConstants.ImageSize.resize.name();
      // 快速压缩图
      final String originalStartName = fileId + "_" + ImageConstants.ImageSize.original.name();
      // 自动指定大小的图片名称
      final String autoStartName = fileId + "_" + ImageConstants.ImageSize.auto.name();

      File parentFile = new File(parentPath);
      // 寻找所有自定义大小的图片
      File[] files = parentFile.listFiles(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
          boolean accept = false;
          if (name.startsWith(customStartName)) {
            accept = true;
          } else if (name.startsWith(originalStartName)) {
            accept = true;
          } else if (name.startsWith(resizeStartName)) {
            accept = true;
          } else if (name.startsWith(autoStartName)) {
            accept = true;
          }
          return accept;
        }
      });

      for (File file : files) {
        if (file.exists() && file.isFile()) {
          if (logger.isDebugEnabled()) {
            logger.debug(" deleteFiles : " + file.getName());
          }
        }
        file.delete();
      }
    }
  }

  /**
   * 指定位置、大小截图
   * 
   * @param sourceFile
   * @param targetFile
   * @param x
   * @param y
   * @param width
   * @param height
   * @throws IOException
   */
  public static void captureImage(File sourceFile, File targetFile, Integer x, Integer y, Integer width, Integer height, String formatName) throws IOException {
    // Unlike the other writers, this one overwrites an existing target and reports every failure
    // by throwing IOException instead of only logging.
    if (sourceFile.exists() && sourceFile.isFile()) {
      InputStream in = null;
      OutputStream out = null;
      try {
        File tmpFile = new File(SystemEnvironment.getSystemTempFolder() + File.separator + UUIDLong.absLongUUID());
        out = new FileOutputStream(tmpFile);
        in = new FileInputStream(sourceFile);
        // sourceRegion picks the rectangle starting at (x, y), and scale(1.0) with quality 1 keeps
        // it at its own size, so a region of 300x200 yields a 300x200 image.
        Thumbnails.of(sourceFile).sourceRegion(x, y, width, height).scale(1.0).outputFormat(formatName).outputQuality(1f).toOutputStream(out);
        IOUtils.closeQuietly(out);
        FileUtils.copyFile(tmpFile, targetFile);
        tmpFile.delete();
        if (logger.isDebugEnabled()) {
          logger.debug(targetFile.getName());
        }
      } catch (Exception e) {
        logger.error("裁剪图片失败！", e);
        throw new IOException("裁剪图片失败！", e);
      } finally {
        IOUtils.closeQuietly(in);
        IOUtils.closeQuietly(out);
      }
    } else {
      // 文件不存在，抛出异常
      throw new IOException("要剪切的源文件不存在");
    }
  }

  /**
   * 自动压缩大图
   * @param targetFile
   * @param autoImageParams
   * @throws BusinessException
   */
  public static void autoImage(File targetFile, AutoImageParams autoImageParams) throws BusinessException {
    // 判断源文件存在
    if (autoImageParams.getSourcesFile().exists() && autoImageParams.getSourcesFile().isFile()) {

      // 如果目标路径存在，但是空文件，则删除
      if (targetFile.exists()) {
        if (targetFile.isFile()) {
          if (targetFile.length() == 0 && targetFile.canWrite()) {
            targetFile.delete();
          }
        }
      }
      // 目标文件不存在时才生成
      if (targetFile.exists() == false && targetFile.exists() == false) {
        // Generation errors are logged and swallowed; only a missing source produces a
        // BusinessException.
        try {
          doAutoImage(autoImageParams, targetFile);
        } catch (Exception e) {
          logger.error("自动生成大图出错", e);
          targetFile = null;
        }
      }
    } else {
      throw new BusinessException("文件不存在");
    }
  }

  /**
   * 压缩大图
   * @param autoImageParams
   * @param targetFile
   * @throws BusinessException
   * @throws IOException
   */
  private static void doAutoImage(AutoImageParams autoImageParams, File targetFile) throws BusinessException, IOException {
    OutputStream out = null;
    try {
      File tmpFile = new File(SystemEnvironment.getSystemTempFolder() + File.separator + UUIDLong.absLongUUID());
      out = new FileOutputStream(tmpFile);
      // Works from the already decoded image in the params; size fits the image within width x
      // height while keeping its aspect ratio.
      Thumbnails.of(autoImageParams.getBufferedImage()).size(autoImageParams.getWidth(), autoImageParams.getHeight())//
          .outputFormat(autoImageParams.getType().getSuffix()).outputQuality(autoImageParams.getQuality())//
          .toOutputStream(out);
      FileUtils.copyFile(tmpFile, targetFile);
      tmpFile.delete();
      if (logger.isDebugEnabled()) {
        logger.debug(targetFile.getName());
      }
    } catch (Exception e) {
      logger.error("自动生成大图出错", e);
      // Clearing the local reference skips the size comparison below after a failed render.
      targetFile = null;
    } finally {
      IOUtils.closeQuietly(out);
    }

    // 如果生成的文件反而更大，则直接返回源文件
    if (targetFile != null) {
      // When the result is larger than the source, e.g. 420 KB against 300 KB, the target becomes
      // a plain copy of the source.
      if (autoImageParams.getSourcesFile().length() < targetFile.length()) {
        targetFile.delete();
        FileUtils.copyFile(autoImageParams.getSourcesFile(), targetFile);
      }
    }
  }

  /**
   * 计算需要压缩的图片的实际大小，高，宽，质量 1、先计算出图片大小和容量大小 2、然后根据指定的最大长度计算出需要压缩的比例
   * 
   * @param allowMax 压缩后，图片的最大长度
   * @param sourcesFile 需要压缩的图片文件
   * @throws BusinessException
   */
  public static AutoImageParams calculateImageSizeByFile(int allowMax, File sourcesFile, QueryParams params) throws BusinessException {
    // 判断源文件存在
    if (sourcesFile.exists() && sourcesFile.isFile()) {
      // 结果对象
      AutoImageParams result = new AutoImageParams();
      BufferedImage image;
      try {
        // ImageIO.read returns null rather than throwing when no reader recognises the format,
        // hence the separate check below.
        image = ImageIO.read(sourcesFile);
      } catch (IOException e) {
        throw new BusinessException("读取文件出异常了", e);
      }
      if (image == null) {
        throw new BusinessException("不支持的图片格式");
      }

      // 计算
      long size = sourcesFile.length();
      int width = image.getWidth();
      int height = image.getHeight();

      // 放满参数
      result.setBufferedImage(image);
      result.setHeight(height);
      result.setWidth(width);
      // Full quality and original dimensions are the defaults, kept when the image is within
      // bounds and at most 1 MB.
      result.setQuality(1.0);
      result.setSourcesFile(sourcesFile);
      String formatName = params.getString("formatName", "jpg");
      // Defaults to "jpg"; a name with no matching ImageMimeType constant makes valueOf throw
      // IllegalArgumentException.
      result.setType(ImageConstants.ImageMimeType.valueOf(formatName));
      // 如果长宽小于允许大小
      if (width <= allowMax && height <= allowMax) {
        // Quality falls linearly with file size: (50 MB - size) / 50 MB, so a 10 MB file gets 0.8,
        // a 25 MB file 0.5, and above 50 MB the value is below zero.
        if (size > 1024 * 1024) {// 大于1m
          BigDecimal b = new BigDecimal(1024 * 1024 * 50);
          b = b.subtract(new BigDecimal(size));
          // Dividing without a scale is exact here because 50 MB is 2^21 x 5^2, so every quotient
          // has a terminating decimal expansion.
          b = b.divide(new BigDecimal(1024 * 1024 * 50));
          result.setQuality(b.doubleValue());
        }
      } else {
        // 等比例压缩
        if (width > height) {
          // The longer side is set to allowMax and the other scaled with integer division:
          // allowMax 1000 and 4000x3000 give 1000x750; square images take the else branch and
          // become allowMax on both sides.
          result.setHeight(allowMax * height / width);
          result.setWidth(allowMax);
        } else {
          result.setHeight(allowMax);
          result.setWidth(allowMax * width / height);
        }
      }
      return result;

    } else {
      throw new BusinessException("文件不存在");
    }
  }

}
