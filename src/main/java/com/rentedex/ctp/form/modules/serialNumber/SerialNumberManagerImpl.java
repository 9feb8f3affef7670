/*
 * Manages form serial-number definitions and produces their next values. It lists definitions for
 * the design grid, checks names for duplicates, binds definitions to forms and unbinds them, and
 * deletes them, keeping the database and the FormCacheManager copy in step. Next values come from
 * one of two paths, picked by capFormManager.isUseProc(). One path is a stored procedure followed
 * by a cache resync. The other is an in-Java path that holds a LockManager lock while it applies
 * date-based resets, increments or wraps the number, writes the row over raw JDBC and updates the
 * cache. combSerialValue formats every value, and getSerialCalValue keeps per-field records in the
 * master data bean so a field keeps the value it was given.
 */
package com.rentedex.ctp.form.modules.serialNumber;

import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.lock.manager.LockManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormSerialNumberBean;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.modules.engin.base.serialNumber.SerialNumberDAO;
import com.rentedex.ctp.form.modules.engin.field.FormFieldDesignManager;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.po.FormSerialCalculateRecord;
import com.rentedex.ctp.form.po.FormSerialNumber;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.StoredProcedureCaller;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

public class SerialNumberManagerImpl implements SerialNumberManager {

	/**
	 * Zero padding in combSerialValue is cut from this ten-character string, so the padding can be
	 * at most ten characters wide.
	 */
	public final static String PRESTIRNG = "0000000000";
	
	private SerialNumberDAO serialnumberdao;
	private FormCacheManager formCacheManager;
	private FormFieldDesignManager formFieldDesignManager;
	private FormDataManager formDataManager;
	private LockManager lockManager;
	private CAPFormManager capFormManager;
	public void setCapFormManager(CAPFormManager capFormManager) {
		this.capFormManager = capFormManager;
	}

	private static final Log logger = CtpLogFactory.getLog(SerialNumberManagerImpl.class);
	
	public FormDataManager getFormDataManager() {
		return formDataManager;
	}

	public void setFormDataManager(FormDataManager formDataManager) {
		this.formDataManager = formDataManager;
	}

	@SuppressWarnings("unchecked")
	@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.FormAdmin ,OrgConstants.Role_NAME.BusinessDesigner})
	public FlipInfo designSerialShow(FlipInfo fi, Map<String, Object> params)
			throws BusinessException {
		// Each element of the returned list is cast to FormSerialNumber and copied into a plain
		// map row for the grid.
		List<Map<String, Object>> listMap = serialnumberdao.selectByFlipInfo(fi, params);
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		
		// cap4FormMap maps a serial id to its form id when the form is not in the form cache.
		// form2SerialNumberMap groups those row maps by form id so that all their form names can
		// be filled from one batch query after the loop.
		Map<Long,Long> cap4FormMap = new HashMap<Long, Long>(16);
		Map<Long,List<Map<String, Object>>> form2SerialNumberMap = new HashMap<Long, List<Map<String,Object>>>(16);
		for (int i = 0; i < listMap.size(); i++) {
			FormSerialNumber fb = (FormSerialNumber)listMap.get(i);
			Map<String, Object>hm=new HashMap<String, Object>();
			hm.put("id",fb.getId());
			hm.put("variableName",fb.getVariableName());
			hm.put("value",fb.getValue() );
			hm.put("state",Enums.SerialNumberState.getSerialNumberStateByKey(fb.getState()).getText());
			hm.put("stateValue",fb.getState());
			hm.put("minValue",fb.getMinValue());
			hm.put("prefix",fb.getPrefix());
			hm.put("digit",fb.getDigit());
			hm.put("suffix",fb.getSuffix());
			hm.put("createDate",fb.getCreateDate());
			
			
			// The org manager is looked up once per row. If the bean or the account is missing,
			// the row simply has no accountName key.
			OrgManager extendAccountOrgManager = (OrgManager)AppContext.getBean("orgManager");
			
			if (extendAccountOrgManager != null) {
				V3xOrgAccount orgAccount = extendAccountOrgManager.getAccountById(fb.getAccountId());
				if (orgAccount != null) {
					hm.put("accountName", orgAccount.getName());
				}
			}
			
			hm.put("accountId",fb.getAccountId());
			hm.put("currentMarkDate",fb.getCurrentMarkDate());
			hm.put("textTimeFront",fb.getTextTimeFront());
			hm.put("textTimeBehind",fb.getTextTimeBehind());
			hm.put("ruleReset",fb.getRuleReset());
			hm.put("timeDate",fb.getTimeDate());
			// The display value comes from the cached bean for this id, not from the row, and is
			// "" when the cache has no bean for it.
			hm.put("dispvalue",this.getJustDisPlayValue(formCacheManager.getSerialNumber(fb.getId())));
			
			String formName = "";
			if (fb.getFormId()!= null) {
				Long formId = fb.getFormId();
				FormBean formBean = formCacheManager.getForm(formId);
				if (formBean != null) {
					formName = formBean.getFormName();
				} else {
					cap4FormMap.put(fb.getId(), formId);
					List<Map<String,Object>> serialMaps = form2SerialNumberMap.get(formId);
					if (serialMaps == null) {
						serialMaps = new ArrayList<Map<String,Object>>();
						form2SerialNumberMap.put(formId, serialMaps);
					}
					// The same map object goes into both l and the group list, so the name written
					// later at 149 also shows in the returned data. Until then formName stays "".
					serialMaps.add(hm);
				}
			}
			hm.put("formName",formName);
			l.add(hm);
		}
		
		if (!cap4FormMap.isEmpty()) {
			List<Long> formIds = new ArrayList<Long>();
			// Several serials can share one form, so form ids are deduplicated before the batch
			// lookup.
			for (Map.Entry<Long, Long> entry : cap4FormMap.entrySet()) {
				if (!formIds.contains(entry.getValue())) {
					formIds.add(entry.getValue());
				}
			}
			
			List<Map<String, Object>> formInfo = serialnumberdao.findCAP4FormBeanInfo(formIds);
			if (formInfo != null) {
				for (Map<String,Object> map : formInfo) {
					// The id column is converted through toString to a Long so that it matches the
					// map keys. Serials whose form is not returned keep an empty formName.
					List<Map<String,Object>> serialMaps = form2SerialNumberMap.get(Long.valueOf(map.get("id").toString()));
					if (null != serialMaps) {
						for (Map<String,Object> temp : serialMaps) {
							temp.put("formName", map.get("name"));
						}
					}
				}
			}
		}
		
		fi.setData(l);
		return fi;
	}

	public void saveOrUpdate(FormSerialNumberBean fsnb) throws BusinessException {
		serialnumberdao.saveOrUpdate(fsnb.toFormSerialNumber());
	}

	public FormSerialNumber querySerialNumberById(Long id) throws BusinessException {
		return serialnumberdao.selectById(id);
	}

	public FormCacheManager getFormCacheManager() {
		return formCacheManager;
	}

	public void setFormCacheManager(FormCacheManager formmanager) {
		this.formCacheManager = formmanager;
	}

	public FormFieldDesignManager getFormFieldDesignManager() {
		return formFieldDesignManager;
	}

	public void setFormFieldDesignManager(
			FormFieldDesignManager formFieldDesignManager) {
		this.formFieldDesignManager = formFieldDesignManager;
	}

	@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.FormAdmin ,OrgConstants.Role_NAME.BusinessDesigner})
	public String checkSave(Long id, String variableName, String type) throws BusinessException {
		if(checkVariableName(id, variableName))return "-1";
		if("edit".equals(type)){
			if(null==id)return "-2";
			FormSerialNumberBean fsb = formCacheManager.getSerialNumber(id);
			if(null==fsb)return "-2";
		}
		return "1";
	}

	/**
	 * Scans the cached definitions and skips the one whose id equals id, so saving an edited
	 * definition under its own name is not counted as a duplicate. variableName must not be null
	 * because it is trimmed before the scan.
	 */
	public boolean checkVariableName(Long id, String variableName) throws BusinessException {
		List<FormSerialNumberBean> flowidlist = formCacheManager.getSerialNumberList();
		variableName = variableName.trim();
		if (flowidlist != null) {
			for (FormSerialNumberBean formFlowid : flowidlist) {
		    	if(null!=id && formFlowid.getId().longValue() == id.longValue()){
		    		//如果是自身的流水号，则跳过！！！
		    	}else{
					if (formFlowid.getVariableName().equals(variableName)&&formFlowid.getAccountId()==AppContext.currentAccountId()) {
						return true;
					}
		    	}
			}
		}
		return false;
	}

	/**
	 * The database row is removed first, then the cache entry.
	 */
	public void deleteSerialNumber(Long id) throws BusinessException {
		serialnumberdao.delete(id);
		formCacheManager.removeFormSerialNumberBean(id);
	}
	
	public void deleteSerialNumber(long[] ids) throws BusinessException {
		serialnumberdao.delete(ids);
		for (int i = 0; i < ids.length; i++) {
			formCacheManager.removeFormSerialNumberBean(ids[i]);
		}
	}

	public SerialNumberDAO getFormOwnerDAO() {
		return serialnumberdao;
	}
	public void setSerialNumberDAO(SerialNumberDAO serialnumberdao) {
		this.serialnumberdao = serialnumberdao;
	}

	/**
	 * Every serial bound to formId is unbound first, both in the database and in the cached state,
	 * and then only the listed ids are bound. A null or empty list therefore leaves the form with
	 * no serials. Cached beans are updated only for ids that are actually in the cache.
	 */
	public void bindingSerialNumber(List<Long> fsn_list,Long formId) throws BusinessException {
		//先解除所有之前绑定在该表单下的流水号
		serialnumberdao.updateUnBindSerialNumberByForm(formId);
		formCacheManager.updateSerialNumberSateByFormId(formId,Enums.SerialNumberState.NO.getKey());
		if(fsn_list!=null&&fsn_list.size()>0){
			serialnumberdao.updateByList(fsn_list, formId,Enums.SerialNumberState.YES.getKey());
		}
		if(fsn_list==null){
			return;
		}
		//更新缓存
		for(Long id :fsn_list){
			FormSerialNumberBean fsnb = formCacheManager.getSerialNumber(id);
			if(fsnb!=null){
				fsnb.setState(Enums.SerialNumberState.YES.getKey());
				fsnb.setFormId(formId);
				formCacheManager.addFormSerialNumberBean(id, fsnb);
			}
		}
	}
	
	/**
	 * In the database both formId and state are cleared. In the cached bean only the state is set
	 * to NO.
	 */
	public void unbindingSerialNumber(Long serialNumberId) throws BusinessException {
		FormSerialNumber fsn = serialnumberdao.selectById(serialNumberId);
		if(null!=fsn){
			fsn.setFormId(null);
			fsn.setState(Enums.SerialNumberState.NO.getKey());
			serialnumberdao.saveOrUpdate(fsn);
		}
		// 更新缓存
		FormSerialNumberBean fsnb = formCacheManager.getSerialNumber(serialNumberId);
		if (null != fsnb) {
			fsnb.setState(Enums.SerialNumberState.NO.getKey());
			formCacheManager.addFormSerialNumberBean(serialNumberId, fsnb);
		}
	}

	/**
	 * Reads straight from the DAO, passing a null name and the account id, and copies each entity
	 * into a new bean field by field. The cache is not consulted.
	 */
	public List<FormSerialNumberBean> queryAllSerialNumber(Long accountId) throws BusinessException {
		List<FormSerialNumberBean> formSerialNumbers = new ArrayList<FormSerialNumberBean>();
		List<FormSerialNumber> snList = serialnumberdao.findSerialNumberByNameAccount(null, accountId);
		for(FormSerialNumber tempNum: snList){
			FormSerialNumberBean tempBean = new FormSerialNumberBean();
			tempBean.setAccountId(tempNum.getAccountId());
			tempBean.setCreateTime(tempNum.getCreateDate());
			tempBean.setCurrentMarkDate(tempNum.getCurrentMarkDate());
			tempBean.setDigit(tempNum.getDigit());
			tempBean.setSerialNumberStep(tempNum.getNumberStep());
			tempBean.setFormId(tempNum.getFormId());
			tempBean.setId(tempNum.getId());
			tempBean.setMinValue(tempNum.getMinValue());
			tempBean.setPrefix(tempNum.getPrefix());
			tempBean.setRuleReset(tempNum.getRuleReset());
			tempBean.setState(tempNum.getState());
			tempBean.setSuffix(tempNum.getSuffix());
			tempBean.setTextTimeBehind(tempNum.getTextTimeBehind());
			tempBean.setTextTimeFront(tempNum.getTextTimeFront());
			tempBean.setTimeDate(tempNum.getTimeDate());
			tempBean.setValue(tempNum.getValue());
			tempBean.setVariableName(tempNum.getVariableName());
			tempBean.setFixLenShow(tempNum.getFixLenShow());
			formSerialNumbers.add(tempBean);
		}
		return formSerialNumbers;
	}
	
	/**
	 * Always advances the counter (readOnly is false) and formats the result. If the definition is
	 * not cached, it logs an error and returns "".
	 */
	public String getSerialNumberValue(long id)throws BusinessException{
		FormSerialNumberBean fsnb = formCacheManager.getSerialNumber(id);
		if(fsnb!=null){
			String currentValue = null;
			boolean isUseProc = capFormManager.isUseProc();
			if(isUseProc){
				currentValue = String.valueOf(getCurrenValue(id, false));
			}else{
				currentValue= String.valueOf(getCurrenValueByCache(id, false));
			}
			return combSerialValue(currentValue , fsnb);
		}
		logger.error("缓存中找不到流水号定义");
		return "";
	}
	
	/**
	 * Passes readOnly as false, so each call consumes a number.
	 */
	public String getSerialNumberValue(String name)throws BusinessException{
		return this.getSerialNumberValue(name,false);//非只读状态的流水号
	}
	
	/**
	 * @param name
	 * @param readOnly -是否需要生成流水号（为了处理公式赋值再取值的问题）
	 * @return
	 * @throws BusinessException
	 */
	public String getSerialNumberValue(String name,boolean readOnly)throws BusinessException{
		// Returns "" when no user is logged in, before any lookup. The name is resolved within the
		// current account.
		User currentUser = AppContext.getCurrentUser();
		if(currentUser==null)return "";
		FormSerialNumberBean fsnb = querySerialNumberByName(name);
		if(fsnb!=null){
			String currentValue = null;
			boolean isUseProc = capFormManager.isUseProc();
			if(isUseProc){
				currentValue = String.valueOf(getCurrenValue(fsnb.getId(), readOnly));
			}else{
				currentValue = String.valueOf(getCurrenValueByCache(fsnb.getId(), readOnly));
			}
			return combSerialValue(currentValue, fsnb);
		}
		return "";
	}
	
	/**
	 * @param flag
	 *            此处参数有3个，1－年份，2－年月，3－年月日
	 */
	private String getTimeDateValue(int flag) {
		String str = null;
		switch (flag) {
		case 1:
			str = Datetimes.formatNoTimeZone(new Date(), "yyyy");
			break;
		case 2:
			str = Datetimes.formatNoTimeZone(new Date(), "yyyyMM");
			break;
		case 3:
			str = Datetimes.formatNoTimeZone(new Date(), "yyyyMMdd");
			break;
		default:
			str = "";
			break;
		}
		return str;
	}

	private Map<Long,Object> FormSerialLock = new ConcurrentHashMap<Long,Object>();
	
	/**
	 * 根据流水号ID获取该流水号下一次的值
	 * @return
	 * @throws BusinessException 
	 */
	private Long getCurrenValueByCache(long id,boolean readOnly) throws BusinessException{
		// Polls every 100 ms until no type-1 lock exists on this id, then takes it for the current
		// user. An interrupt is only logged and polling goes on.
		Lock lock = lockManager.getLock(id, 1);
		while(lock!=null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				logger.error("流水号生成线程休眠异常……", e);
			}
			lock = lockManager.getLock(id,1);
		}
		lockManager.lock(AppContext.currentUserId(), id, 1);
    	Long value = 0L;
		try {
			FormSerialNumberBean serialBean = null;
			// The cached bean is used only when cluster notification is disabled and the id is
			// cached. Otherwise the row is read from the database and wrapped in a new bean.
			if(!NotificationManager.getInstance().isEnabled()&&formCacheManager.getSerialNumber(id)!=null){
				serialBean = formCacheManager.getSerialNumber(id);
			}else{
				FormSerialNumber formSerialNumber = serialnumberdao.selectById(id);
				if(formSerialNumber==null){
					// This exception is caught at 439 and only logged, so a missing row makes the
					// method return 0.
					throw new BusinessException("流水号已不存在！");
				}
				serialBean = new FormSerialNumberBean(formSerialNumber);
			}
			
			//判断流水号是否需要重新计数
			checkIsReset(serialBean);
			value = serialBean.getValue();
			//如果是只读不叠加流水号
			if(!readOnly){
				Long currentValue = null;
				int digit = serialBean.getDigit();
				//流水号已经达到上限
				if(value>=Math.pow(10,digit)-1){
					Long minValue = serialBean.getMinValue();
					if(minValue==null){
						currentValue=1L;
					} else {
						currentValue = minValue;
					}
				}else{
					currentValue = value+1;
				}
				serialBean.setValue(currentValue);
				
				/**
				 * 保存
				 */
				try{
					Connection conn = JDBCAgent.getRawConnection();
					PreparedStatement st = null;
					try {
						// Writes the new value and the mark date. SQL failures are logged, not
						// rethrown, so the cache is still updated at 437.
						st = conn.prepareStatement("update form_serial_number set VALUE=?,CURRENT_MARK_DATE=? where id=?");
						st.setLong(1, currentValue);
						// The mark date is non-null here because checkIsReset sets it to now when
						// it is null.
						st.setDate(2, new java.sql.Date(serialBean.getCurrentMarkDate().getTime()));
						st.setLong(3, id);
						st.execute();
					} catch (Exception e) {
						logger.error("流水号保存发生错误："+e.getMessage(),e);
					} finally {
						if (st != null) {
							st.close();
						}
						conn.close();
					}	
				}catch (Exception e1) {
					logger.error("流水号保存发生错误："+e1.getMessage(),e1);
				}
								
				formCacheManager.addFormSerialNumberBean(id, serialBean);
			}
		} catch (Exception e) {
			logger.error("流水号计算发生错误："+e.getMessage(), e);
        }finally{
        	// The unlock sits in finally so that a failed calculation does not leave other callers
        	// polling forever.
        	lockManager.unlock(id, 1);
        }
	
		return value;
	}
	
	/**
	 * 根据流水号ID获取该流水号下一次的值
	 * @return
	 * @throws BusinessException 
	 */
	private Long getCurrenValue(long id,boolean readOnly) throws BusinessException{
		Long value = 1L;
		try {
			FormSerialNumberBean serialBean = formCacheManager.getSerialNumber(id);
			if(null == serialBean){
				throw new BusinessException("流水号在缓存中找不到，流水号id："+id);
			}
			// The readOnly flag is passed as 1 or 0, and the call's result is cast to Long as the
			// returned value.
			value = (Long)StoredProcedureCaller.execute("{call proc_nextserialnumber(?,?,?)}", id,readOnly?1:0);
			//同步缓存中的内容
			
			FormSerialNumber formSerialNumber = serialnumberdao.selectById(id);
			if( formSerialNumber == null ){
				String eMsg = "流水号在数据库中查询不到,流水号id："+id;
				logger.error(eMsg);
				throw new BusinessException(eMsg);
			}
			boolean reset = false;
			//返回值为1，或者等于最小值时，记录流水号重置前后的信息
			if(1==value||((null != formSerialNumber.getMinValue() && value.equals(formSerialNumber.getMinValue())))){
				reset = true;
				logger.info("流水号发生重置,重置之前信息如下：");
				logger.info(JSONUtil.toJSONString(serialBean));
			}
			// The cache entry is replaced with a fresh bean built from the database row, so the
			// cache reflects what the procedure stored.
			serialBean = new FormSerialNumberBean(formSerialNumber);
			if(reset){
				logger.info("流水号发生重置,重置之后信息如下：");
				logger.info(JSONUtil.toJSONString(serialBean));
			}
			formCacheManager.addFormSerialNumberBean(id, serialBean);
		} catch (Exception e) {
			logger.error("流水号(" + id + ")生成发生错误："+e.getMessage(), e);
			throw new BusinessException(e);
		}
		return value;
	}
	
	/**
	 * 判断流水号是否需要重置
	 * @param serialBean
	 * @throws BusinessException 
	 */
	private void checkIsReset(FormSerialNumberBean serialBean) throws BusinessException{
		if(serialBean != null){
			Calendar current = Calendar.getInstance() ;
			int currentYear = current.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so 1 is added on both sides to keep the comparison
			// consistent.
			int currentMonth = current.get(Calendar.MONTH)+1;
			int currentDay = current.get(Calendar.DAY_OF_MONTH);
			// A missing mark date becomes now, so the first check after that never resets.
			if(serialBean.getCurrentMarkDate() == null)
					serialBean.setCurrentMarkDate(new Date());
			Date markDate = serialBean.getCurrentMarkDate();
			Calendar mark = Calendar.getInstance() ;
			mark.setTime(markDate);
			int markYear = mark.get(Calendar.YEAR);
			int markMonth = mark.get(Calendar.MONTH)+1;
			int markDay = mark.get(Calendar.DAY_OF_MONTH);
			
			int rule = serialBean.getRuleReset();
			//判断流水号是否需要重置
			if( (rule == Integer.parseInt(Enums.SerialNumberResetRule.Year.getKey()) && markYear != currentYear)
				|| (rule == Integer.parseInt(Enums.SerialNumberResetRule.Month.getKey()) && (markYear != currentYear || markMonth != currentMonth)) 
				|| (rule == Integer.parseInt(Enums.SerialNumberResetRule.Day.getKey()) && (markYear != currentYear || markMonth != currentMonth||markDay != currentDay))
				){
					if(serialBean.getMinValue() != null){
						serialBean.setValue(serialBean.getMinValue());
					} else{
						serialBean.setValue(1L);
					}
				serialBean.setCurrentMarkDate(new Date());
			}
		}
	}
	
	/**
	 * Formats the stored value without generating a new one. Used for the grid preview.
	 */
	public String getJustDisPlayValue(FormSerialNumberBean formSerialNumber) throws BusinessException {
		if(null == formSerialNumber)return "";
		String serialValue = formSerialNumber.getValue()+"";
		return combSerialValue(serialValue,formSerialNumber);
	}
	
	/**
	 * 组合字符串
	 * @param formSerialNumber
	 * @return
	 */
	private String combSerialValue(String serialValue,FormSerialNumberBean formSerialNumber){
		StringBuilder str = new StringBuilder();
		int digit = formSerialNumber.getDigit();
		
		if(formSerialNumber.getPrefix()!= null){
			str.append(formSerialNumber.getPrefix());
		}
		if(formSerialNumber.getTimeDate() != null){
			str.append(getTimeDateValue(formSerialNumber.getTimeDate()));
		}
		if(formSerialNumber.getTextTimeBehind() != null ){
			str.append(formSerialNumber.getTextTimeBehind());
		}
		//判断流水号显示是否固定长度显示
		if(null != formSerialNumber.getFixLenShow() && formSerialNumber.getFixLenShow().intValue() == 0){
			str.append(serialValue);
		} else {
			//流水号实际长度大于需求的长度，虚拟长度为0 
			str.append(PRESTIRNG.substring(0,digit-serialValue.length()<0?0:digit-serialValue.length())+serialValue);
		}
		if(formSerialNumber.getSuffix() != null){
			str.append(formSerialNumber.getSuffix());
		}
		return str.toString();
	}


	/**
	 * Collects distinct serial ids in first-seen order: first from field settings in every auth
	 * view, then from ids embedded in each field's formula. The formula ids come as a
	 * comma-separated string, and empty entries are skipped.
	 */
	public List<Long> getSerialNumber4FormBean(FormBean formBean)
			throws BusinessException {
		List<Long> serialId = new ArrayList<Long>();
		for(FormAuthViewBean view : formBean.getAllFormAuthViewBeans()){
			for(FormAuthViewFieldBean field : view.getFormAuthorizationFieldList()){
				Long sId = field.getSerialNumberId();
				if(sId != null && !serialId.contains(sId)){
					serialId.add(sId);
				}
			}
		}
		for(FormFieldBean ffb : formBean.getAllFieldBeans()){
    		String formulaStr = formDataManager.getFormulaData(ffb);
    		if(null!=formulaStr && !"".equals(formulaStr)){
    			String serialIds = formFieldDesignManager.getSerialNumberIds4Formula(formulaStr);
    			String[] arrayIds = serialIds.split(",");
    			for(int i=0; i<arrayIds.length;i++){
    				if(!"".equals(arrayIds[i])){
	    				Long tempSerialId = Long.parseLong(arrayIds[i]);
	    				if(!serialId.contains(tempSerialId)){
	    					serialId.add(tempSerialId);
	    				}
    				}
    			}
    		}
    	}
		return serialId;
	}
	
	/**
	 * Returns the first cached definition whose name matches the trimmed name in the current
	 * user's account. A null or empty name gives null.
	 */
	public FormSerialNumberBean querySerialNumberByName(String name) throws BusinessException{
		if(name==null||"".equals(name))return null;
		FormSerialNumberBean returnValue=null;
		List<FormSerialNumberBean> serialList = formCacheManager.getSerialNumberList();
		name = name.trim();
		if(null!=serialList){
			for(FormSerialNumberBean fsnb : serialList){
				if(name.equals(fsnb.getVariableName())&&fsnb.getAccountId()==AppContext.currentAccountId()){
					returnValue=fsnb;
					break;
				}
			}
		}
		return returnValue;
	}
	/**
	 * 由表单所属单位、流水号名称，获取流水号
	 * @param name
	 * @param formId
	 * @return
	 * @throws BusinessException
	 */
	public FormSerialNumberBean querySerialNumberByFormInSys(String name,Long formId) throws BusinessException{
		if(name==null||"".equals(name))return null;
		FormOwner formOwner = formCacheManager.getFormOwner(formId);
		if(formOwner==null)return null;
		FormSerialNumberBean returnValue=null;
		List<FormSerialNumberBean> serialList = formCacheManager.getSerialNumberList();
		name = name.trim();
		if(null!=serialList){
			for(FormSerialNumberBean fsnb : serialList){
				if(name.equals(fsnb.getVariableName())&&fsnb.getAccountId()==formOwner.getOrgAccountId().longValue()){
					returnValue=fsnb;
					break;
				}
			}
		}
		return returnValue;
	}
	
	
	/**
	 * @param serialName
	 * @param fieldName
	 * @param dataId
	 * @param formId
	 * @return
	 * @throws Exception
	 */
	public String getSerialCalValue(String serialName, String fieldName, Long dataId, Long formId,Long subId) throws Exception {
		FormManager formManager = (FormManager)AppContext.getBean("formManager");
		//根据流水号名称获取流水信息Bean
		FormSerialNumberBean serialNumberBean = this.querySerialNumberByFormInSys(serialName,formId);
		long serialId = serialNumberBean == null ? 0L : serialNumberBean.getId();
		// A session bean already carries its records as an extra attribute. Otherwise the bean is
		// loaded from the database and its persisted records are fetched.
		FormDataMasterBean dataBean = formManager.getSessioMasterDataBean(dataId);
		List<FormSerialCalculateRecord> serialRecordList = null;
		if(dataBean == null){
			dataBean = formManager.getDataMasterBeanById(dataId, formCacheManager.getForm(formId), null);
			SerialCalRecordManager serialCalRecordManager = (SerialCalRecordManager)AppContext.getBean("serialCalRecordManager");
			serialRecordList = serialCalRecordManager.selectAllByFormData(formId, dataId);
		}else{
			serialRecordList = (List<FormSerialCalculateRecord>)dataBean.getExtraAttr("serialCalRecords");
		}
		if(dataBean == null){
			return "";
		}
		FormSerialCalculateRecord serialCalRecord = null;
		if(serialRecordList != null){
			 serialCalRecord = getSerialRecordFromCache(fieldName, serialId, serialRecordList,subId);
		}
		//如果当前字段已经有值那么直接读取流水号的值
		if(serialCalRecord != null && serialCalRecord.getValue() != null && !"".equals(serialCalRecord.getValue())){
			return serialCalRecord.getValue();
		}
		//流水号是否需要获取新值标识
		String currentValue = "";
		String needProduceValue = (dataBean.getExtraAttr("needProduceValue") == null ? "" : dataBean.getExtraAttr("needProduceValue").toString());
		if("true".equals(needProduceValue)){
			currentValue = getSerialNumberValue(serialId);
			// An existing record is filled in place. A new record is appended and the list is
			// stored back on the bean so later calls find it.
			if(serialCalRecord != null){
				serialCalRecord.setValue(currentValue);
			}else{
				List<FormSerialCalculateRecord> resultList = mergerFormSerialCache(fieldName, dataId, serialId, formId, currentValue,serialRecordList,subId);
				dataBean.putExtraAttr("serialCalRecords", resultList);
			}
		}else if(serialCalRecord == null){
			List<FormSerialCalculateRecord> resultList = mergerFormSerialCache(fieldName, dataId, serialId, formId, currentValue,serialRecordList,subId);
			dataBean.putExtraAttr("serialCalRecords", resultList);
		}
		return currentValue;
	}
	/**
	 * 从缓存中读取当前值
	 * @param fieldName
	 * @param serialId
	 * @param serialRecordList
	 * @return
	 */
	private FormSerialCalculateRecord getSerialRecordFromCache(String fieldName, long serialId, List<FormSerialCalculateRecord> serialRecordList,Long subId) {
		FormSerialCalculateRecord serialCalRecord = null;
		for(FormSerialCalculateRecord serialRecord : serialRecordList){
			if(serialRecord != null && serialRecord.getSerialId() != null
					&& fieldName.equals(serialRecord.getFieldName())
					&& serialId == serialRecord.getSerialId()
					&& (subId == null || serialRecord.getFormSubId() == null || subId.longValue() == serialRecord.getFormSubId().longValue())){
				serialCalRecord = serialRecord;
				break;
			}
		}
		return serialCalRecord;
	}
	/**
	 * 合并公式和主表缓存
	 * @param fieldName
	 * @param dataId
	 * @param serialId
	 * @param formId
	 * @param serialValue
	 * @param list
	 * @return
	 */
	private List<FormSerialCalculateRecord> mergerFormSerialCache(String fieldName, Long dataId, long serialId, Long formId, String serialValue,List<FormSerialCalculateRecord> list,Long subId) {
		if(list == null){
			list = new ArrayList<FormSerialCalculateRecord>();
		}
		FormSerialCalculateRecord serialCalRecord = new FormSerialCalculateRecord();
		serialCalRecord.setIdIfNew();
		serialCalRecord.setFormId(formId);
		serialCalRecord.setFieldName(fieldName);
		serialCalRecord.setSerialId(serialId);
		serialCalRecord.setValue(serialValue);
		serialCalRecord.setCreateDate(new Date());
		serialCalRecord.setFormDataId(dataId);
		serialCalRecord.setFormSubId(subId == null ? 0L : subId);
		list.add(serialCalRecord);
		return list;
	}

	public void setLockManager(LockManager lockManager) {
		this.lockManager = lockManager;
	}

}
