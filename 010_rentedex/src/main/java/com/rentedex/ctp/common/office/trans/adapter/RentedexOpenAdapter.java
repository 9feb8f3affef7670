/*
 * Supplies the configuration, request filter and conversion manager for office preview. The filter
 * parses the requested URI: id 0 serves a static asset directly. A nonzero id checks whether a
 * conversion exists for that id and date. If it does, the filter redirects to a show page or
 * serves converted spreadsheet output directly. If it does not, it starts generation and redirects
 * to a wait page. The manager delegates existence checks and conversions to the
 * "rentedexOfficeTransManager" bean, which it looks up in the application context on each call.
 */
package com.rentedex.ctp.common.office.trans.adapter;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.office.trans.AdapterFactory;
import com.rentedex.ctp.common.office.trans.Config;
import com.rentedex.ctp.common.office.trans.Filter;
import com.rentedex.ctp.common.office.trans.OfficeTransformable;
import com.rentedex.ctp.common.office.trans.manager.AbstractOfficeTransformable;
import com.rentedex.ctp.common.office.trans.manager.RentedexOfficeTransManagerImpl;
import com.rentedex.ctp.common.office.trans.util.FileType;
import com.rentedex.ctp.common.office.trans.util.OfficeTransHelper;
import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.util.Datetimes;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文档转换适配器
 * 依赖于 RentedexOfficeTransManagerImpl 类
 */
public class RentedexOpenAdapter extends AdapterFactory {

    /**
     * Built lazily by getManager and reused after that.
     */
    private AbstractOfficeTransformable officeTransformable = null;
    private Config config = new DefaultConfig();
    /**
     * One filter instance serves all requests; its only state is the inherited, lazily cached
     * manager fields.
     */
    private final Filter filter = new AbstractTransFilter() {
        @Override
        public boolean filter(HttpServletRequest request, HttpServletResponse response) throws Exception {
            String fileName = extractFileName(request);
            Object[] o = extractFileId(request.getRequestURI());
            // extractFileId always puts a Long in slot 0, so this unboxing cast holds.
            long fileId = (Long)o[0];//这是 文件id
            if(fileId == 0){    // 静态内容
                return writeStaticContentToBrower(fileId, fileName, request, response);
            }else {
                String dateStr = (String)o[1];
                // A nonzero id means the URI contained ".html", so extractFileId has set dateStr.
                // It may be shorter than eight characters if the URI ends early.
                boolean transFlag = getOfficeTransManager().isExist(fileId, dateStr);
                if (transFlag) {
                    //已转换过，得到转换结果并跳转到展示页面
                    RentedexOfficeTransManagerImpl rentedexOfficeTransManager = null ;
                    // If the bean is absent, nothing is written and the filter returns false.
                    Object  rentedexOfficeTransManagerObj = AppContext.getBean("rentedexOfficeTransManager");
                    if(rentedexOfficeTransManagerObj != null) {
                        rentedexOfficeTransManager = (RentedexOfficeTransManagerImpl) rentedexOfficeTransManagerObj;
                        CtpLocalFile targetFile = rentedexOfficeTransManager.getFileForNewOfficeTrans(fileId, dateStr);
                        String filePath = "";
                        filePath = targetFile.getCanonicalPath();
                        // The extension of the conversion result decides how the result is shown.
                        String extName = OfficeTransHelper.getExtName(filePath);//.html ,、zip 或者 dir 目录等 看成多种情况
                        String ServletPath = null;
                        StringBuilder urlBuffer = new StringBuilder();
                        // Document and code types redirect to the show page with fileId and
                        // dateStr as query parameters.
                        if (FileType.DOCTYPES.contains(extName.toLowerCase()) || FileType.CODETYPES.contains(extName.toLowerCase())) {
                            ServletPath = SystemEnvironment.getContextPath() + "/officeTrans.do?method=toShow";
                            String isMin = request.getParameter("isMin");
                            isMin = "true" ;   //始终使用 toMiniShow
                            if (isMin != null && "true".equals(isMin.toLowerCase().trim())) {
                                ServletPath = SystemEnvironment.getContextPath() + "/officeTrans.do?method=toMiniShow";
                            }
                            urlBuffer.append(ServletPath);
                            urlBuffer.append("&fileId=").append(fileId);
                            urlBuffer.append("&dateStr=").append(dateStr);

                        } else if (FileType.MSEXCELTYPES.contains(extName.toLowerCase())) {
                            // Spreadsheet results are streamed as static content, and the filter
                            // returns here without redirecting.
                            return writeStaticContentToBrower(fileId, fileName, request, response);//直接输出静态内容
                        } else if (FileType.VIDEOTYPES.contains(extName.toLowerCase())) {

                        } else if (FileType.RADIOTYPES.contains(extName.toLowerCase())) {

                        } else if (FileType.FLASHTYPES.contains(extName.toLowerCase())) {

                        } else if (FileType.ZIPTYPES.contains(extName.toLowerCase())) {

                        } else if ("dir".equals(extName.toLowerCase())) {

                        }
                        redirect(response, urlBuffer.toString());
                    }
                } else {
                    // The date is parsed with yyyyMMdd and formatted back the same way for the
                    // wait URL. The v parameter carries SecurityHelper's digest of the id.
                    Date fileCreateDate = Datetimes.parse(dateStr, "yyyyMMdd");
                    getOfficeTransManager().generate(fileId, fileCreateDate, true);
                    //转换中
                    redirect(response, SystemEnvironment.getContextPath() + "/officeTrans.do?method=wait&fileId=" + fileId + "&fileCreateDate=" + Datetimes.format(fileCreateDate, "yyyyMMdd") + "&v=" + SecurityHelper.digest(Long.valueOf(fileId)));
                }
            }
            return false;
        }

    };

    @Override
    public Config getConfig() {
        return config;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public OfficeTransformable getManager() {
        // Created once with no synchronization; concurrent first calls may each build an instance.
        if (officeTransformable == null) {
            officeTransformable = new AbstractOfficeTransformable() {
                @Override
                public boolean isExist(long id, String dateStr) throws BusinessException {
                    boolean isExist = false;

                    // Each call looks the bean up again, and the method reports not-existing when
                    // the lookup returns null.
                    if(getManager() != null){
                        isExist = getManager().isExistForNewOfficeTrans(id, dateStr);
                    }

                    return isExist;
                }

                @Override
                protected void doGenerate(List<Long[]> f, List<Long[]> l) throws BusinessException {
                    if(getManager() != null){
                        if (f != null && !f.isEmpty()) {
                            for (Long[] o : f) {
                                getManager().doTransToServer(o[0], o[1]);
                            }
                        }

                        if (l != null && !l.isEmpty()) {
                            for (Long[] o : l) {
                                getManager().doTransToServer(o[0], o[1]);
                            }
                        }
                    }
                }

                // Fetches the bean on each call, without caching.
                private RentedexOfficeTransManagerImpl getManager(){
                    RentedexOfficeTransManagerImpl rentedexOfficeTransManager = (RentedexOfficeTransManagerImpl)AppContext.getBean("rentedexOfficeTransManager");
                    return rentedexOfficeTransManager;
                }
            };
        }

        return officeTransformable;
    }
}
