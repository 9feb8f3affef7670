/*
 * Checks that ScriptEvaluator runs Groovy script text against a shared map of variables, both
 * plain expressions and functions that are defined inline or brought in by a static import.
 */
package com.rentedex.ctp.common.script;

import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptException;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ScriptRunner测试类
 *
 */
public class ScriptRunnerTest {
    /**
     * Filled once before any test runs, so every script sees x=1, y=2, z=3 and str="string".
     */
    private static Map<String,Object> context = null;

    /**
     * Prepended to scripts: 加 returns a+b, and 减 is a closure whose own x,y parameters shadow the
     * context values. The trailing newline keeps the appended call on its own statement.
     */
    private String functions = "def 加(a,b){a+b}\n def 减 = {x,y-> x-y}\n";
    
    @BeforeClass
    public static void initContext(){
        context = new HashMap<String,Object>();
        context.put("x", 1);
        context.put("y", 2);
        context.put("z", 3);
        context.put("str", "string");
    }

    
    /**
     * Test method for {@link com.rentedex.ctp.common.script.ScriptEvaluator#eval}.
     */
    @Test
    public void testEval() {
       ScriptEvaluator evaluator = ScriptEvaluator.getInstance();
       try{
           // Evaluating the same text twice checks that a second run still gives 1+2=3.
           Assert.assertEquals(evaluator.eval("x+y",context),3);
           Assert.assertEquals(evaluator.eval("x+y",context),3);
           // "string" has six characters.
           Assert.assertEquals(evaluator.eval("str.length()",context),6);
           
           // Calls 加 without parentheses (Groovy command syntax), giving 1+2=3.
           Assert.assertEquals(evaluator.eval(functions+"加 x,y",context),3);
           
           //GroovyCall Test
           Assert.assertEquals(evaluator.eval(functions+"减(x,y)",context), -1);
           // A newline ends the import here, while the next two scripts use a semicolon; each
           // expects the imported functions to give the same results as the inline ones.
           Assert.assertEquals(evaluator.eval("import static com.rentedex.ctp.common.script.CommonFunctions.*\n" +
           		"add(x,y)",context), 3);
           Assert.assertEquals(evaluator.eval("import static com.rentedex.ctp.common.script.CommonFunctions.*;" +
           		"加(x,y)",context), 3);
           Assert.assertEquals(evaluator.eval("import static com.rentedex.ctp.common.script.CommonFunctions.*;" +
           		"减(x,y)",context), -1);
       }catch(ScriptException ex){
           // A script error fails the test with its message instead of ending it as an error.
           Assert.fail(ex.getLocalizedMessage());
       }
    }

}
