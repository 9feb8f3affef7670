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
 * 用户消息统一接口，接收系统各个应用发来的用户实时提醒消息,作为用户工具条提醒,以及可在线、离线查看的用户历史提醒消息
 */
public interface UserMessageManager {
    
    /**
     *  对消息状态做初始化
     */
    public void initMessageState();
    /**
     * 删除已读的消息
     */
    public void deleteReadMessage();
    
    
    
    
	/**
	 * 查询用户的历史提醒消息
	 * @param userId 用户id
	 * @return
	 * @throws BusinessException
	 */
    public List<UserHistoryMessage> getAllSystemMessages(long userId,String startDate,String endDate,String keyWord) throws BusinessException ;
	/**
	 * 查询用户的历史提醒消息， includeRead=false 只查询用户未读的消息
	 * @param userId 用户id
	 * @param includeRead 是否包含已读消息
	 * @return
	 * @throws BusinessException
	 */
	public List<UserHistoryMessage> getAllSystemMessages(long userId,String startDate,String endDate,String keyWord,Boolean includeRead) throws BusinessException ;
	   /**
     * 查询用户的历史提醒消息， includeRead=false 只查询用户未读的消息
     * @param userId 用户id
     * @param includeRead 是否包含已读消息
     * @param orderBy 约束条件
     * @return
     * @throws BusinessException
     */
    public List<UserHistoryMessage> getAllSystemMessages(long userId,String startDate,String endDate,String keyWord,Boolean includeRead, String orderBy) throws BusinessException ;

 
    /**
     * Four-argument form with no read filter. The next overload adds includeRead, and false there
     * keeps only unread messages.
     */
    public List<UserHistoryMessage> getAllPersonMessages(long userId,String startDate,String endDate,String keyWord) throws BusinessException ;
    /**
     * 查询用户的历史提醒消息， includeRead=false 只查询用户未读的消息
     * @param userId 用户id
     * @param includeRead 是否包含已读消息
     * @return
     * @throws BusinessException
     */
	public List<UserHistoryMessage>  getAllPersonMessages(long userId,String startDate,String endDate,String keyWord,Boolean includeRead) throws BusinessException ;

	/**
	 * 查询关联消息
	 * @param msgType
	 * @param linkId
	 * @param currentId
	 * @param keyWord
	 * @return
	 * @throws BusinessException
	 */
	public int getThisHistoryMessage(Constants.UserMessage_TYPE msgType,Long linkId,Long currentId,String keyWord) throws BusinessException;

	/**
	 * 查询关联消息
	 * @param msgType
	 * @param linkId
	 * @param currentId
	 * @param keyWord
	 * @param page
	 * @param size
	 * @return
	 * @throws BusinessException
	 */
	public List<UserHistoryMessage>  getThisHistoryMessage(Constants.UserMessage_TYPE msgType,Long linkId,Long currentId,String keyWord,int page,int size) throws BusinessException;

	/**
	 * 查询关联消息
	 * @param linkId
	 * @return
	 * @throws BusinessException
	 */
	public List<UserHistoryMessage>  getHistoryMessageTree(Long linkId) throws BusinessException;

	
	/**
	 * 根据类型查询用户的历史提醒消息
	 * @param msgType  消息的类型
	 * @param userId   消息所属用户id 
	 * @param linkId
	 * @param cascading
	 * @param startDate
	 * @param endDate
	 * @param keyWord
	 * @return
	 * @throws BusinessException
	 */
	List<UserHistoryMessage> getAllHistoryMessage(Constants.UserMessage_TYPE msgType,
												  Long userId,
												  Long linkId,
												  boolean cascading,
												  String startDate,
												  String endDate,
												  String keyWord) throws BusinessException;
	
	
	/**
	 * Takes the same arguments as the seven-argument overload above, plus the readOnly flag.
	 */
	List<UserHistoryMessage> getAllHistoryMessage(Constants.UserMessage_TYPE msgType,
												  Long userId,
												  Long linkId,
												  boolean cascading,
												  String startDate,
												  String endDate,
												  String keyWord,
												  boolean readOnly)throws BusinessException ;
	
	/**
	 * 删除消息，只是将状态标记为已删除
	 * @param userId
	 * @param typeKey
	 * @param userId_onlineMessageIdList
	 * @throws BusinessException
	 */
	public void deleteMessage(Long userId,String typeKey,List<Long> userId_onlineMessageIdList) throws BusinessException;
	
	/**
	 * 发送消息
	 * 
	 * @param msgobj
	 * @throws BusinessException
	 */
	public void sendMessage(UserMessage msgobj) throws BusinessException;


	
	/**
	 * 第一步： 发送简单的文本系统提醒消息
	 * @param msgContent  提醒内容
	 * @param receiver   接收者， 人员的id   @see MessageReceiver.class'
	 * @throws BusinessException
	 */
	public void sendSystemMessage(MessageContent msgContent,ApplicationCategoryEnum category,long from,MessageReceiver receiver,Object... extParams) throws BusinessException;
	/**
	 * 第二步： 发送简单的文本系统提醒消息
	 * @param msg  消息内容
	 * @param receivers  接收者  人员的id   @see MessageReceiver.class'
     * @throws BusinessException
	 */
    public void sendSystemMessage(MessageContent msg,ApplicationCategoryEnum category,long from,Collection<MessageReceiver> receivers,Object... extParams) throws BusinessException;

	/**
	 * 第三步 ：指定发送消息的类型（内容格式化类型）
	 * @param msg  消息内容
	 * @param msgType 发送消息的类型
	 * @see com.rentedex.ctp.common.constants.MessageMethodConstants.class'
	 * @param receivers  接收者  人员的id   @see MessageReceiver.class' 
	 * @throws BusinessException
	 */
	public void sendSystemMessage(MessageContent  msg,int  msgType,long from,Collection<MessageReceiver> receivers,Object... extParams) throws BusinessException;
	 
	/**
	 * 第四步：指定发送消息的类型（内容格式化类型） ，指定消息生成的日期
	 * @param msgContent  消息内容
	 * @param msgType 发送消息的类型
	 * @see com.rentedex.ctp.common.constants.MessageMethodConstants.class'
	 * @param receivers  接收者  人员的id   @see MessageReceiver.class' 
	 * @throws BusinessException
	 */
	public void sendSystemMessage(MessageContent  msgContent,int msgType,long from,Date createrDate,Collection<MessageReceiver> receivers,Object... extParams) throws BusinessException;
	/**
	 * 保存消息到数据库
	 * @param msg
	 * @throws BusinessException
	 */
	public void saveMessage(Ent_UserMessage msg)throws BusinessException ;
	/**
	 * 第五步：发人与人之间的信息
	 * @param message
	 * @param from
	 * @param receiverss
	 * @throws BusinessException
	 */
	 void sendPersonMessage(String message,long from,long... receiverss) throws BusinessException ;
	
	/**
	 * 发送人与人消息 
	 * @param messageType
	 * @param orgid
	 * @param uuid
	 * @param sentUserId
	 * @param receiveUserId
	 * @param onlineMessage
	 * @throws BusinessException
	 */
	void sendPersonMessage(Constants.UserMessage_TYPE messageType, Long orgid,String uuid, long sentUserId,
			List<Long> receiveUserId,String onlineMessage) throws BusinessException ;
	/**
	 * 发人与人之间的信息
	 * @param mustReadToIM  是否通过即时通讯通道发送
	 * @param messageType   消息类型
	 * @param orgid  消息归属的组织id
	 * @param uuid  消息关联id（allId）
	 * @param sentUserId  消息发送者id
	 * @param receiveUserId  消息接收者id
	 * @param onlineMessage  消息内容
	 * @throws BusinessException
	 */
	void sendIMMessage(int mustReadToIM,Constants.UserMessage_TYPE messageType, Long orgid,String uuid,
			long sentUserId, List<Long> receiveUserId,String onlineMessage) throws BusinessException ;


	/**
	 * 删除用户的提醒消息
	 * @param userId  用户id
	 * @param category  消息所属模块
	 * @throws BusinessException
	 */
	public void removeAllMessages(long userId,int category) throws BusinessException ;
	
	/**
	 * 查询用户的消息总数和未读消息数
	 * @return
	 * @throws BusinessException
	 */
	public Map countMessage()throws BusinessException ;

	
	/**
	 * Addresses one message by its linkId and message id, both given as strings, unlike the
	 * Long-based lookups elsewhere in this interface.
	 */
	public void removeMessage(String linkId,String messageId) throws BusinessException;
	/**
	 * Same as the String overload, but the message id is a Long. Callers pick the overload by the
	 * static type of messageId.
	 */
	public void removeMessage(String linkId,Long messageId) throws BusinessException;

	/**
	 * Identifies the message by sender, link and message type rather than by message id. Unlike
	 * most methods here, it declares no BusinessException.
	 */
	public List<String> getMessageAttachmentNames(long sendUserId,long linkId,int messageType);
	 
	/**
	 * 查询消息的历史数量（离线消息+历史消息），不包括个人消息，系统提醒消息
	 * @return
	 */
	public String getNewMessagesAndOnlineSize() ;
	
	/**
	 * 查询消息数量和即时消息的数量
	 * @param userId
	 * @return
	 * @throws BusinessException
	 */
	public Integer[] countNewMessage(Long userId) throws BusinessException;
	
	/**
	 * 设置消息的读取状态为已读
	 * @param userId  用户id
	 * @param messageId  消息id
	 */
	public void setMessageReadedSate(Long userId,int messageId);

	/**
	 * 根据用户id更新用户历史消息表为已读状态
	 * @param userId
	 * @throws BusinessException
	 */
	void updateSystemMessageState(long userId) throws BusinessException;
	/**
	 * 根据用户Id和用户历史消息表关联id更新用户历史消息表为已读状态
	 * @param userId
	 * @param refId
	 */
	 void updateSystemMessageStateByUserAndReference(long userId,long refId);
	 
	/**
	 * 精确到模块
	 * @param userId
	 * @param category
	 * @throws BusinessException
	 */
	void updateSystemMessageStateByCategory(long userId,int category) throws BusinessException;
	/**
	 * 精确到用户
	 * @param userId
	 * @throws BusinessException
	 */
	void updateSystemMessageStateByUser(long userId) throws BusinessException;

	/**
	 * These four status accessors declare no checked exception, so they can be polled without
	 * try/catch.
	 */
	public int getWaitingSaveQLength();
	public int getWaitingParseQLength();
	public int getCachedUserCount();
	public boolean isCachedUserMessage(long userId);
	
	/**
	 * 给移动端提供未读消息
	 * @param userId
	 * @return
	 * @throws BusinessException
	 */
	List<Ent_UserMessage> getUnresolvedMessagesForMB(long userId) throws BusinessException;
	/**
	 * 给PC端的即时消息
	 * @return
	 * @throws BusinessException
	 */
	String getUserOnlineMessage() throws BusinessException;


	/**
	 * Declares plain Exception rather than BusinessException, so callers must handle the broader
	 * type.
	 */
	void updateMessageFlagByZhixin(List<Long> messageIds) throws Exception;

	/**
	 * Also reached statically through UserMessageUtil.getMessageLinkType.
	 */
	Map<String, String> getMessageLinkTypes();

	/**
	 * 补丁预留接口，给用户历史消息表中预存以前的数据
	 */
	void savePatchHistory(List<UserHistoryMessage> dalateList);
	
}
