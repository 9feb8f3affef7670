/*
 * Carries the context of one BPM request: the current user, the application name, an app-data map
 * and a separate business-data map. init sets the user and name, and optionally the app-data map;
 * the accessors below read the map or create it lazily.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.organization.bo.V3xOrgMember;

import java.util.HashMap;
import java.util.Map;

public class RentedexBPMHandParam {

	/**
	 * 返回Http请求的方式为XML
	 */
	public final static String TRANSFER_TYPE_XML = "xml";
	
	/**
	 * 返回Http请求的方式为JSON
	 */
	public final static String TRANSFER_TYPE_JSON = "json";
	
	
	protected V3xOrgMember currentUser = null;
	
	/**
	 * 应用标识
	 */
	protected String appName = null;
			
	/**
	 * 应用数据Map
	 */
	protected Map<String,Object> appData = null;
			
	/**
	 * 业务数据Map
	 */
	protected Map<String,Object> businessDatas = new HashMap<String,Object>();
	
	public void init(V3xOrgMember mem, String appCategory){
		this.setCurrentUser(mem);
		this.setAppName(appCategory);
	}
	
	public void init(V3xOrgMember mem, String appCategory,Map<String,Object> appData){
		this.setCurrentUser(mem);
		this.setAppName(appCategory);
		this.setAppData(appData);
	}
	

	
	public void addBusinessData(String key, Object value){
		this.businessDatas.put(key, value);
	}
	
	public Object getBusinessData(String key){
		return this.businessDatas.get(key);
	}
	
	/**
	 * 获取数据Map，如果应用数据中没有登陆用户信息(:loginMember)，则放入当前用户
	 */
	public Map<String,Object> getAppData(){
		// Creating the map and inserting loginMember both change the stored map, which is the
		// caller's own map when it was given through setAppData or init. If currentUser is null,
		// the key is stored with a null value.
		if(null == appData){
			appData = new HashMap<String,Object>();
		}
		if(null == appData.get(RentedexBPMAppHandler.BPM_REQUEST_LOGINMEMBER)){
			appData.put(RentedexBPMAppHandler.BPM_REQUEST_LOGINMEMBER, currentUser);
		}
		return appData;
	}
	
	public void setParam(String name, Object data){
		if(null == appData){
			appData = new HashMap<String, Object>();
		}
		appData.put(name,data);
	}
	
	/**
	 * Unlike getAppData, this neither creates the map nor adds loginMember, so
	 * getParam("loginMember") returns null until getAppData has run or the key was set.
	 */
	public Object getParam(String name){
		if(null == appData){
			return null;
		}else{
			return appData.get(name);
		}
	}
	
	/**
	 * Returns toString of the stored value, e.g. a Long 12 gives "12"; a missing key, a null value
	 * or no map gives null.
	 */
	public String getStringParam(String name){
        if (null != appData && appData.get(name)!=null){
            return appData.get(name).toString();
        }else{
            return null;
        }
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppData(Map<String, Object> appData) {
		this.appData = appData;
	}

	public void setCurrentUser(V3xOrgMember currentUser) {
		this.currentUser = currentUser;
	}

	public V3xOrgMember getCurrentUser() {
		return currentUser;
	}
	
	
}
