/*
 * Holds one binding scenario's settings for a form: who may use it, which fields a list shows,
 * searches and sorts by, which operations are allowed per view type, and which buttons appear
 * where. Access checks compare a user's organisation domain IDs with the org IDs in
 * moduleAuthList. Permission lookups read authList by key, except the update permission, which is
 * picked from updateAuthList. The sort methods turn orderByList into a comma-separated sort
 * clause. The clone methods copy each list entry by entry, and getJsonStringByType serialises the
 * bean, adding module authorisations, formulas and button parameters only for export (type 2).
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.button.CommonBtn;
import com.rentedex.cap4.form.bean.fieldCtrl.FormFieldUtil;
import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.cap4.form.util.FormDesignUtil;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.PageContext;

import org.apache.commons.logging.Log;

/**
 * Extends BasePO, which supplies the id field that getJsonStringByType reads and the clone methods
 * copy.
 */
public class FormBindAuthBean extends BasePO {
    /**
     * Used only when an org lookup fails in moduleAuth2JsonMap.
     */
    private static final Log logger = CtpLogFactory.getLog(FormBindAuthBean.class);
	
	private static final long serialVersionUID = -2429050614210015685L;

	/**
	 * 权限项
	 */
	public static enum AuthName {
		/**
		 * Each constant holds the key matched against SimpleObjectBean names in authList, a
		 * display text, a sort number and a mobile flag; the flag is true for add, update, browse,
		 * delete, lock, unlock and custom operations and false for the rest.
		 */
		ADD("add","新增",1,true),
		UPDATE("update","修改",2,true),
		BROWSE("browse","显示",3,true),
		BATHUPDATE("bathupdate","批量修改",4,false),
		BATHFRESH("bathFresh","批量刷新",5,false),
		ALLOWDELETE("allowdelete","删除",6,true),
		ALLOWLOCK("allowlock","加锁",7,true),
		ALLOWUNLOCK("allowunlock","解锁",8,true),
		ALLOWEXPORT("allowexport","导出",9,false),
		ALLOWIMPORT("allowimport","导入",10,false),
		ALLOWPRINT("allowprint","打印",11,false),
		ALLOWLOG("allowlog","查看日志",12,false),
		FORMULA("formula","操作范围",13,false),
		CUSTOM_SET("customSet","自定义操作", 14, true);
		
		private String key;
		private String text;
		private Integer sort;
		private boolean mobile;

		private AuthName(String key, String text,int sort,boolean mobile) {
			this.key = key;
			this.text = text;
			this.sort = sort;
			this.mobile = mobile;
		}

		/**
		 * Linear scan comparing keys exactly and case-sensitively; an unknown or null key returns
		 * null, so callers must check the result. For example "bathFresh" maps to BATHFRESH but
		 * "bathfresh" matches nothing.
		 */
		public static AuthName getEnumByKey(String key) {
			for (AuthName e : AuthName.values()) {
				if(e.getKey().equals(key)){
					return e;
				}
			}
			return null;
		}
		
		
		public String getKey() {
			return key;
		}

		/**
		 * Setters on an enum constant change that single shared instance, so a new value is seen
		 * by every caller using the constant for the rest of the run.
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

		public Integer getSort() {
			return sort;
		}

		public void setSort(int sort) {
			this.sort = sort;
		}

		public boolean isMobile() {
			return mobile;
		}

		public void setMobile(boolean mobile) {
			this.mobile = mobile;
		}
		
	}	
	
	/**
	 * 显示位置
	 */
	public static enum ShowPosition {
		/**
		 * These keys are compared with the names of btnShowOrderList entries in
		 * getAllBtnListByBtnOrder to choose which button order to read.
		 */
		ToolBar("toolbar","列表工具栏",""),
		DataRow("dataRow","列表行","");
		private String key;
		private String text;
		private String i18n;

		private ShowPosition(String key, String text,String i18n) {
			this.key = key;
			this.text = text;
			this.i18n = i18n;
		}

		public String getKey() {
			return key;
		}

		public String getText() {
			return text;
		}

		/**
		 * Same exact-match scan as AuthName.getEnumByKey; returns null when no key matches.
		 */
		public static ShowPosition getEnumByKey(String key) {
			for (ShowPosition e : ShowPosition.values()) {
				if(e.getKey().equals(key)){
					return e;
				}
			}
			return null;
		}
		
		/**
		 * Produces a JSON object mapping each key to its text; a HashMap is used, so the key order
		 * in the output is not fixed.
		 */
		public static String getJsonString(){
		    Map<String,String> jsonMap = new HashMap<String,String>();
		    for (ShowPosition e : ShowPosition.values()) {
				jsonMap.put(e.getKey(),e.getText());
			}
		    return JSONUtil.toJSONString(jsonMap);
		}
	}	
	
	private String name;
	private long formId;
	private long creator;
	private String modifyTime;
	private String createTime;
	/**
	 * Owning binding; clone(FormBindBean) replaces it so a copy can be attached to a different
	 * binding.
	 */
	private FormBindBean formBindBean;
	
	/**
	 * Optional condition formula; when null, the JSON holds an empty formFormula object and export
	 * skips the formula lookup.
	 */
	private FormFormulaBean formFormulaBean;
	
	/**
	 * 列表显示字段名称
	 */
	private List<SimpleObjectBean> showFieldList = new ArrayList<>();
	/**
	 * 默认显示排序
	 */
	private List<SimpleObjectBean> orderByList = new ArrayList<>();
	/**
	 * 检索条件的字段名称
	 */
	private List<SimpleObjectBean> searchFieldList = new ArrayList<SimpleObjectBean>();		
	/**
	 * 权限列表
	 */
	private List<SimpleObjectBean> authList = new ArrayList<>();	
	/**
	 * 修改权限
	 */
	private List<SimpleObjectBean> updateAuthList = new ArrayList<>();
	/**
	 * 自定义权限
	 */
	private List<SimpleObjectBean> customAuthList = new ArrayList<>();
	
	
	/**
	 * 应用场景权限
	 */
	private List<FormModuleAuth> moduleAuthList = new ArrayList<FormModuleAuth>();
	
	/**
	 * 是否支持扫描输入
	 */
	private String scanCodeInput = "0";
	
	/**
	 * Starts as an empty string rather than null, so getJsonStringByType writes an empty string
	 * when it is never set.
	 */
	private String comments = "";
	
	/**
	 * 显示按钮位置与顺序
	 */
	private List<SimpleObjectBean> btnShowOrderList = new ArrayList<>();
	
	/**
	 * 自定义按钮
	 */
	private List<Map<String,Object>> customBtnList = new ArrayList<Map<String,Object>>();
	
	/**
	 * 默认按钮的全部信息拼接的map
	 */
	private Map<String,Map<String,String>> btnShowOrderMap = new HashMap<String,Map<String,String>>();
	
	/**
	 * 校验该场景是否有权限
	 */
	public boolean checkRight(long userId) throws BusinessException {
        // The org manager is fetched from the application context on every call rather than kept
        // in a field.
        OrgManager extendMemberOrgManager = (OrgManager) AppContext.getBean("orgManager");
        // Only these eight org types are requested, so the comparison in checkRight(List) covers
        // just the domain IDs returned for them.
        String[] orgTypes = {Enums.FormModuleAuthOrgType.Member.getText(), //包含人员、部门、职务、团队、岗位、集团、单位层级；
                             Enums.FormModuleAuthOrgType.Department.getText(),
                             Enums.FormModuleAuthOrgType.Level.getText(),
                             Enums.FormModuleAuthOrgType.Post.getText(),
                             Enums.FormModuleAuthOrgType.Team.getText(),
                             //集团单位
                             Enums.FormModuleAuthOrgType.Account.getText(),
                             Enums.FormModuleAuthOrgType.BusinessAccount.getText(),
                             Enums.FormModuleAuthOrgType.BusinessDepartment.getText()};
        List<Long> list = extendMemberOrgManager.getUserDomainIDs(userId, orgTypes);
        return checkRight(list);
	}
	
	/**
	 * 校验该场景是否有权限
	 * @param userDomainList	用户角色
	 */
	public boolean checkRight(List<Long> userDomainList) throws BusinessException {
		// Access is granted as soon as any moduleAuthList org ID appears among the user's domain
		// IDs; a null or empty domain list, or an empty moduleAuthList, yields false. Example:
		// domains [10, 20] and authorised org IDs [30, 20] give true at the second entry.
		boolean hasRight = false;
		if(Strings.isNotEmpty(userDomainList)){
			// A HashSet gives constant-time lookups and collapses duplicate IDs in the input.
			Set<Long> sLongs = new HashSet<Long>(userDomainList);
			for (FormModuleAuth formModuleAuth : moduleAuthList) {
				if(sLongs.contains(formModuleAuth.getOrgId())){
					hasRight = true;
					break;
				}
			}
		}
		return hasRight;
	}
	
	/**
	 * 获取新增权限
	 */
	public String getNewFormAuth(){
		return getAuthByName(AuthName.ADD.getKey());
	}
	
	/**
	 * 获取新增权限
	 */
	public String getNewFormAuth(Enums.ViewType viewType){
		return getAuthByName(viewType,AuthName.ADD.getKey());
	}
	
	/**
	 * 获取修改权限
	 */
	public String getUpdateFormAuth(){
		return getAuthByName(AuthName.UPDATE.getKey());
	}		
	
	/**
	 * 获取修改权限
	 */
	public String getUpdateFormAuth(Enums.ViewType viewType){
		return getAuthByName(viewType,AuthName.UPDATE.getKey());
	}		
	
	/**
	 * 获取显示权限
	 */
	public String getShowFormAuth(){
		return getAuthByName(AuthName.BROWSE.getKey());
	}	
	
	/**
	 * 获取显示权限
	 */
	public String getShowFormAuth(Enums.ViewType viewType){
		return getAuthByName(viewType,AuthName.BROWSE.getKey());
	}	

	/**
	 * 根据名称获取权限规则
	 */
	public String getAuthByName(String name){
		// The one-argument overloads all pass the default form view type, so they return the value
		// field and never phoneValue.
		return getAuthByName(Enums.ViewType.RentedexForm,name);
	}		
	
	/**
	 * 根据名称获取权限规则
	 */
	public String getAuthByName(Enums.ViewType viewType,String name){
		// Stays null when no rule object is found, so callers must handle a missing permission.
		String result = null;
		SimpleObjectBean sob = getAuthObjByName(viewType,name);
		if(sob !=null){
			// Only RentedexForm reads value. Every other view type reads phoneValue.
			if(viewType == Enums.ViewType.RentedexForm){
				result = sob.getValue();
			}else{
				result = sob.getPhoneValue();
			}
		}
		
		return result;
	}
	
	/**
	 * 根据名称获取权限规则对象
	 */
	public SimpleObjectBean getAuthObjByName(String name){
	    return getAuthObjByName(Enums.ViewType.RentedexForm,name);
	}
	
	/**
	 * 根据名称获取权限规则对象
	 */
	public SimpleObjectBean getAuthObjByName(Enums.ViewType viewType,String name){
		// Update lookups ignore authList and read updateAuthList instead; every other name is
		// matched against authList by exact name, and the first match wins.
		SimpleObjectBean authObj = null;
		//如果是修改，则取updateAuthList中第一条当前端有值的记录，都没有则取第一条
		if(AuthName.UPDATE.getKey().equals(name)){
			if(Strings.isNotEmpty(updateAuthList)){
				for (SimpleObjectBean obj : updateAuthList) {
					// Only the two view types tested here can match; for any other view type no
					// entry qualifies and the fallback below returns the first entry. Example:
					// entries A (value empty, phoneValue set) and B (value set) give B for the
					// form view and A for Phone.
					if(viewType == Enums.ViewType.RentedexForm && Strings.isNotEmpty(obj.getValue())){
						authObj = obj;
						break;
					}else if(viewType == Enums.ViewType.Phone && Strings.isNotEmpty(obj.getPhoneValue())){
						authObj = obj;
						break;
					}
				}
				// When no entry has a value for the view type, the first entry still serves as the
				// default; an empty updateAuthList leaves the result null.
				if(authObj == null){
					authObj = updateAuthList.get(0);
				}
			}
		}else {
			for (SimpleObjectBean sob : authList) {
				// getName is called on every entry before a match, so each authList entry must
				// carry a non-null name.
				if(sob.getName().equals(name)){
					authObj = sob;
					break;
				}
			}
		}
		return authObj;
	} 	
	
	/**
	 * 获取列名称数组
	 */
	public String[] getShowFieldStr4SQL(){
		// The array keeps showFieldList order; an empty list gives an empty array.
		String[] fields = new String[showFieldList.size()];
		for(int i=0;i<showFieldList.size();i++){
			fields[i] = showFieldList.get(i).getName();
		}
		return fields;
	}	
	
	/**
	 * 获取默认排序规则
	 */
	public String getSortStr(String masterTableName){
		// Prefixes each field with the master table name unless the name already contains it, then
		// appends its direction. Example: master "t1" with entries (name, asc) and (t1.age, desc)
		// gives "t1.name asc,t1.age desc"; an empty orderByList gives "".
		StringBuilder sortStr = new StringBuilder();
		if(orderByList != null && orderByList.size()>0){
			//查询被选择字段
			for (SimpleObjectBean orderField : orderByList) {
				// The builder is empty only before the first field is appended, so this check
				// decides whether a leading comma is needed.
				if(StringUtil.checkNull(sortStr.toString())){
					// contains is a substring test, so any field name that includes the table name
					// anywhere is left unprefixed.
					if(!orderField.getName().contains(masterTableName)){	
						sortStr.append(masterTableName).append(".").append(orderField.getName()).append(" ").append(orderField.getValue());
					}else{
						sortStr.append(orderField.getName()).append(" ").append(orderField.getValue());
					}
				}else{
					if(!orderField.getName().contains(masterTableName)){	
						sortStr.append(",");
						sortStr.append(masterTableName).append(".").append(orderField.getName()).append(" ").append(orderField.getValue());
					}else{
						sortStr.append(",");
						sortStr.append(orderField.getName()).append(" ").append(orderField.getValue());
					}
				}
			}
		}	
		return sortStr.toString();
	}
	
	/**
	 * 获取默认排序规则
	 */
	public String getSortStr(String masterTableName,boolean reverse) {
		// Builds the same clause as the one-argument overload, but can flip each direction and
		// adds explicit null placement on some databases.
		StringBuilder sortStr = new StringBuilder();
		if (orderByList != null && orderByList.size() > 0) {
			boolean isAddNulls = false;
			// Ascending fields get nulls first and descending fields nulls last on the three
			// database types matched here; any other database gets no null clause.
			String dbType = SystemEnvironment.getDatabaseType();
			if ("dm dbms".equals(dbType) || "Oracle".equalsIgnoreCase(dbType) || "PostgreSQL".equalsIgnoreCase(dbType)) {
				isAddNulls = true;
			}
			// 查询被选择字段
			for (SimpleObjectBean orderField : orderByList) {
				// Works on a local copy of the direction, so the stored orderByList values are not
				// changed by reversal.
				String orderFieldValue = orderField.getValue();
				// Reversal treats a blank direction as ascending, so it becomes desc; asc becomes
				// desc, desc becomes asc, and any other text is kept as it is.
				if (reverse) {
					if (Strings.isBlank(orderFieldValue) || "asc".equals(orderFieldValue)) {
						orderFieldValue = "desc";
					} else {
						if ("desc".equals(orderFieldValue)) {
							orderFieldValue = "asc";
						}
					}
				}
				
				// Applied after reversal, so the null rule follows the final direction. Example:
				// stored asc reversed to desc gives "desc nulls last ".
				if(isAddNulls) {
					String orderRule = " nulls first ";
					if ("desc".equals(orderFieldValue)) {
						orderRule = " nulls last ";
					}
					orderFieldValue += orderRule;
				}
				if (StringUtil.checkNull(sortStr.toString())) {
					if (!orderField.getName().contains(masterTableName)) {
						sortStr.append(masterTableName);
						sortStr.append(".");
						sortStr.append(orderField.getName());
						sortStr.append(" ");
						sortStr.append(orderFieldValue);
					} else {
						sortStr.append(orderField.getName());
						sortStr.append(" ");
						sortStr.append(orderFieldValue);
					}
				} else {
					if (!orderField.getName().contains(masterTableName)) {
						sortStr.append(",");
						sortStr.append(masterTableName);
						sortStr.append(".");
						sortStr.append(orderField.getName());
						sortStr.append(" ");
						sortStr.append(orderFieldValue);
					} else {
						sortStr.append(",");
						sortStr.append(orderField.getName());
						sortStr.append(" ");
						sortStr.append(orderFieldValue);
					}
				}
			}
		}
		return sortStr.toString();
	}
	
	/**
	 * 获取权限数据
	 */
	public String[] getAuthStr(){
		// Returns a two-element array of the org references and their display names; with no
		// module authorisations both elements are empty strings.
		if(!moduleAuthList.isEmpty()){
			StringBuilder idSB = new StringBuilder();
			for (FormModuleAuth moduleAuth : moduleAuthList) {
				// Each entry becomes the org type's text, a pipe and the org ID, then a comma, so
				// two entries give "<type text>|5,<type text>|9," before trimming.
				idSB.append(Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByKey(moduleAuth.getOrgType()).getText()).append("|").append(moduleAuth.getOrgId());
				idSB.append(",");
			}
			String ids = idSB.toString();
			// The list is non-empty inside this branch, so there is always a trailing comma to
			// remove.
			ids = ids.substring(0,ids.length()-1);
			PageContext pageContext = null;
			// Display names come from the tag-library helper called with a null page context; a
			// blank result is returned as an empty string.
			String names = Functions.showOrgEntities(ids, pageContext);
			return new String[]{ids,Strings.isBlank(names)?"":names};
		}
		return new String[]{"",""};
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
	 // The plain clone keeps the current owning binding.
	 return clone(this.formBindBean);
	}
	
	public Object clone(FormBindBean formBindBean) throws CloneNotSupportedException {
		// super.clone makes a field-by-field copy; the lists below are then replaced with new
		// lists of per-entry clones, so adding or removing entries in the copy leaves this bean's
		// lists unchanged.
		FormBindAuthBean obj = (FormBindAuthBean)super.clone();
		// The id is set explicitly so the copy carries the same id as this bean.
		obj.setId(this.getId());
		obj.setFormBindBean(formBindBean);
		//权限克隆
		List<SimpleObjectBean> tempAuthList = new ArrayList<SimpleObjectBean>();
		for (SimpleObjectBean sob : authList) {
			tempAuthList.add((SimpleObjectBean)sob.clone());
		}
		obj.setAuthList(tempAuthList);
		//权限克隆
		tempAuthList = new ArrayList<SimpleObjectBean>();
		for (SimpleObjectBean sob : updateAuthList) {
			tempAuthList.add((SimpleObjectBean)sob.clone());
		}
		obj.setUpdateAuthList(tempAuthList);
		
		//自定义权限克隆
		tempAuthList = new ArrayList<SimpleObjectBean>();
		for (SimpleObjectBean sob : customAuthList) {
			tempAuthList.add((SimpleObjectBean)sob.clone());
		}
		obj.setCustomAuthList(tempAuthList);
		
		//列表显示字段克隆
		List<SimpleObjectBean> tempShowFieldList = new ArrayList<SimpleObjectBean>();
		for (SimpleObjectBean sob : showFieldList) {
			tempShowFieldList.add((SimpleObjectBean)sob.clone());
		}
		obj.setShowFieldList(tempShowFieldList);
		
		//自定义默认排序规则
		List<SimpleObjectBean> tempOrderByList = new ArrayList<SimpleObjectBean>();
		for (SimpleObjectBean sob : orderByList) {
			tempOrderByList.add((SimpleObjectBean)sob.clone());
		}
		obj.setOrderByList(tempOrderByList);
		
		//检索条件的字段名称克隆
		List<SimpleObjectBean> tempSearchFieldList = new ArrayList<SimpleObjectBean>();
		for (SimpleObjectBean sob : searchFieldList) {
			tempSearchFieldList.add((SimpleObjectBean)sob.clone());
		}
		obj.setSearchFieldList(tempSearchFieldList);
		
		//按钮位置与排序克隆
		List<SimpleObjectBean> tempBtnShowOrderList = new ArrayList<SimpleObjectBean>();
		for (SimpleObjectBean sob : btnShowOrderList) {
			tempBtnShowOrderList.add((SimpleObjectBean)sob.clone());
		}
		obj.setBtnShowOrderList(tempBtnShowOrderList);		
		
		//应用场景权使用限克隆
		List<FormModuleAuth> tempModuleAuthList = new ArrayList<FormModuleAuth>();
		for (FormModuleAuth fma : moduleAuthList) {
			FormModuleAuth moduleAuth = (FormModuleAuth) fma.clone();
			// Module authorisation clones also get the source id set back, so each copy keeps its
			// original id.
			moduleAuth.setId(fma.getId());
			tempModuleAuthList.add(moduleAuth);
		}
		obj.setModuleAuthList(tempModuleAuthList);		
		
		//设置条件公式
		if(null != formFormulaBean){
			// The formula is cloned against the passed binding's form bean, so formBindBean must
			// be non-null whenever a formula is set.
			obj.setFormFormulaBean((FormFormulaBean) formFormulaBean.clone(formBindBean.getFormBean()));
		}
				
		//自定义按钮
		List<Map<String,Object>> cloneCustomBtnList = new ArrayList<Map<String,Object>>();
		for (Map<String, Object> btnInfoMap : customBtnList) {
			// Each button map is copied with putAll, a shallow copy: the copy gets new maps, but
			// the values inside them are the same objects.
			Map<String,Object> tempBtnInfoMap = new HashMap<String,Object>();
			tempBtnInfoMap.putAll(btnInfoMap);
			cloneCustomBtnList.add(tempBtnInfoMap);
		}
		obj.setCustomBtnList(cloneCustomBtnList);
		
		// Fields not reassigned above, such as btnShowOrderMap, name and formId, keep whatever
		// super.clone gave the copy.
		return obj;
	}
	
	/**
	 * Type 2 marks export and adds module authorisations, the condition formula and export-ready
	 * button parameters; any other type gives only the basic settings and lists.
	 */
	Map<String,Object> getJsonStringByType(int type,BusinessDataBean businessDataBean,FormBean formbean){
		Map<String,Object> jsonMap = new HashMap<String,Object>();
		// Numeric fields are turned into strings by concatenation, so a long id appears as its
		// decimal text.
		jsonMap.put("id", this.id+"");
		jsonMap.put("formId", this.formId+"");
		jsonMap.put("name", this.name);
		jsonMap.put("creator", this.creator+"");
		jsonMap.put("createTime", this.createTime);
		jsonMap.put("modifyTime", this.modifyTime);
		jsonMap.put("scanCodeInput", this.scanCodeInput);
		jsonMap.put("comments", this.comments);
		//列表显示字段
		jsonMap.put("showFieldList", FormDesignUtil.getJsonObjList4SimpleObj(showFieldList));
		//默认排序规则
		jsonMap.put("orderByList", FormDesignUtil.getJsonObjList4SimpleObj(orderByList));
		//查询字段
		jsonMap.put("searchFieldList", FormDesignUtil.getJsonObjList4SimpleObj(searchFieldList,true));
		//权限列表
		jsonMap.put("authList", FormDesignUtil.getJsonObjList4SimpleObj(authList,true));
		//修改权限
		jsonMap.put("updateAuthList", FormDesignUtil.getJsonObjList4SimpleObj(updateAuthList,true));
		//自定义权限
		jsonMap.put("customAuthList", FormDesignUtil.getJsonObjList4SimpleObj(customAuthList));
		//条件公式
		Map<String,Object> formulaObj = new HashMap<String,Object>();
		// Without a formula the formFormula entry is an empty map rather than absent.
		if(formFormulaBean != null){
			formulaObj.put("type", "auth");
			formulaObj.put("name", "formula");	
			formulaObj.put("value", formFormulaBean.getFormulaId()+"");	
			formulaObj.put("display", "");	
		}
		jsonMap.put("formFormula" ,formulaObj);
		
		if(2 == type){//导出信息
			/**
			 * 应用场景权限
			 */
			//设置场景权限
			List<Map<String,Object>> moduleAuths = new ArrayList<Map<String,Object>>(moduleAuthList.size());
			for (FormModuleAuth moduleAuth : moduleAuthList) {
				moduleAuths.add(moduleAuth2JsonMap(moduleAuth));
			}
			jsonMap.put("moduleAuthsList", moduleAuths);
			if(formFormulaBean != null){
			    // The formula record is appended to businessDataBean's formula list, so the
			    // caller's businessDataBean collects every formula referenced during the export.
			    FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4)AppContext.getBean("formApi4Cap4");
				CtpFormula formula = formApi4Cap4.getFormula(formFormulaBean.getFormulaId());
				businessDataBean.getCtpFormulaList().add(formula);
				jsonMap.put("conditionFormula" , FormDesignUtil.getFormulaJsonMap4Export(formbean, formula,formFormulaBean,businessDataBean));
			}
		}
		// 显示按钮位置与顺序
		jsonMap.put("btnShowOrderList", btnShowOrderList);	
		
		//自定义按钮信息输出
		if(2 == type){
			// Export rewrites each custom button's customParam in place with the JSON its handler
			// fills in, so this bean's own list changes; a button whose type has no handler is
			// skipped and keeps its parameters, and each map must hold a non-null type.
			for (Map<String, Object> customBtn : customBtnList) {
				CommonBtn btn = FormFieldUtil.getCustomBtnById(customBtn.get("type").toString());
				if(btn == null){
					continue;
				}
				Map<String,Object> customBtnParam = new HashMap<String,Object>();
				btn.getJson4Export(formbean,customBtn.get("customParam")==null?"":customBtn.get("customParam").toString(), businessDataBean, customBtnParam);
				customBtn.put("customParam", JSONUtil.toJSONString(customBtnParam));	
			}
			jsonMap.put("customBtnList", customBtnList);	
		}else{
			jsonMap.put("customBtnList", customBtnList);	
		}

		return jsonMap;
	}
	
	private Map<String, Object> moduleAuth2JsonMap(FormModuleAuth moduleAuth) {
	   // Resolves a display name by org type, using type-specific lookups for member, department,
	   // team, level and post, and getEntityOnlyById for account and every other type.
	   OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		Map<String, Object> result = new HashMap<String,Object>();
		// IDs are written as strings, while moduleType, state and orgType keep their own types.
		result.put("id", String.valueOf(moduleAuth.getId()));
		result.put("formId", String.valueOf(moduleAuth.getFormId()));
		result.put("moduleName", moduleAuth.getModuleName());
		result.put("moduleType", moduleAuth.getModuleType());
		result.put("state", moduleAuth.getState());
		result.put("orgType", moduleAuth.getOrgType());
		result.put("orgId", String.valueOf(moduleAuth.getOrgId()));
		result.put("moduleId", String.valueOf(moduleAuth.getModuleId()));
		try {
			int orgType = moduleAuth.getOrgType();
			if(Enums.FormModuleAuthOrgType.Member.getKey() == orgType){
				V3xOrgEntity member = orgManager.getMemberById(moduleAuth.getOrgId());
				// A missing entity leaves showName out of the map rather than setting it to null.
				if (null != member) {
					result.put("showName", member.getName());
				}
			}else if (Enums.FormModuleAuthOrgType.Department.getKey() == orgType){
				V3xOrgEntity department = orgManager.getDepartmentById(moduleAuth.getOrgId());
				if (null != department) {
					result.put("showName", department.getName());
				}
			}else if (Enums.FormModuleAuthOrgType.Team.getKey() == orgType){
				V3xOrgEntity team = orgManager.getTeamById(moduleAuth.getOrgId());
				if (null != team) {
					result.put("showName", team.getName());
				}
			}else if (Enums.FormModuleAuthOrgType.Level.getKey() == orgType){
				V3xOrgEntity level = orgManager.getLevelById(moduleAuth.getOrgId());
				if (null != level) {
					result.put("showName", level.getName());
				}
			}else if (Enums.FormModuleAuthOrgType.Post.getKey() == orgType){
				V3xOrgEntity post = orgManager.getPostById(moduleAuth.getOrgId());
				if (null != post) {
					result.put("showName", post.getName());
				}
			}
		        else if (Enums.FormModuleAuthOrgType.Account.getKey() == orgType){
                        V3xOrgEntity account = orgManager.getEntityOnlyById(moduleAuth.getOrgId());
                        if (null != account) {
                            result.put("showName", account.getName());
                        }
                    }
			else {
				V3xOrgEntity entity = orgManager.getEntityOnlyById(moduleAuth.getOrgId());
				if (null != entity) {
					result.put("showName", entity.getName());
				}
			}
		} catch (BusinessException e) {
			// A failed lookup is logged and the map is still returned without showName, so one bad
			// entry does not stop the export.
			logger.error(e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * 获取排序后的所有按钮信息
	 * @param viewType PC/移动
	 * @param position 工具栏/数据行
	 */
	public List<Map<String, String>> getAllBtnListByBtnOrder(Enums.ViewType viewType, FormBindAuthBean.ShowPosition position){
		// btnShowOrderMap is filled on first use by FormDesignUtil.initBtnShowOrderMap; a map
		// supplied through setBtnShowOrderMap, or any non-empty map, is used as it is.
		if(btnShowOrderMap.isEmpty()){
			FormDesignUtil.initBtnShowOrderMap(this);
		}
		List<Map<String,String>> result = new ArrayList<Map<String,String>>();
		for (SimpleObjectBean obj : btnShowOrderList) {
			// Only entries named after the requested position are read; their value (form view) or
			// phoneValue (other view types) lists button names separated by commas, resolved
			// through btnShowOrderMap in that order. Example: "add,allowdelete" yields the add
			// entry and then the delete entry.
			if(position.getKey().equals(obj.getName())){
				if(Enums.ViewType.RentedexForm == viewType){
					String btnOrder = obj.getValue();
					if(Strings.isNotBlank(btnOrder)){
						String[] btnArr = btnOrder.split(",");
						for (String name : btnArr) {
							Map<String, String> btnInfoMap = btnShowOrderMap.get(name);
							result.add(btnInfoMap);
						}
					}
				}else{
					String btnOrder = obj.getPhoneValue();
					if(Strings.isNotBlank(btnOrder)){
						String[] btnArr = btnOrder.split(",");
						for (String name : btnArr) {
							Map<String, String> btnInfoMap = btnShowOrderMap.get(name);
							result.add(btnInfoMap);
						}
					}
				}
			}
		}
		// The browse entry is appended after the ordered buttons on every call, whatever the
		// position or view type.
		Map<String, String> showAuthInfoMap = btnShowOrderMap.get(FormBindAuthBean.AuthName.BROWSE.getKey());
		result.add(showAuthInfoMap);
		return result;
	}
	
	
	public Map<String,Object> getCustomBtnInfoById(String customInfoId){
		// Compares String.valueOf of each map's id with the argument, so a numeric id 12 matches
		// "12"; without a match an empty map is returned, and a match is returned as a shallow
		// copy.
		Map<String,Object> result = new HashMap<String,Object>();
		for (Map<String, Object> customInfoMap : customBtnList) {
			String idStr = String.valueOf(customInfoMap.get("id"));
			if(idStr.equals(customInfoId)){
				result.putAll(customInfoMap);
				break;
			}
		}
		return result;
	}
	
	public void importInfoAfterBizImport(FormBean formBean, BusinessDataBean businessDataBean){
		//自定义按钮信息输出
		if(Strings.isNotEmpty(customBtnList)){
			for (Map<String, Object> customBtn : customBtnList) {
				CommonBtn btn = FormFieldUtil.getCustomBtnById(customBtn.get("type").toString());
				if(btn == null){
					continue;
				}
				Map<String,Object> customBtnParam = new HashMap<String,Object>();
				btn.importInfoAfterBizImport(formBean, 
						customBtn.get("customParam").toString(),
						businessDataBean, customBtnParam);
				customBtn.put("customParam", JSONUtil.toJSONString(customBtnParam));
			}
		}
	}
	
	
	
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getFormId() {
		return formId;
	}

	public void setFormId(long formId) {
		this.formId = formId;
	}

	public long getCreator() {
		return creator;
	}

	public void setCreator(long creator) {
		this.creator = creator;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	/**
	 * Returns the live list, not a copy, so callers that change it change this bean.
	 */
	public List<SimpleObjectBean> getShowFieldList() {
		return showFieldList;
	}

	public void setShowFieldList(List<SimpleObjectBean> showFieldList) {
		this.showFieldList = showFieldList;
	}

	public List<SimpleObjectBean> getOrderByList() {
		return orderByList;
	}

	public void setOrderByList(List<SimpleObjectBean> orderByList) {
		this.orderByList = orderByList;
	}

	public List<SimpleObjectBean> getSearchFieldList() {
		return searchFieldList;
	}

	public void setSearchFieldList(List<SimpleObjectBean> searchFieldList) {
		this.searchFieldList = searchFieldList;
	}

	public List<SimpleObjectBean> getUpdateAuthList() {
		return updateAuthList;
	}

	public void setUpdateAuthList(List<SimpleObjectBean> updateAuthList) {
		this.updateAuthList = updateAuthList;
	}

	public List<SimpleObjectBean> getCustomAuthList() {
		return customAuthList;
	}

	public void setCustomAuthList(List<SimpleObjectBean> customAuthList) {
		this.customAuthList = customAuthList;
	}

	public List<SimpleObjectBean> getAuthList() {
		return authList;
	}

	public void setAuthList(List<SimpleObjectBean> authList) {
		this.authList = authList;
	}

	public FormFormulaBean getFormFormulaBean() {
		return formFormulaBean;
	}

	public void setFormFormulaBean(FormFormulaBean formFormulaBean) {
		this.formFormulaBean = formFormulaBean;
	}

	public FormBindBean getFormBindBean() {
		return formBindBean;
	}

	public void setFormBindBean(FormBindBean formBindBean) {
		this.formBindBean = formBindBean;
	}

	public List<FormModuleAuth> getModuleAuthList() {
		return moduleAuthList;
	}

	

	public void setModuleAuthList(List<FormModuleAuth> moduleAuthList) {
		this.moduleAuthList = moduleAuthList;
	}

	public String getScanCodeInput() {
		return scanCodeInput;
	}

	public void setScanCodeInput(String scanCodeInput) {
		this.scanCodeInput = scanCodeInput;
	}

	
	
	
	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public List<Map<String, Object>> getCustomBtnList() {
		return customBtnList;
	}

	public void setCustomBtnList(List<Map<String, Object>> customBtnList) {
		this.customBtnList = customBtnList;
	}

	
	/**
	 * Appends without checking for an existing button with the same id; getCustomBtnInfoById
	 * returns only the first match.
	 */
	public void addCustomBtn(Map<String,Object> customBtn){
		this.customBtnList.add(customBtn);
	}

	public List<SimpleObjectBean> getBtnShowOrderList() {
		return btnShowOrderList;
	}

	public void setBtnShowOrderList(List<SimpleObjectBean> btnShowOrderList) {
		this.btnShowOrderList = btnShowOrderList;
	}

	
	
	/**
	 * A non-empty map set here stops getAllBtnListByBtnOrder from building its own.
	 */
	public void setBtnShowOrderMap(Map<String, Map<String, String>> btnShowOrderMap) {
		this.btnShowOrderMap = btnShowOrderMap;
	}	
}
