/*
 * Hands each batch to mobile push by wrapping the whole message array in one MessageSentEvent and
 * firing it through EventDispatcher. This class does no work per message. The pipeline has sortId
 * 3, is always available, is hidden from settings and is sent by default.
 */
package com.rentedex.ctp.common.usermessage.pipeline;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.usermessage.event.MessageSentEvent;
import com.rentedex.ctp.event.EventDispatcher;

import java.util.List;

/**
 * 推送到移动端的消息展现通道
 * 
 */
public class PushMobileMessagePipeline implements MessagePipeline {

    @Override
    public void invoke(Message[] messages) {
        // The event's source is this pipeline, and the whole batch array is attached unchanged.
        MessageSentEvent event = new MessageSentEvent(this);
        event.setMessage(messages);
        EventDispatcher.fireEvent(event);
    }

    @Override
    public int getSortId() {
        return 3;
    }

    @Override
    public String getName() {
        // Used as the pool key, spaces included, so invokes must be called with exactly this
        // string to reach this pipeline.
        return "Push to Mobile";
    }

    @Override
    public String getShowName() {
        return ResourceUtil.getString("message.setting.type.pushmobile");
    }

    @Override
    public boolean isAvailability() {
        return true;
    }

    @Override
    public boolean isShowSetting() {
        return false;
    }

    @Override
    public String isAllowSetting(User currentUser) {
        return null;
    }

    @Override
    public List<Integer> getAllowSettingCategory(User currentUser) {
        return null;
    }

    @Override
    public boolean isDefaultSend() {
        return true;
    }

}
