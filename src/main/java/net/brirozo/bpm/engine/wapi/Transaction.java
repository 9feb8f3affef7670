/*
 * Unit of work that a caller either commits or rolls back; either step can fail with a
 * BPMException.
 */
package net.brirozo.bpm.engine.wapi;

import com.rentedex.ctp.workflow.exception.BPMException;

public interface Transaction
{
	//提交事务
    public abstract void commit() throws BPMException;
    
    //回滚事务
    public abstract void rollback() throws BPMException;
}
