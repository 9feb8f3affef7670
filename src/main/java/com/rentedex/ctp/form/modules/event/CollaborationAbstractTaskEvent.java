package com.rentedex.ctp.form.modules.event;

/**
 * 基础空实现.
 */
public class CollaborationAbstractTaskEvent  implements CollaborationEventTask {
    /*
    * 提交之前(主要用来做前端验证，前端执行validator前的事件)
    * 会产生两种结果，
    * 1：校验通过；
    * 2.校验不通过。
    * */
    @Override
    public String[] onBeforeSubmit(long colSummaryId, String taskId, String attitude) throws Exception{
        // A null result counts as passing, so every pre-check here lets the action proceed.
        return null;
    }

    /**
     * 暂存(转发)
     * */
    @Override
    public String[] onStart(String html) throws Exception{
        // Returns null and does nothing with html.
        return null;
    }

    @Override
    public String[] onBeforeStart(String html) throws Exception{
        // Start is never blocked by default, since null means validation passed.
        return null;
    }

    /**
     * 提交(转发)
     * @param colSummaryId 　协同ID
     * @param taskId  { create 为发起任务; 非workitem id为待发任务; workItem id 为 正常的工作项}
     * @param attitude 意见
     * @throws Exception 异常
     */
    @Override
    public void onSubmit(long colSummaryId, String taskId, String attitude) throws Exception {

    }

    @Override
    public String[] onBeforeStop(long colSummaryId, String taskId, String attitude) throws Exception{
        // Null here means stop is allowed.
        return null;
    }

    /**
     * 终止(转发)
     * @param colSummaryId 　协同ID
     * @param taskId  { create 为发起任务; 非workitem id为待发任务; workItem id 为 正常的工作项}
     * @param attitude 意见
     * @throws Exception 异常
     */
    @Override
    public void onStop(long colSummaryId, String taskId, String attitude) throws Exception {

    }

    @Override
    public String[] onBeforeStepBack(long colSummaryId, String taskId, String attitude) throws Exception{
        // Null here means step back is allowed.
        return null;
    }

    /**
     * 回退(转发)
     * @param colSummaryId 　协同ID
     * @param taskId  { create 为发起任务; 非workitem id为待发任务; workItem id 为 正常的工作项}
     * @param attitude 意见
     * @throws Exception 异常
     */
    @Override
    public void onStepBack(long colSummaryId, String taskId, String attitude) throws Exception {

    }

    @Override
    public String[] onBeforeCancel(long colSummaryId, String taskId, String attitude) throws Exception{
        // Null here means cancel is allowed.
        return null;
    }

    /**
     * 撤销(转发)
     * @param colSummaryId 　协同ID
     * @param taskId  { create 为发起任务; 非workitem id为待发任务; workItem id 为 正常的工作项}
     * @param attitude 意见
     * @throws Exception 异常
     */
    @Override
    public void onCancel(long colSummaryId, String taskId, String attitude) throws Exception {

    }

    @Override
    public String[] onBeforeTakeback(long colSummaryId, String taskId, String attitude) throws Exception{
        // Null here means take back is allowed.
        return null;
    }

    /**
     * 收回(转发)
     * @param colSummaryId 　协同ID
     * @param taskId  { create 为发起任务; 非workitem id为待发任务; workItem id 为 正常的工作项}
     * @param attitude 意见
     * @throws Exception 异常
     */
    @Override
    public void onTakeback(long colSummaryId, String taskId, String attitude) throws Exception {

    }

    @Override
    public String getLabel() {
        // There is no resource label by default, so subclasses that need one must override this.
        return null;
    }

    @Override
    public int getId() {
        // Every subclass that keeps this default shares id 0.
        return 0;
    }

    /**
     * 排序，值越小越在前
     * */
    @Override
    public int sort() {
        // Subclasses that keep 0 share the same position in the order.
        return 0;
    }
}
