/*
 * Serves converted output files from local disk under the transformation manager's output path.
 * The filter chooses between the normal and the print variant of a file, where the print variant
 * adds "_p" to the second path segment. For a nonzero id it verifies the v digest and checks for
 * cached output or recorded error codes. It retries with a URL-decoded name, keeps the resolved
 * file inside the output directory, and then either streams the file or starts generation and
 * redirects to the wait page. getManager delegates existence checks, print cache, PDF export and
 * generation to a manager bean, turning failures into BusinessException or log entries.
 */
package com.rentedex.ctp.common.office.trans.adapter;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.office.trans.AdapterFactory;
import com.rentedex.ctp.common.office.trans.Config;
import com.rentedex.ctp.common.office.trans.Filter;
import com.rentedex.ctp.common.office.trans.OfficeTransformable;
import com.rentedex.ctp.common.office.trans.manager.AbstractOfficeTransformable;
import com.rentedex.ctp.common.office.trans.manager.YongZhongOfficeTransManagerImpl;
import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StaticFileAdapter extends AdapterFactory {
    private Log LOG = LogFactory.getLog(StaticFileAdapter.class);
    private AbstractOfficeTransformable officeTransformable = null;
    private Config config = new DefaultConfig();

    private final Filter filter = new AbstractTransFilter() {


        public boolean filter(HttpServletRequest request, HttpServletResponse response) throws Exception {
            String fileName = extractFileName(request);
            Object[] idAndDate = extractFileId(request.getRequestURI());
            long fileId = (Long) idAndDate[0];
            String dateStr = (String) idAndDate[1];
            // The name is expected as date/id/..., so pathParts[0] is the date folder and
            // pathParts[1] the id folder; "20200513/123/index.html" gives "20200513" and "123".
            String[] pathParts = fileName.split("/");
            String flag = request.getParameter("f");//参数f 用于区分是打印还是文档转换
            StaticFileAdapter.this.LOG.info("filter, fileName 1: " + fileName);
            String retUrl = request.getHeader("Referer");
            // Print selection goes in this order: a Referer containing &f=print, then a Referer
            // with &f=default, which keeps the name; then no f together with an existing print
            // cache, where pathParts[1] must parse as a long; then f=print. Choosing print turns
            // "20200513/123/index.html" into "20200513/123_p/index.html".
            if (Strings.isNotBlank(retUrl) && retUrl.contains("&f=print")) {//有f=print字段 表示打印
                fileName = fileName.replaceFirst(pathParts[1], pathParts[1] + "_p");
            }  else if (Strings.isNotBlank(retUrl) && retUrl.contains("&f=default")) {

            }
            else if (Strings.isBlank(flag) && getOfficeTransManager().isExistPrintCache(Long.parseLong(pathParts[1]), pathParts[0])) {
                fileName = fileName.replaceFirst(pathParts[1], pathParts[1] + "_p");
            } else if ("print".equals(flag)) {
                fileName = fileName.replaceFirst(pathParts[1], pathParts[1] + "_p");
            }

            String from = request.getParameter("from");
            String srcFile = getOfficeTransManager().getOutputPath() + "/" + fileName;

            File file = new File(srcFile);// 本地磁盘缓存文件

            boolean fileExist = false;

            // An id of 0 skips the digest check and only asks whether the file exists on disk.
            if(fileId == 0L) {
                fileExist = file.exists();
            } else {
                // A missing or failed digest ends the request with nothing written.
                if (!checkDigest(request, String.valueOf(fileId))){
                    return false;
                }
                // Print requests consult only the print cache and never read error codes.
                if ("print".equals(flag)) {
                    fileExist = getOfficeTransManager().isExistPrintCache(fileId, dateStr);

                } else {
                    fileExist = getOfficeTransManager().isExist(fileId, dateStr);
                    if (!fileExist) {
                        // With a recorded error, a request coming from the wait page shows it at
                        // once; otherwise it is shown only when needRetry says no, and when a
                        // retry is allowed the flow goes on to regenerate below.
                        Integer errorCode = getOfficeTransManager().getErrorCode(fileId, dateStr);
                        if (errorCode != null) {
                            if ("wait".equals(from)) {
                                return writeErrorMessageToBrower(response, errorCode);
                            }
                            else if (!getOfficeTransManager().needRetry(fileId, dateStr, errorCode)) {
                                return writeErrorMessageToBrower(response, errorCode);
                            }
                        }
                    }
                }

            }
            if(!fileExist && srcFile.indexOf('%') > -1) {
                // 路径仍为URL编码形式时，解码后再查找
                fileName = URLDecoder.decode(fileName, "UTF-8");
                file = new File(getOfficeTransManager().getOutputPath() + "/" + fileName);
                fileExist = file.exists();
            }
            // Runs after any URL decoding and on canonical paths, so "..", symbolic links or
            // encoded separators that resolve outside the output directory end the request with
            // nothing written.
            if (!isInsideOutputPath(file)) {
                return false;
            }
            if(fileExist) {
                writeStaticContentToBrower(fileId, fileName, request, response);
            } else if (fileId != 0) {
                Date fileCreateDate = Datetimes.parse(dateStr, "yyyyMMdd");
                String redirectURL = SystemEnvironment.getContextPath() + "/officeTrans.do?method=wait&fileId=" + fileId
                        + "&fileCreateDate=" + Datetimes.format(fileCreateDate, "yyyyMMdd") + "&v="
                        + SecurityHelper.digest(fileId);
                // Only non-print requests start generation; a print request is just sent to the
                // wait page with f=print.
                if (!"print".equals(flag)) {
                    getOfficeTransManager().generate(fileId, fileCreateDate,true);
                    redirect(response, redirectURL + "&" + "f" + "=" + "default");
                }else {
                    redirect(response, redirectURL + "&" + "f" + "=" + "print");
                }
            }


            return false;

        }

        // Compares canonical paths and adds a trailing separator, so with base /data/out,
        // /data/out/a.html passes but /data/out2/a.html does not.
        private boolean isInsideOutputPath(File file) throws IOException {
            String base = new File(getOfficeTransManager().getOutputPath() + "/").getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(prefix);
        }

        // Users whose login sign is the wechat value skip the check; everyone else must send a
        // non-blank v that SecurityHelper.verify accepts for this id.
        private boolean checkDigest(HttpServletRequest request, String id) {
            User user = AppContext.getCurrentUser();
            if (user != null && Constants.login_sign.wechat.value() == user.getLoginSign()) {
                return true;
            }
            String v = request.getParameter("v");
            if (Strings.isBlank(v)) {
                return false;
            }
            return SecurityHelper.verify(id, v);

        }
    };

    /**
     * @return the config
     */
    public Config getConfig() {
        return config;
    }

    /**
     * @return the filter
     */
    public Filter getFilter() {
        return filter;
    }

    /**
     * Built once; each method looks up the manager bean again on every call.
     */
    public OfficeTransformable getManager() {
        if (officeTransformable == null) {
            officeTransformable = new AbstractOfficeTransformable() {
                private Log LOG = LogFactory.getLog(AbstractOfficeTransformable.class);

                // A missing bean raises a BusinessException with a localized message. Any
                // BusinessException is logged and rethrown as a new one with the same message, and
                // any other exception becomes a generic localized BusinessException.
                @Override
                public String document2Pdf(long fileId, long v3xFileCreateDate) throws BusinessException {
                    try{
                        if(getManager() != null){
                            return getManager().document2Pdf(fileId, v3xFileCreateDate);
                        }
                        throw new BusinessException(ResourceUtil.getString("system.officeTrans.msg.officeTransManager.null"));
                    } catch(BusinessException e) {
                        LOG.error( "document2Pdf BusinessException " , e);
                        throw new BusinessException(e.getMessage());
                    } catch(Exception e) {
                        LOG.error( "document2Pdf Exception " , e);
                        throw new BusinessException(ResourceUtil.getString("system.officeTrans.exception.document2Pdf"));
                    }
                }

                @Override
                public boolean isExistPrintCache(long id, String date) throws BusinessException {
                    boolean isExist = false;
                    if(getManager() != null){
                        isExist  =  getManager().isExistPrintCache(id,date);
                    }
                    return isExist;
                }

                @Override
                public boolean isExist(long id, String date) throws BusinessException {
                    boolean isExist =false;
                    if(getManager() != null){
                        isExist  =  getManager().isExist(id,date);
                    }
                    return isExist;
                }

                private YongZhongOfficeTransManagerImpl getManager(){
                    return (YongZhongOfficeTransManagerImpl) AppContext.getBean("yongZhongOfficeTransManager");
                }

                public boolean canService(){
                    return getManager().canService();
                }

                @Override
                protected void doGenerate(List<Long[]> firstList, List<Long[]> secondList) throws BusinessException {
                    try{
                    if(getManager() != null){
                        getManager().doGenerate(firstList,secondList);
                    }
                    }catch (Throwable e){
                    	LOG.error("转换文件出错。", e);
                    }
                }
            };
        }

        return officeTransformable;
    }

}
