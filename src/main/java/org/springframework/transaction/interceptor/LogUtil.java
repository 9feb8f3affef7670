/*
 * Asynchronous static logger that writes tagged, timestamped lines to System.out or to log files
 * that roll over at local midnight and when they exceed a size limit. Each log call only queues a
 * closure; the "dbpool-logger" thread started by init drains the queue once a second and runs the
 * closures, which check for rollover and then write. Before init runs nothing drains the queue, so
 * after 1000 queued messages further messages go to System.err.
 */
package org.springframework.transaction.interceptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.function.Consumer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogUtil {

    private static final Log LOG = LogFactory.getLog(LogUtil.class);

    private static boolean isDebugEnabled = false;
    private static PrintStream writer = System.out;
    private static boolean isInit = false;
    /**
     * Next local midnight; a log time at or past it starts a new day's file.
     */
    private static Date nextFileTime;
    /**
     * -1 means today's folder has not been scanned yet; findMaxFileNo then scans for the current
     * number.
     */
    private static int fileNo = -1;
    /**
     * Size limit in bytes for one log file.
     */
    private static long fileSize;
    /**
     * Base path; files are named base.yyyy-MM-dd.N.log, and null keeps output on System.out.
     */
    private static String logFilepath;
    private static String currentLogFilepath;
    /**
     * Capacity is 1000; add throws when the queue is full, which printLog catches, so that message
     * goes to System.err instead.
     */
    private static LinkedBlockingDeque<Consumer<Void>> loggerQueue = new LinkedBlockingDeque<>(1000);

    private static final DateTimeFormatter format =DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale.UK).withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter formatDay =DateTimeFormatter.ofPattern("yyyy-MM-dd").withLocale(Locale.UK).withZone(ZoneId.systemDefault());


    /**
     * On the first call, scans for today's files whose names contain "name.yyyy-MM-dd." and parses
     * N by dropping the 4-character ".log" suffix, keeping the highest N and its size. If that
     * file has reached the limit, or no file with N above 0 exists (the size stays
     * Long.MAX_VALUE), the next number is used, so an empty folder yields 1. Later calls simply
     * add one.
     */
    private static int findMaxFileNo(int maxFileNo) {
        File file = new File(logFilepath);
        String fileFolder = file.getParentFile().getPath();
        final String fileMatcher = file.getName()+"."+formatDay.format(new Date().toInstant())+".";
        final int fileNameSize=fileMatcher.length();
        if (maxFileNo < 0) {
            maxFileNo = 0;
            long fileSize=Long.MAX_VALUE;
            for (File scanFile : new File(fileFolder).listFiles()) {
                if (scanFile.getName().contains(fileMatcher)) {
                    try {
                        int fileNo = Integer.parseInt(scanFile.getName().substring(fileNameSize,scanFile.getName().length()-4));
                        if (maxFileNo < fileNo) {
                            maxFileNo = fileNo;
                            fileSize=scanFile.length();
                        }
                    } catch (Exception ignore) {
                        LOG.error("",ignore);
                    }
                }
            }
            if(fileSize >= LogUtil.fileSize){
                maxFileNo++;
            }
        }else {
            maxFileNo++;
        }
        return maxFileNo;
    }

    /**
     * Computes the next midnight, then opens the numbered file for appending with autoflush; if
     * opening fails, the previous writer is kept.
     */
    private static void generateWriter(){
        Date date=new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        nextFileTime = calendar.getTime();
        fileNo=findMaxFileNo(fileNo);
        currentLogFilepath =logFilepath+"."+formatDay.format(new Date().toInstant())+"."+fileNo+".log";
        try {
            writer = new PrintStream(new FileOutputStream(currentLogFilepath,true),true);
        } catch (FileNotFoundException e) {
            LOG.error("",e);
        }
    }

    /**
     * Synchronized and idempotent, so only the first call's settings apply and only one consumer
     * thread is started.
     */
    public synchronized static void init(boolean isDebugEnabled,String logFilepath,long fileSize){
        if(isInit){
            return;
        }
        LogUtil.isDebugEnabled =isDebugEnabled;
        LogUtil.logFilepath=logFilepath;
        if (LogUtil.logFilepath != null) {
            LogUtil.fileSize =fileSize;
            generateWriter();
        }
        // Drains every queued record, then sleeps one second; an exception from a record skips
        // that sleep and the loop starts again.
        new Thread(() -> {
            while (true) {
                try {
                    Consumer printDBRecord;
                    while ((printDBRecord = loggerQueue.poll()) != null) {
                        printDBRecord.accept(null);
                    }
                    Thread.sleep(1000L);
                } catch (Exception ignore) {
                    LOG.error("", ignore);
                }
            }
        }, "dbpool-logger").start();
        isInit=true;
    }

    public static boolean isDebugEnabled(){
        return isDebugEnabled;
    }

    private static String getCurrentSystemTime(){
        return format.format(new Date().toInstant());
    }

    /**
     * Runs on the consumer thread. On a new day the number is reset to 0, so generateWriter moves
     * to file 1; the size check applies only when the day has not changed.
     */
    private static void checkAndGenerateLog(long logTime){
        boolean needGenerateNewLog =false;
        if(logTime >= nextFileTime.getTime()){
            fileNo=0;
            needGenerateNewLog =true;
        }
        if(!needGenerateNewLog && (new File(currentLogFilepath)).length()> fileSize){
            needGenerateNewLog =true;
        }
        if(needGenerateNewLog){
            PrintStream oldWriter = writer;
            generateWriter();
            // The old stream is closed only if a new one was opened.
            if (writer != oldWriter) {
                oldWriter.close();
            }
        }
    }

    public static void debug(String aMsg){
        if(isDebugEnabled) {
            debug(aMsg, null);
        }
    }

    /**
     * The rollover check uses the time of the log call, while the printed timestamp is taken when
     * the consumer writes, which can be up to about a second later.
     */
    private static  void printLog(long logTime,String tag,String aMsg,Throwable e){
        try {
            loggerQueue.add(unused -> {
                if (logFilepath != null) {
                    checkAndGenerateLog(logTime);
                }
                writer.println(getCurrentSystemTime() + tag + aMsg);
                if (e != null) {
                    e.printStackTrace(writer);
                }
            });
        }
        catch (Exception ignore){
            System.err.println(getCurrentSystemTime() + tag + aMsg);
            System.err.println(ignore);
        }
    }

    public static void debug(String aMsg,Throwable e){
        long logTime=System.currentTimeMillis();
        if(isDebugEnabled) {
            printLog(logTime, " [DEBUG] ", aMsg, e);
        }
    }

    public static void warn(String aMsg){
        long logTime=System.currentTimeMillis();
        printLog(logTime, " [WARN] ", aMsg, null);
    }

    public static void warn(String aMsg,Throwable e){
        long logTime=System.currentTimeMillis();
        printLog(logTime, " [WARN] ", aMsg, e);
    }

    public static void info(String aMsg){
        long logTime=System.currentTimeMillis();
        printLog(logTime, " [INFO] ", aMsg, null);
    }

    public static void info(String aMsg,Throwable e){
        long logTime=System.currentTimeMillis();
        printLog(logTime, " [INFO] ", aMsg, e);
    }

    public static void error(String aMsg){
        long logTime=System.currentTimeMillis();
        printLog(logTime, " [ERROR] ", aMsg, null);
    }

    public static void error(String aMsg,Throwable e){
        long logTime=System.currentTimeMillis();
        printLog(logTime, " [ERROR] ", aMsg, e);
    }

    /**
     * writer is static, so this closes the stream that every LogUtil caller writes to.
     */
    private static void close(){
        if(writer!= null){
            try {
                writer.close();
            }catch (Exception ignore){

            }
        }
    }

    @Override
    public void finalize() {
        close();
    }
}
