package com.rentedex.ctp.common.content.affair.constants;

/**
 * 待办子状态的枚举
 */
public enum SubStateEnum {
	
	// subState从10到19是待办的扩展型
	col_normal(0),
	// 待发草稿
	col_waitSend_draft(1),
	// 待发指定回退
	col_waitSend_stepBack(2),
	// 待发撤销
	col_waitSend_cancel(3),
	// 待发 发送(回退)
	col_waitSend_sendBack(4),
	// 取消
	col_cancel(5),
	// 取回
	col_pending_takeBack(6),
	// 未读
	col_pending_unRead(11),
	// 已读
	col_pending_read(12),
	col_pending_ZCDB(13),
	// 指派办理
	col_pending_assign(14),
	// 回退
	col_pending_specialBack(15),
	// 回退之后产生的待发
	col_pending_specialBacked(16),
	// 中心易接口回退
	col_pending_specialBackCenter(17),
	// 回退->撤销->已到达
	col_pending_specialBackToSenderCancel(18),
	// 回退 -> 协同被回退人员->重新发起
	col_pending_specialBackToSenderReGo(19),
	
	// subState从20到29是已办的扩展型
	// 指定回退之后已办
	col_done_stepStop(21),
	
	// subState从30到39是会议待办的扩展型
	// 会议-参加
	meeting_pending_join(31),
	// 会议-不参加
	meeting_pending_unJoin(32),
	// 会议-暂存
	meeting_pending_pause(33),
	// 会议-周期性会议--待开会
	meeting_pending_periodicity(34);
	
	/**
	 * Every key here is distinct, so valueOf maps each stored value back to exactly one constant.
	 */
	private int key;
	
	private SubStateEnum(int key){
		this.key = key;
	}
	
	/**
	 * 获取枚举key
	 * @return
	 */
	public int getKey() {
		return key;
	}

	public int key() {
		return key;
	}

	/**
	 * 根据key返回枚举，空为null
	 * @param enumKey
	 * @return
	 */
	public static SubStateEnum valueOf(int enumKey) {
		// A key with no constant, such as 7 or 20, returns null.
		SubStateEnum[] values = SubStateEnum.values();
		if(values != null) {
	        for(SubStateEnum val : values) {
	        	if(val.getKey() == enumKey) {
	        		return val;
	        	}
	        }
		}
		return null;
	}
	
}
