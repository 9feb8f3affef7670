/*
 * Runs before each method of a bean whose name ends in Manager, in a com.rentedex type annotated
 * with ProcessInDataSource. When the target is an AsynchronousBatchTask, it tells the target which
 * data source the annotation names. Other targets are left alone, and no routing key is pushed
 * here.
 */
package com.rentedex.ctp.datasource.intercepter;

import com.rentedex.ctp.common.task.AsynchronousBatchTask;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

@Aspect
@Component("batchDataSourceInterceptor")
public class BatchTaskDataSourceInterceptor {
	
    @Pointcut("bean(*Manager) && execution(* com.rentedex.*..*.*(..)) && @within(com.rentedex.ctp.datasource.annotation.ProcessInDataSource)")
    public void addTaskMethod() {
    }
    
    @Before(value = "addTaskMethod() && @within(annotation)")
    public void beforeMethod(final JoinPoint joinPoint, ProcessInDataSource annotation) {
        Object target = joinPoint.getTarget();
        if(target instanceof AsynchronousBatchTask) {
            ((AsynchronousBatchTask)target).setDataSourceName(annotation.name());
        }
    }
    
}
