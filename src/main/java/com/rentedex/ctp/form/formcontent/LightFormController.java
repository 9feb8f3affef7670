/*
 * Serves the lightweight form pages: the phone designer, the data list for forms without a
 * workflow, the record detail page, the quick-make field chooser, the save of phone-view field
 * bindings and the rename dialog. Each handler reads request parameters through ReqUtil, gets a
 * FormBean from the form manager or the form cache, and fills a ModelAndView for a named view. For
 * the data list, getFields turns the binding's search-field entries into FormFieldBean objects.
 * initFindCondition then asks the component manager for condition HTML per field, and the
 * htmlparser helpers pull operators, enum options and radio ids from that HTML into maps the page
 * renders. The three managers are injected through setters and are dereferenced without null
 * checks, so wiring must set them before any request arrives.
 */
package com.rentedex.ctp.form.formcontent;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.modules.component.ComponentManager;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthDesignManager;
import com.rentedex.ctp.form.modules.engin.field.FormFieldDesignManager4PhoneForm;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.util.ParserException;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import www.seeyon.com.utils.ReqUtil;
import www.seeyon.com.utils.json.JSONUtils;

/**
 * 表单模块界面Controller，协调表单界面与表单管理类的访问 如用于制定表单模版时制定，填写表单时填写，审核表单时审核
 */
public class LightFormController extends BaseController {
	/**
	 * Records failures while building search conditions; those failures are logged and swallowed
	 * so the data list page still renders.
	 */
	private static final Log LOGGER = CtpLogFactory.getLog(LightFormController.class);
	private FormManager formManager;
	private FormCacheManager formCacheManager;
	private ComponentManager componentManager;
	public ComponentManager getComponentManager() {
		return componentManager;
	}
	public void setComponentManager(ComponentManager componentManager) {
		this.componentManager = componentManager;
}
	public FormCacheManager getFormCacheManager() {
		return formCacheManager;
	}
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}
	/**
	 * 手机端表单设计器
	 */
	public ModelAndView designer4Phone(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mv = new ModelAndView("ctp/form/lightForm/designer_phone");
		Long formId = ReqUtil.getLong(request, "formId",-1L);
	    // The form comes from the manager's editing state; when there is none the designer page
	    // renders without a viewList entry.
	    FormBean formBean=formManager.getEditingForm();
	    if(formBean !=null)
	    {
	    mv.addObject("viewList",
				formBean.getFormViewList());
	    }
		return mv;
	}
	
	/**
	 *  为非流程表单绑定dataList
	 */

	@SuppressWarnings({ "rawtypes" })
	public ModelAndView formDataList(HttpServletRequest request,
			HttpServletResponse response) throws BusinessException,
			IOException 
	{
		ModelAndView mv = new ModelAndView("ctp/form/lightForm/lightFormDataList");
		// Missing parameters fall back to -1; when getForm returns null, only formId reaches the
		// model and every other entry is left out.
		Long formId = ReqUtil.getLong(request, "formId",-1L);
		Long rightId = ReqUtil.getLong(request, "rightId",-1L);
		String menuName = ReqUtil.getString(request, "menuName");
		FormBean formBean = formManager.getForm(formId);
		
		mv.addObject("formId", formId);
		// Read without a default, so it may be null; it is turned into the binding key with
		// String.valueOf.
		Long formTemplateId = ReqUtil.getLong(request, "formTemplateId");
		if (formBean != null) {

			FormBindAuthBean bindAuthBean = formBean.getBind()
					.getFormBindAuthBean(String.valueOf(formTemplateId));
			// 绑定录入
			if (formBean.getFormType() == Enums.FormType.baseInfo.getKey()) {
				FormViewBean tempFormViewBean = formBean.getFormViewList().get(
						0);
				List<FormAuthViewBean> addAuths = tempFormViewBean
						.getFormAuthViewBeanListByType(Enums.FormAuthorizationType.add);
				mv.addObject(
						"editAuth",
						tempFormViewBean.getId() + "."
								+ addAuths.get(0).getId());
			} else {
				// 找不到绑定权限时formTemplateId可能是正文Id，需要转换成moduleId
				if (bindAuthBean == null) {
					// Fallback: load the content record with this id, switch formTemplateId to its
					// moduleId and retry the binding lookup; the replaced id is what later goes
					// into the model.
					CtpContentAll content = DBAgent.get(CtpContentAll.class, formTemplateId);
					formTemplateId = content.getModuleId();
					bindAuthBean = formBean.getBind().getFormBindAuthBean(
							String.valueOf(formTemplateId));
				}
				// 新增权限
				String newauth = bindAuthBean.getNewFormAuth();
				// True only for an authority string that contains a dot, i.e. a "view.auth" pair:
				// "11.22" gives true, "" gives false.
				mv.addObject("newFormAuth", newauth.indexOf(".") >= 0);
				// 录入权限
				List<SimpleObjectBean> editAuth = bindAuthBean
						.getUpdateAuthList();
				// Only the first update authority is offered to the page; an empty list yields an
				// empty string instead.
				if (editAuth.size() > 0) {
					mv.addObject("editAuth", editAuth.get(0).getValue());
				} else {
					mv.addObject("editAuth", "");
				}
			}
			// 可查看自定义权限
			List<SimpleObjectBean> authList=bindAuthBean.getAuthList();
			mv.addObject("authList", authList);
				// json数据转化为对象，判断查询条件输入框类型
			List<SimpleObjectBean> noFlowSObject = bindAuthBean
					.getSearchFieldList();
				// Starts empty so that, if condition building throws, the page still gets an empty
				// list after the error is logged.
				List queryList = new ArrayList();
				try {
					queryList = checkConditonJson(noFlowSObject, formId.toString(), formBean);
				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
				}
			mv.addObject("yearLst", getCheckYears());
			mv.addObject("conditionList", queryList);
			// Base-info forms map to the unflow basic module type, all others to unflow info.
			mv.addObject("moduleType", formBean.getFormType() == Enums.FormType.baseInfo.getKey() ? ModuleType.unflowBasic.getKey() : ModuleType.unflowInfo.getKey());
			// A menuName sent by the caller overrides the form's own name as the page title.
			mv.addObject("formName", menuName!=null?menuName:formBean.getFormName());
			mv.addObject("rightId", rightId);
			mv.addObject("formTemplateId", formTemplateId);
		}
		return mv;
	}
	
	/**
	 * 获取从2000年到今年的年份
	 */
	private List<String> getCheckYears() throws BusinessException
	{
		List<String> yearLst = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Inclusive range: if the clock's current year is Y, the list holds Y - 1999 strings in
		// ascending order.
		for (int i = 2000; i <= year; i++) {
			yearLst.add(i+"");
		}
		return yearLst;
	}
	/**
	 * 新建非流程表单注册查询条件（用户可以自己设置配置查询条件，具体哪几个字段，哪些字段是点击文本域弹出选择界面）
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List<Map> checkConditonJson(List<SimpleObjectBean> noFolwFields, String formIdStr, FormBean formBean) throws BusinessException, CloneNotSupportedException
	{
		// The id travels as a string and is parsed back here; a non-numeric value throws before
		// any field is read.
		Long formId=Long.valueOf(formIdStr);
		List<FormFieldBean> fields = getFields(formBean, noFolwFields);
		List queryList=new ArrayList();
		try {
			 // Any failure while building conditions is logged and an empty list is returned.
			 queryList = initFindCondition(fields,formId);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}				
	    return queryList;
	}
	
	/**
	 * 构建查询条件
	 */
	@SuppressWarnings({ "unused", "static-access", "rawtypes" })
	private  List<Map> initFindCondition(List<FormFieldBean> fields,Long formId) throws Exception
	{
		// operations and values stay empty for the whole loop, so the condition HTML is always
		// requested with no preset operator or value.
		List<String> operations = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		List<Map> checkCondList = new ArrayList<Map>();
		// Slot counter starting at 1; every branch runs only while it is at most 4, so at most
		// four conditions are produced. Fields of other input types, and any field reached once
		// the slots are used, are skipped.
		int reportQuerySum = 1;
		for(int i = 0;i < fields.size();i++)
		{
			if("text".equalsIgnoreCase(fields.get(i).getInputType()) && reportQuerySum <= 4)
			{
				List<String> textFieldNames = new ArrayList<String>();
				textFieldNames.add(fields.get(i).getName());
				// One field name per call; index 0 of the first array is parsed for operators,
				// index 1 for option or radio markup.
				List<String[]> htmlList = componentManager.getFormConditionHTML(formId, textFieldNames, operations, values);
				String operationHtml = htmlList.get(0)[0];
				String operation = "=";
				List<Object> listOperation = this.findOperationPraseHtml(operationHtml);
				// The operator stays "=" unless any parsed option value equals "like".
				for(Object op: listOperation)
				{
					if("like".equals(op))
					{
						operation = "like";
					}
				}
				Map<String,Object> fQueryMap = new HashMap<String,Object>();
				fQueryMap.put("inputType", "text");
				fQueryMap.put("display", fields.get(i).getDisplay());
				fQueryMap.put("name", fields.get(i).getName());
				fQueryMap.put("operation", operation);
				checkCondList.add(fQueryMap);
				reportQuerySum++;
			}
			else if("select".equalsIgnoreCase(fields.get(i).getInputType()) && reportQuerySum <= 4)
			{
				List<String> selectFieldNames = new ArrayList<String>();
				selectFieldNames.add(fields.get(i).getName());
				List<String[]> htmlList = componentManager.getFormConditionHTML(formId, selectFieldNames, operations, values);
				String operationHtml = htmlList.get(0)[0];
				String operation = "=";
				List<Object> listOperation = this.findOperationPraseHtml(operationHtml);
				for(Object op: listOperation)
				{
					if("like".equals(op))
					{
						operation = "like";
					}
				}
				String operationHtml2 = htmlList.get(0)[1];
				StringBuffer strBuffer = this.findEnumPraseHtml(operationHtml2);
				// The buffer has the form "value,label;value,label;", so "1,Red;2,Blue;" becomes
				// [[1, Red], [2, Blue]]. The trailing ";" yields no extra element, but an empty
				// buffer still yields one list holding "".
				String[] enumStrs = strBuffer.toString().split(";");
				List<Object> listObj = new ArrayList<Object>();
				for(int k = 0;k < enumStrs.length;k++)
				{
					String[] str = enumStrs[k].split(",");
					List<Object> enumList = new ArrayList<Object>();
					for(int m = 0;m < str.length;m++)
					{
						enumList.add(str[m]);
					}
					listObj.add(enumList);
				}
				Map<String,Object> fQueryMap = new HashMap<String,Object>();
				fQueryMap.put("inputType", "select");
				fQueryMap.put("display", fields.get(i).getDisplay());
				fQueryMap.put("name", fields.get(i).getName());
				fQueryMap.put("operation", operation);
				fQueryMap.put("selectValue", listObj);
				checkCondList.add(fQueryMap);
				reportQuerySum++;
			}
			else if("relation".equalsIgnoreCase(fields.get(i).getInputType()) && reportQuerySum <= 4)
			{
				Map<String,Object> fQueryMap = new HashMap<String,Object>();
				fQueryMap.put("inputType", "relation");
				fQueryMap.put("display", fields.get(i).getDisplay());
				fQueryMap.put("name", fields.get(i).getName());
				fQueryMap.put("operation", "=");
				// Relation conditions carry the field's enum parent so the page can build its
				// picker.
				fQueryMap.put("EnumParent", fields.get(i).getEnumParent());
				checkCondList.add(fQueryMap);
				reportQuerySum++;
			}
			else if("date".equalsIgnoreCase(fields.get(i).getInputType()) && reportQuerySum <= 4)
			{
				Map<String,Object> fQueryMap = new HashMap<String,Object>();
				// A date that lands in slot 1 or 2 becomes a standalone date and takes three
				// slots. As the first condition it moves the counter from 1 to 4, leaving one more
				// slot; as the second it moves 2 to 5, ending the list. Later dates take one slot.
				if(reportQuerySum<=2)
				{
					fQueryMap.put("inputType", "aloneDate");
					reportQuerySum = reportQuerySum+3;
				}else {
					fQueryMap.put("inputType", "date");
					reportQuerySum++;
				}
				fQueryMap.put("tableQueryStr", fields.get(i).getName());
				fQueryMap.put("display", fields.get(i).getDisplay());
				fQueryMap.put("name", fields.get(i).getName());
				fQueryMap.put("operation", "=");
				checkCondList.add(fQueryMap);
			}
			else if("datetime".equalsIgnoreCase(fields.get(i).getInputType()) && reportQuerySum <= 4)
			{
				Map<String,Object> fQueryMap = new HashMap<String,Object>();
				// Same slot rule as the date branch above.
				if(reportQuerySum<=2)
				{
					fQueryMap.put("inputType", "aloneDate");
					reportQuerySum = reportQuerySum+3;
				}else {
					fQueryMap.put("inputType", "datetime");
					reportQuerySum++;
				}
				fQueryMap.put("tableQueryStr", fields.get(i).getName());
				fQueryMap.put("display", fields.get(i).getDisplay());
				fQueryMap.put("name", fields.get(i).getName());
				fQueryMap.put("operation", "=");
				checkCondList.add(fQueryMap);
			}
			else if("checkbox".equalsIgnoreCase(fields.get(i).getInputType()) && reportQuerySum <= 4)
			{
				List<String> textFieldNames = new ArrayList<String>();
				textFieldNames.add(fields.get(i).getName());
				List<String[]> htmlList = componentManager.getFormConditionHTML(formId, textFieldNames, operations, values);
				// Only the value markup at index 1 is used; checkbox conditions always use "=" and
				// get the raw "id,label;" string rather than a parsed list.
				String operationHtml3 = htmlList.get(0)[1];
				StringBuffer strBuffer = this.findCheckBoxPraseHtml(operationHtml3);
				Map<String,Object> fQueryMap = new HashMap<String,Object>();
				fQueryMap.put("inputType", "checkbox");
				fQueryMap.put("display", fields.get(i).getDisplay());
				fQueryMap.put("name", fields.get(i).getName());
				fQueryMap.put("operation", "=");
				fQueryMap.put("checkBoxValue", strBuffer.toString());
				checkCondList.add(fQueryMap);
				reportQuerySum++;
			}
			else if("member".equalsIgnoreCase(fields.get(i).getInputType()) && reportQuerySum <= 4)
			{
				Map<String,Object> fQueryMap = new HashMap<String,Object>();
				fQueryMap.put("inputType", "member");
				fQueryMap.put("display", fields.get(i).getDisplay());
				fQueryMap.put("name", fields.get(i).getName());
				fQueryMap.put("operation", "=");
				checkCondList.add(fQueryMap);
				reportQuerySum++;
			}
		}
		return checkCondList;
	}
	
	/**
	 * 解析html获得枚举值
	 */ 
	private static boolean isEnumValue = false;
	private StringBuffer findEnumPraseHtml(String htmlStr) throws ParserException{
		// parse calls the filter on nodes in document order, so the flag kept in the filter
		// carries state from one node to the next.
		Parser parser = Parser.createParser(htmlStr, "UTF-8");
		final StringBuffer strBuffer = new StringBuffer();
		parser.parse(new NodeFilter() {
			private static final long serialVersionUID = 5852131082244556064L;
			private boolean isEnumValue = false;
			@Override
			public boolean accept(Node node) {
				Node need = node;
				// The flag is set by the previous node, so this appends the label that
				// follows a matched option.
				if(isEnumValue)
				{
					strBuffer.append(need.getText()+";");
				}
				// The check matches "value=" anywhere in the node text; for a tag node that text
				// is the tag's inner markup without the angle brackets.
				if(null != need && getStringsByRegex(need.getText(),"value="))
				{
					// Only nodes with children count as options whose label follows; a matching
					// node without children is accepted but adds nothing.
					if(need.getChildren()!=null)
					{
						// The cut points are fixed offsets from the first and the last double
						// quote, so this depends on the exact markup getFormConditionHTML
						// produces; text with no double quote makes substring throw.
						String subStr = need.getText().substring(need.getText().indexOf("\"")+11, need.getText().lastIndexOf("\""));
						strBuffer.append(subStr + ",");
						isEnumValue = true;
					}
					return true;
				}
				else
				{
					// Any non-matching node clears the flag, so a label is appended only when it
					// comes right after a matched option.
					isEnumValue = false;
					return false;
				}
			}
			
		});
		return strBuffer;
	}
	
	/**
	 * 解析html获得条件中单选框的id及其文本
	 */
	private static boolean isCheckBoxRadio = false;
	private StringBuffer findCheckBoxPraseHtml(String htmlStr) throws ParserException{
		Parser parser = Parser.createParser(htmlStr, "UTF-8");
		final StringBuffer strBuffer = new StringBuffer();
		parser.parse(new NodeFilter() {
			private static final long serialVersionUID = 2774017268568211771L;
			private boolean isCheckBoxRadio = false;
			@Override
			public boolean accept(Node node) {
				Node need = node;
				if(isCheckBoxRadio)
				{
					strBuffer.append(need.getText()+";");
				}
				// Radio inputs are recognised by single-quoted markup; double-quoted type
				// attributes would not match.
				if(null != need && getStringsByRegex(need.getText(),"type='radio'"))
				{
					// The id is the text between "id='" and "' name='", so the id attribute must
					// come directly before name; each match appends "id," and the next node's text
					// adds "label;".
					int i = need.getText().indexOf("id='");
					int j = need.getText().indexOf("' name='");
					String id = need.getText().substring(i+4,j);
					strBuffer.append(id+",");
					isCheckBoxRadio = true;
					return true;
				}
				else
				{
					// Clearing on every non-radio node keeps labels paired with the radio just
					// before them.
					isCheckBoxRadio = false;
					return false;
				}
			}
			
		});
		return strBuffer;
	}
	
	/** 
	 * 包含返回true，否则返回false
	 */
	private boolean getStringsByRegex(String txt, String regex) {
	    // The argument is compiled as a regular expression and find matches anywhere in the text;
	    // the callers pass patterns with no special characters, so they act as plain substring
	    // tests.
	    Pattern p = Pattern.compile(regex);
	    Matcher m = p.matcher(txt);
	    if(m.find())
	    {
	    	return true;
	    }
	    return false;
	}
	
	/**
	 * 解析html获得操作符如=、like 构造查询条件的操作符select列表
	 */
	private List<Object> findOperationPraseHtml(String htmlStr) throws ParserException{
		Parser parser = Parser.createParser(htmlStr, "UTF-8");
		final List<Object> list = new ArrayList<Object>();
		parser.parse(new NodeFilter() {
			private static final long serialVersionUID = -3944904365283386831L;
			private int i;
			@Override
			public boolean accept(Node node) {
				this.i++;
				Node need = node;
				// Same "value=" test as the enum parser; only nodes with children produce an
				// operator.
				if(null != need && getStringsByRegex(need.getText(),"value="))
				{
					if(need.getChildren()!=null)
					{
						// Takes the text between the first and the last single quote: node text
						// "option value='like'" gives "like".
						String subStr = need.getText().substring(need.getText().indexOf("'")+1, need.getText().lastIndexOf("'"));
						list.add(subStr);
					}
					return true;
				}
				else
				{
					return false;
				}
			}

		});
		return list;
	}
	
	/**
	 * 根据queryId获得formQueryBean
	 */
	private FormQueryBean getformQueryBean(String queryId)
	{
		// parseLong throws NumberFormatException for a null or non-numeric id.
		Long id = Long.parseLong(queryId);
		return formCacheManager.getQuery(id);
	}
	
	private List<FormFieldBean> getFields(FormBean formBean, List<SimpleObjectBean> noFolwFields) throws BusinessException, CloneNotSupportedException{
		List<FormFieldBean> fields = new ArrayList<FormFieldBean>();
		for(SimpleObjectBean o:noFolwFields){
		// Names that match a system data field get a synthetic bean; all others are looked up
		// among the form's own fields.
		FormulaEnums.SystemDataField m = FormulaEnums.SystemDataField.getEnumByKey(o.getName());
			FormFieldBean ffb=new FormFieldBean();
			if(m!=null){
				// 系统字段按其类型构造字段
				ffb.setName(m.getKey());
				// Creator becomes a member field, creation date a datetime field, and any other
				// system field a plain text varchar.
				switch(m){
					case creator:
						ffb.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey());
						ffb.setFieldTypeEnum(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER);
						ffb.setFieldType(Enums.FieldType.VARCHAR.getKey());
						break;
					case createDate:
						ffb.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey());
						ffb.setFieldTypeEnum(FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME);
						ffb.setFieldType(Enums.FieldType.DATETIME.getKey());
						break;
					default:
						ffb.setInputType(FormFieldComBean.FormFieldComEnum.TEXT.getKey());
						ffb.setFieldTypeEnum(FormFieldComBean.FormFieldComEnum.TEXT);
						ffb.setFieldType(Enums.FieldType.VARCHAR.getKey());
						break;
				}
			}
			else{
				// The part before the first dot is dropped, so "main.field0003" is looked up as
				// "field0003"; the name must exist in the form. The bean is cloned before
				// setDisplay is applied below.
				ffb = (FormFieldBean) formBean.getFieldBeanByName(o.getName().substring(o.getName().indexOf(".")+1)).clone();
			}
			
			// The label is cut to the text inside the parentheses: "Order(Amount)" gives "Amount",
			// a value without parentheses stays whole, and one with only "(" keeps everything
			// after it.
			String display = o.getValue();
			int index1 = display.indexOf("(");
			if(index1!=-1){
				display = display.substring(index1+1);
			}
			int index2 = display.indexOf(")");
			if(index2!=-1){
				display = display.substring(0,index2);
			}
			ffb.setDisplay(display);
			fields.add(ffb);
		}
		
		return fields;
	}
	
	public ModelAndView formDataDetail(HttpServletRequest request,
			HttpServletResponse response) {
		ModelAndView mv = new ModelAndView("ctp/form/lightForm/lightContentData");
		// Forwards the three request values to the detail page unchanged; moduleType has no
		// default.
		mv.addObject("moduleId", ReqUtil.getLong(request, "moduleId",-1L));
		mv.addObject("moduleType", ReqUtil.getInt(request, "moduleType"));
		mv.addObject("rightId", ReqUtil.getLong(request, "rightId",-1L));
		return mv;
	}
	public FormManager getFormManager() {
		return formManager;
	}
	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}
	

	/**
	 * 表单设计左侧输入选择窗口（快速制单界面）的展示跳转
	 */
	public ModelAndView formInputChoose(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("ctp/form/lightForm/forminputchoose");
		long formId = ReqUtil.getLong(request, "formId",-1L);
		// The cache is tried first; the editing form covers a form that has not been saved yet.
		FormBean formBean = formCacheManager.getForm(formId);
		if(formBean==null){
			formBean=formManager.getEditingForm();
		}
		ReqUtil.getString(request, "isRelationFlow"); //是否是绑定流程表单
		ReqUtil.getString(request, "isEchoSetting"); //是否是特殊设置界面
		ReqUtil.getString(request, "needAttr"); //是否是特殊设置界面
		ReqUtil.getString(request, "onlyHANDWRITE"); //是否仅有手写板组件
		ReqUtil.getString(request, "isBathUpdate");//是否是批量修改
		//有些字段只能显示在PC端,不能移动到手机端显示
		String pcShowFields = ReqUtil.getString(request, "pcShowFields");
		//用以提供显示到右侧手机端布局用的字段方法
		String rightDataList = ReqUtil.getString(request, "data");
		
		String viewId= ReqUtil.getString(request, "viewId");
		
		if (formBean != null) {
			// 取视图中的字段
			FormViewBean viewBean =formBean.getFormView(Long.parseLong(viewId));
			
			List<String> fieldList = viewBean.getFieldList();
			List<FormFieldBean> tempList	=new ArrayList<FormFieldBean>();
			// Keeps the view's field order; a name the form does not know adds a null entry.
			for (String name : fieldList) {
				FormFieldBean fb = formBean.getFieldBeanByName(name);
				tempList.add(fb);
			}
			ReqUtil.getString(request, "fieldType");
			ReqUtil.getString(request, "formatType");
			mav.addObject("fieldList", tempList);
			mav.addObject("choose", request.getParameter("choose"));
			mav.addObject("splitObj", ReqUtil.getString(request, "splitObj", ""));
			
			// 读取其他字段
		    FormFieldDesignManager4PhoneForm formFieldDesignManager=(FormFieldDesignManager4PhoneForm) AppContext.getBean("phoneForm");
		    List<Map<String, Object>> otherFields = new ArrayList<Map<String, Object>>();
		    // Two fixed "other" entries, a line space and a text note, are always offered in the
		    // chooser.
		    Map<String, Object> temp=formFieldDesignManager.getFastBoradForOtherInfo(ResourceUtil.getString("form.fastmaking.inputType.linespace"), "linespace", null, "other",false); 
		    otherFields.add(temp);
		    Map<String, Object> temp1=formFieldDesignManager.getFastBoradForOtherInfo(ResourceUtil.getString("form.fastmaking.inputType.textnote"), "textnotes", null, "other",false); 
		    otherFields.add(temp1);
		    
		    // data is a comma list of field names for the phone layout. Each known name becomes
		    // "table.field", so field0001 owned by table t1 gives "t1.field0001"; unknown names
		    // are skipped.
		    if(StringUtils.isNotBlank(rightDataList)){
			    String rightIds []= rightDataList.split(",");
			    List< String> rightDatas=new ArrayList<String>();
			    if(null!=rightIds&&rightIds.length>0){
				    for(String fieldName:rightIds){
				    	FormFieldBean fb = formBean.getFieldBeanByName(fieldName);
				    	if(null!=fb)
				    		rightDatas.add(fb.getOwnerTableName()+"."+fb.getName());
			    }
				mav.addObject("rightDatas", rightDatas);
			    }
		    }
			mav.addObject("otherFields", otherFields);
			// customJson is URL-decoded as UTF-8 before it reaches the view.
			mav.addObject("customJson", URLDecoder.decode(ReqUtil.getString(request, "customJson",""), "UTF-8"));
			String pageFrom = ReqUtil.getString(request, "pageFrom");
			mav.addObject("pageFrom", pageFrom);
			return mav;
		} else {
			// Reached when neither the cache nor the editing state has a form.
			throw new BusinessException(ResourceUtil.getString("form.formula.notfindform"));
		}
	
	}
	/**
	 * 保存快速制单中手机端视图绑定的字段
	 */
	@RequestMapping(value = "/getBizDashBoardHtmlStr", method = RequestMethod.POST)
	@ResponseBody
	public void saveFastMaking(HttpServletRequest request, HttpServletResponse response) throws Exception {
		FormFieldDesignManager4PhoneForm formFieldDesignManager4PhoneForm=(FormFieldDesignManager4PhoneForm) AppContext.getBean("phoneForm");
		 Long formId=ReqUtil.getLong(request, "formId",-1L);
		 Long viewId=ReqUtil.getLong(request, "viewId",-1L);
		 String showType=request.getParameter("showType");
		 String rightId=request.getParameter("rightId");
		 String fieldJsonstr= ReqUtil.getString(request, "fields");
		 // fields is a JSON array parsed into one map per field.
		 List<Map<String, Object>> fields= JSONUtils.parseJsonToListBean(fieldJsonstr);
		 FormBean formBean=formManager.getEditingForm();
		 Map<String,Object> map = new HashMap<String, Object>();
		 if(null!=formBean){
			 try {
				// Saves against the editing form's view; a BusinessException is reported as
				// success false, while any other exception propagates to the caller.
				formFieldDesignManager4PhoneForm.saveFastMaking(formBean,formBean.getFormView(viewId),fields,showType,rightId);
					map.put("success", true);
			} catch (BusinessException be) {
				map.put("success", false);
				map.put("errorMsg", ResourceUtil.getString("form.fastmaking.save.errMsg"));
			}
		 }else{
			map.put("success", false);
			map.put("errorMsg", ResourceUtil.getString("form.fastmaking.form.notSave"));
		 }
		 // The encoding has to be set before getWriter for the JSON to be written as UTF-8; the
		 // method writes the response itself and returns nothing.
		 response.setCharacterEncoding("utf-8");
		 PrintWriter out = response.getWriter();
		 out.print(JSONUtils.toJSON(map));
	}
	/**
	 * 点击重命名的跳转页面
	 */
	public ModelAndView formInputChooseRename(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ModelAndView mav = new ModelAndView("ctp/form/lightForm/rename");
		String fieldName= ReqUtil.getString(request,"fieldName");
		// A blank field name returns the rename page with no model data at all.
		if(Strings.isBlank(fieldName)){
			return mav;
		}
		FormBean fb = formManager.getEditingForm();
		// The field must exist in the editing form, otherwise the calls below fail on null.
		FormFieldBean ffb=fb.getFieldBeanByName(fieldName);
		FormAuthDesignManager formAuthDesignManager = 
				(FormAuthDesignManager)AppContext.getBean("formAuthDesignManager");
		
		//获取默认值相关的信息
		Map<String,List<String[]>> returnMap=formAuthDesignManager.customSelectDefaultValue(ffb.getInputTypeEnum(), ffb.getExternalType());
		String inputType=ffb.getInputType();
		String fieldType = ffb.getFieldType();
		FormFieldComBean.FormFieldComEnum inputTypeEnum=ffb.getInputTypeEnum();
		// Relation fields are judged by the field they point to, both for the inputType sent to
		// the page and for the date check; fieldType stays the relation's own.
		if(FormFieldComBean.FormFieldComEnum.RELATION == inputTypeEnum){
			FormFieldBean realFieldBean = ffb.findRealFieldBean();
			inputType=realFieldBean.getInputType();
			inputTypeEnum=realFieldBean.getInputTypeEnum();
		}
		List<FormFieldBean> sameTypeFields = new ArrayList<FormFieldBean>();
		// Only date and datetime fields get "sameTypeFields": fields of the same type plus
		// relation fields whose target matches the edited field's resolved input type, minus the field
		// itself.
		if(FormFieldComBean.FormFieldComEnum.EXTEND_DATE==inputTypeEnum ||
   			 FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME==inputTypeEnum)
   		{
   			sameTypeFields = fb.getFieldsByType(inputTypeEnum);
   			List<FormFieldBean> relations = fb.getFieldsByType(FormFieldComBean.FormFieldComEnum.RELATION);
   			for(FormFieldBean rffb : relations){
   				FormFieldBean realField=rffb.findRealFieldBean();
   				if(inputTypeEnum==realField.getInputTypeEnum())
   					sameTypeFields.add(rffb);
   			} 
   			// Removal goes through the iterator so the list can shrink while it is being walked.
   			Iterator<FormFieldBean> iter = sameTypeFields.iterator();
   			while(iter.hasNext()){
   				FormFieldBean f = iter.next();
   				if(ffb.getId().equals(f.getId()))
   					iter.remove();
   			}
   			mav.addObject("sameTypeFields",sameTypeFields);
   		}
		List<String[]> dataSys= returnMap.get("data_system");
		// This uses the field's own input type, so a relation that points to a text field is not
		// filtered.
		if("text".equals(ffb.getInputType())){
			List<String[]> disDataSys=new ArrayList<String[]>();
			if(null!=dataSys&&dataSys.size()!=0){
				for(String[] data:dataSys){
					// Text fields hide system variables whose second element contains "ID"; a
					// missing or empty entry gives an empty list here, while other types get the
					// entry as is, even when it is null.
					if(!data[1].contains("ID")){
						disDataSys.add(data);
					}
				}
			}
			mav.addObject("systemVarList", disDataSys);
		}else{
			mav.addObject("systemVarList", dataSys);
		}
		
		//初始化一些值
		mav.addObject("inputType", inputType);
		mav.addObject("fieldType",fieldType);
		mav.addObject("pageFrom", ReqUtil.getString(request, "pageFrom"));
		return mav;
	}
}
