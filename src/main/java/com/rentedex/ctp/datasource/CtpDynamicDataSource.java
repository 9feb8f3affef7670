/*
 * Lets Spring route each connection request to a data source chosen per thread. Callers push a
 * lookup key with setDataSourceKey before their work and pop it with clearDataSourceKey
 * afterwards. Because the keys sit on a thread-local stack, a nested call restores the outer key
 * when it finishes. determineCurrentLookupKey reads the top of that stack whenever a connection is
 * needed.
 */
package com.rentedex.ctp.datasource;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.datasource.annotation.DataSourceName;

import java.util.Stack;

import org.apache.commons.logging.Log;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/***
 * 指示数据源
 *
 */
public class CtpDynamicDataSource extends AbstractRoutingDataSource {
    private static final Log LOGGER = CtpLogFactory.getLog(CtpDynamicDataSource.class);
    /**
     * A stack that is present is never empty: it is created on the first push, and the
     * thread-local is removed instead of popping the last entry, so peek cannot fail.
     */
    private static final ThreadLocal<Stack<String>> dataSourceKey = new ThreadLocal<Stack<String>>();
    
    /***
     * 具体选择指定的数据源
     */
    @Override
    protected Object determineCurrentLookupKey() {
    	// A null key makes AbstractRoutingDataSource fall back to its default target.
    	String dsKey=  dataSourceKey.get()==null?null:dataSourceKey.get().peek();
        if (LOGGER.isDebugEnabled()){
            LOGGER.debug("thread["+Thread.currentThread().getName()+"],determine dataSource["+dsKey+"]");
        }
        return dsKey;
    }
    
    /***
     * 清楚当前数据源
     */
    public static void clearDataSourceKey(){
        if (LOGGER.isDebugEnabled()){
            LOGGER.debug("thread["+Thread.currentThread().getName()+"],remove dataSource["+dataSourceKey.get()+"]");
        }
        if(dataSourceKey.get()==null) {
        	return;
        }
        // Example: after pushing workflowDataSource and then baseDataSource, one call pops back to
        // workflowDataSource and a second call drops the thread-local entry.
        if(dataSourceKey.get().size()==1) {
        	dataSourceKey.remove();
        }else {
        	dataSourceKey.get().pop();
        }
    }
    
    /***
     * 清楚所有数据源
     */
    public static void clearAll(){
        if (LOGGER.isDebugEnabled()){
            LOGGER.debug("thread["+Thread.currentThread().getName()+"],clear all dataSource");
        }
        if(dataSourceKey.get()==null) {
        	return;
        }
        dataSourceKey.remove();
    }
    
    /***
     * 设置当前数据源
     */
    public static void setDataSourceKey(String dataSource){
        if (LOGGER.isDebugEnabled()){
            LOGGER.debug("thread["+Thread.currentThread().getName()+"],set dataSource["+dataSource+"]");
        }
        if(dataSourceKey.get()==null) {
        	dataSourceKey.set(new Stack<String>());
        }
        dataSourceKey.get().push(dataSource);
    }
    
    public static String getDataSourceKey() {
    	String dsKey=  dataSourceKey.get()==null?null:dataSourceKey.get().peek();
    	// With nothing pushed, this reports MAIN's key, ctpDynamicDataSource, rather than null.
    	return dsKey==null?DataSourceName.MAIN.getSource():dsKey;
    }
    

}
