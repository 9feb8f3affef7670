/*
 * Declares the persistence operations for user messages: saving, querying system, personal and
 * history messages by member, type, time range and read state, counting, marking as read and
 * removing. Results come back as UserHistoryMessage lists, raw Object[] rows or counts, and a
 * history lookup exists in both a count form and a paged form. Most methods throw
 * BusinessException. Six of them declare no checked exception: initMessageState,
 * deleteReadMessage, getMessageAttachmentNames, savePatchHistory, countNewMessage and
 * setMessageReadedSate.
 */
package com.rentedex.ctp.common.usermessage.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.usermessage.Ent_UserMessage;
import com.rentedex.ctp.common.po.usermessage.UserHistoryMessage;
import com.rentedex.ctp.common.usermessage.Constants;

import java.util.List;

public interface UserMessageDAO {

	public void initMessageState();

	public void deleteReadMessage();

	public void saveMessage(Ent_UserMessage userMessage) throws BusinessException;


	/**
	 * 获取所有未读系统消息（按来源分组）
	 *
	 * @param memberid
	 * @return
	 * @throws BusinessException
	 */
	public List<UserHistoryMessage> getAllSystemMessages(long memberid, String msgid, String begintime, String endtime, Boolean isState) throws BusinessException;

	/**
	 * Same lookup as the five-argument overload, with an extra String rambler argument in the last
	 * position.
	 */
	public List<UserHistoryMessage> getAllSystemMessages(long memberid, String msgid, String begintime, String endtime, Boolean isState, String rambler) throws BusinessException;

	/**
	 * 获取所有未读个人消息（按来源分组）
	 *
	 * @param memberid
	 * @return
	 * @throws BusinessException
	 */
	public List<UserHistoryMessage> getAllPersonMessages(long memberid, String sort, String begintime, String endtime, Boolean isState) throws BusinessException;

	/** 获取某来源/某附加参数的消息总数　*/
	public int getThisHistoryMessage(Constants.UserMessage_TYPE userMessage_TYPE, Long type, Long memberid, String report) throws BusinessException;

	/**
	 * 获取某来源/某附加参数的消息
	 * @param page 表示需要几页数据
	 * @param temp 表示一页多少条
	 * @return
	 * @throws BusinessException
	 */
	public List getThisHistoryMessage(Constants.UserMessage_TYPE userMessage_TYPE, Long type, Long memberid, String report, int page, int temp, boolean distinct) throws BusinessException;

	/**
	 * Returns a flat List for the given replyId, so any parent and child links have to be read
	 * from the returned entries themselves.
	 */
	public List<UserHistoryMessage> getHistoryMessageTree(Long replyId) throws BusinessException;

	public List<UserHistoryMessage> getAllHistoryMessage(Constants.UserMessage_TYPE userMessage_TYPE, Long type, Long recieverId, boolean isThroughzhixin, String sort_, String beginTime, String endTime) throws BusinessException;

	/**
	 * Same as the seven-argument overload plus the trailing queryrootDel flag.
	 */
	public List<UserHistoryMessage> getAllHistoryMessage(Constants.UserMessage_TYPE userMessage_TYPE, Long type, Long recieverId, boolean isThroughzhixin, String sort_, String beginTime, String endTime, boolean queryrootDel) throws BusinessException;

	/**
	 * Takes the message id, a sign string and the reply ids to remove along with it.
	 */
	public void deleteMessage(Long messageId, String sign, List<Long> replyIds) throws BusinessException;

	/**
	 * 获取指定用户的所有未处理的消息
	 *
	 * @param memberId 用户ID
	 * @return
	 */
	public List<Object[]> getUnresolvedMessages(long memberId) throws BusinessException;

	/**
	 * Counts only unread system messages for one member, as an int.
	 */
	public int getNotReadSystemMessageCount(long memberId) throws BusinessException;

	public void updateSystemMessageState(long memberId) throws BusinessException;

	/**
	 * Narrows updateSystemMessageState to one application category number.
	 */
	public void updateSystemMessageStateByCategory(long memberId, int category) throws BusinessException;

	public void updateSystemMessageStateByUser(long memberId) throws BusinessException;

	/* 统计消息条数 */
	public Integer countMessageByTime(String begintime, String endtime, String deleted, String rambler) throws BusinessException;

	/**
	 * Unlike removeAllMessages, both removeMessage overloads take the member id as a String, so
	 * callers must pass it as text.
	 */
	public void removeMessage(String memberId, String category) throws BusinessException;

	public void removeMessage(String memberId, Long historyMessageId) throws BusinessException;

	public void removeAllMessages(long memberId, int category) throws BusinessException;

	/**
	 * Declares no BusinessException, so callers get attachment names without checked error
	 * handling.
	 */
	public List<String> getMessageAttachmentNames(long memberId,long historyMessageId, int type);

	/**
	 * Stores a whole list of history messages in one call, with no checked exception declared.
	 */
	public void savePatchHistory(List<UserHistoryMessage> saveHistory);

	public Integer[] countNewMessage(Long memberId);

	/**
	 * The read state is passed as a plain int for the given user.
	 */
	public void setMessageReadedSate(Long userId, int state);

	/* 获取构建移动端显示消息的数据 */
	public List<Ent_UserMessage> getUnresolvedMessagesForMB(long memberId) throws BusinessException;

	/** 将指定直信的消息改为 已读 */
	public void updateMessageFlayByZhixin(List<Long> msgIds) throws BusinessException;

}
