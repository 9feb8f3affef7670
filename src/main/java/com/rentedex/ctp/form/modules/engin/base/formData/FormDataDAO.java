/*
 * Declares the data-access contract for form record data. It works with FormBean and FormTableBean
 * definitions, FormDataMasterBean and FormDataSubBean rows, and raw Map rows. Its methods insert
 * and update rows, delete by id, select master rows by id, field values or HQL condition with
 * optional FlipInfo paging, and select sub rows for given master beans. It also runs raw SQL reads
 * and counts, and writes table structure from a form definition. Most methods declare both
 * BusinessException and SQLException, so callers such as the cache loader catch both; a few
 * declare only BusinessException, and updateDataBatch declares neither.
 */
package com.rentedex.ctp.form.modules.engin.base.formData;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.util.FlipInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface FormDataDAO {
    /**
     * Returns an int. A void overload further down takes a list of master beans instead.
     */
    public int insertOrUpdateMasterData(FormDataMasterBean masterData) throws BusinessException, SQLException;
    /**
     * The three overloads take a single FormDataBean, a list of any FormDataBean subtype, or that
     * list plus a create flag. The flag-less forms leave that choice to the implementation.
     */
    public int insertData(FormDataBean data) throws BusinessException, SQLException;
    public int insertData(List<? extends FormDataBean> datas) throws BusinessException, SQLException;
    public int insertData(List<? extends FormDataBean> datas, boolean create) throws BusinessException, SQLException;

    
    /**
     * 分组提交，直接向主表中插入数据
     * @param tableName
     * @param objectDatas
     * @param create 是否在主表中创建新行
     * @return
     */
    public int insertData(String tableName, List<Map<String, Object>> objectDatas, boolean create)
            throws BusinessException, SQLException;

    /**
     * Takes the whole FormBean with the id. The two delete overloads below take only a table name
     * and a where column, so their callers must name the column matched against the id or ids.
     */
    public boolean deleteForm(java.lang.Long id, FormBean formBean) throws BusinessException, SQLException;

    public int delete(java.lang.Long id, String mainTableName, String whereColumn) throws BusinessException,
            SQLException;

    /**
     * Array form of the single-id delete; both return an int.
     */
    public int delete(java.lang.Long[] ids, String mainTableName, String whereColumn) throws BusinessException,
            SQLException;

    /**
     * Declares only BusinessException, so callers need not handle SQLException here.
     */
    public int insertUnFlowSlaveTableData(FormTableBean sonTableBean, List<Map<String, Object>> listDatas)
            throws BusinessException;
    /**
     * 根据条件得到主表数据
     * 
     * @param formBean
     *            表单
     * @param params
     *            条件具体内容
     * @return
     * @throws BusinessException
     * @throws SQLException
     */
    public FormDataMasterBean selectDataByMasterFields(FormBean formBean, Map<String, Object> params)
            throws BusinessException, SQLException;

    /**
     * 根据条件得到子表数据
     * 
     * @param sonTableBean
     *            要搜索的表格
     * @param masterDataBean
     *            相关联的主表表格
     * @param group
     *            分组字段
     * @param params
     *            条件具体内容
     * @return
     * @throws BusinessException
     * @throws SQLException
     */
    public FormDataSubBean selectDataBySlaveFields(FormTableBean sonTableBean, FormDataMasterBean masterDataBean,
            String group, Map<String, Object> params) throws BusinessException, SQLException;

    /**
     * The cache loader calls this with a FormBean from FormCacheManager and null
     * restrictionFields. It passes a null result straight on to its own callers.
     */
    public FormDataMasterBean selectDataByMasterId(java.lang.Long id, FormBean formBean, String[] restrictionFields)
            throws BusinessException, SQLException;




    /**
     * Single-id variant that needs only the master table definition rather than the whole form.
     * The array overloads below return lists instead.
     */
    public FormDataMasterBean selectMasterDataById(java.lang.Long id, FormTableBean masterTableBean,
            String[] restrictionFields) throws BusinessException, SQLException;

    /**
     * 根据主键批量查询
     * 
     * @param ids
     * @param masterTableBean
     * @return
     * @throws BusinessException
     * @throws SQLException
     */
    public List<FormDataMasterBean> selectMasterDataById(java.lang.Long[] ids, FormTableBean masterTableBean,
            String[] restrictionFields) throws BusinessException, SQLException;

    /**
     * 根据主键批量查询
     * 
     * @param ids
     * @param formBean
     * @return
     * @throws BusinessException
     * @throws SQLException
     */
    public List<FormDataMasterBean> selectMasterDataById(java.lang.Long[] ids, FormBean formBean,
            String[] restrictionFields) throws BusinessException, SQLException;


    /**
     * 根据表格结构将符合条件的数据取出来
     * 
     * @param masterTableBean
     *            主表表格
     * @param condition
     *            Hql条件 如 field1 = ?
     * @param orderField
     *            为Hql补充order by field 如 order by field
     * @param params
     *            Hql查询参数位置参数，参数内容
     * @return
     * @throws BusinessException
     * @throws SQLException
     */
    public List<FormDataMasterBean> selectMasterDataList(FlipInfo fi, FormTableBean masterTableBean,
            String[] restrictionFields, String condition, String orderField, List params)
            throws BusinessException, SQLException;

    /**
     * 根据表格结构将符合条件的数据取出来
     * 
     * @param masterTableBean
     *            主表表格
     * @param finderColumnsData
     *            条件具体内容
     * @return
     * @throws BusinessException
     */
    public List<FormDataMasterBean> selectMasterDataList(FlipInfo fi, FormTableBean masterTableBean,
            String[] restrictionFields, Map<String, Object> finderColumnsData) throws BusinessException;

    /**
     * 根据表格结构将符合条件的数据取出来
     * 
     * @param masterTableBean
     *            主表表格
     * @param condition
     *            Hql条件 如 field1 = ?
     * @param params
     *            Hql查询参数位置参数，参数内容
     * @return
     * @throws BusinessException
     * @throws SQLException
     */
    public List<FormDataMasterBean> selectMasterDataList(FlipInfo fi, FormTableBean masterTableBean,
            String condition, List params) throws BusinessException, SQLException;


    /**
     * Takes one master bean and one sub table definition, and returns that table's rows as
     * FormDataSubBean objects.
     */
    public List<FormDataSubBean> selectSubDataByMasterId(FormDataMasterBean masterDataBean, FormTableBean sonTableBean)
            throws BusinessException, SQLException;

    /**
     * 批量数据查询，根据一组主表相关信息后以map形式输出结构体，按key分类
     */
    public List<FormDataSubBean> selectSubDataByMasterId(Map<String, FormDataMasterBean> centerData,
            FormTableBean sonTableBean) throws BusinessException, SQLException;

    /**
     * Returns raw column maps rather than beans, and declares only BusinessException.
     */
    public List<Map<String, Object>> selectDataById(java.lang.Long[] ids, FormTableBean masterTableBean,
            String[] restrictionFields) throws BusinessException;

    /**
     * Sets one column to a single value; the overload below takes a column-to-value map instead.
     * Both identify the row by id, take a groupColumnsData string and return a boolean.
     */
    public boolean updateData(java.lang.Long id, String groupColumnsData, String columnValue, Object fieldValue)
            throws BusinessException, SQLException;

    public boolean updateData(java.lang.Long id, String groupColumnsData, Map<String, Object> fieldValue)
            throws BusinessException, SQLException;

    /**
     * 分组把数据批量同步到数据库中
     * @param tName
     * @param objectDatas
     * @return
     */
    public int updateDataBatch(String tName,List<Map<String, Object>> objectDatas);

    /**
     * Each of the four ...4Db methods takes only the FormBean. The table and index methods return
     * nothing, while the add-field and modify-field methods return an int.
     */
    public void saveTable4Db(FormBean formBean) throws BusinessException;

    public int saveAddFields4Db(FormBean formBean) throws BusinessException;

    public int saveModifyFields4Db(FormBean formBean) throws BusinessException;

    public void saveTableIndex4Db(FormBean formBean) throws BusinessException;

    

    /**
     * The three count overloads take raw SQL, a master table plus a long affairId, or a count SQL
     * plus a fields string. The second declares only BusinessException.
     */
    public int selectRecordCount(String sql) throws BusinessException, SQLException;
    public int selectRecordCount(FormTableBean masterTable, long affairId) throws BusinessException;
    public int selectRecordCount(String countSql, String fields) throws BusinessException, SQLException;


    /**
     * Returns a boolean for a given table name and field name.
     */
    public boolean checkFieldHasData(String tableName, String fieldName) throws BusinessException, SQLException;

    /**
     * Takes and returns a FlipInfo, the same paging type used by the selectMasterDataList and
     * selectDataBySql overloads.
     */
    public FlipInfo selectFormData4Query(FormBean formBean, FlipInfo fi, String[] restrictionFields,
            String groupColumnsData, Map<String, String> sortMap, List fieldValue) throws BusinessException;

    /**
     * Combines a master and a sub table definition with a field array, a where clause and
     * positional params, and returns raw maps.
     */
    public List<Map> selectFormDataByTableBean(FormTableBean masterTb, FormTableBean subTb, String[] fields,
            String whereClaus, List params) throws BusinessException;

    /**
     * 更改锁的状态，1是加锁，0是解锁
     */
    public boolean updateLockState(String tableName, String id, int lock) throws BusinessException, SQLException;

    
    /**
     * Pairs with updateLockState above; both take a table name and an id as a String.
     */
    public boolean findLock(String tableName, String formId) throws BusinessException, SQLException;
    
    public boolean isExist(String tableName, String fieldName) throws BusinessException, SQLException;


    /**
     * Takes a list of field descriptors, a value and a SQL string, and returns a boolean.
     */
    public boolean ckeckDataExist(List<SimpleObjectBean> fields, String value, String sql) throws BusinessException, SQLException;


    /**
     * 获取Map形式数据，sql查询语句中where中字段为 fieldName = :fieldName
     */
    public List<Map> getValueByMap(String[] fields, Map<String, Object> params, String tableName, String sql)
            throws BusinessException, SQLException;

   
    /**
     * The three selectDataBySql overloads take plain SQL, SQL with positional values, or that pair
     * plus a FlipInfo for paging. The first two return raw maps and declare only
     * BusinessException.
     */
    public List<Map> selectDataBySql(String sql) throws BusinessException;

    public List<Map> selectDataBySql(String sql, List<Object> values) throws BusinessException;


    /**
     * 根据sql实现翻页查询
     * 
     * @param sql
     * @param values
     * @param fi
     * @return List<Map>的数据
     * @throws BusinessException
     */
    public FlipInfo selectDataBySql(String sql, List<Object> values, FlipInfo fi) throws BusinessException;
    
    /**
     * Unlike selectDataBySql, this also declares SQLException and returns an int.
     */
    public int selectDataCount(String sql) throws BusinessException, SQLException;

    /**
     * 手机显示项，查询数据
     * @param formBean
     * @param groupColumnsData
     * @param fields
     * @param finderMap
     * @return
     * @throws BusinessException
     */
    public List<Map> selectDataForPhoneIndicator(FormBean formBean, String groupColumnsData, String fields, List finderMap,
		 String keyField,String keyFieldValue) throws BusinessException;

    /**根据触发的相同触发信息储存多个Master表单数据*/
    public void insertOrUpdateMasterData(List<FormDataMasterBean> masterDatas) throws BusinessException, SQLException;

    /**
     * Takes a list of master beans, the same shape as the list form of insertOrUpdateMasterData.
     */
    public void deleteMasterData(List<FormDataMasterBean> datas) throws BusinessException, SQLException;

    /**
     * Returns a raw Map given only a table name.
     */
    public Map selectDataBySummaryIdOrAffairId(String tableName) throws BusinessException, SQLException;

    /**
     * Paged overload that takes the whole FormBean rather than a master table definition.
     */
    public List<FormDataMasterBean> selectMasterDataList(FormBean formBean,FlipInfo flipInfo)
            throws BusinessException, SQLException;

    /**
     * Takes a primitive long master id and returns a list of Long values.
     */
    public List<Long> selectFormDefByTriggerInfo(long formMasterID) throws BusinessException, SQLException;

    /**
     * formId is a String here, unlike the Long ids used by most other methods.
     */
    public void deleteUnOfficalData(String formId) throws BusinessException, SQLException;

    /**
     * Takes a list of master beans, like deleteMasterData.
     */
    public void updateDataState2Unlock(List<FormDataMasterBean> masterData)throws BusinessException, SQLException;
    
    /**
     * Takes master and sub table definitions like selectFormDataByTableBean, but fields is a
     * single String and a finder list takes the place of the where clause. Declares only
     * BusinessException.
     */
    public List<Map> selectTargetDataId(FormTableBean tableBean, FormTableBean subTableBean,  String fields,
		 List finderMap) throws BusinessException;

}
