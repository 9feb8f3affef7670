/*
 * Static entry point for long IDs that forwards to the UUIDLongGenerator held by the current
 * static instance. From class load that instance uses a StandardUUIDLongGenerator; when the class
 * is managed as a bean, init() replaces it with the bean and, outside suit deploy mode, switches
 * to the "defaultUUIDLongGenerator" bean. Calls made before init() use the standard generator.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.uuidlong.UUIDLongGenerator;
import com.rentedex.ctp.util.uuidlong.worker.StandardUUIDLongGenerator;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;

/**
 * long型UUID生成入口，委托给当前启用的UUIDLongGenerator
 */
public final class UUIDLong {

	private Log log = CtpLogFactory.getLog(UUIDLong.class);
	
	private static final String USING_JAVAUUID_ALG = "standardUUIDLongGenerator";
	private static final String USING_COLLISION_ALG = "defaultUUIDLongGenerator";
	
	private UUIDLongGenerator longIDGenerator = new StandardUUIDLongGenerator();
	
	private static UUIDLong uuidLong = new UUIDLong();
	
	@PostConstruct
	protected void init() {
		// Assigned first, so the generator switch and all later static calls act on the bean
		// rather than the eager instance.
		uuidLong = this;
		
		//非套件部署模式时改用defaultUUIDLongGenerator，否则保留StandardUUIDLongGenerator
		if(!SystemEnvironment.isSuitDeployMode()){
			uuidLong.longIDGenerator = (UUIDLongGenerator)AppContext.getBean(USING_COLLISION_ALG);
		}
		log.info("启用生成器算法：" + uuidLong.longIDGenerator.getClass().getSimpleName() ) ;
	}
	
	public static final long longUUID() {
		return uuidLong.longIDGenerator.getID();
	}
	
	public static final long absLongUUID(){
		// Sign-specific IDs come from StandardUUIDLongGenerator's static methods only while that
		// generator is active; any other generator falls back to a plain getID().
		if(uuidLong.longIDGenerator instanceof StandardUUIDLongGenerator ){
			StandardUUIDLongGenerator longIDGenerator = (StandardUUIDLongGenerator)uuidLong.longIDGenerator;
			return StandardUUIDLongGenerator.absLongUUID();
		}
		return uuidLong.longIDGenerator.getID();
	}

	public static final long negativeLongUUID(){
		if(uuidLong.longIDGenerator instanceof StandardUUIDLongGenerator ){
			StandardUUIDLongGenerator longIDGenerator = (StandardUUIDLongGenerator)uuidLong.longIDGenerator;
			return StandardUUIDLongGenerator.negativeLongUUID();
		}
		return uuidLong.longIDGenerator.getID();
	}
	
}
