/*
 * Builds the JSON text stored in a form barcode and turns a scanned barcode back into form edits.
 * getContentStr writes either chosen field values keyed by display label ("text" format) or the
 * ids needed to reopen the record ("urlPage" format), and getContent4OutOfLength writes a small
 * marker payload instead. decode parses the scan, writes each editable value into the session
 * master or sub-table data, then reruns calculations, relation refreshes and right changes, and
 * returns JSON holding rendered field HTML. The three managers are injected through setters and
 * must be set before either method runs.
 */
package com.rentedex.ctp.form.modules.engin.barcode;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.barCode.manager.BarCodeTypeManager;
import com.rentedex.ctp.common.barCode.vo.ResultVO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormConditionActionBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * 二维码自定义制式实现类
 * 
 */

public class FormBarCodeTypeManagerImpl implements BarCodeTypeManager{

    /**
     * The log category is the FormManager class, so these messages appear under that logger's
     * name.
     */
    private static final Log log = CtpLogFactory.getLog(FormManager.class);
    /**
     * Dereferenced without a null check in both getContentStr and decode, so it must be injected
     * first.
     */
    private FormManager formManager;
    private FormDataManager formDataManager;
    private FormRelationManager formRelationManager;

    public FormDataManager getFormDataManager() {
        return formDataManager;
    }

    public void setFormDataManager(FormDataManager formDataManager) {
        this.formDataManager = formDataManager;
    }

    public FormManager getFormManager() {
        return formManager;
    }

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    public FormRelationManager getFormRelationManager() {
        return formRelationManager;
    }

    public void setFormRelationManager(FormRelationManager formRelationManager) {
        this.formRelationManager = formRelationManager;
    }

    @Override
    public String getType() {
        return "form";
    }

    @SuppressWarnings("unchecked")
    @Override
    public String getContentStr(Map<String, Object> param) {
        // Absent ids fall back to 0, and contentType, viewState and formType to 20, 2 and 1; these
        // defaults go straight into the urlPage payload.
        Long formId = ParamUtil.getLong(param,"formId",0L);
        Long dataId = ParamUtil.getLong(param,"dataId",0L);
        Long rightId = ParamUtil.getLong(param,"rightId",0L);
        String fieldName = ParamUtil.getString(param,"fieldName","");
        Long recordId = ParamUtil.getLong(param,"recordId",0L);
        Long moduleId = ParamUtil.getLong(param,"moduleId",0L);
        int contentType = ParamUtil.getInt(param,"contentType",20);
        int viewState = ParamUtil.getInt(param,"viewState",2);
        int formType = ParamUtil.getInt(param,"formType", 1);
        FormBean form = formManager.getForm(formId);
        String contents = "";
        DataContainer dc = new DataContainer();
        // Session copy of the record, looked up by dataId; only the text branch reads values from
        // it.
        FormDataMasterBean cacheMasterData = formManager.getSessioMasterDataBean(dataId);
        FormFieldBean ffb = form.getFieldBeanByName(fieldName);
        // An unknown field yields an empty string rather than an empty JSON object.
        if(ffb == null){
            log.info("-----------生成二维码图片时，控件为空。表单ID为：" + formId + "------------");
            return contents;
        }
        // In text format the field's barcodeAttr JSON holds, under "content", the pipe-separated
        // names of the fields and system variables to encode.
        if("text".equals(ffb.getFormatType())){
            String barcodeAttr = ffb.getBarcodeAttr();
            Map<String,String> attrMap = new HashMap<String,String>();
            if(Strings.isNotBlank(barcodeAttr)){
                attrMap = (Map<String, String>)JSONUtil.parseJSONString(barcodeAttr);
            }
            String fields = attrMap.get("content");
            if(Strings.isBlank(fields)){
                log.info("-------------二维码组成项为空。表单ID为：" + formId + "-----------------");
                return contents;
            }
            Map<String,Object> subDataMap = new HashMap<String,Object>();
            // For a sub-table field the values come from the row given by recordId; for a master
            // field this map stays empty and is not read.
            if(ffb.isSubField()){
            	subDataMap = cacheMasterData.getSubDataMapById(ffb.getOwnerTableName(), recordId);
            }
            // The character class matches a literal pipe, since a bare "|" would be regex
            // alternation; "a|b" splits into "a" and "b".
            String[] fieldArray = fields.split("[|]");
            for(String field : fieldArray){
                FormFieldBean tempField = form.getFieldBeanByName(field);
                Object value = null;
                // A name that is not a form field is only resolved when it is a system variable
                // key; otherwise its value stays null and is written as "".
                if(tempField == null){
                	if(FormulaUtil.isSystemVarByKey(field)){
                		FormulaEnums.FormulaVar e = FormulaEnums.FormulaVar.getEnumByKey(field);
                		if(e!=null){
                			value = e.getValue();
                		}
                	}
                }else{
                	// The value is read under the field's own name before findRealFieldBean swaps
                	// in the related bean used for formatting; if that lookup throws, the original
                	// bean is kept.
                	if(tempField.isMasterField()){
                		value = cacheMasterData.getFieldValue(tempField.getName());
                	}else{
                		value = subDataMap.get(tempField.getName());
                	}
                    try {
                        tempField = tempField.findRealFieldBean();
                    }
                    catch (BusinessException e) {
                        log.info("查找关联表单以及数据关联出现异常：" + e);
                    }
                }
                // Only input types listed in NeedSaveDisplayType are converted, and element 1 of
                // the returned array is taken as the display text.
                Enums.NeedSaveDisplayType type = tempField==null?null:Enums.NeedSaveDisplayType.getEnumByKey(tempField.getFinalInputType(true));
                if(type != null){
                	try {
						Object[] objs = tempField.getDisplayValue(value,false,true,true);
						value = objs[1];
					} catch (BusinessException e) {
						log.error(e.getMessage(), e);
					}
                }
                // Keys are display labels, or the raw name for system variables; decode maps keys
                // back to fields with getFieldBeanByDisplay, so labels must match what decode
                // looks up.
                dc.put(tempField==null?field:tempField.getDisplay(), value==null?"":value);
            }
            // formId and the timestamp are added only when at least one entry was written.
            if(!dc.isEmpty()){
                dc.put("formId",String.valueOf(formId));
                dc.put("current_date",DateUtil.currentDateString("yyyy-MM-dd HH:mm:ss"));
            }
        }
        // urlPage carries no field values, only the ids and view parameters; a format that is
        // neither text nor urlPage returns the empty container's JSON.
        if("urlPage".equals(ffb.getFormatType())){
            dc.put("moduleId", moduleId);
            dc.put("formId", formId);
            dc.put("dataId", dataId);
            dc.put("rightId", rightId);
            dc.put("contentType", contentType);
            dc.put("viewState", viewState);
            dc.put("formType", formType);
        }
        contents = dc.getJson();
        return contents;
    }
    
    @Override
    public String getContent4OutOfLength(Map<String, Object> param) {
        // Fallback payload with outOfLength "true"; decode recognises that flag and answers with a
        // failure tip instead of filling fields.
        DataContainer dc = new DataContainer();
        dc.put("formId", ParamUtil.getLong(param,"formId", 0L));
        dc.put("dataId", ParamUtil.getLong(param,"dataId", 0L));
        dc.put("current_date",DateUtil.currentDateString("yyyy-MM-dd HH:mm:ss"));
        dc.put("outOfLength","true");
        return dc.getJson();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object decode(String decodeStr, Map<String, Object> param) throws BusinessException {
        Object json = null;
        DataContainer resultMap = new DataContainer();
        // These three keys must be present and numeric: a missing one becomes the string "null"
        // and Long.valueOf throws NumberFormatException.
        Long formId = Long.valueOf(String.valueOf(param.get("formId")));
        Long dataId = Long.valueOf(String.valueOf(param.get("dataId")));
        Long rightId = Long.valueOf(String.valueOf(param.get("rightId")));
        String currentField = ParamUtil.getString(param,"currentField","");
        String record = String.valueOf(param.get("recordId"));
        String tableName = String.valueOf(param.get("tableName"));
        String tipsContent = "";
        Long recordId;
        // String.valueOf turns a missing value into "null", so that literal is treated the same as
        // blank.
        if(Strings.isBlank(record)||"null".equals(record)){
            recordId = 0L;
        }else {
            recordId = Long.valueOf(record);
        }
        if(Strings.isBlank(tableName) || "null".equals(tableName)){
            tableName = "";
        }
        boolean hasSubTable = false;
        // A parse failure is only logged; json stays null so a plain-text scan can still fill the
        // current field below.
        try{
            json = JSONUtil.parseJSONString(decodeStr);
        }catch (Exception e) {
            log.error("扫一扫录入二维码数据异常：" + decodeStr, e);
        }
        // With no JSON and no focused field there is nowhere to put the scan.
        if(json == null && Strings.isBlank(currentField)){
            return new ResultVO(false, "不支持的二维码数据！");
        }
        FormBean formBean = formManager.getForm(formId);
        if(formBean == null){
            return new ResultVO(false, "当前表单不是有效的表单！");
        }
        FormDataMasterBean frontMasterBean = null;
        FormDataMasterBean cacheMasterData = null;
        FormAuthViewBean authViewBean = null;
        FormDataSubBean subDataBean = null;
        try{
        	// The request's view of the record is merged into the session copy, and every later
        	// write goes to that session copy; errors are logged and rethrown.
        	frontMasterBean = formManager.procFormParam(formBean,dataId,rightId);
            cacheMasterData = formManager.getSessioMasterDataBean(frontMasterBean.getId());
            formManager.mergeFormData(frontMasterBean,cacheMasterData,formBean);
        }catch (BusinessException ex){
        	log.error(ex.getMessage(), ex);
        	throw ex;
        }
        // A right stored on the session data under "viewRight" takes priority over the one named
        // by rightId.
        if(cacheMasterData.getExtraMap().containsKey("viewRight")){
            authViewBean = (FormAuthViewBean) cacheMasterData.getExtraAttr("viewRight");
        }
        if(authViewBean == null){
            authViewBean = formBean.getAuthViewBeanById(rightId);
        }
        List<FormFieldBean> needHtmlField = new ArrayList<FormFieldBean>();
        Map<String, Object> needRefreshField = new HashMap<String, Object>();
        boolean needAddNewRow = false;
        // Only a JSON object is mapped to fields; arrays or scalars skip straight to the
        // current-field fallback.
        if(json instanceof Map){
            Map<String,Object> contentMap = (Map<String,Object>) json;
            String outOfLength = String.valueOf(contentMap.get("outOfLength"));
            if("true".equals(outOfLength))
                return new ResultVO(false, ResourceUtil.getString("form.barcode.out.of.length.tips"));
            FormFieldBean subFieldBean = findSubFieldBean(contentMap, formBean);
            if(subFieldBean != null){
                hasSubTable = true;
            }
            //对重表做特殊处理
            if(hasSubTable){
                String barcodeTableName = subFieldBean.getOwnerTableName();
                // The row the user is on is reused when the scan targets the same table and
                // recordId is a real row (not 0 or -1); otherwise the barcode's table and a row in
                // it are chosen.
                if(barcodeTableName.equals(tableName) && recordId!=0 && recordId!=-1){
                	subDataBean = cacheMasterData.getFormDataSubBeanById(tableName, recordId);
                }else{
                    tableName = barcodeTableName;
                    List<FormDataSubBean> subDataBeanList = cacheMasterData.getSubData(tableName);
                    // Two or more rows, or a single row that already has data, mean a new row is
                    // appended after the last one; a lone empty row is filled in place. get(0)
                    // assumes the table has at least one row.
                    if(subDataBeanList.size()>1){
                        needAddNewRow = true;
                    }else if(!subDataBeanList.get(0).isEmpty()){
                        //需要新增一行
                        needAddNewRow = true;
                    }
                    if(needAddNewRow){
                        subDataBean = new FormDataSubBean(authViewBean,formBean.getTableByTableName(tableName),cacheMasterData,new boolean[]{true});
                        cacheMasterData.addSubData(tableName,subDataBean,subDataBeanList.get(subDataBeanList.size()-1).getId());
                    }else{
                        subDataBean = subDataBeanList.get(0);
                    }
                    // recordId now points at the chosen row, so the HTML keys and calculations
                    // below target it.
                    recordId = subDataBean.getId();
                }
            }
            for (Map.Entry<String, Object> temp : contentMap.entrySet()) {
                String display = temp.getKey();
                FormFieldBean ffb = formBean.getFieldBeanByDisplay(display);
                if(ffb == null) continue;
                FormFieldBean realBean = ffb;
                try {
                	realBean = ffb.findRealFieldBean();
				} catch (BusinessException e) {
					log.info("查找关联表单以及数据关联出现异常：" + e);
				}
                // Field rights are looked up by the real bean's name, and only fields with edit or
                // add access are filled.
                FormAuthViewFieldBean fieldAuth = authViewBean.getFormAuthorizationField(realBean.getName());
                String access = fieldAuth.getAccess();
                if(!Enums.FieldAccessType.edit.getKey().equals(access) && !Enums.FieldAccessType.add.getKey().equals(access))
                    continue;
                Object value = temp.getValue();
                try{
                	// Converts the scanned text into the stored form; any conversion failure
                	// blanks the value so the field is skipped.
                	value = realBean.getValue4Import(value, false, true);
                }catch (NumberFormatException n){
                    log.info("扫描二维码数字转换出现异常。" + realBean.getDisplay() + "：" + value + ";" + n);
                    value = "";
                }catch(BusinessException e){
                	log.info("扫描二维码获取数据库值出现异常。" + realBean.getDisplay() + " ：" + value + ";" + e);
                    value = "";
                    // For a duplicate organisation-entity name, the clashing value is taken from
                    // thread context, appended to tipsContent with a trailing comma, and removed
                    // from the context.
                    if(e.getMessage().contains("组织模型实体名称有重复")){
                        String disValue = String.valueOf(AppContext.getThreadContext("duplicateValue"));
                        tipsContent += disValue + ",";
                        AppContext.removeThreadContext("duplicateValue");
                    }
                }
                // String.valueOf(null) gives "null", which is not blank, so the explicit null test
                // is what skips a null value.
                if(Strings.isBlank(String.valueOf(value)) || value == null){
                    continue;
                }
                // The skip rules are checked on the field as found by its label, not on the
                // related bean.
                if(needSkipFillBack(formBean, ffb)){
                    continue;
                }
                if(realBean.isSubField()){
                    subDataBean.addFieldValue(realBean.getName(),value, true);
                }else{
                    cacheMasterData.addFieldValue(realBean.getName(),value, true);
                }
                // The label's field, not the related bean, is kept for rendering and relation
                // handling below.
                needHtmlField.add(ffb);
            }
        }
        //没有找到对应的控件，则取最后定位的字符类型控件或者文本域
        if(needHtmlField.isEmpty() && Strings.isNotBlank(currentField)){
            log.info("没有找到对应的控件，扫描到的值将回填到最后定位的文本框或者文本域里面。" + currentField);
            FormFieldBean ffb = formBean.getFieldBeanByName(currentField);
            if(ffb != null){
                String finalInputType = ffb.getFinalInputType(true);
                if(FormFieldComBean.FormFieldComEnum.TEXT.getKey().equals(finalInputType)
                        || FormFieldComBean.FormFieldComEnum.TEXTAREA.getKey().equals(finalInputType)
                        || FormFieldComBean.FormFieldComEnum.LABLE.getKey().equals(finalInputType)){
                    needHtmlField.add(ffb);
                    if(ffb.isSubField()){
                        subDataBean = cacheMasterData.getFormDataSubBeanById(tableName, recordId);
                        subDataBean.addFieldValue(ffb.getName(),decodeStr,true);
                    }else{
                        cacheMasterData.addFieldValue(ffb.getName(),decodeStr,true);
                    }
                }
            }
        }
        // Nothing was filled: a collected duplicate tip still yields a success reply with empty
        // results, otherwise a failure message is returned.
        if(needHtmlField.isEmpty()){
            if(Strings.isNotBlank(tipsContent)){
                DataContainer dc = new DataContainer();
                dc.add("success", "true");
                dc.put("results",resultMap);
                // Drops the trailing comma, so "A,B," becomes "A,B".
                tipsContent = tipsContent.substring(0,tipsContent.length()-1);
                dc.add("tips",ResourceUtil.getString("form.barcode.duplicate.tips.label",tipsContent));
                return dc.getJson();
            }
            return new ResultVO(false, ResourceUtil.getString("collaboration.erweima.nodata.js"));
        }
        // For a freshly added row, each sub-table field that has condition actions is calculated
        // for that row.
        if(needAddNewRow){
            List<FormFieldBean> subFields = subDataBean.getFormTable().getFields();
            for(FormFieldBean f : subFields){
                List<FormConditionActionBean> actions = f.getFormConditionList();
                if(actions!=null && actions.size()>0){
                    formDataManager.calc(formBean, f, cacheMasterData, subDataBean.getId(),resultMap,authViewBean,true,false);
                }
            }
        }
        // Sub-table HTML is keyed by name and row, e.g. "field0005_123", so the caller can tell
        // rows apart; master fields use the bare name.
        for(FormFieldBean ffb : needHtmlField){
            FormAuthViewFieldBean fieldAuth = authViewBean.getFormAuthorizationField(ffb.getName());
            String result = "";
            try {
                if(ffb.isSubField()){
                    result = FormFieldComBean.FormFieldComEnum.getHTML(formBean, ffb, fieldAuth, subDataBean);
                    resultMap.put(ffb.getName()+"_"+recordId,result);
                }else{
                    result = FormFieldComBean.FormFieldComEnum.getHTML(formBean, ffb, fieldAuth, cacheMasterData);
                    resultMap.put(ffb.getName(),result);
                }
            } catch (BusinessException e) {
                log.error(e.getMessage(), e);
            }
            boolean hasCalc = false;
            // dealSysRelation runs only for condition fields that were not already handled by
            // calcAllWithFieldIn.
            if(ffb.isInCalculate()){
                hasCalc = true;
                try{
                    formDataManager.calcAllWithFieldIn(formBean,ffb,cacheMasterData,recordId,resultMap,authViewBean,true,true);
                }catch (BusinessException e) {
                    log.error(e.getMessage(), e);
                }
            }
            if(ffb.isInCondition()){
                try {
                    if(recordId != 0){
                        // The flag is put into thread context whenever a row id is set and is not
                        // removed in this method.
                        AppContext.putThreadContext("isTriggerFromSubLine","true");//如果是重表需要配个参数做特殊标识
                    }
                    if(!hasCalc){
                    	resultMap.putAll(formDataManager.dealSysRelation(formBean, cacheMasterData, ffb, authViewBean, recordId,false,null, true));
                    }
                } catch (BusinessException e) {
                    log.error(e.getMessage(), e);
                }
            }
            // Each relation target is recorded once, first entry winning; a field with its own
            // relation skips the incoming-relation check, and of incoming relations only the first
            // is used.
            FormRelation relation = ffb.getFormRelation();
            if(relation != null){
                if(!needRefreshField.containsKey(relation.getToRelationAttr())){
                    needRefreshField.put(relation.getToRelationAttr(),relation.getToRelationAttrType());
                }
                continue;
            }
            List<FormRelation> relatioinList = formBean.getInRelationListByFieldName(ffb.getName());
            if(relatioinList!=null && !relatioinList.isEmpty() && !needRefreshField.containsKey(relatioinList.get(0).getToRelationAttr())){
                needRefreshField.put(relatioinList.get(0).getToRelationAttr(),relatioinList.get(0).getToRelationAttrType());
            }
        }
        // Multi-level and image enum targets reprocess each child enum relation, once for a master
        // field or once per row of its table; data and form relation fields need no refresh; every
        // other type goes to dealRelationByType. A failure is logged and the loop continues.
        for(Map.Entry<String, Object> map : needRefreshField.entrySet()){
            FormFieldBean tempField = formBean.getFieldBeanByName(map.getKey());
            FormRelationEnums.ToRelationAttrType toRelationAttrType = FormRelationEnums.ToRelationAttrType.getEnumByKey(Integer.valueOf(String.valueOf(map.getValue())));
            try{
                if(toRelationAttrType == FormRelationEnums.ToRelationAttrType.data_relation_multiEnum
                        || toRelationAttrType == FormRelationEnums.ToRelationAttrType.data_relation_imageEnum){
                    List<FormRelation> relations = formBean.getEnumRelationByParent(tempField);
                    Long enumId = tempField.getEnumId();
                    int level = tempField.getEnumLevel() + 1;
                    for(FormRelation relation : relations){
                        if(tempField.isMasterField()){
                            formRelationManager.dealEnumRelation(formBean, cacheMasterData, authViewBean, relation, recordId, resultMap, enumId, level,true);
                        } else {
                            List<FormDataSubBean> subBeans = cacheMasterData.getSubData(tempField.getOwnerTableName());
                            for(FormDataSubBean subBean : subBeans){
                                formRelationManager.dealEnumRelation(formBean, cacheMasterData, authViewBean, relation, subBean.getId(), resultMap, enumId, level,true);
                            }
                        }
                    }
                }
                else if(toRelationAttrType == FormRelationEnums.ToRelationAttrType.data_relation_field
                        || toRelationAttrType == FormRelationEnums.ToRelationAttrType.form_relation_field){
                    //这两种关联类型不需要刷新
                }else{
                    formRelationManager.dealRelationByType(tempField, formBean, authViewBean, cacheMasterData, resultMap, recordId, toRelationAttrType,false,false);
                }
            }catch (BusinessException e) {
                log.info(tempField.getDisplay() + "刷新关联出现异常：" + e);
            }
        }
        // Merges the new row's line data into resultMap "datas": an entry with the same recordId
        // (compared as case-insensitive text) is overwritten, any other is appended, and a missing
        // or empty list is replaced.
        if(needAddNewRow){
            Set<FormDataSubBean> subDataSet = new LinkedHashSet<FormDataSubBean>();
            subDataSet.add(subDataBean);
            Set<DataContainer> currentDatas = formDataManager.getSubDataLineContainer(formBean,authViewBean,cacheMasterData,subDataSet,resultMap);
            if(currentDatas!=null && currentDatas.size()>0){
                ArrayList<DataContainer> relationDatas = (ArrayList<DataContainer>)resultMap.get("datas");
                if(relationDatas!=null&& relationDatas.size()>0){
                    for(DataContainer d1 : currentDatas){
                        boolean hasInTag = false;
                        for(DataContainer d2 : relationDatas){
                            if(String.valueOf(d1.get("recordId")).equalsIgnoreCase(String.valueOf(d2.get("recordId")))){
                                d2.putAll(d1);//覆盖数据
                                hasInTag = true;
                                break;
                            }
                        }
                        if(!hasInTag){//如果没找到，增加一行数据
                            relationDatas.add(d1);
                        }
                    }
                }else{
                    List<DataContainer> listDataContainers = new ArrayList<DataContainer>(currentDatas);
                    resultMap.put("datas",listDataContainers);
                }
            }
        }
        try{
            // Right-change results are merged in; a failure here is only logged and the reply
            // still succeeds.
            resultMap.putAll(formDataManager.dealFormRightChangeResult(formBean,authViewBean,cacheMasterData));
        }catch (BusinessException e) {
            log.error("刷新高级权限出现异常",e);
        }
        // For H5 clients the form and the right are also published in thread context, with the
        // right re-read from the session data so the latest cached one is used.
        if(FormUtil.isH5()){
            AppContext.putThreadContext("REST_FORM_BEAN_INFO",formBean);
            if(cacheMasterData.getExtraMap().containsKey("viewRight")){
                authViewBean = (FormAuthViewBean) cacheMasterData.getExtraAttr("viewRight");
            }
            AppContext.putThreadContext("REST_FORM_RIGHT_INFO",authViewBean);
        }
        // Success reply: results holds the rendered HTML and refreshed data, plus an optional
        // duplicate tip.
        DataContainer dc = new DataContainer();
        dc.add("success", "true");
        dc.put("results",resultMap);
        if(Strings.isNotBlank(tipsContent)){
            tipsContent = tipsContent.substring(0,tipsContent.length()-1);
            dc.add("tips",ResourceUtil.getString("form.barcode.duplicate.tips.label",tipsContent));
        }
        return dc.getJson();
    }

    /**
     * Returns the first entry, in the parsed map's iteration order, whose label names a sub-table
     * field, or null when there is none; that field's table decides which sub-table decode fills.
     */
    private FormFieldBean findSubFieldBean(Map<String,Object> map, FormBean formBean) {
        FormFieldBean resultBean = null;
        for (Map.Entry<String, Object> temp : map.entrySet()) {
            String display = temp.getKey();
            FormFieldBean ffb = formBean.getFieldBeanByDisplay(display);
            if(ffb != null && ffb.isSubField()){
                resultBean = ffb;
                break;
            }
        }
        return resultBean;
    }

    /**
     * Returns true for serial-number fields, flow opinion fields, fields whose relation has a
     * view-select type, and attachment fields. The checks do not return early, so every matching
     * reason is logged.
     */
    private boolean needSkipFillBack(FormBean formBean,FormFieldBean formFieldBean) throws BusinessException{
        boolean result = false;
        //判断是否为流水号字段
        if(formFieldBean.isSnDefaultValue(formBean) || formFieldBean.isFormulaSn()){
            log.info("【" + formFieldBean.getDisplay() + "】为流水号字段，不回填。");
            result = true;
        }
        //判断是否是流程处理意见字段
        if(formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.FLOWDEALOPITION)){
            log.info("【" + formFieldBean.getDisplay() + "】为流程处理意见字段，不回填。");
            result = true;
        }
        //判断是否为当前用户或者填报人带出的字段
        FormRelation relation = formFieldBean.getFormRelation();
        if(relation != null && relation.getViewSelectType()!=null){
            log.info("【" + formFieldBean.getDisplay() + "】为为用户关联或者系统关联字段，不回填。");
            result = true;
        }
        //附件类型字段
        if(formFieldBean.isAttachment(true, true)){
            log.info("【" + formFieldBean.getDisplay() + "】为为附件类型字段，不回填。");
            result = true;
        }
        return result;
    }
}
