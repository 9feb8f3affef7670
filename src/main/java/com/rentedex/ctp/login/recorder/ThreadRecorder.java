/*
 * Per-thread profiler that records SQL executions and named steps and, when a traced span runs
 * longer than a threshold, writes them to a text file under the logs folder. start puts a Holder
 * in a ThreadLocal. mark, unmark and close time the newest SQL entry, while log and stopLog push
 * and pop nested step entries. stop checks the elapsed time, writes the report and removes the
 * Holder, and every recording call does nothing on a thread without a Holder. A separate
 * ThreadLocal holds a single-step label, and reflection helpers locate the logs folder on the
 * first write.
 */
package com.rentedex.ctp.login.recorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.Objects;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class ThreadRecorder {
    /**
     * SimpleDateFormat keeps mutable state, so these shared instances are only used through
     * format, which locks on them. SDF is for report text; SDF2 gives a file-name stamp without
     * spaces or colons.
     */
    static SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static SimpleDateFormat SDF2 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    static ThreadLocal<Holder> local = new ThreadLocal<>();
    
    static ThreadLocal<String> single = new ThreadLocal<>();
    
    /**
     * Threshold in ms shared by all threads. Each start overwrites it, so the latest start call
     * decides canLog for every Holder still active.
     */
    private static long time ;
    /**
     * Report directory, resolved once by getFolder and then reused for every write.
     */
    private static String FOLDER = null;

    /**
     * Replaces any Holder already on this thread, so an unfinished earlier trace is dropped
     * without being written.
     */
    public static void start(long time, String userName, String remoteIp) {
        local.set(new Holder(userName, remoteIp));
        ThreadRecorder.time = time;
    }

    public static void start(long time, String userName) {
        local.set(new Holder(userName));
        ThreadRecorder.time = time;
    }
    
    /**
     * The single-step label lives in its own ThreadLocal, independent of the Holder, so it works
     * with or without start.
     */
    public static void startSingleTrace(String step){
    	single.remove();
    	single.set(step);
    }
    
    public static String getSingleStep(){
    	return ThreadRecorder.single.get();
    }

    public static void stopSingleTrace(){
    	ThreadRecorder.single.remove();
    }
    public static boolean isSingleTrace(){
    	return ThreadRecorder.single.get() != null;
    }

    public static void log(String step) {
        Holder holder = local.get();
        if (holder == null) {
            return;
        }
        holder.addLog(step);
    }
    /**
     * Resolves a class by name through loadClass, with this class as the fallback caller; returns
     * null when no loader finds it.
     */
    public static Class<?> classForName(String name){
    	return loadClass(name, ThreadRecorder.class);
    }
    public static void stopLog(){
    	Holder holder = local.get();
    	if(holder == null){
    		return;
    	}
    	holder.stopLog();
    }
    public static void stopLog(String options){
    	Holder holder = local.get();
    	if(holder == null){
    		return;
    	}
    	holder.stopLog(options);
    }
    
    
    
    
    
    /**
     * Either lookup error from the context loader is ignored so the fallbacks still run; a null
     * context loader goes straight to them.
     */
    public static Class<?> loadClass(String className, Class<?> callingClass) {
         try {
             ClassLoader cl = Thread.currentThread().getContextClassLoader();
             if (cl != null) {
                 return cl.loadClass(className);
             }
         } catch (ClassNotFoundException e) {
         } catch (NoClassDefFoundError e) {
         }
         return loadClass2(className, callingClass);
     }

     /**
      * Tries Class.forName, then this class's loader, then callingClass's loader. If this class
      * has no loader, null is returned without trying callingClass.
      */
     private static Class<?> loadClass2(String className, Class<?> callingClass) {
         try {
             return Class.forName(className);
         } catch (ClassNotFoundException | NoClassDefFoundError e) {
             try {
                 if (ThreadRecorder.class.getClassLoader() == null) {
                     return null;
                 }
                 return ThreadRecorder.class.getClassLoader().loadClass(className);
             } catch (ClassNotFoundException | NoClassDefFoundError e2) {
                 if (callingClass != null && callingClass.getClassLoader() != null) {
                     try {
                         return callingClass.getClassLoader().loadClass(className);
                     } catch (ClassNotFoundException e3) {
                     }
                 }
             }
         }
         return null;
     }
     
     
     /**
      * Searches for a public method with the exact parameter types. Public interfaces come first,
      * recursively, then the class's own declared method, then superclasses, and finally
      * getMethod. Returns null for a null class or when nothing matches.
      */
     public static Method findMethod(Class<?> cls, String name, Class<?> ...params){
    	// 先从接口中查找
 		if (cls == null) return null;
         for (Class<?> cs: cls.getInterfaces()){
         	if(!Modifier.isPublic(cs.getModifiers())) continue;
         	Method m = findMethod(cs, name, params);
         	if(m==null || !Modifier.isPublic(m.getModifiers())) continue;
         	return m;
         }
         
         //本类中查找，再到父类中处理
         try {
				Method m = cls.getDeclaredMethod(name, params);
				if(m!=null && Modifier.isPublic(m.getModifiers())) return m;
			}
			catch (Exception e) {
			}
         // The superclass chain ends when getSuperclass returns null, which the null check at the
         // top turns into a null result.
         Method m = findMethod(cls.getSuperclass(), name, params);
         if(m == null){
             try {
     			m = cls.getMethod(name, params);
     		} catch (Exception e) {
     		}
         }
         return m;
     }
     /**
      * Calls a no-argument static method, since invoke gets a null receiver. Returns null when the
      * method isn't found and an empty string on any Throwable.
      */
     public static Object invokeStaticMethod(final Class<?> cls, String methodName){
    	 try {
 			final Method method = findMethod(cls, methodName);  
 			if(method == null) return null;
 			return  method.invoke(null);
 		} catch (Throwable e) {
 			return "";
 		} 
     }

    /**
     * Writes the report only if more than the threshold has passed since start; either way the
     * Holder is removed, so the next start begins clean. The report holds a header, totals,
     * one-line SQL and step summaries, then the full detail of each.
     */
    public static void stop() {
        Holder holder = local.get();
        if (holder == null) {
            return;
        }
        if (holder.canLog()) {
            long now = System.currentTimeMillis();
            Long cost = holder.getCost();
            // The name joins user, cost in ms, thread name and the SDF2 stop time, e.g.
            // SQL_u1_1500_pool-1-thread-2_<stamp>.txt. Cost is read again here, so it can be a few
            // ms above the value canLog compared.
            String fileName = "SQL_"+holder.userName + "_" + cost + "_" + holder.threadName() + "_" + format(SDF2, now) + ".txt";
            writeToFile(fileName, "-->All Used more than " + time + "ms, UserName:[" + holder.userName + "], RemoteIP:[" + holder.remoteIp  + "], START Monitor AT: " + format(SDF, holder.startTime) +"\n");
            // Counts and sums each SQL entry's all time. For example, entries of 30, 50 and 20 ms
            // give count 3 and sum 100, printed beside the total cost.
            LongSummaryStatistics statistics = holder.getTracks().stream().collect(Collectors.summarizingLong(t -> t.all));
            long count = statistics.getCount();
            long sum = statistics.getSum();
            writeToFile(fileName, "-> All Used-[" + cost + "] ms, All Sql execute Used-[" + sum + "]ms, Counts: " + count +"\n");
            writeToFile(fileName, "===== All execute sql ================================================\n");
            holder.getTracks().stream().forEach(trackInfo -> writeToFile(fileName, "--> Used-[" + trackInfo.all + "," + trackInfo.used1 + "," + trackInfo.used2 + "] (ms) :[" + trackInfo.getSql() + "]\n"));
            writeToFile(fileName, "===== All execute step ================================================\n");
            holder.getLogs().stream().forEach(trackInfo -> writeToFile(fileName, "--> Used-[" + trackInfo.all + "] (ms) step:[" + trackInfo.threadName + "]\n"));

            writeToFile(fileName, "===== All execute sql detail ================================================\n");
            
            holder.getTracks().forEach(trackInfo -> logSql(fileName, trackInfo));
            writeToFile(fileName, "===== All execute step detail ================================================\n");

            holder.getLogs().forEach(trackInfo -> logStep(fileName, trackInfo));
        }
        local.remove();
        
    }

    /**
     * Locks on the formatter itself, because concurrent format calls on one SimpleDateFormat can
     * corrupt its output.
     */
    private static String format(SimpleDateFormat sdf, long millis) {
        synchronized (sdf) {
            return sdf.format(new Date(millis));
        }
    }

    private static void logStep(String fileName, TrackInfo trackInfo) {
        StringBuffer buffer = new StringBuffer();
        // For step entries threadName holds the step text, and all stays 0 until stopLog sets it.
        buffer.append("--> Used-[" + trackInfo.all + "] (ms)"+ " timestamp:"+trackInfo.timestamp+ " step:[" + trackInfo.threadName + "]");
        if(trackInfo.options!=null) buffer.append("options:["+trackInfo.options+"]");
        buffer.append("\n");
        writeToFile(fileName, buffer.toString());
    }

    private static void logSql(String fileName, TrackInfo trackInfo) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("--> EXE SQL AT:" + format(SDF, trackInfo.timestamp) + "<-----\n");
        buffer.append("--> SQL:" + trackInfo.getSql() + "\n");
        buffer.append("--> Used-[" + trackInfo.all + "," + trackInfo.used1 + "," + trackInfo.used2 + "] (ms) StackTrace:[" + trackInfo.threadId + "]\n");
        StackTraceElement[] stack = trackInfo.getStack();
        // Skips the first six frames (indices 0 to 5), starting with Thread.getStackTrace and
        // mark. A 10-frame stack prints frames 6 to 9.
        for (int i = 0; i < stack.length; i++) {
            if (i > 5) {
                StackTraceElement s = stack[i];
                buffer.append("--> ");
                buffer.append(s.getClassName());
                buffer.append("#");
                buffer.append(s.getMethodName());
                buffer.append("(");
                buffer.append(s.getLineNumber());
                buffer.append(")\n");
            }
        }
        buffer.append("------------------------------->   END     <----------------------------------------\n");
        writeToFile(fileName, buffer.toString());
    }
    
    private static Object lock = new Object();
    /**
     * Resolves the folder through reflection on SystemEnvironment.getLogsFolder, adds a separator
     * if needed plus thread-recorder, creates the directory and caches the path. The check inside
     * the lock keeps concurrent first writers from resolving it twice.
     */
    private static String getFolder(){
    	if(FOLDER == null){
    		synchronized(lock){
        		if(FOLDER==null){
        			Class<?> aClass = classForName("com.rentedex.ctp.common.SystemEnvironment");
        			String f = (String)invokeStaticMethod(aClass, "getLogsFolder");
        			if(!f.endsWith(File.separator)) f+=File.separator;
        			f+= "thread-recorder" + File.separator ;
        			File file = new File(f);
        			if(!file.exists()){
        				file.mkdirs();
        			}
        			FOLDER = f;
        		}
        	}
    	}
    	return FOLDER;
    }

    /**
     * Reopens the file for every piece of text and seeks to its end, so each call appends.
     * writeBytes keeps only the low byte of each char. IO errors are printed, and the rest of the
     * report still gets written.
     */
    private static void writeToFile(String fileName, String content) {
    	try {
    		String f = getFolder();
            File file = new File(f+fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            try (RandomAccessFile randomFile = new RandomAccessFile(file, "rw")){
                // 文件长度，字节数
                long fileLength = randomFile.length();
                // 将写文件指针移到文件尾。
                randomFile.seek(fileLength);
                randomFile.writeBytes(content);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures the calling thread's name and stack when a SQL starts; used1 and used2 stay at -1
     * until unmark and close.
     */
    public static void mark(String sql) {
        Holder holder = local.get();
        if (holder == null) {
            return;
        }
        Thread thread = Thread.currentThread();
        TrackInfo trackInfo = new TrackInfo(thread.getName(), sql, thread.getStackTrace());
        holder.getTracks().add(trackInfo);
    }
    
    /**
     * Only the most recently added SQL entry is timed, so unmark and close must come after their
     * own mark and before the next one.
     */
    public static void unmark() {
        Holder holder = local.get();
        if (holder == null) return;
        List<TrackInfo> tracks = holder.getTracks();
        if (tracks.size() > 0) {
            tracks.get(tracks.size() - 1).calc1();
        }
    }

    /**
     * Split timing: mark at 1000, unmark at 1030 and close at 1050 give used1 30, used2 20 and all
     * 50.
     */
    public static void close() {
        Holder holder = local.get();
        if (holder == null)  return;
        
        List<TrackInfo> tracks = holder.getTracks();
        if (tracks.size() > 0) {
            tracks.get(tracks.size() - 1).calc2();
        }
    }

    /**
     * Per-thread state: tracks holds SQL entries and logs holds step entries in start order.
     * runnings is the stack of still-open steps, so stopLog closes the innermost one.
     */
    private static class Holder {
        List<TrackInfo> tracks;
        List<TrackInfo> logs; 
        Stack<TrackInfo> runnings;
        long time;
        String userName;
        String remoteIp;
        long startTime;
        String threadName;
        
        Holder(String userName,String remoteIp){
        	this.userName = userName;
            this.remoteIp = remoteIp;
            tracks = new ArrayList<>();
            logs = new ArrayList<>();
            startTime = System.currentTimeMillis();
            threadName = Thread.currentThread().getName();
            this.runnings  = new Stack<TrackInfo>();
        }

        Holder(String userName) {
        	this(userName,null);
        }

        public List<TrackInfo> getTracks() {
            return tracks;
        }
        public List<TrackInfo> getLogs() {
            return logs;
        }
        public void setTracks(List<TrackInfo> tracks) {
            this.tracks = tracks;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        /**
         * True only if strictly more than the shared threshold has elapsed; with a threshold of 1
         * and 1 ms elapsed, nothing is written.
         */
        public boolean canLog() {
            long now = System.currentTimeMillis();
            long cost = now - startTime;
            return cost > ThreadRecorder.time;
        }

        public String threadName(){
            return threadName;
        }

        public Long getCost(){
            return  System.currentTimeMillis() - startTime;
        }
        
        public void addLog(String step){
        	long current = System.currentTimeMillis();
        	TrackInfo t = new TrackInfo(step, current);
        	logs.add(t);
        	runnings.push(t);
        }
        /**
         * Pops the innermost open step; calling it with no open step throws EmptyStackException
         * from Stack.pop.
         */
        public void stopLog(){
        	TrackInfo info = runnings.pop();
        	info.all = System.currentTimeMillis() - info.getTimestamp();
        }
        public void stopLog(String options){
        	TrackInfo info = runnings.pop();
        	info.options = options;
        	info.all = System.currentTimeMillis() - info.getTimestamp();
        }
    }


    /**
     * One entry type serves both record kinds. The three-argument constructor sets isSql, sql,
     * stack and thread id, while the step constructor sets only the timestamp and puts the step
     * text in threadName.
     */
    private static class TrackInfo {
        String sql;
        long threadId;
        long timestamp;
        long used1 = -1L;
        long used2 = -1L;
        long all;
        String threadName;
        StackTraceElement[] stack;
        boolean isSql=false;
        private String options;

        TrackInfo(String step, long current) {
        	this.timestamp = current;
        	this.threadName = step;
		}
        
        TrackInfo(String threadName, String sql, StackTraceElement[] stack) {
            this.threadName = threadName;
            this.sql = sql;
            this.stack = stack;
            this.threadId = Thread.currentThread().getId();
            this.timestamp = System.currentTimeMillis();
            this.isSql = true;
        }

        public String getSql() {
            return sql;
        }

        public void setSql(String sql) {
            this.sql = sql;
        }

        public StackTraceElement[] getStack() {
            return stack;
        }

        public void setStack(StackTraceElement[] stack) {
            this.stack = stack;
        }

        public long getTimestamp() {
            return timestamp;
        }

        /**
         * Equality ignores the timing results and the stack, comparing only thread id, start
         * timestamp and SQL text.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TrackInfo trackInfo = (TrackInfo) o;
            return threadId == trackInfo.threadId &&
                    timestamp == trackInfo.timestamp &&
                    Objects.equals(sql, trackInfo.sql);
        }

        @Override
        public int hashCode() {
            return Objects.hash(sql, threadId, timestamp);
        }

        /**
         * calc1 sets all to used1, so the entry has a total even if close never runs. calc2 later
         * overwrites all and derives used2 from it; if calc1 was skipped, used1 is still -1.
         */
        public void calc1() {
            this.used1 = System.currentTimeMillis() - timestamp;
            all = used1;
        }

        public void calc2() {
            all = System.currentTimeMillis() - timestamp;
            used2 = all - used1;
        }
    }


    /**
     * Demo: six tasks run on two pool threads, each starting with a 1 ms threshold and sleeping 2
     * ms, so stop normally writes one report per task with no SQL or steps.
     */
    public static void main(String[] args) {
        List<Runnable> task = new ArrayList<>();
        task.add(create());
        task.add(create());
        task.add(create());
        task.add(create());
        task.add(create());
        task.add(create());
        ExecutorService executorService = Executors.newFixedThreadPool(2);
        task.stream().forEach(executorService::execute);
        executorService.shutdown();
    }

    private static Runnable create() {
        return () -> {
        	ThreadRecorder.start(1, Thread.currentThread().getName());
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) { 
            }
            ThreadRecorder.stop();
        };
    }
}
