package com.rentedex.ctp.common.content;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.content.comment.Comment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.comment.CtpCommentAll;

/**
 * Implementations are named by the contentInterface setting and created with Class.newInstance, so
 * they need a public no-argument constructor.
 */
public interface ContentInterface {
	
	/**
	 * 回复效果推送消息
	 * @param comment 回复
	 * @throws BusinessException
	 */
	public void doCommentPushMessage(Comment comment) throws BusinessException;
	
	/**
	 * 回复点赞效果类容管理接口组件中实现
	 * @param sender 填表人
	 * @param summarySubject 公文标题
	 * @param comment 回复
	 * @throws BusinessException
	 */
	public void doCommentPrise(User sender, String summarySubject, CtpCommentAll comment) throws BusinessException;
}
