package com.rentedex.ctp.security;

/**
 * 加密模块常量
 */
public class EncryptConsts {
	/**
	 * 国际版加密模式
	 */
	public final static int INTERNATIONAL_MODE = 1;
	/**
	 * 国密版加密模式
	 */
	public final static int SYSTEM_MODE = 2;

	/**
	 * 密码机模式
	 */
	public final static int MACHINE_MODE = 3;

	/**
	 * 系统模块
	 */
	public final static int SYSTEM_MODULE_ID = 1;

	/**
	 * 涉密模块
	 */
	public final static int SECRECY_MODULE_ID = 2;

	/**
	 * 签名模块
	 */
	public final static int SIGNATURE_MODULE_ID = 3;

	/**
	 * 加密机插件 驱动类名配置项key
	 */
	public final static String ENCRYPT_MACHINE_DRIVER_KEY = "ENCRYPT_MACHINE_DRIVER_KEY";

	/**
	 * 加密机插件 驱动类名
	 */
	public final static String[] DEFAULT_ENCRYPT_MACHINE_DRIVER = {
			"com.rentedex.ctp.security.driver.SansecEncryptMachineImpl",
			"com.rentedex.ctp.security.driver.FishermanEncryptMachineImpl"
	};

	/**
	 * 渔翁 供应商 连接密码机统一标识
	 */
	public final static String FISHERMAN_ID = "bd9a79cf-49aa-4dfb-afb8-03e86e5bf359";

	/**
	 * 三未信安 供应商 连接密码机统一标识
	 */
	public final static String SANSEC_ID = "b3c87610-6f0b-4e1a-8fbf-81c65e15561c";

}
