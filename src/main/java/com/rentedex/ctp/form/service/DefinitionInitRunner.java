/*
 * Initializes one form definition in FormCacheManager and signals completion through a shared
 * latch, so a caller can run several of these in parallel and wait for all of them.
 */
package com.rentedex.ctp.form.service;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.po.FormDefinition;

import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;

public class DefinitionInitRunner implements Runnable{

    private static final Log LOGGER = CtpLogFactory.getLog(DefinitionInitRunner.class);
    private FormCacheManager formCacheManager;
    private FormDefinition formDefinition;
    private CountDownLatch countDownLatch;

    public DefinitionInitRunner(FormCacheManager formCacheManager, FormDefinition formDefinition, CountDownLatch countDownLatch) {
        this.formCacheManager = formCacheManager;
        this.formDefinition = formDefinition;
        this.countDownLatch = countDownLatch;
    }

    @Override
    public void run() {
        try {
            // The owner entry is looked up in the manager's ownerMap by the form's id. A
            // BusinessException is only logged with that id.
            formCacheManager.initFormDefinition(formDefinition, formCacheManager.ownerMap.get(formDefinition.getId()));
        } catch (BusinessException e) {
            LOGGER.error("初始化CAP3表单出错，表单id:" + formDefinition.getId());
            LOGGER.error(e);
        } finally {
            // Counting down in finally releases the waiting thread even when initialization fails.
            countDownLatch.countDown();
        }
    }
}
