/*
 * Holds one calculation or condition formula as an ordered list of tokens: data fields,
 * operations, literal values, and functions with nested arguments. The list is filled from stored
 * XML (loadFromXml) or from display text (loadFromFormula, which tokenises through FormulaValidate
 * and resolves field display names). It is rendered back as display text, XML, a Groovy
 * expression, SQL text or a parameterised where clause. formBean is the owning form used for field
 * lookups; formBeanMap, filled by the initBeanMap overloads, maps field prefixes such as a12 to
 * other cached forms and must be filled before prefixed display names are resolved. The token
 * classes are non-static inner classes, so they can reach formBean and createFormulaObject.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.FormulaVar;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.engin.formula.validate.FormulaValidate;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 计算式/控制公式
 */
public class FormFormulaBean extends BasePO {
 private static final Logger LOG = Logger.getLogger(FormFormulaBean.class);

 private static final long serialVersionUID = -7048779450886970544L;

 /**
  * Ordered token list of the parsed formula. Every renderer walks it in order, and the
  * where-clause builder also reads neighbours by position (a field at i, its operator at i+1, its
  * value at i+2), so the order must follow the formula text.
  */
 private List<FormulaBaseBean> formulaBeanList = new ArrayList<FormulaBaseBean>();
 /**
  * Written as the formulaId attribute of the Formula XML element and used as the cache key in
  * clone. loadFromFormula assigns a new UUIDLong value only while it is still null, and toJSON
  * needs it set.
  */
 private Long formulaId;
 /**
  * Maps a field-value prefix (the text before the dot in values such as a12.field0001) to the form
  * whose table short names match it. Both initBeanMap overloads fill it; getFieldName and
  * getFieldDisplay read it and fall back to formBean when a prefix is missing.
  */
 private Map<String, FormBean> formBeanMap = new HashMap<String, FormBean>();
 /**
  * The owning form. Field names without a known prefix are resolved against it, and org/date
  * formula variables found while loading are registered on it through addFormulaVar. It can be
  * null, which several methods check.
  */
 private FormBean formBean = null;
 /**
  * Set by loadFromFormula to the raw input text. getFormulaForDisplay does not read it and
  * rebuilds the text from formulaBeanList instead.
  */
 private String formulaForDisplay;
 private String formulaDescription;

 // 根据计算式字符串分解并接触引用的字段
 public static final String CALCULATE_PATTERN = new StringBuilder("(\\'[^\\']*\\')|(\\\"[^\\\"]*\\\")|([,()+-/*]{1})|([\\w\\u00ff-\\uffff]+\\.[\\w\\u00ff-\\uffff]+|[\\w\\u00ff-\\uffff]+\\.|[\\w\\u00ff-\\uffff]+)|(and)|(or)|(xor)|(not_like)|(not)|(like)|(null)|(include)|(==)|(<>)|(<=)|(>=)|(=)|(<)|(>)|(serialNumber)|").append(
   FormulaEnums.FunctionSymbol.getFunctionRegString()).append("(\\{[^\\}]*\\})|(\\[[^\\]]*\\])")
   .toString();
 /**
  * Delimiter placed around a name embedded after an id, as in 123::Dept::. The Groovy and SQL
  * renderers strip such blocks with regexes built on the same pair.
  */
 public static final String enumSplitStr = "::";

 public static final String ENUM_TABLE_NAME  = "CTP_ENUM_ITEM";

 public static final String ENUM_TABLE_NAME_COLUMN_ID  = "ID";

 public static final String ENUM_TABLE_NAME_COLUMN_ENUMVALUE  = "ENUMVALUE";

 public FormBean findFormBean() {
  return formBean;
 }

 public void setFormulaForDisplay(String formulaForDisplay) {
  this.formulaForDisplay = formulaForDisplay;
 }

 /**
  * Validates the text rebuilt by getFormulaForDisplay, not the stored formulaForDisplay field,
  * against formBean.
  */
 public List<FormulaValidateResultBean> validateFormula4BizRedirect() throws BusinessException {
  return FormulaValidate.validateFormula4BizRedirect(this.getFormulaForDisplay(), formBean);
 }

 /**
  * 重写原公式属性
  */
 public boolean updateFormula4Bizrdirect(String oldValue, String newValue) {
  // A blank replacement leaves the formula untouched. The method reports true on every path that
  // returns.
  if (Strings.isEmpty(newValue)) {
   return true;

  }

  // The rewrite works on display text and then reparses it, so the token list is replaced only
  // when at least one match is found.
  String formula = this.getFormulaForDisplay();

  // One leading and one trailing single quote are stripped independently, so 'x:y' becomes x:y and
  // an unbalanced quote is also removed.
  if (newValue.startsWith("'")) {
   newValue = newValue.substring(1);
  }
  if (newValue.endsWith("'")) {
   newValue = newValue.substring(0, newValue.length() - 1);
  }
  // oldValue may be id:name. The name is everything after the first colon with every colon
  // removed, so 123:Dept gives id 123 and name Dept; a value without a colon keeps an empty name.
  String oldId = oldValue;
  String oldName = "";
  if (oldValue.contains(":")) {

   oldId = oldValue.substring(0, oldValue.indexOf(":"));
   oldName = oldValue.substring(oldValue.indexOf(":")).replace(":", "");
  }
  // An id carrying the |1 marker is cut at its first |, and a known name is cut before its last (.
  // For example, 123|1:Dept(x) gives id 123 and name Dept.
  if (oldId.contains("|1")) {
   oldId = oldId.substring(0, oldId.indexOf("|"));
   if(Strings.isNotBlank(oldName)){
       oldName = oldName.substring(0, oldName.lastIndexOf("("));
   }
  }

  // newValue must contain a colon. The id is the text before the first one, trimmed of any |1
  // marker the same way, and the name is the rest with colons removed.
  String newId = newValue.substring(0, newValue.indexOf(":"));
  if (newId.contains("|1")) {
   newId = newId.substring(0, newId.indexOf("|"));
  }
  String newName = newValue.substring(newValue.indexOf(":")).replace(":", "");
  
  // Matches the old id, any number of |1 suffixes after it, and an optional ::name:: block right
  // after it, so 123|1::Dept:: is captured as one unit.
  Pattern p = Pattern.compile(new StringBuilder("(").append(oldId).append("(\\|1)*)(::[^:]*::)?").toString());
  Matcher matcher = p.matcher(formula);

  StringBuffer sb = new StringBuffer();
  while (matcher.find()) {
   String group = matcher.group();
   // With an old name, the id and the name are swapped inside the matched text. Without one, the
   // new name is appended as a ::name:: block, so a match 123 becomes 456::Dept:: for the new
   // value 456:Dept.
   if(Strings.isNotBlank(oldName)){
       group = group.replace(oldId, newId);
       group = group.replace(oldName, newName);
   }else{
   group = group.replace(oldId, newId+"::"+newName+"::");
   }
   matcher.appendReplacement(sb, group);
  }

  // appendReplacement only writes into sb when a match was found, so a non-blank sb means at least
  // one reference was rewritten. The list is cleared before loadFromFormula because that method
  // appends rather than replaces.
  if (Strings.isNotBlank(sb.toString())) {
   matcher.appendTail(sb);
   // sb.toString() 就是新拼接公式
   this.getFormulaBeanList().clear();
   this.loadFromFormula(sb.toString());
  }
  return true;

 }

 /**
  * Each token's rendering already ends with a space from getFormulaBeanForDisplay, and
  * StringUtils.space(1) adds its padding after that. An empty list gives an empty string.
  */
 public String getFormulaForDisplay() {
  StringBuilder sb = new StringBuilder();
  for (FormulaBaseBean formulaBean : formulaBeanList) {
   sb.append(getFormulaBeanForDisplay(formulaBean));
   sb.append(StringUtils.space(1));
  }
  String formulaStr = sb.toString();
  return formulaStr;
 }

 /**
  * Turns one token into display text, recursing into function arguments. The output is what
  * loadFromFormula parses back, so the bracket forms here must match those that
  * getFormulaBeanListFromFormula recognises.
  */
 private String getFormulaBeanForDisplay(FormulaBaseBean formulaBean) {
  if(formulaBean == null){
      return "";
  }
  String value = null;
  if (formulaBean instanceof FormulaDataFieldBean) {
   String type = ((FormulaDataFieldBean) formulaBean).getType();
   value = ((FormulaDataFieldBean) formulaBean).getValue();
   // Form fields show the display name from getFieldDisplay inside the big brackets, keeping any
   // a12. style prefix.
   if (FormulaEnums.DataFieldType.form.getKey().equals(type)) {
    value = new StringBuilder(FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey()).append(getFieldDisplay(value))
      .append(FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey()).toString();
   } else if (FormulaEnums.DataFieldType.organization.getKey().equals(type) || FormulaEnums.DataFieldType.date.getKey().equals(type)) {
    // Org and date variables show the FormulaVar text in square brackets; an unknown key yields
    // empty brackets.
    String text = FormulaEnums.FormulaVar.getEnumByKey(value) == null ? "" : FormulaEnums.FormulaVar
      .getEnumByKey(value).getText();
    value = new StringBuilder(FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey()).append(text)
      .append(FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey()).toString();
   } else if (FormulaEnums.DataFieldType.user.getKey().equals(type)) {
    // User fields keep their raw value inside square brackets. getFormulaBeanListFromFormula reads
    // this back as a user field when the text is not a FormulaVar text.
    value = new StringBuilder(FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey()).append(value)
      .append(FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey()).toString();
   }else if (FormulaEnums.DataFieldType.serialNumber.getKey().equals(type)) {
       
       // Serial numbers show the serialNumber key, a colon and a slice of the stored value inside
       // square brackets.
       value = new StringBuilder(FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey()).append(FormulaEnums.DataFieldType.serialNumber.getKey())
         .append(":").append(value.substring(14,value.length()-2)).append(FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey()).toString();
   }
  } else if (formulaBean instanceof FormulaOpertionBean) {
   value = ((FormulaOpertionBean) formulaBean).getValue();
  } else if (formulaBean instanceof FormulaValueBean) {
   value = ((FormulaValueBean) formulaBean).getValue();
  } else if (formulaBean instanceof FormulaFunctionBean) {
   // A function prints its name followed directly by its rendered arguments, each carrying its own
   // trailing space.
   List<FormulaBaseBean> list = ((FormulaFunctionBean) formulaBean).getList();
   StringBuilder sb = new StringBuilder();
   sb.append(((FormulaFunctionBean) formulaBean).getName());
   for (FormulaBaseBean funBean : list) {
    sb.append(getFormulaBeanForDisplay(funBean));
   }
   value = sb.toString();

  }

  // A data field of an unhandled type keeps its raw value from above. A token of no listed class
  // leaves value null, which String.valueOf turns into the text null.
  return new StringBuilder(String.valueOf(value)).append(" ").toString();
 }
 

 public String getFormulaDescription() {
  return formulaDescription;
 }

 public void setFormulaDescription(String formulaDescription) {
  this.formulaDescription = formulaDescription;
 }

 @Override
 public String toJSON() {
  DataContainer dc = new DataContainer();
  dc.add("id", id + "");
  // formulaId must be non-null here, since longValue is called on it.
  dc.add("formulaId", formulaId.longValue());
  dc.add("formulaBeanList", formulaBeanList);
  return dc.getJson();
 }

 public FormFormulaBean(FormBean formBean) {
  // formBean may be null; loading then skips variable registration, and getInFormulaFormFieldBean
  // returns an empty set.
  this.formBean = formBean;
 }

 public void loadFromXml(String xmlStr) throws BusinessException {
  Element formulaElm;
  try {
   // dom4j parses the whole string. Its root element is expected to be the Formula element that
   // getXmlString writes.
   Document doc = DocumentHelper.parseText(xmlStr);
   formulaElm = doc.getRootElement();
   this.loadFromXml(formulaElm);
  } catch (DocumentException e) {
   // A malformed XML string is reported as BusinessException and the bean keeps its previous state.
   // BusinessException from missing attributes still propagates.
   throw new BusinessException("公式XML解析失败：" + e.getMessage());
  }
 }

 public void loadFromXml(Element aElement) throws BusinessException {

  // The list is cleared before the formulaId check, so a missing attribute or a failing child
  // leaves the bean with an empty or partly filled list.
  formulaBeanList.clear();

  Attribute tempAtt = aElement.attribute("formulaId");
  if (tempAtt != null) {
   // The attribute is converted with selfXML2JDK and then parsed with Long.parseLong, so a
   // non-numeric id raises NumberFormatException rather than BusinessException.
   formulaId = Long.parseLong(FormCharset.getInstance().selfXML2JDK(tempAtt.getValue()));
  } else {
   throw new BusinessException("属性 'formulaId' 不存在   NodeName=" + FormCharset.getInstance().selfXML2JDK(aElement.getName()));
  }

  // Child tags are mapped by name in createFormulaObject. Unrecognised tags return null and are
  // skipped without error.
  List<Element> fElementList = aElement.elements();
  FormulaBaseBean bean = null;
  for (Element element : fElementList) {
   bean = createFormulaObject(element.getName());
   if (bean != null) {
    bean.loadFromXml(element);
    formulaBeanList.add(bean);

    // Org and date variables are registered on formBean, so the form knows which system variables
    // this formula uses.
    if (bean instanceof FormulaDataFieldBean) {
     FormulaDataFieldBean dataBean = (FormulaDataFieldBean) bean;
     String type = dataBean.type;
     if (FormulaEnums.DataFieldType.organization.getKey().equals(type) || FormulaEnums.DataFieldType.date.getKey().equals(type)) {

      FormulaEnums.FormulaVar var = FormulaEnums.FormulaVar.getEnumByKey(dataBean.getValue());
      if (var != null && formBean != null) {
       formBean.addFormulaVar(var);
      }

     }
    }

   }
  }

  // Runs last because it reads the data-field values just loaded to fill formBeanMap.
  initBeanMap();
 }

 public String getXmlString(int aSpace) {
  // An empty formula writes no Formula element at all.
  if (formulaBeanList.isEmpty()) {
   return "";
  }

  StringBuilder fbuilder = new StringBuilder();

  fbuilder.append(StringUtils.space(aSpace)).append("<").append("Formula");
  // formulaId is written unescaped, and the children are indented two more places than the Formula
  // tag.
  fbuilder.append(" formulaId").append("=\"").append(formulaId).append("\">\r\n");
  for (FormulaBaseBean calcNode : formulaBeanList) {
   fbuilder.append(calcNode.getXmlString(aSpace + 2));
  }

  // The closing tag has no line break after it, unlike each child element.
  fbuilder.append(StringUtils.space(aSpace)).append("</").append("Formula").append(">");

  return fbuilder.toString();
 }

 /**
  * 初始化FormBean
  */
 private void initBeanMap() {
  // Collects prefixes of values shaped like a12.field0001 or b12.field0001 from top-level data
  // fields and from data fields directly inside a function; deeper nesting is not scanned. For
  // a12.field0001 the key is 12 and the stored prefix is a12.
  Map<String, String> shortNameMap = new HashMap<String, String>();
  for (FormulaBaseBean baseBean : formulaBeanList) {
   if (baseBean instanceof FormulaDataFieldBean) {
    String value = ((FormulaDataFieldBean) baseBean).getValue();
    if (Strings.isNotBlank(value) && value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) != -1 && (value.startsWith("b") || value.startsWith("a"))) {
     String shortName = value.substring(1, value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
     shortNameMap.put(shortName, value.substring(0, value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey())));
    }
   } else if (baseBean instanceof FormulaFunctionBean) {
    for (FormulaBaseBean dataFieldBean : ((FormulaFunctionBean) baseBean).getList()) {
     if (dataFieldBean instanceof FormulaDataFieldBean) {
      String value = ((FormulaDataFieldBean) dataFieldBean).getValue();
      if (Strings.isNotBlank(value) && value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) != -1
        && (value.startsWith("b") || value.startsWith("a"))) {
       String shortName = value.substring(1, value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
       shortNameMap.put(shortName, value.substring(0, value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey())));
      }
     }
    }
   }
  }
  // The candidate forms are every cached form plus, when a user is logged in (currentUserId not
  // -1), the form currently being edited. A failure to fetch that form is only logged.
  FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
  List<FormBean> formBeanList = formCacheManager.getFormList();
  if (AppContext.currentUserId() != -1) {
   try {
    FormManager formManager = (FormManager) AppContext.getBean("formManager");
    FormBean fb = formManager.getEditingForm(false);
    if (fb != null) {
     formBeanList.add(fb);
    }
   } catch (Exception e) {
    LOG.error("加载计算式/条件式时，获取当前编辑表单异常！", e);
   }
  }
  // A table short name minus its first character is compared with the collected keys. A table
  // whose short name continues with 12 after its first character therefore maps prefix a12 to that
  // form. formBeanMap is never cleared here, so entries from earlier loads remain.
  for (FormBean form : formBeanList) {
   List<String> formShortNames = form.getAllTableShortName();
   for (String formNameSN : formShortNames) {
    String formSN = formNameSN.substring(1);
    if (shortNameMap.keySet().contains(formSN)) {
     formBeanMap.put(shortNameMap.get(formSN), form);
    }
   }
  }
 }

 private void initBeanMap(String formula) {
  // Builds the same mapping as the no-argument overload, but from display text. The text is
  // tokenised with CALCULATE_PATTERN, and only tokens enclosed in the big-bracket symbols are
  // inspected, with the brackets removed. This lets getFieldName resolve prefixed names before any
  // token beans exist.
  Pattern p = Pattern.compile(CALCULATE_PATTERN);
  Matcher m = p.matcher(formula);
  Map<String, String> shortNameMap = new HashMap<String, String>();
  while (m.find()) {
   String group = m.group();

   if (group.startsWith(FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey())
     && group.endsWith(FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey())) {
    String value = group.substring(1, group.length() - 1);
    if (Strings.isNotBlank(value) && value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) != -1
      && (value.startsWith("a") || value.startsWith("b"))) {
     String shortName = value.substring(1, value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
     shortNameMap.put(shortName, value.substring(0, value.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey())));
    }
   }
  }
  FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
  List<FormBean> formBeanList = formCacheManager.getFormList();
  if (AppContext.currentUserId() != -1) {
   try {
    FormManager formManager = (FormManager) AppContext.getBean("formManager");
    FormBean fb = formManager.getEditingForm(false);
    if (fb != null) {
     formBeanList.add(fb);
    }
   } catch (Exception e) {
    LOG.error("解析计算式/条件式时，获取当前编辑表单异常！" + formula, e);
   }
  }
  for (FormBean form : formBeanList) {
   List<String> formShortNames = form.getAllTableShortName();
   for (String formNameSN : formShortNames) {
    String formSN = formNameSN.substring(1);
    if (shortNameMap.keySet().contains(formSN)) {
     formBeanMap.put(shortNameMap.get(formSN), form);
    }
   }
  }
 }

 // 获取英文名称
 private String getFieldName(String display) {
  FormBean rFormBean = null;
  String displayName = null;
  String shortName = "";

  // Splits a display name such as a12.Amount into the prefix a12 and the display Amount, then
  // picks the form registered for a12 in formBeanMap.
  if ((display.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) != -1) && (display.startsWith("b") || display.startsWith("a"))) {
   shortName = display.substring(0, display.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
   displayName = display.substring(display.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) + 1);
   rFormBean = formBeanMap.get(shortName);
   shortName = new StringBuilder(shortName).append(FormulaEnums.FormulaExtendSymbol.dot.getKey()).toString();
  }
  // Without a registered prefix, the whole text, dot included, is looked up as a display name in
  // formBean, and no prefix is added to the result.
  if (rFormBean == null) {
   rFormBean = formBean;
   displayName = display;
   shortName = "";
  }
  String name = "";
  // When present, the form's oldFieldNameMap extra attribute redirects a display name to another
  // display name before the lookup.
  Map<String, String> reverseFieldNameMap = (Map<String, String>) rFormBean.getExtraAttr("oldFieldNameMap");
  if (reverseFieldNameMap != null) {
   String temp = reverseFieldNameMap.get(displayName);
   if (Strings.isNotBlank(temp)) {
    displayName = temp;
   }
  }
  // Unknown display names fall back to system data fields by text and end up empty if that also
  // fails, so the result may be just the prefix. Example: a12.Amount resolving to field0001
  // returns a12.field0001.
  FormFieldBean field = rFormBean.getFieldBeanByDisplay(displayName);
  if (field == null) {
   name = FormulaEnums.SystemDataField.getEnumByText(displayName) == null ? "" : FormulaEnums.SystemDataField
     .getEnumByText(displayName).getKey();

  } else {
   name = field.getName();
  }
  return new StringBuilder(shortName).append(name).toString();
 }
 
 private boolean isSlaveTableField(String display) {
     FormBean rFormBean = null;
     String displayName = null;
     String shortName = "";
     if ((display.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) != -1) && (display.startsWith("b") || display.startsWith("a"))) {
      shortName = display.substring(0, display.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
      rFormBean = formBeanMap.get(shortName);
     }
     if (rFormBean == null) {
      rFormBean = formBean;
      displayName = display;
     }
     FormFieldBean field = rFormBean.getFieldBeanByDisplay(displayName);
     return field == null ? false : field.isSubField();
 }

 private String getFieldNameTable(String display) {
  FormBean rFormBean = null;
  String displayName = null;
  if ((display.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) != -1) && (display.startsWith("b") || display.startsWith("a"))) {
   String shortName = "";
   shortName = display.substring(0, display.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
   displayName = display.substring(display.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) + 1);

   rFormBean = formBeanMap.get(shortName);

  }
  if (rFormBean == null) {
   rFormBean = formBean;
   displayName = display;
  }
  String tableName = null;
  FormFieldBean field = rFormBean.getFieldBeanByDisplay(displayName);
  if (field != null) {
   tableName = field.getOwnerTableName();
  } else {
   tableName = rFormBean.getMasterTableBean().getTableName();
  }
  return tableName;
 }

 // 获取显示名称
 private String getFieldDisplay(String name) {
  FormBean rFormBean = null;
  String fieldName = null;
  String shortName = "";

  // The inverse of getFieldName. a12.field0001 is split at the dot, the field name is looked up in
  // the name-to-display map of the form registered for a12, and the prefix is kept, giving a12.
  // followed by the display name.
  if ((name.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) != -1) && (name.startsWith("b") || name.startsWith("a"))) {
   shortName = name.substring(0, name.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
   fieldName = name.substring(name.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) + 1);
   rFormBean = formBeanMap.get(shortName);
   shortName = new StringBuilder(shortName).append(FormulaEnums.FormulaExtendSymbol.dot.getKey()).toString();

  }
  if (rFormBean == null) {
   rFormBean = formBean;
   fieldName = name;
   shortName = "";
  }

  Map<String, String> formFieldMap = rFormBean.getAllFieldNameMap();

  String fdisplay = formFieldMap.get(fieldName);
  // A name that is not a form field is tried as a system data field key; if that fails too, the
  // display is empty.
  if (Strings.isBlank(fdisplay)) {
   fdisplay = FormulaEnums.SystemDataField.getEnumByKey(fieldName) == null ? "" : FormulaEnums.SystemDataField
     .getEnumByKey(fieldName).getText();
  }
  return new StringBuilder(shortName).append(fdisplay).toString();
 }

 public void loadFromFormula(String formula) {
  // Blank text changes nothing, not even formulaForDisplay.
  if (Strings.isBlank(formula)) {
   return;
  }
  // An existing formulaId is kept, so reparsing a formula keeps its identity.
  if (formulaId == null) {
   formulaId = UUIDLong.longUUID();
  }

  this.formulaForDisplay = formula;
  // formBeanMap must be filled before parsing, since getFieldName resolves prefixed names through
  // it.
  initBeanMap(formula);
  try {
   // Tokens are appended to the existing list, so callers that replace a formula clear the list
   // first. If parsing throws BusinessException, nothing is added and the exception is not passed
   // on.
   this.getFormulaBeanList().addAll(getFormulaBeanListFromFormula(formula));
  } catch (BusinessException e) {

  }
 }

 private List<FormulaBaseBean> getFormulaBeanListFromFormula(String formulaStr) throws BusinessException {
  List<FormulaBaseBean> list = new ArrayList<FormulaBaseBean>();
  // parseToSimpleElement splits the text into tokens. A function name is followed by one token
  // that holds its whole argument text.
  List<String> strs = FormulaValidate.parseToSimpleElement(formulaStr);
  int len = strs.size();
  for (int i = 0; i < len; i++) {
   String string = strs.get(i);
   // Bracketed tokens become data fields: square brackets hold system variables or user fields,
   // and big brackets hold form fields.
   if ((string.startsWith(FormulaEnums.FormulaExtendSymbol.leftBigBracket.getKey()) && string
     .endsWith(FormulaEnums.FormulaExtendSymbol.rightBigBracket.getKey()))
     || (string.startsWith(FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey()) && string
       .endsWith(FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey()))) {
    String type = "";
    String value = "";

    String name = string.substring(1, string.length() - 1);
    if (string.startsWith(FormulaEnums.FormulaExtendSymbol.leftSquareBracket.getKey())
      && string.endsWith(FormulaEnums.FormulaExtendSymbol.rightSquareBracket.getKey())) {
     // Square-bracket text that matches a FormulaVar text becomes an org or date field, depending
     // on the prefix of its key. A key with neither prefix leaves the type empty.
     FormulaEnums.FormulaVar var = FormulaEnums.FormulaVar.getEnumByText(name);
     if (var != null) {
      value = var.getKey();

      if (value.startsWith(FormulaEnums.FormulaExtendSymbol.org.getKey())) {
       type = FormulaEnums.DataFieldType.organization.getKey();
      } else if (value.startsWith(FormulaEnums.FormulaExtendSymbol.date.getKey())) {
       type = FormulaEnums.DataFieldType.date.getKey();
      }
      if (formBean != null) {
       formBean.addFormulaVar(var);
      }
     } else {
      // Any other square-bracket text is a user field whose value is the text between the
      // brackets.
      type = FormulaEnums.DataFieldType.user.getKey();
      value = string.substring(1, string.length() - 1);
     }

    } else {

     // Big-bracket text is a display name, converted by getFieldName to a stored field name such
     // as a12.field0001.
     type = FormulaEnums.DataFieldType.form.getKey();
     value = getFieldName(string.substring(1, string.length() - 1));
    }

    FormulaDataFieldBean bean = new FormulaDataFieldBean();
    bean.setType(type);
    bean.setValue(value);
    list.add(bean);
   } else if (FormulaFunctionUitl.getFunctionById(string) != null) {

    // A function id consumes the next token as its argument text, which is parsed recursively into
    // the function's list. i is advanced so that token is not read again, so a function id must
    // not be the last token.
    FormulaFunctionBean functionBean = new FormulaFunctionBean();
    functionBean.setName(string);
    functionBean.getList().addAll(getFormulaBeanListFromFormula(strs.get(i + 1)));
    i++;
    list.add(functionBean);
   } else if (FormulaUtil.isFormulaSymbol(string) || FormulaUtil.isFormulaExtendSymbol(string)
     || FormulaUtil.isConditionSymbol(string) || FormulaUtil.isLogicSymbol(string)) {
    // Operators keep the same text as both display and value.
    FormulaOpertionBean bean = new FormulaOpertionBean();
    bean.setDisplay(string);
    bean.setValue(string);
    list.add(bean);
   } else {
    // Any token not recognised above is kept as a literal value.
    FormulaValueBean bean = new FormulaValueBean();
    bean.setValue(string);
    list.add(bean);
   }
  }
  return list;

 }
 
 private boolean isUserField(String value) {
     if(formBean != null && Strings.isNotBlank(value)){
         List<FormQueryBean> formQueryBeans = formBean.getFormQueryList();
         if(formQueryBeans != null) {
             for(FormQueryBean formQueryBean : formQueryBeans) {
                 List<FormUserFieldBean> formUserFieldBeanList = formQueryBean.getUserFieldList();
                 if(formUserFieldBeanList != null){
                     for(FormUserFieldBean formUserFieldBean : formUserFieldBeanList){
                        if(value.equals(formUserFieldBean.getName())){
                            return true;
                        }
                     }
                 }
             }
         } 
     }
     return false;
 }

 /**
  * 获取Groovy中可执行的公式
  */
 public String getExecuteFormulaForGroove() {
  // Tokens are rendered with needProc true and joined with padding. The joined text then passes
  // through FormulaUtil.procReplaceNullToGrooveFuction and procFormulaStrForGroovy, and the latter
  // returns its input unchanged.
  StringBuffer sb = new StringBuffer();
  for (FormulaBaseBean formulaBean : formulaBeanList) {
   sb.append(getExecuteFormulaForGroove(formulaBean));
   sb.append(StringUtils.space(1));
  }
  String formulaStr = sb.toString();
  formulaStr = FormulaUtil.procReplaceNullToGrooveFuction(formulaStr);
  formulaStr = procFormulaStrForGroovy(formulaStr);
  return formulaStr;

 }

 public String getFormulaForGroove4Judge() {
     // Uses the same token rendering, but with needProc false at the top level only, and skips
     // both post-processing steps. A top-level function's argument text is not passed through that
     // function's procFormulaStrForGroovy. Arguments nested inside a function are still rendered
     // by the one-argument overload, which uses true.
     StringBuffer sb = new StringBuffer();
     for (FormulaBaseBean formulaBean : formulaBeanList) {
      sb.append(getExecuteFormulaForGroove(formulaBean,false));
      sb.append(StringUtils.space(1));
     }
     return sb.toString();
    
    }

 private String getExecuteFormulaForGroove(FormulaBaseBean formulaBean,boolean needProc) {
  String value = null;
  if (formulaBean instanceof FormulaDataFieldBean) {
   String fieldStr = ((FormulaDataFieldBean) formulaBean).getValue();
   // Dots become the underLine symbol, so a12.field0001 turns into a single identifier for Groovy.
   if (fieldStr.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) != -1) {
    fieldStr = fieldStr.replace(FormulaEnums.FormulaExtendSymbol.dot.getKey(), FormulaEnums.FormulaExtendSymbol.underLine.getKey());
   }
   value = fieldStr;
  } else if (formulaBean instanceof FormulaOpertionBean) {
   String operValue = ((FormulaOpertionBean) formulaBean).getValue();
   // Logic and condition operators are translated to their Groovy text from the enums; other
   // operators pass through unchanged.
   if (FormulaUtil.isLogicSymbol(operValue)) {
    value = FormulaEnums.LogicSymbol.getEnumByKey(operValue).getText();
   } else if (FormulaUtil.isConditionSymbol(operValue)) {
    value = FormulaEnums.ConditionSymbol.getEnumByKey(operValue).getText();
   } else {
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
   // Arguments are concatenated without separators. The first and last characters are then
   // dropped, and the rest is wrapped in new parentheses after the Groovy function name. An
   // unknown function id gives null.
   String param = sb.toString().substring(1,sb.length()-1);
   String name = ((FormulaFunctionBean) formulaBean).getName();
   FormFormulaBaseFunction function = FormulaFunctionUitl.getFunctionById(name);
   if(needProc){
       value = function == null ? null : new StringBuilder(String.valueOf(function.getFunctionName4Groove())).append("(")
         .append(function.procFormulaStrForGroovy(param)).append(")").toString();
   }else{
       value = function == null ? null : new StringBuilder(String.valueOf(function.getFunctionName4Groove())).append("(")
         .append(param).append(")").toString();
   }

  }
  // Embedded ::name:: blocks are removed, so 123::Dept:: becomes 123. A null rendering stays null.
  return value == null?value:value.replaceAll("::.*?::", "");
 }

 private String getExecuteFormulaForGroove(FormulaBaseBean formulaBean) {
     return getExecuteFormulaForGroove(formulaBean, true);
 }

 /**
  * 获取可执行的SQL公式
  */
 public String getExecuteFormulaForSQL() {
  // Defaults to rewriting department comparisons to include child departments and to leaving field
  // names unqualified.
  return this.getExecuteFormulaForSQL(true);
 }

 /**
  * The steps run in this order: join the tokens, strip ::name:: blocks, optionally rewrite
  * department comparisons, then replace formula variables and functions in procFormulaStrForSQL.
  * needTableName qualifies form field names with their table.
  */
 public String getExecuteFormulaForSQL(boolean hasIncludeChildDepartment, boolean needTableName) {
  StringBuilder sb = new StringBuilder();
  for (FormulaBaseBean formulaBean : formulaBeanList) {
   sb.append(getExecuteFormulaForSQL(formulaBean, needTableName));
   sb.append(StringUtils.space(1));
  }
  String sql = sb.toString();

  if (sql.contains("::")) {
   sql = sql.replaceAll("::.*?::", "");
  }

  if (hasIncludeChildDepartment) {
   sql = isIncludeChildDepartment(sql, needTableName);
  }

  sql = procFormulaStrForSQL(sql);

  return sql;
 }

 public String getExecuteFormulaForSQL(boolean hasIncludeChildDepartment) {
   return this.getExecuteFormulaForSQL(hasIncludeChildDepartment, false);
  }
 /**
  * 获取可执行的SQL公式
  */
 private String getExecuteFormulaForSQL(FormulaBaseBean formulaBean, boolean needTableName) {
  String value = null;
  if (formulaBean instanceof FormulaDataFieldBean) {
   value = ((FormulaDataFieldBean) formulaBean).getValue();
   // User fields are wrapped in square brackets.
   if(FormulaEnums.DataFieldType.user.getKey().equals(((FormulaDataFieldBean) formulaBean).getType())) {
       value = new StringBuilder("[").append(value).append("]").toString();
   }
   // With needTableName, system master-table fields get the master table name and other form
   // fields get the name of the table that holds them. formBean must therefore be set and must
   // know the field.
   if(needTableName && FormulaEnums.DataFieldType.form.getKey().equals(((FormulaDataFieldBean) formulaBean).getType())) {
       Enums.MasterTableField e = Enums.MasterTableField.getEnumByKey(value);
       if(e != null) {
           value = new StringBuilder(String.valueOf(formBean.getMasterTableBean().getTableName())).append(".").append(value).toString();
       }else{
           value = new StringBuilder(String.valueOf(formBean.getFormTableBeanByFieldName(value).getTableName())).append(".").append(value).toString();
       }
   }
   
  } else if (formulaBean instanceof FormulaOpertionBean) {
   value = ((FormulaOpertionBean) formulaBean).getValue();
  } else if (formulaBean instanceof FormulaValueBean) {
   value = ((FormulaValueBean) formulaBean).getValue();
  } else if (formulaBean instanceof FormulaFunctionBean) {
   // A function writes its id followed directly by its rendered arguments. procFormulaStrForSQL
   // later replaces the id and the parenthesised arguments with the function's SQL.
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
  * 将部门字段的等于/不等于条件替换为包含子部门的条件
  * 
  * @param sql
  * @return
  */
 private String isIncludeChildDepartment(String sql, boolean needTableName) {
  // Matches an optionally table-qualified word, then = or <>, then either a non-empty quoted
  // literal or the key of FormulaVar.org_currentUserIncludeChildDepartmentId. Example: t.field0001
  // = '5'.
  Pattern p = Pattern.compile(new StringBuilder("(\\w+\\.)?\\w+\\s*(=|<>)\\s*('[^']+'|").append(FormulaEnums.FormulaVar.org_currentUserIncludeChildDepartmentId.getKey()).append(")").toString());
  Matcher m = p.matcher(sql);

  StringBuffer sb = new StringBuffer();
  while (m.find()) {
   String group = m.group();
   // The regex admits only = and <>, so a match without = is a <> comparison.
   String operator = group.contains("=") ? "=" : "<>";
   String field = group.substring(0, group.indexOf(operator)).trim();
   String id = "0";
   // A quoted literal supplies the department id; the variable form uses the current user's
   // department id.
   if (group.indexOf("'") != -1) {
    id = group.substring(group.indexOf("'") + 1, group.lastIndexOf("'"));
   } else {
    id = String.valueOf(AppContext.getCurrentUser().getDepartmentId());
   }
   // 判断字段是否为机构字段
   if(formBean == null){
       // Without formBean the field type cannot be checked. Skipping appendReplacement leaves the
       // matched text in place, because the next append or appendTail copies it.
       continue;
   }
   // Any table qualifier is dropped for the field lookup but kept in field for the replacement
   // text.
   String fieldName = field.contains(".") ? field.substring(field.indexOf(".") + 1) : field;
   FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName);
   if(formFieldBean != null){
       FormFieldBean realformFieldBean = null;
       try {
        // The real field behind the reference decides the type; if finding it fails, the field
        // itself is used.
        realformFieldBean = formFieldBean.findRealFieldBean();
    } catch (BusinessException e) {
        realformFieldBean = formFieldBean;
        LOG.warn("替换查询子部门获取real FieldBean时异常", e);
    }
       // Single-department fields, including outwrite fields formatted as departments, get the
       // condition from getDepartmentsLogicString. Multi-department fields get
       // getSqlForMultilDepartmentEqualNotEqual. Other fields keep the original comparison.
       if(FormFieldComEnum.EXTEND_DEPARTMENT == realformFieldBean.getInputTypeEnum() || (FormFieldComEnum.OUTWRITE.getKey().equalsIgnoreCase( realformFieldBean.getFinalInputType())
               && FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equalsIgnoreCase(realformFieldBean.getFormatType()))){
    m.appendReplacement(sb, FormUtil.getDepartmentsLogicString(id, field, operator));
       }
       if(FormFieldComEnum.EXTEND_MULTI_DEPARTMENT == realformFieldBean.getInputTypeEnum() || (FormFieldComEnum.OUTWRITE.getKey().equalsIgnoreCase( realformFieldBean.getFinalInputType())
               && FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey().equalsIgnoreCase(realformFieldBean.getFormatType()))){
           m.appendReplacement(sb, FormUtil.getSqlForMultilDepartmentEqualNotEqual(id, field, operator));
       }
   }

  }
  // Copies the text after the last match, including any matches that were not replaced.
  m.appendTail(sb);
  return sb.toString();
 }

 public String procFormulaStrForGroovy(String formulaStr) {
  String returnValue = formulaStr;
  return returnValue;

 }

 /**
  * 处理掉公式中的特殊变量，生成最终执行的SQL
  * 
  * @param sql
  *            表单语法公式
  * @return 最终执行SQL
  */
 public String procFormulaStrForSQL(String sql) {

  String returnValue = sql;
  // 处理系统自定义的
  if (returnValue.contains("::")) {
   // Removes ::name:: blocks. Unlike the lazy pattern used elsewhere, this one allows no colon
   // inside the name, so a block whose name contains a colon is kept.
   returnValue = returnValue.replaceAll("::[^:]*::", "");
  }
  StringBuffer sb = null;
  Pattern pattern;
  Matcher matcher;

  // Each FormulaVar key found in the text is replaced by the variable's current value.
  for (FormulaVar e : FormulaEnums.FormulaVar.values()) {

   // Variables in the special set are replaced through one alternation regex of the six org keys
   // listed below. Each pass rewrites only matches equal to the current variable's key and leaves
   // the others for their own pass. Alternatives are tried left to right, so at any position the
   // first listed key that fits wins.
   if (FormulaEnums.FormulaVar.getSystemSpecialDataField().contains(e.getKey())) {

    final String CALCULATE_PATTERN = new StringBuilder("(").append(FormulaEnums.FormulaVar.org_currentUserDepartmentCode.getKey())
      .append("|").append(FormulaEnums.FormulaVar.org_currentUserDepartment.getKey()).append("|")
      .append(FormulaEnums.FormulaVar.org_currentUserUnitCode.getKey()).append("|")
      .append(FormulaEnums.FormulaVar.org_currentUserUnit.getKey()).append("|")
      .append(FormulaEnums.FormulaVar.org_currentUserPostCode.getKey()).append("|")
      .append(FormulaEnums.FormulaVar.org_currentUserPost.getKey()).append(")").toString();
    pattern = Pattern.compile(CALCULATE_PATTERN);
    matcher = pattern.matcher(returnValue);
    StringBuffer varBuffer = new StringBuffer();
    while (matcher.find()) {
     String group = matcher.group();
     if (group.equals(e.getKey())) {
      // The variable's value is inserted wrapped in single quotes.
      matcher.appendReplacement(varBuffer, new StringBuilder("'").append(e.getValue()).append("'").toString());
     }
    }
    matcher.appendTail(varBuffer);
    returnValue = varBuffer.toString();

   } else {
    // Other variables are replaced with String.replace wherever the key text occurs.
    if (returnValue.contains(e.getKey())) {
     // Date and time variables become to_date('value') on Oracle and DM databases and a quoted
     // string elsewhere.
     if (Enums.FieldType.TIMESTAMP.getKey().equals(e.getFieldType()) || Enums.FieldType.DATETIME.getKey().equals(e.getFieldType())) {
      returnValue = returnValue.replace(e.getKey(), "oracle".equals(JDBCAgent.getDBType())
        || "dm dbms".equals(JDBCAgent.getDBType()) ? new StringBuilder(FormulaEnums.FunctionSymbol.to_date.getKey()).append(
        "('").append(e.getValue()).append("')").toString() : new StringBuilder("'").append(e.getValue()).append("'").toString());
     } else {
      returnValue = returnValue.replace(e.getKey(), new StringBuilder("'").append(e.getValue()).append("'").toString());
     }

    }
   }

  }

  // Matches a known function id, optional whitespace, and a parenthesised argument list that
  // allows one level of nested parentheses. Group 1 is taken as the id and the second-to-last
  // group as the argument text.
  pattern = Pattern.compile(new StringBuilder(String.valueOf(FormulaFunctionUitl.getFunctionIdString4Reg(true))).append(
    "\\s*\\(([^()]*(\\([^()]*\\)[^()]*)*)\\)").toString());
  matcher = pattern.matcher(returnValue);
  sb = new StringBuffer();
  FormFormulaBaseFunction resFunction = null;
  while (matcher.find()) {
   String group1 = matcher.group(1).trim();
   String group2 = matcher.group(matcher.groupCount() - 1).trim();
   resFunction = FormulaFunctionUitl.getFunctionById(group1);
   // The function's own procFormulaStrForSQL replaces the whole call; an id without a function
   // yields an empty string.
   String replaceString = resFunction == null ? "" : resFunction.procFormulaStrForSQL(group2);
 // Escapes $ so appendReplacement inserts it literally instead of reading it as a group reference.
 replaceString = replaceString.replace("$", "\\$");
   matcher.appendReplacement(sb, replaceString);
  }
  matcher.appendTail(sb);
  returnValue = sb.toString();
  return returnValue;
 }

 /**
  * 判断此字段是否是表单数据字段
  * 
  * @param fieldName
  * @return
  */
 private boolean isFormField(String fieldName) {
  List<FormTableBean> tableList = formBean.getTableList();
  if (tableList != null) {
   for (FormTableBean formTableBean : tableList) {
    boolean isFind = (formTableBean.getFieldBeanByName(fieldName) != null);
    if (isFind) {
     return true;
    }
   }
  }
  return false;

 }

 @Override
 public Object clone() throws CloneNotSupportedException {
  // Clones against the same owning form.
  return this.clone(this.formBean);
 }

 public Object clone(FormBean formBean) throws CloneNotSupportedException {
  FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
  FormFormulaBean tempBean = null;
  try {
   // The cached bean for this formulaId and target form is preferred. When none exists or loading
   // throws, a new bean is built by reparsing this formula's display text, keeping formulaId.
   tempBean = formCacheManager.loadFormFormulaBean(formBean, formulaId);
   if (tempBean == null) {
    tempBean = new FormFormulaBean(formBean);
    tempBean.setFormulaId(formulaId);
    // Reparsing against the target form resolves field display names through that form, so the
    // copy follows the target form's fields.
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
  * 获取公式中指定类型的数据域值
  */
 public Set<String> getDataFieldInFormulaByType(FormulaEnums.DataFieldType dataFieldType) {
  // Searches top-level tokens and the direct arguments of top-level functions; deeper nesting is
  // not searched, and duplicates collapse in the set.
  Set<String> fieldValues = new HashSet<String>();
  for (FormulaBaseBean formulaBean : formulaBeanList) {
   if (formulaBean instanceof FormulaDataFieldBean) {
    String type = ((FormulaDataFieldBean) formulaBean).getType();
    String value = ((FormulaDataFieldBean) formulaBean).getValue();
    if (dataFieldType.getKey().equals(type)) {
     fieldValues.add(value);
    }
   } else if (formulaBean instanceof FormulaFunctionBean) {
    List<FormulaBaseBean> list = ((FormulaFunctionBean) formulaBean).getList();
    for (FormulaBaseBean funBean : list) {
     if (funBean instanceof FormulaDataFieldBean) {
      String type = ((FormulaDataFieldBean) funBean).getType();
      String value = ((FormulaDataFieldBean) funBean).getValue();
      if (dataFieldType.getKey().equals(type)) {
       fieldValues.add(value);
      }
     }
    }
   }
  }
  return fieldValues;
 }

 /**
  * 取当前公式表单域对象集合
  */
 public Set<FormFieldBean> getInFormulaFormFieldBean() {
  Set<FormFieldBean> fields = new HashSet<FormFieldBean>();
  // Returns an empty set when there is no owning form.
  if (formBean != null) {
   for (FormulaBaseBean formulaBean : formulaBeanList) {
    if (formulaBean instanceof FormulaDataFieldBean) {
     String value = ((FormulaDataFieldBean) formulaBean).getValue();
     FormFieldBean tempBean = formBean.getFieldBeanByName(value);
     // A value like a12.field0001 that is not found as a whole is retried with the part after the
     // dot.
     if (tempBean == null && value.startsWith("a") && value.contains(".")) {
      String fieldName = value.substring(value.indexOf(".") + 1);
      tempBean = formBean.getFieldBeanByName(fieldName);
     }

     if (tempBean != null) {
      fields.add(tempBean);
     }
    } else if (formulaBean instanceof FormulaFunctionBean) {
     // Function arguments are searched recursively, but without the retry on the part after the
     // dot.
     fields.addAll(((FormulaFunctionBean) formulaBean).getInFormulaFormFieldBean());
    }
   }
  }

  return fields;

 }

 /**
  * 判断计算公式/控制公式中是否引用了不同子表的字段
  */
 public boolean hasDifferSubTable() {
  // Returns true as soon as two sub-table fields have different owner tables; main-table fields
  // are ignored. Example: fields from sub tables T1 and T2 give true, and two fields from T1 give
  // false.
  String tableName = "";
  Set<FormFieldBean> fieldList = getInFormulaFormFieldBean();

  for (FormFieldBean field : fieldList) {
   if (field.isSubField()) {
    if ("".equals(tableName) || tableName.equals(field.getOwnerTableName())) {
     tableName = field.getOwnerTableName();
    } else {
     return true;
    }
   }
  }
  return false;

 }

 /**
  * Function token: name is the function id, and list holds its argument tokens in order. As a
  * non-static inner class it reads the outer formBean and uses the outer createFormulaObject.
  */
 public class FormulaFunctionBean extends FormulaBaseBean {
  private static final long serialVersionUID = 1L;
  private String name;
  private List<FormulaBaseBean> list = new ArrayList<FormulaBaseBean>();

  public String getName() {
   return name;
  }

  public void setName(String name) {
   this.name = name;
  }

  public List<FormulaBaseBean> getList() {
   return list;
  }

  public void setList(List<FormulaBaseBean> list) {
   this.list = list;
  }

  public void loadFromXml(Element aelement) throws BusinessException {
   // Clearing first makes reloading replace the arguments.
   list.clear();
   Attribute tempAttr = aelement.attribute("name");
   // The name attribute must exist and be non-empty. Otherwise loading stops with
   // BusinessException and the argument list stays empty.
   if (tempAttr != null) {
    String sn = tempAttr.getValue();
    if (sn != null && !"".equals(sn)) {
     name = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
    } else {
     throw new BusinessException("属性 'name' 为空   NodeName=" + aelement.getName());
    }
   } else {
    throw new BusinessException("属性 'name' 不存在   NodeName=" + aelement.getName());
   }
   List<Element> fElementList = aelement.elements();
   for (Element element : fElementList) {
    // Nested Function elements recurse through their own loadFromXml.
    FormulaBaseBean bean = createFormulaObject(element.getName());
    if (bean != null) {
     bean.loadFromXml(element);
     list.add(bean);
    }
   }
  }

  public String getXmlString(int aSpace) {
   StringBuilder sb = new StringBuilder();
   sb.append(StringUtils.space(aSpace)).append("<").append("Function").append(" ");
   sb.append("name").append("=\"").append(name).append("\"").append(">\r\n");

   for (FormulaBaseBean base : list) {
    // Each child gets this level's extra indent as a prefix and is rendered with indent 0. Unlike
    // the outer Formula tag, this closing tag ends with a line break.
    sb.append(StringUtils.space(aSpace + 2));
    sb.append(base.getXmlString(0));
   }

   sb.append(new StringBuilder(String.valueOf(StringUtils.space(aSpace))).append("</").append("Function").append(">\r\n")
     .toString());
   return sb.toString();
  }

  public Object clone() throws CloneNotSupportedException {
   // Deep copy: each argument is cloned through its own clone.
   FormulaFunctionBean tempBean = new FormulaFunctionBean();
   tempBean.setName(name);
   List<FormulaBaseBean> tempList = new ArrayList<FormulaBaseBean>();

   for (FormulaBaseBean temp : list) {
    tempList.add((FormulaBaseBean) temp.clone());
   }

   tempBean.setList(tempList);
   return tempBean;
  }

  /**
   * Exact match against data-field values at any nesting depth, stopping at the first hit. The
   * outer isInThisFormula uses substring matching at the top level and calls this method for
   * functions.
   */
  public boolean isInThisFormula(String fieldName) {
   boolean b = false;
   for (FormulaBaseBean baseBeanInFun : list) {
    if (baseBeanInFun instanceof FormulaDataFieldBean) {
     if (((FormulaDataFieldBean) baseBeanInFun).getValue().equals(fieldName)) {
      b = true;
      break;
     }

    } else if (baseBeanInFun instanceof FormulaFunctionBean) {
     b = ((FormulaFunctionBean) baseBeanInFun).isInThisFormula(fieldName);
     if (b) {
      break;
     }
    }
   }

   return b;
  }

  public Set<FormFieldBean> getInFormulaFormFieldBean() {
   Set<FormFieldBean> fields = new HashSet<FormFieldBean>();
   // Looks up argument values in the outer formBean by exact name, recursing into nested
   // functions, so callers must ensure formBean is set.
   for (FormulaBaseBean formulaBean : list) {
    if (formulaBean instanceof FormulaDataFieldBean) {
     FormFieldBean tempBean = formBean.getFieldBeanByName(((FormulaDataFieldBean) formulaBean).getValue());
     if (tempBean != null) {
      fields.add(tempBean);
     }

    } else if (formulaBean instanceof FormulaFunctionBean) {
     FormulaFunctionBean tempFunctionBean = (FormulaFunctionBean) formulaBean;
     List<FormulaBaseBean> list = tempFunctionBean.getList();
     for (FormulaBaseBean b : list) {
      if (b instanceof FormulaDataFieldBean) {
       FormFieldBean tempBean = formBean.getFieldBeanByName(((FormulaDataFieldBean) b).getValue());
       if (tempBean != null) {
        fields.add(tempBean);
       }

      } else if (b instanceof FormulaFunctionBean) {
       fields.addAll(((FormulaFunctionBean) b).getInFormulaFormFieldBean());
      }
     }
    }
   }

   return fields;
  }
 }

 /**
  * Field reference token: type says which kind of reference it is (form, user, organization, date
  * or serialNumber), and value holds the stored reference.
  */
 public class FormulaDataFieldBean extends FormulaBaseBean {
  private static final long serialVersionUID = 1L;
  private String type;
  private String value;

  public void loadFromXml(Element aelement) throws BusinessException {
   Attribute tempAtt = aelement.attribute("type");
   // Both type and value are required; either one missing stops loading with BusinessException.
   if (tempAtt != null) {
    type = FormCharset.getInstance().selfXML2JDK(tempAtt.getValue());
   } else {
    throw new BusinessException("属性 'type' 不存在   NodeName=" + FormCharset.getInstance().selfXML2JDK(aelement.getName()));
   }

   tempAtt = aelement.attribute("value");
   if (tempAtt != null) {
    value = FormCharset.getInstance().selfXML2JDK(tempAtt.getValue());
   } else {
    throw new BusinessException("属性 'value' 不存在   NodeName=" + FormCharset.getInstance().selfXML2JDK(aelement.getName()));
   }
   // Performs the same org/date variable registration that the outer loadFromXml performs after
   // this call.
   if (FormulaEnums.DataFieldType.organization.getKey().equals(type) || FormulaEnums.DataFieldType.date.getKey().equals(type)) {
    FormulaEnums.FormulaVar var = FormulaEnums.FormulaVar.getEnumByKey(this.getValue());
    if (var != null && formBean != null) {
     formBean.addFormulaVar(var);
    }

   }
  }

  public String getXmlString(int aSpace) {
   StringBuilder sb = new StringBuilder();
   sb.append(StringUtils.space(aSpace)).append("<").append("DataField").append(" ");
   // type is written unescaped, and value goes through Java2XMLStr.
   sb.append("type").append("=\"").append(type).append("\"").append(" ");
   sb.append("value").append("=\"").append(StringUtils.Java2XMLStr(value)).append("\"").append(" ");
   sb.append("/>\r\n");
   return sb.toString();
  }

  public String getValue() {
   return value;
  }

  public void setValue(String value) {
   this.value = value;
  }

  public String getType() {
   return type;
  }

  public void setType(String type) {
   this.type = type;
  }

  public Object clone() throws CloneNotSupportedException {
   FormulaDataFieldBean tempBean = new FormulaDataFieldBean();
   tempBean.setType(type);
   tempBean.setValue(value);
   return tempBean;
  }
 }

 /**
  * Literal token holding the raw text of a constant or any other unrecognised token.
  */
 public class FormulaValueBean extends FormulaBaseBean {
  private static final long serialVersionUID = 1L;
  private String value;

  public String getValue() {
   return value;
  }

  public void setValue(String value) {
   this.value = value;
  }

  public void loadFromXml(Element aelement) throws BusinessException {
   Attribute tempAttr = aelement.attribute("value");
   if (tempAttr != null) {
    value = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
   }
   // Reverses the quot; encoding that getXmlString writes for double quotes.
   if (value.indexOf("quot;") != -1) {
    value = value.replace("quot;", "\"");
   }
  }

  public String getXmlString(int aSpace) {

   // When the value holds a double quote, each quote left in the Java2XMLStr result is written as
   // quot;.
   String newValue = StringUtils.Java2XMLStr(value);
   if (value.indexOf("\"") != -1) {
    newValue = newValue.replace("\"", "quot;");
   }
   StringBuilder sb = new StringBuilder();
   sb.append(StringUtils.space(aSpace)).append("<").append("Value").append(" ");
   sb.append("value").append("=\"").append(newValue).append("\"").append("/>\r\n");
   return sb.toString();
  }

  public Object clone() throws CloneNotSupportedException {
   FormulaValueBean tempBean = new FormulaValueBean();
   tempBean.setValue(value);
   return tempBean;
  }
 }

 /**
  * Operator token. On load, value and display are both required and must be non-empty; when parsed
  * from a formula, display is set to the same text as value.
  */
 public class FormulaOpertionBean extends FormulaBaseBean {
  private static final long serialVersionUID = -2600666837680581984L;
  private String value;
  private String display;

  public void loadFromXml(Element aelement) throws BusinessException {
   Attribute tempAttr = aelement.attribute("value");
   if (tempAttr != null) {
    if ((tempAttr.getValue() != null) && (!"".equals(tempAttr.getValue()))) {
     value = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
    } else {
     throw new BusinessException("属性 'value' 为空   NodeName=" + aelement.getName());
    }

   } else {
    throw new BusinessException("属性 'value' 不存在   NodeName=" + aelement.getName());
   }

   tempAttr = aelement.attribute("display");
   if (tempAttr != null) {
    if ((tempAttr.getValue() != null) && (!"".equals(tempAttr.getValue()))) {
     display = FormCharset.getInstance().selfXML2JDK(tempAttr.getValue());
    } else {
     throw new BusinessException("属性 'display' 为空   NodeName=" + aelement.getName());
    }

   } else {
    throw new BusinessException("属性 'display' 不存在   NodeName=" + aelement.getName());
   }
  }

  public String getXmlString(int aSpace) {
   StringBuilder sb = new StringBuilder();
   sb.append(StringUtils.space(aSpace)).append("<").append("Operation").append(" ");
   sb.append("value").append("=\"").append(StringUtils.Java2XMLStr(value)).append("\"").append(" ");
   sb.append("display").append("=\"").append(StringUtils.Java2XMLStr(display)).append("\"").append("/>\r\n");
   return sb.toString();
  }

  public String getDisplay() {
   return display;
  }

  public void setDisplay(String display) {
   this.display = display;
  }

  public String getValue() {
   return value;
  }

  public void setValue(String value) {
   this.value = value;
  }

  public Object clone() throws CloneNotSupportedException {
   FormulaOpertionBean tempBean = new FormulaOpertionBean();
   tempBean.setValue(value);
   tempBean.setDisplay(display);
   return tempBean;
  }
 }

 /**
  * Common base of the four token kinds; each kind must load from and write its own XML element.
  */
 public abstract class FormulaBaseBean extends BasePO {
  private static final long serialVersionUID = 8587592801745157061L;

  public abstract void loadFromXml(Element aElement) throws BusinessException;

  public abstract String getXmlString(int aSpace);

 }

 private FormulaBaseBean createFormulaObject(String aName) {

  // Maps XML tag names to token types. The names match the tags written by each getXmlString, and
  // any other name gives null, which callers skip.
  if (aName.equals("Value")) {
   return new FormulaValueBean();
  } else if (aName.equals("DataField")) {
   return new FormulaDataFieldBean();
  } else if (aName.equals("Operation")) {
   return new FormulaOpertionBean();
  } else if (aName.equals("Function")) {
   return new FormulaFunctionBean();
  }
  return null;

 }

 public List<FormulaBaseBean> getFormulaBeanList() {
  return formulaBeanList;
 }

 public void setFormulaBeanList(List<FormulaBaseBean> formulaBeanList) {
  // Replaces the list reference itself; every renderer reads whatever list is set here.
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
  * 判断公式中是否包含该字段
  * 
  * @param fieldName
  * @return
  */
 public boolean isInThisFormula(String fieldName) {
  boolean b = false;
  for (FormulaBaseBean baseBean : formulaBeanList) {
   if (baseBean instanceof FormulaDataFieldBean) {
    // Top-level data fields match by substring, so field0001 also finds a12.field0001; function
    // tokens use their exact-match search.
    if (((FormulaDataFieldBean) baseBean).getValue().indexOf(fieldName) != -1) {
     b = true;
     break;
    }

   } else if (baseBean instanceof FormulaFunctionBean) {
    b = ((FormulaFunctionBean) baseBean).isInThisFormula(fieldName);
    if (b) {
     break;
    }
   }
  }

  return b;
 }
 
  /**
   * Builds a parameterised where clause. Each token is rendered by the private overload into SQL
   * text and bind parameters, which are appended in token order, so the ? placeholders and
   * queryParams stay aligned. relationFormBean resolves fields whose values start with b.
   */
  public FormQueryWhereClause getExecuteFormulaForWhereClauseSQL(FormBean relationFormBean, boolean hasIncludeChildDepartment, boolean needTableName) {

  StringBuilder sb = new StringBuilder();
  List<Object> queryParams = new ArrayList<Object>();

  if (formulaBeanList != null && !formulaBeanList.isEmpty()) {
       
   int formulaBeanSize = formulaBeanList.size();
       
   // Lookup table from variable key to FormulaVar, built once per call.
   Map<String, FormulaEnums.FormulaVar> formulaVarMap = new HashMap<String, FormulaVar>();
   for (FormulaVar e : FormulaEnums.FormulaVar.values()) {
    formulaVarMap.put(e.getKey(), e);
   }

   String masterTableName = "";
   if(needTableName){
       // With needTableName, form fields that cannot be resolved are prefixed with the master
       // table name.
       masterTableName = new StringBuilder(String.valueOf(formBean.getMasterTableBean().getTableName())).append(".").toString();
   }
   for (int i = 0; i < formulaBeanSize; i++) {
    FormulaBaseBean formulaBean = formulaBeanList.get(i);
                
    FormQueryWhereClause aWhereClause = new FormQueryWhereClause();
    // skipLength is the count of following tokens already folded into this clause: 2 when a field,
    // its operator and its value became one condition, otherwise 0.
    int skipLength = getExecuteFormulaForWhereClauseSQL(relationFormBean, masterTableName, i, formulaBean,aWhereClause,
      hasIncludeChildDepartment, formulaVarMap);
    // A value token rendered as null rewrites the comparison already in sb instead of being
    // appended. The operator is cut off, and a closing parenthesis follows the rewritten
    // condition. Example: sb ending in t.field0001 >= becomes t.field0001 is null, then or
    // table.field is null when getPreFieldName finds a form field two tokens back, then ).
    if(aWhereClause.getAllSqlClause()!=null&&aWhereClause.getAllSqlClause().trim().equals("null")){
        //值为null时改写前面的比较条件
        String preSql = sb.toString().trim();
        String field = getPreFieldName(i,relationFormBean);
        //a.x > null 和 a.x < null  和 a.x <> null 都改写成 a.x is not null
        //a.x = null  a.x >= null a.x <= null 都改写成 a.x is null
        if(preSql.endsWith("=")){
            if(preSql.endsWith(">=") || preSql.endsWith("<=")){
                preSql = preSql.substring(0, preSql.length()-2);
                preSql = (new StringBuilder(preSql)).append(" is null ").append(Strings.isBlank(field)?"" : "or " + field +" is null ").toString();
            }else{
                preSql = preSql.substring(0, preSql.length()-1);
                preSql = (new StringBuilder(preSql)).append(" is null ").append(Strings.isBlank(field)?"" : "or " + field +" is null ").toString();
            }
            
            sb = new StringBuilder(preSql + ")");
        }else if(preSql.endsWith(">") || preSql.endsWith("<") || preSql.endsWith("<>")){
            if(preSql.endsWith("<>")){
                preSql = preSql.substring(0, preSql.length()-2);
            }else{
                preSql = preSql.substring(0, preSql.length()-1);                
            }
            preSql = (new StringBuilder(preSql)).append(" is not null ").append(Strings.isBlank(field)?"" : "and " + field +" is not null ").toString();
            sb = new StringBuilder(preSql + ")");
            
        }else{
            // When no comparison operator precedes it, the null clause is appended as it is.
            sb.append(aWhereClause.getAllSqlClause());
        }
    }else{
    	
        // Clauses starting with ifnull are enclosed in their own parentheses.
        boolean hasLeft = false;
        if (aWhereClause.getAllSqlClause() != null) {
        	//以ifnull开头的子句用括号括起来
        	if(aWhereClause.getAllSqlClause().trim().startsWith("ifnull")){
        		sb.append("(");
        		hasLeft = true;
        	}
         sb.append(aWhereClause.getAllSqlClause());
        } 
        sb.append(StringUtils.space(1));
        // Parameters are added right after their clause text, so their order follows the
        // placeholders.
        if (aWhereClause.getQueryParams() != null && !aWhereClause.getQueryParams().isEmpty()) {
         queryParams.addAll(aWhereClause.getQueryParams());
        }
        if(hasLeft){
            sb.append(")");
        }
    }
    // Together with the loop's i++, this skips the operator and value tokens that the clause
    // already consumed.
    i+=skipLength;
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
 
private String getPreFieldName(int index, FormBean relationFormBean) {
    // Only a token two places back can be the field of the comparison being rewritten; earlier
    // indexes give an empty name.
    if (index >=2){
        int i = index-2;
        FormulaBaseBean baseBean = formulaBeanList.get(i);
        if(baseBean instanceof FormulaDataFieldBean){
            FormulaDataFieldBean dataBean =  ((FormulaDataFieldBean) baseBean);
            if(FormulaEnums.DataFieldType.form.getKey().equals(dataBean.getType())){
                FormFieldBean formFieldBean = null;
                String value = dataBean.getValue();
                // b-prefixed values refer to the related form and are looked up there by the part
                // after the dot. Other values are looked up in formBean by the whole value.
                if(value.startsWith("b")){
                    int positionIndex = value.indexOf(".");
                    value = value.substring(positionIndex + 1);
                    formFieldBean = relationFormBean.getFieldBeanByName(value);
                }else{
                    formFieldBean = formBean.getFieldBeanByName(value);
                }
                if(formFieldBean !=null){
                
                    return new StringBuilder(String.valueOf(formFieldBean.getOwnerTableName())).append(".").append(formFieldBean.getName()).toString();
                }
            }
        }
    }
    return "";
}

private int getExecuteFormulaForWhereClauseSQL(FormBean relationFormBean, String masterTableName, int index, FormulaBaseBean formulaBean, FormQueryWhereClause whereClause, boolean hasIncludeChildDepartment,
            Map<String, FormulaVar> formulaVarMap) {
  // Renders one token into whereClause and returns how many following tokens it consumed (0 or 2).
  // For a form field it may look ahead at the operator and value tokens; every other token is
  // rendered alone.
  String value = null;
  int skipLength = 0;
  if (formulaBean instanceof FormulaDataFieldBean) {
   value = ((FormulaDataFieldBean) formulaBean).getValue();
   
   // User fields are emitted as [value] with no parameters.
   if(FormulaEnums.DataFieldType.user.getKey().equals(((FormulaDataFieldBean) formulaBean).getType())) {
       value = new StringBuilder("[").append(value).append("]").toString();
       whereClause.setAllSqlClause(value);
   }else if(FormulaEnums.DataFieldType.form.getKey().equals(((FormulaDataFieldBean) formulaBean).getType())) {
    // 判断是否是表单字段
       FormFieldBean formFieldBean;
       // A b-prefixed value is cut to the field name after the dot and resolved in
       // relationFormBean. The shortened name is also what the later fallbacks write.
       if(value.startsWith("b")){
           int positionIndex = value.indexOf(".");
           value = value.substring(positionIndex + 1);
           formFieldBean = relationFormBean.getFieldBeanByName(value);
       }else{
           formFieldBean = formBean.getFieldBeanByName(value);
       }
     if (formFieldBean!=null) {
         FormFieldBean realformFieldBean = null;
        try {
            realformFieldBean = formFieldBean.findRealFieldBean();
        } catch (BusinessException e) {
            realformFieldBean = formFieldBean;
            LOG.warn("替换查询子部门获取real FieldBean时异常", e);
        }
         
         //检查后面的运算符和值
         int nextIndex = index+1;
         int thirdIndex = index + 2;
         // The look-ahead needs both a following operator token and a following value token.
         if(formulaBeanList.size()> thirdIndex){
             FormulaBaseBean nextBean = formulaBeanList.get(nextIndex);
             FormulaBaseBean thirdBean = formulaBeanList.get(thirdIndex);
             //下一个元素是运算符
             if(nextBean instanceof FormulaOpertionBean){
                 FormulaOpertionBean operationBean = (FormulaOpertionBean)nextBean;
                 String operator = operationBean.getValue();
                 String v = null;
                 if(thirdBean instanceof FormulaValueBean){
                     FormulaValueBean valueBean =  (FormulaValueBean)thirdBean;
                     v = valueBean.getValue();
                     // A comparison with a blank or null literal becomes an is null or is not null
                     // test on the owner table and field, consuming the operator and value.
                     if("null".equals(v) || Strings.isBlank(v)){
                         if("=".equals(operator) || ">=".equals(operator) || "<=".equals(operator)) {
                             whereClause.setAllSqlClause(new StringBuilder(" ").append(formFieldBean.getOwnerTableName()).append(".").append(value).append(" is null ").toString());
                             skipLength = 2;
                         }
                         if(">".equals(operator) || "<".equals(operator) || "<>".equals(operator)) {
                             whereClause.setAllSqlClause(new StringBuilder(" ").append(formFieldBean.getOwnerTableName()).append(".").append(value).append(" is not null ").toString());
                             skipLength = 2;
                         }
                     }
                 }
                 // Applies only when no null test was produced and child departments are included.
                 // The field, operator and value are handed to getOrgQueryWhereClause, and the two
                 // tokens are consumed when that method returns true.
                 if(hasIncludeChildDepartment && skipLength == 0){
                     if(getOrgQueryWhereClause(realformFieldBean, formulaBean, operationBean, thirdBean,formulaVarMap,whereClause)){  
                         skipLength = 2;
                     }
                        
                 }
             }
         }
         if(skipLength != 0){
             return skipLength;
         }
         // Otherwise the field is emitted alone as owner table, dot and name, wrapped by
         // getFieldSqlForNull according to the real field.
         String sql = new StringBuilder(String.valueOf(formFieldBean.getOwnerTableName())).append(".").append(value).toString();
         String realSql = FormulaFunctionUitl.getFieldSqlForNull(sql, realformFieldBean);
         whereClause.setAllSqlClause(realSql);
     }else{
         // Fields found on neither form fall back to the master table prefix, which is empty
         // without needTableName.
         whereClause.setAllSqlClause(new StringBuilder(masterTableName).append(value).toString());
   }

   }else if (formulaVarMap.get(value) != null) {
    // The data-field value is a formula variable key. Special variables are bound as a parameter;
    // others are inlined as literals and leave the params list empty.
    FormulaVar e = formulaVarMap.get(value);
    String systemVarValue = e.getValue();
    List<Object> paramList = new ArrayList<Object>();
    if (FormulaEnums.FormulaVar.getSystemSpecialDataField().contains(value)) {
     whereClause.setAllSqlClause(" ? ");
     paramList.add(systemVarValue);
    } else {

     if (Enums.FieldType.TIMESTAMP.getKey().equals(e.getFieldType())
       || Enums.FieldType.DATETIME.getKey().equals(e.getFieldType())) {
      // Date and time values lose any quotes, then become to_date('value', fmt) on Oracle and DM
      // and a quoted string elsewhere.
      systemVarValue = systemVarValue.replace("'", "");
      if ("oracle".equals(JDBCAgent.getDBType()) || "dm dbms".equals(JDBCAgent.getDBType())) {
       String fmt = "'YYYY-MM-DD'";
       //长度与带引号的 yyyy-MM-dd HH:mm 相同时按时分格式转换
       if(value.length() == ("yyyy-MM-dd HH:mm").length() + 2) {
           fmt = "'YYYY-MM-DD HH24:MI'";
       }
        systemVarValue = new StringBuilder(FormulaEnums.FunctionSymbol.to_date.getKey()).append("('")
         .append(systemVarValue).append("',").append(fmt).append(")").toString();
      } else {
       systemVarValue = new StringBuilder("'").append(systemVarValue).append("'").toString();
      }
     } else if (Enums.FieldType.VARCHAR.getKey().equals(e.getFieldType())) {
      // VARCHAR values are quoted; values of other types are inlined as they are.
      systemVarValue = new StringBuilder("'").append(systemVarValue).append("'").toString();
     }

     whereClause.setAllSqlClause(systemVarValue);
    }
    whereClause.setQueryParams(paramList);
   } else {
    // Any other data-field value is written unchanged.
    whereClause.setAllSqlClause(value);
   }

  } else if (formulaBean instanceof FormulaOpertionBean) {
   value = ((FormulaOpertionBean) formulaBean).getValue();
   // Operators are written unchanged.
   whereClause.setAllSqlClause(value);

  } else if (formulaBean instanceof FormulaValueBean) {
      List<Object> paramList = new ArrayList<Object>();
   value = ((FormulaValueBean) formulaBean).getValue();
   // 有特殊变量
   if (formulaVarMap.get(value) != null) {
    // A literal that is exactly a variable key is bound as a parameter. For non-special variables,
    // the key inside the literal is replaced by a placeholder, and for a date or time variable on
    // Oracle and DM the bound value is the to_date text.
    FormulaVar e = formulaVarMap.get(value);
    String systemVarValue = e.getValue();
    if (FormulaEnums.FormulaVar.getSystemSpecialDataField().contains(value)) {
     whereClause.setAllSqlClause(" ? ");
     paramList.add(systemVarValue);
    } else {
     String returnValue = value.replace(e.getKey(), " ? ");
     if (Enums.FieldType.TIMESTAMP.getKey().equals(e.getFieldType())
       || Enums.FieldType.DATETIME.getKey().equals(e.getFieldType())) {
      
         systemVarValue = "oracle".equals(JDBCAgent.getDBType()) || "dm dbms".equals(JDBCAgent.getDBType()) ? 
                                 new StringBuilder(FormulaEnums.FunctionSymbol.to_date.getKey())
         .append("(").append(systemVarValue).append(")").toString()
       : systemVarValue;
     }

     whereClause.setAllSqlClause(returnValue);
     paramList.add(systemVarValue);
    }
    
   } else if(Strings.isNotBlank(value) && "null".equals(value)){
       // The literal null becomes the SQL word null, which the caller then uses to rewrite the
       // preceding comparison.
       whereClause.setAllSqlClause(" null ");
   }else{
       if(Strings.isNotBlank(value)){
           // ::name:: blocks and all single quotes are removed before typing, so '5' is bound from
           // 5.
           value =  value.replaceAll("::.*?::", "");
           value =  value.replaceAll("'", "");
       }
       if(value != null && value.startsWith("to_date(") && value.endsWith(")")){
           //to_date(...)形式的日期值
           Date dateValue = getToDateValue(value);
           // A to_date(...) literal is bound as a Date; one that cannot be parsed becomes null.
           if(dateValue != null) {
               whereClause.setAllSqlClause(" ? ");
               paramList.add(dateValue);
           }else {
               whereClause.setAllSqlClause(" null ");
               
           }
       }else {
           //字段 运算符(大于)  值 （短整形3）  拼接成 a.field0001 > ? 3。。
           Object formulaValue = getValueObjectFieldType(value,index,relationFormBean);
           // getValueObjectFieldType picks the Java type from the surrounding tokens. A null
           // result, as with a formula of fewer than three tokens, becomes the SQL word null.
           if(formulaValue== null){
               whereClause.setAllSqlClause(" null ");
           }else{
               whereClause.setAllSqlClause(" ? ");
               paramList.add(formulaValue);
           }
       }
   }
   whereClause.setQueryParams(paramList);

  } else if (formulaBean instanceof FormulaFunctionBean) {
   FormulaFunctionBean formulaFunctionBean = (FormulaFunctionBean) formulaBean;
   String functionNameId = formulaFunctionBean.getName();
   // Known functions build their own clause and parameters, which are used only when they carry
   // clause text; otherwise whereClause stays empty. An unknown id is written as plain text.
   FormFormulaBaseFunction resFunction = FormulaFunctionUitl.getFunctionById(functionNameId);
   if(resFunction != null){
       FormQueryWhereClause whereClauseFunction = resFunction.procFormulaStrForWhereClauseSQL(true,formBean, relationFormBean,formulaFunctionBean, formulaVarMap);
       if(whereClauseFunction != null && whereClauseFunction.getAllSqlClause() !=null){
           whereClause.setQueryParams(whereClauseFunction.getQueryParams());
           whereClause.setAllSqlClause(whereClauseFunction.getAllSqlClause());
       }
   }else{
       whereClause.setAllSqlClause(functionNameId);
   }

  }
  
  return skipLength;
 }
 
 private boolean getOrgQueryWhereClause(FormFieldBean formFieldBean, FormulaBaseBean fieldBean, FormulaOpertionBean operationBean,FormulaBaseBean valueBean,Map<String, FormulaVar> formulaVarMap,FormQueryWhereClause whereClause){
     // Only organisation fields, judged by their outwrite input type, are handled; false makes the
     // caller render the field normally.
     FormFieldComEnum comEnum = formFieldBean.getOutwriteFieldInputType();
     if(!comEnum.isOrg()){
         return false;
     }
     String value = ((FormulaDataFieldBean)fieldBean).getValue();
     String targetValue = "";
     // The compared value may be a literal or a field token. ::name:: blocks and quotes are
     // removed from it before use.
     if(valueBean instanceof FormulaValueBean){
         FormulaValueBean formulaValueBean = (FormulaValueBean)valueBean;
         targetValue = formulaValueBean.getValue();
     }else if(valueBean instanceof FormulaDataFieldBean){
         FormulaDataFieldBean formulaValueBean = (FormulaDataFieldBean)valueBean;
         targetValue = formulaValueBean.getValue();
     }
     
     String operator = operationBean.getValue();
     targetValue = targetValue.replaceAll("::.*?::", "");
     targetValue =  targetValue.replaceAll("'", "");
     FormulaVar e = formulaVarMap.get(targetValue);
     
     boolean needTableName = true;
     
     // b-prefixed field values are written without a table prefix.
     if(value.startsWith("b")){
         needTableName = false;
     }
     // A variable on the right side is bound as one parameter in the form owner.field op ?, or
     // field op ? for b-prefixed values.
     if(e != null) {
         targetValue = e.getValue();
         whereClause.setAllSqlClause(new StringBuilder(needTableName?new StringBuilder(String.valueOf(formFieldBean.getOwnerTableName())).append(".").toString():"").append(value).append(" ").append(operator).append(" ? ").toString());
         List<Object> paramList = new ArrayList<Object>();
         paramList.add(targetValue);
         whereClause.setQueryParams(paramList);
     }else{
         FormQueryWhereClause myWhereClause;
   // A literal department id goes to the single-department or multi-department helper, which
   // receives the owner table prefix, the id, the field value and the operator. Their clause text
   // and parameters are copied only when non-empty.
   if(comEnum.isSingleOrg()){
             myWhereClause = FormUtil.getDepartmentsLogicWhereClauseSQL(new StringBuilder(String.valueOf(formFieldBean.getOwnerTableName())).append(".").toString(), targetValue, value, operator);
         }else{
             myWhereClause = FormUtil.getMultilDepartmentEqualNotEqualWhereClauseSQL(new StringBuilder(String.valueOf(formFieldBean.getOwnerTableName())).append(".").toString(), targetValue, value, operator);
         }
         
         if(myWhereClause != null){
             if(Strings.isNotBlank(myWhereClause.getAllSqlClause())){
                 whereClause.setAllSqlClause(myWhereClause.getAllSqlClause());
             }
             if(myWhereClause.getQueryParams() != null && !myWhereClause.getQueryParams().isEmpty()){
                 whereClause.setQueryParams(myWhereClause.getQueryParams());
             }
         }
     }
     // A compared value starting with b makes this return false. The caller then does not consume
     // the tokens, and it overwrites the clause text with the plain field.
     if(targetValue.startsWith("b")){
         return false;
     }
     return true;
 }
 
 private Object getValueObjectFieldType(String value, int index, FormBean relationFormBean) {
     // Type detection needs at least three tokens; fewer give null.
     if(formulaBeanList!=null && formulaBeanList.size() >=3){
         String fieldType="";
         Object dbValue = value;
         FormulaBaseBean fieldFormulaBaseBean = null;
         // Minus, times and divide mark a number, and comparison operators a provisional string;
         // logic operators end the search. Functions named in digitFunctionOperationSet yield
         // numbers, and other functions yield strings.
         List<String> digitOperationSet = new ArrayList<String>();
         List<String> booleanOperationSet = new ArrayList<String>();
         List<String> varcharOperationSet = new ArrayList<String>();
         digitOperationSet.add("-");
         digitOperationSet.add("*");
         digitOperationSet.add("/");
         
         booleanOperationSet.add("and");
         booleanOperationSet.add("or");
         booleanOperationSet.add("xor");
         booleanOperationSet.add("not");
         
         varcharOperationSet.add("=");
         varcharOperationSet.add("<>");
         varcharOperationSet.add(">");
         varcharOperationSet.add("<");
         
         List<String> digitFunctionOperationSet = new ArrayList<String>();
         digitFunctionOperationSet.add("differDate");
         digitFunctionOperationSet.add("year");
         digitFunctionOperationSet.add("month");
         digitFunctionOperationSet.add("day");
         digitFunctionOperationSet.add("weekday");
         //向后查找以确定值的类型
         if(index<=2){
             // Forward scan, used only for values among the first three tokens: the first field or
             // function after the value decides the type, and literal values are passed over.
             int beginIndex = index +1;
             for(int i = beginIndex;i<formulaBeanList.size();i++){
                 fieldFormulaBaseBean = formulaBeanList.get(i);
                 if(fieldFormulaBaseBean instanceof FormulaOpertionBean){
                     FormulaOpertionBean operation = (FormulaOpertionBean)fieldFormulaBaseBean;
                     if(digitOperationSet.contains(operation.getValue())){
                         fieldType = Enums.FieldType.DECIMAL.getKey();
                         break;
                     }
                     if(varcharOperationSet.contains(operation.getValue())){
                         fieldType = Enums.FieldType.VARCHAR.getKey();
                         continue;
                     }
                     if(booleanOperationSet.contains(operation.getValue())){
                         break;
                     }
                 }else if(fieldFormulaBaseBean instanceof FormulaDataFieldBean){
                     String fieldName = ((FormulaDataFieldBean) fieldFormulaBaseBean).getValue();
                     // A field found on either form supplies its real field type. The literal is
                     // converted through getDisplayValue, whose first element becomes the database
                     // value. A field that is not found means string.
                     FormFieldBean formFieldBean = FormulaFunctionUitl.getFormFieldBean(fieldName, relationFormBean, formBean);
                     if(formFieldBean!=null){
                        FormFieldBean realformFieldBean = null;
                        try {
                            realformFieldBean = formFieldBean.findRealFieldBean();
                        } catch (BusinessException e) {
                            realformFieldBean = formFieldBean;
                            LOG.warn("获取"+fieldName+"的real FieldBean时异常", e);
                        }
                        fieldType = realformFieldBean.getFieldType();
                        try {
                            dbValue = realformFieldBean.getDisplayValue(value)[0];
                        } catch (BusinessException e) {
                            LOG.warn("获取"+fieldName+","+value+"的getDisplayValue时异常",e);
                            dbValue = value;
                        }
                     }else{
                         fieldType = Enums.FieldType.VARCHAR.getKey();
                     }
                     break;
                 }else if(fieldFormulaBaseBean instanceof FormulaFunctionBean){
                     FormulaFunctionBean function = (FormulaFunctionBean)fieldFormulaBaseBean;
                     if(digitFunctionOperationSet.contains(function.getName())){
                         fieldType = Enums.FieldType.DECIMAL.getKey();
                         break;
                     }else{
                         fieldType = Enums.FieldType.VARCHAR.getKey();
                         break;
                     }
                 }else if(fieldFormulaBaseBean instanceof FormulaValueBean){
                 }
             }
         }
         //向前查找以确定值的类型
         if(Strings.isBlank(fieldType) && index >=2){
             // Backward scan for values at index 2 or later, used only if the forward scan set no
             // type. Example: in [field0001, >, x, and, field0002, =, 5] the value 5 is at index
             // 6. The "=" gives a provisional VARCHAR, then field0002 supplies the real type.
             int beginIndex = index -1;
             for(int i = beginIndex;i>=0;i--){
                 fieldFormulaBaseBean = formulaBeanList.get(i);
                 if(fieldFormulaBaseBean instanceof FormulaOpertionBean){
                     FormulaOpertionBean operation = (FormulaOpertionBean)fieldFormulaBaseBean;
                     if(digitOperationSet.contains(operation.getValue())){
                         fieldType = Enums.FieldType.DECIMAL.getKey();
                         break;
                     }
                     if(varcharOperationSet.contains(operation.getValue())){
                         fieldType = Enums.FieldType.VARCHAR.getKey();
                         continue;
                     }
                     if(booleanOperationSet.contains(operation.getValue())){
                         break;
                     }
                 }else if(fieldFormulaBaseBean instanceof FormulaDataFieldBean){
                     String fieldName = ((FormulaDataFieldBean) fieldFormulaBaseBean).getValue();
                     FormFieldBean formFieldBean = FormulaFunctionUitl.getFormFieldBean(fieldName, relationFormBean, formBean);
                     if(formFieldBean!=null){
                        FormFieldBean realformFieldBean = null;
                        try {
                            realformFieldBean = formFieldBean.findRealFieldBean();
                        } catch (BusinessException e) {
                            realformFieldBean = formFieldBean;
                            LOG.warn("获取"+fieldName+"的real FieldBean时异常", e);
                        }
                        fieldType = realformFieldBean.getFieldType();
                        try {
                            dbValue = realformFieldBean.getDisplayValue(value)[0];
                        } catch (BusinessException e) {
                            LOG.warn("获取"+fieldName+","+value+"的getDisplayValue时异常",e);
                            dbValue = value;
                        }
                     }else{
                         fieldType = Enums.FieldType.VARCHAR.getKey();
                     }
                     break;
                 }else if(fieldFormulaBaseBean instanceof FormulaFunctionBean){
                     FormulaFunctionBean function = (FormulaFunctionBean)fieldFormulaBaseBean;
                     if(digitFunctionOperationSet.contains(function.getName())){
                         fieldType = Enums.FieldType.DECIMAL.getKey();
                         break;
                     }else{
                         fieldType = Enums.FieldType.VARCHAR.getKey();
                         break;
                     }
                 }else if(fieldFormulaBaseBean instanceof FormulaValueBean){
                 }
             }
         }
        // Numbers become BigDecimal, or 0 when no value was obtained. Strings use the literal
        // itself, with null turned into an empty string. Any other field type keeps the value from
        // getDisplayValue. Example: in [field0001, >, 3], the 3 at index 2 finds no token ahead;
        // the backward scan sees >, then field0001, and a DECIMAL field0001 gives a BigDecimal
        // built from the converted value.
        Object formulaValue = dbValue;
        if(Enums.FieldType.DECIMAL.getKey().equals(fieldType)){
            if(dbValue != null){
                formulaValue = new BigDecimal(dbValue.toString());
            }else{
                formulaValue = new BigDecimal(0);
            }
        }else if(Enums.FieldType.VARCHAR.getKey().equals(fieldType)){
            if("null".equalsIgnoreCase(value)){
                value = "";
            }
            formulaValue = value;
        }
        return formulaValue;
     }

        return null;
    
 }
 
 private Date getToDateValue(String dateStr) {
     // Takes the text between to_date( and the final closing parenthesis; a blank inner text gives
     // null.
     String dateValueStr = dateStr.substring("to_date(".length(), dateStr.length()-1);
     if(Strings.isBlank(dateValueStr)){
         return null;
     }
     // The pattern needs full yyyy-MM-dd HH:mm:ss text, so shorter forms are padded below.
     SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
     // Only the trimmed text before any comma is kept. A bare yyyy-MM-dd is parsed as midnight of
     // that day, and yyyy-MM-dd HH:mm gets zero seconds.
     dateValueStr = dateValueStr.split(",")[0].trim();
     if(dateValueStr.length() == 10){
         dateValueStr = new StringBuilder(dateValueStr).append(" 00:00:00").toString();
     }else if(dateValueStr.length() == 16){
         dateValueStr = new StringBuilder(dateValueStr).append(":00").toString();
     }
     try {
         Date date = sdf.parse(dateValueStr);
         return date;
     } catch (ParseException e) {
         LOG.error("日期格式不对", e);
     }
     // A date that cannot be parsed is logged and gives null, which the caller writes as the SQL
     // word null.
     return null;
 }
 
}
