/*
 * Declares watermark operations. Two of them return a String built from flags or parameters, and
 * waterMarkInfo_zx returns a String for a member id. The three waterMarkInfo overloads return a
 * String-keyed Map.
 */
package com.rentedex.v3x.system.manager;

import java.util.Map;

public interface WaterMarkSettingManager {
	
	public String createWaterMarkBase64Img();
	
	public Map<String, Object> waterMarkInfo(String requestBaseUrl, boolean isWrap, boolean showName);
	
	public Map<String, Object> waterMarkInfo(String requestBaseUrl, boolean isWrap, boolean showName, boolean showUserInfo);

	public Map<String, Object> waterMarkInfo(Map<String, Object> params);
	
	public String waterMarkInfo_zx(Long memberId, Map<String, Object> param);
	
	public String createWaterMarkBase64ImgDiy(String requestBaseUrl, boolean isWrap, Map<String, Object> params);
}
