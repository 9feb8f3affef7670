/*
 * Wraps public methods of beans whose names contain Manager or end in Listener and that carry
 * ProcessInDataSource on the method or its type, so each call runs against the annotated data
 * source. The key is pushed onto CtpDynamicDataSource before the call and popped afterwards, which
 * keeps nested annotated calls balanced.
 */
package com.rentedex.ctp.datasource.intercepter;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.task.AsynchronousBatchTask;
import com.rentedex.ctp.datasource.CtpDynamicDataSource;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;

import org.apache.commons.logging.Log;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

@Aspect
@Component("dataSourceInterceptor")
public class DataSourceInterceptor {
    private static final Log LOGGER = CtpLogFactory.getLog(DataSourceInterceptor.class);

    @Pointcut("(bean(*Manager*) || bean(*Listener)) && execution(public * com.rentedex.*..*.*(..)) && (@within(com.rentedex.ctp.datasource.annotation.ProcessInDataSource) || @annotation(com.rentedex.ctp.datasource.annotation.ProcessInDataSource))")
    public void managerMethod() {
    }
    
    @Around(value = "managerMethod() && (@annotation(annotation) || @within(annotation))")
    public Object aroundMethod(final ProceedingJoinPoint joinPoint, ProcessInDataSource annotation) throws Throwable {
        Object target = joinPoint.getTarget();
        if(target instanceof AsynchronousBatchTask) {
            ((AsynchronousBatchTask)target).setDataSourceName(annotation.name());
        }
        // A null annotation selects baseDataSource; otherwise the annotation's name, MAIN by
        // default, supplies the key.
        CtpDynamicDataSource.setDataSourceKey(annotation==null?DataSourceName.BASE.getSource():annotation.name().getSource());
        try {
            return joinPoint.proceed();
        } catch (Throwable t) {
            throw t; 
        }finally {
            // The pop runs even when proceed throws, so a failed call cannot leave its key on the
            // thread for later work.
            CtpDynamicDataSource.clearDataSourceKey();
        }
    }

}
