/*
 * Reuses SumIf's behaviour unchanged and only reports the function name "averif".
 */
package com.rentedex.ctp.workflow.util.functions;

public class AverIf extends SumIf {

    private static final String functionName = "averif";

    public String getFunctionName() {
        return functionName;
    }

}
