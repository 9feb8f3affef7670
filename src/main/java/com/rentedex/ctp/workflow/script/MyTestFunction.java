/*
 * Workflow script condition that returns true for any process and parameters.
 */
package com.rentedex.ctp.workflow.script;

public class MyTestFunction {

    public static boolean myFunction1(String processId, String params) {
        return true;
    }
}
