/*
 * Parks threads instead of serving requests: init makes the calling thread wait on a private lock,
 * and finit and doService do nothing.
 */
package com.rentedex.ctp.thread.block;

import com.rentedex.ctp.thread.MThreadServer;

/**
 * 此为多个线程
 *  
 */
public class BlockTaskMThreadServer extends MThreadServer
{
    private final Object	_lock	= new Object();

    public BlockTaskMThreadServer(Integer threadCount)
    {
	super(threadCount);
    }

    /**
     * 初始化时阻塞等待，直到被中断
     */
    @Override
    protected void init(Object parameter) throws Exception
    {
		synchronized(_lock){
		    try {
				// An interrupt ends the wait, and the exception is swallowed, so init then returns
				// normally instead of failing.
				_lock.wait();
		    } catch (InterruptedException e) {
		    }
		}
    }

    @Override
    protected void finit()
    {
    }

    @Override
    protected void doService(Object request) throws Exception
    {
    }

}
