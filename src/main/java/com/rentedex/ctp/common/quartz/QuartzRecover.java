package com.rentedex.ctp.common.quartz;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.JDBCAgent;

import org.apache.commons.logging.Log;

/**
 * 启动 Quartz 之前清除库中残留的非法触发器：任务（JK_JOB_DETAILS）已不存在的触发器，连同其简单、Cron、Blob 触发器行。
 * 任务存储的表（JK_*，sql/core.sql）不在时什么也不做。
 */
public class QuartzRecover {

	private static final Log log = CtpLogFactory.getLog(QuartzRecover.class);

	private static final String ORPHAN = " where not exists (select 1 from JK_JOB_DETAILS j, JK_TRIGGERS t"
			+ " where t.JOB_NAME = j.JOB_NAME and t.JOB_GROUP = j.JOB_GROUP"
			+ " and t.TRIGGER_NAME = %1$s.TRIGGER_NAME and t.TRIGGER_GROUP = %1$s.TRIGGER_GROUP)";

	public static void clearIllegalTriggers() {
		JDBCAgent agent = new JDBCAgent(true);
		try {
			int count = 0;
			for (String table : new String[] { "JK_SIMPLE_TRIGGERS", "JK_CRON_TRIGGERS", "JK_BLOB_TRIGGERS" }) {
				count += agent.execute("delete from " + table + String.format(ORPHAN, table));
			}
			count += agent.execute("delete from JK_TRIGGERS where not exists (select 1 from JK_JOB_DETAILS j"
					+ " where j.JOB_NAME = JK_TRIGGERS.JOB_NAME and j.JOB_GROUP = JK_TRIGGERS.JOB_GROUP)");
			if (count > 0) {
				log.info("清除残留的非法触发器 " + count + " 条");
			}
		} catch (Exception e) {
			log.warn("清除残留的非法触发器未执行：" + e.getMessage());
		} finally {
			agent.close();
		}
	}
}
