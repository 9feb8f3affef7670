/*
 * Builds a zip of diagnostic logs for a date string and returns the archive's file name. The
 * application's folder for that date, or the whole logs folder when that folder is absent, is
 * zipped into a temporary archive. That archive is packed with recent catalina files from the
 * container's logs folder into RentedexLogPack_<date>.zip. Failures are logged, the temporary
 * archive is deleted, and the error is rethrown as IllegalStateException.
 */
package com.rentedex.ctp.monitor.manager;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.file.model.CtpAbstractFile;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;

public class MaintenceManagerImpl implements MaintenceManager{
    
    private static Log log = CtpLogFactory.getLog(MaintenceManagerImpl.class);
    
    @Override
    public String packLog(String date) {
        String rentedexLogPath = SystemEnvironment.getApplicationFolder() + "/logs/";
        // Resolves to the logs folder three directories above the application's logs folder.
        String tomcatLogPath = rentedexLogPath + "../../../logs/";
        CtpLocalFile tempRentedexLog = new CtpLocalFile(rentedexLogPath+"tempRentedexLog.zip");
        CtpLocalFile rentedexLogPack = new CtpLocalFile(rentedexLogPath+"RentedexLogPack_"+date+".zip");
        try {
            // Both paths built from date must stay inside the logs folder. A value such as "../x"
            // canonicalizes outside it and is rejected before anything is deleted or written.
            if(!isInside(rentedexLogPath, rentedexLogPath+"RentedexLogPack_"+date+".zip")
                    || !isInside(rentedexLogPath, rentedexLogPath+date)){
                throw new IOException("Invalid log date: " + date);
            }
            // An earlier pack for the same date is removed so it is rebuilt from current files.
            if(rentedexLogPack.exists()){
                rentedexLogPack.delete();
            }
            //打包OA日志
            CtpLocalFile rentedexLogDirectory = new CtpLocalFile(rentedexLogPath+date);
            if(rentedexLogDirectory.exists()){
                ZipUtil.zip(rentedexLogDirectory, tempRentedexLog, true);
            }else{
                ZipUtil.zip(new CtpLocalFile(rentedexLogPath).listFiles(), tempRentedexLog);
            }
            
            List<CtpAbstractFile> needPackFiles = new ArrayList<CtpAbstractFile>();
            CtpLocalFile[] files = new CtpLocalFile(tomcatLogPath).listFiles();
            // Newest first, so the cap below keeps the most recent catalina files.
            Arrays.sort(files,lastModified);
            int i=0;
            for(CtpLocalFile tomcatLog : files){
                //打包Tomcat日志
                if (tomcatLog.getName().startsWith("catalina") && tomcatLog.lastModified() > Datetimes.parse(date).getTime()) {
                    needPackFiles.add(tomcatLog);
                    // Post-increment allows four files: after the 1st, 2nd and 3rd additions i
                    // becomes 1, 2 and 3 without a break, and the 4th addition sees 3>2 and stops.
                    if(i++>2){
                        break;
                    }
                }
            }
            
            // The temporary application archive goes in last, nested inside the final pack.
            needPackFiles.add(tempRentedexLog);
            ZipUtil.zip((Collection) needPackFiles, (CtpAbstractFile) rentedexLogPack);
            tempRentedexLog.delete();
        }catch (FileNotFoundException e) {
            log.error(e.getLocalizedMessage(), e);
            tempRentedexLog.delete();
            throw new IllegalStateException(e.getLocalizedMessage(), e);
        }catch (IOException e) {
            log.error(e.getLocalizedMessage(), e);
            tempRentedexLog.delete();
            throw new IllegalStateException(e.getLocalizedMessage(), e);
        }
        
        // The name is returned only when packing succeeded.
        return rentedexLogPack.getName();
    }
    
    /**
     * Canonical paths resolve ".." and links before comparing. Appending the separator stops a
     * sibling such as "/app/logs2" from matching the base "/app/logs".
     */
    private static boolean isInside(String base, String path) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.equals(basePath) || target.startsWith(basePath + File.separator);
    }
    
    // Orders files newest first
    private static final Comparator<CtpLocalFile> lastModified = new Comparator<CtpLocalFile>() {
        @Override
        public int compare(CtpLocalFile o1, CtpLocalFile o2) {
            // Returns 1 when o1 is older, so newer files sort ahead; equal timestamps return 0.
            return o1.lastModified() == o2.lastModified() ? 0 : (o1.lastModified() < o2.lastModified() ? 1 : -1); 
        }
    };
}
