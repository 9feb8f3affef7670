/*
 * Converts the page at a URL into a GIF file at a given path through a remote conversion server
 * whose host and port come from system properties; the method is synchronized because it lazily
 * fills the shared static host and port.
 */
package com.rentedex.ctp.util;

import com.GoldGrid.GoldGridMessageClient;
import com.rentedex.ctp.common.constants.SystemProperties;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * HTML转Gif
 *
 */
public class HTMLToGifUtil {
    private static final Log    log  = LogFactory.getLog(HTMLToGifUtil.class);
    private static String       host = null;
    private static int          port = 0;

    public static synchronized boolean toGif(String htmlURL, String gifUrl) {
        // Properties are read only while host is blank, so once a host is stored later calls reuse
        // it with whatever port was stored.
        if (Strings.isBlank(host)) {
            host = SystemProperties.getInstance().getProperty("mobile.HtmlToGif.server.host");
            String _port = SystemProperties.getInstance().getProperty("mobile.HtmlToGif.server.port");
            if (Strings.isDigits(_port)) {
                port = Integer.parseInt(_port);
            }
        }

        if (Strings.isBlank(host) || port == 0) {
            log.warn("移动审批服务器的IP和端口没有设置！");
            return false;
        }

        GoldGridMessageClient goldmessage = new GoldGridMessageClient();
        try
        {
        	if(!goldmessage.OpenSocket(host, port))
        		return false;
        	
        	// Making the parent folders is best effort; any failure is ignored and the save still
        	// runs.
        	try{
            	File f = new File(gifUrl);
            	f.getParentFile().mkdirs();
            }catch(Throwable e){
            }
        	return goldmessage.SaveAsPicture(htmlURL, "mobile.gif", gifUrl);
        }
        catch (Throwable e)
        {
        	log.error("", e);
           return false;
        }
        finally 
        {
        	goldmessage.CloseSocket();
        }
    }
}
