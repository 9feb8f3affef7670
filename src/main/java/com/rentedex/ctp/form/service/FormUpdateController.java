/*
 * Serves the form custom-name upgrade page, returning only its view without reading the request.
 */
package com.rentedex.ctp.form.service;

import com.rentedex.ctp.common.controller.BaseController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class FormUpdateController extends BaseController {

    /**
     * Returns the view name only; no model data is added.
     */
    public ModelAndView customName(HttpServletRequest request, HttpServletResponse response) throws Exception {
        return new ModelAndView("ctp/form/upgrade/formCustomNameUpdate");
    }

}
