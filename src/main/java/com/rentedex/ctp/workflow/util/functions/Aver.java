/*
 * Reuses Sum's behaviour unchanged and only reports the function name "aver".
 */
package com.rentedex.ctp.workflow.util.functions;

public class Aver extends Sum {

    private static final String functionName = "aver";

    public String getFunctionName() {
        return functionName;
    }

}
