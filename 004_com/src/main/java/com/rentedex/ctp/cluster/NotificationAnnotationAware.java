/*
 * Turns annotated bean methods into cluster notification listeners at system start-up. During
 * initialize it asks the annotation factory for every method carrying HandleNotification. Each one
 * is wrapped in an AnnotationReflectListener that calls the bean method by reflection, and is
 * registered with the NotificationManager singleton. After that the PendingNotificationQueue is
 * drained. Nothing is registered or drained when the manager reports clustering as disabled.
 */
package com.rentedex.ctp.cluster;

import com.rentedex.ctp.cluster.notification.NotificationFactory;
import com.rentedex.ctp.cluster.notification.NotificationListener;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.cluster.notification.PendingNotificationQueue;
import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.util.annotation.AnnotationAware;
import com.rentedex.ctp.util.annotation.AnnotationFactory;
import com.rentedex.ctp.util.annotation.HandleNotification;
import com.rentedex.ctp.util.annotation.MethodAnnotation;

import java.lang.reflect.Method;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotificationAnnotationAware extends AbstractSystemInitializer implements AnnotationAware {
	private static final Log logger = LogFactory.getLog(NotificationAnnotationAware.class);
	
	/**
	 * Must be set before initialize runs, because initialize dereferences it without a null check.
	 */
	private AnnotationFactory annotationFactory;
	public void setAnnotationFactory(AnnotationFactory annotationFactory) {
		this.annotationFactory = annotationFactory;
	}
	
	/**
	 * Adapts one bean method to NotificationListener. The bean and Method are resolved once in the
	 * constructor, so a missing bean or method fails at registration rather than at delivery.
	 */
	class AnnotationReflectListener implements NotificationListener {
		private final NotificationType type;
		private final String beanName;
		private final String methodName;
		
		private final Method method;
		private final Object bean;
		
		public AnnotationReflectListener(String beanName, String methodName, NotificationType type) throws Exception{
			this.type = type;
			this.beanName = beanName;
			this.methodName = methodName;
			
	        bean = AppContext.getBean(beanName);
	        if (bean == null) {
	            throw new UnsupportedOperationException("bean not found:" + beanName);
	        }
	        
	        // getMethod only finds a public method, possibly inherited, that takes exactly one
	        // Object parameter; any other signature throws NoSuchMethodException.
	        method = bean.getClass().getMethod(methodName, Object.class);
		}
		@Override
		public NotificationType getType() {
			return type;
		}
		@Override
		public void handle(Object content) {
			// Failures are logged and not passed back to the caller, including exceptions from the
			// target method, which arrive wrapped in InvocationTargetException.
			try{
				method.invoke(bean, content);
			}catch(Exception e){
				logger.error(e.getLocalizedMessage(),e);
			}
		}
		@Override
		public String toString() {
			StringBuilder s = new StringBuilder();
			s.append("AnnotationReflectListener:");
			String simpleName = "";
			if (beanName != null) {
				// The bean is looked up again by name, so the text shows the current bean's class,
				// or an empty name if the lookup returns null.
				Object currentBean = AppContext.getBean(beanName);
				if (currentBean != null) {
					simpleName = currentBean.getClass().getSimpleName();
				}
			}
			s.append(simpleName).append(".").append(methodName);
			return s.toString();
		}
	}
	
	@Override
	public void initialize() {
		NotificationFactory manager = NotificationManager.getInstance();
		if(!manager.isEnabled()){
			logger.debug("集群未启用，忽略。");
			return;
		}
		Set<MethodAnnotation> methodAnnotation = annotationFactory.getAnnotationOfMethod(HandleNotification.class);
		if(methodAnnotation != null){
			for(MethodAnnotation annotation : methodAnnotation){
				if(annotation.getAnnotation() instanceof HandleNotification){
					// A failure for one annotated method is logged, and the loop goes on with the
					// rest.
					try{
						manager.register(new AnnotationReflectListener(annotation.getBeanName(), annotation.getMethodName(), ((HandleNotification)annotation.getAnnotation()).type()));
					}catch(Exception e){
						logger.error(e.getLocalizedMessage(),e);
					}
				}
			}
		}
		
		//处理暂存的消息
		PendingNotificationQueue.getInstance().handle();
	}

	@Override
	public void destroy() {

	}

	@Override
	public int getSortOrder() {
		return -8;
	}
}
