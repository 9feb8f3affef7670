/*
 * Stores and loads CtpFormula records through DBAgent, filtering by version, by owner id (passed
 * in as a module id) or by primary key. Reads and single inserts go straight to DBAgent, while
 * insertList replaces the given records by deleting, evicting and re-saving them. The owner-level
 * deletes use HQL bulk updates, and one overload can spare a list of ids by splitting it into
 * chunks. delete and the one-argument deleteByModuleId log the current user id plus the caller's
 * stack trace at debug level.
 */
package com.rentedex.ctp.form.modules.engin.formula;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class FormulaDAOImpl implements FormulaDAO {
	private static final Log LOGGER = CtpLogFactory.getLog(FormulaDAOImpl.class);
	
	@Override
	public List<CtpFormula> selectAll() throws BusinessException {
		LOGGER.debug("查询所有计算式");
		return this.selectAllByVersion("");
	}
	
	@Override
	public List<CtpFormula> selectAllByVersion(String version) throws BusinessException {
		// A version that StringUtil.checkNull flags is matched with 'is null', because an HQL
		// equality test against a null parameter matches no rows.
		if (StringUtil.checkNull(version)) {
			String hql = " from CtpFormula f where f.version is null";
			
			return (List<CtpFormula>) DBAgent.find(hql);
		}
		
		String hql = " from CtpFormula f where f.version = :version";
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", version);
		
		LOGGER.debug("查询指定版本的所有计算式");
		return (List<CtpFormula>) DBAgent.find(hql, map);
	}
	
	@Override
	public List<CtpFormula> selectByModuleId(Long moduleId) throws BusinessException {
		String hql = " from CtpFormula f where f.ownerId = :ownerId";
		
		Map<String, Long> map = new HashMap<String, Long>();
		map.put("ownerId", moduleId);
		
		LOGGER.debug("查询ownerId 为 " + moduleId + " 的计算式");
		return (List<CtpFormula>) DBAgent.find(hql, map);
	}
	
	@Override
	public CtpFormula selectById(Long id) throws BusinessException {
		LOGGER.debug("查询id 为 " + id + " 的计算式");
		return DBAgent.get(CtpFormula.class, id);
	}
	
	@Override
	public Long insert(CtpFormula formula) throws BusinessException {
		LOGGER.debug("添加Id为 " + formula.getId() + "的计算式");
		return (Long) DBAgent.save(formula);
	}
	
	@Override
	public List<Long> insertList(List<CtpFormula> formulaList) throws BusinessException {
		// Only the first formula's owner id appears in the log, next to the list size.
		if (Strings.isNotEmpty(formulaList))
			LOGGER.debug(AppContext.currentUserId() + " 增加计算式 " + formulaList.get(0).getOwnerId() + " " + formulaList.size() + "条");
		else
			LOGGER.debug(AppContext.currentUserId() + " 增加计算式 0 条");
		
		// The same objects are deleted, evicted from the session and then saved with a forced
		// flush, in that order, so the list takes the place of any stored copies of these records.
		DBAgent.deleteAll(formulaList);
		
		DBAgent.evict(formulaList);
		
		DBAgent.saveAllForceFlush(formulaList);
		
		// The returned list is always new and empty; no generated ids are handed back.
		return new ArrayList<Long>();
	}
	
	@Override
	public void delete(CtpFormula formula) throws BusinessException {
		DBAgent.delete(formula);
		
		this.showStackTrace(AppContext.currentUserId() + " 删除 ID 为 " + formula.getId() + " 的计算式！！");
	}
	
	@Override
	public void deleteByModuleId(Long moduleId) throws BusinessException {
		String hql = "delete from CtpFormula f where f.ownerId = ?";
		
		// bulkUpdate's count of affected rows goes into the debug log.
		int i = DBAgent.bulkUpdate(hql, new Object[] {moduleId});
		
		this.showStackTrace(AppContext.currentUserId() + " 删除ownerID为 " + moduleId + " 的计算式 " + i + " 条");
	}
	
	@Override
	public void deleteByModuleId(Long moduleId, Map<String, Object> param) throws BusinessException {
		String hql = "delete from CtpFormula f where f.ownerId = :moduleId";
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleId", moduleId);
		
		List<Long> formulaIds = null;
		
		// param must not be null. Without a formulaId entry every formula of the owner is deleted;
		// otherwise all are deleted except the listed ids.
		if (param.get("formulaId") == null) {
			DBAgent.bulkUpdate(hql, map);
		} else {
			formulaIds = (List<Long>) param.get("formulaId");
			
			// The id list is split into chunks of 800 so that each chunk can get its own named
			// parameter and each IN list stays bounded.
			Collection<Collection<Long>> ids = FormUtil.splitCollection(formulaIds, 800);
			
			if (ids.size() == 1) {
				hql += " and f.id not in (:formulaId) ";
				
				map.put("formulaId", formulaIds);
			} else {
				// For three chunks the query ends with ' and ( f.id not in (:formulaId0)  and
				// f.id not in (:formulaId1)  and  f.id not in (:formulaId2) )', bound to
				// formulaId0 to formulaId2. Joining with and keeps a row if its id is in any
				// chunk.
				hql += " and (";
				
				int i = 0;
				
				for (Collection<Long> col : ids) {			
					if (i > 0)
						hql += " and ";
					
					hql += " f.id not in (:formulaId" + i + ") ";
					
					map.put("formulaId" + i, col);
					
					i++;
				}
				
				hql += " )";
			}
			
			DBAgent.bulkUpdate(hql, map);
		}
	}
	
	/**
	 * Appends one line per frame of the current thread's stack (class, method, line number) to the
	 * message. The string is built even when debug logging is off, and the first frames listed are
	 * getStackTrace and this method itself.
	 */
	private void showStackTrace(String info) {
		StringBuilder sb = new StringBuilder(info);
		
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		
		for (StackTraceElement e : elements) {
			sb.append("\n" + e.getClassName() + " " + e.getMethodName() + " " + e.getLineNumber());
		}
		
		LOGGER.debug(sb.toString());
	}

	/**
	 * Unlike delete, this removes the rows without writing any log line.
	 */
	@Override
	public void deleteList(List<CtpFormula> formulaList) throws BusinessException {
		DBAgent.deleteAll(formulaList);
	}
}
