/*
 * Implements FormTriggerRecordDAO over the Form_Trigger_Record table in two styles. Entity saves
 * and named-parameter queries go through DBAgent, while bulk deletes and the history copy run raw
 * SQL through a JDBCAgent that is opened per call and closed in finally. Each JDBC method first
 * tags its table for performance tracking, and it logs failures without rethrowing them, so
 * callers see no error. Archiving takes two steps: moveTriggeredRecords copies state-1 rows older
 * than a cut-off into form_trigger_record_history, then deleteMovedRecords removes every live row
 * whose id is in that table.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.po.FormTriggerRecord;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMSQLOperation;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMTrackUtils;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class FormTriggerRecordDAOImpl implements FormTriggerRecordDAO {
	private static final Log LOGGER = CtpLogFactory.getLog(FormTriggerRecordDAOImpl.class);

	@Override
	public void saveOrUpdate(FormTriggerRecord formTriggerRecord) throws BusinessException {
		DBAgent.saveOrUpdate(formTriggerRecord);
	}

	@Override
	public void saveOrUpdate(Long formId, Long masterId, List<FormTriggerRecord> list) throws BusinessException {
		// The delete logs and swallows its own failures, so saveAll still runs if it fails. List
		// entries with a different form or master id are inserted as given.
		this.deleteByFormIdAndMasterId(formId, masterId);
		DBAgent.saveAll(list);
	}

	@Override
	public void saveOrUpdate(List<FormTriggerRecord> formTriggerRecords) throws BusinessException {
		// The same objects are first deleted through DBAgent and then saved again.
		DBAgent.deleteAll(formTriggerRecords);
		DBAgent.saveAll(formTriggerRecords);
	}

	@Override
	public void saveAll(List<FormTriggerRecord> formTriggerRecords) throws BusinessException {
        // Evicts the records through DBAgent before saving them; saveOrUpdate(formId, masterId,
        // list) calls DBAgent.saveAll with no such step.
        DBAgent.evict(formTriggerRecords);
        DBAgent.saveAll(formTriggerRecords);
	}

	@Override
	public void deleteByFormIdAndMasterId(Long formId, Long masterId) throws BusinessException {
		JDBCAgent jdbcAgent = null;
		try {
			jdbcAgent = new JDBCAgent();
			//性能检测日志
			JMTrackUtils.putTrackTableInfo(JMSQLOperation.Delete,"Form_Trigger_Record");
			// Ids are concatenated into the SQL, so a null id renders as the text null.
			// form_Id=null matches no row under SQL comparison rules, so nothing is deleted.
			String sql = "delete from Form_Trigger_Record where form_Id=" + formId + " and form_Master_Id =" + masterId;
			jdbcAgent.execute(sql);
		}
		catch (Exception e) {
			// Failures are only logged; the declared BusinessException is not rethrown from here.
			LOGGER.error("删除触发记录异常！！" + e.getMessage(), e);
		} finally {
			if (jdbcAgent != null) {
				jdbcAgent.close();
			}
		}
	}

	@Override
	public void delTriggerRecord(Long formId, Long triggerId, Long dataId, int state) throws BusinessException {
		JDBCAgent jdbcAgent = null;
		try {
			jdbcAgent = new JDBCAgent();
			//性能检测日志
			JMTrackUtils.putTrackTableInfo(JMSQLOperation.Delete,"Form_Trigger_Record");
			// Removes only rows matching all four values. dataId is compared with form_Master_Id,
			// so it is the master data id, and state selects one trigger state.
			String sql = "delete from Form_Trigger_Record where form_Id=" + formId + " and trigger_Id=" + triggerId
					+ " and form_Master_Id =" + dataId + " and trigger_State=" + state;
			jdbcAgent.execute(sql);
		}
		catch (Exception e) {
			LOGGER.error("删除触发记录异常！！" + e.getMessage(), e);
		}
		finally {
			if (jdbcAgent != null) {
				jdbcAgent.close();
			}
		}
	}

	@Override
	public List<FormTriggerRecord> selectByFormIdAndMasterId(Long formId, Long masterId) throws BusinessException {
		// HQL over the mapped entity uses property names such as formMasterId, while the raw SQL
		// methods use column names such as form_Master_Id.
		String sql = "from FormTriggerRecord where formId=:formId and formMasterId =:masterId";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("formId", formId);
		map.put("masterId", masterId);
		return DBAgent.find(sql, map);
	}
	@Override
	public List<FormTriggerRecord> selectByTriggerIdAndMasterId(Long triggerId, Long masterId) throws BusinessException {
		// The placeholder named formId carries triggerId and is compared with the triggerId
		// property.
		String sql = "from FormTriggerRecord where triggerId=:formId and formMasterId =:masterId";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("formId", triggerId);
		map.put("masterId", masterId);
		return DBAgent.find(sql, map);
	}
	@Override
	public List<Long> selectTriggeredSubDataIds(Long formId, Long masterId, Long triggerId, int triggerState) throws BusinessException {
		String sql = "select formSubdataId from FormTriggerRecord where formId=:formId and triggerId=:triggerId and formMasterId =:masterId and triggerState=:state";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("formId", formId);
		map.put("triggerId", triggerId);
		map.put("masterId", masterId);
		map.put("state", triggerState);
		List<Long> list = DBAgent.find(sql, map);
        // A null result from DBAgent.find becomes an empty list, so callers can iterate without a
        // null check.
        if (list == null) {
            list = new ArrayList<Long>();
        }
        return list;
	}
	@Override
	public List<FormTriggerRecord> getRecords(Long formId,Long masterId, Long triggerId,  Long actionId) throws BusinessException {
		// Wraps the single id so that this overload shares the in(...) query; a null actionId
		// gives IN (NULL), which matches no row.
		List<Long> actionIds = new ArrayList<Long>();
		actionIds.add(actionId);
		return this.getRecords(formId, masterId, triggerId, actionIds);
	}

	@Override
	public int getRecordCount(Long formId,Long masterId, Long triggerId,  List<Long> actionIds) throws BusinessException {
		// Loads the full matching entities only to count them, giving 0 whenever Strings.isEmpty
		// reports the list empty.
		List<FormTriggerRecord> list = this.getRecords(formId, masterId, triggerId, actionIds);
		return Strings.isEmpty(list) ? 0 : list.size();
	}
	@Override
	public List<FormTriggerRecord> getRecords(Long formId,Long masterId, Long triggerId,  List<Long> actionIds) throws BusinessException {
		// actionIds is bound as a collection for in(...); for example, ids [5, 7] match rows whose
		// triggerActionId is 5 or 7.
		String sql = "from FormTriggerRecord where formId =:formId and formMasterId =:masterId and triggerId =:triggerId and triggerActionId in(:actionId)";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("formId", formId);
		map.put("masterId", masterId);
		map.put("triggerId", triggerId);
		map.put("actionId", actionIds);
		return DBAgent.find(sql, map);
	}
	@Override
	public List<FormTriggerRecord> getRecords(Long triggerId, Long contentId, String triggerType)
			throws BusinessException {
		// Matches on content id, trigger id and trigger type only, with no form or master id
		// filter.
		String sql = "from FormTriggerRecord where triggerContentId =:contentId and triggerId =:triggerId and triggerType =:triggerType";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("contentId", contentId);
		map.put("triggerId", triggerId);
		map.put("triggerType", triggerType);
		return DBAgent.find(sql, map);
	}

	@Override
	public int getRecord(Long formId, Long triggerId, Long dataId, Long actionId, Long eventId) throws BusinessException {
		// triggerContentDesc is matched with LIKE around the event id, so this tests for a
		// substring: eventId 12 matches a description containing 12 and also one containing 123.
		String sql = "from FormTriggerRecord where formId =:formId and formMasterId =:masterId and triggerId =:triggerId and triggerActionId =:actionId and triggerContentDesc like :eventId";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("formId", formId);
		map.put("masterId", dataId);
		map.put("triggerId", triggerId);
		map.put("actionId", actionId);
		// String concatenation turns a null eventId into the pattern %null%.
		map.put("eventId", "%" + eventId + "%");
		// Returns the number of matching rows from DBAgent.count rather than the records
		// themselves.
		return DBAgent.count(sql, map);
	}
	@Override
	public List<FormTriggerRecord> getRecords4Task(Long formId, Long contentId, String triggerType) throws BusinessException {
		// Uses the same filter as getRecords(triggerId, contentId, triggerType) but is keyed by
		// form id in place of trigger id.
		String sql = "from FormTriggerRecord where triggerContentId =:contentId and formId =:formId and triggerType =:triggerType";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("contentId", contentId);
		map.put("formId", formId);
		map.put("triggerType", triggerType);
        return DBAgent.find(sql, map);
	}

	@Override
	public void deleteInvalidRecords() throws BusinessException {
		JDBCAgent jdbcAgent = null;
		String sql ="";
		try {
			jdbcAgent = new JDBCAgent();
			//性能检测日志
			JMTrackUtils.putTrackTableInfo(JMSQLOperation.Delete,"Form_Trigger_Record");
			 // Removes state-1 rows that have no action id. If this throws, the orphan pass below
			 // is skipped, because both statements share one try.
			 sql = "delete from form_trigger_record where trigger_action_id is null and trigger_state = 1";
			jdbcAgent.execute(sql);

			// 删除表单定义或正文数据已不存在的记录
			StringBuilder sb = new StringBuilder();
			// Deletes rows whose form definition is gone or whose master id has no ctp_content_all
			// row with that content_data_id.
			sb.append("delete from form_trigger_record where id in ( ");
			sb.append(" select id from form_trigger_record ftr where ");
			sb.append("   (not exists(select 1 from form_definition fd where fd.id = ftr.form_id) ");
			sb.append(" or not exists(select 1 from ctp_content_all cc where cc.content_data_id = ftr.form_master_id)");
			sb.append("   ))");

			jdbcAgent.execute(sb.toString());
		} catch (Exception e) {
			LOGGER.error(sql);
			LOGGER.error("删除触发记录异常！！" + e.getMessage(), e);
		} finally {
			if (jdbcAgent != null) {
				jdbcAgent.close();
			}
		}
	}

	@Override
	public void moveTriggeredRecords(String cutOffDate) throws BusinessException {
		JDBCAgent jdbcAgent = null;
		try {
			jdbcAgent = new JDBCAgent();
			//性能检测日志
			JMTrackUtils.putTrackTableInfo(JMSQLOperation.Insert,"form_trigger_record_history");
			// 转存至历史表
			StringBuilder sb = new StringBuilder();
			// The column lists match one to one and keep each row's original id, which
			// deleteMovedRecords later uses to find the rows to remove.
			sb.append("insert into form_trigger_record_history(id, form_id, form_master_id, trigger_xml, trigger_state, last_trigger_time, form_subdata_id, ");
			sb.append("                                        trigger_id, trigger_action_id, create_id, trigger_type, trigger_content_id, trigger_content_desc) ");
			sb.append("select id, form_id, form_master_id, trigger_xml, trigger_state, last_trigger_time, form_subdata_id, ");
			sb.append("       trigger_id, trigger_action_id, create_id, trigger_type, trigger_content_id, trigger_content_desc ");
			sb.append("  from form_trigger_record where trigger_state = 1 ");

			// Escapes the caller's value before it is spliced into the quoted literal, so a value
			// O'x becomes O''x.
			String safeCutOffDate = escapeSqlLiteral(cutOffDate);
			// Each branch formats LAST_TRIGGER_TIME as yyyy-mm-dd. Zero padding makes string order
			// match date order, so month 09 sorts before 10. Any other database type is skipped and
			// nothing is copied.
			if (JDBCAgent.getDBType().contains("server")) {
				sb.append(" and CONVERT(varchar, LAST_TRIGGER_TIME, 23) < '").append(safeCutOffDate).append("' ");
			} else if ("oracle".equals(JDBCAgent.getDBType()) || "dm dbms".equals(JDBCAgent.getDBType())) {
				sb.append(" and TO_CHAR(LAST_TRIGGER_TIME, 'yyyy-mm-dd') < '").append(safeCutOffDate).append("' ");
			} else if ("mysql".equals(JDBCAgent.getDBType())) {
				sb.append(" and DATE_FORMAT(LAST_TRIGGER_TIME, '%Y-%m-%d') < '").append(safeCutOffDate).append("' ");
			} else {
				LOGGER.warn("转存触发记录跳过，不支持的数据库类型：" + JDBCAgent.getDBType());
				// Returning inside try still runs finally, so the agent is closed.
				return;
			}

			// Strict < leaves rows from the cut-off day itself in place. The cut-off must use the
			// same yyyy-mm-dd form for the string comparison to follow date order.
			jdbcAgent.execute(sb.toString());
		} catch (Exception e) {
			LOGGER.error("转存触发记录异常！！" + e.getMessage(), e);
		} finally {
			if (jdbcAgent != null) {
				jdbcAgent.close();
			}
		}
	}

	@Override
	public void deleteMovedRecords() throws BusinessException {
		JDBCAgent jdbcAgent = null;
		try {
			jdbcAgent = new JDBCAgent();
			//性能检测日志
			JMTrackUtils.putTrackTableInfo(JMSQLOperation.Delete,"Form_Trigger_Record");
			// 删除已转存至历史表的记录
			String sql = "delete from form_trigger_record where id in (select id from form_trigger_record_history)";
			// Removes every live row whose id appears in the history table, including ids copied
			// by earlier runs with other cut-offs.
			jdbcAgent.execute(sql);
		} catch (Exception e) {
			LOGGER.error("删除已转存的触发记录异常！！" + e.getMessage(), e);
		} finally {
			if (jdbcAgent != null) {
				jdbcAgent.close();
			}
		}
	}

	// 转义SQL字符串字面量中的反斜杠和单引号
	private static String escapeSqlLiteral(String value) {
		// Null passes through, and appending it to the builder yields the text null inside the
		// quotes.
		if (value == null) {
			return null;
		}
		// For example, a'b becomes a''b and a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

}
