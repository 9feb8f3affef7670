package com.rentedex.ctp.common.microserver.datatransfer;

import lombok.Data;

/**
 * A database of the data-transfer service: the main or the slave database (MicroServiceController).
 */
@Data
public class DataSourceConfig {
    private String url;
    private String userName;
    private String password;
    private String driverClassName;
}
