/*
 * Hands a script to the GroovyPreCompileThread pool so precompilation runs off the caller's
 * thread; the name must match the one GroovyPreCompileInit registers.
 */
package com.rentedex.ctp.common.script;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.thread.ThreadManager;
import com.rentedex.ctp.thread.ThreadPort;

import org.apache.commons.logging.Log;

/**
 * 预编译在异步线程中执行
 *
 */
public class GroovyPreCompileDispatcher {
	private static Log log = CtpLogFactory.getLog(GroovyPreCompileDispatcher.class);
	public static void preCompileScript(String script){
		ThreadPort port = ThreadManager.getInstance().getPort("GroovyPreCompileThread");

        try {
            // Exceptions from call are logged, not rethrown.
            port.call(script);
        } catch (Exception e) {
            log.error("调用GroovyPreCompileThread 异步线程致信出错" + e.getMessage(),e);
        }
	}

}
