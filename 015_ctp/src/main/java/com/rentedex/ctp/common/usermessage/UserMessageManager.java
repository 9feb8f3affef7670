package com.rentedex.ctp.common.usermessage;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.usermessage.Ent_UserMessage;
import com.rentedex.ctp.common.po.usermessage.UserHistoryMessage;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Entry point for sending, reading, marking and deleting user messages. Most methods declare
 * BusinessException, but the attachment-name, count-setting, queue-size and cache methods declare
 * none.
 */
public interface UserMessageManager {

	void initMessageState();

	void deleteReadMessage();

	/**
	 * 获取所有系统消息（按来源分组）
	 *
	 * @param memberid
	 * @return
	 * @throws BusinessException
	 */
	public List<UserHistoryMessage> getAllSystemMessages(long memberid, String msgid, String begintime, String endtime) throws BusinessException;

	/**
	 * Same query as the four-argument form plus isState. isState is boxed, so the signature
	 * accepts null.
	 */
	public List<UserHistoryMessage> getAllSystemMessages(long memberid, String msgid, String begintime, String endtime, Boolean isState) throws BusinessException;

	/**
	 * Adds a keyword filter on top of the isState overload.
	 */
	public List<UserHistoryMessage> getAllSystemMessages(long memberid, String msgid, String begintime, String endtime, Boolean isState, String keyword) throws BusinessException;

	/**
	 * 获取所有个人消息（按来源分组）
	 *
	 * @param memberid
	 * @return
	 * @throws BusinessException
	 */
	public List<UserHistoryMessage> getAllPersonMessages(long memberid, String msgid, String begintime, String endtime) throws BusinessException;

	/**
	 * isState variant of the person-message query. It is boxed, so the signature accepts null.
	 */
	public List<UserHistoryMessage> getAllPersonMessages(long memberid, String msgid, String begintime, String endtime, Boolean isState) throws BusinessException;

	/**
	 * 获取某来源/某附加参数的消息
	 *
	 * @param userMessage_TYPE
	 * @param type
	 * @param memberid
	 * @param report
	 * @return
	 * @throws BusinessException
	 */
	public int getThisHistoryMessage(Constants.UserMessage_TYPE userMessage_TYPE, Long type, Long memberid, String report) throws BusinessException;

	/**
	 * Paged form of the count method above. page and count select the slice, while the
	 * int-returning form gives only the total.
	 */
	public List<UserHistoryMessage> getThisHistoryMessage(Constants.UserMessage_TYPE userMessage_TYPE, Long type, Long memberid, String report, int page, int count) throws BusinessException;

	public List<UserHistoryMessage> getHistoryMessageTree(Long replyId) throws BusinessException;

	/**
	 * 获取所有历史消息
	 *
	 * @param userMessage_TYPE
	 * @param type
	 * @param recieverid
	 * @param isThroughzhixin
	 * @param sort_
	 * @param beginTime
	 * @param endTime
	 * @return
	 * @throws BusinessException
	 */
	public List<UserHistoryMessage> getAllHistoryMessage(Constants.UserMessage_TYPE userMessage_TYPE, Long type, Long recieverid, boolean isThroughzhixin, String sort_, String beginTime, String endTime) throws BusinessException;

	/**
	 * 获取所有历史消息
	 *
	 * @param userMessage_TYPE
	 * @param type
	 * @param recieverid
	 * @param isThroughzhixin
	 * @param sort_
	 * @param beginTime
	 * @param endTime
	 * @param queryrootDel    是否查询回复类 消息的根消息已经被删除了，还找出来这些回复
	 * @return
	 * @throws BusinessException
	 */
	public List<UserHistoryMessage> getAllHistoryMessage(Constants.UserMessage_TYPE userMessage_TYPE, Long type, Long recieverid, boolean isThroughzhixin, String sort_, String beginTime, String endTime, boolean queryrootDel) throws BusinessException;

	public void deleteMessage(Long messageId, String sign, List<Long> replyIds) throws BusinessException;

	/**
	 * 发送消息
	 *
	 * @param um
	 */
	public void sendMessage(UserMessage um) throws BusinessException;

	/**
	 * 发送系统消息
	 *
	 * @param systemMessage
	 * @param type         个人消息，单位消息等
	 * @param fromMemberId 消息来来源，可在单位树上查询到
	 * @param toMember     接收人
	 * @param messageParam 文档的话{title,file}
	 * @throws BusinessException
	 */
	public void sendSystemMessage(MessageContent systemMessage, ApplicationCategoryEnum type, long fromMemberId, MessageReceiver toMember, Object... messageParam) throws BusinessException;

	/**
	 * 发送系统消息
	 *
	 * @param systemMessage
	 * @param type
	 * @param fromMemberId
	 * @param toMembers
	 * @param messageParam
	 * @throws BusinessException
	 */
	public void sendSystemMessage(MessageContent systemMessage, ApplicationCategoryEnum type, long fromMemberId, Collection<MessageReceiver> toMembers, Object... messageParam) throws BusinessException;

	/**
	 * Takes the application category as a raw int instead of ApplicationCategoryEnum.
	 */
	public void sendSystemMessage(MessageContent systemMessage, int type, long fromMemberId, Collection<MessageReceiver> toMembers, Object... messageParam) throws BusinessException;

	/**
	 * Same as the int-category form, with an explicit sendTime added.
	 */
	public void sendSystemMessage(MessageContent systemMessage, int type, long fromMemberId, java.util.Date sendTime, Collection<MessageReceiver> toMembers, Object... messageParam) throws BusinessException;

	/**
	 * 异步保存一条消息
	 *
	 * @param message
	 * @throws BusinessException
	 */
	public void saveMessage(Ent_UserMessage message) throws BusinessException;

	/**
	 * 发送个人消息
	 *
	 * @param senderRamblerAddress
	 * @param senderId
	 * @param receiverIds
	 * @throws BusinessException
	 */
	public void sendPersonMessage(String senderRamblerAddress, long senderId, long... receiverIds) throws BusinessException;

	/**
	 * 发送个人消息
	 *
	 * @param type
	 * @param attParentId         用于批量设置(历史消息批量,则设置)
	 * @param content
	 * @param sendId
	 * @param toMemberIdsAddvalid 包含了rambler的id和收件人id
	 * @param subject
	 * @throws BusinessException
	 */
	public void sendPersonMessage(Constants.UserMessage_TYPE type, Long attParentId, String content, long sendId, List<Long> toMemberIdsAddvalid, String subject) throws BusinessException;

	/**
	 * 发送IM消息
	 *
	 * @param appcategory
	 * @param type
	 * @param attParentId
	 * @param content
	 * @param senderId
	 * @param readerId
	 * @param subject
	 * @throws BusinessException
	 */

	public void sendIMMessage(int appcategory, Constants.UserMessage_TYPE type, Long attParentId, String content, long senderId, List<Long> readerId, String subject) throws BusinessException;

	/**
	 * The member id is a long here, while the removeMessage overloads below take it as a String.
	 */
	public void removeAllMessages(long memberId, int category) throws BusinessException ;

	/**
	 * Returns a raw Map, so the signature fixes neither key nor value types.
	 */
	public Map countMessage() throws BusinessException;

	/**
	 * Category is a String here but an int in removeAllMessages.
	 */
	public void removeMessage(String memberId, String category) throws BusinessException ;

	/**
	 * Both removeMessage overloads share a String first parameter. A bare null second argument is
	 * therefore ambiguous and will not compile, so cast it to String or Long.
	 */
	public void removeMessage(String memberId, Long historyMessageId) throws BusinessException ;

	public List<String> getMessageAttachmentNames(long memberId, long historyMessageId, int type);

	public String getNewMessagesAndOnlineSize();

	/**
	 * Returns several counts as an Integer array, and the implementation fixes the element order.
	 */
	public Integer[] countNewMessage(Long memberId) throws BusinessException ;

	public void setMessageReadedSate(Long userId, int state);

	/**
	 * 更新所有未读系统消息状态为已读
	 *
	 * @param memberId
	 */
	public void updateSystemMessageState(long memberId) throws BusinessException ;

	/**
	 * Category-limited form of updateSystemMessageState.
	 */
	public void updateSystemMessageStateByCategory(long memberId, int category) throws BusinessException ;

	public void updateSystemMessageStateByUser(long memberId) throws BusinessException ;

	/**
	 * These queue and cache size accessors return a plain int and declare no checked exception, so
	 * they can be polled without handling BusinessException.
	 */
	public int getWaitingSaveQLength();

	public int getWaitingParseQLength();

	public int getCachedUserCount();

	/*是否存在缓存消息数据*/
	boolean isCachedUserMessage(long memberId);

    /*
     * 获取构建移动端显示消息的数据
     */
    public List<Ent_UserMessage> getUnresolvedMessagesForMB(long memberId) throws BusinessException;

	public String getUserOnlineMessage() throws BusinessException;

	/**
	 * 将直信未读消息改为 已读
	 * @param msgIds
	 */
	void updateMessageFlagByZhixin(List<Long> msgIds) throws Exception;

}
