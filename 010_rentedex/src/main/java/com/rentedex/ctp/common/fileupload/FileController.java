/*
 * Serves Spring MVC views for the file upload pages. index looks up one stored file by the id in
 * the request and passes its name and length to the view. The two save handlers create an
 * attachment and then return that reference's attachment list as JSON, while showFile and initFile
 * only read the list. Attachment work goes through the injected AttachmentManager and file lookup
 * through FileManager, so both setters must run before any handler is called.
 */
package com.rentedex.ctp.common.fileupload;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.file.model.CtpFile;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.springframework.web.servlet.ModelAndView;

public class FileController extends BaseController {

	private FileManager fileManager;
	private AttachmentManager attachmentManager;
	
	private static Log log =  CtpLogFactory.getLog(FileController.class);
	
	@Override
	public ModelAndView index(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView result = new ModelAndView("apps/file/selfupload");
		
		// A missing or non-numeric "fileid" parameter makes parseLong throw before any lookup is
		// made.
		Long newFileId = Long.parseLong(request.getParameter("fileid"));
		Date now = new Date();
		
		// The current time is passed with the id, and the returned file's name and length are what
		// the view shows.
		CtpFile file = fileManager.getFile(newFileId, now);
		result.addObject("filename", file.getName());
		result.addObject("filelength", file.length());
		
		return result;
	}
	
	public ModelAndView saveFile(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView result = new ModelAndView("apps/file/selfupload");
		
		// Creates an attachment with the fixed values 2 and 3, then reads back everything stored
		// under reference 2, so the JSON holds the new attachment plus any made earlier.
		attachmentManager.create(ApplicationCategoryEnum.collaboration, 2L, 3L);
		
		result.addObject("attachmentsJSON", JSONUtil.toJSONString(attachmentManager.getByReference(2L)));
		
		return result;
	}
	
	public ModelAndView saveAssDoc(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView result = new ModelAndView("apps/samples/assdoc/assdoc");
		// Follows the same steps as saveFile but uses 4 and 5, passes the request along, and reads
		// the list for reference 4.
		attachmentManager.create(ApplicationCategoryEnum.collaboration, 4L, 5L, request);
		result.addObject("attachmentsJSON", JSONUtil.toJSONString(attachmentManager.getByReference(4L)));
		
		return result;
	}
	
	public ModelAndView showFile(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView result = new ModelAndView("apps/file/attlist");
		
		result.addObject("attachmentsJSON", JSONUtil.toJSONString(attachmentManager.getByReference(2L)));
		
		return result;
	}
	
	public ModelAndView initFile(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView result = new ModelAndView("apps/file/inituploadfile");
		
		// Unlike showFile, this gets the JSON string ready-made from the manager rather than
		// building it with JSONUtil.
		result.addObject("attachmentsJSON", attachmentManager.getAttListJSON(2L));
		
		return result;
	}
	
	public FileManager getFileManager() {
		return fileManager;
	}

	public void setFileManager(FileManager fileManager) {
		this.fileManager = fileManager;
	}

	public void setAttachmentManager(AttachmentManager attachmentManager) {
		this.attachmentManager = attachmentManager;
	}
}
