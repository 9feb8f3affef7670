/*
 * Keeps the bind settings of the form being designed on the FormBindBean of
 * formManager.getEditingForm(), then writes them to the database when the form is saved. There are
 * two kinds of entry: list and query authorisations (FormBindAuthBean), and flow templates
 * (CtpTemplate) whose summary, supervision and auth lists wait as extra attributes until
 * saveTemplate2DB. The edit and read methods turn flat page maps into beans and back with the same
 * keys, so a page can reload what it saved. Workflows go through wapi under the bind's "batchId"
 * extra attribute. Templates that are set to start on a cycle get Quartz jobs in group
 * "FormBind_GroupName".
 */
package com.rentedex.ctp.form.modules.bind;

import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.doc.manager.DocHierarchyManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.ctpenum.EnumNameEnum;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseDetail;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseTemplateRole;
import com.rentedex.ctp.common.po.supervise.CtpSupervisor;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.common.supervise.enums.SuperviseEnum;
import com.rentedex.ctp.common.supervise.manager.SuperviseManager;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.common.template.manager.TemplateService;
import com.rentedex.ctp.common.template.util.TemplateUtil;
import com.rentedex.ctp.cycle.enums.CycleEnum;
import com.rentedex.ctp.cycle.enums.HourEnum;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean4Phone;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean.ColumnType;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.SelectPersonOperation;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.XMLCoder;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.designer.manager.WorkFlowDesignerManager;
import com.rentedex.ctp.workflow.manager.ProcessTemplateManager;
import com.rentedex.ctp.workflow.manager.WorkflowAjaxManager;
import com.rentedex.ctp.workflow.util.Utils;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import com.rentedex.v3x.project.domain.ProjectSummary;
import com.rentedex.v3x.project.manager.ProjectManager;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.PageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bind (application binding) design of the form being edited. getDocResFullPath (the document library,
 * docHierarchyManager, is not in the build), validateProcessMonitor (the process monitors belong to the plug-in "ai",
 * aiApi, not in the build) and saveBindAuthId (no argument, nothing tells what it saves) throw
 * UnsupportedOperationException, as do the members no job of the build calls.
 */
public class FormBindDesignManagerImpl implements FormBindDesignManager {
    private static final Log               log          = LogFactory.getLog(FormBindDesignManagerImpl.class);

    /**
     * The collaborators below are set through the setters at the end of the class and are never
     * created here, so each one must be injected before a method that uses it runs.
     */
    private FormManager                    formManager;
    private WorkflowApiManager             wapi;
    private TemplateManager                templateManager;
    private AttachmentManager              attachmentManager;
    private DocHierarchyManager            docHierarchyManager;
    private SuperviseManager               superviseManager;
    private FormDataManager                formDataManager;
    private FormCacheManager               formCacheManager;
    private FormRelationManager            formRelationManager;
    private WorkflowAjaxManager            WFAjax;
    private ProcessTemplateManager         processTemplateManager;
    private WorkFlowDesignerManager        workFlowDesignerManager;
    private ProjectManager                 projectManager;
    AppLogManager                          appLogManager;
    private OrgManager                     orgManager;
    
    /**
     * Creates or updates one FormBindAuthBean on the editing form's bind from a flat request map.
     * The module-auth list, the show, order and search lists and the auth list are each rebuilt
     * from the map on every call, never merged, so keys missing from the map clear the matching
     * settings. editBindAuth produces a map with the same keys for the page.
     */
    @Override
    public void saveOrupdateAuthBind(Map<String,String> map) throws BusinessException {
        FormBean fb = formManager.getEditingForm();
        FormBindBean formBindBean = fb.getBind();
        // A form with no bind yet gets one here, so the first binding on a new form needs no setup
        // step beforehand.
        if(formBindBean == null){
            formBindBean = new FormBindBean();
            fb.setBind(formBindBean);
        }
        String bindId = map.get("bindId");
        FormBindAuthBean formBindAuthBean;
        //新增
        if(Strings.isBlank(bindId)){
            // A blank bindId means a new entry, with a fresh id, creator and creation time, added
            // to the bind before its fields are filled.
            formBindAuthBean = new FormBindAuthBean();
            formBindAuthBean.setId(UUIDLong.longUUID());
            formBindAuthBean.setCreateTime(DateUtil.get19DateAndTime());
            formBindAuthBean.setCreator(AppContext.currentUserId());
            formBindAuthBean.setModifyTime(DateUtil.get19DateAndTime());
            formBindBean.addFormBeanAuthBean(formBindAuthBean);
        }else{
            // The result is used without a null check, so a non-blank bindId must name an entry
            // already on the editing form's bind.
            formBindAuthBean = formBindBean.getFormBindAuthBean(bindId);
            formBindAuthBean.setModifyTime(DateUtil.get19DateAndTime());
        }
        formBindAuthBean.setName(map.get("bindName"));
        formBindAuthBean.setFormId(fb.getId());
        // authTo is a comma list of items, each an org-type text that
        // getFormModuleAuthOrgTypeByText resolves, a pipe and a numeric org id. For example
        // "a|1001,b|1002" gives two FormModuleAuth rows with org ids 1001 and 1002.
        String authTo = map.get("authTo");
        List<FormModuleAuth> moduleAuthList = new ArrayList<FormModuleAuth>();
        // The new empty list is set before it is filled, so a blank authTo leaves the entry with
        // no module authorisations at all.
        formBindAuthBean.setModuleAuthList(moduleAuthList);
        if(authTo != null && !Strings.isBlank(authTo)){
            String[] authObj = authTo.split(",");
            for (String authItem : authObj) {
                FormModuleAuth moduleAuth = new FormModuleAuth();
                moduleAuthList.add(moduleAuth);
                // String.split takes a regular expression, and a bare | would match the empty
                // string, so the pipe is escaped.
                String[] org = authItem.split("\\|");
                Enums.FormModuleAuthOrgType orgTypeEnum = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByText(org[0]);
                moduleAuth.setId(UUIDLong.longUUID());
                moduleAuth.setFormId(fb.getId());
                moduleAuth.setState(2);
                // moduleId ties the auth row to this bind entry's id, while formId ties it to the
                // form, so rows of different bind entries on one form stay apart.
                moduleAuth.setModuleId(formBindAuthBean.getId());
                moduleAuth.setModuleType(Enums.FormModuleAuthModuleType.BindAppForm.getKey());
                moduleAuth.setOrgType(orgTypeEnum.getKey());
                moduleAuth.setOrgId(Long.parseLong(org[1]));
            }
        }
        // Each pair of keys (display names, values) goes to getSimpleObjectList with its own
        // column type, which keeps the show, order and search lists apart when they are stored.
        formBindAuthBean.setShowFieldList(FormUtil.getSimpleObjectList(ColumnType.ShowField.getKey(),map.get("showFieldNameList"),map.get("showFieldList")));
        formBindAuthBean.setOrderByList(FormUtil.getSimpleObjectList(ColumnType.OrderBy.getKey(),map.get("orderByNameList"),map.get("orderByList")));
        formBindAuthBean.setSearchFieldList(FormUtil.getSimpleObjectList(ColumnType.SearchField.getKey(),map.get("searchFieldNameList"),map.get("searchFieldList")));
        List<SimpleObjectBean> authList = new ArrayList<SimpleObjectBean>();
        // Only forms that are not baseInfo get the per-operation auth list and batch-update
        // settings. A baseInfo form ends with an empty authList, and its entry name is replaced by
        // the form name, overriding bindName.
        if(fb.getFormType() != Enums.FormType.baseInfo.getKey()){
            for(FormBindAuthBean.AuthName authName : FormBindAuthBean.AuthName.values()){
            	// UPDATE is skipped here because batch-update entries are built from the "update"
            	// JSON further down into updateAuthList, not into authList.
            	if(authName == FormBindAuthBean.AuthName.UPDATE){
            		//跳过批量修改
            	}else{
                    // Every other AuthName becomes one SimpleObjectBean with id 0, column type
                    // Auth and the enum key as its name. The switch below only fills its value and
                    // display.
                    SimpleObjectBean simpleObj = new SimpleObjectBean(0L,ColumnType.Auth.getKey(),authName.getKey(),"");
                    switch(authName){
                        case BATHUPDATE:
                            // A key missing from the map is stored as "false", so the page need
                            // not send flags that are off.
                            simpleObj.setValue(map.get(authName.getKey()) == null ? "false" : map.get(authName.getKey()));
                            break;
                        case ADD:
                            simpleObj.setValue(map.get(authName.getKey()) == null ? "false" : map.get(authName.getKey()));
                            // ADD also keeps a display alias taken from the key followed by
                            // "Alias". editBindAuth puts it back under the same key.
                            simpleObj.setDisplay(map.get(authName.getKey()+"Alias"));
                            break;
                        case FORMULA:
                            // Non-blank formula text is parsed into a FormFormulaBean that is
                            // attached to the entry, and the stored value becomes the formula id.
                            // A blank formula is stored as it came, and any formula bean set on an
                            // earlier save stays attached.
                            String formula = map.get(authName.getKey());
                            if(!Strings.isBlank(formula)){
                                FormFormulaBean formulaBean = new FormFormulaBean(fb);
                                formulaBean.loadFromFormula(formula);
                                formBindAuthBean.setFormFormulaBean(formulaBean);
                                formula = formulaBean.getFormulaId() + "";
                            }
                            simpleObj.setValue(formula);
                            break;
                        case BROWSE:
                            // For each view index i whose browseCheck{i} key is present, the value
                            // of browseSelect{i} and a pipe are appended. With views 0 and 2
                            // checked and selects "11.21" and "13.23", the value is
                            // "11.21|13.23|". editBindAuth splits it on the pipe and the dot to
                            // restore the checkboxes.
                            StringBuilder value = new StringBuilder("");
                            for(int i = 0; i < fb.getFormViewList().size(); i++){
                                String browseCheck = map.get("browseCheck" + i);
                                if(browseCheck != null){
                                    value.append(map.get("browseSelect" + i)).append("|");
                                }
                            }
                            simpleObj.setValue(value.toString());
                            break;
                        case ID:
                            // A submitted id is kept, and a blank one is replaced by a new
                            // absolute-valued UUID long, so the id stays the same across later
                            // edits of the entry.
                            String authId = map.get(authName.getKey());
                            simpleObj.setValue(Strings.isBlank(authId)?(UUIDLong.absLongUUID()+""):authId);
                            break;
                        default:
                            simpleObj.setValue(map.get(authName.getKey()) == null ? "false" : map.get(authName.getKey()));
                    }
                    authList.add(simpleObj);
            	}
            }
            //==========批量修改从前台获取
            String updateSet = map.get("update");
            // The JSON may be a single object or an array of objects, and both are collected into
            // one list. Any other JSON shape adds nothing.
            if(Strings.isNotBlank(updateSet)){
                Object updateSetObj = JSONUtil.parseJSONString(updateSet);
                List<Map<String,String>> list = new ArrayList<Map<String,String>>();
                if(updateSetObj instanceof Map){
                    list.add((Map<String, String>) updateSetObj);
                }else if(updateSetObj instanceof List){
                    list.addAll((List<Map<String, String>>)updateSetObj);
                }
                // updateAuthList is only replaced when the JSON gives a non-empty list. A blank
                // "update" key or an empty array leaves the batch-update settings from earlier
                // saves in place.
                if(!list.isEmpty()){
                    List<SimpleObjectBean> updateAuthList = new ArrayList<SimpleObjectBean>();
                    for(Map<String,String> temp : list){
                        String value = temp.get("update");
                        if(Strings.isBlank(value)){
                            value = temp.get("value");
                        }
                        if(Strings.isBlank(value)){
                            continue ;
                        }
                        // Each entry's value is its "update" member, or its "value" member when
                        // that is blank. Entries with neither are dropped, and "display" becomes
                        // the display text.
                        SimpleObjectBean simpleObj = new SimpleObjectBean(0L,ColumnType.Auth.getKey(),FormBindAuthBean.AuthName.UPDATE.getKey(),value,temp.get("display"));
                        // String.valueOf turns a missing modifyShowDeal member into the text
                        // "null" rather than a null reference.
                        simpleObj.setModifyShowDeal(String.valueOf(temp.get("modifyShowDeal")));
                        updateAuthList.add(simpleObj);
                    }
                    formBindAuthBean.setUpdateAuthList(updateAuthList);
                }
            }
        }else{
            //修改基础表单编辑绑定单的时候，绑定单的名称同命名为基础表单的名称
            formBindAuthBean.setName(fb.getFormName());
        }
        // Both branches end here, so a baseInfo form always gets the empty list built above.
        formBindAuthBean.setAuthList(authList);
    }
    
    //批量修改ajax返回字段
    @Override
    public List<FormFieldBean> getBathUpdateFields(FormBean formBean, List<FormFieldBean> fieldBeans)
            throws BusinessException {
        // Keeps, in their original order, the fields that are not unique, not calculated and not
        // serial-number defaults, and that pass isBatchUpdateRule. The result is a new list, and
        // the list passed in is not changed.
        List<FormFieldBean> resultFieldBeans = new ArrayList<FormFieldBean>();
        for(FormFieldBean fieldBean : fieldBeans) {
            // Each condition is checked first because isBatchUpdateRule may follow relations into
            // other cached forms.
            if(!fieldBean.isUnique() && !fieldBean.isCalcField() && !fieldBean.isSnDefaultValue(formBean)){ // 流水号不能批量修改
                if(isBatchUpdateRule(formBean, fieldBean.getName())){
                    resultFieldBeans.add(fieldBean);
                }
            }
        }
        return resultFieldBeans;
    }
    @Override
    public List<FormFieldBean> getBathUpdateFields(FormBean formBean) throws BusinessException {
        // Checks every field of the form, as the page needs when it offers the batch-update field
        // list.
        return this.getBathUpdateFields(formBean, formBean.getAllFieldBeans());
    }
    
    
    
    /**
     * Stores the form code and the log field list on the editing form's bind, creating the bind if
     * it is missing.
     */
    @Override
    public void saveOrUpdateCodeAndLogs(Map<String, String> map) throws BusinessException {
        FormBean fb = formManager.getEditingForm();
        FormBindBean formBindBean = fb.getBind();
        String formCode = map.get("formCode");
        String logs=map.get("logsId");
        //新增
        if(formBindBean == null){
            formBindBean = new FormBindBean();
            fb.setBind(formBindBean);
        }
        formBindBean.setFormCode(formCode);
        List<String> logList = new ArrayList<String>();
		// logs is a comma list of field names. A blank value stores an empty list, so earlier log
		// fields are cleared rather than kept.
		if(!Strings.isBlank(logs)){
		    String[] log = logs.split(",");
		    // The split names are copied into the ArrayList, so the stored list can grow later.
		    logList.addAll(Arrays.asList(log));
		    formBindBean.setLogFieldList(logList);
		}else{
			formBindBean.setLogFieldList(logList);
		}
     //如果是基础数据  则直接保存
        if(fb.getFormType() == Enums.FormType.baseInfo.getKey()){
         // A baseInfo form's single bind entry is saved in the same call, so for these forms the
         // map must also carry the keys saveOrupdateAuthBind reads, such as bindId and the field
         // lists.
         saveOrupdateAuthBind(map);
     }
    }
    
    /**
     * Gives the same result as the one-argument form, whatever the flag.
     */
    @Override
    public Map<String, Object> editBindAuth(String id, boolean isDisplayFavorite) throws BusinessException {
        return editBindAuth(id);
    }

    /**
     * Turns a stored bind entry back into the flat map that saveOrupdateAuthBind reads, so the
     * page can show and resubmit it. It returns null when no entry has this id, and it expects the
     * editing form to already have a bind.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> editBindAuth(String id) throws BusinessException {
        FormBean fb = formManager.getEditingForm();
        FormBindBean fbb = fb.getBind();
        FormBindAuthBean fbab = fbb.getFormBindAuthBean(id);
        if(fbab != null){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("bindId", fbab.getId());
            map.put("bindName", fbab.getName());
            FormUtil.setMapList4SimpleObject("showFieldNameList","showFieldList",fbab.getShowFieldList(), map, fb);
            FormUtil.setMapList4SimpleObject("orderByNameList","orderByList",fbab.getOrderByList(), map, fb);
            FormUtil.setMapList4SimpleObject("searchFieldNameList","searchFieldList",fbab.getSearchFieldList(), map, fb);
            // Each stored auth entry is mapped back by its key. NAME is also copied to
            // tempBindAuthName, and any key without a case below is copied unchanged.
            for (SimpleObjectBean sim : fbab.getAuthList()) {
                FormBindAuthBean.AuthName authName = FormBindAuthBean.AuthName.getEnumByKey(sim.getName());
                switch(authName){
                 case NAME:
                    map.put(authName.getKey(), sim.getValue());
                    map.put("tempBindAuthName", sim.getValue());
                    break;
                 case FORMULA:
                    // The stored value is the formula id, so the page gets the formula's display
                    // text instead. The key is left out when the value is empty or no formula bean
                    // is attached.
                    if(!"".equals(sim.getValue()) && fbab.getFormFormulaBean() != null){
                        map.put(authName.getKey(), fbab.getFormFormulaBean().getFormulaForDisplay());
                    }
                    break;
                 case BROWSE:
                    // For each view index, the first "viewId.authId" piece whose view part equals
                    // that view's id sets browseCheck{i} to the view id and browseSelect{i} to the
                    // whole piece. For example "11.21|" with views 11 and 12 gives browseCheck0
                    // "11", browseSelect0 "11.21" and browseCheck1 "-1". A blank value sets no
                    // browseCheck keys.
                    String value = sim.getValue();
                    if(!Strings.isBlank(value)){
                        String oneValue[] = value.split("\\|");
                        for(int i = 0; i< fb.getFormViewList().size(); i++){
                            for(String v : oneValue){
                                if(!"".equals(v)){
                                    String[] viewAndAuth = v.split("\\.");
                                    if(viewAndAuth[0].equals(fb.getFormViewList().get(i).getId() + "")){
                                        map.put("browseCheck" + i, viewAndAuth[0]);
                                        map.put("browseSelect" + i, v);
                                        break;
                                    }
                                }
                            }
                            // Views that match no piece are marked "-1", which tells the page they
                            // are not browsable.
                            if(map.get("browseCheck" + i) == null){
                                map.put("browseCheck" + i, "-1");
                            }
                        }
                    }
                     break;
                 case ADD:
                    map.put(authName.getKey()+"Alias", sim.getDisplay());
                    map.put(authName.getKey(), sim.getValue());
                    break;
                case BATHUPDATE:	
                	// The value is a comma list of "table.field" names. Each name whose field no
                	// longer passes isBatchUpdateRule is cut out together with one neighbouring
                	// comma. For "t.a,t.b,t.c" with t.b failing, "t.b," is removed, leaving
                	// "t.a,t.c". A failing last name drops ",t.c", and a failing sole name leaves
                	// "".
                	String _value=sim.getValue();
                	//规则过滤：去除批量修改字段中不合法的字段
                	if(Strings.isNotBlank(_value)) {
                		// The loop walks the array split from the original value, while the cuts
                		// apply to _value, so later cuts still find their names.
                		String[] _vals=_value.split("[,]");									
						if(_value != null && _value.length() > 0) {
							for(int i = 0; i < _vals.length; i++) {
								String _val = _vals[i];
								if(Strings.isNotBlank(_val) && _val.indexOf(".") != -1) {
									// The text after the first dot is taken as the field name.
									// Names without a dot are kept unchecked.
									String name = _val.split("[.]")[1];//字段名
									if(!isBatchUpdateRule(fb,name)){
										if(_vals.length==1) {  //如果只有一个则直接等于空
											_value=_value.replace(_val, "");
										}else if(i==_vals.length-1){  //如果是最后一个，则前面加','去除
											_value=_value.replace(","+_val, "");
										}else {
											_value=_value.replace(_val+",", "");
										}
									}
								}
							}
						}
                	}
                    map.put(authName.getKey(), _value);
                    // The display text is built from the filtered value, so names that were
                    // removed do not show on the page.
                    map.put(authName.getKey()+"_txt",FormUtil.convertFieldName2Display(_value, ",", fb));
                    break;
                 default :
                    map.put(authName.getKey(), sim.getValue());
                    break;
                }
        }
            // The batch-update list goes back as JSON under "update", the same key and shape that
            // saveOrupdateAuthBind parses.
            map.put("update",JSONUtil.toJSONString(fbab.getUpdateAuthList()));
            // The first element of getAuthStr is sent as authTo and the second as its display text
            // authTo_txt.
            String[] auth = fbab.getAuthStr();
            map.put("authTo",auth[0]);
            map.put("authTo_txt",auth[1]);
            return map;
        }
        return null;
    }
    
	//check该字段是否满足批量修改的条件
	private boolean isBatchUpdateRule(FormBean formBean, String fieldName) throws BusinessException {
		// Decides whether a field may be batch-updated. Its input type must map to a
		// BathUpdateFieldType. A relation-type field is allowed only when it is a data relation
		// and the field named by its toRelationAttr carries a form relation to a non-system form.
		// The check then repeats on the relation's view attribute in the target form, and it stops
		// at the first field that is not a relation. The named field must exist on formBean.
		FormFieldBean fieldBean = formBean.getFieldBeanByName(fieldName);
		FormulaEnums.BathUpdateFieldType filter = FormulaEnums.BathUpdateFieldType.getTypeByKey(fieldBean.getInputType());
		if(filter == null){
			return false;
		}
		// Only relation fields need the extra checks. Every other input type that maps to a filter
		// is accepted as it is.
		if (filter.getText().equals(FormFieldComBean.FormFieldComEnum.RELATION.getText())) {
            FormRelation relation = fieldBean.getFormRelation();
            // The field named by toRelationAttr is looked up in the same form as the field being
            // checked.
            FormFieldBean relFieldBean = formBean.getFieldBeanByName(relation.getToRelationAttr());
            FormRelation toRelation = relFieldBean.getFormRelation();
        	boolean isRightRule = false;
            if(toRelation != null) {
            	isRightRule = toRelation.isFormRelation() && !toRelation.isSysRelationForm();
            }
			if (relation.isDataRelation() && isRightRule) {
				// The target form is read from the form cache, so the related form must be loaded
				// there for the recursive check to run.
				FormBean fb = formCacheManager.getForm(relation.getToRelationObj());
				return  isBatchUpdateRule(fb,relation.getViewAttr());
			} else {
				return false;
			}
		}
		return true;
	}
    
    /**
     * Forgets bind entries in memory only. Each id is removed from the unflow template map and
     * added to the "deleteUnFlow" list on the bind, which saveUnFlowContent later reads to delete
     * the stored content rows. The result is always "success".
     */
    @Override
    public String deleteBindAuth(List<String> ids) {
        FormBean fb = formManager.getEditingForm();
        FormBindBean fbb = fb.getBind();
        for(String id : ids){
           fbb.getUnFlowTemplateMap().remove(id);
           // The list is created on the first delete and appended to after that, so ids from
           // several calls build up until the form is saved.
           Object existing = fbb.getExtraAttr("deleteUnFlow");
           if(existing == null){
               List<String> idsList = new ArrayList<String>();
               idsList.add(id);
               fbb.putExtraAttr("deleteUnFlow",idsList);
           }else{
               List<String> idsList = (List<String>)existing;
               idsList.add(id);
           }
        }
        return "success";
    }
    
    
    /**
     * Creates or edits a flow template on the editing form's bind and registers its workflow
     * through wapi. The summary, supervision, auth and relation-auth data are parked as extra
     * attributes. The template row itself is written later by saveFlowTemplate2DB, but the
     * attachment references are rewritten at the end of this call.
     */
    @Override
    public void saveOrUpdateFlowTemplate(Map<String, String> map, List<Map<String, String>> uploadFile) throws BusinessException {
        String id = map.get("id");
        CtpTemplate template = null;
        FormBean fb = formManager.getEditingForm();
        // A blank moduleType means a collaboration template. Any other value must parse as an int.
        int moduleType = Strings.isBlank(map.get("moduleType"))?ModuleType.collaboration.getKey() : Integer.parseInt(map.get("moduleType"));

        String processName = map.get("subject");
        // Blank or missing process fields become empty strings before they are passed to wapi.
        String processXml = !(map.get("process_xml") == null || Strings.isBlank(map.get("process_xml"))) ? map.get("process_xml"):"";
        String subProcessSetting = !(map.get("process_subsetting") == null || Strings.isBlank(map.get("process_subsetting")))?map.get("process_subsetting"):"";
        String workflowRule = !(map.get("process_rulecontent") == null || Strings.isBlank(map.get("process_rulecontent")))?map.get("process_rulecontent"):"";
        String s = !(map.get("process_id") == null || Strings.isBlank(map.get("process_id")))?map.get("process_id"):"";
        String processEventJson = !(map.get("process_event") == null || Strings.isBlank(map.get("process_event")))?map.get("process_event"):"";
        String cantraceWF=map.get("canTrackWorkFlow");

        ColSummary summary = new ColSummary();
        //修改
        if (id != null && !Strings.isBlank(id)) {
            // An id that names no template on the bind ends the call with nothing changed.
            template = fb.getBind().getFlowTemplate(Long.parseLong(id));

            if(template ==null){
                return;
            }

            // Only process forms update the workflow through wapi, which may return a new process
            // id. Other form types keep the id they had. The bind's batchId extra attribute must
            // hold a number.
            long oldProcessId = template.getWorkflowId();
            long proId = oldProcessId;
            if(fb.getFormType() == Enums.FormType.processesForm.getKey()){
                proId = wapi.updateWorkflowTemplate(moduleType+"",processName, processXml, subProcessSetting, workflowRule, AppContext.currentUserId()+"", fb.getId(),Long.parseLong(fb.getBind().getExtraAttr("batchId").toString()),oldProcessId,processEventJson);
            }

            // oldProId is set only on the first edit, so it keeps the process id from before the
            // editing session. For example, id 100 edited into 101 and then into 102 keeps
            // oldProId 100 while workflowId moves to 102. saveFlowTemplate2DB and delFlowTemplate
            // read it back.
            if(template.getExtraAttr("oldProId") == null){
                template.putExtraAttr("oldProId",oldProcessId);
            }
            template.setWorkflowId(proId);
            template.setModifyDate(new Date());
            template.setModifyMember(AppContext.currentUserId());
        } else {
            //新建
            template = new CtpTemplate(UUIDLong.longUUID());
            // The new template joins the bind before its fields are set. Every field it needs is
            // set later in this same call.
            fb.getBind().addFlowTemplate(template);
            template.setCreateDate(new Date());
            template.setState(TemplateEnum.State.normal.ordinal());
           if(fb.getBind().getExtraAttr("batchId") == null){
               log.error("流程模板依据 batchId 值为空！模板保存异常！");
           }
           // The new workflow is inserted under the bind's batchId, and the process id it returns
           // is stored on the template.
           long proId = wapi.insertWorkflowTemplate(moduleType+"",processName, processXml, subProcessSetting, workflowRule, AppContext.currentUserId()+"", fb.getId(), Long.parseLong(fb.getBind().getExtraAttr("batchId").toString()),processEventJson);
            template.setWorkflowId(proId);
            template.setModifyDate(new Date());
            
        }
        // Both paths share the fields from here down. Subject must be present because it is
        // trimmed.
        template.setOrgAccountId(AppContext.currentAccountId());
        template.setMemberId(AppContext.currentUserId());
        template.setModuleType(moduleType);
        template.setSubject(map.get("subject").trim());
        // Body starts as the form id. saveOrUpdateCptContentAll later replaces it with the id of
        // the content row.
        template.setBody(fb.getId());
        template.setFormAppId(fb.getId());
        template.setBodyType(MainbodyType.FORM.getKey() + "");
        template.setCategoryId(fb.getCategoryId());
        template.setColSubject(map.get("colSubject"));
        template.setDelete(false);
        String projectId = map.get("projectId");
        template.setProjectId(Strings.isBlank(projectId)?null:Long.valueOf(Long.parseLong(projectId)));
        String standardDuration = map.get("standardDuration");
        template.setStandardDuration(Strings.isBlank(standardDuration)?null: Long.valueOf(Long.parseLong(standardDuration)));
        template.setType("template");
        String templateNumber=map.get("templateNumber");
        template.setTempleteNumber(Strings.isBlank(templateNumber)?"":templateNumber);
        template.setSystem(true);
        String canSupervise=map.get("canSupervise");
        // The flag rule used here and for the summary flags below: a blank value or the text
        // "false" gives false, and any other text, such as "on", gives true.
        template.setCanSupervise(Strings.isBlank(canSupervise)||"false".equals(canSupervise)?false:true);
        // canTrackWorkFlow is stored as an int, and a blank value gives 0.
        template.setCanTrackWorkflow(Strings.isBlank(cantraceWF)?0:Integer.parseInt(cantraceWF));
        
        String archiveId = map.get("archiveId");
        summary.setArchiveId(Strings.isBlank(archiveId)?null:Long.valueOf(Long.parseLong(archiveId)));
        // The archive id is taken from archiveId, and from archive_Id when that is blank, so
        // either key can be sent.
        if(summary.getArchiveId() == null){
    		String archive_Id = map.get("archive_Id");
            summary.setArchiveId(Strings.isBlank(archive_Id)?null: Long.valueOf(Long.parseLong(archive_Id)));
    	}
        summary.setBodyType(MainbodyType.FORM.getKey() + "");

        String canArchive=map.get("canArchive");
        summary.setCanArchive(Strings.isBlank(canArchive)||"false".equals(canArchive)?false:true);
        String canForward=map.get("canForward");
        summary.setCanForward(Strings.isBlank(canForward)||"false".equals(canForward)?false:true);
        String canEditAttachment=map.get("canEditAttachment");
        summary.setCanEditAttachment(Strings.isBlank(canEditAttachment)||"false".equals(canEditAttachment)?false:true);
        String canModify=map.get("canModify");
        summary.setCanModify(Strings.isBlank(canModify)||"false".equals(canModify)?false:true);
        String canMergeDeal=map.get("canMergeDeal");
        summary.setCanMergeDeal(Strings.isBlank(canMergeDeal)||"false".equals(canMergeDeal)?false:true);
        String deadline=map.get("deadline");
        summary.setDeadline(Strings.isBlank(deadline)?null:Long.valueOf(Long.parseLong(deadline)));
        String importantLevel=map.get("importantLevel");
        summary.setImportantLevel(Strings.isBlank(importantLevel)?null:Integer.valueOf(Integer.parseInt(importantLevel)));

        summary.setTempleteId(template.getId());
        summary.setSubject(template.getSubject());
        String advanceremind=map.get("advanceremind");
        summary.setAdvanceRemind(Strings.isBlank(advanceremind)?null:Long.valueOf(Long.parseLong(advanceremind)));
       
        //归档对应表单权限
        if(summary.getArchiveId()!=null){
        	// For each view with a non-blank view_{id} key, "viewId.authId|" is appended, the same
        	// shape BROWSE uses. getFlowTemplateParamMap splits it back into view_ and auth_ keys.
        	// Nothing is stored when no view is chosen.
        	StringBuffer archiverFormid = new StringBuffer("");
        	for(FormViewBean fvb : fb.getFormViewList()) {
	        	String viewId = map.get("view_"+fvb.getId());
	        	if(Strings.isNotBlank(viewId)) {
	        		String authId=map.get("auth_"+fvb.getId());
	        		archiverFormid.append(viewId+"."+authId).append("|");
	        	}
        	}
        	if(Strings.isNotBlank(archiverFormid.toString())) {
        		summary.putExtraAttr("archiverFormid", archiverFormid.toString());	
        	}
        	// The archive field must name a field of the form, because its display name is read
        	// for the JSON kept in advancePigeonhole next to the two extra attributes.
        	String archiveField = map.get("archiveFieldName");
        	String archiveIsCreate = map.get("archiveIsCreate");
        	if(Strings.isNotBlank(archiveField)){
        		summary.putExtraAttr("archiveField", archiveField);
                summary.putExtraAttr("archiveIsCreate", archiveIsCreate);
                
                JSONObject jo = new JSONObject();
                try {
					jo.put("archiveField", archiveField);
					jo.put("archiveFieldName", fb.getFieldBeanByName(archiveField).getDisplay());
					jo.put("archiveIsCreate", archiveIsCreate);
				} catch (JSONException e) {
					log.error("", e);
				}
        		summary.setAdvancePigeonhole(jo.toString());
        	}	        	
        }

        //循环发起
        String cycleState = Strings.isNotBlank(map.get("cycleState"))?map.get("cycleState"):"0";
        // cycleState defaults to "0". The cycle settings are copied only when it is "1", and
        // newFormBindQuartzJob parses them into a schedule, so the month, day, week and hour
        // values must then be numeric.
        summary.putExtraAttr("cycleState",cycleState);
        if("1".equals(cycleState)) {
            summary.putExtraAttr("cycleSender",map.get("cycleSender"));
            summary.putExtraAttr("cycleStartDate",map.get("cycleStartDate"));
            summary.putExtraAttr("cycleEndDate",map.get("cycleEndDate"));
            summary.putExtraAttr("cycleType",map.get("cycleType"));
            summary.putExtraAttr("cycleMonth",map.get("cycleMonth"));
            summary.putExtraAttr("cycleOrder",map.get("cycleOrder"));
            summary.putExtraAttr("cycleDay",map.get("cycleDay"));
            summary.putExtraAttr("cycleWeek",map.get("cycleWeek"));
            summary.putExtraAttr("cycleHour",map.get("cycleHour"));
        }

        //处理督办人和督办人员
        Map<String, String> superviseMap = ParamUtil.getJsonDomain("superviseDiv");
        // Supervision comes first from the request's JSON "superviseDiv" domain through ParamUtil.
        // When that is empty, the map's "superviseDiv" entry is decoded as XML. The result is
        // stored as XML under superviseStr, which savSupervise decodes later.
        if(superviseMap == null || superviseMap.isEmpty()){
            String superviseStr=map.get("superviseDiv");
            if(Strings.isNotBlank(superviseStr)){
                superviseMap =(Map<String, String>) XMLCoder.decoder(superviseStr);
            }
        }
        String superviseStr = XMLCoder.encoder(superviseMap);

        template.putExtraAttr("superviseStr",superviseStr);
        // The summary is kept twice: encoded as XML in the template's summary column, and as an
        // object under the "summary" extra attribute. saveFlowTemplate2DB updates only the stored
        // templates that carry that attribute, which means those that passed through here during
        // the session.
        template.setSummary(XMLCoder.encoder(summary));

        template.putExtraAttr("summary",summary);

        // auth is a comma list of "type|id" items, and sort follows the order sent. "a|5,b|6"
        // gives authId 5 with sort 1 and authId 6 with sort 2, each with the text before the pipe
        // as its auth type.
        String auth = map.get("auth");
        List<CtpTemplateAuth> authList = new ArrayList<CtpTemplateAuth>();
        if(auth != null && Strings.isNotBlank(auth)){
            String[] authObj = auth.split(",");
            CtpTemplateAuth templateAuth = null;
            int sort = 1;
            for(String authItem : authObj){
                templateAuth = new CtpTemplateAuth();
                String[] authSp=authItem.split("\\|");
                templateAuth.setId(UUIDLong.longUUID());
                templateAuth.setAuthId(Long.parseLong(authSp[1]));
                templateAuth.setAuthType(authSp[0]);
                templateAuth.setModuleId(template.getId());
                templateAuth.setCreateDate(new Date());
                templateAuth.setModuleType(moduleType);
                templateAuth.setSort(sort++);
                authList.add(templateAuth);
            }
        }
        template.putExtraAttr("authList", authList);

        //处理表单模板对应的表单权限
        String relationAuth = map.get("authRelation");
        // Relation auth items are also "type|value". The type text is turned into its numeric form
        // by SelectPersonOperation.changeType, and the value is kept as text.
        List<CtpTemplateRelationAuth> relationAuthList = new ArrayList<CtpTemplateRelationAuth>();
        if(relationAuth != null && Strings.isNotBlank(relationAuth)){
            String[] relationAuthObj = relationAuth.split(",");
            CtpTemplateRelationAuth formRelationAuth = null;
            for(String relationItem : relationAuthObj){
                formRelationAuth = new CtpTemplateRelationAuth();
                String[] authSp= relationItem.split("\\|");
                formRelationAuth.setIdIfNew();
                formRelationAuth.setTemplateId(template.getId());
                formRelationAuth.setAuthType(SelectPersonOperation.changeType(authSp[0]));
                formRelationAuth.setAuthValue(String.valueOf(authSp[1]));
                formRelationAuth.setCreateDate(new Date());
                relationAuthList.add(formRelationAuth);
            }
        }
        template.putExtraAttr("relationAuthList", relationAuthList);
        // The attachment references of the template are deleted and then created again for the
        // template id, and the has-attachments flag is set from what remains. Any failure is
        // rethrown as a BusinessException.
        try{
            attachmentManager.deleteByReference(template.getId(), template.getId());
            attachmentManager.create(ApplicationCategoryEnum.collaboration, template.getId(), template.getId());
            TemplateUtil.setHasAttachments(template, attachmentManager.hasAttachments(template.getId(), template.getId()));
        }catch(Exception e){
            throw new BusinessException(e);
        }
    }
    
    /**
     * Writes the flow templates of fb to the database by comparing the bind's list with the form's
     * stored system templates. Templates no longer on the bind are soft-deleted, those edited
     * during the session are updated, and new ones are saved. Each one's cycle job is rebuilt, and
     * the workflow batch is committed at the end.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void saveFlowTemplate2DB(FormBean fb) throws BusinessException {


        // The cache still holds the last saved version of the form. A missing entry, meaning a new
        // form, or a changed state means every template must take the new state.
        FormBean oldFormBean = formCacheManager.getForm(fb.getId());
        TemplateEnum.State state = formManager.isEnabled(fb) ? TemplateEnum.State.normal : TemplateEnum.State.invalidation; //表单状态：启用/禁用
        boolean isUpdateFormState = false;  //不改变表单状态
        if(oldFormBean == null || oldFormBean.getState() != fb.getState()){
            isUpdateFormState = true;          //表单状态改变，更新对应表单关联的模板。
        }
        List<CtpTemplate> oldTemplateList = FormService.getFormSystemTemplate(fb.getId());
        // Without a batchId only the owner and, if needed, the state of the stored templates are
        // synced. The bind's template list is not compared and nothing else is saved.
        if(fb.getBind().getExtraAttr("batchId") == null){
            //保存基础数据的时候
            if(isUpdateFormState){
                templateManager.updateTemplates(fb.getId(),state);
            }
            if(Strings.isNotEmpty(oldTemplateList)){
                for (CtpTemplate c :oldTemplateList) {
                    c.setMemberId(fb.getOwnerId());
                    if(isUpdateFormState){
                        c.setState(state.ordinal());
                    }
                    templateManager.updateCtpTemplate(c);
                }

            }
            return;
        }


        //将fb的模板与对应的模板进行处理
        List<CtpTemplate> delTemplate = new ArrayList<CtpTemplate>();
        // The three lists split the templates. For example, stored {1,2} against bind {2,3} with 2
        // edited gives delete {1}, update {2} and save {3}. A template on both sides without a
        // "summary" attribute lands in none of them and is left unchanged.
        List<CtpTemplate> updateTemplate = new ArrayList<CtpTemplate>();
        List<CtpTemplate> saveTemplate = new ArrayList<CtpTemplate>();
        List<CtpTemplate> newTemplateList = fb.getBind().getFlowTemplateList();
        // Each stored template is evicted from the session before it can be marked deleted, so it
        // is written only through the explicit update call further down.
        for (CtpTemplate oldTemplate : oldTemplateList ) {
            DBAgent.evict(oldTemplate);
            boolean isDel = true;
            for (CtpTemplate newTemplate : newTemplateList ) {
                if(oldTemplate.getId().equals(newTemplate.getId())){
                    isDel = false;
                    if(newTemplate.getExtraAttr("summary") != null){
                        updateTemplate.add(newTemplate);
                    }
                }
            }
            if(isDel){
                // Deletion is soft: the row stays with its delete flag set, and the template
                // number and its entry in the form-code cache are dropped, which frees the number
                // for reuse.
                oldTemplate.setDelete(true);
                formCacheManager.removeFormCodeCache(oldTemplate.getTempleteNumber());
                oldTemplate.setTempleteNumber(null);
                delTemplate.add(oldTemplate);
            }
        }

        //找出新增的模板
        for(CtpTemplate newTemplate : newTemplateList){
            boolean isNew = true;
            for (CtpTemplate oldTemplate : oldTemplateList ) {
                if(oldTemplate.getId().equals(newTemplate.getId())){
                    isNew = false;
                    break;
                }
            }
            if(isNew){
                saveTemplate.add(newTemplate);
            }
        }

        //删除的模板
        for (CtpTemplate c :delTemplate ) {
            // After the soft delete, newFormBindQuartzJob removes the template's job and then
            // stops, because the template is now marked deleted.
            TemplateService.updateCtpTemplate(c);
            //删除模板之后删除对应的定时事件
            this.newFormBindQuartzJob(fb.getId(), c);
        }

        //需要更新的模板
        for (CtpTemplate c :updateTemplate ) {

            // The archive JSON is rebuilt from the extra attributes, so it shows the field's
            // current display name.
            ColSummary summary =(ColSummary) c.getExtraAttr("summary");
            String archiveField=(String)summary.getExtraAttr("archiveField");
            if(!StringUtil.checkNull(archiveField)){
            	String archiveIsCreate=(String)summary.getExtraAttr("archiveIsCreate");
            	JSONObject jo = new JSONObject();
                try {
					jo.put("archiveField", archiveField);
					jo.put("archiveFieldName", fb.getFieldBeanByName(archiveField).getDisplay());
					jo.put("archiveIsCreate", archiveIsCreate);
				} catch (JSONException e) {
					log.error("", e);
				}
        		summary.setAdvancePigeonhole(jo.toString());
            }    

            c.setSummary(XMLCoder.encoder(summary));
            //wapi 处理流程模板
            long oldProcessId = c.getExtraAttr("oldProId") == null ? c.getWorkflowId() : Long.parseLong(c.getExtraAttr("oldProId").toString());
            c.setWorkflowId(oldProcessId);
            c.setMemberId(fb.getOwnerId());
            // The content row must be updated before the template, because it sets the template's
            // body to the content id.
            saveOrUpdateCptContentAll(c,false,fb);
            TemplateService.updateCtpTemplate(c);
            //保存督办信息
            String superviseStr=(String)c.getExtraAttr("superviseStr");
            if(Strings.isNotBlank(superviseStr)){
                    Map<String, Object> map = (Map<String, Object>)XMLCoder.decoder(superviseStr);
            		savSupervise(map,c,false,false);
            }
            //删除已有的授权信息，重新授权
            if(c.getExtraAttr("authList") != null){
                // Auths and relation auths are replaced as a whole, and only when the session
                // loaded or edited them as extra attributes.
                templateManager.deleteCtpTemplateAuths(c.getId(),c.getModuleType());
                templateManager.saveCtpTemplateAuths((List)c.getExtraAttr("authList"));
            }
            //保存表单模板对应的表单权限
            if(c.getExtraAttr("relationAuthList") != null){
                formRelationManager.deleteCtpTemplateRelationAuths(c.getId());
                formRelationManager.saveCtpTemplateRelationAuths((List)c.getExtraAttr("relationAuthList"));
            }
            //新的定时任务加入
            this.newFormBindQuartzJob(fb.getId(), c);
        }

        // New templates take the form's current state and go through the same content,
        // supervision, auth and job steps as updated ones, using the insert calls.
        for (CtpTemplate c :saveTemplate ) {
            //保存新增流程模板
            ColSummary summary =(ColSummary) c.getExtraAttr("summary");
            c.setSummary(XMLCoder.encoder(summary));
            c.setState(state.ordinal());
            //wapi 保存流程模板
             long oldProcessId = c.getExtraAttr("oldProId") == null ? c.getWorkflowId() : Long.parseLong(c.getExtraAttr("oldProId").toString());
             c.setWorkflowId(oldProcessId);
            saveOrUpdateCptContentAll(c,true,fb);
            TemplateService.saveCtpTemplate(c);
            //保存督办信息
            String superviseStr=(String)c.getExtraAttr("superviseStr");
            Map<String, Object> map = (Map<String, Object>)XMLCoder.decoder(superviseStr);
            savSupervise(map,c,true,false);
            //保存新增的授权信息
            templateManager.saveCtpTemplateAuths((List)c.getExtraAttr("authList"));
            //保存表单模板对应的表单权限
            formRelationManager.saveCtpTemplateRelationAuths((List)c.getExtraAttr("relationAuthList"));
            //新的定时任务加入
            this.newFormBindQuartzJob(fb.getId(), c);
        }
        //刷新模板状态
        if(isUpdateFormState){
            // Applies the state to every template of the form, after the single-template writes
            // above.
            templateManager.updateTemplates(fb.getId(),state);
        }
        // The batch collected during editing is committed through wapi with the bind's batchId.
        if(fb.getBind().getExtraAttr("batchId") != null){
            wapi.saveWorkflowTemplates(Long.parseLong(fb.getBind().getExtraAttr("batchId").toString()));
        }
        // A log entry is written only when something was saved or updated. A save that only
        // deletes templates leaves none.
        if(saveTemplate.size() > 0 || updateTemplate.size() > 0){
        appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Form_ChangeAuth, new String[]{AppContext.currentUserName(),fb.getFormName()});
        }

    }

    /**
     * Sends process and plan forms to the flow-template save and every other form type to the
     * unflow content save. After a flow save it also updates the template categories when the
     * form's category has changed.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void saveTemplate2DB(FormBean fb) throws BusinessException {

        if(fb.getFormType() == Enums.FormType.processesForm.getKey() || fb.getFormType() == Enums.FormType.planForm.getKey() ){ //流程表单
            saveFlowTemplate2DB(fb);
            //类别变化表单处理: the saved form of the cache, not yet reloaded (formManager.getForm answers the editing copy itself)
            FormBean oldFormBean = formCacheManager.getForm(fb.getId());
            if(oldFormBean != null && fb.getCategoryId() != oldFormBean.getCategoryId()){
                FormService.updateCategorys(fb.getId(), fb.getCategoryId());
            }else if(oldFormBean == null){
                List<CtpTemplate> tList = fb.getBind().getFlowTemplateList();
                // A new form has no cached copy, so only the first bind template's category is
                // compared. For example, template category 5 against form category 7 triggers
                // updateCategorys.
                if(tList != null && tList.size() > 0 && tList.get(0).getCategoryId().longValue() != fb.getCategoryId()){
                    FormService.updateCategorys(fb.getId(), fb.getCategoryId());
                }
            }
        }else{
            saveUnFlowContent(fb);
        }

    }

    /**
     * Writes the supervision of one template from a decoded map. When both supervisorNames and
     * role are blank, all supervision of the template is deleted. Otherwise a new template saves
     * its supervisors and, if a role is set, its role, while an existing one updates both.
     * sendMessage does not change what is written.
     */
    @SuppressWarnings("unchecked")
    private void savSupervise(Map map,CtpTemplate template,boolean isNew,boolean sendMessage) throws BusinessException {

        // templateDateTerminal goes through String.valueOf, so a missing value reaches the
        // checkNull test as text. The reminder stays 0 unless that test passes.
        String  supervisorId= (String) map.get("supervisorIds");
        String supervisors = (String) map.get("supervisorNames");
        String awakeDate = String.valueOf(map.get("templateDateTerminal"));
        String role=(String)map.get("role");

        if(Strings.isBlank(supervisors) && Strings.isBlank(role)){
        //如果督办内容为空,则删除已有的督办内容
            superviseManager.deleteAllInfoByTemplateId(template.getId());
        	return;
        }

        long awakeDates = 0l;
        if(!StringUtil.checkNull(awakeDate)){
            awakeDates = Long.parseLong(awakeDate);
        }

        User user = AppContext.getCurrentUser();
        String superviseTitle = (String) map.get("title");
        String idsStr[] = null;
        List<Long> ids = null;
        // supervisorIds is a comma list of numbers. When it is blank the id list stays null and
        // only the names are passed on.
        if(Strings.isNotBlank(supervisorId)){
            idsStr = supervisorId.split(",");
            ids = new ArrayList<Long>();
            for(String id : idsStr){
                ids.add(Long.valueOf(id));
            }
        }
        if(isNew){
            superviseManager.saveForTemplate(superviseTitle,user.getId(),supervisors,ids,awakeDates,null,SuperviseEnum.superviseType.template.ordinal(),template.getId());

            if(role!=null && !"".equals(role)){
                superviseManager.saveSuperviseTemplateRole(template.getId(), role);
            }
        }else{
            superviseManager.updateForTemplate(superviseTitle,user.getId(),supervisors,ids,awakeDates,null,SuperviseEnum.superviseType.template.ordinal(),template.getId());
            superviseManager.updateSuperviseTemplateRole(template.getId(), role);
        }
    }

    /**
     * Keeps one content row per unflow bind entry: its module type is unflowBasic for baseInfo
     * forms and unflowInfo otherwise, and its title follows the entry name. It then deletes the
     * content rows of entries that deleteBindAuth removed.
     */
    private void saveUnFlowContent(FormBean fb) throws BusinessException{
        //处理基础信息和普通流程已经绑定的列表
        //新增的绑定单，如果已经和模板绑定，重新修改名称
        Map<String,FormBindAuthBean> templateMap = fb.getBind().getUnFlowTemplateMap();
        ModuleType moduleType = fb.getFormType() == Enums.FormType.baseInfo.getKey() ? ModuleType.unflowBasic : ModuleType.unflowInfo;
        //不是新增的绑定单，需要更新模板名称
        if(templateMap.size() > 0){
            // Each entry of the unflow map is looked up by its bind id, and a new content row is
            // prepared when none is stored.
            Iterator<Map.Entry<String,FormBindAuthBean>> entryIterator = templateMap.entrySet().iterator();
            CtpContentAll content = null;
            while(entryIterator.hasNext()){
                Map.Entry<String,FormBindAuthBean> entry = entryIterator.next();
                List<CtpContentAll> contentList =  MainbodyService.getInstance().getContentList(moduleType,entry.getValue().getId());
                //新增
                if(contentList == null || contentList.size() < 1){
                    content = new CtpContentAll();
                    content.setId(UUIDLong.longUUID());
                    content.setCreateId(AppContext.currentUserId());
                    content.setCreateDate(new Date());
                    content.setContentTemplateId(fb.getId());
                    content.setContentType(MainbodyType.FORM.getKey());
                    content.setModuleId(entry.getValue().getId());
                    content.setModuleType(moduleType.getKey());
                    content.setModuleTemplateId(-1L);  //没有属性模版的化初始值为-1L
                    content.setSort(1);
                    contentList.add(content);
                }
                // The first row, whether found or just built, gets the current name, the modify
                // date and the modifier, and is saved.
                content = contentList.get(0);
                content.setTitle(entry.getValue().getName());
                content.setModifyDate(new Date());
                content.setModifyId(AppContext.currentUserId());
                MainbodyService.getInstance().saveOrUpdateContentAll (content);
            }
        }

        //处理基础信息和普通流程绑定已经删除的列表
        Object deleteIds = fb.getBind().getExtraAttr("deleteUnFlow");
        // Each id queued by deleteBindAuth is parsed as a long, and its content rows of this
        // module type are deleted.
        if(deleteIds != null){
            List<String> idsList = (List)deleteIds;
           for(String idStr : idsList){
               MainbodyService.getInstance().deleteContentAllByModuleId(moduleType, Long.valueOf(Long.parseLong(idStr)));
           }
        }
    }

    /**
     * Gives a template its content row: a new template gets a fresh row of its own module type,
     * and an edited one reuses the first stored row, which must exist or a BusinessException is
     * thrown. Either way the template body is pointed at that row and the row's title follows the
     * subject, so this must run before the template itself is written.
     */
    private void saveOrUpdateCptContentAll(CtpTemplate template,boolean isNew,FormBean fb) throws BusinessException{
        CtpContentAll content = null;
        if(isNew){
            content = new CtpContentAll();
            content.setId(UUIDLong.longUUID());
            content.setCreateId(AppContext.currentUserId());
            content.setCreateDate(new Date());
            content.setContentTemplateId(fb.getId());
            content.setContentType(MainbodyType.FORM.getKey());
            content.setModuleId(template.getId());
            content.setModuleType(template.getModuleType());
            content.setModuleTemplateId(-1L);  //没有属性模版的化初始值为-1L
            content.setSort(1);
        }else{
            //再次编辑的时候，修正类别后，根据自己的属性再次修改属性
            List<CtpContentAll> contentList =  MainbodyService.getInstance().getContentList(ModuleType.getEnumByKey(template.getModuleType()),template.getId());
            if(contentList == null || contentList.size() < 1){
                throw  new BusinessException(template.getSubject() + ":修改时找不到正文组件内容!");
            }else{
                content = contentList.get(0);
            }
        }
        // Setting body here replaces the form id placed there by saveOrUpdateFlowTemplate.
        template.setBody(content.getId());
        content.setTitle(template.getSubject());
        content.setModifyDate(new Date());
        content.setModifyId(AppContext.currentUserId());
        MainbodyService.getInstance().saveOrUpdateContentAll (content);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getWorkFlow(Long workFlowId) throws BusinessException {
        Map<String, String> result = new HashMap<String, String>();
        String xml = wapi.selectWrokFlowTemplateXml(workFlowId + "");
        result.put("wfXML", Utils.removeNFFlag(xml));
        // The enum manager is taken from the application context by bean name "enumManagerNew"
        // rather than injected.
        EnumManager em = (EnumManager) AppContext.getBean("enumManagerNew");
        Map<String, CtpEnumBean> ems = em.getEnumsMap(ApplicationCategoryEnum.collaboration);
        CtpEnumBean nodePermissionPolicy = ems.get(EnumNameEnum.col_flow_perm_policy.name());
        String workflowInfo = wapi.getWorkflowNodesInfo(workFlowId + "", ApplicationCategoryEnum.collaboration.name(), nodePermissionPolicy);
        result.put("process_info", workflowInfo);
        return result;
    }
    
    /**
     * Reads the template for editing without the workflow, project and supervision-encoding
     * checks.
     */
    @Override
    public Map<String, Object> editFlowTemplate(String id) throws BusinessException {
        return this.getFlowTemplateParamMap(id, false);
    }

    /**
     * Turns a bind template into the flat map that saveOrUpdateFlowTemplate reads. It throws when
     * the id is not on the bind. Auth and relation-auth lists not yet loaded are read from the
     * database and cached as extra attributes, so a later saveFlowTemplate2DB rewrites them.
     * needCheckFlow adds the workflow check, the project name and the encoded supervision.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> getFlowTemplateParamMap(String id ,boolean needCheckFlow) throws BusinessException{
        FormBean fb = formManager.getEditingForm();
        // The id must parse as a long.
        CtpTemplate template = fb.getBind().getFlowTemplate(Long.parseLong(id));
        if(template == null){
            throw new BusinessException("FormBean缓存中找不到ID为：" + id + "的流程模板!");
        }
        Object auth = template.getExtraAttr("authList");
		if (auth == null) {
            template.putExtraAttr("authList",templateManager.getCtpTemplateAuths(template.getId(),template.getModuleType()));
            auth = template.getExtraAttr("authList");
        }
        Map<String, Object> map = null;
        // Without superviseStr nothing has been edited this session, so supervision is read from
        // superviseManager. With it, the map is the edited state decoded from XML.
        String superviseStr = (String)template.getExtraAttr("superviseStr");
        if(superviseStr == null){
        	map = new HashMap<String, Object>();
            CtpSuperviseDetail superviseDetail = superviseManager.getSupervise(SuperviseEnum.superviseType.template.ordinal(), Long.parseLong(id));
            if(superviseDetail != null){
                List<CtpSupervisor> supervisors = superviseManager.getSupervisors(superviseDetail.getId());

                // Ids are joined with commas and names with "、", and each trailing separator is
                // removed. For example, supervisors 7 and 9 give supervisorIds "7,9".
                String ids = "";
                map.put("detailId", getLongString(superviseDetail.getId()));
                map.put("awakeDate", getLongString(superviseDetail.getTemplateDateTerminal()));
                map.put("title", superviseDetail.getTitle());
                map.put("supervisorNames", superviseDetail.getSupervisors());
                map.put("templateDateTerminal",getLongString(superviseDetail.getTemplateDateTerminal()));
                //构建督办人的姓名显示，以顿号分隔
                String names = "";
                for(CtpSupervisor ctps : supervisors){
                    ids += ctps.getSupervisorId() + ",";
                    V3xOrgMember member = orgManager.getMemberById(ctps.getSupervisorId());
                    if(member!=null){
                        names += FormUtil.getOrgEntityName(member, orgManager)+"、";
                    }
                }
                if(ids.length()>0){
                    ids = ids.substring(0,ids.length()-1);
                    map.put("supervisorIds", ids);
                }
                if(names.length()>0){
                    names = names.substring(0,names.length()-1);
                    map.put("supervisorNames2", names);
                }

                // Roles are joined with commas, the same form the role key has when
                // saveOrUpdateFlowTemplate receives it.
                List<CtpSuperviseTemplateRole> roleList = superviseManager.findRoleByTemplateId(Long.valueOf(id));
                StringBuffer roles = new StringBuffer("");
                for (CtpSuperviseTemplateRole srole : roleList) {
                    roles.append(srole.getRole()).append(",");
                }

                if (roles.length() > 0) {
                    roles = new StringBuffer(roles.substring(0, roles.toString().length() - 1));
                    map.put("role", roles.toString());
                }
                // Only the checked read encodes the map as superviseDiv, the key
                // saveOrUpdateFlowTemplate falls back to.
                if(needCheckFlow){
                    superviseStr = XMLCoder.encoder(map);
                    map.put("superviseDiv", superviseStr);
                }

            }
        }else{
            map = (Map<String, Object>)XMLCoder.decoder(superviseStr);
        }

        //-----督办显示人员
        String showSupers="";
        // showSupervisors lists role names first and then supervisorNames, separated by "、". Role
        // "sender" shows the initiator text, and any other role shows the initiator-manager text.
        if(map.get("role")!=null && Strings.isNotBlank(map.get("role").toString())){
            String role = map.get("role").toString();
            String[] roles = role.split(",");
            for (String string : roles) {
                showSupers =showSupers + getRoleName(string) + "、";
            }
            showSupers =showSupers.substring(0, showSupers.length()-1);
        }
        if(map.get("supervisorNames")!=null && Strings.isNotBlank(map.get("supervisorNames").toString())){
            showSupers = (("".equals(showSupers))?"":(showSupers+"、"))+map.get("supervisorNames").toString();
        }
        map.put("showSupervisors", showSupers);

        // The summary is decoded from its stored XML, so fields edited this session must already
        // have been encoded back into it.
        ColSummary summary = (ColSummary)XMLCoder.decoder(template.getSummary());
        String fileJson = attachmentManager.getAttListJSON(template.getId());
        map.put("fileJson", fileJson);

        map.put("id", template.getId().toString());
        map.put("subject", template.getSubject());
        map.put("process_id", getLongString(template.getWorkflowId()));

        EnumManager em = (EnumManager) AppContext.getBean("enumManagerNew");
        Map<String, CtpEnumBean> ems = em.getEnumsMap(ApplicationCategoryEnum.collaboration);
        CtpEnumBean nodePermissionPolicy = ems.get(EnumNameEnum.col_flow_perm_policy.name());
        // need_redirect becomes true only when wapi reports that the process template of this form
        // fails its check.
        if(needCheckFlow){
            map.put("need_redirect",false);
            if(!wapi.isProcessTemplateOk(ApplicationCategoryEnum.collaboration.name(), EnumNameEnum.col_flow_perm_policy.name(), fb.getId().toString(), template.getWorkflowId().toString())){
				map.put("need_redirect",true);
            }
        }
        String workflowInfo = wapi.getWorkflowNodesInfo(template.getWorkflowId() + "", ApplicationCategoryEnum.collaboration.name(), nodePermissionPolicy);
        map.put("process_info", workflowInfo);
        map.put("colSubject",  template.getColSubject());
        map.put("canSupervise", template.getCanSupervise());
        map.put("rel_doc", "");
        map.put("uploadFile", "");
        map.put("importantLevel", summary.getImportantLevel());

        map.put("projectId",getLongString(template.getProjectId()));
        // The project name is added only for a checked read, and only when the project belongs to
        // the current account.
        if(needCheckFlow && Strings.isNotBlank(getLongString(template.getProjectId()))){
            ProjectSummary projectSummary = projectManager.getProject(template.getProjectId());
            if(projectSummary!=null  && projectSummary.getDomainId()==AppContext.currentAccountId()){
                map.put("projectName",  projectSummary.getProjectName());
            }
        }

        map.put("deadline", getLongString(summary.getDeadline()));
        map.put("canTrackWorkFlow", template.getCanTrackWorkflow());
        map.put("canMergeDeal", summary.getCanMergeDeal());
        map.put("standardDuration", getLongString(template.getStandardDuration()));
        map.put("advanceremind",  getLongString(summary.getAdvanceRemind()));
        map.put("archive_Id",  getLongString(summary.getArchiveId()));

        // When the archive folder has no name, archive_Id is reset to "" and the archive view,
        // field and create keys are skipped.
        if(summary.getArchiveId() != null){
        	String archiveName=docHierarchyManager.getNameById(summary.getArchiveId());
        	if(Strings.isNotBlank(archiveName)){
        		map.put("archive_name", archiveName);
            	Object obj= summary.getExtraAttr("archiverFormid");
        		if(obj!=null){
            		String archiverFormid = (String) obj;
            		if(Strings.isNotBlank(archiverFormid)){
            			// "viewId.authId|" pieces from saveOrUpdateFlowTemplate become
            			// view_{viewId} and auth_{viewId} keys again.
            			String[] arc=archiverFormid.split("\\|");
            			for(String archiveItem : arc){
            				if(Strings.isNotBlank(archiveItem)){
            					String[] viewAuth=archiveItem.split("\\.");
                				map.put("view_"+viewAuth[0], viewAuth[0]);
                				map.put("auth_"+viewAuth[0], viewAuth[1]);
            				}
            			}
            		}
            	}

                String archiveField = String.valueOf(summary.getExtraAttr("archiveField"));
                String archiveIsCreate = String.valueOf(summary.getExtraAttr("archiveIsCreate"));
                if(!StringUtil.checkNull(archiveField)){
                    map.put("archiveFieldName", archiveField);
                    FormFieldBean field = fb.getFieldBeanByName(archiveField);
                    map.put("archiveFieldDisplay", field.getDisplay());
                }
                if(!StringUtil.checkNull(archiveIsCreate)){
                    map.put("archiveIsCreate", archiveIsCreate);
                }
            }else{
                map.put("archive_Id", "");
            }
        }

        // A cycleState that checkNull rejects reads as "0". The cycle keys go back only for state
        // "1" with a sender, whose display text comes from Functions.showOrgEntities with no page
        // context.
        String cycleState=String.valueOf(summary.getExtraAttr("cycleState"));
        cycleState=StringUtil.checkNull(cycleState)?"0":cycleState;
        map.put("cycleState",cycleState);
        if("1".equals(cycleState)){
            String cycleSender=String.valueOf(summary.getExtraAttr("cycleSender"));
            if(!StringUtil.checkNull(cycleSender)){
                PageContext pageContext = null;
                String cycleSenderName = Functions.showOrgEntities(cycleSender, pageContext);
                map.put("cycleSender",cycleSender );
                map.put("cycleSender_txt",cycleSenderName );
                map.put("cycleStartDate",String.valueOf(summary.getExtraAttr("cycleStartDate")));
                map.put("cycleEndDate", String.valueOf(summary.getExtraAttr("cycleEndDate")));
                map.put("cycleType", String.valueOf(summary.getExtraAttr("cycleType")));
                map.put("cycleMonth",String.valueOf(summary.getExtraAttr("cycleMonth")));
                map.put("cycleOrder", String.valueOf(summary.getExtraAttr("cycleOrder")));
                map.put("cycleDay",String.valueOf(summary.getExtraAttr("cycleDay")));
                map.put("cycleWeek",String.valueOf(summary.getExtraAttr("cycleWeek")));
                map.put("cycleHour",String.valueOf(summary.getExtraAttr("cycleHour")));
            }

        }





        map.put("canForward", summary.getCanForward());
        map.put("canModify", summary.getCanModify());
        map.put("canArchive", summary.getCanArchive());
        map.put("canEditAttachment", summary.getCanEditAttachment());
        map.put("templateNumber", template.getTempleteNumber());
        List<CtpTemplateAuth> authList = (List<CtpTemplateAuth>)auth;

        // The template auths are rebuilt as "type|id" items joined by commas, with the trailing
        // comma cut. Two auths give "a|5,b|6", and their display names come from
        // Functions.showOrgEntities.
        StringBuffer ids= new StringBuffer("");
        String names = "";
        if(authList.size() > 0){
            for (CtpTemplateAuth moduleAuth : authList) {
                ids.append(moduleAuth.getAuthType()).append("|").append(moduleAuth.getAuthId()).append(",");
            }
            ids = new StringBuffer(ids.substring(0,ids.toString().length() - 1));
            PageContext p = null;
            names = Functions.showOrgEntities(ids.toString(),p);
        }
        map.put("auth", ids.toString());
        map.put("auth_txt", names);

        //添加及授权人员
        Object authRelationObj = template.getExtraAttr("relationAuthList");
        // Relation auths are loaded from the database once and kept on the template, like authList
        // above.
        if (authRelationObj == null) {
            template.putExtraAttr("relationAuthList",formRelationManager.getCtpTemplateRelationAuths(template.getId()));
            authRelationObj = template.getExtraAttr("relationAuthList");
        }
        List<CtpTemplateRelationAuth> authRelationList = (List<CtpTemplateRelationAuth>)authRelationObj;

        StringBuilder text = new StringBuilder();
        StringBuilder value = new StringBuilder();
        if (authRelationList.size() > 0) {
            CtpTemplateRelationAuth relationAuth=null;
            for(int i=0;i<authRelationList.size();i++){
                relationAuth=authRelationList.get(i);
                String  userType=SelectPersonOperation.getTypeByTypeId(relationAuth.getAuthType());
                String tempName="";
                // Auth types 7 and 8 are named through FormUtil.getShowMemNameByIds. Every other
                // type is named by numeric id, so its value must parse as a long.
                if(relationAuth.getAuthType()!=7 && relationAuth.getAuthType()!=8){
                    tempName = SelectPersonOperation.getNameByTypeIdAndUserId(relationAuth.getAuthType(), Long.parseLong(relationAuth.getAuthValue()));
                }
                else{
                    tempName=FormUtil.getShowMemNameByIds(userType+"|"+relationAuth.getAuthValue(),  fb);
                }
                if(Strings.isNotBlank(tempName)){
                    text.append(tempName).append("、");
                }
                // Every value is listed, even when its name is blank, so authRelation may hold
                // more items than authRelation_txt.
                value.append(userType).append("|").append(relationAuth.getAuthValue()).append(",");
            }
        }
        String value4Show = value.toString();
        String text4Show = text.toString();
        if(Strings.isNotBlank(value4Show)){
            value4Show = value4Show.substring(0, value4Show.length()-1);
        }
        if(Strings.isNotBlank(text4Show)){
            text4Show = text4Show.substring(0, text4Show.length()-1);
        }
        map.put("authRelation", value4Show);
        map.put("authRelation_txt", text4Show);

        return map;
    }
    /**
     * Keeps null as null, so map values are missing rather than the text "null".
     */
    private String getLongString(Long value) {
        if(value == null){
            return null;
        }
        return value.toString();
    }

    private String getRoleName(String role) {
        if ("sender".equals(role))
            return ResourceUtil.getString("collaboration.common.common.supervise.initiator");
        else
            return ResourceUtil.getString("collaboration.common.common.supervise.initiatorManager");
    }

    /**
     * Deletes each template's workflow in the bind's batch, using the process id from before the
     * session, and removes the template from the bind. The stored row is soft-deleted later by the
     * diff in saveFlowTemplate2DB. Every id must be on the bind and batchId must be set. The
     * result is always "success".
     */
    @Override
    public String delFlowTemplate(List<String> ids) throws BusinessException{
        FormBean fb = formManager.getEditingForm();
        for(String id : ids){
            CtpTemplate template = fb.getBind().getFlowTemplate(Long.parseLong(id));
            long oldProcessId = template.getExtraAttr("oldProId") == null ? template.getWorkflowId() : Long.parseLong(template.getExtraAttr("oldProId").toString());

            long batchId = Long.parseLong(fb.getBind().getExtraAttr("batchId").toString());
            wapi.deleteWorkflowTemplate(batchId, oldProcessId);
            fb.getBind().removeFlowTemplate(Long.parseLong(id));
        }
        return "success";
    }

    /**
     * Returns "success", or an error message when wapi rejects the copied flow XML for the editing
     * form.
     */
    @Override
    public String validateWorkFlowCopy(String flowXml) throws BusinessException{
        String result = "success";
        if(!wapi.validateTemplate(formManager.getEditingForm().getId(),  flowXml)) {
            result = "复制流程不合法!";
        }
        return result;
    }

    /**
     * Returns "false" when the trimmed name is used by another template on the editing bind, or by
     * a stored system template that is not deleted, is not bindId and is not one of this form's
     * stored templates. For example, a stored template of another form named "X" makes "X" taken.
     * This form's stored templates are skipped because the bind list checked first stands for
     * them.
     */
    @Override
    public String checkSameBindName(Long bindId, String name) throws BusinessException{
           FormBean fb = formManager.getEditingForm();
           String bindName=name.trim();
           for(CtpTemplate c : fb.getBind().getFlowTemplateList()){
               if(c.getId().equals(bindId)){
                   continue;
               }
               if(c.getSubject().equals(bindName)){
                   return "false";
               }
           }
           // The name check here passes an empty first element, where
           // checkSameBindName4OtherFormSave passes the form's category id.
           List<CtpTemplate> cList = templateManager.checkNameRepeat(new String[] { "", bindName });
           if(Strings.isNotEmpty(cList)){
               List<CtpTemplate> templateList = FormService.getFormSystemTemplate(fb.getId());
               for (CtpTemplate c : cList) {
                   if(!c.getId().equals(bindId) && !c.isDelete() && c.isSystem() ){
                       boolean isSame = true;
                       for (CtpTemplate ct :templateList ) {
                           if(ct.getId().longValue() == c.getId().longValue()){
                               isSame = false;
                               break;
                           }
                       }
                       if(isSame){
                           return "false";
                       }
                   }
               }
           }
           return "success";
       }

    /**
     * Any template found under the form's category with this name makes the result "false".
     */
    @Override
    public String checkSameBindName4OtherFormSave(String bindName) throws BusinessException{
        FormBean fb = formManager.getEditingForm();
        List<CtpTemplate> cList = templateManager.checkNameRepeat(new String[] { fb.getCategoryId()+"", bindName });
        if(Strings.isNotEmpty(cList)){
            return "false";
        }
        return "success";
    }

    /**
     * Returns "success" for a blank number. For process forms, "false" means the number is used by
     * another template on the bind, by a stored template of another form, or as the code of any
     * form. For manageInfo and baseInfo forms, it means another form's code or any stored template
     * number. Other form types always pass.
     */
    @Override
    public String checkSameCode(String templateId, String number) throws BusinessException{
       if(number==null  || !Strings.isNotBlank(number)){
        	return "success";
        }
        number=number.trim();
        FormBean fb = formManager.getEditingForm();
        if(fb.getFormType() == Enums.FormType.processesForm.getKey() ){

            //模板之间的校验
            List<CtpTemplate> ctList = fb.getBind().getFlowTemplateList();
            Set<Long> temIds = new HashSet<Long>();
            if(ctList != null){
                for(CtpTemplate ct : ctList ){
                    temIds.add(ct.getId());
                    // templateId is the template being edited, so its own number does not count. A
                    // blank templateId counts every template.
                    if(number.equals(ct.getTempleteNumber()) && (Strings.isBlank(templateId) || !templateId.equals(ct.getId() + ""))){
                        return "false";
                    }
                }
            }
            //与数据库中其他模板是否重复
            CtpTemplate ct =  templateManager.getTempleteByTemplateNumber(number);
            // A stored template with this number is accepted when it is on the bind or belongs to
            // the editing form.
            FormBean temp=formManager.getFormByFormCode(ct);
            if(ct != null && !temIds.contains(ct.getId()) && !fb.equals(temp)){
                return "false";
            }
            //表单之间的校验
            List<FormBean> fList = FormService.getForms();
            // In this branch the editing form is not skipped, so the number may not equal its own
            // form code either.
            for(FormBean f : fList ){
                if(f.getBind().getFormCode().equals(number)){
                    return "false";
                }
            }
            return "success";
        }else if(fb.getFormType() == Enums.FormType.manageInfo.getKey() || fb.getFormType() == Enums.FormType.baseInfo.getKey()){
            //表单之间的校验
            List<FormBean> fList = FormService.getForms();
            for(FormBean f : fList ){
                if(f.getId().equals(fb.getId())){
                    continue;
                }
                if(f.getBind().getFormCode().equals(number)){
                    return "false";
                }
            }
            CtpTemplate ct =  templateManager.getTempleteByTemplateNumber(number);
            if(ct != null){
                return "false";
            }
        }
        return "success";
    }

    @Override
    public String getCollSubjuet(Long formId, String collSubject, Long formRecordid, boolean isForward) throws BusinessException {
        return getCollSubjuet(formId, collSubject, formRecordid, null, null, isForward);
    }

    /**
     * Builds a collaboration subject by filling the placeholders in collSubject from one data
     * record of the form. The master record is loaded by id, with any failure wrapped in a
     * BusinessException, and isAutoSend is set from isForward before the text is replaced. viewId
     * and operationId do not change the result.
     */
    public String getCollSubjuet(Long formId, String collSubject, Long formRecordid,Long viewId,Long operationId, boolean isForward) throws BusinessException {
         FormBean formBean = formManager.getForm(formId);
         FormDataMasterBean masterBean = null;
		try {
			masterBean = formManager.getFormDataDAO().selectDataByMasterId(formRecordid, formBean, null);
		} catch (Exception e) {
			throw new BusinessException(e);
		}
         //更新表单中isAutoSend字段值
         masterBean.addFieldValue("isAutoSend", isForward);
         // The row data passed on includes the isAutoSend value added just above.
         return formDataManager.getReplaceMsg(collSubject, formBean, masterBean.getRowData(), false);
    }

    /**
     * Reschedules the cycle job of one template, named "FormBind_JobName_" plus its id. The old
     * job is always removed first, so calling this again is harmless and it also serves as the
     * deletion step. No new job is made for a deleted template, a missing summary, a cycleState
     * other than "1", an end date already passed or a first run after the end.
     */
    private void newFormBindQuartzJob(Long formId,CtpTemplate template) throws BusinessException {
        if(template == null){
            return;
        }
        String formBindJobName = "FormBind_JobName_" + template.getId();
        //删除旧的定时任务
        if(QuartzHolder.hasQuartzJob("FormBind_GroupName", formBindJobName)){
            QuartzHolder.deleteQuartzJobByGroupAndJobName("FormBind_GroupName", formBindJobName);
        }
        //获取模板的定时信息
        ColSummary summary = null;
        if(template.getSummary() != null){
            summary =(ColSummary)XMLCoder.decoder(template.getSummary());
        }
        if(template.isDelete() || summary == null){
            return;
        }
        String cycleState=String.valueOf(summary.getExtraAttr("cycleState"));
        if(!"1".equals(cycleState)){
            return;
        }
        Map<String,String> parameters = new HashMap<String,String>();
        parameters.put("formId",String.valueOf(formId));
        parameters.put("templateId",String.valueOf(template.getId()));
        parameters.put("cycleSender",String.valueOf(summary.getExtraAttr("cycleSender")));
        String cycleStartDate = String.valueOf(summary.getExtraAttr("cycleStartDate"));
        String cycleEndDate = String.valueOf(summary.getExtraAttr("cycleEndDate"));
        String cycleType = String.valueOf(summary.getExtraAttr("cycleType"));
        String cycleMonth = String.valueOf(summary.getExtraAttr("cycleMonth"));
        String cycleOrder = String.valueOf(summary.getExtraAttr("cycleOrder"));
        String cycleDay = String.valueOf(summary.getExtraAttr("cycleDay"));
        String cycleWeek = String.valueOf(summary.getExtraAttr("cycleWeek"));
        String cycleHour = String.valueOf(summary.getExtraAttr("cycleHour"));

        // When cycling is on, these values must parse as ints, and the hour must be a valid
        // HourEnum value.
        int month = Integer.parseInt(cycleMonth); //月
        int day = Integer.parseInt(cycleDay);     //日
        int week = Integer.parseInt(cycleWeek);   //周
        HourEnum hourEnum = HourEnum.valueOf(Integer.parseInt(cycleHour));  //小时

        Date currentTime = new Date();  //当前时间
        // The first run defaults to today at the chosen hour. A start date is used only when that
        // date at the hour is now or later.
        Date beginTime = Datetimes.parseDatetimeWithoutSecond(Datetimes.formatDate(new Date()) + " " + hourEnum.getText());  //定时任务-开始时间

        //cycleStartDate
        if(!StringUtil.checkNull(cycleStartDate)){
            Date selectTime = Datetimes.parseDatetimeWithoutSecond(cycleStartDate + " " + hourEnum.getText());
            if(selectTime.compareTo(currentTime) >= 0){
                beginTime = selectTime;
            }
        }

        // An end date already passed means no job at all.
        Date endTime = null;   //定时任务-结束时间
        if(!StringUtil.checkNull(cycleEndDate)){
            endTime = Datetimes.parseDatetimeWithoutSecond(cycleEndDate + " " + hourEnum.getText());
            if(endTime.compareTo(currentTime) < 0){
                return;
            }
        }

        if(CycleEnum.DAY.getValue().equals(cycleType)){
            //每天的定时任务
            if(beginTime.compareTo(currentTime) < 0){
                // A daily job whose time has passed today starts tomorrow. For example, at 10:00
                // with hour 09:00 the first run is tomorrow at 09:00.
                beginTime = Datetimes.addDate(beginTime, 1);
            }
            if(endTime != null && endTime.compareTo(beginTime) < 0){
                return;
            }
            QuartzHolder.newQuartzJobPerDay("FormBind_GroupName", formBindJobName, beginTime, endTime, "formBindQuartzJob", parameters);
        }else if(CycleEnum.WEEK.getValue().equals(cycleType)){
            //每周的定时任务
            Date firstDayInWeek = Datetimes.parseDatetimeWithoutSecond(Datetimes.formatDate(Datetimes.getFirstDayInWeek(beginTime)) + " " + hourEnum.getText());
            // A weekly job runs on the first day of the week plus week days. If that time has
            // passed, it moves on seven days.
            beginTime = Datetimes.addDate(firstDayInWeek,week);
            if(beginTime.compareTo(currentTime) < 0){
                beginTime = Datetimes.addDate(beginTime, 7);
            }
            if(endTime != null && endTime.compareTo(beginTime) < 0){
                return;
            }
            QuartzHolder.newQuartzJobPerWeek("FormBind_GroupName", formBindJobName, beginTime, endTime, "formBindQuartzJob", parameters);
        }else if(CycleEnum.MONTH.getValue().equals(cycleType)){
            //每月的定时任务
            Date firstDayInMonth = Datetimes.parseDatetimeWithoutSecond(Datetimes.formatDate(Datetimes.getFirstDayInMonth(beginTime)) + " " + hourEnum.getText());
            Date lastDayInMonth = Datetimes.parseDatetimeWithoutSecond(Datetimes.formatDate(Datetimes.getLastDayInMonth(beginTime)) + " " + hourEnum.getText());
            // Order "0" counts day from the first day of the month, so day 1 is the first. Order
            // "1" counts back from the last, so day 1 is the last day. In a 30-day month, order
            // "1" with day 3 gives the 28th. A passed time moves one month on.
            if("0".equals(cycleOrder)){
                beginTime = Datetimes.addDate(firstDayInMonth, day - 1);
            }else if("1".equals(cycleOrder)){
                beginTime = Datetimes.addDate(lastDayInMonth, 1 - day);
            }

            if(beginTime.compareTo(currentTime) < 0){
                beginTime = Datetimes.addMonth(beginTime, 1);
            }
            if(endTime != null && endTime.compareTo(beginTime) < 0){
                return;
            }
            QuartzHolder.newQuartzJobPerMonth("FormBind_GroupName", formBindJobName, beginTime, endTime, "formBindQuartzJob", parameters);
        }else if(CycleEnum.YEAR.getValue().equals(cycleType)){
            //每年的定时任务
            Date firstDayInYear = Datetimes.parseDatetimeWithoutSecond(Datetimes.formatDate(Datetimes.getFirstDayInYear(beginTime)) + " " + hourEnum.getText());
            // A yearly job first moves to month month of the year, then picks the day the same way
            // as a monthly job. A passed time moves one year on.
            beginTime = Datetimes.addMonth(firstDayInYear, month - 1);

            Date firstDayInMonth = Datetimes.parseDatetimeWithoutSecond(Datetimes.formatDate(Datetimes.getFirstDayInMonth(beginTime))  + " " + hourEnum.getText());
            Date lastDayInMonth = Datetimes.parseDatetimeWithoutSecond(Datetimes.formatDate(Datetimes.getLastDayInMonth(beginTime)) + " " + hourEnum.getText());
            if("0".equals(cycleOrder)){
                beginTime = Datetimes.addDate(firstDayInMonth, day - 1);
            }else if("1".equals(cycleOrder)){
                beginTime = Datetimes.addDate(lastDayInMonth, 1 - day);
            }

            if(beginTime.compareTo(currentTime) < 0){
                beginTime = Datetimes.addYear(beginTime, 1);
            }
            if(endTime != null && endTime.compareTo(beginTime) < 0){
                return;
            }
            QuartzHolder.newQuartzJobPerYear("FormBind_GroupName", formBindJobName, beginTime, endTime, "formBindQuartzJob", parameters);
        }
        // The log also prints when cycleType matches no branch, even though no job is made then.
        log.info("表单模板自动发起-定时任务开始时间：" + cycleType + "，" + Datetimes.formatDatetime(beginTime));
    }


    /**
     * Reschedules the jobs of every stored system template of a cached form. Nothing happens when
     * the form is not in the cache.
     */
    @Override
    public void newFormBindQuartzJob(Long formId) throws BusinessException {
        FormBean fb = formCacheManager.getForm(formId);
        if(fb == null){
            return;
        }

        List<CtpTemplate> templateList = FormService.getFormSystemTemplate(formId);
        if(Strings.isNotEmpty(templateList)){
            for (CtpTemplate template : templateList) {
                this.newFormBindQuartzJob(formId, template);
            }

        }
    }

    /**
     * Removes the cycle jobs of every stored system template of a cached form, without
     * rescheduling and without touching the templates.
     */
    @Override
    public void delFormBindQuartzJob(Long formId) throws BusinessException {
        FormBean fb = formCacheManager.getForm(formId);
        if(fb == null){
            return;
        }

        List<CtpTemplate> templateList = FormService.getFormSystemTemplate(formId);
        if(Strings.isNotEmpty(templateList)){
            for (CtpTemplate template : templateList) {
                String formBindJobName = "FormBind_JobName_" + template.getId();
                //删除旧的定时任务
                if(QuartzHolder.hasQuartzJob("FormBind_GroupName", formBindJobName)){
                    QuartzHolder.deleteQuartzJobByGroupAndJobName("FormBind_GroupName", formBindJobName);
                }
            }

        }
    }

    /**
     * The getters and setters below are how the collaborators above are injected.
     */
    public FormManager getFormManager() {
        return formManager;
    }

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    public WorkflowApiManager getWapi() {
        return wapi;
    }

    public void setWapi(WorkflowApiManager wapi) {
        this.wapi = wapi;
    }

    public TemplateManager getTemplateManager() {
        return templateManager;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public AttachmentManager getAttachmentManager() {
        return attachmentManager;
    }

    public void setAttachmentManager(AttachmentManager attachmentManager) {
        this.attachmentManager = attachmentManager;
    }

    public DocHierarchyManager getDocHierarchyManager() {
        return docHierarchyManager;
    }

    public void setDocHierarchyManager(DocHierarchyManager docHierarchyManager) {
		this.docHierarchyManager = docHierarchyManager;
	}

	public SuperviseManager getSuperviseManager() {
        return superviseManager;
    }

    public void setSuperviseManager(SuperviseManager superviseManager) {
        this.superviseManager = superviseManager;
    }

    public AppLogManager getAppLogManager() {
        return appLogManager;
    }

    public void setAppLogManager(AppLogManager appLogManager) {
        this.appLogManager = appLogManager;
    }  
       
    public FormDataManager getFormDataManager() {
        return formDataManager;
    }

    public void setFormDataManager(FormDataManager formDataManager) {
        this.formDataManager = formDataManager;
    }
    


    public FormCacheManager getFormCacheManager() {
		return formCacheManager;
	}

	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

	public FormRelationManager getFormRelationManager() {
        return formRelationManager;
    }

    public void setFormRelationManager(FormRelationManager formRelationManager) {
        this.formRelationManager = formRelationManager;
    }

    public WorkflowAjaxManager getWFAjax() {
        return WFAjax;
    }

    public void setWFAjax(WorkflowAjaxManager wFAjax) {
        WFAjax = wFAjax;
    }

    public ProcessTemplateManager getProcessTemplateManager() {
        return processTemplateManager;
    }

    public void setProcessTemplateManager(
            ProcessTemplateManager processTemplateManager) {
        this.processTemplateManager = processTemplateManager;
    }

    public WorkFlowDesignerManager getWorkFlowDesignerManager() {
        return workFlowDesignerManager;
    }

    public void setWorkFlowDesignerManager(
            WorkFlowDesignerManager workFlowDesignerManager) {
        this.workFlowDesignerManager = workFlowDesignerManager;
    }

	public ProjectManager getProjectManager() {
		return projectManager;
	}

	public void setProjectManager(ProjectManager projectManager) {
		this.projectManager = projectManager;
	}

    public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

    @Override
    public void saveOrUpdateFlowTemplate4Upgrade(Map<String, String> paramsMap, List<Map<String, String>> flowTemplateList, com.rentedex.ctp.organization.bo.V3xOrgAccount account, FormBean formBean) throws BusinessException {
        throw new UnsupportedOperationException("saveOrUpdateFlowTemplate4Upgrade");
    }

    @Override
    public boolean validateProcessMonitor(String bindId, String authId) throws BusinessException {
        throw new UnsupportedOperationException("validateProcessMonitor");
    }

    @Override
    public boolean updateAuthBatch(String btnIds, String operateIds, Integer authId) throws BusinessException {
        throw new UnsupportedOperationException("updateAuthBatch");
    }

    @Override
    public String getDocResFullPath(String docResId) throws BusinessException {
        throw new UnsupportedOperationException("getDocResFullPath");
    }

    /**
     * Replaces the phone settings of one bind entry with new show, search and operation lists. An
     * unknown bind gives JSON with message false and an info text, and success gives message true.
     */
    @Override
    public String saveBind4Phone(String bindId, Map<String, Object> paramsMap) throws BusinessException {
        // The keys are those viewSetting4Phone hands the page in phoneDatas: the show and query
        // fields (names, values) and providedOperations, whose entries are name+id on a manageInfo
        // form and "phone"+name on the others.
        Map<String, Object> result = new HashMap<String, Object>();
        FormBean fb = formManager.getEditingForm();
        FormBindBean fbb = fb.getBind();
        // A form with no bind is treated like an unknown bind id.
        FormBindAuthBean fbab = fbb == null ? null : fbb.getFormBindAuthBean(bindId);
        if (fbab == null) {
            result.put("message", false);
            result.put("info", "bind not found: " + bindId);
            return JSONUtil.toJSONString(result);
        }
        FormBindAuthBean4Phone phone = new FormBindAuthBean4Phone();
        phone.setShowFieldList(FormUtil.getSimpleObjectList(ColumnType.ShowField.getKey(), phoneParam(paramsMap, "phoneShowFields"), phoneParam(paramsMap, "phoneShow")));
        phone.setSearchFieldList(FormUtil.getSimpleObjectList(ColumnType.SearchField.getKey(), phoneParam(paramsMap, "phoneQueryFields"), phoneParam(paramsMap, "phoneQuery")));
        boolean manageInfo = fb.getFormType() == Enums.FormType.manageInfo.getKey();
        // Operations that can be offered: ADD when it has a value, every batch-update entry, the
        // custom auths on manageInfo forms, delete when it is "true", and lock only on manageInfo
        // forms when it is "true".
        List<SimpleObjectBean> offered = new ArrayList<SimpleObjectBean>();
        SimpleObjectBean sob = fbab.getAuthObjByName(FormBindAuthBean.AuthName.ADD.getKey());
        if (sob != null && !"".equals(sob.getValue())) {
            offered.add(sob);
        }
        offered.addAll(fbab.getUpdateAuthList());
        if (manageInfo) {
            offered.addAll(fbab.getCustomAuthList());
        }
        sob = fbab.getAuthObjByName(FormBindAuthBean.AuthName.ALLOWDELETE.getKey());
        if (sob != null && "true".equals(sob.getValue())) {
            offered.add(sob);
        }
        sob = fbab.getAuthObjByName(FormBindAuthBean.AuthName.ALLOWLOCK.getKey());
        if (manageInfo && sob != null && "true".equals(sob.getValue())) {
            offered.add(sob);
        }
        // The list is wrapped in commas so that only whole names match. A name "ab" cannot match
        // inside "abc".
        String provided = "," + Strings.escapeNULL(phoneParam(paramsMap, "providedOperations"), "") + ",";
        try {
            for (SimpleObjectBean one : offered) {
                // On manageInfo forms an entry matches its name followed by its id, and on other
                // forms it matches "phone" followed by its name.
                if (provided.contains("," + (manageInfo ? one.getName() + one.getId() : "phone" + one.getName()) + ",")) {
                    // Copies are stored, so the phone list does not share objects with the entry's
                    // own auth lists.
                    phone.getOperationList().add((SimpleObjectBean) one.clone());
                }
            }
        } catch (CloneNotSupportedException e) {
            throw new BusinessException(e);
        }
        fbab.setFormBindAuthBean4Phone(phone);
        fbab.setModifyTime(DateUtil.get19DateAndTime());
        result.put("message", true);
        result.put("info", "");
        return JSONUtil.toJSONString(result);
    }

    /**
     * Gives null for a missing map or key. Any other value is turned into its string form.
     */
    private static String phoneParam(Map<String, Object> paramsMap, String key) {
        Object value = paramsMap == null ? null : paramsMap.get(key);
        return value == null ? null : value.toString();
    }

    @Override
    public FormBindAuthBean getFormBindAuthBeanById(Long bindAuthId, String bindId) throws BusinessException {
        throw new UnsupportedOperationException("getFormBindAuthBeanById");
    }

    @Override
    public String saveBindAuthId() throws BusinessException {
        throw new UnsupportedOperationException("saveBindAuthId");
    }

    /**
     * Returns the phone settings of the bind entry as JSON, or "" when the form has no bind, the
     * entry is unknown or no phone settings are set.
     */
    @Override
    public String getPhoneConfig(String bindId) throws BusinessException {
        FormBindBean fbb = formManager.getEditingForm().getBind();
        FormBindAuthBean fbab = fbb == null ? null : fbb.getFormBindAuthBean(bindId);
        return fbab == null || fbab.getFormBindAuthBean4Phone() == null ? "" : JSONUtil.toJSONString(fbab.getFormBindAuthBean4Phone());
    }

    /**
     * The two show lists of the bind auth bindId: its own (showFieldNameList, showFieldList, as saveOrupdateAuthBind
     * reads them) and its phone one (phoneShowFields, phoneShow, as saveBind4Phone reads them), each one the page sends.
     */
    @Override
    public void mergeShowList(String bindId, Map<String, String> params) throws BusinessException {
        // An unknown bind entry, or a form with no bind, leaves everything unchanged.
        FormBindBean fbb = formManager.getEditingForm().getBind();
        FormBindAuthBean fbab = fbb == null ? null : fbb.getFormBindAuthBean(bindId);
        if (fbab == null) {
            return;
        }
        // Each list is replaced only when its key is present, so a page can send one of the two
        // lists and keep the other.
        if (params.containsKey("showFieldNameList")) {
            fbab.setShowFieldList(FormUtil.getSimpleObjectList(ColumnType.ShowField.getKey(), params.get("showFieldNameList"), params.get("showFieldList")));
        }
        if (params.containsKey("phoneShowFields")) {
            // The phone settings are created on demand, so the phone show list can be merged
            // before saveBind4Phone has ever run.
            if (fbab.getFormBindAuthBean4Phone() == null) {
                fbab.setFormBindAuthBean4Phone(new FormBindAuthBean4Phone());
            }
            fbab.getFormBindAuthBean4Phone().setShowFieldList(FormUtil.getSimpleObjectList(ColumnType.ShowField.getKey(), params.get("phoneShowFields"), params.get("phoneShow")));
        }
        // The modify time is refreshed even when neither key was present.
        fbab.setModifyTime(DateUtil.get19DateAndTime());
    }

    /**
     * Returns the name of the bind entry, or "" when the form has no bind or the id is unknown.
     */
    @Override
    public String getBindAuthName(String bindAuthId) throws BusinessException {
        FormBindBean bind = formManager.getEditingForm().getBind();
        FormBindAuthBean authBean = bind == null ? null : bind.getFormBindAuthBean(bindAuthId);
        return authBean == null ? "" : authBean.getName();
    }
}
