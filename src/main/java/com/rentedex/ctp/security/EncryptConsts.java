/*
 * Holds shared constants for data encryption: integer codes for the encryption modes and module
 * ids, the system-config key that names the machine driver class, the default driver class names
 * and the vendor ids.
 */
package com.rentedex.ctp.security;

public class EncryptConsts {

    /**加密模式*/
    public final static int NO_ENCRYPT_MODE = 0;
    /**
     * Mode values are compared with StorageEncryptVO.getEncryptMode, and non-machine modes, turned
     * into strings, serve as algorithm lookup keys.
     */
    public final static int INTERNATIONAL_MODE = 1;
    /** 系统模式（原来的国密版） */
    public final static int SYSTEM_MODE = 2;
    /** 加密机模式 */
    public final static int MACHINE_MODE = 3;

    /**功能模块*/
    public final static int SYSTEM_MODULE_ID = 1;
    /**
     * Matched against EncryptModuleVO.getModuleId. This module's salary switch is always reset
     * from the salary plugin.
     */
    public final static int SECRECY_MODULE_ID = 2;
    public final static int SIGNATURE_MODULE_ID = 3;

    /**oa-system key */
    public static final String ENCRYPT_MACHINE_DRIVER_KEY = "ENCRYPT_MACHINE_DRIVER_KEY";

    // 默认驱动配置(优先级随排列)
    public static final String[] DEFAULT_ENCRYPT_MACHINE_DRIVER = new String[]{
            "com.rentedex.ctp.security.driver.SansecEncryptMachineImpl",
            "com.rentedex.ctp.security.driver.FishermanEncryptMachineImpl"
    };

    /** 方正云加密机厂商ID */
    public static final String FISHERMAN_ID = "bd9a79cf-49aa-4dfb-afb8-03e86e5bf359";
    /** 三未信安云加密机厂商ID */
    public static final String SANSEC_ID = "b3c87610-6f0b-4e1a-8fbf-81c65e15561c";
}
