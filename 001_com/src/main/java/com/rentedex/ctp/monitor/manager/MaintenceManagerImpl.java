/*
 * Builds one zip of logs for a given date in the application's logs folder. packLog zips that
 * date's log directory into a temporary zip, or every entry of the logs folder if no such
 * directory exists. It then adds up to four catalina files from the logs folder three levels
 * higher and packs them with the temporary zip into RentedexLogPack_<date>.zip. On an I/O failure
 * both zips are deleted and the error is rethrown as IllegalStateException.
 */
package com.rentedex.ctp.monitor.manager;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;

public class MaintenceManagerImpl implements MaintenceManager {
	private static Log log = CtpLogFactory.getLog(MaintenceManagerImpl.class);
	
	@Override
	public String packLog(String date) {
		String rentedexLogPath = SystemEnvironment.getApplicationFolder() + "/logs/";
		String tomcatLogPath = rentedexLogPath + "../../../logs/";
		File tempRentedexLog = new File(rentedexLogPath+"tempRentedexLog.zip");
		File rentedexLogPack = new File(rentedexLogPath + "RentedexLogPack_"+date+".zip");
		try {
			//如果存在就删除
			if (rentedexLogPack.exists()) {
				rentedexLogPack.delete();
			}
			File rentedexLogDirectory = new File(rentedexLogPath + date);
			if(rentedexLogDirectory.exists()){//根据日期找日志目录，如果存在直接压缩整个目录
				ZipUtil.zip(rentedexLogDirectory, tempRentedexLog, true);
			}else{//如果不存在则压缩日志目录下的所有文件
				ZipUtil.zip(Arrays.asList(new File(rentedexLogPath).listFiles()), tempRentedexLog);
			}
			
			//找tomcat日志，按修改时间从新到旧排序
			List<File> needPackFiles = new ArrayList<File>();
			File[] files = new File(tomcatLogPath).listFiles();
			// Sorting newest first makes the count limit below keep the most recent catalina
			// files.
			Arrays.sort(files,lastModified);
			int i=0;
			for(File tomcatLog : files){
				// Only files modified after the moment Datetimes.parse gives for date qualify.
				if(tomcatLog.getName().startsWith("catalina") && tomcatLog.lastModified()>Datetimes.parse(date).getTime()){
					needPackFiles.add(tomcatLog);
					// i++ tests the old value: after the first three additions it reads 0, 1 and
					// 2, and after the fourth it reads 3 > 2 and breaks, so at most four files are
					// added.
					if(i++>2){//限制打包的tomcat日志数量
						break;
					}
				}
			}
			
			// The temporary zip goes into the final pack as a nested archive.
			needPackFiles.add(tempRentedexLog);
			ZipUtil.zip(needPackFiles, rentedexLogPack);
			
			// Runs only when zipping succeeded; after an IOException the catch blocks remove the
			// temporary zip.
			tempRentedexLog.delete();
		} catch (FileNotFoundException e) {
			log.error(e.getLocalizedMessage(),e);
			tempRentedexLog.delete();
			rentedexLogPack.delete();
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		} catch (IOException e) {
			log.error(e.getLocalizedMessage(),e);
			tempRentedexLog.delete();
			rentedexLogPack.delete();
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		}
		// The pack name is returned only when packing succeeded.
		return rentedexLogPack.getName();
	}

	private static final Comparator<File> lastModified = new Comparator<File>(){

		@Override
		public int compare(File o1, File o2) {
			// A newer file (larger lastModified) returns -1 and sorts first.
			return o1.lastModified()==o2.lastModified()?0:o1.lastModified()<o2.lastModified()?1:-1;
		}
		
	};
}
