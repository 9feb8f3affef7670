/*
 * Parses one allowed-address pattern and tests concrete addresses against it. An IPv4 pattern is
 * kept as four octet strings, each a literal, "*" or digits mixed with "*". An IPv6 pattern is
 * kept whole and compared as text.
 */
package com.rentedex.ctp.common.authenticate.domain;

import com.rentedex.ctp.util.InetUtil;

import java.io.Serializable;
import java.util.regex.Pattern;

public class IP implements Serializable {
	private static final long serialVersionUID = 4482098802161034467L;

	private static final String re = "(\\\\d{1,2})";
	
	private String[] ps;
	
	public IP(String ip){
		if(InetUtil.isIPv6Address(ip)){
			ps = new String[1];
			ps[0] = ip;
		}else{
			ps = ip.split("[.]");
			if(ps == null || ps.length != 4)
				throw new IllegalArgumentException("IP地址不可用: " + ip);
		}
		
	}
	
	public boolean matching(String ip){
		if(InetUtil.isIPv6Address(ip)){
			// Also tries the address with a run of ":0:0:0" collapsed to ":", so a pattern written
			// in shortened form can still match.
			String newIp = ip.replace(":0:0:0", ":");
			for (int i = 0; i < this.ps.length; i++) {
				if(this.ps[i].equals(newIp) || this.ps[i].equals(ip)){
					return true;
				}
			}
			return false;
		}
		
		String[] _ps = ip.split("[.]");
		
		// Malformed IPv4 input throws instead of returning false.
		if(_ps == null || _ps.length != 4)
			throw new IllegalArgumentException("IP地址不可用: " + ip);
		
		for(int i=0;i<4;i++) {
			 if(!matchingP(_ps[i], i)){
				 return false;
			 }
		}
		
		return true;
	}
	
	private boolean matchingP(String p, int index){
		 if("*".equals(this.ps[index]) || p.equals(this.ps[index])){
			return true;
		}else{
		 	 // replaceAll treats backslashes in the replacement as escapes, so each "*" becomes a
		 	 // one-or-two-digit group; "1*" becomes 1(\d{1,2}) and matches "15" or "199" but not
		 	 // "1".
		 	 String rep = this.ps[index].replaceAll("[*]", re);
		     return Pattern.matches(rep, p);
		}
	}

}
