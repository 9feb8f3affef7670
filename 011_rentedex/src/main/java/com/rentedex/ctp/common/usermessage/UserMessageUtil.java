/*
 * Static helpers that fetch the message manager bean once and delegate to it: one returns the
 * message link-type map, and the others shorten a comment to the configured maximum length plus an
 * optional offset, passing ".." as the suffix.
 */
package com.rentedex.ctp.common.usermessage;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.util.Strings;

import java.util.Map;

public class UserMessageUtil {

    /**
     * Resolved during class initialization, so the userMessageManager bean must already be in the
     * application context when any method here is first called.
     */
    private static UserMessageManager userMessageManager = (UserMessageManager) AppContext.getBean("userMessageManager");

    /*
     * 返回消息链接类型
     */
    public static Map<String, String> getMessageLinkType() {
        return userMessageManager.getMessageLinkTypes();
    }

    /**
     * 按系统配置的评论最大字数截取
     *
     * @param comment
     * @return
     */
    public static String getComment4Message(String comment) {
        return getComment4Message(comment, 0);
    }

    /**
     * @param comment
     * @param zishuOffset
     *            允许调整系统的数值，有些页面需要更多的显示空间
     * @return
     */
    public static String getComment4Message(String comment, int zishuOffset) {
        if (Strings.isBlank(comment))
            return "";
        // The offset adds to the configured limit: a limit of 50 with offset 20 allows 70
        // characters, and a negative offset shrinks the limit.
        int zishu = userMessageManager.getCommentZishu() + zishuOffset;
        return Strings.getSafeLimitLengthString(comment, zishu, "..");

    }
}
