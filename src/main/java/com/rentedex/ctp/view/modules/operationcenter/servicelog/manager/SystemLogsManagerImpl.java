/*
 * A lazily created singleton whose export, delete and count operations delegate to the
 * SystemLogsUntil singleton. logsList scans the application's "logs" folder, including its
 * date-named subfolders and the files at its top level. It keeps the files whose names start with
 * the type and whose date falls in the range, sorts them with InvertedOrder, and returns one page
 * of them as maps. getSystemLogEnumList turns every SystemLogEnum value except root into a
 * type/display map.
 */
package com.rentedex.ctp.view.modules.operationcenter.servicelog.manager;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.view.modules.operationcenter.servicelog.until.SystemLogEnum;
import com.rentedex.ctp.view.modules.operationcenter.servicelog.until.SystemLogsUntil;

import edu.emory.mathcs.backport.java.util.Collections;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SystemLogsManagerImpl implements SystemLogsManager {
	private static final Logger log = Logger.getLogger(SystemLogsManagerImpl.class);
	private static SystemLogsManagerImpl instance=null;
	/**
	 * The constructor is private, so this is the only way to obtain an instance.
	 */
	public static SystemLogsManagerImpl getInstance(){
		if(instance==null){
			instance=new SystemLogsManagerImpl();
		}
		return instance;
	}
	private SystemLogsManagerImpl(){
		
	}

	@Override
	public File exportLogs(String type,String startTime,String endTime) {
		return SystemLogsUntil.getInstance().packLog(type, startTime, endTime);
	}

	@Override
	public FlipInfo logsList(FlipInfo userFlipInfo, Map params) {
		
		// A null or empty type returns the FlipInfo untouched, without setting its data.
		String type = params.get("type") == null ? null : String.valueOf(params.get("type"));
		@SuppressWarnings("unchecked")
		List<String> value = (List<String>)params.get("value");
		if(type == null || "".equals(type)){
			return userFlipInfo;
		}
		List<Map<String, Object>> logsList = new ArrayList<>();
		String seelogPathString = SystemEnvironment.getApplicationFolder() + "/logs";
		File seelogPath = new File(seelogPathString);
		if(seelogPath != null && seelogPath.exists() && seelogPath.isDirectory()){
			List<File> allLogFile = new ArrayList<>(); 
			File[] childs = seelogPath.listFiles();
			int count = 0;
			// The trailing dot makes type "ctp" match "ctp.log" but not "ctpx.log".
			String starts = type + ".";
			long nowtime = System.currentTimeMillis();
			long starttime = 0;
			long endtime = Long.MAX_VALUE;
			//获取当前时间最小值
			try {
				// Formatting and reparsing truncates the time to today's midnight; if parsing
				// fails, the current time in milliseconds is kept.
				nowtime = DateUtil.parse(DateUtil.format((new Date()),"yyyy-MM-dd"),"yyyy-MM-dd").getTime();
			} catch (ParseException e) {
				log.error("",e);
			}
			//获取日志文件时间区间
			if(value != null && value.size() >= 2){
				try {
					starttime = DateUtil.parse(value.get(0),"yyyy-MM-dd").getTime();
				} catch (ParseException e) {
					log.error("",e);
				}
				
				try {
					endtime = DateUtil.parse(value.get(1),"yyyy-MM-dd").getTime();
				} catch (ParseException e) {
					log.error("",e);
				}
			}
			//遍历日志文件
			for (File file : childs) {
				// Both bounds are inclusive, so a folder dated exactly on the end day is kept. A
				// folder name that fails to parse is still scanned.
				if(file.isDirectory() && file.getName().matches("\\d\\d\\d\\d-\\d\\d-\\d\\d")){
					//根据日志文件夹名称过滤日志文件
					try {
						long fileTime = DateUtil.parse(file.getName().trim(),"yyyy-MM-dd").getTime();
						if(fileTime > endtime || fileTime < starttime){
							continue;
						}
					} catch (ParseException e) {
						log.error("",e);
					}
					//遍历日志文件夹下的日志文件
					for (File dayFile : file.listFiles()) {
						//过滤日志文件
						if(dayFile.getName().startsWith(starts)){
							count++;
							allLogFile.add(dayFile);
						}
					}
				}else if(file.isFile()){
					if(nowtime >= starttime && nowtime <= endtime && file.getName().startsWith(starts)){
						count++;
						allLogFile.add(file);
					}
				}
			}
			// Collections here comes from the backport library.
			Collections.sort(allLogFile, new InvertedOrder());
			
			userFlipInfo.setTotal(count);
			int page = userFlipInfo.getPage();
			int size = userFlipInfo.getSize();
			// Pages are 1-based: page 3 with size 10 gives indices 20 to 29. Indices at or past
			// the count are skipped, and a negative start is clamped to 0.
			int start = (page-1) * size;
			if(start < 0){
				start = 0;
			}
			int end = start + size;
			int logTotal = count;
			for (int i = start; i < end; i++) {
				if(i < logTotal){
					Map<String,Object> map = new HashMap<>(6);
					File logf = allLogFile.get(i);
					// Backslashes are doubled, so C:\logs\a.log becomes C:\\logs\\a.log.
					map.put("logstype", addSlash(logf.getAbsolutePath()));
					map.put("name", logf.getName());
					// The date comes from the parent folder's name; files directly under "logs"
					// get today's date.
					String time = logf.getParentFile().getName();
					if("logs".equals(time)){
						time = DateUtil.getDate("yyyy-MM-dd");
					}
					map.put("time", time);
					logsList.add(map);
				}
			}
			
		}
		userFlipInfo.setData(logsList);
		return userFlipInfo;
	}
	
	
	/**
	 * A null input yields "".
	 */
	private static String addSlash(String string) {
		StringBuilder sb = new StringBuilder();
		if(string != null){
			int len = string.length();
			for (int i = 0; i < len; i++) {
				char ch = string.charAt(i);
				sb.append(ch);
				if('\\' == ch){
					sb.append("\\");
				}
			}
		}
		return sb.toString();
	}

	@Override
	public int delLogs(String type,String startTime,String endTime) {
		return SystemLogsUntil.getInstance().delLos(type, startTime, endTime);
	}

	@Override
	public int selectLogs(String type, String startTime, String endTime) {
		return SystemLogsUntil.getInstance().selectLogs(type, startTime, endTime);
	}
	
	@Override
	public List<Map<String,Object>> getSystemLogEnumList(Map<String,String> params) {
		List<Map<String,Object>> wapperMapList = new ArrayList<>();
		for(SystemLogEnum enumItem : SystemLogEnum.values()){
			// root is left out of the list.
			if(!enumItem.equals(SystemLogEnum.root)){
				Map<String,Object> map = new HashMap<>();
				map.put("type",enumItem.getType());
				map.put("display",enumItem.getDisplay());
				wapperMapList.add(map);
			}
		}
		return wapperMapList;
	}





}
