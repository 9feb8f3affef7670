/*
 * A sample extension task that fixes the result of every before-event hook and passes each event
 * hook straight to the parent class. Each onBeforeX method returns a two-element array whose first
 * entry is "1" and whose second entry is the Chinese name of the action. Its id is derived from
 * its label, and its sort order is a constant.
 */
package com.rentedex.ctp.form.modules.event;

/**
 * 扩展类测试任务
 */
public class CollaborationTestTask extends CollaborationAbstractTaskEvent {

    /**
     * 事件触发前
     */
    public String[] onBeforeTakeback(long colSummaryId, String attitude, String content) throws Exception {
        // The first element is the same "1" in every before-hook; only the second element, the
        // action name, differs between hooks.
        return new String[]{"1", "取回"};
    }

    /**
     * 触发事件
     */
    @Override
    public void onTakeback(long colSummaryId, String attitude, String content) throws Exception {
        // No behaviour is added here; the parent's handling runs unchanged, as in the other
        // on-event overrides.
        super.onTakeback(colSummaryId, attitude, content);
    }

    /**
     * 任务名称
     */
    public String getLabel() {
        return "扩展类测试";
    }

    /**
     * 唯一标识
     */
    public int getId() {
        // The id is String.hashCode of the label, so renaming the label changes the id, and
        // another task with the same label would get the same id.
        return this.getLabel().hashCode();
    }

    /**
     * 事件触发前
     */
    public String[] onBeforeSubmit(long colSummaryId, String attitude, String content) throws Exception {
        return new String[]{"1", "提出"};
    }

    /**
     * 事件触发前
     */
    public String[] onBeforeStop(long colSummaryId, String attitude, String content) throws Exception {
        return new String[]{"1", "终止"};
    }

    /**
     * 事件触发前
     */
    public String[] onBeforeStepBack(long colSummaryId, String attitude, String content) throws Exception {
        return new String[]{"1", "回退"};
    }

    /**
     * 事件触发前
     */
    public String[] onBeforeCancel(long colSummaryId, String attitude, String content) throws Exception {
        return new String[]{"1", "撤销"};
    }

    /**
     * 触发事件
     */
    @Override
    public void onSubmit(long colSummaryId, String attitude, String content) throws Exception {
        super.onSubmit(colSummaryId, attitude, content);
    }

    /**
     * 触发事件
     */
    @Override
    public void onStop(long colSummaryId, String attitude, String content) throws Exception {
        super.onStop(colSummaryId, attitude, content);
    }

    /**
     * 触发事件
     */
    @Override
    public void onStepBack(long colSummaryId, String attitude, String content) throws Exception {
        super.onStepBack(colSummaryId, attitude, content);
    }

    /**
     * 触发事件
     */
    @Override
    public void onCancel(long colSummaryId, String attitude, String content) throws Exception {
        super.onCancel(colSummaryId, attitude, content);
    }

    /**
     * 排序
     */
    public int sort() {
        // A fixed position of 1; any other task returning 1 has the same sort value.
        return 1;
    }
}
