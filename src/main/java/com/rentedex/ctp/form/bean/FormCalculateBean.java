/*
 * Holds a calculation formula as an ordered list of nodes read from an XML element, and can write
 * it back as XML or render it as formula text. The outer loadFromXml clears the list and uses
 * createCalculateObjet to build one inner node for each recognised child element; each node reads
 * its own attributes, and function nodes recurse into their children the same way. getXmlString
 * wraps the nodes' own output in a Calculate element, while getFormula walks the same list to
 * build a name-based or bind-based expression. The node classes are inner (non-static), so an
 * enclosing FormCalculateBean instance is needed to create them.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class FormCalculateBean extends BasePO {
	
	private static final long serialVersionUID = -5531876191241520486L;
	/**
	 * Top-level formula nodes, in document order. loadFromXml clears this list and refills it in
	 * place, and setFcalculatelst swaps the reference.
	 */
	public List<FormCalculateBaseBean> fcalculatelst = new ArrayList<FormCalculateBaseBean>();
    /**
     * Only read and written through getFormula()/setFormula; getFormula(String) builds its text
     * from fcalculatelst, not from this field.
     */
    public String formula;
	/**
	 * Common contract for formula nodes: each one fills itself from one XML element and writes
	 * itself back at a given indentation.
	 */
	public abstract class FormCalculateBaseBean extends BasePO {
	
		private static final long serialVersionUID = 1L;
		public abstract void loadFromXml(Element aelement) throws BusinessException;
		
		public abstract String getXmlString(int aSpace) throws BusinessException; 
	}
	
	public class FormCalculateFunctionBean extends FormCalculateBaseBean {

		private static final long serialVersionUID = 1L;
		private String name;
		private List<FormCalculateBaseBean> list;

		public FormCalculateFunctionBean() {

		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<FormCalculateBaseBean> getList() {
			return list;
		}

		public void setList(List<FormCalculateBaseBean> list) {
			this.list = list;
		}

		/**
		 * The name attribute must be present and non-empty, or a BusinessException is thrown
		 * before any children are read. Children are then loaded through the outer
		 * createCalculateObjet, and elements with unrecognised names are silently skipped.
		 */
		public void loadFromXml(Element aelement) throws BusinessException {
			Element felem = aelement;
			Attribute tempAttr = felem.attribute("name");
			if (tempAttr != null) {
				if (tempAttr.getValue() == null || "".equals(tempAttr.getValue())) {
					throw new BusinessException("属性 'name' 为空   NodeName="+ felem.getName());
				}
				name =FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
			} else
				throw new BusinessException("属性 'name' 不存在   NodeName="+ felem.getName());

			// A fresh list on every load, so loading again replaces the previous arguments instead
			// of appending to them.
			list = new ArrayList<FormCalculateBaseBean>();

			List<Element> fElementList = felem.elements();
			for (Element element : fElementList) {
				FormCalculateBaseBean fNode = createCalculateObjet(element.getName());
				if (fNode != null) {
					fNode.loadFromXml(element);
					list.add(fNode);
				}
			}

		}

		/**
		 * Indentation for children is added here as spaces, and each child is asked to indent by
		 * 0. For example, aSpace=4 puts the function tags at 4 spaces and every argument at 8.
		 */
		public String getXmlString(int aSpace) throws BusinessException {
			StringBuffer sb = new StringBuffer();
			sb.append(StringUtils.space(aSpace));
			sb.append("<function name=\"" + this.name + "\">\r\n");
			for (FormCalculateBaseBean base : list) {
				sb.append(StringUtils.space(aSpace + 4));
				sb.append(base.getXmlString(0));
			}
			sb.append(StringUtils.space(aSpace) + "</function>\r\n");
			return sb.toString();
		}

		public Object clone() throws CloneNotSupportedException {
			// The shallow copy would share the argument list, so a new list of cloned children is
			// built and set on the copy.
			FormCalculateFunctionBean tempBean = (FormCalculateFunctionBean) super.clone();
				List<FormCalculateBaseBean> tempList = new ArrayList<FormCalculateBaseBean>();
				for (FormCalculateBaseBean temp : this.list) 
					tempList.add( (FormCalculateBaseBean) temp.clone());
				tempBean.setList(tempList);

			return tempBean;
		}

	}

	public class FormCalculateValueBean extends FormCalculateBaseBean {

		private static final long serialVersionUID = 1L;
		private String value;
		private String type; 
		private String classname;
		
		
		
		public String getClassname() {
			return classname;
		}

		public void setClassname(String classname) {
			this.classname = classname;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public FormCalculateValueBean() {
			
		}
		public String getValue() {
			return value;
		}

		public void setValue(String pvalue) {
			value = pvalue;
		}

		/**
		 * All three attributes are optional. An absent attribute leaves that field at its previous
		 * value rather than resetting it.
		 */
		public void loadFromXml(Element aelement) throws BusinessException {
			Element felem = aelement;
			Attribute tempAttr = felem.attribute("value");
			if (tempAttr != null) {
				value = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
			}
			tempAttr = felem.attribute("classname");
			if (tempAttr != null) {
				classname = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
			}
			tempAttr = felem.attribute("type");
			if (tempAttr != null) {
				type = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
			}
		}

		/**
		 * The value attribute is always written. Only one of type or classname is written, and
		 * type wins: with type="x" and classname="y", only type="x" appears.
		 */
		public String getXmlString(int aSpace) throws BusinessException {
			StringBuilder sb = new StringBuilder();
			sb.append(StringUtils.space(aSpace));
			sb.append("<").append("Value").append(" ");
			sb.append("value").append("=\"").append(value).append("\"").append(" ");
			if (type != null) {
				sb.append("type").append("=\"").append(type).append("\"").append(" ");
			} else if (classname != null) {
				sb.append("classname").append("=\"").append(classname).append("\"").append(" ");
			}
			sb.append("/>\r\n");

			return sb.toString();
		}

		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	public class FormCalculateOpertionBean extends FormCalculateBaseBean {
		
		private static final long serialVersionUID = 1L;
		private String operation;
		private String display;
		
		public FormCalculateOpertionBean(){

		}
			
		
		/**
		 * Both operation and display are required and must be non-empty. A missing or empty
		 * operation throws before display is looked at.
		 */
		public void loadFromXml(Element aelement) throws BusinessException {
			Element felem = aelement;
			Attribute tempAttr = felem.attribute("operation");
			if (tempAttr != null) {
				if (tempAttr.getValue() == null || "".equals(tempAttr.getValue())) {
					throw new BusinessException("属性 'operation' 为空   NodeName="+ felem.getName());
				}
				operation = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
			} else
				throw new BusinessException("属性 'operation' 不存在   NodeName="+ felem.getName());

			tempAttr = felem.attribute("display");
			if (tempAttr != null) {
				if (tempAttr.getValue() == null || "".equals(tempAttr.getValue())) {
					throw new BusinessException("属性 'display' 为空   NodeName="+ felem.getName());
				}
				display = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
			} else
				throw new BusinessException("属性 'display' 不存在   NodeName="+ felem.getName());

		}

		/**
		 * Unlike the other node types, both attribute values pass through escapeAttr before being
		 * written.
		 */
		public String getXmlString(int aSpace) throws BusinessException {
			StringBuilder sb = new StringBuilder();
			sb.append(StringUtils.space(aSpace));
			sb.append("<").append("Cacl_Opertion").append(" ");
			sb.append("operation").append("=\"").append(escapeAttr(operation)).append("\"").append(" ");
			sb.append("display").append("=\"").append(escapeAttr(display)).append("\"").append("/>\r\n");

			return sb.toString();
		}

		/**
		 * The ampersand is replaced first, so the entities added by the later replacements are not
		 * escaped a second time. For example, a<b becomes a&lt;b, not a&amp;lt;b.
		 */
		private String escapeAttr(String s) {
			if (s == null)
				return null;
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		}

		public String getDisplay() {
			return display;
		}

		public void setDisplay(String disPlay) {
			display = disPlay;
		}

		public String getOperation() {
			return operation;
		}

		public void setOperation(String operation) {
			this.operation = operation;
		}

		public Object clone() throws CloneNotSupportedException {
			return null;
		}
	}

	public class FormCalculateDataColumBean extends FormCalculateBaseBean {

		private static final long serialVersionUID = 1L;
		// 变量名称
		private String name;
		// 变量类别
		private String type;
		// 显示格式
		private String dispalyFormat;
			       
		public FormCalculateDataColumBean(){
		 
		}
		/**
		 * type and name are required but may be empty strings, and displayformat is optional. The
		 * element name in the error message is also passed through selfXML2JDK.
		 */
		public void loadFromXml(Element aelement) throws BusinessException {
			Element felem = aelement;
			Attribute tempAtt = felem.attribute("type");

			if (tempAtt != null) {
				type =FormCharset.getInstance().selfXML2JDK(tempAtt.getValue());
			} else
				throw new BusinessException("属性 'type' 不存在   NodeName="+ FormCharset.getInstance().selfXML2JDK(felem.getName()));

			tempAtt = felem.attribute("name");
			if (tempAtt != null) {
				name = FormCharset.getInstance().selfXML2JDK(tempAtt.getValue());
			} else
				throw new BusinessException("属性 'name' 不存在   NodeName="+ FormCharset.getInstance().selfXML2JDK(felem.getName()));
			tempAtt = felem.attribute("displayformat");
			if (tempAtt != null) {
				dispalyFormat =FormCharset.getInstance().selfXML2JDK(tempAtt.getValue());
			}
		}

		/**
		 * The displayformat attribute is written only when set; otherwise the element closes right
		 * after name.
		 */
		public String getXmlString(int aSpace) throws BusinessException {
			StringBuilder sb = new StringBuilder();
			sb.append(StringUtils.space(aSpace));
			sb.append("<").append("DataColum").append(" ");
			sb.append("type").append("=\"").append(type).append("\"").append(" ");
			sb.append("name").append("=\"").append(name).append("\"").append(" ");
			if (dispalyFormat != null) {
				sb.append("displayformat").append("=\"").append(dispalyFormat).append("\"").append("/>\r\n");
			} else
				sb.append("/>\r\n");

			return sb.toString();
		}

		public String getName() {
			return name;
		}

		public void setName(String pname) {
			name = pname;
		}

		public String getType() {
			return type;
		}

		public void setType(String ptype) {
			type = ptype;
		}

		public String getDispalyFormat() {
			return dispalyFormat;
		}

		public void setDispalyFormat(String pdispalyFormat) {
			dispalyFormat = pdispalyFormat;
		}

		public Object clone() throws CloneNotSupportedException {
			return null;
		}

	}

	
	/**
	 * Rebuilds the top-level node list from the element's direct children. Children whose names
	 * createCalculateObjet does not recognise are dropped without error.
	 */
	public void loadFromXml(Element aElement) throws BusinessException {
		fcalculatelst.clear();
		Element felem = aElement;
		List<Element> fElementList = felem.elements();
		for (Element element : fElementList) {
			FormCalculateBaseBean fNode = createCalculateObjet(element.getName());
			if (fNode != null) {
				fNode.loadFromXml(element);
				fcalculatelst.add(fNode);
			}
		}
	}

	/**
	 * Exact, case-sensitive match on the element names exactly as spelled here. For any other name
	 * it returns null, which both callers treat as "skip this element".
	 */
	private FormCalculateBaseBean createCalculateObjet(String aName) {
		if (aName.equals("Value"))
			return new FormCalculateValueBean();
		else if (aName.equals("DataColum"))
			return new FormCalculateDataColumBean();
		else if (aName.equals("Cacl_Opertion"))
			return new FormCalculateOpertionBean();
		else if (aName.equals("function"))
			return new FormCalculateFunctionBean();
		return null;
	}

	/**
	 * An empty list yields an empty string instead of an empty Calculate element. Nodes are
	 * indented 4 spaces deeper than the wrapper.
	 */
	public String getXmlString(int aSpace) throws BusinessException {
		if (fcalculatelst.size() <= 0)
			return "";

		StringBuilder fbuilder = new StringBuilder(300);
		fbuilder.append(StringUtils.space(aSpace)).append("<").append("Calculate").append(">\r\n");
		for (FormCalculateBaseBean calcNode : fcalculatelst) {
			fbuilder.append(calcNode.getXmlString(aSpace + 4));
		}
		fbuilder.append(StringUtils.space(aSpace)).append("</").append("Calculate").append(">\r\n");
		return fbuilder.toString();
	}

	/**
	 * Returns a two-element array of the rendered formula text and a display format. style "Name"
	 * renders column labels, and "Bind" renders full column names. With any other style, data
	 * columns produce nothing, while operations, values and functions are still appended. The
	 * display format stays "" unless a toUpper column sets it, and the last such column wins.
	 */
	public String[] getFormula(String style) {
		String[] strArray = new String[2];
		StringBuffer sb = new StringBuffer();
		String displayFormat = "";
		// 判断当前对象是否存在计算公式
		if (fcalculatelst.size() != 0) {
			for (FormCalculateBaseBean calcNode : fcalculatelst) {
				// 判断当前对象是否属于计算公式变量
				if (calcNode instanceof FormCalculateDataColumBean) {
					FormCalculateDataColumBean cdc = (FormCalculateDataColumBean) calcNode;
					String nodename = cdc.getName();
					String type = cdc.getType();
					String nodenamesub = null;
					// 根据样式判断返回名字还是字段
					if (style.equals("Name")) {
						// The label is the text after the first colon, so "field1:Amount" becomes
						// "Amount". With no colon, position is -1 and the whole name is kept, but
						// the value, toUpper and generic branches then append nothing for this
						// column.
						int position = nodename.indexOf(":");
						nodenamesub = nodename.substring(position + 1);
						if (type.equals("value")) {
							// 显示名称（例如：合同编号）：合同编号
							if (position != -1) {
								sb.append(" ");  
								sb.append("{" + nodenamesub + "}");
							}

						} else if ("toUpper".equals(type)) { 
							if (position != -1) {
								// No leading space is added before toUpper, unlike the other
								// column forms.
								sb.append("toUpper");
								sb.append("({" + nodenamesub + "})");
							}
							displayFormat = cdc.getDispalyFormat();
						} else if ("appendValue".equals(type)) {
							// appendValue columns append the full name whether or not it contains
							// a colon.
							sb.append(nodename);
						} else {
							if (position != -1) {
								sb.append(" ");
								sb.append(type + "({" + nodenamesub + "})");
							}
						}
					} else if (style.equals("Bind")) {
						// Bind style ignores the colon and wraps the whole name; any type other
						// than value becomes a call such as type({name}).
						if (type.equals("value")) {
							// 绑定的名称：_FORM_ADDITION_TEXT_0
							sb.append(" ");
							sb.append("{" + nodename + "}");

						} else {
							sb.append(" ");
							sb.append(type + "({" + nodename + "})");
						}

					}
				}
				// 判断当前对象是否属于计算公式加减符号
				else if (calcNode instanceof FormCalculateOpertionBean) {
					FormCalculateOpertionBean cdc = (FormCalculateOpertionBean) calcNode;
					sb.append(" ");
					sb.append(cdc.getDisplay());
				}
				// 判断当前对象是否属于计算公式常量 或者是 表达式
				else if (calcNode instanceof FormCalculateValueBean) {
					FormCalculateValueBean cdc = (FormCalculateValueBean) calcNode;
					sb.append(" ");
					// classname and value are concatenated with no separator between them.
					if(cdc.getClassname()!=null){
						sb.append(cdc.getClassname()); 
					}
					if(cdc.getValue()!=null){
						sb.append(cdc.getValue());
					}
				}// 判断当前对象是否属于计算公式函数
				else if (calcNode instanceof FormCalculateFunctionBean) {
					FormCalculateFunctionBean cf = (FormCalculateFunctionBean) calcNode;
					sb.append(" ");
					sb.append(cf.name);
					sb.append("(");
					boolean fb = false;
					// For these three functions, a comma is written after the first data-column
					// argument only, and the flag is cleared afterwards. For example, differDate
					// over columns A and B renders " differDate({A},{B})".
					if ("differDate".equals(cf.name) || "differDateTimeByWorkDay".equals(cf.name) || "differDateByWorkDay".equals(cf.name)) { // 根据函数名判断是否需要把函数的两个参数之间加上“,”号
						fb = true;
					}
					for (FormCalculateBaseBean base : cf.list) { 
						if (base instanceof FormCalculateDataColumBean) {
							FormCalculateDataColumBean fcdc = (FormCalculateDataColumBean) base;
							String nodename = fcdc.getName();
							// 根据样式判断返回名字还是字段
							if (style.equals("Name")) {
								// Inside a function, the column type is ignored and a colon-less
								// name is kept whole, because substring(0) returns the full
								// string.
								int position = nodename.indexOf(":");
								String nodenamesub = nodename.substring(position + 1);
								sb.append("{" + nodenamesub + "}");
							} else if (style.equals("Bind")) {
								sb.append("{" + nodename + "}");
							}
							
							if(fb){ 
								sb.append(","); 
								fb = false;   
							}  
						} else if (base instanceof FormCalculateOpertionBean) {
							FormCalculateOpertionBean fco = (FormCalculateOpertionBean) base;
							sb.append(fco.getDisplay());
						} else if (base instanceof FormCalculateValueBean) {
							FormCalculateValueBean fcv = (FormCalculateValueBean) base;
							// Only the value is used here; classname is ignored, unlike at the top
							// level.
							sb.append(fcv.getValue());
						} 
					}
					sb.append(")");
				} 
			} 
		}
		// The text is passed through StringUtils.Java2HtmlStr before being returned.
		strArray[0] = StringUtils.Java2HtmlStr(sb.toString());
		strArray[1] = displayFormat;
		return strArray;
	}

	/**
	 * Returns the live list, so changes made by the caller affect this bean.
	 */
	public List<FormCalculateBaseBean> getFcalculatelst() {
		return fcalculatelst;
	}

	public Object clone() throws CloneNotSupportedException {
		return null;
	}


	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}


	/**
	 * A later loadFromXml clears the list passed in here, because it clears in place.
	 */
	public void setFcalculatelst(List<FormCalculateBaseBean> fcalculatelst) {
		this.fcalculatelst = fcalculatelst;
	}

}
