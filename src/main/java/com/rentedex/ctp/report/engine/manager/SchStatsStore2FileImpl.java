/*
 * Persists scheduled report statistics to disk as one serialized record per schedule log and reads
 * them back through two in-memory caches. store wraps the rows and the total in a versioned
 * ReportDataCap4 and writes it to a file named by the log id, inside the folder the partition
 * manager picks for the log's start date. getStatsData and getCrossStatsData read that file's
 * result data and share one cache keyed by log id, so whichever of them fills an entry decides
 * what object the other gets back for that id. getStatsTotalData reads the total through
 * getReportDataCap4 and keeps it in a second cache.
 */
package com.rentedex.ctp.report.engine.manager;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.PartitionManager;
import com.rentedex.ctp.report.engine.po.ScheduleStatsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;

public class SchStatsStore2FileImpl implements SchStatsStoreManager {
	//数据版本号
	public static final String VERSION_CAP4 = "CAP4_2107_12_30";
	/**
	 * Injected through the setter; every store and read path dereferences it, so it must be set
	 * before any call.
	 */
	private PartitionManager partitionManager;
	
	public void setPartitionManager(PartitionManager partitionManager) {
        this.partitionManager = partitionManager;
    }
	
	@Override
	public void store(Object datas, Object totalData, ScheduleStatsLog scheduleStatsLog) throws Exception {
		ReportDataCap4 reportData = new ReportDataCap4();
		reportData.setVersion(VERSION_CAP4);
		reportData.setResultData(datas);
		reportData.setTotalData(totalData);
		
		// Both the write path and the read paths pass true with the log's start date, so a read
		// resolves the same folder the write used.
		String folder = partitionManager.getFolder(scheduleStatsLog.getStartDate(), true);
		ObjectOutputStream output = null;
		FileOutputStream fileOut = null;
		try {
			// Each log id maps to one file, so storing again for the same id overwrites the
			// earlier record.
			File file = new File(folder, String.valueOf(scheduleStatsLog.getId()));
			fileOut = new FileOutputStream(file);
			output = new ObjectOutputStream(fileOut);
			// The log is marked successful only once writeObject returns; a failed open or write
			// throws out through the finally block and leaves the flag unchanged.
			output.writeObject(reportData);
			//设置成功
			scheduleStatsLog.setSuccess(true);
		} finally {
			// Closing the object stream first flushes its buffer into the file stream; closing
			// fileOut as well covers the case where the ObjectOutputStream constructor threw and
			// output is still null.
			IOUtils.closeQuietly(output);
			IOUtils.closeQuietly(fileOut);
		}
	}
	
	@Override
	public List<Map<String,Object>> getStatsData(ScheduleStatsLog scheduleStatsLog) throws Exception {
		// A hit returns the cached result without touching the disk; getCrossStatsData puts into
		// the same cache under the same id.
		Object data = schLogDataCache.getIfPresent(scheduleStatsLog.getId());
		if(data != null)
			return (List<Map<String, Object>>) data;
		
		String folder = partitionManager.getFolder(scheduleStatsLog.getStartDate(), true);
		ObjectInputStream in = null;
		FileInputStream fileIn = null;
		try {
			File file = new File(folder, String.valueOf(scheduleStatsLog.getId()));
			fileIn = new FileInputStream(file);
			in = new ObjectInputStream(fileIn);
			ReportDataCap4 reportData =  (ReportDataCap4) in.readObject();
			// A record with any other version string yields null and is not cached, so each later
			// call reads the file again.
			if(!VERSION_CAP4.equals(reportData.getVersion())){
				//其他版本的数据不支持
				return null;
			} else {
				schLogDataCache.put(scheduleStatsLog.getId(), reportData.getResultData());
				return (List<Map<String, Object>>) reportData.getResultData();
			}
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(fileIn);
		}
	}
	
	@Override
	public Object[] getCrossStatsData(ScheduleStatsLog scheduleStatsLog) throws Exception {
		Object data = schLogDataCache.getIfPresent(scheduleStatsLog.getId());
		if(data != null)
			return (Object[]) data;
		String folder = partitionManager.getFolder(scheduleStatsLog.getStartDate(), true);
		ObjectInputStream in = null;
		FileInputStream fileIn = null;
		try {
			File file = new File(folder, String.valueOf(scheduleStatsLog.getId()));
			fileIn = new FileInputStream(file);
			in = new ObjectInputStream(fileIn);
			ReportDataCap4 reportData =  (ReportDataCap4) in.readObject();
			if(!VERSION_CAP4.equals(reportData.getVersion())){
				//其他版本的数据不支持
				return null;
			} else {
				schLogDataCache.put(scheduleStatsLog.getId(), reportData.getResultData());
				// The same stored result is cast to Object[] here; if the record held a list the
				// cast throws ClassCastException.
				return (Object[]) reportData.getResultData();
			}
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(fileIn);
		}
	}
	
	@Nullable
	private ReportDataCap4 getReportDataCap4(ScheduleStatsLog scheduleStatsLog) throws Exception {
		String folder = partitionManager.getFolder(scheduleStatsLog.getStartDate(), true);
		ObjectInputStream in = null;
		FileInputStream fileIn = null;
		try {
			File file = new File(folder, String.valueOf(scheduleStatsLog.getId()));
			fileIn = new FileInputStream(file);
			in = new ObjectInputStream(fileIn);
			// No version check is made; the caller gets whatever record the file holds, and a
			// missing file throws.
			return (ReportDataCap4) in.readObject();
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(fileIn);
		}
	}
	
	/**
	 * Static, so all instances share it; an entry is dropped after five minutes without access,
	 * and at most 500 entries are kept.
	 */
	private static LoadingCache<Long, Object> schLogDataCache =  CacheBuilder.newBuilder()
			.concurrencyLevel(50)
			.expireAfterAccess(5,TimeUnit.MINUTES)
			.initialCapacity(50)
			.maximumSize(500)
			.build(new CacheLoader<Long, Object>(){
				@Override
				public Object load(Long key) throws Exception{
					return null;
				}
			});
	
	private static LoadingCache<Long, Optional<Map<String,Object>>> schTotalDataCache =  CacheBuilder.newBuilder()
			.concurrencyLevel(50)
			.expireAfterAccess(5,TimeUnit.MINUTES)
			.initialCapacity(50)
			.maximumSize(500)
			.build(new CacheLoader<Long, Optional<Map<String,Object>>>(){
				@Override
				public Optional<Map<String,Object>> load(Long key) throws Exception{
					return Optional.absent();
				}
			});
	
	@Override
	public Optional<Map<String,Object>> getStatsTotalData(ScheduleStatsLog scheduleStatsLog) throws Exception{
		Optional<Map<String,Object>> optional = Optional.absent();
		try {
			// getIfPresent returns null on a miss, which falls through to the file read; any
			// exception from the lookup is rethrown as BusinessException.
			optional = schTotalDataCache.getIfPresent(scheduleStatsLog.getId());
		} catch (Exception e) {
			throw new BusinessException(e);
		}
		if(optional!=null) return optional;
		
		// This empty map is the total used when no total data is read.
		Map<String,Object> totalData = Maps.newHashMap();
		ReportDataCap4 dataCap4 = getReportDataCap4(scheduleStatsLog);
		// If the record or its total is null, the empty map stays, so the result is always
		// present; for example, a record with a null total yields Optional.of({}) and that is
		// cached under the log id.
		if(dataCap4!=null && dataCap4.getTotalData()!=null) totalData = (Map<String,Object>) dataCap4.getTotalData();
		optional = Optional.of(totalData);
		
		schTotalDataCache.put(scheduleStatsLog.getId(), optional);
		return optional;
	}
	
	/**
	 * Serialized form of one stored run: a version tag, the result data and the total; the fixed
	 * serialVersionUID lets files written earlier deserialize as long as the fields stay
	 * compatible.
	 */
	private static class ReportDataCap4 implements Serializable {
		private static final long serialVersionUID = -1386273812381763336L;
		
		private String version;//版本号
		private Object resultData; //结果集数据
		private Object totalData; //合计数据
		
		public String getVersion() {
			return version;
		}
		public void setVersion(String version) {
			this.version = version;
		}
		public Object getResultData() {
			return resultData;
		}
		public void setResultData(Object resultData) {
			this.resultData = resultData;
		}
		public Object getTotalData() {
			return totalData;
		}
		public void setTotalData(Object totalData) {
			this.totalData = totalData;
		}
		
	}

}
