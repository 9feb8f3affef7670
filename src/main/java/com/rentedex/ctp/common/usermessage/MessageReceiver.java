package com.rentedex.ctp.common.usermessage;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import com.rentedex.ctp.common.usermessage.Constants.LinkOpenType;

/**
 * 
 * 消息接收者信息<br>
 *         此类只存放接收者信息，关于请求参数，应创建一个容器类来存放
 */
public class MessageReceiver implements Serializable {

    /**
     * Kept fixed so serialized receivers stay readable when fields change.
     */
    private static final long serialVersionUID = -408418421586051822L;

    /**
     * 消息链接类型前缀
     */
    public static final String LINK_TYPE_PREFIX = "message.link.";

    private String linkType;

    /**
     * Defaults to the ordinal of open, which is 0.
     */
    private int openType = LinkOpenType.open.ordinal();

    /**
     * 链接参数，null 元素存为空字符串
     */
    private String[] linkParam;

    private long receiverId;

    private Long referenceId;

    // 此消息是否强制使用短信渠道
    private boolean isForceSMS = false;

    /**
     * 应在创建后设置相应的属性
     */
    private MessageReceiver() {
    }

    /**
     * @param referenceId
     * @param receiverId
     */
    public MessageReceiver(Long referenceId, long receiverId) {
        // This constructor skips the linkType check. It leaves openType as open and linkParam as
        // null.
        this.referenceId = referenceId;
        this.receiverId = receiverId;
    }

    /**
     * @param referenceId
     * @param receiverId
     * @param linkType
     * @param linkParam
     */
    public MessageReceiver(Long referenceId, long receiverId, String linkType, Object... linkParam) {
        this(referenceId, receiverId, linkType, LinkOpenType.open, false, linkParam);
    }

    /**
     * 构造一个消息接收者<br>
     * {@link #referenceId},{@link #receiverId},{@link #linkType}为消息主键
     * 
     * @param linkType 消息链接的类型，非空白时必须以“message.link.”开头
     * @param referenceId 被关联的业务的对象id，请确保其值不为null和0
     * @param receiverId 接收者id
     * @param openType 链接的打开方式
     * @param isForceSMS 此消息是否强制使用短信渠道
     * @param linkParam 第n个“{n - 1}”的参数值
     * 
     */
    public MessageReceiver(Long referenceId, long receiverId, String linkType, LinkOpenType openType, boolean isForceSMS,
            Object... linkParam) {
        // A blank linkType is allowed. A non-blank one must carry the prefix: "message.link.x"
        // passes, while "x" throws.
        if (StringUtils.isNotBlank(linkType) && !linkType.startsWith(LINK_TYPE_PREFIX)) {
            throw new IllegalArgumentException("链接类型“" + linkType + "”格式不正确，必须以“" + LINK_TYPE_PREFIX + "”开头");
        }
        this.referenceId = referenceId;
        this.linkType = linkType;
        this.receiverId = receiverId;
        // openType must not be null.
        this.openType = openType.ordinal();
        this.isForceSMS = isForceSMS;

        // Null or empty parameters leave linkParam null, not an empty array.
        if (linkParam == null || linkParam.length == 0) {
            return;
        }
        this.linkParam = new String[linkParam.length];
        int i = 0;
        for (Object object : linkParam) {
            // Null arguments become "" and everything else goes through String.valueOf. For
            // example, (5L, null) gives {"5", ""}.
            this.linkParam[i++] = object == null ? "" : String.valueOf(object);
        }
    }

    /**
     * 获得用户消息接收者<br>
     * 简化了对get(referenceId, receiverId, linkType)的调用，其中linkType为null
     * 
     * @param referenceId
     * @param receiverId
     * @return
     */
    public static MessageReceiver get(Long referenceId, long receiverId) {
        return getReceivers(referenceId, receiverId, null, LinkOpenType.open);
    }

    /**
     * 获取用户消息接收者，带有链接参数
     * 
     * @param referenceId
     * @param receiverId
     * @param linkType
     * @param linkParam
     * @return
     */
    public static MessageReceiver get(Long referenceId, long receiverId, String linkType, Object... linkParam) {
        return getReceivers(referenceId, receiverId, linkType, LinkOpenType.open, linkParam);
    }

    /**
     * 获取用户消息接收者，带有链接参数
     * 
     * @param referenceId 被关联的业务的对象id，请确保其值不为null和0
     * @param receiverId 接收者id
     * @param linkType 链接类型
     * @param openType 打开类型
     * @param linkParam 链接参数
     * @return
     */
    public static MessageReceiver getReceivers(Long referenceId, long receiverId, String linkType, LinkOpenType openType,
            Object... linkParam) {
        return new MessageReceiver(referenceId, receiverId, linkType, openType, false, linkParam);
    }

    /**
     * 获取用户消息的接收者集合<br>
     * 简化了对get(referenceId, receiverIds, linkType)的调用，其中linkType为null
     * 
     * @param referenceId
     * @param receiverIds
     * @return
     */
    public static Collection<MessageReceiver> get(Long referenceId, Collection<Long> receiverIds) {
        return get(referenceId, receiverIds, (String) null, LinkOpenType.open, false, new Object[0]);
    }

    /**
     * 获取用户消息的接收者集合，不带链接
     * 
     * @param referenceId 被关联的业务的对象id，请确保其值不为null和0
     * @param receiverIds 接收者ids
     * @param isForceSMS 此消息是否强制使用短信渠道
     * 
     * @return
     */
    public static Collection<MessageReceiver> get(Long referenceId, Collection<Long> receiverIds, boolean isForceSMS) {
        // The explicit empty array leaves linkParam null.
        return get(referenceId, receiverIds, (String) null, LinkOpenType.open, isForceSMS, new Object[0]);
    }

    /**
     * 获取用户消息的接收者集合，带有链接参数
     * 
     * @param referenceId 被关联的业务的对象id，请确保其值不为null和0
     * @param receiverIds 接收者ids
     * @param linkType 链接类型
     * @param linkParam 链接参数
     * @return
     */
    public static Collection<MessageReceiver> getReceivers(Long referenceId, Collection<Long> receiverIds,
            String linkType, Object... linkParam) {
        return get(referenceId, receiverIds, linkType, LinkOpenType.open, false, linkParam);
    }

    /**
     * 获取用户消息的接收者集合，带有链接参数<br>
     * 简化了对get(referenceId, receiverIds, linkType, openType, isForceSMS)的调用，其中isForceSMS为false
     * 
     * @param referenceId 被关联的业务的对象id，请确保其值不为null和0
     * @param receiverIds 接收者ids
     * @param linkType 链接类型
     * @param openType 打开类型
     * @param linkParam 链接参数
     * @return
     */
    public static Collection<MessageReceiver> get(Long referenceId, Collection<Long> receiverIds, String linkType,
            LinkOpenType openType, Object... linkParam) {
        return get(referenceId, receiverIds, linkType, openType, false, linkParam);
    }

    /**
     * 获取用户消息的接收者集合，带有链接参数
     * 
     * @param referenceId 被关联的业务的对象id，请确保其值不为null和0
     * @param receiverIds 接收者ids
     * @param linkType 链接类型
     * @param isForceSMS 是否强制使用短信渠道
     * @param linkParam 链接参数
     * @return
     */
    public static Collection<MessageReceiver> get(Long referenceId, Collection<Long> receiverIds, String linkType,
            LinkOpenType openType, boolean isForceSMS, Object... linkParam) {
        // A HashSet collapses receivers that are equal. Here they all share linkParam and
        // openType, so a repeated receiver id yields one entry. Null or empty ids give an empty
        // set. Null elements fail when unboxed to long.
        Set<MessageReceiver> r = new HashSet<MessageReceiver>();
        if (receiverIds != null && !receiverIds.isEmpty()) {
            for (Long receiverId : receiverIds) {
                r.add(new MessageReceiver(referenceId, receiverId, linkType, openType, isForceSMS, linkParam));
            }
        }
        return r;
    }

    /**
     * 此消息是否强制使用短信渠道
     * 
     * @return
     */
    public boolean isForceSMS() {
        return isForceSMS;
    }

    /**
     * 消息是否强制使用短信渠道
     * 
     * @param isForceSMS
     */
    public void setForceSMS(boolean isForceSMS) {
        this.isForceSMS = isForceSMS;
    }

    /**
     * The array is stored as given. Null elements are not converted here, unlike in the
     * constructor.
     */
    public void setLinkParam(String[] linkParam) {
        this.linkParam = linkParam;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    /**
     * Returns the stored array itself, so changes made by the caller affect this receiver.
     */
    public String[] getLinkParam() {
        return linkParam;
    }

    public String getLinkType() {
        return linkType;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public Long getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(Long referenceId) {
        this.referenceId = referenceId;
    }

    public int getOpenType() {
        return openType;
    }

    /**
     * Any int is accepted. It is not checked against the LinkOpenType ordinals.
     */
    public void setOpenType(int openType) {
        this.openType = openType;
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((linkType == null) ? 0 : linkType.hashCode());
        // Folds the 64-bit id into 32 bits, the same way Long.hashCode does.
        result = PRIME * result + (int) (receiverId ^ (receiverId >>> 32));
        result = PRIME * result + ((referenceId == null) ? 0 : referenceId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses only the key fields receiverId, referenceId and linkType, which the
        // constructor's documentation names as the message key.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MessageReceiver other = (MessageReceiver) obj;
        if (receiverId != other.receiverId)
            return false;
        if (referenceId == null) {
            if (other.referenceId != null)
                return false;
        } else if (!referenceId.equals(other.referenceId))
            return false;
        if (linkType == null) {
            if (other.linkType != null)
                return false;
        } else if (!linkType.equals(other.linkType))
            return false;
        return true;
    }
}
