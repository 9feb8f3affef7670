/*
 * Sends office conversion requests over HTTP to a remote service. Its base address is built from
 * system properties and ends in "/officetrans", and each operation adds its own path. officeToHtml
 * posts both URL lists as JSON. document2Pdf and createWatermark send a GET and look for "200" in
 * the response text. Failures are logged, never thrown.
 */
package com.rentedex.ctp.common.office.trans.manager;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.office.rmi.OfficeTransService;
import com.rentedex.ctp.util.HttpClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class HttpOfficeTransServiceImpl implements OfficeTransService {
    private static final Log log = CtpLogFactory.getLog(HttpOfficeTransServiceImpl.class);

    private String getUrl(){
        String protocol = SystemProperties.getInstance().getProperty("officeTrans.protocol");
        String host = SystemProperties.getInstance().getProperty("officeTrans.rmi.host");
        String port = SystemProperties.getInstance().getProperty("officeTrans.rmi.port");
        return protocol + "://" + host + ":" + port + "/officetrans";
    }

    @Override
    public void officeToHtml(List<String[]> firstOfficeURL, List<String[]> lastOfficeURL) {
        // The request is sent when at least one list has entries. The other list may be null or
        // empty and is still put into the body.
        if((firstOfficeURL != null && !firstOfficeURL.isEmpty())
                || (lastOfficeURL != null && !lastOfficeURL.isEmpty())) {
            String url = getUrl() + "/officeToHtml";
            HttpClientUtil client = new HttpClientUtil();
            client.openPost(url);
            Map<String, List<String[]>> params = new HashMap<>();
            params.put("firstOfficeURL", firstOfficeURL);
            params.put("lastOfficeURL", lastOfficeURL);
            client.setRequestBodyJson(params);
            try {
                int status = client.send();
                // A non-200 status or an IOException is only logged, so the caller gets no sign
                // that the conversion failed.
                if (status != 200) {
                    log.warn("office 转换请求失败, status:" + status);
                }
            } catch (IOException e) {
                log.error("office 转换请求失败,url:" + url, e);
            }
        }
    }

    @Override
    public void document2Pdf(String sourceFileName, String targetFileName) {
        String url = getUrl() + "/document2Pdf";
        String result = HttpClientUtil.getContent(url);
        // This checks for the substring anywhere in the body: "code:200" passes, and a body
        // without "200" is logged as a warning.
        if(result.indexOf("200") == -1){
            log.warn("document2Pdf 失败,result:" + result);
        }
    }

    @Override
    public void setProvider(int provider) {
    }
    @Override
    public int getProvider() {
        // Returns the fixed provider code 3. setProvider above stores nothing, so it cannot change
        // this value.
        return 3;
    }
    @Override
    public void createWatermark(String fileName, String watermarkText, String output) throws Exception {
        String url = getUrl() + "/createWatermark";
        String result = HttpClientUtil.getContent(url);
        if(result.indexOf("200") == -1){
            log.warn("document2Pdf 失败,result:" + result);
        }
    }
}
