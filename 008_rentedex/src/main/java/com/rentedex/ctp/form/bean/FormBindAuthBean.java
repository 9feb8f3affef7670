/*
 * Holds one authorization entry of a bound form: its display, ordering and search columns, its
 * named permission entries, an optional operation-range formula, and the organization grants that
 * decide who may use it. loadFromXml fills the column and permission lists from an XML element,
 * and getXmlString writes the same structure back; UPDATE entries are kept apart from the other
 * permissions in updateAuthList. formBindBean must be set before loading a non-empty formula
 * entry, cloning with a formula, or building redirect results. getFieldStr4SQL and getSortStr turn
 * the column lists into SQL fragments, and the two redirect conversion methods exchange grants as
 * "type|id" items joined by commas.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.FormUnflowTemplateAuthCompare;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.PageContext;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 单位授权
 *
 */
public class FormBindAuthBean extends BasePO {

	private static final long serialVersionUID = -2429050614210015685L;

	/**
	 * Display name, read from and written to the XML "name" attribute; it is the only attribute
	 * getXmlString escapes.
	 */
	private String name;
	
	/**
	 * formId, creator and the two time strings are copied unchanged between XML attributes and
	 * these fields; the times are kept as text and never parsed here.
	 */
	private long formId;
	private long creator;
	private String modifyTime;
	private String createTime;
	
	/**
	 * Back-reference to the owning binding; loadFromXml, clone and
	 * convertFormBindAuthBean2RedirectJSON all dereference it.
	 */
	private FormBindBean formBindBean;
	
	/**
	 * Permission names: key is the name stored in a SimpleObjectBean, text is the display label,
	 * and sort is a display order number; BROWSE and BATHUPDATE both carry 3.
	 */
	public static enum AuthName {
		ID("authId", "Id", 0),
		NAME("authName", "名称", 13),
		FORMULA("formula", "操作范围formulaId",12),
		ALLOWDELETE("allowdelete", "允许删除",5),
		ALLOWLOCK("allowlock", "允许加锁解锁",6),
		ALLOWEXPORT("allowexport", "允许导入导出",7),
		ALLOWQUERY("allowquery", "允许查询",8),
		ALLOWREPORT("allowreport", "允许统计",9),
		ALLOWPRINT("allowprint", "允许打印",10),
		ALLOWLOG("allowlog", "允许显示日志",11),
		BROWSE("browse", "显示权限", 3),//显示权限
		ADD("add", "新增权限", 1),//新建权限
		UPDATE("update", "修改权限",2), //修改权限
		BATHUPDATE("bathupdate","批量修改",3),
		BATHFRESH("bathFresh", "批量刷新", 4);
		
		private String key;
		private String text;
		private Integer sort;
		private AuthName(String key, String text,int sort) {
			this.key = key;
			this.text = text;
			this.sort = sort;
		}
		
		/**
		 * Linear search over all constants by key; returns null when nothing matches, including
		 * for a null key, since equals(null) is false.
		 */
		public static AuthName getEnumByKey(String key) {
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
	}
	
	/**
	 * Column and permission lists filled by loadFromXml from elements named "Colum"; authList is
	 * kept sorted by FormUnflowTemplateAuthCompare and never holds UPDATE entries, which go to
	 * updateAuthList instead.
	 */
	private List<SimpleObjectBean> showFieldList = new ArrayList<SimpleObjectBean>();
	private List<SimpleObjectBean> orderByList = new ArrayList<SimpleObjectBean>();
	private List<SimpleObjectBean> searchFieldList = new ArrayList<SimpleObjectBean>();
	private List<SimpleObjectBean> authList = new ArrayList<SimpleObjectBean>();
	private List<SimpleObjectBean> updateAuthList = new ArrayList<SimpleObjectBean>();
	
	/**
	 * Organization grants for this entry; checkRight matches their orgId values against the user's
	 * org IDs, and getAuthStr renders them as "type|id" text.
	 */
	private List<FormModuleAuth> moduleAuthList = new ArrayList<FormModuleAuth>();

	/**
	 * Operation-range formula, set by loadFromXml when the AuthList carries a non-empty FORMULA
	 * entry whose value is the formula ID.
	 */
	private FormFormulaBean formFormulaBean;
	
	/**
	 *判断是否有权限
	 */
	public boolean checkRight(long userId) throws BusinessException{
		// Resolved from the application context on every call rather than held in a field.
		OrgManager extendMemberOrgManager = (OrgManager) AppContext.getBean("orgManager");
		
		// The user's member, department, level, post, team and account IDs are all collected, so a
		// grant to any one of these organizations admits the user.
		String[] orgTypes=new String[]{
				Enums.FormModuleAuthOrgType.Member.getText(),
				Enums.FormModuleAuthOrgType.Department.getText(), 
				Enums.FormModuleAuthOrgType.Level.getText(), 
				Enums.FormModuleAuthOrgType.Post.getText(), 
				Enums.FormModuleAuthOrgType.Team.getText(),
				Enums.FormModuleAuthOrgType.Account.getText() 
		};
		List<Long> list=extendMemberOrgManager.getUserDomainIDs(userId, orgTypes);
		// A HashSet turns each grant check into a hash lookup instead of a scan over the list.
		Set<Long> sLongs=new HashSet<Long>(list);
		boolean b = false;
		// Stops at the first grant whose orgId is one of the user's IDs; with an empty
		// moduleAuthList the result is false.
		for(FormModuleAuth formModuleAuth : moduleAuthList){
			if(sLongs.contains(formModuleAuth.getOrgId()))
			{
				b=true;
				break;
			}
		}
		return b;
	}
	
	/**
	 * 依据权限名获取单位授权BEAN
	 * @param name
	 * @return
	 */
	public SimpleObjectBean getAuthObjByName(String name){
		// UPDATE is looked up only in updateAuthList and only its first entry is returned, because
		// loadFromXml never puts UPDATE entries into authList.
		if(AuthName.UPDATE.getKey().equals(name)){
			if(Strings.isEmpty(this.updateAuthList)){
				return null;
			}else{
				return this.updateAuthList.get(0);
			}
		}else {
			// Every other name is a linear search of authList by exact name; the first match wins,
			// and no match returns null.
			for(SimpleObjectBean sob: authList){
				if(sob.getName().equals(name)){
					return sob;
				}
			}
			return null;
		}
	}
	
	/**
	 * 依据权限名获取权限值
	 * @param name
	 * @return
	 */
	public String getAuthByName(String name){
        // Returns the entry's value, or null when getAuthObjByName finds no entry for the name.
        SimpleObjectBean sob = getAuthObjByName(name);
        if (sob != null) {
            return sob.getValue();
        }
		return null;
	}
	
	/**
	 * Value of the ADD permission entry, or null if there is none.
	 */
	public String getNewFormAuth(){
		return getAuthByName(AuthName.ADD.getKey());
	}
	@Deprecated
	public String getUpdateFormAuth(){
		return getAuthByName(AuthName.UPDATE.getKey());
	}
	
	/**
	 * Value of the BROWSE permission entry, or null if there is none.
	 */
	public String getShowFormAuth(){
		return getAuthByName(AuthName.BROWSE.getKey());
	}
	 
	public void loadFromXml(Element root)throws BusinessException {
		// All six attributes are read with no null check, and id, formId and creator are parsed as
		// long, so each must be present and numeric after selfXML2JDK decoding.
		Attribute att = root.attribute("id");
		setId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		
		att = root.attribute("name");
		setName(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		
		att = root.attribute("formId");
		setFormId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		
		att = root.attribute("creator");
		setCreator(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
		
		att = root.attribute("modifyTime");
		setModifyTime(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		
		att = root.attribute("createTime");
		setCreateTime(FormCharset.getInstance().selfXML2JDK(att.getValue()));
		
		// Each list is cleared only when its section element exists, so a missing section leaves
		// whatever the list already held.
		Element element = root.element("ShowFieldList");
		SimpleObjectBean objectBean = null;
		List<Element> elementList = null;
		if(element!=null){
			elementList = element.elements();
			showFieldList.clear();
			for(Element e:elementList){
				// Children with any other element name are skipped.
				if(e.getName().equals("Colum")){
					objectBean = new SimpleObjectBean();
					objectBean.loadFromXml(e);
					
					showFieldList.add(objectBean);
				}
			}
		}
		
		element = root.element("OrderByList");
		if(element!=null){
			elementList = element.elements();
			orderByList.clear();
			for(Element e:elementList){
				if(e.getName().equals("Colum")){
					objectBean = new SimpleObjectBean();
					objectBean.loadFromXml(e);
					
					orderByList.add(objectBean);
				}
			}
		}
		
		element = root.element("SearchFieldList");
		if(element!=null){
			elementList = element.elements();
			searchFieldList.clear();
			for(Element e:elementList){
				if(e.getName().equals("Colum")){
					objectBean = new SimpleObjectBean();
					objectBean.loadFromXml(e);
					
					searchFieldList.add(objectBean);
				}
			}
		}
		
		element = root.element("AuthList");
		// The cache manager is looked up only when a FORMULA entry has a value, so a plain
		// AuthList needs no context bean.
		FormCacheManager formCacheManager;
		if(element!=null){
			elementList = element.elements();
			authList.clear();
			updateAuthList.clear();
			for(Element e:elementList){
				if(e.getName().equals("Colum")){
					objectBean = new SimpleObjectBean();
					objectBean.loadFromXml(e);
					// The FORMULA entry still lands in authList below; the formula bean is loaded
					// in addition, and getFormBindBean() must already be non-null at this point.
					if(objectBean.getName().equals(AuthName.FORMULA.getKey())){
						if(!StringUtil.checkNull(objectBean.getValue())){
							//加载到内存
							formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
							FormFormulaBean ffb = formCacheManager.loadFormFormulaBean(getFormBindBean().getFormBean(), Long.parseLong(objectBean.getValue()));
							this.setFormFormulaBean(ffb);
						}
					}
					// UPDATE entries are split off here; getAuthObjByName and getXmlString both
					// rely on this split.
					if(objectBean.getName().equals(AuthName.UPDATE.getKey())){
						updateAuthList.add(objectBean);
					}else{
						authList.add(objectBean);
					}
				}
			}
			// Only authList is sorted; updateAuthList keeps document order.
			Collections.sort(authList,FormUnflowTemplateAuthCompare.getInstance());
		}
	}
	
	public String getXmlString(int indent) throws BusinessException{
		StringBuilder builder = new StringBuilder();
		
		// Writes the same element and attribute names that loadFromXml reads; sections are
		// indented by indent+4, their children by indent+8, and every line ends in CRLF.
		builder.append(StringUtils.space(indent)).append("<").append("FormBindAuth").append(" ");
		
		builder.append("id").append("=\"").append(getId()).append("\"").append(" ");
		builder.append("name").append("=\"").append(StringUtils.Java2XMLStr(name)).append("\"").append(" ");
		
		builder.append("formId").append("=\"").append(formId).append("\"").append(" ");
		builder.append("creator").append("=\"").append(creator).append("\"").append(" ");
		builder.append("modifyTime").append("=\"").append(modifyTime).append("\"").append(" ");
		builder.append("createTime").append("=\"").append(createTime).append("\"").append(" ");
		
		builder.append(">\r\n");
		
		// An empty or null list writes no section at all, which loadFromXml reads back as leaving
		// that list untouched.
		if(showFieldList!=null && !showFieldList.isEmpty()){
			
			builder.append(StringUtils.space(4+indent)).append("<").append("ShowFieldList").append(" >\r\n");
			
			for(SimpleObjectBean objectBean : showFieldList){
				builder.append(objectBean.getXmlString(8+indent));						
			}
			builder.append(StringUtils.space(4+indent)).append("</").append("ShowFieldList").append(">\r\n");
		}
		
		if(orderByList!=null && !orderByList.isEmpty()){
			
			builder.append(StringUtils.space(4+indent)).append("<").append("OrderByList").append(" >\r\n");
			
			for(SimpleObjectBean objectBean : orderByList){
				builder.append(objectBean.getXmlString(8+indent));						
			}
			builder.append(StringUtils.space(4+indent)).append("</").append("OrderByList").append(">\r\n");
		}
		
		if(searchFieldList!=null && !searchFieldList.isEmpty()){
			
			builder.append(StringUtils.space(4+indent)).append("<").append("SearchFieldList").append(" >\r\n");
			
			for(SimpleObjectBean objectBean : searchFieldList){
				builder.append(objectBean.getXmlString(8+indent));						
			}
			builder.append(StringUtils.space(4+indent)).append("</").append("SearchFieldList").append(">\r\n");
		}
		
		// updateAuthList entries are written inside AuthList after the sorted entries, and only
		// when authList is non-empty; if authList is empty the UPDATE entries are not written. On
		// reload they are split off again by name.
		if(authList!=null && !authList.isEmpty()){
			
			builder.append(StringUtils.space(4+indent)).append("<").append("AuthList").append(" >\r\n");
			
			for(SimpleObjectBean objectBean : authList){
				builder.append(objectBean.getXmlString(8+indent));						
			}
			for(SimpleObjectBean objectBean : updateAuthList){
				builder.append(objectBean.getXmlString(8+indent));						
			}
			builder.append(StringUtils.space(4+indent)).append("</").append("AuthList").append(">\r\n");
		}
		
		builder.append(StringUtils.space(indent)).append("</").append("FormBindAuth").append(">\r\n");
		
		return builder.toString();
	}
	
	/**
	 * Builds a binding with this entry registered in its map under the entry's ID string, shares
	 * one ten-element list across all four column and permission lists, then serializes the
	 * binding with indent 4 and parses it back through loadFromXml.
	 */
	public static void main(String[] args) throws Exception {
		FormBindBean bindbean = new FormBindBean();
		bindbean.setId(23905802385030L);
		bindbean.setType("asdf");
		bindbean.setFormCode("sadg");
		
		FormBindAuthBean bean = new FormBindAuthBean();
		Map<String, FormBindAuthBean> formBindAuthMap = new HashMap<String, FormBindAuthBean>();
		bindbean.setUnFlowTemplateMap(formBindAuthMap);
		bean.setId(23566666L);
		formBindAuthMap.put(""+bean.getId(), bean);
		
		
		bean.setName("t4est");
		bean.setCreator(313161561651651L);
		bean.setCreateTime("2162-2-23 28:83:2");
		bean.setModifyTime("2162-2-23 28:83:2");
		
		List<SimpleObjectBean> list = new ArrayList<SimpleObjectBean>();
		Map<String, String> authMap = new LinkedHashMap<String, String>();
		List<String> strs = new ArrayList<String>();
		bindbean.setLogFieldList(strs);
		
		for (int i = 0; i < 10; i++) {
			strs.add("test");
			
			SimpleObjectBean bean2 = new SimpleObjectBean();
			bean2.setId(23532532L);
			bean2.setName("test"+i);
			bean2.setType("test");
			bean2.setValue("test");
			list.add(bean2);
			
			authMap.put(i+""+2, bean2.getName());
		}
		bean.setShowFieldList(list);
		bean.setOrderByList(list);
		bean.setSearchFieldList(list);
		bean.setAuthList(list);
		
		Document doc = DocumentHelper.parseText(bindbean.getXmlString(4));
		Element re= doc.getRootElement();
		
		bindbean.loadFromXml(re);
		
	}
	
	/**
	 * Column names of showFieldList in list order; an empty list gives a zero-length array.
	 */
	public String[] getFieldStr4SQL(){
		String[] fields = new String[showFieldList.size()];
		for (int i = 0; i < showFieldList.size(); i++) {
			fields[i] = showFieldList.get(i).getName();
		}
		return fields;
	}
	/**
	 * Joins order columns as "name value" pairs separated by commas, prefixing "masterTableName."
	 * when the name does not contain the table name anywhere (a substring test). Example: table
	 * "t1", entries field1/desc and t1.field2/asc give "t1.field1 desc,t1.field2 asc". No entries
	 * give "".
	 */
	public String getSortStr(String masterTableName) {
		String sortStr = "";
		if (orderByList != null && orderByList.size() > 0) {
			for (SimpleObjectBean orderField : orderByList) {
				// checkNull on the accumulated text tells the first entry apart from later ones,
				// which need a leading comma.
				if (StringUtil.checkNull(sortStr)) {
					if (orderField.getName().indexOf(masterTableName) == -1) {
						sortStr = masterTableName + "." + orderField.getName() + " " + orderField.getValue();
					} else {
						sortStr = orderField.getName() + " " + orderField.getValue();
					}
				} else {
					if (orderField.getName().indexOf(masterTableName) == -1) {
							sortStr =sortStr + "," + masterTableName + "."+ orderField.getName() + " " + orderField.getValue();
					} else {
						sortStr = sortStr + "," + orderField.getName() + " " + orderField.getValue();
					}
				}
			}
		}
		return sortStr;
	}
	
	/**
	 * Same joining as getSortStr(String), but with optional direction reversal and explicit null
	 * placement on the "dm dbms" database type.
	 */
	public String getSortStr(String masterTableName,boolean reverse) {
		String sortStr = "";
		if (orderByList != null && orderByList.size() > 0) {
			for (SimpleObjectBean orderField : orderByList) {
				String orderFieldValue = orderField.getValue();
				if(reverse){
					// When reversing, a blank direction becomes desc and asc and desc swap; any
					// other value is kept unchanged. Without reversal the stored value is used as
					// is, even if blank.
					if(Strings.isBlank(orderFieldValue)){
						orderFieldValue = "desc";
					}else{
						if("asc".equals(orderFieldValue)){
							orderFieldValue = "desc";
						}else if ("desc".equals(orderFieldValue)){
							orderFieldValue = "asc";
						}
					}
				}
				String orderRule = "";
				// The null rule is applied after reversal, so it follows the final direction.
				// Example: stored "asc" with reverse gives "desc", then " nulls last " is
				// appended; every other final value gets " nulls first ".
				if("dm dbms".equals(SystemEnvironment.getDatabaseType())){
					orderRule = " nulls first ";
					if("desc".equals(orderFieldValue)){
						orderRule = " nulls last ";
					}
					//达梦数据库下显式指定空值的排序位置
					orderFieldValue = orderFieldValue+orderRule;
				}
				if (StringUtil.checkNull(sortStr)) {
					if (orderField.getName().indexOf(masterTableName) == -1) {
						sortStr = masterTableName + "." + orderField.getName() + " " + orderFieldValue;
					} else {
						sortStr = orderField.getName() + " " + orderFieldValue;
					}
				} else {
					if (orderField.getName().indexOf(masterTableName) == -1) {
							sortStr =sortStr + "," + masterTableName + "."+ orderField.getName() + " " + orderFieldValue;
					} else {
						sortStr = sortStr + "," + orderField.getName() + " " + orderFieldValue;
					}
				}
			}
		}
		return sortStr;
	}
	
	/**
	 * Builds a comma-joined list of org-type text, a pipe and orgId for each grant, drops the
	 * trailing comma, then asks Functions.showOrgEntities for display names with a null
	 * PageContext. Returns {ids, names}, with blank names replaced by "", and {"", ""} when there
	 * are no grants.
	 */
	public String[] getAuthStr(){
		if(!moduleAuthList.isEmpty()){
			String ids = "";
			String names =  "";
			for(FormModuleAuth moduleAuth : moduleAuthList){
				Enums.FormModuleAuthOrgType orgTypeEnum = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByKey(moduleAuth.getOrgType());
				// This "text|id" format is the one convertRedirectJSON2FormBindAuthBean splits on
				// "," and "|".
				ids+=orgTypeEnum.getText()+"|"+moduleAuth.getOrgId()+",";
			}			
			ids = ids.substring(0,ids.length()-1);
			PageContext p = null;
			names = Functions.showOrgEntities(ids, p);
			return new String[]{ids,Strings.isBlank(names)? "" :names};
		}
		return new String[]{"", ""};
		
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Keeps the current binding as the clone's back-reference.
		return clone(formBindBean);
	}
	
	public Object clone(FormBindBean formBindBean) throws CloneNotSupportedException {
		// Starts from super.clone, then gives the copy its own lists of cloned elements so edits
		// to the copy's lists or entries do not reach this object; fields not replaced here stay
		// as super.clone left them.
		FormBindAuthBean obj = (FormBindAuthBean) super.clone();
		obj.setId(this.getId());
		obj.setFormBindBean(formBindBean);
		List<SimpleObjectBean> tempAuthList = new ArrayList<SimpleObjectBean>();
		for(SimpleObjectBean sob : this.authList){
			tempAuthList.add((SimpleObjectBean)sob.clone());
		}
		obj.setAuthList(tempAuthList);
		tempAuthList = new ArrayList<SimpleObjectBean>();
		for(SimpleObjectBean sob : this.updateAuthList){
			tempAuthList.add((SimpleObjectBean)sob.clone());
		}
		obj.setUpdateAuthList(tempAuthList);
		List<SimpleObjectBean> tempShowFieldList = new ArrayList<SimpleObjectBean>();
		for(SimpleObjectBean sob : this.showFieldList){
			tempShowFieldList.add((SimpleObjectBean)sob.clone());
		}
		obj.setShowFieldList(tempShowFieldList);
		List<SimpleObjectBean> tempOrderByList = new ArrayList<SimpleObjectBean>();
		for(SimpleObjectBean sob : this.orderByList){
			tempOrderByList.add((SimpleObjectBean)sob.clone());
		}
		obj.setOrderByList(tempOrderByList);
		List<SimpleObjectBean> tempSearchFieldList = new ArrayList<SimpleObjectBean>();
		for(SimpleObjectBean sob : this.searchFieldList){
			tempSearchFieldList.add((SimpleObjectBean)sob.clone());
		}
		obj.setSearchFieldList(tempSearchFieldList);
		List<FormModuleAuth> tempModuleAuthList =new ArrayList<FormModuleAuth>();
		for(FormModuleAuth fma : this.moduleAuthList){
			FormModuleAuth moduleAuth = (FormModuleAuth)fma.clone();
			// The cloned grant keeps the original grant's ID.
			moduleAuth.setId(fma.getId());
			tempModuleAuthList.add(moduleAuth);
		}
		obj.setModuleAuthList(tempModuleAuthList);
		// The formula is re-cloned against the given binding's form bean, so formBindBean must be
		// non-null whenever a formula is present.
		if(this.formFormulaBean!=null){
			obj.setFormFormulaBean((FormFormulaBean)this.formFormulaBean.clone(formBindBean.getFormBean()));	
		}
		return obj;
	}
	
	/**
	 * Produces one result for the grant scope, carrying the "type|id" list from getAuthStr as the
	 * system value and the names as the shown value, plus one "operation" result per formula
	 * validation result when a formula bean is set. Each result references the binding ID and this
	 * entry's ID.
	 */
	public List<FormValidateResultBean> convertFormBindAuthBean2RedirectJSON() throws BusinessException, CloneNotSupportedException{
		List<FormValidateResultBean> resultBeans = new ArrayList<FormValidateResultBean>(); 
		FormValidateResultBean resultBean = new FormValidateResultBean();
		resultBean.setFirstReference(this.getFormBindBean().getId().toString());
		resultBean.setSecondReference(this.getId().toString());
		resultBean.setThirdReference("auth");
		resultBean.setLocation4Show("模板授权");
		resultBean.setLocation4System("auth");
		resultBean.setName4Show(this.getName());
		resultBean.setAllowRedirect(true);
		resultBean.setJsFunction("redirectAuth(this)");
		String[] auth = this.getAuthStr();
		resultBean.setValue4System(auth[0]);
		resultBean.setValue4Show(auth[1]);
		resultBean.setNeedRedirect(false);
		resultBeans.add(resultBean);
		if(this.getFormFormulaBean()!=null){
			List<FormulaValidateResultBean> lists = this.getFormFormulaBean().validateFormula4BizRedirect();
			for(FormulaValidateResultBean formulaValidateResultBean : lists){
				resultBean = new FormValidateResultBean();
				resultBean.setFirstReference(this.getFormBindBean().getId().toString());
				resultBean.setSecondReference(this.getId().toString());
				resultBean.setResultBean(formulaValidateResultBean);
				resultBean.setLocation4Show("操作范围");
				resultBean.setLocation4System("operation");
				resultBean.setThirdReference("operation");
				resultBean.setName4Show(this.getName());
				resultBeans.add(resultBean);
			}	
			return resultBeans;
		}		
		return resultBeans;
	}
	
	public void convertRedirectJSON2FormBindAuthBean(FormBean formBean,Map<String, String> obj){
		// For "auth", a non-blank newValue replaces the whole grant list; each "text|id" item
		// becomes a new grant with a fresh UUID, this form's ID, state 2, this entry as module and
		// type BindAppForm. A blank newValue leaves the existing grants.
		if("auth".equals(obj.get("location4System"))){
			String authTo = obj.get("newValue");
			if(Strings.isNotBlank(authTo)){
				List<FormModuleAuth> moduleAuthList = new ArrayList<FormModuleAuth>();
				this.setModuleAuthList(moduleAuthList);
				String [] authObj = authTo.split(",");
				for(String au : authObj){
					FormModuleAuth moduleAuth = new FormModuleAuth();
					moduleAuthList.add(moduleAuth);
					String [] org = au.split("\\|");
					// Each item must hold a pipe and a numeric ID after it, and the text must
					// match an org type; otherwise indexing, getKey or parseLong fails.
					Enums.FormModuleAuthOrgType orgTypeEnum = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByText(org[0]);
					moduleAuth.setId(UUIDLong.longUUID());
					moduleAuth.setFormId(formId);
					moduleAuth.setState(2);
					moduleAuth.setModuleId(this.getId());
					moduleAuth.setModuleType(Enums.FormModuleAuthModuleType.BindAppForm.getKey());
					moduleAuth.setOrgType(orgTypeEnum.getKey());
					moduleAuth.setOrgId(Long.parseLong(org[1]));
				}
			}
		}else if("operation".equals(obj.get("location4System"))){
			// For "operation", the old system value and newValue go to the formula bean; without a
			// formula bean nothing changes, as it also does for any other location value.
			if(this.getFormFormulaBean()!=null){
				this.getFormFormulaBean().updateFormula4Bizrdirect(obj.get("value4System"), obj.get("newValue"));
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

}
