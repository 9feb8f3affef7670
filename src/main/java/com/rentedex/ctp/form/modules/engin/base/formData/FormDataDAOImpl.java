/*
 * Reads and writes form records in database tables whose names come from FormTableBean and
 * FormBean definitions, with every SQL statement built as a string per call and run through a
 * fresh JDBCAgent that is closed in a finally block. Master rows are keyed by id. Rows of tables
 * whose names contain "formson" point to their master through formmain_id and carry a sort column
 * that the insert paths number. Bean inserts go through changeDataBean2DataMap into one of the two
 * insertIntoTable overloads, which take the column list from the first row. Writes call
 * DataCacheUtil.removeDataCache, and most statements record their table and operation with
 * DataTraceUtil. Reads turn result rows into FormDataMasterBean and FormDataSubBean objects, and
 * the query builders left-join sub tables to the master on formmain_id.
 */
package com.rentedex.ctp.form.modules.engin.base.formData;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTableIndexBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.util.DataCacheUtil;
import com.rentedex.ctp.form.util.DataTraceUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMSQLOperation;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.hibernate.dialect.Dialect;

import www.seeyon.com.utils.UUIDUtil;

/**
 * Holds no instance state besides the static logger, so every method works only from its arguments
 * and the JDBCAgent it creates.
 */
public class FormDataDAOImpl implements FormDataDAO {
	
	private static final Log LOGGER = CtpLogFactory.getLog(FormDataDAOImpl.class);

	public FormDataDAOImpl() {
	}

	@Override
	public int insertOrUpdateMasterData(FormDataMasterBean masterBean) throws BusinessException, SQLException {
		if(masterBean != null && masterBean.getId() != 0) {
			FormTableBean table = masterBean.getFormTable();
			if(table != null && table.getTableName() != null && !"".equals(table.getTableName())) {				
				DataCacheUtil.removeDataCache(masterBean);
				
				Map<String, List<FormDataSubBean>> subTables = masterBean.getSubTables();
				
				Long formDataId = masterBean.getId();//历史主表ID，用于更新子表字段 formmain_id
				
				// The new master row is inserted under a temporary UUID first, so if that insert
				// throws, the old row with the real id has not been deleted yet.
				Long tempNewId = UUIDUtil.getUUIDLong();
				masterBean.setId(tempNewId);
				
				int count = insertData(masterBean);//先使用临时ID插入一条数据
				
				// The real id must be back on the bean before the sub-table loop, because the
				// sub-row delete below uses masterBean.getId().
				masterBean.setId(formDataId);//将主表ID还原为原来的ID
				
				// Trace for id 42 with temporary id T: a row with id T is inserted, the old row 42
				// is deleted, then row T is updated to id 42, leaving one row with the fresh
				// values.
				delete(formDataId, Enums.MasterTableField.id.getKey(), table.getTableName());
				//把临时ID修改为原来的ID
				updateData(tempNewId, table.getTableName(), "id", formDataId);
				
				LOGGER.info("插入，id："+masterBean.getId()+";table:"+table.getTableName()+" tempNewId:"+tempNewId);
				
				if(subTables != null && subTables.size() > 0) {//保存子表数据
					List<String> tableNames = new ArrayList<String>(subTables.keySet());
					// Sorting the sub-table names makes the deletes and inserts run in the same
					// table order on every call.
					Collections.sort(tableNames);
					for(String tableName:tableNames) {
						List<FormDataSubBean> subData = subTables.get(tableName);
						
						// All existing rows of this sub table for the master are removed, then the
						// bean's rows are inserted with sort renumbered 1..n in list order, since
						// insertData(list) passes updateSort false.
						int oldCount = delete(masterBean.getId(), Enums.SubTableField.formmain_id.getKey(), tableName);//删除原数据，保存新数据
						int ccount = insertData(subData);
						LOGGER.info("["+tableName+"],删除"+oldCount+"条,插入"+ccount+"行。");
					}
				}
				
				return count;
			}
			else {
				throw new BusinessException();
			}
		}
		return -1;
	}

	@Override
	public int insertData(FormDataBean dataBean) throws BusinessException, SQLException {
		List<FormDataBean> list = new ArrayList<FormDataBean>();
		list.add(dataBean);
		return insertData(list);
	}

	@Override
	public int insertData(List<? extends FormDataBean> formDataBeanList) throws BusinessException, SQLException {
		return insertData(formDataBeanList, false);
	}
	
	@Override
	public int insertData(List<? extends FormDataBean> formDataBeanList, boolean updateSort) throws BusinessException, SQLException {
		if(formDataBeanList == null || formDataBeanList.size() == 0) {
			return -1;
		}
		
		FormTableBean table = formDataBeanList.get(0).getFormTable();
		if(table == null || table.getTableName() == null) {
			throw new BusinessException();
		}
		
		int maxSort = 0;
		if(updateSort){
			String tableName = table.getTableName();
			// Only the first bean's formmain_id is read, so every row in the list is taken to
			// belong to that master. Long.parseLong fails if the value is not numeric, and
			// toString fails if the value is missing.
			maxSort = selectMaxSort(tableName, Long.parseLong(formDataBeanList.get(0).getFieldValue("formmain_id").toString()));
		}
		
		List<Map<String, Object>> dataList = changeDataBean2DataMap(formDataBeanList, table, updateSort, maxSort);
		return insertIntoTable(table, dataList);
	}

	/**
	 * Turns beans into row maps for insertIntoTable. It rejects any bean with id 0, and for
	 * formson tables it re-adds formmain_id and writes a sort value. On Oracle it reorders each
	 * row's keys so that LONGTEXT columns come after all other columns.
	 */
	private List<Map<String, Object>> changeDataBean2DataMap(List<? extends FormDataBean> formDataBeanList, FormTableBean table,
			boolean updateSort, int maxSort) throws BusinessException {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		for(int i=0;i<formDataBeanList.size();i++) {
			FormDataBean dataBean = formDataBeanList.get(i);
			if(dataBean.getId() == 0){//检查每一项数据的主键，如果是0抛出异常
				throw new BusinessException();
			}
			
			if(table.getTableName().contains("formson")) {
				// removeFieldValue returns the value that addFieldValue puts back, so the value
				// stays the same and only its entry is re-added.
				dataBean.addFieldValue(Enums.SubTableField.formmain_id.getKey(), dataBean.removeFieldValue(Enums.SubTableField.formmain_id.getKey()));//重新放入formmain_id
				
				//加入排序字段
				int sort = i+1;
				if(updateSort){
					maxSort += 1;
					sort = maxSort;
				}
				// The old sort entry is removed first, so the new number replaces whatever value
				// the bean already held.
				dataBean.removeFieldValue(Enums.SubTableField.sort.getKey());//先删除
				dataBean.addFieldValue(Enums.SubTableField.sort.getKey(), sort);
			}
			
			//把字段顺序弄正确，如果是oracle数据库，非text字段放在前面
			if("oracle".equals(JDBCAgent.getDBType())) {
				Map<String, Object> valueMap = dataBean.getRowData();
				Map<String, Object> sortedMap = new LinkedHashMap<String, Object>();
				Set<String> keys = valueMap.keySet();
				List<String> kList = new ArrayList<String>();
				for(String key : keys) {
					FormFieldBean field = table.getFieldBeanByName(key);
					if(field != null) {
						String fieldType = field.getFieldType();
						if(null != fieldType && fieldType.equals(Enums.FieldType.LONGTEXT.getKey())){
							continue;
						}
						sortedMap.put(key, valueMap.get(key));
						kList.add(key);
					}else{
						sortedMap.put(key, valueMap.get(key));
						kList.add(key);
					}
					
				}
				// Keys are removed only after the loop, because removing from a map while
				// iterating its keySet with for-each throws ConcurrentModificationException.
				for(String key : kList) {
					valueMap.remove(key);
				}
				
				// After the removals, valueMap holds only the LONGTEXT entries, and putAll appends
				// them behind the other columns.
				sortedMap.putAll(valueMap);
				dataList.add(sortedMap);
			}
			else {
				dataList.add(dataBean.getRowData());
			}
		
		}
		return dataList;
	}
	
	@Override
	public int insertData(String tableName, List<Map<String, Object>> formDataList, boolean updateSort) throws BusinessException, SQLException{
		if(formDataList == null || formDataList.size() == 0) {
			return -1;
		}
		
		if(Strings.isBlank(tableName)) {
			throw new BusinessException();
		}
		
		int maxSort = 0;
		if(updateSort){
			// As in the bean path, the current maximum sort is read for the first row's
			// formmain_id only.
			maxSort = selectMaxSort(tableName, Long.parseLong(formDataList.get(0).get("formmain_id").toString()));
		}
		
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		for(int i=0;i<formDataList.size();i++) {
			Map<String, Object> formData = formDataList.get(i);
			if(Long.valueOf(formData.get("id").toString()) == 0){
				throw new BusinessException();
			}
			
			if(tableName.contains("formson")) {
				// Putting the key back with its own value makes sure formmain_id is a key: if it
				// was absent, it is added with null, so the column is always part of the insert.
				formData.put(Enums.SubTableField.formmain_id.getKey(), formData.get(Enums.SubTableField.formmain_id.getKey()));
				
				int sort = i+1;
				if(updateSort){
					maxSort += 1;
					sort = maxSort;
				}
				
				// Any sort value already in the map is overwritten by the position or by the
				// continued maximum.
				formData.put(Enums.SubTableField.sort.getKey(), sort);
			}
			
			dataList.add(formData);
		}
		return insertIntoTable(tableName, dataList);
	}
	
	/**
	 * Returns the largest sort value among the rows of the master, or 0 when the query fails;
	 * failures are only logged.
	 */
	private int selectMaxSort(String tableName, Long masterId) throws BusinessException, SQLException{
		String sql = "SELECT MAX(SORT) as sort FROM "+ tableName +" WHERE formmain_id = ?";
		JDBCAgent jdbc = new JDBCAgent();
		Map m = null;
		DataTraceUtil.putTrackTableInfo(JMSQLOperation.Select, tableName);
		try {
			List param = new ArrayList();
			param.add(masterId);
			jdbc.execute(sql, param);
			m = jdbc.resultSetToMap();

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		finally {
			jdbc.close();
		}
		
		// MAX over no rows gives null, which yields 0 here, so the first appended row of a new
		// master gets sort 1.
		return m != null && m.get("sort") != null ? Integer.parseInt(String.valueOf(m.get("sort"))) : 0;
	}

	@Override
	public boolean deleteForm(Long masterId, FormBean formBean)
			throws BusinessException, SQLException {
		int count = 0;
		List<FormTableBean> tableList = formBean.getTableList();
		for(int i=0;i<tableList.size();i++)
		{
			FormTableBean tableBean = tableList.get(i);
			if(tableBean.getTableType().equals(Enums.TableType.MASTER.getKey())) {
				count += delete(masterId, Enums.SubTableField.id.getKey(), tableBean.getTableName());//先删除历史的
			}
			else {
				count += delete(masterId, Enums.SubTableField.formmain_id.getKey(), tableBean.getTableName());//先删除历史的
			}
		}
		return count > 0;
	}
	
	@Override
	public int delete(Long dataId, String fieldName, String tableName) throws BusinessException, SQLException{
		return delete(new Long[]{dataId}, fieldName, tableName);
	}

	@Override
	public int delete(Long[] dataId, String fieldName, String tableName) throws BusinessException{
		if(dataId == null || dataId.length == 0) {
			return 0;
		}
		
		int count = 0;
		
		// The cache removal and the trace record happen only for deletes by id. Deletes by
		// formmain_id on sub tables skip both steps.
		if("id".equals(fieldName)) {//如果是主表，必然是根据ID来删除的
			DataCacheUtil.removeDataCache(dataId);//删除缓存
			DataTraceUtil.putTrackTableInfo(JMSQLOperation.Delete, tableName);
		}
		JDBCAgent jdbc = new JDBCAgent();
		try {
			String sql = "delete from "+tableName+" where "+fieldName+" = ?";
			jdbc.batch1Prepare(sql);
			List<Long> dataList = null;
			for(Long id : dataId){
				if(null != id){
					// Each id becomes its own single-parameter batch entry for the one "where
					// field = ?" placeholder.
					dataList = new ArrayList<Long>(1);
					dataList.add(id);
					jdbc.batch2Add(dataList);
				}
			}
			
			count = jdbc.batch3Execute();
		
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw new BusinessException(e);
		}
		finally {
			jdbc.close();
		}
		return count;
	}

	@Override
	public int insertUnFlowSlaveTableData(FormTableBean table, List<Map<String, Object>> dataList) throws BusinessException {
		return insertIntoTable(table, dataList);
	}

	@Override
	public FormDataMasterBean selectDataByMasterFields(FormBean formBean, Map<String, Object> masterRealFieldMap) throws BusinessException, SQLException {
		if(null != masterRealFieldMap && !masterRealFieldMap.isEmpty()){
			FormTableBean masterTableBean = formBean.getMasterTableBean();
			String tableName = masterTableBean.getTableName();
			
			StringBuilder sql = new StringBuilder("select * from ").append(tableName).append(" where 1 = 1");
			List<Object> params = new ArrayList<Object>();
			for(Map.Entry<String, Object> entry : masterRealFieldMap.entrySet()){
				sql.append(" and ").append(entry.getKey()).append(" = ?");
				params.add(String.valueOf(entry.getValue()));
			}
			sql.append(" order by sort asc");
			
			JDBCAgent jdbc = new JDBCAgent();
			List<Map<String, Object>> dataList = null;
			try {
				jdbc.execute(sql.toString(), params);
				dataList = jdbc.resultSetToList();
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
			finally {
				jdbc.close();
			}
			
			FormDataMasterBean formDataMasterBean = null;
			if (dataList != null && dataList.size() != 0) {
				// At this point the list holds at least one row, so only a single match is
				// accepted and more than one is an error.
				if(null == dataList || dataList.size() == 1){
					formDataMasterBean = new FormDataMasterBean(dataList.get(0), masterTableBean);
				}else{
					throw new BusinessException("更新无流程表单-查询主表数据不唯一");
				}
			}
			return formDataMasterBean;
		}else{
			throw new BusinessException("更新无流程表单数据-查询主表数据错误：没有指定主表字段,无法查询");
		}
	}

	@Override
	public FormDataSubBean selectDataBySlaveFields(FormTableBean formTableBean, FormDataMasterBean formDataMasterBean,
			String slaveTableName, Map<String, Object> salveRealFieldMap) throws BusinessException, SQLException {
		StringBuilder sql = new StringBuilder("select * from ").append(slaveTableName).append(" where 1=1");
		List<Object> params = new ArrayList<Object>();
		for(Map.Entry<String, Object> entry : salveRealFieldMap.entrySet()){
			sql.append(" and ").append(entry.getKey()).append(" = ?");
			params.add(String.valueOf(entry.getValue()));
		}
		// The master id is a Long from the bean, so it is appended as a numeric literal instead of
		// being bound as a parameter.
		sql.append(" and ").append(Enums.SubTableField.formmain_id.getKey()).append(" = ").append(formDataMasterBean.getId());
		sql.append(" order by sort asc");
		
		JDBCAgent jdbc = new JDBCAgent();
		List<Map<String, Object>> dataList = null;
		try {
			jdbc.execute(sql.toString(), params);
			dataList = jdbc.resultSetToList();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		finally {
			jdbc.close();
		}
		
		if(null != dataList && !dataList.isEmpty()){
			if(dataList.size() > 1){
				throw new BusinessException("更新无流程表单-查询从表数据不唯一");
			}
			Map<String, Object> rowData = dataList.get(0);
			return new FormDataSubBean(rowData, formTableBean, formDataMasterBean);
		}
		return null;
	}
	
	@Override
	public FormDataMasterBean selectDataByMasterId(Long masterId, FormBean formBean, String[] fields) throws BusinessException, SQLException {
		FormDataMasterBean formDataMasterBean  = selectMasterDataById(masterId, formBean.getMasterTableBean(), fields);
		if(formDataMasterBean == null) {
			return null;
		}
		
		List<FormTableBean> tableList = formBean.getSubTableBean();
		for(int i=0;i<tableList.size();i++) {
			FormTableBean tableBean = tableList.get(i);
			List<FormDataSubBean> subList = selectSubDataByMasterId(formDataMasterBean, tableBean);
			// A sub table with no rows gets one placeholder FormDataSubBean built from an empty
			// map, so every sub table is set on the master bean with at least one entry.
			if(Strings.isEmpty(subList)){
				Map<String, Object> rowData = new HashMap<String, Object>();
				FormDataSubBean formDataSubBean = new FormDataSubBean(rowData, tableBean, formDataMasterBean, true);
				
				if(subList == null){
					subList = new ArrayList<FormDataSubBean>();
				}
				subList.add(formDataSubBean);
			}
			
			formDataMasterBean.setSubData(tableBean.getTableName(), subList);
		}
		
		return formDataMasterBean;
	}

	@Override
	public FormDataMasterBean selectMasterDataById(Long id, FormTableBean tableBean, String[] fields) throws BusinessException, SQLException {
		List<FormDataMasterBean> list = selectMasterDataById(new Long[]{id}, tableBean, fields);
		if(list != null && list.size() != 0) {
			return list.get(0);
		}
		return null;
	}

	@Override
	public List<FormDataMasterBean> selectMasterDataById(Long[] id, FormTableBean tableBean, String[] fields) throws BusinessException, SQLException {
		List<FormDataMasterBean> list = new ArrayList<FormDataMasterBean>();
		
		String fieldNames = fields != null && fields.length != 0 ? StringUtils.arrayToString(Enums.MasterTableField.getKeys()) + "," + StringUtils.arrayToString(fields) : "*";
		
		List<Map<String, Object>> dataList = selectById(id, Enums.SubTableField.id.getKey(), tableBean, fieldNames);
		if(null != dataList){
			for(int i=0;i<dataList.size();i++) {
				Map<String, Object> rowData = dataList.get(i);
				FormDataMasterBean formDataMasterBean = new FormDataMasterBean(rowData, tableBean);
				list.add(formDataMasterBean);
			}
		}
		return list;
	}

	@Override
	public List<FormDataMasterBean> selectMasterDataById(Long[] ids, FormBean formBean, String[] fields) throws BusinessException, SQLException {
		List<FormDataMasterBean> list = new ArrayList<FormDataMasterBean>();
		for(long id : ids) {
			FormDataMasterBean masterBean = selectDataByMasterId(id, formBean, fields);
			if(masterBean != null) {
				list.add(masterBean);
			}
		}
		return list;
	}

	@Override
	public List<FormDataMasterBean> selectMasterDataList(FlipInfo flipInfo, FormTableBean tableBean, String[] fields, String sortStr, String whereStr, List params) throws BusinessException {
		sortStr = " order by "+ (sortStr != null && !"".equals(sortStr) ? sortStr : "start_date")+" ";
		whereStr = (whereStr != null && !"".equals(whereStr) ? " where "+ whereStr + " " : "");
		String fieldNames = fields != null && fields.length > 0 ? StringUtils.arrayToString(Enums.MasterTableField.getKeys()) + "," + StringUtils.arrayToString(fields) : "*";
		String sql = "select " + fieldNames + " from " + tableBean.getTableName() + whereStr + sortStr;
		
		JDBCAgent jdbc = new JDBCAgent();
		try {
			jdbc.findByPaging(sql, params, flipInfo);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw new BusinessException(e);
		}
		finally {
			jdbc.close();
		}
		// findByPaging puts the page rows into flipInfo, so flipInfo must not be null and its data
		// is read back here.
		List<Map<String, Object>> dataList = flipInfo.getData();
		
		List<FormDataMasterBean> list = new ArrayList<FormDataMasterBean>();
		for(int i=0;i<dataList.size();i++) {
			Map<String, Object> rowData = dataList.get(i);
			FormDataMasterBean formDataMasterBean = new FormDataMasterBean(rowData, tableBean);
			list.add(formDataMasterBean);
		}
		return list;
	}

	@Override
	public List<FormDataMasterBean> selectMasterDataList(FlipInfo flipInfo,
			FormTableBean tableBean, String[] fields,
			Map<String, Object> where) throws BusinessException {
		String fieldNames =  (fields != null && fields.length > 0 ? " id ,"+StringUtils.arrayToString(fields) : "*");
		StringBuilder sql = new StringBuilder();
		Map<String, Object> params = new HashMap<String, Object>();
		String tableName = tableBean.getTableName();
		sql.append("select " + fieldNames + " from " + tableName);
		if(where != null){
			// An empty map adds no "where" at all, and a null map skips the whole block.
			if(where.size()>0){
				sql.append(" where ");
			}
			Iterator<Map.Entry<String, Object>> iter = where.entrySet().iterator();
			int count = 0;
			while(iter.hasNext()) {
				Map.Entry<String, Object> entry = iter.next();
				String key = entry.getKey();
				Object value = entry.getValue();
				if(count>0){
					sql.append(" and ");
				}
				count++;
				if(value instanceof List){
					sql.append("  ").append(tableName).append(".").append(key).append(" in (:").append(key).append(") ");
					params.put(key, value);
				}else{
					if(value==null){
						sql.append("  ").append(tableName).append(".").append(key).append(" is null ").append(" ");
					}else{
						// Example: the entry state=1 adds "(T.state = :state or T.state is null)"
						// and binds 1 under the name state.
						sql.append("  (").append(tableName).append(".").append(key).append(" = :").append(key).append(" ");
						sql.append("  or ").append(tableName).append(".").append(key).append(" is null ").append(") ");
						params.put(key, value);
					}
				}
			}
		}
		
		JDBCAgent jdbc = new JDBCAgent();
		try {
			jdbc.findNameByPaging(sql.toString(), params, flipInfo);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw new BusinessException(e);
		}
		finally {
			jdbc.close();
		}
		List<Map<String, Object>> dataList = flipInfo.getData();
		
		List<FormDataMasterBean> list = new ArrayList<FormDataMasterBean>();
		for(int i=0;i<dataList.size();i++) {
			Map<String, Object> rowData = dataList.get(i);
			FormDataMasterBean formDataMasterBean = new FormDataMasterBean(rowData, tableBean);
			list.add(formDataMasterBean);
		}
		return list;
	}
	
	@Override
	public List<FormDataMasterBean> selectMasterDataList(FlipInfo flipInfo, FormTableBean tableBean, String sql, List params)
			throws BusinessException, SQLException {
		JDBCAgent jdbc = new JDBCAgent();
		try {
			jdbc.findByPaging(sql, params, flipInfo);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw new BusinessException(e);
		}
		finally {
			jdbc.close();
		}
		List<Map<String, Object>> dataList = flipInfo.getData();
		
		List<FormDataMasterBean> list = new ArrayList<FormDataMasterBean>();
		for(int i=0;i<dataList.size();i++) {
			Map<String, Object> rowData = dataList.get(i);
			FormDataMasterBean formDataMasterBean = new FormDataMasterBean(rowData, tableBean);
			list.add(formDataMasterBean);
		}
		return list;
	}

	@Override
	public List<FormDataSubBean> selectSubDataByMasterId(FormDataMasterBean masterDataBean, FormTableBean tableBean) throws BusinessException, SQLException {
		Map<String, FormDataMasterBean> masterDataBeanMap = new HashMap<String, FormDataMasterBean>();
		masterDataBeanMap.put(masterDataBean.getId()+ "", masterDataBean);
		return selectSubDataByMasterId(masterDataBeanMap, tableBean);
	}
	
	@Override
	public List<FormDataSubBean> selectSubDataByMasterId(Map<String, FormDataMasterBean> masterDataBeans, FormTableBean tableBean) throws BusinessException, SQLException {
		List<FormDataSubBean> list = new ArrayList<FormDataSubBean>();
		
		String fieldNames = "*";
		
		Long[] masterId = new Long[masterDataBeans.size()];
		Object[] masterIds = masterDataBeans.keySet().toArray();
		for(int i=0;i<masterIds.length;i++) {
			masterId[i] = Long.parseLong(String.valueOf(masterIds[i]));
		}
		
		List<Map<String, Object>> dataList = selectById(masterId, Enums.SubTableField.formmain_id.getKey(), tableBean, fieldNames);
		if(dataList != null) {
			for(int i=0;i<dataList.size();i++) {
				Map<String, Object> rowData = dataList.get(i);
				String key = String.valueOf(rowData.get(Enums.SubTableField.formmain_id.getKey()));

				FormDataSubBean formDataSubBean = new FormDataSubBean(rowData, tableBean, masterDataBeans.get(key));
				list.add(formDataSubBean);
			}

		}
		
		return list;
	}

	@Override
	public List<Map<String, Object>> selectDataById(Long[] id, FormTableBean tableBean, String[] fields) throws BusinessException {
		String fieldNames = fields != null && fields.length != 0 ? StringUtils.arrayToString(fields) : "*";
		
		return selectById(id, "id", tableBean, fieldNames);
	}
	
	/**
	 * Writes the ids into an inline "in (...)" list. With more than 1000 ids, the list is split by
	 * Strings.splitList in groups of 1000, each group gets its own "in (...)" clause, and the
	 * clauses are joined with "or" inside parentheses. Any failure becomes a BusinessException.
	 */
	private List<Map<String, Object>> selectById(Long[] id, String whereId, FormTableBean tableBean, String fields) throws BusinessException {
		String sql = "select " + fields + " from " + tableBean.getTableName() +" where ";
		String where = whereId+" in (" + StringUtils.arrayToString(id) + ")" ;
		if(id.length > 1000){//oracle in 不能超过1000个
			List<Long> longList = Arrays.asList(id);
			List<Long>[] listArray = Strings.splitList(longList,1000);
			where = "( ";
			int i = 0;
			for(List<Long> list : listArray){
				if(i>0)
				where += " or ";
				where += (whereId+" in (" + StringUtils.arrayToString(list.toArray(new Long[list.size()])) + ") ");
				i++;
			}
			where += " )";
		}
		sql += where;
		// Every query built here is ordered by sort, so each table read through this method needs
		// a sort column.
		sql += " order by sort asc" ;
		
		JDBCAgent jdbc = new JDBCAgent();
		List<Map<String, Object>> dataList = null;
		DataTraceUtil.putTrackTableInfo(JMSQLOperation.Select, tableBean.getTableName());
		try {
			jdbc.execute(sql);
			dataList = jdbc.resultSetToList();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw new BusinessException(e);
		}
		finally {
			jdbc.close();
		}
		return dataList;
	}
	
	/**
	 * Inserts the rows with one prepared statement in batch. Columns come from the first row's key
	 * set, and every row is bound in that same key order, so a row missing a key binds null.
	 * DATETIME and TIMESTAMP values are converted to java.sql.Timestamp first. The method returns
	 * the count from batch3Execute.
	 */
	private int insertIntoTable(FormTableBean table, List<Map<String, Object>> dataList) throws BusinessException {
		if(dataList == null || dataList.size() == 0) {
			return 0;
		}
		
		StringBuilder fieldNames = new StringBuilder("");
		StringBuilder ps = new StringBuilder("");
		Map<String, Object> rowDataMap = dataList.get(0);

		Set<String> keys = rowDataMap.keySet();
		int count = 0;
		for(String fieldName : keys) {
			count ++;
			// Example: the keys id and field0001 give the column list "id,field0001" and the
			// placeholders "?,?"; only the last key gets no comma.
			String splitStr = count == (rowDataMap.size()) ? "" : ",";
			fieldNames.append(fieldName+ splitStr);
			ps.append("?" + splitStr);
		}
		DataTraceUtil.putTrackTableInfo(JMSQLOperation.Insert, table.getTableName());
		JDBCAgent jdbc = new JDBCAgent();
		String sql = null ;
		try {
			sql = "insert into " + table.getTableName() + " ("+fieldNames.toString()+") values ("+ps.toString()+")";
			jdbc.batch1Prepare(sql);
			
			for(int i=0;i<dataList.size();i++) {
				rowDataMap = dataList.get(i);
				List<Object> values = new ArrayList<Object>();
				// The loop uses the first row's key set for every row, which keeps the bound
				// values in line with the column list.
				for(String fieldName : keys) {
					FormFieldBean field = table.getFieldBeanByName(fieldName);
					// Columns missing from the table definition fall back to the MasterTableField
					// definitions, so system date columns are converted as well.
					if(field==null){
						Enums.MasterTableField e = Enums.MasterTableField.getEnumByKey(fieldName);
						if(e!=null){
							field = e.getFormFieldBean();
						}
					}
					Object value = rowDataMap.get(fieldName);
					// Values whose text form StringUtil.checkNull flags are bound unchanged,
					// without type conversion.
					if(field != null && !StringUtil.checkNull(String.valueOf(value))){//日期类型转换为Timestamp
						if(field.getFieldType().equalsIgnoreCase(Enums.FieldType.DATETIME.getKey())){
							if(value instanceof java.util.Date){
								if(field.isConstantField()){
									// Formatting and parsing again cuts the time to the pattern: a
									// non-constant DATETIME value of 10:15:42 is stored as
									// 10:15:00, and a constant field keeps 10:15:42 but drops
									// milliseconds.
									String s = Datetimes.formatNoTimeZone((java.util.Date)value, "yyyy-MM-dd HH:mm:ss");
									value = new java.sql.Timestamp(Datetimes.parseNoTimeZone(s, "yyyy-MM-dd HH:mm:ss").getTime());
								}else{
									String s = Datetimes.formatNoTimeZone((java.util.Date)value, "yyyy-MM-dd HH:mm");
									value = new java.sql.Timestamp(Datetimes.parseNoTimeZone(s, "yyyy-MM-dd HH:mm").getTime());
								}
							}else if(value instanceof String){
								if(field.isConstantField()){
									value = new java.sql.Timestamp(Datetimes.parseNoTimeZone(String.valueOf(value), "yyyy-MM-dd HH:mm:ss").getTime());
								}else{
									value = new java.sql.Timestamp(Datetimes.parseNoTimeZone(String.valueOf(value), "yyyy-MM-dd HH:mm").getTime());
								}
							}
						}else if(field.getFieldType().equalsIgnoreCase(Enums.FieldType.TIMESTAMP.getKey())){
							if(value instanceof java.util.Date){
								// TIMESTAMP fields keep only the date: the value is formatted as
								// yyyy-MM-dd and parsed back, which gives midnight of that day.
								String s = DateUtil.getDate((java.util.Date)value, "yyyy-MM-dd");
								value = new java.sql.Timestamp(Datetimes.parseNoTimeZone(s, "yyyy-MM-dd").getTime());
							}else if(value instanceof String){
								value = new java.sql.Timestamp(Datetimes.parseNoTimeZone(String.valueOf(value), "yyyy-MM-dd").getTime());								
							}
						}
					}
					
					values.add(value);
				}
				jdbc.batch2Add(values);
			}
			
			count = jdbc.batch3Execute();
		}
		catch(Exception e) {
			LOGGER.error(sql);
			LOGGER.error(dataList);
			LOGGER.error(e.getMessage(), e);
			// Sets saveSuccess to false in the thread context before rethrowing, so code later on
			// the same thread can see that the save failed.
			AppContext.putThreadContext("saveSuccess", false);
			throw new BusinessException(e);
		}
		finally {
			jdbc.close();
		}
		
		return count;
	}
	
	/**
	 * Same column derivation and batch insert as the FormTableBean overload, but values are bound
	 * exactly as given. A SQLException is rethrown wrapped in a new SQLException, and any other
	 * exception becomes a BusinessException.
	 */
	private int insertIntoTable(String tableName, List<Map<String, Object>> dataList) throws BusinessException, SQLException {
		if(dataList == null || dataList.size() == 0) {
			return 0;
		}
		
		StringBuilder fieldNames = new StringBuilder("");
		StringBuilder ps = new StringBuilder("");
		Map<String, Object> rowDataMap = dataList.get(0);

		Set<String> keys = rowDataMap.keySet();
		int count = 0;
		for(String fieldName : keys) {
			count ++;
			String splitStr = count == (rowDataMap.size()) ? "" : ",";
			fieldNames.append(fieldName+ splitStr);
			ps.append("?" + splitStr);
		}
		DataTraceUtil.putTrackTableInfo(JMSQLOperation.Insert, tableName);
		JDBCAgent jdbc = new JDBCAgent();
		String sql = null ;
		try {
			sql = "insert into " + tableName + " ("+fieldNames.toString()+") values ("+ps.toString()+")";
			jdbc.batch1Prepare(sql);
			
			for(int i=0;i<dataList.size();i++) {
				rowDataMap = dataList.get(i);
				List<Object> values = new ArrayList<Object>();
				for(String fieldName : keys) {
					Object value = rowDataMap.get(fieldName);
					
					values.add(value);
				}
				jdbc.batch2Add(values);
			}
			
			count = jdbc.batch3Execute();
		}
		catch(SQLException e) {
			LOGGER.error(e,e);
			throw new SQLException(e);
		}
		catch(Exception e) {
			LOGGER.error(e,e);
			throw new BusinessException(e);
		}
		finally {
			jdbc.close();
		}
		
		return count;
	}
	
	@Override
	public boolean updateData(Long id, String tableName, String fieldName,
			Object fieldValue) throws BusinessException, SQLException {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put(fieldName, fieldValue);
		return updateData(id, tableName, fields);
	}
	
	@Override
	public boolean updateData(Long id, String tableName, Map<String, Object> fields) throws BusinessException, SQLException {
		StringBuilder fieldNames = new StringBuilder("");
		Iterator<Map.Entry<String, Object>> iter = fields.entrySet().iterator();
		if(fields.isEmpty()){
			return true;
		}
		DataCacheUtil.removeDataCache(id);
		DataTraceUtil.putTrackTableInfo(JMSQLOperation.Update, tableName);
		int count = 0;
		List<Object> fieldValues = new ArrayList<Object>();
		while(iter.hasNext()) {
			count ++;
			Map.Entry<String, Object> entry = iter.next();
			String fieldName = entry.getKey();
			Object fieldValue = entry.getValue();
			String splitStr = count == fields.size() ? "" : ",";
			fieldNames.append(fieldName+ "=?" + splitStr);
			
			fieldValues.add(fieldValue);
		}
		
		JDBCAgent jdbc = new JDBCAgent();
		boolean isUpdate = false;
		try {
			String sql = "update " + tableName + " set "+fieldNames.toString()+" where id =?";
			fieldValues.add(id);
			isUpdate = jdbc.execute(sql,fieldValues)>0;
		}
		catch(SQLException e) {
			LOGGER.error(e,e);
			throw new SQLException(e);
		}catch(Exception e) {
			LOGGER.error(e,e);
			throw new BusinessException(e);
		}
		finally {
			jdbc.close();
		}
		return isUpdate;
	}
	
	@Override
	public int updateDataBatch(String tableName, List<Map<String, Object>> fieldsList) {
		if(fieldsList.isEmpty()){
			return 0;
		}
		JDBCAgent jdbc = new JDBCAgent();
		StringBuilder fieldNames = new StringBuilder("");

		try {

			String sql = null;
			for(Map<String, Object> fields : fieldsList){
				Iterator<Map.Entry<String, Object>> iter = fields.entrySet().iterator();
				int count = 0;
				List<Object> fieldValues = new ArrayList<Object>();
				while(iter.hasNext()) {
					count ++;
					Map.Entry<String, Object> entry = iter.next();
					String fieldName = entry.getKey();
					Object fieldValue = entry.getValue();
					String splitStr = count == fields.size() ? "" : ",";
					// fieldNames keeps growing with later maps, but it is read only once, while
					// sql is still null after the first map.
					fieldNames.append(fieldName+ "=?" + splitStr);
					
					fieldValues.add(fieldValue);
				}
				// Each row's id is passed to removeDataCache before the batch runs.
				DataCacheUtil.removeDataCache(fields.get("id"));
				fieldValues.add(fields.get("id"));
				// The statement is prepared once, from the first map's columns; later maps only
				// add parameter lists.
				if(sql == null){
					sql = "update " + tableName + " set "+fieldNames.toString()+" where id =?";
					jdbc.batch1Prepare(sql);
				}
				jdbc.batch2Add(fieldValues);
			}
			DataTraceUtil.putTrackTableInfo(JMSQLOperation.Update, tableName);
			return jdbc.batch3Execute();
		}
		catch(SQLException e) {
			LOGGER.error(e.getMessage(), e);
			return 0;
		}catch(BusinessException e) {
			LOGGER.error(e.getMessage(), e);
			return 0;
		}
		finally {
			jdbc.close();
		}

	}
	
	@Override
	public void saveTable4Db(FormBean fb) throws BusinessException {
		JDBCAgent jdbc = new JDBCAgent();
		List<FormTableBean> tables=fb.getTableList();
		Dialect d = jdbc.getDialect();
		List listSQL = new ArrayList();
		for(FormTableBean ftb:tables){
			DataTraceUtil.putTrackTableInfo(JMSQLOperation.Create, ftb.getTableName());
			listSQL.add(ftb.createTableSql(d));
		}
		try {
			jdbc.executeBatch(listSQL);
		} catch (SQLException e) {
			LOGGER.error(e.getMessage(),e);
			throw new BusinessException("创建动态表有问题:"+e.getMessage(),e);
		} finally {
			jdbc.close();
		}
	}
	
	@Override
	public int saveAddFields4Db(FormBean fb) throws BusinessException {
		JDBCAgent jdbc = new JDBCAgent();
		Dialect d = jdbc.getDialect();
		List listSQL = new ArrayList();
		for(FormTableBean ftb:fb.getTableList()){
			DataTraceUtil.putTrackTableInfo(JMSQLOperation.Alter, ftb.getTableName());
			listSQL.addAll(ftb.addColumnSql(d));
		}
		int count = 0;
		try {
			if(listSQL.size()>0)
				count = jdbc.executeBatch(listSQL);
		} catch (SQLException e) {
			LOGGER.error(e.getMessage(),e);
			throw new BusinessException("添加动态表字段有问题",e);//TODO i18n
		} finally {
			jdbc.close();
		}
		return count;
	}
	
	@Override
	public int saveModifyFields4Db(FormBean fb) throws BusinessException {
		JDBCAgent jdbc = new JDBCAgent();
		Dialect d = jdbc.getDialect();
		List listSQL = new ArrayList();
		for(FormTableBean ftb:fb.getTableList()){
			DataTraceUtil.putTrackTableInfo(JMSQLOperation.Alter, ftb.getTableName());
			listSQL.addAll(ftb.modifyColumnSql(d));
		}
		int count = 0;
		try {
			if(listSQL.size()>0)
				count = jdbc.executeBatch(listSQL);
		} catch (SQLException e) {
			LOGGER.error(e.getMessage(),e);
			throw new BusinessException("修改动态表有问题",e);//TODO i18n
		} finally {
			jdbc.close();
		}
		return count;
	}
	
	@Override
	public void saveTableIndex4Db(FormBean fb) throws BusinessException {
		JDBCAgent jdbc = new JDBCAgent();
		jdbc.getDialect();
		FormTableIndexBean ftib = new FormTableIndexBean();
		List listSQL = ftib.createTableIndexSql(jdbc, fb);
		List<FormTableBean> tables=fb.getTableList();
		for(FormTableBean ftb:tables){
			if(null!=ftb){
				DataTraceUtil.putTrackTableInfo(JMSQLOperation.CreateIndex, ftb.getTableName());
			}
		}
		try {
			if(null != listSQL && listSQL.size()>0){
				jdbc.executeBatch(listSQL);
			}
		} catch (SQLException e) {
			LOGGER.error(e.getMessage(),e);
			throw new BusinessException("创建动态表索引有问题:"+e.getMessage(),e);
		} finally {
			jdbc.close();
		}
	}

	@Override
	public int selectRecordCount(String tableName) throws BusinessException {
		String sql = "select count(id) as c from " + tableName;
		DataTraceUtil.putTrackTableInfo(JMSQLOperation.Select, tableName);
		return getCount(sql);
	}
	@Override
	public int selectRecordCount(FormTableBean formTableBean, long masterId) throws BusinessException {
		String sql = "select count(id) as c from " + formTableBean.getTableName() + " where id = " + masterId;
		DataTraceUtil.putTrackTableInfo(JMSQLOperation.Select, formTableBean.getTableName());
		return getCount(sql);
	}
	/**
	 * Runs a count query and reads the alias "c" of the first row as a Number, so every caller
	 * must name its count column c. It returns 0 when no row comes back. Failures are thrown as an
	 * unchecked IllegalStateException instead of a BusinessException.
	 */
	private int getCount(String sql){
		JDBCAgent jdbc = new JDBCAgent();
		List<Map> result = null;
		try {
			jdbc.execute(sql);
			result = jdbc.resultSetToList();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw new IllegalStateException(e.getMessage(), e);
		}
		finally {
			jdbc.close();
		}
		if(null != result && result.size()>0){
			Map map = result.get(0);
			return ((Number)map.get("c")).intValue();
		}
		
		return 0;
	}
	@Override
	public int selectRecordCount(String tableName, String fieldName) throws BusinessException, SQLException{
			String sql = "select count(*) as c  from " + tableName + " where " + fieldName + " is not null";
			DataTraceUtil.putTrackTableInfo(JMSQLOperation.Select, tableName);
			return getCount(sql);
	}
	@Override
	public boolean checkFieldHasData(String tableName, String fieldName) throws BusinessException {
		String sql = "select count(id) as c from " + tableName + " where " + fieldName + " is not null ";
		DataTraceUtil.putTrackTableInfo(JMSQLOperation.Select, tableName);
		int count = getCount(sql);
		return count > 0;
	}

	/**
	 * Builds the listing query for a form. It starts from "select distinct master.id" plus
	 * showFields and collects every table named in showFields, in whereStr and in the orderBy
	 * keys. Each non-master table is left-joined on master.id = table.formmain_id, and select or
	 * radio sort columns are joined to ctp_enum_item. The ordering always ends with master.id.
	 */
	private String getSQL(FormBean formBean, String[] showFields, String whereStr, Map<String, String> orderBy){
		Set<String> tableNames = new LinkedHashSet<String>();
		String masterTableName = formBean.getMasterTableBean().getTableName();
		tableNames.add(masterTableName);
		//select
		// distinct t1.id,t1.field0001,t2.field0001,field0002
		StringBuilder showStr = new StringBuilder("select distinct "+masterTableName+".id ");
		boolean isOnlyMaster = false;
		for(int i=0;i<showFields.length;i++) {
			String showField = showFields[i];
			String fieldName = showField;
			// Example: "formson_0001.field0003" gives the field name field0003 and adds the table
			// formson_0001 to the join set.
			if(showField.contains(".")){
				fieldName = showField.substring(showField.indexOf(".")+1);
			}
			// The state column is always qualified with the master table name, whatever prefix the
			// caller gave.
			if(Enums.MasterTableField.state == Enums.MasterTableField.getEnumByKey(fieldName)){
				showStr.append(",").append(masterTableName).append(".").append(fieldName);
			}else{
				showStr.append(",").append(showField);
			}
			if(showField.contains(".")){
				String tableName = showField.substring(0, showField.indexOf("."));
				if(!tableNames.contains(tableName)){								
					tableNames.add(tableName);
				}
			}
		}
		
		// isOnlyMaster depends only on the select list, before any table from the condition or the
		// ordering is added.
		if(tableNames.size() == 1){
			isOnlyMaster = true;
		}
		if(Strings.isNotBlank(whereStr)){
			// Turns comparisons written against null into SQL null tests, for example "field0001 =
			// null" into "field0001 is null".
			whereStr = whereStr.replaceAll("<> null", "is not null");
			whereStr = whereStr.replaceAll("= null", "is null");
			
			// Matches field references qualified with a master or sub table name, and bare
			// fieldNNNN names. Bare names are looked up in the form to find the table that owns
			// them, so that table gets joined too.
			String reg = "(" + Enums.TableType.MASTER.getTableSufName() + "_\\d{4,}.field\\d{4,})|("
					+ Enums.TableType.SLAVE.getTableSufName() + "_\\d{4,}.field\\d{4,})|(field\\d{4,})";
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(whereStr);
			while(m.find()){
				String showField = m.group();
				String tableName = "";
				if(showField.indexOf(".")>-1){
					tableName = showField.substring(0, showField.indexOf("."));
				}else{
					FormFieldBean ffb = formBean.getFieldBeanByName(showField);
					if(ffb!=null){
						tableName = ffb.getOwnerTableName();
					}
				}
				//记录条件中用到的表，用于关联
				if(!tableNames.contains(tableName)){
					tableNames.add(tableName);
				}
			}
			
			//对state添加表名(主表)前缀
			whereStr = whereStr.replaceAll("state", masterTableName+".state");
		}
		StringBuilder orderByStr = new StringBuilder(" order by ");
		Map<String, String> enumTable = new HashMap<String, String>();
		if(orderBy != null && orderBy.size()>0){
			
			Iterator<Map.Entry<String, String>> it = orderBy.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, String> e = it.next();
				String ke = e.getKey();
				if(ke.indexOf(".")>-1){
					String tableName = ke.substring(0, ke.indexOf("."));
					if(!tableNames.contains(tableName)){								
						tableNames.add(tableName);
					}
				}
				// Blank keys are skipped only after their table part has been collected.
				if(Strings.isBlank(ke))
					continue;
				String field = ke;
				if(ke.contains(".")){
					field = ke.substring(ke.indexOf(".") + 1);
				}
				FormFieldBean ffb = formBean.getFieldBeanByName(field);
				// Select and radio fields are sorted by the enum item's sortnumber. For key
				// field0005 with value desc, this adds "ctp_enum_item_field0005.sortnumber desc,"
				// and later the join "left join ctp_enum_item ctp_enum_item_field0005 on
				// (ctp_enum_item_field0005.id=field0005)".
				if(ffb != null && (ffb.getFinalInputType(true).equalsIgnoreCase(FormFieldComBean.FormFieldComEnum.SELECT.getKey()) 
						|| ffb.getFinalInputType(true).equalsIgnoreCase(FormFieldComBean.FormFieldComEnum.RADIO.getKey()))){
					StringBuilder displayStr = new StringBuilder();
					displayStr.append("ctp_enum_item_").append(field).append(".").append("sortnumber");
					orderByStr.append(displayStr.toString()).append(" ").append(e.getValue()).append(",");
					enumTable.put(ke,"ctp_enum_item_"+field);
				}
				else if(Enums.MasterTableField.state == Enums.MasterTableField.getEnumByKey(field)){
					orderByStr.append(masterTableName).append(".").append(field).append(" ").append(e.getValue()).append(",");
				}
				else{
					orderByStr.append(ke).append(" ").append(e.getValue()).append(",");
				}
				// Adds the sort column to the select list when its text is not there already; many
				// databases require ORDER BY columns of a SELECT DISTINCT to appear in the select
				// list.
				if(showStr.indexOf(ke)==-1){
					showStr.append(",").append(ke);
				}
			}
		}
		// Ending the ordering with master.id gives rows that tie on the sort columns a fixed
		// order, so pages stay consistent.
		orderByStr.append(masterTableName+".id");
		StringBuilder fromStr = new StringBuilder();
		fromStr.append(" from ").append(masterTableName).append(" ");
		if(tableNames.size() > 1){
			Iterator<String> tableNameItr = tableNames.iterator();
			while(tableNameItr.hasNext()){
				String n = tableNameItr.next();
				if(masterTableName.equals(n)){
					continue;
				}
				fromStr.append(" left join ").append(n).append(" on (")
				.append(masterTableName+".id").append("=")
				.append(n+"."+Enums.SubTableField.formmain_id.getKey())
				.append(") ");
			}
		}
		for(Map.Entry<String, String> one: enumTable.entrySet()){
			fromStr.append(" left join ").append("ctp_enum_item").append(" ")
					.append(one.getValue()).append(" on (")
					.append(one.getValue()+".id").append("=")
					.append(one.getKey()).append(") ");
		}
		StringBuilder sql = new StringBuilder();
		sql.append(showStr).append(fromStr);
		if(Strings.isNotBlank(whereStr)){
			sql.append("where ").append(whereStr);
		}
		// orderByStr always starts with " order by ", so this check always passes and the clause
		// is always added.
		if(Strings.isNotBlank(orderByStr.toString())){
			sql.append(" ").append(orderByStr);
		}
		
		String res = sql.toString();
		// Distinct stays only when the select list uses the master table alone and the condition
		// mentions a formson_ table. In that case the one-to-many join can repeat a master row,
		// and distinct folds those repeats into one row.
		if(!isOnlyMaster || !Strings.isNotBlank(whereStr) || !whereStr.contains("formson_")){//仅在只显示主表字段且条件含子表字段时保留distinct
			res = res.replaceAll("distinct", "");
		}
		DataTraceUtil.putTrackTableInfo(JMSQLOperation.Select, tableNames.toArray(new String[tableNames.size()]));
		return res;
	}
	@Override
	public FlipInfo selectFormData4Query(FormBean formBean,
			FlipInfo flipInfo, String[] showFields, String whereStr,
			Map<String, String> orderBy, List param) throws BusinessException  {
		String sql = getSQL(formBean, showFields, whereStr, orderBy);
		JDBCAgent jdbc = new JDBCAgent(true);
		try {
			if(flipInfo != null){
				jdbc.findByPaging(sql, param, flipInfo);//加入分页
			}else{
				flipInfo = new FlipInfo();
				jdbc.execute(sql, param);
				flipInfo.setData(jdbc.resultSetToList());
			}
		} catch (Exception e) {
			LOGGER.error(sql,e);
			throw new BusinessException(ResourceUtil.getString("query.result.error.alert"));
		}finally {
			jdbc.close();
		}
		return flipInfo;
	}
	
	/**
	 * 直接返回此SQL的结果列表。
	 * @param masterFormTableBean 主表
	 * @param slaveFormTableBean 不是从表就null
	 * @param showFields 显示字段,而且是主表前缀.子表前缀 或 子表前缀.主表字段
	 * @param whereStr 条件字段是主表的是主表前缀.字段，是从表的是从表前缀.字段，兼容旧制 子表前缀.id
	 * @param param
	 * @return
	 */
	@Override
	public List<Map> selectFormDataByTableBean(FormTableBean masterFormTableBean, FormTableBean slaveFormTableBean,
			String[] showFields, String whereStr, List param) throws BusinessException {
		// Null showFields selects every column; any non-null array is joined into a column list.
		String fieldNames = showFields != null && showFields.length >= 0 ? StringUtils.arrayToString(showFields) : "*";
		// Table aliases are the table names with the type suffix and its underscore replaced by
		// "b".
		String mainShortName = masterFormTableBean.getTableName().replace(Enums.TableType.MASTER.getTableSufName() + "_", "b");
		String slaveShortName = null;
		// With a sub table and "*", the query selects the sub id as slave_id plus all columns of
		// both tables. With a sub table and named fields, it selects slave_id, the master id and
		// each field qualified with the alias of the table that defines it, checking the master
		// table first.
		if(slaveFormTableBean != null && "*".equals(fieldNames)){
			slaveShortName = slaveFormTableBean.getTableName().replace(Enums.TableType.SLAVE.getTableSufName() + "_", "b");
			fieldNames = slaveShortName+".id as slave_id ,"+mainShortName+".*,"+slaveShortName+".* ";
		}else if(slaveFormTableBean != null && showFields != null && showFields.length >= 0){
			slaveShortName = slaveFormTableBean.getTableName().replace(Enums.TableType.SLAVE.getTableSufName() + "_", "b");
			fieldNames = slaveShortName+".id as slave_id ,"+mainShortName+".id";
			for(String fieldName : showFields){
				// Blank names, system columns from either enum, and names that neither table
				// defines are left out of the select list.
				if(!StringUtil.checkNull(fieldName) && Enums.MasterTableField.getEnumByKey(fieldName)==null
				&& Enums.SubTableField.getEnumByKey(fieldName)==null){
					FormFieldBean field = masterFormTableBean.getFieldBeanByName(fieldName);
					field = field==null? slaveFormTableBean.getFieldBeanByName(fieldName) : field;
					if(null != field){
						if(field.isMasterField()){
							fieldNames += ","+ mainShortName +"."+ fieldName;
						}else{
							fieldNames += ","+ slaveShortName +"."+ fieldName;
						}
					}
				}
			}
		}
		StringBuilder sb = new StringBuilder("select ");
		sb.append(fieldNames).append(" from ").append(masterFormTableBean.getTableName()).append(" ").append(mainShortName);
		// The sub table is joined with a comma and a formmain_id condition placed at the front of
		// the where clause, so masters without sub rows do not appear in the result.
		if(slaveShortName != null){
			sb.append(",").append(slaveFormTableBean.getTableName()).append(" ").append(slaveShortName);
			if(Strings.isNotBlank(whereStr)){
				whereStr = mainShortName+".id="+slaveShortName+".formmain_id and "+ whereStr;
			}else{
				whereStr = mainShortName+".id="+slaveShortName+".formmain_id";
			}
			DataTraceUtil.putTrackTableInfo(JMSQLOperation.Select, masterFormTableBean.getTableName(), slaveFormTableBean.getTableName());
		}else{
			DataTraceUtil.putTrackTableInfo(JMSQLOperation.Select, masterFormTableBean.getTableName());
		}
		sb.append(Strings.isBlank(whereStr) ? "" : " where "+ whereStr);
		sb.append(" order by "+mainShortName+".start_date, "+mainShortName+".id");
		
		LOGGER.info("参数:"+param);
		
		JDBCAgent jdbc = new JDBCAgent();
		try {
			jdbc.execute(sb.toString(), param);
			
			return jdbc.resultSetToList();
		} catch (SQLException e) {
			LOGGER.error(e.getMessage(), e);
			throw new BusinessException(e,"表单查询报错!!!");//TODO i18n
		}finally {
			jdbc.close();
		}
	}
	
	@Override
	public boolean updateLockState(String ids, String tableName, int state) throws BusinessException {
		DataCacheUtil.removeDataCache(ids);
		DataTraceUtil.putTrackTableInfo(JMSQLOperation.Update, tableName);
		JDBCAgent jdbc = new JDBCAgent();
		String sql = "UPDATE " + tableName + " SET STATE= "+state+" WHERE ID IN ("+toIdList(ids)+") ";
		boolean result = false;
		try {
			result = jdbc.execute(sql)>0;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		finally {
			jdbc.close();
		}
		return result;
	}

	@Override
	public boolean findLock(String ids, String tableName)throws BusinessException {
		DataTraceUtil.putTrackTableInfo(JMSQLOperation.Select, tableName);
		String sql = "SELECT count(*) as c FROM " + tableName + " WHERE STATE= "+Enums.FormDataStateEnum.UNFLOW_LOCKED.getKey()+" AND ID IN ("+toIdList(ids)+") ";
		int count = getCount(sql);
		return count > 0;
	}

	@Override
	public boolean isExist(String ids, String tableName)throws BusinessException {
		DataTraceUtil.putTrackTableInfo(JMSQLOperation.Select, tableName);
		String sql = "SELECT count(*) as c FROM " + tableName + " WHERE  ID IN ("+toIdList(ids)+") ";
		int count = getCount(sql);
		return count > 0;
	}

	/**
	 * Rebuilds the comma list from parsed longs, so only numbers reach the SQL. Example: " 1,
	 * 2,,3" gives "1,2,3". Null input returns null, blank pieces are skipped, and a non-numeric
	 * piece throws NumberFormatException.
	 */
	private static String toIdList(String ids) {
		if(ids == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for(String one : ids.split(",")) {
			if(Strings.isBlank(one)) {
				continue;
			}
			if(sb.length() > 0) {
				sb.append(",");
			}
			sb.append(Long.parseLong(one.trim()));
		}
		return sb.toString();
	}

	@Override
	public boolean ckeckDataExist(List<SimpleObjectBean> list,String tableName,String fieldsLogic) throws BusinessException {
		JDBCAgent jdbc = new JDBCAgent();
		StringBuilder sb = new StringBuilder("");
		DataTraceUtil.putTrackTableInfo(JMSQLOperation.Select, tableName);
		sb.append("SELECT count(*) as c FROM ").append(tableName).append(" WHERE ");
		List<Object> fieldValues = new ArrayList<Object>();
		for(SimpleObjectBean sob : list){
			sb.append(fieldsLogic).append(" ").append(sob.getName()).append(" =? ");
			fieldValues.add(sob.getValue());
		}
		// Each condition was written with fieldsLogic in front, so the first occurrence, which
		// sits before the first condition, is removed. replaceFirst reads fieldsLogic as a regular
		// expression.
		sb = new StringBuilder(sb.toString().replaceFirst(fieldsLogic+" ", ""));
		List<Map> result = null;
		try {
			jdbc.execute(sb.toString(), fieldValues);
			result = jdbc.resultSetToList();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		finally {
			jdbc.close();
		}
		int count = 0;
		if(result != null && result.size()>0){
			Map map = result.get(0);
			count = ((Number)map.get("c")).intValue();
		}
		return count > 0;
	}

	@Override
	public List<Map> getValueByMap(String[] returnFields,
			Map<String, Object> hm, String tableName,String fieldsLogic)throws BusinessException {
		String fieldNames = returnFields != null && returnFields.length >= 0 ? StringUtils.arrayToString(returnFields) : "*";
		StringBuilder sb = new StringBuilder("");
		sb.append("SELECT ").append(fieldNames).append(" FROM ").append(tableName).append(" WHERE ");
		JDBCAgent jdbc = new JDBCAgent();
		List<Object> fieldValues = new ArrayList<Object>();
		Iterator<Map.Entry<String, Object>> iter = hm.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			sb.append(fieldsLogic).append(" ").append(entry.getKey()).append(" =? ");
			fieldValues.add(entry.getValue());
		}
		sb = new StringBuilder(sb.toString().replaceFirst(fieldsLogic+" ", ""));
		List<Map> result = null;
		DataTraceUtil.putTrackTableInfo(JMSQLOperation.Select, tableName);
		try {
			jdbc.execute(sb.toString(), fieldValues);
			result = jdbc.resultSetToList();
		}
		catch(SQLException e) {
			LOGGER.error(e,e);
			return result;
		}catch(Exception e) {
			LOGGER.error(e,e);
			throw new BusinessException(e);
		}
		finally {
			jdbc.close();
		}
		return result;
	}
	
	@Override
	public List<Map> selectDataBySql(String sql) throws BusinessException {
		JDBCAgent jdbc = new JDBCAgent();
		List<Map> result = null;
		try {
			jdbc.execute(sql);
			result = jdbc.resultSetToList();
		}
		catch(SQLException e) {
			LOGGER.error(e.getMessage(),e);
			throw new BusinessException(e);
		}
		finally {
			jdbc.close();
		}
		return result;
	}
	
	@Override
	public List<Map> selectDataBySql(String sql,List<Object> params) throws BusinessException {
		JDBCAgent jdbc = new JDBCAgent();
		List<Map> result = null;
		try {
			jdbc.execute(sql,params);
			result = jdbc.resultSetToList();
		}
		catch(SQLException e) {
			LOGGER.error(e.getMessage(),e);
			throw new BusinessException(e);
		}
		finally {
			jdbc.close();
		}
		return result;
	}

	@Override
	public List<Map> selectDataForPhoneIndicator(FormBean formBean, String showSql, String whereStr, List param, String type, String fieldName)
			throws BusinessException {
		StringBuilder showStr = new StringBuilder("SELECT ");
		showStr.append(showSql);
		Set<String> tableNames = new LinkedHashSet<String>();
		String masterTableName = formBean.getMasterTableBean().getTableName();
		tableNames.add(masterTableName);
		
		String tempName = fieldName;
		if(tempName.contains(".")){
			tempName = tempName.substring(tempName.indexOf(".") + 1);
		}
		FormFieldBean fieldBean = formBean.getFieldBeanByName(tempName);
		// When the field is known, its owning table is added; the LinkedHashSet ignores the master
		// table if it is added twice.
		if(fieldBean != null){
			tableNames.add(formBean.getFormTableBeanByFieldName(tempName).getTableName());
		}
		if(Strings.isNotBlank(whereStr)){
			whereStr = whereStr.replaceAll("<> null", "is not null");
			whereStr = whereStr.replaceAll("= null", "is null");
			
			String reg = "(" + Enums.TableType.MASTER.getTableSufName() + "_\\d{4,}.field\\d{4,})|("
					+ Enums.TableType.SLAVE.getTableSufName() + "_\\d{4,}.field\\d{4,})|(field\\d{4,})";
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(whereStr);
			while(m.find()){
				String showField = m.group();
				String tableName = "";
				if(showField.indexOf(".")>-1){
					tableName = showField.substring(0, showField.indexOf("."));
				}else{
					FormFieldBean ffb = formBean.getFieldBeanByName(showField);
					if(ffb!=null){
						tableName = ffb.getOwnerTableName();
					}
				}
				//记录条件中用到的表，用于关联
				if(!tableNames.contains(tableName)){
					tableNames.add(tableName);
				}
			}
			
			//对state添加表名(主表)前缀
			whereStr = whereStr.replaceAll("state", masterTableName+".state");
		}
		StringBuilder fromStr = new StringBuilder();
		fromStr.append(" FROM ").append(masterTableName).append(" ");
		if(tableNames.size() > 1){
			Iterator<String> tableNameItr = tableNames.iterator();
			while(tableNameItr.hasNext()){
				String n = tableNameItr.next();
				if(masterTableName.equals(n)){
					continue;
				}
				fromStr.append(" LEFT JOIN ").append(n).append(" ON (")
				.append(masterTableName+".id").append("=")
				.append(n+"."+Enums.SubTableField.formmain_id.getKey())
				.append(") ");
			}
		}
		StringBuilder sql = new StringBuilder();
		sql.append(showStr).append(fromStr);
		if(Strings.isNotBlank(whereStr)){
			sql.append(" where ").append(whereStr);
		}
		DataTraceUtil.putTrackTableInfo(JMSQLOperation.Select, tableNames.toArray(new String[tableNames.size()]));
		List<Map> result = new ArrayList<Map>();
		if("earliest".equals(type) || "latest".equals(type)){
			// Looks for the lowercase "where" that the code above appends to decide between
			// starting a where clause and extending it.
			if(sql.indexOf("where") < 0){
				sql.append(" where " + fieldName + " is not null");
			}else{
				sql.append(" and " + fieldName + " is not null");
			}
			String orderBy = "";
			if("earliest".equals(type)){
				orderBy = " ORDER BY " + fieldName + " ASC";
			}else{
				orderBy = " ORDER BY " + fieldName + " DESC";
			}
			sql.append(" ").append(orderBy);
			List<Map> list = selectDataBySql(sql.toString(),param);
			if(Strings.isNotEmpty(list)){
				result.add(list.get(0));
			}
		}else{
			result = selectDataBySql(sql.toString(),param);
		}
		return result;
	}

	@Override
	public FlipInfo selectDataBySql(String sql, List<Object> params, FlipInfo flipInfo) throws BusinessException {
		JDBCAgent jdbc = new JDBCAgent();
		LOGGER.info("sql : " + sql + "   参数：" + params);
		try {
			jdbc.findByPaging(sql, params, flipInfo);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			jdbc.close();
		}
		return flipInfo;
	}

	@Override
	public int selectDataCount(String tableName) throws BusinessException,
			SQLException {
		String sql = "select count(id) from "+ tableName;
		DataTraceUtil.putTrackTableInfo(JMSQLOperation.Select, tableName);
		JDBCAgent jdbc = new JDBCAgent();
		//查询出来的数量
		ResultSet result = null;
		int r = 0;
		try {
			jdbc.execute(sql);
			result = jdbc.getQueryResult();
			if(result.next()){
				r = result.getInt(1);
			}
		}catch(Exception e){
			LOGGER.error(e.getMessage(),e);
		}finally {
			if(result != null)
				result.close();
			if(jdbc != null)
				jdbc.close();
		}
		return r;
	} 
	
	@Override
	public void insertOrUpdateMasterData(List<FormDataMasterBean> masterBeanList) throws BusinessException,
			SQLException {
		if(Strings.isEmpty(masterBeanList)){
			return ;
		}
		deleteMasterData(masterBeanList);
		insertData(masterBeanList, false);
		
		if(masterBeanList.get(0).getSubTables()!=null && masterBeanList.get(0).getSubTables().size() > 0) {
			for(String tableName : masterBeanList.get(0).getSubTables().keySet()) {
				List<FormDataSubBean> subBeanList = new ArrayList<FormDataSubBean>();
				for(FormDataMasterBean masterBean : masterBeanList) {
					subBeanList.addAll(masterBean.getSubData(tableName));
				}
				// With updateSort, the maximum sort is read for the first row's master, which is 0
				// right after the delete, so the rows of all masters together get sort 1, 2, 3, …
				// in list order.
				int count = insertData(subBeanList,true);
				LOGGER.info("["+tableName+"]插入"+count+"行重复表数据。");
			}
		}
	
	}
	

	@Override
	public void deleteMasterData(List<FormDataMasterBean> masterBeanList) throws BusinessException,
			SQLException {
		Map<String,Object> resultMap = changeList2Ids(masterBeanList);
		if(resultMap == null) return ;
		String masterTable = (String)resultMap.get("masterTable");
		Set<String> subTables = (Set<String>)resultMap.get("subTables");
		List<Long> masterIDs = (List<Long>)resultMap.get("masterIDs");
		
		//每次最多删除1000条
		if(masterIDs.size() > 1000) {
			int size = masterIDs.size();
			int end = 0;
			// Example: 2500 ids give 2500/1000 = 2 full groups (0–999 and 1000–1999), with end
			// left at 2000.
			for(int i=0;i<size/1000;i++) {
				Long[] mIDs = new Long[1000];
				end = (i+1)*1000;
				for(int j=i*1000, k=0;j<end;j++,k++) {
					mIDs[k] = masterIDs.get(j);
				}
				//先执行删除主表数据
				delete(mIDs, Enums.MasterTableField.id.getKey(), masterTable);
				
				for(String table : subTables) {//删除子表数据
					delete(mIDs, Enums.SubTableField.formmain_id.getKey(), table);
				}
			}
			
			// The remaining 500 ids (2000–2499) form the last group. When the size is an exact
			// multiple of 1000, end equals size and no extra group runs.
			if(end<size) {
				Long[] mIDs = new Long[size-end];
				for(int j=end, k=0;j<size;j++,k++) {
					mIDs[k] = masterIDs.get(j);
				}
				//先执行删除主表数据
				delete(mIDs, Enums.MasterTableField.id.getKey(), masterTable);
				
				for(String table : subTables) {//删除子表数据
					delete(mIDs, Enums.SubTableField.formmain_id.getKey(), table);
				}
			}
		}
		else {
			Long[] mIDs = new Long[masterIDs.size()];
			for(int i=0;i<masterIDs.size();i++) {
				mIDs[i] = masterIDs.get(i);
			}
			
			//先执行删除主表数据
			delete(mIDs, Enums.MasterTableField.id.getKey(), masterTable);
			for(String table : subTables) {//删除子表数据
				delete(mIDs, Enums.SubTableField.formmain_id.getKey(), table);
			}
		}
	}
	
	/**
	 * Collects the master ids, the table name and the union of sub-table names. It returns null as
	 * soon as any bean is null, has id 0 or has no table name, so a single bad entry cancels the
	 * whole operation. The table name comes from the last bean, so all beans are taken to share
	 * one master table.
	 */
	private Map<String,Object> changeList2Ids(List<FormDataMasterBean> masterBeanList) {
		Map<String,Object> resultMap = new HashMap<String,Object>();
		//主表ID列表
		List<Long> masterIDs = new ArrayList<Long>();
		//子表表名
		Set<String> subTables = new HashSet<String>();
		//主表表名
		String masterTable = "";
		for(FormDataMasterBean masterBean : masterBeanList) {
			if(masterBean != null && masterBean.getId() != 0) {
				FormTableBean table = masterBean.getFormTable();
				if(table != null && table.getTableName() != null && !"".equals(table.getTableName())) {	
					masterIDs.add(masterBean.getId());
					masterTable = table.getTableName();
					if(masterBean.getSubTables() != null && masterBean.getSubTables().size() > 0) {
						subTables.addAll(masterBean.getSubTables().keySet());
					}
				}else{
					return null;
				}
			}
			else{
				return null;
			}
		}
		resultMap.put("masterIDs", masterIDs);
		resultMap.put("masterTable", masterTable);
		resultMap.put("subTables", subTables);
		return resultMap;
	}
	
	@Override
	public Map selectDataBySummaryIdOrAffairId(String summaryOrAffairId) throws BusinessException, SQLException {
		String sql = "select form_app_id form_id, form_recordid data_id from ctp_affair where id = ";
		sql += "?";
		sql += " union all ";		
		sql +="select form_appid form_id, form_recordid data_id from col_summary where id = ";
		sql += "?";
		
		List<Object> params = new ArrayList<Object>();
		params.add(Long.valueOf(summaryOrAffairId));
		params.add(Long.valueOf(summaryOrAffairId));
		List<Map> resultMap = selectDataBySql(sql, params);
		DataTraceUtil.putTrackTableInfo(JMSQLOperation.Select, "ctp_affair", "col_summary");
		if(Strings.isEmpty(resultMap))
			return null;
		return resultMap.get(0);
	}
	
	@Override
	public List<FormDataMasterBean> selectMasterDataList(FormBean formBean, FlipInfo flipInfo) throws BusinessException,SQLException {
		StringBuilder sql = new StringBuilder("select ");
		FormTableBean mainTable = formBean.getMasterTableBean();
		sql.append(mainTable.getTableName()).append(".id,").append(Enums.MasterTableField.start_date.getKey())
		.append(",").append(Enums.MasterTableField.start_member_id.getKey());
		sql.append(" from ").append(mainTable.getTableName()).append(" ");
		DataTraceUtil.putTrackTableInfo(JMSQLOperation.Select, mainTable.getTableName());
		JDBCAgent jdbc = new JDBCAgent();
		try {
			jdbc.findByPaging(sql.toString(), new ArrayList(), flipInfo);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw new BusinessException(e);
		}
		finally {
			jdbc.close();
		}
		List<Map<String, Object>> dataList = flipInfo.getData();
		
		Long[] ids = new Long[dataList.size()];
		for(int i=0;i<dataList.size();i++) {
			Map<String, Object> rowData = dataList.get(i);
			ids[i] = Long.valueOf(rowData.get("id").toString());
		}
		
		// An empty page returns here, before selectById would build an empty in-list.
		if(ids.length == 0) {
			return new ArrayList<FormDataMasterBean>();
		}
		List<Map<String,Object>> masterList = selectById(ids, Enums.MasterTableField.id.getKey(), mainTable, "*");
		Map<String,List<Map<String,Object>>> subDataMaps = new HashMap<String,List<Map<String,Object>>>();
		List<FormTableBean> tableList = formBean.getSubTableBean();
		for(FormTableBean tableBean:tableList) {
			List<Map<String,Object>> subDataMap = selectById(ids, Enums.SubTableField.formmain_id.getKey(), tableBean, "*");
			subDataMaps.put(tableBean.getTableName(), subDataMap);
		}
		
		List<FormDataMasterBean> resultList = new ArrayList<FormDataMasterBean>();
		
		if(null != masterList){			
			for(int i=0;i<masterList.size();i++) {
				Map<String, Object> rowData = masterList.get(i);
				
				FormDataMasterBean formDataMasterBean = new FormDataMasterBean(rowData, mainTable);
				resultList.add(formDataMasterBean);
				
				for(Map.Entry<String,List<Map<String,Object>>> entry : subDataMaps.entrySet()) {
					List<Map<String, Object>> subDataMap = entry.getValue();
					List<FormDataSubBean> subBeans = new ArrayList<FormDataSubBean>();
					for(Map<String,Object> subData:subDataMap) {
						String key = String.valueOf(subData.get(Enums.SubTableField.formmain_id.getKey()));
						// Each master scans every sub row of the page, so the matching cost grows
						// with the number of masters times the number of sub rows.
						if(key.equals(formDataMasterBean.getId().toString())) {
							FormDataSubBean formDataSubBean = new FormDataSubBean(subData, formBean.getTableByTableName(entry.getKey()), formDataMasterBean);
							subBeans.add(formDataSubBean);
						}
					}
					
					formDataMasterBean.setSubData(entry.getKey(), subBeans);
				}
			}	
		
		}
		return resultList;
	}
	
	@Override
	public List<Long> selectFormDefByTriggerInfo(long formId) throws BusinessException,
			SQLException {
		return new ArrayList<Long>();
	}
	
	@Override
	public void deleteUnOfficalData(String tableName) throws BusinessException, SQLException {
		JDBCAgent jdbc = new JDBCAgent();
		DataTraceUtil.putTrackTableInfo(JMSQLOperation.Delete, tableName);
		try {
			String sql = " delete from "+tableName+" where state = -2 ";
			LOGGER.info(sql);
			jdbc.execute(sql);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		finally {
			jdbc.close();
		}
	}
	
	@Override
	public void updateDataState2Unlock(List<FormDataMasterBean> masterBeanList) throws BusinessException,SQLException {
		Map<String,Object> resultMap = changeList2Ids(masterBeanList);
		if(resultMap == null) return ;
		String masterTable = (String)resultMap.get("masterTable");
		List<Long> masterIDs = (List<Long>)resultMap.get("masterIDs");
		
		if(masterIDs.size() > 1000) {
			int size = masterIDs.size();
			int end = 0;
			for(int i=0;i<size/1000;i++) {
				Long[] mIDs = new Long[1000];
				end = (i+1)*1000;
				for(int j=i*1000, k=0;j<end;j++,k++) {
					mIDs[k] = masterIDs.get(j);
				}
				updateDataState2Unlock(masterTable,mIDs);
			}
			
			if(end<size) {
				Long[] mIDs = new Long[size-end];
				for(int j=end, k=0;j<size;j++,k++) {
					mIDs[k] = masterIDs.get(j);
				}
				updateDataState2Unlock(masterTable,mIDs);
			}
		}
		else {
			Long[] mIDs = new Long[masterIDs.size()];
			for(int i=0;i<masterIDs.size();i++) {
				mIDs[i] = masterIDs.get(i);
			}
			updateDataState2Unlock(masterTable,mIDs);
		}
	}

	/**
	 * Calls removeDataCache for the ids, then runs one update with the ids written into an inline
	 * in-list; failures are only logged.
	 */
	private void updateDataState2Unlock(String masterTable, Long[] masterIds) throws BusinessException,
			SQLException {
		JDBCAgent jdbc = new JDBCAgent();
		try {
			DataCacheUtil.removeDataCache(masterIds);//先删除缓存
			DataTraceUtil.putTrackTableInfo(JMSQLOperation.Update, masterTable);
			String sql = " update "+masterTable+" set state = 1 where id in("+StringUtils.arrayToString(masterIds)+")";
			jdbc.execute(sql);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		finally {
			jdbc.close();
		}
	}
	
	@Override
	public List<Map> selectTargetDataId(FormTableBean masterFormTableBean, FormTableBean slaveFormTableBean,	String whereStr, List param) throws BusinessException {
		String mainShortName = masterFormTableBean.getTableName().replace(Enums.TableType.MASTER.getTableSufName() + "_", "b");
		String fieldNames = mainShortName + ".id";
		
		String slaveShortName = null;
		if(slaveFormTableBean != null){
			slaveShortName = slaveFormTableBean.getTableName().replace(Enums.TableType.SLAVE.getTableSufName() + "_", "b");
			fieldNames += ", " +slaveShortName+".id as slave_id";
		}
		StringBuilder sb = new StringBuilder("select ");
		sb.append(fieldNames).append(" from ").append(masterFormTableBean.getTableName()).append(" ").append(mainShortName);
		if(slaveShortName != null){
			sb.append(",").append(slaveFormTableBean.getTableName()).append(" ").append(slaveShortName);
			if(Strings.isNotBlank(whereStr)){
				whereStr = mainShortName+".id="+slaveShortName+".formmain_id and "+ whereStr;
			}else{
				whereStr = mainShortName+".id="+slaveShortName+".formmain_id";
			}
			DataTraceUtil.putTrackTableInfo(JMSQLOperation.Select, masterFormTableBean.getTableName(), slaveFormTableBean.getTableName());
		}else{
			DataTraceUtil.putTrackTableInfo(JMSQLOperation.Select, masterFormTableBean.getTableName());
		}
		sb.append(Strings.isBlank(whereStr) ? "" : " where "+ whereStr);
		sb.append(" order by "+mainShortName+".start_date, "+mainShortName+".id");
		
		JDBCAgent jdbc = new JDBCAgent();
		try {
			LOGGER.info("回写sql : " + sb.toString());
			jdbc.execute(sb.toString(), param);
			
			return jdbc.resultSetToList();
		} catch (SQLException e) {
			LOGGER.error(e.getMessage(), e);
			throw new BusinessException(e,"回写查询目标数据");//TODO i18n
		}finally {
			jdbc.close();
		}
	}
}
