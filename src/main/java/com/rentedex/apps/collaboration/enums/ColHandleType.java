package com.rentedex.apps.collaboration.enums;

/**
 * How a member deals with a collaboration affair.
 */
public enum ColHandleType {
    /** 提交 */
    finish,
    /** 暂存待办 */
    wait,
    /** 回退 */
    stepBack,
    /** 撤销 */
    repeal,
    /** 终止 */
    stepStop,
    /** 取回 */
    takeBack
}
