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
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.usermessage.pipeline.Message;
import com.rentedex.ctp.common.usermessage.pipeline.MessagePipeline;
import com.rentedex.ctp.common.usermessage.pipeline.MessagePipelineManager;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.common.i18n.ResourceLoader;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The messages to the users: each message sent is kept as one history message a receiver (table
 * ctp_user_history_message) and read back from there, then handed to the message pipelines
 * (messagePipelineManager: the PC message centre, the push to mobile clients). SMS and the
 * mobile channels themselves are not rebuilt. Methods that no caller of the program uses throw
 * UnsupportedOperationException.
 */
public class UserMessageManagerImpl implements UserMessageManager {

	@Override
	public void initMessageState()  {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteReadMessage()  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<UserHistoryMessage> getAllSystemMessages(long userId, String messageType, String sortBy, String sortValue) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<UserHistoryMessage> getAllSystemMessages(long userId, String messageType, String sortBy, String sortValue, Boolean isRead) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<UserHistoryMessage> getAllSystemMessages(long userId, String messageType, String sortBy, String sortValue, Boolean isRead, String title) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<UserHistoryMessage> getAllPersonMessages(long userId, String messageType, String sortBy, String sortValue) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<UserHistoryMessage> getAllPersonMessages(long userId, String messageType, String sortBy, String sortValue, Boolean isRead) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getThisHistoryMessage(Constants.UserMessage_TYPE messageType, Long userId, Long referenceId, String messageCategory) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<UserHistoryMessage> getThisHistoryMessage(Constants.UserMessage_TYPE messageType, Long userId, Long referenceId, String messageCategory, int pageIndex, int pageSize) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<UserHistoryMessage> getHistoryMessageTree(Long messageId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<UserHistoryMessage> getAllHistoryMessage(Constants.UserMessage_TYPE messageType, Long userId, Long referenceId, boolean isread, String sortColumn, String sortType, String title) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<UserHistoryMessage> getAllHistoryMessage(Constants.UserMessage_TYPE messageType, Long userId, Long referenceId, boolean isread, String sortColumn, String sortType, String title, boolean deleted) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteMessage(Long messageId, String messageCategory, List<Long> userIds) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void saveMessage(Ent_UserMessage message) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void sendPersonMessage(String webPath, long senderId, long... receivers) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void sendPersonMessage(Constants.UserMessage_TYPE messageType, Long referenceId, String messageContent, long senderId, List<Long> receivers, String typeName) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void sendIMMessage(int appCodeGroup, Constants.UserMessage_TYPE messageType, Long referenceId, String messageContent, long senderId, List<Long> receivers, String typeName) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeAllMessages(long userId, int categoryCode) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map countMessage() throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeMessage(String categoryCode, String messageId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeMessage(String messageId, Long senderId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<String> getMessageAttachmentNames(long userId, long messageId, int appCategory)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getNewMessagesAndOnlineSize()  {
		throw new UnsupportedOperationException();
	}

	@Override
	public Integer[] countNewMessage(Long counterId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setMessageReadedSate(Long messageId, int state)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getCommentZishu()  {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateSystemMessageState(long replaceId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateSystemMessageStateByCategory(long replaceId, int category) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateSystemMessageStateByUser(long id) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateSystemMessageStateByUserAndReference(long id, long referenceId)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getWaitingSaveQLength()  {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getWaitingParseQLength()  {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getCachedUserCount()  {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isCachedUserMessage(long id)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Ent_UserMessage> getUnresolvedMessagesForMB(long userId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getUserOnlineMessage() throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateMessageFlagByZhixin(List<Long> messageIds) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, String> getMessageLinkTypes()  {
		// the link types are keys of the language resources ("message.link.<type>", MessageReceiver.LINK_TYPE_PREFIX)
		// whose values are the pages they open; none ship with the program's resources, so a message then has no link
		Map<String, String> types = new HashMap<String, String>();
		Map<String, ResourceInfo> resources = ResourceLoader.getResources(AppContext.getLocale());
		if (resources != null) {
			for (Map.Entry<String, ResourceInfo> e : resources.entrySet()) {
				if (e.getKey() != null && e.getKey().startsWith(MessageReceiver.LINK_TYPE_PREFIX) && e.getValue() != null) {
					types.put(e.getKey(), e.getValue().getValue());
				}
			}
		}
		return types;
	}

	@Override
	public void processPcAndMobileOnlineAtSameTime(Long userId, String loginName, String phoneNums, Map<com.rentedex.ctp.common.constants.Constants.login_sign, OnlineUser.LoginInfo> newLoginSigns, String clientIp)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteUserMessageForM3(List<Long> messageIds) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void startAyncEngine()  {
		throw new UnsupportedOperationException();
	}

	@Override
	public void stopAyncEngine()  {
		throw new UnsupportedOperationException();
	}

	/** The text of the content: each key's resource string with its parameters, one line a key. */
	private static String text(MessageContent content) {
		StringBuilder s = new StringBuilder();
		for (Object[] key : content.getKeys()) {
			if (s.length() > 0) {
				s.append('\n');
			}
			s.append(ResourceUtil.getString((String) key[0], (Object[]) key[1]));
		}
		return s.toString();
	}

	/** Keeps one history message for each receiver. */
	@Override
	public void sendMessage(UserMessage message) throws BusinessException {
		MessageContent content = message.getContent();
		String text = text(content);
		Date now = message.getCreationDate() != null ? message.getCreationDate() : new Date();
		List<UserHistoryMessage> histories = new ArrayList<UserHistoryMessage>();
		for (MessageReceiver r : message.getReceivers()) {
			UserHistoryMessage h = new UserHistoryMessage();
			h.setIdIfNew();
			h.setCreationDate(now);
			h.setMessageCategory(message.getMessageCategory());
			h.setMessageType(message.getType());
			h.setMessageContent(text);
			h.setSenderId(message.getSenderId());
			h.setReceiverId(r.getReceiverId());
			h.setUserId(r.getReceiverId());
			h.setReferenceId(r.getReferenceId());
			h.setLinkType(r.getLinkType());
			h.setOpenType(r.getOpenType());
			if (r.getLinkParam() != null) {
				h.setLinkParam(r.getLinkParam());
			}
			h.setImportantLevel(content.getImportantLevel());
			h.setIsTemplate(content.isFromTemplate() ? 1 : 0);
			h.setTemplateId(content.getTemplateId());
			h.setPopType(message.getPopType());
			h.setPopParams(message.getPopParams());
			h.setSourceType(message.getSourceType());
			h.setIsRead(false);
			histories.add(h);
		}
		savePatchHistory(histories);
		invokePipelines(message, histories);
	}

	/**
	 * Hands the kept messages to each message pipeline that sends them: the filter of the message's
	 * application (UserMessageFilter beans) decides, or without one the pipeline's default. Receivers
	 * that are no member are left out. Without a started program (no messagePipelineManager) nothing
	 * is handed on.
	 */
	private void invokePipelines(UserMessage message, List<UserHistoryMessage> histories) throws BusinessException {
		MessagePipelineManager manager = (MessagePipelineManager) AppContext.getBean("messagePipelineManager");
		if (manager == null) {
			return;
		}
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgMember sender = orgManager.getMemberById(message.getSenderId());
		List<Message> messages = new ArrayList<Message>();
		for (UserHistoryMessage h : histories) {
			V3xOrgMember receiver = orgManager.getMemberById(h.getReceiverId());
			if (receiver == null) {
				continue;
			}
			Message m = new Message();
			m.setSenderMember(sender);
			m.setReceiverMember(receiver);
			m.setCategory(h.getMessageCategory());
			m.setType(h.getMessageType());
			m.setOpenType(h.getOpenType());
			m.setContent(h.getMessageContent());
			m.setReferenceId(h.getReferenceId());
			m.setCreateDate(h.getCreationDate());
			m.setLinkType(h.getLinkType());
			m.setLinkParams(h.getLinkParam0(), h.getLinkParam1(), h.getLinkParam2(), h.getLinkParam3(), h.getLinkParam4(),
					h.getLinkParam5(), h.getLinkParam6(), h.getLinkParam7(), h.getLinkParam8(), h.getLinkParam9());
			m.setUserHistoryMessageId(h.getId());
			m.setImportmentLevel(h.getImportantLevel());
			messages.add(m);
		}
		if (messages.isEmpty()) {
			return;
		}
		Map<String, List<Message>> byPipeline = new HashMap<String, List<Message>>();
		for (MessagePipeline pl : manager.getAllMessagePipeline()) {
			if (sends(pl, message)) {
				byPipeline.put(pl.getName(), messages);
			}
		}
		manager.invokes(byPipeline);
	}

	private static boolean sends(MessagePipeline pl, UserMessage message) {
		for (UserMessageFilter filter : AppContext.getBeansOfType(UserMessageFilter.class).values()) {
			if (filter.getAppCategoryId() != null && filter.getAppCategoryId().intValue() == message.getMessageCategory()) {
				return filter.doFilter(pl, message.getMessageCategory(), null, message.getMessageFilterArgs());
			}
		}
		return pl.isDefaultSend();
	}

	@Override
	public void sendSystemMessage(MessageContent message, ApplicationCategoryEnum app, long sender, MessageReceiver receivers, Object... extParams) throws BusinessException {
		sendSystemMessage(message, app.key(), sender, null, Collections.singletonList(receivers), extParams);
	}

	@Override
	public void sendSystemMessage(MessageContent message, ApplicationCategoryEnum app, long sender, Collection<MessageReceiver> mrs, Object... extParams) throws BusinessException {
		sendSystemMessage(message, app.key(), sender, null, mrs, extParams);
	}

	@Override
	public void sendSystemMessage(MessageContent message, int appCategoryCode, long senderId, Collection<MessageReceiver> receivers, Object... extParams) throws BusinessException {
		sendSystemMessage(message, appCategoryCode, senderId, null, receivers, extParams);
	}

	@Override
	public void sendSystemMessage(MessageContent message, int appCategoryCode, long senderId, Date sendTime, Collection<MessageReceiver> receivers, Object... extParams) throws BusinessException {
		if (receivers == null || receivers.isEmpty()) {
			return;
		}
		UserMessage m = new UserMessage();
		m.setSenderId(senderId);
		m.setMessageCategory(appCategoryCode);
		m.setType(Constants.UserMessage_TYPE.SYSTEM.ordinal());
		m.setContent(message);
		m.setReceivers(receivers);
		m.setCreationDate(sendTime);
		m.setMessageFilterArgs(extParams);
		sendMessage(m);
	}

	@Override
	public void savePatchHistory(List<UserHistoryMessage> histories) {
		DBAgent.saveAll(histories);
	}

	@Override
	public UserHistoryMessage getUserHistoryMsgById(Long messageId) throws BusinessException {
		return DBAgent.get(UserHistoryMessage.class, messageId);
	}

	/**
	 * The system messages of the current user, newest first. params (null: all) narrows them:
	 * isAt, isReply, isTrack "1"; important "1" (level above 1); templateId and senderIds as
	 * comma-separated ids.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<UserHistoryMessage> getSystemHistoryMessages(FlipInfo flipInfo, Map<String, String> params) throws BusinessException {
		StringBuilder hql = new StringBuilder("from UserHistoryMessage m where m.receiverId = :user and m.messageType = :type");
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("user", AppContext.currentUserId());
		p.put("type", Constants.UserMessage_TYPE.SYSTEM.ordinal());
		if (params != null) {
			for (String flag : new String[] { "isAt", "isReply", "isTrack" }) {
				if ("1".equals(params.get(flag))) {
					hql.append(" and m.").append(flag).append(" = 1");
				}
			}
			if ("1".equals(params.get("important"))) {
				hql.append(" and m.importantLevel > 1");
			}
			if (Strings.isNotBlank(params.get("templateId"))) {
				hql.append(" and m.templateId in (:templates)");
				p.put("templates", ids(params.get("templateId")));
			}
			if (Strings.isNotBlank(params.get("senderIds"))) {
				hql.append(" and m.senderId in (:senders)");
				p.put("senders", ids(params.get("senderIds")));
			}
		}
		hql.append(" order by m.creationDate desc");
		return flipInfo == null ? DBAgent.find(hql.toString(), p) : DBAgent.find(hql.toString(), p, flipInfo);
	}

	private static List<Long> ids(String commaSeparated) {
		List<Long> ids = new ArrayList<Long>();
		for (String s : commaSeparated.split(",")) {
			if (Strings.isNotBlank(s)) {
				ids.add(Long.valueOf(s.trim()));
			}
		}
		return ids;
	}

	@Override
	public int getNotReadSystemMessageCount(long userId) throws BusinessException {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("user", userId);
		p.put("type", Constants.UserMessage_TYPE.SYSTEM.ordinal());
		return DBAgent.count("from UserHistoryMessage m where m.receiverId = :user and m.messageType = :type and (m.isRead is null or m.isRead = false)", p);
	}
}
