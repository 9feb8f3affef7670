/*
 * Serves converted documents through the rentedexOfficeTransManager bean. The filter takes the
 * file name and an id/date pair from the request URI. An id of 0 means plain static content, which
 * is streamed directly. For a real id, an existing conversion is located and the browser is
 * redirected to a show page or sent the file, depending on its extension. Otherwise generation is
 * started and the browser goes to the wait page. getManager builds a transformable whose existence
 * check and generation both delegate to the same bean.
 */
package com.rentedex.ctp.common.office.trans.adapter;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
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

import java.io.File;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RentedexOpenAdapter extends AdapterFactory {
    private AbstractOfficeTransformable officeTransformable = null;
    private Config config = new DefaultConfig();

    private final Filter filter = new AbstractTransFilter() {

        public boolean filter(HttpServletRequest request, HttpServletResponse response) throws Exception {
            String fileName = extractFileName(request);

            // The casts show the array holds the id as a Long at index 0 and the yyyyMMdd date
            // folder as a String at index 1.
            Object[] idAndDate = extractFileId(request.getRequestURI());
            long fileId = (Long) idAndDate[0];
            if(fileId == 0L) {
                // fileId为0，说明该请求不是访问转换文件的，直接输出静态内容
                return writeStaticContentToBrower(fileId, fileName, request, response);
            }
            String dateStr = (String) idAndDate[1];
            boolean transFlag =  this.getOfficeTransManager().isExist(fileId,dateStr);


            if (transFlag){

                RentedexOfficeTransManagerImpl rentedexOfficeTransManager = null;
                // The bean is fetched on every request; if it is absent, nothing is written and
                // the filter just returns false.
                Object rentedexOfficeTransManagerObj = AppContext.getBean("rentedexOfficeTransManager");
                if(rentedexOfficeTransManagerObj != null){
                    rentedexOfficeTransManager =(RentedexOfficeTransManagerImpl)rentedexOfficeTransManagerObj;
                    // The extension of the converted file's canonical path, not of the request,
                    // chooses how the result is shown.
                    File file = rentedexOfficeTransManager.getFileForNewOfficeTrans(fileId, dateStr);
                    String  filePath = "";
                    filePath = file.getCanonicalPath();
                    String extName = OfficeTransHelper.getExtName(filePath);
                    String ServletPath = null;

                    StringBuilder urlBuffer = new StringBuilder() ;
                    if(FileType.DOCTYPES.contains(extName.toLowerCase()) || FileType.CODETYPES.contains(extName.toLowerCase())) {
                        ServletPath = SystemEnvironment.getContextPath() + "/officeTrans.do?method=toShow";

                        String isMin = request.getParameter("isMin");
                        // 始终使用精简展示页
                        isMin = "true";
                        if(isMin != null && "true".equals(isMin.toLowerCase().trim())){
                            ServletPath = SystemEnvironment.getContextPath() + "/officeTrans.do?method=toMiniShow";
                        }
                        // Builds, for example,
                        // <context>/officeTrans.do?method=toMiniShow&fileId=123&dateStr=20200513.
                        urlBuffer.append(ServletPath);
                        urlBuffer.append("&fileId=").append(fileId);
                        urlBuffer.append("&dateStr=").append(dateStr);

                    }else if(FileType.MSEXCELTYPES.contains(extName.toLowerCase())) {
                        // Spreadsheet output is streamed directly rather than redirected to a show
                        // page.
                        return writeStaticContentToBrower(fileId, fileName, request, response);
                    }else if(FileType.VIDEOTYPES.contains(extName.toLowerCase()) || FileType.RADIOTYPES.contains(extName.toLowerCase())
                            || FileType.FLASHTYPES.contains(extName.toLowerCase()) || FileType.ZIPTYPES.contains(extName.toLowerCase())) {

                    }else if("dir".equals(extName.toLowerCase())) {
                    }



                    // For media, archive, "dir" or unlisted extensions the buffer is still empty
                    // here, so redirect receives an empty string.
                    redirect(response, urlBuffer.toString());
                }


            }else{

                // dateStr must be yyyyMMdd; it is parsed for generate and formatted back for the
                // wait URL, whose v is the digest of fileId; id 123 on 20200513 gives
                // ...method=wait&fileId=123&fileCreateDate=20200513&v=<digest>.
                Date fileCreateDate = Datetimes.parse(dateStr, "yyyyMMdd");
                getOfficeTransManager().generate(fileId, fileCreateDate,true);

                redirect(response, SystemEnvironment.getContextPath() + "/officeTrans.do?method=wait&fileId=" + fileId
                        + "&fileCreateDate=" + Datetimes.format(fileCreateDate, "yyyyMMdd") + "&v="
                        + SecurityHelper.digest(fileId));

            }


            // The filter always returns false, whichever branch wrote the response.
            return false;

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

    public OfficeTransformable getManager() {
        if (officeTransformable == null) {
            officeTransformable = new AbstractOfficeTransformable() {
                @Override
                public boolean isExist(long id, String date) throws BusinessException {
                    boolean isExist =false;
                    if(getManager() != null){
                        isExist  =  getManager().isExistForNewOfficeTrans(id,date);
                    }
                    return isExist;
                }

                @Override
                protected void doGenerate(List<Long[]> firstList, List<Long[]> secondList) throws BusinessException {
                    if(getManager() != null){
                        if (firstList != null && !firstList.isEmpty()) {
                            for (Long[] ids : firstList) {
                                getManager().doTransToServer(ids[0],ids[1]);
                            }
                        }
                        if (secondList != null && !secondList.isEmpty()) {
                            for (Long[] ids : secondList) {
                                getManager().doTransToServer(ids[0],ids[1]);
                            }
                        }
                    }
                }

                // Looked up on every call rather than cached.
                private RentedexOfficeTransManagerImpl getManager(){
                    return (RentedexOfficeTransManagerImpl) AppContext.getBean("rentedexOfficeTransManager");
                }
            };
        }

        return officeTransformable;
    }

}
