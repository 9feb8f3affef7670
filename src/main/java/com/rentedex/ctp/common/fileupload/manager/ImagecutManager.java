package com.rentedex.ctp.common.fileupload.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Map;

/**
 * 图片裁剪相关方法的Manager接口
 */
public interface ImagecutManager{
  
  /**
   * 传入原始图片的id和图片裁剪相关的数值，对图片进行裁剪和压缩，保存为新生成的图片并删除原始图片，返回新的图片id用于显示
   * 
   * @param cuttingParam
   *          key : originalImgFileId==>原始图片的id、originalWidth==>原始图片的宽度、originalHeight==>原始图片的高度、
   *          x==>裁剪x值(输入正整数即可。这里是相对图片的左边x距离)、y==>裁剪y值(输入正整数即可。这里是相对图片的上方y距离)、
   *          w==>裁剪宽度、h==>裁剪高度、formatName==>图片格式
   * @return
   * @throws BusinessException
   */
  public String imgCuttingAndSave(Map<String,Object> cuttingParam)throws BusinessException;
  
  /**
   * 通过图片文件对象获取其真实宽度和真实高度，相对电脑分辨率来说，高度和宽度都会缩小
   * 
   * @param fileId
   * @return
   * @throws BusinessException
   */
  public int[] getSrcWidthAndHeight(Long fileId)throws BusinessException;
  
}
