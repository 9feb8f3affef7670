/*
 * Declares the user message service contract. It covers listing system and personal messages by
 * user, type, read state, title and sort order, and counting or paging history for a reference. It
 * also covers sending system, personal and IM messages, saving, deleting and removing them, and
 * counting new and unread ones. Further methods report queue lengths and cache state and start or
 * stop an asynchronous engine. Many overloads extend a shorter signature with one more filter,
 * such as isRead, title, deleted, paging or a send time. UserMessageUtil reaches an implementation
 * through the bean named userMessageManager.
 */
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

public interface UserMessageManager {

    /**
     * 初始化消息状态
     */
    void initMessageState();

    /**
     * 删除已读消息
     */
    void deleteReadMessage();

    /**
     * 获取未读消息 messageType:消息类型, sortBy：排序字段，sortValue：排序[asc | desc]
     *
     * @param userId
     * @param messageType
     * @param sortBy
     * @param sortValue
     */
    List<UserHistoryMessage> getAllSystemMessages(long userId, String messageType, String sortBy, String sortValue) throws BusinessException;

    /**
     * This overload is the four-argument query plus a read-state filter. isRead is a boxed
     * Boolean, so null is a legal argument.
     */
    List<UserHistoryMessage> getAllSystemMessages(long userId, String messageType, String sortBy, String sortValue, Boolean isRead) throws BusinessException;

    /**
     * This overload adds a title argument on top of the read-state filter of the previous
     * overload.
     */
    List<UserHistoryMessage> getAllSystemMessages(long userId, String messageType, String sortBy, String sortValue, Boolean isRead, String title) throws BusinessException;

    /**
     * 获取个人未读消息 messageType:消息类型， sortBy：排序字段，sortValue：排序[asc | desc]
     *
     * @param userId
     * @param messageType
     * @param sortBy
     * @param sortValue
     */
    List<UserHistoryMessage> getAllPersonMessages(long userId, String messageType, String sortBy, String sortValue) throws BusinessException;

    /**
     * Personal-message counterpart of the read-state overload of getAllSystemMessages.
     */
    List<UserHistoryMessage> getAllPersonMessages(long userId, String messageType, String sortBy, String sortValue, Boolean isRead) throws BusinessException;

    /**
     * 获取此消息下的所有消息
     */
    int getThisHistoryMessage(Constants.UserMessage_TYPE messageType, Long userId, Long referenceId, String messageCategory) throws BusinessException;

    /**
     * Paged form of the int-returning method above. It takes the same four filters plus pageIndex
     * and pageSize and returns the rows instead of a number.
     */
    List<UserHistoryMessage> getThisHistoryMessage(Constants.UserMessage_TYPE messageType, Long userId, Long referenceId, String messageCategory, int pageIndex, int pageSize) throws BusinessException;

    /**
     * Looks up by a single message id and returns a list of history messages rather than one
     * record.
     */
    List<UserHistoryMessage> getHistoryMessageTree(Long messageId) throws BusinessException;

    /**
     * 获取历史消息 ： 传递更多的查询条件 messageType : ALL, SYS, P2P, ... isRead： true, false 包括未读与已读 sortColumn : date,
     * type sortType ：ASC, DESC
     */
    List<UserHistoryMessage> getAllHistoryMessage(Constants.UserMessage_TYPE messageType, Long userId, Long referenceId, boolean isread, String sortColumn, String sortType, String title) throws BusinessException;

    /**
     * 获取历史消息 ： 传递更多的查询条件 messageType : ALL, SYS, P2P, ... isRead： true, false 包括未读与已读 sortColumn : date,
     * type sortType ：ASC, DESC deleted : true, false 是否包括已经逻辑删除的
     */
    List<UserHistoryMessage> getAllHistoryMessage(Constants.UserMessage_TYPE messageType, Long userId, Long referenceId, boolean isread, String sortColumn, String sortType, String title, boolean deleted) throws BusinessException;

    /**
     * 删除消息
     */
    void deleteMessage(Long messageId, String messageCategory, List<Long> userIds) throws BusinessException;

    /**
     * 统一API发送方法
     */
    void sendMessage(UserMessage message) throws BusinessException;

    /**
     * 系统发送消息 extParams[0]: linkURL extParams[1]: referenceId extParams[2]: typeName
     */
    void sendSystemMessage(MessageContent message, ApplicationCategoryEnum app, long sender, MessageReceiver receivers, Object... extParams) throws BusinessException;

    /**
     * 系统发送消息 extParams[0]: linkURL extParams[1]: referenceId extParams[2]: typeName
     */
    void sendSystemMessage(MessageContent message, ApplicationCategoryEnum app, long sener, Collection<MessageReceiver> mrs, Object... extParams) throws BusinessException;

    /**
     * 消息集合发送方法
     */
    void sendSystemMessage(MessageContent message, int appCategoryCode, long senderId, Collection<MessageReceiver> receivers, Object... extParams) throws BusinessException;

    /**
     * 带发送时间的发送消息
     */
    void sendSystemMessage(MessageContent message, int appCategoryCode, long senderId, Date sendTime, Collection<MessageReceiver> receivers, Object... extParams) throws BusinessException;

    /**
     * 自定义消息保存
     */
    void saveMessage(Ent_UserMessage message) throws BusinessException;

    /**
     * 发送个人消息
     */
    void sendPersonMessage(String webPath, long senderId, long... receivers) throws BusinessException;

    /**
     * 发送短信 messageType formID, messageContent senderId receivers
     */
    void sendPersonMessage(Constants.UserMessage_TYPE messageType, Long referenceId, String messageContent, long senderId, List<Long> receivers, String typeName) throws BusinessException;

    /**
     * Same arguments as the List-based sendPersonMessage, with a leading appCodeGroup int.
     */
    void sendIMMessage(int appCodeGroup, Constants.UserMessage_TYPE messageType, Long referenceId, String messageContent, long senderId, List<Long> receivers, String typeName) throws BusinessException;

    /**
     * Both arguments are primitives, so neither can be null.
     */
    void removeAllMessages(long userId, int categoryCode) throws BusinessException;

    /**
     * The return type is a raw Map, so its key and value types are not fixed by this signature.
     */
    Map countMessage() throws BusinessException;

    /**
     * This overload and the next take a String first and differ only in the second type (String
     * versus Long). A call such as removeMessage("1", null) is ambiguous and does not compile
     * without a cast.
     */
    void removeMessage(String categoryCode, String messageId) throws BusinessException;

    void removeMessage(String messageId, Long senderId) throws BusinessException;

    /**
     * Unlike most methods here, this declares no checked exception.
     */
    List<String> getMessageAttachmentNames(long userId, long messageId, int appCategory);

    String getNewMessagesAndOnlineSize();

    /**
     * Returns an Integer array whose element order is not described by this signature.
     */
    Integer[] countNewMessage(Long counterId) throws BusinessException;

    /**
     * The state is passed as a plain int, and no checked exception is declared.
     */
    void setMessageReadedSate(Long messageId, int state);

    /**
     * 获取待办,已办消息中评论的最大字数
     *
     * @return
     */
    public int getCommentZishu();

    /**
     * 业务代理迁移完成后的一次性动作
     */
    public void updateSystemMessageState(long replaceId) throws BusinessException;

    /**
     * 业务代理迁移完成后的一次性动作
     */
    public void updateSystemMessageStateByCategory(long replaceId, int category) throws BusinessException;

    public void updateSystemMessageStateByUser(long id) throws BusinessException;

    /**
     * The only updateSystemMessageState variant that declares no BusinessException.
     */
    public void updateSystemMessageStateByUserAndReference(long id, long referenceId);

    /**
     * This accessor and the three after it are monitoring accessors that take at most an id and
     * declare no checked exceptions.
     */
    public int getWaitingSaveQLength();

    public int getWaitingParseQLength();

    public int getCachedUserCount();

    public boolean isCachedUserMessage(long id);

    List<Ent_UserMessage> getUnresolvedMessagesForMB(long userId) throws BusinessException;

    String getUserOnlineMessage() throws BusinessException;

    /**
     * 更新消息读取状态
     *
     * @param messageIds
     * @throws Exception
     */
    void updateMessageFlagByZhixin(List<Long> messageIds) throws Exception;

    /**
     * 获取消息链接属性
     *
     * @return
     */
    Map<String, String> getMessageLinkTypes();

    /**
     * Takes the whole batch in one call and declares no checked exception.
     */
    void savePatchHistory(List<UserHistoryMessage> histories);

    /**
     * Constants is written out in full because the unqualified name in this package resolves to
     * com.rentedex.ctp.common.usermessage.Constants.
     */
    void processPcAndMobileOnlineAtSameTime(Long userId, String loginName, String phoneNums, Map<com.rentedex.ctp.common.constants.Constants.login_sign, OnlineUser.LoginInfo> newLoginSigns, String clientIp);

    /**
     * 获取待办 已办 消息中心的历史消息
     *
     * @param flipInfo
     * @param params
     * @return
     * @throws BusinessException
     */
    List<UserHistoryMessage> getSystemHistoryMessages(FlipInfo flipInfo, Map<String, String> params) throws BusinessException;

    UserHistoryMessage getUserHistoryMsgById(Long messageId) throws BusinessException;

    /**
     * Takes a primitive user id and returns a count as an int.
     */
    int getNotReadSystemMessageCount(long userId) throws BusinessException;

    void deleteUserMessageForM3(List<Long> messageIds) throws BusinessException;

    /**
     * This method and stopAyncEngine form a start and stop pair for the asynchronous engine, and
     * neither declares a checked exception.
     */
    void startAyncEngine();

    void stopAyncEngine();
}
