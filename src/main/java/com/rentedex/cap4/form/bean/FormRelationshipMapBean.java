/*
 * Holds the settings of one form relationship: which source fields are filled from which target
 * fields, the views opened for drill-through and list display, the list show, sort and query
 * fields, refresh and trigger operation ids, collection mapping, and the data-filter condition
 * formula. A bean is either built empty or rebuilt from a JSON map by the package-private
 * constructor. That constructor loads formulas from the source form when no BusinessDataBean is
 * given, and remaps ids and table names for import when one is. toJsonObject writes the nested map
 * that the constructor reads back, translating ids and adding formulas for export when a
 * BusinessDataBean is passed. toJSON instead flattens the same state for the editing view.
 * Building from JSON ends by marking the source form's field and table beans with this
 * relationship's information, so those shared beans change as a side effect.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.cap4.form.util.FormDesignUtil;
import com.rentedex.cap4.form.util.FormUtil;
import com.rentedex.cap4.magic.po.MagicInterfaceDefineEntity;
import com.rentedex.cap4.magic.po.MagicServiceSummary;
import com.rentedex.cap4.magic.vo.AttributeType;
import com.rentedex.cap4.magic.vo.MagicEnums;
import com.rentedex.cap4.magic.vo.MagicServiceDetail;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;

/**
 * toJSON overrides the BasePO method, while toJsonObject and the JSON constructor form the
 * matching write/read pair for storage and import/export.
 */
public class FormRelationshipMapBean extends BasePO {

	private static final Log LOGGER = CtpLogFactory.getLog(FormRelationshipMapBean.class);

	//关系BEAN
	private FormRelationshipBean relationshipBean;
	//公式选中字段名称
	private String selectedField;
	//公式条件ID
	private long conditionFormulaId;
	//拼装好的公式条件
	private FormFormulaBean conditionFormula;
	//填入
	private int fillInRow;
	//穿透
	private int viewThrough;
	//电脑端
	private String pcView;
	//手机端
	private String phoneView;
	//穿透-列表显示
	private int listThrough;
	//电脑端-列表显示
	private String listPcView;
	//手机端-列表显示
	private String listPhoneView;
	//自动填入安全性
	private int editFieldValue;
	//填入自动回写的阻止重复
	private int autoFillRepeat;
	//填入自动回写字段
	private List<Map<String,String>> relationFieldMap;
	//列表展示字段
	private List<SimpleObjectBean> showFieldList;
	//参数Map，用于保存一些其他的参数
	private Map<String, Object> params;
	//列表排序字段
	private List<SimpleObjectBean> sortFieldList;
	//列表查询条件
    private List<SimpleObjectBean> queryFieldList;
    //是否强制刷新
    private int forceRefresh;
    //强制刷新操作ID（新建）
    private String refreshOperationAdd;
    //强制刷新操作ID（编辑）
    private String refreshOperationUpdate;
    //待发送提交后才触发强制刷新
    private int waitSentRefresh;
    //是否展示按钮刷新
    private int refreshButton;
    //按钮名称
    private String buttonName;
    //按钮位置
    private String buttonLocation;
    /**
     * 数据归集表间字段映射
     *　键名：fieldCode-目标表主表(fieldCode-SubForm-子表)
     *  value:fieldMember-来源表主表(fieldMember-SubForm-子表,-Detail/-Detail%F!%T-main)
     */
    private Map<String,String> collectMapping;
    //归集表单模式(update/create)
    private String autoCollectType;
    /**
     * Formula beans keyed by the formulaId values found in relationFieldMap entries. It stays null
     * until the first such formula is loaded by the non-import constructor path, and toJsonObject
     * exports it as collectFormulaList only when it is non-null and non-empty.
     */
    private Map<Long,FormFormulaBean> collectFormulaBean;
    //接口表单用到：联动数据用到(手机端属性)
    private List<Map<String,Object>> interflowConditionMapList;
	/*************当前表单联动属性****************/
    //控制触发设置
	private List<SimpleObjectBean> controlTriggerSet;
	 //控制触发操作ID（新建）
    private String triggerOperationAdd;
    //控制触发操作ID（编辑）
    private String triggerOperationUpdate;

	/**
	 * Creates the relation field list, show field list and params map, so their getters never
	 * return null for a bean built this way. The sort, query, control-trigger and interflow lists
	 * stay null until set, and toJSON and toJsonObject both accept null there.
	 */
	public FormRelationshipMapBean() {
		relationFieldMap=new LinkedList<Map<String,String>>();
		showFieldList = new LinkedList<SimpleObjectBean>();
		params=new HashMap<String, Object>();
	}
	
	
	/**
	 * Rebuilds the settings from a stored or imported JSON map. Scalar keys are read first, then
	 * the lists, then formulas. With businessDataBean null, formulas are loaded from the source
	 * form. Otherwise ids and table names are remapped to the ones created by the import. Params
	 * are merged last, and the source form's field beans are marked as the final step.
	 */
	@SuppressWarnings("unchecked")
	FormRelationshipMapBean(FormRelationshipBean relationshipBean,Map<String,Object> jsonMap,BusinessDataBean businessDataBean){
		relationFieldMap=new LinkedList<Map<String,String>>();
		showFieldList = new LinkedList<SimpleObjectBean>();
		params=new HashMap<String, Object>();
		setRelationshipBean(relationshipBean);
		// A missing key gives "" for strings and 0 for flags. Because numbers go through toString
		// and Integer.valueOf, both 1 and "1" read as 1, while a non-numeric value throws out of
		// the constructor.
		setSelectedField(jsonMap.get("selectedField") == null?"":jsonMap.get("selectedField").toString());
		setFillInRow(jsonMap.get("fillInRow") == null?0:Integer.valueOf(jsonMap.get("fillInRow").toString()));
		setViewThrough(jsonMap.get("viewThrough") == null?0:Integer.valueOf(jsonMap.get("viewThrough").toString()));
		setPcView(jsonMap.get("pcView") == null?"":(String)jsonMap.get("pcView"));
		setPhoneView(jsonMap.get("phoneView") == null?"":(String)jsonMap.get("phoneView"));
		setListThrough(jsonMap.get("listThrough") == null?0:Integer.valueOf(jsonMap.get("listThrough").toString()));
		setListPcView(jsonMap.get("listPcView") == null?"":(String)jsonMap.get("listPcView"));
		setListPhoneView(jsonMap.get("listPhoneView") == null?"":(String)jsonMap.get("listPhoneView"));
		setEditFieldValue(jsonMap.get("editFieldValue") == null?0:Integer.valueOf(jsonMap.get("editFieldValue").toString()));
		setAutoFillRepeat(jsonMap.get("autoFillRepeat") == null?0:Integer.valueOf(jsonMap.get("autoFillRepeat").toString()));
		// A failure in this block is logged and the constructor goes on. If it happens before the
		// setter runs, relationFieldMap keeps the empty LinkedList created above.
		try {
			List<Map<String,String>> relationFieldList =(List<Map<String,String>>)jsonMap.get("relationFieldList");
			// On import, every non-blank formulaId in the relation maps is replaced in place by
			// the id generated for the imported formula. For example "formulaId":"100" becomes the
			// string of genNewIdByOldId(100). Entries without a formulaId are left untouched.
			if(businessDataBean != null){
				for(Map<String,String> temp : relationFieldList){
					if(Strings.isNotBlank(temp.get("formulaId"))){
						temp.put("formulaId", String.valueOf(businessDataBean.genNewIdByOldId(Long.valueOf(temp.get("formulaId")))));
					}
				}
			}
			// The list from jsonMap is kept by reference, so the in-place formulaId rewrites above
			// are what this bean holds.
			setRelationFieldMap(relationFieldList);
			if(jsonMap.get("interflowConditionMapList") != null){
				setInterflowConditionMapList((List<Map<String, Object>>)jsonMap.get("interflowConditionMapList"));
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		// The empty list is installed before it is filled. The adds below therefore go into the
		// field's own list, and entries that are not maps are skipped.
		List<SimpleObjectBean> showSimpleObjectList = new ArrayList<SimpleObjectBean>();
		setShowFieldList(showSimpleObjectList);
		List<Object> showList = (List<Object>)jsonMap.get("showFieldList");
		for (Object temp : showList) {
			if(temp instanceof Map){
				SimpleObjectBean simpleObjectBean = JSONUtil.parseJSONString(temp.toString(), SimpleObjectBean.class);
				// Each parsed entry's id is reset to 0, so beans read from JSON carry no earlier
				// persisted id. The same reset is done for the control-trigger, sort and query
				// entries below.
				simpleObjectBean.setId(0L);
				showSimpleObjectList.add(simpleObjectBean);
			}
		}
		// autoCollectType becomes null, not "", when absent. collectMapping is taken by reference
		// and may be null, which the import branch below checks before remapping it.
		setAutoCollectType(jsonMap.get("autoCollectType") == null?null:jsonMap.get("autoCollectType").toString());
		setCollectMapping((Map<String, String>)jsonMap.get("collectMapping"));
		
		// Unlike showFieldList, these entries are not filtered by type, and controlTriggerSet
		// stays null when the key is absent.
		List<Object> controlTriggerSetList = (List<Object>)jsonMap.get("controlTriggerSet");
		if(controlTriggerSetList != null){
			List<SimpleObjectBean> controlSimpleObjectList = new ArrayList<SimpleObjectBean>();
			for (Object temp : controlTriggerSetList) {
				SimpleObjectBean simpleObjectBean = JSONUtil.parseJSONString(temp.toString(), SimpleObjectBean.class);
				simpleObjectBean.setId(0L);
				controlSimpleObjectList.add(simpleObjectBean);
			}
			setControlTriggerSet(controlSimpleObjectList);
		}
		setRefreshButton(jsonMap.get("refreshButton") == null?0:Integer.valueOf(jsonMap.get("refreshButton").toString()));
        // waitSentRefresh is read through ParamUtil with default 0, while the sibling flags use
        // the inline null check. Missing button name, location and operation ids stay null.
        setWaitSentRefresh(ParamUtil.getInt(jsonMap, "waitSentRefresh", 0));
		setButtonName(jsonMap.get("buttonName") == null?null:jsonMap.get("buttonName").toString());
		setButtonLocation(jsonMap.get("buttonLocation") == null?null:jsonMap.get("buttonLocation").toString());
		setForceRefresh(jsonMap.get("forceRefresh") == null? 0:Integer.valueOf(jsonMap.get("forceRefresh").toString()));
		setRefreshOperationAdd(jsonMap.get("refreshOperationAdd") == null?null:jsonMap.get("refreshOperationAdd").toString());
		setRefreshOperationUpdate(jsonMap.get("refreshOperationUpdate") == null?null:jsonMap.get("refreshOperationUpdate").toString());
		
		setTriggerOperationAdd(jsonMap.get("triggerOperationAdd") == null?null:jsonMap.get("triggerOperationAdd").toString());
		setTriggerOperationUpdate(jsonMap.get("triggerOperationUpdate") == null?null:jsonMap.get("triggerOperationUpdate").toString());
		
		// On import, a sort field named "table.field" gets its table part swapped for the imported
		// table's name. For example "t1.field0003", with t1 mapped to t2, becomes "t2.field0003".
		// Names without a dot, or with no mapping, are kept as they are.
		List<Object> sortList = (List<Object>)jsonMap.get("sortFieldList");
		if(sortList != null){
			List<SimpleObjectBean> sortSimpleObjectList = new ArrayList<SimpleObjectBean>();
	        for (Object temp : sortList) {
	            SimpleObjectBean simpleObjectBean = JSONUtil.parseJSONString(temp.toString(), SimpleObjectBean.class);
	            simpleObjectBean.setId(0L);
	            //解析子表字段展示
	            if(businessDataBean != null){
	            	String name = simpleObjectBean.getName();
	            	if(name.contains(".")){
	            		String tableName = name.split("[.]")[0];
	            		String newTableName = businessDataBean.getOldAndNewStringMap(tableName);
	            		if(newTableName != null){
	            			simpleObjectBean.setName(name.replace(tableName, newTableName));
	            		}
	            	}
	            }
	            sortSimpleObjectList.add(simpleObjectBean);
	        }
	        setSortFieldList(sortSimpleObjectList);
		}
		// Query fields get the same table-name remapping on import as sort fields. The list stays
		// null when the key is absent.
		List<Object> queryList = (List<Object>)jsonMap.get("queryFieldList");
		if(queryList != null){
			 List<SimpleObjectBean> querySimpleObjectList = new ArrayList<SimpleObjectBean>();
		        for (Object temp : queryList) {
		            SimpleObjectBean simpleObjectBean = JSONUtil.parseJSONString(temp.toString(), SimpleObjectBean.class);
		            simpleObjectBean.setId(0L);
		            //解析子表字段展示
		            if(businessDataBean != null){
		            	String name = simpleObjectBean.getName();
		            	if(name.contains(".")){
		            		String tableName = name.split("[.]")[0];
		            		String newTableName = businessDataBean.getOldAndNewStringMap(tableName);
		            		if(newTableName != null){
		            			simpleObjectBean.setName(name.replace(tableName, newTableName));
		            		}
		            	}
		            }
		            querySimpleObjectList.add(simpleObjectBean);
		        }
		        setQueryFieldList(querySimpleObjectList);
		}
		// The source form is looked up once here. It serves for formula loading or import and for
		// marking field beans at the end.
		FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4)AppContext.getBean("formApi4Cap4");
        FormBean sourceForm = formApi4Cap4.getForm(relationshipBean.getSourceFormId());
        // Load path: the condition formula id defaults to 0 when missing, and the formula bean is
        // loaded from the source form. Then the formula of every relation entry with a formulaId
        // is loaded into collectFormulaBean. A BusinessException is only logged at info level, and
        // any formulas after the failing one are not loaded.
        if (businessDataBean == null) {
            try {
                //加载条件
                setConditionFormulaId(jsonMap.get("conditionFormulaId") == null?0L:Long.valueOf(jsonMap.get("conditionFormulaId").toString()));
                setConditionFormula(formApi4Cap4.loadFormFormulaBean(sourceForm, Long.valueOf(getConditionFormulaId())));
                //定义并加载公式
				for(Map<String,String> map : getRelationFieldMap()){
					if(Strings.isNotBlank(map.get("formulaId"))){
			    		Long formulaId = Long.parseLong(map.get("formulaId"));
			    		// The map is created lazily, so collectFormulaBean stays null when no
			    		// relation entry names a formula.
			    		if(getCollectFormulaBean()==null){
			    		    setCollectFormulaBean(new HashMap<Long,FormFormulaBean>());
			    		}
			    		getCollectFormulaBean().put(formulaId, formApi4Cap4.loadFormFormulaBean(sourceForm, formulaId));
			    	}
		    	}
            } catch (BusinessException e) {
                LOGGER.info("条件加载出现异常：" + e.getMessage(), e);
            }
        } else {
        	// Decides whether the view and operation id strings must be remapped to imported ids.
        	// They are for "between" relations that are user-selected or add-row relations, and
        	// for "inner" relations whose object is the current form.
        	boolean needReplace = false;
        	if(FormRelationEnums.relationApplicationType.between.getKey().equals(relationshipBean.getApplicationType()) 
        			&& (relationshipBean.isUserRelation() || relationshipBean.isIncreaseRowRelation())){
        		needReplace = true;
        	}
        	if(FormRelationEnums.relationApplicationType.inner.getKey().equals(relationshipBean.getApplicationType()) && FormRelationEnums.RelationObjType.RELATION_CURRENT_FORM.getKey().equals(relationshipBean.getRelationObjType())){
        		needReplace = true;
        		if(collectMapping != null){
        			// Keys are copied into a list first so that entries can be removed and
        			// re-added while iterating. Both the source key and the target value are
        			// renamed through the import's old-to-new string map. buttonLocation is
        			// overwritten on each pass, so afterwards it holds the mapped value of the
        			// last key visited.
        			Set<String> keySet = collectMapping.keySet();
        			List<String> keyList = new ArrayList<String>(keySet);
        			for(String key : keyList){
        				String toTable = collectMapping.get(key);
        				String newFromTable = businessDataBean.getOldAndNewStringMap(key);
        				collectMapping.remove(key);
        				collectMapping.put(newFromTable, businessDataBean.getOldAndNewStringMap(toTable));
        				setButtonLocation(businessDataBean.getOldAndNewStringMap(toTable));
        			}
        		}
        	}
        	// All eight view and operation strings go through the same id replacement. A blank
        	// string is returned unchanged by replaceViewId.
        	if(needReplace){
        		setListPcView(replaceViewId(businessDataBean,getListPcView()));
        		setListPhoneView(replaceViewId(businessDataBean,getListPhoneView()));
        		setPcView(replaceViewId(businessDataBean,getPcView()));
        		setPhoneView(replaceViewId(businessDataBean,getPhoneView()));
        		setRefreshOperationAdd(replaceViewId(businessDataBean,getRefreshOperationAdd()));
        		setRefreshOperationUpdate(replaceViewId(businessDataBean,getRefreshOperationUpdate()));
        		setTriggerOperationAdd(replaceViewId(businessDataBean,getTriggerOperationAdd()));
                setTriggerOperationUpdate(replaceViewId(businessDataBean,getTriggerOperationUpdate()));
        	}
            // Only the id of the formula created by the import is kept. The conditionFormula bean
            // itself is not loaded on this path.
            Map<String, Object> formulaMap = (Map<String, Object>) jsonMap.get("conditionFormula");
            if (formulaMap != null) {
            	// For an inner relation whose object is not the current form, the condition is
            	// rendered against an interface service. Its entry and summary are found in the
            	// import result by the businessId, versionId and methodName params, and are
            	// converted before the formula is built.
            	if(FormRelationEnums.relationApplicationType.inner.getKey().equals(relationshipBean.getApplicationType())
            			&& !FormRelationEnums.RelationObjType.RELATION_CURRENT_FORM.getKey().equals(relationshipBean.getRelationObjType())){
            		//接口触发调用按名称渲染
            		Map<String,Object> param =(Map<String,Object>) jsonMap.get("params");
            		String businesId = ParamUtil.getString(param, "businessId");
            		String version = ParamUtil.getString(param, "versionId");
            		String methodName = ParamUtil.getString(param, "methodName");
            		
            		MagicInterfaceDefineEntity serviceEntity = businessDataBean.getMagicImportResultInfo().getServiceEntry(businesId, version, methodName);
            		MagicServiceSummary serviceSummary = businessDataBean.getMagicImportResultInfo().getServiceSummary(businesId, version);
            		CtpFormula ctpFormula = (CtpFormula)FormDesignUtil.getFormulaFromMap4Import(businessDataBean, formApi4Cap4.convert(serviceEntity, serviceSummary), formulaMap, sourceForm,1).get("po");
            		setConditionFormulaId(ctpFormula.getId());
            	}else{
                    CtpFormula ctpFormula = (CtpFormula)FormDesignUtil.getFormulaFromMap4Import(businessDataBean, formulaMap, sourceForm,2,false).get("po");
                    setConditionFormulaId(ctpFormula.getId());
            	}
            }
            // Each collection formula is imported through the same utility, but the returned
            // values are not kept, so collectFormulaBean stays null on the import path.
            List<Map<String,Object>> collectFormulaList=(List<Map<String, Object>>) jsonMap.get("collectFormulaList");
            if(Strings.isNotEmpty(collectFormulaList)){
                 for(Map<String,Object> tempMap : collectFormulaList){
                	 FormDesignUtil.getFormulaFromMap4Import(businessDataBean, tempMap, sourceForm,2,false);
                 }
            }
        }
        // Params from JSON are merged into the map created at the top of the constructor. Any
        // non-null value must be a Map for the raw cast to succeed.
        Object paramsO = jsonMap.get("params");
        if(paramsO != null){
        	params.putAll((Map) paramsO);
        }
        // This runs last so the marks use the final relation maps, selected field and the remapped
        // buttonLocation.
        setFormFieldRelationInfo(sourceForm);
	}
	
	/**
	 * Splits the string on "_" and then on "." into numeric ids, and replaces each id everywhere
	 * in the string with the id the import assigned to it. The set stops an id from being replaced
	 * twice. For example "11.22_11", with 11→55 and 22→66, gives "55.22_55" and then "55.66_55",
	 * and the third part is skipped. Every part must parse as a long.
	 */
	private String replaceViewId(BusinessDataBean businessDataBean,String oldOperation){
    	if(Strings.isNotBlank(oldOperation)){
			Set<String> replacedStr = new HashSet<String>();
			String[] operations = oldOperation.split("_");
			for(String single : operations){
				String[] tempOperation = single.split("[.]");
				for(String temp : tempOperation){
					if(!replacedStr.contains(temp)){
						String newId = String.valueOf(businessDataBean.getNewIdByOldId(Long.valueOf(temp)));
						oldOperation = oldOperation.replace(temp, newId);
						replacedStr.add(temp);
					}
				}
			}
		}
    	return oldOperation;
    }
	
	
	//设置formbean和关系信息关系
    private void setFormFieldRelationInfo(FormBean sourceForm) {
        // Writes into the source form's shared field beans. For a user-select relation, the
        // selected field is flagged. Every relation map key that resolves to a source field gets
        // this relationship's id and the mapped value. For an auto-collect relation, the table
        // named by buttonLocation is flagged as a collect table. Keys, fields or tables that do
        // not resolve are skipped.
        FormFieldBean fieldBean = null;
        if (FormRelationEnums.ViewSelectType.user.getKey() == relationshipBean.getRelationType()) {
            fieldBean = sourceForm.getFieldBeanByName(getSelectedField());
            if (fieldBean != null) {
                fieldBean.setRelationSelectedField(true);
            }
        }
        for (Map<String, String> map : relationFieldMap) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                fieldBean = sourceForm.getFieldBeanByName(entry.getKey());
                if (fieldBean != null) {
                    fieldBean.setRelationId(getRelationshipBean().getId());
                    fieldBean.setRelationMapField(entry.getValue());
                }
            }
        }
        //处理归集--归集的表需要特殊处理
        if(relationshipBean.getRelationType() == FormRelationEnums.ViewSelectType.auto_collect.getKey()){
        	FormTableBean formTableBean = sourceForm.getTableByTableName(getButtonLocation());
        	if(formTableBean != null){
        		formTableBean.setCollectTable(true);
        	}
        }
    }

    /**
     * Writes the nested map the JSON constructor reads. With a BusinessDataBean (export), view and
     * operation ids are translated through getRealId4Export. The condition and collection formulas
     * are also fetched as CtpFormula, added to the bean's formula list, and written as
     * conditionFormula and collectFormulaList, which the import path of the constructor consumes.
     */
    public Map<String, Object> toJsonObject(BusinessDataBean businessDataBean) {
        Map<String, Object> jsonObject = new HashMap<String, Object>(16);
        jsonObject.put("selectedField", selectedField==null?"":selectedField);
        jsonObject.put("conditionFormulaId", conditionFormulaId);
        jsonObject.put("fillInRow", fillInRow);
        jsonObject.put("viewThrough", viewThrough);
        jsonObject.put("listThrough", listThrough);
        if(businessDataBean == null){
        	jsonObject.put("pcView", pcView);
            jsonObject.put("phoneView", phoneView);
            jsonObject.put("listPcView", listPcView);
            jsonObject.put("listPhoneView", listPhoneView);
            jsonObject.put("refreshOperationAdd", refreshOperationAdd);
            jsonObject.put("refreshOperationUpdate", refreshOperationUpdate);
            
            jsonObject.put("triggerOperationAdd", triggerOperationAdd);
            jsonObject.put("triggerOperationUpdate", triggerOperationUpdate);
        }else{
        	jsonObject.put("pcView", getRealId4Export(businessDataBean,pcView));
            jsonObject.put("phoneView", getRealId4Export(businessDataBean,phoneView));
            jsonObject.put("listPcView", getRealId4Export(businessDataBean,listPcView));
            jsonObject.put("listPhoneView", getRealId4Export(businessDataBean,listPhoneView));
            jsonObject.put("refreshOperationAdd", getRealId4Export(businessDataBean,refreshOperationAdd));
            jsonObject.put("refreshOperationUpdate", getRealId4Export(businessDataBean,refreshOperationUpdate));
            
            jsonObject.put("triggerOperationAdd", getRealId4Export(businessDataBean,triggerOperationAdd));
            jsonObject.put("triggerOperationUpdate", getRealId4Export(businessDataBean,triggerOperationUpdate));
        }
        jsonObject.put("editFieldValue", editFieldValue);
        jsonObject.put("autoFillRepeat", autoFillRepeat);
        // Lists and maps are put by reference, not copied. Only the SimpleObjectBean lists are
        // converted to JSON-ready maps.
        jsonObject.put("relationFieldList", relationFieldMap);
        jsonObject.put("interflowConditionMapList", interflowConditionMapList);
        jsonObject.put("showFieldList", FormDesignUtil.getJsonObjList4SimpleObj(showFieldList));
        jsonObject.put("autoCollectType", autoCollectType);
        jsonObject.put("collectMapping", collectMapping);
        jsonObject.put("controlTriggerSet", FormDesignUtil.getJsonObjList4SimpleObj(controlTriggerSet));
        jsonObject.put("refreshButton", refreshButton);
        jsonObject.put("buttonName", buttonName);
        jsonObject.put("buttonLocation", buttonLocation);
        jsonObject.put("forceRefresh", forceRefresh);
        jsonObject.put("waitSentRefresh", waitSentRefresh);
        jsonObject.put("sortFieldList", FormDesignUtil.getJsonObjList4SimpleObj(sortFieldList));
        jsonObject.put("queryFieldList", FormDesignUtil.getJsonObjList4SimpleObj(queryFieldList,true));
        if(businessDataBean != null){
        	FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4)AppContext.getBean("formApi4Cap4");
            FormBean sourceForm = formApi4Cap4.getForm(relationshipBean.getSourceFormId());
        	// The condition is exported only when the formula bean is loaded, which the load-path
        	// constructor does. A non-zero conditionFormulaId alone is not enough.
        	if(conditionFormula != null){
        		CtpFormula formula = formApi4Cap4.getFormula(conditionFormulaId);
        		businessDataBean.getCtpFormulaList().add(formula);
            	jsonObject.put("conditionFormula", FormDesignUtil.getFormulaJsonMap4Export(sourceForm, formula, conditionFormula, businessDataBean));
        	}
        	//设置归集表单公式
        	if(collectFormulaBean != null && collectFormulaBean.size()>0){
                List<Map<String, Object>> formulaMapList = new ArrayList<Map<String,Object>>();
                for (Long formulaId : collectFormulaBean.keySet()) {
                    CtpFormula formula = formApi4Cap4.getFormula(formulaId);
                    if(formula == null){
                    	LOGGER.info("当前关系公式异常，关系名称位："+relationshipBean.getName());
                    }
                    businessDataBean.getCtpFormulaList().add(formula);
                    formulaMapList.add(FormDesignUtil.getFormulaJsonMap4Export(sourceForm, formula, collectFormulaBean.get(formulaId), businessDataBean));
                }
                jsonObject.put("collectFormulaList", formulaMapList);
            }
        }
        jsonObject.put("params", params);
        return jsonObject;
    }
    
    /**
     * Uses the same "_" then "." splitting as replaceViewId, but maps each id through
     * getRealId4Export and keeps no set of ids already replaced. Blank input is returned
     * unchanged.
     */
    private String getRealId4Export(BusinessDataBean businessDataBean,String oldOperation){
    	if(Strings.isNotBlank(oldOperation)){
			String[] operations = oldOperation.split("_");
			for(String single : operations){
				String[] tempOperation = single.split("[.]");
				for(String temp : tempOperation){
					String newId = String.valueOf(businessDataBean.getRealId4Export(Long.valueOf(temp)));
					oldOperation = oldOperation.replace(temp, newId);
				}
			}
		}
    	return oldOperation;
    }
    
    /**
     * 转换为JSON（提供给视图进行编辑）
     */
    @Override
    @SuppressWarnings("unchecked")
    public String toJSON() {
    	// Builds the flat container for the editing view. Relation maps become containers, and the
    	// show, query and control-trigger lists become comma-joined name and value strings. The
    	// condition is rendered as display text. The target form is needed only to describe the
    	// sort fields.
    	FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4)AppContext.getBean("formApi4Cap4");
        FormBean sourceForm = formApi4Cap4.getForm(relationshipBean.getSourceFormId());
        FormBean targetForm = formApi4Cap4.getForm(relationshipBean.getTargetFormId());
        DataContainer dc = new DataContainer();
        dc.put("selectedField", selectedField==null ? "" : selectedField);
        dc.put("conditionFormulaId", conditionFormulaId);
        dc.put("fillInRow", fillInRow);
        dc.put("viewThrough", viewThrough);
        dc.put("pcView", pcView);
        dc.put("phoneView", phoneView);
        dc.put("listThrough", listThrough);
        dc.put("listPcView", listPcView);
        dc.put("listPhoneView", listPhoneView);
        dc.put("editFieldValue", editFieldValue);
        dc.put("autoFillRepeat", autoFillRepeat);
        List<DataContainer> dcList = new ArrayList<DataContainer>();
        for(Map<String,String> map : relationFieldMap){
        	DataContainer relationDc = new DataContainer();
        	for(Map.Entry<String, String> entry : map.entrySet()){
        		relationDc.put(entry.getKey(), entry.getValue());
        	}
        	dcList.add(relationDc);
        }
        dc.put("relationFieldList", dcList);
        // For example, show fields (a,"A") and (b,"B") give showFieldList "a,b" and
        // showFieldListText "A,B". An empty list writes "" and no text key.
        if (Strings.isEmpty(showFieldList)) {
            dc.put("showFieldList", "");
        } else {
            String showFieldListStr = "";
            String showFieldListText = "";
            int i = 0;
            for (SimpleObjectBean field : showFieldList) {
                if (i > 0) {
                    showFieldListStr += ",";
                    showFieldListText += ",";
                }
                showFieldListStr += field.getName();
                showFieldListText += field.getValue();
                i++;
            }
            dc.put("showFieldList", showFieldListStr);
            dc.put("showFieldListText", showFieldListText);
        }
        if (Strings.isEmpty(queryFieldList)) {
            dc.put("queryFieldList", "");
        } else {
            String queryFieldListStr = "";
            String queryFieldListText = "";
            int i = 0;
            for (SimpleObjectBean field : queryFieldList) {
                if (i > 0) {
                    queryFieldListStr += ",";
                    queryFieldListText += ",";
                }
                queryFieldListStr += field.getName();
                queryFieldListText += field.getValue();
                i++;
            }
            dc.put("queryFieldList", queryFieldListStr);
            dc.put("queryFieldListText", queryFieldListText);
        }
        dc.put("autoCollectType", autoCollectType);
        dc.put("collectMapping", collectMapping);
        //控制触发
        if (Strings.isEmpty(controlTriggerSet)) {
            dc.put("controlTriggerSet", "");
        } else {
        	String controlTriggerList = "";
            String controlTriggerText = "";
            int i = 0;
            for (SimpleObjectBean field : controlTriggerSet) {
                if (i > 0) {
                	controlTriggerList += ",";
                	controlTriggerText += ",";
                }
                controlTriggerList += field.getName();
                controlTriggerText += field.getValue();
                i++;
            }
            dc.put("controlTriggerList", controlTriggerList);
            dc.put("controlTriggerText", controlTriggerText);
        }
        dc.put("refreshButton", refreshButton);
        dc.put("buttonName", buttonName);
        dc.put("buttonLocation", buttonLocation);
        dc.put("forceRefresh", forceRefresh);
        dc.put("refreshOperationAdd", refreshOperationAdd);
        dc.put("refreshOperationUpdate", refreshOperationUpdate);
        dc.put("triggerOperationAdd", triggerOperationAdd);
        dc.put("triggerOperationUpdate", triggerOperationUpdate);
        
        dc.put("waitSentRefresh", waitSentRefresh);
        // When getForm returns null for the target id, the target is resolved through the
        // FormApi4Cap3 bean instead. The same utility then fills sortInfo and sortDisplay from
        // that bean.
        if (sortFieldList != null) {
            DataContainer sortMap = new DataContainer();
            if (null == targetForm) {
                /**目标不是CAP4表单时按CAP3表单处理 */
                FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
                com.rentedex.ctp.form.bean.FormBean cap3TargerForm = formApi4Cap3.getForm(relationshipBean.getTargetFormId());
                FormUtil.setMapList4SimpleObject("sortInfo", "sortDisplay", sortFieldList, sortMap, cap3TargerForm);
            } else {
                FormUtil.setMapList4SimpleObject("sortInfo", "sortDisplay", sortFieldList, sortMap, targetForm);
            }
            dc.put("sortFieldList", sortMap);
        }
        String dataFilterCondition = "";
        // dataFilterCondition stays "" when no condition id is set or loading fails. For a
        // system-match relation, the display text is also parsed into source/target pairs and
        // exposed as sysRelationFieldMap.
        if (0 != conditionFormulaId) {
            FormFormulaBean formulab = null;
            try {
                formulab = formApi4Cap4.loadFormFormulaBean(sourceForm,Long.valueOf(conditionFormulaId));
            } catch (BusinessException e) {
                LOGGER.info("获取条件异常：" + e.getMessage(), e);
            }
            if (formulab != null) {
                dataFilterCondition = formulab.getFormulaForDisplay();
                if (FormRelationEnums.ViewSelectType.system.getKey() == relationshipBean.getRelationType()) {
                    String sysJson = FormUtil.getConditionJson(dataFilterCondition);
                    List<Map<String, String>> sysRelationFieldMap = (List<Map<String, String>>) JSONUtil.parseJSONString(sysJson);
                    List<DataContainer> sysRelation = new ArrayList<DataContainer>();
                    for(Map<String,String> map : sysRelationFieldMap){
                    	DataContainer sysRelationDc = new DataContainer();
                    	for(Map.Entry<String, String> entry : map.entrySet()){
                    		sysRelationDc.put(entry.getKey(), entry.getValue());
                    	}
                    	sysRelation.add(sysRelationDc);
                    }
                    dc.put("sysRelationFieldMap", sysRelation);
                }
            }
        }
        dc.put("dataFilterCondition", dataFilterCondition);
        // Each interflow map is copied into its own container. A null field yields an empty list
        // rather than a missing key.
        List<DataContainer> interflowConditionMaps = new ArrayList<DataContainer>();
        DataContainer interflowCondtionItem = null;
        if(interflowConditionMapList!=null){
        	for (Map<String,Object> map : interflowConditionMapList) {
        		interflowCondtionItem = new DataContainer();
                interflowCondtionItem.putAll(map);
                interflowConditionMaps.add(interflowCondtionItem);
            }
        }
        dc.put("interflowConditionMapList", interflowConditionMaps);
        DataContainer paramsData = new DataContainer();
        paramsData.putAll(params);
        dc.put("params", paramsData);
        return dc.getJson();
    }
    
    /**
     * Flattens every relation map into one map, keeping only keys that start with "field". Later
     * maps overwrite earlier ones on duplicate keys. For example [{field0001:x,
     * formulaId:5},{field0002:y}] gives {field0001:x, field0002:y}.
     */
    public Map<String,String> getFormRelationFieldMap(){
    	Map<String,String> relationMap = new HashMap<String,String>(16);
    	List<Map<String,String>> relationFieldMap = getRelationFieldMap();
    	for(Map<String,String> map : relationFieldMap){
    		for(String key : map.keySet()){
    			if(key.startsWith("field")){
    				relationMap.put(key, map.get(key));
    			}
    		}
    	}
    	return relationMap;
    }

    
    /**
     * 取得 系统匹配显示内容
     */
    @SuppressWarnings("unchecked")
    public Map<String,String> getSystemRelationConditionMap(){
    	
    	 /**条件串拆分出来：键为源表单字段显示名，值为目标字段显示名 */
        Map<String,String> conditionMap=new LinkedHashMap<String,String>();
        
        //仅目标为默认表单且为系统匹配方式时才处理
    	if(!MagicEnums.ProviderType.DEFAULT_FORM.getType().equals(relationshipBean.getTargetFormVersion()) || FormRelationEnums.ViewSelectType.system.getKey() != relationshipBean.getRelationType()){
    		// An empty map, never null, is returned for anything but a system-match relation whose
    		// target is a default form.
    		return conditionMap;
    	}
    	FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4)AppContext.getBean("formApi4Cap4");
		FormBean sourceForm = formApi4Cap4.getForm(relationshipBean.getSourceFormId());
		FormBean targetForm = formApi4Cap4.getForm(relationshipBean.getTargetFormId());
		
		// The formula is loaded lazily and cached in the field, so later calls reuse it. A load
		// failure is logged and leaves the result empty.
		if (null == conditionFormula) {
			try {
				conditionFormula = formApi4Cap4.loadFormFormulaBean(sourceForm,Long.valueOf(conditionFormulaId));
			} catch (Exception e) {
				LOGGER.info("获取条件异常：" + e.getMessage(),e);
			} 
		}
		
		if(null != conditionFormula){
			
			// The SQL form of the formula is split into entries whose fieldName is the source side
			// and whose fieldValue is the target side.
			String formulaStr = conditionFormula.getExecuteFormulaForSQL();
			List<Map<String,String>> formulaList = FormUtil.getConditionMap(formulaStr);
			if (Strings.isNotEmpty(formulaList)) {
				Map<String,AttributeType> conditionMapper = new HashMap<String, AttributeType>();
				// When the target is not a form and the relation is inner, target labels come from
				// the interface service's "condition" arguments. Each argument is keyed by
				// attribute name, and the service is found by the businessId, versionId and
				// methodName params, each defaulting to "".
				if( targetForm == null && FormRelationEnums.relationApplicationType.inner.getKey().equals(relationshipBean.getApplicationType())){
					String bid = ParamUtil.getString(getParams(), "businessId", "");
					String version = ParamUtil.getString(getParams(), "versionId", "");
					String methodName = ParamUtil.getString(getParams(), "methodName", "");
					MagicServiceDetail serviceDetail = formApi4Cap4.getMagicService(bid, version, methodName);
					List<AttributeType> conditionAttr = serviceDetail.getArgsMapper().get("condition");
					if(conditionAttr != null){
						for(AttributeType at : conditionAttr){
							conditionMapper.put(at.getName(), at);
						}
					}
				}
				//获取原表单和目标的字段显示名称
				Pattern parseRelationPattern = Pattern.compile("(field\\d{4,})");
				for(Map<String,String> map : formulaList){
					String targetField = map.get("fieldValue");
					Matcher matcher = parseRelationPattern.matcher(targetField);
					if(matcher.find()){
						targetField = matcher.group();
					}
					String sourceField = map.get("fieldName");
					matcher = parseRelationPattern.matcher(sourceField);
					if(matcher.find()){
						sourceField = matcher.group();
					}
					// The label is prefixed with the main-table resource label for master fields,
					// or with the detail-table label plus the owning table's index otherwise.
					FormFieldBean sourceFieldBean = sourceForm.getFieldBeanByName(sourceField);
					String sourceStr = "";
					if(sourceFieldBean.isMasterField()){
						sourceStr = "["+ResourceUtil.getString("form.main.table.label")+"] " + sourceFieldBean.getDisplay();
					}else{
						sourceStr = "["+ResourceUtil.getString("form.detail.table.label")+sourceFieldBean.getOwnerTableIndex()+"] " + sourceFieldBean.getDisplay();
					}
					String targetStr = "";
					// An interface argument with no matching attribute, or no target at all, gives
					// an empty target label.
					if(targetForm == null && FormRelationEnums.relationApplicationType.inner.getKey().equals(relationshipBean.getApplicationType())){
						AttributeType at = conditionMapper.get(targetField);
						if(at != null){
							targetStr = at.getDisplayName();
						}
					}else if(targetForm != null){
						FormFieldBean targetFieldBean = targetForm.getFieldBeanByName(targetField);
						if(targetFieldBean.isMasterField()){
							targetStr = "["+ResourceUtil.getString("form.main.table.label")+"] " + targetFieldBean.getDisplay();
						}else{
							targetStr = "["+ResourceUtil.getString("form.detail.table.label")+""+targetFieldBean.getOwnerTableIndex()+"] " + targetFieldBean.getDisplay();
						}
					}
					// Keys are source labels in formula order, kept by the LinkedHashMap. A
					// repeated source label keeps the last target label.
					conditionMap.put(sourceStr, targetStr);
				}
				
			}
			
		}
    	
    	return conditionMap;
    }

	public FormRelationshipBean getRelationshipBean() {
		return relationshipBean;
	}

	public void setRelationshipBean(FormRelationshipBean relationshipBean) {
		this.relationshipBean = relationshipBean;
	}


	public String getSelectedField() {
		return selectedField;
	}

	public void setSelectedField(String selectedField) {
		this.selectedField = selectedField;
	}


	public long getConditionFormulaId() {
		return conditionFormulaId;
	}


	public void setConditionFormulaId(long conditionFormulaId) {
		this.conditionFormulaId = conditionFormulaId;
	}

	public FormFormulaBean getConditionFormula() {
		return conditionFormula;
	}


	public void setConditionFormula(FormFormulaBean conditionFormula) {
		this.conditionFormula = conditionFormula;
	}


	public int getFillInRow() {
		return fillInRow;
	}


	public void setFillInRow(int fillInRow) {
		this.fillInRow = fillInRow;
	}


	public int getViewThrough() {
		return viewThrough;
	}


	public void setViewThrough(int viewThrough) {
		this.viewThrough = viewThrough;
	}


	public String getPcView() {
		return pcView;
	}


	public void setPcView(String pcView) {
		this.pcView = pcView;
	}


	public String getPhoneView() {
		return phoneView;
	}


	public void setPhoneView(String phoneView) {
		this.phoneView = phoneView;
	}


	public int getListThrough() {
		return listThrough;
	}


	public void setListThrough(int listThrough) {
		this.listThrough = listThrough;
	}

	public String getListPcView() {
		return listPcView;
	}

	public void setListPcView(String listPcView) {
		this.listPcView = listPcView;
	}

	public String getListPhoneView() {
		return listPhoneView;
	}

	public void setListPhoneView(String listPhoneView) {
		this.listPhoneView = listPhoneView;
	}

	public int getEditFieldValue() {
		return editFieldValue;
	}

	public void setEditFieldValue(int editFieldValue) {
		this.editFieldValue = editFieldValue;
	}


	/**
	 * Returns the live list, so callers' changes affect setFormFieldRelationInfo, serialization
	 * and getFormRelationFieldMap.
	 */
	public List<Map<String, String>> getRelationFieldMap() {
		return relationFieldMap;
	}


	public void setRelationFieldMap(List<Map<String, String>> relationFieldMap) {
		this.relationFieldMap = relationFieldMap;
	}


	public List<SimpleObjectBean> getShowFieldList() {
		return showFieldList;
	}


	public void setShowFieldList(List<SimpleObjectBean> showFieldList) {
		this.showFieldList = showFieldList;
	}


	public int getAutoFillRepeat() {
		return autoFillRepeat;
	}


	public void setAutoFillRepeat(int autoFillRepeat) {
		this.autoFillRepeat = autoFillRepeat;
	}

	/**
	 * A null key is ignored rather than stored.
	 */
	public void putParams(String key,Object value){
		if(key != null){
			params.put(key, value);
		}
	}
	
	/**
	 * Returns null both for a null key and for an absent one.
	 */
	public Object getParams(String key){
		if(key != null){
			return params.get(key);
		}
		return null;
	}
	
	/**
	 * Returns the live map that toJSON and toJsonObject serialize, so changes through it are
	 * persisted.
	 */
	public Map<String,Object> getParams(){
		return params;
	}
	
	public List<SimpleObjectBean> getSortFieldList() {
		return sortFieldList;
	}


	public void setSortFieldList(List<SimpleObjectBean> sortFieldList) {
		this.sortFieldList = sortFieldList;
	}

	public List<SimpleObjectBean> getQueryFieldList() {
		return queryFieldList;
	}


	public void setQueryFieldList(List<SimpleObjectBean> queryFieldList) {
		this.queryFieldList = queryFieldList;
	}

	/**
	 * True only when the flag is exactly 1. For example 2 gives false.
	 */
	public boolean isForceRefresh() {
		return forceRefresh == 1;
	}


	public int getForceRefresh() {
		return forceRefresh;
	}


	public void setForceRefresh(int forceRefresh) {
		this.forceRefresh = forceRefresh;
	}


    /**
     * 当前触发新建枚举.
     */
    public String getRefreshOperationAdd() {
    	return refreshOperationAdd;
    }

    public void setRefreshOperationAdd(String refreshOperationAdd) {
    	this.refreshOperationAdd = refreshOperationAdd;
    }

    /**
     * 当前触发修改枚举.
     */
    public String getRefreshOperationUpdate() {
    	return refreshOperationUpdate;
    }

    public void setRefreshOperationUpdate(String refreshOperationUpdate) {
    	this.refreshOperationUpdate = refreshOperationUpdate;
    }

    public int getWaitSentRefresh() {
        return waitSentRefresh;
    }

    public void setWaitSentRefresh(int waitSentRefresh) {
        this.waitSentRefresh = waitSentRefresh;
    }

    public int getRefreshButton() {
    	return refreshButton;
    }

    public void setRefreshButton(int refreshButton) {
    	this.refreshButton = refreshButton;
    }

    public String getButtonName() {
    	return buttonName;
    }

    public void setButtonName(String buttonName) {
    	this.buttonName = buttonName;
    }

    /**
     * For auto-collect relations, this names the table that setFormFieldRelationInfo flags as a
     * collect table. On import, it is overwritten from collectMapping.
     */
    public String getButtonLocation() {
    	return buttonLocation;
    }

    public void setButtonLocation(String buttonLocation) {
    	this.buttonLocation = buttonLocation;
    }

    public Map<String, String> getCollectMapping() {
        return collectMapping;
    }

    public void setCollectMapping(Map<String, String> collectMapping) {
        this.collectMapping = collectMapping;
    }

    /**
     * May be null, which toJsonObject treats as no collection formulas.
     */
    public Map<Long, FormFormulaBean> getCollectFormulaBean() {
    	return collectFormulaBean;
    }

    public void setCollectFormulaBean(Map<Long, FormFormulaBean> collectFormulaBean) {
        this.collectFormulaBean = collectFormulaBean;
    }

    public String getAutoCollectType() {
    	return autoCollectType;
    }

    public void setAutoCollectType(String autoCollectType) {
    	this.autoCollectType = autoCollectType;
    }

	/**
	 * Null unless the JSON carried the key. toJSON then writes an empty list.
	 */
	public List<Map<String, Object>> getInterflowConditionMapList() {
		return interflowConditionMapList;
	}


	public void setInterflowConditionMapList(List<Map<String, Object>> interflowConditionMapList) {
		this.interflowConditionMapList = interflowConditionMapList;
	}

	/**
	 * Null unless the JSON carried the key. toJSON then writes controlTriggerSet as "".
	 */
	public List<SimpleObjectBean> getControlTriggerSet() {
		return controlTriggerSet;
	}

	public void setControlTriggerSet(List<SimpleObjectBean> controlTriggerSet) {
		this.controlTriggerSet = controlTriggerSet;
	}


    /**
     * 当前触发新建枚举.
     */
    public String getTriggerOperationAdd() {
    	return triggerOperationAdd;
    }

    public void setTriggerOperationAdd(String triggerOperationAdd) {
    	this.triggerOperationAdd = triggerOperationAdd;
    }

    /**
     * 当前触发修改枚举.
     */
    public String getTriggerOperationUpdate() {
    	return triggerOperationUpdate;
    }

    public void setTriggerOperationUpdate(String triggerOperationUpdate) {
    	this.triggerOperationUpdate = triggerOperationUpdate;
    }

}
