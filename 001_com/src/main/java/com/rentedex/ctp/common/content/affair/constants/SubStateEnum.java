/*
 * Maps each affair sub-state to an integer key and resolves a key back to its constant by linear
 * search. Keys are grouped by range: 0 to 6 for sending and cancelling, 11 to 19 for pending, 21
 * to 25 for done and 31 to 34 for meetings.
 */
package com.rentedex.ctp.common.content.affair.constants;

/**
 * 待办事项子状态枚举
 */
public enum SubStateEnum {
		  col_normal(0)					// 正常
		, col_waitSend_draft(1)			// 草稿
		, col_waitSend_stepBack(2)		// 待发回退
		, col_waitSend_cancel(3)		// 待发撤销
		, col_waitSend_sendBack(4)		// 发送前回退
		, col_cancel(5)					// 撤销
		, col_pending_takeBack(6)		// 待办取回
		, col_pending_unRead(11)		// 待办（未读）
		, col_pending_read(12)			// 待办（已读）
		, col_pending_ZCDB(13)			// 暂存待办
		, col_pending_assign(14)		// 指定回退
		, col_pending_specialBack(15)	// 特送回退
		, col_pending_specialBacked(16)	// 被特送回退
		, col_pending_specialBackCenter(17)		// 被特送回退
		, col_pending_specialBackToSenderCancel(18)	//被当前人回退了
		, col_pending_specialBackToSenderReGo(19)	//重新流转回来的待办
		, col_done_stepStop(21)			// 已办-终止
		, col_done_delete(22)			// 删除已办
		, col_done_pighone(23)          // 已办-归档
		, col_done_overtimeskip(24)    // 节点超时设置的自动跳过时，设置为此状态
		, col_done_activeStepStop(25)   // 已办-主动终止
		
		, meeting_pending_join(31)//待办-参会
		, meeting_pending_unJoin(32) //待办-不参会
		, meeting_pending_pause(33)  //暂缓召开
		, meeting_pending_periodicity(34)  //周期性会议 待办
		;

		/**
		 * Each key occurs only once in this enum, so a lookup by key names exactly one constant.
		 */
		private int key;

		SubStateEnum(int key) {
	        this.key = key;
	    }

	    public int getKey() {
	        return key;
	    }
	    
	    public int key() {
	        return key;
	    }
	    
	    static public SubStateEnum valueOf(int key) {
	        SubStateEnum[] enums = SubStateEnum.values();
	        if (enums != null) {
	            for (SubStateEnum item : enums) {
	                if (item.getKey() == key) {
	                    return item;
	                }
	            }
	        }
	        // Keys in the gaps between groups, such as 7 or 20, reach this null.
	        return null;
	    }
	}
