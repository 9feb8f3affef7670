/*
 * Maps each affair state to an integer key and resolves a key back to a constant by scanning the
 * constants in declaration order. Keys are shared across groups, so several constants hold 3 or 4;
 * getKey and key return the same value.
 */
package com.rentedex.ctp.common.content.affair.constants;

/**
 * 待办事项状态枚举
 */
public enum StateEnum {
	  col_waitSend(1)					// 待发
	, col_sent(2)						// 已发
	, col_pending(3)					// 待办
	, col_pending_repeat_auto_deal(30)  // 待办-重复自动处理
	, col_done(4)						// 已办
	, col_cancel(5)						// 撤销
	, col_stepBack(6)					// 回退
	, col_takeBack(7)					// 取回
	, col_competeOver(8)				// 竞争执行结束
	, col_stepStop(15)					// 终止
	
	, mt_attend(9)//参会  
	, mt_unAttend(10)//不参会  
	
	, edoc_exchange_send(3) 		//待发送、待签收
	, edoc_exchange_sent(4)			//已发送、已签收
	, edoc_exchange_receive(3) 		//待登记
	, edoc_exchange_received(4)		//已登记
	, edoc_exchange_register(3)		//待分发
	, edoc_exchange_registered(4)	//已分发
	, edoc_exchange_withdraw(18)    //分发回退
	
	, inquiry_no_audit(20)          //待审核
	
	, bul_toaudit(21)				//待审核
	
	, news_toaudit(22)				//待审核
	
	, info_failure(23)				//已过期
	, info_stepBack(24)				//回退
	
	;
	
	private int key;

    StateEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
    
    public int key() {
        return key;
    }
    
    /**
     * Linear search over values() that returns the first constant whose key matches, or null when
     * none does; because col_pending precedes the edoc_exchange constants, valueOf(3) always
     * yields col_pending and valueOf(4) always yields col_done.
     */
    static public StateEnum valueOf(int key) {
        StateEnum[] enums = StateEnum.values();
        if (enums != null) {
            for (StateEnum item : enums) {
                if (item.getKey() == key) {
                    return item;
                }
            }
        }
        return null;
    }

}
