/*
 * Serves converted office-preview output files from the conversion manager's output directory to
 * the browser, as a base for request filters. Managers are fetched from the application context on
 * first use and cached in fields. The constructor loads a script resource once.
 * writeStaticContentToBrower then keeps the path inside the output directory, sets a content type,
 * handles the ETag, picks a mobile variant for phone or wechat logins and streams the file. For
 * HTML it appends either that script or watermark and no-select markup. Helpers split the request
 * URI into a file id, an eight-character date and a file name.
 */
package com.rentedex.ctp.common.office.trans.adapter;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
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

    private OfficeTransManager officeTransManager;
    protected WaterMarkSettingManager waterMarkSettingManager;

    /**
     * Looks up the "officeTransManager" bean only while the field is null and then reuses it.
     * There is no locking, so concurrent first calls may each do the lookup.
     */
    protected OfficeTransManager getOfficeTransManager(){
        if(officeTransManager==null){
            officeTransManager = (OfficeTransManager)AppContext.getBean("officeTransManager");
        }

        return officeTransManager;
    }

    protected WaterMarkSettingManager getWaterMarkSettingManager(){
        if(waterMarkSettingManager==null){
            waterMarkSettingManager = (WaterMarkSettingManager)AppContext.getBean("waterMarkSettingManager");
        }
        return waterMarkSettingManager;
    }

    /**
     * Chooses what writeStaticContentToBrower appends to HTML output: 2 appends jsByteArray, and
     * any other value appends the watermark or selection-blocking markup.
     */
    private int provider = 3;

    // 本地JS脚本，在provider为2时追加到html输出中
    private byte[] jsByteArray = new byte[]{};
    /**
     * The resource path has no leading slash, so getResourceAsStream resolves it against the
     * package of the runtime class. A missing resource or a read error is only logged and leaves
     * jsByteArray empty, so nothing is appended later.
     */
    protected AbstractTransFilter() {
        String jsPath = "removeOfficeReviewStyle.js";

        InputStream jsInputStream = null;
        ByteArrayOutputStream jsByteArrayOut = new ByteArrayOutputStream();

        try {
            jsInputStream  = this.getClass().getResourceAsStream(jsPath);
            if(jsInputStream != null){
                StringBuilder sb = new StringBuilder();

                sb.append("\n<script language=\"JavaScript\">\n");

                int n = 0;
                byte[] content = new byte[4096];
                while ((n = jsInputStream.read(content)) !=-1) {
                    jsByteArrayOut.write(content, 0, n);
                }
                // The script is decoded as UTF-8, then re-encoded as ISO-8859-1 below. Characters
                // above U+00FF cannot be mapped and are replaced by the charset's replacement
                // byte.
                sb.append(new String(jsByteArrayOut.toByteArray(),"UTF-8"));
                sb.append("\n</script>\n");

                jsByteArray = sb.toString().getBytes("ISO-8859-1");
            }else {
                LOG.error("\u6ca1\u6709\u627e\u5230 " + jsPath);
            }
        }catch(IOException e){
            LOG.error("\u8bfb\u53d6 " + jsPath + " \u65f6\u53d1\u751f\u9519\u8bef\uff1a", e);
        }finally {
            // closeQuietly accepts null, so this also runs when the resource was not found.
            IOUtils.closeQuietly(jsInputStream);
            IOUtils.closeQuietly(jsByteArrayOut);
        }
    }
    
    /**
     * The message joins two i18n keys, the second suffixed with the code; for example, errorCode 2
     * reads "officeTrans.service.error.2". It returns false whether or not the write succeeds.
     */
    protected boolean writeErrorMessageToBrower(HttpServletResponse response, int errorCode) {
        StringBuilder errMsg = new StringBuilder();
        errMsg.append("<div style=\"text-align: center;\"><br><br>");
        errMsg.append("<img border=\"0\" align=\"absmiddle\" src=\"" + SystemEnvironment.getStaticContextPath() + "/common/images/warring.gif\">&nbsp;&nbsp;<span id=\"msg\">");
        errMsg.append(ResourceUtil.getString("officeTrans.service.error") + ResourceUtil.getString("officeTrans.service.error." + errorCode));
        errMsg.append("</span>");
        errMsg.append("</div>");

        PrintWriter out = null;
        try {
            response.setContentType("text/html;charset=UTF-8");
            out = response.getWriter();
            out.write(errMsg.toString());
        }catch (Exception e) {
            LOG.error("office\u8f6c\u6362\u8f93\u51fa\u9519\u8bef\u4fe1\u606f\u5f02\u5e38!");
            return false;
        }finally {
            // Closing the writer ends the response body, so nothing more can be written after this
            // call.
            IOUtils.closeQuietly(out);
        }

        return false;
    }

    /**
     * fileName is the URI part after the preview prefix and is resolved against the output path.
     * If its canonical form leaves that directory, the method returns false with nothing written.
     * Every path through the method returns false.
     */
    protected boolean writeStaticContentToBrower(long fileId, String fileName, HttpServletRequest request, HttpServletResponse response) throws Exception {

        String outputPath = getOfficeTransManager().getOutputPath();
        String srcFile = outputPath + "/" + fileName;
        if (!isInsideDirectory(outputPath, srcFile)) {
            return false;
        }
        CtpLocalFile file = new CtpLocalFile(srcFile);

        String fileN = file.getName();
        // The extension is the text after the last dot; with no dot, lastIndexOf gives -1 and the
        // whole name is used. Only css, html/htm and svg get an explicit content type.
        String fileType = fileN.substring(fileN.lastIndexOf(".")+1);

        if ("css".equals(fileType)) {
            response.setContentType("text/css");
        }
        else if ("html".equals(fileType) || "htm".equals(fileType)) {
            response.setContentType("text/html");
        }
        else if ("svg".equals(fileType)) {
            response.setContentType("image/svg+xml");
        }

        //生成etag
        String etag = String.valueOf(fileName.hashCode())+"-"+file.lastModified();

        // The visit is recorded before the ETag check, so a request that the ETag check answers
        // still counts.
        if(fileId != 0){
        	getOfficeTransManager().visit(fileId);
        }
        
        // When checkEtag reports a match, the method returns without writing the body.
        if (WebUtil.checkEtag(request, response, etag)) {
            return false;
        }

        WebUtil.writeETag(request, response, etag);
        
        String src = srcFile;

        User user = null;
        try {
           // getSession(false) avoids creating a session for anonymous requests.
           HttpSession session = request.getSession(false);
           if(session != null){
               user = (User) session.getAttribute("com.rentedex.current_user");
           }
        }catch(InfrastructureException e){
            // 取不到当前用户时按未登录处理
        }
        if(user != null){
            AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY",user);
        }
        // The request counts as mobile only when the user's login sign maps to "phone" or
        // "wechat"; anonymous requests count as desktop.
        boolean isMobile = user == null ? false : ("phone".equals(Constants.login_sign.stringValueOf(user.getLoginSign()))||"wechat".equals(Constants.login_sign.stringValueOf(user.getLoginSign())));
        if(isMobile){
        //手机端
        	src = srcFile.replace(".html","_1.html");
        	if(!(new CtpLocalFile(src)).exists() || !isInsideDirectory(outputPath, src)){
        		//没有生成对应手机文件直接显示.
        		src = srcFile;
        	}
        }
        
		InputStream in = null;
        // The output stream is obtained outside the try, so a failure here propagates to the
        // caller through the declared Exception.
        OutputStream out = response.getOutputStream();

        try {
            in = new FileInputStream(src);

            int n = 0;
            byte[] content = new byte[4096];
            while ((n = in.read(content)) != -1) {
                out.write(content, 0, n);
            }

            // The extra markup is written after the file's own bytes, so it ends up after whatever
            // the document contains.
            if(provider==2){
                String fnl = fileName.toLowerCase();
                if(fnl.endsWith(".html") || fnl.endsWith(".htm")) {
                    out.write(jsByteArray);
                }
                return false ;
            }

            String fnl = fileName.toLowerCase();
            if(fnl.endsWith(".html") || fnl.endsWith(".htm")) {
                //判断是否显示水印
                Map<String,Object> waterMarkInfo = this.getWaterMarkSettingManager().waterMarkInfo("officePreview",isMobile,false);
                //用户允许显示水印 则 显示水印代码
                if(waterMarkInfo != null && Boolean.TRUE.equals(waterMarkInfo.get("show"))){
                    String watermark = this.getWaterMarkSettingManager().createWaterMarkBase64Img();
                    // The fixed overlay ignores pointer events, so clicks still reach the
                    // document. It tiles the base64 image at 200x100 px and also disables text
                    // selection.
                    out.write(("<div class=\"mask\"></div><style>.mask{width:86%;height:92%;left:60px;top:60px;z-index:8000;position:fixed;pointer-events:none;}\n  .mask{background-size:200px 100px;background-image:url("
                            + watermark
                            + ")}html,body{-webkit-user-select: none;-moz-user-select: none;-ms-user-select: none;user-select: none;}</style>").getBytes("ISO-8859-1"));
                }else{
                    out.write("<style>body{-webkit-user-select: none;-moz-user-select: none;-ms-user-select: none;user-select: none;}</style>".getBytes("ISO-8859-1"));
                }
                //禁用右键菜单
                out.write("<script type=\"text/javascript\">function stop(){return false;}document.oncontextmenu = stop;</script>".getBytes("ISO-8859-1"));
            }
            return false;
        }catch (FileNotFoundException e) {
            LOG.error("\u6ca1\u6709\u627e\u5230\u6307\u5b9a\u7684\u6587\u4ef6:" + srcFile, e);
            if (!response.isCommitted()) {
                response.reset();
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        }catch (IOException e) {
            //忽略写出时的IO异常
        }catch (Exception e) {
            // The client-abort exception is matched by its simple class name, so no compile-time
            // dependency on the servlet container's class is needed.
            if("ClientAbortException".equals(e.getClass().getSimpleName())){
                LOG.debug("\u7528\u6237\u5173\u95ed\u4e0b\u8f7d\u7a97\u53e3: " + e.getMessage() );
            }else{
                LOG.error("\u6ca1\u6709\u627e\u5230\u6307\u5b9a\u7684\u6587\u4ef6:" + srcFile, e);
            }
        }finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }

        return false;
    }


    /**
     * Resolves the user and mobile flag the same way as writeStaticContentToBrower. It returns the
     * "text" entry when "show" is TRUE and an empty string otherwise; the entry is cast to String.
     */
    protected String getWatermarkText(HttpServletRequest request) throws Exception {
        String watermarkText = "";
        User user = null;
        try {
            HttpSession session = request.getSession(false);
            if(session != null){
                user = (User) session.getAttribute("com.rentedex.current_user");
            }
        }catch(InfrastructureException e){
            // 取不到当前用户时按未登录处理
        }
        if(user != null){
            AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY",user);
        }
        boolean isMobile = user == null ? false : ("phone".equals(Constants.login_sign.stringValueOf(user.getLoginSign()))||"wechat".equals(Constants.login_sign.stringValueOf(user.getLoginSign())));
        //判断是否显示水印
        Map<String, Object> waterMarkInfo = this.getWaterMarkSettingManager().waterMarkInfo("officePreview", isMobile, false);
        //用户允许显示水印 则 显示水印代码
        if (waterMarkInfo != null && Boolean.TRUE.equals(waterMarkInfo.get("show"))) {
            watermarkText = (String) waterMarkInfo.get("text");
        }
        LOG.info("\u83b7\u53d6\u9884\u89c8\u6c34\u5370\u5185\u5bb9\uff1a" + watermarkText);
        return watermarkText;
    }
    
    /**
     * Appending "/" before canonicalizing and then forcing a trailing separator stops a sibling
     * directory from matching. For example, base /data/out never matches /data/out2/x. A target of
     * /data/out/../x resolves to /data/x and is rejected.
     */
    private static boolean isInsideDirectory(String baseDir, String path) throws IOException {
        String base = new File(baseDir + "/").getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Sets the header and status 302 only; no body is written.
     */
    protected void redirect(HttpServletResponse response, String url){
        response.addHeader("location", url);
        response.setStatus(302);
    }

    /**
     * The id is the text between the last "/" and the last ".html"; a URI ending in /123.html
     * gives 123. Non-numeric text gives 0. With no ".html", the id is 0 and the date is null. The
     * date is the eight characters after the path prefix, and StringUtils.substring clamps them to
     * the URI length.
     */
    protected Object[] extractFileId(String uri) {
        int beginIndex = uri.lastIndexOf("/");

        int endIndex = uri.lastIndexOf(".html");

        long fileId = 0;
        String date = null;
        if(endIndex > 0){
            String sFileId = uri.substring(beginIndex + 1, endIndex);
            if(!Strings.isEmpty(sFileId)){
                try{
                    fileId = Long.parseLong(sFileId);
                }catch(Exception e){
                    fileId = 0;
                }
            }

            int prefix = OfficeTransHelper.getOfficeTransPathPrefix().length();
            date = StringUtils.substring(uri, prefix, prefix + 8);
        }
        return new Object[] {fileId, date};
    }

    /**
     * StringUtils.substringAfter returns an empty string when the prefix is absent.
     */
    protected String extractFileName(HttpServletRequest request) {
        return StringUtils.substringAfter(request.getRequestURI(), OfficeTransHelper.getOfficeTransPathPrefix());
    }
}
