/*
 * Renders an HTML page to an image file through a GoldGridMessageClient connection to a server
 * whose host and port come from SystemProperties. The settings are read into static fields by the
 * first call that finds host blank; after that they are not read again. toGif is synchronized, so
 * that read and each socket session run one at a time, and CloseSocket runs in finally.
 */
package com.rentedex.ctp.util;

import com.GoldGrid.GoldGridMessageClient;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.File;

import org.apache.commons.logging.Log;

/**
 * Html转Gif工具类
 *
 */
public class HTMLToGifUtil {
    private static final Log log = CtpLogFactory.getLog(HTMLToGifUtil.class);
    private static String host = null;
    private static int port = 0;
    
    public static synchronized boolean toGif(String htmlURL, String gifUrl) {
        //从配置文件中获取IP地址和端口
        if (Strings.isBlank(host)) {
            host = SystemProperties.getInstance().getProperty("mobile.HtmlToGif.server.host");
            String _port = SystemProperties.getInstance().getProperty("mobile.HtmlToGif.server.port");
            if (Strings.isDigits(_port)) {
                port = Integer.parseInt(_port);
            }
        }
        
        // A blank host, or a port that fails Strings.isDigits and so stays 0, gives false after a
        // warning.
        if (Strings.isBlank(host) || port == 0) {
            log.warn("移动审批服务器的IP和端口没有设置！");
            return false;
        }
        
        GoldGridMessageClient goldmessage = new GoldGridMessageClient();
        try {
            if(!goldmessage.OpenSocket(host, port)) {
                return false;
            }

            try {
                // Creating parent directories is best effort; a path with no parent makes
                // getParentFile return null, and that failure is swallowed.
                File f = new File(gifUrl);
                f.getParentFile().mkdirs();
            } catch (Throwable e) {
                //ignore
            }
            
            // 解析URL地址 生产GIF文件
            return goldmessage.SaveAsPicture(htmlURL, "mobile.gif", gifUrl);
        } catch (Throwable e) {
            log.error("", e);
            return false;
        } finally {
            // 关闭链接
            goldmessage.CloseSocket();
        }
    }
}
