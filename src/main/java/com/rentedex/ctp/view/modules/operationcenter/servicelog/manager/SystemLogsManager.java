/*
 * Log operations keyed by a type and a date range: export to a file, delete with a count, page
 * through a listing, count matches, and list the available log types.
 */
package com.rentedex.ctp.view.modules.operationcenter.servicelog.manager;

import com.rentedex.ctp.util.FlipInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface SystemLogsManager {

	File exportLogs(String type,String startTime,String endTime);

	int delLogs(String type,String startTime,String endTime);

	FlipInfo logsList(FlipInfo userFlipInfo, Map params);

	int selectLogs(String type, String startTime, String endTime);
	
	List<Map<String,Object>> getSystemLogEnumList(Map<String,String> params);

}
