/*
 * Declares the microservice contract: registering a service with its properties, which returns a
 * string, and reading or renewing registration codes. It also covers saving and reading service
 * configs by service id or ticket, heartbeats through keeplive, and looking up a known service's
 * URL and online state.
 */
package com.rentedex.ctp.common.microserver;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.properties.CommentProperties;

import java.util.Map;

public interface MicroServiceManager {

    String regist(String serviceName, CommentProperties configProperties) throws BusinessException;

    String getRegistCode(String serviceId);

    void refreshRegistCode(String serviceId);

    void saveConfig(String serviceId, String configString);

    void saveConfig(String serviceId, CommentProperties properties);

    Map<String, String[]> getAllServiceConfig();

    String getServiceName(String serviceId);

    CommentProperties getConfig(String ticket) throws BusinessException;

    CommentProperties getConfigByServiceId(String serviceId);

    String keeplive(String ticket) throws BusinessException;

    String getMicroServiceUrl(MicroServiceEnum serviceEnum);

    boolean isOnline(MicroServiceEnum serviceEnum);

}
