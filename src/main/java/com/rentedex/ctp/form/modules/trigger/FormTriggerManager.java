package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerConditionBean;
import com.rentedex.ctp.form.po.FormTriggerEvent;
import com.rentedex.ctp.form.po.FormTriggerRecord;
import com.rentedex.ctp.form.vo.FormTriggerQuartzDataVo;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Entry points for firing form triggers and for keeping their records: fill-back records, trigger
 * events and the fill-back repair list. The constants below are keys of the extra-parameter map
 * that travels with a trigger run.
 */
public interface FormTriggerManager {
	/**
	 * Keys are matched by their string value, which is case-sensitive. Two constants must never
	 * share a value, and callers should use the constants rather than retyped literals.
	 */
	public static final String TRIGGER_PARAM_CONTENT = "CONTENTALL";//触发器附加参数
	public static final String TRIGGER_PARAM_MASTER = "MASTER";//触发器附加参数
	public static final String TRIGGER_PARAM_MASTER_ID = "MASTERID";//触发器附加参数
	public static final String TRIGGER_PARAM_MODULE_TYPE = "MODULETYPE";//触发器附加参数
	public static final String TRIGGER_PARAM_MODULE_ID = "MODULEID";//触发器附加参数
	public static final String TRIGGER_PARAM_FORM_ID = "FORMID";//触发器附加参数
	public static final String TRIGGER_PARAM_FORM_BEAN = "FORMBEAN";//触发器附加参数
	/**
	 * The key string does not match the constant name, so a retyped key would miss the entry.
	 * Reach it only through this constant.
	 */
	public static final String TRIGGER_PARAM_RIGTHSTR = "TRIGGER_PARAM_RIGJTSTR";//触发器附加参数（触发器的触发用户权限）
	public static final String TRIGGER_PARAM_MODIFIED_FIELDS = "TRIGGER_PARAM_MODIFIED_FIELDS";//触发器附加参数（表单字段修改的记录，用于触发器的修改条件判断）
	public static final String TRIGGER_PARAM_SOURCE_TRIGGER_ID = "TRIGGER_PARAM_SOURCE_TRIGGER_ID";//触发器附加参数（1.回写数据修复，2.触发器回写，3.触发器事件执行触发器）
	public static final String TRIGGER_PARAM_SOURCE_ACTION_ID = "TRIGGER_PARAM_SOURCE_ACTION_ID";//触发器附加参数（1.回写数据修复的actionId，2.触发器回写的selectId）
	/**
	 * From here the values mix prefixed and bare forms. The value is what gets stored, so changing
	 * one changes every map keyed by it.
	 */
	public static final String TRIGGER_PARAM_TRIGGER_ID = "TRIGGERID";
	public static final String TRIGGER_PARAM_TRIGGER_JOB_NAME = "TRIGGER_PARAM_TRIGGER_JOB_NAME";
	public static final String TRIGGER_PARAM_USER_ID = "USERID";
	public static final String TRIGGER_PARAM_ISTIMEJOB = "ISTIMEJOB";
	/**
	 * The mixed and lower-case values here (DateSubDataIds, dateSubTableName, conditionState) are
	 * significant, because a key that differs only in case is a different key.
	 */
	public static final String TRIGGER_PARAM_Date_SubDataIds = "DateSubDataIds";
	public static final String TRIGGER_PARAM_DATE_SUBTABLENAME = "dateSubTableName";
	public static final String TRIGGER_PARAM_conditionState = "conditionState";
	public static final String TRIGGER_PARAM_TRIGGER_SOURCE_TYPE = "SOURCE_TYPE";
	public static final String TRIGGER_PARAM_TRIGGER_CONTENT_DESC = "TRIGGER_PARAM_TRIGGER_CONTENT_DESC";
	public static final String TRIGGER_PARAM_TITLE = "TRIGGER_PARAM_TITLE";
	public static final String TRIGGER_PARAM_IS_AUTO = "TRIGGER_PARAM_IS_AUTO";
	public static final String TRIGGER_PARAM_DATE_DATAIDS = "DateDataIds";
	//是否为新逻辑（分别校验调用do校验、锁定、解锁、更新数据和did触发）
	public static final String TRIGGER_PARAM_IS_NEW_LOGIC = "TRIGGER_PARAM_IS_NEW_LOGIC";
	public static final String TRIGGER_PARAM_DATE_MODULEIDS = "DateModuleIds";

    /**
     * 获取表单的触发器列表
     * @param formBean
     * @param dataId
     * @return List<FormTriggerBean>
     * @throws BusinessException
     */
    public List<FormTriggerBean> getFormTriggerBeanList(FormBean formBean,Long dataId) throws BusinessException;

    /**
     * 获取表单的回写触发器列表
     * @param formBean
     * @param dataId
     * @return List<FormTriggerBean>
     * @throws BusinessException
     */
    public List<FormTriggerBean> getFillBackRecordListMap(FormBean formBean,Long dataId) throws BusinessException;

	/**
	 * 触发的入口方法
	 * 
	 * @param sourceType
	 * @param moduleId
	 * @param formId
	 * @return List<FormTriggerBean> 
	 * @throws BusinessException
	 * @throws SQLException 
	 */
    public List<FormTriggerBean> doTrigger(int sourceType,long moduleId,long formId) throws BusinessException, SQLException;
    
    /**
     * Overload that also carries isAuto; the three-argument form takes no such flag.
     */
    public List<FormTriggerBean> doTrigger(int sourceType,long moduleId,long formId,boolean isAuto) throws BusinessException, SQLException;
    
    /**
     * Overload carrying the form content string contentAll, named like the CONTENTALL key above.
     */
    public List<FormTriggerBean> doTrigger(int sourceType,long moduleId,long formId,String contentAll)throws BusinessException, SQLException;
    
    /**
     * Widest contentAll overload. modifiedFields is the list the TRIGGER_PARAM_MODIFIED_FIELDS
     * comment describes, which is used for the modify-condition check.
     */
    public List<FormTriggerBean> doTrigger(int sourceType,long moduleId,long formId,String contentAll,List<String> modifiedFields,boolean isAuto)throws BusinessException, SQLException;

    /**
     * masterDataId and subDataId are boxed and can be passed as null, unlike the primitive
     * moduleId and formId.
     */
    public List<FormTriggerBean> doTrigger(int sourceType,long moduleId,long formId,Long masterDataId,Long subDataId,List<String> modifiedFields)throws BusinessException, SQLException;
    
    /**
     * Scheduled-job variant. It returns nothing, so the triggers fired by a timed run are not
     * handed back to the caller.
     */
    public void doTrigger(FormTriggerQuartzDataVo vo)throws BusinessException, SQLException;
    
    /**
     * Fires from an affair with an explicit condition state and takes no form id.
     */
    public List<FormTriggerBean> doTrigger(CtpAffair affair,int sourceType,long moduleId,FormTriggerBean.TriggerConditionState conditionState)throws BusinessException, SQLException;
    
    /***
     * 提交事务后的触发入口（异步或者其他触发）
     * @param event
     * @throws BusinessException
     * @throws SQLException
     */
    public void doTriggerAfterCommit(FormTriggerFireEvent event) throws BusinessException, SQLException;

    /**
     * 触发器新的统一入口，可以获取最新构建条件或手动
     * @return
     * @throws BusinessException
     */
    public List<FormTriggerBean> doTrigger(FormBean masterFormBean, Long masterDataId, int sourceType, long triggerAffairId,
			Map<String,Object> param) throws BusinessException;
    
    /**
     * 触发后检测状态（userid,是否有事项待办，主单据是否锁定，主单据是否有并发修改提示）
     * @param sourceType
     * @param moduleId
     * @param formBean
     * @param userId
     * @param conditionState
     * @param content 校验提示
     * @return
     * @throws BusinessException
     * @throws SQLException
     */
    public String preCheckTrigger(int sourceType,long moduleId,FormBean formBean,long userId,FormTriggerBean.TriggerConditionState conditionState,String content)throws BusinessException, SQLException;
    
    /**
     * 添加触发动作到转发列表
     * @param param
     * @param masterDataBean
     * @param tigBean
     * @throws Exception
     */
    public void addTriggerQuartzJod(Map <String,String> param,FormDataMasterBean masterDataBean,FormTriggerConditionBean tigBean)throws Exception;
    
    /**
     * 当触发器被修改时，更新相关的触发器定时任务
     * @param oldFormBean
     * @param newFormBean
     */
    public void updateTriggerData(FormBean oldFormBean,FormBean newFormBean);
    
    /**
     * 当触发器被删除时，清空相关的定时任务
     * @param oldFormBean
     */
    public void deleteTimeJob(FormBean oldFormBean);
    
    /**
     * 回退表单的回写信息
     * @param triggerId
     * @param reason
     * @throws BusinessException
     * @throws SQLException
     */
    public void rollBack4FillBackTrigger(long triggerId,String reason)throws BusinessException, SQLException;
    
    /**
     * 
     * 需要触发的回写数据回退
     * @throws BusinessException
     * @throws SQLException
     */
    public void rollBack4FillBackTrigger(long formId,List<Long> triggerIds,FormBean formBean,Map<Long,FormDataMasterBean> masterBeanMap)
    		throws BusinessException, SQLException;
    
    /**
     * 触发器回写数据补偿
     * @param rightId
     * @param reason
     * @param isAuto
     * @throws BusinessException
     * @throws SQLException
     */
    public String doFillBackDataFix(String rightId,String reason,boolean isAuto)throws BusinessException, SQLException;
    
    /**
     * 表单回写数据修复列表
     * 
     * 数据修复列表查询界面
     * 
     * @param flipInfo
     * @param param 查询条件(1开始回写时间,2结束回写时间,3状态 回写状态:success,fail 成功失败)
     * @return
     * @throws BusinessException
     */
    @AjaxAccess
    public FlipInfo fixDataList(FlipInfo flipInfo,Map<String, Object> param)throws BusinessException;
    
    /**
     * 添加待修复的项到修复列表（主表 or 子表)
     * 
     * 修复界面确认添加
     * 
     * @param fillBackDataId
     * @param reason
     * @throws BusinessException
     * @throws SQLException
     */
    @AjaxAccess
    public boolean addFixData2List(Long fillBackDataId,String reason)throws BusinessException, SQLException;
    
    /**
     * 根据条件获取单据事件回写记录
     * <p>FlipInfo flipInfo,Map<String,Object> params</p>
     * 
     * @return FlipInfo
     * @throws BusinessException
     * @throws SQLException
     */
    @AjaxAccess
    public FlipInfo getFormTriggerEventList(FlipInfo flipInfo,Map<String,Object> params) throws BusinessException, SQLException;
    
    /**
     * 根据触发器记录和表单信息构建触发器BEAN信息
     * @param formBean
     * @param record
     * @return
     * @throws BusinessException
     */
    public FormTriggerBean getTriggerBeanFromTriggerRecord(FormBean formBean,FormTriggerRecord record)throws BusinessException;
    
    /**
     * 根据条件获取触发触发记录
     * @param moduleId
     * @param formId
     * @param dataId
     * @param triggerId
     * @return List<FormTriggerRecord>
     * @throws BusinessException
     */
    public List<FormTriggerRecord> getRecords(Long moduleId,Long formId,Long dataId,Long triggerId)throws BusinessException;
    
    /**
     * 根据条件获取触发记录
     * @param desAffair 待办
     * @param formId 表单ID
     * @param state 接受状态
     * @return List<FormTriggerRecord>
     */
    public List<FormTriggerRecord> getRecords(Long desAffair,Long formId,String state)throws BusinessException;
    
    /**
     * 根据处理状态获取事件记录
     * <p>根据indexOrder排序</p>
     * 
     * @param eventState 1，0 表示处理完成，未处理，异常
     * @return List<FormTriggerEvent>
     * @throws BusinessException
     */
    public List<FormTriggerEvent> getRecords(int eventState)throws BusinessException;
    
    /**
     * 分页根据处理状态获取事件记录（已处理）
     * <p>根据indexOrder排序</p>
     * @param flipInfo
     * @param eventState 1，0 表示处理完成，未处理，异常
     * @return List<FormTriggerEvent>
     * @throws BusinessException
     */
    public List<FormTriggerEvent> getRecords(FlipInfo flipInfo,int eventState)throws BusinessException;
    
    /**
     * 判断指定的表单是否有触发记录
     * @param formId
     * @return
     * @throws BusinessException
     */
    public boolean hasRecords(Long formId)throws BusinessException;
    
    /**
     * 判断指定触发器是否触发过
     * @param dataId
     * @param desAffairId
     * @return boolean  true 触发过，false 未触发过
     * @throws BusinessException
     */
    public boolean hasTriggered(Long dataId,Long desAffairId)throws BusinessException ;
    
    /**
     * 保存或更新指定记录
     * @param record
     * @throws BusinessException
     */
    public void doSaveOrUpdate(FormTriggerRecord record)throws BusinessException ;
    
    
    /**
     * 批量保存记录
     * @param list
     * @throws BusinessException
     */
    public void doSaveOrUpdate(List<FormTriggerRecord> list)throws BusinessException ;
    
    /**
     * 直接保存全部
     * @param list
     * @throws BusinessException
     */
    public void doSaveAll(List<FormTriggerRecord> list)throws BusinessException ;
    
    /**
     * 删除指定触发记录
     * @param moduleId
     * @param dataId
     * @param triggerId
     * @param tos 0,无差异性无效 1，回写记录
     * @throws BusinessException
     */
    public void deleteTriggerRecord(Long moduleId,Long dataId,Long triggerId, int tos) throws BusinessException;
    
    /**
     * 根据表单ID和数据ID，获取所有的回写确认记录
     * @param formId
     * @param dataId
     * @param tag 回写单据:1，回写主表:2，回写子表：3
     * @return List<FormTriggerRecord>
     * @throws BusinessException
     */
    public List<FormTriggerRecord> getRecords4Task(Long formId,Long dataId,String tag) throws BusinessException ;
    
    /**
     * 保存触发事件
     * @param event
     * @throws BusinessException
     */
    public void saveOrUpdate(FormTriggerEvent event) throws BusinessException ;
    
    public void save(FormTriggerEvent event) throws BusinessException ;
    
    /**
     * 更新事件状态，同时更改事件处理时间
     * @param eventId
     * @param state
     * @throws BusinessException
     */
    public void updateState(Long eventId,int state) throws BusinessException ;
    
    /**
     * 把DataState 为锁定的数据状态修改为正常状态
     * @param dataList  
     **/
	public void updateDataState2Unlock(List<FormDataMasterBean> dataList) throws BusinessException,
			SQLException;
	
	/**
	 * 批量更新单个数据的触发
	 * @param masterFormBean
	 * @param sourceType
	 * @param masterBean
	 * @param contentAll
	 * @param fieldNames
	 */
	public void doTrigger4BatchUpdate(FormBean masterFormBean, int sourceType,
			FormDataMasterBean masterBean, String contentAll, List<String> fieldNames);

}
