/*
 * Serves the JSON endpoints under "unflowForm" for form data that has no workflow. One endpoint
 * builds a list page's setup: the fields to show, the search conditions and the operation
 * permissions. Others page through master data, open or view one record, delete records, and lock
 * or unlock them. Each endpoint reads its arguments from the posted map with ParamUtil, calls
 * managers fetched from AppContext, and answers with a result map passed to ok. Methods share
 * state through thread-context keys such as "h5Tag", "isMobile", "rest_field_operation" and
 * "restFormChangeFieldInfo", so some calls must happen in a set order within the request thread.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean.AuthName;
import com.rentedex.ctp.form.bean.FormBindAuthBean4Phone;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean.ColumnType;
import com.rentedex.ctp.form.modules.component.ComponentManager;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.ConditionSymbol;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormMainbodyHandler;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums.FieldType;
import com.rentedex.ctp.form.util.Enums.FormAuthorizationType;
import com.rentedex.ctp.form.util.Enums.FormType;
import com.rentedex.ctp.form.util.FormQueryReportUtil;
import com.rentedex.ctp.rest.resources.vo.FormFieldValue4EnumRestVO;
import com.rentedex.ctp.rest.resources.vo.FormFieldValueBaseRestVO;
import com.rentedex.ctp.rest.resources.vo.FormQueryReportSortFieldVO;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.v3x.common.security.AccessControlBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;

/**
 * 
 * 无流程表单相关接口
 * 
 *
 */
@Path("unflowForm")
@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Produces(MediaType.APPLICATION_JSON)
public class UnflowResource extends BaseResource {
    
   
    private static final Log LOGGER = CtpLogFactory.getLog(UnflowResource.class);
    
    
    // The manager beans are fetched from AppContext once, when the resource instance is built, and
    // all endpoints below share them.
    private FormManager formManager = (FormManager)AppContext.getBean("formManager");
    
    private FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
    
    private EnumManager enumManager = (EnumManager) AppContext.getBean("enumManagerNew");
    
    private FormDataManager formDataManager = (FormDataManager) AppContext.getBean("formDataManager");
    
    /**
     * 表单请求数据是否来自于Restfull 标识放置线程上下文
     */
    private void putRequestFromTag() {
    	AppContext.putThreadContext("h5Tag", true);
    }
    
    

    /**
     * 无流程数据列表（包括弹出列表型）
     * @param params
     * @return
     * @throws BusinessException
     */
    @POST
    @Produces({ MediaType.APPLICATION_JSON })
    @Path("getUnFlowDataList")
    public Response getUnFlowDataList(Map<String, Object> params)throws BusinessException {
    	// Sets the REST flag before any form lookup, so every form call later in this request runs
    	// with "h5Tag" already in the thread context.
    	putRequestFromTag();
        Map<String,Object> resultMap = new HashMap<String,Object>();
        Long formId = ParamUtil.getLong(params, "formId");
        Long formTemplateId = ParamUtil.getLong(params, "formTemplateId");
        //默认使用手机端绑定权限
        boolean isMobile = true;
        String mobile = ParamUtil.getString(params, "isMobile");
        // Only the exact string "false" turns the mobile binding off. A missing, blank or
        // differently cased value keeps isMobile true.
        if ("false".equals(mobile)) {
        	isMobile = false;
        }
        // A null type falls back to "baseInfo". Any value other than "baseInfo" or "formRelation"
        // skips both branches below, and the response then carries empty field and auth lists with
        // success true.
        String type = ParamUtil.getString(params,"type") == null? "baseInfo": ParamUtil.getString(params,"type"); //基础信息 baseInfo ； 关联表单 formRelation
        FormBean formBean = formCacheManager.getForm(formId);
        // An unknown formId gets the same forbidden message as a failed permission check, so the
        // client sees one error for both cases.
        if(formBean==null){
            resultMap.put("msg", ResourceUtil.getString("bizconfig.use.authorize.forbidden"));
            resultMap.put("success", false);
            return ok(resultMap);
        }
        // Both branches fill these four lists. The common tail below then reshapes the show and
        // search lists into the response. Only the baseInfo branch adds sort fields, so for
        // formRelation the sort list stays empty.
        List<SimpleObjectBean> searchFields = new ArrayList<SimpleObjectBean>();
        List<SimpleObjectBean> showFields = new ArrayList<SimpleObjectBean>();
        List<SimpleObjectBean> authList = new LinkedList<SimpleObjectBean>();
        List<SimpleObjectBean> orderByFields = new ArrayList<SimpleObjectBean>();
        //根据列表类型（基础信息，关联表单）区分处理
        if("baseInfo".equals(type)){
            // The binding is looked up by the template id turned into a string. If there is no
            // binding, or the current user fails its checkRight, the request is refused.
            FormBindAuthBean bindAuthBean = formBean.getBind().getFormBindAuthBean(String.valueOf(formTemplateId));
            if(bindAuthBean ==null || !bindAuthBean.checkRight(AppContext.currentUserId())){
                resultMap.put("msg", ResourceUtil.getString("bizconfig.use.authorize.forbidden"));
                resultMap.put("success", false);
                return ok(resultMap);
            }
            orderByFields.addAll(bindAuthBean.getOrderByList());
            boolean hasMobileBean = bindAuthBean.hasMobileBean();
            resultMap.put("hasMobileBean", hasMobileBean);
            resultMap.put("formId", formId);
            resultMap.put("formTemplateId", formTemplateId);
            // The phone configuration is used only when the client asks for mobile and the binding
            // actually has a mobile bean. Otherwise the PC lists in the else branch apply.
            if(isMobile && hasMobileBean){
                FormBindAuthBean4Phone formBindAuthBean4Phone = bindAuthBean.getFormBindAuthBean4Phone();
                searchFields = formBindAuthBean4Phone.getSearchFieldList();
                showFields = formBindAuthBean4Phone.getShowFieldList();

                //遍历是否有图片字段
                for(SimpleObjectBean one:showFields){
                    if(Strings.isBlank(one.getName())) continue;
                    FormFieldBean formFieldBean = findFormFieldBean(formBean,one.getName()); 
                    if(formFieldBean==null) continue;
                    boolean showImg = formFieldBean.isAttachment(true,true);
                    if(!showImg) continue;
                    resultMap.put("showimg", showImg);
                    List<SimpleObjectBean> imgFields = new ArrayList<SimpleObjectBean>();
                    imgFields.add(one);
                    resultMap.put("imgField",imgFields);
                    break;
                }
                // For basic-info forms, permission values are built from the first view as
                // "viewId.authId". For example, view 11 with first add auth 22 gives "11.22".
                // Update reuses that same add auth id with a localized label. Delete is added only
                // when the phone binding lists a delete operation, and then only its first entry.
                if(FormType.baseInfo.getKey()==formBean.getFormType()){
                    FormViewBean tempFormViewBean = formBean.getFormViewList().get(0);
                    List<FormAuthViewBean> addAuths = tempFormViewBean.getFormAuthViewBeanListByType(FormAuthorizationType.add);
                    List<SimpleObjectBean> addList =formBindAuthBean4Phone.getOperationByType(AuthName.ADD.getKey());
                    if(addList!=null && !addList.isEmpty()){
                        SimpleObjectBean addAuth = new SimpleObjectBean(0L,ColumnType.Auth.getKey(),AuthName.ADD.getKey(),tempFormViewBean.getId()+"."+ addAuths.get(0).getId(),addAuths.get(0).getName());
                        authList.add(addAuth);
                    }
                    List<SimpleObjectBean> updateList = formBindAuthBean4Phone.getOperationByType(AuthName.UPDATE.getKey());
                    if(updateList!=null && !updateList.isEmpty()){
                        SimpleObjectBean updateAuth =new SimpleObjectBean(0L, ColumnType.Auth.getKey(), AuthName.UPDATE.getKey(), tempFormViewBean.getId()+"."+addAuths.get(0).getId(), ResourceUtil.getString("form.oper.update.label"));
                        authList.add(updateAuth);
                    }
                    List<SimpleObjectBean> deleteList = formBindAuthBean4Phone.getOperationByType(AuthName.ALLOWDELETE.getKey());
                    if(deleteList!=null && !deleteList.isEmpty()){
                        authList.add(deleteList.get(0));
                    }
                    //手机的查看权限取pc端第一个的值
                    SimpleObjectBean browseAuth = new SimpleObjectBean(0L, ColumnType.Auth.getKey(), AuthName.BROWSE.getKey(), tempFormViewBean.getId()+"."+tempFormViewBean.getFormAuthViewBeanListByType(FormAuthorizationType.show).get(0).getId(), "");
                    authList.add(browseAuth);
                }else{
                    // For other form types, the phone binding's operations are used as given, and
                    // the browse right comes from the PC binding. A value holding "|" is rewritten
                    // on a clone, turning "1.2|1.3" into "1.2_1.3", so the bound object keeps its
                    // original value.
                    authList.addAll(formBindAuthBean4Phone.getOperationList());
                    SimpleObjectBean browseObj = bindAuthBean.getAuthObjByName(AuthName.BROWSE.getKey());
                    if(browseObj!=null && browseObj.getValue().contains("|")){
                		SimpleObjectBean newObj = null;
                		try {
    						newObj = (SimpleObjectBean) browseObj.clone();
    						newObj.setValue(newObj.getValue().replaceAll("[|]","_"));
    					} catch (CloneNotSupportedException e) {
    					    // If cloning fails, the failure is only logged and the browse right is
    					    // left out of authList.
    					    LOGGER.info("无流程列表查看权限克隆失败："+e.getMessage(),e);
    					}
                		if(newObj!=null){
                			authList.add(newObj);
                		}
                	}else if(browseObj!=null){
                		authList.add(browseObj);
                	}
                }
                // The "add" flag comes from the phone binding in both form-type cases, not from
                // the auth entries assembled above.
                resultMap.put("add", formBindAuthBean4Phone.hasAddAuth());
            }else{
                showFields = bindAuthBean.getShowFieldList();
                // On the PC path, basic-info forms use their show fields as search fields as well.
                // They always get add, update, delete and browse entries, with delete given the
                // value "true".
                if(FormType.baseInfo.getKey()==formBean.getFormType()){
                    searchFields = bindAuthBean.getShowFieldList();
                    FormViewBean tempFormViewBean = formBean.getFormViewList().get(0);
                    List<FormAuthViewBean> addAuths = tempFormViewBean.getFormAuthViewBeanListByType(FormAuthorizationType.add);
                    SimpleObjectBean addAuth = new SimpleObjectBean(0L, ColumnType.Auth.getKey(), AuthName.ADD.getKey(), tempFormViewBean.getId()+"."+addAuths.get(0).getId(), addAuths.get(0).getName());
                    resultMap.put("add", true);
                    authList.add(addAuth);
                    SimpleObjectBean updateAuth =new SimpleObjectBean(0L, ColumnType.Auth.getKey(), AuthName.UPDATE.getKey(), tempFormViewBean.getId()+"."+addAuths.get(0).getId(), ResourceUtil.getString("form.oper.update.label"));
                    authList.add(updateAuth);
                    SimpleObjectBean deleteAuth =new SimpleObjectBean(0L, ColumnType.Auth.getKey(),AuthName.ALLOWDELETE.getKey(), "true");
                    authList.add(deleteAuth);
                    SimpleObjectBean browseAuth = new SimpleObjectBean(0L, ColumnType.Auth.getKey(), AuthName.BROWSE.getKey(), tempFormViewBean.getId()+"."+tempFormViewBean.getFormAuthViewBeanListByType(FormAuthorizationType.show).get(0).getId(), "");
                    authList.add(browseAuth);
                }else{
                    searchFields = bindAuthBean.getSearchFieldList();
                    // Add is granted only when the binding's add entry has a non-blank value. The
                    // loop below skips ADD so that it is not added twice.
                    SimpleObjectBean addAuth = bindAuthBean.getAuthObjByName(AuthName.ADD.getKey());
                    if(addAuth!=null && Strings.isNotBlank(addAuth.getValue())){
                        resultMap.put("add", true);
                        authList.add(addAuth);
                    }
                    authList.addAll(bindAuthBean.getUpdateAuthList());
                    authList.addAll(bindAuthBean.getCustomAuthList());
                    List<SimpleObjectBean> tempAuthList = bindAuthBean.getAuthList();
                    // Auth entries are skipped when their type is not marked for mobile or their
                    // value is the string "false". A browse value containing "|" is added as a
                    // clone with "|" replaced by "_". Every other entry is added as the same
                    // object.
                    for(SimpleObjectBean temp: tempAuthList){
                    	if(AuthName.ADD.getKey().equals(temp.getName())){
                    		continue;
                    	}
                    	if(!AuthName.getEnumByKey(temp.getName()).isMobile()){
                    		continue;
                    	}
                    	if("false".equals(temp.getValue())){
                    		continue;
                    	}
                    	if(AuthName.BROWSE.getKey().equals(temp.getName())&&temp.getValue().contains("|")){
                    		SimpleObjectBean newObj = null;
                    		try {
        						newObj = (SimpleObjectBean) temp.clone();
        						newObj.setValue(newObj.getValue().replaceAll("[|]","_"));
        					} catch (CloneNotSupportedException e) {
        					    LOGGER.info("无流程列表查看权限克隆失败："+e.getMessage(),e);
        					}
                    		if(newObj!=null){
                    			authList.add(newObj);
                    		}
                    		continue;
                    	}
                    	authList.add(temp);
                    }
                }
                
            }
            // Records the right ids collected in authList in the session for this form. The
            // formRelation branch instead records every auth of every visible binding.
            formManager.addRightIdTOSession(authList, formBean);
        }else if("formRelation".equals(type)){
            FormBindBean bindBean = formBean.getBind();
            List<FormBindAuthBean> bindAuthList;
            // A basic-info form uses its first unflow template, taken in the map's iteration
            // order. Other forms use the bindings the current user may see.
            if(formBean.getFormType() == FormType.baseInfo.getKey()){
                bindAuthList = new ArrayList<FormBindAuthBean>();
                bindAuthList.add(bindBean.getUnFlowTemplateMap().values().iterator().next());
            }else{
                bindAuthList = bindBean.getUnflowFormBindAuthByUserId(AppContext.currentUserId());
            }
            //session 改变处理，把所有权限都检索出来放起来
            for(FormBindAuthBean formBindAuthBean : bindAuthList){
                formManager.addRightIdTOSession(formBindAuthBean.getAuthList(), formBean);
            }
            // showView is true when the parameter is missing or blank. Otherwise
            // Boolean.parseBoolean applies, so any value other than a case-insensitive "true"
            // gives false.
            boolean showView = StringUtil.checkNull(ParamUtil.getString(params, "showView"))?true:Boolean.parseBoolean(ParamUtil.getString(params, "showView"));

            Long fromFormId = ParamUtil.getLong(params, "fromFormId");
            Long fromDataId = ParamUtil.getLong(params, "fromDataId");
            Long fromRecordId = ParamUtil.getLong(params, "fromRecordId");
            String fromRelationAttr = ParamUtil.getString(params, "fromRelationAttr");
            String toRelationAttr = ParamUtil.getString(params, "toRelationAttr");

            FormBean fromFormBean = formCacheManager.getForm(fromFormId);
            FormFieldBean fromFieldBean = fromFormBean.getFieldBeanByName(fromRelationAttr);
            FormFieldBean toFieldBean = formBean.getFieldBeanByName(toRelationAttr);
            // relationInitParam is two letters: "m" for a master-table field or "s" for a
            // sub-table field, first for the source field and then for the target. A master source
            // with a sub target gives "ms".
            String fromFieldType = fromFieldBean.isMasterField()?"m":"s";
            String toFieldType = toFieldBean.isMasterField()?"m":"s";

            resultMap.put("relationInitParam", fromFieldType+toFieldType);
            resultMap.put("fromFormId", fromFormId);
            resultMap.put("fromDataId", fromDataId);
            resultMap.put("fromRecordId", fromRecordId);
            resultMap.put("fromRelationAttr", fromRelationAttr);
            resultMap.put("showView", showView);

            if(bindAuthList!=null && !bindAuthList.isEmpty()){
                // Only the first binding supplies the show, search and first-right settings, even
                // when the user can see several.
                FormBindAuthBean template = bindAuthList.get(0);
                showFields = template.getShowFieldList();
                if(FormType.baseInfo.getKey()==formBean.getFormType()){
                    searchFields = template.getShowFieldList();
                    // For basic-info forms, firstRightId is the bare id of the first view's first
                    // show auth, with no view prefix. For other forms it is the template's show
                    // auth, with "|" turned into "_".
                    resultMap.put("firstRightId",formBean.getFormViewList().get(0).getFormAuthViewBeanListByType(FormAuthorizationType.show).get(0).getId());
                }else{
                    String firstRightId = template.getShowFormAuth();
                    if(firstRightId!=null && firstRightId.contains("|")){
                        firstRightId = firstRightId.replaceAll("[|]","_");
                    }
                    resultMap.put("firstRightId", firstRightId);
                    // The phone search fields win whenever the template has a mobile bean,
                    // whatever isMobile says.
                    if(template.hasMobileBean()){
                        searchFields = template.getFormBindAuthBean4Phone().getSearchFieldList();
                    }else{
                        searchFields = template.getSearchFieldList();
                    }
                }
            }
        }
        List<SimpleObjectBean> finalShowList =  new ArrayList<SimpleObjectBean>();
        // A value such as "field0003(Amount)" becomes "Amount", taken between the first "(" and
        // the first ")". A name such as "formmain_0001.field0001" becomes
        // "formmain0001.field0001". Entries that need a change are cloned, the rest are added as
        // they are, and image fields are left out of both.
        for(SimpleObjectBean o:showFields){//取括号内的显示名，去掉字段名中的下划线
            if(o.getValue().contains("(")||o.getName().contains("_")){			
	            try {
	            	SimpleObjectBean newBean = (SimpleObjectBean) o.clone();
	            	if(o.getValue().contains("(")){
	            		String display = o.getValue().substring(o.getValue().indexOf("(")+1, o.getValue().indexOf(")"));
	            		newBean.setValue(display);
	            	}
	            	if(o.getName().contains("_")){
	            		String fieldName = o.getName().replaceAll("_", "");
	            		newBean.setName(fieldName);
	            	}
	    			if(!isImageField(formBean,newBean.getName())){
	    				finalShowList.add(newBean);
	    			}
				} catch (CloneNotSupportedException e) {
				    // When a clone fails, that show field is dropped from the result and the rest
				    // of the list still goes out.
				    LOGGER.info("克隆出现异常."+e);
				}
            }else{
            	if(!isImageField(formBean,o.getName())){
    				finalShowList.add(o);
    			}
            }
        }
        // Sort fields are resolved against this form's definition. For formRelation requests they
        // come from an empty list.
        List<FormQueryReportSortFieldVO> orderField=FormQueryReportUtil.setSortField4Query(orderByFields,formBean);
        Map<String,Object> formP = new HashMap<String,Object>();
        formP.put("id", formBean.getId());
        formP.put("tableList", formBean.getAllTableName());
        // toFormBean is sent as a JSON string, not a nested object, holding the form id and all of
        // its table names.
        resultMap.put("toFormBean", JSONUtil.toJSONString(formP));
        resultMap.put("showField", finalShowList);
        resultMap.put("orderField", orderField);
        // A manageInfo form reports the unflowInfo module type. Every other form type reports
        // unflowBasic.
        resultMap.put("moduleType", FormType.manageInfo.getKey()==formBean.getFormType()? ModuleType.unflowInfo.getKey() : ModuleType.unflowBasic.getKey());
        resultMap.put("searchField", this.dealSearchFields(formBean,searchFields));
        resultMap.put("auth", authList);
        resultMap.put("success", true);
        return ok(resultMap);
    }

    // A name counts only when it splits on "." into exactly two parts, "table.field", and only the
    // field part is looked up. A field is an image when its input type is EXTEND_IMAGE, or when it
    // is OUTWRITE with a format type that maps to EXTEND_IMAGE. Blank names, names without a dot
    // and unknown fields give false.
    private boolean isImageField(FormBean formBean,String fieldName) {
    	boolean isImageField = false;
		if(Strings.isNotBlank(fieldName)){
			String[] n = fieldName.split("[.]");
	    	if(n.length == 2){
		    	FormFieldBean tempField =  formBean.getFieldBeanByName(n[1]);
		    	if(tempField!=null){
		    		if(tempField.getInputTypeEnum() == FormFieldComEnum.EXTEND_IMAGE){
		    			isImageField = true;
		    		}else if(tempField.getInputTypeEnum() == FormFieldComEnum.OUTWRITE){
		    			 FormFieldComEnum comEnum = FormFieldComEnum.getEnumByKey(tempField.getFormatType());
		                 if(comEnum!=null && comEnum==FormFieldComEnum.EXTEND_IMAGE){
		                	 isImageField = true;
		                 }
		    		}
		    	}
	    	}
		}
		return isImageField;
	}

	/**
     * 触发隐藏控件刷新
     * @param params
     * @return
     * @throws BusinessException
     */
    @POST
    @Produces({ MediaType.APPLICATION_JSON })
    @Path("doHideRefresh")
    public Response doHideRefresh(Map<String,Object> params)throws BusinessException {
        // Unlike the list endpoints, this one does not set the REST flag in the thread context.
        Map<String,Object> resultMap = new HashMap<String,Object>();
        String rightId = ParamUtil.getString(params, "rightId");
        String formTemplateId = ParamUtil.getString(params, "formTemplateId");
        Long formId = ParamUtil.getLong(params, "formId",0L);
        List<String> masterDataIds = new ArrayList<String>();
        String ids = ParamUtil.getString(params, "ids");
        if(Strings.isBlank(ids)){
            resultMap.put("success", false);
            resultMap.put("msg", "数据id有问题!");
            return ok(resultMap);
        }
        // ids is a comma-separated list of master data ids, passed on as strings, so "101,102"
        // becomes ["101","102"].
        String[] arr = ids.split("[,]");
        for(String id:arr){
            masterDataIds.add(id);
        }
        // The manager's map replaces the local one, so the response carries whatever the manager
        // returned plus "success".
        resultMap = formDataManager.fixDefaultValue4HiddenRefresh(rightId, masterDataIds,formTemplateId,formId);
        // success is false only when "errorSize" is present and its string form is not "0". For
        // example, errorSize 2 gives false, while 0 or a missing key gives true.
        if(resultMap.get("errorSize")!=null && !("0").equals(String.valueOf(resultMap.get("errorSize")))){
            resultMap.put("success", false);
        }else{
            resultMap.put("success", true);
        }
        return ok(resultMap);
    }

    
    /**
     * 查询表单字段
     * 
     * @param formBean
     * @param fieldName
     * @return
     */
    private FormFieldBean findFormFieldBean(FormBean formBean, String fieldName) {
        // Drops everything up to the first dot, so "formmain_0001.field0001" is looked up as
        // "field0001". fieldName must be non-null, because contains is called on it directly.
        if(fieldName.contains(".")){
            fieldName = fieldName.substring(fieldName.indexOf(".")+1);
        }
        return formBean.getFieldBeanByName(fieldName,true);
    }
    
    /**
     * 处理查询条件，详情参照查询条件构建
     * @param formBean
     * @param searchFields
     * @return
     * @throws BusinessException
     */
    private List<SimpleObjectBean> dealSearchFields(FormBean formBean,List<SimpleObjectBean> searchFields) throws BusinessException{
    	 // Builds, for each search field, a clone that carries an "extMap" JSON of input type,
    	 // operator and choice items. The client uses it to draw the condition controls. The
    	 // caller's list and its beans are not modified.
    	 List<SimpleObjectBean> resultFields = new ArrayList<SimpleObjectBean>();
         ComponentManager componentManager =(ComponentManager)AppContext.getBean("componentManager");
         for(SimpleObjectBean bean:searchFields){
        	 //这个地方克隆，不然后面对value的处理之后，影响到后面的显示字段
        	 SimpleObjectBean cloneBean = null; 
			try {
				cloneBean = (SimpleObjectBean) bean.clone();
			} catch (CloneNotSupportedException e) {
			    LOGGER.info("克隆查询条件时报异常了，fieldName："+bean.getName()+"    "+e);
				// A field whose clone fails is skipped, so the result can be shorter than the
				// input list.
				continue;
			}
        	if(bean.getValue().contains("(")){
        		String display = bean.getValue().substring(bean.getValue().indexOf("(")+1, bean.getValue().indexOf(")"));
        		cloneBean.setValue(display);
        	}
            // The field is resolved through the clone's name. Only the value was changed above, so
            // this is the same name as the original's.
            FormFieldBean formFieldBean = findFormFieldBean(formBean,cloneBean.getName());
            DataContainer info = new DataContainer();
            info.put("name", formFieldBean.getName());
            String inputType = formFieldBean.getFinalInputType(true);
            info.put("inputType",inputType);
            info.put("externalType", formFieldBean.findRealFieldBean().getExternalType());
            info.put("fieldType", formFieldBean.getFieldType());
            // 生成条件时会把操作符放入线程上下文
            componentManager.getFormConditionHTML(formBean.getId(),Arrays.asList(formFieldBean.getName()), null, null);
            String operation = (String)AppContext.getThreadContext("rest_field_operation");
            info.put("operation", operation);
            // Decimal fields always use the equal operator, whatever the condition builder chose.
            if(FieldType.DECIMAL.getKey().equals(formFieldBean.getFinalFieldType())){
                info.put("operation", ConditionSymbol.equal.getKey());
            }
            
            // Change info is keyed by field name. Sub-table fields use the first row's key, so
            // "field0005" becomes "field0005_0".
            Map<String,FormFieldValueBaseRestVO> changeInfo=(Map<String,FormFieldValueBaseRestVO>)AppContext.getThreadContext("restFormChangeFieldInfo");
            FormFieldValueBaseRestVO restVO = null;
            if(changeInfo!=null){
            	String key = formFieldBean.getName();
            	if(formFieldBean.isSubField()){
            		key += "_0";
            	}
            	restVO  = changeInfo.get(key);
            }
            // Each case adds only what its control needs. Input types not listed here get just the
            // basic info entries.
            switch (formFieldBean.getInputTypeEnum()) {
            case EXTEND_DEPARTMENT:
            case EXTEND_MULTI_DEPARTMENT:
            case EXTEND_MEMBER:
            case EXTEND_MULTI_MEMBER:
                // Department and member pickers are limited to the current user's account.
                info.put("accountId", AppContext.currentAccountId());
                break;
            case SELECT:
            case RADIO:
            	if(restVO!=null){
            		info.put("items", ((FormFieldValue4EnumRestVO)restVO).getItems());
            	}
                break;
            // For an OUTWRITE field formatted as a select, items come from the change info if
            // present. Otherwise, when the format enum has a level above 0, they are loaded from
            // enumManager for that level.
            case OUTWRITE:
                if (FormFieldComEnum.SELECT.getKey().equals(formFieldBean.getFormatType())) {
                	if(restVO!=null){
                		info.put("items", ((FormFieldValue4EnumRestVO)restVO).getItems());
                	}
                	if(restVO==null&&formFieldBean.getFormatEnumLevel() > 0){
                        List<CtpEnumItem> enumItems = enumManager.getCtpEnumItem(Long.valueOf(formFieldBean.getFormatEnumId()), formFieldBean.getFormatEnumLevel());
                        FormFieldValue4EnumRestVO enumVo = new FormFieldValue4EnumRestVO();
                        enumVo.setItems(enumItems);
                        info.put("items", enumVo.getItems());
                    }
                }
                break;
            case RELATIONFORM:
                // Relation-form fields get items only when their final input type is select or
                // radio and change info exists for them.
                if ((FormFieldComEnum.SELECT.getKey().equals(inputType)
                        || FormFieldComEnum.RADIO.getKey().equals(inputType)) && restVO!=null) {
                	info.put("items", ((FormFieldValue4EnumRestVO)restVO).getItems());
                }
                break;
            case RELATION:
            	// A relation is treated as a multi-level enum when its target type is
            	// data_relation_multiEnum. It is also treated so when it points at a field or
            	// image enum whose select target is flagged "toFieldIsMultiEnum", or has no change
            	// info but an enum level above 0.
            	boolean isRelationMutiEnum = false;
            	FormRelation dataRelation = formFieldBean.getFormRelation();
            	if(dataRelation!=null && dataRelation.getToRelationAttrType().intValue() == FormRelationEnums.ToRelationAttrType.data_relation_multiEnum.getKey()){
            		isRelationMutiEnum = true;
            	} 
            	if(dataRelation!=null && (dataRelation.getToRelationAttrType().intValue() == FormRelationEnums.ToRelationAttrType.data_relation_field.getKey()
            	     ||dataRelation.getToRelationAttrType().intValue() == FormRelationEnums.ToRelationAttrType.data_relation_imageEnum.getKey())){
            		 // formFieldBean is replaced by the real target field here, so the enum lookup
            		 // further down uses the target's enum ids.
            		 formFieldBean=formFieldBean.findRealFieldBean();
            		 Map map = formFieldBean.getExtraMap();
                     if (FormFieldComEnum.SELECT == formFieldBean.getOutwriteFieldInputType()) {
                     	if(restVO!=null){
                    		info.put("items", ((FormFieldValue4EnumRestVO)restVO).getItems());
                    	}
                         if((map != null && "true".equals(map.get("toFieldIsMultiEnum")))||(restVO==null&&formFieldBean.getFormatEnumLevel() > 0)){
                        	 isRelationMutiEnum = true;
                         }
                     }
            	 }
            	if(dataRelation!=null &&dataRelation.getToRelationAttrType().intValue() == FormRelationEnums.ToRelationAttrType.data_relation_member.getKey()){
                    if (FormFieldComEnum.SELECT.getKey().equals(inputType)) {
                    	if(restVO!=null){
                    		info.put("items", ((FormFieldValue4EnumRestVO)restVO).getItems());
                    	}
                    }
           	 	}
                 if(isRelationMutiEnum){
                	 // Items are loaded by the field's enum id and level, falling back to its
                	 // format enum when that list is empty. Items whose outputSwitch is 0 are
                	 // dropped, while null or other values are kept. The result overwrites any
                	 // items set earlier for this field.
                	 List<CtpEnumItem> enumItems = enumManager.getCtpEnumItem(Long.valueOf(formFieldBean.getEnumId()), formFieldBean.getEnumLevel());
                     if(Strings.isEmpty(enumItems)){
                     	enumItems = enumManager.getCtpEnumItem(Long.valueOf(formFieldBean.getFormatEnumId()), formFieldBean.getFormatEnumLevel());
                     }
                     List<CtpEnumItem> newEnumItems = new ArrayList<CtpEnumItem>();
                     if(Strings.isNotEmpty(enumItems)){
                     	for(CtpEnumItem ctpEnumItem : enumItems){
                     		if(ctpEnumItem != null && (null == ctpEnumItem.getOutputSwitch() || ctpEnumItem.getOutputSwitch().intValue() != 0)){
                     			newEnumItems.add(ctpEnumItem);
                     		}
                     	}
                     }
                	 
	                 FormFieldValue4EnumRestVO enumVo = new FormFieldValue4EnumRestVO();
	                 enumVo.setItems(newEnumItems);
	                 info.put("items", enumVo.getItems());
                 }
                break;
            }
            // The whole info container is stored as one JSON string under "extMap" on the cloned
            // bean.
            cloneBean.putExtraAttr("extMap", info.getJson());
            resultFields.add(cloneBean);
        }
        // The change info is cleared once all fields have been handled, so it does not carry over
        // to later work on this thread.
        AppContext.removeThreadContext("restFormChangeFieldInfo");
        return resultFields;        
    }
    
    /**
     * 获取列表数据
     * @param params
     * @return
     * @throws BusinessException
     */
    @POST
    @Produces({ MediaType.APPLICATION_JSON })
    @Path("getFormMasterDataListByFormId")
    public Response getFormMasterDataListByFormId(Map<String, Object> params)throws BusinessException {
        putRequestFromTag();
        Map<String,Object> resultMap = new HashMap<String,Object>();
        // Paging defaults to page 1 with 20 rows.
        int page = ParamUtil.getInt(params, "pageNo", 1);
        int size = ParamUtil.getInt(params, "pageSize",20);
        String isMoble = ParamUtil.getString(params, "isMobile");
        AppContext.putThreadContext("isMobile", isMoble);
        String imgField = ParamUtil.getString(params, "imgField");
        // Paging and display keys are removed from the caller's map, so only the remaining entries
        // reach the manager as query parameters.
        params.remove("pageNo");
        params.remove("pageSize");
        params.remove("cache");
        params.remove("isMobile");
        params.remove("imgField");
        params.remove("isReload");
        resultMap.put("success", true);
        FlipInfo flipInfo = new FlipInfo(page,size);
        try {
            flipInfo = formManager.getFormMasterDataListByFormId(flipInfo,params);
            // When an image field is named, each row whose cell holds a numeric reference and
            // whose id is not 0 has that cell replaced by the URL of its first attachment. Rows
            // with no attachment keep the raw value.
            if(Strings.isNotBlank(imgField)){
        	    AttachmentManager attachmentManager =(AttachmentManager)AppContext.getBean("attachmentManager");
        	    @SuppressWarnings("unchecked")
    			List<Map<String, Object>> formDataList =flipInfo.getData();
    	        for(Map<String, Object> lineValues:formDataList){
        		    Long id= Long.valueOf(lineValues.get("id").toString());
        		    String value = (String)lineValues.get(imgField);
        		    if(Strings.isNotBlank(value)&&id!=0){
        			    List<Attachment> atts=attachmentManager.getByReference(id, Long.valueOf(value));
        			    if(atts!=null&&!atts.isEmpty()){
        				    Attachment att=atts.get(0);
        				    lineValues.put(imgField, att.getFileUrl());
        			    }
        		    }
        	    }
            }
        } catch (SQLException e) {
            LOGGER.error("无流程数据查询报错："+e.getMessage(), e);
            // SQL failures are logged and rethrown as BusinessException. The finally block clears
            // "isMobile" on success and on failure alike.
            throw new BusinessException(e);
        } finally{
            AppContext.removeThreadContext("isMobile");
        }
        resultMap.put("flipInfo", flipInfo);
        return ok(resultMap);
    }
    
    /**
     * 打开或新建无流程表单
     * @param params
     * @return
     * @throws BusinessException
     */
    @POST
    @Produces({ MediaType.APPLICATION_JSON })
    @Path("newUnflowFormData")
    public Response newUnflowFormData(Map<String, Object> params)throws BusinessException {
        Map<String,Object> resultMap = new HashMap<String,Object>();
        Long contentAllId = ParamUtil.getLong(params, "contentAllId");
        String rightId =ParamUtil.getString(params, "rightId");
        Long viewId = ParamUtil.getLong(params, "viewId");
        Long formId = ParamUtil.getLong(params, "formId");
        Long formTemplateId = ParamUtil.getLong(params, "formTemplateId");
        String moduleType =ParamUtil.getString(params, "moduleType");
        String isNew = ParamUtil.getString(params, "isNew");
        // Boolean.parseBoolean gives false for a missing isNew, so such requests take the
        // existing-record path. That path locks the record only when it has no lock yet and the
        // rightId allows editing.
        if (!Boolean.parseBoolean(isNew)) {
            boolean hasEditFlag = formManager.checkUnFlowFormFieldCanEdit(formId, rightId);
            if (formManager.getLock(contentAllId) == null && hasEditFlag) {
                formManager.lockFormData(contentAllId);
            }
        }
        FormBean fb=formCacheManager.getForm(formId);
        FormBindAuthBean formBind=fb.getBind().getUnFlowTemplateById(formTemplateId);
        boolean allowQRScan=false;
        // QR-code input is allowed only when the template's scanCodeInput is exactly "1".
        if("1".equals(formBind.getScanCodeInput())){
        	allowQRScan=true;
        }
        resultMap.put("formDataId", contentAllId);
        resultMap.put("rightId", rightId);
        resultMap.put("viewId", viewId);
        resultMap.put("formId", formId);
        resultMap.put("formTemplateId", formTemplateId);
        resultMap.put("moduleType", moduleType);
        resultMap.put("allowQRScan", allowQRScan);
        return ok(resultMap);
    }
    
    /**
     * 查看无流程表单
     * @param params
     * @return
     * @throws BusinessException
     */
    @POST
    @Produces({ MediaType.APPLICATION_JSON })
    @Path("viewUnflowFormData")
    public Response viewUnflowFormData(Map<String, Object> params)throws BusinessException {
        FormMainbodyHandler formMainbodyHandler = (FormMainbodyHandler) AppContext.getBean("formMainbodyHandler");
        CtpContentAllBean contentAllBean = new CtpContentAllBean();
        Map<String,Object> resultMap = new HashMap<String,Object>();
        String msg="";
        Long moduleId = ParamUtil.getLong(params, "moduleId");
        String rightId = ParamUtil.getString(params, "rightId");
        Long formId = ParamUtil.getLong(params, "formId");
        Long formTemplateId = ParamUtil.getLong(params, "formTemplateId");
        String moduleType = ParamUtil.getString(params, "moduleType");
        resultMap.put("formDataId", moduleId);
        resultMap.put("rightId", rightId);
        resultMap.put("formId", formId);
        resultMap.put("formTemplateId", formTemplateId);
        resultMap.put("moduleType", moduleType);
        contentAllBean.setModuleId(moduleId);
        contentAllBean.setContentDataId(moduleId);
        contentAllBean.setContentTemplateId(formId);
        contentAllBean.setViewState(2);
        boolean success=false;
        // Access is granted by the form access-control entry for this record. Failing that, the
        // mainbody right check runs with moduleId as both module and data id, the formId as
        // template and view state 2. When both fail, an exception is thrown instead of a map.
        if(AccessControlBean.getInstance().isAccess(ApplicationCategoryEnum.form, moduleId.toString(), AppContext.currentUserId())){
            success=true;
        }
        if(!success){
            success=formMainbodyHandler.checkRight(contentAllBean);
        }
        if (!success) {
            throw new BusinessException("您无权查看该主题!");
        }
        return ok(resultMap);
    }
    
    
    /**
     * 无流程删除数据（支持多条数据删除）
     * @param params
     * @return
     * @throws BusinessException
     */
    @POST
    @Produces({ MediaType.APPLICATION_JSON })
    @Path("deleteFormData")
    public Response deleteFormData(Map<String, Object> params)throws BusinessException {
         Map<String,Object> resultMap = new HashMap<String,Object>();
         // Missing arguments default to 0 or "", and the manager is still called with them.
         Long formId = ParamUtil.getLong(params, "formId",0L);
         String dataIds =ParamUtil.getString(params, "ids","");
         Long templateId = ParamUtil.getLong(params, "formTemplateId",0L);
         boolean result = false;
         try {
            // Only SQLException is caught. It yields success false and an error message, and any
            // other exception propagates.
            result = formManager.delFormData(formId, dataIds, templateId);
         } catch (SQLException e) {
             LOGGER.error("删除数据失败，formId="+formId+";ids="+dataIds+";templateId="+templateId, e);
             resultMap.put("msg","删除数据时出现异常！");
         }
         resultMap.put("success", result);
         // "msg" is always present in the reply, empty when nothing went wrong.
         if(!resultMap.containsKey("msg")){
             resultMap.put("msg", "");
         }
         return ok(resultMap);
    }
    
    
    
    /**
     * 无流程表单数据锁定
     * @param params
     * @return
     * @throws BusinessException
     */
    @POST
    @Produces({ MediaType.APPLICATION_JSON })
    @Path("lock")
    public Response lock(Map<String, Object> params)throws BusinessException {
        Map<String,Object> resultMap = new HashMap<String,Object>();
        Long formId = ParamUtil.getLong(params, "formId",0L);
        String dataIds =ParamUtil.getString(params, "ids","");
        Long templateId = ParamUtil.getLong(params, "formTemplateId",0L);
        try {
            String retStr = formManager.setLockReturnString(formId, dataIds, templateId);
            // The manager signals success with the string "1". Any other string is passed back as
            // the failure message.
            if("1".equals(retStr)){
                resultMap.put("success", true);
            }else{
                resultMap.put("success", false);
                resultMap.put("msg", retStr);
            }
        } catch (SQLException e) {
            // The SQL failure is logged at info without the exception, and the client gets a
            // generic message.
            LOGGER.info("数据加锁失败，formId="+formId+";ids="+dataIds+";templateId="+templateId);
            resultMap.put("success", false);
            resultMap.put("msg","锁定时出现异常！");
        }
        return ok(resultMap);
    }
    
    
    /**
     * 无流程表单数据解锁
     * @param params
     * @return
     * @throws BusinessException
     */
    @POST
    @Produces({ MediaType.APPLICATION_JSON })
    @Path("unLock")
    public Response unLock(Map<String, Object> params)throws BusinessException {
        Map<String,Object> resultMap = new HashMap<String,Object>();
        Long formId = ParamUtil.getLong(params, "formId",0L);
        String dataIds =ParamUtil.getString(params, "ids","");
        Long templateId = ParamUtil.getLong(params, "formTemplateId",0L);
        boolean result = false;
        try {
            result = formManager.unLock(formId, dataIds, templateId);
        } catch (SQLException e) {
            LOGGER.info("数据解锁失败，formId="+formId+";ids="+dataIds+";templateId="+templateId);
            resultMap.put("msg","锁定时出现异常！");
        }
        // "msg" appears only after a SQL failure. In every other case it is absent from the reply.
        resultMap.put("success", result);
        return ok(resultMap);
    }
    
    
    /**
     * 检测数据是否锁定
     * @param params
     * @return
     * @throws BusinessException
     */
    @POST
    @Produces({ MediaType.APPLICATION_JSON })
    @Path("checkLock")
    public Response checkLock(Map<String, Object> params)throws BusinessException {
        Map<String,Object> resultMap = new HashMap<String,Object>();
        String dataId= ParamUtil.getString(params, "dataId","");
        String formId = ParamUtil.getString(params, "formId","");
        String info ="";
        // locked starts as true, so missing parameters or a failed check both report the data as
        // locked. formId must be numeric, because Long.valueOf throws on anything else.
        boolean locked = true;
        if(!Strings.isBlank(dataId)&&!Strings.isBlank(formId)){
            try {
                locked = formManager.checkLock(Long.valueOf(formId), dataId);
            } catch (SQLException e) {
                LOGGER.info("校验是否锁定异常。formId:"+formId+";dataId:"+dataId);
                info="校验是否锁定异常";
            }
        }else{
            info="参数不完整，请检查！";
        }
        resultMap.put("msg", info);
        resultMap.put("locked", locked);
        return ok(resultMap);
    }
    
    
    /**
     * 检测数据是否被删除
     * @param params
     * @return
     * @throws BusinessException
     */
    @POST
    @Produces({ MediaType.APPLICATION_JSON })
    @Path("checkDelete")
    public Response checkDelete(Map<String, Object> params)throws BusinessException {
        Map<String,Object> resultMap = new HashMap<String,Object>();
        String dataId= ParamUtil.getString(params, "dataId","");
        Long formId = ParamUtil.getLong(params, "formId",0L);
        String msg= "";
        boolean isExist = false;
        // A formId of 0 (the default) or -1 counts as missing, and the reply then has isExist
        // false with a message.
        if(!Strings.isBlank(dataId)&&formId!=0L&&formId!=-1L){
            try {
                isExist = formManager.checkDelete(formId, dataId);
            } catch (SQLException e) {
                LOGGER.error("校验数据是否存在出现异常，formId="+formId+";ids="+dataId, e);
                msg="校验数据是否存在出现异常";
                // After a failed check the record is reported as existing, so a query error does
                // not look like a deletion.
                isExist = true;
            }
        }else{
            msg="参数不完整，请检查！";
        }
        resultMap.put("msg", msg);
        resultMap.put("isExist", isExist);
        return ok(resultMap);
    }
    
    
    /**
     * 数据编辑加锁
     * @param params
     * @return
     * @throws BusinessException
     */
    @POST
    @Produces({ MediaType.APPLICATION_JSON })
    @Path("checkDataLockForEdit")
    public Response checkDataLockForEdit(Map<String, Object> params)throws BusinessException {
        Map<String,Object> resultMap = new HashMap<String,Object>();
        String dataId = ParamUtil.getString(params, "dataId");
        String formIdStr = ParamUtil.getString(params, "formId");
        String rightId = ParamUtil.getString(params, "rightId");
        // A non-blank result from the manager is the lock outcome and is returned as "msg".
        // success stays true in every case, so callers must look at "msg" to learn whether editing
        // is blocked.
        String result = formManager.checkDataLockForEdit(dataId, formIdStr, rightId);
        boolean success = true;
        if(Strings.isNotBlank(result)){
            resultMap.put("msg", result);
        }
        resultMap.put("success", success);
        return ok(resultMap);
    }
}
