/*
 * Renders an HTML page to a GIF file by sending the page URL and the target path to a conversion
 * server over a socket; the server's host and port come from system properties. The method is
 * synchronized, so the lazy loading of the static host and port, and each socket session, run one
 * at a time.
 */
package com.rentedex.ctp.util;

import com.GoldGrid.GoldGridMessageClient;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;

import org.apache.commons.logging.Log;

public class HTMLToGifUtil {
    private static final Log log = CtpLogFactory.getLog(HTMLToGifUtil.class);
    private static String host=null;
    private static int port=0;
    /**
     * 将HTML页面内容转为Gif图片
     * @param htmlURL HTML页面URL地址
     * @param gifUrl 转成GIF图片的保存路径
     * @return 成功：true 失败：false
     */
    public static synchronized boolean toGif(String htmlURL, String gifUrl){
    	// The properties are read only while host is blank. Once a host is found, a missing or
    	// non-numeric port stays 0, and later calls return false without reading the properties
    	// again.
    	if(Strings.isBlank(host)){
    		host = SystemProperties.getInstance().getProperty("mobile.HtmlToGif.server.host");
    		String _port =SystemProperties.getInstance().getProperty("mobile.HtmlToGif.server.port");
    		if(Strings.isDigits(_port)){
    			port=Integer.parseInt(_port);
    		}
    	}
    	if(Strings.isBlank(host) || port==0){
    		log.warn("移动审批服务器的IP和端口没有设置！");
    		return false;
    	}
    	
    	GoldGridMessageClient goldmessage = new GoldGridMessageClient();
    	try{
			if(goldmessage.OpenSocket(host, port)) {
				try
				{
			        // Creates the target's parent directories; any failure here is ignored and the
			        // save is still attempted.
			        CtpLocalFile f = new CtpLocalFile(gifUrl);
			        f.getParentFile().mkdirs();
				} catch(Throwable e){
				}
				// Returns the client's own result; if the socket fails to open, the method falls
				// through to false.
				return goldmessage.SaveAsPicture(htmlURL, "mobile.gif", gifUrl);
			}
    	}catch(Throwable e){
    		log.error("",e);
    	}finally{
    		// Runs on every path after the client is created, including a failed open or an
    		// exception.
    		goldmessage.CloseSocket();
    	}
    	return false;
    }
}
