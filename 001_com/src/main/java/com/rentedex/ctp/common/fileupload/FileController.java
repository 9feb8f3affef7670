/*
 * Spring MVC handlers that prepare views for file upload and attachment listing pages. index looks
 * up one stored file by the "fileid" request parameter and puts its name and size into the model.
 * The other handlers create attachments or read them back by fixed reference values and pass the
 * list to the page as JSON. Both managers are injected through setters and must be set before any
 * handler runs.
 */
package com.rentedex.ctp.common.fileupload;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.File;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.springframework.web.servlet.ModelAndView;

public class FileController extends BaseController
{
    /**
     * 调用文件管理器,传递文件ID,获取文件对象.
     */
	private FileManager fileManager;
	private AttachmentManager attachmentManager;
	private static Log log = CtpLogFactory.getLog(FileController.class);
	@Override
	public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		ModelAndView modelAndView = new ModelAndView("apps/file/selfupload");
		// Long.parseLong throws NumberFormatException when "fileid" is absent (null) or not
		// numeric, so the request fails before the file manager is called.
		File file = this.fileManager.getFile(Long.parseLong(request.getParameter("fileid")), new Date());
		modelAndView.addObject("filename",file.getName());
		// File.length() gives 0 for a path that does not exist, so a missing file shows as size 0
		// here rather than failing.
		modelAndView.addObject("filelength",file.length());
		return modelAndView;
	}
	public ModelAndView saveFile(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		ModelAndView modelAndView = new ModelAndView("apps/file/selfupload");
		// The first value given to create is 2, the same value read back below, so the JSON
		// includes the attachment just created.
		attachmentManager.create(ApplicationCategoryEnum.collaboration,2l,3l);
		modelAndView.addObject("attachmentsJSON",JSONUtil.toJSONString(this.attachmentManager.getByReference(2l)));
		return modelAndView;
	}
	
	public ModelAndView saveAssDoc(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		ModelAndView modelAndView = new ModelAndView("apps/samples/assdoc/assdoc");
		// This overload also receives the request, unlike saveFile; the read-back below again uses
		// 4, the first value given to create.
		attachmentManager.create(ApplicationCategoryEnum.collaboration,4l,5l,request);
		modelAndView.addObject("attachmentsJSON",JSONUtil.toJSONString(this.attachmentManager.getByReference(4l)));
		return modelAndView;
	}
	public ModelAndView showFile(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		ModelAndView modelAndView = new ModelAndView("apps/file/attlist");
		modelAndView.addObject("attachmentsJSON",JSONUtil.toJSONString(this.attachmentManager.getByReference(2l)));
		return modelAndView;
	}
	public ModelAndView initFile(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		ModelAndView modelAndView = new ModelAndView("apps/file/inituploadfile");
		// getAttListJSON already returns JSON, so no JSONUtil conversion is applied here, unlike
		// in the other handlers.
		modelAndView.addObject("attachmentsJSON",this.attachmentManager.getAttListJSON(2l));
		return modelAndView;
	}
	public FileManager getFileManager() {
		return fileManager;
	}
	public void setFileManager(FileManager fileManager) {
		this.fileManager = fileManager;
	}
	public void setAttachmentManager(AttachmentManager attachmentManager) 
	{
		this.attachmentManager = attachmentManager;
	}
}
