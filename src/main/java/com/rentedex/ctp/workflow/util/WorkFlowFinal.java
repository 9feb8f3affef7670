/*
 * Holds shared string constants for workflow code: a sub-process key, the policy ids listed as not
 * repealable, and the form-field validation type key with its two allowed type names.
 */
package com.rentedex.ctp.workflow.util;

public class WorkFlowFinal {

  public static final String FOR_SUB_PROCESS = "currentFormTempleteId";
  public final static String[] CANOT_REPEAL_POLICY_IDS = new String[]{"formaudit", "newsaudit", "bulletionaudit"};  
  
  public static final String FORMFIELD = "FormField";
  /**
   * 类型 {numberAndEnum/number}
   */
  public static final String Validate_FormFieldType = "_varType";
  public static final String Validate_FormFieldType_Number = "number";
  public static final String Validate_FormFieldType_NumberAndEnum = "numberAndEnum";
  
}
