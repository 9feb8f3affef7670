/*
 * Holds one parsed calculation or condition formula as a flat list of nodes: operations, literal
 * values, field or variable references, and functions that carry their own argument nodes. It
 * converts that list to and from stored XML, a display string with bracketed field names, an
 * execution string, and SQL either as plain text or as a where clause with '?' parameters. Text
 * goes in through loadFromFormula, which first fills formBeanMap from the table prefixes it finds
 * so prefixed display names resolve against the right related form; XML goes in through
 * loadFromXml and createFormulaObject. Display output goes back through getFieldName with isDbName
 * true, so display and parse round-trip through the same lookups, and clone relies on that round
 * trip when no stored copy is found. The where-clause builder walks the nodes by index and looks
 * at neighbouring nodes to turn "field op null" into IS NULL tests, rewrite organisation
 * comparisons and guess parameter types.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.cap4.form.modules.engin.formula.FormulaEnums;
import com.rentedex.cap4.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.cap4.form.modules.engin.formula.FormulaUtil;
import com.rentedex.cap4.form.modules.engin.formula.validate.FormulaValidate;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.cap4.form.util.FormCharset;
import com.rentedex.cap4.form.util.FormUtil;
import com.rentedex.cap4.form.util.StringUtils;
import com.rentedex.cap4.magic.po.MagicInterfaceDefineEntity;
import com.rentedex.cap4.magic.vo.MagicServiceDetail;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.report.utils.ReportDBUtils;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.dom4j.Attribute;
import org.dom4j.Element;

public class FormFormulaBean extends BasePO{
	
	private static final Log LOG = CtpLogFactory.getLog(FormFormulaBean.class);
	
	//XXX 这里的正则有没有可能匹配出错?? 尤其是使用and or 等运算的时候
	public static final String CALCULATE_PATTERN = 
			"(\\'[^\\']*\\')|(\\\"[^\\\"]*\\\")" +
			"|([,()+-/*]{1})" +
			"|([\\w\\u00ff-\\uffff]+\\.[\\w\\u00ff-\\uffff]+|[\\w\\u00ff-\\uffff]+\\.|[\\w\\u00ff-\\uffff]+)" +
			"|(and)|(or)|(xor)|(not_like)|(not)|(like)|(null)|(include)" +
			"|(==)|(<>)|(<=)|(>=)|(=)" +
			"|(<)|(>)|(serialNumber)|"+ /** 流水号*/
			FormulaEnums.FunctionSymbol.getFunctionRegString() +
			"(\\{[^\\}]*\\})|" +
			"(\\[[^\\]]*\\])"; 
	
	public static final String ENUM_SPLIT_STR = "::";
	public static final String ENUM_TABLE_NAME = "CTP_ENUM_ITEM";
	public static final String ENUM_TABLE_NAME_COLUMN_ID = "ID";
	public static final String ENUM_TABLE_NAME_COLUMN_ENUMVALUE = "ENUMVALUE";
	
	private static final long serialVersionUID = -7048779450886970544L;

	/**
	 * Top-level nodes in formula order; the builders below walk this list left to right, and
	 * function arguments live inside FormulaFunctionBean rather than here. loadFromFormula appends
	 * to it, so callers that reparse must clear it first.
	 */
	private List<FormulaBaseBean> formulaBeanList = new ArrayList<FormulaBaseBean>();
    
    /**
     * Written to XML and used as the per-thread cache key for the execution string;
     * loadFromFormula generates one with UUIDLong while it is still null, and toJSON needs it set.
     */
    private Long formulaId;
    
    /**
     * Maps a table prefix taken from field references, such as 'bT1' in 'bT1.amount', to the form
     * owning a table with that short name; filled by the initBeanMap overloads and read by
     * getFieldName.
     */
    private Map<String, FormBean> formBeanMap = new HashMap<String, FormBean>();
    
    /**
     * Owning form; unprefixed and 'f.' references resolve against it. loadFromFormula calls
     * formBean.getId(), so parsing text needs it non-null, while XML loading and the
     * field-collection methods tolerate null.
     */
    private FormBean formBean = null;
    
    public FormBean findFormBean(){
    	return this.formBean;
    }
    
    private String formulaDescription;
    
    /**
     * Compiled tokenizer for CALCULATE_PATTERN: quoted strings, single operator characters,
     * identifiers with an optional dotted prefix, keyword and comparison operators, function names
     * from FunctionSymbol, and brace- or bracket-wrapped references. Within this class only
     * initBeanMap(String, Long) uses it, and it reads only the brace-wrapped groups.
     */
    public static Pattern initBeanMapPattern = Pattern.compile(CALCULATE_PATTERN);
    
    // 匹配 字段 =/<> '值' 或 字段 =/<> 当前用户部门(含子部门)
    private Pattern isIncludePattern = Pattern.compile("(\\w+\\.)?\\w+\\s*(=|<>)\\s*('[^']+'|"+FormulaEnums.FormulaVar.org_currentUserIncludeChildDepartmentId.getKey()+")");
    
    /**
     * Alternation of the six current-user organisation variable keys, compiled once into
     * procFormula1 so procFormulaStrForSQL can walk each occurrence of any of them and replace
     * only the one it is handling in that pass.
     */
    private static String procFormulaCalculatePattern = 
    	"("+FormulaEnums.FormulaVar.org_currentUserDepartmentCode.getKey()+"|"+
    	FormulaEnums.FormulaVar.org_currentUserDepartment.getKey()+"|"+
    	FormulaEnums.FormulaVar.org_currentUserUnitCode.getKey()+"|"+
    	FormulaEnums.FormulaVar.org_currentUserUnit.getKey()+"|"+
    	FormulaEnums.FormulaVar.org_currentUserPostCode.getKey()+"|"+
    	FormulaEnums.FormulaVar.org_currentUserPost.getKey()+")";
	
    private static Pattern procFormula1 = Pattern.compile(procFormulaCalculatePattern);
    
    /**
     * Matches a function id from getFunctionIdString4Reg(true) followed by an argument list that
     * may hold one level of inner parentheses, e.g. id(a, f(b)), but not id(f(g(c))) as a whole.
     * The argument text is the second-to-last capture group because the repeated inner-parenthesis
     * group comes last.
     */
    private static Pattern procFormula2 = Pattern.compile(FormulaFunctionUitl.getFunctionIdString4Reg(true) + "\\s*\\(([^()]*(\\([^()]*\\)[^()]*)*)\\)");
    
    /**
     * 获取流程节点条件选择表单校验结果
     * @param bFormBean 流程关联的表单
     * @return
     * @throws BusinessException 
     */
	public List<FormulaValidateResultBean> validateFormula4BizRedirect(FormBean bFormBean) throws BusinessException {
		//获取流程节点条件选择的表单
		return FormulaValidate.validateFormula4BizRedirect(getFormulaForDisplay(), formBean, bFormBean);
	}
    
    /**
     * Converts the service definition to a MagicServiceDetail so the display text carries the
     * service's field mapping, then validates that mapped text; the entity itself also goes to the
     * validator.
     */
    public List<FormulaValidateResultBean> validateFormula4BizRedirect(MagicInterfaceDefineEntity entity,int type) throws BusinessException {
    	FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4)AppContext.getBean("formApi4Cap4");
        MagicServiceDetail serviceDetail = formApi4Cap4.convert(entity);
    	return FormulaValidate.validateMagicFormula4BizRedirect(getFormulaForDisplay(serviceDetail,type), formBean, entity,type);
    }
    
    
    /**
     * 更新条件表达式中有关流程节点的信息
     * @param oldValue
     * @param nv
     * @return
     */
    public boolean updateFormula4Bizrdirect(String oldValue, String nv) {
    	// An empty new value leaves the formula untouched and still reports success.
    	if (Strings.isEmpty(nv)) {
    		return true;
    	}
    	// Works on the display text, not the node list, so the update is a text substitution
    	// followed by a full reparse.
    	String formula = this.getFormulaForDisplay();
	
		String newValue = nv;
		// Strips one surrounding single quote from each end, so "'456:NewNode'" becomes
		// "456:NewNode".
		if(newValue.startsWith("'"))
			newValue = newValue.substring(1);
		if(newValue.endsWith("'"))
			newValue = newValue.substring(0, newValue.length() - 1);
		
		//----oldValue----
		String oldId = oldValue;
		String oldName = "";
		// The old value may be 'id', 'id:name', or either with a '|1' marker after the id;
		// '123|1:Node(x)' gives oldId '123|1' and oldName 'Node(x)' here.
		if(oldValue.contains(":")){
			oldId = oldValue.substring(0, oldValue.indexOf(":"));
			oldName = oldValue.substring(oldValue.indexOf(":")).replace(":", "");
		}
		// With the '|1' marker the id is cut at '|' and the name loses everything from its last
		// '(' on, so the example becomes oldId '123' and oldName 'Node'. A name without '(' makes
		// lastIndexOf return -1 and substring throw.
		if(oldId.contains("|1")){
			oldId = oldId.substring(0, oldId.indexOf("|"));
			if(Strings.isNotBlank(oldName)){
				oldName = oldName.substring(0, oldName.lastIndexOf("("));
			}
		}
		
		//-----newValue----
		String newId = newValue.substring(0, newValue.indexOf(":"));
		if(newId.contains("|1")){
			newId = newId.substring(0, newId.indexOf("|"));
		}
		String newName = newValue.substring(newValue.indexOf(":")).replace(":", "");
		
		//---匹配数据---
		Pattern p = Pattern.compile("(" + oldId + "(\\|1)*)(::[^:]*::)?");
		Matcher matcher = p.matcher(formula);
		StringBuffer sb = new StringBuffer();
		while(matcher.find()){
			String group = matcher.group();
			// With a known old name both id and name are swapped in place, turning '123|1::Node::'
			// into '456|1::NewNode::'; without one the bare id gains the new label, so '123'
			// becomes '456::NewNode::'.
			if(Strings.isNotBlank(oldName)){
				group = group.replace(oldId, newId);
				group = group.replace(oldName, newName);
			}else{
				group = group.replace(oldId, newId + "::" + newName + "::");
			}
			matcher.appendReplacement(sb, group);
		}
        // The buffer is non-blank only after at least one match, so a formula that never mentions
        // the old id is not reparsed; otherwise the remaining text is appended, the nodes are
        // cleared and the new text is parsed, which needs formBean.
        if(Strings.isNotBlank(sb.toString())){
        	matcher.appendTail(sb);
    		getFormulaBeanList().clear();
    		this.loadFromFormula(sb.toString());
        }
		return true;
    }
    
    /**
     * 更新条件表达式中有关流程节点的信息
     * @param oldValue
     * @param nv
     * @return
     */
    public boolean updateFormula4Bizrdirect(String oldValue, String nv,MagicServiceDetail service,int type) {
    	if (Strings.isEmpty(nv)) {
    		return true;
    	}
    	// Same text rewrite as the two-argument overload, but both the display text and the
    	// reparse go through the service's field mapping, so mapped 'b' references survive the
    	// round trip.
    	String formula = this.getFormulaForDisplay(service,type);
	
		String newValue = nv;
		if(newValue.startsWith("'"))
			newValue = newValue.substring(1);
		if(newValue.endsWith("'"))
			newValue = newValue.substring(0, newValue.length() - 1);
		
		//----oldValue----
		String oldId = oldValue;
		String oldName = "";
		if(oldValue.contains(":")){
			oldId = oldValue.substring(0, oldValue.indexOf(":"));
			oldName = oldValue.substring(oldValue.indexOf(":")).replace(":", "");
		}
		if(oldId.contains("|1")){
			oldId = oldId.substring(0, oldId.indexOf("|"));
			if(Strings.isNotBlank(oldName)){
				oldName = oldName.substring(0, oldName.lastIndexOf("("));
			}
		}
		
		//-----newValue----
		String newId = newValue.substring(0, newValue.indexOf(":"));
		if(newId.contains("|1")){
			newId = newId.substring(0, newId.indexOf("|"));
		}
		String newName = newValue.substring(newValue.indexOf(":")).replace(":", "");
		
		//---匹配数据---
		Pattern p = Pattern.compile("(" + oldId + "(\\|1)*)(::[^:]*::)?");
		Matcher matcher = p.matcher(formula);
		StringBuffer sb = new StringBuffer();
		while(matcher.find()){
			String group = matcher.group();
			if(Strings.isNotBlank(oldName)){
				group = group.replace(oldId, newId);
				group = group.replace(oldName, newName);
			}else{
				group = group.replace(oldId, newId + "::" + newName + "::");
			}
			matcher.appendReplacement(sb, group);
		}
        if(Strings.isNotBlank(sb.toString())){
        	matcher.appendTail(sb);
    		getFormulaBeanList().clear();
    		// Reparses with the same service and type that produced the text, keeping mapped names
    		// consistent.
    		this.loadFromFormula(sb.toString(),service,type);
        }
		return true;
    }
    
    /**
     * 获取显示用的计算式
     * @return 计算式字符串
     */
    public String getFormulaForDisplay() {
        StringBuilder sb = new StringBuilder();
        
        // Each node's text already ends in a space and StringUtils.space(1) adds a separator after
        // it; this string is what clone and updateFormula4Bizrdirect feed back into
        // loadFromFormula.
        for (FormulaBaseBean formulaBean : formulaBeanList) {
        	sb.append(getFormulaBeanForDisplay(formulaBean));
            sb.append(StringUtils.space(1));
        }
        return sb.toString();
    }
    
    /**
     * 获取单个计算式节点的显示串
     * @param formulaBean 解析出来的基础计算式Bean
     * @return String 结果
     */
    private String getFormulaBeanForDisplay(FormulaBaseBean formulaBean) {
    	// A null node yields empty text, without the trailing space every other node gets.
    	if (formulaBean == null) {
    		return "";
    	}
    	
    	String value = null;
    	if (formulaBean instanceof FormulaDataFieldBean) {
    		String type = ((FormulaDataFieldBean) formulaBean).getType();
    		value = ((FormulaDataFieldBean) formulaBean).getValue();
    		// Form fields: 'f.' references are wrapped in the square-bracket symbols and all
    		// others in the big-bracket symbols; getFieldDisplay turns the stored column name into
    		// the display name and keeps any resolved table prefix. getFormulaBeanListFromFormula
    		// reads both wrappings back as form fields.
    		if(FormulaEnums.DataFieldType.form.getKey().equals(type)) {
    			if(value.startsWith("f.")){
    				value = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey() + getFieldDisplay(value)
    				+ FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
    			}else{
    				value = FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey() + getFieldDisplay(value) 
    				+ FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey();
    			}
			} else if(FormulaEnums.DataFieldType.organization.getKey().equals(type)
					|| FormulaEnums.DataFieldType.date.getKey().equals(type)) {
				// Organisation and date variables show the enum's display text; an unknown key
				// gives empty brackets.
				FormulaEnums.FormulaVar var = FormulaEnums.FormulaVar.getEnumByKey(value);
				String text = var==null ? "" : var.getText();
				value = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey() + text
				+ FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
			}  else if(FormulaEnums.DataFieldType.user.getKey().equals(type)) {
    			// User variables keep their raw value in square brackets, matching how the parser
    			// stores an unrecognised bracketed name.
    			value = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey() + value
    			+ FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
    		} else if(FormulaEnums.DataFieldType.serialNumber.getKey().equals(type)) {//流水号
				// Serial-number values keep only the text between their first 14 and last 2
				// characters; a value shorter than 16 characters makes substring throw.
				value = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey() 
						+ FormulaEnums.DataFieldType.serialNumber.getKey() 
						+ ":" + value.substring(14, value.length()-2) + 
						FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
			}
    	} else if (formulaBean instanceof FormulaOperationBean) {
    		value = ((FormulaOperationBean) formulaBean).getValue();
    	} else if (formulaBean instanceof FormulaValueBean) {
    		value = ((FormulaValueBean) formulaBean).getValue();
    	} else if (formulaBean instanceof FormulaFunctionBean) {
    		// Function nodes print the name and then each argument node's display, separated only
    		// by each argument's own trailing space; nested functions recurse.
    		List<FormulaBaseBean> list = ((FormulaFunctionBean) formulaBean).getList();
    		StringBuilder sb = new StringBuilder();
    		
    		sb.append(((FormulaFunctionBean) formulaBean).getName());
			for (FormulaBaseBean funBean : list) {
				sb.append(getFormulaBeanForDisplay(funBean));
			}
			
			value = sb.toString();
    	}
    	
		// Each non-null node ends with one space; a data field of an unlisted type passes its
		// value through, and a node of none of the four kinds yields "null ".
		return value + " ";
    }

	public String getFormulaDescription() {
		return formulaDescription;
	}

	public void setFormulaDescription(String formulaDescription) {
		this.formulaDescription = formulaDescription;
	}

	/**
	 * Serialises id, formulaId and the node list through DataContainer; formulaId.longValue()
	 * throws NullPointerException if no id has been loaded, set or generated yet.
	 */
	public String toJSON(){
		DataContainer dc = new DataContainer();
    	dc.add("id", this.id + "");
    	dc.add("formulaId", this.formulaId.longValue());
    	dc.add("formulaBeanList", formulaBeanList);
    	return dc.getJson();
	}
    
    /**
     * Only the owning form is set; the node list starts empty and formulaId stays null until
     * loadFromXml, setFormulaId or loadFromFormula provides it.
     */
    public FormFormulaBean(FormBean formBean){
    	this.formBean = formBean;
    }
    
    /**
     * 从xml加载
     * @param formBean 所属表单
     * @param aElement
     * @throws BusinessException
     */
    public void loadFromXml(FormBean formBean, Element aElement) throws BusinessException{
    	// Reloading replaces the whole node list.
    	formulaBeanList.clear();
        Attribute tempAtt = null;
        FormulaBaseBean bean = null;
        //加载属性
        tempAtt = aElement.attribute("formulaId");
        // formulaId is mandatory: a missing attribute raises BusinessException and a non-numeric
        // one NumberFormatException from parseLong, both before any node is read.
        if (tempAtt != null){
        	formulaId = Long.parseLong(FormCharset.getInstance().selfXML2JDK(tempAtt.getValue()));
        }else{
            throw new BusinessException("属性 'formulaId' 不存在"
                    + "   NodeName=" + FormCharset.getInstance().selfXML2JDK(aElement.getName()));
        }
        //加载具体的运算基Bean
        List<Element> fElementList = aElement.elements();
        Iterator<Element> iter = fElementList.iterator();
        while(iter.hasNext()){
        	Element element = iter.next();
        	// Child element names map to node classes through createFormulaObject; unknown
        	// elements are skipped instead of failing the load.
        	bean = createFormulaObject(element.getName());
        	if(bean == null)
        		continue;
        	bean.loadFromXml(element, formBean);
        	formulaBeanList.add(bean);
        	//组织、日期类变量登记到表单
        	if(bean instanceof FormulaDataFieldBean) {
        		FormulaDataFieldBean dataBean = (FormulaDataFieldBean) bean;
        		String type = dataBean.type;
				if (FormulaEnums.DataFieldType.organization.getKey().equals(type)
						|| FormulaEnums.DataFieldType.date.getKey().equals(type)) {
					FormulaEnums.FormulaVar var = FormulaEnums.FormulaVar.getEnumByKey(dataBean.getValue());
					if (var != null && formBean!=null) {
						formBean.addFormulaVar(var);
					}
				}
            }
        }
        
        //初始化表单关联
        initBeanMap(formBean);
    }
    
    /**
     * 获取xml串
     * @param aSpace
     * @return
     */
    public String getXmlString(int aSpace){
    	// No nodes means no Formula element at all, not an empty one.
    	if(formulaBeanList.isEmpty())
    		return "";
    	StringBuilder fbuilder = new StringBuilder();
    	fbuilder.append(StringUtils.space(aSpace)).append("<").append("Formula");
        // Children are indented two more than the Formula tag; the closing tag has no line break
        // after it.
        fbuilder.append(" formulaId").append("=\"").append(formulaId).append("\">\r\n");
        for(FormulaBaseBean calcNode : formulaBeanList){
            fbuilder.append(calcNode.getXmlString(aSpace + 2));
        }
        fbuilder.append(StringUtils.space(aSpace)).append("</").append("Formula").append(">");
        return fbuilder.toString();
    }
    
    /**
     * Resolves table prefixes for nodes loaded from XML: collects prefixes from the nodes, then
     * matches them against each form from getFormList plus the given form. The given form is
     * appended last, so when it shares a short name with a listed form it wins that entry in
     * formBeanMap.
     */
    private void initBeanMap(FormBean formBean) {
    	
    	Map<String, String> shortNameMap = getShortNameMap();
    	
    	FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4)AppContext.getBean("formApi4Cap4");
    	List<FormBean> formBeanList = formApi4Cap4.getFormList();
    	
    	// The owning form joins the candidates only when the context has a current user, i.e.
    	// currentUserId is not -1.
    	if (AppContext.currentUserId() != -1L) {
	    	try {
		    	if (formBean != null) {
		    		formBeanList.add(formBean);
		    	}
	    	} catch (Exception e) {
             LOG.error("加载计算式/条件式时，获取当前编辑表单异常！", e);
         }
    	}
    	
    	initBeanMap(formBeanList, shortNameMap);
	}
    
    /**
     * Builds short name to prefix for data-field values that start with 'a' or 'b' and contain the
     * dot symbol, e.g. 'bT1.amount' gives 'T1' -> 'bT1'. Only top-level nodes and the direct
     * arguments of top-level functions are scanned.
     */
    private Map<String, String> getShortNameMap() {
    	
    	Map<String, String> shortNameMap = new HashMap<String, String>();
    	
    	FormulaBaseBean baseBean = null;
    	
		for (int i = 0; i < formulaBeanList.size(); i++) {
			baseBean = formulaBeanList.get(i);

			if (baseBean instanceof FormulaDataFieldBean) {
				String value = ((FormulaDataFieldBean) baseBean).getValue();
				if (Strings.isNotBlank(value)&&value.contains(FormulaEnums.FormulaExtendSymbol.dot.getKey())
					&&(value.startsWith("b")||value.startsWith("a"))) {
					// The key drops the prefix's first character and the value keeps it, so the
					// same short name under 'a' and 'b' keeps whichever was seen last.
					String shortName = value.substring(1,value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
					shortNameMap.put(shortName,value.substring(0,value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey())));
				}
			} else if (baseBean instanceof FormulaFunctionBean) {
				for (FormulaBaseBean dataFieldBean : ((FormulaFunctionBean) baseBean).getList()) {
					if (dataFieldBean instanceof FormulaDataFieldBean) {
						String value = ((FormulaDataFieldBean) dataFieldBean).getValue();
						if (Strings.isNotBlank(value)&&value.contains(FormulaEnums.FormulaExtendSymbol.dot.getKey())
							&&(value.startsWith("b")||value.startsWith("a"))) {
							String shortName = value.substring(1,value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
							shortNameMap.put(shortName,value.substring(0,value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey())));
						}
					}
				}
			}
		}
    	
    	return shortNameMap;
    }
    
    /**
     * Each form short name loses its first character before lookup, so a form short name 'xT1'
     * matches key 'T1' and that form is stored under the recorded prefix, such as 'bT1'. Later
     * forms in the list overwrite earlier matches.
     */
    private void initBeanMap(List<FormBean> formBeanList, Map<String, String> shortNameMap) {
    	for (FormBean form : formBeanList) {
    		List<String> formShortNames = form.getAllTableShortName();
    		for (String formNameSN : formShortNames) {
    			String formSN = formNameSN.substring(1);
    			if (shortNameMap.keySet().contains(formSN)) {
    				this.formBeanMap.put(shortNameMap.get(formSN), form);
    			}
    		}
    	}
    }
    
    /**
     * 根据计算式初始化表单
     * 
     * @param formula 从计算选择控件传过来的计算式
     */
    private void initBeanMap(String formula, Long formId) {
		// Same prefix collection as getShortNameMap but from raw text: only brace-wrapped tokens
		// count, so '{bT1.amount}' adds 'T1' -> 'bT1' while bracketed and bare tokens are ignored.
		Matcher m = FormFormulaBean.initBeanMapPattern.matcher(formula);
		
		Map<String, String> shortNameMap = new HashMap<String, String>();
		
		while (m.find()) {
			String group = m.group();
			//{...}形式的字段引用
			if (group.startsWith(FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey()) && group.endsWith(FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey())) {
				String value = group.substring(1,group.length()-1);
				if (Strings.isNotBlank(value)&&value.contains(FormulaEnums.FormulaExtendSymbol.dot.getKey())
						&&(value.startsWith("a")||value.startsWith("b"))) {
					String shortName = value.substring(1,value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
					shortNameMap.put(shortName,value.substring(0,value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey())));
				}
			}
			
		}
		
    	FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4)AppContext.getBean("formApi4Cap4");
    	List<FormBean> formBeanList = formApi4Cap4.getFormList();
    	
    	// Here the extra form comes from getEditingForm(formId); if fetching it fails, the failure
    	// is logged and resolution proceeds with the listed forms only.
    	if (AppContext.currentUserId() != -1L) {
	    	try {
		    	FormBean fb = formApi4Cap4.getEditingForm(formId);
		    	if (fb != null) {
		    		formBeanList.add(fb);
		    	}
	    	} catch (Exception e) {
	            LOG.error("解析计算式/条件式时，获取当前编辑表单异常！" + formula, e);
	        }
    	}
    	
    	initBeanMap(formBeanList, shortNameMap);
    }
    
    /**
     * 字段名与显示名互转，带表前缀时先找到对应表单
     */
    private String getFieldName(String display,boolean isDbName){
    	
    	// Converts between stored column name and display name: isDbName true maps name to
    	// display, false maps display to name. A table prefix is split off, used to pick the form,
    	// and put back unchanged in front of the result.
    	FormBean rFormBean = null;
    	
    	String displayName = null;
    	
    	String shortName = "";
    	// 'a' and 'b' prefixes pick the related form from formBeanMap; 'f.' stays on the owning
    	// form. For 'bT1.amount' the prefix is 'bT1', the lookup key 'amount', and the result
    	// starts with 'bT1.'.
    	if (display.contains(FormulaEnums.FormulaExtendSymbol.dot.getKey())) {
			if (display.startsWith("b") || display.startsWith("a")) {
				shortName = display.substring(0, display.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
				displayName = display.substring(display.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) + 1); 
				rFormBean = this.formBeanMap.get(shortName);
				shortName = shortName + FormulaEnums.FormulaExtendSymbol.dot.getKey();
			} else if (display.startsWith("f.")) {
				shortName = "f.";
				displayName = display.replace("f.", "");
				rFormBean = formBean;
			}
		}
    	
    	// An unmapped prefix, or text without a dot, falls back to the owning form with the whole
    	// text as key and no prefix, so 'bT9.amount' with no mapped form is looked up literally.
    	if (rFormBean == null) {
    		rFormBean = formBean;
    		displayName = display;
    		shortName = "";
    	}
		//-- 原字段名处理 begin --
		Map<String, String> reverseHteEdit = rFormBean == null ? null
				: (Map<String, String>) rFormBean.getExtraAttr("oldFieldNameMap");
		if (reverseHteEdit != null) {
			String temp = reverseHteEdit.get(displayName);
			if (Strings.isNotBlank(temp)) {
				displayName = temp;
			}
		}
		//-- 原字段名处理 end --
    	
    	String name;
    	
    	// Form fields take precedence over system data fields; when neither matches the name is
    	// empty and only the prefix comes back, e.g. 'bT1.'.
    	if (isDbName) {
    		FormFieldBean field = rFormBean==null ? null : rFormBean.getFieldBeanByName(displayName);
    		FormulaEnums.SystemDataField dataField = FormulaEnums.SystemDataField
    		.getEnumByKey(displayName);
    		
    		if (field == null) {
    			name = dataField == null ? "" : dataField.getText();
			} else {
				name = field.getDisplay();
			}
		} else {
			FormFieldBean field = rFormBean==null ? null : rFormBean.getFieldBeanByDisplay(displayName);  
			FormulaEnums.SystemDataField dataField = FormulaEnums.SystemDataField
			.getEnumByText(displayName);
			if (field == null) {
				name = dataField == null ? "" : dataField.getKey();
			} else {
				name = field.getName();
			}
		}
    	return shortName + name;
    }
    
    /**
     * 字段名与显示名互转，b开头的字段按映射取名
     */
    private String getFieldName(String display,Map<String, String> magicFieldMap,Map<String, String> tableMapper,boolean isDbName,boolean isExecute) {
    	
    	// Variant used with a service field mapping. 'b' references skip form lookup: the prefix
    	// may be renamed through tableMapper when isExecute is set, and the column part comes from
    	// magicFieldMap keyed by the full original reference, so 'bT1.col' with tableMapper {bT1:
    	// bT2} and magicFieldMap {bT1.col: Amount} yields 'bT2.Amount'.
    	FormBean rFormBean = null;
    	
    	String displayName = null;
    	
    	String shortName = "";
    	if (display.contains(FormulaEnums.FormulaExtendSymbol.dot.getKey())) {
			if (display.startsWith("b")) {
				shortName = display.substring(0, display.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
				if(isExecute && tableMapper != null) {
					String newShortName = tableMapper.get(shortName);//将短表的名称转换成正确的
					if(Strings.isNotBlank(newShortName))
						shortName = newShortName;
				}
				shortName = shortName + FormulaEnums.FormulaExtendSymbol.dot.getKey() + magicFieldMap.get(display);
				return shortName;
			} else if (display.startsWith("a")) {
				shortName = display.substring(0, display.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
				displayName = display.substring(display.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) + 1); 
				rFormBean = this.formBeanMap.get(shortName);
				shortName = shortName + FormulaEnums.FormulaExtendSymbol.dot.getKey();
			} else if (display.startsWith("f.")) {
				shortName = "f.";
				displayName = display.replace("f.", "");
				rFormBean = formBean;
			}
		}
    	
    	if (rFormBean == null) {
    		rFormBean = formBean;
    		displayName = display;
    		shortName = "";
    	}
		//-- 原字段名处理 begin --
    	Map<String, String> reverseHteEdit = null;
		if(rFormBean!=null){
			reverseHteEdit = (Map<String, String>) rFormBean.getExtraAttr("oldFieldNameMap");
		}
		if (reverseHteEdit != null) {
			String temp = reverseHteEdit.get(displayName);
			if (Strings.isNotBlank(temp)) {
				displayName = temp;
			}
		}
		//-- 原字段名处理 end --
		FormFieldBean field = null;
    	String name;
    	if (isDbName) {
    		if(rFormBean!=null){
    			field = rFormBean.getFieldBeanByName(displayName);
    		}
    		FormulaEnums.SystemDataField dataField = FormulaEnums.SystemDataField
    		.getEnumByKey(displayName);
    		if (field == null) {
    			name = dataField == null ? "" : dataField.getText();
			} else {
				name = field.getDisplay();
			}
		} else {
			if(rFormBean!=null){
				field = rFormBean.getFieldBeanByDisplay(displayName);  
			}
			FormulaEnums.SystemDataField dataField = FormulaEnums.SystemDataField
			.getEnumByText(displayName);
			if (field == null) {
				name = dataField == null ? "" : dataField.getKey();
			} else {
				name = field.getName();
			}
		}
    	return shortName + name;
    }
    
    /**
     * Display name to stored name.
     */
    private String getFieldName(String display) {
    	return getFieldName(display, false);
    }
    
    /**
     * Stored name to display name.
     */
    private String getFieldDisplay(String name) {
    	return getFieldName(name, true);
    }
    
    /**
     * 由字符串生成FormulaBaseBean列表
     * @param formula
     */
    public void loadFromFormula(String formula){
    	// Blank text leaves the nodes and formulaId as they are.
    	if(Strings.isBlank(formula))
    		return;
    	
    	// A new formula gets its id here so XML output and the execution cache key have one.
    	if(formulaId == null){
    		formulaId = UUIDLong.longUUID();
    	}
    	
    	// Must run before parsing, because getFieldName resolves 'a' and 'b' prefixes through
    	// formBeanMap, which this call fills; formBean must be non-null.
    	initBeanMap(formula, formBean.getId());
    	
    	// New nodes are appended to the current list. The whole parse finishes before addAll, so a
    	// BusinessException is only logged and leaves the list unchanged.
    	try {
			getFormulaBeanList().addAll(this.getFormulaBeanListFromFormula(formula));
		} catch (BusinessException e) {
			LOG.error("解析加载计算式异常：" + formula, e);
		}
    }
    
    /**
     * 由字符串生成FormulaBaseBean列表,通过map加载
     * @param formula
     */
    public void loadFromFormula(String formula,MagicServiceDetail service,int type){
    	if(Strings.isBlank(formula)) {
    		return;
    	}
    	if(formulaId == null) {
    		formulaId = UUIDLong.longUUID();
    	}
    	// Same order as the plain overload; the service mapping is fetched inside the try, and the
    	// resulting nodes store mapped names for 'b' references.
    	initBeanMap(formula, formBean.getId());
    	try {
    		FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4)AppContext.getBean("formApi4Cap4");
    		Map<String,String> fieldMapper = formApi4Cap4.convertServiceAttrMapper(service,type);
			getFormulaBeanList().addAll(this.getFormulaBeanListFromFormula(formula, fieldMapper,type));
		} catch (BusinessException e) {
			LOG.error("解析加载计算式异常：" + formula, e);
		}
    }
    
    /**
     * 
     * @param formulaStr
     * @return
     * @throws BusinessException 
     */
    private List<FormulaBaseBean> getFormulaBeanListFromFormula(String formulaStr, Map<String, String> service,int relationType) throws BusinessException{
        // Service-mapped parser: same token handling as the single-argument version, except that
        // form fields resolve through getFieldName with the service field map, so 'b' references
        // take their column from the map.
        List<FormulaBaseBean> list =new ArrayList<FormulaBaseBean>();
        List<String> strs = FormulaValidate.parseToSimpleElement(formulaStr);
        int len = strs.size();
        for (int i = 0; i < len; i++) {
            String string = strs.get(i);
            if ((string.startsWith(FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey()) && string.endsWith(FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey())) || 
            		(string.startsWith(FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey()) && string.endsWith(FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey()))) {
            	
            	String type = "";
            	String name = string.substring(1, string.length()-1);
            	String value;
            	
            	if (string.startsWith(FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey()) 
            			&& string.endsWith(FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey())) {
            		FormulaEnums.FormulaVar var = FormulaEnums.FormulaVar.getEnumByText(name);
            		if (var != null) {
            			value = var.getKey();
            			if (value.startsWith(FormulaEnums.FormulaExtendSymbol.org.getKey())) {
            				type = FormulaEnums.DataFieldType.organization.getKey();
            			} else if (value.startsWith(FormulaEnums.FormulaExtendSymbol.date.getKey())) {
            				type = FormulaEnums.DataFieldType.date.getKey();
            			}
            			
            			if (this.formBean != null) {
            				this.formBean.addFormulaVar(var);
            			}
            		} else if(name.startsWith("f.")){
            			type = FormulaEnums.DataFieldType.form.getKey();
            			value = getFieldName(name, service, null, false, false);
            		}else {
            			type = FormulaEnums.DataFieldType.user.getKey();
            			value = name;
            		}
            	} else {
            		type = FormulaEnums.DataFieldType.form.getKey();
            		value = getFieldName(name, service, null, false, false);
            	}
            	
            	FormulaDataFieldBean bean = new FormulaDataFieldBean();
            	bean.setType(type);
    			bean.setValue(value);
            	list.add(bean);
            } else if(FormulaFunctionUitl.getFunctionById(string)!=  null ) {
            	FormulaFunctionBean functionBean = new FormulaFunctionBean();
            	functionBean.setName(string);
    			// Arguments come from the following token, parsed recursively with the same map,
    			// and the index then skips it; a function id as the last token makes strs.get(i+1)
    			// throw.
    			functionBean.getList().addAll(getFormulaBeanListFromFormula(strs.get(i+1), service,relationType));
    			i++;//跳到下一节点
    			list.add(functionBean);
            } else if (FormulaUtil.isFormulaSymbol(string)
            		|| FormulaUtil.isFormulaExtendSymbol(string)
            		|| FormulaUtil.isConditionSymbol(string)
            		|| FormulaUtil.isLogicSymbol(string)) {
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
     * 
     * @param formulaStr
     * @return
     * @throws BusinessException 
     */
    private List<FormulaBaseBean> getFormulaBeanListFromFormula(String formulaStr) throws BusinessException{
        // Turns tokens from FormulaValidate.parseToSimpleElement into nodes. Brace and bracket
        // tokens become data fields, a function id takes the next token as its argument text,
        // tokens of any of the four operator kinds become operations, and anything else is kept
        // verbatim as a value.
        List<FormulaBaseBean> list =new ArrayList<FormulaBaseBean>();
        List<String> strs = FormulaValidate.parseToSimpleElement(formulaStr);
        int len = strs.size();
        for (int i = 0; i < len; i++) {
            String string = strs.get(i);
            if ((string.startsWith(FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey()) && string.endsWith(FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey())) || 
            		(string.startsWith(FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey()) && string.endsWith(FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey()))) {
            	
            	String type = "";
            	String name = string.substring(1, string.length()-1);
            	String value;
            	
            	// Bracket tokens first try a system variable by display text; its key prefix picks
            	// organisation or date type, any other key leaves the type empty, and the variable
            	// is registered on the form. Otherwise 'f.' names are form fields and any other
            	// bracketed text is a user variable stored as is.
            	if (string.startsWith(FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey()) 
            			&& string.endsWith(FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey())) {
            		FormulaEnums.FormulaVar var = FormulaEnums.FormulaVar.getEnumByText(name);
            		if (var != null) {
            			value = var.getKey();
            			if (value.startsWith(FormulaEnums.FormulaExtendSymbol.org.getKey())) {
            				type = FormulaEnums.DataFieldType.organization.getKey();
            			} else if (value.startsWith(FormulaEnums.FormulaExtendSymbol.date.getKey())) {
            				type = FormulaEnums.DataFieldType.date.getKey();
            			}
            			
            			if (this.formBean != null) {
            				this.formBean.addFormulaVar(var);
            			}
            		} else if(name.startsWith("f.")){
            			type = FormulaEnums.DataFieldType.form.getKey();
            			value = getFieldName(name);
            		}else {
            			type = FormulaEnums.DataFieldType.user.getKey();
            			value = name;
            		}
            	} else {
            		type = FormulaEnums.DataFieldType.form.getKey();
            		value = getFieldName(name);
            	}
            	
            	FormulaDataFieldBean bean = new FormulaDataFieldBean();
            	bean.setType(type);
    			bean.setValue(value);
            	list.add(bean);
            } else if(FormulaFunctionUitl.getFunctionById(string)!=  null ) {
            	FormulaFunctionBean functionBean = new FormulaFunctionBean();
            	functionBean.setName(string);
    			// Recurses on the following token only, then increments i so that token is not
    			// parsed again at this level.
    			functionBean.getList().addAll(getFormulaBeanListFromFormula(strs.get(i+1)));
    			i++;//跳到下一节点
    			list.add(functionBean);
            } else if (FormulaUtil.isFormulaSymbol(string)
            		|| FormulaUtil.isFormulaExtendSymbol(string)
            		|| FormulaUtil.isConditionSymbol(string)
            		|| FormulaUtil.isLogicSymbol(string)) {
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
     * 用于计算的计算式
     * @return
     */
    public String getExecuteFormulaForGroove(){
    	// Per-thread cache keyed by formulaId: the first call builds and stores the string, and
    	// later calls in the same thread context return the stored one while it is present, even
    	// if the nodes changed meanwhile.
    	String formulaStr = (String) AppContext.getThreadContext("formulaCache_" + getFormulaId());
    	if(StringUtil.checkNull(formulaStr)){
    		StringBuilder sb = new StringBuilder();
    		
    		String formulaBeanString = null;
    		for (FormulaBaseBean formulaBean : formulaBeanList) {
    			formulaBeanString = this.getExecuteFormulaForGroove(formulaBean);
    			sb.append(formulaBeanString);
    			sb.append(StringUtils.space(1));
    		}
    		formulaStr = sb.toString();
    		// After joining the node texts, FormulaUtil.procReplaceNullToGrooveFuction rewrites
    		// null handling and procFormulaStrForGroovy runs, which here returns its input.
    		formulaStr = FormulaUtil.procReplaceNullToGrooveFuction(formulaStr);
    		formulaStr = this.procFormulaStrForGroovy(formulaStr);
    		AppContext.putThreadContext("formulaCache_" + getFormulaId(), formulaStr);
    	}
    	return formulaStr;
    }

    //供groove计算准备的判断计算是否合法的语句，函数参数不做额外处理
	public String getFormulaForGroove4Judge(){
		// Built fresh on each call and not cached. Only top-level function nodes skip
		// procFormulaStrForGroovy on their parameters; arguments nested inside them go through the
		// one-argument overload, which processes them.
		StringBuilder sb = new StringBuilder();

		String formulaBeanString = null;
		for (FormulaBaseBean formulaBean : formulaBeanList) {
			formulaBeanString = this.getExecuteFormulaForGroove(formulaBean, false);
			sb.append(formulaBeanString);
			sb.append(StringUtils.space(1));
		}
		return sb.toString();
	}
    
    /**
     * Renders one node for the execution string with no trailing space. Field references replace
     * the dot symbol with the underLine symbol, logic and condition operators become their enum
     * text, values pass through, and functions become getFunctionName4Groove around their argument
     * text; each '::...::' label is then removed.
     */
    private String getExecuteFormulaForGroove(FormulaBaseBean formulaBean, boolean needProc) {
    	String value = null;
    	if (formulaBean instanceof FormulaDataFieldBean) {
    		String fieldStr = ((FormulaDataFieldBean) formulaBean).getValue();
    		if (fieldStr.contains(FormulaEnums.FormulaExtendSymbol.dot.getKey())) {
    			fieldStr = fieldStr.replace(FormulaEnums.FormulaExtendSymbol.dot.getKey(), FormulaEnums.FormulaExtendSymbol.underLine.getKey());
    		}
    		value = fieldStr;
    	} else if(formulaBean instanceof FormulaOperationBean){
    		String operValue = ((FormulaOperationBean) formulaBean).getValue();
    		if(FormulaUtil.isLogicSymbol(operValue)){
    			value = FormulaEnums.LogicSymbol.getEnumByKey(operValue).getText();
    		}else if(FormulaUtil.isConditionSymbol(operValue)){
    			value = FormulaEnums.ConditionSymbol.getEnumByKey(operValue).getText();
    		}else{
    			value = operValue;
    		}
    	} else if (formulaBean instanceof FormulaValueBean) {
    		value = ((FormulaValueBean) formulaBean).getValue();
    	} else if (formulaBean instanceof FormulaFunctionBean) {
    		
    		StringBuilder sb = new StringBuilder();
    		
    		List<FormulaBaseBean> list = ((FormulaFunctionBean) formulaBean).getList();
			for (FormulaBaseBean funBean : list) {
				sb.append(getExecuteFormulaForGroove(funBean));
			}
			// The joined argument text loses its first and last character, so arguments rendering
			// as '(a_b,3)' give the parameter 'a_b,3'. A function with no argument nodes has empty
			// text and substring throws.
			String param = sb.toString().substring(1, sb.length()-1);
			String name = ((FormulaFunctionBean) formulaBean).getName();
			
			FormFormulaBaseFunction function = FormulaFunctionUitl.getFunctionById(name);
			
			// With needProc the function rewrites its own parameter text; an unknown function id
			// renders as empty text.
			if(needProc){
				value = function == null ? null : function.getFunctionName4Groove() + "(" + function.procFormulaStrForGroovy(param) + ")";
			}else{
				value = function == null ? null : function.getFunctionName4Groove() + "(" + param + ")";
			}
    	}
		// Non-greedy removal, so '123::Node:: = 1' becomes '123 = 1'.
		return value == null ? "" : value.replaceAll("::.*?::", "");
	}

    /**
     * Default rendering processes function parameters.
     */
    private String getExecuteFormulaForGroove(FormulaBaseBean formulaBean) {
		return getExecuteFormulaForGroove(formulaBean, true);

	}
    
    /**
     * 用于计算的计算式
     * @return
     */
    public String getExecuteFormulaForSQL(){
    	// Delegates with department expansion on; that overload uses needTableName false.
    	return this.getExecuteFormulaForSQL(true);
    }
    
    /**
     * 用于计算的sql计算式
     * @return
     */
    public String getExecuteFormulaForSQL(boolean hasIncludeChildDepartment, boolean needTableName){
    	
    	// Joins the SQL text of each node, then strips '::...::' labels, optionally expands
    	// department comparisons, and finally substitutes variables and function calls in
    	// procFormulaStrForSQL; this order lets the department regex see bare ids.
    	StringBuilder sb = new StringBuilder();
    		
		String formulaBeanString = null;
		for (FormulaBaseBean formulaBean : this.formulaBeanList) {
			formulaBeanString = this.getExecuteFormulaForSQL(formulaBean, needTableName);
			sb.append(formulaBeanString);
			sb.append(StringUtils.space(1));
		}
		
		String sql = sb.toString();
		// Labels go first so a quoted id like '42::Dept::' reaches isIncludeChildDepartment as
		// '42'.
		if (sql.contains("::")) {
			sql = sql.replaceAll("::.*?::", "");
		}
		
		if (hasIncludeChildDepartment) {
			sql = this.isIncludeChildDepartment(sql, needTableName);
		}
		
		sql = procFormulaStrForSQL(sql);
		
		return sql;
    }
    
    /**
     * 用于计算的sql计算式
     * @return
     */
    public String getExecuteFormulaForSQL(boolean hasIncludeChildDepartment){
    	return this.getExecuteFormulaForSQL(hasIncludeChildDepartment, false);
    }
    
    /**
     * Text of one node for SQL. User variables are wrapped in '[...]', 'f.' fields become
     * '[display name]', other form fields stay column names, prefixed by a table name when
     * needTableName is set, and functions print their name directly followed by their arguments'
     * text with no separators.
     */
    private String getExecuteFormulaForSQL(FormulaBaseBean formulaBean, boolean needTableName) {
    	String value = null;
    	if (formulaBean instanceof FormulaDataFieldBean) {
    		value = ((FormulaDataFieldBean) formulaBean).getValue();
    		
    		if (FormulaEnums.DataFieldType.user.getKey().equals(((FormulaDataFieldBean) formulaBean).getType())) {
    			value = "[" + value + "]";
			}
    		if (FormulaEnums.DataFieldType.form.getKey().equals(((FormulaDataFieldBean) formulaBean).getType())) {
				if(value.startsWith("f.")){
					value = "[" + getFieldName(value, true) + "]";
				} else {
					// Needs a non-null formBean: master-table system columns take the master
					// table's name and other columns the table that owns the field.
					if (needTableName) {
						Enums.MasterTableField field = Enums.MasterTableField.getEnumByKey(value);
						if (field != null) {
							value = this.formBean.getMasterTableBean().getTableName() + "." + value;
						} else {
							value = this.formBean.getFormTableBeanByFieldName(value).getTableName() + "." + value;
						}
					}
				}
			}
    	} else if(formulaBean instanceof FormulaOperationBean){
    		value = ((FormulaOperationBean) formulaBean).getValue();
    	} else if (formulaBean instanceof FormulaValueBean) {
    		value = ((FormulaValueBean) formulaBean).getValue();
    	} else if (formulaBean instanceof FormulaFunctionBean) {
    		
    		StringBuilder sb = new StringBuilder();
    		
    		sb.append(((FormulaFunctionBean) formulaBean).getName());
    		List<FormulaBaseBean> list = ((FormulaFunctionBean) formulaBean).getList();
			for (FormulaBaseBean funBean : list) {
				sb.append(getExecuteFormulaForSQL(funBean, needTableName));
			}
			value = sb.toString();
    	}
		return value;
	}

	/**
	 * Rewrites department comparisons found by isIncludePattern into SQL built by FormUtil. For
	 * "dept1 = '42'" the operator is '=', the field 'dept1' and the id '42'; the current-user
	 * variable uses the department id of AppContext.getCurrentUser() instead. Matches on fields
	 * that are not single or multi department inputs, or when formBean is null, get no
	 * replacement, so the following append copies their text unchanged.
	 */
	private String isIncludeChildDepartment(String sql, boolean needTableName) {
		Matcher m = isIncludePattern.matcher(sql);
    	
    	StringBuffer sb = new StringBuffer();
    	while(m.find()){
    		String group = m.group();
    		// Any '=' in the match selects '=', so '<>' is used only when the match contains no
    		// '='.
    		String operator = group.contains("=") ? "=" : "<>";
    		String field = group.substring(0,group.indexOf(operator)).trim();
    		String id = "0";
    		// 不是当前用户本部门的数据
    		if (group.contains("'")) {
    			id = group.substring(group.indexOf("'")+1, group.lastIndexOf("'"));
    		} else {
    			id = String.valueOf(AppContext.getCurrentUser().getDepartmentId());
    		}
    		if (formBean != null) {
    			// 去掉表别名后再查找字段
    			String fieldName = field.contains(".")?field.substring(field.indexOf(".")+1):field;
    			FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName);   
    			if (formFieldBean != null) {
    				FormFieldBean realformFieldBean = formFieldBean;
    				if (FormFieldComEnum.EXTEND_DEPARTMENT.equals(realformFieldBean.getInputTypeEnum())) {
    					m.appendReplacement(sb, FormUtil.getDepartmentsLogicString(id, field, operator));
    				}
    				if (FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.equals(realformFieldBean.getInputTypeEnum())) {
    					m.appendReplacement(sb, FormUtil.getSqlForMultilDepartmentEqualNotEqual(id, field, operator));
    				}
    			}
			}
    	}
    	m.appendTail(sb);
    	
    	return sb.toString();
	}
    
    /**
     * 供GroovyXX处理用
     * @param formulaStr
     * @return
     */
    public String procFormulaStrForGroovy(String formulaStr) {
    	// Identity hook; getExecuteFormulaForGroove() passes each built string through it.
    	return formulaStr;
    }
    
    /**
     * 供SQL执行使用
     * 步骤：1.将所有计算的变量参数换成实际执行的值
     *      2.将所有的函数执行
     */
    public String procFormulaStrForSQL(String sql){
        // Substitutes system variables with their current values first, then replaces each
        // recognised function call with that function's SQL, so function handlers receive
        // already-quoted values.
        String returnValue = sql;
        
        if (returnValue.contains("::")) {
            returnValue = returnValue.replaceAll("::[^:]*::", "");
        }
        
        StringBuffer sb = null;
        for (FormulaEnums.FormulaVar e : FormulaEnums.FormulaVar.values()) {
        	// Special organisation variables are replaced occurrence by occurrence through
        	// procFormula1, touching only matches equal to this variable's key; this pass runs
        	// once per such variable.
        	if (FormulaEnums.FormulaVar.getSystemSpecialDataField().contains(e.getKey())) {
            	String calculatePattern = "("+FormulaEnums.FormulaVar.org_currentUserDepartmentCode.getKey()+"|"+
            	FormulaEnums.FormulaVar.org_currentUserDepartment.getKey()+"|"+
            	FormulaEnums.FormulaVar.org_currentUserUnitCode.getKey()+"|"+
            	FormulaEnums.FormulaVar.org_currentUserUnit.getKey()+"|"+
            	FormulaEnums.FormulaVar.org_currentUserPostCode.getKey()+"|"+
            	FormulaEnums.FormulaVar.org_currentUserPost.getKey()+")";
        		Matcher m = procFormula1.matcher(returnValue);
        		StringBuffer str = new StringBuffer();
        		while (m.find()) {
        			String group = m.group();
        			// Matches for the other special keys get no replacement in this pass;
        			// appendTail and later appends keep their text for their own pass.
        			if (group.equals(e.getKey())) {
        				m.appendReplacement(str, "'" + e.getValue() + "'");
        			}
        		}
        		m.appendTail(str);
        		returnValue = str.toString();
            } else if (returnValue.contains(e.getKey())) {
            	//需要使用to_date这个函数的类型为：日期时间、日期
            	if (Enums.FieldType.TIMESTAMP.getKey().equals(e.getFieldType())
            			|| Enums.FieldType.DATETIME.getKey().equals(e.getFieldType())) {
            		returnValue = returnValue.replace(e.getKey(), (ReportDBUtils.isOracleRuntime() || ReportDBUtils.isDMSQLRuntime()) ? FormulaEnums.FunctionSymbol.to_date.getKey()+"('"+e.getValue()+"')" : "'"+e.getValue()+"'");
            	} else {
            		returnValue = returnValue.replace(e.getKey(), "'" + e.getValue() + "'");
            	}
            }
		}
        
        FormFormulaBaseFunction resFunction = null;
        
        /**replace all function*/
        Matcher matcher = procFormula2.matcher(returnValue);
        sb = new StringBuffer();
        String replaceString = "";
        while(matcher.find()) {
        	// Group 1 is taken as the function id and the second-to-last group as the argument
        	// text; see procFormula2.
        	String group1 = matcher.group(1).trim();
        	String group2 = matcher.group(matcher.groupCount() - 1).trim();
        	resFunction = FormulaFunctionUitl.getFunctionById(group1);
        	// An unknown id replaces the whole call with empty text; '$' is escaped because
        	// appendReplacement treats it as a group reference.
        	replaceString = resFunction == null ? "" : resFunction.procFormulaStrForSQL(group2);
        	replaceString = replaceString.replace("$", "\\$");
        	matcher.appendReplacement(sb, replaceString);
        	}
        matcher.appendTail(sb);
        returnValue = sb.toString();
        
        return returnValue;
    }
    
    /**
     * Clones against the same owning form.
     */
    @Override
    public Object clone() throws CloneNotSupportedException{
    	return clone(this.formBean);
    }
    
    /**
     * clone的方法，优先从formApi4Cap4中获取，取不到时按显示串重新加载
     * @param formBean
     * @return
     * @throws CloneNotSupportedException
     */
    public Object clone(FormBean formBean) throws CloneNotSupportedException{
    	// Prefers the copy formApi4Cap4 loads for this form and formulaId. When that returns null
    	// or throws, a new bean with the same formulaId is rebuilt by reparsing this bean's
    	// display text against the given form, which therefore must be non-null and able to
    	// resolve the display names.
    	FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4)AppContext.getBean("formApi4Cap4");
    	// 使用现有的被表单的数据进行处理
    	FormFormulaBean tempBean = null;
    	try {
    		tempBean = formApi4Cap4.loadFormFormulaBean(formBean, formulaId);
    		if (tempBean == null) {
    			tempBean = new FormFormulaBean(formBean);
    			tempBean.setFormulaId(formulaId);
    			tempBean.loadFromFormula(this.getFormulaForDisplay());
    		}
    	} catch (Exception e) {
    		tempBean = new FormFormulaBean(formBean);
    		tempBean.setFormulaId(formulaId);
    		tempBean.loadFromFormula(this.getFormulaForDisplay());
    	}
        return tempBean;
    }
    
    /**
     * 获取所有引用的，某种类型的数据字段
     * @param dataFieldType 数据字段类型
     * @return
     */
    public Set<String> getDataFieldInFormulaByType(FormulaEnums.DataFieldType dataFieldType) {
    	// Collects values of data fields of the given type from top-level nodes and the direct
    	// arguments of top-level functions; fields inside nested functions are not visited, and
    	// duplicates collapse in the set.
    	Set<String> var = new HashSet<String>();
    	
    	String type, value;
    	for (FormulaBaseBean formulaBean : this.formulaBeanList) {
    		if (formulaBean instanceof FormulaDataFieldBean) {
    			type = ((FormulaDataFieldBean) formulaBean).getType();
    			value = ((FormulaDataFieldBean) formulaBean).getValue();
    			if (dataFieldType.getKey().equals(type)) {
					var.add(value);
				}
    		} else if (formulaBean instanceof FormulaFunctionBean) {
				List<FormulaBaseBean> list = ((FormulaFunctionBean) formulaBean).getList();
				for (FormulaBaseBean funBean : list) {
					if (funBean instanceof FormulaDataFieldBean) {
						type = ((FormulaDataFieldBean) funBean).getType();
						value = ((FormulaDataFieldBean) funBean).getValue();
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
     * 获取所有引用的字段
     * @return
     */
    public Set<FormFieldBean> getInFormulaFormFieldBean() {
    	// Empty when formBean is null. Each node adds its own fields: data fields resolve through
    	// getFieldBeanWithValue and function nodes recurse into all their arguments.
    	Set<FormFieldBean> fields = new HashSet<FormFieldBean>();
    	//包括函数里的计算式变量成员及子函数
    	if(formBean != null) {
    		for (FormulaBaseBean formulaBean : this.formulaBeanList) {
    			formulaBean.getFieldBeans(fields);
    		}
    	}
    	return fields;
    }
    
    /**
     * Same traversal as getInFormulaFormFieldBean, keyed by the stored reference of each resolved
     * field.
     */
    public Map<String, FormFieldBean> getInFormulaFormFieldBeanMap() {
    	Map<String, FormFieldBean> fields = new HashMap<String, FormFieldBean>();
    	if(formBean != null) {
    		for (FormulaBaseBean formulaBean : this.formulaBeanList) {
    			formulaBean.getFieldBeanMap(fields);
    		}
    	}
    	return fields;
    }
    
    /**
     * Resolves a stored reference to a field of the owning form. A dotted value containing 'a' or
     * 'b' anywhere counts only if one of the form's table names contains the text between its
     * first character and the dot, so 'bT1.amount' needs a table name containing 'T1'. Other
     * values always count; the part after the dot, or the whole value, is looked up by name, so
     * 'f.amount' looks up 'amount'. formBean must be non-null.
     */
    private FormFieldBean getFieldBeanWithValue(String value) {
    	boolean isThisFormField = false;
		if (value.contains(".") && (value.contains("a") || value.contains("b"))) {
			String table = value.substring(1, value.indexOf("."));
			for (String tableName : formBean.getAllTableName()) {
				if (tableName.contains(table)) {
					isThisFormField = true;
	            	break;
				}
			}
        } else {
        	isThisFormField = true;
        }
		
		String fieldName = value;
		if (value.contains(".")) {
			fieldName = value.substring(value.indexOf(".")+1);
		}
		
        return isThisFormField ? formBean.getFieldBeanByName(fieldName) : null;
    }
    
    /**
     * True as soon as two referenced sub-table fields have different owner tables; master-table
     * fields are ignored and a single sub-table gives false.
     */
    public boolean hasDifferSubTable() {
    	String tableName = "";
    	Set<FormFieldBean> fieldList = this.getInFormulaFormFieldBean();
    	
    	for (FormFieldBean field : fieldList) {
    		if (field.isSubField()) {
    			if ("".equals(tableName) || tableName.equals(field.getOwnerTableName())) {
    				tableName = field.getOwnerTableName();
				//与当前存储的表不同
    			} else {
					return true;
				}
    		}
    	}
    	return false;
    }
    
    /**
     * Common base of the four node kinds. They are inner classes, so each node is bound to the
     * FormFormulaBean that created it and uses that bean's form and helpers; the field-collection
     * hooks do nothing unless a node kind overrides them.
     */
    public abstract class FormulaBaseBean extends BasePO{
        
		private static final long serialVersionUID = 8587592801745157061L;
		
		public abstract void loadFromXml(Element aelement, FormBean fb) throws BusinessException;
        public abstract String getXmlString(int aSpace);
        
        public void getFieldBeans(Set<FormFieldBean> fieldBeanSet) {
        }
        
        public void getFieldBeanMap(Map<String, FormFieldBean> formFieldBeanMap) {
        }
    }
    
    /**
     * <p>
     * DataField节点
     * </p>
     */
    public class FormulaDataFieldBean extends FormulaBaseBean{
		private static final long serialVersionUID = -6870184388148219948L;
		/**
		 * Holds a DataFieldType key such as form, user, organization, date or serialNumber, or
		 * empty, and decides how each renderer treats value.
		 */
		private String type;
        private String value;
        
        public FormulaDataFieldBean(){
            super();
        }
        
        /**
         * Both type and value attributes are required; organisation and date variables are
         * registered on the form passed in when both the variable and the form exist.
         */
        public void loadFromXml(Element aelement, FormBean fb) throws BusinessException {
            //type 属性
            Attribute tempAtt = aelement.attribute("type");
            if (tempAtt != null ) {
                type = FormCharset.getInstance().selfXML2JDK(tempAtt.getValue());
            } else {
                throw new BusinessException("属性 'type' 不存在"
                        + "   NodeName=" + FormCharset.getInstance().selfXML2JDK(aelement.getName()));
            }
            //value 属性
            tempAtt = aelement.attribute("value");
            if (tempAtt != null) {
                value = FormCharset.getInstance().selfXML2JDK(tempAtt.getValue());
                
                if (FormulaEnums.DataFieldType.organization.getKey().equals(type)
    					|| FormulaEnums.DataFieldType.date.getKey().equals(type)) {
    				FormulaEnums.FormulaVar var = FormulaEnums.FormulaVar.getEnumByKey(this.getValue());
    				if (var != null && fb!=null) {
    					fb.addFormulaVar(var);
    				}
    			}
            } else {
                throw new BusinessException("属性 'value' 不存在"
                        + "   NodeName=" + FormCharset.getInstance().selfXML2JDK(aelement.getName()));
            }
            
        }
        public String getXmlString(int aSpace){
            StringBuilder sb = new StringBuilder();
            sb.append(StringUtils.space(aSpace)).append("<").append("DataField").append(" ");
            sb.append("type").append("=\"").append(type).append("\"").append(" ");
            sb.append("value").append("=\"").append(StringUtils.Java2XMLStr(value)).append("\"").append(" ");
            sb.append("/>\r\n");
            return sb.toString();
        }
        
        /**
         * Adds the field only when getFieldBeanWithValue resolves it against the owning form.
         */
        public void getFieldBeans(Set<FormFieldBean> set){
        	FormFieldBean tempBean = getFieldBeanWithValue(this.getValue());
        	if(tempBean!=null)
        		set.add(tempBean);
        }
        
        public void getFieldBeanMap(Map<String, FormFieldBean> map){
        	FormFieldBean tempBean = getFieldBeanWithValue(this.getValue());
        	if(tempBean!=null)
        		map.put(this.getValue(), tempBean);
        }
        
        public String getValue() {
            return value;
        }
        public void setValue(String aValue) {
            this.value = aValue;
        }
        public String getType() {
            return type;
        }
        public void setType(String aType) {
            this.type = aType;
        }
        
        /**
         * Copies type and value; the copy is bound to the same outer FormFormulaBean.
         */
        @Override
        public Object clone() throws CloneNotSupportedException{
        	FormulaDataFieldBean tempBean = new FormulaDataFieldBean();
        	tempBean.setType(type);
        	tempBean.setValue(value);
        	return tempBean;
        }
    }
    
    /**
     * <p>
     * Operation节点
     * </p>
     */
    public class FormulaOperationBean extends FormulaBaseBean{
		private static final long serialVersionUID = -2600666837680581984L;
		private String value;
        private String display;
        public FormulaOperationBean(){
            super();
        }
        /**
         * Both value and display must be present and non-empty; the renderers in this class read
         * only value.
         */
        public void loadFromXml(Element aelement, FormBean fb) throws BusinessException {
            Attribute tempAttr = aelement.attribute("value");
            if (tempAttr != null) {
                if (tempAttr.getValue() == null || "".equals(tempAttr.getValue())) {
                    throw new BusinessException("属性 'value' 为空"
                            + "   NodeName=" + aelement.getName());
                }
                value = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
            } else {
                throw new BusinessException("属性 'value' 不存在"
                        + "   NodeName=" + aelement.getName());
            }
            
            tempAttr = aelement.attribute("display");
            if (tempAttr != null) {
                if (tempAttr.getValue() == null || "".equals(tempAttr.getValue())) {
                    throw new BusinessException("属性 'display' 为空"
                            + "   NodeName=" + aelement.getName());
                }
                display = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
            } else {
                throw new BusinessException("属性 'display' 不存在"
                        + "   NodeName=" + aelement.getName());
            }
            
        }
        public String getXmlString(int aSpace){
            StringBuilder sb = new StringBuilder();
            sb.append(StringUtils.space(aSpace)).append("<").append("Operation").append(" ");
            sb.append("value").append("=\"").append(StringUtils.Java2XMLStr(value)).append("\"").append(" ");
            sb.append("display").append("=\"").append(StringUtils.Java2XMLStr(display)).append("\"").append("/>\r\n");
            return sb.toString();
        }
        public String getDisplay() {
            return display;
        }
        public void setDisplay(String aDisplay) {
            this.display = aDisplay;
        }
        public String getValue() {
            return value;
        }
        public void setValue(String aValue) {
            this.value = aValue;
        }
    	@Override
    	public Object clone() throws CloneNotSupportedException{
        	FormulaOperationBean tempBean = new FormulaOperationBean();
        	tempBean.setValue(value);
        	tempBean.setDisplay(display);
        	return tempBean;
    	}
    }
    
    /**
     * <p>
     * Value节点
     * </p>
     */
    public class FormulaValueBean extends FormulaBaseBean{
		private static final long serialVersionUID = 5403881793860333031L;
		private String value;
        public FormulaValueBean(){
            super();
        }
        public String getValue() {
            return value;
        }
        public void setValue(String aValue) {
            this.value = aValue;
        }
        /**
         * Pairs with getXmlString: the 'quot;' marker written for double quotes is turned back
         * into a double quote here.
         */
        public void loadFromXml(Element aelement, FormBean fb) throws BusinessException {
            Attribute tempAttr = aelement.attribute("value");
            if (tempAttr != null) {
            	value = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
            }
            if(value.contains("quot;")) {
          	  value = value.replace("quot;", "\"");
            }
        }
        /**
         * When the value holds a double quote, any double quote still present after Java2XMLStr
         * becomes the 'quot;' marker that loadFromXml reverses.
         */
        public String getXmlString(int aSpace){
        	String newValue = StringUtils.Java2XMLStr(value);
        	if(value.contains("\"")) {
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
     * <p>
     * Function节点
     * </p>
     */
    public class FormulaFunctionBean extends FormulaBaseBean{
		private static final long serialVersionUID = -3201342422164095813L;
		private String name;
        /**
         * Argument nodes in order; when parsed from text this is the parse of the token that
         * follows the function id.
         */
        private List<FormulaBaseBean> list = new ArrayList<FormulaBaseBean>();
        public FormulaFunctionBean(){
            super();
        }
        public String getName() {
            return name;
        }
        public void setName(String aName) {
            this.name = aName;
        }
        public List<FormulaBaseBean> getList() {
            return list;
        }
        public void setList(List<FormulaBaseBean> aList) {
            this.list = aList;
        }
        /**
         * The name is mandatory and non-empty; child elements load like top-level ones, with
         * unknown names skipped.
         */
        public void loadFromXml(Element aelement, FormBean fb) throws BusinessException {
        	list.clear();
            
            Attribute tempAttr = null;
            FormulaBaseBean bean = null;
            //设置基本属性
            tempAttr = aelement.attribute("name");
            if (tempAttr != null) {
            	if (tempAttr.getValue() == null || "".equals(tempAttr.getValue())) {
                    throw new BusinessException("属性 'name' 为空"
                            + "   NodeName=" + aelement.getName());
                }
                name = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
            } else {
                throw new BusinessException("属性 'name' 不存在"
                        + "   NodeName=" + aelement.getName());
            }
            //加载具体的运算基Bean
            List<Element> fElementList = aelement.elements();
            Iterator<Element> iter = fElementList.iterator();
            while(iter.hasNext()){
            	Element element = iter.next();
            	bean = createFormulaObject(element.getName());
            	if(bean == null)
            		continue;
            	bean.loadFromXml(element, fb);
            	list.add(bean);
            	
            }
        }
        /**
         * Each child is rendered with indent 0 after a prefix of aSpace+2 spaces, so deeper
         * nesting does not indent further.
         */
        public String getXmlString(int aSpace){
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
        	// Deep copy: each argument node is cloned, recursing into nested functions.
        	FormulaFunctionBean tempBean = new FormulaFunctionBean();
        	tempBean.setName(name);
        	List<FormulaBaseBean> tempList = new ArrayList<FormulaBaseBean>();
        	for(FormulaBaseBean temp : list){
        		tempList.add((FormulaBaseBean) temp.clone());
        	}
        	tempBean.setList(tempList);
        	return tempBean;
    	}
    	
    	/**
    	 * Exact match on stored references, searched through nested functions, stopping at the
    	 * first hit.
    	 */
    	public boolean isInThisFormula(String fieldName){
    		boolean b = false;
    		for(FormulaBaseBean baseBeanInFun : list){
    			if(baseBeanInFun instanceof FormulaDataFieldBean){
    				if(((FormulaDataFieldBean)baseBeanInFun).getValue().equals(fieldName)) {
    					b = true;
    					break;
    				}
    			}else if(baseBeanInFun instanceof FormulaFunctionBean){
    				b = ((FormulaFunctionBean)baseBeanInFun).isInThisFormula(fieldName);
    				if(b) break;
    			}
    		}
    		return b;
    	}
    	
    	public void getFieldBeanMap(Map<String, FormFieldBean> formFieldBeanMap){
    		for (FormulaBaseBean formulaBean : list) {
    			formulaBean.getFieldBeanMap(formFieldBeanMap);
    		}
    	}
    	
    	public void getFieldBeans(Set<FormFieldBean> fieldBeanSet){
    		for (FormulaBaseBean formulaBean : list) {
    			formulaBean.getFieldBeans(fieldBeanSet);
    		}
    	}
    	
    	/**
         * 函数内获取所有引用的字段
         * @return
         */
        public Set<FormFieldBean> getInFormulaFormFieldBean() {
        	// Unlike getFieldBeans, builds and returns a new set, recursing through nested
        	// functions.
        	Set<FormFieldBean> fields = new HashSet<FormFieldBean>();
        	
        	for (FormulaBaseBean formulaBean : list) {
     		   if (formulaBean instanceof FormulaDataFieldBean) {
	   				String value = ((FormulaDataFieldBean) formulaBean).getValue();
	   				FormFieldBean tempBean = getFieldBeanWithValue(value);
	   				if(tempBean!=null)
	   					fields.add(tempBean);
     		   }else if(formulaBean instanceof FormulaFunctionBean){
	   				fields.addAll(((FormulaFunctionBean) formulaBean).getInFormulaFormFieldBean());
     		   }
     		}
        	return fields;
        }
        
        /**
         * 函数内获取所有引用的字段
         * @return
         */
        public Map<String,FormFieldBean> getInFormulaFormFieldBeanMap() {
        	Map<String,FormFieldBean> map = new HashMap<String,FormFieldBean>();  
        	for (FormulaBaseBean formulaBean : list) {
     		   if (formulaBean instanceof FormulaDataFieldBean) {
	   				String value = ((FormulaDataFieldBean) formulaBean).getValue();
	   				FormFieldBean tempBean = getFieldBeanWithValue(value);
	   				if(tempBean!=null)
	   					map.put(((FormulaDataFieldBean) formulaBean).getValue(),tempBean);
     		   }else if(formulaBean instanceof FormulaFunctionBean){
	   				map.putAll(((FormulaFunctionBean) formulaBean).getInFormulaFormFieldBeanMap());
     		   }
     		}
        	return map;
        }
    }
    
    /**
     * 创建formula计算Bean
     * 
     * @param aName
     * @return formula计算Bean
     */

    private FormulaBaseBean createFormulaObject(String aName){
    	// Maps the XML element names Value, DataField, Operation and Function to new nodes bound
    	// to this bean; any other name gives null, which the XML loaders skip.
    	FormulaBaseBean result = null;

        if (aName.equals("Value")) {
            result = new FormulaValueBean();
        } else if (aName.equals("DataField")) {
            result = new FormulaDataFieldBean();
        } else if (aName.equals("Operation")){
            result = new FormulaOperationBean();
        } else if(aName.equals("Function")){
        	result = new FormulaFunctionBean();
        }
        return result;
    }
    
	public List<FormulaBaseBean> getFormulaBeanList() {
		return formulaBeanList;
	}

	public void setFormulaBeanList(List<FormulaBaseBean> formulaBeanList) {
		this.formulaBeanList = formulaBeanList;
	}

	public void setFormulaId(Long formulaId) {
		this.formulaId = formulaId;
	}

	public Long getFormulaId() {
		return formulaId;
	}

	public Map<String, FormBean> getFormBeanMap() {
		return formBeanMap;
	}

	public void setFormBeanMap(Map<String, FormBean> formBeanMap) {
		this.formBeanMap = formBeanMap;
	}
	
    /**
	 *是否在公式的主体数据域中
	 * @param fieldName 单个数据域
	 * @return
	 */
	public boolean isInThisFormula(String fieldName){
		// Top-level data fields match when their stored reference contains fieldName as a
		// substring, e.g. 'amount' matches 'f.amount'; inside functions
		// FormulaFunctionBean.isInThisFormula needs an exact match.
		boolean b = false;
		for(FormulaBaseBean baseBean : formulaBeanList) {
			if(baseBean instanceof FormulaDataFieldBean) {
				FormulaDataFieldBean dataFielBaseBean = (FormulaDataFieldBean)baseBean;
				String fields = dataFielBaseBean.getValue();
				if(fields.contains(fieldName)) {
					b = true;
					break;
				}
			}else if(baseBean instanceof FormulaFunctionBean) {
				FormulaFunctionBean functionBean = (FormulaFunctionBean)baseBean;
				b = functionBean.isInThisFormula(fieldName);
				if(b) break;
			}
		}
		return b;
	}
	
	
    /**
     * Builds a where clause with '?' placeholders and a parameter list by passing each node to the
     * private overload. That overload returns how many following nodes it already consumed and the
     * loop adds it to the index: for [field, '=', null, 'and', ...] the field step returns 2 and
     * the next index is 0 + 2 + 1 = 3.
     */
    public FormQueryWhereClause getExecuteFormulaForWhereClauseSQL(FormBean relationFormBean, boolean hasIncludeChildDepartment, boolean needTableName) {
        StringBuilder sb = new StringBuilder();
        List<Object> queryParams = new ArrayList<Object>();
        if (null != formulaBeanList && !formulaBeanList.isEmpty()) {
            int formulaBeanSize = formulaBeanList.size();
            FormQueryWhereClause aWhereClause = null;
            FormulaBaseBean formulaBean = null;
            int skipLength = 0;// 跳过部分长度，函数等于null的时候处理
            Map<String, FormulaEnums.FormulaVar> formulaVarMap = new HashMap<String, FormulaEnums.FormulaVar>();
            for (FormulaEnums.FormulaVar e : FormulaEnums.FormulaVar.values()) {
                formulaVarMap.put(e.getKey(), e);
            }
            String masterTableName = "";
            // With needTableName, columns of the owning form get the master table name and a dot;
            // this needs formBean non-null. Otherwise the prefix is empty.
            if (needTableName) {
                masterTableName = formBean.getMasterTableBean().getTableName() + ".";
            }
            for (int i = 0; i < formulaBeanSize; i = skipLength + i, i++) {
                formulaBean = formulaBeanList.get(i);
                aWhereClause = new FormQueryWhereClause();
                skipLength = getExecuteFormulaForWhereClauseSQL(relationFormBean, masterTableName, i,formulaBean,aWhereClause,hasIncludeChildDepartment,formulaVarMap);
                
                // A node rendering as plain 'null' rewrites the operator already written: text
                // ending in '=', '>=' or '<=' becomes ' is null ', and text ending in '>', '<' or
                // '<>' becomes ' is not null ', so 't.f = ' followed by null gives 't.f is null '.
                // Any other preceding text just gets the null appended.
                if (aWhereClause.getAllSqlClause() != null && "null".equals(aWhereClause.getAllSqlClause().trim())) {
                    String preSql = sb.toString().trim();
                    if (preSql.endsWith("=")) {
                        // '>=' and '<=' are two characters long, so two are cut; a lone '=' loses
                        // one.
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
                    } else {
                        sb.append(aWhereClause.getAllSqlClause());
                    }
                } else {
                    // Other nodes append their text, a separator and their parameters, keeping
                    // parameters in the same order as their placeholders.
                    if (null != aWhereClause.getAllSqlClause()) {
                        sb.append(aWhereClause.getAllSqlClause());
                    }
                    sb.append(StringUtils.space(1));
                    if (null != aWhereClause.getQueryParams() && !aWhereClause.getQueryParams().isEmpty()) {
                        queryParams.addAll(aWhereClause.getQueryParams());
                    }
                }
            }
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
     * Renders one node into whereClause and returns how many following nodes it also consumed, 0
     * or 2. Field nodes may look two nodes ahead to handle null comparisons and organisation
     * fields, literal values become typed parameters guessed from their neighbours, and functions
     * delegate to their FormFormulaBaseFunction.
     */
    private int getExecuteFormulaForWhereClauseSQL(FormBean relationFormBean, String masterTableName, int index, FormulaBaseBean formulaBean,FormQueryWhereClause whereClause, boolean hasIncludeChildDepartment, Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
        String value = null;
        // 当前等于null的话，后续的循环跳过的个数
        int skipLength = 0;
        if (formulaBean instanceof FormulaDataFieldBean) {
            value = ((FormulaDataFieldBean) formulaBean).getValue();
            // 用户字段不处理
            if (FormulaEnums.DataFieldType.user.getKey().equals(((FormulaDataFieldBean) formulaBean).getType())) {
                value = "[" + value + "]";
                whereClause.setAllSqlClause(value);
            } else if (FormulaEnums.DataFieldType.form.getKey().equals(((FormulaDataFieldBean) formulaBean).getType())) {
                String realtionTableName = "";
                FormFieldBean formFieldBean = null;
                // 'b' references are columns of the related form: 'bT1.amount' gives prefix 'bT1.'
                // and field 'amount' looked up in relationFormBean. Other form fields use the
                // master-table prefix and the owning form.
                if (value.startsWith("b")) {
                    int positionIndex = value.indexOf(".");
                    realtionTableName = value.substring(0, positionIndex + 1);
                    value = value.substring(positionIndex + 1);
                    formFieldBean = relationFormBean.getFieldBeanByName(value);
                } else {
                    realtionTableName = masterTableName;
                    formFieldBean = formBean.getFieldBeanByName(value);
                }
                if (formFieldBean != null) {
                    FormFieldBean realformFieldBean = formFieldBean;
                    int nextIndex = index + 1;
                    int thirdIndex = index + 2;
                    FormulaBaseBean nextBean;
                    FormulaBaseBean thirdBean;
                    // The look-ahead needs two more nodes after this one, and the next must be an
                    // operator other than ')', 'and' or 'or'.
                    if (formulaBeanList.size() > thirdIndex) {
                        nextBean = formulaBeanList.get(nextIndex);
                        thirdBean = formulaBeanList.get(thirdIndex);
                        if (nextBean instanceof FormulaOperationBean && !")".equals(((FormulaOperationBean) nextBean).getValue())
                            && !"and".equals(((FormulaOperationBean) nextBean).getValue()) && !"or".equals(((FormulaOperationBean) nextBean).getValue())) {
                            FormulaOperationBean operationBean = (FormulaOperationBean) nextBean;
                            String operator = operationBean.getValue();
                            if (thirdBean instanceof FormulaValueBean) {
                                FormulaValueBean valueBean = ((FormulaValueBean) thirdBean);
                                String v = valueBean.getValue();
                                // A right side of 'null' or blank becomes IS NULL for '=', '>=',
                                // '<=' and IS NOT NULL for '>', '<', '<>', qualified by the
                                // field's owner table; other operators fall through without a
                                // skip.
                                if ("null".equals(v) || Strings.isBlank(v)) {
                                    if ("=".equals(operator) || ">=".equals(operator) || "<=".equals(operator)) {
                                    		whereClause.setAllSqlClause(" " + formFieldBean.getOwnerTableName() + "." + value + " is null ");
                                    		skipLength = 2;
                                    }
                                    if (">".equals(operator) || "<".equals(operator) || "<>".equals(operator)) {
                                    	    whereClause.setAllSqlClause(" " + formFieldBean.getOwnerTableName() + "." + value + " is not null ");
                                    	    skipLength = 2;
                                    }
                                }
                            }
                            // Organisation fields get their own comparison only when no null test
                            // was produced and department expansion is on.
                            if (hasIncludeChildDepartment && skipLength == 0) {
                                if (getOrgQueryWhereClause(realformFieldBean, formulaBean, operationBean, thirdBean, formulaVarMap,whereClause)) {
                                    skipLength = 2;// 已处理运算符和右值，跳过2个节点
                                }
                            }
                        }
                    }
                    if (skipLength != 0) {
                        return skipLength;
                    }
                    // Plain column with the field's owner table, passed through
                    // getFieldSqlForNull; an unresolved field instead falls back to the computed
                    // prefix plus the raw name.
                    String sql = formFieldBean.getOwnerTableName() + "." + value;
                    String realSql = FormulaFunctionUitl.getFieldSqlForNull(sql, realformFieldBean);
                    whereClause.setAllSqlClause(realSql);
                } else {
                    whereClause.setAllSqlClause(realtionTableName + value);
                }
            } else if (null != formulaVarMap.get(value)) { 
                FormulaEnums.FormulaVar e = formulaVarMap.get(value);
                String systemVarValue = e.getValue();
                List<Object> paramList = new ArrayList<Object>();
                if (FormulaEnums.FormulaVar.getSystemSpecialDataField().contains(value)) {
                    whereClause.setAllSqlClause(" ? ");
                    paramList.add(systemVarValue);
                } else {
                    if (Enums.FieldType.TIMESTAMP.getKey().equals(e.getFieldType()) || Enums.FieldType.DATETIME.getKey().equals(e.getFieldType())) {
                        systemVarValue = systemVarValue.replace("'", "");
                        if (ReportDBUtils.isOracleRuntime() || ReportDBUtils.isDMSQLRuntime()) {
                            String fmt = "'YYYY-MM-DD'";
                            if (systemVarValue.length() == "yyyy-MM-dd HH:mm".length())
                                fmt = "'YYYY-MM-DD HH24:MI'";
                            systemVarValue = FormulaEnums.FunctionSymbol.to_date.getKey() + "('" + systemVarValue + "'," + fmt + ")";
                        } else {
                            systemVarValue = "'" + systemVarValue + "'";
                        }
                    } else if (Enums.FieldType.VARCHAR.getKey().equals(e.getFieldType())) {
                        systemVarValue = "'" + systemVarValue + "'";
                    }
                    whereClause.setAllSqlClause(systemVarValue);
                }
                whereClause.setQueryParams(paramList);
            } else {
                whereClause.setAllSqlClause(value);
            }
        } else if (formulaBean instanceof FormulaOperationBean) {
            value = ((FormulaOperationBean) formulaBean).getValue();
            whereClause.setAllSqlClause(value);
        } else if (formulaBean instanceof FormulaValueBean) {
            // Literal values: system variables become '?' with their current value as parameter,
            // wrapped in to_date( ? , fmt) for date-time types under isOracleRuntime or
            // isDMSQLRuntime; the literal 'null' is written as ' null ' so the caller turns the
            // preceding operator into an IS NULL test.
            List<Object> paramList = new ArrayList<Object>();
            value = ((FormulaValueBean) formulaBean).getValue();
            if (null != formulaVarMap.get(value)) {
                FormulaEnums.FormulaVar e = formulaVarMap.get(value);
                String systemVarValue = e.getValue();
                
                if (FormulaEnums.FormulaVar.getSystemSpecialDataField().contains(value)) {
                    whereClause.setAllSqlClause(" ? ");
                    paramList.add(systemVarValue);
                } else {
                    // value equals the key here, so the replace yields ' ? '.
                    String returnValue = value.replace(e.getKey(), " ? ");
                    if (Enums.FieldType.TIMESTAMP.getKey().equals(e.getFieldType()) || Enums.FieldType.DATETIME.getKey().equals(e.getFieldType())) {
                        if (ReportDBUtils.isOracleRuntime() || ReportDBUtils.isDMSQLRuntime()) {
                            String fmt = systemVarValue.length() == ("yyyy-MM-dd HH:mm").length() ? "'YYYY-MM-DD HH24:MI'" : "'YYYY-MM-DD'";
                            returnValue = value.replace(e.getKey(), " " + FormulaEnums.FunctionSymbol.to_date.getKey() + "( ? ," + fmt + ") ");
                        }
                    }
                    whereClause.setAllSqlClause(returnValue);
                    paramList.add(systemVarValue);
                }
            } else if (Strings.isNotBlank(value) && "null".equals(value)) {
                whereClause.setAllSqlClause(" null ");
            } else {
                // 去掉::...::部分及外层单引号
                if (Strings.isNotBlank(value)) {
                    // Labels and one pair of outer single quotes are removed, so "'42::Dept::'"
                    // becomes 42.
                    value = value.replaceAll("::.*?::", "");
                    if (value.startsWith("'") && value.endsWith("'")) {
                        value = value.substring(1, value.length() - 1);
                    }
                }
                // to_date(...)形式的值：MySQL下按字符串传参，其他库按日期传参
                if (null != value && value.startsWith("to_date(") && value.endsWith(")")) {
                    if (ReportDBUtils.isMySQLRuntime()) {
                        // 去掉to_date,去掉最后一个)
                        String dataStr = getToDateValue4Str(value);
                        if (null != dataStr) {
                            whereClause.setAllSqlClause(" ? ");
                            paramList.add(dataStr);
                        } else {
                            whereClause.setAllSqlClause(" null ");
                        }
                    } else {
                        Date dateValue = getToDateValue(value);
                        if (null != dateValue) {
                            whereClause.setAllSqlClause(" ? ");
                            paramList.add(dateValue);
                        } else {
                            whereClause.setAllSqlClause(" null ");
                        }
                    }
                } else {
                    // Anything else becomes a typed parameter; a null result, such as for any
                    // formula with fewer than three nodes, renders as null and triggers the
                    // caller's IS NULL rewrite.
                    Object formulaValue = getValueObjectFieldType(value, index, relationFormBean);// 根据上下规则转换参数的类型
                    if (null == formulaValue) {
                        whereClause.setAllSqlClause(" null ");
                    } else {
                        whereClause.setAllSqlClause(" ? ");
                        paramList.add(formulaValue);
                    }
                }
            }
            whereClause.setQueryParams(paramList);
        } else if (formulaBean instanceof FormulaFunctionBean) {  // 函数
            FormulaFunctionBean formulaFunctionBean = (FormulaFunctionBean) formulaBean;
            String functionNameId = formulaFunctionBean.getName();
            FormFormulaBaseFunction resFunction = FormulaFunctionUitl.getFunctionById(functionNameId);
            // Known functions build their own clause and parameters; a null result or null clause
            // leaves this node without text. Unknown function ids are written as their raw name.
            if (null != resFunction) {
                FormQueryWhereClause whereClauseFunction = resFunction.procFormulaStrForWhereClauseSQL(true, formBean, relationFormBean, formulaFunctionBean, formulaVarMap);
                if (null != whereClauseFunction && whereClauseFunction.getAllSqlClause() != null) {
                    whereClause.setQueryParams(whereClauseFunction.getQueryParams());
                    whereClause.setAllSqlClause(whereClauseFunction.getAllSqlClause());
                }
            } else {
                whereClause.setAllSqlClause(functionNameId);
            }
        }
        
        return skipLength;
    }

    // 组织类字段的条件处理，返回true表示已生成条件，调用方跳过运算符和右值
    private boolean getOrgQueryWhereClause(FormFieldBean formFieldBean, FormulaBaseBean fieldBean, 
    		FormulaOperationBean operationBean,
    		FormulaBaseBean valueBean, Map<String, FormulaEnums.FormulaVar> formulaVarMap,
    		FormQueryWhereClause whereClause) {
        // Compares an organisation field with the node two places after it. Returns false for
        // non-organisation fields, and also when the final right-hand value starts with 'b'; then
        // the caller writes the plain column and renders the operator and right side as their own
        // nodes.
        FormFieldComEnum comEnum = formFieldBean.getInputTypeEnum();
        if (!formFieldBean.isOrg()) {
        	return false;
        }
        
        String value = ((FormulaDataFieldBean) fieldBean).getValue();
        String targetValue = "";
        if (valueBean instanceof FormulaValueBean) {
        	FormulaValueBean formulaValueBean = (FormulaValueBean) valueBean;
            targetValue = formulaValueBean.getValue();
        } else if (valueBean instanceof FormulaDataFieldBean) {
        	FormulaDataFieldBean formulaValueBean = (FormulaDataFieldBean) valueBean;
            targetValue = formulaValueBean.getValue();
        }
        String operator = operationBean.getValue();
        // Labels and every single quote are removed, so "'42::Dept::'" becomes 42.
        targetValue = targetValue.replaceAll("::.*?::", "").replaceAll("'", "");
        
        FormulaEnums.FormulaVar e = formulaVarMap.get(targetValue);
        boolean needTableName  = true;
        // Related-form ('b') columns are written without a table prefix.
        if (value.startsWith("b")) {
        	needTableName  = false;
        }
        
        // System variable on the right: 'field op ?' with the variable's value as parameter.
        if(e != null) {
            targetValue = e.getValue();
            whereClause.setAllSqlClause((needTableName ? (formFieldBean.getOwnerTableName() + ".") : "") + value + " " + operator + " ? ");
            List<Object> paramList = new ArrayList<Object>();
            paramList.add(targetValue);
            whereClause.setQueryParams(paramList);
        } else {
            Enums.MasterTableField field = Enums.MasterTableField.getEnumByKey(targetValue);
            if (field != null) {
                // Master-table system column on the right gives a column comparison; for the
                // not-equal symbol rows with a null field also match, producing '(t.dept <>t.col
                // or t.dept is null )'.
                if (operator.equals(FormulaEnums.ConditionSymbol.notEqual.getKey())) {
                    String sql = "(" + (needTableName ? (formFieldBean.getOwnerTableName() + ".") : "") + value + " " + operator + (needTableName ? (formFieldBean.getOwnerTableName() + ".") : "") + targetValue + " or " + (needTableName ? (formFieldBean.getOwnerTableName() + ".") : "") + value + " is null )";
                    whereClause.setAllSqlClause(sql);
                } else {
                    whereClause.setAllSqlClause((needTableName ? (formFieldBean.getOwnerTableName() + ".") : "") + value + " " + operator + (needTableName ? (formFieldBean.getOwnerTableName() + ".") : "") + targetValue);
                }
            } else {
                // Another field of the owning form on the right gives a column-to-column
                // comparison, each side qualified by its own owner table.
                FormFieldBean targetField = formBean.getFieldBeanByName(targetValue);
                if (targetField != null) {
                    whereClause.setAllSqlClause((needTableName ? (formFieldBean.getOwnerTableName() + ".") : "") + value + " " + operator + " " + (needTableName ? (targetField.getOwnerTableName() + ".") : "") + targetValue + " ");
                } else {
                    FormQueryWhereClause myWhereClause = null;
                    // Otherwise the right side is taken as a department id and FormUtil builds the
                    // clause, single or multiple organisation form chosen by the input type.
                    if(comEnum.isSingleOrg()) {
                    	myWhereClause = FormUtil.getDepartmentsLogicWhereClauseSQL(formFieldBean.getOwnerTableName() + ".", targetValue, value, operator);
                    } else {
                    	myWhereClause = FormUtil.getMultilDepartmentEqualNotEqualWhereClauseSQL(formFieldBean.getOwnerTableName() + ".", targetValue, value, operator);
                    }
                    if (null != myWhereClause) {
                        if (Strings.isNotBlank(myWhereClause.getAllSqlClause())) {
                            whereClause.setAllSqlClause(myWhereClause.getAllSqlClause());
                        }
                        if (null != myWhereClause.getQueryParams() && !myWhereClause.getQueryParams().isEmpty()) {
                        	whereClause.setQueryParams(myWhereClause.getQueryParams());
                        }
                    }
                }
            }
        }
        // Checked after a system variable has been replaced by its value.
        if(targetValue != null && targetValue.startsWith("b")) {
        	return false;
        }
        return true;
    }
    
    /**
     * Guesses the SQL type of the literal at position index from its neighbours and converts it;
     * returns null when the formula has fewer than three nodes.
     */
    private Object getValueObjectFieldType(String value,int index,FormBean relationFormBean){
    	if(null == formulaBeanList || formulaBeanList.size() < 3){
    		return null;
    	}
    	// 转换类型
        String fieldType = "";
        Object dbValue = value;
        //向后取类型
        FormulaBaseBean fieldFormulaBaseBean = null;
        List<String> digitOperationSet = new ArrayList<String>();// 有运算符的，一定是数字
        digitOperationSet.add("-");
        digitOperationSet.add("*");
        digitOperationSet.add("/");
        List<String> booleanOperationSet = new ArrayList<String>();// 和运算符的，一定是bolean
        booleanOperationSet.add("and");
        booleanOperationSet.add("or");
        booleanOperationSet.add("xor");
        booleanOperationSet.add("not");
        List<String> varcharOperationSet = new ArrayList<String>();// 和运算符的，一定是varchar
        varcharOperationSet.add("=");
        varcharOperationSet.add("<>");
        varcharOperationSet.add(">");
        varcharOperationSet.add("<");
        List<String> digitFunctionOperationSet = new ArrayList<String>();// 返回数字的函数
        digitFunctionOperationSet.add("differDate");
        digitFunctionOperationSet.add("year");
        digitFunctionOperationSet.add("month");
		digitFunctionOperationSet.add("day");
		digitFunctionOperationSet.add("weekday");
        // The forward scan runs only for index up to 2. '-', '*', '/' mean DECIMAL and stop; '=',
        // '<>', '>', '<' set VARCHAR but keep scanning so a later field can override; 'and', 'or',
        // 'xor', 'not' stop; a field gives its own type and converts the value with
        // getDisplayValue; functions give DECIMAL for the listed date-part ones, VARCHAR
        // otherwise; values are passed over.
        if (index <= 2) {// 赋值几个节点后边应该有类型的，因为格式不对公式校验会拦住
            int beginIndex = index + 1;
            label: for (int i = beginIndex; i < formulaBeanList.size(); i++) {
                fieldFormulaBaseBean = formulaBeanList.get(i);
                if (fieldFormulaBaseBean instanceof FormulaOperationBean) {
                    FormulaOperationBean operation = (FormulaOperationBean) fieldFormulaBaseBean;
                    if (digitOperationSet.contains(operation.getValue())) {// 数字
                    	fieldType = Enums.FieldType.DECIMAL.getKey();
                        break label;
                    } else if (varcharOperationSet.contains(operation.getValue())) {// 字符
                    	fieldType = Enums.FieldType.VARCHAR.getKey();
                    } else if (booleanOperationSet.contains(operation.getValue())) {// 布尔
                        break label;
                    }
                } else if (fieldFormulaBaseBean instanceof FormulaDataFieldBean) {// 字段
                    String fieldName = ((FormulaDataFieldBean) fieldFormulaBaseBean).getValue();
                    FormFieldBean formFieldBean = FormulaFunctionUitl.getFormFieldBean(fieldName, relationFormBean, formBean);
                    if (formFieldBean != null) {
                        FormFieldBean realformFieldBean = formFieldBean;
                        fieldType = realformFieldBean.getFieldType();
                        try {
							dbValue = realformFieldBean.getDisplayValue(value)[0];
						} catch (BusinessException e) {
							LOG.warn("获取"+fieldName+","+value+"的getDisplayValue时异常",e);
							dbValue = value;//执行时处理
						}
                        break label;
                    } else {
                    	fieldType = Enums.FieldType.VARCHAR.getKey();
                        break label;
                    }
                } else if (fieldFormulaBaseBean instanceof FormulaFunctionBean) {// 函数
                    FormulaFunctionBean function = (FormulaFunctionBean) fieldFormulaBaseBean;
                    if (digitFunctionOperationSet.contains(function.getName())) {
                        fieldType = Enums.FieldType.DECIMAL.getKey();
                        break label;
                    } else {
                    	fieldType = Enums.FieldType.VARCHAR.getKey();
                        break label;
                    }
                } else if (fieldFormulaBaseBean instanceof FormulaValueBean) {// 直接值
                }
            }
        }
        // The backward scan runs while no type was found and index is at least 2, so index 2 may
        // use both scans. For [amount field, '=', '5'] at index 2 nothing follows, so going back
        // '=' sets VARCHAR and continues, then the field's type and converted value win.
        if (Strings.isBlank(fieldType) && index >= 2) {
            int beginIndex = index - 1;
            label: for (int i = beginIndex; i >= 0; i--) {
                fieldFormulaBaseBean = formulaBeanList.get(i);
                if (fieldFormulaBaseBean instanceof FormulaOperationBean) {
                    FormulaOperationBean operation = (FormulaOperationBean) fieldFormulaBaseBean;
                    if (digitOperationSet.contains(operation.getValue())) {// 数字
                    	fieldType = Enums.FieldType.DECIMAL.getKey();
                        break label;
                    } else if (varcharOperationSet.contains(operation.getValue())) {// 字符
                    	fieldType = Enums.FieldType.VARCHAR.getKey();
                    } else if (booleanOperationSet.contains(operation.getValue())) {// 布尔
                        break label;
                    }
                } else if (fieldFormulaBaseBean instanceof FormulaDataFieldBean) {// 字段
                    String fieldName = ((FormulaDataFieldBean) fieldFormulaBaseBean).getValue();
                    FormFieldBean formFieldBean = FormulaFunctionUitl.getFormFieldBean(fieldName, relationFormBean, formBean);
                    if (formFieldBean != null) {
                        FormFieldBean realformFieldBean = formFieldBean;
                        fieldType = realformFieldBean.getFieldType();
                        try {
							dbValue = realformFieldBean.getDisplayValue(value)[0];
						} catch (BusinessException e) {
							LOG.warn("获取"+fieldName+","+value+"的getDisplayValue时异常",e);
							dbValue = value;//执行时处理
						}
                        break label;
                    } else {
                    	fieldType = Enums.FieldType.VARCHAR.getKey();
                        break label;
                    }
                } else if (fieldFormulaBaseBean instanceof FormulaFunctionBean) {// 函数
                    FormulaFunctionBean function = (FormulaFunctionBean) fieldFormulaBaseBean;
                    if (digitFunctionOperationSet.contains(function.getName())) {
                        fieldType = Enums.FieldType.DECIMAL.getKey();
                        break label;
                    } else {
                    	fieldType = Enums.FieldType.VARCHAR.getKey();
                        break label;
                    }
                } else if (fieldFormulaBaseBean instanceof FormulaValueBean) {
                }
            }
        }
        
        Object formulaValue = dbValue;
        // DECIMAL builds a BigDecimal from the possibly converted value, which throws on
        // non-numeric text; VARCHAR returns the original text with 'null' in any case mapped to
        // empty; other types return the converted value.
        if (Enums.FieldType.DECIMAL.getKey().equals(fieldType)) {
            if (dbValue != null) {
                formulaValue = new BigDecimal(dbValue.toString());
            } else {
                formulaValue = new BigDecimal(0);
            }
        } else if (Enums.FieldType.VARCHAR.getKey().equals(fieldType)) {
            if ("null".equalsIgnoreCase(value)) {
                value = "";
            }
            formulaValue = value;
        }
        return formulaValue;
    }
    
    /**
     * Reads the date text inside to_date(...): drops the wrapper, one pair of outer quotes and
     * everything from the first quote or comma on, so "to_date('D','F')" yields D. Ten-character
     * text gets ' 00:00:00' and sixteen-character text ':00' appended before parsing as yyyy-MM-dd
     * HH:mm:ss without time zone; blank content gives null.
     */
    private Date getToDateValue(String dateStr) {
        String dateValueStr = dateStr.substring("to_date(".length(), dateStr.length() - 1);
        if (Strings.isBlank(dateValueStr)) {
            return null;
        }
        if (dateValueStr.startsWith("'") && dateValueStr.endsWith("'")) {
            dateValueStr = dateValueStr.substring(1, dateValueStr.length() - 1);
        }
        dateValueStr = dateValueStr.split("[',]")[0].trim();
        if (dateValueStr.length() == 10) {
            dateValueStr = dateValueStr + " 00:00:00";
        } else if (dateValueStr.length() == 16) {
            dateValueStr = dateValueStr + ":00";
        }
        return Datetimes.parseNoTimeZone(dateValueStr, "yyyy-MM-dd HH:mm:ss");
    }
    
    /**
     * Same extraction as getToDateValue, but returns the text unpadded and unparsed.
     */
    private String getToDateValue4Str(String dateStr) {
        String dateValueStr = dateStr.substring("to_date(".length(), dateStr.length() - 1);
        if (Strings.isBlank(dateValueStr)) {
            return null;
        }
        if (dateValueStr.startsWith("'") && dateValueStr.endsWith("'")) {
            dateValueStr = dateValueStr.substring(1, dateValueStr.length() - 1);
        }
        dateValueStr = dateValueStr.split("[',]")[0].trim();
        if (dateValueStr.length() == 10) {
            return dateValueStr;
        }
        return dateValueStr;
    }
    
    /**
     * 获取显示用的计算式,将映射关系放入计算式中
     * @param entity
     * @param type
     * @return 表达式字符串
     */
    public String getFormulaForDisplay(MagicServiceDetail entity,int type) {
    	// Display text using the service's field mapping: 'b' references show their mapped names,
    	// and tables are not renamed because isExecute is false.
    	FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4)AppContext.getBean("formApi4Cap4");
    	Map<String,String> fieldMapper = formApi4Cap4.convertServiceAttrMapper(entity,type);
		
        StringBuilder sb = new StringBuilder();
        for (FormulaBaseBean formulaBean : formulaBeanList) {
        	sb.append(getFormulaBeanForDisplay(formulaBean,fieldMapper,null,false));
            sb.append(StringUtils.space(1));
        }
        return sb.toString();
    }

    /**
     * <p>
     *	用于获取服务配置信息
     * @param entity
     * @param tableMapper
     * @return
     */
	public String getFormulaForExecute(MagicServiceDetail entity,Map<String, String> tableMapper,FormBean targetFormBean,int type) {

		// Extends the table mapping with 'b' forms of each entry: the part after the first
		// underLine symbol gets a 'b' prefix on both sides, so key 'x' + underLine + 'T1' adds
		// 'bT1'. A key without the symbol is prefixed whole, since indexOf returns -1.
		Map<String, String> tableMapperClone = new HashMap<String, String>(tableMapper);

		for(Map.Entry<String, String> tm:tableMapper.entrySet()) {
			String key = tm.getKey();
			String value = tm.getValue();
			String newKey = "b" + key.substring(key.indexOf(FormulaEnums.FormulaExtendSymbol.underLine.getKey()) + 1, key.length());
			String newValue = "b" + value.substring(value.indexOf(FormulaEnums.FormulaExtendSymbol.underLine.getKey()) + 1, value.length());
			tableMapperClone.put(newKey,newValue);
		}

    	FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4)AppContext.getBean("formApi4Cap4");
    	Map<String,String> fieldMapper = formApi4Cap4.convertServiceAttrMapper(entity,type);
    	
    	//按目标表单中的字段更新映射的显示名
    	Map<String, String> fieldMapperClone = new HashMap<String, String>();
		fieldMapperClone.putAll(fieldMapper);
    	// With a target form, dotted mapping keys whose column exists there show the target's
    	// display name, under both the original key and the key whose table is renamed through the
    	// extended mapping.
    	if (targetFormBean != null) {
    		for (Map.Entry<String, String> entry : fieldMapper.entrySet()) {
    	        String key = entry.getKey();
				if (key.contains(".")) {
					String[] keyArray = key.split("[.]");
					FormFieldBean ffb = targetFormBean.getFieldBeanByName(keyArray[1]);
					if (ffb != null) {
						fieldMapperClone.put(key, ffb.getDisplay());
						fieldMapperClone.put(tableMapperClone.get(keyArray[0]) + "." + keyArray[1], ffb.getDisplay());
					}
				}
		    }
		}

        StringBuilder sb = new StringBuilder();
        //执行时按映射后的表名拼装计算式
        for (FormulaBaseBean formulaBean : formulaBeanList) {
        	// isExecute true makes getFieldName rename 'b' table prefixes through the extended
        	// mapping.
        	sb.append(getFormulaBeanForDisplay(formulaBean,fieldMapperClone,tableMapperClone,true));
            sb.append(StringUtils.space(1));
        }
        return sb.toString();
	}
	
    /**
     * 获取单个计算式节点的显示串
     * @param formulaBean 解析出来的基础计算式Bean
     * @param magicFiledMap 字段映射
     * @param tableMapper 表名映射
     * @return String 结果
     */
    private String getFormulaBeanForDisplay(FormulaBaseBean formulaBean,Map<String, String> magicFiledMap,Map<String, String> tableMapper, boolean isExecute) {
    	// Mirrors the single-argument display renderer; only form fields differ, resolving through
    	// the mapped getFieldName.
    	if (formulaBean == null) {
    		return "";
    	}
    	
    	String value = null;
    	if (formulaBean instanceof FormulaDataFieldBean) {
    		String type = ((FormulaDataFieldBean) formulaBean).getType();
    		value = ((FormulaDataFieldBean) formulaBean).getValue();
    		if(FormulaEnums.DataFieldType.form.getKey().equals(type)) {
    			if(value.startsWith("f.")){
    				value = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey() + getFieldName(value,magicFiledMap,tableMapper,true, isExecute)
    				+ FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
    			}else{
    				value = FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey() + getFieldName(value,magicFiledMap,tableMapper,true, isExecute) 
    				+ FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey();
    			}
			} else if(FormulaEnums.DataFieldType.organization.getKey().equals(type)
					|| FormulaEnums.DataFieldType.date.getKey().equals(type)) {
				FormulaEnums.FormulaVar var = FormulaEnums.FormulaVar.getEnumByKey(value);
				String text = var==null ? "" : var.getText();
				value = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey() + text
				+ FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
			}  else if(FormulaEnums.DataFieldType.user.getKey().equals(type)) {
    			value = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey() + value
    			+ FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
    		} else if(FormulaEnums.DataFieldType.serialNumber.getKey().equals(type)) {//流水号
				value = FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey() 
						+ FormulaEnums.DataFieldType.serialNumber.getKey() 
						+ ":" + value.substring(14, value.length()-2) + 
						FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey();
			}
    	} else if (formulaBean instanceof FormulaOperationBean) {
    		value = ((FormulaOperationBean) formulaBean).getValue();
    	} else if (formulaBean instanceof FormulaValueBean) {
    		value = ((FormulaValueBean) formulaBean).getValue();
    	} else if (formulaBean instanceof FormulaFunctionBean) {
    		List<FormulaBaseBean> list = ((FormulaFunctionBean) formulaBean).getList();
    		StringBuilder sb = new StringBuilder();
    		
    		sb.append(((FormulaFunctionBean) formulaBean).getName());
			for (FormulaBaseBean funBean : list) {
				sb.append(getFormulaBeanForDisplay(funBean,magicFiledMap,tableMapper,isExecute));
			}
			
			value = sb.toString();
    	}
		return value + " ";
    }
}
