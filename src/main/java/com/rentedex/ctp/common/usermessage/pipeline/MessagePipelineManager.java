/*
 * Declares lookup of message pipelines and their thread pools by name, and three invokes forms
 * taking one message, a list, or a map from pipeline name to list.
 */
package com.rentedex.ctp.common.usermessage.pipeline;

import java.util.List;
import java.util.Map;

public interface MessagePipelineManager {
	
	List<MessagePipeline> getAllMessagePipeline();
	
	MessagePipeline getMessagePipeline(String name);
	
	MessagePipelineThreadPool getMessagePipelineThreadPool(String name);
	
	List<String> getAllMessagePipelineName();
	
	void invokes(String name, Message message);

	void invokes(String name, List<Message> messages);
	
	void invokes(Map<String,List<Message>> messages);
	
}
