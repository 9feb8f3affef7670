/*
 * Turns a document view request into a browser redirect to an online preview address, and supplies
 * the conversion manager for this adapter. The filter reads a numeric file id from the request
 * URI, builds the preview URL, and appends the watermark text and any optional file name or
 * creation date as query parameters. If any step fails, it logs the error and writes error message
 * code 8 instead of redirecting. getManager builds its transformer once and reuses it. That
 * transformer passes PDF conversion to the "yongZhongOfficeTransManager" bean and leaves queued
 * generate requests unprocessed.
 */
package com.rentedex.ctp.common.office.trans.adapter;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.office.trans.AdapterFactory;
import com.rentedex.ctp.common.office.trans.Config;
import com.rentedex.ctp.common.office.trans.Filter;
import com.rentedex.ctp.common.office.trans.OfficeTransformable;
import com.rentedex.ctp.common.office.trans.manager.AbstractOfficeTransformable;
import com.rentedex.ctp.common.office.trans.manager.YongZhongOfficeTransManagerImpl;
import com.rentedex.ctp.common.office.trans.util.OfficeTransHelper;

import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WpsOnlineViewAdapter extends AdapterFactory {
    private Log LOG = LogFactory.getLog(WpsOnlineViewAdapter.class);
    private AbstractOfficeTransformable officeTransformable = null;
    private Config config = new DefaultConfig();
    private final Filter filter = new AbstractTransFilter() {
        @Override
        public boolean filter(HttpServletRequest request, HttpServletResponse response) throws Exception {
            String viewURL = null;
            try {
                Object[] ids = extractFileId(request.getRequestURI());
                // The cast unboxes the first element, so it must be a Long. Any other type throws
                // ClassCastException, which the catch below turns into the error response.
                long fileId = (long) ids[0];
	            viewURL = OfficeTransHelper.buildWpsPreviewUrl(request, String.valueOf(fileId));
	            // URLEncoder uses form encoding, so a space becomes '+'. Replacing '+' gives %20:
	            // "Top Secret" becomes "Top+Secret", then "Top%20Secret". A literal '+' in the
	            // text is already encoded as %2B, so the replacement leaves it alone.
	            viewURL += "&_w_third_watermark=" + URLEncoder.encode(StringUtils.trimToEmpty(getWatermarkText(request)), "utf-8").replaceAll("\\+", "%20");

				String fileName = request.getParameter("fileName");
				// With one argument, isNoneEmpty is true for any non-null, non-empty value. A
				// value that is only spaces is still appended.
				if(StringUtils.isNoneEmpty(fileName)){
					viewURL += "&_w_third_filename=" + URLEncoder.encode(fileName, "UTF-8");
				}
				//传入文档创建时间
	            String fileCreateDate=request.getParameter("fileCreateDate");
	            if(StringUtils.isNoneEmpty(fileCreateDate)){
	            	viewURL += "&_w_third_fileCreateDate=" + URLEncoder.encode(fileCreateDate, "UTF-8");
				}

            } catch (Exception e) {
                WpsOnlineViewAdapter.this.LOG.error("WpsOnlineViewAdapter.filter", e);
                // The filter's result in the failure case is whatever writeErrorMessageToBrower
                // returns, and no redirect is sent.
                return writeErrorMessageToBrower(response, 8);
            }
            // The redirect sits outside the try, so it runs only after every parameter was added
            // without an exception.
            redirect(response, viewURL);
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
        if (officeTransformable == null) {
            // Creating this instance also runs the base constructor, which hands its
            // queue-draining task to the background executor.
            officeTransformable = new AbstractOfficeTransformable() {
                private Log LOG = LogFactory.getLog(AbstractOfficeTransformable.class);
                @Override
                public String document2Pdf(long fileId, long v3xFileCreateDate) throws BusinessException {
                    try {
                        // Inside this anonymous class, getManager() resolves to the private method
                        // below, not to the adapter's own getManager.
                        if (getManager() == null) {
                            throw new BusinessException(ResourceUtil.getString("system.officeTrans.msg.officeTransManager.null"));
                        }
                        return getManager().document2Pdf(fileId, v3xFileCreateDate);
                    } catch (BusinessException e) {
                        LOG.error("document2Pdf BusinessException: ", e);
                        throw new BusinessException(e.getMessage());
                    } catch (Exception e) {
                        LOG.error("document2Pdf Exception: ", e);
                        throw new BusinessException(ResourceUtil.getString("system.officeTrans.exception.document2Pdf"));
                    }
                }
                private YongZhongOfficeTransManagerImpl getManager() {
                    return (YongZhongOfficeTransManagerImpl) AppContext.getBean("yongZhongOfficeTransManager");
                }

                @Override
                protected void doGenerate(List<Long[]> firstFiles, List<Long[]> lastFiles) throws BusinessException {

                }

                @Override
                public boolean canService() {
                    return OfficeTransHelper.isOpenOfficeTrans();
                }
            };
        }

        return officeTransformable;
    }
}
