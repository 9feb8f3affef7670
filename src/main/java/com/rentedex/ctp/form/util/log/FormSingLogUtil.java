/*
 * Records form trigger failures by queuing each entry in memory. A daemon thread wakes every ten
 * seconds or sooner, takes the whole queue, writes one text file per entry under
 * monitor/formLog/log on a separate thread, and inserts an index row for each entry into a SQLite
 * table. A static initializer opens the shared connection with auto-commit off, creates that
 * table, and starts a thread that removes files and rows older than 180 days.
 * getFormSingLogEntityList pages through the table with at most one filter. Every statement uses
 * the one static connection, and changes persist only through explicit commits.
 */
package com.rentedex.ctp.form.util.log;

import com.rentedex.cap4.form.modules.engin.trigger.TriggerActionContext;
import com.rentedex.cap4.form.util.sqlite.CAPSQLiteUtil;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.modules.trigger.TriggerActionContextInterface;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.logging.Log;

/**
 * 表单操作错误日志,单独保存
 */
public class FormSingLogUtil{
	
	private static final Log log = CtpLogFactory.getLog(FormSingLogUtil.class);
	/**
	 * Created eagerly. The queue lock and the lazily started save thread belong to this one
	 * instance.
	 */
	private static FormSingLogUtil instance = new FormSingLogUtil();
	
	/**
	 * The save path locks on this instance and doSave locks on the same object, so callers must go
	 * through this shared instance for the lock to protect the queue.
	 */
	public static FormSingLogUtil getInstance() {
		return instance;
	}
	
	//日志保存180天
	private static long needSaveLong = 180l * 24l * 60l * 60l * 1000l;
	
	//基础保存目录
	private static String basePath = SystemEnvironment.getBaseFolder() + File.separator + "monitor" + File.separator + "formLog";
	
	// SimpleDateFormat类定义了时间格式
	private static SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Shared by the static initializer, the cleanup thread, the query method and the save thread.
	 * Auto-commit is off, so each writer commits on its own.
	 */
	private static Connection connection = null;
	
	/**
	 * Started on the first logged entry, under the instance lock, so only one is ever created.
	 */
	private SaveFormlogIndexThread saveFormlogIndexThread;
	
	//保存到索引库的SQL
	private static String saveFormlogIndexSQL = "insert or replace into {0} (id,formTitle,formId,fileName,description,jsonLog,creationTime) values(?,?,?,?,?,?,?)";
	//创建索引表
	private static String createTableSql = "create table  IF NOT EXISTS {0}(id NUMERIC,formTitle TEXT, formId  TEXT,fileName TEXT,description TEXT,jsonLog TEXT,creationTime TEXT)";

	//缓存的表单日志对象
	private static volatile ArrayList<FormSingLogEntity> formLogLogs = new ArrayList<FormSingLogEntity>();
	
	//所在表名
	private static String triggerFailLogtable = "triggerFailLog";
	
	static {
		 try{
			 initConnection();
			 
			 //创建表
			 createTableSql = createTableSql.replace("{0}", triggerFailLogtable);
			 // The table name is substituted into the DDL before the table is created if it is
			 // missing.
			 CAPSQLiteUtil.createTable(connection, createTableSql);
			 
			 //清除已过期的日志
			 FormSingLogUtil.DeleteFormlogIndexThread deleteFormlogIndexThread = new FormSingLogUtil.DeleteFormlogIndexThread();
			 // Expiry cleanup runs once per class load, on its own thread, so loading the class
			 // does not wait for file deletion.
			 deleteFormlogIndexThread.start();
			 
		 }catch(Exception e) {
			 log.error(e.getMessage(),e);
			 
		 }finally {
			 try {
				 	//提交数据
				 connection.commit();
			 } catch (SQLException e) {
				 log.info(e.getMessage());;
			 }
		 }
	 }
	
	//解析日志目录下的文件，超出目录范围时返回null
	private static File resolveLogFile(String dir, String fileName) throws IOException {
		// Both paths are canonicalized, which resolves "..". For example, dir /a/log with name
		// ../b becomes /a/b. That path does not start with /a/log, so the method returns null. A
		// name that resolves to the folder itself also returns null.
		File base = new File(dir).getCanonicalFile();
		File target = new File(base, fileName).getCanonicalFile();
		if(!target.toPath().startsWith(base.toPath()) || target.equals(base)) {
			return null;
		}
		return target;
	}
	
	//初始化
	private static void initConnection() throws Exception{
		 // Reopens the database only when there is no usable connection. Turning auto-commit off
		 // means rows stay pending until someone calls commit.
		 if(connection == null || connection.isClosed()) {
			 connection = CAPSQLiteUtil.getConnection("formsinglog.db");
			 connection.setAutoCommit(false);
		}
	}
	
	//保存表单错误日志
	public String saveLogForCap3(String description,TriggerActionContextInterface context) {
		//构造一个对象
		FormSingLogEntity formSingLogEntity = new FormSingLogEntity();
		//设置信息
		formSingLogEntity.setFormId(String.valueOf(context.getMasterBean().getId()));
		// The id is the creation time in milliseconds. Queries sort by it, and the cleanup thread
		// compares it with the 180-day cutoff.
		formSingLogEntity.setId(System.currentTimeMillis());
		formSingLogEntity.setFormTitle(String.valueOf(context.getTitle()));
		formSingLogEntity.setDescription(description);
		//保存的json信息
		Map<String,Object> infos = new HashMap<String,Object>();
		// Stored as JSON: the trigger name, the full master data map, the trigger id, the action
		// id and the module id.
		infos.put("triggerName", context.getTriggerBean().getName());
		infos.put("jsonLog", context.getMasterBean().getAllDataMap());
		infos.put("triggerId", context.getTriggerBean().getFormTriggerId());
		infos.put("actionId", String.valueOf(context.getActionBean().getId()));
		infos.put("id", context.getModuleId());
		formSingLogEntity.setJsonLog(JSONUtil.toJSONString(infos));
		// This fixed text format sorts in time order, which the creationTime range filter relies
		// on.
		formSingLogEntity.setCreationTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
 
		// Returns the file name the entry will be written under, or an empty string if queuing
		// fails.
		return this.triggerFailLog(formSingLogEntity);
	}
	
	//保存表单错误日志cap4
	public String saveLogForCap4(String description,TriggerActionContext context) {
		//构造一个对象
		FormSingLogEntity formSingLogEntity = new FormSingLogEntity();
		//设置信息
		formSingLogEntity.setFormId(String.valueOf(context.getMasterBean().getId()));
		// Same as the CAP3 variant, except the JSON takes the trigger id from getId and has no
		// module id.
		formSingLogEntity.setId(System.currentTimeMillis());
		formSingLogEntity.setFormTitle(String.valueOf(context.getTitle()));
		formSingLogEntity.setDescription(description);
		//保存的json信息
		Map<String,Object> infos = new HashMap<String,Object>();
		
		infos.put("triggerName", context.getTriggerBean().getName());
		infos.put("jsonLog", context.getMasterBean().getAllDataMap());
		
		infos.put("triggerId", String.valueOf(context.getTriggerBean().getId()));
		infos.put("actionId", String.valueOf(context.getActionBean().getId()));
 
		formSingLogEntity.setJsonLog(JSONUtil.toJSONString(infos));
		formSingLogEntity.setCreationTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
 
		return this.triggerFailLog(formSingLogEntity);
	}
	
	/**
	 * 查询
	 * 使用的sqlite从0开始的
	 * */
	 public void getFormSingLogEntityList(FlipInfo info,Map<String,Object> params) throws BusinessException {
		 
		 ArrayList<FormSingLogEntity> formSingLogEntityList = new ArrayList<FormSingLogEntity>();
		 PreparedStatement statement = null;
		 PreparedStatement selectStatement = null;
		 ResultSet resultSet = null;
		 ResultSet resultSetTotal = null;
		try {
		
			initConnection();	 
				 
			int limitNumber = info.getSize();
			// Turns the 1-based page into a row offset. For example, page 3 with size 20 gives
			// offset 40.
			int offsetNumber = (info.getPage()-1) * limitNumber;
			 
			String selectSql = "select formId,id,creationTime,description,fileName,formTitle from {0}";
			selectSql = selectSql.replace("{0}", triggerFailLogtable);
			String totalSql = "select count(*) from " + triggerFailLogtable;
			//查询条件的绑定参数
			List<String> queryParams = new ArrayList<String>();
				 
			//判断参数
			if(!params.isEmpty()) {
				//存在查询参数
				Set<String> keySet = params.keySet();
				Iterator<String> iterator = keySet.iterator();
				// Only the first key of params is used, and any other keys are ignored.
				if(iterator.hasNext()) {
					String key = iterator.next();
					if(key.indexOf("creationTime") != -1) {
						//时间查询创建的时间
						String value = JSONUtil.toJSONString(params.get(key));
						// The value goes through JSON so it can be read as a two-element list of
						// begin and end strings.
						List<String> creationTimes = (List<String>)JSONUtil.parseJSONString(value);
						String creationTimeBeg = creationTimes.get(0);
						String creationTimeEnd = creationTimes.get(1);
						if(creationTimeBeg == null || creationTimeBeg.length() == 0) {
							// A missing begin becomes a fixed early date. A missing end becomes
							// now. Otherwise the end gets 23:59:59 appended, so the whole end day
							// passes the <= text comparison.
							creationTimeBeg = "1999-01-01";
						}
						if(creationTimeEnd == null || creationTimeEnd.length() == 0) {
							creationTimeEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
						}else {
							creationTimeEnd = creationTimeEnd + " 23:59:59";
						}
						selectSql = selectSql + " where creationTime >=? and creationTime<=?";
						totalSql = totalSql + " where creationTime >=? and creationTime<=?";
						queryParams.add(creationTimeBeg);
						queryParams.add(creationTimeEnd);
					}else {
						//查询其他的详细信息
						//列名无法绑定，只允许合法的标识符
						if(!key.matches("[A-Za-z_][A-Za-z0-9_]*")) {
							throw new IllegalArgumentException("invalid query key: " + key);
						}
						String value = String.valueOf(params.get(key));
						selectSql = selectSql + " where " + key + " like ?";
						totalSql = totalSql + " where " + key + " like ?";
						// Matches the value anywhere in the column.
						queryParams.add("%" + value + "%");
					}
				}
			}
				 
			// The count runs first with the same bound parameters, so the total reflects the
			// filter.
			statement = connection.prepareStatement(totalSql);
			for(int index = 0 ; index < queryParams.size() ; index++) {
				statement.setString(index + 1, queryParams.get(index));
			}
			resultSetTotal = statement.executeQuery();
			int total = 0;
			if(resultSetTotal.next()) {
				total = resultSetTotal.getInt(1);
			}
			info.setTotal(total);
			// An offset beyond the total resets to page 1. For example, total 5, size 20, page 3
			// gives offset 40 > 5, so offset becomes 0. An offset exactly equal to the total is
			// not reset and returns an empty page.
			if(offsetNumber > total) {
				info.setPage(1);
				offsetNumber = 0;
			}
				 //根据ID倒叙，用id，也是根据创建的时间倒叙
			selectSql = selectSql + " order by id desc" + " limit " + limitNumber + " offset " + offsetNumber;
				 
			selectStatement = connection.prepareStatement(selectSql);
			for(int index = 0 ; index < queryParams.size() ; index++) {
				selectStatement.setString(index + 1, queryParams.get(index));
			}
			resultSet = selectStatement.executeQuery();
			while (resultSet.next()) {
				FormSingLogEntity formSingLogEntity = new FormSingLogEntity();
				formSingLogEntity.setFormId(resultSet.getString("formId"));
				formSingLogEntity.setCreationTime(resultSet.getString("creationTime"));
				formSingLogEntity.setDescription(resultSet.getString("description"));
				formSingLogEntity.setFileName(resultSet.getString("fileName"));
				formSingLogEntity.setFormTitle(resultSet.getString("formTitle"));
				formSingLogEntity.setId(resultSet.getLong("id"));
				//存放
				formSingLogEntityList.add(formSingLogEntity);
			}
			info.setData(formSingLogEntityList);
				 
		}catch(Exception e) {
			// Failures are logged and swallowed, which leaves the data on info unset.
			log.info(e);
					 
		}finally {
			try {
				if(resultSetTotal != null) {
					resultSetTotal.close();
				}
				if (null != resultSet) {
					resultSet.close();
				}
				if(selectStatement != null) {
					selectStatement.close();
				}
				if(statement != null) {
					statement.close();
				}
			}catch(SQLException e) {
				throw new BusinessException(e.getMessage());
			}
		}
	}
		
	//日志保存到当前线程里面和索引库里
	private String triggerFailLog(FormSingLogEntity entity) {
		try {
			 String fileName = entity.getFileName();
			 if(fileName == null || fileName.length() == 0) {
				 UUID uuid32 = UUID.randomUUID();
				 String[] uuid = uuid32.toString().split("-");
				 // The name is the form title plus the first group of a random UUID, for example
				 // Order_ followed by eight hex characters.
				 fileName = entity.getFormTitle() + "_" + uuid[0];
				 entity.setFileName(fileName);
			 }
			// This is the same lock doSave takes before swapping the list, so an entry is never
			// added to a list that is already being saved.
			synchronized (this) {
			if (saveFormlogIndexThread == null) {
					saveFormlogIndexThread = new SaveFormlogIndexThread();
					// Marked as a daemon so its endless loop does not keep the JVM running.
					saveFormlogIndexThread.setDaemon(true);
					saveFormlogIndexThread.start();
			}
			formLogLogs.add(entity);
			}
			
			return fileName;
			
		}catch(Exception e) {
			log.error(e.getMessage(),e);
			return "";
		}
	}
	
	/*
	 * 删除过期的日志
	 */
	private static  class DeleteFormlogIndexThread extends Thread{
		 public void run() {
			    
		    	Statement statement = null;
				ResultSet resultSet = null;
				PreparedStatement preparedStatement = null;
				
				try {
					initConnection();
					
					statement = connection.createStatement();
					
					//查询出所有的文件名删除
					String selectSql = "select fileName FROM {0} where id<="+(System.currentTimeMillis() - needSaveLong); 
					// The cutoff is now minus 180 days in milliseconds (15,552,000,000, computed
					// with long literals to avoid int overflow). Rows whose id is at or before the
					// cutoff are expired.
					selectSql = selectSql.replace("{0}", triggerFailLogtable);

					resultSet = statement.executeQuery(selectSql);
					while (resultSet.next()) {
						// Each file gets its own try block, so one failed deletion does not stop
						// the rest.
						try {
							//删除指定的文件名
							String fileName = resultSet.getString(1);
							// Names that resolve outside the log folder return null and are
							// skipped.
							File f  = resolveLogFile(basePath+File.separator+"log", fileName.trim());
							if(f != null && f.exists()) {
								f.delete();
							}
						}catch(Exception e) {
							log.info(e.getMessage());
						}
					}
					
					//删除过期日志
					String deleteSql = "DELETE FROM {0} where id<="+(System.currentTimeMillis() - needSaveLong);
					// Rows are deleted after their files, using a freshly computed cutoff.
					deleteSql = deleteSql.replace("{0}", triggerFailLogtable);
					preparedStatement = connection.prepareStatement(deleteSql);
					
					preparedStatement.execute();
					
				}catch(Exception e) {
					log.info(e.getMessage());
					
				}finally {
					try {
						// Committing in finally keeps whatever deletion succeeded before an error.
						connection.commit();
						
						if (resultSet != null) {
							resultSet.close();
						}
						if (statement != null) {
							statement.close();
						}
						if (preparedStatement != null) {
							preparedStatement.close();
						}
						
					}catch(SQLException e) {
						log.info(e.getMessage());
					}
				}
		    }
	}
	
	//异步保存到缓存文件和索引文件
	//异步保存提高性能
	private class SaveFormlogIndexThread extends Thread{
		//线程运行的地方
	    public void run(){
	    	while(true) {
	    		try{
	    	       synchronized(this){
	    	            // Waits up to ten seconds on this thread's own monitor, then saves
	    	            // whatever has queued.
	    	            this.wait(10000);
	    	        }
	    	        this.doSave();
	    	    }catch(Exception e){
	    	    	log.error(e.getMessage(),e);
	    	    }
	    	}
	    }
	    
	    public void doSave(){
	        try{
	            ArrayList<FormSingLogEntity> fSaveList = null;
	            //拷贝缓存集合一个运行线程，然后将原始的集合清空
	            synchronized(FormSingLogUtil.this){
	                if(formLogLogs.size()<=0){
	                    return;
	                }
	                // Swaps in a fresh list under the lock. New entries go to the new list while
	                // this batch is written without holding the lock.
	                fSaveList = formLogLogs;
	                formLogLogs = new ArrayList<FormSingLogEntity>();
	            }
	            
 				String filepath = basePath + File.separator + "log";
				//判断目录是否存在
				File file = new File(filepath);
				if(!file.exists()) {
					file.mkdirs();
				}
				
				//保存文件存储日志
				try {
					// Files are written on a separate thread, at the same time as the index
					// inserts below. Both read this batch.
					SaveFileIndexThread saveFile = new SaveFileIndexThread(fSaveList,filepath);
					saveFile.start();
				}catch(Exception e) {
								
				}
				
				PreparedStatement preparedStatement =null;
				try {
					 initConnection();
					
					 // After the first call there is no {0} left to replace, so repeating this has
					 // no effect.
					 saveFormlogIndexSQL = saveFormlogIndexSQL.replace("{0}", triggerFailLogtable);
					 preparedStatement = connection.prepareStatement(saveFormlogIndexSQL);

					 for(int index = 0 ; index < fSaveList.size() ; index++){
						 FormSingLogEntity entity = fSaveList.get(index);
						 preparedStatement.setLong(1,entity.getId());
						 preparedStatement.setString(2, entity.getFormTitle());
						 preparedStatement.setString(3, entity.getFormId());
						 //判断是否存在文件-格式校验
						 String fileName = entity.getFileName();
						 // Entries without a file name get no index row.
						 if(fileName == null) {
							 continue;
						 }
						 preparedStatement.setString(4,fileName);
						 preparedStatement.setString(5, entity.getDescription());
						 preparedStatement.setString(6, entity.getJsonLog());
						 preparedStatement.setString(7, entity.getCreationTime());

						 preparedStatement.execute();
						 // Clears the bound values so the single prepared statement can be reused
						 // for the next entry.
						 preparedStatement.clearParameters();
					 }
					
				}catch(Exception e) {
					log.error(e.getMessage(),e);
				}
				finally {
					// One commit persists the whole batch.
					connection.commit();
					if(null != preparedStatement) {
						preparedStatement.close();
					}
				}
	        }catch(Exception e){
	        	//保存日志
	        	log.error(e.getMessage(),e);    
	        }
	    }
	}
	
	private class SaveFileIndexThread extends Thread{
		
		/**
		 * The batch list taken from the queue. No thread adds to it after the swap.
		 */
		private ArrayList<FormSingLogEntity> fSaveList;
		private String filepath;
		//构造函数
		public SaveFileIndexThread(ArrayList<FormSingLogEntity> fSaveList,String filepath) {
			this.fSaveList = fSaveList;
			this.filepath = filepath;
		}
		//线程运行的地方
	    public void run(){
	    	try {
	    			for(FormSingLogEntity entity : fSaveList) {
	    				try {
	    				// Rejects names that resolve outside the log folder before any file is
	    				// opened.
	    				File thisFile = resolveLogFile(filepath, entity.getFileName());
	    				if(thisFile == null) {
	    					log.error("invalid log file name: " + entity.getFileName());
	    					continue;
	    				}
	    				// FileWriter replaces any existing file with the same name.
	    				FileWriter write = new FileWriter(thisFile);
	    				try {
	    					write.write("表单标题："+entity.getFormTitle() + "\r\n");
	    					write.write("表单id："+entity.getFormId() + "\r\n");
	    					write.write("错误描述："+entity.getDescription() + "\r\n");
	    					write.write("数据："+entity.getJsonLog() + "\r\n");
		    			}catch(Exception e) {
		    				//保存日志错误信息
		    				log.error(e.getMessage(),e);
		    			}finally {
		    				// Flush and close are nested so the writer is closed even if flushing
		    				// throws.
		    				try {
		    					write.flush();
		    				}finally {
		    					write.close();
		    				}
		    			}
	    				}catch(Exception e) {
	    					//保存日志错误信息
	    					log.error(e.getMessage(),e);
	    				}
	    			}
		    }catch(Exception e) {
		    	//保存日志错误信息
		    	log.error(e.getMessage(),e);
		    }
	    }
	}
	
}
