package com.rentedex.ctp.form.modules.event;

/**
 * Each action (submit, stop, step back, cancel, take back) has an onBefore check and an on
 * notification. The onBefore check returns error messages, and null or an empty array lets the
 * action go ahead. Starting has onBeforeStart and onStart, both working on page html instead of
 * ids. In taskId, "create" means a new start, a non-workitem id means a waiting task, and a
 * workitem id means a normal work item.
 */
public interface CollaborationEventTask {
    /**
     * 资源文件标示
     * */
    public String getLabel();
    /**
     * ID标示
     * */
    public int getId();
    /**
     * 排序
     * */
    public int sort();

    /*
   * 提交之前(主要用来做前端验证，前端执行validator前的事件)
   * 会产生两种结果，
   * 1：校验通过；
   * 2.校验不通过。
   * 返回错误，　null或者长度为0的数组，表示验证通过
   * */
    public String[] onBeforeSubmit(long colSummaryId, String taskId, String attitude) throws Exception;

    /*
  * 发起前验证，会产生两种结果，
  * 1：校验通过；
  * 2.校验不通过。
  * 返回错误，　null或者长度为0的数组，表示验证通过
  * */
    public String[] onBeforeStart(String html) throws Exception;
    /**
     * 提交(转发)
     * @param colSummaryId 　协同ID
     * @param taskId  { create 为发起任务; 非workitem id为待发任务; workItem id 为 正常的工作项}
     * @param attitude 意见
     * @throws Exception 异常
     */
    public void onSubmit(long colSummaryId, String taskId, String attitude) throws Exception;

    /* 终止(转发)
 * 发起前验证，会产生两种结果，
 * 1：校验通过；
 * 2.校验不通过。
 * 返回错误，　null或者长度为0的数组，表示验证通过
 * */
    public String[] onBeforeStop(long colSummaryId, String taskId, String attitude) throws Exception;
    /**
     * 终止(转发)
     * @param colSummaryId 　协同ID
     * @param taskId  { create 为发起任务; 非workitem id为待发任务; workItem id 为 正常的工作项}
     * @param attitude 意见
     * @throws Exception 异常
     */
    public void onStop(long colSummaryId, String taskId, String attitude) throws Exception;
    /* 回退(转发)
* 发起前验证，会产生两种结果，
* 1：校验通过；
* 2.校验不通过。
* 返回错误，　null或者长度为0的数组，表示验证通过
* */
    public String[] onBeforeStepBack(long colSummaryId, String taskId, String attitude) throws Exception;
    /**
     * 回退
     * @param colSummaryId 　协同ID
     * @param taskId  { create 为发起任务; 非workitem id为待发任务; workItem id 为 正常的工作项}
     * @param attitude 意见
     * @throws Exception 异常
     */
    public void onStepBack(long colSummaryId, String taskId, String attitude) throws Exception;
    /* 撤销(转发)
* 发起前验证，会产生两种结果，
* 1：校验通过；
* 2.校验不通过。
* 返回错误，　null或者长度为0的数组，表示验证通过
* */
    public String[] onBeforeCancel(long colSummaryId, String taskId, String attitude) throws Exception;
    /**
     * 撤销(转发)
     * @param colSummaryId 　协同ID
     * @param taskId  { create 为发起任务; 非workitem id为待发任务; workItem id 为 正常的工作项}
     * @param attitude 意见
     * @throws Exception 异常
     */
    public void onCancel(long colSummaryId, String taskId, String attitude) throws Exception;

    /* 收回(转发)
    * 发起前验证，会产生两种结果，
    * 1：校验通过；
    * 2.校验不通过。
    * 返回错误，　null或者长度为0的数组，表示验证通过
    * */
    public String[] onBeforeTakeback(long colSummaryId, String taskId, String attitude) throws Exception;
    /**
     * 收回(转发)
     * @param colSummaryId 　协同ID
     * @param taskId  { create 为发起任务; 非workitem id为待发任务; workItem id 为 正常的工作项}
     * @param attitude 意见
     * @throws Exception 异常
     */
    public void onTakeback(long colSummaryId, String taskId, String attitude) throws Exception;

    /**
     * 暂存(转发)
     * */
    public String[] onStart(String html) throws Exception;

}
