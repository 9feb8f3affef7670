/*
 * Lazily builds one shared instance. On first access it looks up the form-definition DAO and form
 * cache beans, optionally rewrites the customer name held in form source_type values according to
 * plugin settings, then seeds BizChicken's used count from forms of counted types and disables the
 * form ids it returns in the cache. Capacity checks go through validateBiz: when the total count
 * is -1 everything passes, add operations are checked with BizChicken.isAllowAdd and recorded only
 * on a real (non-pre) check, and minus and upgrade operations are always recorded.
 */
package com.rentedex.ctp.form.biz.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.biz.vo.BizValidateResultVO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMSQLOperation;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMTrackUtils;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

import www.seeyon.com.biz.BizChicken;
import www.seeyon.com.biz.BizEgg;
import www.seeyon.com.biz.enums.BizOperationEnum;
import www.seeyon.com.biz.enums.FormSourceTypeEnum;

public class BizValidateManager {

	/**
	 * Set in init before any query runs; every DAO-backed method here depends on it.
	 */
	private FormDefinitionDAO definitionDAO;
	private FormCacheManager cacheManager;
	
	/**
	 * Assigned inside the synchronized getInstance, so concurrent first callers wait and
	 * construction plus init runs at most once.
	 */
	private static BizValidateManager manager;
	private BizValidateManager(){}
	public static synchronized BizValidateManager getInstance() throws BusinessException {
		if (manager == null) {
			manager = new BizValidateManager();
			manager.init();
		}
		return manager;
	}
	
	/**
	 * Order matters: both later steps read definitionDAO and initUsedCount also needs
	 * cacheManager, so the beans are fetched first.
	 */
	private void init() throws BusinessException{
		setDefinitionDAO((FormDefinitionDAO) AppContext.getBean("formDefinitionDAO"));
		this.cacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
		updateFormCustomerName();
		initUsedCount();
	}
	

	/**
	 * Any failure in BizChicken.initUsedCount is wrapped in a BusinessException that propagates
	 * out of getInstance; on success the returned ids are handed to the cache as disabled forms.
	 */
	private void initUsedCount() throws BusinessException {
		List<Map<String, Object>> formDefinitionList = getNeedCheckRightFormList();
		List<Long> ids ;
		try {
			ids = BizChicken.initUsedCount(formDefinitionList);
		} catch (Exception e) {
			throw new BusinessException("初始化产能信息异常！", e);
		}
		cacheManager.transDisableForms(ids);
	}
	
	private List<Map<String, Object>> getNeedCheckRightFormList() throws BusinessException{
		Map<String,Object> map = new HashMap<String, Object>();
		// Joins the keys of counted form types with commas; for keys 1 and 3 the loop yields
		// "1,3," and the trailing comma is cut to give "1,3".
		String types = "";
		for(Enums.FormType type : Enums.FormType.values()) {
			if(type.isCheckNum()) {
				types += type.getKey() + ",";
			}
		}
		// With no counted types the DAO is not queried and BizChicken receives an empty list.
		if(Strings.isBlank(types)) {
			return new ArrayList<Map<String,Object>>();
		}
		types = types.substring(0, types.length() - 1);
		map.put("formtype", types);
		// Draft, inactive, partially activated and published forms all count toward usage.
		List<Integer> states = new ArrayList<Integer>();
		states.add(Enums.FormStateEnum.draft.getKey());
		states.add(Enums.FormStateEnum.inactive.getKey());
		states.add(Enums.FormStateEnum.partialactivation.getKey());
		states.add(Enums.FormStateEnum.published.getKey());
		map.put("stateList", states);
		return definitionDAO.selectByFlipInfo(null, map);
	}
	
	

	/**
	 * A total of -1 from BizChicken means the count is uncontrolled, which makes validateBiz pass
	 * every operation.
	 */
	public boolean needControlCount(){ return getTotalCount() != -1 ; }
	
	
	/**
	 * 
	 * 返回当前是否为开发环境
	 * @return true：开发环境
	 */
	public boolean checkCount4Dev() {
		return SystemEnvironment.isDev();
	}

	/**
	 * 校验表单产能
	 * @param operation
	 * @return
	 */
	public synchronized BizValidateResultVO preValidateBiz(BizOperationEnum operation){
		return preValidateBiz(operation, 1);
	}
	

	/**
	 * 校验表单产能
	 * @param operation
	 * @param addNum 
	 * @return
	 */
	public synchronized BizValidateResultVO preValidateBiz(BizOperationEnum operation,int addNum){
		return validateBiz(operation, addNum, false);
	}
	
	/**
	 * 真实校验表单产能
	 * @param operation
	 * @return
	 */
	public synchronized BizValidateResultVO validateBiz(BizOperationEnum operation){
		return validateBiz(operation, 1);
	}
	

	/**
	 * 真实校验表单产能
	 * @param operation
	 * @param addNum 
	 * @return
	 */
	public synchronized BizValidateResultVO validateBiz(BizOperationEnum operation,int addNum){
		return validateBiz(operation, addNum, true);
	}
	
	
	/**
	 * 校验表单产能
	 * @param operation
	 * @param addNum
	 * @param isNotPre 是否是实际校验 false：预校验 true：真实校验
	 * @return
	 */
	public synchronized BizValidateResultVO validateBiz(BizOperationEnum operation,int addNum,boolean isNotPre){
		BizValidateResultVO resultVO = new BizValidateResultVO();
		// 如果无法获取本地信息那么就不进行产能控制
		if(!needControlCount()){
			resultVO.setSuccess(true);
			return resultVO;
		}
		// The three flag checks below are independent, so an operation with several flags runs
		// each matching block in turn; with none set, success keeps the VO's initial value.
		logger.info("产能校验日志，校验前："
				+"操作类型：" + operation.getName()
				+" total:" + this.getTotalCount()
				+" used:" + BizChicken.getUsedNum()
				+" 校验数：" + addNum
				+" 是否预校验：" + isNotPre);
		// 如果是增加的校验，那么需要提示用户
		if(operation.isAddCount()){
			
			// The count is written only when the allowance holds and the check is real; a refusal
			// carries the operation's error code.
			if(BizChicken.isAllowAdd(addNum)){
				// 如果是真实的跟新，那么就设定使用数量
				if(isNotPre){
					modifyUsedCount(operation,addNum);
				}
				// 如果允许那么就返回true
				resultVO.setSuccess(true);
			}else{
				// 如果不允许那么就返回false，并且加上不允许的理由
				resultVO.setSuccess(false);
				resultVO.setCode(operation.getErrorCode());
			}
			 
		}
		
		// 如果是删除或者更新，那么就直接走
		if(operation.isMinusCount()){
			// isNotPre is not consulted here or in the upgrade block, so these counts change even
			// on pre-validation.
			modifyUsedCount(operation,addNum);
			resultVO.setSuccess(true);
		}
		
		// 如果允许形态上升，逻辑是必须允许删除，那么就不需要判断增加配额，直接修改总数
		if(operation.isModifyUpgradeCount()){
			modifyUsedCount(operation,addNum);
			resultVO.setSuccess(true);
		}
		logger.info("产能校验日志，校验后："
				+"操作类型：" + operation.getName()
				+" total:" + this.getTotalCount()
				+" used:" + BizChicken.getUsedNum()
				+" 是否预校验：" + isNotPre);
		return resultVO;
	}

	/**
	 * 修改已经使用的次数
	 * @param operation，操作类型
	 * @param addNum，修改操作的数量
	 */
	public synchronized void modifyUsedCount(BizOperationEnum operation,int addNum){
		// Makes one BizChicken update per unit, so addNum 3 makes three calls and zero or a
		// negative number makes none.
		for(int i = 1;i <= addNum;i++){
			BizChicken.modifyUsedCount(operation);
		}
	}
	
	public void setDefinitionDAO(FormDefinitionDAO definitionDAO) {
		this.definitionDAO = definitionDAO;
	}
	
	/**
	 * 生成加密字符串（内部使用）
	 * @param type
	 * @param formId
	 * @return
	 * @throws BusinessException
	 */
	public static String getEncodeString(FormSourceTypeEnum type,Long formId) throws BusinessException{
		// Any exception from BizChicken is rethrown wrapped in a BusinessException; being static,
		// this needs no instance or init.
		try {
			return BizChicken.getEncodeString(type, formId);
		} catch (Exception e) {
			throw new BusinessException(e);
		}
	}
	public static String getEncodeString(BizEgg egg,Long formId) throws BusinessException{
		try {
			return BizChicken.getEncodeString(egg, formId);
		} catch (Exception e) {
			throw new BusinessException(e);
		}
	}

	public int getTotalCount(){
		return BizChicken.getTotalNum();
	}

	public FormSourceTypeEnum getCreateSourceType(BizOperationEnum operation){
		// In a development environment every operation maps to create_form_self without asking
		// BizChicken.
		if(SystemEnvironment.isDev()){
			return FormSourceTypeEnum.create_form_self;
		}else{
			return BizChicken.getCreateSourceType(operation);
		}
	}

	public boolean isEffectNum(String sourceStr,Long formId) throws BusinessException {
		try {
			return BizChicken.isEffectNum(sourceStr,formId);
		} catch (Exception e) {
			throw new BusinessException(e);
		}
	}

	
	public static FormSourceTypeEnum getFormSourceType(String sourceType,Long id) throws BusinessException{
		try {
			return BizChicken.getFormSourceType(sourceType,id);
		} catch (Exception e) {
			throw new BusinessException(e);
		}
	}
	
	/**
	 * Counts matches without writing: "total" is the number of all definitions and "updateCount"
	 * the number whose source info matches customerName.
	 */
	public Map<String,Object> countUpdateFormCustomerName(String customerName) throws BusinessException{
		Map<String, Object> map = new HashMap<String, Object>();
		List<FormDefinition> definitions = definitionDAO.selectAll();
		map.put("total", definitions.size());
		int updateCount = 0;
		for (FormDefinition definition : definitions) {
			if(isSameCustomName(definition.getSourceType(), definition.getId(),customerName)){
				updateCount++;
			}
		}
		map.put("updateCount", updateCount);
		return map;
	}
	
	
	/**
	 * Instance field initializers run during construction, so the logger and key strings below are
	 * set by the time getInstance calls init.
	 */
	private final Log logger = CtpLogFactory.getLog(BizValidateManager.class);
	private String MODIFY_CUSTOMER_NAME_PLUGIN_ID="MDFCN";
	/**
	 * Built from MODIFY_CUSTOMER_NAME_PLUGIN_ID, so it must stay declared after that field; these
	 * keys name the old-name, new-name and expiry-date settings.
	 */
	private String MODIFY_CUSTOMER_NAME_PLUGIN_ID_PARAM_OLD_NAME=MODIFY_CUSTOMER_NAME_PLUGIN_ID+".MD1";
	private String MODIFY_CUSTOMER_NAME_PLUGIN_ID_PARAM_NEW_NAME=MODIFY_CUSTOMER_NAME_PLUGIN_ID+".MD2";
	// 修改客户名称的有效期限
	private String MODIFY_CUSTOMER_NAME_PLUGIN_ID_PARAM_DATE=MODIFY_CUSTOMER_NAME_PLUGIN_ID+".MD3";
	
	
	private void updateFormCustomerName() {
		// Runs only when the plugin is present; blank names skip the rewrite, a blank date lets it
		// run on every startup, and a date already passed skips it.
		if(AppContext.hasPlugin(MODIFY_CUSTOMER_NAME_PLUGIN_ID)){
			String oldName=AppContext.getPlugin(MODIFY_CUSTOMER_NAME_PLUGIN_ID_PARAM_OLD_NAME);
			String newName=AppContext.getPlugin(MODIFY_CUSTOMER_NAME_PLUGIN_ID_PARAM_NEW_NAME);
			String dateStr=AppContext.getPlugin(MODIFY_CUSTOMER_NAME_PLUGIN_ID_PARAM_DATE);
			
			// Failures, including an unparsable date or a database error, are logged rather than
			// thrown, so init still goes on to initUsedCount.
			try {
				if(Strings.isBlank(oldName)||Strings.isBlank(newName)){
					logger.warn("更新表单中客户名称时，新名称或者旧名称为空，不执行！oldName:"+oldName+", newName:"+newName);
					return;
				}
				
				if(Strings.isBlank(dateStr)){
						logger.warn("更新表单中客户名称时，有效期限为空，将在每次启动时都更新一次！");
				}else{
					Date date=DateUtil.parse(dateStr);
					if(DateUtil.currentDate().after(date)){
						logger.warn("更新表单中客户名称时，有效期限已过，不执行！有效期：" + dateStr);
						return;
					}
				}
				Map<String, Object> map=updateFormCustomerName(oldName, newName);
				logger.info("成功将客户名称由 "+oldName+" 修改为 "+newName+", 修改的表单数为："+map.get("updateCount"));
			} catch (Exception e) {
				logger.error("更新表单中客户名称时,发生异常，联系厂商商务！",e);
			}
			
		}
	} 
	
	
	/**
	 * Collects one (new source info, id) pair per matching definition, in the order the SQL's two
	 * placeholders expect, then writes them in groups split at size 800 by
	 * FormUtil.splitCollection.
	 */
	public Map<String,Object> updateFormCustomerName(String oldName,String newName) throws Exception{
		Map<String, Object> map = new HashMap<String, Object>();
		List<FormDefinition> definitions = definitionDAO.selectAll();
		int updateCount = 0;
		List<List<Object>> params = new ArrayList<List<Object>>();
		for (FormDefinition definition : definitions) {
			if(isSameCustomName(definition.getSourceType(), definition.getId(),oldName)){
				updateCount++;
				String sourceInfo = updateSourceInfo4CustomName(definition.getSourceType(), newName);
				List<Object> param = new ArrayList<Object>();
				param.add(sourceInfo);
				param.add(definition.getId());
				params.add(param);
			}
		}
		Collection<Collection<List<Object>>> collection = FormUtil.splitCollection(params, 800);
		for (Collection<List<Object>> c : collection) {
			exeUpdateBatch(c);
		}
		map.put("updateCount", updateCount);
		return map;
	}

	public void exeUpdateBatch(Collection<List<Object>> parameters) throws Exception{
		// Registers the update on form_definition with the JDBC monitor before the statement is
		// prepared.
		JMTrackUtils.putTrackTableInfo(JMSQLOperation.Update,new String[]{"form_definition"});
		JDBCAgent jdbcAgent = new JDBCAgent();
		try {
			String sql = "update form_definition set source_type = ? where id = ?";
			// The batch calls must run in prepare, add, execute order; the agent is closed in
			// finally whether or not execution throws.
			jdbcAgent.batch1Prepare(sql);
			for (List<Object> o : parameters) {
				jdbcAgent.batch2Add(o);
			}
			jdbcAgent.batch3Execute();
		} catch (Exception e) {
			throw e;
		}finally{
			jdbcAgent.close();
		}
	}
	
	/**
	 * Both the count path and the update path use this static delegate, so they match definitions
	 * the same way.
	 */
	public static boolean isSameCustomName(String sourceStr,Long formId,String customerName){
		return BizChicken.isSameCustomName(sourceStr, formId, customerName);
	}
	
	public static String updateSourceInfo4CustomName(String sourceStr,String customerName) throws Exception{
		return BizChicken.updateSourceInfo4CustomName(sourceStr, customerName);
	}
}
