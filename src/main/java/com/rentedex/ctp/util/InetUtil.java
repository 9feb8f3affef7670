package com.rentedex.ctp.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * IP 工具包
 * 
 */
public class InetUtil {
	/**
	 * 检测是否能够联网
	 * @return
	 */
	public static boolean isInternetReachable(){
		// 网络访问的测试地址
		String addr = "http://www.baidu.com";
		// A fixed public site is used as the probe address.
		return isInternetReachable(addr);
	}
	
	/**
	 * 检测是否能够联网
	 * @param address 
	 * @return
	 */
	public static boolean isInternetReachable(String address) {
	    // Any I/O failure, including an unresolvable host, counts as unreachable. True is returned
	    // only after the content fetch completes.
	    try {
	    	//make a URL to a known source
	        URL url = new URL(address);

	        //open a connection to that source
	        HttpURLConnection urlConnect = (HttpURLConnection)url.openConnection();
	        //trying to retrieve data from the source. If there
	        //is no connection, this line will fail
	        try {
	        	urlConnect.getContent();
	        } finally {
	        	urlConnect.disconnect();
	        }
	    } catch (UnknownHostException e) {
	        return false;
	    } catch (IOException e) {
	        return false;
	    }
	    return true;
	}

	public static boolean isIPv6Address(String address){
		return InetAddressUtils.isIPv6Address(address);
	}
	
}
