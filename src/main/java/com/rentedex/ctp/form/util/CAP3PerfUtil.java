/*
 * Checks and creates database indexes for the field groups that a form marks as unique. Both
 * methods walk formBean.getUniqueFieldList, map each field to its table through
 * getFormTableBeanByFieldName, and run SQL through one JDBCAgent that is closed in finally. Errors
 * are logged instead of reaching the caller, so a failure part way through leaves earlier results
 * or indexes in place.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTableIndexBean;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMSQLOperation;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMTrackUtils;
import com.rentedex.ctp.util.JDBCAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;

import www.seeyon.com.utils.StringUtil;

/**
 * CAP3 perf类
 */
public class CAP3PerfUtil {
    private static final Log  LOGGER = CtpLogFactory.getLog(CAP3PerfUtil.class);
    /**
     * Looked up once, when the class loads.
     */
    private static FormManager formManager = (FormManager) AppContext.getBean("formManager");
	
	
	/**
	 * 检查人员为唯一的字段是否有索引.
	 * @param formBean
	 * @return 
	 */
	public static List<String> getIndexColumInUniqueByFormId(FormBean formBean){
		// A set, so a field listed in several groups is reported once.
		Set<String> fieldSet = new HashSet();
		// A null form gives an empty list.
		if(formBean != null){
			FormTableIndexBean formTableIndexBean = new FormTableIndexBean();
			JDBCAgent jdbc = new JDBCAgent();
			try {
				List<List<String>> uniqueFieldStrss =  formBean.getUniqueFieldList();
				for(List<String> fieldStrs : uniqueFieldStrss){
					for(String fieldStr : fieldStrs){
						FormTableBean formTableBean = formBean.getFormTableBeanByFieldName(fieldStr);
						String tableName = formTableBean.getTableName();
						
						if(formTableIndexBean.checkIndex(jdbc, tableName, fieldStr)){
							fieldSet.add(fieldStr);
						}
					}
				}
			} catch (Exception e) {
				// A failure ends the scan, but the fields found before it are still returned.
				LOGGER.error(e.getMessage(),e);
			} finally {
				jdbc.close();
			}
		}
		return new ArrayList(fieldSet);
	}
	
	/**
	 * 创建索引给选人唯一字段
	 * @param formId
	 */
	public static void createIndexInUniqueByFormId(long formId) throws BusinessException{
		FormBean formBean = formManager.getForm(formId);
		if(formBean != null){
			final JDBCAgent jdbcAgent = new JDBCAgent();
			
			try {
				FormTableIndexBean formTableIndexBean = new FormTableIndexBean();
				List<List<String>> uniqueFieldStrss =  formBean.getUniqueFieldList();
				// Each group gets at most one index, on its field with the most distinct values.
				for(List<String> fieldStrs : uniqueFieldStrss){
				             
					String resultFieldStr = "";
					int resultFieldValueCount = 0;
					String resultTableName =  "";
					for(String fieldStr : fieldStrs){
						FormTableBean formTableBean = formBean.getFormTableBeanByFieldName(fieldStr);
						String tableName = formTableBean.getTableName();
						// Registers the table for select tracking before the count query runs.
						JMTrackUtils.putTrackTableInfo(JMSQLOperation.Select, tableName);
						//测量字段的性质
						try {
							// Counts the field's distinct values in its table; for example, counts
							// of 3 for field a and 7 for field b pick b.
							jdbcAgent.execute("select count(1) from (select distinct( "+fieldStr+" ) from"+" "+tableName+" ) a");
							jdbcAgent.getQueryResult().next();
							int fieldValueCount =  jdbcAgent.getQueryResult().getInt(1);
							// The comparison is strictly greater, so a tie keeps the earlier field
							// and a field with no values is never chosen.
							if(fieldValueCount > resultFieldValueCount){
								resultFieldValueCount = fieldValueCount;
								resultFieldStr = fieldStr;
								resultTableName = tableName;
							} 
					    } catch (SQLException e) {
					    	throw new BusinessException("检查字段值分布性异常", e);
					    }
					}
					
					//给最合适的字段加索引
					if(StringUtil.isNotEmpty(resultFieldStr)){
						try {
							jdbcAgent.execute(formTableIndexBean.createColumnIndexSql(resultTableName, resultFieldStr));
						} catch(SQLException e){
							throw new BusinessException("创建字段索引异常", e);
						}
					}
				}
			} catch (Exception e) {
				// The BusinessExceptions thrown above are caught here, so they are logged, the
				// remaining groups are skipped and the caller never sees them.
				LOGGER.error(e.getMessage(),e);
			} finally {
				jdbcAgent.close();
			}
		}
	}
	
	public static void main(String[] args){
		
		
	}
}
