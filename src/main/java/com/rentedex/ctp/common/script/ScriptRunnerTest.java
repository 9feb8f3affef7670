/*
 * Exercises ScriptEvaluator.eval against one variable map: arithmetic, a method call on a bound
 * string, calls to a method and a closure defined in script text, and calls through a static
 * import of CommonFunctions, each checked against the value expected for x=1 and y=2.
 */
package com.rentedex.ctp.common.script;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptException;

import org.apache.commons.logging.Log;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptRunnerTest {
	
	private static final Log log = CtpLogFactory.getLog(ScriptRunnerTest.class);
	
	/**
	 * Built once before all tests and shared; every script reads x, y or str from it.
	 */
	private static Map<String, Object> context;
	
	/**
	 * Prepended to two scripts so each defines a two-argument method and a closure before calling
	 * them.
	 */
	private String functions = "def 加(a,b){a+b}\n" +" def 减 = {x,y-> x-y}\n";
	
	@BeforeClass
	public static void initContext() {
		context = new HashMap<String, Object>();
		context.put("x", 1);
		context.put("y", 2);
		context.put("z", 3);
		context.put("str", "string");
	}
	
	
	@Test
	public void testEval () {
			ScriptEvaluator evaluator = ScriptEvaluator.getInstance();
			try {
				Assert.assertEquals(evaluator.eval("x+y", context), 3);
				
				Assert.assertEquals(evaluator.eval("x+y", context), 3);
				
				Assert.assertEquals(evaluator.eval("str.length()", context), 6);
				
				// Calls the defined method without parentheses, as a command expression, so 1+2
				// gives 3.
				Assert.assertEquals(evaluator.eval(functions + "加 x,y", context), 3);
				
				Assert.assertEquals(evaluator.eval(functions + "减(x,y)", context), -1);
				
				Assert.assertEquals(evaluator.eval("import static com.rentedex.ctp.common.script.CommonFunctions.*\n" + "add(x,y)", context), 3);
				
				Assert.assertEquals(evaluator.eval("import static com.rentedex.ctp.common.script.CommonFunctions.*;加(x,y)", context), 3);
				
				Assert.assertEquals(evaluator.eval("import static com.rentedex.ctp.common.script.CommonFunctions.*;减(x,y)", context), -1);
			} catch (ScriptException e) {
				if(log.isDebugEnabled()){
					log.debug(e.getMessage());
				}
				Assert.fail(e.getLocalizedMessage());
				
			}
	    
	}
	
}
