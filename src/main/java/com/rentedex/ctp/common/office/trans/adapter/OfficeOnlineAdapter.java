/*
 * Proxies requests under the context path's /office/cache prefix to a remote conversion host,
 * which is read from the officeOnlineTrans.host property. The filter strips the prefix and builds
 * an http URL on that host. It rewrites a few known path shapes and streams the reply through the
 * OfficeOnlineUtil bean. The config is a DefaultConfig. The manager is a stub: generation does
 * nothing and document2Pdf throws.
 */
package com.rentedex.ctp.common.office.trans.adapter;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.office.trans.AdapterFactory;
import com.rentedex.ctp.common.office.trans.Config;
import com.rentedex.ctp.common.office.trans.Filter;
import com.rentedex.ctp.common.office.trans.OfficeTransformable;
import com.rentedex.ctp.common.office.trans.manager.AbstractOfficeTransformable;
import com.rentedex.ctp.common.office.trans.util.OfficeOnlineUtil;
import com.rentedex.ctp.common.security.SecurityHelper;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OfficeOnlineAdapter extends AdapterFactory {
    /**
     * Static so the anonymous filter can log through OfficeOnlineAdapter.LOG when forwarding
     * fails.
     */
    private static Log LOG = LogFactory.getLog(OfficeOnlineAdapter.class);
    private AbstractOfficeTransformable officeTransformable = null;
    private Config config = new DefaultConfig();


    private Filter filter = new AbstractTransFilter() {

        // Fetched from the application context on first use and then kept for later requests.
        private OfficeOnlineUtil officeOnlineUtil;
        private OfficeOnlineUtil  getOfficeOnlineUtil(){
            if (officeOnlineUtil == null) {
                officeOnlineUtil = (OfficeOnlineUtil) AppContext.getBean("officeOnlineUtil");
            }
            return officeOnlineUtil;
        }

        public boolean filter(HttpServletRequest request, HttpServletResponse response) throws Exception {
            final String rentedexUrl = request.getRequestURL().toString();
            final String cachePrefix = SystemEnvironment.getContextPath() + "/office/cache";
            // Keeps everything after the cache prefix, including its leading slash, so the split
            // below yields an empty arr[0] and the first real segment in arr[1]; for
            // /ctx/office/cache/x/a.js, suffixPath is "/x/a.js" and arr[1] is "x".
            String suffixPath = rentedexUrl.substring(rentedexUrl.indexOf(cachePrefix) + cachePrefix.length());

            String[] arr = suffixPath.split("/");
            String ip = SystemProperties.getInstance().getProperty("officeOnlineTrans.host");

            // The third segment arr[2] is passed as both fileId and filename, and its digest is
            // sent as v.
            if (NumberUtils.isNumber(arr[1])) {//如 office/cache/20200513/318986890044952968/xxx.docx，重定向到转换缓存路径
                response.sendRedirect(SystemEnvironment.getContextPath() + "/officeTrans.do?fileCreateDate=" + arr[1] +
                        "&fileId=" + arr[2] + "&filename=" + arr[2] + "&v=" + SecurityHelper.digest(arr[2]));
            }

            String url = "http://"+ip+suffixPath;

            if(url.contains("/p/")){//处理ppt的javascript没有添加x路径问题 (begin)
                // Only the script path drops its /p/PptScripts part; other /p/ URLs are forwarded
                // unchanged. Because this branch is tested first, a URL containing both /p/ and
                // /wv/ is handled here.
                if(url.contains("/p/PptScripts/wv/App_Scripts/")){
                    url = url.replace("/p/PptScripts","");
                }
                sendHttp(request, response, url);
                return false;
            }//处理ppt的javascript没有添加x路径问题 (end)

            if(url.contains("/wv/")){
                sendHttp(request, response, url);
                return false;
            }

            // 以下请求修正路径后转发到 Office Online 服务
            if(url.contains("/x/") ||
                    url.contains("_vti_bin") ||
                    url.contains("/RemoteUls.ashx")){

                if(!url.contains("x/_vti_bin/DynamicGridContent.json")){//解决复杂路径被替换  后缀问题
                    if(url.contains("/_layouts/_vti_bin")){
                        url = url.replace("/_layouts","");
                    }else if(url.contains("_vti_bin")){
                        url = url.replace("/_vti_bin","/x/_vti_bin");
                    }else if(url.contains("RemoteUls.ashx")){
                        url = url.replace("/RemoteUls.ashx","/x/RemoteUls.ashx");
                    }else if(url.contains("/_layouts/_layouts/")){
                        url = url.replace("/_layouts/_layouts/","/_layouts/");
                    }
                }

                sendHttp(request, response, url);
                return false;
            }

            // Paths matching none of the patterns get no response from this filter; every branch
            // returns false.
            return false;
        }

        // A forwarding failure is logged and answered with the shared error page for code 40
        // instead of propagating.
        private void sendHttp(HttpServletRequest request, HttpServletResponse response, String url){
            try {
                getOfficeOnlineUtil().sendHttp(url,response,request);
            } catch (Exception e) {
                OfficeOnlineAdapter.LOG.error(e.getLocalizedMessage(), e);
                // 输出统一出错正文
                this.writeErrorMessageToBrower(response, 40);
            }
        }
    };

	@Override
	public Config getConfig() {
		return this.config;
	}

	@Override
	public Filter getFilter() {

		return this.filter;
	}

	/**
	 * Created on first call and reused. Its doGenerate is empty, so conversion requests through
	 * this adapter produce nothing, and document2Pdf always throws UnsupportedOperationException.
	 */
	@Override
	public OfficeTransformable getManager() {
		if(this.officeTransformable == null) {
			this.officeTransformable = new AbstractOfficeTransformable() {
			    private Log LOG = LogFactory.getLog(AbstractOfficeTransformable.class);
				protected void doGenerate(List<Long[]> firstList, List<Long[]> secondList) throws BusinessException {
				}

				@Override
				public String document2Pdf(long fileId, long v3xFileCreateDate) throws BusinessException {
					throw new UnsupportedOperationException("未实现");
				}
			};
		}
		return this.officeTransformable;
	}


}
