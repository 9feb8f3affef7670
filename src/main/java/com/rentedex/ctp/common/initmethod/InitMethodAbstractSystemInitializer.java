/*
 * At system start, runs the no-argument methods queued in InitMethodHolder, each given as a bean
 * id and a method name, then clears the queue.
 */
package com.rentedex.ctp.common.initmethod;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.logging.Log;
import org.springframework.util.ReflectionUtils;

/**
 * 实现InitMethodAbstractSystemInitializer任务，运行initmethod方法
 *
 */
public class InitMethodAbstractSystemInitializer extends AbstractSystemInitializer {

	private static Log LOGGER = CtpLogFactory.getLog(InitMethodAbstractSystemInitializer.class);

	@Override
	public int getSortOrder() {
		return -1000;
	}

	@Override
	public void initialize() {
		List<String> initList = InitMethodHolder.getInstance().getInitBean();
		if(CollectionUtils.isNotEmpty(initList)){
			long star = System.currentTimeMillis();
			LOGGER.info("initmethod列表:"+initList.toString());
			for (String initBean : initList) {
				// Entries take the form "beanId|methodName", and the brackets make the pipe
				// literal. For "userService|init", init() is called on bean userService; an entry
				// that does not split into exactly two parts is skipped silently.
				String[] beans = initBean.split("[|]");
				try {
					if(beans.length == 2){
						Object bean = AppContext.getBean(beans[0]);
						if(null != bean){
							// getMethod finds only public methods, inherited ones included. If the
							// method is missing it throws; the error is logged below and the loop
							// moves on.
							Method method = bean.getClass().getMethod(beans[1], new Class[]{});
							if(method != null){
								ReflectionUtils.makeAccessible(method);
								LOGGER.info("初始化init-method:" + beans[0] + " " +beans[1]);
								method.invoke(bean, new Object[]{});
							}
						}
					}
				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			// Clearing the shared list means a later run finds nothing to invoke.
			InitMethodHolder.getInstance().clear();
			LOGGER.info("init-method完毕:" +(System.currentTimeMillis() - star) + "MS");
		}


	}
}
