/*
 * Serves the portal template admin pages, imports an uploaded template file and exports chosen
 * templates as a zip download. The two page handlers map the current user to an entity level and
 * an entity id. The first handler passes that pair to the manager's paged query and puts the
 * result on the request as "ffmytable". The upload and export handlers write the response
 * themselves and return no view. Each manager field is set through its setter and must be set
 * before any handler runs.
 */
package com.rentedex.ctp.portal.portaltemplate.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.fileupload.util.FileUploadUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.portaltemplate.manager.PortalTemplateAclManager;
import com.rentedex.ctp.portal.portaltemplate.manager.PortalTemplateManager;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * Requests are subject to a role check that names the group administrator and account
 * administrator roles.
 */
@CheckRoleAccess(roleTypes = {OrgConstants.Role_NAME.GroupAdmin,OrgConstants.Role_NAME.AccountAdministrator})
public class PortalTemplateController extends BaseController {

    private PortalTemplateManager portalTemplateManager;

    private FileManager fileManager;
    
    private OrgManager orgManager;
    
    private PortalTemplateAclManager portalTemplateAclManager;

    public void setPortalTemplateManager(PortalTemplateManager portalTemplateManager) {
        this.portalTemplateManager = portalTemplateManager;
    }

    public void setFileManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    /**
     * @param portalTemplateAclManager 设置门户模版授权Manager
     */
    public void setPortalTemplateAclManager(PortalTemplateAclManager portalTemplateAclManager) {
        this.portalTemplateAclManager = portalTemplateAclManager;
    }

    /**
     * @param orgManager 设置组织模型Manager
     */
    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public ModelAndView portalTemplateMain(HttpServletRequest request, HttpServletResponse response)
				throws BusinessException {
    	
    	// Only the presence of the parameter matters: any value, even a blank one, turns the flag
    	// on, and only its absence leaves it false.
    	boolean hasBreadcrumbShow = false;
        String hasBreadcrumbShowStr = request.getParameter("hasBreadcrumbShow");
        if(hasBreadcrumbShowStr!=null){
        	hasBreadcrumbShow = true;
        }
        // "a8group" is the fallback; the configured product id is compared with enum ordinals, so
        // the order of ProductEditionEnum must match the stored id.
        String productVersion = "a8group";
        Integer productId = SystemProperties.getInstance().getIntegerProperty("system.ProductId");
        if(ProductEditionEnum.a6p.ordinal() == productId || ProductEditionEnum.a6.ordinal() == productId){
        	productVersion = "a6";
        }else if(ProductEditionEnum.a6s.ordinal() == productId){
        	productVersion = "a6s";
        }else if(ProductEditionEnum.enterprise.ordinal() == productId){
        	productVersion = "a8enterprise";
        }
    	
    	long currentUserId = AppContext.currentUserId();	
    	long currentAccountId = AppContext.currentAccountId();
    	// Super admin gives "super" and group admin gives "group", and both swap the id for the
    	// group id. An account admin gives "account" with the account id. Anyone else is "member"
    	// and keeps their own user id.
    	String entityLevel = null;
    	if (currentUserId == OrgConstants.SUPER_ADMIN_ID) {
    		entityLevel = "super";
    		currentUserId =OrgConstants.GROUPID;
    	}else if(currentUserId == OrgConstants.GROUP_ADMIN_ID){
			entityLevel = "group";
			currentUserId =OrgConstants.GROUPID;
    	}else if(orgManager.isAdministratorById(currentUserId, currentAccountId)){
    		entityLevel = "account";
    		currentUserId = currentAccountId;
    	}else{
    		entityLevel = "member";
    	}
        // A null second name becomes empty, so an account "Sales" with no second name yields
        // "Sales " with a trailing space.
        String accountName =orgManager.getAccountById(AppContext.currentAccountId()).getName(); 
        String accountSecondName =orgManager.getAccountById(AppContext.currentAccountId()).getSecondName(); 
        if(accountSecondName==null){
        	accountSecondName="";
        }
        accountName = accountName+" "+accountSecondName; 
        // The group's label is the short name of the account whose id is the group id.
        String groupName = orgManager.getAccountById(OrgConstants.GROUPID).getShortName(); 
        ModelAndView mav = new ModelAndView("ctp/portal/portalTemplate/portalTemplateMain");
        mav.addObject("accountName", accountName);
        mav.addObject("groupName", groupName);
        mav.addObject("entityId", String.valueOf(currentUserId));
        mav.addObject("entityLevel", entityLevel);
        mav.addObject("hasBreadcrumbShow", hasBreadcrumbShow);
        mav.addObject("productVersion", productVersion);
        mav.addObject("currentAccountId", currentAccountId);
        // The same entity id, level and account id given to the view are also passed as query
        // parameters, so the list matches the page's scope.
        Map params = new HashMap();
        params.put("entityId", String.valueOf(currentUserId));
        params.put("entityLevel", entityLevel);        
        params.put("currentAccountId", currentAccountId);
        
        // A fresh FlipInfo uses its default paging. The result goes on the request attribute, not
        // into the model.
        FlipInfo fi = portalTemplateManager.selectPortalTemplate(new FlipInfo(), params);          
        
        request.setAttribute("ffmytable", fi);        
        return mav;
    }
     
    /**
     * 门户模版配置页面
     * @param request 请求信息
     * @param response 响应信息
     * @return 
     * @throws BusinessException 业务异常
     */
    public ModelAndView portalTemplateMainV51(HttpServletRequest request, HttpServletResponse response)
                throws BusinessException {
    	
    	long currentUserId = AppContext.currentUserId();	
    	long currentAccountId = AppContext.currentAccountId();

    	// The checks run in order, so at most one flag ends up true; an ordinary member gets all
    	// three false.
    	boolean isSuperAdmin = false;
    	boolean isGroupAdmin = false;
    	boolean isAccountAdmin = false;

    	if (currentUserId == OrgConstants.SUPER_ADMIN_ID) {
    		isSuperAdmin = true;
    		currentUserId =OrgConstants.GROUPID;
    	}else if(currentUserId == OrgConstants.GROUP_ADMIN_ID){
			currentUserId =OrgConstants.GROUPID;
			isGroupAdmin = true;
    	}else if(orgManager.isAdministratorById(currentUserId, currentAccountId)){
    		currentUserId = currentAccountId;
    		isAccountAdmin = true;
    	}
        
        ModelAndView mav = new ModelAndView("ctp/portal/portalTemplate/portalTemplateMainV51");

        mav.addObject("isSuperAdmin", isSuperAdmin);
        mav.addObject("isGroupAdmin", isGroupAdmin);
        mav.addObject("isAccountAdmin", isAccountAdmin);
        return mav;
    }      


    /**
     * 导入上传的门户模板
     */
    public ModelAndView uploadPortalTemplate(HttpServletRequest request, HttpServletResponse response)
            throws BusinessException, IOException {        
        // "fileid" must be a long; a missing or non-numeric value throws NumberFormatException
        // before anything is written to the response.
        File uploadedFile = fileManager.getFile(Long.parseLong(request.getParameter("fileid")), new Date());
        // The encoding has to be set before getWriter is first called, otherwise the Chinese alert
        // text is not written as UTF-8.
        response.setCharacterEncoding("utf-8");

        try {
            // The reply is a script snippet run in a frame: on success it alerts and reloads the
            // parent window. On a BusinessException it alerts with the message and does not
            // reload.
            portalTemplateManager.transProcessUploadedFile(uploadedFile);
            response.getWriter().println("<script>alert('导入成功！');parent.window.location.reload(true);</script>");

        }
        catch (BusinessException be) {
            response.getWriter().println("<script>alert('导入失败！" + be.getMessage() + "');</script>");
        }

        // Returning null tells Spring MVC the response is already written, so no view is rendered.
        return null;
    }

    /**
     * 导出门户模板zip包，portalTemplateIds为逗号分隔的模板id
     * 
     * @param request
     * @param response
     * @return
     * @throws BusinessException
     */
    public ModelAndView exportPortalTemplate(HttpServletRequest request, HttpServletResponse response)
            throws BusinessException {
        String portalTemplateIds = request.getParameter("portalTemplateIds");
        String[] templateIdArray = null;
        
        // A null or whitespace-only id list is rejected before any work is done.
        if (portalTemplateIds == null || portalTemplateIds.trim().length() == 0) {        	            
            throw new BusinessException ("portalTemplateIds is null!");  
        }        
        
        // Split on bare commas: "1,2," gives [1, 2] because trailing empty pieces are dropped. "1,
        // 2" fails on " 2" and "1,,2" fails on the empty piece, because Long.valueOf accepts no
        // spaces or blanks.
        templateIdArray = portalTemplateIds.split(",");

        List<Long> templateList = new ArrayList<Long>();

        try {
            for (String templateId : templateIdArray) {
                templateList.add(Long.valueOf(templateId));
            }
            
        }
        catch (NumberFormatException e) {
            throw new BusinessException ("pageId不是整型! " + e);
        }
        
        // Each export writes its zip to its own temporary file.
        File outFile;
        try {
            // createTempFile picks a unique name in the default temp directory, so concurrent
            // exports do not overwrite each other.
            outFile = File.createTempFile("portalTemplates", ".zip");
        }
        catch (IOException e) {
            throw new BusinessException(e);
        }
        // The manager writes the zip into outFile; the file is only read after this returns.
        portalTemplateManager.transExportTemplate(outFile, templateList);
        
        FileInputStream fis = null; 
        response.setCharacterEncoding("utf-8");
        
        try{
        	fis = new FileInputStream(outFile);                 
        	// The download name is passed to the download helper through the "filename" request
        	// attribute.
        	request.setAttribute("filename", "portalTemplates.zip");
        	return FileUploadUtil.downLoadStream(request, response, fis);	
        }
        catch(FileNotFoundException e){
        	 throw new BusinessException(e);
        }finally{
        	// Runs after the download returns or fails: the stream is closed and the temp file
        	// removed, and a close error becomes a BusinessException.
        	try {
        		if(fis!=null) fis.close();
        		outFile.delete();
        	} 
        	catch (IOException e) {
        		 throw new BusinessException(e);
        	}              
        }

    }
}
