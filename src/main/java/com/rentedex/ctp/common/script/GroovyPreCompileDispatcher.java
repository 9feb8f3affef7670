/*
 * Submits a script to the thread port named GroovyPreCompileThread, the same name
 * GroovyPreCompileInit starts its precompile server under at startup.
 */
package com.rentedex.ctp.common.script;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.thread.ThreadManager;
import com.rentedex.ctp.thread.ThreadPort;

import org.apache.commons.logging.Log;

public class GroovyPreCompileDispatcher {

    private static Log log = CtpLogFactory.getLog(GroovyPreCompileDispatcher.class);

    /**
     * 提交脚本到预编译线程异步编译
     *
     * @param script 待预编译的脚本
     */
    public static void preCompileScript(String script) {
        ThreadPort port = ThreadManager.getInstance().getPort("GroovyPreCompileThread");
        long start = System.currentTimeMillis();
        try {
            // Any exception from the call is logged and swallowed, so callers never see a
            // submission failure; only the call's duration is timed.
            port.call(script);
        } catch (Exception e) {
            log.error("调用GroovyPreCompileThread 异步线程致信出错" + e.getMessage(), e);
        } finally {
            long cost = System.currentTimeMillis() - start;
            if (cost > 2000) {
                log.warn("调用GroovyPreCompileThread 异步线程超过2s : " + +cost + " ms.");
            }
        }
    }
}
