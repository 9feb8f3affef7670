package com.rentedex.ctp.common.datarelation.manager;
import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormDataMasterBean;
import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.datarelation.api.DataRelationApi;
import com.rentedex.ctp.common.datarelation.bo.FormCondItem;
import com.rentedex.ctp.common.datarelation.util.DataRelationUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.util.BeanUtils;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;

public class DataRelationManagerImpl implements DataRelationManager, DataRelationApi {

	private static final Log LOGGER = CtpLogFactory.getLog(DataRelationManagerImpl.class);

	private CAPFormManager capFormManager;
	
	private FormApi4Cap4 formApi4Cap4;

    /**
     * Form id value meaning no form is attached.
     */
    private static final Long _ONE  = Long.valueOf(-1L);

    /**
     * Chooses the CAP4 or CAP3 builder from the form id in formMap.
     */
    private Map<String, Object> buildFormConfig(String queryId, Map<String, Object> formMap, List<FormCondItem> citems, List<String> showItems, Long queryFormId, boolean setEff) {
		Long formAppId = (Long) formMap.get("formAppId");
		boolean isCAP4 = this.capFormManager.isCAP4Form(formAppId);
		if(isCAP4){
			return this.buildFormConfig4CAP4(queryId, formMap, citems, showItems, queryFormId, setEff);
		}
		return this.buildFormConfig4CAP3(queryId, formMap, citems, showItems, queryFormId, setEff);
    }

    /**
     * Builds queryInfo JSON for a CAP4 form. formMap must hold pageCondList, because it is
     * iterated without a null check.
     */
    @SuppressWarnings("unchecked")
	private Map<String, Object> buildFormConfig4CAP4(String queryId, Map<String, Object> formMap, List<FormCondItem> citems, List<String> showItems, Long queryFormId, boolean setEff) {
        List<Map<String, Object>> userCondition = new ArrayList<Map<String, Object>>();
        List<FormCondItem> pageItemConds = (List<FormCondItem>) formMap.get("pageCondList");
        Map<String, FormCondItem> fieldName2CondItem = new HashMap<String, FormCondItem>();
        Map<String, String> fromSonOwnerTableName = new HashMap<String, String>();
        Map<String, String> fromAllTableName = new HashMap<String, String>();
        // Collapses page conditions to one per field, or one per field and sub-table row when a
        // row id other than "0" is present. A later duplicate replaces the stored one only when it
        // carries a non-blank value.
        for (FormCondItem item : pageItemConds) {
        	String key = item.getFieldName();
        	String fieldRecordId = item.getFieldRecordId();
        	if(Strings.isNotBlank(fieldRecordId) && !"0".equals(fieldRecordId)){
        		key = key + "_" + fieldRecordId; 
        	}
        	FormCondItem existItem = fieldName2CondItem.get(key);
        	if(null == existItem){
        		fieldName2CondItem.put(key, item);
        		continue;
        	}
        	if(Strings.isNotBlank(item.getFieldValue())){
        		fieldName2CondItem.put(key, item);
        	}
        }
        Long formAppId = (Long) formMap.get("formAppId");
        //CAP4
		String masterTableName = null;
        FormBean cap4Frombean = null;
        if (setEff) {
            // A missing or -1 form id means there is no form to read, so values come from
            // getDefaultValue instead of a record.
            if (formMap.get("formAppId") == null || _ONE.equals(formMap.get("formAppId"))){
                for (FormCondItem item : citems) {
                    if (Strings.isBlank(item.getFieldName())) {
                        continue;
                    }
                    String fieldName = item.getFieldValue();
                    String value = this.getDefaultValue(formMap, fieldName);
                    if(value != null){
                    	// A comma-separated default value becomes one condition per value. For
                    	// example, "a,b" with "=" gives field=a or field=b. Only the first
                    	// condition carries the item's left bracket, and only the last carries its
                    	// right bracket and row operation.
                    	String[] vs = value.split(",");
                    	String operation = item.getOperation();
                    	String rowOperation = "or";
                    	// Negative operations must hold for every value, so the split conditions
                    	// are joined with "and".
                    	if("<>".equals(operation) || "include".equals(operation)){
                    		rowOperation = "and";
                    	}
                    	int len = vs.length;
                    	for (int i = 0; i < len; i++) {
                    		FormCondItem c = new FormCondItem();
                    		if(i==0){
                    			c.setLeftChar(item.getLeftChar());
                    		}
                    		c.setFieldName(item.getFieldName());
                    		c.setOperation(operation);
                    		c.setRowOperation(rowOperation);
                    		if(i==len-1){
                    			c.setRowOperation(item.getRowOperation());
                    			c.setRightChar(item.getRightChar());
                    		}
                    		Map<String, Object> cond = ParamUtil.beanToMap(c, new HashMap<String, Object>(), false);
                            cond.put(c.getFieldName(), vs[i]);
                            cond.put("fieldValue", vs[i]);
                            userCondition.add(cond);
						}
                    }else{
                    	Map<String, Object> cond = ParamUtil.beanToMap(item, new HashMap<String, Object>(), false);
                        cond.put(item.getFieldName(), value);
                        cond.put("fieldValue", value);
                        userCondition.add(cond);
                    }
                }
            }else{
            	List<FormFieldBean> formFieldList = new ArrayList<FormFieldBean>();
            	// Reads from the cache first and reloads only on a miss.
            	cap4Frombean = this.formApi4Cap4.getForm(formAppId.longValue());//从缓存中获取
    			if(null == cap4Frombean){
    				cap4Frombean = this.formApi4Cap4.getForm(formAppId, true);//重新获取
    			}
            	
            	if(null!=cap4Frombean){
					List<com.rentedex.cap4.form.bean.FormFieldBean> cap4List = cap4Frombean.getAllFieldBeans();
					for(com.rentedex.cap4.form.bean.FormFieldBean cap4Bean : cap4List){
						
						String type = cap4Bean.getInputType().toUpperCase()+cap4Bean.getFieldType();
						FormFieldBean formbean = new FormFieldBean();
						formbean.setInputType(cap4Bean.getInputType());
						formbean.setName(cap4Bean.getName());//字段名称
						formbean.setDisplay(cap4Bean.getDisplay());//显示名称
						formbean.setOwnerTableName(cap4Bean.getOwnerTableName());
						formFieldList.add(formbean);
						
						
					}
            		masterTableName = cap4Frombean.getMasterTableBean().getTableName();
            	}
            	
            	// If the form cannot be loaded the list stays empty and no conditions are added,
            	// but queryInfo is still returned.
            	if (formFieldList.size() > 0) {
                    
                    Map<String, String> fieldName2Type = new HashMap<String, String>();
                    Map<String, String> fieldName2InputType = new HashMap<String, String>();
                    Map<String, Boolean> fieldName2isCompo = new HashMap<String, Boolean>();
                    Map<String, String> dateFormatMap = new HashMap<String, String>();
                    List<String> subFieldMap = new ArrayList<String>();
                    
                    for (FormFieldBean fb : formFieldList) {
                        FormFieldBean realBean = DataRelationUtil.getFormRealBean(fb);
                        fieldName2Type.put(fb.getName(), realBean.getFieldType());
                        fieldName2InputType.put(fb.getName(), realBean.getInputType());
                        
                        FormFieldComBean.FormFieldComEnum inputTypeEnum = this.findFieldRealInputType(realBean);
                        if (null != inputTypeEnum) {
                            switch (inputTypeEnum) {
                                case EXTEND_MEMBER:
                                case EXTEND_ACCOUNT:
                                case EXTEND_DEPARTMENT:
                                case EXTEND_POST:
                                case EXTEND_LEVEL:
                                case EXTEND_MULTI_ACCOUNT:
                                case EXTEND_MULTI_MEMBER:
                                case EXTEND_MULTI_DEPARTMENT:
                                case EXTEND_MULTI_POST:
                                case EXTEND_MULTI_LEVEL: {
                                    fieldName2isCompo.put(fb.getName(), Boolean.TRUE);
                                    break;
                                }
                                case EXTEND_DATE: {
                                    dateFormatMap.put(fb.getName(), "yyyy-MM-dd");
                                    break;
                                }
                                case EXTEND_DATETIME: {
                                    dateFormatMap.put(fb.getName(), "yyyy-MM-dd HH:mm");
                                    break;
                                }
                            }
                        }
                        if (!fb.isMasterField()) {
                            subFieldMap.add(fb.getName());
						}
                        // Maps each field to its owning table. Sub-table rows are fetched by this
                        // table name.
                        fromSonOwnerTableName.put(fb.getName(), fb.getOwnerTableName());
                        fromAllTableName.put(fb.getOwnerTableName() + "_" + fb.getName(), fb.getOwnerTableName());
                    }
                    if (formMap.get("recordid") != null) {
                    FormDataMasterBean cap4dataBean = null;
                    try {
						// Tries the session copy of the record first and falls back to a lookup by
						// id. A failure is logged and treated as no record, which adds no
						// conditions from citems.
						cap4dataBean=this.formApi4Cap4.getSessioMasterDataBean((Long)formMap.get("recordid"));// 获取缓存中的主数据bean
						if(cap4dataBean==null){
							cap4dataBean = this.formApi4Cap4.findDataById((Long) formMap.get("recordid"), (Long)formMap.get("formAppId"), null);
                		}
					} catch (Exception e) {
						LOGGER.error("", e);
					}
                    if(cap4dataBean != null){
                        for (FormCondItem item : citems) {
                            if (Strings.isBlank(item.getFieldName())) {
                                continue;
                            }
                            // 条件字段名形如 表名#字段名；ds 开头的数据源字段把表名和字段名拆开
                            String[] sfieldName = item.getFieldName().split("#");
							String keyTableName = sfieldName[0];
							String realFieldName = sfieldName[1];
							// For example, a data-source key such as "ds1" with field
							// "formmain_0012_field0001" becomes table "formmain_0012" and field
							// "field0001". The first run of digits followed by "_" is the point
							// where it splits.
							if(keyTableName.matches("ds\\d+") && (realFieldName.startsWith("formmain_") || realFieldName.startsWith("formson_"))){
								String newFieldAndTableName = realFieldName.replaceAll("(\\d+)(_)(\\w+)", "$1#$3");
								if(newFieldAndTableName.indexOf("#")>-1){
									sfieldName = newFieldAndTableName.split("#");
									keyTableName = sfieldName[0];
									realFieldName = sfieldName[1];
								}
							}
                            
                            String fieldName = item.getFieldValue();
                            //子表数据
                            if(subFieldMap.contains(fieldName)){
                            	//CAP4
                            	List<com.rentedex.cap4.form.bean.FormDataSubBean> subBean = cap4dataBean.getSubData(fromSonOwnerTableName.get(fieldName));//CAP4
                            	
                            	// Counts the rows turned into conditions. The check at the top of
                            	// the loop stops it after 101 rows, however many rows survived the
                            	// first pass.
                            	int i = 0;
                            	if(Strings.isNotEmpty(subBean)){//防止为null的情况
                            		List<Object> subValueList = new ArrayList<Object>();
                            		List<com.rentedex.cap4.form.bean.FormDataSubBean> realSubBean = new ArrayList<com.rentedex.cap4.form.bean.FormDataSubBean>();
                            		// Two passes over the sub-table rows. This first pass always
                            		// keeps a row that has its own page condition (matched by
                            		// field name plus row id) and records that condition's value.
                            		// It keeps any other row only when its value, with null
                            		// counted as "", has not been seen yet, so repeated sub-table
                            		// values produce one condition each.
                            		for(com.rentedex.cap4.form.bean.FormDataSubBean bean : subBean){//CAP4
                            			Map<String, Object> rowDate = bean.getRowData();
                            			Object subFieldId = rowDate.get("id");
										FormCondItem item2 = fieldName2CondItem.get(fieldName + "_" + subFieldId);
										if(item2==null || null==item2.getFieldRecordId() || !item2.getFieldRecordId().equals(String.valueOf(subFieldId))){//多条件之间是or的关系
											//判断子表条件是否重复
											Object subValue = rowDate.get(fieldName);
											if(subValue==null){
												subValue = "";
											}
											if(!subValueList.contains(subValue)){
												subValueList.add(subValue);
												realSubBean.add(bean);
											}
											
										}else{
											subValueList.add(item2.getFieldValue());
											realSubBean.add(bean);
										}
										
									}
                            		
                            		
                            		// size is the number of rows left after the first pass. The
                            		// first row opens a bracket and the last row closes it. The
                            		// rows in between are joined with "or", or with "and" when the
                            		// operation is not-equal or not-like.
                            		int size = realSubBean.size();//防止大数据情况下，子表条件太多导致的溢出
                        			for(com.rentedex.cap4.form.bean.FormDataSubBean bean : realSubBean){
                            			if(i>100){
                            				break;
                            			}
                            			i++;
                            			
                            			FormCondItem thisItem = new FormCondItem();
                            			BeanUtils.convert(thisItem, item);
                            			Map<String, Object> rowDate = bean.getRowData();
										Object subValue = rowDate.get(fieldName);
										Object subFieldId = rowDate.get("id");
										FormCondItem item2 = fieldName2CondItem.get(fieldName + "_" + subFieldId);
										if(item2!=null && null!=item2.getFieldRecordId() && item2.getFieldRecordId().equals(String.valueOf(subFieldId))){//多条件之间是or的关系
											thisItem.setFieldValue(item2.getFieldValue());
											// The per-row page value replaces the record value and
											// is converted using the field's declared type.
											subValue=parseType(item2.getFieldValue(),getCls(fieldName2Type.get(fieldName)));
										}
										// Ties each generated condition to its own sub-table row.
										thisItem.setFieldRecordId(String.valueOf(subFieldId));
										
										//对组合控件，值进行特殊处理
										String inputType = fieldName2InputType.get(fieldName);
										//项目控件的值为NULL或0时当做空
										if(FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(inputType) && (null==subValue || "0".equals(subValue.toString()))){
											subValue = "";
										}
										
										// Only date and datetime fields have a format here. Other
										// Date values are passed on unchanged.
										if(subValue instanceof Date){
											if( dateFormatMap.get(fieldName)!=null){
												Date tempDate = (Date)subValue;
												
												subValue =  DateUtil.format(tempDate, dateFormatMap.get(fieldName));
											}
										}
										if(size>0){ //排除下无查询条件的情况 不给括号和 and or
											if(i==1){
												thisItem.setLeftChar("(");
											}
											if(i==size){
												thisItem.setRightChar(")");
											}else{
												//不等于的话，子表之间的关系是and
												if(FormulaEnums.ConditionSymbol.notEqual.getKey().equals(thisItem.getOperation()) ||FormulaEnums.ConditionSymbol.not_like.getKey().equals(thisItem.getOperation())){
													thisItem.setRowOperation("and");
												}else{
													thisItem.setRowOperation("or");
												}
											}
										}
										
										if(subValue==null){
											subValue="";
										}
										
										Map<String, Object> cond = null;
										cond = ParamUtil.beanToMap(thisItem, new HashMap<String, Object>(), false);
										cond.put("fieldValue", subValue);
                                        cond.put("realfieldName", realFieldName);
										cond.put(thisItem.getFieldName(), subValue);
										userCondition.add(cond);
									}
                            	}
                            	
                            	// Sub-table fields end here so they never fall through to the
                            	// master-field lookup. An empty sub-table adds no condition for
                            	// this item.
                            	continue;
                            }
                            
                            //主表数据
                            Object value = cap4dataBean.getFieldValue(fieldName);//CAP4
                            // A page condition for this master field overrides the record value. A
                            // blank page value clears the condition to "". This writes into the
                            // caller's item, whose fieldValue held the source field name read
                            // above.
                            FormCondItem item2 = fieldName2CondItem.get(fieldName);
                            if(item2!=null){
								if(Strings.isNotBlank(item2.getFieldValue())){
									item.setFieldValue(item2.getFieldValue());
									value=parseType(item2.getFieldValue(),getCls(fieldName2Type.get(fieldName)));
								}else{
									item.setFieldValue("");
									value = "";
								}
								
							}
                            
							//对组合控件，值进行特殊处理
							String inputType = fieldName2InputType.get(fieldName);
							//项目控件的值为NULL或0时当做空
							if(FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(inputType) && (null==value || "0".equals(value.toString()))){
								value = "";
							}
							
							if(value instanceof Date){
								if( dateFormatMap.get(fieldName)!=null){
									Date tempDate = (Date)value;

									value =  DateUtil.format(tempDate, dateFormatMap.get(fieldName));
								}
							}
                            
                            Map<String, Object> cond = null;
                            cond = ParamUtil.beanToMap(item, new HashMap<String, Object>(), false);
                            // A null record value is sent as "" in both value entries.
                            cond.put("fieldValue", value==null?"":value);
                            if(value==null){
                            	value ="";
                            }
                            cond.put("realfieldName", realFieldName);
                            cond.put(item.getFieldName(), value);
                            userCondition.add(cond);
                        }
                      }
                    } else {
                        // Without a record, conditions come straight from the page list, not the
                        // deduplicated map. realfieldName keeps the page field name. fieldName is
                        // replaced by the fieldName of the last configured item whose fieldValue
                        // names that page field.
                        for (FormCondItem item : pageItemConds) {
                            if (Strings.isBlank(item.getFieldName())) {
                                continue;
                            }
                            Map<String, Object> cond = null;
                            cond = ParamUtil.beanToMap(item, new HashMap<String, Object>(), false);
                            Object value=parseType(item.getFieldValue(),getCls(fieldName2Type.get(cond.get("fieldName"))));
                            cond.put("fieldValue", value);
                            cond.put(item.getFieldName(),value);
                            cond.put("realfieldName", cond.get("fieldName"));
                            for (FormCondItem nowConditem : citems) {
								if (nowConditem.getFieldValue().equals(item.getFieldName())) {
									cond.put("fieldName", nowConditem.getFieldName());
								}
							}
                            userCondition.add(cond);
                        }
                    }
                }
            }
            Map<String, Object> jsonMap = new HashMap<String, Object>(8);
            jsonMap.put("userCondition", userCondition);
            // A fixed state map parsed from a constant on every call.
            jsonMap.put("stateCon", (Map<String, Object>) JSONUtil.parseJSONString("{\"ratifyflag2\":\"2\",\"ratifyflag1\":\"1\",\"finishedflag3\":\"3\",\"ratifyflag0\":\"0\",\"finishedflag1\":\"1\",\"finishedflag0\":\"0\",\"state2\":\"2\",\"state1\":\"1\",\"state3\":\"3\"}"));
            Map<String, Object> baseInfo = new HashMap<String, Object>(8);
            baseInfo.put("formAppId", formMap.get("formAppId"));
            baseInfo.put("type", "query");
            baseInfo.put("queryModuleType", "2");
            baseInfo.put("queryId", queryId);
            jsonMap.put("baseInfo", baseInfo);
            Map<String, Object> param = new HashMap<String, Object>(2);
            param.put("queryInfo", JSONUtil.toJSONString(jsonMap));
            return param;
        }
        // Callers get null whenever setEff is false.
        return null;
    }
}
