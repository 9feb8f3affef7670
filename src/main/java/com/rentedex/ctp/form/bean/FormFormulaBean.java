/*
 * Models one formula or condition expression as an ordered list of element beans: data fields,
 * operators, plain values, and functions that hold nested arguments. Text comes in as stored XML
 * through loadFromXml or as display text through loadFromFormula, which splits the text into
 * tokens and maps field display names to stored names. Both paths fill formulaBeanList and then
 * formBeanMap, which links the table prefix of a field reference to its related form. From the
 * same list the bean renders display text, XML, a Groovy statement cached per formula id, a SQL
 * string with system variables substituted, or a where clause with "?" parameters whose types are
 * inferred from neighbouring elements. formBeanMap must be filled before display text is
 * converted, since getFieldName reads it.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.engin.formula.validate.FormulaValidate;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.report.utils.ReportDBUtils;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Inherits the id that toJSON writes. The element classes declared inside are non-static, so every
 * element created here or by createFormulaObject reads this instance's formBean through
 * getFieldBeanWithValue.
 */
public class FormFormulaBean extends BasePO {
    private static final Log LOG = CtpLogFactory.getLog(FormFormulaBean.class);
    private static final long serialVersionUID = -7048779450886970544L;
    public static final String CALCULATE_PATTERN = "(\\'[^\\']*\\')|(\\\"[^\\\"]*\\\")|([,()+-/*]{1})|([\\w\\u00ff-\\uffff]+\\.[\\w\\u00ff-\\uffff]+|[\\w\\u00ff-\\uffff]+\\.|[\\w\\u00ff-\\uffff]+)|(and)|(or)|(xor)|(not_like)|(not)|(like)|(null)|(include)|(==)|(<>)|(<=)|(>=)|(=)|(<)|(>)|(serialNumber)|"
			+ FormulaEnums.FunctionSymbol.getFunctionRegString() + "(\\{[^\\}]*\\})|(\\[[^\\]]*\\])";
    //枚举类型处理
    public static final String ENUM_SPLIT_STR = "::";
    public static final String ENUM_TABLE_NAME = "CTP_ENUM_ITEM";
    public static final String ENUM_TABLE_NAME_COLUMN_ID = "ID";
    public static final String ENUM_TABLE_NAME_COLUMN_ENUMVALUE = "ENUMVALUE";
    //计算式，条件式中包含的元素
    private List<FormulaBaseBean> formulaBeanList=new ArrayList<FormulaBaseBean>();
    //计算式 id
    private Long formulaId;
    //计算式，条件式中关联的表单
    private Map<String, FormBean> formBeanMap=new HashMap<String, FormBean>();
    //当前表单
    private FormBean formBean=null;
    // 计算式描述
    private String formulaDescription;
    
    /**
     * Returns the form fixed at construction; loadFromXml(FormBean, Element) does not replace it.
     */
    public FormBean findFormBean(){
    	return formBean;
    }
    
    /**
     * 验证业务生成器重定向表单字段
     * @return
     * @throws BusinessException 
     */
    public List<FormulaValidateResultBean> validateFormula4BizRedirect() throws BusinessException{
    	// Validates against display text rebuilt from the current element list, so the result
    	// reflects the list as it is now, not any text it was loaded from.
    	return FormulaValidate.validateFormula4BizRedirect(getFormulaForDisplay(), formBean);
    }
    /**
     * 更改业务生成器重定向表单字段
     * @param oldValue
     * @param nv
     * @return
     */
    public boolean updateFormula4Bizrdirect(String oldValue,String nv) {
    	// Renames one referenced item inside the formula text, then reloads the element list from
    	// the result; it always returns true, and an empty new value changes nothing. Example:
    	// oldValue "D1:Sales" and nv "'D2:Support'" give oldId "D1", oldName "Sales", newId "D2"
    	// and newName "Support", so text containing "D1::Sales::" becomes "D2::Support::".
    	if(Strings.isEmpty(nv)){
    		return true;
    	}
    	
    	String formula = getFormulaForDisplay();
    	
    	String newValue = nv;	
    	// Surrounding single quotes are dropped from the new value before it is split at its first
    	// colon.
    	if(newValue.startsWith("'")){
    		newValue = newValue.substring(1);
    	}
    	if(newValue.endsWith("'")){
    		newValue = newValue.substring(0,newValue.length()-1);
    	}
    	
    	String oldId = oldValue;
    	String oldName = "";

		// oldValue may be a bare id or "id:name"; only the part after the first colon, with colons
		// removed, becomes the name.
		if(oldValue.contains(":")){
			oldId = oldValue.substring(0,oldValue.indexOf(":"));
			oldName = oldValue.substring(oldValue.indexOf(":")).replace(":", "");
		}
		// An id with the "|1" suffix is cut at its first "|", and the name is cut at its last "(",
		// so "D1|1:Sales(x)" gives "D1" and "Sales"; in that case a non-blank name must contain
		// "(".
		if(oldId.contains("|1")){
			oldId = oldId.substring(0, oldId.indexOf("|"));
			if(Strings.isNotBlank(oldName)){
				oldName = oldName.substring(0, oldName.lastIndexOf("("));
			}
		}
		
		// The new value must contain a colon; otherwise indexOf returns -1 and substring(0, -1)
		// throws StringIndexOutOfBoundsException.
		String newId = newValue.substring(0,newValue.indexOf(":"));
		if(newId.contains("|1")){
			newId = newId.substring(0, newId.indexOf("|"));
		}
		
		String newName = newValue.substring(newValue.indexOf(":")).replace(":", "");

		// Matches the old id, any repeated "|1" suffixes, and an optional "::text::" display part
		// directly after it.
		Pattern p = Pattern.compile("("+oldId+"(\\|1)*)(::[^:]*::)?");
		Matcher matcher = p.matcher(formula);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String group = matcher.group();
		    // With a known old name, the id and the name are swapped in place inside the match;
		    // without one, a "::newName::" display part is added right after the new id.
		    if(Strings.isNotBlank(oldName))  {
		    	group = group.replace(oldId, newId);
		    	group = group.replace(oldName, newName);
		    }else{
		    	group = group.replace(oldId, newId+"::"+newName+"::");
		    }
			matcher.appendReplacement(sb, group);
		}
		// sb becomes non-blank only after at least one match, so a formula without the old id is
		// not reloaded. When it is reloaded, the list is cleared first because loadFromFormula
		// appends.
		if(Strings.isNotBlank(sb.toString())){
			matcher.appendTail(sb);
			this.getFormulaBeanList().clear();
			this.loadFromFormula(sb.toString());
		}
		return true;
	}
    
    

    
    /**
     * 获取要显示的计算式,每次都从formulaBeanList中拼装
     * 
     * @return
     */
    public String getFormulaForDisplay() {
    	// Display text is rebuilt on every call. Each element's text already ends with a space,
    	// and StringUtils.space(1) adds a further separator after it.
    	StringBuilder sb = new StringBuilder();
        for(FormulaBaseBean formulaBean : formulaBeanList) {
        	sb.append(getFormulaBeanForDisplay(formulaBean));
        	sb.append(StringUtils.space(1));
        }
        
        return sb.toString();
    }
    
    /**
     * Renders one element as display text followed by a space; a null element gives "" with no
     * space. Function arguments are rendered recursively, so nested functions print in full.
     */
    private String getFormulaBeanForDisplay(FormulaBaseBean formulaBean){
    	if(formulaBean == null){
    		return "";
    	}
    	String value = null;
		if(formulaBean instanceof FormulaDataFieldBean){
			String type = ((FormulaDataFieldBean)formulaBean).getType();
			value = ((FormulaDataFieldBean)formulaBean).getValue();
 			// Form fields are turned back from stored names into display names through
 			// getFieldDisplay. "f." fields go in square brackets and all others in braces, which
 			// is how getFormulaBeanListFromFormula tells them apart when the text is parsed again.
 			if(FormulaEnums.DataFieldType.form.getKey().equals(type)){
 				if(value.startsWith("f.")){
 					value = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey() + this.getFieldDisplay(value)
 							+ FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
 				}else{
 					value = FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey() + this.getFieldDisplay(value)
 							+ FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey();
 				}
 			}else if(FormulaEnums.DataFieldType.organization.getKey().equals(type) || FormulaEnums.DataFieldType.date.getKey().equals(type)){
 				// Organisation and date variables show the FormulaVar text for their stored key in
 				// square brackets; an unknown key shows as "[]".
 				FormulaEnums.FormulaVar var = FormulaEnums.FormulaVar.getEnumByKey(value);
				String text = var == null ? "" : var.getText();
				value = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey() + text
						+ FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
 				
 			}else if(FormulaEnums.DataFieldType.user.getKey().equals(type)){
 				value = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey() + value
 						+ FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
 			}else if(FormulaEnums.DataFieldType.serialNumber.getKey().equals(type)){
 				//流水号显示为 [serialNumber:...]
 				value = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey() 
 						+ FormulaEnums.DataFieldType.serialNumber.getKey() + ":"
 						+ value.substring(14, value.length() -2)
 						+ FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
 			}	        	
		}else if(formulaBean instanceof FormulaOperationBean){
			value = ((FormulaOperationBean)formulaBean).getValue();
		}else if(formulaBean instanceof FormulaValueBean){
			value = ((FormulaValueBean)formulaBean).getValue();
		}else if(formulaBean instanceof FormulaFunctionBean){
			// The function name is followed directly by its rendered arguments, each of which
			// carries its own trailing space.
			List<FormulaBaseBean> list = ((FormulaFunctionBean)formulaBean).getList();
			StringBuilder sb = new StringBuilder();
			sb.append(((FormulaFunctionBean)formulaBean).getName());
            for(FormulaBaseBean funBean : list) {
                sb.append(getFormulaBeanForDisplay(funBean));
            }
            value = sb.toString();
		}
		return value + " ";
    }
        
    
	public String getFormulaDescription() {
		return formulaDescription;
	}
	
	public void setFormulaDescription(String formulaDescription) {
		this.formulaDescription = formulaDescription;
	}
	
	
    /**
     * 实现toJSON方法
     */
    @Override
    public String toJSON() {
        // 得到dc对象
        DataContainer dc = new DataContainer();
        // 增加JSON对象的内容
        dc.add("id", id + "");
        // formulaId must be set before serialising, because a null id fails on longValue(); the
        // element list is passed to DataContainer as is.
        dc.add("formulaId",formulaId.longValue());
        dc.add("formulaBeanList", formulaBeanList);
        // 得到JSON字符串
        return dc.getJson();
    }
    
    /**
     * formBean may be null; the methods that use it either check for null first or need a non-null
     * form.
     */
    public FormFormulaBean(FormBean formBean){
    	this.formBean = formBean;
    }
    
    
    /**
     * 从字符串中加载计算式
     * @param xmlStr
     */
    public void loadFromXml(String xmlStr) throws BusinessException{
    	// Parses the string with dom4j and loads from its root element. A parse failure is logged
    	// together with the input text and rethrown as BusinessException carrying the parser
    	// message.
    	try {
			SAXReader reader = new SAXReader();
			// 禁止DOCTYPE声明，防止外部实体注入
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = reader.read(new StringReader(xmlStr));
			Element formulaElm = doc.getRootElement();
			loadFromXml(formulaElm);
		} catch (DocumentException | SAXException e) {
			LOG.error("加载解析计算式格式错误："+xmlStr, e);
			throw new BusinessException("公式XML解析失败：" + e.getMessage());
		}
    }
    /**
     * 从xml中还原计算式
     * @param aElement
     */
    public void loadFromXml(Element aElement) throws BusinessException{
    	// The current elements are cleared first, so a missing formulaId attribute leaves the list
    	// empty when BusinessException is thrown; a non-numeric id throws NumberFormatException
    	// from Long.parseLong.
    	formulaBeanList.clear();
    	Attribute tempAtt = aElement.attribute("formulaId");
    	if(tempAtt != null){    		
	    	formulaId = Long.parseLong(FormCharset.getInstance().selfXML2JDK(tempAtt.getValue()));
	    	// Only direct children named Value, DataField, Operation or Function become elements;
	    	// createFormulaObject returns null for any other name, and those children are skipped.
	    	List<Element> fElementList = aElement.elements();
	        for(Element element : fElementList) {
	            FormulaBaseBean bean = createFormulaObject(element.getName());
	            if(bean != null) {
	                bean.loadFromXml(element,formBean);
	                formulaBeanList.add(bean);
	                // Organisation and date variables found at the top level are registered on the
	                // current form through addFormulaVar, so the form records which system
	                // variables it needs.
	                if(bean instanceof FormulaDataFieldBean){
                		FormulaDataFieldBean dataBean = (FormulaDataFieldBean)bean;
	                	String type = dataBean.type;
	                	if(FormulaEnums.DataFieldType.organization.getKey().equals(type) || FormulaEnums.DataFieldType.date.getKey().equals(type)){
	                		FormulaEnums.FormulaVar var =  FormulaEnums.FormulaVar.getEnumByKey(dataBean.getValue());
	                		if(var != null && formBean != null){
	                			formBean.addFormulaVar(var);
	                		}
	                	}
	                }
	            }
	        }
	        // Runs after all elements are loaded because it scans their values for table prefixes;
	        // it resolves them against every form plus the form being edited.
	        initBeanMap();
    	}else{
    		throw new BusinessException("属性 '"+"formulaId"+"' 不存在"+"   NodeName="+FormCharset.getInstance().selfXML2JDK(aElement.getName()));
    	}    	
    }
    
    
    /**
     * 从xml中还原计算式
     * @param formBean
     * @param aElement
     */
    public void loadFromXml(FormBean formBean,Element aElement) throws BusinessException{
    	// Same loading steps, but elements and prefix resolution use the given form. The parameter
    	// shadows the field, so this.formBean keeps the constructor's form, and getFieldName and
    	// the SQL methods still use that form.
    	formulaBeanList.clear();
    	Attribute tempAtt = aElement.attribute("formulaId");
    	if(tempAtt != null){    		
	    	formulaId = Long.parseLong(FormCharset.getInstance().selfXML2JDK(tempAtt.getValue()));
	    	List<Element> fElementList = aElement.elements();
	        for(Element element : fElementList) {
	            FormulaBaseBean bean = createFormulaObject(element.getName());
	            if(bean != null) {
	                bean.loadFromXml(element,formBean);
	                formulaBeanList.add(bean);
	                if(bean instanceof FormulaDataFieldBean){
                		FormulaDataFieldBean dataBean = (FormulaDataFieldBean)bean;
	                	String type = dataBean.type;
	                	if(FormulaEnums.DataFieldType.organization.getKey().equals(type) || FormulaEnums.DataFieldType.date.getKey().equals(type)){
	                		FormulaEnums.FormulaVar var =  FormulaEnums.FormulaVar.getEnumByKey(dataBean.getValue());
	                		if(var != null && formBean != null){
	                			formBean.addFormulaVar(var);
	                		}
	                	}
	                }
	            }
	        }
	        // Resolves prefixes against all forms plus the given form instead of the editing form.
	        initBeanMap(formBean);
    	}else{
    		throw new BusinessException("属性 '"+"formulaId"+"' 不存在"+"   NodeName="+FormCharset.getInstance().selfXML2JDK(aElement.getName()));
    	}    	
    }

    /**
     * 返回包含计算式的XML字符串
     * @param aSpace
     * @return
     */
    public String getXmlString(int aSpace){
    	// An empty list yields "", so no empty Formula element is written.
    	if(formulaBeanList.isEmpty()){
    		return "";
    	}
    	StringBuilder fbuilder = new StringBuilder();
        // Writes <Formula formulaId="..."> at aSpace spaces, each element at aSpace + 2, then the
        // closing tag at aSpace. The opening tag ends with CRLF and the closing tag has none,
        // which leaves the line break to the caller.
        fbuilder.append(StringUtils.space(aSpace)).append("<").append("Formula");
        fbuilder.append(" formulaId").append("=\"").append(formulaId).append("\"");
        fbuilder.append(">\r\n");
        for(FormulaBaseBean calcNode : formulaBeanList) {
        	fbuilder.append(calcNode.getXmlString(aSpace + 2));
        }
        fbuilder.append(StringUtils.space(aSpace)).append("</").append("Formula").append(">");
        return fbuilder.toString();
    }
    
    /**
     * Collects prefixes from data field values that contain a dot and start with "a" or "b", at
     * the top level and one level inside functions; deeper nested functions are not scanned. For
     * "b1.name", key "1" maps to prefix "b1".
     */
    private void initBeanMap(){
    	Map<String, String> shortNameMap = new HashMap<String, String>();
    	for(FormulaBaseBean baseBean : formulaBeanList){
    		if(baseBean instanceof FormulaDataFieldBean){
    			String value = ((FormulaDataFieldBean)baseBean).getValue();
    			if(Strings.isNotBlank(value) && value.contains(FormulaEnums.FormulaExtendSymbol.dot.getKey()) 
    					&& (value.startsWith("b") || value.startsWith("a"))){
    				String shortName = value.substring(1, value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
    				shortNameMap.put(shortName, value.substring(0,value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey())));
    			}
    		}else if(baseBean instanceof FormulaFunctionBean){
    			for(FormulaBaseBean dataFieldBean : ((FormulaFunctionBean)baseBean).getList()){
    				if(dataFieldBean instanceof FormulaDataFieldBean){
		    			String value = ((FormulaDataFieldBean)dataFieldBean).getValue();
		    			if(Strings.isNotBlank(value) && value.contains(FormulaEnums.FormulaExtendSymbol.dot.getKey()) 
		    					&& (value.startsWith("b") || value.startsWith("a"))){
		    				String shortName = value.substring(1, value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
		    				shortNameMap.put(shortName, value.substring(0,value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey())));
		    			}
    				}
    			}
    		}
    	}
		// Candidate forms come from the formApi4Cap3 bean. The form being edited is added only
		// when a user is logged in (currentUserId is not -1), and a failure to get that form is
		// logged and ignored.
		FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
		List<FormBean> formBeanList = formApi4Cap3.getFormList();
		//获取当前编辑表单对象
		if(AppContext.currentUserId() != -1L){//判断当前用户未登录的特殊情况
			try {
				FormBean fb = formApi4Cap3.getEditingForm(false);
				if(fb != null){
					formBeanList.add(fb);
				}
			} catch (Exception e) {
				LOG.error("加载计算式/条件式时，获取当前编辑表单异常！", e);
			}
		}
		initBeanMap(formBeanList, shortNameMap);
    }
    
    /**
     * Same prefix collection as initBeanMap(), but the passed form is added in place of the
     * editing form; a null form adds nothing.
     */
    private void initBeanMap(FormBean formBean){
    	Map<String, String> shortNameMap = new HashMap<String, String>();
    	for(FormulaBaseBean baseBean : formulaBeanList){
    		if(baseBean instanceof FormulaDataFieldBean){
    			String value = ((FormulaDataFieldBean)baseBean).getValue();
    			if(Strings.isNotBlank(value) && value.contains(FormulaEnums.FormulaExtendSymbol.dot.getKey()) 
    					&& (value.startsWith("b") || value.startsWith("a"))){
    				String shortName = value.substring(1, value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
    				shortNameMap.put(shortName, value.substring(0,value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey())));
    			}
    		}else if(baseBean instanceof FormulaFunctionBean){
    			for(FormulaBaseBean dataFieldBean : ((FormulaFunctionBean)baseBean).getList()){
    				if(dataFieldBean instanceof FormulaDataFieldBean){
		    			String value = ((FormulaDataFieldBean)dataFieldBean).getValue();
		    			if(Strings.isNotBlank(value) && value.contains(FormulaEnums.FormulaExtendSymbol.dot.getKey()) 
		    					&& (value.startsWith("b") || value.startsWith("a"))){
		    				String shortName = value.substring(1, value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
		    				shortNameMap.put(shortName, value.substring(0,value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey())));
		    			}
    				}
    			}
    		}
    	}
		FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
		List<FormBean> formBeanList = formApi4Cap3.getFormList();
		//加入传入的表单对象
		if(AppContext.currentUserId() != -1L){//判断当前用户未登录的特殊情况
			try {
				if(formBean != null){
					formBeanList.add(formBean);
				}
			} catch (Exception e) {
				LOG.error("加载计算式/条件式时，获取当前编辑表单异常！", e);
			}
		}
		initBeanMap(formBeanList, shortNameMap);
    }
    
    /**
     * Links each collected prefix to a form. Every table short name of every form, minus its first
     * character, is compared with the collected keys, and each match stores prefix → form in
     * formBeanMap. A later form matching the same key replaces an earlier one, and entries already
     * present stay unless they are overwritten.
     */
    private void initBeanMap(List<FormBean> formBeanList, Map<String, String> shortNameMap){
    	for(FormBean form : formBeanList){
    		List<String> formShortNames = form.getAllTableShortName();
    		for(String formNameSN : formShortNames){
    			String formSN = formNameSN.substring(1);
    			if(shortNameMap.keySet().contains(formSN)){
    				formBeanMap.put(shortNameMap.get(formSN), form);
    			}
    		}
    	}
    }
    /**
     * Variant for display text, which runs before any element exists; loadFromFormula calls it
     * first. It finds prefixes by scanning the text for brace tokens with CALCULATE_PATTERN and
     * ignores square-bracket tokens.
     */
    private void initBeanMap(String formula){
		Pattern p = Pattern.compile(CALCULATE_PATTERN);
	    Matcher m = p.matcher(formula);
	    Map<String, String> shortNameMap = new HashMap<String, String>();
	    while (m.find()) {
	    	String group = m.group();
	    	if(group.startsWith(FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey())
	    			&& group.endsWith(FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey()))
			{
	    		// For "{b1.name}" the inner text is "b1.name", which gives key "1" and prefix
	    		// "b1", the same shape the element-based variants produce.
	    		String value = group.substring(1, group.length()-1);   			
    			if(Strings.isNotBlank(value) && value.contains(FormulaEnums.FormulaExtendSymbol.dot.getKey()) 
    					&& (value.startsWith("a") || value.startsWith("b"))){
    				String shortName = value.substring(1, value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
    				shortNameMap.put(shortName, value.substring(0,value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey())));
    			}
			}	    	
        }    	
		FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
		List<FormBean> formBeanList = formApi4Cap3.getFormList();
		//获取当前编辑表单对象
		if(AppContext.currentUserId() != -1L){//判断当前用户未登录的特殊情况
			try {
				FormBean fb = formApi4Cap3.getEditingForm(false);
				if(fb != null){
					formBeanList.add(fb);
				}
			} catch (Exception e) {
				LOG.error("解析计算式/条件式时，获取当前编辑表单异常！"+formula, e);
			}
		}
		initBeanMap(formBeanList, shortNameMap);
    }

    /**
     * Converts a field reference between display name and stored name while keeping its prefix:
     * isDbName true maps a stored name to display text, false maps display text to a stored name.
     * A value that has a dot and starts with "a" or "b" uses the form that formBeanMap holds for
     * the part before the dot, and "f." uses the current form. Example: with "b1" mapped,
     * "b1.Amount" gives prefix "b1." and looks up "Amount" in that form.
     */
    private String getFieldName(String display, boolean isDbName){
    	FormBean rFormBean = null;
    	String displayName = null;
    	String shortName = "";
    	if(display.contains(FormulaEnums.FormulaExtendSymbol.dot.getKey())){
    		if(display.startsWith("b") || display.startsWith("a")){
    			shortName = display.substring(0, display.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
    			displayName = display.substring(display.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey())+1);
    			rFormBean = formBeanMap.get(shortName);
    			shortName = shortName + FormulaEnums.FormulaExtendSymbol.dot.getKey();
    		}else if(display.startsWith("f.")){
    			shortName = "f.";
    			displayName = display.replace("f.", "");
    			rFormBean = formBean;
    		}
    	}
    	// When no form was found (an unknown prefix, or no dot), the whole string is looked up in
    	// the current form with an empty prefix, so an unmapped "b9.X" is searched as "b9.X".
    	if(rFormBean == null){
    		rFormBean = formBean;
    		displayName = display;
    		shortName = "";
    	}
    	
    	// When the form has an "oldFieldNameMap" extra attribute, it redirects a name to its
    	// current one before the lookup.
    	Map<String, String> reverseHteEdit = null;
    	if(null != rFormBean){
    		reverseHteEdit = (Map<String, String>) rFormBean.getExtraAttr("oldFieldNameMap");
    	}
    	if(reverseHteEdit != null){
			String temp = reverseHteEdit.get(displayName);
			if(Strings.isNotBlank(temp)){
				displayName = temp;
			}
		}
    	
    	FormFieldBean field = null;
    	FormulaEnums.SystemDataField dataField = null;
		String name;
        // Form fields are tried first and the system data field enum second; when neither matches,
        // name is "" and only the prefix is returned.
        if (isDbName) {
        	if(null != rFormBean){
        		field = rFormBean.getFieldBeanByName(displayName);
        	}
        	dataField = FormulaEnums.SystemDataField.getEnumByKey(displayName);
            if (field == null){
            	name = (dataField == null ? "" : dataField.getText());
            }else{
            	name = field.getDisplay();
            }
        } else {
        	if(null != rFormBean){
        		field = rFormBean.getFieldBeanByDisplay(displayName);
        	}
        	dataField = FormulaEnums.SystemDataField.getEnumByText(displayName);
            if (field == null){
            	name = (dataField == null ? "" : dataField.getKey());
            }else{
            	name = field.getName();
            }
        }
        return shortName + name;
    }
    
    /**
     * Used while parsing display text: maps a display name, prefix included, to the stored name.
     */
    private String getFieldName(String display){
		return getFieldName(display, false);
	}
    
    /**
     * Used while rendering: maps a stored name, prefix included, to its display name.
     */
    private String getFieldDisplay(String name){
    	return getFieldName(name, true);
    }
    
    /**
	 * 从计算式转换
	 * @param formula 计算式
	 */
    public void loadFromFormula(String formula) {
		// Parses display text and appends the resulting elements; blank text is ignored. The list
		// is not cleared here, so callers that reload a formula clear it first. A formula without
		// an id gets a new one from UUIDLong.
		if (Strings.isBlank(formula)) {
			return;
		}
		if (formulaId == null) {
			formulaId = UUIDLong.longUUID();
		}
		// Must come before parsing, because getFieldName resolves prefixed names through
		// formBeanMap and this call fills it.
		initBeanMap(formula);
		try {
			getFormulaBeanList().addAll(getFormulaBeanListFromFormula(formula));
		} catch (BusinessException e) {
			// A parse failure is logged and swallowed; addAll never runs in that case, so the list
			// stays as it was.
			LOG.error("解析加载计算式异常："+formula,e);
		}
    }

    /**
	 * 从计算式转换成计算式基础对象列表
	 * @param formulaStr 计算式
	 * @return 计算式基础对象列表
	 */
    private List<FormulaBaseBean> getFormulaBeanListFromFormula(String formulaStr) throws BusinessException{
		// Turns display text into elements. FormulaValidate.parseToSimpleElement splits the text
		// into tokens, and each token is classified in this order: bracketed reference, function
		// id, operator or symbol, otherwise plain value.
		List<FormulaBaseBean> list = new ArrayList<FormulaBaseBean>();
		List<String> strs = FormulaValidate.parseToSimpleElement(formulaStr);
		int len = strs.size();
        for(int i=0 ;i<len;i++) {
            String string = strs.get(i);
            if ((string.startsWith(FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey()) && string.endsWith(FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey())) 
            		|| (string.startsWith(FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey())
            		&& string.endsWith(FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey()))) {
                String type="";
                // The brackets are stripped by dropping the first and last character, so "[x]" and
                // "{x}" both give "x".
                String name = string.substring(1, string.length() - 1);
                String value;
                if ((string.startsWith(FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey())
                		&& string.endsWith(FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey()))) {
                    // Square brackets hold a system variable when their text matches a FormulaVar.
                    // Its key decides the type: an org prefix gives organization, a date prefix
                    // gives date, and otherwise type stays "". The variable is also registered on
                    // the current form.
                    FormulaEnums.FormulaVar var = FormulaEnums.FormulaVar.getEnumByText(name);
                    if(var != null){
                    	value = var.getKey();
                    	if (value.startsWith(FormulaEnums.FormulaExtendSymbol.org.getKey())) {
                			type = FormulaEnums.DataFieldType.organization.getKey();
                		}else if (value.startsWith(FormulaEnums.FormulaExtendSymbol.date.getKey())) {
                			type = FormulaEnums.DataFieldType.date.getKey();
                		}
                    	if(formBean != null){
                    		formBean.addFormulaVar(var);
                    	}
                    }else if (name.startsWith("f.")) {
                        // Other square-bracket names are "f." form fields when they start with
                        // "f."; otherwise they are user variables kept as written.
                        type = FormulaEnums.DataFieldType.form.getKey();
                        value = getFieldName(name);
                    } else {
                        type = FormulaEnums.DataFieldType.user.getKey();
                        value = name;
                    }
                } else {
                    // Brace tokens are always form fields, and getFieldName maps their display
                    // name to the stored name.
                    type = FormulaEnums.DataFieldType.form.getKey();
                    value = getFieldName(name);
                }
                FormulaDataFieldBean bean = new FormulaDataFieldBean();
                bean.setType(type);
                bean.setValue(value);
                list.add(bean);
            } else if ( FormulaFunctionUitl.getFunctionById(string) != null) {
            	// A function id takes the following token as its argument text, which is parsed
            	// recursively into the function's list, and i++ skips that token. A function id as
            	// the last token makes strs.get(i + 1) throw.
            	FormulaFunctionBean functionBean = new FormulaFunctionBean();
            	functionBean.setName(string);
                functionBean.getList().addAll(getFormulaBeanListFromFormula(strs.get(i+1)));
                i++;
                list.add(functionBean);
            } else if (FormulaUtil.isFormulaSymbol(string) || FormulaUtil.isFormulaExtendSymbol(string)|| FormulaUtil.isConditionSymbol(string) || FormulaUtil.isLogicSymbol(string)) {
                // Operators, extended symbols, condition symbols and logic symbols become
                // Operation elements whose display and value are the token itself.
                FormulaOperationBean bean = new FormulaOperationBean();
                bean.setDisplay(string);
                bean.setValue(string);
                list.add(bean);
            } else {
                FormulaValueBean bean = new FormulaValueBean();
                bean.setValue(string);
                list.add(bean);
            }
        }
		return list;
	}

    /**
     * 计算式转换为Groovy规则执行语句，结果按计算式id缓存在线程上下文中
     * @return
     */
    public String getExecuteFormulaForGroove(){
    	// Builds the Groovy statement once per thread context and caches it under "formulaCache_"
    	// plus the formula id. Later calls in the same thread context return the cached text even
    	// if the element list has changed since. StringUtil.checkNull decides whether a cached
    	// entry counts as present.
    	String formulaStr = (String)AppContext.getThreadContext("formulaCache_"+this.getFormulaId());
    	if(StringUtil.checkNull(formulaStr)){
	    	StringBuilder sb = new StringBuilder();
	        for(FormulaBaseBean formulaBean : formulaBeanList) {
	        	sb.append(getExecuteFormulaForGroove(formulaBean));
	        	sb.append(StringUtils.space(1));
	        }
	        // FormulaUtil then rewrites null handling for Groovy, and the result passes through
	        // procFormulaStrForGroovy before it is cached.
	        formulaStr = sb.toString();
	        //替换为Groovy规则的标识
	        formulaStr = FormulaUtil.procReplaceNullToGrooveFuction(formulaStr);
	        formulaStr = this.procFormulaStrForGroovy(formulaStr);
	        AppContext.putThreadContext("formulaCache_"+this.getFormulaId(), formulaStr);
    	}
        return formulaStr;
    }
    /**
     * 计算式转换为Groovy规则执行语句，函数参数不做转换处理，用于判断
     * @return
     */
    public String getFormulaForGroove4Judge(){
    	// Not cached. Only top-level functions skip procFormulaStrForGroovy on their arguments;
    	// functions nested inside them go through the one-argument overload, which does process
    	// them.
    	StringBuilder sb = new StringBuilder();
        for(FormulaBaseBean formulaBean : formulaBeanList) {
        	sb.append(getExecuteFormulaForGroove(formulaBean,false));
        	sb.append(StringUtils.space(1));
        }
        return sb.toString();
    }
    /**
     * Renders one element for Groovy with no separator after it. Stored field references swap dots
     * for underscores ("b1.name" becomes "b1_name"), logic and condition symbols become their enum
     * text, and values pass through unchanged.
     */
    private String getExecuteFormulaForGroove(FormulaBaseBean formulaBean,boolean needProc){
    	String value = null;
		if(formulaBean instanceof FormulaDataFieldBean){
			String fieldStr = ((FormulaDataFieldBean)formulaBean).getValue();
        	//替换别名中的.为_
        	if(fieldStr.contains(FormulaEnums.FormulaExtendSymbol.dot.getKey())){
        		fieldStr = fieldStr.replace(FormulaEnums.FormulaExtendSymbol.dot.getKey(), FormulaEnums.FormulaExtendSymbol.underLine.getKey());
        	}
        	value = fieldStr;
		}else if(formulaBean instanceof FormulaOperationBean){
			String operValue = ((FormulaOperationBean)formulaBean).getValue();
			if (FormulaUtil.isLogicSymbol(operValue)) {
				value = FormulaEnums.LogicSymbol.getEnumByKey(operValue).getText();
            }else if (FormulaUtil.isConditionSymbol(operValue)) {
                value = FormulaEnums.ConditionSymbol.getEnumByKey(operValue).getText();
            } else{
            	value = operValue;
            }
		}else if(formulaBean instanceof FormulaValueBean){
			value = ((FormulaValueBean)formulaBean).getValue();
		}else if(formulaBean instanceof FormulaFunctionBean){
			StringBuilder sb = new StringBuilder();
			List<FormulaBaseBean> list = ((FormulaFunctionBean)formulaBean).getList();
            for(FormulaBaseBean funBean : list) {
                sb.append(getExecuteFormulaForGroove(funBean));
            }
            // The joined argument text loses its first and last characters, and the function's
            // Groovy name supplies its own parentheses. Argument text shorter than two characters
            // makes substring throw.
            String param = sb.toString().substring(1,sb.length()-1);
            String name = ((FormulaFunctionBean)formulaBean).getName();
            // An unknown function id renders as "".
            FormFormulaBaseFunction function = FormulaFunctionUitl.getFunctionById(name);
            if(needProc){
            	value = function == null ? null:function.getFunctionName4Groove() + "(" + function.procFormulaStrForGroovy(param) + ")";
            }else{
            	value = function == null ? null:function.getFunctionName4Groove() + "(" + param + ")";
            }
		}
		// Every "::...::" display part is removed non-greedily, so "'D1::Sales::'" becomes "'D1'";
		// a null value renders as "".
		return value == null ? "" : value.replaceAll("::.*?::", "");
    }
    
    private String getExecuteFormulaForGroove(FormulaBaseBean formulaBean){
    	return getExecuteFormulaForGroove(formulaBean,true);
    }
    
    /** 计算式转换为数据库查询执行语句
     * @return
     */
    public String getExecuteFormulaForSQL(){
    	// Default SQL form: department comparisons are expanded, and column names stay without
    	// table names.
    	return getExecuteFormulaForSQL(true);
    }
	/**
	 * 获取计算式的sql版本
	 * @param hasIncludeChildDepartment 是否处理部门字段的包含子部门条件
	 * @param needTableName 字段是否需要带表名
	 * @return
	 */
	public String getExecuteFormulaForSQL(boolean hasIncludeChildDepartment,boolean needTableName) {
		// Joins each element's SQL with a space, removes "::...::" display parts, optionally
		// expands department comparisons, then lets procFormulaStrForSQL substitute system
		// variables and convert function calls. The expansion must come first, because
		// isIncludeChildDepartment looks for the include-child-department variable key, and
		// procFormulaStrForSQL replaces that key with its value.
		StringBuilder sb = new StringBuilder();
		for (FormulaBaseBean formulaBean : formulaBeanList) {
			sb.append(getExecuteFormulaForSQL(formulaBean, needTableName));
			sb.append(StringUtils.space(1));
		}
		String sql = sb.toString();
		if(sql.contains("::")){
			sql = sql.replaceAll("::.*?::", "");
		}
		//部门字段的等于/不等于条件替换为包含子部门的条件
		if(hasIncludeChildDepartment){
			sql = isIncludeChildDepartment(sql,needTableName);
		}
		sql = procFormulaStrForSQL(sql);
		return sql;
	}
	public String getExecuteFormulaForSQL(boolean hasIncludeChildDepartment) {
		return getExecuteFormulaForSQL(hasIncludeChildDepartment,false);
	}
	/**
	 * Renders one element as SQL. Organisation and date variable keys stay as raw keys here and
	 * are replaced later by procFormulaStrForSQL; user variables get square brackets.
	 */
	private String getExecuteFormulaForSQL(FormulaBaseBean formulaBean,boolean needTableName) {
		String value = null;
		if (formulaBean instanceof FormulaDataFieldBean) {
			value = ((FormulaDataFieldBean) formulaBean).getValue();
			if(FormulaEnums.DataFieldType.user.getKey().equals(((FormulaDataFieldBean)formulaBean).getType())){
				//自定义变量用中括号包裹
 				value = "[" + value + "]";
 			}
			if (FormulaEnums.DataFieldType.form.getKey().equals(
					((FormulaDataFieldBean) formulaBean).getType())) {
				// "f." fields become their display name in square brackets. Other form fields keep
				// their stored names, optionally prefixed by a table name: the master table for
				// master-table system fields, otherwise the table that holds the field, which must
				// exist for getTableName to be reached.
				if (value.startsWith("f.")) {
					value = "[" + getFieldName(value, true) + "]";
				} else {
					if(needTableName){
						// 系统数据项使用主表表名，其他字段使用字段所在表的表名
						Enums.MasterTableField field = Enums.MasterTableField
								.getEnumByKey(value);
						if (field != null) {
							value = formBean.getMasterTableBean().getTableName()
									+ "." + value;
						} else {
							value = formBean.getFormTableBeanByFieldName(value)
									.getTableName() + "." + value;
						}
					}
				}
			}
		} else if (formulaBean instanceof FormulaOperationBean) {
			value = ((FormulaOperationBean) formulaBean).getValue();
		} else if (formulaBean instanceof FormulaValueBean) {
			value = ((FormulaValueBean) formulaBean).getValue();
		} else if (formulaBean instanceof FormulaFunctionBean) {
			// The function name is followed directly by its argument SQL, with no separators
			// between arguments.
			StringBuilder sb = new StringBuilder();
			sb.append(((FormulaFunctionBean) formulaBean).getName());
			List<FormulaBaseBean> list = ((FormulaFunctionBean) formulaBean).getList();
			for (FormulaBaseBean funBean : list) {
				sb.append(getExecuteFormulaForSQL(funBean,needTableName));
			}
			value = sb.toString();
		}
		return value;
	}
	/**
	 * Rewrites equality comparisons on department fields so they also cover child departments. The
	 * pattern matches an optionally table-qualified column, "=" or "<>", and either a quoted
	 * literal or the include-child-department variable key. Example: "t1.field5 = '123'" gives
	 * operator "=", field "t1.field5" and id "123"; a match on the variable key uses the current
	 * user's department id instead.
	 */
	private String isIncludeChildDepartment(String sql,boolean needTableName){
		Pattern p = Pattern.compile("(\\w+\\.)?\\w+\\s*(=|<>)\\s*('[^']+'|"+FormulaEnums.FormulaVar.org_currentUserIncludeChildDepartmentId.getKey()+")");
	    Matcher m = p.matcher(sql);
	    StringBuffer sb = new StringBuffer();
	    while (m.find()) {
	    	String group = m.group();
	    	//是否为等于还是不等于
	    	String operator = group.contains("=")?"=":"<>";
	    	//字段
	    	String field = group.substring(0,group.indexOf(operator)).trim();
	    	//部门id：引号中的常量值，否则为当前用户所在部门
	    	String id = "0";
	    	if(group.contains("'")){
	    		id = group.substring(group.indexOf("'")+1, group.lastIndexOf("'"));
	    	}else{
	    		id = String.valueOf(AppContext.getCurrentUser().getDepartmentId());
	    	}
	    	// Only matches whose column, with its table prefix removed, is a department or
	    	// multi-department field of the current form are replaced. Other matches, and every
	    	// match when formBean is null, stay in the text as they were, because the next
	    	// appendReplacement or appendTail copies them.
	    	if(formBean != null){
	    		String fieldName = field.contains(".")?field.substring(field.indexOf(".")+1):field;
	    		FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName);
	    		if(formFieldBean != null ){
	    			FormFieldBean realformFieldBean = null;
					try {
						realformFieldBean = formFieldBean.findRealFieldBean();
					} catch (BusinessException e) {
						realformFieldBean = formFieldBean;
						LOG.warn("替换查询子部门获取real FieldBean时异常",e);
					}
	    			// A field counts as a department field by its own input type, or when it is an
	    			// outwrite field whose format type is the department type; the same rule with
	    			// the multi-department type selects the second FormUtil helper.
	    			if(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT == realformFieldBean.getInputTypeEnum() || 
	    					(FormFieldComBean.FormFieldComEnum.OUTWRITE.getKey().equalsIgnoreCase(realformFieldBean.getFinalInputType()) && FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equalsIgnoreCase(realformFieldBean.getFormatType()))){
	    				m.appendReplacement(sb, FormUtil.getDepartmentsLogicString(id, field, operator));
	    			}
	    			if(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT == realformFieldBean.getInputTypeEnum() || 
	    					(FormFieldComBean.FormFieldComEnum.OUTWRITE.getKey().equalsIgnoreCase(realformFieldBean.getFinalInputType()) && FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey().equalsIgnoreCase(realformFieldBean.getFormatType()))){
	    				m.appendReplacement(sb, FormUtil.getSqlForMultilDepartmentEqualNotEqual(id, field, operator));
	    			}
	    		}
	    	}
	    }
	    m.appendTail(sb);
		return sb.toString();
	}
    
    /**
     * 预留的Groovy语句处理，当前原样返回
     * @param formulaStr
     * @return
     */
    public String procFormulaStrForGroovy(String formulaStr){
    	return formulaStr;
    }
    /**
     * 将sql中的系统变量替换为对应的值，并对其中的函数调用做sql转换
     * @param sql
     * @return
     */
    public String procFormulaStrForSQL(String sql){
    	// Prepares SQL text for execution in three steps. It strips "::...::" parts that have no
    	// colon inside, replaces system variable keys with quoted values, then converts recognised
    	// function calls through each function's procFormulaStrForSQL.
    	String returnValue = sql;
		if(returnValue.contains("::")){
			returnValue  =  returnValue .replaceAll("::[^:]*::", "");
		}
		//系统变量替换为单引号包裹的值
		StringBuffer sb = null;
		// The special organisation variables are replaced through one alternation of six keys. At
		// each position the first listed key that matches wins, and each pass replaces only the
		// matches equal to its own key, so a key is rewritten only where it matched as a whole
		// listed key.
		for (FormulaEnums.FormulaVar e : FormulaEnums.FormulaVar.values()) {
			if(FormulaEnums.FormulaVar.getSystemSpecialDataField().contains(e.getKey())){
				//部门、单位、岗位及其编码按完整匹配替换
				String calculatePattern = "("+FormulaEnums.FormulaVar.org_currentUserDepartmentCode.getKey()+"|"+FormulaEnums.FormulaVar.org_currentUserDepartment.getKey()+
						"|"+FormulaEnums.FormulaVar.org_currentUserUnitCode.getKey()+"|"+FormulaEnums.FormulaVar.org_currentUserUnit.getKey()+"|"+FormulaEnums.FormulaVar.org_currentUserPostCode.getKey()+
						"|"+FormulaEnums.FormulaVar.org_currentUserPost.getKey()+")";
				Pattern p = Pattern.compile(calculatePattern);
			    Matcher m = p.matcher(returnValue);
			    StringBuffer str = new StringBuffer();
			    while (m.find()) {
			    	String group = m.group();
			    	if(group.equals(e.getKey())){
			    		m.appendReplacement(str, "'" +e.getValue() + "'");
			    	}
			    }
			    m.appendTail(str);
			    returnValue = str.toString();
			}else{
				// Other variables use String.replace on every occurrence. Date and timestamp
				// variables become to_date('value') when ReportDBUtils reports an Oracle or DMSQL
				// runtime, and a quoted value otherwise.
				if (returnValue.contains(e.getKey())) {
					if(Enums.FieldType.TIMESTAMP.getKey().equals(e.getFieldType()) 
							|| Enums.FieldType.DATETIME.getKey().equals(e.getFieldType())){
						returnValue = returnValue.replace(e.getKey(), (ReportDBUtils.isOracleRuntime() || ReportDBUtils.isDMSQLRuntime()) ?
								FormulaEnums.FunctionSymbol.to_date.getKey() + "('" + e.getValue() + "')":
									"'" + e.getValue() + "'");
					}else{
						returnValue = returnValue.replace(e.getKey(), "'" + e.getValue() + "'");
					}
				}
			}
		}
		// Matches a function id followed by parentheses, allowing one level of nested parentheses
		// inside. group(1) is taken as the id and group(groupCount() - 1) as the whole argument
		// text, since the last group is only the inner nested-parentheses part.
		Pattern pattern = Pattern.compile(FormulaFunctionUitl.getFunctionIdString4Reg(true)+"\\s*\\(([^()]*(\\([^()]*\\)[^()]*)*)\\)");
		Matcher matcher = pattern.matcher(returnValue);
		sb = new StringBuffer();
		FormFormulaBaseFunction resFunction = null;
		while (matcher.find()) {
			String group1 = matcher.group(1).trim();
			String group2 = matcher.group(matcher.groupCount() - 1).trim();
			resFunction = FormulaFunctionUitl.getFunctionById(group1);
			// An unknown id turns the whole call into "". "$" in the result is escaped so
			// appendReplacement does not read it as a group reference.
			String replaceString = resFunction == null ? "" : resFunction.procFormulaStrForSQL(group2);
			replaceString = replaceString.replace("$", "\\$");
			matcher.appendReplacement(sb, replaceString);
		}
		matcher.appendTail(sb);
		returnValue  =  sb.toString();
		return returnValue;
    }
    
    
    @Override
	public Object clone() throws CloneNotSupportedException {
    	// Copies the formula for the same form.
    	return this.clone(this.formBean);
	}
    public Object clone(FormBean formBean) throws CloneNotSupportedException {
    	// Prefers the stored copy that formApi4Cap3 loads for the target form and this formula id.
    	// When none exists or loading throws, it builds a new bean with the same id by reparsing
    	// this bean's display text, so field names are resolved again against the target form.
    	FormApi4Cap3 formApi4Cap3=(FormApi4Cap3)AppContext.getBean("formApi4Cap3");
    	FormFormulaBean tempBean;
    	try {            		
    		tempBean = formApi4Cap3.loadFormFormulaBean(formBean, formulaId);
			if(tempBean == null){
				tempBean = new FormFormulaBean(formBean);
				tempBean.setFormulaId(this.formulaId);
				tempBean.loadFromFormula(this.getFormulaForDisplay());
			}
		} catch (Exception e) {
			tempBean = new FormFormulaBean(formBean);
			tempBean.setFormulaId(this.formulaId);
			tempBean.loadFromFormula(this.getFormulaForDisplay());
		}

        return tempBean;
	}
    /**
     * Collects the values of data fields of one type, at the top level and one function level
     * deep; arguments of nested functions are not searched, and duplicates collapse in the set.
     */
    public Set<String> getDataFieldInFormulaByType(FormulaEnums.DataFieldType dataFieldType){
    	Set<String> var = new HashSet<String>();
    	for(FormulaBaseBean formulaBean : formulaBeanList){
    		if(formulaBean instanceof FormulaDataFieldBean){
    			String type = ((FormulaDataFieldBean)formulaBean).getType();
    			String value = ((FormulaDataFieldBean)formulaBean).getValue();
    			if (dataFieldType.getKey().equals(type)) {
					var.add(value);
				}
    		}else if(formulaBean instanceof FormulaFunctionBean){
    			List<FormulaBaseBean> list = ((FormulaFunctionBean)formulaBean).getList();
                for(FormulaBaseBean funBean : list) {
                	if(funBean instanceof FormulaDataFieldBean){
	                	String type = ((FormulaDataFieldBean)funBean).getType();
	        			String value = ((FormulaDataFieldBean)funBean).getValue();
						if (dataFieldType.getKey().equals(type)) {
							var.add(value);
						}
                	}
                }
    		}
    	}
    	return var;
    }
    
    /**
     * 根据计算公式中使用的数据加载关联字段
     * @return
     */
    public Set<FormFieldBean> getInFormulaFormFieldBean(){
    	// Empty when there is no current form. Otherwise each element adds its fields: functions
    	// recurse through all nesting levels, and operators and values add nothing.
    	Set<FormFieldBean> fields = new HashSet<FormFieldBean>();
    	if(formBean != null){
	    	for(FormulaBaseBean formulaBean : formulaBeanList){
	    		formulaBean.getFieldBeans(fields);
	    	}
    	}
    	return fields;
    }
    
    /**
     * 根据计算公式中使用的数据加载关联字段
     * @return
     */
    public Map<String,FormFieldBean> getInFormulaFormFieldBeanMap(){
    	// Same walk, keyed by the stored field reference, so a reference used twice ends up as one
    	// entry.
    	Map<String,FormFieldBean> fields = new HashMap<String,FormFieldBean>();
    	if(formBean != null){
	    	for(FormulaBaseBean formulaBean : formulaBeanList){
	    		formulaBean.getFieldBeanMap(fields);
	    	}
    	}
    	return fields;
    }
    
    /**
     * Resolves a stored reference to a field of the current form, which must be non-null. A value
     * with a dot that contains the letter "a" or "b" anywhere counts as this form's field only
     * when the text between its first character and the dot is contained in one of the form's
     * table names; "a12.field3" checks "12" and then looks up "field3". Other values are looked up
     * directly.
     */
    private FormFieldBean getFieldBeanWithValue(String value){
    	boolean isThisFormField = false;
		if(value.contains(".") && (value.contains("a") || value.contains("b"))){
			String table = value.substring(1, value.indexOf("."));
			for(String tableName : formBean.getAllTableName()){
				if(tableName.contains(table)){
					isThisFormField = true;
					break;
				}
			}
		}else{
			isThisFormField = true;
		}
		String fieldName = value;
		if(value.contains(".")){
			fieldName = value.substring(value.indexOf(".")+1);
		}
		return isThisFormField ? formBean.getFieldBeanByName(fieldName) : null;
    }
    
    /**
     * 是否存在两个不同子表
     * @return
     */
    public boolean hasDifferSubTable(){
    	// Returns true as soon as two sub-table fields referenced by the formula belong to
    	// different owner tables. Main-table fields are ignored, and the result does not depend on
    	// the order in which the set is iterated.
    	String tableName = "";
    	Set<FormFieldBean> fieldList = getInFormulaFormFieldBean();
    	for(FormFieldBean field : fieldList){
    		if(field.isSubField()){
    			if(!"".equals(tableName) && !tableName.equals(field.getOwnerTableName())){
    				return true;
    			}
    			tableName = field.getOwnerTableName();
    		}
    	}
    	return false;
    }
    /**
     * Bean抽象类
     *
     */
    public abstract class FormulaBaseBean extends com.rentedex.ctp.common.po.BasePO
    {
        private static final long serialVersionUID = 8587592801745157061L;

        /**
         * 加载Xml
         * @param aelement
         */
        public abstract void loadFromXml(Element aelement,FormBean fb) throws BusinessException;
        /**
         * 生成XML字符串
         * @return
         */
        public abstract String getXmlString(int aSpace);
        /**
         * 收集引用的表单字段
         */
        public void getFieldBeans(Set<FormFieldBean> fieldBeanSet){}
        /**
         * Default no-ops. Only data field and function elements override them, so operators and
         * values contribute no fields.
         */
        public void getFieldBeanMap(Map<String,FormFieldBean> formFieldBeanMap){
        }
    }

    /**
     * 计算式与数据字段关联的Bean
     *
     */
    public class FormulaDataFieldBean extends FormulaBaseBean
    {
        private static final long serialVersionUID = -6870184388148219948L;
        
        private String type;// 数据字段类型
        
        private String value;// 数据字段的值（field的name值）


        public FormulaDataFieldBean()
        {
            super();
        }
        /**
         * 加载Xml
         * @param aelement
         */
        @Override
        public void loadFromXml(Element aelement,FormBean fb) throws BusinessException
        {
            // Both the type and value attributes are required, and each missing one raises
            // BusinessException naming it. Organisation and date variables are registered on fb
            // when one is given.
            Attribute tempAtt = aelement.attribute("type");
            if(tempAtt != null){                
            	type = FormCharset.getInstance().selfXML2JDK(tempAtt.getValue());
            	tempAtt =  aelement.attribute("value");
        		if(tempAtt != null){        			
        			value = FormCharset.getInstance().selfXML2JDK(tempAtt.getValue());
        			if(FormulaEnums.DataFieldType.organization.getKey().equals(type) || FormulaEnums.DataFieldType.date.getKey().equals(type)){
                		FormulaEnums.FormulaVar var =  FormulaEnums.FormulaVar.getEnumByKey(this.getValue());
                		if(var != null && fb != null){
                			fb.addFormulaVar(var);
                		}
              	  	}
        		}else{
        			throw new BusinessException("属性 '"+"value"+"' 不存在"+"   NodeName="+FormCharset.getInstance().selfXML2JDK(aelement.getName()));
        		}
            }else{
            	throw new BusinessException("属性 '"+"type"+"' 不存在"+"   NodeName="+FormCharset.getInstance().selfXML2JDK(aelement.getName()));
            }
        }

        @Override
        public String getXmlString(int aSpace)
        {
            StringBuilder sb = new StringBuilder();
            // Writes a self-closing DataField element; value is XML-escaped by
            // StringUtils.Java2XMLStr while type is written as is.
            sb.append(StringUtils.space(aSpace)).append("<").append("DataField").append(" ");
            sb.append("type").append("=\"").append(type).append("\"").append(" ");
            sb.append("value").append("=\"")
                    .append(StringUtils.Java2XMLStr(value)).append("\"").append(" ");
            sb.append("/>\r\n");
            return sb.toString();
        }

        @Override
        public void getFieldBeans(Set<FormFieldBean> set){
        	// Adds the field only when getFieldBeanWithValue resolves it within the enclosing
        	// formula's current form.
        	FormFieldBean tempBean = getFieldBeanWithValue(this.getValue());
        	if(tempBean != null){
        		set.add(tempBean);
        	}
        }
        @Override
        public void getFieldBeanMap(Map<String,FormFieldBean> map){
        	FormFieldBean tempBean = getFieldBeanWithValue(this.getValue());
        	if(tempBean != null){
        		map.put(this.getValue(), tempBean);
        	}
        }
        
        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }
        
        @Override
        public Object clone() throws CloneNotSupportedException{
        	// The copy is created inside this inner class, so it shares the enclosing formula
        	// instance of the original.
        	FormulaDataFieldBean tempBean = new FormulaDataFieldBean();
        	tempBean.setType(type);
        	tempBean.setValue(value);
            return tempBean;           
        }
    }

    /**
     * Operator or symbol element. Every renderer in this class reads value; display is only
     * written to and read from XML.
     */
    public class FormulaOperationBean extends FormulaBaseBean
    {
        private static final long serialVersionUID = -2600666837680581984L;

        private String value;// 运算符的值（"+" "-"）

        private String display;// 运算符的显示名称("+","-")

        public FormulaOperationBean()
        {
            super();
        }
        /**
         * 加载Xml
         * @param aelement
         */
        @Override
        public void loadFromXml(Element aelement,FormBean fb) throws BusinessException
        {
        	// Both value and display must be present and non-empty; each failure raises
        	// BusinessException naming the attribute and the element.
        	Attribute tempAttr = aelement.attribute("value");
        	if(tempAttr != null){                
                if(tempAttr.getValue() != null && !"".equals(tempAttr.getValue())){                	
                	value = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
                	
                	tempAttr = aelement.attribute("display");
                	if(tempAttr != null){
                		if(tempAttr.getValue() != null && !"".equals(tempAttr.getValue())){                			
                			display = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
                		}else{
                			throw new BusinessException("属性 '"+"display"+"' 为空"+"   NodeName="+aelement.getName());
                		}
                	}else{
                		throw new BusinessException("属性 '"+"display"+"' 不存在"+"   NodeName="+aelement.getName());
                	}
                }else{
                	throw new BusinessException("属性 '"+"value"+"' 为空"+"   NodeName="+aelement.getName());
                }
            }else{
            	throw new BusinessException("属性 '"+"value"+"' 不存在"+"   NodeName="+aelement.getName());
            }
        }

        @Override
        public String getXmlString(int aSpace)
        {
            StringBuilder sb = new StringBuilder();
            // Writes a self-closing Operation element with both attributes XML-escaped.
            sb.append(StringUtils.space(aSpace)).append("<").append("Operation").append(" ");
            sb.append("value").append("=\"")
                    .append(StringUtils.Java2XMLStr(value)).append("\"").append(" ");
            sb.append("display").append("=\"")
                    .append(StringUtils.Java2XMLStr(display))
                    .append("\"").append("/>\r\n");
            return sb.toString();
        }

        public String getDisplay()
        {
            return display;
        }

        public void setDisplay(String display)
        {
            this.display = display;
        }

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }
        
        @Override
        public Object clone() throws CloneNotSupportedException{
        	// Copies value and display into a new element of the same enclosing formula.
        	FormulaOperationBean tempBean = new FormulaOperationBean();
        	tempBean.setValue(value);
        	tempBean.setDisplay(display);
            return tempBean;           
        }
    }

    /**
     * Literal element. Its value may carry quotes, "::...::" display parts, the word null, or a
     * to_date(...) expression, and each of these is handled by the renderers above.
     */
    public class FormulaValueBean extends FormulaBaseBean
    {
        private static final long serialVersionUID = 5403881793860333031L;

        private String value; // 普通值

        public FormulaValueBean()
        {
            super();
        }

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        /**
         * 加载Xml
         * @param aelement
         */
        @Override
        public void loadFromXml(Element aelement,FormBean fb) throws BusinessException
        {
            // The element needs a value attribute, because contains below reads value; the "quot;"
            // marker written by getXmlString is turned back into a double quote here.
            Attribute tempAttr = aelement.attribute("value");
            if(tempAttr != null){
            	value = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
            }
            if(value.contains("quot;")){
            	value = value.replace("quot;", "\"");
            }
        }

        @Override
        public String getXmlString(int aSpace)
        {
        	// Any double quote still present after XML escaping is written as the "quot;" marker,
        	// which keeps the attribute delimited; loadFromXml reverses this.
        	String newValue = StringUtils.Java2XMLStr(value);
        	if(value.contains("\"")){
        		newValue = newValue.replace("\"", "quot;");
    		}
            StringBuilder sb = new StringBuilder();
            sb.append(StringUtils.space(aSpace)).append("<").append("Value").append(" ");
            sb.append("value").append("=\"").append(newValue).append("\"").append("/>\r\n");
            return sb.toString();
        }

        @Override
        public Object clone() throws CloneNotSupportedException{
        	FormulaValueBean tempBean = new FormulaValueBean();
        	tempBean.setValue(value);
            return tempBean;           
        }
    }

    /**
     * Function element. name is the id that FormulaFunctionUitl looks up, and list holds the
     * argument elements, which may include nested functions.
     */
    public class FormulaFunctionBean extends FormulaBaseBean
    {
        private static final long serialVersionUID = -3201342422164095813L;

        private String name;// 函数名称
        
        private List<FormulaBaseBean> list = new ArrayList<FormulaBaseBean>();// 参数列表

        public FormulaFunctionBean()
        {
            super();
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public List<FormulaBaseBean> getList()
        {
            return list;
        }

        public void setList(List<FormulaBaseBean> list)
        {
            this.list = list;
        }
        
        /**
         * 加载Xml
         * @param aelement
         */
        @Override
        public void loadFromXml(Element aelement,FormBean fb) throws BusinessException
        {
        	// Clears the argument list, requires a non-empty name, then loads the child elements
        	// recursively with the same form; unknown child names are skipped.
        	list.clear();
        	Attribute tempAttr = aelement.attribute("name");
        	if(tempAttr != null){                
                if(tempAttr.getValue() != null && !"".equals(tempAttr.getValue())){        			
                	name = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());        
        			List<Element> fElementList = aelement.elements();
        	        for(Element element : fElementList) {
        	            FormulaBaseBean bean = createFormulaObject(element.getName());
        	            if(bean != null) {
        	                bean.loadFromXml(element,fb);
        	                list.add(bean);
        	            }
        	        }
                }else{
                	throw new BusinessException("属性 '"+"name"+"' 为空"+"   NodeName="+aelement.getName());
                }
            }else{
            	throw new BusinessException("属性 '"+"name"+"' 不存在"+"   NodeName="+aelement.getName());
            }
        }

        @Override
        public String getXmlString(int aSpace)
        {
            // Each argument is rendered at indent 0 and prefixed with aSpace + 2 spaces, so for a
            // nested Function only its first line receives that indent.
            StringBuilder sb = new StringBuilder();
            sb.append(StringUtils.space(aSpace)).append("<").append("Function").append(" ");
            sb.append("name").append("=\"").append(name).append("\"").append(">\r\n");
            for(FormulaBaseBean base : list){
            	sb.append(StringUtils.space(aSpace+2));
            	sb.append(base.getXmlString(0));
            }
            sb.append(StringUtils.space(aSpace)).append("</").append("Function").append(">\r\n");
            
            return sb.toString();
        }

        @Override
        public Object clone() throws CloneNotSupportedException{
        	// Deep copy: each argument is cloned, so nested functions are copied recursively.
        	FormulaFunctionBean tempBean = new FormulaFunctionBean();
        	tempBean.setName(name);
        	List<FormulaBaseBean> tempList = new ArrayList<FormulaBaseBean>();
        	for(FormulaBaseBean temp : list){
        		tempList.add((FormulaBaseBean)temp.clone());
        	}
        	tempBean.setList(tempList);
            return tempBean;           
        }
        
        /**
         * True when any data field value, searched through all nesting levels, contains fieldName
         * as a substring, so "field1" also matches "field10"; operators and plain values are not
         * checked.
         */
        public boolean isInThisFormula(String fieldName){
        	boolean b = false;
        	for(FormulaBaseBean baseBeanInFun : list){
    	    		if(baseBeanInFun instanceof FormulaDataFieldBean){
	    			if(((FormulaDataFieldBean)baseBeanInFun).getValue().contains(fieldName)){
	    				b = true;
	    				break;
	    			}
    	    		}else if(baseBeanInFun instanceof FormulaFunctionBean){
    	    			b = ((FormulaFunctionBean)baseBeanInFun).isInThisFormula(fieldName);
	    			if(b)break;
    	    		}
    	    	}
        	return b;
        }
        
        @Override
        public void getFieldBeanMap(Map<String,FormFieldBean> formFieldBeanMap){
        	// Recurses into each argument so that fields of nested functions are included.
        	for(FormulaBaseBean formulaBean : list){
	    		formulaBean.getFieldBeanMap(formFieldBeanMap);
	    	}
        }
        
        @Override
        public void getFieldBeans(Set<FormFieldBean> fieldBeanSet){
        	for(FormulaBaseBean formulaBean : list){
	    		formulaBean.getFieldBeans(fieldBeanSet);
	    	}
        }
        /**
         * 根据计算公式中使用的数据加载关联字段
         * @return
         */
		public Set<FormFieldBean> getInFormulaFormFieldBean() {
			// Builds the same result as getFieldBeans into a new set, and relies on the enclosing
			// formula's current form being non-null.
			Set<FormFieldBean> fields = new HashSet<FormFieldBean>();
			for (FormulaBaseBean formulaBean : list) {
				if (formulaBean instanceof FormulaDataFieldBean) {
					String value = ((FormulaDataFieldBean) formulaBean).getValue();
					FormFieldBean tempBean = getFieldBeanWithValue(value);
					if (tempBean != null) {
						fields.add(tempBean);
					}
				} else if (formulaBean instanceof FormulaFunctionBean) {
					fields.addAll(((FormulaFunctionBean) formulaBean).getInFormulaFormFieldBean());
				}
			}
			return fields;
		}
        /**
         * 根据计算公式中使用的数据加载关联字段
         * @return
         */
		public Map<String, FormFieldBean> getInFormulaFormFieldBeanMap() {
			// Map version keyed by the stored reference; entries from nested functions are merged
			// with putAll, so a later duplicate key replaces an earlier one.
			Map<String, FormFieldBean> map = new HashMap<String, FormFieldBean>();
			for (FormulaBaseBean formulaBean : list) {
				if (formulaBean instanceof FormulaDataFieldBean) {
					String value = ((FormulaDataFieldBean) formulaBean).getValue();
					FormFieldBean tempBean = getFieldBeanWithValue(value);
					if (tempBean != null) {
						map.put(((FormulaDataFieldBean) formulaBean).getValue(),tempBean);
					}
				} else if (formulaBean instanceof FormulaFunctionBean) {
					map.putAll(((FormulaFunctionBean) formulaBean).getInFormulaFormFieldBeanMap());
				}
			}
			return map;
		}

    }
    
    /**
     * 根据名称创建相关Formula对象
     * 
     * @param aName
     * @return
     */
    private FormulaBaseBean createFormulaObject(String aName)
    {
        // Maps XML element names, case-sensitively, to new elements of this formula; it returns
        // null for any other name, which tells the loaders to skip that element.
        if(aName.equals("Value")) {
            return new FormulaValueBean();
        }else if(aName.equals("DataField")) {

            return new FormulaDataFieldBean();
        }else if(aName.equals("Operation")) {

            return new FormulaOperationBean();            
        }else if(aName.equals("Function")) {

            return new FormulaFunctionBean();
        }else {
            return null;
        }
    }
    
	/**
	 * Returns the live list, not a copy; loadFromFormula and updateFormula4Bizrdirect change the
	 * list through this getter.
	 */
	public List<FormulaBaseBean> getFormulaBeanList() {
		return formulaBeanList;
	}

	/**
	 * Replaces the list reference; the Groovy text already cached for this formula id in the
	 * thread context is not cleared.
	 */
	public void setFormulaBeanList(List<FormulaBaseBean> formulaBeanList) {
		this.formulaBeanList = formulaBeanList;
	}
	
	/**
	 * @param formulaId the formulaId to set
	 */
	public void setFormulaId(Long formulaId) {
		this.formulaId = formulaId;
	}

	/**
	 * @return the formulaId
	 */
	public Long getFormulaId() {
		return formulaId;
	}

	/**
	 * Prefix → related form map that initBeanMap fills and getFieldName reads.
	 */
	public Map<String, FormBean> getFormBeanMap() {
		return formBeanMap;
	}

	public void setFormBeanMap(Map<String, FormBean> formBeanMap) {
		this.formBeanMap = formBeanMap;
	}
	
	/**
	 * Same substring search as FormulaFunctionBean.isInThisFormula, starting from the top-level
	 * elements.
	 */
	public boolean isInThisFormula(String fieldName){
		boolean b = false;
    	for(FormulaBaseBean baseBean : formulaBeanList){
    		if(baseBean instanceof FormulaDataFieldBean){
    			if(((FormulaDataFieldBean)baseBean).getValue().contains(fieldName)){
    				b = true;
    				break;
    			}
    		}else if(baseBean instanceof FormulaFunctionBean){
    			b = ((FormulaFunctionBean)baseBean).isInThisFormula(fieldName);
    			if(b)break;
    		}
    	}
    	return b;
	}

	/**
     * 获取 转sql公式方法（查询）
     * 
     * @param relationFormBean
     *            本次查询关联的表单，可以为空
     * @param hasIncludeChildDepartment
     *            是否处理组织机构字段的条件
     * @param needTableName
     *            主表字段是否需要带表名
     * @return
     */
    public FormQueryWhereClause getExecuteFormulaForWhereClauseSQL(FormBean relationFormBean, boolean hasIncludeChildDepartment,
            boolean needTableName) {
        // Builds a SQL where clause with "?" placeholders and a parameter list whose order matches
        // the placeholders. An empty or null list yields "" with no parameters, and needTableName
        // requires a current form to get the master table name.
        StringBuilder sb = new StringBuilder();
        List<Object> queryParams = new ArrayList<Object>();
        if (null == formulaBeanList || formulaBeanList.isEmpty()) {
            FormQueryWhereClause emptyWhereClause = new FormQueryWhereClause();
            emptyWhereClause.setAllSqlClause("");
            emptyWhereClause.setQueryParams(queryParams);
            return emptyWhereClause;
        }
        int formulaBeanSize = formulaBeanList.size();
        // Every system variable indexed by its key, shared with the per-element helper and the
        // function conversions.
        Map<String, FormulaEnums.FormulaVar> formulaVarMap = new HashMap<String, FormulaEnums.FormulaVar>();
        for (FormulaEnums.FormulaVar e : FormulaEnums.FormulaVar.values()) {
            formulaVarMap.put(e.getKey(), e);
        }
        String masterTableName = "";
        if (needTableName) {
            masterTableName = formBean.getMasterTableBean().getTableName() + ".";
        }
        // The helper renders element i and reports how many following elements it already
        // consumed; adding that count to i skips them.
        for (int i = 0; i < formulaBeanSize; i++) {
            FormulaBaseBean formulaBean = formulaBeanList.get(i);
            FormQueryWhereClause aWhereClause = new FormQueryWhereClause();
            // 是否需要跳过
            int skipLength = getExecuteFormulaForWhereClauseSQL(relationFormBean, masterTableName, i, formulaBean, aWhereClause, hasIncludeChildDepartment, formulaVarMap);
            // A bare null element turns the comparison just written into an IS test: a trailing
            // "=", ">=" or "<=" becomes " is null ", and a trailing ">", "<" or "<>" becomes " is
            // not null ". Example: "t.f1 =" followed by null gives "t.f1 is null ". In every other
            // case "null" is appended as is.
            if(aWhereClause.getAllSqlClause() != null && "null".equals(aWhereClause.getAllSqlClause().trim())){
                String preSql = sb.toString().trim();
                if (preSql.endsWith("=")) {
                    if (preSql.endsWith(">=") || preSql.endsWith("<=")) {
                        preSql = preSql.substring(0, preSql.length() - 2) + " is null ";
                    } else {
                        preSql = preSql.substring(0, preSql.length() - 1) + " is null ";
                    }
                    sb = new StringBuilder(preSql);
                } else if (preSql.endsWith(">") || preSql.endsWith("<") || preSql.endsWith("<>")) {
                    if (preSql.endsWith("<>")) {
                        preSql = preSql.substring(0, preSql.length() - 2) + " is not null ";
                    } else {
                        preSql = preSql.substring(0, preSql.length() - 1) + " is not null ";
                    }
                    sb = new StringBuilder(preSql);
                }else{
                    sb.append(aWhereClause.getAllSqlClause());
                }                
            }else{
                // Normal elements append their clause and a space, then add their parameters in
                // order, which keeps the parameters aligned with the "?" marks.
                if(null != aWhereClause.getAllSqlClause()){
                    sb.append(aWhereClause.getAllSqlClause());
                }                
                sb.append(StringUtils.space(1));

                if (null != aWhereClause.getQueryParams() && !aWhereClause.getQueryParams().isEmpty()) {
                    queryParams.addAll(aWhereClause.getQueryParams());
                }
            }
            // 跳过已经一并处理的后续元素
            i += skipLength;
        }

        String realSql = sb.toString();
        if (Strings.isNotBlank(realSql)) {
        }
        FormQueryWhereClause formulaWhereClause = new FormQueryWhereClause();
        formulaWhereClause.setAllSqlClause(realSql);
        formulaWhereClause.setQueryParams(queryParams);
        return formulaWhereClause;
    }

    /**
     * 
     * @param relationFormBean
     *            关联表单
     * @param masterTableName
     *            主表表名
     * @param index
     * @param formulaBean
     * @param whereClause
     * @param hasIncludeChildDepartment
     *            是否处理组织机构字段的条件
     * @param formulaVarMap
     *            系统变量
     * @return 需要跳过的后续元素个数
     */
    private int getExecuteFormulaForWhereClauseSQL(FormBean relationFormBean, String masterTableName, int index, FormulaBaseBean formulaBean, FormQueryWhereClause whereClause,
            boolean hasIncludeChildDepartment,Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
        // Renders one element into whereClause and returns how many following elements it
        // consumed, either 0 or 2.
        String value = null;
        int skipLength = 0;
        // -- 数据字段
        if (formulaBean instanceof FormulaDataFieldBean) {
            value = ((FormulaDataFieldBean) formulaBean).getValue();

            // User variables are kept in square brackets.
            if (FormulaEnums.DataFieldType.user.getKey().equals(((FormulaDataFieldBean) formulaBean).getType())) {
                // 自定义变量用中括号包裹
                value = "[" + value + "]";
                whereClause.setAllSqlClause(value);
            } else if (FormulaEnums.DataFieldType.form.getKey().equals(((FormulaDataFieldBean) formulaBean).getType())) {
                String realtionTableName = masterTableName;
                FormFieldBean formFieldBean = null;
                // A reference starting with "b" belongs to the related form: "b1.name" gives table
                // prefix "b1." and field "name", which is looked up in relationFormBean, so that
                // form must then be non-null. Other references are looked up in the current form.
                if (value.startsWith("b")) {
                    int positionIndex = value.indexOf(".");
                    realtionTableName = value.substring(0, positionIndex + 1);
                    // 去掉关联表单前缀，取关联表单的字段名
                    value = value.substring(positionIndex + 1);
                    formFieldBean = relationFormBean.getFieldBeanByName(value);
                } else {
                    formFieldBean = formBean.getFieldBeanByName(value);
                }

                if (formFieldBean != null) {
                    FormFieldBean realformFieldBean = null;
                    try {
                        realformFieldBean = formFieldBean.findRealFieldBean();
                    } catch (BusinessException e) {
                        realformFieldBean = formFieldBean;
                        LOG.warn("替换查询子部门获取real FieldBean时异常", e);
                    }
                    // 字段后跟运算符和值时，直接组装整个条件
                    int nextIndex = index + 1;
                    // Looks two elements ahead for the shape field, operator, value. Example:
                    // [field3, "=", null value] becomes " T.field3 is null " (T being the owner
                    // table) and returns 2, so the caller skips "=" and the null. Operators other
                    // than =, >=, <=, >, < and <> leave the triple to the normal path.
                    int thirdIndex = index + 2;
                    if (formulaBeanList.size() > thirdIndex) {
                        FormulaBaseBean nextBean = formulaBeanList.get(nextIndex);
                        FormulaBaseBean thirdBean = formulaBeanList.get(thirdIndex);
                        // 下一个元素为比较运算符（非右括号、and、or）
                        if (nextBean instanceof FormulaOperationBean && !")".equals(((FormulaOperationBean) nextBean).getValue()) && !"and".equals(((FormulaOperationBean) nextBean).getValue())  && !"or".equals(((FormulaOperationBean) nextBean).getValue())) {
                            FormulaOperationBean operationBean = (FormulaOperationBean) nextBean;
                            String operator = operationBean.getValue();
                            if (thirdBean instanceof FormulaValueBean) {
                                FormulaValueBean valueBean = (FormulaValueBean) thirdBean;
                                String v = valueBean.getValue();
                                // 首先判断是否为null或者是空字符
                                if("null".equals(v) || Strings.isBlank(v)) {
                                    if ("=".equals(operator) || ">=".equals(operator) || "<=".equals(operator)) {
                                        // 跳过运算符和值
                                        whereClause.setAllSqlClause(" " + formFieldBean.getOwnerTableName() + "." + value + " is null ");
                                        skipLength = 2;
                                    }
                                    if (">".equals(operator) || "<".equals(operator) || "<>".equals(operator)) {
                                        // 跳过运算符和值
                                        whereClause.setAllSqlClause(" " + formFieldBean.getOwnerTableName() + "." + value + " is not null ");
                                        skipLength = 2;
                                    }
                                }
                            }

                            // With department handling on and nothing consumed yet, organisation
                            // fields may render the whole comparison through
                            // getOrgQueryWhereClause.
                            if (hasIncludeChildDepartment && skipLength == 0 && getOrgQueryWhereClause(realformFieldBean, formulaBean, operationBean, thirdBean, formulaVarMap, whereClause)) {
                                // 组织机构字段的条件已组装完成
                                skipLength = 2;
                            }
                        }
                    }
                    // 当跳过的标识位不为0时直接退出，不再进行逻辑的判断
                    if (skipLength != 0) {
                        return skipLength;
                    }
                    // A field that consumed nothing renders as owner table plus column, wrapped by
                    // getFieldSqlForNull according to its type; an unknown field renders as the
                    // table prefix plus the raw name.
                    String sql = formFieldBean.getOwnerTableName() + "." + value;
                    // 按字段类型处理空值
                    String realSql = FormulaFunctionUitl.getFieldSqlForNull(sql, realformFieldBean);
                    whereClause.setAllSqlClause(realSql);
                } else {
                    whereClause.setAllSqlClause(realtionTableName + value);
                }
            } else {
                // 系统变量直接替换为对应的值
                if(null != formulaVarMap.get(value)){
                    // Neither user nor form type: system variable keys become values. Special
                    // organisation variables become a "?" parameter. Date and time values lose
                    // their quotes and, on Oracle or DMSQL, are wrapped in to_date with a minute
                    // format when the value is 16 characters long, like "yyyy-MM-dd HH:mm", and a
                    // day format otherwise. VARCHAR values are quoted, and other types are
                    // inserted as is.
                    FormulaEnums.FormulaVar e = formulaVarMap.get(value);
                    String systemVarValue = e.getValue();
                    List<Object> paramList = new ArrayList<Object>();
                    if(FormulaEnums.FormulaVar.getSystemSpecialDataField().contains(value)){
                        whereClause.setAllSqlClause(" ? ");
                        paramList.add(systemVarValue);
                    }else {
                        if(Enums.FieldType.TIMESTAMP.getKey().equals(e.getFieldType()) 
                                || Enums.FieldType.DATETIME.getKey().equals(e.getFieldType())){
                            systemVarValue = systemVarValue.replace("'", "");
                            if(ReportDBUtils.isOracleRuntime() || ReportDBUtils.isDMSQLRuntime()){
                                String fmt= "'YYYY-MM-DD'";
                                if(systemVarValue.length()==("yyyy-MM-dd HH:mm").length()){
                                    fmt= "'YYYY-MM-DD HH24:MI'";
                                }
                                systemVarValue=FormulaEnums.FunctionSymbol.to_date.getKey()+"('"+systemVarValue+"',"+fmt+")";
                            }else{
                                systemVarValue="'"+systemVarValue+"'";
                            }
                        }else if(Enums.FieldType.VARCHAR.getKey().equals(e.getFieldType())){
                            systemVarValue = "'" +systemVarValue + "'";
                        }
                        whereClause.setAllSqlClause(systemVarValue);
                    }
                    // Non-special variables are inlined, so the list set here is empty for them.
                    whereClause.setQueryParams(paramList);
                }else{
                    whereClause.setAllSqlClause(value);
                }
            }
            // 操作
        } else if (formulaBean instanceof FormulaOperationBean) {
            // Operators pass through unchanged.
            value = ((FormulaOperationBean) formulaBean).getValue();
            whereClause.setAllSqlClause(value);
            // 普通值
        } else if (formulaBean instanceof FormulaValueBean) {
            List<Object> paramList = new ArrayList<Object>();
            value = ((FormulaValueBean) formulaBean).getValue();
            // A plain value that is a system variable key becomes a "?" parameter holding the
            // variable's value. On Oracle or DMSQL, date and time variables become " to_date( ?
            // ,format) " under the same length rule as above. Because the value equals the key
            // here, replace yields the whole placeholder.
            if(null != formulaVarMap.get(value)){
                FormulaEnums.FormulaVar e = formulaVarMap.get(value);
                String systemVarValue = e.getValue();
                if(FormulaEnums.FormulaVar.getSystemSpecialDataField().contains(value)){
                    whereClause.setAllSqlClause(" ? ");
                    paramList.add(systemVarValue);
                }else {
                    String returnValue = value.replace(e.getKey(), " ? ");
                    if(Enums.FieldType.TIMESTAMP.getKey().equals(e.getFieldType()) 
                            || Enums.FieldType.DATETIME.getKey().equals(e.getFieldType())){
                        if(ReportDBUtils.isOracleRuntime() || ReportDBUtils.isDMSQLRuntime()){
                            String fmt = systemVarValue.length()==("yyyy-MM-dd HH:mm").length() ? "'YYYY-MM-DD HH24:MI'" : "'YYYY-MM-DD'";
                            returnValue = value.replace(e.getKey(), " " + FormulaEnums.FunctionSymbol.to_date.getKey() + "( ? ," + fmt + ") ");
                        }
                    }
                    
                    whereClause.setAllSqlClause(returnValue);
                    paramList.add(systemVarValue);
                }
            }else if(Strings.isNotBlank(value) && "null".equals(value)){
                whereClause.setAllSqlClause(" null ");//首先进行“null”值的判断
            }else {
                // Other values lose their "::...::" display parts and one pair of surrounding
                // single quotes.
                if (Strings.isNotBlank(value)) {
                    value = value.replaceAll("::.*?::", "");
                    if (value.startsWith("'") && value.endsWith("'")) {
                        value = value.substring(1, value.length() - 1);
                    }
                }
                
                // to_date(日期字符串)格式转换为Date参数
                if(null != value && value.startsWith("to_date(") && value.endsWith(")")){
                    // A "to_date(...)" literal becomes a Date parameter through getToDateValue, or
                    // " null " when its content is empty.
                    Date dateValue = getToDateValue(value);
                    // 日期为空时使用null
                    if(null != dateValue){
                        whereClause.setAllSqlClause(" ? ");
                        paramList.add(dateValue);
                    }else{
                        whereClause.setAllSqlClause(" null ");
                    }
                }else{
                    // Anything else becomes a typed parameter from getValueObjectFieldType. A null
                    // result, which also occurs when the formula has fewer than three elements, is
                    // written as " null ".
                    Object formulaValue = this.getValueObjectFieldType(value, index, relationFormBean);
                    if (null == formulaValue) {
                        whereClause.setAllSqlClause(" null ");
                    } else {
                        whereClause.setAllSqlClause(" ? ");
                        paramList.add(formulaValue);
                    }   
                }
            }
            whereClause.setQueryParams(paramList);
            // 函数
        } else if (formulaBean instanceof FormulaFunctionBean) {
            // -- 复杂处理
            FormulaFunctionBean formulaFunctionBean = (FormulaFunctionBean) formulaBean;
            String functionNameId = formulaFunctionBean.getName();
            // Functions delegate to their own where-clause conversion with the current and related
            // forms. An unknown id is written as its name, and a null result leaves whereClause
            // unset.
            FormFormulaBaseFunction resFunction = FormulaFunctionUitl.getFunctionById(functionNameId);
            if (null != resFunction) {
                FormQueryWhereClause whereClauseFunction = resFunction.procFormulaStrForWhereClauseSQL(true, formBean, relationFormBean, formulaFunctionBean, formulaVarMap);
                if (null != whereClauseFunction && whereClauseFunction.getAllSqlClause() != null) {
                    whereClause.setQueryParams(whereClauseFunction.getQueryParams());
                    whereClause.setAllSqlClause(whereClauseFunction.getAllSqlClause());
                }
            }else{
                whereClause.setAllSqlClause(functionNameId);
            }
        }
        return skipLength;
    }
    
    /**
     * Renders orgField, operator, value for organisation fields and returns true when the caller
     * may skip the operator and the value; any other field returns false at once. The value side
     * is taken from a plain value or a data field, and any other element leaves it "". "::...::"
     * parts and all single quotes are removed from it.
     */
    private boolean getOrgQueryWhereClause(FormFieldBean formFieldBean, FormulaBaseBean fieldBean, FormulaOperationBean operationBean, FormulaBaseBean valueBean, Map<String ,FormulaEnums.FormulaVar > formulaVarMap, FormQueryWhereClause whereClause){
		// 只处理组织机构类型的字段
		FormFieldComBean.FormFieldComEnum comEnum = formFieldBean.getOutwriteFieldInputType() ;
		if(!comEnum.isOrg()){
			return false;
		}
		 String value = ((FormulaDataFieldBean) fieldBean).getValue();
		 // 被比较的值
		 String targetValue = "";
		 if(valueBean instanceof FormulaValueBean){
			 FormulaValueBean formulaValueBean = (FormulaValueBean)valueBean;
			 // 常量时直接取常量值
			 targetValue = formulaValueBean.getValue();
		 }else if(valueBean instanceof FormulaDataFieldBean){
			 FormulaDataFieldBean formulaValueBean = (FormulaDataFieldBean)valueBean;
			 // 数据字段时取数据字段名
			 targetValue = formulaValueBean.getValue();
		 }
		 String operator = operationBean.getValue();
		 targetValue = targetValue.replaceAll("::.*?::", "").replaceAll("'", "");
		 FormulaEnums.FormulaVar e = formulaVarMap.get(targetValue);
		 // 关联表单字段不带表名
		 boolean needTableName = true;
		 // Related-form fields, which start with "b", are written without the owner table name.
		 if(value.startsWith("b")){
			 needTableName = false;
		 }
		 // 目标值为系统变量时使用参数
		 if(null != e){
			// A system variable target becomes "column operator ?", with the variable's value as
			// the only parameter.
			targetValue = e.getValue();
			whereClause.setAllSqlClause((needTableName ? formFieldBean.getOwnerTableName() + "." : "")  + value + " " + operator + " ? ");
			List<Object> paramList = new ArrayList<Object>() ;
			paramList.add(targetValue);
			whereClause.setQueryParams(paramList);
		 }else{
			// 系统数据项
			 Enums.MasterTableField field = Enums.MasterTableField.getEnumByKey(targetValue);
			 if(field != null){
				if(operator.equals(FormulaEnums.ConditionSymbol.notEqual.getKey())){
					// 不等于时包含空值
					String sql = "(" +(needTableName ? formFieldBean.getOwnerTableName() + "." : "") + value + " " + operator +
							(needTableName ? formFieldBean.getOwnerTableName() + "." + "" : "") + targetValue
							+ " or " + (needTableName ? formFieldBean.getOwnerTableName() + "." : "") + value + " is null " + ")";
					whereClause.setAllSqlClause(sql);
				}else{
					whereClause.setAllSqlClause((needTableName ? formFieldBean.getOwnerTableName() + "." : "") + value + " " + operator +
							(needTableName ? formFieldBean.getOwnerTableName() + "." : "" ) + targetValue);
				}
			 }else{
				// 判断是否是本表的字段
				 FormFieldBean targetField = formBean.getFieldBeanByName(targetValue);
				 // 本表字段时直接组装
				 if(targetField != null){
					 // A field of the current form is compared column to column.
					 whereClause.setAllSqlClause((needTableName ? formFieldBean.getOwnerTableName() + "." : "")  + value + " " + operator + " "
										+ (needTableName ? targetField.getOwnerTableName() + "." : "")  + targetValue + " ");
				 }else {
					 // 否则按单选、多选组织机构组装条件
					 FormQueryWhereClause myWhereClause;
					 // Anything else is treated as organisation ids and expanded by FormUtil, with
					 // the single or multi version chosen by comEnum.
					 if(comEnum.isSingleOrg()){
						myWhereClause = FormUtil.getDepartmentsLogicWhereClauseSQL(formFieldBean.getOwnerTableName() + ".",targetValue, value, operator);
					 }else{
						 myWhereClause = FormUtil.getMultilDepartmentEqualNotEqualWhereClauseSQL(formFieldBean.getOwnerTableName() + ".", targetValue, value, operator);
					 }
					 if(null != myWhereClause){
						if(Strings.isNotBlank(myWhereClause.getAllSqlClause())){
							whereClause.setAllSqlClause(myWhereClause.getAllSqlClause());
						}					 
						if (null != myWhereClause.getQueryParams() && !myWhereClause.getQueryParams().isEmpty()){
							whereClause.setQueryParams(myWhereClause.getQueryParams());
						}
					 }
				 }		
			 }
		 }
		// 目标值为关联表单字段时不算处理完成
		if(targetValue != null && targetValue.startsWith("b")){
			// A target starting with "b", checked after any system variable has been swapped for
			// its value, returns false. The caller then keeps skipLength at 0 and writes the plain
			// field reference over the clause set here.
			return false;
		}
		return true;
    }
    
    /**
     * 根据值在计算式中前后的运算符、字段或函数推断其类型，并转换为对应的查询参数
     * @param value 值
     * @param index 当前元素的位置
     * @param relationFormBean 关联表单
     * @return
     */
    private Object getValueObjectFieldType(String value,int index,FormBean relationFormBean){
    	// 至少三个元素才进行类型推断
        if(null == formulaBeanList || formulaBeanList.size() < 3){
            // Formulas with fewer than three elements give no parameter value.
            return null;
        }
        // Infers the SQL type of a plain value from nearby elements and converts the value to
        // match. Values at index 0 to 2 are scanned forward. When no type is found and the index
        // is at least 2, the scan runs backward, so index 2 may be scanned both ways.
        String fieldType = "";
        Object dbValue = value;
        FormulaBaseBean fieldFormulaBaseBean = null;
        // 数字类型的运算符
        List<String> digitOperationSet = new ArrayList<String>();
        // "-", "*" and "/" mark a number, and "+" is not in the list. "and", "or", "xor" and "not"
        // stop the scan. "=", "<>", ">" and "<" give VARCHAR but the scan goes on, so a field
        // found later overrides it.
        digitOperationSet.add("-");
        digitOperationSet.add("*");
        digitOperationSet.add("/");
        // 逻辑运算符，遇到时停止查找
        List<String> booleanOperationSet = new ArrayList<String>();
        booleanOperationSet.add("and");
        booleanOperationSet.add("or");
        booleanOperationSet.add("xor");
        booleanOperationSet.add("not");
        // 比较运算符，推断为Varchar类型
        List<String> varcharOperationSet = new ArrayList<String>();
        varcharOperationSet.add("=");
        varcharOperationSet.add("<>");
        varcharOperationSet.add(">");
        varcharOperationSet.add("<");
        // 数字类型的函数
        List<String> digitFunctionOperationSet = new ArrayList<String>();
        // 判断天的函数
        digitFunctionOperationSet.add("differDate");
        // 年
        digitFunctionOperationSet.add("year");
        // 月份
        digitFunctionOperationSet.add("month");
        // 天
        digitFunctionOperationSet.add("day");
        // 获取星期
        digitFunctionOperationSet.add("weekday");
        // 从当前位置向后查找类型
        if (index <= 2) {
            // Forward scan: the first operator, field or function reached decides the type, and
            // plain values are passed over.
            int beginIndex = index + 1;
            for (int i = beginIndex; i < formulaBeanList.size(); i++) {
                fieldFormulaBaseBean = formulaBeanList.get(i);
                if (fieldFormulaBaseBean instanceof FormulaOperationBean) {
                    FormulaOperationBean operation = (FormulaOperationBean) fieldFormulaBaseBean;
                    if(digitOperationSet.contains(operation.getValue())){
                        // 直接退出组装number类型
                        fieldType = Enums.FieldType.DECIMAL.getKey();
                        break;
                    }else if(varcharOperationSet.contains(operation.getValue())){
                        // 先记为Varchar类型，继续查找
                        fieldType = Enums.FieldType.VARCHAR.getKey();
                    }else if(booleanOperationSet.contains(operation.getValue())){                        
                        break;
                    }
                } else if (fieldFormulaBaseBean instanceof FormulaDataFieldBean) {
                    // The first data field reached decides the result and stops the scan. Its real
                    // field type is used, and getDisplayValue converts the value to the stored
                    // value; a conversion error keeps the raw value. An unresolved field gives
                    // VARCHAR.
                    String fieldName = ((FormulaDataFieldBean) fieldFormulaBaseBean).getValue();
                    // 从主表或关联表单中获取字段
                    FormFieldBean formFieldBean = FormulaFunctionUitl.getFormFieldBean(fieldName, relationFormBean, formBean);
                    if(formFieldBean != null){
                        FormFieldBean realformFieldBean = null;
                        try {
                        	realformFieldBean = formFieldBean.findRealFieldBean();
						} catch (BusinessException e) {
							realformFieldBean = formFieldBean;
							LOG.warn("获取"+ fieldName +"的real FieldBean时异常",e);
						}
                        // 使用字段类型，并将值转换为字段的存储值
                        fieldType = realformFieldBean.getFieldType();
                        // 部门值去掉"|1"后缀
                        if (FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT == realformFieldBean.getInputTypeEnum() && Strings.isNotBlank(value) && value.contains("|1")) {
                        	// Only the forward scan strips a "|1" suffix from department values,
                        	// so "D1|1" becomes "D1".
                        	value = value.substring(0, value.indexOf("|"));
                        }
                        try {
                        	dbValue = (realformFieldBean.getDisplayValue(value))[0];
						} catch (BusinessException e) {
							LOG.warn("获取"+ fieldName +","+value+"的getDisplayValue时异常",e);
							dbValue = value;
						}
                        break;
                    }
                    fieldType = Enums.FieldType.VARCHAR.getKey();
                    break;
                } else if (fieldFormulaBaseBean instanceof FormulaFunctionBean) {
                    // Functions in the numeric list give DECIMAL, and any other function gives
                    // VARCHAR.
                    FormulaFunctionBean function = (FormulaFunctionBean) fieldFormulaBaseBean;
                    if(digitFunctionOperationSet.contains(function.getName())){
                        fieldType = Enums.FieldType.DECIMAL.getKey();
                        break;
                    }else{
                        fieldType = Enums.FieldType.VARCHAR.getKey();
                        break;
                    }
                } else if (fieldFormulaBaseBean instanceof FormulaValueBean) {
                    // 常量不参与类型推断
                }
            }
        }
        // 向后未取到类型时向前查找
        if (Strings.isBlank(fieldType) && index >= 2) {
            // The backward scan, with the same rules, runs only when the forward pass found
            // nothing. Example: for [field3, "=", "12"] at index 2 nothing follows, so the scan
            // goes back; "=" sets VARCHAR, then field3 supplies its real type and converted value.
            int beginIndex = index - 1;
            for (int i = beginIndex; i >= 0; i--) {
                fieldFormulaBaseBean = formulaBeanList.get(i);
                if (fieldFormulaBaseBean instanceof FormulaOperationBean) {
                    FormulaOperationBean operation = (FormulaOperationBean) fieldFormulaBaseBean;
                    if(digitOperationSet.contains(operation.getValue())){
                        // 直接退出组装number类型
                        fieldType = Enums.FieldType.DECIMAL.getKey();
                        break;
                    }else if(varcharOperationSet.contains(operation.getValue())){
                        // 先记为Varchar类型，继续查找
                        fieldType = Enums.FieldType.VARCHAR.getKey();
                    }else if(booleanOperationSet.contains(operation.getValue())){                        
                        break;
                    }
                } else if (fieldFormulaBaseBean instanceof FormulaDataFieldBean) {
                    String fieldName = ((FormulaDataFieldBean) fieldFormulaBaseBean).getValue();
                    // 从主表或关联表单中获取字段
                    FormFieldBean formFieldBean = FormulaFunctionUitl.getFormFieldBean(fieldName, relationFormBean, formBean);
                    if(formFieldBean != null){
                        FormFieldBean realformFieldBean = null;
                        try {
                        	realformFieldBean = formFieldBean.findRealFieldBean();
						} catch (BusinessException e) {
							realformFieldBean = formFieldBean;
							LOG.warn("获取"+ fieldName +"的real FieldBean时异常",e);
						}
                        // 使用字段类型，并将值转换为字段的存储值
                        fieldType = realformFieldBean.getFieldType();
                        try {
                        	dbValue = (realformFieldBean.getDisplayValue(value))[0];
						} catch (BusinessException e) {
							LOG.warn("获取"+ fieldName +","+value+"的getDisplayValue时异常",e);
							dbValue = value;
						}
                        break;
                    }
                    fieldType = Enums.FieldType.VARCHAR.getKey();
                    break;
                } else if (fieldFormulaBaseBean instanceof FormulaFunctionBean) {
                    FormulaFunctionBean function = (FormulaFunctionBean) fieldFormulaBaseBean;
                    if(digitFunctionOperationSet.contains(function.getName())){
                        fieldType = Enums.FieldType.DECIMAL.getKey();
                        break;
                    }else{
                        fieldType = Enums.FieldType.VARCHAR.getKey();
                        break;
                    }
                } else if (fieldFormulaBaseBean instanceof FormulaValueBean) {
                    // 常量不参与类型推断
                }
            }
        }
        Object formulaValue = dbValue;
        // DECIMAL builds a BigDecimal from the converted value; a non-numeric value throws
        // NumberFormatException and null gives 0. VARCHAR returns the original value, not the
        // converted one, with null in any case turned into "". Any other type, or no type, returns
        // the converted value.
        if(Enums.FieldType.DECIMAL.getKey().equals(fieldType)){
            if(dbValue != null){
                formulaValue = new BigDecimal(dbValue.toString());
            }else{
                formulaValue = new BigDecimal(0);
            }            
        }else if(Enums.FieldType.VARCHAR.getKey().equals(fieldType)){
        	if("null".equalsIgnoreCase(value)){
        		//文本类型的"null"按空字符串处理
        		value = "";
        	}
            formulaValue = value;
        }
        return formulaValue;
    }
    
    /**
     * 获取日期查询时期
     * @param dateStr
     * @return
     */
    private Date getToDateValue(String dateStr){
    	// 截取to_date括号内的内容
		String dateValueStr = dateStr.substring("to_date(".length(), dateStr.length() - 1);
        // Strips "to_date(" and the final ")", and returns null when the content is blank. It then
        // drops outer single quotes and keeps only the text before the first quote or comma, so
        // any format argument is ignored. A 10-character value gets " 00:00:00" and a 16-character
        // value gets ":00" before parsing with "yyyy-MM-dd HH:mm:ss".
        if(Strings.isBlank(dateValueStr)){
            return null;
        }

        if (dateValueStr.startsWith("'") && dateValueStr.endsWith("'")) {
            dateValueStr = dateValueStr.substring(1, dateValueStr.length() - 1);
        }
        dateValueStr = dateValueStr.split("[',]")[0].trim();
        if(dateValueStr.length()==10){
        	dateValueStr = dateValueStr + " 00:00:00";
        }else if(dateValueStr.length()==16){//日期如果带有分钟
        	dateValueStr = dateValueStr +  ":00";//增加秒数
        }
        return Datetimes.parseNoTimeZone(dateValueStr, "yyyy-MM-dd HH:mm:ss");//字符串转换为日期对象
    }
    

}
