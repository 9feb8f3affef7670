/*
 * Turns the XSL view of an InfoPath form into the XSL template that the form engine renders, and
 * stores the result back in the inherited fileInfo. covertContent drives the whole run. It cleans
 * the raw text, replaces the stylesheet header, and parses the text with dom4j. It then rejects
 * unsupported controls and rewrites repeating tables and sections so that each row carries path
 * and recordid. Next it flattens the html/head/body wrapper and wraps bound values in pre/xsl:if
 * blocks. Separately, loadFromInfoPath reads the fileProperties entries into the name/value
 * fields, and the other fields are plain settings exposed through getters and setters.
 */
package com.rentedex.ctp.form.util.infopath;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.constants.ServerTypeEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.Strings;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * xsl实体对象
 */
public class InfoPath_xsl extends InfoPath_File {
	/**
	 * Shared by every instance; covertContent logs here and carries on when a parser feature
	 * cannot be set.
	 */
	private static final Logger logger = Logger.getLogger(InfoPath_xsl.class);

	/**
	 * Single shared converter, used both to turn attribute text into Java strings and to pick the
	 * charset that chgToReader uses to encode and decode.
	 */
	private static FormCharset fCurrentCharSet = FormCharset.getInstance();

	/**
	 * Opening tag that chgNameSpace puts in place of the input's own stylesheet start tag, so
	 * every converted file binds the same set of prefixes, xsl and my among them.
	 */
	private static final String NAMESPACE = "<xsl:stylesheet version=\"1.0\" xmlns:my=\"www.vendor.example/form/2007\" "
			+ "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" " + "xmlns:msxsl=\"www.vendor.example/form/2007\" "
			+ "xmlns:xd=\"www.vendor.example/form/2007\" " + "xmlns:x=\"urn:schemas-microsoft-com:office:excel\" "
			+ "xmlns:xdExtension=\"www.vendor.example/form/2007\" " + "xmlns:xdXDocument=\"www.vendor.example/form/2007\" "
			+ "xmlns:xdSolution=\"www.vendor.example/form/2007\" " + "xmlns:xdFormatting=\"www.vendor.example/form/2007\" "
			+ "xmlns:xdImage=\"www.vendor.example/form/2007\">";

	private String lang;

	private int viewWidth;

	private int mode;

	private String componentId;

	private String xmlToEditName;

	// 下面为转换过程中产生的属性
	private String name = null;

	/**
	 * Set only by loadFromInfoPathProperty; together with name it holds the result of reading
	 * property elements, and both fields keep their values from one call to the next.
	 */
	private String value = null;

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
	}

	public String getXmlToEditName() {
		return xmlToEditName;
	}

	public void setXmlToEditName(String xmlToEditName) {
		this.xmlToEditName = xmlToEditName;
	}

	/**
	 * 从属性节点中获取viewWidth信息
	 * @param aelement
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	public void loadFromInfoPathProperty(Element aelement) throws BusinessException {
		Attribute fattribute;
		// name is a field, so a name attribute read on an earlier element stays in force until
		// another name attribute replaces it.
		Iterator i = aelement.attributeIterator();
		while (i.hasNext()) {
			fattribute = (Attribute) i.next();
			if (fattribute.getName().equals("name")) {
				name = fCurrentCharSet.selfXML2JDK(fattribute.getValue());
			}
			// This test runs for every attribute, the name attribute included. Once name equals
			// viewWidth, each later attribute overwrites value. For <property name="viewWidth"
			// value="600"/>, value ends as "600"; if name came last, value would be "viewWidth".
			if ("viewWidth".equalsIgnoreCase(name)) {
				value = fCurrentCharSet.selfXML2JDK(fattribute.getValue());
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void loadFromInfoPath(Element aelement) throws BusinessException {
		// Only property children of fileProperties are read. If that element is absent, name and
		// value are left unchanged.
		Element file = aelement.element("fileProperties");
		if (file != null) {
			Element fileaele;
			Iterator d = file.elementIterator("property");
			while (d.hasNext()) {
				fileaele = (Element) d.next();
				loadFromInfoPathProperty(fileaele);
			}
			return;
		}
	}

	/**
	 * 转换所有的类型
	 * 
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	public void covertContent(Map<String, Long> imgMap) throws BusinessException {
		Document document = null;
		// External general and parameter entities and external DTD loading are switched off before
		// any read. If the parser rejects a feature, the failure is only logged and parsing goes
		// ahead.
		SAXReader sr = new SAXReader();
		// 禁止解析外部实体
		try {
			sr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			logger.warn(e.getMessage(), e);
		}
		// fileInfo is reassigned only after every step has succeeded, so any exception leaves the
		// original text in place.
		String content = this.getFileInfo();
		try {
			if (content == null) {
				throw new BusinessException(ResourceUtil.getString("DataDefine.FileContentIsNull"));
			}
			// On WebSphere the declaration is raised to version 1.1. Only the exact text <?xml
			// version="1.0" with double quotes is matched.
			if (SystemEnvironment.getServerType() != null
					&& SystemEnvironment.getServerType().ordinal() == ServerTypeEnum.WebSphere.ordinal()) {
				// WebSphere 环境下将xml版本标为1.1
				content = content.replace("<?xml version=\"1.0\"", "<?xml version=\"1.1\"");
			}
			// 将控制字符替换为不换行空格
			content = content.replace("&#27;", "&#160;");
			content = content.replace("&#28;", "&#160;");
			// Invalid XML characters are stripped first, then the header is replaced by NAMESPACE,
			// then the text goes through chgToReader before parsing.
			document = sr.read(this.chgToReader(this.chgNameSpace(StringUtils.stripNonValidXMLCharacters(content,
					true))));
			Element root = document.getRootElement();
			// Validation runs before any rewrite, so an unsupported control aborts the conversion
			// before the tree is changed.
			validXsl(root, imgMap);
			chgRtable(root);
			chgRsection(root);
			// 将head中的style和body的子节点提升到html的父节点，再删除html
			if (root.selectNodes("//body").size() > 0
					&& root.selectNodes("//html").size() > 0) {
				// Only the first body and the first html found in the document are flattened.
				Element body = (Element) root.selectNodes("//body").get(0);
				Element html = (Element) root.selectNodes("//html").get(0);
				addElement(html, body);
				// html is removed only after addElement has moved the styles and body content to
				// its parent, so nothing inside it is lost.
				html.getParent().remove(html);
			}
			// 转换span元素
			 convertSpan(root);
			// convertSpan runs after flattening, so it sees the spans in their final position.
			fileInfo = document.asXML();
			// 替换样式中的body{选择器
			fileInfo = fileInfo.replace("BODY{", "_BODY{");
            fileInfo = fileInfo.replace("body{", "_body{");
            //在最后一个</div>添加formStyleHasUpgrade标识
            fileInfo=StringUtils.replaceLast(fileInfo, "</div>", "</div><div style=\"display:none;\">formStyleHasUpgrade</div>");
		} catch (DocumentException e) {
			// Parse errors are logged, then raised again as BusinessException with the same
			// message.
			logger.error(e.getMessage(), e);
			throw new BusinessException(e.getMessage(), e);
		}
	}

	/**
	 * 把是String转换为Reader
	 * 
	 * @param aStr
	 * @return
	 * @throws BusinessException
	 */
	public Reader chgToReader(String aStr) throws BusinessException {
		Reader reader = null;
		// The string is encoded with the system default charset and decoded with the same one. If
		// encoding fails, the error is logged and null is returned.
		String charset = fCurrentCharSet.getSystemDefaultCharset();
		try {
			reader = new InputStreamReader(new ByteArrayInputStream(aStr.getBytes(charset)), charset);
		} catch (Exception e) {
			logger.error(ResourceUtil.getString("InfoPathParse.UnsupportedEncoding"), e);
		}
		return reader;
	}

	/**
	 * 把重复表格处理成html form 表单元素
	 * 
	 * @param aRoot
	 */
	@SuppressWarnings("unchecked")
	private void chgRtable(Element aRoot) {
		// Only tbody elements whose xctname is RepeatingTable, compared ignoring case, are
		// handled. Each must have a direct for-each child with a select attribute.
		Element tbody = null;
		Element tr = null;
		List<Element> tbodyList = aRoot.selectNodes("//tbody");
		// xsl中可能有多个重复表格的定义
		for (int iTbody = 0; iTbody < tbodyList.size(); iTbody++) {
			tbody = (Element) tbodyList.get(iTbody);
			if (tbody.attributeValue("xctname") != null
					&& "RepeatingTable".equalsIgnoreCase(tbody.attributeValue("xctname"))) {
				Element for_each = tbody.element("for-each");
				String path = for_each.attributeValue("select");
				// Every tr at any depth under the for-each is treated as a repeated row.
				List<Element> trList = for_each.selectNodes(".//tr");
				for (int i = 0; i < trList.size(); i++) {
					tr = (Element) trList.get(i);
					// The children are taken off and put back so that the new xsl:attribute
					// becomes the first child. XSLT can only add an attribute to an element before
					// any child content has been output.
					List<Element> elementList = tr.elements();
					for (int eList = 0; eList < elementList.size(); eList++) {
						tr.remove((Element) elementList.get(eList));
					}
					// 添加path和recordid属性
					tr.addAttribute("path", path);
					tr.addAttribute("recordid", "");
					Element xsl_attribute =
							tr.addElement("xsl:attribute").addAttribute("name", "recordid");
					xsl_attribute.addElement("xsl:value-of").addAttribute("select", "@recordid");
					// 添加先前删除的子节点
					for (int eList = 0; eList < elementList.size(); eList++) {
						tr.add((Element) elementList.get(eList));
					}
				}
			}
		}
	}

	/**
	 * 把重复节 修改成 html form元素
	 * 
	 * @param aRoot
	 */
	@SuppressWarnings("unchecked")
	private void chgRsection(Element aRoot) {
		// Pairs each apply-templates with each template that has the same mode attribute. An
		// apply-templates without a mode, or with a mode that no template has, is left as it is.
		List<Element> appTemList = aRoot.selectNodes("//xsl:apply-templates");
		List<Element> temList = aRoot.selectNodes("//xsl:template");
		Element appTem = null;
		Element tem = null;
		for (int iApp = 0; iApp < appTemList.size(); iApp++) {
			for (int iTem = 0; iTem < temList.size(); iTem++) {
				appTem = (Element) appTemList.get(iApp);
				tem = (Element) temList.get(iTem);
				// 配对
				if (appTem.attributeValue("mode") != null
						&& appTem.attributeValue("mode").equals(tem.attributeValue("mode"))
						&& tem.getParent() != null) {
					// 处理所有div结点中 class=”xdRepeatingSection xdRepeating”的元素
					List<Element> divList = tem.selectNodes(".//div");
					// Inside a matched template, only divs whose class is exactly
					// "xdRepeatingSection xdRepeating" get path, set from the apply-templates
					// select, and recordid.
					for (int iDiv = 0; iDiv < divList.size(); iDiv++) {
						// class 属性等于 “xdRepeatingSection xdRepeating”
						if (!(((Element) divList.get(iDiv)).attributeValue("class") == null)
								&& "xdRepeatingSection xdRepeating"
										.equals(((Element) divList.get(iDiv))
												.attributeValue("class"))) {
							Element div = (Element) divList.get(iDiv);
							// 添加path和recordid属性
							div.addAttribute("path", appTem.attributeValue("select"));
							div.addAttribute("recordid", "");
							// The same reordering as in chgRtable puts xsl:attribute ahead of the
							// div's existing children.
							List<Element> elementList = div.elements();
							for (int eList = 0; eList < elementList.size(); eList++) {
								div.remove((Element) elementList.get(eList));
							}
							Element xsl_attribute =
									div.addElement("xsl:attribute").addAttribute("name",
											"recordid");
							xsl_attribute.addElement("xsl:value-of").addAttribute("select",
									"@recordid");
							// 添加先前删除的子节点
							for (int eList = 0; eList < elementList.size(); eList++) {
								div.add((Element) elementList.get(eList));
							}
						}
					}
					// Renaming to for-each and dropping mode keeps the select attribute. The
					// template's body is then inlined and runs once for each selected node.
					appTem.setName("xsl:for-each");
					removeAttribute(appTem, "mode");
					// Only element children are moved. Text directly under the template stays
					// behind and is discarded together with the template.
					Iterator i = tem.elementIterator();
					Node node = null;
					while (i.hasNext()) {
						node = ((Element) i.next()).detach();
						appTem.add(node);
					}
					// Removing the template detaches it, so the getParent check skips it when a
					// later apply-templates has the same mode.
					tem.getParent().remove(tem);
				}
			}
		}
	}

	/**
	 * 删除节点的属性
	 * 
	 * @param aElement
	 * @param aAttrName
	 */
	private void removeAttribute(Element aElement, String aAttrName) {
		// Nothing happens when the attribute is absent.
		Attribute attr = aElement.attribute(aAttrName);
		if (attr != null) {
			aElement.remove(attr);
		}
	}

	/**
	 * 提升元素
	 * 
	 * @param aHtml
	 * @param aBody
	 */
	@SuppressWarnings("unchecked")
	private void addElement(Element aHtml, Element aBody) {
		// Both the styles and the body children are appended to html's parent, in document order.
		Element head = null;
		Node node = null;
		Element parent = aHtml.getParent();
		// 将head中的style提升到html的父节点
		if (aHtml.selectNodes("//head").size() > 0) {
			head = (Element) aHtml.selectNodes("//head").get(0);
			List<Element> styles = head.selectNodes("//style");
			for (Element e1 : styles) {
				parent.add(e1.detach());
			}
		}
		// Body children are appended after the moved styles, in their original order.
		Iterator i = aBody.elementIterator();
		while (i.hasNext()) {
			node = (Element) i.next();
			parent.add(node.detach());
		}
		// The emptied body is detached and removed from its parent; the caller removes html
		// afterwards.
		aBody.getParent().remove(aBody.detach());
	}

	/**
	 * 将命名空间进行统一
	 * 
	 * @param content
	 * @return
	 */
	public String chgNameSpace(String content) {
		// Everything from <xsl:stylesheet up to <xsl:output is replaced. For example,
		// "X<xsl:stylesheet a><xsl:output/>" becomes "X" + NAMESPACE + "<xsl:output/>". Both tags
		// must be present, with the stylesheet tag first.
		int start = content.indexOf("<xsl:stylesheet");
		int end = content.indexOf("<xsl:output");
		String newContent = content.substring(0, start) + NAMESPACE + content.substring(end);
		return newContent;
	}

	/**
	 * 验证是否全是标准的html,并修改链接
	 * 
	 * @param aRoot
	 * @param imgMap
	 * @return
	 * @throws BusinessException
	 */
	private boolean validXsl(Element aRoot, Map<String, Long> imgMap) throws BusinessException {
		// The checks run in this order, and the first one that fails throws. validImg also
		// rewrites image links. The method returns true whenever no check throws.
		validSpan(aRoot);
		validSelect(aRoot);
		validInput(aRoot);
		validImg(aRoot, imgMap);
		validObject(aRoot);
		validDiv(aRoot);
		validA(aRoot);
		rtInRs(aRoot);
		return true;
	}

	/**
	 * 验证span是否是标准的html
	 * 
	 * @param aRoot
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	private void validSpan(Element aRoot) throws BusinessException {
		// Each span with one of these xctname values fails at once. The binding value with "my:"
		// removed, together with the code, goes into the exception.
		List<Element> spanList = aRoot.selectNodes("//span");
		Element element = null;
		for (int i = 0; i < spanList.size(); i++) {
			element = (Element) spanList.get(i);
			if (element.attributeValue("xctname") != null) {
				if ("RichText".equals(element.attributeValue("xctname"))) {
					throw new InfoPathParseException(element.attributeValue("binding").replace("my:", ""),
							2007);
				}
				if ("DTPicker_DTText".equals(element.attributeValue("xctname"))) {
					throw new InfoPathParseException(element.attributeValue("binding").replace("my:", ""),
							2008);
				}
				if ("BulletedList".equals(element.attributeValue("xctname"))) {
					throw new InfoPathParseException(element.attributeValue("binding").replace("my:", ""),
							2009);
				}
				if ("NumberedList".equals(element.attributeValue("xctname"))) {
					throw new InfoPathParseException(element.attributeValue("binding").replace("my:", ""),
							2010);
				}
				if ("PlainList".equals(element.attributeValue("xctname"))) {
					throw new InfoPathParseException(element.attributeValue("binding").replace("my:", ""),
							2011);
				}
				if ("ExpressionBox".equals(element.attributeValue("xctname"))) {
					throw new InfoPathParseException(element.attributeValue("binding").replace("my:", ""),
							2012);
				}
			}
		}
	}

	/**
	 * 验证select是否符合需求
	 * 
	 * @param aRoot
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	private void validSelect(Element aRoot) throws BusinessException {
		// Here, unlike most of the other checks, xctname is compared ignoring case.
		List<Element> selectList = aRoot.selectNodes("//select");
		Element element = null;
		for (int i = 0; i < selectList.size(); i++) {
			element = (Element) selectList.get(i);
			if (element.attributeValue("xctname") != null) {
				if ("DropDown".equalsIgnoreCase(element.attributeValue("xctname"))) {
					throw new InfoPathParseException(2013);
				}
				if ("ListBox".equalsIgnoreCase(element.attributeValue("xctname"))) {
					throw new InfoPathParseException(2014);
				}
			}
		}
	}

	/**
	 * 验证input是否符合需求
	 * 
	 * @param aRoot
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	private void validInput(Element aRoot) throws BusinessException {
		// Comparison is case-sensitive: "checkbox" in lower case would pass.
		List<Element> inputList = aRoot.selectNodes("//input");
		Element element = null;
		for (int i = 0; i < inputList.size(); i++) {
			element = (Element) inputList.get(i);
			if (element.attributeValue("xctname") != null) {
				if ("OptionButton".equals(element.attributeValue("xctname"))) {
					throw new InfoPathParseException(2015);
				}
				if ("Button".equals(element.attributeValue("xctname"))) {
					throw new InfoPathParseException(2016);
				}
				if ("CheckBox".equals(element.attributeValue("xctname"))) {
					throw new InfoPathParseException(2023);
				}
			}
		}
	}

	/**
	 * 验证img是否符合需求 修改xml中标准的属性
	 * 
	 * @param aRoot
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	private void validImg(Element aRoot, Map<String, Long> imgMap) throws BusinessException {
		// An img with an xctname fails only when that value is InlineImage. An img without an
		// xctname has its link remapped.
		List<Element> imgList = aRoot.selectNodes("//img");
		Element element = null;
		for (int i = 0; i < imgList.size(); i++) {
			element = (Element) imgList.get(i);
			if (element.attributeValue("xctname") != null) {
				if ("InlineImage".equals(element.attributeValue("xctname"))) {
					throw new InfoPathParseException(2018);
				}
			} else {
				// With no map, images keep their src.
				if (imgMap == null || imgMap.isEmpty())
					continue;
				String src = element.attributeValue("src");
				if (Strings.isNotBlank(src)) {
					try {
						// If the map holds "logo.png" -> 42, src becomes "/FormImgView?imgId=42"
						// and srcId becomes "42". A src missing from the map is left unchanged.
						Long tId = imgMap.get(src);
						if (tId != null) {
							String id = tId.toString();
							element.addAttribute("src", "/" + "FormImgView" + "?imgId=" + id);
							element.addAttribute("srcId", id);
						}
					} catch (Exception e) {
						// Any failure here is logged with the image title and raised as
						// BusinessException.
						logger.error(ResourceUtil.getString("InfoPathParse.ImgSrc", element.attributeValue("title")), e);
						throw new BusinessException(ResourceUtil.getString("InfoPathParse.ImgSrc",
								element.attributeValue("title")));
					}
				}
			}
		}
	}

	/**
	 * 验证object是否符合需求
	 * 
	 * @param aRoot
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	private void validObject(Element aRoot) throws BusinessException {
		// Only the exact, lower-case xctname inkpicture is rejected.
		List<Element> objList = aRoot.selectNodes("//object");
		Element element = null;
		for (int i = 0; i < objList.size(); i++) {
			element = (Element) objList.get(i);
			if (element.attributeValue("xctname") != null
					&& "inkpicture".equals(element.attributeValue("xctname"))) {
				throw new InfoPathParseException(2017);
			}
		}
	}

	/**
	 * 验证div是否符合需求
	 * 
	 * @param aRoot
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	private void validDiv(Element aRoot) throws BusinessException {
		// Rejects any div whose xctname is exactly Section. Repeating sections carry a different
		// xctname and pass.
		List<Element> divList = aRoot.selectNodes("//div");
		Element element = null;
		for (int i = 0; i < divList.size(); i++) {
			element = (Element) divList.get(i);
			if (element.attributeValue("xctname") != null
					&& "Section".equals(element.attributeValue("xctname"))) {
				throw new InfoPathParseException(2019);
			}
		}
	}

	/**
	 * 验证a是否符合需求
	 * 
	 * @param aRoot
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	private void validA(Element aRoot) throws BusinessException {
		// Any a element anywhere in the view rejects the whole form.
		List<Element> aList = aRoot.selectNodes("//a");
		if (aList.size() > 0) {
			throw new InfoPathParseException(2020);
		}
	}

	/**
	 * 重复表格不能在重复节中
	 * 
	 * @param aRoot
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	private void rtInRs(Element aRoot) throws BusinessException {
		// A RepeatingTable tbody at any depth inside a RepeatingSection div fails the check.
		List<Element> divList = aRoot.selectNodes("//div");
		Element element = null;
		Element tbody = null;
		for (int i = 0; i < divList.size(); i++) {
			element = (Element) divList.get(i);
			if (element.attributeValue("xctname") != null
					&& "RepeatingSection".equals(element.attributeValue("xctname"))) {
				List<Element> tbodyList = element.selectNodes(".//tbody");
				for (int j = 0; j < tbodyList.size(); j++) {
					tbody = (Element) tbodyList.get(j);
					if (tbody.attributeValue("xctname") != null
							&& "RepeatingTable".equals(tbody.attributeValue("xctname"))) {
						throw new InfoPathParseException(2021);
					}
				}
			}
		}
	}

	/**
	 * 转换span元素到xsl:if 元素
	 * 
	 * @param aRoot
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	private void convertSpan(Element aRoot) throws BusinessException {
		// Only spans that have a binding attribute are processed.
		List<Element> spanList = aRoot.selectNodes("//span");
		List<Element> span1List = new ArrayList<Element>();
		for (int ispan = 0; ispan < spanList.size(); ispan++) {
			Element span = (Element) spanList.get(ispan);
			Attribute xd_binding = span.attribute("binding");
			if (xd_binding != null) {
				span1List.add(span);
			}
		}
		//验证普通文本框、普通密码、文本区域的binding和choose不能同时存在,主要是对textarea验证
		for (int ispan = 0; ispan < span1List.size(); ispan++) {
			// The first bound span with a direct child element named choose stops the conversion.
			Element span = (Element) span1List.get(ispan);// span节点
			// 如果存在choose节点
			if (span.element("choose") != null) {
				// The message starts with the binding minus its prefix, as getFieldName returns
				// it.
				throw new BusinessException(getFieldName(span.attribute("binding").getValue())
						+ ResourceUtil.getString("InfoPathParse.FieldAttributeError"));

			}

		}
		// The value-of list is taken before the pre elements are added, so the cloned value-of
		// nodes are not visited again.
		for (int ispan = 0; ispan < span1List.size(); ispan++) {
			Element span = (Element) span1List.get(ispan);// span节点
			List<Element> xslValueList = span.selectNodes(".//xsl:value-of");// xsl:value-of
			for (int iValue = 0; iValue < xslValueList.size(); iValue++) {
				Element xslValue = (Element) xslValueList.get(iValue);// span下面的xsl:value-of节点
				String select = xslValue.attributeValue("select");// span下面的xsl:value-of节点的select属性值
				// Each pre is appended at the end of the span, not at the place where the value-of
				// stood.
				Element pre = span.addElement("pre");
				// For select "my:f1", the test is "my:f1[@value]" and the default attribute reads
				// "my:f1/@value".
				Element xslIf =
						pre.addElement("xsl:if").addAttribute("test", select + "[@value]");
				Element xslAttribute = xslIf.addElement("xsl:attribute ").addAttribute("name", "default");
				xslAttribute.addElement("xsl:value-of").addAttribute("select", select + "/@value");
				// A copy of the value-of goes into the pre and the original is detached, so each
				// value is output once, inside the pre.
				Element xslValueOther = (Element) xslValue.clone();
				pre.add(xslValueOther);
				xslValue.detach();
			}
		}
	}

	@Override
	public String toString() {
		// The output includes the whole fileInfo content, which may be long.
		StringBuilder result = new StringBuilder();
		result.append("InfoPath_xsl:\r\n");
		result.append("lang:" + lang + "\r\n");
		result.append("viewWidth:" + viewWidth + "\r\n");
		result.append("mode:" + mode + "\r\n");
		result.append("componentId:" + componentId + "\r\n");
		result.append("xmlToEditName:" + xmlToEditName + "\r\n");
		result.append("fileName:" + fileName + "\r\n");
		result.append("fileInfo:" + fileInfo + "\r\n");
		return result.toString();
	}

	private String getFieldName(String aFieldName) {
		// Only the text after the first colon is kept: "my:f1" gives "f1". A name without a colon
		// is returned unchanged.
		int i = aFieldName.indexOf(":");
		if (i != -1) {
			return aFieldName.substring(i + 1);
		}
		return aFieldName;
	}

	/**
	 * Holds what loadFromInfoPathProperty last read for viewWidth, as a string.
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
