/*
 * Startup task that starts the GroovyPreCompileThread server backed by GroovyPreCompileServer,
 * which GroovyPreCompileDispatcher sends scripts to.
 */
package com.rentedex.ctp.common.script;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.startup.StartupTask;
import com.rentedex.ctp.thread.ThreadManager;

import org.apache.commons.logging.Log;

public class GroovyPreCompileInit implements StartupTask {
	private static final Log LOGGER = CtpLogFactory.getLog(GroovyPreCompileInit.class);
	@Override
	public void run() throws BusinessException {
		 try {
			 // Exceptions are logged and swallowed, so run returns normally even when no server
			 // starts.
			 ThreadManager.startServer("GroovyPreCompileThread", GroovyPreCompileServer.class, null, "Groovy脚本预编译线程池", 50);
	        } catch (Exception e) {
	            LOGGER.error(e.getLocalizedMessage(),e);
	        }
	}

}
