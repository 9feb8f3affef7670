/*
 * Stores running workflow processes as rows holding compressed XML, and turns those rows back into
 * BPMProcess objects; it also copies a row into a history table and reads history rows back. Most
 * reads of running rows by id go through a per-thread cache keyed "WORKFLOW_" plus the id. On a
 * miss, the row is loaded through Hibernate, evicted from the session and stored in the cache, so
 * later changes are not flushed automatically and must be written with an explicit update. Update
 * methods write that detached row and put it back in the cache, while the bulk state update and
 * delete put null there so the next read reloads from the database.
 */
package com.rentedex.ctp.workflow.dao.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.dao.IProcessRunningDao;
import com.rentedex.ctp.workflow.dao.V3XWorkFlowBaseDao;
import com.rentedex.ctp.workflow.engine.enums.ProcessStateEnum;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.HisProcessInRunningDAO;
import com.rentedex.ctp.workflow.po.ProcessInRunningDAO;
import com.rentedex.ctp.workflow.util.WorkflowUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.engine.execute.BPMCase;

import org.apache.commons.logging.Log;

/**
 * Built on the generic base DAO typed to ProcessInRunningDAO, whose find, findUnique and delete
 * helpers run the HQL below.
 */
public class ProcessRunningDaoImpl extends V3XWorkFlowBaseDao<ProcessInRunningDAO> implements IProcessRunningDao {
	/**
	 * Class logger; getProcess and getProcessById2 write through the inherited logger field
	 * instead.
	 */
	private final static Log log = CtpLogFactory.getLog(ProcessRunningDaoImpl.class);

	
	/**
	 * Creates a running row under a new key from WorkflowUtil.getTableKey and returns that key, or
	 * returns null without saving when the XML is null. State is stored as the ordinal of the
	 * running constant, so stored integers depend on the order of processState's constants.
	 */
	public String addProcessXml(String processXml) throws BPMException {
		if (processXml == null) {
			return null;
		}
		
		String processId = String.valueOf(WorkflowUtil.getTableKey());

		Date date = new Date(System.currentTimeMillis());
		
		ProcessInRunningDAO processInRunning = new ProcessInRunningDAO();
		processInRunning.setId(processId);
		processInRunning.setCreateDate(date);
		processInRunning.setProcessXML(WorkflowUtil.compress(processXml));
		processInRunning.setState(ProcessStateEnum.processState.running.ordinal());
		
		super.getHibernateTemplate().save(processInRunning);

		return processId;
	}

	
	/**
	 * Same as the one-argument form but keeps the caller's id; the thread cache is not touched, so
	 * a null already cached for this id in the same thread stays until reloaded or replaced.
	 */
	public String addProcessXml(String processId, String processXml) throws BPMException {
		if (processXml == null) {
			return null;
		}
		
		Date date = new Date(System.currentTimeMillis());
		
		ProcessInRunningDAO processInRunning = new ProcessInRunningDAO();
		processInRunning.setId(processId);
		processInRunning.setCreateDate(date);
		processInRunning.setProcessXML(WorkflowUtil.compress(processXml));
		processInRunning.setState(ProcessStateEnum.processState.running.ordinal());
		
		super.getHibernateTemplate().save(processInRunning);

		return processId;
	}

	
	/**
	 * The row id comes from process.getIndex(), while the update methods look rows up by
	 * process.getId(), so the two must hold the same value for later updates to find this row.
	 */
	public void addProcess(BPMProcess process, BPMCase theCase) throws BPMException {
		if (process == null) {
			return;
		}

		Date date = new Date(System.currentTimeMillis());

		ProcessInRunningDAO processInRunning = new ProcessInRunningDAO();
		processInRunning.setId(process.getIndex());
		processInRunning.setCreateDate(date);
		processInRunning.setProcess(process);
		processInRunning.setProcessXML(WorkflowUtil.compress(process.toDBXML(theCase, true)));
		processInRunning.setState(ProcessStateEnum.processState.running.ordinal());
		
		super.getHibernateTemplate().save(processInRunning);
	}

	
	/**
	 * Rewrites the process and its compressed XML on the cached row and stamps createDate2 with
	 * the current millis, which loadProcess sorts by and getProcessInRunningDAOList filters on;
	 * when no row exists for the id nothing is written and no error is raised.
	 */
	public void updateProcess(BPMProcess process, BPMCase theCase) throws BPMException {
		if (process == null) {
			return;
		}
		ProcessInRunningDAO processInRunning = getProcessInRunningDAOFromThreadCache(process.getId());
		
		if (processInRunning != null) {
			log.info(AppContext.currentUserName() + ",[updateProcess],id:" + process.getId());
			processInRunning.setProcess(process);
			processInRunning.setProcessXML(WorkflowUtil.compress(process.toDBXML(theCase, true)));
			processInRunning.setProcessObject(null);
			processInRunning.setCreateDate2(System.currentTimeMillis());
			
			// An explicit update is needed because the cached row was evicted and is detached; the
			// row is then put back so later reads in this thread see these values.
			super.getHibernateTemplate().update(processInRunning);
			putProcessInRunningDAOToThreadCache(process.getId(), processInRunning);
		}
		
	}

	
	/**
	 * Replaces only the XML and createDate2; the state and the process object on the row are left
	 * as they were.
	 */
	public void updateProcessXml(String processId, String processXml) throws BPMException {
		if (processXml == null) {
			return;
		}
		
		ProcessInRunningDAO processInRunning = getProcessInRunningDAOFromThreadCache(processId);
		
		if (processInRunning != null) {
			processInRunning.setProcessXML(WorkflowUtil.compress(processXml));
			processInRunning.setProcessObject(null);
			processInRunning.setCreateDate2(System.currentTimeMillis());
			super.getHibernateTemplate().update(processInRunning);
			putProcessInRunningDAOToThreadCache(processId, processInRunning);
		}
		
	}

	/**
	 * Blank keys return null without a query. On a miss the row is loaded, evicted and cached, for
	 * example key "123" under "WORKFLOW_123". A missing row caches null, which counts as a miss,
	 * so every later call for that id queries again. All callers in the thread share the returned
	 * object, so a change made by one is seen by the others.
	 */
	private ProcessInRunningDAO getProcessInRunningDAOFromThreadCache(String key) {
		if (key == null || "".equals(key))
			return null;

		String ctxKey = "WORKFLOW_" + key;
		Object cacheObj = AppContext.getThreadContext(ctxKey);
		if (null == cacheObj) {
			ProcessInRunningDAO processInRunning = super.getHibernateTemplate().get(ProcessInRunningDAO.class, key);
			super.getHibernateTemplate().evict(processInRunning);
			AppContext.putThreadContext(ctxKey, processInRunning);
			return processInRunning;
		} else {
			return (ProcessInRunningDAO)cacheObj;
		}
	}

	/**
	 * Blank keys are ignored; passing null as the row empties the slot, so the next lookup for
	 * that id goes to the database.
	 */
	private void putProcessInRunningDAOToThreadCache(String key, ProcessInRunningDAO processInRunning) {
		if (Strings.isNotBlank(key)) {
			String ctxKey = "WORKFLOW_" + key;
			AppContext.putThreadContext(ctxKey, processInRunning);
		}
	}
	
	/**
	 * Reads through the thread cache and forces the process id and index to the key. A null
	 * process is logged, and any exception is logged and yields null instead of propagating.
	 */
	public BPMProcess getProcess(String key) throws BPMException {
		
		if (key == null || "".equals(key))
			return null;
		
		ProcessInRunningDAO processInRunning = getProcessInRunningDAOFromThreadCache(key);
		BPMProcess process = null;
		if (processInRunning != null) {
			try {
				process = processInRunning.getProcess();

				if (null != process) {
					process.setId(key);
					process.setIndex(key);
				} else {
					logger.info("process为 null! processId:" + key);
				}

			} catch (Exception e) {
				logger.error("出现异常", e);
			}
		}
		return process;
	}

	
	/**
	 * Reads the history table with HQL and bypasses the thread cache; id and index are forced to
	 * the key as in getProcess.
	 */
	public BPMProcess getHisProcess(String key) {
		if (key == null || "".equals(key))
			return null;

		String hql = "select pc from HisProcessInRunningDAO pc where pc.id = :id";
		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		namedParameterMap.put("id", key);
		HisProcessInRunningDAO processInRunning = (HisProcessInRunningDAO) super.findUnique(hql, namedParameterMap);
		BPMProcess process = null;
		if (processInRunning != null) {
			try {
				process = processInRunning.getProcess();
				process.setId(key);
				process.setIndex(key);
			} catch (Exception e) {
				log.error("", e);
			}
		}
		super.getHibernateTemplate().evict(processInRunning);

		return process;
	}

	/**
	 * Like getProcess but catches any Throwable and logs it at info level; the evicted row is
	 * still the one held in the thread cache.
	 */
	public BPMProcess getProcessById(String processId) throws BPMException {
		if (processId == null || "".equals(processId))
			return null;

		
		ProcessInRunningDAO pirbd = getProcessInRunningDAOFromThreadCache(processId);

		BPMProcess process = null;
		try {
			if (pirbd != null) {
				process = pirbd.getProcess();
				process.setId(processId);
				process.setIndex(processId);
			}
		} catch (Throwable e) {
			log.info(e.getMessage(), e);
		}
		super.getHibernateTemplate().evict(pirbd);
		return process;
	}


	/**
	 * Returns at most count processes with the given state, newest createDate2 first, bypassing
	 * the thread cache and evicting each row after use. An exception stops the loop and is logged,
	 * so if the third row fails, the two processes already built are returned.
	 */
	public List<BPMProcess> loadProcess(int count, int state) {
		List<BPMProcess> processList = new ArrayList<BPMProcess>();
		
		String hql = "select pc from ProcessInRunningDAO pc where pc.state=:state order by pc.createDate2 desc";
		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		namedParameterMap.put("state", state);
		try {
			List<ProcessInRunningDAO> processInRunningList = super.find(hql, 0, count, namedParameterMap, (List<Object>) null);
			if (processInRunningList != null && processInRunningList.size() > 0) {
				for (ProcessInRunningDAO processInRunning : processInRunningList) {
					BPMProcess process = processInRunning.getProcess();
					process.setId(processInRunning.getId());
					process.setIndex(processInRunning.getId());
					processList.add(process);
					super.getHibernateTemplate().evict(processInRunning);
				}
			}
		} catch (Exception e) {
			log.error("load process error " + e);
		}
		return processList;
	}

	
	/**
	 * Bulk HQL skips the session and the thread cache, so the cached entry for the id is cleared
	 * and the next read in this thread loads the new state.
	 */
	public void updateProcessState(String processId, int state) throws BPMException {
		// The values array must list the state before the id to match the two positional
		// placeholders in this order.
		String hql = "update ProcessInRunningDAO pc set pc.state=? where pc.id = ?";
		Object[] values = { state, processId };
		super.getHibernateTemplate().bulkUpdate(hql, values);
		putProcessInRunningDAOToThreadCache(processId, null);
	}

	
	/**
	 * Looks up by the index, which addProcess uses as the row id.
	 */
	public BPMProcess getProcess(BPMProcess process) throws BPMException {
		return getProcess(process.getIndex());
	}
	
	/**
	 * Copies id, state, XML and both dates into a new history row. The source is read by HQL
	 * rather than from the thread cache, so a state set by updateProcessState is copied. It is
	 * evicted before the save so only the history row is written; the running row remains until
	 * deleteProcess.
	 */
	public void addHisProcess(String processId) throws BPMException {
		String hql = "select pc from ProcessInRunningDAO pc where pc.id = :id";
		Map<String,Object> namedParameterMap = new HashMap<String,Object>();
		namedParameterMap.put("id", processId);
		ProcessInRunningDAO processInRunning = (ProcessInRunningDAO)super.findUnique(hql, namedParameterMap);
		
		HisProcessInRunningDAO pinrdao = new HisProcessInRunningDAO();
		pinrdao.setId(processInRunning.getId());
		pinrdao.setState(processInRunning.getState());
		pinrdao.setProcessXML(processInRunning.getProcessXml2());
		pinrdao.setCreateDate(processInRunning.getCreateDate());
		pinrdao.setCreateDate2(processInRunning.getCreateDate2());
		
		super.getHibernateTemplate().evict(processInRunning);
		
		super.getHibernateTemplate().save(pinrdao);
	}

	/**
	 * Logs the current call stack before deleting, skipping frames whose class name contains "$$";
	 * any failure while logging is swallowed so the delete still runs.
	 */
	public void deleteProcess(String processId) throws BPMException {
        try {
            Thread currentThread = Thread.currentThread();
            StackTraceElement[] stackElements = currentThread.getStackTrace();
            StringBuilder logs = new StringBuilder("删除流程数据堆栈信息(")
                    .append(processId).append(")：\r\n");
            if (stackElements != null) {
                for (int i = 0; i < stackElements.length; i++) {
                    String className = stackElements[i].getClassName();
                    if (className.indexOf("$$") == -1) {
                        StackTraceElement stackElement = stackElements[i];
                        logs.append("\t\t").append(stackElement.getClassName())
                                .append(".").append(stackElement.getMethodName())
                                .append("(").append(stackElement.getFileName())
                                .append(":").append(stackElement.getLineNumber())
                                .append(")\r\n");
                    }
                }
            }

            log.info(logs.toString());
        } catch (Exception e) {
        }
		// The criteria are given as name/value pairs, here a single pair matching the id column.
		super.delete(ProcessInRunningDAO.class, new Object[][]{new Object[]{"id",processId}});
		putProcessInRunningDAOToThreadCache(processId, null);
	}

	/**
	 * Returns the stored state, or -1 when the id is blank, is one of the literals "null",
	 * "undefined", "-1" or "0", or has no row; for "0" this returns -1 without a query.
	 */
	public int getProcessRunningState(String processId)
			throws BPMException {
		 
		if(WorkflowUtil.isNotBlank(processId)
				&&!"null".equals(processId)
				&&!"undefined".equals(processId)
				&&!"-1".equals(processId)
				&&!"0".equals(processId))
		{ 
			ProcessInRunningDAO processInRunning = getProcessInRunningDAOFromThreadCache(processId);
			
			if(null != processInRunning ){
				return processInRunning.getState();
			}
		}
		
		return -1;
	}

	
	/**
	 * 根据processId获取当前record
	 * 
	 * @param key
	 * @return
	 * @throws BPMException
	 */
	public ProcessInRunningDAO getProcessInRunningDAO(String key) throws BPMException {
		if (key == null || "".equals(key))
			return null;

		ProcessInRunningDAO process = getProcessInRunningDAOFromThreadCache(key);
		if (process != null) {
			BPMProcess processObj = process.getProcess();
			processObj.setId(key);
			processObj.setIndex(key);
			process.setProcess(processObj);
		}
		// The returned row is the same object held in the thread cache, so edits by the caller
		// change what later cached reads in this thread return.
		super.getHibernateTemplate().evict(process);
		return process;
	}

	
	@SuppressWarnings("unchecked")
	public HisProcessInRunningDAO getHisProcessInRunningDAO(String key) throws BPMException {
		if (key == null || "".equals(key))
			return null;

		String hql = "select pc from HisProcessInRunningDAO pc where pc.id = :id";
		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		namedParameterMap.put("id", key);
		HisProcessInRunningDAO process = (HisProcessInRunningDAO) super.findUnique(hql, namedParameterMap);
		if (process != null) {
			BPMProcess processObj = process.getProcess();
			processObj.setId(key);
			processObj.setIndex(key);
			process.setProcess(processObj);
		}
		super.getHibernateTemplate().evict(process);
		return process;
	}

	
	/**
	 * Same as the two-argument updateProcess but also sets the row state to the given finished
	 * value.
	 */
	public void updateProcess(BPMProcess process, int finished, BPMCase theCase) throws BPMException {
		if (process == null) {
			return;
		}
		
		ProcessInRunningDAO processInRunning = getProcessInRunningDAOFromThreadCache(process.getId());
		
		if (processInRunning != null) {
			log.info(AppContext.currentUserName() + ",[updateProcess2],id:" + process.getId() + ",finished:" + finished);
			processInRunning.setState(finished);
			processInRunning.setProcess(process);
			processInRunning.setProcessXML(WorkflowUtil.compress(process.toDBXML(theCase, true)));
			processInRunning.setProcessObject(null);
			processInRunning.setCreateDate2(System.currentTimeMillis());
			
			super.getHibernateTemplate().update(processInRunning);
			putProcessInRunningDAOToThreadCache(process.getId(), processInRunning);
		}
	}

	
	/**
	 * Like addProcess but stores the caller's state value and clears the process object before
	 * saving.
	 */
	public void saveRunningProcessWithState(BPMProcess process, int ordinal, BPMCase theCase) throws BPMException {
		if (process == null) {
			return;
		}

		Date date = new Date(System.currentTimeMillis());

		ProcessInRunningDAO processInRunning = new ProcessInRunningDAO();
		processInRunning.setId(process.getIndex());
		processInRunning.setCreateDate(date);
		processInRunning.setProcess(process);
		processInRunning.setProcessXML(WorkflowUtil.compress(process.toDBXML(theCase, true)));
		processInRunning.setProcessObject(null);
		processInRunning.setState(ordinal);
		super.getHibernateTemplate().save(processInRunning);
	}

	/**
	 * Returns one page (begin offset, length rows) of running rows joined to ColSummary by
	 * processId, restricted to summaries with bodyType 20 and state 0 and to createDate2 no later
	 * than upgradeTime, newest first. Rows are neither evicted nor cached here.
	 */
	public List<ProcessInRunningDAO> getProcessInRunningDAOList(int begin, int length,long upgradeTime) throws BPMException {

		String hql = " select pc from ProcessInRunningDAO pc,ColSummary summary "
				+" where  summary.bodyType=20  and summary.state=0 "
				+" and pc.id=summary.processId "
				+" and pc.createDate2<=:createDate2 "//流程创建时间不晚于upgradeTime
				+" order by pc.createDate2 desc";
		Map namedParameterMap = new HashMap();
		namedParameterMap.put("createDate2", upgradeTime);
		List processInRunningList = super.find(hql, begin, length, namedParameterMap, (List<Object>) null);

		return processInRunningList;

	}
	 
	/**
	 * Reads directly by id, turning the Long into a string key (42 becomes "42"), bypassing the
	 * thread cache and evicting the row right away.
	 */
	public BPMProcess getProcessById2(Long processId) throws BPMException {
		if (processId == null) {
			return null;
		}
		ProcessInRunningDAO processInRunning = super.getHibernateTemplate().get(ProcessInRunningDAO.class, processId + "");
		super.getHibernateTemplate().evict(processInRunning);
		BPMProcess process = null;
		if (processInRunning != null) {
			try {
				process = processInRunning.getProcess();
				if (null != process) {
					process.setId(processId + "");
					process.setIndex(processId + "");
				} else {
					logger.info("process为 null! processId:" + processId);
				}
				
			} catch (Exception e) {
				logger.error("出现异常", e);
			}
		}
		return process;
	}
	

}
