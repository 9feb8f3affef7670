/*
 * Serves a JSON GET endpoint that returns the watermark settings for an application type. For
 * mobile callers, when the watermark is shown, it also adds the current user's account short name,
 * user name and today's date, each only if its flag is set. The manager supplies a map whose
 * boolean flags "show", "acc", "name" and "time" steer this; the resource only reads those flags
 * and attaches one nested map.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.v3x.system.manager.WaterMarkSettingManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("waterMark")
@Produces({ "application/json" })
public class WaterMarkResource extends BaseResource{
	
	// Fetched from the application context when the resource instance is created and reused for
	// every request it handles.
	private WaterMarkSettingManager waterMarkSettingManager = (WaterMarkSettingManager)AppContext.getBean("waterMarkSettingManager");
		
	/**
	 * /rentedex/rest/waterMark/waterMarkInfo/12/true/true
	 * @param appType
	 * @param isMobile
	 * @param imgInfo
	 */
	@GET
	@Consumes({ "application/xml", "application/json" })
	@Path("waterMarkInfo/{appType}/{isMobile}/{imgInfo}")
	public Response getWaterMark(@PathParam("appType") String appType,@PathParam("isMobile") boolean isMobile,@PathParam("imgInfo") boolean imgInfo){
		Map<String,Object> waterMarkInfo = waterMarkSettingManager.waterMarkInfo(appType, isMobile, imgInfo);
		Map<String,String> mobileWaterMarkParams = new HashMap<>();
		// Unboxing requires "show" to hold a non-null Boolean on every call, because && reads it
		// before isMobile; "acc", "name" and "time" are read only when show is true and the caller
		// is mobile.
		if((boolean)waterMarkInfo.get("show") && isMobile) {
			if((boolean)waterMarkInfo.get("acc")){
				mobileWaterMarkParams.put("department",  Functions.getAccountShortName(AppContext.getCurrentUser().getLoginAccount()));
			}
			if((boolean)waterMarkInfo.get("name")){
				mobileWaterMarkParams.put("userName", AppContext.getCurrentUser().getName());
			}
			if((boolean)waterMarkInfo.get("time")){
				mobileWaterMarkParams.put("date", Datetimes.formatDate(new Date()));
			}
			// Attached even when all three flags are false, giving an empty map; when the
			// watermark is hidden or the caller is not mobile, the manager's map is returned
			// without this key.
			waterMarkInfo.put("mobileWaterMarkParams", mobileWaterMarkParams);
		}
		return this.ok(waterMarkInfo);
	}

}
