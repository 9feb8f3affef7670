/*
 * Resolves the display name of a message sender. When the sender id is -1, it finds a
 * MessageSenderAnonymous bean by the message category and asks it for the name. In every other
 * case it returns the localized "message.sender.anonymous" string: no bean for the category, any
 * other sender id, or a handler that throws. The bean map is built on first use and reused
 * afterwards.
 */
package com.rentedex.ctp.common.usermessage.anonymous;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.usermessage.Ent_UserMessage;
import com.rentedex.ctp.common.po.usermessage.UserHistoryMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

public class MessageSenderUtil {
    private static final Log LOG = CtpLogFactory.getLog(MessageSenderUtil.class);
    /**
     * Filled once by checkInit. The field is volatile, so a thread that sees the non-null
     * reference also sees the finished map.
     */
    private static volatile Map<Integer, MessageSenderAnonymous> messageSenderImplCache = null;

    public static String getHistoryAnonymousName(UserHistoryMessage userMessage) {
        MessageSenderAnonymous messageImpl = getRealName(userMessage.getSenderId(), userMessage.getMessageCategory());
        if(messageImpl != null) {
            try {
                return messageImpl.handleSender(userMessage);
            } catch (Exception e) {
                LOG.error("处理消息匿名实现异常：" + e.getMessage(), e);
            }
        }
        // Also returned for senders other than -1, because getRealName yields null for them.
        return ResourceUtil.getString("message.sender.anonymous");
    }

    public static String getMessageAnonymousName(Ent_UserMessage userMessage) {
        MessageSenderAnonymous messageImpl = getRealName(userMessage.getSenderId(), userMessage.getMessageCategory());
        if(messageImpl != null) {
            try {
                return messageImpl.handleSender(userMessage);
            } catch (Exception e) {
                LOG.error("处理消息匿名实现异常：" + e.getMessage(), e);
            }
        }
        return ResourceUtil.getString("message.sender.anonymous");
    }

    private static MessageSenderAnonymous getRealName(Long senderId, Integer messageType) {
        checkInit();
        // senderId must be non-null because it is unboxed here. Sender 42, for example, returns
        // null without any map lookup.
        if(senderId.longValue() == -1L) {
            return messageSenderImplCache.get(messageType);
        }
        return null;
    }

    private static void checkInit() {
        // Not synchronized, so two first callers may each build a map. Each one is complete before
        // it is assigned.
        if(messageSenderImplCache == null) {
            Map<Integer, MessageSenderAnonymous> cache = new ConcurrentHashMap<>();
            Map<String, MessageSenderAnonymous> beanMap = AppContext.getBeansOfType(MessageSenderAnonymous.class);
            for(Map.Entry<String, MessageSenderAnonymous> entry : beanMap.entrySet()) {
                MessageSenderAnonymous messageSenderAnonymous = entry.getValue();
                // If two beans report the same type, the later one in iteration order replaces the
                // earlier.
                cache.put(messageSenderAnonymous.messageType(), messageSenderAnonymous);
            }
            // Assigned only after every entry is in, so readers never see a partly filled map.
            messageSenderImplCache = cache;
        }
    }
}
