/*
 * Decides whether a request's remote IPv4 address may pass, using entries read once from
 * conf/iptrust under the folder named by the ctp.base.folder property. The lazily created
 * singleton reads the file on the first getInstance call, filling the entry list and the enable
 * switch. isTrustPass then checks, in order, the switch, a full wildcard entry, the loopback
 * address and a segment-by-segment match in processed, returning true at the first check that
 * passes.
 */
package com.rentedex.ctp.common.authenticate;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;

/**
 * 信任地址
 *
 */
public class TrustAddressManager {
	
	private static final Log log = CtpLogFactory.getLog(TrustAddressManager.class);

	private static TrustAddressManager instance = null;
	
	/**
	 * Stays false unless the file holds a line with # and enable=1, so a missing or unreadable
	 * file lets every request pass.
	 */
	private boolean isEnabledTrust = false;
	private List<String> trustIPList = null;
	
	private TrustAddressManager() {
		
	}
	
	public static synchronized TrustAddressManager getInstance() {
		if(instance == null) {
			instance = new TrustAddressManager();
			instance.init();
		}
		return instance;
	}
	
	private void init() {
		readFile();
	}
	
	/**
	 * 判断当前访问IP是否在信任地址里
	 * @param request
	 * @return
	 */
	public boolean isTrustPass(HttpServletRequest request) {
		if(!isEnabledTrust) {
			return true;
		}
		if(trustIPList.contains("*.*.*.*")) {
			return true;
		}
		String ip = Strings.getRemoteAddr(request);
		if("127.0.0.1".equals(ip)) {
			return true;
		}
		
		if(processed(ip)) {
			return true;
		}else {
			log.info("remote ip is not available." + ip);
			return false;
		}
	}
	
	/**
	 * 判断 客户端IP 是否在 信任地址中
	 * @param clientIp 客户端IP
	 * @return
	 */
	private boolean processed(String clientIp) {
		// Client addresses that do not split into exactly four dot-separated parts never match any
		// entry.
		String[] partclientIp = clientIp.split("\\.");
		if(partclientIp.length != 4) {
			return false;
		}
		
		boolean isAvailable = false;
		
		for (String serverIp : trustIPList) {
			String[] partserverIp = serverIp.split("\\.");
			if(partserverIp.length != 4) {
				continue;
			}
			isAvailable = true;
			for(int i = 0; i < partserverIp.length ; i++) {
				if("*".equals(partserverIp[i])) {
					if(i == 3) {
						isAvailable = true;
						break;
					}
				}else if(!partserverIp[i].equals(partclientIp[i])) {
					isAvailable = false;
					break;
				}
			}
			if(isAvailable) {
				return isAvailable;
			}
		}
		
		return isAvailable;
	}

	/**
	 * 读iptrust文件
	 * @return
	 */
	private synchronized List<String> readFile(){
		InputStream in = null;
		BufferedReader reader = null;
		try {
			// A fresh list is assigned before the file is opened, so a read failure leaves an
			// empty list rather than null for isTrustPass to call contains on.
			trustIPList = new ArrayList<String>();
			in = new FileInputStream(getTruestAddressPath());
			if (in != null) {
				String line = null;
				reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));	
				while ((line = reader.readLine()) != null) {	
					// Only lines with no # anywhere become entries. A # line containing enable is
					// cut from enable and split at =, so #enable=1 turns checking on and any other
					// value after = turns it off. A whitespace-only line is trimmed to an empty
					// entry, which processed skips because it does not split into four parts.
					if (!"".equals(line) && line.indexOf("#") == -1) {//空行 或者 注释 跳过, 其他都是正式配置
						line=line.trim();
						trustIPList.add(line);
					} else if(line.indexOf("enable") != -1) {//#是不是开关配置
						line=line.substring(line.indexOf("enable"));
						String[] parts = line.split("=");
						if(parts.length > 1) {
							isEnabledTrust = "1".equals(parts[1].trim());
						}
					}
				}
				reader.close();
			}
		}catch (Exception e) {
			log.error(e.getLocalizedMessage(),e);
		}finally{
			if (in != null) {
			    try {
			    	in.close();
                } catch (Exception e) {
                    log.warn(e.getLocalizedMessage(),e);
                }
			}
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
                    log.warn(e.getLocalizedMessage(),e);
				}
			}
		}
		return trustIPList;
	}
	
	private String getTruestAddressPath(){
    	String path = getA8BaseFolder() + "/conf/iptrust";
        return path;		
    }
    
	public static final String Config_A8_base_folder_key = "ctp.base.folder";
	
	/**
	 * Returns null for a null or empty path, creates the directories when isCreate is set, and
	 * falls back to the given path if canonical resolution throws.
	 */
	private String getCanonicalPath(String filepath, boolean isCreate){
        if(filepath==null || "".equals(filepath)){
            return null;
        }
        
        File f = new File(filepath);
        try {
            File fc = f.getCanonicalFile();
            if(isCreate){
                fc.mkdirs();
            }
            return fc.getAbsolutePath();
        }
        catch (Exception e) {
            return filepath;
        }
    }
    
    private String getA8BaseFolder(){
        String filepath = SystemProperties.getInstance().getProperty(Config_A8_base_folder_key);
        // Passing true creates the base folder if it does not exist yet.
        return getCanonicalPath(filepath,true);                                                                         
    }
	
}
