/*
 * Holds one form binding's authorization settings: its display, sort and search columns, its
 * operation rights, the organizations granted access and optional phone view settings. loadFromXml
 * fills the lists from a dom4j element, and getXmlString writes them back in the same element
 * layout. On load, update and customSet entries are split into their own lists, and on write they
 * are merged back into AuthList. checkRight matches a user's organization ids against
 * moduleAuthList. The redirect methods export grants, the formula and hand-set search defaults as
 * FormValidateResultBean entries, then apply edited values back, chosen by location4System.
 * formBindBean must be set before loading a formula or building redirect entries.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.modules.business.BizEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.FormUnflowTemplateAuthCompare;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.PageContext;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * 表单权限绑定
 */
public class FormBindAuthBean extends BasePO{
	private static final long serialVersionUID = -2429050614210015685L;
	private String name;
	private long formId;
	private long creator;
	private String modifyTime;
	private String createTime;
	private FormBindBean formBindBean;
	private FormFormulaBean formFormulaBean;
	/**
	 * Columns to display, in order; getFieldStr4SQL reads only their names.
	 */
	private List<SimpleObjectBean> showFieldList = new ArrayList<SimpleObjectBean>();
	/**
	 * Sort columns: each entry's name is the column and its value is the direction text that
	 * getSortStr appends after it.
	 */
	private List<SimpleObjectBean> orderByList = new ArrayList<SimpleObjectBean>();
	private List<SimpleObjectBean> searchFieldList = new ArrayList<SimpleObjectBean>();
	/**
	 * Every right read from AuthList except update and customSet entries, kept sorted by
	 * FormUnflowTemplateAuthCompare after each load.
	 */
	private List<SimpleObjectBean> authList = new ArrayList<SimpleObjectBean>();
	/**
	 * Update entries are held apart from authList; getAuthObjByName reads only the first one.
	 */
	private List<SimpleObjectBean> updateAuthList = new ArrayList<SimpleObjectBean>();
	private List<SimpleObjectBean> customAuthList = new ArrayList<SimpleObjectBean>();
	/**
	 * Organization grants; checkRight compares their orgId values, and getAuthStr and the redirect
	 * methods convert them to and from text.
	 */
	private List<FormModuleAuth> moduleAuthList = new ArrayList<FormModuleAuth>();	
	/**
	 * Keeps "0" when the XML has no scanCodeInput attribute.
	 */
	private String scanCodeInput = "0";
	/**
	 * Stays null unless a PhoneView element was loaded or a value was set, which is what
	 * hasMobileBean reports.
	 */
	private FormBindAuthBean4Phone formBindAuthBean4Phone;	
	
	public String getScanCodeInput() {
		return scanCodeInput;
	}

	public void setScanCodeInput(String scanCodeInput) {
		this.scanCodeInput = scanCodeInput;
	}

	public boolean checkRight(long userId) throws BusinessException {
		// The orgManager bean returns the ids of every organization the user belongs to across six
		// org types. The list overload then tests those ids against the grants.
		OrgManager extendMemberOrgManager = (OrgManager) AppContext.getBean("orgManager");
		String[] orgTypes = new String[] {
			Enums.FormModuleAuthOrgType.Member.getText(),
			Enums.FormModuleAuthOrgType.Department.getText(),
			Enums.FormModuleAuthOrgType.Level.getText(),
			Enums.FormModuleAuthOrgType.Post.getText(),
			Enums.FormModuleAuthOrgType.Team.getText(),
			Enums.FormModuleAuthOrgType.Account.getText() };
		List<Long> list = extendMemberOrgManager.getUserDomainIDs(userId, orgTypes);
		return this.checkRight(list);
	}
	
	// 用户所属组织中任一命中授权对象即有权限
	public boolean checkRight(List<Long> userDomainList) throws BusinessException {
		// An empty id list, or an empty moduleAuthList, yields false. The ids go into a set so
		// each grant is checked with one lookup.
		if (Strings.isNotEmpty(userDomainList)) {
			Set<Long> sLongs = new HashSet<Long>(userDomainList);
			for(FormModuleAuth formModuleAuth : moduleAuthList) {
				if(sLongs.contains(formModuleAuth.getOrgId()))
					return true;
			}
		}		
		
		return false;
	}

	public SimpleObjectBean getAuthObjByName(String name){
		// Update entries live in updateAuthList rather than authList, so this name is answered
		// from there and only the first entry counts. Any other name is found by a linear scan of
		// authList, the first entry with that name wins, and null means no match.
		if(AuthName.UPDATE.getKey().equals(name)){
			if(Strings.isEmpty(updateAuthList))
				return null;
			return updateAuthList.get(0);
		}else{
			for(SimpleObjectBean sob:authList){
				if(sob.getName().equals(name))
					return sob;
			}
		}
		return null;
	}
	
	public String getAuthByName(String name){
		// Returns only the entry's value, or null when no entry has that name.
		SimpleObjectBean sob = getAuthObjByName(name);
		if(sob!=null)
			return sob.getValue();
		else
			return null;
	}
	
	public String getNewFormAuth(){
		// Reads the value of the add entry in authList.
		return getAuthByName(AuthName.ADD.getKey());
	}
	
	@Deprecated
	public String getUpdateFormAuth(){
		// Reads the value of the first update entry.
		return getAuthByName(AuthName.UPDATE.getKey());
	}
	
	public String getShowFormAuth(){
		// Reads the value of the browse entry in authList.
		return getAuthByName(AuthName.BROWSE.getKey());
	}
	
	public void loadFromXml(Element bindElement) throws BusinessException{
		// The id, name, formId, creator, modifyTime and createTime attributes are read without a
		// presence check, so all of them must exist. id, formId and creator go through
		// Long.parseLong, which throws NumberFormatException on non-numeric text. Each value is
		// first passed through FormCharset's selfXML2JDK.
		Attribute att = bindElement.attribute("id");
		setId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		
		att = bindElement.attribute("name");
		setName(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		
		att = bindElement.attribute("formId");
		setFormId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		
		att = bindElement.attribute("creator");
		setCreator(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		
		att = bindElement.attribute("modifyTime");
		setModifyTime(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		
		att = bindElement.attribute("createTime");
		setCreateTime(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		
		att = bindElement.attribute("scanCodeInput");
		// Optional attribute; when it is absent the current value, "0" by default, is kept.
		if(att != null) setScanCodeInput(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		
		Element element = bindElement.element("ShowFieldList");
		SimpleObjectBean objectBean = null;
		// A list is cleared only when its element exists, so a missing section leaves the list's
		// current contents in place. Only children named Colum become entries, and other child
		// elements are ignored.
		if(element!=null){
			List<Element> elementList = element.elements();
			showFieldList.clear();
			for(Element e:elementList){
				if(e.getName().equals("Colum")){
					objectBean = new SimpleObjectBean();
					objectBean.loadFromXml(e);
					showFieldList.add(objectBean);
				}
			}
		}
		
		element = bindElement.element("OrderByList");
		if(element!=null){
			List<Element> elementList = element.elements();
			orderByList.clear();
			for(Element e:elementList){
				if(e.getName().equals("Colum")){
					objectBean = new SimpleObjectBean();
					objectBean.loadFromXml(e);
					orderByList.add(objectBean);
				}
			}
		}
		
		element = bindElement.element("SearchFieldList");
		if(element!=null){
			List<Element> elementList = element.elements();
			searchFieldList.clear();
			for(Element e:elementList){
				if(e.getName().equals("Colum")){
					objectBean = new SimpleObjectBean();
					objectBean.loadFromXml(e);
					searchFieldList.add(objectBean);
				}
			}
		}
		
		element = bindElement.element("AuthList");
		// Clears all three auth lists together because a single AuthList element feeds them all.
		if(element!=null){
			List<Element> elementList = element.elements();
			authList.clear();
			updateAuthList.clear();
			customAuthList.clear();
			boolean hasNewAuth = false;
			boolean hasImpAuth = false;
			for(Element e:elementList){
				if(e.getName().equals("Colum")){
					objectBean = new SimpleObjectBean();
					objectBean.loadFromXml(e);
					// A formula entry with a value loads its FormFormulaBean through the
					// formApi4Cap3 bean, using the form bean of formBindBean. That field must be
					// set before loading, and the value must parse as a long. The entry itself
					// still goes into authList below.
					if(objectBean.getName().equals(AuthName.FORMULA.getKey()) && !StringUtil.checkNull(objectBean.getValue())){
						FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
						FormFormulaBean ffb = formApi4Cap3.loadFormFormulaBean(getFormBindBean().getFormBean(), Long.parseLong(objectBean.getValue()));
						this.setFormFormulaBean(ffb);
					}
					// Routing by name: update entries go to updateAuthList, customSet entries to
					// customAuthList, and everything else to authList.
					if(objectBean.getName().equals(AuthName.UPDATE.getKey()))
						updateAuthList.add(objectBean);
					else if(objectBean.getName().equals(AuthName.CUSTOM_SET.getKey()))
						customAuthList.add(objectBean);
					else{
						// hasNewAuth is set only when the add entry has a non-blank value.
						if(objectBean.getName().equals(AuthName.ADD.getKey())&&Strings.isNotBlank(objectBean.getValue())){
							hasNewAuth = true;
						}else if(objectBean.getName().equals(AuthName.ALLOWIMPORT.getKey()))
							hasImpAuth = true;
						authList.add(objectBean);
					}
				}
			}
			// Example: an AuthList with add="x" and no allowimport entry gets an allowimport entry
			// with value "true" appended. A binding that may add records therefore also allows
			// import unless import is set explicitly.
			if(hasNewAuth && !hasImpAuth){
				SimpleObjectBean simpleObj = new SimpleObjectBean(0L,SimpleObjectBean.ColumnType.Auth.getKey(),AuthName.ALLOWIMPORT.getKey(),"");
				simpleObj.setValue("true");
				authList.add(simpleObj);
			}
			
			// Sorting runs after the synthetic entry is added so that entry also lands in sorted
			// position.
			Collections.sort(authList,FormUnflowTemplateAuthCompare.getInstance());
		}
		
		element = bindElement.element("PhoneView");
		// The phone view is replaced only when the element is present.
		if(element != null){
		    FormBindAuthBean4Phone formBindAuthBean4Phone = new FormBindAuthBean4Phone();
		    formBindAuthBean4Phone.loadFromXml(element);
		    
		    this.setFormBindAuthBean4Phone(formBindAuthBean4Phone);
		}
	}
	
	public String getXmlString(int space) throws BusinessException{
		// space is the indent of this element's own tags. Section tags are indented by space+4 and
		// their entries by space+8. Of the attributes, only name is passed through Java2XMLStr;
		// the others are appended as they are.
		StringBuilder fbuilder = new StringBuilder();
   		fbuilder.append(StringUtils.space(space)).append("<").append("FormBindAuth").append(" ");
		fbuilder.append("id").append("=\"").append(getId()).append("\"").append(" ");
		fbuilder.append("name").append("=\"").append(StringUtils.Java2XMLStr(name)).append("\"").append(" ");
		fbuilder.append("formId").append("=\"").append(formId).append("\"").append(" ");
		fbuilder.append("creator").append("=\"").append(creator).append("\"").append(" ");
		fbuilder.append("modifyTime").append("=\"").append(modifyTime).append("\"").append(" ");
		fbuilder.append("createTime").append("=\"").append(createTime).append("\"").append(" ");
		fbuilder.append("scanCodeInput").append("=\"").append(scanCodeInput).append("\"").append(" ");
		fbuilder.append(">\r\n");
			// Empty lists are left out entirely, and loadFromXml only rebuilds a list when its
			// element exists.
			if(showFieldList!=null && !showFieldList.isEmpty()){
				fbuilder.append(StringUtils.space(4+space)).append("<").append("ShowFieldList").append(" >\r\n");
				for(SimpleObjectBean objectBean:showFieldList)
					fbuilder.append(objectBean.getXmlString(8+space));
				fbuilder.append(StringUtils.space(4+space)).append("</").append("ShowFieldList").append(">\r\n");
			}
			if(orderByList!=null && !orderByList.isEmpty()){
				fbuilder.append(StringUtils.space(4+space)).append("<").append("OrderByList").append(" >\r\n");
				for(SimpleObjectBean objectBean:orderByList)
					fbuilder.append(objectBean.getXmlString(8+space));
				fbuilder.append(StringUtils.space(4+space)).append("</").append("OrderByList").append(">\r\n");
			}
			if(searchFieldList!=null && !searchFieldList.isEmpty()){
				fbuilder.append(StringUtils.space(4+space)).append("<").append("SearchFieldList").append(" >\r\n");
				for(SimpleObjectBean objectBean:searchFieldList)
					fbuilder.append(objectBean.getXmlString(8+space));
				fbuilder.append(StringUtils.space(4+space)).append("</").append("SearchFieldList").append(">\r\n");
			}
			// Update and customSet entries are written inside the AuthList element, which is written
			// when any of the three lists has entries.
			// On reload they are split back out by name, so writing them after authList is enough.
			if((authList!=null && !authList.isEmpty()) || Strings.isNotEmpty(updateAuthList) || Strings.isNotEmpty(customAuthList)){
				// Entries go in the order authList, update, customSet. Because loadFromXml routes
				// entries by name, this order does not affect the reloaded lists.
				fbuilder.append(StringUtils.space(4+space)).append("<").append("AuthList").append(" >\r\n");
				if(authList!=null)
				for(SimpleObjectBean objectBean:authList)
					fbuilder.append(objectBean.getXmlString(8+space));
				for(SimpleObjectBean objectBean:updateAuthList)
					fbuilder.append(objectBean.getXmlString(8+space));
				for(SimpleObjectBean objectBean:customAuthList)
					fbuilder.append(objectBean.getXmlString(8+space));
				fbuilder.append(StringUtils.space(4+space)).append("</").append("AuthList").append(">\r\n");
			}
			// Written with this element's own indent, just before the closing tag, so PhoneView
			// nests inside FormBindAuth, where loadFromXml looks for it.
			if(formBindAuthBean4Phone != null){
			    fbuilder.append(this.formBindAuthBean4Phone.getXmlString(space));
			}
		fbuilder.append(StringUtils.space(space)).append("</").append("FormBindAuth").append(">\r\n");
		return fbuilder.toString();
	}
	
	public String[] getFieldStr4SQL(){
		// The array follows showFieldList order; an empty list gives an empty array.
		String[] fields = new String[showFieldList.size()];
		for(int i=0;i<showFieldList.size();i++){
			fields[i] = showFieldList.get(i).getName();
		}
		return fields;
	}
		
	//OrderByList		排序字段列表
	public String getSortStr(String masterTableName){
		// Builds a comma-separated ORDER BY fragment from orderByList. A name that does not
		// contain masterTableName is prefixed with it. Example with masterTableName "t1" and
		// entries (f1, asc) and (t1.f2, desc): the result is "t1.f1 asc,t1.f2 desc". The check is
		// a substring test, and an empty orderByList returns "".
		StringBuilder sortStr = new StringBuilder();
		if(orderByList!=null && orderByList.size()>0){
			for(SimpleObjectBean orderField:orderByList){		
				// An empty builder marks the first entry, so no leading comma is written.
				if(StringUtil.checkNull(sortStr.toString())){
					if(orderField.getName().contains(masterTableName)==false){
						sortStr.append(masterTableName).append(".").append(orderField.getName()).append(" ").append(orderField.getValue());
					}
					else{
						sortStr.append(orderField.getName()).append(" ").append(orderField.getValue());
					}
				}
				else{
					if(orderField.getName().contains(masterTableName)==false){
						sortStr.append(",").append(masterTableName).append(".").append(orderField.getName()).append(" ").append(orderField.getValue());
					}
					else{
						sortStr.append(",").append(orderField.getName()).append(" ").append(orderField.getValue());
					}
				}
			}
		}
		return sortStr.toString();
	}
	
	public String[] getAuthStr(){

		// Returns {ids, names}. Each grant becomes its org type's text, a pipe and the org id, and
		// grants are joined by commas. The names come from Functions.showOrgEntities with a null
		// PageContext. This is the same "type|id,type|id" text that
		// convertRedirectJSON2FormBindAuthBean splits back into grants.
		if(!moduleAuthList.isEmpty()){
			String ids 		= "";	
			String names 	= "";	
			StringBuilder idSB = new StringBuilder();
			for(FormModuleAuth moduleAuth : moduleAuthList){
				Enums.FormModuleAuthOrgType orgTypeEnum = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByKey(moduleAuth.getOrgType());
				idSB.append(orgTypeEnum.getText());
				idSB.append("|");
				idSB.append(moduleAuth.getOrgId()).append(",");
			}
			ids = idSB.toString();
			// Drops the trailing comma; the list is non-empty here, so at least one entry was
			// written.
			ids = ids.substring(0,ids.length()-1);
			PageContext p =null;
			names = Functions.showOrgEntities(ids, p);
			// Blank names are turned into "" so callers always get two non-null strings.
			return new String[]{ids, Strings.isBlank(names) ? "" : names};
		}	
		// With no grants, both parts are empty strings.
		return new String[]{"",""};
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Clones against the binding this bean is currently attached to.
		return clone(this.formBindBean);
	}
	public Object clone(FormBindBean formBindBean) throws CloneNotSupportedException {
		// super.clone gives a shallow copy, so every list is then replaced with a new list of
		// cloned entries. Edits to the copy's entries or lists then leave this bean untouched.
		// Scalar fields such as name, formId and times come from the shallow copy.
		FormBindAuthBean obj=(FormBindAuthBean) super.clone();
		obj.setId(getId());
		// The copy is attached to the binding passed in, which may differ from this bean's own
		// binding.
		obj.setFormBindBean(formBindBean);			
		List<SimpleObjectBean> tempAuthList = new ArrayList<SimpleObjectBean>();
		for(SimpleObjectBean sob:authList){
			tempAuthList.add((SimpleObjectBean)sob.clone());
		}
		obj.setAuthList(tempAuthList);
		
		tempAuthList = new ArrayList<SimpleObjectBean>();
		for(SimpleObjectBean sob:updateAuthList){
			tempAuthList.add((SimpleObjectBean)sob.clone());
		}
		obj.setUpdateAuthList(tempAuthList);
		
		tempAuthList = new ArrayList<SimpleObjectBean>();
		for(SimpleObjectBean sob:customAuthList){
			tempAuthList.add((SimpleObjectBean)sob.clone());
		}
		obj.setCustomAuthList(tempAuthList);
		
		List<SimpleObjectBean> tempShowFieldList = new ArrayList<SimpleObjectBean>();
		for(SimpleObjectBean sob:showFieldList){
			tempShowFieldList.add((SimpleObjectBean)sob.clone());
		}
		obj.setShowFieldList(tempShowFieldList);
		
		List<SimpleObjectBean> tempOrderByList = new ArrayList<SimpleObjectBean>();
		for(SimpleObjectBean sob:orderByList){
			tempOrderByList.add((SimpleObjectBean)sob.clone());
		}
		obj.setOrderByList(tempOrderByList);
		
		List<SimpleObjectBean> tempSearchFieldList = new ArrayList<SimpleObjectBean>();
		for(SimpleObjectBean sob:searchFieldList){
			tempSearchFieldList.add((SimpleObjectBean)sob.clone());
		}		
		obj.setSearchFieldList(tempSearchFieldList);
		
		
		List<FormModuleAuth> tempModuleAuthList = new ArrayList<FormModuleAuth>();

		for(FormModuleAuth fma:moduleAuthList){
			FormModuleAuth moduleAuth= (FormModuleAuth) fma.clone();
			// The source grant's id is set on each clone, so the copied grants keep their ids.
			moduleAuth.setId(fma.getId());
			tempModuleAuthList.add(moduleAuth);
		}
		obj.setModuleAuthList(tempModuleAuthList);
		if(null !=formFormulaBean){
			// The formula is cloned against the form bean of the formBindBean argument, so that
			// argument must not be null when a formula exists.
			obj.setFormFormulaBean((FormFormulaBean)formFormulaBean.clone(formBindBean.getFormBean() ));
		}
		if(formBindAuthBean4Phone!=null){
		    obj.setFormBindAuthBean4Phone((FormBindAuthBean4Phone) formBindAuthBean4Phone.clone());
		}
		return obj;
	}

	public List<FormValidateResultBean> convertAuth2RedirectJSON(FormBean formBean) {
		// Produces one entry describing the organization grants at the TEMPLATE_AUTH location.
		// getFormBindBean() must not be null because its id is the first reference.
		List<FormValidateResultBean> resultBeans = new ArrayList<FormValidateResultBean>();
		FormValidateResultBean resultBean = new FormValidateResultBean();
		// 设置辨别类型的基本信息
		// 引用id
		resultBean.setFirstReference(getFormBindBean().getId().toString());
		// 主键
		resultBean.setSecondReference(getId().toString());
		// 子类型
		resultBean.setThirdReference("auth");
		// 显示的位置,辨别的位置
		resultBean.setLocation4Show(BizEnums.BizRedirectLocation.TEMPLATE_AUTH.getText());
		// 辨别位置所用的名称
		resultBean.setLocation4System(BizEnums.BizRedirectLocation.TEMPLATE_AUTH.getKey());
		resultBean.setName4Show(getName());
		resultBean.setAllowRedirect(true);
		resultBean.setJsFunction("redirectAuth(this)");
		// value4System carries the "type|id" text that convertRedirectJSON2FormBindAuthBean parses
		// back into grants, and value4Show carries the display names.
		String[] auth = getAuthStr();
		resultBean.setValue4System(auth[0]);
		resultBean.setValue4Show(auth[1]);
		// needRedirect is false, while allowRedirect is true and redirectAuth(this) is set as the
		// JS function.
		resultBean.setNeedRedirect(false);
		resultBean.setFormId(formBean.getId().toString());
		resultBean.putExtraAttr("formName", formBean.getFormName());
		
		resultBeans.add(resultBean);
		return resultBeans;
	}
	
	public List<FormValidateResultBean> convertFormBindAuthBean2RedirectJSON(FormBean formBean)
			throws BusinessException, CloneNotSupportedException {
		// 需要把用到用户/人员的地方的用户取出来
		List<FormValidateResultBean> resultBeans = new ArrayList<FormValidateResultBean>();
		// Collects entries from two sources: formula validation results, reported at the
		// "operation" location, and organization ids typed into search field defaults, reported at
		// "customSearch". The returned list is empty when neither source has any.
		FormValidateResultBean resultBean = null;
		if (getFormFormulaBean() != null) {
			List<FormulaValidateResultBean> lists = getFormFormulaBean().validateFormula4BizRedirect();
			for (FormulaValidateResultBean formulaValidateResultBean : lists) {
				resultBean = new FormValidateResultBean();
				// 设置辨别类型的基本信息
				// 引用id
				resultBean.setFirstReference(getFormBindBean().getId().toString());
				// 主键
				resultBean.setSecondReference(getId().toString());
				// 真正意义上输出的信息
				resultBean.setResultBean(formulaValidateResultBean);
				// 显示的位置,辨别的位置
				resultBean.setLocation4Show(ResourceUtil.getString("form.query.operrange.label"));
				// 辨别位置所用的名称
				resultBean.setLocation4System("operation");
				resultBean.setThirdReference("operation");
				resultBean.setName4Show(getName());
				resultBeans.add(resultBean);
			}
		}

		// Only search fields whose default JSON has an inputType are examined.
		if (searchFieldList != null) {
			for (SimpleObjectBean temp : searchFieldList) {
				String defaultValJson = temp.getExtAttr(SimpleObjectBean.ExtMap.DefaultValJSON.getKey());
				if(Strings.isNotBlank(defaultValJson)){
					Map jsonMap = JSONUtil.parseJSONString(defaultValJson, Map.class);
					if(jsonMap.get("inputType")==null){
						continue;
					}
					FormValidateResultBean.RedirectFieldComEnum en = FormValidateResultBean.RedirectFieldComEnum.getEnumByKey(jsonMap.get("inputType").toString());
					// An entry is made only when inputType maps to a RedirectFieldComEnum and
					// defaultType equals the HandWork key.
					if (en != null && Enums.FormAuthDefaultValueTypeEnum.HandWork.getKey().equals(jsonMap.get("defaultType").toString())) {
						String fieldName = temp.getName();
						// Strips a table prefix before the lookup, e.g. "t1.f3" becomes "f3".
						if (fieldName.contains(".")) {
							fieldName = fieldName.substring(fieldName.indexOf(".") + 1);
						}
						FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName, true);
						String handOrgIds =  jsonMap.get("handOrgIds")==null? "" : jsonMap.get("handOrgIds").toString();
						// A field with no handOrgIds yields no entries.
						if (StringUtil.checkNull(handOrgIds)) {
							continue;
						}
						String defaultVal = jsonMap.get("defaultVal").toString();
						// Ids and names are paired by position. For example, handOrgIds "11,22"
						// with defaultVal "A、B" gives "11::A::" and "22::B::". defaultVal must
						// hold at least as many names as there are ids.
						String [] handOrgIdsArray = handOrgIds.split(",");
						String [] names = defaultVal.split("、");
						int i =0;
						for(String orgId : handOrgIdsArray){
							StringBuilder businessStr = new StringBuilder();
							businessStr.append(orgId).append("::").append(names[i]).append("::");
							FormulaValidateResultBean formulaValidateResultBean = FormulaFunctionUitl
									.validateOrgValueIsMatch4BizRedirect(formBean, formFieldBean,en,businessStr.toString());
							i++;
							resultBean = new FormValidateResultBean();
							// 设置辨别类型的基本信息
							// 引用id
							resultBean.setFirstReference(getFormBindBean().getId().toString());
							// 主键
							resultBean.setSecondReference(getId().toString());
							// 真正意义上输出的信息
							resultBean.setResultBean(formulaValidateResultBean);
							// 显示的位置,辨别的位置
							resultBean.setLocation4Show(ResourceUtil.getString("form.query.customfield.label"));
							// 辨别位置所用的名称
							resultBean.setLocation4System("customSearch");
							// The field name goes into thirdReference, which
							// convertRedirectJSON2FormBindAuthBean uses to find the search field
							// again.
							resultBean.setThirdReference(formFieldBean.getName());
							resultBean.setName4Show(getName());
							// 字段名
							if (formFieldBean.isMasterField()) {
								resultBean.putExtraAttr("fieldDisplay", "[" + ResourceUtil.getString("form.base.mastertable.label") + "] "
										+ formFieldBean.getDisplay());
							} else {
								resultBean.putExtraAttr("fieldDisplay", "[" + ResourceUtil.getString("formoper.dupform.label") + "] "
										+ formFieldBean.getDisplay());
							}
							
							resultBeans.add(resultBean);
						}
					}
				}
			}
		}
		return resultBeans;
	}

	

	public void convertRedirectJSON2FormBindAuthBean(FormBean formBean, Map<String, String> obj) {
		// Applies one edited redirect entry, chosen by location4System; any other location changes
		// nothing.
		if (BizEnums.BizRedirectLocation.TEMPLATE_AUTH.getKey().equals(obj.get("location4System"))) {
			String value4System = obj.get("value4System");
			// A blank value4System leaves the grants unchanged. Otherwise moduleAuthList is
			// replaced by a new list built from newValue, or from value4System when newValue is
			// blank.
			if (Strings.isNotBlank(value4System)) {
				String authTo = obj.get("newValue");
				String value4Show = obj.get("value4Show");
				List<FormModuleAuth>  moduleAuthList = new ArrayList<FormModuleAuth> ();
				this.setModuleAuthList(moduleAuthList);
				boolean notSaveAuthId = false;
				// With a blank value4Show every new grant gets orgId 0. For example, "Member|5"
				// then yields orgId 0 instead of 5.
				if(Strings.isBlank(value4Show)){
					notSaveAuthId = true;
				}
				if(Strings.isBlank(authTo)){
					authTo = value4System;
				}
				String[] authObj = authTo.split(",");
				for(String au : authObj){
					FormModuleAuth moduleAuth = new FormModuleAuth();
					moduleAuthList.add(moduleAuth);
					String [] org = au.split("\\|");
					// Each entry's type text must resolve to a FormModuleAuthOrgType, since the
					// result is dereferenced two lines below.
					Enums.FormModuleAuthOrgType orgTypeEnum = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByText(org[0]);
					// Each grant gets a fresh id, state 2, this bean's id as module id and the
					// BindAppForm module type.
					moduleAuth.setId(UUIDLong.longUUID());
					moduleAuth.setFormId(this.formId);
					moduleAuth.setState(2);
					moduleAuth.setModuleId(this.getId());
					moduleAuth.setModuleType(Enums.FormModuleAuthModuleType.BindAppForm.getKey());
					moduleAuth.setOrgType(orgTypeEnum.getKey());
					moduleAuth.setOrgId(notSaveAuthId?0:Long.parseLong(org[1]));
				}
			}
		} else if ("operation".equals(obj.get("location4System"))) {
			if(getFormFormulaBean()!=null){
				// Operation-range edits go to the formula bean and are dropped when there is none.
				getFormFormulaBean().updateFormula4Bizrdirect(obj.get("value4System"), obj.get("newValue"));
			}
		} else if ("customSearch".equals(obj.get("location4System"))) {
			// The first search field whose name contains thirdReference is chosen. Because this is
			// a substring match, "f1" also matches "f10" if that field comes first.
			String fieldName = obj.get("thirdReference");
			SimpleObjectBean redirectObj = null;
			for (SimpleObjectBean temp : searchFieldList) {
				if (temp.getName().contains(fieldName)) {
					redirectObj = temp;
					break;
				}
			}
			if(redirectObj == null){
				return;
			}
			String defaultValJson = redirectObj.getExtAttr(SimpleObjectBean.ExtMap.DefaultValJSON.getKey());
			Map jsonMap = JSONUtil.parseJSONString(defaultValJson, Map.class);
			String defaultVal = jsonMap.get("defaultVal").toString();
			String handOrgIds = jsonMap.get("handOrgIds").toString();
			// Both values have the "orgId::name" form built in
			// convertFormBindAuthBean2RedirectJSON. Only the first handOrgIds entry equal to part 0
			// is swapped, together with the defaultVal name at the same position.
			String[] oldVals = obj.get("value4System").split("::");
			String[] newVals = obj.get("newValue").split("::");
			// Splitting with -1 keeps empty trailing parts so ids and names stay aligned by index.
			// Example: handOrgIds "11,22", defaultVal "A、B", value4System "22::B::" and newValue
			// "33::C::" give "11,33" and "A、C".
			String[] idArr = handOrgIds.split(",", -1);
			String[] nameArr = defaultVal.split("、", -1);
			for(int i=0;i<idArr.length;i++){
				if(idArr[i].equals(oldVals[0])){
					idArr[i] = newVals[0];
					if(i<nameArr.length)
						nameArr[i] = newVals[1];
					break;
				}
			}
			defaultVal = joinArr(nameArr, "、");
			handOrgIds = joinArr(idArr, ",");
			jsonMap.put("handOrgIds", handOrgIds);
			jsonMap.put("defaultVal", defaultVal);
			// The updated JSON replaces the field's DefaultValJSON attribute.
			redirectObj.addExtAttr(SimpleObjectBean.ExtMap.DefaultValJSON.getKey(), JSONUtil.toJSONString(jsonMap));
		}
	}
	

	private static String joinArr(String[] arr, String sep){
		// Joins the parts with sep and reverses split for the values here; an empty array gives
		// "".
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<arr.length;i++){
			if(i>0)
				sb.append(sep);
			sb.append(arr[i]);
		}
		return sb.toString();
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

	/**
	 * Each right has a key, used as the entry name in AuthList, a label text, a sort number and a
	 * mobile flag. Some sort numbers are shared: allowexport and allowimport both use 7, and
	 * browse and bathupdate both use 3.
	 */
	public static enum AuthName{
		ID("authId","Id",0,false),
		NAME("authName","名称",13,false),
		FORMULA("formula","操作范围formulaId",12,false),
		ALLOWDELETE("allowdelete","允许删除",5,true),
		ALLOWLOCK("allowlock","允许加锁解锁",6,true),
		ALLOWEXPORT("allowexport","允许导出",7,false),
		ALLOWIMPORT("allowimport","允许导入",7,false),
		ALLOWQUERY("allowquery","允许查询",8,false),
		ALLOWREPORT("allowreport","允许统计",9,false),
		ALLOWPRINT("allowprint","允许打印",10,false),
		ALLOWLOG("allowlog","允许显示日志",11,false),
		BROWSE("browse","显示权限",3,true),
		ADD("add","新增权限",1,true),
		UPDATE("update","修改权限",2,true),
		BATHUPDATE("bathupdate","批量修改",3,false),
		BATHFRESH("bathFresh","批量刷新",4,false),
		CUSTOM_SET("customSet","自定义操作",14,true),
		;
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
		
		
		public static AuthName getEnumByKey(String key) {
			// Linear, case-sensitive key match; null when no constant has that key.
			for (AuthName e : AuthName.values()) {
				if (e.getKey().equals(key)) {
					return e;
				}
			}
			return null;
		}


		public String getKey() {
			return key;
		}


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
	
	//OrderByList		排序字段列表
	public String getSortStr(String masterTableName,boolean reverse){
		// Same fragment layout as the single-argument overload, with two changes. When reverse is
		// true, a blank or "asc" direction becomes "desc", "desc" becomes "asc", and any other
		// value is kept.
		StringBuilder sortStr = new StringBuilder();
		if(orderByList!=null && orderByList.size()>0){
			for(SimpleObjectBean orderField:orderByList){
				
				String orderFieldValue = orderField.getValue();
				if(reverse){
					//排序倒转：未设置或asc时改为desc，desc时改为asc
					if(Strings.isBlank(orderFieldValue) || "asc".equals(orderFieldValue)){
						orderFieldValue = "desc";
					}else if("desc".equals(orderFieldValue)){
						orderFieldValue = "asc";
					}
				}
				
				String orderRule = "";
				
				// Only when the database type is "dm dbms": ascending sorts get " nulls first "
				// and descending sorts get " nulls last ". For example, "asc" reversed becomes
				// "desc nulls last ".
				if(("dm dbms").equals(SystemEnvironment.getDatabaseType())) {	
					//默认正序排列 nulls first 
					orderRule = " nulls first ";
					if("desc".equals(orderFieldValue)) {
						//降序排列 nulls last
						orderRule = " nulls last ";
					}
					orderFieldValue = orderFieldValue + orderRule;  //desc nulls last 或  asc nulls first
				}
				
				// An empty builder marks the first column, so only later columns are preceded by a
				// comma.
				if(StringUtil.checkNull(sortStr.toString())){					
					if(orderField.getName().indexOf(masterTableName) == -1){
						sortStr.append(masterTableName);
						sortStr.append(".");
						sortStr.append(orderField.getName());
						sortStr.append(" ");
						sortStr.append(orderFieldValue);
					}
					else{
						sortStr.append(orderField.getName());
						sortStr.append(" ");
						sortStr.append(orderFieldValue);
					}
				}
				else{
					if(orderField.getName().indexOf(masterTableName) == -1){
						sortStr.append(",");
						sortStr.append(masterTableName);
						sortStr.append(".");
						sortStr.append(orderField.getName());
						sortStr.append(" ");
						sortStr.append(orderFieldValue);
					}
					else{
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

    public FormBindAuthBean4Phone getFormBindAuthBean4Phone() {
        return formBindAuthBean4Phone;
    }

    public void setFormBindAuthBean4Phone(FormBindAuthBean4Phone formBindAuthBean4Phone) {
        this.formBindAuthBean4Phone = formBindAuthBean4Phone;
    }

    public boolean hasMobileBean(){
        // True only once a phone view was loaded from PhoneView or set directly.
        return this.formBindAuthBean4Phone!=null;
    }
}
