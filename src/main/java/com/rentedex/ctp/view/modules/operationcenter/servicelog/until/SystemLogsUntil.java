/*
 * Finds, counts, zips and deletes log files under the application folder's logs directory.
 * Date-range methods expand a start and end day into one yyyy-MM-dd subdirectory name per day
 * through getDutyDays, list each one, and pick files whose names start with the given type, or
 * with fixed prefixes when type is "all". Path-list methods keep only existing .log files that
 * isInLogFolder places inside the logs directory. Both packLog methods write the same
 * RentedexLogPack.zip.
 */
package com.rentedex.ctp.view.modules.operationcenter.servicelog.until;

import com.rentedex.ctp.common.file.model.CtpAbstractFile;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import java.util.stream.Collectors;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SystemLogsUntil {

    /**
     * 日志对象
     */
    private static Log log = LogFactory.getLog(SystemLogsUntil.class);

    private static SystemLogsUntil instance = null;

    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static SystemLogsUntil getInstance() {
        if (instance == null) {
            instance = new SystemLogsUntil();
            return instance;
        } else {
            return instance;
        }
    }

    private SystemLogsUntil() {
    }

    /**
     * 用于检索系统日志文件，并对文件总个数进行统计
     * 
     * @param type
     *            日志筛选条件：all,root,ctp,capabiltiy,ajax
     * @param startDate
     *            日志筛选开始日期
     * @param endTime
     *            日志筛选结束日期
     * @return 符合筛选条件日志文件数
     */
    public int selectLogs(String type, String startDate, String endTime) {
        String rentedexLogPath = SystemEnvironment.getApplicationFolder() + "/logs/";
        List<File> needPackFiles = new ArrayList<File>();
        boolean logbollean = "all".equals(type) ? true : false;

        // Null when either bound is null or fails to parse, which makes the count 0.
        List<String> dataList = getDutyDays(startDate, endTime);
        if (dataList == null) {
            return 0;
        }
        for (int i = 0; i < dataList.size(); i++) {
            // listFiles gives null when no subdirectory exists for that day, so such days add
            // nothing.
            File[] files = new File(rentedexLogPath + dataList.get(i)).listFiles();
            if (files != null) {
                for (File oaLog : files) {
                    if (!logbollean) {
                        if (oaLog.getName().startsWith(type)) {
                            needPackFiles.add(oaLog);
                        }
                    } else {
                        // In "all" mode only names starting with ctp or capability count, so files
                        // of other categories such as root or ajax are left out.
                        if (oaLog.getName().startsWith("ctp") || oaLog.getName().startsWith("capability"))
                            needPackFiles.add(oaLog);
                    }

                }
            }

        }
        return needPackFiles.size();
    }

    /**
     * 日志打包操作
     *
     * @param filenames
     *            需要做成压缩包的日志
     * @return 返回打成压缩包的file对象
     */
    public File packLog(List<String> filenames) {
        // This fixed path is returned on every exit, including early ones where nothing was
        // zipped, so the File may be missing or hold an earlier archive.
        File rentedexLogPack = new File(SystemEnvironment.getApplicationFolder() + "/logs/RentedexLogPack.zip");

        if (filenames == null || filenames.isEmpty())
            return rentedexLogPack;

        List<File> needPackFiles = new ArrayList<File>();
        for (String filename : filenames) {
            File logfile = new File(filename);
            // Canonical resolution in isInLogFolder keeps names that climb out with .. or through
            // links from being packed, even when they end in .log.
            if (logfile != null && logfile.exists() && logfile.getName().endsWith(".log") && isInLogFolder(logfile)) {
                needPackFiles.add(logfile);
            }
        }

        // When no name survives the filter, an earlier archive at the same path is kept untouched.
        if (needPackFiles.isEmpty())
            return rentedexLogPack;

        try {
            if (rentedexLogPack.exists()) {
                rentedexLogPack.delete();
            }

            // Each File is wrapped in a CtpLocalFile and cast so the stream collects into a list
            // of CtpAbstractFile, the element type ZipUtil takes.
            ZipUtil.zip(needPackFiles.stream().map(lf -> (CtpAbstractFile) new CtpLocalFile(lf)).collect(Collectors.toList()), new CtpLocalFile(rentedexLogPack));
        } catch (FileNotFoundException e) {
            log.error("", e);

        } catch (IOException e) {
            log.error("", e);

        }
        return rentedexLogPack;
    }

    /**
     * 下载日志打包操作
     * 
     * @param type
     *            日志筛选条件：all,root,ctp,capabiltiy,ajax
     * @param startDate
     *            日志筛选开始日期
     * @param endTime
     *            日志筛选结束日期
     * @return 返回打成压缩包的file对象
     */
    public File packLog(String type, String startDate, String endTime) {
        String rentedexLogPath = SystemEnvironment.getApplicationFolder() + "/logs/";
        File rentedexLogPack = new File(rentedexLogPath + "RentedexLogPack.zip");
        List<File> needPackFiles = new ArrayList<File>();

        String curDate = Datetimes.formatDate(new Date());

        List<String> dataList = new ArrayList<String>();
        // startDate must be non-null here; when it equals Datetimes.formatDate for now, endTime is
        // ignored and the literal "curDate" entry stands for the logs directory itself.
        if (startDate.equals(curDate)) {
            dataList.add("curDate");
        } else {
            dataList = getDutyDays(startDate, endTime);
        }
        // Unlike the path-list packLog, a null endTime or an unparseable range returns null rather
        // than the archive path.
        if (dataList == null) {
            return null;
        }

        boolean logbollean = "all".equals(type) ? true : false;
        int dayNums = dataList.size();
        for (int i = 0; i < dayNums; i++) {
            // The "curDate" marker maps to the logs directory itself; any other entry names a day
            // subdirectory.
            File[] files = new File("curDate".equals(dataList.get(i)) ? rentedexLogPath : rentedexLogPath + dataList.get(i)).listFiles();
            if (files != null) {
                for (File oaLog : files) {
                    if (!logbollean) {
                        if (oaLog.getName().startsWith(type)) {
                            needPackFiles.add(oaLog);
                        }
                    } else {
                        // Here "all" also takes any name containing "log", a wider match than
                        // selectLogs and the date-range delLos use.
                        if (oaLog.getName().startsWith("ctp") || oaLog.getName().startsWith("capability") || oaLog.getName().indexOf("log") > -1)
                            needPackFiles.add(oaLog);
                    }

                }
            }

        }
        // No empty check precedes zipping, so an earlier archive is deleted and ZipUtil is called
        // even when no file matched.
        try {
            if (rentedexLogPack.exists()) {
                rentedexLogPack.delete();
            }

            ZipUtil.zip(needPackFiles.stream().map(lf -> (CtpAbstractFile) new CtpLocalFile(lf)).collect(Collectors.toList()), new CtpLocalFile(rentedexLogPack));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rentedexLogPack;
    }

    /**
     * 获取两时间之间的日期数组
     * 
     * @param strStartDate
     * @param strEndDate
     * @return
     */
    public List<String> getDutyDays(String strStartDate, String strEndDate)

    {
        // A new formatter per call is needed because SimpleDateFormat keeps mutable state and is
        // not safe to share across threads.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = null;
        Date endDate = null;
        if (strStartDate == null || strEndDate == null) {
            return null;
        } else {
            List<String> resultlist = new ArrayList<String>();
            try {
                startDate = df.parse(strStartDate);
                endDate = df.parse(strEndDate);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // Both ends are included: equal bounds give one entry, a three-day span three, and a
            // start after the end an empty list rather than null.
            while (startDate.compareTo(endDate) <= 0) {
                resultlist.add(df.format(startDate));
                // Date normalizes an out-of-range day, so day 31 plus one becomes day 1 of the
                // next month.
                startDate.setDate(startDate.getDate() + 1);
            }
            return resultlist;
        }

    }

    /**
     * 删除日志
     *
     * @param filenames
     *            需要删除的日志
     * @return 返回删除的日志数量
     */
    public int delLos(List<String> filenames) {
        int result = 0;
        if (filenames == null || filenames.isEmpty())
            return result;

        for (String filename : filenames) {
            File logfile = new File(filename);
            // isFile keeps directories from being removed, and the count rises only when delete
            // reports success.
            if (logfile != null && logfile.exists() && logfile.isFile() && logfile.getName().endsWith(".log") && isInLogFolder(logfile)) {
                boolean temp = logfile.delete();
                if (temp) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * 判断文件是否位于系统日志目录下
     */
    private boolean isInLogFolder(File file) {
        try {
            // Canonical paths resolve .. segments and links, so the comparison is made on the real
            // locations.
            String base = new File(SystemEnvironment.getApplicationFolder() + "/logs/").getCanonicalPath();
            String path = file.getCanonicalPath();
            // The added separator rejects a sibling such as logs-old, whose path text also starts
            // with the logs path, and the logs directory itself.
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            log.error("", e);
            return false;
        }
    }

    /**
     * 删除日志
     */
    public int delLos(String type, String startDate, String endTime) {
        String rentedexLogPath = SystemEnvironment.getApplicationFolder() + "/logs/";
        int result = 0;

        String curDate = Datetimes.formatDate(new Date());
        List<String> dataList = new ArrayList<String>();
        // When startDate is today nothing is deleted and 0 is returned, so this method never
        // reaches files directly in the logs directory.
        if (startDate.equals(curDate)) {
            dataList = null;
        } else {
            dataList = getDutyDays(startDate, endTime);
        }
        if (dataList == null) {
            return 0;
        }

        boolean logbollean = "all".equals(type) ? true : false;
        int dayNums = dataList.size();
        for (int i = 0; i < dayNums; i++) {
            File[] files = new File(rentedexLogPath + dataList.get(i)).listFiles();
            if (files != null) {
                for (File oaLog : files) {
                    if (!logbollean) {
                        if (oaLog.getName().startsWith(type)) {
                            oaLog.delete();
                            result++;
                        }
                    } else {
                        if (oaLog.getName().startsWith("ctp") || oaLog.getName().startsWith("capability")) {
                            oaLog.delete();
                            result++;
                        }
                    }

                }
            }

        }

        return result;
    }

}
