/*
 * Defines the enums for super nodes: run actions, current actions, tolerance modes, block modes,
 * parameter keys and pending types. Each int-keyed enum keeps its code in a private field that
 * getKey() and key() both return. RunAction and CurrentAction add a linear valueOf(int) that
 * returns null for an unknown code instead of throwing, so callers must null-check the result.
 */
package com.rentedex.ctp.workflow.supernode.enums;

public class SuperNodeEnums {

    public static enum RunAction {
        FORWARD(1),//正向办理
        BACK(2),//反向办理
        HUMAN(3),//人工处理
        WAIT(4);//等待恢复
        private int key;

        RunAction(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }

        public int key() {
            return key;
        }

        /**
         * Overloads the generated valueOf(String) by parameter type and scans constants in
         * declaration order, so valueOf(3) gives HUMAN and valueOf(0) gives null.
         */
        public static RunAction valueOf(int key) {
            RunAction[] enums = values();
            for (RunAction e : enums) {
                if (e.getKey() == key) {
                    return e;
                } else {
                    continue;
                }
            }

            return null;
        }
    }

    public static enum CurrentAction {
        EXECUTE(1),//执行
        CONFIRM(2),//确认
        CANCEL(3),//撤销
        BACK(4),//处理异常
        HUMAN(5);//人工处理
        private int key;

        CurrentAction(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }

        public int key() {
            return key;
        }

        /**
         * Same lookup as RunAction.valueOf: valueOf(4) gives BACK, and any code outside 1 to 5
         * gives null.
         */
        public static CurrentAction valueOf(int key) {
            CurrentAction[] enums = values();
            for (CurrentAction e : enums) {
                if (e.getKey() == key) {
                    return e;
                } else {
                    continue;
                }
            }

            return null;
        }
    }

    public static enum TolerantModel {
        HUMAN(0),//人工处理
        IGNORE(1),//忽略异常
        BACK(2);//返回上一步
        private int key;

        TolerantModel(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }

        public int key() {
            return key;
        }

        /**
         * Compares the argument with String.valueOf(key) using equals, so "2" matches BACK but
         * "02", " 2" or null return false, with no trimming or parsing.
         */
        public static boolean contains(String key1) {
            TolerantModel[] enums = values();
            for (TolerantModel e : enums) {
                if (String.valueOf(e.key()).equals(key1)) {
                    return true;
                }
            }

            return false;
        }

    }

    /**
     * The codes do not follow declaration order: BLOCK is 1 and UNBLOCK is 0.
     */
    public static enum BlockModel {
        BLOCK(1),//拦截超级节点所在的流程
        UNBLOCK(0);//不拦截超级节点所在的流程
        private int key;

        BlockModel(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }

        public int key() {
            return key;
        }
    }

    /**
     * Keys are strings read through key(); unlike the int enums there is no getKey().
     */
    public static enum ActionParam {
        APPNAME("WF_SUPER_NODE_APPNAME"), SUMMARYID("WF_SUPER_NODE_SUMMARY_ID"), FORMAPPID("WF_SUPER_NODE_FORM_APP_ID"), MASTERID("WF_SUPER_NODE_MASTER_ID"),
        FORM_DATA("CTP_FORM_DATA"),@Deprecated ACTIONEXT("WF_SUPER_NODE_ACTION_EXT");
        private String key;

        ActionParam(String key) {
            this.key = key;
        }

        public String key() {
            return this.key;
        }
    }

    /**
     * Codes start at 0 for DEFAULT, while RunAction and CurrentAction start at 1.
     */
    public static enum PendingType {
        DEFAULT(0),//默认无异常
        EXCEPTION(1),//异常
        FLOW(2),//人工流程处理
        WAIT(3);//等待状态
        private int key;

        PendingType(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }

        public int key() {
            return key;
        }
    }
}
