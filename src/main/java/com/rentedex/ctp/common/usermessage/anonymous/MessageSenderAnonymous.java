/*
 * Strategy contract that supplies the sender name shown on anonymous messages, for both live and
 * history records. MessageSenderUtil keys each bean of this type by messageType().
 */
package com.rentedex.ctp.common.usermessage.anonymous;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.usermessage.Ent_UserMessage;
import com.rentedex.ctp.common.po.usermessage.UserHistoryMessage;

public interface MessageSenderAnonymous {
    /**
     * 接口作用：处理匿名消息的发送人name
     * @param entUserMessage
     * @return
     * @throws BusinessException
     */
    public String handleSender(Ent_UserMessage entUserMessage) throws BusinessException;

    /**
     * 接口作用：处理匿名消息的发送人name
     * @param userHistotyMessage
     * @return
     * @throws BusinessException
     */
    public String handleSender(UserHistoryMessage userHistotyMessage) throws BusinessException;

    /**
     * Used as the map key, so two beans returning the same value replace one another.
     */
    public int messageType();
}
