package com.rentedex.ctp.common.usermessage.pipeline;

import com.rentedex.ctp.common.authenticate.domain.User;

import java.util.List;

/**
 * @extPoint userMessagePipeline
 *
 */
public interface MessagePipeline{
	
	/**
	 * Receives batches of up to 2000 messages from MessagePipelineThreadPool. Anything thrown here
	 * is logged and that batch is dropped.
	 */
	void invoke(Message[] messagebond);
	
	int getSortId();
	
	/**
	 * 该通道名称，与MessageCategory一致
	 * @return
	 */
	String getName();
	
	/**
	 * 显示名称
	 * @return
	 */
	String getShowName();
	
	/**
	 * 通道是否可用
	 * Hidden及实现不应当影响该方法
	 * @see MessagePipelineCategory
	 * @return
	 */
	boolean isAvailability();
	
	/**
	 * 隐藏，不对用户显示
	 * @return
	 */
	boolean isShowSetting();
	
	/**
	 * 当通道不允许用户设置的时候，该方法返回具体的原因<br>
	 * 如：有人没有安装手机信->对此用户，该通道不允许设置
	 * @return
	 */
	String isAllowSetting(User currentUser);
	
	List<Integer> getAllowSettingCategory(User currentUser);
	
	/**
	 * 通道默认是否发送
	 * @return
	 */
	boolean isDefaultSend();
}
