/*
 * Keeps a set of classes loaded by name during class initialization, and reports whether a given
 * type is one of them or extends or implements one of them.
 */
package org.springframework.aop.aspectj;

import java.util.HashSet;
import java.util.Set;

public class BeanTypeBlacklist {
    private static Set<Class> BLACKLIST = new HashSet<Class>();
    static {
	add("com.rentedex.ctp.portal.section.BaseSection");//首页栏目接口
	add("com.rentedex.ctp.common.usermessage.pipeline.MessagePipeline");//消息通道接口
	add("com.rentedex.ctp.common.usermessage.UserMessageFilter");//消息拦截器接口
	add("com.rentedex.v3x.mobile.adapter.AdapterMobileMessageManger");//移动消息适配接口
	add("com.rentedex.apps.index.manager.IndexEnable");//全局搜索栏目接口
	add("com.rentedex.ctp.organization.selectpeople.manager.SelectPeoplePanel");//选人面板接口
	add("com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendManager");//工作流节点回调函数接口
	add("com.rentedex.ctp.workflow.wapi.WorkflowCustomRoleManager");//工作流回调接口
	add("com.rentedex.ctp.workflow.wapi.HumenNodeMatchInterface");//工作流回调接口
	add("com.rentedex.ctp.workflow.event.AbstractWorkflowEvent");//工作流事件接口
    }
    
    private static void add(String className) {
	try {
	    // Class.forName loads and initializes the class. A name that cannot be found is skipped
	    // silently, so the set may hold fewer classes than are listed.
	    BLACKLIST.add(Class.forName(className));
	}
	catch (ClassNotFoundException e) {
	}
	
    }
    public static boolean match(Class<?> targetType) {
	for (Class clazz : BLACKLIST) {
	    // True when targetType is the listed class itself or any subclass or implementation of it.
	    // The loop returns at the first hit.
	    if (clazz.isAssignableFrom(targetType))
		return true;
	}
	return false;
    }
}
