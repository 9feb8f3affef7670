/*
 * Persists each batch as Ent_UserMessage records through the inherited Hibernate DAO in one batch
 * save. After the save it marks every receiver in MessageState as having messages. The pipeline is
 * registered under the name "pc" with sortId 0; it is always available, appears in settings and is
 * sent by default.
 */
package com.rentedex.ctp.common.usermessage.pipeline;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.usermessage.Ent_UserMessage;
import com.rentedex.ctp.common.usermessage.MessageState;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息展现通道
 * 
 */
public class PCMessagePipeline extends BaseHibernateDao<Ent_UserMessage> implements MessagePipeline {

	@Override
	public void invoke(Message[] messages){
	    List<Ent_UserMessage> ent_UserMessages = new ArrayList<Ent_UserMessage>(messages.length);
	    
        for(Message message : messages){
	        Ent_UserMessage messageInstance = new Ent_UserMessage();
	        // The history message id serves both as the record's own id and as its
	        // userHistoryMessageId field.
	        messageInstance.setId(message.getUserHistoryMessageId());
	        // A message without a sender is stored with sender id -1.
	        messageInstance.setSenderId(message.getSenderMemberId());
	        messageInstance.setMessageCategory(message.getCategory());
	        messageInstance.setMessageType(message.getType());
	        messageInstance.setCreationDate(message.getCreateDate());
	        messageInstance.setUserId(message.getReceiverMember().getId());
	        messageInstance.setReferenceId(message.getReferenceId());
	        messageInstance.setOpenType(message.getOpenType());
	        messageInstance.setMessageContent(message.getContent());
	        messageInstance.setUserHistoryMessageId(message.getUserHistoryMessageId());
	        messageInstance.setImportantLevel(message.getImportmentLevel());
	        
	        String linkType = message.getLinkType();
	        String[] linkParams = message.getLinkParams();
	        // Link data is copied only when the link type is not blank; parameters without a link
	        // type are dropped.
	        if (Strings.isNotBlank(linkType)) {
	            messageInstance.setLinkType(linkType);
	            if (linkParams != null) {
	            	messageInstance.setLinkParam(linkParams);
	            }
	        }
	        
	        ent_UserMessages.add(messageInstance);
	    }
	    // An empty batch skips the database save entirely.
	    if(!ent_UserMessages.isEmpty()){
	        super.savePatchAll(ent_UserMessages);
	        for(Ent_UserMessage message : ent_UserMessages){
                // Runs once for every saved record, so a receiver with several messages in the
                // batch is flagged more than once, always with the value 1.
                MessageState.getInstance().setHasMessageState(message.getUserId(), 1);
	        }
	    }
	}

    @Override
    public int getSortId() {
        return 0;
    }

	/**
	 * This name is the key the manager uses for this pipeline's pool.
	 */
	public String getName() {
		return "pc";
	}
	
    public String getShowName() {
        return ResourceUtil.getString("message.setting.type.pc");
    }

    public boolean isAvailability() {
	    return true;
	}

	public boolean isShowSetting() {
	    return true;
	}

    /**
     * Returns null in place of a text answer.
     */
    public String isAllowSetting(User currentUser) {
        return null;
    }

    /**
     * Returns null rather than a list of categories.
     */
    public List<Integer> getAllowSettingCategory(User currentUser) {
        return null;
    }
    
    public boolean isDefaultSend(){
	    return true;
	}
}
