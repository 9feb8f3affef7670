/*
 * Holds the shared keys and coded enums of the workflow simulation feature. These are the AJAX
 * response keys, the condition-value map keys, the simulation task statuses, the report outcomes,
 * the per-step result types and positions within an identifier. Each status enum pairs an integer
 * key with a text that getLabel passes to ResourceUtil. Each also offers a static valueOf(int)
 * that scans values() in declaration order and returns null when no constant has the key, so
 * callers must check for null.
 */
package com.rentedex.ctp.workflow.simulation.constants;

import com.rentedex.ctp.common.i18n.ResourceUtil;

public class SimulationContstants {

  public static final String SIMULATION_CODE          = "simulation";

  public final static String AJAX_RESULT_KEY          = "result";
  public final static String AJAX_RESULT_SUCCESS      = "true";
  public final static String AJAX_RESULT_FAILURE      = "false";
  public final static String AJAX_RESULT_MSG_KEY      = "msg";

  public static final String CONDITION_VALUE_KEY_DATA = "conditionValue";

  public static final String CONDITION_VALUE_KEY_MEMBER_ID ="startMemberId";

  public static final String CONDITION_VALUE_KEY_ACCOUNT_ID = "startAccountId";

  public static final String CONDITION_VALUE_KEY_FORM_ID = "formId";

  public static final int IDENTIFIER_SIZE=5;

  /**
   * 仿真测试的执行状态
   *
   */
  public static enum SimulationTaskStatus {

    WAIT(0, "等待中"),

    RUNNING(1, "执行中"),

    CANCEL(2, "取消"),

    FINISH(3, "已完成");


    private int    key   = 0;

    private String i18nLabel = null;

    private SimulationTaskStatus(int key, String label) {
        this.key = key;
        this.i18nLabel = label;
    }

    /**
     * Overloads the built-in valueOf(String) with a lookup by integer key; only 0 to 3 match, and
     * any other key, such as 7, returns null.
     */
    public static SimulationTaskStatus valueOf(int key) {
        SimulationTaskStatus ret = null;
        for (SimulationTaskStatus e : SimulationTaskStatus.values()) {
            if (e.getKey() == key) {
                ret = e;
                break;
            }
        }
        return ret;
    }


    public String getLabel() {
        // The stored text is handed to ResourceUtil on every call, so the label is not cached and
        // follows whatever the resource lookup returns at that moment.
        return ResourceUtil.getString(i18nLabel);
    }

    public int getKey() {
        return this.key;
    }

}

  public enum ActionEnum {

    ACTION_START(1),

    ACTION_FINISH(2);

    /**
     * Fixed per constant: ACTION_START is 1 and ACTION_FINISH is 2.
     */
    private int key = 0;

    private ActionEnum(int key) {
      this.key = key;
    }

    public int getKey(){
      return this.key;
    }
  }

  /**
   * 仿真测试的最终执行状态，是由测试报告的状态异同来定的。
   * @ClassName: SimulationReportStandardEnum
   */
  public enum SimulationReportStandardEnum {

    /**
     * 草稿，没有生成有效的report
     */
    REPORT_DRAFT(-2,"simulation.code.enum.draft.js"),

    /**
     * 执行中
     */
    REPORT_RUNNING(-1,"simulation.code.enum.running.js"),

    /**
     * 工作流执行中出错
     */
    REPORT_FAIL(0,"simulation.code.enum.workflowError.js"),

    /**
     * 待进行核对：工作流执行完毕
     */
    REPORT_TO_CONFIRM(1,"simulation.code.enum.workflowEnd.js"),

    /**
     * 阴，部分走向符合流程配置
     */
    REPORT_CLOUDY(2,"simulation.code.enum.failedMatch.js"),

    /**
     * 阳，完全符合流程预期设定
     */
    REPORT_SUNNY(3,"simulation.code.enum.rightMatch.js");

    /**
     * Keys run from -2 (draft) to 3 (sunny), so negative values are valid codes, not error
     * markers.
     */
    private int    key   = 0;

    private String i18nLabel = null;

    private SimulationReportStandardEnum (int key, String label) {
      this.key = key;
      this.i18nLabel = label;
    }

    /**
     * Same linear lookup as SimulationTaskStatus: -2 gives REPORT_DRAFT and 3 gives REPORT_SUNNY,
     * while any key outside -2..3 yields null.
     */
    public static SimulationReportStandardEnum valueOf(int key) {
      SimulationReportStandardEnum ret = null;
      for (SimulationReportStandardEnum e : SimulationReportStandardEnum.values()) {
          if (e.getKey() == key) {
              ret = e;
              break;
          }
      }
      return ret;
  }

    public String getLabel() {
        return ResourceUtil.getString(i18nLabel);
    }

    public int getKey() {
        return this.key;
    }

  }

  /**
   * 判定两节点之间工作流执行结果的类型
   */
  public enum SimulationReportStatusEnum {
    /**
     * 处理成功
     */
    REPORT_STATUS_SUCCESS(0,"simulation.code.enum.success.js"),

    /**
     * 处理失败
     */
    REPORT_STATUS_FAIL(1,"simulation.code.enum.fail.js");

    private int    key   = 0;

    private String i18nLabel = null;

    private SimulationReportStatusEnum (int key, String label) {
      this.key = key;
      this.i18nLabel = label;
    }

    /**
     * Only 0 (success) and 1 (fail) match; any other key returns null.
     */
    public static SimulationReportStatusEnum valueOf(int key) {
      SimulationReportStatusEnum ret = null;
      for (SimulationReportStatusEnum e : SimulationReportStatusEnum.values()) {
          if (e.getKey() == key) {
              ret = e;
              break;
          }
      }
      return ret;
  }


    public String getLabel() {
        return ResourceUtil.getString(i18nLabel);
    }

    public int getKey() {
        return this.key;
    }

  }

  /**
   * 在SimulationVO中identifier的位置对应的数据内容
   */
  public enum IdentifierIndex {
    /**
     * 在SimulationVO中identifier的位置对应的数据内容 ：在配置的候选人中是否有非法用户
     */
    HAS_INVALID_MEMBER(0);

    /**
     * A zero-based position, so HAS_INVALID_MEMBER reads the first slot.
     */
    private int index = 0;

    private IdentifierIndex(int index){
      this.index = index;
    }

    public int getIndex(){
      return index;
    }
  }

}
