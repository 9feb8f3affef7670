package com.rentedex.ctp.common.microserver.datatransfer;

import lombok.Data;

/**
 * When the data-transfer service moves data: stopped, at once, or between the start and end crons; data
 * older than dateBefore.
 */
@Data
public class TransferStrategy {
    private boolean stop;
    private boolean absoluteTime;
    private String dateBefore;
    private boolean executeImmediately;
    private String startCron;
    private String endCron;
}
