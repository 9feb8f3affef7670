package com.rentedex.ctp.common.content.affair.constants;

/**
 * <h1>待办状态的枚举</h1>
 */
public enum StateEnum {

	// 待发
	col_waitSend(1), 
	// 已发
	col_sent(2), 
	// 待办
	col_pending(3), 
	//待办，重复审批自动跳过
	col_pending_repeat_auto_deal(30), 
	
	// 已办
	col_done(4), 
	// 取消 
	col_cancel(5), 
	// 回退
	col_stepBack(6),
	// 撤销
	col_takeBack(7),
	// 竞争已取回 
	col_competeOver(8), 

	// 指定回退（已取回，指定回退的状态）
	col_stepStop(15),
	
	// 会议待办-已参加
	mt_attend(9),
	// 会议待办-未参加
	mt_unAttend(10), 
	
	 
	/**
	 * 公文交换状态
	 */
	//公文待发、发起
	edoc_exchange_send(3),
	//公文已发、发起
	edoc_exchange_sent(4),
	//公文待收、收文、分发、签收
	edoc_exchange_receive(3),
	//公文已收、收文、分发、签收
	edoc_exchange_received(4),
	
	//公文待登记、收文、发起
	edoc_exchange_register(3),
	//公文已登记、收文、发起
	edoc_exchange_registered(4),
	
	edoc_exchange_withdraw(18),
	
	
	//信息--无需审核
	inquiry_no_audit(20),  //20,无需审核

	//信息
	//待审核
	bul_toaudit(21),  //21,待审核
	//信息员
	//待发送
	news_toaudit(22),  //22,待发送
	//信息员-退回
	info_failure(23),  //23,退回
	
	//信息员-回退 
	info_stepBack(24);  //24,回退
	
	/**
	 * Stored state value. Several constants share a key.
	 */
	private int key;
	
	private StateEnum(int key){
		this.key = key;
	}
	/**
     * 返回枚举值
     * @return
     */
    public int getKey(){
        return this.key;
    }
	/**
	 * 获取枚举key
	 * @return
	 */
	public int key() {
		return key;
	}

	/**
	 * 根据key返回枚举，空为null
	 * @param enumKey
	 * @return
	 */
	public static StateEnum valueOf(int enumKey) {
		// Keys 3 and 4 are shared by the edoc_exchange constants, so valueOf(3) yields col_pending
		// and valueOf(4) col_done, the first declared. Unknown keys such as 11 return null.
		StateEnum[] values = StateEnum.values();
		if(values != null) {
	        for(StateEnum val : values) {
	        	if(val.getKey() == enumKey) {
	        		return val;
	        	}
	        }
		}
		return null;
	}
}
