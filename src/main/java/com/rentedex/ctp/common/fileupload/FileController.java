/*
 * Spring MVC handlers that each render a fixed view backed by the injected FileManager and
 * AttachmentManager. The attachment handlers all work on hard-coded reference ids rather than on
 * request data. saveFile and saveAssDoc create an attachment and then list the attachments of that
 * same reference as JSON. showFile and initFile only read reference 2. Both managers must be set
 * through the setters before any handler runs, because every handler except the getters
 * dereferences them directly.
 */
package com.rentedex.ctp.common.fileupload;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.File;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

public class FileController extends BaseController {

  private FileManager fileManager;

  private AttachmentManager attachmentManager;

  private static Log log = LogFactory.getLog(FileController.class);

  /**
   * 根据文件id获得文件,并显示文件名和文件大小
   */
  public ModelAndView index(HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    ModelAndView modelAndView = new ModelAndView("apps/file/selfupload");
    // A missing or non-numeric "fileid" parameter makes Long.parseLong throw
    // NumberFormatException, which propagates out of the handler.
    File file = this.fileManager.getFile(Long.parseLong(request.getParameter("fileid")),
        new Date());
    modelAndView.addObject("filename", file.getName());
    // File.length() gives the size in bytes and yields 0 when the path does not exist, so an
    // absent file shows as zero length rather than failing.
    modelAndView.addObject("filelength", file.length());
    return modelAndView;
  }

  /**
   * 保存文件
   */
  public ModelAndView saveFile(HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    ModelAndView modelAndView = new ModelAndView("apps/file/selfupload");
    // The create call uses ids 2 and 3, and the list below reads reference 2, so the JSON reflects
    // everything stored under that reference, not only the new record.
    this.attachmentManager.create(ApplicationCategoryEnum.collaboration, 2L, 3L);
    modelAndView.addObject("attachmentsJSON",
        JSONUtil.toJSONString(this.attachmentManager.getByReference(2L)));
    return modelAndView;
  }

  public ModelAndView saveAssDoc(HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    ModelAndView modelAndView = new ModelAndView("apps/samples/assdoc/assdoc");
    // This overload also receives the request, and the list is then read back for reference 4,
    // matching the first id passed here.
    this.attachmentManager.create(ApplicationCategoryEnum.collaboration, 4L, 5L, request);
    modelAndView.addObject("attachmentsJSON",
        JSONUtil.toJSONString(this.attachmentManager.getByReference(4L)));
    return modelAndView;
  }

  public ModelAndView showFile(HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    ModelAndView modelAndView = new ModelAndView("apps/file/attlist");
    modelAndView.addObject("attachmentsJSON",
        JSONUtil.toJSONString(this.attachmentManager.getByReference(2L)));
    return modelAndView;
  }

  /**
   * 执行查询操作
   */
  public ModelAndView initFile(HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    ModelAndView modelAndView = new ModelAndView("apps/file/inituploadfile");
    // getAttListJSON already returns the JSON form, so it is added without the JSONUtil conversion
    // used by the other handlers.
    modelAndView.addObject("attachmentsJSON",
        this.attachmentManager.getAttListJSON(Long.valueOf(2L)));
    return modelAndView;
  }

  /**
   * @return the fileManager
   */
  public FileManager getFileManager() {
    return fileManager;
  }

  /**
   * @param fileManager
   *        the fileManager to set
   */
  public void setFileManager(FileManager fileManager) {
    this.fileManager = fileManager;
  }

  public void setAttachmentManager(AttachmentManager attachmentManager) {
    this.attachmentManager = attachmentManager;
  }

}
