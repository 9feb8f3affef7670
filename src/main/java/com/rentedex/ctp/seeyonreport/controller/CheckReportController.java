/*
 * Controller handlers for report access. checkUser writes a bare true or false body. It writes
 * false when templateId or memberId is missing and true for a report admin. For anyone else it
 * writes true only when serviceType equals the CHECKUSER name and the template manager grants that
 * member the template. content requires moduleId and redirects to the content page with fixed view
 * flags plus the caller's _ and moduleId values. Both managers must be injected through the
 * setters before either handler runs.
 */
package com.rentedex.ctp.seeyonreport.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.seeyonreport.enums.ReportServletEnum;
import com.rentedex.ctp.seeyonreport.manager.RentedexReportAdminManager;
import com.rentedex.ctp.seeyonreport.manager.RentedexReportTemplateManager;
import com.rentedex.ctp.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * 内部用户的权限校验
 */
public class CheckReportController extends BaseController{

    private RentedexReportAdminManager rentedexReportAdminManager;
    private RentedexReportTemplateManager rentedexReportTemplateManager;

    public void setRentedexReportAdminManager(RentedexReportAdminManager rentedexReportAdminManager) {
        this.rentedexReportAdminManager = rentedexReportAdminManager;
    }

    public void setRentedexReportTemplateManager(RentedexReportTemplateManager rentedexReportTemplateManager) {
        this.rentedexReportTemplateManager = rentedexReportTemplateManager;
    }

    public ModelAndView checkUser(HttpServletRequest request, HttpServletResponse response) throws BusinessException{
        PrintWriter pw = null;
        try {
            // The writer is fetched first so every early exit can answer false. An IOException is
            // wrapped in a BusinessException.
            pw = response.getWriter();
        } catch (IOException e) {
            throw new BusinessException(e);
        }
        if(request.getParameter("templateId") == null){
            pw.write("false");
            return null;
        }
        String memberId = request.getParameter("memberId");
        if(memberId == null){
            pw.write("false");
            return null;
        }
        // parseLong throws NumberFormatException for a non-numeric templateId or memberId.
        Long templateId = Long.parseLong(request.getParameter("templateId"));
        String serviceType = request.getParameter("serviceType");
        boolean isRight = false;
        // Admin status alone grants access, whatever the serviceType or templateId.
        boolean isReportAdmin = rentedexReportAdminManager.checkIsReportAdmin(Long.parseLong(memberId));
        if(isReportAdmin){
            isRight = true;
        }else{
            // A non-admin with a missing or different serviceType keeps the false result.
            if(ReportServletEnum.ServiceType.CHECKUSER.name().equals(serviceType)){
                isRight = rentedexReportTemplateManager.checkReportTemplateAuth(Long.parseLong(memberId),templateId);
            }
        }
        pw.write(isRight?"true":"false");
        pw.close();
        return null;
    }

    public ModelAndView content(HttpServletRequest request, HttpServletResponse response) throws BusinessException{
        String moduleId = request.getParameter("moduleId");
        String def = request.getParameter("_");
        request.getScheme();
        request.getServletPath();
        request.getSession();
        AppContext.currentUserName();

        // A blank or missing moduleId stops the request with a BusinessException before any
        // redirect.
        if(Strings.isBlank(moduleId)){
          throw new BusinessException("参数moduleId为空，请确认参数是否传值！");
        }
        // Both request values are concatenated as they arrive, so an absent _ parameter becomes
        // the text null in the URL.
        return this.redirectModelAndView("/content/content.do?method=index&moduleType=1&contentType=20&viewState=2&isFullPage=true&isFromFrReport=true"
           + "&_=" + def + "&moduleId=" + moduleId);
    }
}
