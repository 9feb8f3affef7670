/*
 * Decides whether a request's remote IPv4 address may pass, using patterns read from conf/iptrust
 * under the configured base folder when the singleton is first created. If the file does not turn
 * checking on, every request passes. Otherwise a request passes on a "*.*.*.*" entry, on the
 * loopback address, or when its address matches a listed pattern. A pattern has four dot-separated
 * parts, and "*" matches any value in its position. Changes to the file are not picked up after
 * the first getInstance call.
 */
package com.rentedex.ctp.common.authenticate;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;

/**
 * 可信IP地址管理，配置读取自 conf/iptrust
 */
public class TrustAddressManager {
	private static final Log log = CtpLogFactory.getLog(TrustAddressManager.class);
	private static TrustAddressManager instance = null;
	/**
	 * Stays false unless the file has an enable line with value 1, so a missing file lets every
	 * request pass.
	 */
	private boolean isEnabledTrust = false;
	private List<String> trustIPList = null;
	public static final String Config_A8_base_folder_key = "ctp.base.folder";

	private TrustAddressManager() {
	}

	public static synchronized TrustAddressManager getInstance() {
		if (instance == null) {
			instance = new TrustAddressManager();
			// The file is read inside the synchronized getInstance, so the list is filled before
			// any caller receives the instance.
			instance.init();
		}
		return instance;
	}

	private void init() {
		this.readFile();
	}
	
	/**
    * 判断请求来源地址是否可信
    * @param request
    * @return
    */
    public boolean isTrustPass(HttpServletRequest request){
        if(!isEnabledTrust){
            return true;
        }
        if(trustIPList.contains("*.*.*.*")){
        	return true;
        }
        String ip=Strings.getRemoteAddr(request);
        //本机地址无需配置
        if("127.0.0.1".equals(ip)) {
            return true;
        }
        
        if(processed(ip)){
        	return true;
        }
        
        log.info("remote ip is not available."+ip);
        return false;
    }

    private boolean processed(String clientIp) {
    	// Addresses that do not split into exactly four parts, such as IPv6 ones, never match.
    	String[] partclientIp = clientIp.split("\\.");
    	if(partclientIp.length!=4){
    		return false;
    	}
    	boolean isAvailable = false;
    	for(String serverIp:trustIPList){
    		String[] partserverIp = serverIp.split("\\.");
    		if(partserverIp.length!=4){
        		continue;
        	}
    		isAvailable = true;
    		for(int i=0;i<partserverIp.length;i++){
    			if("*".equals(partserverIp[i])){
    				if(i==3){
    					isAvailable = true;
    					break;
    				}
    				continue;
    			}
    			if(!partserverIp[i].equals(partclientIp[i])){
    				isAvailable = false;
    				break;
    			}
    		}
    		if(isAvailable){
    			return isAvailable;
    		}
    	}
    	// Always false here, because no pattern had four parts or the last one checked did not
    	// match.
    	return isAvailable;
	}

	/**
	 * 读配置文件
	 */
	private synchronized List<String> readFile() {
		InputStream in = null;
		BufferedReader reader = null;
		try {
			trustIPList = new ArrayList<String>();
			String truestAddressPath = getTruestAddressPath();
			CtpLocalFile file = new CtpLocalFile(truestAddressPath);
			if (file.exists()) {
				in = new FileInputStream(file);
				if (in != null) {
					String line = null;
					reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					while ((line = reader.readLine()) != null) {
						// Blank lines and any line containing "#" are not patterns. Among them, a
						// line containing "enable" is read from that word onward and the text
						// after the first "=" is trimmed, so "# enable = 1" turns checking on and
						// any other value turns it off.
						if ("".equals(line) || line.indexOf("#") != -1) {
							if(line.indexOf("enable")!=-1){
								line = line.substring(line.indexOf("enable"));
								String[] parts = line.split("=");
								if (parts.length > 1) {
									isEnabledTrust = "1".equals(parts[1].trim())?true:false;
								}
							}
							continue;
						} else {
							// Every other line is trimmed and added unchecked; entries without
							// four parts are skipped later when matching.
							line = line.trim();
							trustIPList.add(line);
							continue;
						}
					}
					reader.close();
				}
			}
		} catch (Exception e) {
			// On a read error the exception is logged and the patterns read so far are kept, along
			// with any enable setting already seen.
			log.error(e.getLocalizedMessage(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					log.warn(e.getLocalizedMessage(), e);
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					log.warn(e.getLocalizedMessage(), e);
				}
			}
		}
		return trustIPList;
	}

	/**
	 * @return 可信地址配置文件路径
	 */
	private String getTruestAddressPath() {
		// The base folder comes from the ctp.base.folder property, canonicalized and created if
		// missing.
		return this.getA8BaseFolder() + "/conf/iptrust";
	}

	/**
	 * 返回规范路径
	 * 
	 * @param filepath
	 * @param isCreate
	 * @return
	 */
	private String getCanonicalPath(String filepath, boolean isCreate) {
		if (filepath == null || "".equals(filepath)) {
			return null;
		}
		CtpLocalFile f = new CtpLocalFile(filepath);
		try {
			CtpLocalFile fc = f.getCanonicalFile();
			if (isCreate) {
				fc.mkdirs();
			}
			return fc.getAbsolutePath();
		} catch (Exception e) {
			// If canonicalizing fails, the path is returned exactly as given.
			return filepath;
		}
	}
	private String getA8BaseFolder() {
		String filepath = SystemProperties.getInstance().getProperty(
				Config_A8_base_folder_key);
		return this.getCanonicalPath(filepath, true);
	}
}
