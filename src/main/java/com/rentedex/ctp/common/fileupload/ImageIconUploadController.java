/*
 * Returns fixed views for the image upload and icon upload pages. Neither handler reads the
 * request or writes to the response, so each call only resolves to its view name.
 */
package com.rentedex.ctp.common.fileupload;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class ImageIconUploadController extends BaseController {

    public ModelAndView imageUpload(final HttpServletRequest request, final HttpServletResponse response) throws BusinessException, IOException {
        return new ModelAndView("ctp/common/fileUpload/imageUpload");
    }

    public ModelAndView iconUpload(final HttpServletRequest request, final HttpServletResponse response) throws BusinessException, IOException {
        return new ModelAndView("ctp/common/fileUpload/iconUpload");
    }

}
