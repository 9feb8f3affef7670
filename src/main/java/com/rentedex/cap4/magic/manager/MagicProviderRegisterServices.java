package com.rentedex.cap4.magic.manager;

import java.util.List;

/**
 * 注册服务接口
 */
public interface MagicProviderRegisterServices {
    /**
     * 快速注册
     */
    List<MagicProviderInfo> registerProviders(String businessType, String type);

}
