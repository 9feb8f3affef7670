/*
 * Base class for office transformers that batches conversion requests and passes them to a
 * subclass in the background. generate() adds a (handle, creation time in millis) pair to an
 * immediate or a deferred list. Each list is capped and guarded by one shared lock. The
 * constructor registers a task with BackgroundExecutor; each time it runs, it takes a snapshot of
 * both lists, clears them, and calls doGenerate with the snapshots. The cache and existence
 * methods here do nothing or return false, and document2Pdf reports "not supported" unless
 * overridden. destroy() stops the background operator.
 */
package com.rentedex.ctp.common.office.trans.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.office.trans.OfficeTransformable;
import com.rentedex.ctp.util.concurrent.BackgroundExecutor;
import com.rentedex.ctp.util.concurrent.BackgroundOperator;
import com.rentedex.ctp.util.concurrent.BackgroundRunnable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractOfficeTransformable implements OfficeTransformable {

    @Override
    public String document2Pdf(long poffHandle, long v3xFileCreateDate) throws BusinessException {
        throw new BusinessException(ResourceUtil.getString("system.officeTrans.msg.notSupport.convert.pdf"));
    }

    protected static final String ERR_MSG_GENERATE_ERROR = "转换文件出错。";
    /**
     * This message ends with a colon so that the missing file's identifier can follow it.
     */
    protected static final String ERR_MSG_OFFICE_IS_NOT_EXIST = "转换文件不存在：";
    private static Log log = LogFactory.getLog(AbstractOfficeTransformable.class);
    private final List<Long[]> firstFileQueue = new ArrayList<Long[]>();
    private final List<Long[]> lastFileQueue = new ArrayList<Long[]>();
    /**
     * The cap applies to each list on its own, so up to 10,000 immediate and 10,000 deferred
     * entries can wait at once.
     */
    private final int queueMaxNumber = 10000;
    /**
     * Guards both lists. generate and getNext change them only while holding it.
     */
    private Object lock = new Object();

    private BackgroundOperator backgroundOperator;
    private GenerateThread generateThread;


    public AbstractOfficeTransformable() {
        generateThread = new GenerateThread();
        // The operator is kept so that destroy() can stop this task later.
        backgroundOperator = BackgroundExecutor.executeBackgroundExecutor("generateThread", 2 * 1000L, generateThread);
    }

    @Override
    public void generate(long poffHandle, Date v3xFileCreateDate, boolean immediately) {
        // A null v3xFileCreateDate throws NullPointerException here, before anything is queued.
        Long[] fileHandles = new Long[]{poffHandle, v3xFileCreateDate.getTime()};
        synchronized (lock) {
            if (immediately) {
                // When a list is full, the request is dropped without an error. The 10,001st entry
                // is lost until the task drains the list.
                if (firstFileQueue.size() < queueMaxNumber) {
                    firstFileQueue.add(fileHandles);
                }
            } else {
                if (lastFileQueue.size() < queueMaxNumber) {
                    lastFileQueue.add(fileHandles);
                }
            }
        }
    }

    @Override
    public void visit(long poffHandle) {

    }

    @Override
    public void clean() {

    }

    @Override
    public void clean(long poffHandle, String v3xFileAcceptTime) {

    }

    @Override
    public boolean cleanPrintCache(long poffHandle, String v3xFileAcceptTime) {
        return false;
    }

    @Override
    public boolean isExistAnyoneCache(long poffHandle, String v3xFileAcceptTime) throws BusinessException {
        return false;
    }

    @Override
    public boolean isExistPrintCache(long poffHandle, String v3xFileAcceptTime) throws BusinessException {
        return false;
    }

    @Override
    public boolean isExist(long poffHandle, String v3xFileAcceptTime) throws BusinessException {
        return false;
    }

    @Override
    public boolean isExist(long poffHandle, String v3xFileAcceptTime, String profile) throws BusinessException {
        return false;
    }

    @Override
    public boolean canService() {
        return true;
    }

    public void destroy() {
        backgroundOperator.stop(true);
    }

    /**
     * Returns null when both lists are empty, and run then skips doGenerate. Otherwise either
     * element of the returned pair may be null if that list was empty.
     */
    private Object[] getNext() {
        if (firstFileQueue.isEmpty() && lastFileQueue.isEmpty()){
            return null;
        }
        List<Long[]> firstFiles = null;
        List<Long[]> lastFiles = null;
        synchronized (lock) {
            if (!firstFileQueue.isEmpty()) {
                // The list is copied and then cleared under the lock. doGenerate works on the copy
                // while new generate() calls fill the emptied list.
                firstFiles = new ArrayList<Long[]>(firstFileQueue);
                firstFileQueue.clear();

            }
            if (!lastFileQueue.isEmpty()) {
                lastFiles = new ArrayList<Long[]>(lastFileQueue);
                lastFileQueue.clear();
            }
        }
        return new Object[]{firstFiles,lastFiles};
    }

    class GenerateThread implements BackgroundRunnable {

        @Override
        public void run() {
            try {
                Object[] queues = getNext();
                if(queues != null) {
                    // Element 0 holds the immediate batch and element 1 the deferred batch,
                    // matching the order built in getNext.
                    doGenerate((List<Long[]>) queues[0], (List<Long[]>) queues[1]);
                }
            } catch (Throwable e) {
                if(log.isDebugEnabled()) {
                    log.error("",e);
                }
                log.error(e.getMessage());
            }
        }

        @Override
        public boolean isRunTask() {
            return true;
        }

        @Override
        public void onEnd() {

        }
    }

    protected abstract void doGenerate(List<Long[]> firstFiles, List<Long[]> lastFiles) throws BusinessException;
}
