package com.rentedex.ctp.common.template.manager;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateHistory;

/**
 * 1，该抽象类为需要在发布模板时对模板做出相应处理的需求，提供支持。<br>
 * 2，对于需要进行处理的模块，请在子类extends TemplateReleaseHandler， 并实现TemplateReleaseHandler上的抽象方法。<br>
 *    (示例:com.rentedex.ctp.collaboration.util.impl.ColTemplateReleaseHandlerImpl)<br>
 * 3，对于需要进行处理的模块，请在其配置文件xxxxx-modules.xml中加入相应的Bean<br>
 *    (示例:<bean id="colTemplateReleaseHandler" class="com.rentedex.ctp.collaboration.util.impl.ColTemplateReleaseHandlerImpl"/>)<br>
 * 
 *
 */
public abstract class TemplateReleaseHandler {
	
	/**
	 * 模块类型
	 * @return
	 */
	public abstract ModuleType getModuleType();
	
	
	/**
	 * 在发布时要做的操作 供各模块实现
	 * 
	 * @param template
	 * @param history
	 * @throws BusinessException
	 */
	public abstract void doWhenRelease(CtpTemplate template, CtpTemplateHistory history)throws BusinessException;
}
