/*
 * Serves the portal template admin pages and the template import and export requests. Both page
 * handlers map the current login to an admin level and an entity id, and the older page also uses
 * them to load a first page of templates through the manager. Import reads an uploaded file and
 * answers with a small script. Export writes a temporary zip, streams it and deletes it. The
 * injected managers must be set through the setters before any handler runs.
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
import com.rentedex.ctp.util.Strings;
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
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * Only the group administrator and account administrator role types are listed for the role check
 * on this controller.
 */
@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.GroupAdmin, OrgConstants.Role_NAME.AccountAdministrator })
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

	public void setPortalTemplateAclManager(PortalTemplateAclManager portalTemplateAclManager) {
		this.portalTemplateAclManager = portalTemplateAclManager;
	}

	/**
	 * @param orgManager
	 *            the orgManager to set
	 */
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public ModelAndView portalTemplateMain(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		boolean hasBreadcrumbShow = false;
		// Only the parameter's presence counts: any value, even an empty one, turns the breadcrumb
		// on.
		String hasBreadcrumbShowStr = request.getParameter("hasBreadcrumbShow");
		if (hasBreadcrumbShowStr != null)
			hasBreadcrumbShow = true;
		// The edition string for the view starts as the group edition and changes only when the
		// system.ProductId property equals the ordinal of one of the three other edition enum
		// values.
		String productVersion = "a8group";
		Integer productId = SystemProperties.getInstance().getIntegerProperty("system.ProductId");
		if (ProductEditionEnum.a6.ordinal() == productId.intValue()) {
			productVersion = "a6";
		} else if (ProductEditionEnum.a6s.ordinal() == productId.intValue()) {
			productVersion = "a6s";
		} else if (ProductEditionEnum.enterprise.ordinal() == productId.intValue()) {
			productVersion = "a8enterprise";
		}
		String entityLevel = null;

		long currentUserId = AppContext.currentUserId();
		long currentAccountId = AppContext.currentAccountId();

		// The entity id depends on who is logged in: the system and group admin login ids both map
		// to the group id, an account admin maps to the current account id, and anyone else keeps
		// their own user id with level member.
		if (currentUserId == OrgConstants.SUPER_ADMIN_ID) { // 系统管理员，登录id
			entityLevel = "super";
			currentUserId = OrgConstants.GROUPID;
		} else if (currentUserId == OrgConstants.GROUP_ADMIN_ID) { // 集团管理员，登录id
			entityLevel = "group";
			currentUserId = OrgConstants.GROUPID;
		} else if (orgManager.isAdministratorById(currentUserId, currentAccountId)) { // 单位管理员
			entityLevel = "account";
			currentUserId = currentAccountId;
		} else {
			entityLevel = "member";
		}
		// 单位名称、单位部门英文名称显示
		String accountName = orgManager.getAccountById(AppContext.currentAccountId()).getName();
		String accountSecondName = orgManager.getAccountById(AppContext.currentAccountId()).getSecondName();
		if (accountSecondName == null)
			accountSecondName = "";
		// With no second name the result keeps a trailing space, so account "Sales" shows as
		// "Sales ".
		accountName += " " + accountSecondName;
		// 集团名称显示
		String groupName = orgManager.getAccountById(OrgConstants.GROUPID).getShortName();
		ModelAndView mav = new ModelAndView("ctp/portal/portalTemplate/portalTemplateMain");
		mav.addObject("accountName", accountName);
		mav.addObject("groupName", groupName);
		mav.addObject("entityId", String.valueOf(currentUserId));
		mav.addObject("entityLevel", entityLevel);
		mav.addObject("hasBreadcrumbShow", hasBreadcrumbShow);
		mav.addObject("productVersion", productVersion);
		mav.addObject("currentAccountId", currentAccountId);

		Map params = new HashMap();
		params.put("entityId", String.valueOf(currentUserId));
		params.put("entityLevel", entityLevel);
		params.put("currentAccountId", currentAccountId);

		// The listing goes into the request attribute ffmytable rather than into the model, with
		// entityId, entityLevel and currentAccountId as the query parameters.
		FlipInfo fi = portalTemplateManager.selectPortalTemplate(new FlipInfo(), params);
		request.setAttribute("ffmytable", fi);
		return mav;
	}

	public ModelAndView portalTemplateMainV51(HttpServletRequest request, HttpServletResponse response) throws BusinessException {

		long currentUserId = AppContext.currentUserId();
		long currentAccountId = AppContext.currentAccountId();

		boolean isSuperAdmin = false;
		boolean isGroupAdmin = false;
		boolean isAccountAdmin = false;

		// This is the same login mapping as in portalTemplateMain, but only the three admin flags
		// reach the view; a non-admin gets all three false.
		if (currentUserId == OrgConstants.SUPER_ADMIN_ID) { // 系统管理员，登录id
			isSuperAdmin = true;
			currentUserId = OrgConstants.GROUPID;
		} else if (currentUserId == OrgConstants.GROUP_ADMIN_ID) { // 集团管理员，登录id
			currentUserId = OrgConstants.GROUPID;
			isGroupAdmin = true;
		} else if (orgManager.isAdministratorById(currentUserId, currentAccountId)) { // 单位管理员
			currentUserId = currentAccountId;
			isAccountAdmin = true;
		}

		ModelAndView mav = new ModelAndView("ctp/portal/portalTemplate/portalTemplateMainV51");
		mav.addObject("isSuperAdmin", isSuperAdmin);
		mav.addObject("isGroupAdmin", isGroupAdmin);
		mav.addObject("isAccountAdmin", isAccountAdmin);
		return mav;
	}

	public ModelAndView uploadPortalTemplate(HttpServletRequest request, HttpServletResponse response) throws BusinessException, IOException {
		// A missing or non-numeric fileid throws NumberFormatException before any response is
		// written.
		long fileid = Long.parseLong(request.getParameter("fileid"));
		File uploadedFile = fileManager.getFile(fileid, new Date());
		response.setCharacterEncoding("utf-8");
		try {
			// On success the script shows a message and reloads the parent window; a
			// BusinessException is shown with its message escaped for JavaScript, and other
			// exceptions propagate. Returning null tells Spring MVC that the response is already
			// written.
			portalTemplateManager.transProcessUploadedFile(uploadedFile);
			response.getWriter().println("<script>alert('导入成功！');parent.window.location.reload(true);</script>");
		} catch (BusinessException be) {
			response.getWriter().println("<script>alert('导入失败！" + Strings.escapeJavascript(be.getMessage()) + "');</script>");
		}
		return null;
	}

	public ModelAndView exportPortalTemplate(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		String portalTemplateIds = request.getParameter("portalTemplateIds");
		if (portalTemplateIds == null || portalTemplateIds.trim().length() == 0) {
			throw new BusinessException("portalTemplateIds is null!");
		}
		// The ids arrive comma separated, so "3,17" gives [3, 17]; an empty piece as in "3,,17",
		// or a piece with spaces, fails Long.valueOf and is rethrown as BusinessException.
		String[] templateIdArray = portalTemplateIds.split(",");
		List<Long> templateList = new ArrayList<Long>();
		try {
			for (String templateId : templateIdArray) {
				templateList.add(Long.valueOf(templateId));
			}
		} catch (NumberFormatException e) {
			throw new BusinessException("pageId不是整型! " + e);
		}
		// The random UUID keeps concurrent exports from sharing one file; the path is relative, so
		// the zip is written in the process working directory.
		File outFile = new File("portalTemplates-" + UUID.randomUUID() + ".zip");
		portalTemplateManager.transExportTemplate(outFile, templateList);

		FileInputStream fis = null;
		response.setCharacterEncoding("utf-8");
		try {
			fis = new FileInputStream(outFile);
			// The download name is always portalTemplates.zip, whatever the temporary file is
			// called.
			request.setAttribute("filename", "portalTemplates.zip");
			return FileUploadUtil.downLoadStream(request, response, fis);
		} catch (FileNotFoundException e) {
			throw new BusinessException(e);
		} finally {
			// The stream is closed and the temporary zip deleted once the download call returns or
			// fails; an IOException from close becomes a BusinessException.
			try {
				if (fis != null) {
					fis.close();
				}
				outFile.delete();
			} catch (IOException e) {
				throw new BusinessException(e);
			}
		}
	}

}
