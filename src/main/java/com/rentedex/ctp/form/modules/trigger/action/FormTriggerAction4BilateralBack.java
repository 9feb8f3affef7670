/*
 * Writes data back from a bilateral-back trigger into the target form record that an earlier
 * bilateral-go linkage created. preExecute finds the first go record for the trigger and module,
 * defers execution while the target record is locked, and otherwise parks the record in the thread
 * context for execute. execute skips the run right after its own go, checks that the referenced
 * trigger and target form still exist and are enabled, and then hands the record to
 * doTriggerBilateralBack. That method locks the target master, copies master and sub-table values
 * across using the row mappings saved with the record, validates, saves the update log, chains
 * further triggers and always unlocks at the end.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.content.mainbody.MainbodyStatus;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.trigger.TriggerActionContext;
import com.rentedex.ctp.form.modules.trigger.vo.TriggerActionFillDataResultVo;
import com.rentedex.ctp.form.modules.trigger.vo.TriggerActionRecordVo;
import com.rentedex.ctp.form.po.FormTriggerEvent;
import com.rentedex.ctp.form.po.FormTriggerRecord;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.util.Strings;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 双向回
 */
public class FormTriggerAction4BilateralBack extends FormTriggerAction4Linkage {

	private static final Log LOGGER = LogFactory.getLog(FormTriggerAction4BilateralBack.class);

	@Override
	public String getId() {
		// The BILATERAL_BACK key is the identifier this action is registered and looked up under.
		return Enums.TriggerType.BILATERAL_BACK.getKey();
	}
	

	@Override
	protected final Enums.FormLogOperateType getOperateType() {
		// Marked final so that subclasses cannot change the log operation type recorded for this
		// linkage.
		return Enums.FormLogOperateType.LINKAGE_BILATERAL;
	}


	@Override
	public boolean preExecute(Map<String, Object> param, FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormTriggerEvent event) {
		try {
			// A null context means there is nothing to link back, so the trigger is allowed to run
			// without any lock check.
			TriggerActionContext context = FormTriggerExecutor4Cap3.getInstance().getContext(param, actionBean, triggerBean, event);
			if(context == null){
				return true;
			}
			//判断被回联的单子，是否被锁定，如果锁定，等待超时时间提交
			List<FormTriggerRecord> records = triggerManager.getRecords(triggerBean.getFormTriggerId(),Long.valueOf(context.getModuleId()),Enums.TriggerType.BILATERAL_GO.getKey());
			// Without a go record there is no target row to protect, so the action proceeds and
			// execute later reports the missing record itself.
			if(Strings.isEmpty(records)){
				return true;
			}
			// Only the first go record is used; any further records for the same trigger and
			// module are ignored here and in execute.
			FormTriggerRecord record=records.get(0);
			Long targetDataId = record.getFormMasterId();
			Lock lock = formManager.getLock(targetDataId);
			if(lock != null){
				// The forceExecute flag and the false return defer this action while another user
				// holds the target record.
				param.put("forceExecute", true);
				return false;
			}
			// The record is cached per thread so that execute can reuse it instead of querying
			// again; it is only set when no lock was found.
			AppContext.putThreadContext("bilateralBackTriggerRecord", record);
		} catch (Exception e) {
			// Any failure is only logged, and control still falls through to the parent
			// pre-execution check below.
			LOGGER.error(triggerBean.getName()+"预执行双向反馈时异常：",e);
		}
		return super.preExecute(param, actionBean, triggerBean, event);
	}
	
	@Override
	public String doPreCheckExecute(FormTriggerBean triggerBean, FormTriggerActionBean actionBean, Map<String, Object> param) {
		// No pre-check is performed; the same empty string is returned for every input.
		return "";
	}

	@Override
	public final void execute(TriggerActionContext context) throws BusinessException {
		
		if(context.getParam().containsKey("TRIGGER_PARAM_SOURCE_TRIGGER_ID")){
			Long sourceTriggerId = Long.valueOf(context.getParam().get("TRIGGER_PARAM_SOURCE_TRIGGER_ID").toString());
			// When the source trigger id in the parameters equals this trigger, the go half has
			// just run in this chain, and running the back half now would write straight back
			// again.
			if(sourceTriggerId.equals(context.getTriggerBean().getFormTriggerId())){
				LOGGER.warn("刚执行完双向去，此双向回先不执行了！");
				return;
			}
		}
		
		//通过回联去的Id查找相关回联信息
		FormTriggerBean sourceTriggerBean = context.getTriggerBean();
		
		//判断这个双向回的原始设置在不在，如果不存在，记录日志，结束
		if(sourceTriggerBean.getFormTriggerId() == null){
			sendErrorMsg("双向去不存在，不执行双向回联动！", false, true, context, null,  "");
			return;
		}
		// The cache lookup confirms that the trigger still exists; when it is gone, the stale
		// trigger is removed from the form cache before reporting the error.
		FormTriggerBean triggerBean = cacheManager.getTrigger(sourceTriggerBean.getFormTriggerId());
		if(triggerBean == null){
			cacheManager.getForm(context.getFormBean().getId()).removeTrigger(context.getTriggerBean().getId());
			sendErrorMsg("双向去不存在，不执行双向回联动！", false, true, context, null,  "");
			return;
		}
		FormBean toFormBean = triggerBean.getFormBean();
		if(!triggerBean.isEnable() || !cacheManager.isEnabled(toFormBean)){
			sendErrorMsg("双向去设置被停用，不执行双向回联动！", false, true, context, toFormBean,  "");
			return;
		}
		FormTriggerRecord record = (FormTriggerRecord) AppContext.getThreadContext("bilateralBackTriggerRecord");
		if(record == null){
			// This is the fallback when preExecute did not cache a record; it queries by getId()
			// rather than getFormTriggerId().
			List<FormTriggerRecord> records = triggerManager.getRecords(triggerBean.getId(),Long.valueOf(context.getModuleId()),Enums.TriggerType.BILATERAL_GO.getKey());
			if(Strings.isEmpty(records)){
				sendErrorMsg("联动记录不存在！", false, true, context, toFormBean,  "");
				return;
			}
			record = records.get(0);
		}
		try {
			// Any exception from the write-back is turned into an error message instead of being
			// passed to the caller.
			doTriggerBilateralBack(record,triggerBean,context);
		} catch (Exception e) {
			sendErrorMsg(e, context, true, toFormBean, "");
		}
	}
	private void doTriggerBilateralBack(FormTriggerRecord record, FormTriggerBean triggerBean,TriggerActionContext context) throws SQLException, BusinessException, CloneNotSupportedException{
		Long targetDataId = record.getFormMasterId();
		FormBean toFormBean = triggerBean.getFormBean();
		// The target master is the row that the go record points to; if it has been deleted,
		// nothing can be updated.
		FormDataMasterBean masterBean = formManager.getDataMasterBeanById(targetDataId, toFormBean, null);
		if(masterBean == null){
			sendErrorMsg("分发源数据不存在！", false, true, context, toFormBean,  null);
			return;
		}
		TriggerActionRecordVo recordVo = getRecordVo(masterBean, record);
		if(recordVo == null){
			LOGGER.warn("执行反馈更新时，没有相应的数据记录支持，停止更新数据！");
			return;
		}
		//处理序列化相关的
		addSerialRecord(toFormBean, masterBean);
		//锁定源数据，准备开始单子之间的映射了
		checkLock(masterBean);
		//当前操作人
		FormTriggerUtil.addCurrentUser4TriggerAction(recordVo.getMemberId());
		
		TriggerActionFillDataResultVo resultVo = new TriggerActionFillDataResultVo();
		resultVo.setBilateralBack(true);
		// The copy is filled with the bilateral-back flag set, so resultVo holds the master map,
		// the source sub rows and the relation id map used below.
		FormTriggerUtil.fillTriggerDataCopy(context, toFormBean, resultVo, null,null,true);
		
		//有效数据，已经都找到了，下面就是具体的业务之间的转换了
		//目标的主表有效数据
		Map<String, Object> main2main = resultVo.getMasterMap();
		//主表和主表的映射
		masterBean.addFieldValue(main2main);
		resultVo.addMain2MainRecord(context.getMasterBean(), masterBean);
		
		//回联动细表和细表的映射
		//源表中的细表 id=value, 记录值-》》form:filed:seq:id，目标表中的细表form:filed:seq:id
		Map<String, FormDataSubBean> sub2Sub = resultVo.getSub2Sub();
		Map<String, String> sub2SubRecord = recordVo.getSub2SubRecord();
		for(Map.Entry<String, String> entry : sub2SubRecord.entrySet()){
			FormDataSubBean subBean = sub2Sub.get(entry.getValue());
			if(subBean == null){
				continue;
			}
			Map<String, Object> data = subBean.getRowData();
			// The id, the parent link and the sort fields are removed so that copying the source
			// row does not overwrite the target row's own identity and order.
			data.remove(Enums.SubTableField.id.getKey());
			data.remove(Enums.SubTableField.formmain_id.getKey());
			data.remove(Enums.SubTableField.sort.getKey());
			// The key of each saved pair names the target sub row and its value names the source
			// sub row; a pair whose row is missing on either side is skipped.
			FormDataSubBean targetSubBean = getSubBean4Record(masterBean, entry.getKey());
			if(targetSubBean == null){
				continue;
			}
			targetSubBean.addFieldValue(data);
			resultVo.addSub2SubRecord(context.getMasterBean(), masterBean, entry.getValue(), targetSubBean);
			//关联表需要替换这条数据的id先
			Map<String, Map<String, String>> relationFormRecordMap=resultVo.getRelationIdMap();
			Map<String, Map<String, String>> newRecordMap = new HashMap<String, Map<String, String>>();
			for (Map.Entry<String, Map<String, String>> relationRecord : relationFormRecordMap.entrySet() ) {
				Map<String, String> recordMap =new HashMap<String, String>();
				for (Map.Entry<String, String> relation : relationRecord.getValue().entrySet() ) {
					// Relation ids that point at the source sub row are redirected to the matching
					// target sub row; all other ids are kept as they are.
					if (relation.getValue().equals(String.valueOf(subBean.getId()))) {
						recordMap.put(relation.getKey(), String.valueOf(targetSubBean.getId()));
					}else {
						recordMap.put(relation.getKey(), relation.getValue());
					}
				}
				newRecordMap.put(relationRecord.getKey(), recordMap);
			}
			resultVo.setRelationIdMap(newRecordMap);
		}
		
		Map<String, Map<String, Object>> main2Sub = resultVo.getMain2Sub();
		Map<String, String> sub2MainRecord = recordVo.getSub2MainRecord();
		for(Map.Entry<String, Map<String, Object>> entry : main2Sub.entrySet()){
			for(Map.Entry<String, String> stringEntry : sub2MainRecord.entrySet()){
				// The match is by substring containment: every saved sub-to-main key that contains
				// the main-map key gets those master values.
				if(stringEntry.getKey().contains(entry.getKey())){
					FormDataSubBean targetSubBean = getSubBean4Record(masterBean, stringEntry.getKey());
					if(targetSubBean == null){
						continue;
					}
					targetSubBean.addFieldValue(entry.getValue());
					resultVo.addMain2SubRecord(context.getMasterBean(), masterBean, entry.getKey(), targetSubBean.getId());
					for (Map.Entry<String,Object> et : entry.getValue().entrySet() ) {
						Map<String,String> rmap = resultVo.getRelationIdMap().get(et.getKey()) ;
						if(rmap != null) {
							for (Map.Entry<String,String> et1 : rmap.entrySet()) {
								StringBuilder sb = new StringBuilder() ;
								String s = et1.getValue();
								// A value of "0" is replaced by the target sub id; any other value
								// has the id appended, so "12" with target sub 34 becomes "12,34".
								if("0".equals(s)){
									sb.append(targetSubBean.getId()) ;
								}else{
									sb.append(s).append(",").append(targetSubBean.getId());
								}
								et1.setValue(sb.toString());
							}
						}
					}
				}
			}
		}
		
		dealOtherInfoBeforeValidate(context, toFormBean, masterBean, null, resultVo,false);
		
		// The logs are read before validation, so they reflect the master after the field copies
		// but before the after-validate processing.
		String logs = logManager.getLogs(masterBean, MainbodyStatus.STATUS_POST_UPDATE, toFormBean);
		List<String> changeFieldList = new ArrayList<String>();
		try {
		String flag = validateData(toFormBean, masterBean, false,changeFieldList);
		if (Strings.isNotBlank(flag)) {
			// A non-blank result from validation is a rule failure; returning here still unlocks
			// the master in the finally block.
			sendErrorMsg4Rule(flag, true, true, context, toFormBean, null);
			return;
		}
		
		//然后处理关联表，记录等关联的信息
		dealOtherInfoAfterValidate(context, toFormBean, masterBean, masterBean.getId(), resultVo);
		//不是去，是回，所以只更新记录信息
		saveUpdateLog(record, recordVo, masterBean, context, toFormBean, logs);
		
		// changeFieldList is filled by validateData, so only the fields changed by this update
		// drive the chained triggers.
		continueTrigger(masterBean, toFormBean,context,changeFieldList);
		} finally {
			unLock(masterBean);
		}
	}
	
	private FormDataSubBean getSubBean4Record(FormDataMasterBean masterBean, String record) {
		Object[] objs = splitMapKeyAndValue(record);
		// The split result is cast to a String name and a Long id; a key of any other shape fails
		// here with a ClassCastException.
		return masterBean.getFormDataSubBeanById((String) objs[0], (Long) objs[1]);
	}
}
