/*
 * Base for conversion filters that send converted files from the output directory to the browser.
 * writeStaticContentToBrower rejects paths outside that directory and answers conditional requests
 * by ETag. It picks a mobile variant for phone or wechat logins and appends a script, or watermark
 * and no-select markup, after HTML content. The helpers parse file id, date and name from URIs,
 * write error pages and redirects, and read watermark text. Managers are fetched lazily and cached
 * in fields.
 */
package com.rentedex.ctp.common.office.trans.adapter;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.office.trans.Filter;
import com.rentedex.ctp.common.office.trans.manager.OfficeTransManager;
import com.rentedex.ctp.common.office.trans.util.OfficeTransHelper;
import com.rentedex.ctp.common.web.util.WebUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.v3x.system.manager.WaterMarkSettingManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractTransFilter implements Filter {
	private static Log LOG = LogFactory.getLog(AbstractTransFilter.class);
	
	/**
	 * Filled only by getOfficeTransManager. writeStaticContentToBrower and isWithinOutputPath read
	 * the field directly, so the getter must have run first.
	 */
	private OfficeTransManager officeTransManager;
	
	protected WaterMarkSettingManager waterMarkSettingManager;
	
	protected OfficeTransManager getOfficeTransManager(){
		if(officeTransManager == null){
			officeTransManager = (OfficeTransManager)AppContext.getBean("officeTransManager");
		}
		return officeTransManager;
	}
	protected WaterMarkSettingManager getWaterMarkSettingManager(){
		if(waterMarkSettingManager == null){
			waterMarkSettingManager = (WaterMarkSettingManager) AppContext.getBean("waterMarkSettingManager");
		}		
		return waterMarkSettingManager;
	}
	
	private int provider = 3;
	/**
	 * 追加到 HTML 输出末尾的脚本
	 */
	private byte[] jsByteArray = new byte[0];
	/**
	 * Loads removeOfficeReviewStyle.js from beside the runtime class and wraps it in a script tag,
	 * once per instance. If the resource is missing or unreadable, jsByteArray stays empty and
	 * appending it writes nothing.
	 */
	protected AbstractTransFilter() {
		String jsPath = "removeOfficeReviewStyle.js";
		InputStream jsInputStream = null;
		ByteArrayOutputStream jsByteArrayOut = new ByteArrayOutputStream();
		try {
			jsInputStream = this.getClass().getResourceAsStream(jsPath);
			if(jsInputStream != null) {
				StringBuilder sb = new StringBuilder();
				sb.append("\n<script language=\"JavaScript\">\n");
				int n = 0;
				byte[] content = new byte[4096];
				while ((n = jsInputStream.read(content)) != -1) {
					jsByteArrayOut.write(content, 0, n);
				}
				// The script is decoded as UTF-8 and re-encoded as ISO-8859-1, so characters
				// outside Latin-1 become '?'.
				sb.append(new String(jsByteArrayOut.toByteArray(), "UTF-8"));
				sb.append("\n</script>\n");
				jsByteArray = sb.toString().getBytes("ISO-8859-1");
			}
			else {
				LOG.error("没有找到 " + jsPath);
			}
		}
		catch(IOException e) {
			LOG.error("读取 " + jsPath + " 时发生错误：", e);
		}
		finally {
			IOUtils.closeQuietly(jsInputStream);
			IOUtils.closeQuietly(jsByteArrayOut);
		}
	}
	/**
	 * 输入错误信息
	 * 
	 * @param response
	 * @param errorCode
	 */
	protected boolean writeErrorMessageToBrower(HttpServletResponse response, int errorCode) {
		StringBuilder errMsg = new StringBuilder();
		errMsg.append("<div style=\"text-align: center;\"><br><br>");
		// The message joins the generic key with a per-code key; errorCode 2 reads
		// officeTrans.service.error.2.
		errMsg.append("<img border=\"0\" align=\"absmiddle\" src=\"" + SystemEnvironment.getStaticContextPath() + "/common/images/warring.gif\">&nbsp;&nbsp;<span id=\"msg\">");
		errMsg.append(ResourceUtil.getString("officeTrans.service.error")
				+ ResourceUtil.getString("officeTrans.service.error." + errorCode));
		errMsg.append("</span>");
		errMsg.append("</div>");
		PrintWriter out = null;
		try {
			response.setContentType("text/html;charset=UTF-8");
			out = response.getWriter();
			out.write(errMsg.toString());
		} catch (Exception e) {
			LOG.error("office转换输出错误信息异常!");
		} finally {
			IOUtils.closeQuietly(out);
		}
		// Returns false whether or not the write succeeded.
		return false;
	}
	
	/**
	 * @param response
	 * @param fileName
	 * @throws Exception 
	 */
	protected boolean writeStaticContentToBrower(long fileId, String fileName, HttpServletRequest request, HttpServletResponse response) throws Exception {

		// fileName is joined as given, so any ../ segments are resolved by the canonical-path
		// check below. That check rejects anything outside the output directory.
		String srcFile = officeTransManager.getOutputPath()+ "/" + fileName;
		File file = new File(srcFile);
		if (!isWithinOutputPath(file)) {
			LOG.error("没有找到指定的文件:" + srcFile);
			return false;
		}
		String fileN = file.getName();
		// A content type is set only for css, html, htm and svg. A name with no dot uses the whole
		// name as its extension.
		String fileType = fileN.substring(fileN.lastIndexOf(".") + 1);
		if ("css".equals(fileType)) {
			response.setContentType("text/css");
		} else if ("html".equals(fileType) || "htm".equals(fileType)) {
			response.setContentType("text/html");
		} else if ("svg".equals(fileType)) {
			response.setContentType("image/svg+xml");
		}
		// The ETag joins the name's hash with the modification time, so rewriting the file changes
		// it.
		String etag = String.valueOf(fileName.hashCode()) + "-" + file.lastModified();
		// visit runs before the ETag check, so a request answered by that check still counts as a
		// visit.
		if(fileId != 0){ //阅读控制处理
			officeTransManager.visit(fileId);
		}
		// If-None-Match
		if (WebUtil.checkEtag(request, response, etag)) {
			return false;
		}
		WebUtil.writeETag(request, response, etag);
		// 以下处理兼容 PC 和移动 app 打开的调用
		// 移动 app 调用的链接需要在文件名后面加上_1

		String src = srcFile;
		User user = null;
		try {
			HttpSession session = request.getSession(false);
			// 获取当前登录用户
			user = session != null ? (User) session.getAttribute("com.rentedex.current_user") : null;
		} catch(InfrastructureException e) {}
		if(user != null) {
			AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
		}
		boolean isMobile = user != null && ("phone".equals(Constants.login_sign.stringValueOf(user.getLoginSign())) || "wechat".equals(Constants.login_sign.stringValueOf(user.getLoginSign())));
		if(isMobile){
			// For a mobile login, "a/123.html" becomes "a/123_1.html". The original is used if
			// that file does not exist.
			src = srcFile.replace(".html", "_1.html");
			if(!new File(src).exists()) {
				src = srcFile;
			}
		}

		InputStream in = null;
		OutputStream out = response.getOutputStream();
		
		try {
			in = new FileInputStream(src);
			int n = 0;
			byte[] content = new byte[4096];
			while ((n = in.read(content)) != -1) {
				out.write(content, 0, n);
			}
			
			// Extra markup is written after the file's bytes, and only for names ending in .html
			// or .htm, compared in lower case.
			if (provider == 2){
				fileName = fileName.toLowerCase();
				if(fileName.endsWith(".html") || fileName.endsWith(".htm")){
					out.write(jsByteArray);
					return false;
				}
			}else{
				// 显示水印或者禁右键
				fileName = fileName.toLowerCase();
				if(fileName.endsWith(".html") || fileName.endsWith(".htm")){//显示水印或者禁右键
					//判断是否有水印 没有水印直接禁止右键
					Map<String, Object> waterMarkInfo = getWaterMarkSettingManager().waterMarkInfo("officePreview",isMobile,false);
					// The watermark appears only when "show" is Boolean TRUE; otherwise only text
					// selection is disabled. The context-menu script is appended in both cases.
					if(waterMarkInfo!=null && Boolean.TRUE.equals(waterMarkInfo.get("show"))){
						String watermark = getWaterMarkSettingManager().createWaterMarkBase64Img();
						out.write(("<div class=\"mask\"></div>"+
								"<style>.mask{width:86%;height:92%;left:60px;top:60px;z-index:8000;position:fixed;pointer-events:none;}\n" +
							  "  .mask{background-size:200px 100px;background-image:url("+watermark+")}"+
								"html,body{-webkit-user-select: none;-moz-user-select: none;-ms-user-select: none;user-select: none;}</style>").getBytes("ISO-8859-1"));
					}else{//无水印 直接禁右键
						out.write("<style>body{-webkit-user-select: none;-moz-user-select: none;-ms-user-select: none;user-select: none;}</style>".getBytes("ISO-8859-1"));
					}
					out.write("<script type=\"text/javascript\">function stop(){return false;}document.oncontextmenu = stop;</script>".getBytes("ISO-8859-1"));
				}
			}
			
			return false;
		} catch (FileNotFoundException e) {
			LOG.error("没有找到指定的文件:" + srcFile, e);
			// reset and sendError work only before the response is committed; after bytes have
			// been flushed, no 404 can be sent.
			if (!response.isCommitted()) {
				response.reset();
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
			return false;
		} catch (IOException e) {
			// A client disconnect is recognised by its simple class name, with no compile-time
			// dependency. It is logged at debug level, and other IO errors at error level.
			if("ClientAbortException".equals(e.getClass().getSimpleName())){
				LOG.debug("用户关闭下载窗口: " + e.getMessage());
			}else{
				LOG.error("没有找到指定的文件:" + srcFile, e);
			}
			return false;
		}catch(Exception e) {
			if("ClientAbortException".equals(e.getClass().getSimpleName())){
				LOG.debug("用户关闭下载窗口: " + e.getMessage());
				return false;
			}
			LOG.error("没有找到指定的文件:" + srcFile, e);
			return false;
		}finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}
	
	private boolean isWithinOutputPath(File file) throws IOException {
		// The trailing separator stops a sibling such as "output2" from passing the prefix test
		// for "output".
		String basePath = new File(officeTransManager.getOutputPath() + "/").getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	protected String getWatermarkText(HttpServletRequest request) throws Exception {
		String watermarkText = "";
		User user = null;
		try {
			HttpSession session = request.getSession(false);
			// 获取当前登录用户
			user = (User) session.getAttribute("com.rentedex.current_user");
		} catch(InfrastructureException e) {}
		if(user != null) {
			AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
		}
		boolean isMobile = user != null && ("phone".equals(Constants.login_sign.stringValueOf(user.getLoginSign())) || "wechat".equals(Constants.login_sign.stringValueOf(user.getLoginSign())));
		Map<String, Object> waterMarkInfo = getWaterMarkSettingManager().waterMarkInfo("officePreview",isMobile,false);
		if(waterMarkInfo!=null && Boolean.TRUE.equals(waterMarkInfo.get("show"))){
			// The text is read only when "show" is TRUE; otherwise the empty string is returned.
			watermarkText = (String)waterMarkInfo.get("text");
		}
		LOG.info("获取预览水印内容：" + watermarkText);
		return watermarkText;
	}

	protected void redirect(HttpServletResponse response, String url) {
		response.addHeader("location", url);
		response.setStatus(302);
	}
	
	/**
	 * 截取文件
	 * @param uri
	 * @return
	 */
	protected Object[] extractFileId(String uri) {
		// For ".../123.html", fileId is the text between the last slash and the last ".html",
		// which gives 123. A non-numeric id leaves fileId at 0, and without ".html" the result is
		// {0, null}.
		int beginIndex = uri.lastIndexOf("/");
		int endIndex = uri.lastIndexOf(".html");
		long fileId = 0;
		String date = null;
		if (endIndex > 0) {
			String sFileId = uri.substring(beginIndex + 1, endIndex);
			if (!Strings.isEmpty(sFileId)) {
				try {
					fileId = Long.parseLong(sFileId);
				} catch (Exception e) {}
			}	
			// The date is taken as the 8 characters right after the configured prefix, so the URI
			// is expected to start with that prefix. StringUtils.substring clips at the end
			// instead of throwing.
			int prefix = OfficeTransHelper.getOfficeTransPathPrefix().length();
			// 如果转换格式为.html 需要将日期提取出来
			date = StringUtils.substring(uri , prefix, prefix + 8);
		}		
		return new Object[] { fileId, date };
	}

	protected String extractFileName(HttpServletRequest request) {
		// Returns the text after the first occurrence of the prefix, or "" when the prefix is
		// absent.
		return StringUtils.substringAfter(request.getRequestURI(), OfficeTransHelper.getOfficeTransPathPrefix());
	}


	
}
