/*
 * Defines integer status codes, some matching HTTP codes and some specific to the transfer
 * service, and maps each to a message key. A static initializer reflects over the public fields
 * and builds the key from the field name; for example, SERVICE_NOT_FOUND becomes
 * "menu.system.microservice.service.not.found". getDesc looks the code up and returns null for any
 * unmapped code.
 */
package com.rentedex.ctp.common.microserver;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.apache.commons.logging.Log;

public class MicroServiceStatusCode {
	
	private static final Log LOGGER = CtpLogFactory.getLog(MicroServiceStatusCode.class);
	
	//成功操作
	public static final int SUCCESS = 0;
	
	//未授权
	public static final int UN_AUTHORIZED = 401;
	
	//服务未找到
	public static final int SERVICE_NOT_FOUND = 404;
	
	//服务内部错误
	public static final int SERVER_INNER_ERROR = 500;
	
	//数据迁移服务数据库连接错误
	public static final int DATATRANSFER_DB_ERROR = 601;
	
	//数据迁移服务数据库冲突
	public static final int DATATRANSFER_DB_CONFLICT = 602;
	
	private static final HashMap<Integer, String> descMap = new HashMap<Integer, String>();
	
	static {
		Field fields[] = MicroServiceStatusCode.class.getFields();
		for (Field field : fields) {
			if (!"descMap".equals(field.getName())) {
				try {
					// getInt ignores its argument for static fields, so passing the class object
					// still reads each constant's value.
					descMap.put(field.getInt(MicroServiceStatusCode.class), 
							"menu.system.microservice." + field.getName().toLowerCase().replaceAll("_", "."));
				} catch (IllegalArgumentException e) {
					LOGGER.error(e.getLocalizedMessage(), e);
				} catch (IllegalAccessException e) {
					LOGGER.error(e.getLocalizedMessage(), e);
				}
			}
		}
	}
	
	
	public static String getDesc(int status) {
		return descMap.get(status);
	}
}
