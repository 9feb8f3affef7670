/*
 * Converts one XSL view of an InfoPath form template into the form engine's own XSL/HTML markup,
 * and reads the viewWidth file property into value. covertContent takes the inherited fileInfo
 * text and cleans it: it changes the XML version on WebSphere, swaps two control-character
 * references for non-breaking spaces, strips invalid characters and replaces the stylesheet
 * header. It then parses the text with dom4j and rejects unsupported controls. Next it rewrites
 * repeating tables and sections, lifts the html/body content up into the stylesheet and wraps
 * bound values. Finally it writes the serialized tree back to fileInfo. The other fields are plain
 * bean properties that only toString reads.
 */
package com.rentedex.ctp.form.util.infopath;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.constants.ServerTypeEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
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

import org.apache.commons.logging.Log;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class InfoPath_xsl extends InfoPath_File {
  private static final Log logger = CtpLogFactory.getLog(InfoPath_xsl.class);
  /**
   * Shared charset helper; it decodes property attribute values and picks the encoding in
   * chgToReader.
   */
  private static FormCharset fCurrentCharSet = FormCharset.getInstance();
  
  /**
   * chgNameSpace puts this in place of the whole opening xsl:stylesheet tag, so every prefix the
   * parsed document uses has a declaration; XPath such as //xsl:template depends on the xsl prefix
   * declared here.
   */
  private static final String NAMESPACE = "<xsl:stylesheet version=\"1.0\" " +
      "xmlns:my=\"www.rentedex.com/form/2007\" " +
      "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" " +
      "xmlns:msxsl=\"www.rentedex.com/form/2007\" " +
      "xmlns:xd=\"www.rentedex.com/form/2007\" " +
      "xmlns:x=\"urn:schemas-microsoft-com:office:excel\" " +
      "xmlns:xdExtension=\"www.rentedex.com/form/2007\" " +
      "xmlns:xdXDocument=\"www.rentedex.com/form/2007\" " +
      "xmlns:xdSolution=\"www.rentedex.com/form/2007\" " +
      "xmlns:xdFormatting=\"www.rentedex.com/form/2007\" " +
      "xmlns:xdImage=\"www.rentedex.com/form/2007\">";
  
  private String lang;

  private int viewWidth;

  private int mode;

  private String componentId;

  private String xmlToEditName;

  public InfoPath_xsl() {

  }

  public String getComponentId() {
    return this.componentId;
  }

  public void setComponentId(String componentId) {
    this.componentId = componentId;
  }

  public String getLang() {
    return this.lang;
  }

  public void setLang(String lang) {
    this.lang = lang;
  }

  public int getMode() {
    return this.mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public int getViewWidth() {
    return this.viewWidth;
  }

  public void setViewWidth(int viewWidth) {
    this.viewWidth = viewWidth;
  }

  public String getXmlToEditName() {
    return this.xmlToEditName;
  }

  public void setXmlToEditName(String xmlToEditName) {
    this.xmlToEditName = xmlToEditName;
  }

  /**
   * Both fields persist across calls to loadFromInfoPathProperty: name keeps the last "name"
   * attribute seen, even from an earlier property element.
   */
  private String name = null;
  private String value = null;
  /**
   * 从转换后的xsl文件中解析，获取对应属性
   * 
   * @throws BusinessException 
   */
  @SuppressWarnings("unchecked")
  public void loadFromInfoPathProperty(Element aelement) throws BusinessException {
    for (Iterator i = aelement.attributeIterator(); i.hasNext();) {
      Attribute fattribute = (Attribute)i.next();      
      if (fattribute.getName().equals("name")) {
        // 记录属性名
        this.name = fCurrentCharSet.selfXML2JDK(fattribute.getValue());
      }
      if("viewWidth".equalsIgnoreCase(name)){
		  this.value = fCurrentCharSet.selfXML2JDK(fattribute.getValue());
      }
    }
  }

  @SuppressWarnings("unchecked")
  public void loadFromInfoPath(Element aelement) throws BusinessException {
    Element file = aelement.element("fileProperties");
    Element fileaele;
    if (file != null)
      for (Iterator d = file.elementIterator("property"); d.hasNext(); loadFromInfoPathProperty(fileaele)) {
        fileaele = (Element)d.next();
        
      }
  }
  @SuppressWarnings("unchecked")
  public void covertContent(Map<String, Long> imgMap) throws BusinessException {
    Document document = null;
    SAXReader sr = createReader();
    String content = getFileInfo();
    try {
      // A null content fails with a localized message before any parsing.
      if (content == null) {
        throw new BusinessException(ResourceUtil.getString("DataDefine.FileContentIsNull"));
      }
      // This only matches a declaration written exactly as <?xml version="1.0" with double quotes;
      // any other form passes through as it is.
      if(SystemEnvironment.getServerType() != null && (SystemEnvironment.getServerType().ordinal() == ServerTypeEnum.WebSphere.ordinal())){
        content =content.replace("<?xml version=\"1.0\"", "<?xml version=\"1.1\"");
      }
      // 将&#27;和&#28;替换为不间断空格(&#160;)
      content = content.replace("&#27;", "&#160;");
      content = content.replace("&#28;", "&#160;");

      // Evaluated inside out: strip invalid characters, swap in the NAMESPACE header, encode to a
      // Reader, then parse.
      document = sr.read(chgToReader(chgNameSpace(StringUtils.stripNonValidXMLCharacters(content, true))));

      Element root = document.getRootElement();
      // Besides rejecting controls, validImg also rewrites image src attributes as a side effect.
      validXsl(root, imgMap);
      chgRtable(root);
      chgRsection(root);
      // Only the first html and body found are used; once their styles and body children sit under
      // html's parent, html itself is removed.
      if (root.selectNodes("//body").size() > 0 && root.selectNodes("//html").size() > 0) {
        Element body = (Element)root.selectNodes("//body").get(0);
        Element html = (Element)root.selectNodes("//html").get(0);
        addElement(html, body);
        html.getParent().remove(html);
      }
      // This runs after flattening, so the spans that moved out of body are still found by //span.
      convertSpan(root);
      // The replacements that follow act on the serialized text, which includes CSS selectors
      // inside style elements.
      fileInfo = document.asXML();
      // 将BODY改为_BODY；body改为_body
      fileInfo = fileInfo.replace("BODY{", "_BODY{");
      fileInfo = fileInfo.replace("body{", "_body{");
      // 在最后一个div后追加样式已升级的隐藏标记
      fileInfo = StringUtils.replaceLast(fileInfo, "</div>", "</div><div style=\"display:none;\">formStyleHasUpgrade</div>");
    }
    catch (DocumentException e) {
      // Only parse errors are wrapped here; InfoPathParseException and other BusinessExceptions
      // from the checks propagate unchanged.
      logger.error(e.getMessage(), e);
     throw new BusinessException(e.getMessage(), e);
    }
  }

  /**
   * Turns off external general entities, external parameter entities and external DTD loading; a
   * parser that rejects one of these features makes the whole conversion fail as a
   * BusinessException.
   */
  private SAXReader createReader() throws BusinessException {
    SAXReader sr = new SAXReader();
    try {
      sr.setFeature("http://xml.org/sax/features/external-general-entities", false);
      sr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      sr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (SAXException e) {
      logger.error(e.getMessage(), e);
      throw new BusinessException(e.getMessage(), e);
    }
    return sr;
  }

  /**
   * 字符转成Reader
   * 
   * @param aStr
   * @return
   * @throws BusinessException 
   */
  public Reader chgToReader(String aStr) throws BusinessException {
    Reader reader = null;
    
    String charset = fCurrentCharSet.getSystemDefaultCharset();
    try {
      reader = new InputStreamReader(new ByteArrayInputStream(aStr.getBytes(charset)), charset);
    } catch (Exception e) {
      logger.error(ResourceUtil.getString("InfoPathParse.UnsupportedEncoding"), e);
    }

    return reader;
  }
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void chgRtable(Element aRoot) {
    Element tbody = null;
    Element tr = null;
    List tbodyList = aRoot.selectNodes("//tbody");
    for (int iTbody = 0; iTbody < tbodyList.size(); iTbody++) {
      tbody = (Element)tbodyList.get(iTbody);
      if (tbody.attributeValue("xctname") != null
          && "RepeatingTable".equalsIgnoreCase(tbody.attributeValue("xctname"))) {
        Element for_each = tbody.element("for-each");
        if (null != for_each) {
          String path = for_each.attributeValue("select");
          List trList = for_each.selectNodes(".//tr");
          for (int i = 0; i < trList.size(); i++) {
            tr = (Element)trList.get(i);
            List elementList = tr.elements();
            for (int eList = 0; eList < elementList.size(); eList++) {
              // The children are taken off and re-added after the new xsl:attribute, because XSLT
              // requires attributes to be produced before any child content of the element.
              tr.remove((Element)elementList.get(eList));
            }
            // 增加属性path
            tr.addAttribute("path", path);
            // 添加内容建立recordid
            tr.addAttribute("recordid", "");
            // In the output this overrides the empty literal recordid attribute of the same name
            // set just above.
            Element xsl_attribute = tr.addElement("xsl:attribute").addAttribute("name", "recordid");
            xsl_attribute.addElement("xsl:value-of").addAttribute("select", "@recordid");
            for (int eList = 0; eList < elementList.size(); eList++) {
              tr.add((Element)elementList.get(eList));
            }
          }
        }
      }
    }
  }

  /**
   * 转化重复节的html内容
   * 
   * @param aRoot
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void chgRsection(Element aRoot) {
    List appTemList = aRoot.selectNodes("//xsl:apply-templates");
    List temList = aRoot.selectNodes("//xsl:template");
    Element appTem = null;
    Element tem = null;
    for (int iApp = 0; iApp < appTemList.size(); iApp++) {
      for (int iTem = 0; iTem < temList.size(); iTem++) {
        appTem = (Element)appTemList.get(iApp);
        tem = (Element)temList.get(iTem);
        // Both lists are captured once, so the parent check skips templates already removed; once
        // mode is dropped at 284, each apply-templates can match at most one template.
        if (appTem.attributeValue("mode") != null
            && appTem.attributeValue("mode").equals(tem.attributeValue("mode"))
            && tem.getParent() != null) {
          List divList = tem.selectNodes(".//div");
          for (int iDiv = 0; iDiv < divList.size(); iDiv++) {
            // The class must equal "xdRepeatingSection xdRepeating" exactly; the same classes in a
            // different order or with extra classes do not match.
            if (((Element)divList.get(iDiv)).attributeValue("class") != null
                && "xdRepeatingSection xdRepeating".equals(((Element)divList.get(iDiv)).attributeValue("class"))) {
              // 添加路径属性path
              Element div = (Element)divList.get(iDiv);
              // Like the tr case, children are detached and re-added so the recordid xsl:attribute
              // comes first.
              div.addAttribute("path", appTem.attributeValue("select"));
              // 添加recordid标识
              div.addAttribute("recordid", "");
              List elementList = div.elements();
              for (int eList = 0; eList < elementList.size(); eList++) {
                // 删除重复节内的节点
                div.remove((Element)elementList.get(eList));
              }
              // 添加内容建立recordid
              Element xsl_attribute = div.addElement("xsl:attribute").addAttribute("name", "recordid");
              xsl_attribute.addElement("xsl:value-of").addAttribute("select", "@recordid");
              for (int eList = 0; eList < elementList.size(); eList++) {
                div.add((Element)elementList.get(eList));
              }
            }
          }

          // 调整for-each节点

          // for-each标签名称
          appTem.setName("xsl:for-each");
          // Renaming in place keeps the select attribute, so the for-each walks the same nodes the
          // template was applied to.
          removeAttribute(appTem, "mode");
          Iterator i = tem.elementIterator();
          while (i.hasNext()) {
            // Only child elements move; text nodes directly under the template are removed along
            // with it.
            Node node = ((Element)i.next()).detach();
            appTem.add(node);
          }
          // 移除对应的template
          tem.getParent().remove(tem);
        }
      }
    }
  }

  /**
   * 删除元素属性值
   * 
   * @param aElement
   * @param aAttrName
   */
  private void removeAttribute(Element aElement, String aAttrName) {
    // Does nothing when the attribute is absent.
    Attribute attr = aElement.attribute(aAttrName);
    if (attr != null) {
      aElement.remove(attr);
    }
  }

  /**
   * 将html中的样式和body内容移到html的父节点下
   * 
   * @param aHtml
   * @param aBody
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void addElement(Element aHtml, Element aBody) {
    // Both //head and //style are absolute paths, so they search the whole document rather than
    // just aHtml or head; every match is moved under html's parent.
    Node node = null;
    Element parent = aHtml.getParent();
    if (aHtml.selectNodes("//head").size() > 0) {
      Element head = (Element)aHtml.selectNodes("//head").get(0);
      List<Element> styles = head.selectNodes("//style");
      for(Element e : styles){
        parent.add(e.detach());
      }
    }

    Iterator i = aBody.elementIterator();
    while (i.hasNext()) {
      node = (Element)i.next();
      parent.add(node.detach());
    }
    // Only body is removed here; the caller removes html.
    aBody.getParent().remove(aBody.detach());
  }

  /**
   * 字符串命名空间转换
   * 
   * @param content
   * @return
   */
  public String chgNameSpace(String content) {
    // Keeps the text before <xsl:stylesheet and everything from <xsl:output on, dropping what lies
    // between; e.g. "<?xml?><xsl:stylesheet a=1><xsl:output/>" becomes "<?xml?>" + NAMESPACE +
    // "<xsl:output/>". Both markers must be present, stylesheet first, or substring throws.
    int start = content.indexOf("<xsl:stylesheet");
    int end = content.indexOf("<xsl:output");
    String newContent = content.substring(0, start) + NAMESPACE
        + content.substring(end);

    return newContent;
  }

  /**
   * 检查XSL文档是否合法
   * 
   * @param aRoot
   * @return
   * @throws BusinessException 
   */
  private boolean validXsl(Element aRoot, Map<String, Long> imgMap) throws BusinessException {
    // 判断XSL文档是否合法
    validSpan(aRoot);
    // validSelect and the checks after it run only if no span failed.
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
   * 判断span标签的合法性
   * 
   * @param aRoot
   * @throws BusinessException 
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void validSpan(Element aRoot) throws BusinessException {
    List spanList = aRoot.selectNodes("//span");
    Element element = null;
    for (int i = 0; i < spanList.size(); i++) {
      element = (Element)spanList.get(i);
      if (element.attributeValue("xctname") != null) {
        if ("RichText".equals(element.attributeValue("xctname"))) {
          throw new InfoPathParseException(element.attributeValue("binding").replace("my:", ""), 2007);
        }
        else if ("DTPicker_DTText".equals(element.attributeValue("xctname"))) {
          throw new InfoPathParseException(element.attributeValue("binding").replace("my:", ""), 2008);
        }
        else if ("BulletedList".equals(element.attributeValue("xctname"))) {
          throw new InfoPathParseException(element.attributeValue("binding").replace("my:", ""), 2009);
        }
        else if ("NumberedList".equals(element.attributeValue("xctname"))) {
          throw new InfoPathParseException(element.attributeValue("binding").replace("my:", ""), 2010);
        }
        else if ("PlainList".equals(element.attributeValue("xctname"))) {
          throw new InfoPathParseException(element.attributeValue("binding").replace("my:", ""), 2011);
        }
        else if ("ExpressionBox".equals(element.attributeValue("xctname"))) {
          throw new InfoPathParseException(element.attributeValue("binding").replace("my:", ""), 2012);
        }
      }
    }
  }

  /**
   * 判断所有select标签的合法性
   * 
   * @param aRoot
   * @throws BusinessException 
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void validSelect(Element aRoot) throws BusinessException {
    List selectList = aRoot.selectNodes("//select");
    Element element = null;
    for (int i = 0; i < selectList.size(); i++) {
      element = (Element)selectList.get(i);

      if (element.attributeValue("xctname") != null) {
        if ("DropDown".equalsIgnoreCase(element.attributeValue("xctname"))) {
          throw new InfoPathParseException(2013);
        }
        else if ("ListBox".equalsIgnoreCase(element.attributeValue("xctname"))) {
          throw new InfoPathParseException(2014);
        }
      }
    }
  }

  /**
   * 判断所有input标签的合法性
   * 
   * @param aRoot
   * @throws BusinessException 
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void validInput(Element aRoot) throws BusinessException {
    List inputList = aRoot.selectNodes("//input");
    Element element = null;
    for (int i = 0; i < inputList.size(); i++) {
      element = (Element)inputList.get(i);
      if (element.attributeValue("xctname") != null) {
        if ("OptionButton".equals(element.attributeValue("xctname"))) {
          throw new InfoPathParseException(2015);
        }
        else if ("Button".equals(element.attributeValue("xctname"))) {
          throw new InfoPathParseException(2016);
        }else if ("CheckBox".equals(element.attributeValue("xctname"))) {
          throw new InfoPathParseException(2023);
        }
      }
    }
  }

  /**
   * 判断所有img标签的合法性
   * 
   * @param aRoot
   * @throws BusinessException 
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void validImg(Element aRoot, Map<String, Long> imgMap) throws BusinessException {
    List imgList = aRoot.selectNodes("//img");
    Element element = null;
    for (int i = 0; i < imgList.size(); i++) {
      element = (Element)imgList.get(i);

      if (element.attributeValue("xctname") != null) {
        if ("InlineImage".equals(element.attributeValue("xctname"))) {
          throw new InfoPathParseException(2018);
        }
      } else {
        // img引用图片修改
        if (imgMap != null && !imgMap.isEmpty()) {
          String src = element.attributeValue("src");
          // Unmapped or blank src values, or a null or empty imgMap, leave the image unchanged.
          if (Strings.isNotBlank(src)) {
            try {
              Long tId = imgMap.get(src);
              if (tId != null) {
                String id = tId.toString();
                element.addAttribute("src", "/FormImgView?imgId=" + id);
                element.addAttribute("srcId", id);
              }
            }
            catch (Exception e) {
              // Any exception from the lookup becomes a BusinessException whose message names the
              // image's title attribute.
              logger.error(ResourceUtil.getString("InfoPathParse.ImgSrc", element.attributeValue("title")), e);
              throw new BusinessException(ResourceUtil.getString("InfoPathParse.ImgSrc", element.attributeValue("title")));
            }
          }
        }
      }
    }
  }

  /**
   * 判断所有的object标签的合法性
   * 
   * @param aRoot
   * @throws BusinessException 
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void validObject(Element aRoot) throws BusinessException {
    List objList = aRoot.selectNodes("//object");
    Element element = null;
    for (int i = 0; i < objList.size(); i++) {
      element = (Element)objList.get(i);
      if (element.attributeValue("xctname") != null && "inkpicture".equals(element.attributeValue("xctname"))) {
        throw new InfoPathParseException(2017);
      }
    }
  }

  /**
   * 判断所有的div标签的合法性
   * 
   * @param aRoot
   * @throws BusinessException 
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void validDiv(Element aRoot) throws BusinessException {
    List divList = aRoot.selectNodes("//div");
    Element element = null;
    for (int i = 0; i < divList.size(); i++) {
      element = (Element)divList.get(i);
      if (element.attributeValue("xctname") != null && "Section".equals(element.attributeValue("xctname"))) {
        throw new InfoPathParseException(2019);
      }
    }
  }

  /**
   * 判断所有的a标签的合法性
   * 
   * @param aRoot
   * @throws BusinessException 
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void validA(Element aRoot) throws BusinessException {
    List aList = aRoot.selectNodes("//a");
    if (aList.size() > 0) {
      throw new InfoPathParseException(2020);
    }
  }

  /**
   * 不支持重复表格，嵌套在重复段之中
   * 
   * @param aRoot
   * @throws BusinessException 
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void rtInRs(Element aRoot) throws BusinessException {
    List divList = aRoot.selectNodes("//div");
    Element element = null;
    Element tbody = null;
    for (int i = 0; i < divList.size(); i++) {
      element = (Element)divList.get(i);
      if (element.attributeValue("xctname") != null && "RepeatingSection".equals(element.attributeValue("xctname"))) {
        List tbodyList = element.selectNodes(".//tbody");
        for (int j = 0; j < tbodyList.size(); j++) {
          tbody = (Element)tbodyList.get(j);
          if (tbody.attributeValue("xctname") != null && "RepeatingTable".equals(tbody.attributeValue("xctname"))) {
            throw new InfoPathParseException(2021);
          }
        }
      }
    }
  }

  /**
   * span转换
   * 
   * @param aRoot
   * @throws BusinessException 
   */
  @SuppressWarnings("unchecked")
  private void convertSpan(Element aRoot) throws BusinessException {
    List spanList = aRoot.selectNodes("//span");
    List span1List = new ArrayList();
    for (int ispan = 0; ispan < spanList.size(); ispan++) {
      Element span = (Element)spanList.get(ispan);
      Attribute xd_binding = span.attribute("binding");
      if (xd_binding != null) {
        span1List.add(span);
      }
    }

    for (int ispan = 0; ispan < span1List.size(); ispan++) {
      Element span = (Element)span1List.get(ispan);
      if (span.element("choose") != null) {
        // The message names the field: the binding value after its first colon.
        throw new BusinessException(getFieldName(span.attribute("binding").getValue())
            + ResourceUtil.getString("InfoPathParse.FieldAttributeError"));
      }
    }

    for (int ispan = 0; ispan < span1List.size(); ispan++) {
      Element span = (Element)span1List.get(ispan);

      List xslValueList = span.selectNodes(".//xsl:value-of");
      for (int iValue = 0; iValue < xslValueList.size(); iValue++) {
        Element xslValue = (Element)xslValueList.get(iValue);
        String select = xslValue.attributeValue("select");
        Element pre = span.addElement("pre");
        // For select "my:f" this builds <pre><xsl:if test="my:f[@value]"> with an attribute named
        // default holding my:f/@value, followed by a copy of the value-of.
        Element xslIf = pre.addElement("xsl:if").addAttribute("test", select + "[@value]");
        Element xslAttribute = xslIf.addElement("xsl:attribute ").addAttribute("name", "default");
        xslAttribute.addElement("xsl:value-of").addAttribute("select", select + "/@value");

        // Cloning into pre and detaching the original moves the value-of; since pre is added at
        // the end of the span, the value now comes after the span's other content.
        Element xslValueOther = (Element)xslValue.clone();
        pre.add(xslValueOther);
        xslValue.detach();
      }
    }
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append("InfoPath_xsl:\r\n");
    result.append("lang:" + this.lang + "\r\n");
    result.append("viewWidth:" + this.viewWidth + "\r\n");
    result.append("mode:" + this.mode + "\r\n");
    result.append("componentId:" + this.componentId + "\r\n");
    result.append("xmlToEditName:" + this.xmlToEditName + "\r\n");
    result.append("fileName:" + this.fileName + "\r\n");
    result.append("fileInfo:" + this.fileInfo + "\r\n");

    return result.toString();
  }
  
  /**
   * Returns the text after the first colon, e.g. "my:field1" gives "field1"; without a colon the
   * input is returned as it is.
   */
  private String getFieldName(String aFieldName) {
    int i = aFieldName.indexOf(":");
    if (i != -1) {
      return aFieldName.substring(i + 1);
    }
    else {
      return aFieldName;
    }
  }

  /**
   * Holds whatever loadFromInfoPathProperty last captured for viewWidth, or null if it captured
   * nothing.
   */
  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
