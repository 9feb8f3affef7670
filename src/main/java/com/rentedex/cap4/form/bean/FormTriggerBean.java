/*
 * Holds one form trigger definition and moves it between storage, JSON, import/export maps and
 * runtime checks. A bean is built from a stored business-relation record, a record JSON string or
 * an import map. Each path fills the top-level fields first and then calls initialize, which reads
 * the trigger point, the PC and mobile rights, the filter and date conditions and the action list.
 * Every constructor first creates the two formula lists kept as extra attributes, so the formula
 * helpers work whatever path built the bean. At run time, isMatchTriggerPoint and isMatchCondition
 * decide whether the trigger applies, and doIt runs each action through the form API. The nested
 * enums supply the keys stored in the definition, each with a linear getEnumByKey lookup where one
 * is present.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.cap4.form.modules.importandexport.BusinessRedirectDataBean;
import com.rentedex.cap4.form.modules.importandexport.BusinessRedirectResultBean4BusinessRelation;
import com.rentedex.cap4.form.po.CAPFormBusinessRelation;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.cap4.form.util.FormDesignUtil;
import com.rentedex.cap4.form.util.FormUtil;
import com.rentedex.cap4.form.vo.FormTriggerQuartzDataVo;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * 表单触发对象
 */
public class FormTriggerBean extends BasePO {
    private static final long serialVersionUID = 3659063759070223425L;
    private static final Log LOGGER = CtpLogFactory.getLog(FormTriggerBean.class);

    private String name; //名称
    private String type; //关联的业务类型
    /**
     * Mapped through Enums.FormUseFlagEnum by isEnable; the relation constructor and init copy it
     * as given, without checking the range.
     */
    private int state; //状态（是否可用）
    /**
     * Used to fetch the source form for the record table name, the right check in
     * isMatchCondition, formula conversion and export.
     */
    private long sourceFormId; //触发源表单Id
    /**
     * Stays 0 when no target id is supplied; redirectBusiness treats 0 as having no target form.
     */
    private long targetFormId; //触发目标表单Id
    /**
     * Only the JSON-string constructor sets this to true; every other path leaves it false.
     */
    private boolean initFromRecord=false;//从结构化的字段初始化，JSON方式

    /**
     * Holds a TriggerPoint key string, not the enum; initialize stores "21" (Condition_FirstMet)
     * when the map has none.
     */
    private String triggerPoint; //触发时机
    /**
     * Comma-separated "viewId.rightId" entries; containsRight matches a whole trimmed entry, never
     * a part of one.
     */
    private String pcRight;//pc 端权限
    private String phoneRight;//移动端权限

    /**
     * Null when the action map has no filterCondition; isMatchCondition evaluates its formula.
     */
    private FormTriggerConditionBean filterCondition;//前置条件(触发源数据查询条件) 
    /**
     * Any non-null value makes hasTimeCondition return true.
     */
    private FormTriggerConditionBean dateCondition;//日期条件
    /**
     * initialize fills this in JSON order and skips action types that have no design manager; doIt
     * and the export and redirect loops walk it in that order.
     */
    private List<FormTriggerActionBean> actionList = new LinkedList<FormTriggerActionBean>();

    /**
     * Derived from the source form through getTriggerRecordName on every load; it is never written
     * into the action info.
     */
    private String recordTableName; //触发记录的表名

    /**
     * The audit fields are copied only by the relation constructor and written back only by
     * toCAPFormBusinessRelation; the record and export JSON leave them out.
     */
    private Long createId;
    private Date createTime;
    private Date modifyTime;

    /**
     * A null map makes init create only the two empty formula lists, so this bean has no id, name
     * or actions until they are set; any exception is logged here, not thrown.
     */
    public FormTriggerBean() {
        try {
            this.init(null, null, false);
        }catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

    }

    /**
     * The top-level columns come from the relation PO, while its actionInfo JSON carries the
     * trigger point, rights, conditions and actions. With no BusinessDataBean, no id is remapped.
     */
    public FormTriggerBean(CAPFormBusinessRelation businessRelation) throws BusinessException {
        this.setId(businessRelation.getId());
        this.setName(businessRelation.getName());
        this.setSourceFormId(businessRelation.getSourceFormId());
        LOGGER.info("触发初始化开始："+this.getName());
        Long targetFormId = businessRelation.getTargetFormId();
        // A null target id leaves targetFormId at its default 0.
        if (targetFormId!=null){
            this.setTargetFormId(targetFormId);
        }
        this.setState(businessRelation.getState());
        // An empty app type falls back to the inter-form key "formOuter".
        this.setType(Strings.isEmpty(businessRelation.getAppType()) ? TriggerBusinessType.FormOuter.getKey() : businessRelation.getAppType());
        FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
        FormBean sourceForm = formApi4Cap4.getForm(getSourceFormId());
        this.setRecordTableName(formApi4Cap4.getTriggerRecordName(sourceForm));
        // The lists are created before initialize runs, because initialize passes this bean to
        // every condition and action bean it builds.
        this.putExtraAttr("formulaList", new ArrayList());
        this.putExtraAttr("needDelFormulaList", new ArrayList());
        // No BusinessDataBean and a false conflict flag, so the rights and the nested ids are read
        // exactly as stored.
        this.initialize((Map) JSONUtil.parseJSONString(businessRelation.getActionInfo()), null, false);
        this.setCreateId(businessRelation.getCreateId());
        this.setCreateTime(businessRelation.getCreateTime());
        this.setModifyTime(businessRelation.getModifyTime());
        LOGGER.info("触发初始化完成："+this.getName());
    }
    /**
     * Reads the flat layout written by toJSon4Record: id, name, type, state, the two form ids and
     * the action-info keys at the same level. The flag is set before parsing, so the nested beans
     * built during init already see it.
     */
    public FormTriggerBean(String jsonString) throws BusinessException {
    	this.setInitFromRecord(true);
    	Map<String, Object> map = (Map) JSONUtil.parseJSONString(jsonString);
    	this.init(map, null, false);
    }

    /**
     * Import entry point: when businessDataBean is non-null, init and initialize map every old id
     * in the map to its new id.
     */
    public FormTriggerBean(Map<String, Object> beanMap, BusinessDataBean businessDataBean, boolean conflict) throws BusinessException {
        this.init(beanMap, businessDataBean, conflict);
    }

    /**
     * Both branches read numbers through toString, so a map holding 5 or "5" gives the same
     * result. A missing id, sourceFormId or state value throws a NullPointerException at its
     * toString call. A null beanMap leaves everything but the formula lists untouched.
     */
    public void init(Map<String, Object> beanMap, BusinessDataBean businessDataBean, boolean conflict) throws BusinessException {
        this.putExtraAttr("formulaList", new ArrayList());
        this.putExtraAttr("needDelFormulaList", new ArrayList());
        if(beanMap!=null){
            //初始化属性
            this.setName((String) beanMap.get("name"));
            LOGGER.info("触发初始化开始："+this.getName());
            // Plain load: all ids are taken as they are.
            if(businessDataBean==null) {
                this.setId(Long.valueOf(beanMap.get("id").toString()));
                this.setSourceFormId(Long.valueOf(beanMap.get("sourceFormId").toString()));
                if (beanMap.get("targetFormId")!=null){
                    this.setTargetFormId(Long.valueOf(beanMap.get("targetFormId").toString()));
                }
            }else {
                // The trigger's own id comes from genNewIdByOldId with the conflict flag, while
                // the form ids below are only looked up through getNewIdByOldId.
                Long oldId = Long.valueOf(beanMap.get("id").toString());
                Long newId = businessDataBean.genNewIdByOldId(oldId,conflict,false);
                this.setId(newId);
                Long oldSourceFormId = Long.valueOf(beanMap.get("sourceFormId").toString());
                Long newSourceFormId = businessDataBean.getNewIdByOldId(oldSourceFormId);
                this.setSourceFormId(newSourceFormId);
                // A missing target or the value "0" skips the mapping and leaves targetFormId at
                // 0, so a trigger with no target keeps no target after import.
                if (beanMap.get("targetFormId")!=null && !"0".equals(String.valueOf(beanMap.get("targetFormId")))){
                    Long oldTargetFormId = Long.valueOf(beanMap.get("targetFormId").toString());
                    Long newTargetFormId = businessDataBean.getNewIdByOldId(oldTargetFormId);
                    this.setTargetFormId(newTargetFormId);
                }
            }
            // Integer.valueOf of the string form, so 1 and "1" both give state 1.
            this.setState(Integer.valueOf(beanMap.get("state").toString()));
            this.setType((String) beanMap.get("type"));
            FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
            // The source form is fetched after any remapping, so an imported trigger takes its
            // record table name from the form behind the new id.
            FormBean sourceForm = formApi4Cap4.getForm(getSourceFormId());
            this.setRecordTableName(formApi4Cap4.getTriggerRecordName(sourceForm));
            // The whole beanMap serves as the action map, because this layout puts the action-info
            // keys beside the top-level fields, as toJSon4Record and getJsonMap4Export write them.
            this.initialize( beanMap, businessDataBean, conflict);
            LOGGER.info("触发初始化完成："+this.getName());
        }
    }

    /**
     * Reads the keys written by getActionInfo2Json: triggerPoint, pcRight, phoneRight,
     * filterCondition, dateCondition and actionList. A non-null businessDataBean turns on id
     * remapping for the rights and for the nested beans.
     */
    protected void initialize(Map<String, Object> actionMap, BusinessDataBean businessDataBean,boolean conflict) throws BusinessException {
        this.setTriggerPoint((String) actionMap.get("triggerPoint"));
        // A missing trigger point becomes "21", which makes isConditionFirstMet true.
        if(this.getTriggerPoint()==null) {
            this.setTriggerPoint(TriggerPoint.Condition_FirstMet.getKey());
        }
        if (businessDataBean==null){
            // Plain load turns absent rights into "" so that containsRight can always split them.
            this.setPcRight(actionMap.get("pcRight")==null?"":(String)actionMap.get("pcRight"));
            this.setPhoneRight(actionMap.get("phoneRight")==null?"":(String)actionMap.get("phoneRight")) ;
        }else {
            // Import path: an absent pcRight leaves the field unchanged, and a blank one becomes
            // "".
            if(actionMap.get("pcRight")!=null) {
                String pcRight = String.valueOf(actionMap.get("pcRight"));
                if(Strings.isBlank(pcRight)) {
                    this.setPcRight("");
                }else {
                    // Example: "11.22,,33.44" with the mapping 11→101, 22→202, 33→303 and 44→404
                    // skips the blank entry, builds "101.202,303.404," and then drops the final
                    // comma.
                    String[] pcRightArr = String.valueOf(actionMap.get("pcRight")).split(",");
                    StringBuilder newRightSb = new StringBuilder();
                    for (String rightStr:pcRightArr) {
                        if(!Strings.isBlank(rightStr)) {
                            // The split is at the first dot: everything before it is the view id
                            // and everything after it is the right id.
                            String viewIdStr = rightStr.substring(0, rightStr.indexOf("."));
                            String rightIdStr = rightStr.substring(rightStr.indexOf(".")+1);

                            //将旧的视图ID和权限ID映射为新ID
                            Long viewId = businessDataBean.getNewIdByOldId(Long.valueOf(viewIdStr));
                            Long rightId = businessDataBean.getNewIdByOldId(Long.valueOf(rightIdStr));
                            newRightSb.append(viewId).append(".").append(rightId).append(",");
                        }
                    }
                    String newPcRight = newRightSb.toString();
                    // Removes the trailing comma that the loop appends after every entry.
                    newPcRight = newPcRight.substring(0, newPcRight.length()-1);

                    this.setPcRight(newPcRight);
                }

            }

            // The mobile rights are remapped in the same way as the PC rights above.
            if(actionMap.get("phoneRight")!=null){
                String phoneRight = String.valueOf(actionMap.get("phoneRight"));
                if(Strings.isBlank(phoneRight)) {
                    this.setPhoneRight("");
                }else {
                    String[] phoneRightArr = String.valueOf(actionMap.get("phoneRight")).split(",");
                    StringBuilder newRightSb = new StringBuilder();
                    for (String rightStr:phoneRightArr) {
                        if(!Strings.isBlank(rightStr)) {
                            // The split is at the first dot here too, and each half is mapped
                            // separately.
                            String viewIdStr = rightStr.substring(0, rightStr.indexOf("."));
                            String rightIdStr = rightStr.substring(rightStr.indexOf(".")+1);

                            //将旧的视图ID和权限ID映射为新ID
                            Long viewId = businessDataBean.getNewIdByOldId(Long.valueOf(viewIdStr));
                            Long rightId = businessDataBean.getNewIdByOldId(Long.valueOf(rightIdStr));

                            newRightSb.append(viewId).append(".").append(rightId).append(",");
                        }
                    }
                    String newPhoneRight = newRightSb.toString();
                    // Drops the trailing comma, as for the PC rights.
                    newPhoneRight = newPhoneRight.substring(0, newPhoneRight.length()-1);

                    this.setPhoneRight(newPhoneRight);

                }
            }
        }

        if(actionMap.get("filterCondition")!=null) {
            // The conflict flag is written into the caller's own map so that the condition bean
            // reads it together with businessDataBean.
            Map<String, Object> filterConditionMap = (Map<String, Object>) actionMap.get("filterCondition");
            filterConditionMap.put("conflict",conflict);
            this.setFilterCondition(new FormTriggerConditionBean(this, filterConditionMap, businessDataBean));
        }else {
            // Set to null explicitly so that an absent condition never keeps an earlier value.
            this.setFilterCondition(null);
        }

        if(actionMap.get("dateCondition")!=null) {
            // The date condition gets the same conflict injection as the filter condition.
            Map<String, Object> dateConditionMap = (Map<String, Object>) actionMap.get("dateCondition");
            dateConditionMap.put("conflict",conflict);
            this.setDateCondition(new FormTriggerConditionBean(this, dateConditionMap, businessDataBean));

        }else {
            // An absent date condition clears the field, so hasTimeCondition returns false.
            this.setDateCondition(null);
        }

        // An absent actionList makes the for loop throw. New beans are appended to the current
        // list, which is not cleared first.
        List<Map<String, Object>> actionMapJsonList = (List<Map<String, Object>>) actionMap.get("actionList");
        for (Map<String, Object> jsonMap : actionMapJsonList) {
            String actionType = (String) jsonMap.get("type");
        	FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
			//如果当前的action无法找到对应的设计管理器，则放弃
        	if(formApi4Cap4.designManagerIsNull(actionType)){
        		continue;
        	}
        	// The conflict flag travels inside each action map, as it does for the conditions.
        	jsonMap.put("conflict",conflict);

            // Each action bean receives this trigger and the BusinessDataBean, so the import
            // remapping also reaches the action settings.
            FormTriggerActionBean actionBean = new FormTriggerActionBean(this, jsonMap, businessDataBean);
            this.getActionList().add(actionBean);
        }     
    }


    /**
     * @return 转换为Po
     */
    public CAPFormBusinessRelation toCAPFormBusinessRelation() {
        // Reverses the relation constructor: the top-level fields go to columns and the rest is
        // serialized into actionInfo with forRecord false. The relation type is always TRIGGER,
        // and the trigger's own type goes into appType.
        CAPFormBusinessRelation capFormBusinessRelation = new CAPFormBusinessRelation();
        capFormBusinessRelation.setId(this.getId());
        capFormBusinessRelation.setName(this.getName());
        capFormBusinessRelation.setType(Enums.FormBusinessRelationType.TRIGGER.getKey());
        capFormBusinessRelation.setState(this.getState());
        capFormBusinessRelation.setSourceFormId(this.getSourceFormId());
        capFormBusinessRelation.setTargetFormId(this.getTargetFormId());
        capFormBusinessRelation.setAppType(this.getType());
        capFormBusinessRelation.setActionInfo(JSONUtil.toJSONString(this.getActionInfo2Json(false)));
        capFormBusinessRelation.setCreateId(this.getCreateId());
        capFormBusinessRelation.setCreateTime(this.getCreateTime());
        capFormBusinessRelation.setModifyTime(this.getModifyTime());
        return capFormBusinessRelation;
    }

    /**
     * 输出简要JSON
     */
    @Override
    public String toJSON() {
        // Brief form that holds only the id, written as a string, and the name.
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("id", String.valueOf(this.getId()));
        jsonMap.put("name", this.getName());
        return JSONUtil.toJSONString(jsonMap);
    }


    /**
     * 输出记录的Json串
     */
    public String toJSon4Record() {
        // Flat record layout: the top-level fields plus the action-info keys merged at the same
        // level with forRecord true, the layout that the JSON-string constructor reads back.
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("id", this.getId());
        jsonMap.put("name", this.getName());
        jsonMap.put("type", this.getType());
        jsonMap.put("state", this.getState());
        jsonMap.put("sourceFormId", this.getSourceFormId());
        jsonMap.put("targetFormId", this.getTargetFormId());        
        jsonMap.putAll(this.getActionInfo2Json(true));
        return JSONUtil.toJSONString(jsonMap);
    }
    /**
     * 自定义的属性设置转换为JsonObject
     */
    private Map<String, Object> getActionInfo2Json(boolean forRecord) {
    	 // Delegates with no BusinessDataBean, so the nested beans serialize their ids as they
    	 // are.
    	 return getActionInfo2Json(null, forRecord);
    }
    /**
     * A null condition is written as a null entry rather than left out, so initialize reads it
     * back as null. Every nested bean receives the same businessDataBean and forRecord values.
     */
    private Map<String, Object> getActionInfo2Json(BusinessDataBean businessDataBean, boolean forRecord) {
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("filterCondition", this.getFilterCondition()==null ? null : this.getFilterCondition().toJsonObject(businessDataBean, forRecord));        
        jsonMap.put("triggerPoint", this.getTriggerPoint());
        jsonMap.put("pcRight", this.getPcRight());
        jsonMap.put("phoneRight", this.getPhoneRight());
        jsonMap.put("dateCondition", this.getDateCondition()==null ? null : this.getDateCondition().toJsonObject(businessDataBean, forRecord));
        List<Map<String, Object>> mapJsonList = new ArrayList<Map<String, Object>>();
        // Actions are serialized in list order, and that order is kept when the list is read back.
        for (FormTriggerActionBean actionBean : actionList) {
            mapJsonList.add(actionBean.toJsonObject(businessDataBean, forRecord));
        }
        jsonMap.put("actionList", mapJsonList);
        return jsonMap;
    }



    /**
     * The trigger id passes through getRealId4Export, but the form ids are written raw. Each
     * formula in formulaList is fetched, appended to the CtpFormula list held by businessDataBean,
     * and exported as a JSON map in the formulaList entry.
     */
    public Map<String, Object> getJsonMap4Export(BusinessDataBean businessDataBean) {
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("id", businessDataBean.getRealId4Export(this.getId()));
        jsonMap.put("name", this.getName());
        jsonMap.put("type", this.getType());
        jsonMap.put("state", this.getState());
        jsonMap.put("sourceFormId", this.getSourceFormId());
        jsonMap.put("targetFormId", this.getTargetFormId());
        // Passes businessDataBean down so that conditions and actions can apply the same export
        // handling to their ids.
        jsonMap.putAll(this.getActionInfo2Json(businessDataBean, false));
        List<Map<String, Object>> formulaMapList = new ArrayList<Map<String, Object>>();
        FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
        List<FormFormulaBean> formulaList = this.getFormulaList();     
        if(Strings.isNotEmpty(formulaList)) {
            List<CtpFormula> businessFormulaList = businessDataBean.getCtpFormulaList();
            for (FormFormulaBean formulaBean : formulaList) {
                CtpFormula formula = formApi4Cap4.getFormula(formulaBean.getFormulaId());
                // A side effect: the formula is added to the list returned by businessDataBean, so
                // export calls for several triggers add up in that one list.
                businessFormulaList.add(formula);
                // The source form is fetched again on every pass of the loop and passed to the
                // formula export.
                FormBean sourceForm = formApi4Cap4.getForm(this.getSourceFormId());
                formulaMapList.add(FormDesignUtil.getFormulaJsonMap4Export(sourceForm, formula, formulaBean, businessDataBean));
            }
        }


        jsonMap.put("formulaList", formulaMapList);
        return jsonMap;
    }


    /**
     * Builds one set of shared display values (the trigger name, the source and target form names
     * and the type "触发"). It then redirects the filter formula first and each action second, in
     * list order.
     */
    public void redirectBusiness(BusinessRedirectDataBean businessRedirectDataBean) throws BusinessException{
        
        FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
        //重定向前置条件
        Map<String,String> valueShareMap = new HashMap<String, String>();
        valueShareMap.put("name", getName());
        valueShareMap.put("sourceForm", formApi4Cap4.getForm(getSourceFormId()).getFormName());
        // The form is fetched before the zero check below, so that check also covers a target id
        // of 0.
        FormBean targetFormBean = formApi4Cap4.getForm(getTargetFormId());
        // The target name is "" when the id is 0 or no form is found for it.
        valueShareMap.put("targetForm",getTargetFormId()==0 || targetFormBean==null ? "" : targetFormBean.getFormName());
        valueShareMap.put("type","触发");
        
        FormTriggerConditionBean filterCondition = getFilterCondition();
        if(filterCondition!=null) {
                FormFormulaBean filterFormula = filterCondition.getConditionFormula();
            // When the condition bean holds no formula object, the formula is looked up by its
            // condition formula id in this trigger's formulaList.
            if(filterFormula==null){
                filterFormula = this.getFormula(Long.valueOf(filterCondition.getConditionFormulaId()));
            }
            Map<String ,String> valueMap = new HashMap<String, String>();
            // A copy is used so that the "location" entry stays out of valueShareMap, which the
            // actions receive.
            valueMap.putAll(valueShareMap);
            valueMap.put("location", "触发前置条件");
            FormDesignUtil.redirectFormulaBean(this.getId(), filterCondition.getConditionFormulaId(), filterFormula,businessRedirectDataBean, 
                    valueMap, BusinessRedirectResultBean4BusinessRelation.class);
        }

        //重定向触发动作中的公式设置
        for (FormTriggerActionBean actionBean : getActionList()) {
            // Each action is redirected by the form API with the shared values, without a location
            // entry.
            formApi4Cap4.redirectActionBean(actionBean, businessRedirectDataBean, valueShareMap);
        }
        
    }

    /**
     * 修改更新操作信息（仅仅用于业务重定向过程中，更新重定向的公式或者脚本）
     * @param redirectMap
     */
    public void updateRedirectData(List<Map<String, Object>> redirectMap) throws BusinessException{
        
        // Each entry must carry "location", "oldValue" and "newValue". A location that matches a
        // formula id in formulaList updates that formula's text. Any other location is applied to
        // the actions whose id equals it.
        FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
        
        //位置对应公式时更新该公式，否则更新位置对应的触发动作
        for (Map<String, Object> orgMap : redirectMap) {
            Long locationId = Long.valueOf(orgMap.get("location").toString());
            // The location id is looked up among the formulas first, so a formula whose id equals
            // an action id wins over that action.
            FormFormulaBean filterFormula = getFormula(locationId);
            if (filterFormula != null) {
                filterFormula.updateFormula4Bizrdirect(orgMap.get("oldValue").toString(), orgMap.get("newValue").toString());
            } else {
                for (FormTriggerActionBean actionBean : getActionList()) {
                    // There is no break, so every action with that id is updated.
                    if(actionBean.getId().equals(locationId)) {
                        formApi4Cap4.updateRedirectAction(actionBean,  orgMap);
                    }
                }
            }
        }
    }



    /**
     * 开始触发表单
     */
    public synchronized Set<FormTriggerQuartzDataVo> doIt(Map<String, Object> paramMap) throws BusinessException, SQLException {
        // Synchronized on this bean, so two calls on the same trigger never run at once. The
        // actions run one after another in list order. Their result sets are merged, null results
        // are skipped, and duplicates collapse through the equals and hashCode of
        // FormTriggerQuartzDataVo.
        Set<FormTriggerQuartzDataVo> dataVoSet = new HashSet<FormTriggerQuartzDataVo>();

        for (FormTriggerActionBean bean : actionList) {
        	FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
            Set<FormTriggerQuartzDataVo> tempSet = formApi4Cap4.executeTrigger(bean, paramMap, this);
            if(tempSet != null) {
                dataVoSet.addAll(tempSet);
            }
        }

        return dataVoSet;
    }

    /**
     * 判断触发类型是否为二者之一：OuterForm, DataInterface
     */
    public boolean isDataMagic() {

    	// The type must be non-null here. Only the OuterForm key "outerForm" and the DataInterface
    	// key "dataInterface" give true.
    	return this.getType().equals(TriggerBusinessType.DataInterface.getKey()) ||this.getType().equals(TriggerBusinessType.OuterForm.getKey());
    }

    /* **************************** 公式处理的一些操作 **************************** */
    public void addFormula(FormFormulaBean formulaBean) {
        // Delegates with needDel false, so the formula is not marked for deletion.
        this.addFormula(formulaBean, false);
    }

    /**
     * With needDel true, the same formula is added to both lists, so the deletion list is always a
     * subset of formulaList for formulas added this way.
     */
    public void addFormula(FormFormulaBean formulaBean, boolean needDel) {
        this.getFormulaList().add(formulaBean);
        if (needDel) {
            this.getNeedDelFormulaList().add(formulaBean);
        }
    }

    /**
     * The bulk add goes only to formulaList and never marks a formula for deletion.
     */
    public void addFormula(List<FormFormulaBean> formulaList) {
        this.getFormulaList().addAll(formulaList);
    }

    /**
     * 获得公式列表
     */
    public List<FormFormulaBean> getFormulaList() {
        // Both lists live in extra attributes that every constructor creates, so these getters
        // return a live, mutable list rather than null.
        return (List<FormFormulaBean>) this.getExtraAttr("formulaList");
    }

    /**
     * 需要删除的公式列表
     */
    public List<FormFormulaBean> getNeedDelFormulaList() {
        return (List<FormFormulaBean>) this.getExtraAttr("needDelFormulaList");
    }

    /**
     * 根据ID获得某一个公式
     *
     * @param formulaId
     */
    public FormFormulaBean getFormula(long formulaId) {
        // Linear search that returns the first formula with a matching id, or null when nothing
        // matches or the list is empty.
        List<FormFormulaBean> formulaList = this.getFormulaList();
        if (Strings.isNotEmpty(formulaList)) {
            for (FormFormulaBean formula : formulaList) {
                if (formulaId == formula.getFormulaId()) {
                    return formula;
                }
            }
        }
        return null;
    }

    /**
     * 清空所有的公式
     */
    public void clearFormulaList() {
        // Clears both lists in place; the list objects stay the same.
        this.getFormulaList().clear();
        this.getNeedDelFormulaList().clear();
    }

    /**
     * 获得所有的公式对象
     */
    public List<CtpFormula> getCtpFormulaList() {
        // Converts each non-null formula through the source form's newCTPFormula4Save with the
        // fixed second argument 2. The source form is fetched once for the whole loop.
        List<CtpFormula> resultList = new ArrayList<CtpFormula>();
        List<FormFormulaBean> formulaList = this.getFormulaList();
    	FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
        FormBean formBean = formApi4Cap4.getForm(this.getSourceFormId());
        for (FormFormulaBean formula : formulaList) {
            if(formula!=null) {
                resultList.add(formBean.newCTPFormula4Save(formula, 2));
            }
        }
        return resultList;
    }

    /**
     * Returns the first action with an equal id, or null. actionId must be non-null, because
     * equals is called on it.
     */
    public FormTriggerActionBean getActionBean(Long actionId) {
        for (FormTriggerActionBean bean : actionList) {
            if (actionId.equals(bean.getId())) {
                return bean;
            }
        }
        return null;
    }

	/**
	 * Returns the owner table of the first sub-table field used in the filter formula. It returns
	 * "" when there is no filter, no formula, or only main-table fields.
	 */
	public String getFilterConditionSubTableName() {
		FormFormulaBean filterFormula = this.getFilterCondition()==null ? null : this.getFilterCondition().getConditionFormula();
		List<FormFieldBean> fieldList = new ArrayList<FormFieldBean>();
		if(filterFormula!=null){
			fieldList.addAll(filterFormula.getInFormulaFormFieldBean());
		}
		String subTableName ="";
		for(FormFieldBean field : fieldList){
			if(field.isSubField()){
				subTableName=field.getOwnerTableName();
				break;
			}
		}
		return  subTableName;
	}

    /**
     * True exactly when initialize found a dateCondition entry or one was set later.
     */
    public boolean hasTimeCondition() {
        return this.dateCondition != null;
    }

    /*************************************** 以下关于数据分析的处理方法**********************************************/
    public boolean isMatchCondition(FormDataMasterBean masterBean) throws  BusinessException{
        // Passes no right. For a non-flow source form whose trigger point is "23", this always
        // returns false.
        return this.isMatchCondition(masterBean,  null);
    }

    /**
     * The right check applies only when the source form is not a flow form and the trigger point
     * is "23". A blank or "0" right then fails. Otherwise the right must equal a whole entry in
     * pcRight or phoneRight. After that, the filter formula decides the result, and a null formula
     * is passed on to FormUtil when there is no filter.
     */
    public boolean isMatchCondition(FormDataMasterBean masterBean, String rightStr) throws  BusinessException{
    	FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
        FormBean sourceForm = formApi4Cap4.getForm(getSourceFormId());
        //非流程表单且触发时机为操作权限时，需要校验传入的权限
        if (!sourceForm.isFlowForm() &&  TriggerPoint.Condition_Operation.getKey().equals(this.getTriggerPoint()) ){
            if (Strings.isBlank(rightStr) || "0".equals(rightStr) ) {
                LOGGER.info( this.getId()+"_"+this.getName()+" 数据判断：条件是操作权限满足，但传入权限为空！" );
                return  false;
            }else if(!containsRight(this.getPcRight(), rightStr) && !containsRight(this.getPhoneRight(), rightStr)) {
                LOGGER.info( this.getId()+"_"+this.getName()+" 数据判断：条件是操作权限满足，传入权限 "+rightStr+" 不满足要求: "+this.getPcRight()+" 或者 "+this.getPhoneRight() );
                return false;
            }
        }

        // The filter formula comes from the condition bean's formula object, not from the
        // formulaList lookup used by redirectBusiness.
        FormFormulaBean filterFormula = this.getFilterCondition()==null ? null : this.getFilterCondition().getConditionFormula();
        return FormUtil.isMatchFilterCondition(filterFormula, masterBean);
    }

    /**
     * Splits on commas and compares each trimmed entry for exact equality, so " 303.404" in the
     * stored list still matches "303.404". rights must be non-null.
     */
    private static boolean containsRight(String rights, String rightStr) {
        for (String right : rights.split(",")) {
            if (right.trim().equals(rightStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断传入的状态是否满足配置的触发时机
     * @param masterBean
     */
    public boolean isMatchTriggerPoint(FormDataMasterBean masterBean, TriggerPoint triggerPoint) {

        // Null when the stored key matches no TriggerPoint.
        TriggerPoint point = TriggerPoint.getEnumByKey(this.getTriggerPoint());

        // Without data or with an unknown configured point, the trigger never matches.
        if(masterBean==null || point==null) {
            return false;
        }

        // The incoming triggerPoint is read in this log line, so it must be non-null. The master
        // bean's state is only logged here and is not compared.
        LOGGER.info("数据状态判断，设置状态："+this.getTriggerPoint()+",数据状态："+masterBean.getState()+"_"+masterBean.getRatifyFlag()+",传入状态："+triggerPoint.getKey());
        //对于业务数据的状态 和 表单配置的状态 进行判断
        switch (point) {
            // A first-ratify config and a per-ratify config match the same incoming points.
            // Example: with the configured point "6", an incoming FlowState_Ratify returns true
            // and an incoming FlowState_Finished returns false.
            case FlowState_Ratify://首次核定点通过
            case FlowState_PerRatify://每次核定通过
                if(TriggerPoint.FlowState_Ratify == triggerPoint
                        || TriggerPoint.FlowState_Ratify_OR_Finished == triggerPoint){
                    return true;
                }
                break;
            // A finish config also accepts the two combined incoming points, "3" and "5".
            case FlowState_Finished://流程结束
                if(TriggerPoint.FlowState_Finished == triggerPoint
                        || TriggerPoint.FlowState_Ratify_OR_Finished == triggerPoint
                        || TriggerPoint.FlowState_Send_OR_Finished == triggerPoint){
                    return true;
                }
                break;
        }
        return false;
    }


    public boolean isConditionFirstMet() {
        // True only for the key "21", which is also the value initialize stores when no trigger
        // point is given.
        TriggerPoint point = TriggerPoint.getEnumByKey(this.getTriggerPoint());
        return point==TriggerPoint.Condition_FirstMet;
    }
    
    /**
     * Stops at the first action that reports a withholding setting.
     */
    public boolean hasWithholdingAction(){
        boolean hasWithholding = false;
        for(FormTriggerActionBean actionBean : actionList) {
            if(actionBean.isWithHolding()) {
                hasWithholding = true;
                break;
            }
        }
        return hasWithholding;
    }
    
    public boolean isEnable() {
        // False when the state maps to no FormUseFlagEnum value or to a value other than enabled.
        return Enums.FormUseFlagEnum.enabled == Enums.FormUseFlagEnum.getEnumByKey(this.getState());
    }

    //get set
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getSourceFormId() {
        return sourceFormId;
    }

    public void setSourceFormId(long sourceFormId) {
        this.sourceFormId = sourceFormId;
    }

    public long getTargetFormId() {
        return targetFormId;
    }

    public void setTargetFormId(long targetFormId) {
        this.targetFormId = targetFormId;
    }

	public boolean isInitFromRecord() {
		return initFromRecord;
	}

	public void setInitFromRecord(boolean initFromRecord) {
		this.initFromRecord = initFromRecord;
	}

    public String getTriggerPoint() {
        return triggerPoint;
    }

    public void setTriggerPoint(String triggerPoint) {
        this.triggerPoint = triggerPoint;
    }

    public String getPcRight() {
        return pcRight;
    }

    public void setPcRight(String pcRight) {
        this.pcRight = pcRight;
    }

    public String getPhoneRight() {
        return phoneRight;
    }

    public void setPhoneRight(String phoneRight) {
        this.phoneRight = phoneRight;
    }

    public FormTriggerConditionBean getFilterCondition() {
		return filterCondition;
	}

	public void setFilterCondition(FormTriggerConditionBean filterCondition) {
		this.filterCondition = filterCondition;
	}

	public FormTriggerConditionBean getDateCondition() {
		return dateCondition;
	}

	public void setDateCondition(FormTriggerConditionBean dateCondition) {
		this.dateCondition = dateCondition;
	}

	public List<FormTriggerActionBean> getActionList() {
        return actionList;
    }

    /**
     * Replaces the list reference; a later initialize call appends to whatever list is set here.
     */
    public void setActionList(List<FormTriggerActionBean> actionList) {
        this.actionList = actionList;
    }

    public String getRecordTableName() {
        return recordTableName;
    }

    public void setRecordTableName(String recordTableName) {
        this.recordTableName = recordTableName;
    }

    public Long getCreateId() {
        return createId;
    }

    public void setCreateId(Long createId) {
        this.createId = createId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }


    /**
     * 触发对象类型（目标业务类型）
     */
    public static enum TriggerBusinessType {
        /**
         * The keys are the values stored in type and appType. Only FormOuter, OuterForm and
         * DataInterface have canParallel false, and all the others are true.
         */
        FormOuter("formOuter", "表间触发", "form.businesstype.trigger.formouter.label", false),
        Message("message", "消息", "form.formrelation.listtable.triggermessage", true),
        FormSelf("formSelf", "本表", "form.businesstype.formself.label", true),

        OuterForm("outerForm", "外部应用表单", "form.businesstype.outerForm.label", false),
        DataInterface("dataInterface", "业务接口", "form.businesstype.dataInterface.label", false),

        DeeTask("deeTask", "DEE任务", "form.businesstype.deetask.label", true),

        Member("member", "人员", "form.businesstype.member.label", true),
        VJoin("V-Join", "V-Join", "form.businesstype.vjoin.label", true),
        Meeting("meeting", "会议", "form.businesstype.meeting.label", true),

		Task("task", "任务", "form.businesstype.task.label", true),
		Cap3To4InterFlow("cap3To4","cap3触发cap4","cap3触发cap4",true),
		Cap4To3InterFlow("cap4To3","cap4触发cap3","cap4触发cap3",true),
		
		Formtalk("formtalk","formtalk","formtalk.task.label",true),
        Customer("customer","开发定义","customer",true)
        ;


        private String key;
        private String text;
        private String i18n;
        private boolean canParallel;//支持并行化执行的触发类型

        TriggerBusinessType(String key, String text, String i18n,  boolean canParallel) {
            this.key = key;
            this.text=text;
            this.i18n =i18n;

            this.canParallel = canParallel;
        }

        /**
         * Linear lookup; an unknown or null key returns null, because equals is called on each
         * constant's key and not on the argument.
         */
        public static TriggerBusinessType getEnumByKey(String key) {
            for (TriggerBusinessType e : TriggerBusinessType.values()) {
                if (e.getKey().equals(key)) {
                    return e;
                }
            }
            return null;
        }

        public String getKey() {
            return key;
        }
        /**
         * The label is resolved from the i18n key through ResourceUtil, and the text field is not
         * read.
         */
        public String getText() {
            return ResourceUtil.getString(this.getI18n());
        }
        public String getI18n() {
            return i18n;
        }
        public boolean isCanParallel() {
            return canParallel;
        }

    }


    /**
     * 触发的类型（针对每个触发对象类型，触发动作类型）
     */
    public enum TriggerType {

        /**
         * Each action type is tied to its owner business type through ownerType. The keys are
         * unique within this enum, though some labels repeat, so getText returns the same text for
         * them.
         */
        CreateFlow("createFlow", "新建流程", "form.businesstype.trigger.create.flow.label", TriggerBusinessType.FormOuter),
        CreateUnflow("createUnflow"
                , "新建记录"
                , "form.businesstype.trigger.create.unflow.label"
                , TriggerBusinessType.FormOuter),
        Update("update"
                , "更新记录"
                , "form.businesstype.trigger.update.label"
                , TriggerBusinessType.FormOuter),
        Distribution("distribute"
                , "新建后同步更新"
                , "form.businesstype.trigger.distribute.label"
                , TriggerBusinessType.FormOuter),
        FeedBack("feedBack"
                , "反馈"
                , "form.businesstype.trigger.feedback.label"
                , TriggerBusinessType.FormOuter),
        Message("message"
                , "触发消息"
                , "form.businesstype.trigger.message.label"
                , TriggerBusinessType.Message),
        BillInner("billInner"
                , "更新当前单据"
                , "form.businesstype.trigger.billinner.label"
                , TriggerBusinessType.FormSelf),
        BillOuter("billOuter"
                , "更新其他单据"
                , "form.businesstype.trigger.billouter.label"
                , TriggerBusinessType.FormSelf),
        AutoInsert("autoInsert"
                , "新增单据"
                , "form.businesstype.trigger.autoinsert.label"
                , TriggerBusinessType.FormSelf),


        DataMagicOuterForm("magicOuterForm"
                , "创建数据服务"
                , "form.businesstype.trigger.magicOuterForm.label"
                , TriggerBusinessType.OuterForm),
        DataMagicInterface("magicInterface"
                , "调用数据服务"
                , "form.businesstype.trigger.magicInterface.label"
                , TriggerBusinessType.DataInterface),

        Dee("taskDEE"
                , "触发DEE任务"
                , "form.relation.trigger.dee.task"
                , TriggerBusinessType.DeeTask),

        CreateMember("createMember"
                , "创建人员"
                , "form.trigger.triggerSet.createMember"
                , TriggerBusinessType.Member),
        UpdateMember("updateMember"
                , "更新人员"
                , "form.trigger.triggerSet.updateMember"
                , TriggerBusinessType.Member),

		CreateVjoinMember("createVjoinMember"
				, "创建外部人员"
				, "form.trigger.triggerSet.createVjoinMember"
				, TriggerBusinessType.VJoin),
		CreateVjoin("createVjoin"
				, "创建外部人员和单位"
				, "form.trigger.triggerSet.createVjoin"
				, TriggerBusinessType.VJoin),
        UpdateVjoinMember("updateVjoinMember"
                , "更新外部人员"
                , "form.trigger.triggerSet.updateVjoinMember"
                , TriggerBusinessType.VJoin),
        UpdateVjoinAccount("updateVjoinAccount"
                , "更新外部单位"
                , "form.trigger.triggerSet.updateVjoinAccount"
                , TriggerBusinessType.VJoin),

        CreateMeeting("createMeeting"
                , "创建会议"
                , "form.trigger.triggerSet.createMeeting"
                , TriggerBusinessType.Meeting),

        //任务触发设置
        CreateTask("createTask", "创建任务", "taskmanage.trigger.create.task", TriggerBusinessType.Task),
        TaskLinkage("taskLinkage", "任务联动", "taskmanage.trigger.linkage.task", TriggerBusinessType.Task),

        /**
         * These three entries share the owner Cap3To4InterFlow and use the short keys "flow",
         * "unflow" and "calculate".
         */
        Cap3CreateCap4Flow("flow", "触发流程", "form.formrelation.listtable.triggerprocess", TriggerBusinessType.Cap3To4InterFlow),
        Cap3CreateCap4UnFlow("unflow", "数据存档", "form.formrelation.listtable.dataarchive", TriggerBusinessType.Cap3To4InterFlow),
        Cap3UpdateCap4("calculate", "回写", "form.relation.trigger.calculate.write.back", TriggerBusinessType.Cap3To4InterFlow),

        //cap4触发到cap3流程
        Cap4CreateCap3Flow("cap4CreateCap3Flow", "新建流程", "form.businesstype.trigger.create.flow.label", TriggerBusinessType.Cap4To3InterFlow),
        Cap4CreateCap3UnFlow("cap4CreateCap3UnFlow", "新建记录", "form.businesstype.trigger.create.unflow.label", TriggerBusinessType.Cap4To3InterFlow),
        Cap4UpdateCap3("cap4UpdateCap3", "更新记录", "form.businesstype.trigger.update.label", TriggerBusinessType.Cap4To3InterFlow),

        CreateFormtalkQRCode("createFormtalkQRCode", "生成formtalk二维码", "formtalk.task.qrcode.label", TriggerBusinessType.Formtalk),
        PushFormtalk("pushFormtalk", "推送formtalk", "formtalk.task.push.label", TriggerBusinessType.Formtalk),

        //开发定义的触发类型
        Customer("customer", "开发定义", "customer", TriggerBusinessType.Customer),

        ;

        private String key;
        private String text;
        private String i18n;
        private TriggerBusinessType ownerType;//从属类型

        TriggerType(String key, String text, String i18n,  TriggerBusinessType ownerType) {
            this.key = key;
            this.text=text;
            this.i18n =i18n;
            this.ownerType = ownerType;
        }

        public String getKey() {
            return key;
        }

        public String getText() {
            return ResourceUtil.getString(this.getI18n());
        }
        public String getI18n() {
            return i18n;
        }
        public TriggerBusinessType getOwnerType() {
            return ownerType;
        }


        /**
         * Linear lookup that returns null for an unknown or null key.
         */
        public static TriggerType getEnumByKey(String key) {
            for (TriggerType e : TriggerType.values()) {
                if (e.getKey().equals(key)) {
                    return e;
                }
            }
            return null;
        }
        
        /**
         * Does not read this constant's own fields. It filters all values by owner in declaration
         * order, so FormOuter gives CreateFlow, CreateUnflow, Update, Distribution and FeedBack.
         */
        public List<TriggerType> getTriggerListByOwnerType(TriggerBusinessType ownerType) {
              List<TriggerType> triggerTypeList = new ArrayList<TriggerType>();

              for (TriggerType e : TriggerType.values()) {
                  if (e.getOwnerType() == ownerType) {
                      triggerTypeList.add(e);
                  }
              }
              return triggerTypeList;
        }
    }


    /**
     * 触发时间的频率
     */
    public static enum TimeFrequency {
        /**
         * Frequency keys for scheduled triggers. The text is a fixed label with no i18n lookup.
         */
        once("once", "一次性"),

        day("day", "每日"),
        week("week", "每周"),
        month("month", "每月"),
        season("season", "每季"),
        halfYear("halfYear", "半年"),
        year("year", "每年"),

        PerMonthBegin("PerMonthBegin", "每月初"),
        PerMonthEnd("PerMonthEnd", "每月末"),

        PerSeasonBegin("PerSeasonBegin", "每季初"),
        PerSeasonEnd("PerSeasonEnd", "每季末"),

        PerHalfYearBegin("PerHalfYearBegin", "每半年初"),
        PerHalfYearEnd("PerHalfYearEnd", "每半年末"),

        PerYearBegin("PerYearBegin", "每年初"),
        PerYearEnd("PerYearEnd", "每年末"),

        ;

        private String key;
        private String text;

        TimeFrequency(String key, String text) {
            this.key = key;
            this.text = text;
        }

        /**
         * Linear lookup that returns null for an unknown key.
         */
        public static TimeFrequency getEnumByKey(String key) {
            for (TimeFrequency e : TimeFrequency.values()) {
                if (e.getKey().equals(key)) {
                    return e;
                }
            }
            return null;
        }

        public String getKey() {
            return key;
        }

        /**
         * Enum constants are shared singletons, so a change made here is seen by every user of the
         * constant and also changes what getEnumByKey matches.
         */
        public void setKey(String key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }


    /**
     * 触发条件的类型
     */
    public static enum ConditionType {
        /**
         * The condition kinds use the same key, fixed-text and i18n pattern as
         * TriggerBusinessType, and getText reads only the i18n key.
         */
        form("form", "数据域条件", "form.businesstype.trigger.condition.form.label")
        , date("date", "日期条件", "form.businesstype.trigger.condition.date.label")
        , relation("relation", "关联条件", "form.businesstype.trigger.condition.relation.label")
        , targetBill("targetBill", "目标单据", "form.businesstype.trigger.condition.targetbill.label")

        ;


        private String key;
        private String text;
        private String i18n;

        ConditionType(String key, String text, String i18n) {
            this.key = key;
            this.text=text;
            this.i18n =i18n;
        }
        public String getKey() {
            return key;
        }
        public String getText() {
            return ResourceUtil.getString(this.getI18n());
        }
        public String getI18n() {
            return i18n;
        }

        /**
         * Returns null for an unknown key.
         */
        public static ConditionType getEnumByKey(String key) {
            for (ConditionType e : ConditionType.values()) {
                if (e.getKey().equals(key)) {
                    return e;
                }
            }
            return null;
        }
    }



    /**
     * 流程的各种触发时机
     */
    public static enum TriggerPoint {
        /**
         * The keys "1" to "6" are flow-state points and "21" to "23" are condition-based.
         * isMatchTriggerPoint acts only on "1", "2" and "6", and isMatchCondition adds the right
         * check for "23".
         */
        FlowState_Finished("1", "流程结束", "form.businesstype.trigger.triggerpoint.finished.label"),
        FlowState_Ratify("2", "首次核定点通过", "form.businesstype.trigger.triggerpoint.ratify.label"),
        FlowState_Ratify_OR_Finished("3", "首次核定通过或者流程结束", "form.businesstype.trigger.triggerpoint.ratifyorfinished.label"),
        FlowSend("4", "流程发送", "form.businesstype.trigger.triggerpoint.send.label"),
        FlowState_Send_OR_Finished("5", "发送或者流程结束", "form.businesstype.trigger.triggerpoint.sendorfinished.label"),
        FlowState_PerRatify("6", "每次核定通过", "form.businesstype.trigger.triggerpoint.perratify.label"),
        Condition_FirstMet("21", "首次条件满足", "form.businesstype.trigger.triggerpoint.firstmet.label"),

        Condition_MetAgain("22", "每次条件满足", "form.businesstype.trigger.triggerpoint.metagain.label"),
        Condition_Operation("23", "操作权限条件", "form.businesstype.trigger.triggerpoint.operation.label"),
        ;

        private String key;
        private String text;
        private String i18n;

        TriggerPoint(String key, String text, String i18n) {
            this.key = key;
            this.text=text;
            this.i18n =i18n;
        }

        /**
         * Returns null for an unknown key, which makes isMatchTriggerPoint return false.
         */
        public static TriggerPoint getEnumByKey(String key) {
            for (TriggerPoint e : TriggerPoint.values()) {
                if (e.getKey().equals(key)) {
                    return e;
                }
            }
            return null;
        }

        public String getKey() {
            return key;
        }
        public String getText() {
            return ResourceUtil.getString(this.getI18n());
        }
        public String getI18n() {
            return i18n;
        }
    }


    /**
     * 触发行为类型的参数名称
     */
    public static enum ActionParam {
        /**
         * Names of the parameters inside an action's settings. The key strings, not the constant
         * names, are what getEnumByKey matches.
         */
        FormId("formId", "表单ID"),

        TemplateId("templateId", "模板ID"),
        DataRight("dataRight", "目标数据权限"),//目标数据权限
        FormulaId("formulaId", "条件ID"),
        Entity("entity","消息或者流程发起人" ),
        FillBack("fillBack", "字段拷贝集合"),
        FeedBack("feedBack", "反馈字段集合"),
        WithHoldingFields("withHoldingFields", "预提字段映射"),
        MultiAttrFields("multiAttrFields", "附件追加字段列表"),
        NoMatchDataWarn("noMatchDataWarn", "未匹配到目标数据时，是否提醒"),
        AddSlaveRow("addSlaveRow", "添加重复行"),
        Regeneration("regeneration", "重新生成目标数据"),

        MsgContent("msgContent", "消息"),
        MsgSendSMS("msgSendSMS", "发送短消息"),


        TaskId("taskId", "DEE任务ID"),
        TaskName("taskName", "DEE任务名称"),

        TargetBill("targetBill", "目标单据ID"),
        TargetBillValue("targetBillValue", "目标单据公式显示值"),
        TargetBillFormulaId("targetBillFormulaId", "目标单据公式ID"),

        SubRowLocate("subRowLocate", "目标单据重复行"),

        /**
         * This constant's key is "subRowLocateValue", unlike SubRowLocate's "subRowLocate",
         * although both have the same text.
         */
        TargetSub("subRowLocateValue", "目标单据重复行"),

        ConfigValue("ConfigValue", "通用的配置Key"),

        ;

        private String key;
        private String text;

        ActionParam(String key, String text) {
            this.key = key;
            this.text=text;
        }

        /**
         * Returns null for an unknown key.
         */
        public static ActionParam getEnumByKey(String key) {
            for (ActionParam e : ActionParam.values()) {
                if (e.getKey().equals(key)) {
                    return e;
                }
            }
            return null;
        }

        public String getKey() {
            return key;
        }
        public String getText() {
            return text;
        }
    }

    public static enum EntityType {
        /**
         * Kinds of initiator that the Entity action parameter can name.
         */
        MessageSender("messageSender", "消息发起者"),
        CollaborationSender("collaborationSender", "流程发起者"),
        
        ;
        
        private String key;
        private String text;
        
        EntityType(String key, String text) {
            this.key = key;
            this.text = text;
        }
        
        /**
         * Returns null for an unknown key.
         */
        public static EntityType getEnumByKey(String key) {
            for(EntityType e : EntityType.values()) {
                if(e.getKey().equals(key)) {
                    return e;
                }
            }
            return null;
        }
        
        public String getKey() {
            return key;
        }
        
        public String getText() {
            return text;
        }
    }

    //字段拷贝的类型
    public static enum FillBackType {
        /**
         * A field-copy mapping either copies values directly or computes them through a formula.
         */
        copy("copy", "拷贝"),
        formula("formula", "计算函数"),

        ;

        private String key;
        private String text;

        FillBackType(String key, String text) {
            this.key = key;
            this.text=text;
        }

        /**
         * Returns null for an unknown key.
         */
        public static FillBackType getEnumByKey(String key) {
            for (FillBackType e : FillBackType.values()) {
                if (e.getKey().equals(key)) {
                    return e;
                }
            }
            return null;
        }

        public String getKey() {
            return key;
        }
        public String getText() {
            return text;
        }
    }

    public static enum TriggerState {//数据触发的状态，未触发、已触发。
        /**
         * Note the numbering: TRIGGER has key 2 and text "未触发", while TRIGGERED has key 1. There
         * is no key lookup, so callers compare through getKey.
         */
        TRIGGER(2, "未触发"),TRIGGERED(1, "已触发");
        private int key;//状态值
        private String name;//状态标识.

        TriggerState(int key, String name) {
            this.key = key;
            this.name =name;
        }

        public int getKey() {
            return key;
        }

        public String getName() {
            return name;
        }
    }

    //枚举：触发设置中参与的设置项
    public static enum  CheckResultEnum {
        /**
         * Marks which part of a trigger's settings an item takes part in. none is the value for
         * taking part in nothing, and customerAction's key "customer" differs from its constant
         * name.
         */
        relation("relation", "参与了关联条件"),
        fillBack("fillBack", "参与了字段映射"),
        rowCondition("rowCondition", "参与了行条件设置"),

        feedBack("feedBack", "参与了反馈映射"),
        withHolding("withHolding", "参与了预提设置"),

        member("member", "参与了创建人设置"),
        msgContent("msgContent", "参与了消息模板设置"),

        targetBill("targetBill", "参与了目标单据设置"),
        subRowLocate("subRowLocate", "参与了明细行定位设置"),

        innerOtherSet("innerOtherSet", "参与了单表触发(人员、会议、任务等)设置"),

        magicFillBack("magicFillBack", "参与了数据魔方字段映射"),
        magicRowCondition("magicRowCondition", "参与了数据魔方行条件设置"),

        customerAction("customer", "参与了自定义触发设置"),

        none("none", "未参与任何设置"),

        ;

        private String key;
        private String name;

        CheckResultEnum(String key, String name) {
            this.key = key;
            this.name=name;
        }

        public String getKey() {
            return key;
        }
        public String getName() {
            return name;
        }
    }

    //数据触发的时间来源：数据的保存、发送、核定、批量刷新、内部触发、外部接口触发等。
    public static enum  TriggerEventSourceEnum {
        /**
         * Sources of a trigger event, for example saving, sending, ratifying, batch refresh or an
         * outside interface.
         */
        dataSave("dataSave", "数据保存"),//数据保存
        send("send", "发送"),//发送
        wait("wait", "暂存"),//暂存
        audit("audit", "审核"),//审核
        ratify("ratify", "核定"),//核定
        finish("finish", "提交"),//提交
        batchRefresh("batchRefresh", "批量刷新"),//批量刷新
        batchUpdate("batchUpdate", "批量修改"),//批量修改
        triggerInner("triggerInner", "内部自动执行"),//内部自动执行
        outerInterface("outerInterface", "外部接口"),//外部接口
        cap3("cap3", "cap3")//cap3
        ;

        private String key;
        private String name;

        TriggerEventSourceEnum(String key, String name) {
            this.key = key;
            this.name =name;
        }

        /**
         * Returns null for an unknown key.
         */
        public static TriggerEventSourceEnum getEnumByKey(String key) {
            for (TriggerEventSourceEnum e : TriggerEventSourceEnum.values()) {
                if (e.getKey().equals(key)) {
                    return e;
                }
            }
            return null;
        }

        public String getKey() {
            return key;
        }
        public String getName() {
            return name;
        }
    }

}
