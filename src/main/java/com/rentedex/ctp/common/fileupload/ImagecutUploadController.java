/*
 * Serves the image-cropping upload page; its only handler ignores both request and response and
 * just names the view to render.
 */
package com.rentedex.ctp.common.fileupload;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * 上传图片裁剪
 */
public class ImagecutUploadController extends BaseController{
  
  /**
   * 图片裁剪
   * 
   * @param request
   * @param response
   * @return
   * @throws BusinessException
   * @throws IOException
   */
  public ModelAndView imgCutting(HttpServletRequest request, HttpServletResponse response) throws BusinessException, IOException{
    // Nothing is read from the request or added to the model, so the view receives no data from
    // this handler.
    return new ModelAndView("ctp/common/fileUpload/imgcutUpload");
  }
  
}
