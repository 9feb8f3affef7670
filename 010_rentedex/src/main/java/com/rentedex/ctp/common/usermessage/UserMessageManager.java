package com.rentedex.ctp.common.usermessage;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.usermessage.Ent_UserMessage;
import com.rentedex.ctp.common.po.usermessage.UserHistoryMessage;
import com.rentedex.ctp.login.online.OnlineUser;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Note the sendSystemMessage overloads. A literal null receiver matches both the single
 * MessageReceiver and the Collection parameter, so the call is ambiguous and does not compile. The
 * trailing varargs also absorb any extra arguments, which makes misplaced values compile silently.
 */
public interface UserMessageManager
{

    /**
     * 初始化自动阅读消息
     */
    void initMessageState();

    /**
     * 删除已经阅读的消息数据
     */
    void deleteReadMessage();

    /**
     * 按条件查询用户的系统消息
     *
     * @param userId
     * @param keyword
     * @return
     * @throws BusinessException
     */
    List<UserHistoryMessage> getAllSystemMessages(long userId, String startTime, String endTime, String keyword) throws BusinessException;

    /**
     *
     * @param userId
     * @param startTime
     * @param endTime
     * @param keyword   此处用上关键字进行过滤
     * @param isRead
     * @return
     * @throws BusinessException
     */
    List<UserHistoryMessage> getAllSystemMessages(long userId, String startTime, String endTime, String keyword, Boolean isRead)
            throws BusinessException;

    /**
     * 按条件查询用户的系统消息
     *
     * @param userId
     * @param startTime
     * @param endTime
     * @param keyword
     * @param isRead
     * @param orderBy
     * @return
     * @throws BusinessException
     */
    List<UserHistoryMessage> getAllSystemMessages(long userId, String startTime, String endTime, String keyword, Boolean isRead,
            String orderBy) throws BusinessException;

	/**
	 * 功能：发送用户消息
     *
	 * @param userMessage
     */
	void sendMessage(UserMessage userMessage) throws BusinessException;


	/**
	 * 功能：发送一条消息
     *
	 * @param messageContent
     *            消息体
	 * @param applicationCategoryEnum
     *            应用的Category
	 * @param senderID
     *            发送人id
	 * @param receiver
     *            接收人信息
	 * @param messageFilterArgs
     *            消息过滤的额外参数
	 * @throws BusinessException
     */
	public void sendSystemMessage(MessageContent messageContent, ApplicationCategoryEnum applicationCategoryEnum,
			long senderID, MessageReceiver receiver, Object... messageFilterArgs) throws BusinessException;

	/**
	 * 功能：发送一条消息
     *
	 * @param messageContent
     *            消息体
	 * @param applicationCategoryEnum
     *            应用的
     *            Category
	 * @param senderID
     *            发送人id
	 * @param receivers
     *            接收人信息
	 * @param messageFilterArgs
     *            消息过滤的额外参数
	 * @throws BusinessException
     */
	public void sendSystemMessage(MessageContent messageContent, ApplicationCategoryEnum applicationCategoryEnum,
			long senderID, Collection<MessageReceiver> receivers, Object... messageFilterArgs) throws BusinessException;

	/**
	 * 同上 一样
	 */
	public void sendSystemMessage(MessageContent messageContent, int messageCategory, long senderID,
			Collection<MessageReceiver> receivers, Object... messageFilterArgs) throws BusinessException;

    /**
     * creationDate comes before receivers here. Calling the overload without a date as (content,
     * category, id, receivers, date) still compiles, and the date ends up as a message filter
     * argument.
     */
    public void sendSystemMessage(MessageContent messageContent, int messageCategory,
            long senderID, Date creationDate, Collection<MessageReceiver> receivers, Object... messageFilterArgs) throws BusinessException;

    /**
     * Takes the persistent entity directly, unlike sendMessage, which takes the UserMessage
     * transfer object.
     */
    public void saveMessage(Ent_UserMessage userMessage) throws BusinessException;

    /**
     * The user is identified by the primitive id, so a null Long passed here throws
     * NullPointerException on unboxing.
     */
    public void removeAllMessages(long userID) throws BusinessException;


    /**
     * This overload and the next differ only in the referenceId type. A literal null referenceId
     * fits both, so the call is ambiguous and does not compile without a cast.
     */
    public void removeMessage(String applicationCategory, String referenceId) throws BusinessException;


    /**
     * The referenceId is a boxed Long, so a typed null can reach the implementation.
     */
    public void removeMessage(String applicationCategory, Long referenceId) throws BusinessException;

    /**
     * Returns a String rather than a structured value. Callers must parse it to get the message
     * and online counts.
     */
    public String getNewMessagesAndOnlineSize();

	/**
	 * 功能：评论字数
     *
	 * @return
	 */
	public int getCommentZishu();

	/**
	 * Both ids are primitive longs, so no null can be passed for either.
	 */
	public void updateSystemMessageStateByUserAndReference(long userId, long commentId);

	/**
	 * 调试相关信息（待处于保存队列的的消息数量）
     *
	 * @return
	 */
	public int getWaitingSaveQLength();

	/**
	 * 调试相关信息 （处于解析队列的消息数量）
     *
	 * @return
	 */
	public int getWaitingParseQLength();

	/**
	 * 调试信息 ，持有内存消息的用户条目
     *
	 * @return
	 */
	public int getCachedUserCount();

	/**
	 * 调试信息，查看某个用户是否在缓存中
     *
	 * @param userID
	 * @return
	 */
	public boolean isCachedUserMessage(long userID);

	/**
	 * 获取移动端登录消息
	 * @param userId
	 * @return
	 */
	public List<Ent_UserMessage> getUnresolvedMessagesForMB(long userId) throws BusinessException;

	/**
	 * 功能：获取用户在线的消息
     *
	 * @return
	 */
	public String getUserOnlineMessage() throws BusinessException;

	/**
	 * Map from string keys to string values. The keys can be compared with the names in
	 * Constants.LinkOpenType.
	 */
	public Map<String, String> getMessageLinkTypes();

	/**
	 * 批量保存历史消息
	 * @param messageList
	 */
	public void savePatchHistory(List<UserHistoryMessage>  messageList);

    /**
     * 处理PC端和移动端同时在线的情况
     */
    public void processPcAndMobileOnlineAtSameTime(Long availableUserId, String connectionId, String serverDetail, Map<com.rentedex.ctp.common.constants.Constants.login_sign, OnlineUser.LoginInfo> _loginInfoSessionMap,String loginDeviceType);

	/**
	 * 通过id获取用户的历史消息
	 * @param id
	 * @return
	 */
	public UserHistoryMessage getUserHistoryMsgById(Long id) throws BusinessException;

    /**
     * 未读系统消息的个数
     * @param userId
     *            用户的id
     * @return
     */
    int getNotReadSystemMessageCount(long userId) throws BusinessException;

    /**
     * M3删除用户消息
     * @param messageIds
     * @throws BusinessException
     */
    void deleteUserMessageForM3(List<Long> messageIds) throws BusinessException;

    /**
     * 启动入队列的后台线程
     */
    void startAyncEngine();

    /**
     * 关闭入队列的后台线程
     */
    void stopAyncEngine();

	/**
	 * 获取系统的历史消息
	 * @param flipInfo
	 * @param map
	 * @return
	 */
	List<UserHistoryMessage>  getSystemHistoryMessages(FlipInfo flipInfo, Map<String,String> map) throws BusinessException;

    /**
     * 更改消息的状态
     * @param userId
     */
    void updateSystemMessageStateByUser(long userId) throws BusinessException;

    /**
     * 更新用户的所有未读消息
     * @param userId
     */
    void updateSystemMessageCountByUser(long userId) throws BusinessException;

    /**
     * 根据类型更改消息的状态
     * @param userId
     * @param applicationCategory
     */
    void updateSystemMessageStateByCategory(long userId, int applicationCategory) throws BusinessException;

    /**
     * 根据类型更新未读消息的个数
     * @param userId
     * @param applicationCategory
     */
    void updateSystemMessageCountByCategory(long userId, int applicationCategory) throws BusinessException;

    /**
     * 更新user_message的状态字段
     * @param userId
     */
    void updateSystemMessageState(long userId) throws BusinessException;

    /**
     * 删除列表页面用户所有的消息
     * @param userId
     * @throws BusinessException
     */
    void deleteSystemMessageByUser(long userId) throws BusinessException;

    /**
     * 根据类型删除用户的消息
     * @param userId
     * @param applicationCategory
     */
    void deleteSystemMessageByCategory(long userId, int applicationCategory) throws BusinessException;
}
