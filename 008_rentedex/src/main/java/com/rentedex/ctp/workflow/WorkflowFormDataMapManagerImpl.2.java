package com.rentedex.ctp.workflow;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.bo.NodeBindFormViewBO;
import com.rentedex.ctp.workflow.bo.WorkflowFormBranchBO;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowFormDataMapManagerImpl implements WorkflowFormDataMapManager {

	private FormManager formManager;

	/**
	 * 通过表单编号，权限编号字符串，获取节点绑定的表单视图
	 */
	public List<NodeBindFormViewBO> parseNodeBindFormViewBO(String nodeFormApp, String nodeOperation) {
		//nodeOperation 格式：1543676086.-8356871640009886809_-4640821381489354090.-6385903027550595567
		if(StringUtil.checkNull(nodeFormApp)||StringUtil.checkNull(nodeOperation)){
			// Blank input gives null rather than an empty list.
			return null;
		}
		FormManager formManager = (FormManager) AppContext.getBean("formManager");

		Map<Long, FormBean> f=new HashMap<Long, FormBean>();

		FormBean edittingFormBean = formManager.getForm(Long.parseLong(nodeFormApp));
		FormBean realEdittingFormBean = formManager.getEditingForm();
		// The form being edited replaces the stored one only when its id prints exactly as the
		// given text. This lets changes that are not yet saved be seen here.
		if(realEdittingFormBean != null && realEdittingFormBean.getId().toString().equals(nodeFormApp)){
			edittingFormBean = realEdittingFormBean;
		}

		List< FormAuthViewBean> operationList=new ArrayList< FormAuthViewBean>();
		String[] authViewId = FormUtil.paraseOperationIds(nodeOperation);
		for(String str : authViewId){//1543676086.-8356871640009886809
			FormAuthViewBean authViewBean = edittingFormBean.getAuthViewBeanById(Long.parseLong(str));
			FormViewBean viewBean = edittingFormBean.getFormView(authViewBean.getFormViewId());
			// Each auth bean gets its view name under the key "viewName" before the list is passed
			// on.
			authViewBean.putExtraAttr("viewName", viewBean.getFormViewName());
			operationList.add(authViewBean);
		}
		return getNodeBindFormViewBOs(edittingFormBean, operationList);
	}



	/**
	 * formApp 指定form的applicationCategoryId
	 * operationId 指定的操作ID
	 */
	public String getLatestFormViewAndOprationName(String formApp, String operationId) {
		FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
		String display = "";

		//获取form对象
		FormBean fbBean = FormService.getForm(Long.parseLong(formApp));
		if (fbBean != null) {
			long operationIdLong = Long.parseLong(operationId);
			//先获取最新的操作按钮ID，防止流程设计器权限时出错
			long operationIdNew = formCacheManager.getNewOperationId(Long.parseLong(formApp), operationIdLong);
			FormAuthViewBean favb = formCacheManager.getAuth(operationIdNew);
			FormViewBean formViewBean =null;
			if (favb != null) {
				long formViewId = favb.getFormViewId();
				formViewBean = fbBean.getFormView(formViewId);
			}
			if (formViewBean != null) {
				List<FormAuthViewBean> operationList = formViewBean.getOperations();
				if (operationList != null && operationList.size() > 0) {
					for (FormAuthViewBean operation : operationList) {
						if (operationIdNew == operation.getId()) {
							// If several operations match, the last one wins. When the form, auth
							// or view is missing, the result stays the empty string.
							display = formViewBean.getFormViewName() + "." + operation.getName();
						}
					}
				}
			}
		}
		return display;
	}



	public Map<Long, String[]> getFormMutilDisplayMap(String formApp, String operationm){
		FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
		Map<Long, String[]> mutilDisplayMap = new HashMap<Long, String[]>();
		FormBean fbBean = FormService.getForm(Long.parseLong(formApp));
		if (fbBean != null && Strings.isNotBlank(operationm)) {
			// The literal words "null" and "undefined" count as no value and give an empty map.
			if("null".equals(operationm) || "undefined".equals(operationm)){
			    return mutilDisplayMap;
			}
			String[] operations = null;
			// The text holds "view.operation" pairs joined by "_", e.g. "11.22_33.44" gives the
			// pairs (11,22) and (33,44). Only the operation part drives the lookup, and the view
			// is found through the operation's auth bean.
			operations = operationm.split("_");
			if(null!=operations){
				for(int i=0;i<operations.length;i++){
					//多视图操作Id
					String formViewOperation = operations[i];
					if(Strings.isNotBlank(formViewOperation)){
						// The dot is escaped as a character class because split takes a regular
						// expression, and a bare "." would match every character.
						String[] viewAndOperation =formViewOperation.split("[.]");
						if(null!=viewAndOperation){
							String myviewId = viewAndOperation[0];
							String myoperationId = viewAndOperation[1];
							String[] infos=new String[2];
							FormAuthViewBean favb = formCacheManager.getAuth(Long.parseLong(myoperationId));
							FormViewBean formViewBean = null;
							if (favb != null) {
								long formViewId = favb.getFormViewId();
								formViewBean = fbBean.getFormView(formViewId);
							}
							if (formViewBean != null) {
								List<FormAuthViewBean> operationList = formViewBean.getOperations();
								if (operationList != null && operationList.size() > 0) {
									for (FormAuthViewBean operation : operationList) {
										if (myoperationId.equals(operation.getId().toString())) {
											String display1 =formViewBean.getFormViewName() + "." + operation.getName();
											infos[0]=formViewBean.getFormViewName();
											infos[1]= display1;
											// Entries are keyed by view id, so a later operation
											// of the same view replaces the earlier entry. The
											// array holds the view name, then
											// "viewName.operationName".
											mutilDisplayMap.put(formViewBean.getId(), infos);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return mutilDisplayMap;
	}

	public List<String[]> getFormMutilDisplayList(String formApp,Map<Long, String[]> mutilDisplayMap){
		List<String[]> mutilDisplayList = new ArrayList<String[]>();
		FormBean fbBean = FormService.getForm(Long.parseLong(formApp));
		if (fbBean != null) {
			List<FormViewBean> views = fbBean.getFormViewList();
			FormViewBean formViewBean =null;
			// The output follows the form's own view order, not the order of the operation string.
			// Views with no entry in the map are left out.
			for (int i = 0; i < views.size(); i++) {
				formViewBean = views.get(i);
				if(null!=mutilDisplayMap.get(formViewBean.getId())){
					mutilDisplayList.add(mutilDisplayMap.get(formViewBean.getId()));
				}
			}
		}
		return mutilDisplayList;
	}




	/**
	 * 获取选择分支的自动条件选项值（所有表的）
	 */
	public List<WorkflowFormBranchBO> getBranchAllFormFields(String formAppId) {
		// A null field name means no table filter, so fields of every table are returned.
		return getFormFieldsForBranch(formAppId, null);
	}



	private List<WorkflowFormBranchBO> getFormFieldsForBranch(String formAppId, String fieldName) {
		List<WorkflowFormBranchBO> vos = new ArrayList<WorkflowFormBranchBO>();

		List<String[]> fieldList = null;
		FormBean formBean = this.getCurrentEditingForm(formAppId);
		Map<String, FormFieldBean> name2FieldBean = new HashMap<String, FormFieldBean>();
		if(formBean != null) {
			List<FormFieldBean> fieldBeanList = this.getFieldBeanListByTableSort(formBean);
			if(Strings.isNotEmpty(fieldBeanList)) {
				for(FormFieldBean bean : fieldBeanList) {
					// If two fields share a name, the later one in table order replaces the
					// earlier.
					name2FieldBean.put(bean.getName(), bean);
				}
			}
			fieldList = this.getDisplayFormField(fieldBeanList,formBean);
		}
		if(Strings.isNotEmpty(fieldList)) {
			for(String[] arr : fieldList) {
				String label = arr[0];
				String name = arr[1];
				FormFieldBean bean = name2FieldBean.get(name);
				// With a field name given, only fields in the same owner table as that field are
				// kept. Table names are compared ignoring case.
				if(Strings.isNotBlank(fieldName)) {
					FormFieldBean currentBean = name2FieldBean.get(fieldName);
					if(!currentBean.getOwnerTableName().equalsIgnoreCase(bean.getOwnerTableName())) {
						continue;
					}
				}
				WorkflowFormBranchBO vo = this.convert2BranchVO(bean);
				if(null!=vo){
					vo.setComplexLabel(label);
				}
				// A row whose name has no field bean still adds a null entry, so the result keeps
				// one entry per display row.
				vos.add(vo);
			}
		}
		return vos;
	}




	/**
	 * 获取选择分支的自动条件选项值（从表的）
	 */
	public List<WorkflowFormBranchBO> getBranchSlaveFormFields(String formApp,String fieldName) {
		return this.getFormFieldsForBranch(formApp, fieldName);
	}

	/**
	 * A null field gives null, and the real input type is copied only when the "realType"
	 * attribute is present.
	 */
	private WorkflowFormBranchBO convert2BranchVO(FormFieldBean field) {
		if(field == null) {
			return null;
		}
		WorkflowFormBranchBO vo = new WorkflowFormBranchBO();
		vo.setName(field.getName());
		vo.setDisplay(field.getDisplay());
		vo.setFieldType(field.getFieldType());
		vo.setInputType(field.getInputType());
		vo.setMasterField(field.isMasterField());
		vo.setSubField(field.isSubField());
		if(null!=field.getExtraAttr("realType")){
			vo.setRealInputType(field.getExtraAttr("realType").toString());
		}

		return vo;
	}


	/**
	 * 因为解析form表单时，解析后的fieldBeanList是按次序存放的，在分支条件设置中需要按照表单设计的tablelist顺序处理字段，所以需要做重新处理
	 */
	private List<FormFieldBean> getFieldBeanListByTableSort(FormBean formBean) {
		List<FormFieldBean> fieldBeanList = new ArrayList<FormFieldBean>();

		List<FormTableBean> tableList = formBean.getTableList();
		// Sub tables are numbered in table-list order, and the main table never takes a number.
		// For tables main, A, B the flags are "", "1", "2". The flag is written onto the field
		// beans themselves.
		int index = 1;//主表标记为空字符串，从表标记为1，2，3，4...依次递增
		for (FormTableBean tempFormTableBean : tableList) {
			List<FormFieldBean> temp = tempFormTableBean.getFields();
			String flag = "";
			if(!tempFormTableBean.isMainTable()){
				flag = String.valueOf(index);
				index ++;
			}
			if (temp != null && !temp.isEmpty()) {
				for(FormFieldBean tempf : temp){
					tempf.putExtraAttr("NotMasterTableFlag", flag);
				}
				fieldBeanList.addAll(temp);
			}
		}
		return fieldBeanList;
	}

	/**
	 * 获取编辑form
	 */
	public FormBean getCurrentEditingForm(String formApp) {
		FormManager formManager = (FormManager) AppContext.getBean("formManager");
		FormBean edittingFormBean = null;
		if(Strings.isNotBlank(formApp)){
			edittingFormBean = formManager.getForm(Long.parseLong(formApp));
			FormBean realEdittingFormBean = formManager.getEditingForm();
			if(realEdittingFormBean != null && realEdittingFormBean.getId().toString().equals(formApp)){
				edittingFormBean = realEdittingFormBean;
			}
		}else{
			edittingFormBean = formManager.getEditingForm();
		}
		return edittingFormBean;
	}



	/**
	 * 获取选择分支的条件选项值（字段）
	 */
	public List<String[]> getSlaveFormFieldListForBranch(String formApp,String fieldName) {
		FormBean formBean = this.getCurrentEditingForm(formApp);
		List<String[]> slaveFieldList = null;
		List<FormFieldBean> tempList = new ArrayList<FormFieldBean>(0);
		if(fieldName != null && formBean != null) {
			List<FormFieldBean> fieldList = formBean.getAllFieldBeans();

			//先获取字段的所属，再去查找所属字段的主从表的所有字段列表
			FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName);
			if(fieldList != null && fieldList.size() > 0){
				for (FormFieldBean field : fieldList) {
					if (field != null) {
						if(formFieldBean.getOwnerTableName().equals(field.getOwnerTableName().toLowerCase())){
							tempList.add(field);
						}
					}
				}
				slaveFieldList = this.getDisplayFormField(tempList,formBean);
			}
		}
		return slaveFieldList;
	}

	public String getSlaveFormFieldJsonForBranch(String formApp,String fieldName) throws Exception {
		FormBean formBean = this.getCurrentEditingForm(formApp);
		List<FormFieldBean> tempList = new ArrayList<FormFieldBean>(0);
		if(fieldName != null && formBean != null) {
			List<FormFieldBean> fieldList = formBean.getAllFieldBeans();

			//先获取字段的所属，再去查找所属字段的主从表的所有字段列表
			FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName);
			if(fieldList != null && fieldList.size() > 0){
				for (FormFieldBean field : fieldList) {
					if (field != null) {
						if(formFieldBean.getOwnerTableName().equals(field.getOwnerTableName().toLowerCase())){
							tempList.add(field);
						}
					}
				}
			}
		}

		String fieldJSON = formFieldBeanListToJSON(tempList);
		// Null or blank JSON becomes "[]", so callers always get array text.
		if(fieldJSON==null || "".equals(fieldJSON.trim())){
			fieldJSON = "[]";
		}
		return fieldJSON;

	}


	/**
	 * 获取选择分支的条件选项值（时间或日期字段）
	 */
	public List<String[]> getFormDateFieldListForBranch(String formApp,String formsonId, String type) {
		FormBean formBean = this.getCurrentEditingForm(formApp);
		List<FormFieldBean> slaveFieldList = null;
		List<String[]> slaveFieldDisplayList = null;
		if(formBean != null) {
			// A null or blank sub-table id selects the main table, where only master fields are
			// taken. Otherwise the field's owner table name must equal the id exactly.
			boolean isMain = formsonId == null || "".equals(formsonId.trim());
			String ownerTableName = formsonId;

			List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
			slaveFieldList = new ArrayList<FormFieldBean>();
			if(fieldList != null && fieldList.size() > 0){
				// "date" accepts both date and datetime real types, while "datetime" accepts only
				// datetime. Any other type leaves the list empty rather than null.
				if("date".equals(type)){
					//兼容空输入框日期，空输入框日期是扩展日期字段
					for (FormFieldBean field : fieldList) {
						// The real type is checked, not the declared one, so blank text inputs
						// extended to a date are included.
						FormFieldComBean.FormFieldComEnum fieldRealType  = this.getRealType(field,formBean);
						if(FormFieldComBean.FormFieldComEnum.EXTEND_DATE.equals(fieldRealType) || FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.equals(fieldRealType)){
							if(isMain && field.isMasterField()){
								slaveFieldList.add(field);
							}else if(field.getOwnerTableName().equals(ownerTableName)){
								slaveFieldList.add(field);
							}
						}
					}
				}else if("datetime".equals(type)){
					for (FormFieldBean field : fieldList) {
						FormFieldComBean.FormFieldComEnum fieldRealType  = this.getRealType(field,formBean);
						if(FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.equals(fieldRealType)){
							if(isMain && field.isMasterField()){
								slaveFieldList.add(field);
							}else if(field.getOwnerTableName().equals(ownerTableName)){
								slaveFieldList.add(field);
							}
						}
					}
				}
			}
			slaveFieldDisplayList = this.getDisplayFormField(slaveFieldList,formBean);
		}

		return slaveFieldDisplayList;
	}

	public String getFormDateFieldJsonForBranch(String formApp,String formsonId, String type) throws Exception {
		FormBean formBean = this.getCurrentEditingForm(formApp);
		List<FormFieldBean> slaveFieldList = null;
		if(formBean != null) {
			boolean isMain = formsonId == null || "".equals(formsonId.trim());
			String ownerTableName = formsonId;

			List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
			slaveFieldList = new ArrayList<FormFieldBean>();
			if(fieldList != null && fieldList.size() > 0){
				if("date".equals(type)){
					//兼容空输入框日期，空输入框日期是扩展日期字段
					for (FormFieldBean field : fieldList) {
						FormFieldComBean.FormFieldComEnum fieldRealType  = this.getRealType(field,formBean);
						if(FormFieldComBean.FormFieldComEnum.EXTEND_DATE.equals(fieldRealType) || FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.equals(fieldRealType)){
							if(isMain && field.isMasterField()){
								slaveFieldList.add(field);
							}else if(field.getOwnerTableName().equals(ownerTableName)){
								slaveFieldList.add(field);
							}
						}
					}
				}else if("datetime".equals(type)){
					for (FormFieldBean field : fieldList) {
						FormFieldComBean.FormFieldComEnum fieldRealType  = this.getRealType(field,formBean);
						if(FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.equals(fieldRealType)){
							if(isMain && field.isMasterField()){
								slaveFieldList.add(field);
							}else if(field.getOwnerTableName().equals(ownerTableName)){
								slaveFieldList.add(field);
							}
						}
					}
				}
			}
		}

		String fieldJSON = formFieldBeanListToJSON(slaveFieldList);
		// Null or blank JSON becomes "[]", so callers always get array text.
		if(fieldJSON==null || "".equals(fieldJSON.trim())){
			fieldJSON = "[]";
		}
		return fieldJSON;
	}
	
	private List<WorkflowFormBranchBO> convert2WorkflowFormBranchVO(FormBean formBean,
			List<String[]> slaveFieldDisplayList) {
		List<WorkflowFormBranchBO> vos= new ArrayList<WorkflowFormBranchBO>();
    	List<FormFieldBean> slaveFieldList= new ArrayList<FormFieldBean>();
    	if(Strings.isNotEmpty(slaveFieldDisplayList)){
    		for(String[] arr:slaveFieldDisplayList){
    			String label = arr[0];
    			String name = arr[1];
    			FormFieldBean bean = formBean.getFieldBeanByName(name);
    			WorkflowFormBranchBO vo = this.convert2BranchVO(bean);
    			if(null!=vo){
    				vo.setComplexLabel(label);
    			}
    			vos.add(vo);
    		}
    	}
		return vos;
	}

    /**
     * 获取选择分支的选项值（字段）， line 2触发条件 = line 1表单
     */
	public List<String[]> getFormSameFieldListForBranch(String formApp,String fieldName) {
		FormBean formBean = this.getCurrentEditingForm(formApp);
		List<FormFieldBean> slaveFieldList = null;
		List<String[]> slaveFieldDisplayList = null;
		if(formBean != null) {
			List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
			FormFieldBean targetFieldBean = this.getFormFieldBean(formBean, fieldName);
			// Only fields of the same type as the chosen field are offered for comparison.
			slaveFieldList = this.getTheSameTypeFormField(fieldList, targetFieldBean, formBean);
			slaveFieldDisplayList = this.getDisplayFormField(slaveFieldList,formBean);
		}
		return slaveFieldDisplayList;
	}



	public List<WorkflowFormBranchBO> getBranchInExcludeFormFields(String formApp,String fieldName) {
		FormBean formBean = this.getCurrentEditingForm(formApp);
		List<FormFieldBean> slaveFieldList = null;
		List<String[]> slaveFieldDisplayList = null;
		if(formBean != null) {
			List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
			FormFieldBean targetFieldBean = this.getFormFieldBean(formBean, fieldName);
			// Only fields of the same type as the chosen field are offered for comparison.
			slaveFieldList = this.getTheSameTypeFormField(fieldList, targetFieldBean, formBean);
			slaveFieldDisplayList = this.getDisplayFormField(slaveFieldList,formBean);
		}
		// When the form is missing, the display list stays null and an empty list is returned.
		List<WorkflowFormBranchBO> vos = this.convert2WorkflowFormBranchVO(formBean,slaveFieldDisplayList);
		return vos;
	}

	/**
     * 获取选择分支的选项值（字段）， line 2触发条件 = line 1表单
     */
	public String getFormSameFieldJsonForBranch(String formApp, String fieldName) throws Exception {
		FormBean formBean = this.getCurrentEditingForm(formApp);
		List<FormFieldBean> slaveFieldList = null;
		if(formBean != null) {
			List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
			FormFieldBean targetFieldBean = this.getFormFieldBean(formBean, fieldName);
			slaveFieldList = this.getTheSameTypeFormField(fieldList, targetFieldBean, formBean);
		}

		String fieldJSON = formFieldBeanListToJSON(slaveFieldList);
		// Null or blank JSON becomes "[]", so callers always get array text.
		if(fieldJSON==null || "".equals(fieldJSON.trim())){
			fieldJSON = "[]";
		}
		return fieldJSON;


	}
}
