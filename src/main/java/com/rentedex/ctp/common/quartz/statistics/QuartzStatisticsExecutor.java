/*
 * Records per-job daily run statistics in the quartz_log table. The constructor captures a job id,
 * a run count, an elapsed time and the current date. run then inserts a zero row for that job and
 * date and adds the count and time to the rows matching them. An insert failure is only logged at
 * debug level and does not stop the update from running.
 */
package com.rentedex.ctp.common.quartz.statistics;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.UUIDLong;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * 定时任务统计执行器
 * 
 *
 */
public class QuartzStatisticsExecutor implements Runnable {

    private static final Log quartzLog = CtpLogFactory.getLog("quartz");
    
    private final String jobBeanId;
    private final String date;
    private final long count;
    private final long time;

    public QuartzStatisticsExecutor(String jobBeanId,  long count, long time) {
        this.jobBeanId = jobBeanId;
        this.count = count;
        this.time = time;
        // The date is fixed when the object is built, so a task created before midnight and run
        // after it still credits the earlier day.
        this.date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Override
    public void run() {
    	// Insert must come first because the update only changes existing rows and adds nothing
    	// when no row matches the name and date.
    	this.insert();
    	this.update();
    }
    
    private void insert(){
        try (JDBCAgent jdbcAgent = new JDBCAgent(false, false); ){
            // Count and time start at zero in the SQL itself, so the totals come only from the
            // update.
            String insert = "INSERT INTO quartz_log (ID, f_name, f_date, f_count, f_time) VALUES (?,?,?,0,0)";
            List<Object> params = new ArrayList<Object>(2);
            params.add(UUIDLong.longUUID());
            params.add(this.jobBeanId);
            params.add(this.date);
            jdbcAgent.execute(insert, params);
        }catch (Exception e) {
         	if(quartzLog.isDebugEnabled()){
            	quartzLog.debug("", e);
            }
        }
    }
    
    private void update() {
        try (JDBCAgent jdbcAgent = new JDBCAgent(false, false)){
            // Adds to the stored totals rather than overwriting them; for example, a stored
            // f_count of 3 with count 2 becomes 5.
            String update = "update quartz_log set f_count=f_count+?,f_time=f_time+? where f_name=? and f_date=?";
            List<Object> params = new ArrayList<Object>(2);
            params.add(this.count);
            params.add(this.time);
            params.add(this.jobBeanId);
            params.add(this.date);
            jdbcAgent.execute(update, params);
        } catch (Exception e) {
        	// Update failures are logged at info, a higher level than the debug level used for
        	// insert failures.
        	if(quartzLog.isInfoEnabled()){
        		quartzLog.info("", e);
        	}
        }
    }
    
}
