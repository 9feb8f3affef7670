/*
 * Worker server behind GroovyPreCompileThread: each request is cast to String and passed to
 * ScriptEvaluator.precompile, filling the shared cache.
 */
package com.rentedex.ctp.common.script;

import com.rentedex.ctp.thread.CTPThreadServer;

public class GroovyPreCompileServer extends CTPThreadServer {
	public GroovyPreCompileServer(Integer count) {
        super(count);
    }
	   @Override
	    protected void init(Object parameter) throws Exception {

	    }

	    @Override
	    protected void destroy() {

	    }

	    @Override
	    protected void service(Object request) throws Exception {
	    	// A request that is not a String throws ClassCastException.
	    	String scriptText=(String)request;
	    	ScriptEvaluator instance=ScriptEvaluator.getInstance();
	        instance.precompile(scriptText);
	    }
}
