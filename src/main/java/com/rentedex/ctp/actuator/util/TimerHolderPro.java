/*
 * Schedules Runnables on java.util.Timer. Most overloads share one static timer; on request, a
 * task gets its own named timer, which is kept in a list so destroy can cancel it. Each task is
 * wrapped in TimerTaskProxy before scheduling. A cancelled Timer rejects new tasks, so init must
 * run after destroy before anything else is scheduled.
 */
package com.rentedex.ctp.actuator.util;

import com.rentedex.ctp.common.timer.TimerTaskProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class TimerHolderPro {
    /**
     * Shared timer used by every overload except the one that asks for a dedicated timer.
     */
    private static Timer timer = new Timer("A8TimerHolder");
    /**
     * Dedicated timers created by newTimer with isNewTimer true, kept only so destroy can cancel
     * them.
     */
    private static List<Timer> singleTimers = new ArrayList<Timer>(2);
    private static List<Thread> timerThreadPooling = new ArrayList<Thread>();
    public TimerHolderPro(){
    }

    public static boolean newTimer( final Runnable task , long period ){
        // Starts now and then repeats with a fixed delay of period milliseconds between runs.
        timer.schedule(new TimerTaskProxy(task,true), new Date(), period);
        return true;
    }

    public static boolean newTimer( final Runnable task ,long delay , long period ){
        timer.schedule(new TimerTaskProxy(task,true), delay, period);
        return true;
    }

    /**
     * When isNewTimer is true, the task gets its own timer named timerName and the wrapper gets
     * false instead of true; otherwise this falls through to the shared timer with the same delay
     * and period.
     */
    public static boolean newTimer( final Runnable task ,long delay , long period , boolean isNewTimer ,String timerName){
        if( isNewTimer ){
            Timer timer = new Timer(timerName);
            singleTimers.add(timer);
            timer.schedule(new TimerTaskProxy(task,false), delay, period);
        }else{
            newTimer(task,delay,period);
        }
        return true;
    }

    public static boolean newTimer( final Runnable task , Date runTime ){
        // Runs once; a runTime already in the past runs as soon as the timer thread is free.
        timer.schedule(new TimerTaskProxy(task,true), runTime);
        return true;
    }

    public static boolean newTimer( final Runnable task , Date firstTime ,long period ){
        timer.schedule(new TimerTaskProxy(task,true), firstTime , period);
        return true;
    }

    public static void init(){
        // Swaps in a fresh shared timer, which is required after destroy, since a cancelled Timer
        // throws IllegalStateException on schedule.
        timer = new Timer("A8TimerHolder");
    }

    /**
     * Cancels the shared timer and then each dedicated timer, swallowing any exception so one
     * failure does not stop the rest.
     */
    public static void destroy(){
        try{
            timer.cancel();
        }catch(Exception e){
        }
        try{
            for(Iterator iterator= singleTimers.iterator();iterator.hasNext();){
                Timer t = (Timer)iterator.next();
                t.cancel();
            }
        }catch(Exception e){
        }
    }

    // 处理
    protected void doTask() {
        for(Iterator iterator= timerThreadPooling.iterator();iterator.hasNext();){
            Thread t = (Thread)iterator.next();
            t.getState();
        }
    }

}
