/*
 * Packs the logs for one date into a zip in the application's logs folder and returns the zip's
 * name. The dated log subfolder is zipped first into a temporary archive; if that subfolder is
 * absent, the log folder's entries are used instead. That archive is then zipped together with up
 * to two of the newest catalina files from the logs folder two levels above the application
 * folder. isWithin checks the paths built from the date, and the lastModified comparator orders
 * the tomcat files.
 */
package com.rentedex.ctp.monitor.manager;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: 维修实现类
 * </p>
 */
public class MaintenceManagerImpl implements MaintenceManager {
    private static final Logger log = Logger.getLogger(MaintenceManagerImpl.class);

    @Override
    public String packLog(String date) {
        String rentedexLogPath = SystemEnvironment.getApplicationFolder() + "/logs/";
        String tomcatLogPath = rentedexLogPath + "../../../logs/";
        
        File tempRentedexLog = new File(rentedexLogPath + "tempRentedexLog.zip");
        File rentedexLogPack = new File(rentedexLogPath + "RentedexLogPack_" + date + ".zip");
        try {
            File rentedexLogDirectory = new File(rentedexLogPath + date);
            File rentedexLogFolder = new File(rentedexLogPath);
            // Canonical paths resolve any .. inside date, so a date that leads outside the log
            // folder is rejected before any file is touched; this exception is not caught below.
            if (!isWithin(rentedexLogFolder, rentedexLogPack) || !isWithin(rentedexLogFolder, rentedexLogDirectory)) {
                throw new IllegalArgumentException("Invalid log date: " + date);
            }

            // An earlier pack with the same name is deleted before it is rebuilt.
            if (rentedexLogPack.exists()) {
                rentedexLogPack.delete();
            }
            
            if (rentedexLogDirectory.exists()) {
                ZipUtil.zip(rentedexLogDirectory, tempRentedexLog, true);
            } else {
                ZipUtil.zip(Arrays.asList(new File(rentedexLogPath).listFiles()), tempRentedexLog);
            }

            List<File> needPackFiles = new ArrayList<File>();
            File[] files = new File(tomcatLogPath).listFiles();

            int i = 0;
            // 设置tomcat文件数量
            int tomcatFileCount = 2;
            // Newest-first order makes the loop stop on the latest matching files.
            Arrays.sort(files, lastModified);

            for(File tomcatLog:files){
                // A file qualifies only if its name starts with catalina and it changed after the
                // instant Datetimes.parse returns for date.
                if (tomcatLog.getName().startsWith("catalina")
                    && tomcatLog.lastModified() > Datetimes.parse(date).getTime()) {

                    needPackFiles.add(tomcatLog);
                    // i is incremented before it is compared, so the break comes once
                    // tomcatFileCount files have been added.
                    if(++i>=tomcatFileCount)break;
                }
            }
            // The temporary archive becomes one nested entry of the final zip and is deleted
            // afterwards.
            needPackFiles.add(tempRentedexLog);
            ZipUtil.zip(needPackFiles, rentedexLogPack);
            tempRentedexLog.delete();
        } catch (FileNotFoundException e) {
            // I/O failures are logged and rethrown as unchecked, so the caller gets no name.
            log.error(e.getLocalizedMessage(), e);
            throw new IllegalStateException("Log packing failed", e);
        } catch (IOException e) {
            log.error(e.getLocalizedMessage(), e);
            throw new IllegalStateException("Log packing failed", e);
        }

        // Returned only when packing succeeded, because I/O errors are rethrown. An invalid date
        // throws before this point.
        return rentedexLogPack.getName();
    }

    /**
     * True when file is base itself or lies below it: base /app/logs accepts /app/logs/a.zip but
     * not /app/logs2/a.zip, because the separator is appended before the prefix test.
     */
    private static boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    /**
     * 按修改时间倒序排序
     */
    private static final Comparator<File> lastModified = new Comparator<File>() {
        // Returns 1 when o1 is older, so newer files come first: times 100 and 200 give 1 and put
        // o2 ahead.
        @Override
        public int compare(File o1, File o2) {
            return o1.lastModified() == o2.lastModified() ? 0 : (o1.lastModified() < o2
                    .lastModified() ? 1 : -1);
        }
    };

}
