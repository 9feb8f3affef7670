/*
 * Implements the trigger event DAO with HQL run through DBAgent, binding every value as a named
 * parameter. Paged reads fill the supplied FlipInfo and return its data list. getRecords(int)
 * walks every page itself and merges the results into one list.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormTriggerEvent;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormTriggerEventDAOImpl implements FormTriggerEventDAO {

	@Override
	public void saveOrUpdate(FormTriggerEvent e) throws BusinessException {
		DBAgent.saveOrUpdate(e);
	}
	
	@Override
	public void save(FormTriggerEvent e) throws BusinessException {
		DBAgent.save(e);
	}

	@Override
	public FormTriggerEvent getRecordById(long id) throws BusinessException {
		String sql = "FROM FormTriggerEvent WHERE id = :id";
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("id", id);
		// Takes the first element of the result without checking the list size, so the id is
		// expected to match a stored event.
		return (FormTriggerEvent)DBAgent.find(sql, map).get(0);
	}

	@Override
	public void updateState(Long eventId, int state) throws BusinessException {
		String sql = "UPDATE FormTriggerEvent SET state = :state WHERE id = :id";
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("state", state);
		map.put("id", eventId);
		// A bulk HQL update changes the state without loading the entity.
		DBAgent.bulkUpdate(sql, map);
	}

	@Override
	public List<FormTriggerEvent> getRecords(int state) throws BusinessException {
		FlipInfo fi = new FlipInfo();
		// Fetches pages of 900 rows. A separate count query sets the total, which determines how
		// many pages the loop below requests.
		fi.setSize(900);
		
		List<FormTriggerEvent> list = new ArrayList<FormTriggerEvent>();
		
		fi.setTotal(this.countRecordsByState(state));
		int page = fi.getPages();
		
		String sql = "FROM FormTriggerEvent WHERE state = :state ORDER BY create_time";
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("state", state);
		
		for(int i = 1;i <= page;i++){
			fi.setPage(i);
			// Each find replaces fi's data, so every page is copied into the result list before
			// the next page is requested.
			DBAgent.find(sql, map,fi);
			
			list.addAll(fi.getData());
		}
		
		return list;
	}

	@Override
	public List<FormTriggerEvent> getRecords(FlipInfo fi, int state)
			throws BusinessException {
		String sql = "FROM FormTriggerEvent WHERE state = :state ORDER BY create_time";
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("state", state);
		
		DBAgent.find(sql, map,fi);
		return fi.getData();
	}

	@Override
	public int countRecordsByState(int state) throws BusinessException {
		String sql = "select count(id) from FormTriggerEvent WHERE state = :state";
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("state", state);
		return DBAgent.count(sql, map);
	}
	@Override
	public List<FormTriggerEvent> getFormTriggerEventList(FlipInfo flipInfo, Map<String, Object> params)
			throws BusinessException, SQLException {
		int currentPage = flipInfo.getPage();
		List<FormTriggerEvent> list = new ArrayList<FormTriggerEvent>();
		String formName = (String)params.get("searchContent");
		// A missing or blank searchContent falls back to the unfiltered listing.
		if(params.isEmpty() || Strings.isBlank(formName)){
			// Without search text, the query lists events in state 0 or 2 ordered by creation time
			// and binds no parameters.
			String sql = "FROM FormTriggerEvent WHERE state = 0 or state = 2  ORDER BY createTime";
			Map<String,Object> emptyMap = new LinkedHashMap<String,Object>();
			DBAgent.find(sql, emptyMap, flipInfo);
			list.addAll(flipInfo.getData());
			//还原当前页码
			flipInfo.setPage(currentPage);
		}else{
			// With search text, a subquery restricts results to forms whose definition name
			// contains the trimmed text. For example, " leave " becomes the pattern "%leave%".
			String formSql = "FROM FormTriggerEvent where (state = 0 or state = 2) and formId " +
					"in (select id from FormDefinition where name like :name) order by createTime";
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("name", "%"+formName.trim()+"%");
			DBAgent.find(formSql,map,flipInfo);
			list.addAll(flipInfo.getData());
		}
		return list;
	}
}
