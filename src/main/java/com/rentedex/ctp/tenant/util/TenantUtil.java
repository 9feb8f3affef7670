/*
 * Logs, to the "tenantMonitor" log, where a missing tenant id was hit, by reading the call stack
 * of an exception that is built here and never thrown.
 */
package com.rentedex.ctp.tenant.util;

import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

public class TenantUtil {

    private static final Log log =  CtpLogFactory.getLog("tenantMonitor");

    public static void logTenantErrorInfo(){
        InfrastructureException infrastructureException = new InfrastructureException("get tennatId is null ");
        // Frame 0 is this method and frame 1 is its caller, so index 2 is the caller's caller; the
        // stack must be at least three frames deep or this index throws.
        String className = infrastructureException.getStackTrace()[2].getClassName();
        String methodName = infrastructureException.getStackTrace()[2].getMethodName();
        int lineNumber = infrastructureException.getStackTrace()[2].getLineNumber();

        List<Object> list = new ArrayList();
        list.add(className);
        list.add(methodName);
        list.add(lineNumber);
        // The line is class, method and line number joined by "|", e.g. "Foo|load|42".
        log.error(Strings.join(list,"|"));


    }



}
