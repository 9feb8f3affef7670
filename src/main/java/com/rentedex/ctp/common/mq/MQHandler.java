/*
 * Static entry point for messaging. initialize() starts an embedded ActiveMQ broker when the
 * configuration calls for one, then builds the producer and consumer from system properties. The
 * typed send helpers wrap the payload in TextMessage, MapMessage or ObjectMessage and set the
 * channel type, channel and key. They then call sendMessage, which picks a queue or topic send.
 * Every public send and subscribe throws BusinessException until initialize has set enabled.
 */
package com.rentedex.ctp.common.mq;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.apache.commons.logging.Log;

public class MQHandler {
	private static final Log logger = CtpLogFactory.getLog(MQHandler.class);

	/**
	 * Set once by initProducer and initConsumer, and shared by all callers.
	 */
	private static Producer producer;
	private static Consummer consumer;
	private static boolean enabled = false;//判断MQHandler是否可用

	//MQ server是否是 嵌入式启动,true: 嵌入式, false:非嵌入式
	public static boolean isEmbeddedServer = true;

	/**
	 * Called by MQInitializer. The broker starts first so that a localhost connection URL has
	 * something to connect to. If the broker fails, this is logged and setup carries on.
	 */
	static void initialize() {
		//启动内嵌MQ
		if (!startMQServerIfNecessary()){
			logger.error("****************** 启动嵌入式MQ出错，请检查！******************");
		}

		//初始化MQ Consumer和Producer
		try {
			// The producer is built first, so if it throws, the consumer is never created.
			initProducer();
			initConsumer();
		} catch (BusinessException e) {
			logger.error("****************** 初始化MQ Consumer或Producer出错 ******************");
			logger.error(e.getLocalizedMessage(),e);
		}
		enabled = true;
	}

	public static void sendTopicTextMessage(String topic, String key, String text) throws BusinessException{
		sendTextMessage(ChannelTypeEnum.TOPIC, topic, key, text);
	}

	public static void sendQueueTextMessage(String queue, String key, String text) throws BusinessException{
		sendTextMessage(ChannelTypeEnum.QUEUE, queue, key, text);
	}

	public static void sendTopicMapMessage(String topic, String key, HashMap data) throws BusinessException{
		sendMapMessage(ChannelTypeEnum.TOPIC, topic, key, data);
	}

	public static void sendQueueMapMessage(String queue, String key, HashMap data) throws BusinessException{
		sendMapMessage(ChannelTypeEnum.QUEUE, queue, key, data);
	}

	public static void sendTopicObjectMessage(String topic, String key, Serializable object) throws BusinessException{
		sendObjectMessage(ChannelTypeEnum.TOPIC, topic, key, object);
	}

	public static void sendQueueObjectMessage(String queue, String key, Serializable object) throws BusinessException{
		sendObjectMessage(ChannelTypeEnum.QUEUE, queue, key, object);
	}

	public static void sendMessage(Message message) throws BusinessException{
		if (!enabled){
			throw new BusinessException("MQ相关组件未初始化，请检查是否开启");
		}
		// Any channel type other than QUEUE is sent as a topic message.
		if (message.getChannelTypeEnum().equals(ChannelTypeEnum.QUEUE)){
			producer.sendQueueMessage(message.getChannel(), message);
		}else{
			producer.sendTopicMessage(message.getChannel(), message);
		}
	}

	public static void subscribe(ChannelTypeEnum channelTypeEnum, String channel, MessageReceiver receiver) throws BusinessException{
		if (!enabled){
			throw new BusinessException("MQ相关组件未初始化，请检查是否开启");
		}
		// This overload always subscribes with AUTO_ACK.
		consumer.subscribe(MessageAckTypeEnum.AUTO_ACK, channelTypeEnum, channel,receiver);
	}

	public static void subscribe(MessageAckTypeEnum ackType, ChannelTypeEnum channelTypeEnum, String channel, MessageReceiver receiver) throws BusinessException{
		if (!enabled){
			throw new BusinessException("MQ相关组件未初始化，请检查是否开启");
		}
		consumer.subscribe(ackType, channelTypeEnum, channel,receiver);
	}

	private static void sendTextMessage(ChannelTypeEnum channelTypeEnum, String channel, String key, String text) throws BusinessException{
		Message message  = new TextMessage(text);
		message.setChannelTypeEnum(channelTypeEnum);
		message.setChannel(channel);
		message.setKey(key);
		sendMessage(message);
	}

	private static void sendMapMessage(ChannelTypeEnum channelTypeEnum, String channel, String key, HashMap data) throws BusinessException{
		Message message  = new MapMessage(data);
		message.setChannelTypeEnum(channelTypeEnum);
		message.setChannel(channel);
		message.setKey(key);
		sendMessage(message);
	}

	private static void sendObjectMessage(ChannelTypeEnum channelTypeEnum, String channel, String key, Serializable object) throws BusinessException{
		Message message  = new ObjectMessage(object);
		message.setChannelTypeEnum(channelTypeEnum);
		message.setChannel(channel);
		message.setKey(key);
		sendMessage(message);
	}

	/**
	 * Stays null unless an embedded broker was created.
	 */
	public static BrokerService broker=null;
	/**
	 * 检查是否需要启动本地MQ Server，需要时启动
	 * 需要启动：MQ的类型是ActiveMQ，且MQConnUrl中包含localhost
	 */
	private static boolean startMQServerIfNecessary(){
		// Returns true when no broker is needed, and false only when starting one failed. Both
		// skip paths set isEmbeddedServer to false.
		if (!"ActiveMQ".equals(SystemProperties.getInstance().getProperty("mq.config.type"))){
			isEmbeddedServer = false;
			logger.info("非ActiveMQ 不启动本地嵌入式ActiveMQ");
			return true;
		}
		// A broker is started only if the type is "ActiveMQ" and the connection string contains
		// "localhost".
		if (!SystemProperties.getInstance().getProperty("mq.config.connection").contains("localhost")){
			isEmbeddedServer = false;
			logger.info("IP地址配置非localhost，不启动本地嵌入式ActiveMQ");
			return true;
		}
		logger.info("启动嵌入式ActiveMQ Server ......");
		try {
			broker = new BrokerService();

			broker.addConnector(SystemProperties.getInstance().getProperty("mq.config.connection"));
			List<TransportConnector> tcList = broker.getTransportConnectors();
			for (TransportConnector transportConnector : tcList) {
				logger.info("ActiveMQ TransportConnector: " + transportConnector.toString());
				// Link stealing lets a new connection with the same client id take over an
				// existing one.
				transportConnector.setAllowLinkStealing(true);
			}
			broker.setUseJmx(false);
			// The broker is non-persistent, but the persistence adapter's directory is still set
			// to ctp.base.folder + "/activemq".
			broker.setPersistent(false);
			//持久化数据路径设置
			String mqDataPath = SystemProperties.getInstance().getProperty("ctp.base.folder") + "/activemq";
			broker.getPersistenceAdapter().setDirectory( new CtpLocalFile(mqDataPath) );

			broker.start();

		}catch (Exception e){
			logger.error(e.getLocalizedMessage(), e);
			return false;
		}
		logger.info("启动嵌入式ActiveMQ Server 完成");
		return true;
	}

	private static void initConsumer() throws BusinessException{
		//initialReconnectDelay: 连接失败后再次连接前的延迟时间,单位毫秒
		//maxReconnectDelay: 断开连接后再次进行连接时最大的延迟时间,单位毫秒
		String mqType = SystemProperties.getInstance().getProperty("mq.config.type");
		String mqConnUrl = SystemProperties.getInstance().getProperty("mq.config.connection");
		// The configured connection is trimmed and wrapped as "failover:(<connection>)?...". The
		// first reconnect waits 1 second, and later delays grow to at most 30 seconds.
		String connUrl = "failover:("+mqConnUrl.trim()+")?initialReconnectDelay=1000&maxReconnectDelay=30000";
		String user = SystemProperties.getInstance().getProperty("mq.config.user");
		String password = SystemProperties.getInstance().getProperty("mq.config.password");
		// A missing or non-numeric value throws NumberFormatException, which initialize does not
		// catch.
		int minThreadNum = Integer.parseInt(SystemProperties.getInstance().getProperty("mq.config.minThreadNum"));
		int maxThreadNum = Integer.parseInt(SystemProperties.getInstance().getProperty("mq.config.maxThreadNum"));

		consumer = MQProcessorFactory.generateConsumer(mqType, connUrl, user, password);
		// The queue size is fixed at 1000 rather than read from properties.
		consumer.initThreadPoolExecutor(minThreadNum, maxThreadNum, 1000);
	}

	private static void initProducer() throws BusinessException{
		String mqType = SystemProperties.getInstance().getProperty("mq.config.type");
		String mqConnUrl = SystemProperties.getInstance().getProperty("mq.config.connection");
		// Uses the same failover URL as the consumer.
		String connUrl = "failover:("+mqConnUrl.trim()+")?initialReconnectDelay=1000&maxReconnectDelay=30000";
		String user = SystemProperties.getInstance().getProperty("mq.config.user");
		String password = SystemProperties.getInstance().getProperty("mq.config.password");
		producer = MQProcessorFactory.generateProducer(mqType, connUrl, user, password);
	}
}
