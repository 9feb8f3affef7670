/*
 * A single simulation report message paired with a type, where the type's flag tells whether the
 * message is one that stops the simulation. Seven types carry the flag and the two change types do
 * not.
 */
package com.rentedex.ctp.workflow.simulation.manager;

class ReportItem {

    public enum ReportItemType {
        /**
         * 无效人员
         */
        INVALID_MEMBER(true),

        /**
         * 无效节点
         */
        INVALID_NODE(true),

        /**
         * 有环
         */
        MATCH_CIRCLE_LINK(true),

        /**
         * 无法提交
         */
        CANNOT_SUBMIT_MESSAGE(true),

        /**
         * 为选人节点选择人员
         */
        NEED_SELECT_PEOPLE(true),

        /**
         * 分支分析
         */
        BRANCH_MATCH_DESC(true),

        /**
         * 子流程分析
         */
        SUBPROCESS_MATCH_DESC(true),

        /**
         * 流程已经改变
         */
        PROCESS_CHANGE(false),

        /**
         * 正常信息
         */
        MATCH_RESULT_CHANGE(
                false);

        /**
         * Field initializers run before the constructor body, so the value passed here replaces
         * the false default.
         */
        ReportItemType(boolean terminateItem) {
            this.terminateItem = terminateItem;
        }

        /**
         * 是否为将仿真流程停止的消息
         */
        public boolean terminateItem = false;

        public boolean isTerminateItem() {
            return terminateItem;
        }
    }

    private String message = null;
    private ReportItemType type;

    /**
     * Neither argument is checked. A null type makes isTerminateItem lookups on this item throw.
     */
    public ReportItem(ReportItemType type, String message) {
        this.type = type;
        this.message = message;
    }


    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Returns only the message, so string concatenation of an item shows no type.
        return message;
    }

    public ReportItemType getType() {
        return type;
    }
}
