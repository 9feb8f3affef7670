package com.rentedex.ctp.common.quartz;

import java.text.ParseException;
import java.util.TimeZone;

import org.quartz.CronTrigger;

/**
 * 使用SeeyonCronExpression解析cron表达式的CronTrigger
 */
public class RentedexCronTrigger extends CronTrigger {
    private static final long serialVersionUID = -4251339612426260416L;
    
    /**
     * Create a <code>RentedexCronTrigger</code> with the given name and group.
     */
    public RentedexCronTrigger(String jobName, String groupName) {
        super(jobName, groupName);
    }

    /**
     * <p>
     * Create a <code>RentedexCronTrigger</code> with the given name, group,
     * job name, job group and cron expression.
     * </p>
     * 
     * @param name the name for the <code>CronTrigger</code>.
     * @param group the group for the <code>CronTrigger</code>.
     * @param jobName the name of the <code>Job</code> to be executed.
     * @param jobGroup the group containing the Job.
     * @param cronExpression a String representation of the desired cron
     *            expression.
     */
    public RentedexCronTrigger(String name, String group, String jobName, String jobGroup, String cronExpression)
            throws ParseException {
        super(name, group, jobName, jobGroup);
        // The expression is parsed with the time zone the trigger has at this point. To use
        // another zone, call setTimeZone and then setCronExpression again.
        setCronExpression(cronExpression);
    }

    /**
     * <p>
     * Create a <code>RentedexCronTrigger</code> with no specified name or group.
     * </p>
     * @see CronTrigger#CronTrigger()
     */
    public RentedexCronTrigger() {
    	super();
    }

    /**
     * <p>
     * Set the CRON expression for this trigger.
     * </p>
     * 
     * The expression uses the trigger's current time zone, so in the case
     * where a particular date is to be fired at a time in a different
     * timezone from the server time zone, this method should be called AFTER
     * calling setTimeZone
     * 
     * @see #setTimeZone
     * @param cronExpression a String representation of the desired cron
     *            expression.
     * 
     */
    public void setCronExpression(String cronExpression) throws ParseException {
    	// The zone is read before parsing so the new expression computes fire times in the
    	// trigger's zone rather than the server default.
    	TimeZone origTz = getTimeZone();
    	RentedexCronExpression cron = new RentedexCronExpression(cronExpression);
        cron.setTimeZone(origTz);
    	// Passing the parsed object makes the superclass use RentedexCronExpression instead of its
    	// own parser. A bad expression throws ParseException before this call, so the previous
    	// expression stays in place.
    	super.setCronExpression(cron);
    }
}
