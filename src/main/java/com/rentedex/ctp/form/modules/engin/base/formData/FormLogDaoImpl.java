/*
 * Implements FormLogDao on top of the static DBAgent helper. The single-entity and batch
 * operations delegate directly. selectByFlipInfo turns a map of request parameters into an HQL
 * where clause with named parameters. It converts each value to the type its column needs, then
 * runs the query either paged or unpaged. updateRecordId issues one bulk HQL update.
 */
package com.rentedex.ctp.form.modules.engin.base.formData;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormLog;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormLogDaoImpl implements FormLogDao {

	@Override
	public void saveorupdate(FormLog formlog) throws BusinessException {
		DBAgent.save(formlog);
	}

	@Override
	public FormLog select(Long id) throws BusinessException {
		return DBAgent.get(FormLog.class, id);
	}

	@Override
	public void delete(FormLog formlog) throws BusinessException {
		DBAgent.delete(formlog);
	}

	@Override
	public void deleteAll(List<FormLog> list) throws BusinessException {
		DBAgent.deleteAll(list);
	}

	@Override
	public List<FormLog> selectAll() throws BusinessException {
		return DBAgent.loadAll(FormLog.class);
	}

	@Override
	public void saveorupdateAll(List<FormLog> list) throws BusinessException {
		DBAgent.saveAll(list);
	}

	@Override
	public List<Map<String, Object>> selectByFlipInfo(FlipInfo fi, Map<String, Object> params)
			throws BusinessException, ParseException {
		
		String sql = " from FormLog ";
		Map<String, Object> p = new HashMap<String, Object>();
		if (params != null) {
			// isFirst becomes false only once a key has been accepted, so skipped keys never use
			// up the " where " keyword.
			boolean isFirst = true;
			for (Map.Entry<String, Object> map : params.entrySet()) {
				String key = map.getKey();
				Object pValue = map.getValue();
				// findAll is not a filter. It is read after the loop to choose between the unpaged
				// and paged query.
				if ("findAll".equals(key)) {
					continue;
				}
				// keys are written into the query as property and parameter names, so only plain identifiers are accepted
				if (key == null || !key.matches("\\w+")) {
					continue;
				}
				
				// The four time-range keys are bounds on operateDate or createDate. Each value is
				// cast to String and parsed with the pattern yyyy-MM-dd HH:mm:ss, so a non-String
				// value throws ClassCastException.
				if ("beginoperatime".equals(key)) {
					sql += (isFirst ? " where " : " and ") + " operateDate >= :" + key + " ";
					pValue = Datetimes.parseNoTimeZone((String)pValue, "yyyy-MM-dd HH:mm:ss");
				}
				else if ("endoperatime".equals(key)) {
					sql += (isFirst ? " where " : " and ") + " operateDate <= :" + key + " ";
					pValue = Datetimes.parseNoTimeZone((String)pValue, "yyyy-MM-dd HH:mm:ss");
				}
				else if ("begincreatetime".equals(key)) {
					sql += (isFirst ? " where " : " and ") + " createDate >= :" + key + " ";
					pValue = Datetimes.parseNoTimeZone((String)pValue, "yyyy-MM-dd HH:mm:ss");
				}
				else if ("endcreatetime".equals(key)) {
					sql += (isFirst ? " where " : " and ") + " createDate <= :" + key + " ";
					pValue = Datetimes.parseNoTimeZone((String)pValue, "yyyy-MM-dd HH:mm:ss");
				}
				else if ("creator".equals(key) || "operator".equals(key)) {
					// creator and operator match against a list of ids with in (...), and any
					// other key becomes an equality test on the property of the same name.
					sql += (isFirst ? " where " : " and ") + key + " in (:" + key + ") ";
				} 
				else {
					sql += (isFirst ? " where " : " and ") + key + " = :" + key + " ";
				}
				
				// These ids arrive as text and are converted to Long, so a value that is not
				// numeric throws NumberFormatException.
				if("formId".equals(key) || "recordId".equals(key)) {
					pValue = Long.parseLong(pValue+"");
				}
				
				if("creator".equals(key) || "operator".equals(key)) {
					if(null!=pValue) {
						List<Long> list = new ArrayList<Long>();
						// The value is split into comma-separated entries, and from each entry the
						// id after "|" is taken, or the whole entry if it has no "|". For example,
						// "a|3,5" gives [3, 5], and an empty entry throws NumberFormatException.
						String[] temp = pValue.toString().split(",");
						for(String t:temp) {
							String[] ta = t.split("\\|");
							list.add(Long.parseLong(null != ta && ta.length > 1 ? ta[1] : ta[0] != null ? ta[0] : "0"));
						}
						pValue = list;
					}
				}
				
				if("operateType".equals(key)){
					pValue = Integer.parseInt((String)pValue);
				}
				p.put(key, pValue);
				isFirst = false;
			}
		}
		
		// Rows come back newest operateDate first. With params {formId:"7"} the query reads " from
		// FormLog  where formId = :formId order by operateDate desc", with formId bound to 7L.
		sql += "order by operateDate desc ";
		// When findAll holds any non-null value, fi is ignored and every matching row is returned.
		if(params != null && params.get("findAll") != null) {
			return DBAgent.find(sql, p);
		}
		else {
			return DBAgent.find(sql, p, fi);
		}
	}

	@Override
	public void updateRecordId(Long oldRecordId, Long newRecordId) throws BusinessException {
		// This is a bulk HQL update that moves every FormLog row pointing at oldRecordId so it
		// points at newRecordId. It runs in one statement through DBAgent.bulkUpdate.
		String sql = "UPDATE FormLog SET recordId = :recordId WHERE recordId =:oldRecordId" ;
		Map<String, Object> nameParameters = new HashMap<String, Object>();
		nameParameters.put("recordId", newRecordId);
		nameParameters.put("oldRecordId", oldRecordId);
		DBAgent.bulkUpdate(sql, nameParameters);
	}
}
