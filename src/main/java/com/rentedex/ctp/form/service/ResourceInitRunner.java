/*
 * Runnable that loads one batch of form_resource records into the form cache on a worker thread.
 * It counts down a shared latch when done, so a coordinating thread can wait for all batches.
 */
package com.rentedex.ctp.form.service;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.po.FormResource;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;

/**
 * 加载CAP3的form_resource资源
 */
public class ResourceInitRunner implements Runnable{
    
    private static final Log LOGGER = CtpLogFactory.getLog( ResourceInitRunner.class );
    private FormCacheManager formCacheManager;
    private List<FormResource> resourceList;
    private CountDownLatch countDownLatch;
    
    public ResourceInitRunner(FormCacheManager formCacheManager, List<FormResource> resourceList, CountDownLatch countDownLatch){
        this.formCacheManager = formCacheManager;
        this.resourceList = resourceList;
        this.countDownLatch = countDownLatch;
    }
    @Override
    public void run() {
        try {
            // A BusinessException is only logged. The latch is counted down in finally even on
            // failure or an unchecked exception, so an awaiting thread is not left waiting on this
            // task.
            this.formCacheManager.initResources(this.resourceList);
        } catch (BusinessException e) {
            LOGGER.error("加载CAP3 form_resource出错");
            LOGGER.error(e);
        }finally{
            this.countDownLatch.countDown();
        }
    }

}
