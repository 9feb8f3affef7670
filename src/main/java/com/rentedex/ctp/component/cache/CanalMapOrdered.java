/*
 * Lets an implementer report a TransactionOrder. The three values sit just below
 * Integer.MAX_VALUE: flag at MAX-1, update at MAX-2 and reload at MAX-3.
 */
package com.rentedex.ctp.component.cache;

public interface CanalMapOrdered {

    /**
     * 事务执行顺序
     */
    TransactionOrder order();

    enum TransactionOrder {
        /**
         * 标志位
         */
        TRANSACTIONORDER_FLAG(Integer.MAX_VALUE - 1),
        /**
         * 更新数据
         */
        TRANSACTIONORDER_UPDATE(Integer.MAX_VALUE - 2),
        /**
         * 重新加载数据
         */
        TRANSACTIONORDER_RELOAD(Integer.MAX_VALUE - 3),

        ;

        private final int order;

        TransactionOrder(int order) {
            this.order = order;
        }

        public int getOrder() {
            return order;
        }
    }
}
