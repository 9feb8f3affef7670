/*
 * Reads HTTP worker-pool thread counts over JMX: first from one fixed executor MBean, then from
 * every ThreadPool MBean found. The maximum, current and busy counts are keyed by pool name. Every
 * exception is caught and printed inside doHealthCheck, so the base class never marks this check
 * down, and details added before a failure are kept.
 */
package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;

import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.commons.modeler.Registry;

public class HttPHealthIndicator extends AbstractHealthIndicator {

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		try {
	        // The first block works only where an MBean with exactly this name is registered;
	        // otherwise getAttribute throws and the loop below is skipped.
	        MBeanServer mBeanServer = Registry.getRegistry(null, null).getMBeanServer();
	        ObjectName tomcatThreadPoolON = new ObjectName("Catalina:type=Executor,name=tomcatThreadPool");
	        String name = tomcatThreadPoolON.getKeyProperty("name");
	        builder.withDetail(Const.HttpHealthEnum.Type.getKey()+"_"+name, name)
	        .withDetail(Const.HttpHealthEnum.Max_Threads.getKey()+"_"+name, mBeanServer.getAttribute(tomcatThreadPoolON, "maxThreads")+"")
	        .withDetail(Const.HttpHealthEnum.Current_Count.getKey()+"_"+name, mBeanServer.getAttribute(tomcatThreadPoolON, "poolSize")+"")
	        .withDetail(Const.HttpHealthEnum.Current_busy.getKey()+"_"+name, mBeanServer.getAttribute(tomcatThreadPoolON, "activeCount")+"");

	        // Matches ThreadPool MBeans in any domain, and the attributes below are read from
	        // each MBean as found.
	        Set<ObjectInstance> set = mBeanServer.queryMBeans(new ObjectName("*:type=ThreadPool,*"), null);
	        Iterator<ObjectInstance> it = set.iterator();
	        while (it.hasNext()) {
	            ObjectInstance oi = it.next();
	            ObjectName objectName = oi.getObjectName();
	            String objectNameKeyProperty = objectName.getKeyProperty("name");
	            ObjectName objname = objectName;
	            // Quotes are stripped from the name, so "x" quoted becomes x in every key suffix.
	            // An MBean without a name key gives null here, and the catch below then ends the
	            // loop.
	            name = objectNameKeyProperty.replace("\"", "");
	            builder.withDetail(Const.HttpHealthEnum.Type.getKey()+"_"+name, name)
	            .withDetail(Const.HttpHealthEnum.Max_Threads.getKey()+"_"+name, mBeanServer.getAttribute(objname, "maxThreads")+"")
	            .withDetail(Const.HttpHealthEnum.Current_Count.getKey()+"_"+name, mBeanServer.getAttribute(objname, "currentThreadCount")+"")
	            .withDetail(Const.HttpHealthEnum.Current_busy.getKey()+"_"+name, mBeanServer.getAttribute(objname, "currentThreadsBusy")+"");
	        }
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }
	}

}
