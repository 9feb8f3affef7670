/*
 * Builds ActiveMQ consumers and producers from a broker type, URL and credentials; any other type
 * gives null. Each call makes its own connection factory, connection and sessions, so returned
 * objects share nothing. Both methods are synchronized on the class, so concurrent calls run one
 * at a time. When MQHandler.isEmbeddedServer is set, user and password are not passed and only the
 * URL is used. JMS failures come back as a BusinessException wrapping the JMSException.
 */
package com.rentedex.ctp.common.mq;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.UUIDLong;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.util.IdGenerator;

public class MQProcessorFactory {
	public static synchronized Consummer generateConsumer(String mqType,String connUrl,String user,String password) throws BusinessException{
		Consummer consumer=null;
		if("ActiveMQ".equals(mqType)){
			try {
				ActiveMQConnectionFactory connectionFactory=null;
				if(MQHandler.isEmbeddedServer){//内置服务器
					connectionFactory = new ActiveMQConnectionFactory(connUrl);
				}else{
					connectionFactory = new ActiveMQConnectionFactory(user, password, connUrl);
				}
				//只信任ActiveMQ默认的包和com.rentedex.ctp,其余类的对象消息不反序列化(Attempt to deserialize unauthorized)
				connectionFactory.setTrustAllPackages(false);
				// The default trusted list is copied into a mutable ArrayList and the package is
				// appended, so it is added on top of the defaults rather than replacing them.
				List<String> trustedPackages = new ArrayList<String>(connectionFactory.getTrustedPackages());
				trustedPackages.add("com.rentedex.ctp");
				connectionFactory.setTrustedPackages(trustedPackages);
				// Host name plus a fresh long UUID gives each connection from each host and call a
				// distinct client ID prefix.
				connectionFactory.setClientIDPrefix("ID:"+IdGenerator.getHostName()+"-"+UUIDLong.longUUID());//中间加上分割标志符
				Connection connection=connectionFactory.createConnection();
				connection.start();//开启连接，这句漏写，上面写了一堆代码就白搞了
				// Two sessions share the connection: this one acknowledges on receipt, the next
				// leaves acknowledgement to Message.acknowledge under CLIENT_ACKNOWLEDGE.
				Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
				Session manulAckSession = connection.createSession(false, Session.CLIENT_ACKNOWLEDGE);
				consumer=new ActiveMQConsumer().setAutoAckSession(session).setManualAckSession(manulAckSession);
				return consumer  ;
			} catch (JMSException e) {
				throw new BusinessException(e);
			}
		}
		// Reached only when the type is not ActiveMQ, so the result is null.
		return consumer  ;		
	}

	public static synchronized Producer generateProducer(String mqType,String connUrl,String user,String password) throws BusinessException{
		Producer producer=null;
		if("ActiveMQ".equals(mqType)){
			try{
				ActiveMQConnectionFactory connectionFactory=null;
				if(MQHandler.isEmbeddedServer){//内置服务器
					connectionFactory = new ActiveMQConnectionFactory(connUrl);
				}else{
					connectionFactory = new ActiveMQConnectionFactory(user, password, connUrl);
				}
				//防止java.lang.SecurityException: Attempt to deserialize unauthorized错误
				connectionFactory.setTrustAllPackages(true);
				connectionFactory.setClientIDPrefix("ID:"+IdGenerator.getHostName()+"-"+UUIDLong.longUUID());//中间加上分割标志符
				Connection connection=connectionFactory.createConnection();
				connection.start();
				Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
				// Every producer made here is bound to this one fixed queue, created on its own
				// session.
				Destination destination = session.createQueue("RENTEDEX.V5");
				MessageProducer activemqProducer=session.createProducer(destination);
				producer=new ActiveMQProducer().setSession(session).setRealProducer(activemqProducer);
				return producer;
			}catch(JMSException e){
				throw new BusinessException(e);
			}
		}
		return producer;
	}
}
