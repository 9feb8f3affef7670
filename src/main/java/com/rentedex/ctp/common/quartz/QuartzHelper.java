/*
 * Reads Quartz job details straight from the job store tables, reusing StdJDBCDelegate's row and
 * blob helpers. The delegate uses table prefix JK_, an empty instance id and useProperties true,
 * so job data is read as a properties stream, not a serialized map. getJobDetails opens a raw JDBC
 * connection and runs a LIKE query on a job name prefix and an exact group. Each row becomes a
 * JobDetail with its class loaded and its data map rebuilt. INSTANCE offers one shared helper,
 * though the public constructor builds equal ones.
 */
package com.rentedex.ctp.common.quartz;

import com.rentedex.ctp.util.JDBCAgent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.impl.jdbcjobstore.StdJDBCDelegate;
import org.quartz.simpl.SimpleClassLoadHelper;
import org.quartz.spi.ClassLoadHelper;

/**
 * Quartz工具类
 * 
 */
public class QuartzHelper extends StdJDBCDelegate {

	/**
	 * Resolves JOB_CLASS_NAME values. A class that cannot be found fails the whole query.
	 */
	private ClassLoadHelper loadHelper = new SimpleClassLoadHelper();
	private static final QuartzHelper INSTANCE = new QuartzHelper();
	
	public QuartzHelper(){
		//useProperties 永远为true，不用blob列存储
		this(LogFactory.getLog(QuartzHelper.class), "JK_", "", Boolean.valueOf(true));
	}
	public static QuartzHelper getInstance() {
		return INSTANCE;
	}
	private QuartzHelper(Log logger, String tablePrefix, String instanceId, Boolean useProperties) {
		super(logger, tablePrefix, instanceId, useProperties);
	}
	
	/**
	 * 查询符合条件的JobDetail
	 * @param groupName
	 * @param jobNamePrefix
	 * @return
	 */
	public List<JobDetail> getJobDetails(String groupName, String jobNamePrefix) {
		// The agent and the raw connection are both closed in finally. A failure while closing the
		// connection is ignored so that the agent still closes.
		JDBCAgent agent = new JDBCAgent(true);
		Connection conn = null;
		try {
			conn = JDBCAgent.getRawConnection();
			return selectJobDetail(conn, jobNamePrefix, groupName);
		} catch (Throwable e) {
			logger.error(e.getLocalizedMessage(), e);
			// Any failure, including a ClassNotFoundException from one row, is logged and rethrown
			// unchecked, so callers never get a partial list.
			throw new RuntimeException(e.getLocalizedMessage(), e);
		} finally{
			if(conn != null){
				try{
					conn.close();
				}catch(Exception e){
					
				}
			}
			agent.close();
		}
	}
	
   private List<JobDetail> selectJobDetail(Connection conn, String jobName,
   		String groupName) throws ClassNotFoundException, IOException, SQLException {
       PreparedStatement ps = null;
       ResultSet rs = null; 
       List<JobDetail> result = new ArrayList<JobDetail>();
       try {
           // rtp puts the table prefix into {0}, giving JK_JOB_DETAILS.
           ps = conn.prepareStatement(rtp("SELECT * FROM {0}JOB_DETAILS WHERE JOB_NAME like ? AND JOB_GROUP = ?"));
           // Prefix match: "report" matches "report" and "reportDaily". A % or _ in the prefix
           // acts as a wildcard, and a null prefix becomes "null%".
           ps.setString(1, jobName + "%");
           ps.setString(2, groupName);
           rs = ps.executeQuery();
           JobDetail job = null;
           while (rs.next()) {
           	job = new JobDetail();
               job.setName(rs.getString("JOB_NAME"));
               job.setGroup(rs.getString("JOB_GROUP"));
               job.setDescription(rs.getString("DESCRIPTION"));
               job.setJobClass(loadHelper.loadClass(rs.getString("JOB_CLASS_NAME")));
               job.setDurability(getBoolean(rs, "IS_DURABLE"));
               job.setVolatility(getBoolean(rs, "IS_VOLATILE"));
               job.setRequestsRecovery(getBoolean(rs, "REQUESTS_RECOVERY"));
               Map map = null;
               // With useProperties true, this branch is taken and JOB_DATA is read as properties.
               if (canUseProperties()) {
                   map = getMapFromProperties(rs); 
               } else {
                   map = (Map) getObjectFromBlob(rs, "JOB_DATA");
               }
               // A row with an empty JOB_DATA column leaves the job's data map unset.
               if (null != map) {
                   job.setJobDataMap(new JobDataMap(map)); 
               }
               result.add(job);
           }
           
           return result;
       } finally {
           // Closing here releases the result set and statement even when a row fails to load. The
           // connection is left for the caller to close.
           closeResultSet(rs);
           closeStatement(ps);
       }
	}
	
	/**
	 * Returns null for an empty JOB_DATA column. Otherwise it loads the stream as Properties,
	 * closes the stream and converts the entries into a map.
	 */
	private Map getMapFromProperties(ResultSet rs)
	throws ClassNotFoundException, IOException, SQLException {
		InputStream is = (InputStream) getJobDetailFromBlob(rs, "JOB_DATA");
		if (is == null) {
		    return null;
		}
		Properties properties = new Properties();
		if (is != null) {
			try {
				properties.load(is);
			} finally {
				is.close();
			}
		}
		return convertFromProperty(properties);
	}

}
