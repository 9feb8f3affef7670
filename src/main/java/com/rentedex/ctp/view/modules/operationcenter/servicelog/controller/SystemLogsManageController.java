/*
 * Serves the system-log management pages and actions for a controller annotated with a SystemAdmin
 * role check. index fills the view with the list of log types from the manager. seelogs streams
 * one file under the application folder as escaped HTML. exportLogs packs the requested files into
 * one zip and sends it as a download. delLogs deletes the requested files and answers with JSON.
 * selectLogs asks the manager for a count within a type and date range. The download and delete
 * handlers, and seelogs, write the response themselves and return null.
 */
package com.rentedex.ctp.view.modules.operationcenter.servicelog.controller;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.view.modules.operationcenter.servicelog.manager.SystemLogsManager;
import com.rentedex.ctp.view.modules.operationcenter.servicelog.manager.SystemLogsManagerImpl;
import com.rentedex.ctp.view.modules.operationcenter.servicelog.until.SystemLogsUntil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.HtmlUtils;

import www.seeyon.com.utils.ReqUtil;

/**
 * 日志查询
 * @Class Name SystemLogsManageController
 */
@CheckRoleAccess(roleTypes = {OrgConstants.Role_NAME.SystemAdmin})
public class SystemLogsManageController extends BaseController {
	
	// Only exportLogs writes here; the other handlers log through the logger field they inherit
	// from BaseController.
	private static Log log = LogFactory.getLog(SystemLogsManageController.class);
	
    // Set through the setter; index falls back to the SystemLogsManagerImpl singleton when nothing
    // has been set.
    private SystemLogsManager systemLogsManager;

	// Matched against the simple class name, so the container's client-abort exception is
	// recognised without importing its class.
	private String clientAbortExceptionName = "ClientAbortException";

	
	public SystemLogsManager getSystemLogsManager() {
		return systemLogsManager;
	}

	public void setSystemLogsManager(SystemLogsManager systemLogsManager) {
		this.systemLogsManager = systemLogsManager;
	}
	
	//index
	public ModelAndView index(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		ModelAndView mv = new ModelAndView("ctp/view/operationcenter/servicelogs/systemlogsmanage");
		if(systemLogsManager == null){
			systemLogsManager = SystemLogsManagerImpl.getInstance();
		}
		// The params argument is not read by SystemLogsManagerImpl, which returns every log type
		// except root as type/display maps.
		List<Map<String,Object>> mapList = systemLogsManager.getSystemLogEnumList(null);
		request.setAttribute("fftree", mapList);
		return mv;
	}
	
	//main
	public ModelAndView main(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Same view and data as index.
		return index(request,response);
	}
	
	//welcome
	public ModelAndView welcome(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return new ModelAndView("ctp/view/operationcenter/servicelogs/systemlogsViewWelcome");
	}
	
	public ModelAndView seelogs(HttpServletRequest request,HttpServletResponse response) throws Exception {
		
		// A missing parameter becomes "", and then nothing is written to the response.
		String filename = ReqUtil.getString(request, "filename", "");
		
		if(!"".equals(filename)){
			// The name is taken relative to the application folder, for example "logs/x.log".
			String seelogPath = SystemEnvironment.getApplicationFolder()+ "/" + filename;
			File logFile = new File(seelogPath);
			// Only an existing regular file whose canonical path lies under the application folder
			// is shown, so a name whose ".." segments lead outside the folder produces an empty
			// response.
			if(logFile != null && logFile.isFile()
					&& isInsideFolder(new File(SystemEnvironment.getApplicationFolder()), logFile)){
				//输入缓冲对象
				BufferedReader br = null;
				try {
					request.setCharacterEncoding("utf-8");
					// The content type is set before getWriter so that the writer encodes in
					// UTF-8.
					response.setContentType("text/html; charset=utf-8");
					// FileReader decodes the file with the platform default charset.
					br  = new BufferedReader(new FileReader(logFile));
					String temp = null;
					//输出流对象
					PrintWriter pw  = response.getWriter();
					//输出头
					pw.println("<html>");
					pw.println("<head>");
					pw.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
					pw.println("</head>");
					pw.println("<body><div style=\"overflow:auto;\">");
					//输出日志内容
					while( (temp = br.readLine()) != null){
						// Each line is HTML-escaped so markup inside the log is shown as text, and
						// a <br/> keeps the line breaks.
						pw.println(HtmlUtils.htmlEscape(temp));
						//换行
						pw.println("<br/>");
					}
					//输出尾
					pw.println("</div></body>");
					pw.println("</html>");
					pw.flush();
				} catch (FileNotFoundException e) {
					// Errors are only logged, so the client may receive a partly written page.
					logger.error("",e);
				} catch (IOException e) {
					logger.error("",e);
				}finally{
					if(br != null){
						try {br.close();} catch (IOException e) {logger.error("",e);}
					}
				}
			}
		}
		
		// Returning null tells Spring MVC that the response has already been written.
		return null;
	}

	// Canonical paths resolve ".." and symbolic links before the prefix test. The separator is
	// appended so that "/app2/x" is not accepted as inside "/app". The base folder itself also
	// fails the test.
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	//跳转条件查询页面
	public ModelAndView conditionsLog(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Passed to the view unchanged and may be null.
		String linktype = request.getParameter("link");
		
		ModelAndView mv = new ModelAndView("ctp/view/operationcenter/servicelogs/selectConditions");
		
		Map<String, Object> logMap = new HashMap<>();
		logMap.put("linktype", linktype);
		
		mv.addObject("linktype", linktype);
		
		
		// Defaults to "" when absent.
		String logstype = ReqUtil.getString(request, "logstype", "");
		mv.addObject("logstype", logstype);
		return mv;
	}

	/**
	 * 导出日志
	 */
	public ModelAndView exportLogs(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		

		//获取参数filename
		String[] filenames = null;
		// Collects every "filename" value, so one request can export several files.
		String[] temparr = request.getParameterValues("filename");
		if(temparr != null && temparr.length > 0){
			filenames = temparr;
		}else{
			String tempstr = request.getParameter("filename");
			if(tempstr != null){
				filenames = new String[1];
				filenames[0] = tempstr;
			}
		}
		if(filenames != null && filenames.length > 0){
			List<String> filenameList = Arrays.asList(filenames);
			//打包
			File zipFile = SystemLogsUntil.getInstance().packLog(filenameList);
			String filename="RentedexLogPack.zip";
			// The download name is fixed, whatever files were requested.
			response.setHeader("Content-disposition", "attachment;filename=\"" + filename + "\"");
			//启动下载
			OutputStream out = null;
			InputStream in = null;
			try {
				in = new FileInputStream(zipFile);
				out = response.getOutputStream();
				IOUtils.copy(in, out);
			} catch (Exception e) {
				// A client closing the download is logged at debug level; any other failure is
				// logged as an error.
				if (e.getClass().getSimpleName().equals(clientAbortExceptionName)) {
					log.debug("用户关闭下载窗口: " + e.getMessage());
				} else {
					log.error("",e);
				}
			} finally {
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(out);
			}
			
			Map<String, Object> userMap = new HashMap<>();
			// This is set after the body has been streamed; it holds the zip's name, or "0" when
			// no file came back.
			userMap.put("lognumber", (zipFile==null)?("0"):(zipFile.getName()));
			request.setAttribute("ffmyfrm", userMap);
		}
		return null;
	}

	/**
	 * 删除日志
	 */
	public ModelAndView delLogs(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		//获取参数filename
		String[] filenames = null;
		String[] temparr = request.getParameterValues("filename");
		if(temparr == null){
			// Falls back to the array-style parameter name when no plain "filename" values are
			// sent.
			temparr = request.getParameterValues("filename[]");
		}
		if(temparr != null && temparr.length > 0){
			filenames = temparr;
		}else{
			String tempstr = request.getParameter("filename");
			if(tempstr != null){
				filenames = new String[1];
				filenames[0] = tempstr;
			}
		}
		
		Map<String,Object> result = new HashMap<>();
		boolean success = true;
		String msg = "";
		if(filenames != null && filenames.length > 0){
			List<String> filenameList = Arrays.asList(filenames);
			//删除
			int count = SystemLogsUntil.getInstance().delLos(filenameList);
			// success is true in both branches; only the message differs.
			success = true;
			msg = "删除成功，共删除" + count + "个日志文件！";
		}else{
			success = true;
			msg = "删除0个日志文件！";
		}
		result.put("success", success);
		result.put("msg", msg);
		
		request.setCharacterEncoding("utf-8");
		response.setContentType("text/html; charset=utf-8");
		// The body is a JSON object with the keys success and msg.
		response.getWriter().println(JSONUtil.toJSONString(result));
		return null;
	}
	
	public ModelAndView selectLogs(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView mv = new ModelAndView("ctp/view/operationcenter/servicelogs/systemlogsinfo");
		// The raw parameters may be null and are passed on unchanged.
		String startDay = request.getParameter("startDay");
		String endDay = request.getParameter("endDay");
		String type = request.getParameter("type");
		
		// The count is exposed to the view as "selectlogs" inside "ffmyfrm".
		int result = systemLogsManager.selectLogs(type, startDay, endDay);
		
		Map<String, Object> logMap = new HashMap<>();
		logMap.put("selectlogs", result);
		
		request.setAttribute("ffmyfrm", logMap);
		
		return mv;
		
	}
}
