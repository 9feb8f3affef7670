/*
 * Declares the message centre operations offered to other modules. These include listing system
 * and personal messages with type, read-state, keyword and sort filters, counting and paging
 * history for a reference, sending and saving messages, and deleting or removing them. They also
 * include per-user new and unread counts, state updates after agent migration, and asynchronous
 * engine start and stop. Most signatures match UserMessageManager's, sometimes with different
 * parameter names. The sendSystemMessage, sendPersonMessage and sendIMMessage overloads exist only
 * there, so sending here goes through sendMessage.
 */
package com.rentedex.ctp.common.usermessage.api;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.usermessage.Ent_UserMessage;
import com.rentedex.ctp.common.po.usermessage.UserHistoryMessage;
import com.rentedex.ctp.common.usermessage.Constants;
import com.rentedex.ctp.common.usermessage.UserMessage;
import com.rentedex.ctp.login.online.OnlineUser;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface UserMessageApi {

    // 初始化消息状态
    void initMessageState();

    // 删除已读消息
    void deleteReadMessage();

    /**
     * 获取未读消息 messageType:消息类型， sortBy：排序字段，sortValue：排序[asc | desc]
     *
     * @param userId
     * @param messageType
     * @param sortBy
     * @param sortValue
     * @return
     */
    List<UserHistoryMessage> getAllSystemMessages(long userId, String messageType, String sortBy, String sortValue) throws BusinessException;

    /**
     * The four-argument query plus a boxed Boolean read-state filter, so null is a legal value.
     */
    List<UserHistoryMessage> getAllSystemMessages(long userId, String messageType, String sortBy, String sortValue, Boolean isRead) throws BusinessException;

    /**
     * Adds a title argument on top of the read-state filter.
     */
    List<UserHistoryMessage> getAllSystemMessages(long userId, String messageType, String sortBy, String sortValue, Boolean isRead, String title) throws BusinessException;

    /**
     * 获取个人未读消息 messageType:消息类型， sortBy：排序字段，sortValue：排序[asc | desc]
     *
     * @param userId
     * @param messageType
     * @param sortBy
     * @param sortValue
     * @return
     */
    List<UserHistoryMessage> getAllPersonMessages(long userId, String messageType, String sortBy, String sortValue) throws BusinessException;

    /**
     * Personal-message counterpart of the read-state overload above.
     */
    List<UserHistoryMessage> getAllPersonMessages(long userId, String messageType, String sortBy, String sortValue, Boolean isRead) throws BusinessException;

    /**
     * 获取此消息下的所有消息
     *
     * @param messageType
     * @param userId
     * @param referenceId
     * @param messageCategory
     * @return
     */
    int getThisHistoryMessage(Constants.UserMessage_TYPE messageType, Long userId, Long referenceId, String messageCategory) throws BusinessException;

    /**
     * Paged form of the count method above. It returns the rows for pageIndex and pageSize instead
     * of a number.
     */
    List<UserHistoryMessage> getThisHistoryMessage(Constants.UserMessage_TYPE messageType, Long userId, Long referenceId, String messageCategory, int pageIndex, int pageSize) throws BusinessException;

    /**
     * This parameter is named referenceId, while UserMessageManager's matching method names it
     * messageId. Both are a single Long.
     */
    List<UserHistoryMessage> getHistoryMessageTree(Long referenceId) throws BusinessException;

    /**
     * 传递更多的查询条件 Constants.UserMessage_TYPE messageType : ALL, Sytem ,P2P , LEADER ... userId :
     * 用户Id referenceId : -1 sortBy : promulgateTime, messageType sortValue : ASC, DESC keyWord : 模糊查询词组， 空或者null 不用查询
     */
    List<UserHistoryMessage> getAllHistoryMessage(Constants.UserMessage_TYPE messageType, Long userId, Long referenceId, boolean isOnlyUnRead, String sortBy, String sortValue, String keyWord) throws BusinessException;

    /**
     * deleted : 是否包括已经逻辑删除的消息
     */
    List<UserHistoryMessage> getAllHistoryMessage(Constants.UserMessage_TYPE messageType, Long userId, Long referenceId, boolean isOnlyUnRead, String sortBy, String sortValue, String keyWord, boolean deleted) throws BusinessException;

    // ==================== 删除消息 =====================

    void deleteMessage(Long messageId, String updateDate, List<Long> historyIds) throws BusinessException;

    /**
     * 消息中心发送消息
     *
     * @param userMessage
     * @see Constants
     */
    void sendMessage(UserMessage userMessage) throws BusinessException;

    // 自定义消息保存
    void saveMessage(Ent_UserMessage userMessage) throws BusinessException;

    /**
     * The arguments are named messageId and messageType here, but userId and categoryCode in
     * UserMessageManager's same signature. Callers are bound only by their order and types.
     */
    void removeAllMessages(long messageId, int messageType) throws BusinessException;

    /**
     * The raw Map return leaves key and value types unfixed.
     */
    Map countMessage() throws BusinessException;

    /**
     * This overload and the (String, Long) one below differ only in the second type, so passing a
     * null literal there needs a cast to compile.
     */
    void removeMessage(String messageType, String messageId) throws BusinessException;

    /**
     * typeId id 或者 refId
     */
    void removeMessage(String typeId, Long userId) throws BusinessException;

    /**
     * Named fileId, historyId and businessType here, but userId, messageId and appCategory in
     * UserMessageManager. Argument order is what matters.
     */
    List<String> getMessageAttachmentNames(long fileId, long historyId, int businessType);

    /**
     * 返回新消息 和 注册用户在线信息,用于注册用户快速获取新消息
     *
     * @return
     */
    String getNewMessagesAndOnlineSize();

    /**
     * The id is a boxed Long. The result is an Integer array whose element order is not described
     * by this signature.
     */
    Integer[] countNewMessage(Long userId) throws BusinessException;

    /**
     * The state is a plain int, and no checked exception is declared.
     */
    void setMessageReadedSate(Long messageId, int state);

    /**
     * 获取待办,已办消息中评论的最大字数
     * 
     * @return
     */
    public int getCommentZishu();

    /**
     * 迁移代理接口 业务代理迁移完成后的一次性动作
     */
    public void updateSystemMessageState(long replacedId) throws BusinessException;

    /**
     * 业务代理迁移完成后的一次性动作
     */
    public void updateSystemMessageStateByCategory(long replacedId, int category) throws BusinessException;

    /**
     * This method and the next differ in that the referenceId variant declares no
     * BusinessException.
     */
    public void updateSystemMessageStateByUser(long id) throws BusinessException;

    public void updateSystemMessageStateByUserAndReference(long id, long referenceId);

    /**
     * This accessor and the three after it are monitoring accessors with no checked exceptions.
     */
    public int getWaitingSaveQLength();

    public int getWaitingParseQLength();

    public int getCachedUserCount();

    public boolean isCachedUserMessage(long id);

    /**
     * Takes a primitive user id and returns stored message entities, not history records.
     */
    List<Ent_UserMessage> getUnresolvedMessagesForMB(long userId) throws BusinessException;

    String getUserOnlineMessage() throws BusinessException;

    /**
     * 更新消息读取状态
     * 
     * @param historyMessageId
     * @throws Exception
     */
    void updateMessageFlagByZhixin(List<Long> historyMessageId) throws Exception;

    /**
     * 获取消息链接属性
     * 
     * @return
     */
    Map<String, String> getMessageLinkTypes();

    /**
     * a8patch升级消息修复
     * 
     * @param historyMessages
     */
    void savePatchHistory(List<UserHistoryMessage> historyMessages);

    /**
     * The map key type is written with its full package, because the Constants imported in this
     * file is the usermessage one.
     */
    void processPcAndMobileOnlineAtSameTime(Long userId, String loginName, String phoneNums, Map<com.rentedex.ctp.common.constants.Constants.login_sign, OnlineUser.LoginInfo> newLoginSigns, String clientIp);
    
    /**
     * 获取待办 已办 消息中心的历史消息
     * @param flipInfo
     * @param params
     * @return
     * @throws BusinessException
     */
    List<UserHistoryMessage> getSystemHistoryMessages(FlipInfo flipInfo, Map<String, String> params) throws BusinessException;
    
    /**
     * Named historyId here and messageId in UserMessageManager; both are one Long.
     */
    UserHistoryMessage getUserHistoryMsgById(Long historyId) throws BusinessException;

    /**
     * The member id is a primitive long, so it cannot be null.
     */
    public int getNotReadSystemMessageCount(long memberId) throws BusinessException;
    /**
     * 删除用户消息
     * @param historyIdList
     * @throws BusinessException
     */
    public void deleteUserMessageForM3(List<Long> historyIdList) throws BusinessException;

    /**
     * This method and stopAyncEngine form a start and stop pair for the asynchronous engine, and
     * neither declares a checked exception.
     */
    void startAyncEngine();

    void stopAyncEngine();
}
