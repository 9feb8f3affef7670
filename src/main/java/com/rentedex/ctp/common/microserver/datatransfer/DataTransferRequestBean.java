package com.rentedex.ctp.common.microserver.datatransfer;

import lombok.Data;

/**
 * What MicroServiceController posts to the data-transfer service: both databases and the strategy.
 */
@Data
public class DataTransferRequestBean {
    private DataSourceConfig mainDataSourceConfig;
    private DataSourceConfig slaveDataSourceConfig;
    private TransferStrategy transferStrategy;
}
