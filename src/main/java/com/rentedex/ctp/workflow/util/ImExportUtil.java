/*
 * Converts workflow process templates and their sub-process bindings to and from XML text. Export
 * groups the bindings by template id, then builds one "workflow" document per template with each
 * template field as a child element and a "bindSubprocesses" list, and returns the strings keyed
 * by template id. Import reads files or strings into dom4j documents through a reader with
 * external entities and external DTD loading turned off. It then maps element names back onto
 * template and binding fields and pairs each template with its bindings. Most field-level parse
 * errors are logged and skipped, so one bad value leaves that field unset instead of dropping the
 * template.
 */
package com.rentedex.ctp.workflow.util;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.po.SubProcessSetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ImExportUtil {
    /**
     * Shared by all the static methods; most import failures end here as log entries instead of
     * being thrown to the caller.
     */
    private static final Log logger=CtpLogFactory.getLog(ImExportUtil.class);
    /**
     * 创建导出的xml需要的map
     * @param templateList
     * @param subSetList
     * @return key 模板id，value 每个模板按照标准xml 格式导出的字符串
     */
    public static Map<String,String> createExpertMap(List<ProcessTemplete> templateList, List<SubProcessSetting> subSetList){
        // Stays null for a null or empty template list, so callers get null rather than an empty
        // map.
        Map<String,String> result = null;
        if(templateList!=null && templateList.size()>0){
            result = new HashMap<String,String>();
            // Groups settings by template id so each template exports with only its own bindings.
            Map<Long,List<SubProcessSetting>> subMap = createSubMap(subSetList);
            // Each template becomes one XML string; the template's own bindings come from the
            // grouped map built above.
            for(ProcessTemplete templete : templateList){
                    // A template with no bindings gets null from subMap, and createExportMsg still
                    // writes an empty bindSubprocesses element for it.
                    String expertMeg = createExportMsg(templete, subMap.get(templete.getId()));
                    // Keys are String.valueOf of the id, so a null id gives the key "null" and two
                    // templates with the same id keep only the later string.
                    result.put(String.valueOf(templete.getId()), expertMeg);
            }
        }
        return result;
    }

    /**
     * 创建导入流程模板map
     * @param files
     * @return
     */
    public static Map<ProcessTemplete,List<SubProcessSetting>> createImportMap(File[] files){
        // Null for a null or empty file array; otherwise one entry per file that yields a
        // template.
        Map<ProcessTemplete, List<SubProcessSetting>> result=null;
        if(files!=null&&files.length>0){
            result=new HashMap<ProcessTemplete, List<SubProcessSetting>>();
            for(File file : files){
                Document document = null;
                try {
                    // The first attempt reads the file directly as UTF-8 through the
                    // entity-restricted reader; only a DocumentException sends it to the
                    // line-by-line fallback.
                    SAXReader reader = createSecureReader();
                    reader.setEncoding("utf-8");
                    document = reader.read(file);
                } catch (DocumentException e) {
                    //解析失败时按行读取文件，去掉xml头后重新解析
                    BufferedReader reader = null;
                    try{
                        StringBuilder builder = new StringBuilder();
                        // FileReader uses the platform default charset, unlike the UTF-8 first
                        // attempt.
                        reader = new BufferedReader(new FileReader(file));
                        String line = null;
                        while((line = reader.readLine())!=null){
                            // readLine strips line breaks, so a line break is appended after each
                            // line.
                            builder.append(line).append('\n');
                        }
                        String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
                        String content = builder.toString();
                        // The header is matched as exact text, so a declaration written with
                        // single quotes or a different encoding name is not found and the whole
                        // content is parsed as read.
                        int headerIndex = content.indexOf(header);
                        // Everything after the matched declaration is kept; a string parsed
                        // through a StringReader needs no encoding declaration.
                        String realContent = headerIndex >= 0 ? content.substring(headerIndex + header.length()) : content;
                        // The fallback uses the same restricted reader; if this parse also fails,
                        // e3 logs it and document stays null.
                        document = parseXml(realContent);
                    }catch (FileNotFoundException e1) {
                        logger.error("文件没有找到!", e1);
                    }catch(IOException e2){
                        logger.error("IO异常", e2);
                    } catch (DocumentException e3) {
                        logger.error("用dom4j解析xml文档出现问题,请检查!", e3);
                    } finally{
                        if(null!=reader){
                            try {
                                reader.close();
                            } catch (IOException e1) {
                                logger.error("reader关闭异常,请检查!", e1);
                            }
                        }
                    }
                }
                // A file that could not be read or parsed by either path is logged and skipped,
                // and the loop continues with the next file.
                if(document!=null){
                    ProcessTemplete templete = createTemplateFromDocument(document);
                    List<SubProcessSetting> subSettingList=createSubSettingListFromDocument(document);
                    // A document whose root has no children yields a null template and is not
                    // added.
                    if (templete != null) result.put(templete, subSettingList);
                }else{
                    logger.error("document is null,please check it!");
                }
            }
        }
        return result;
    }
    
    /**
     * Returns null for a null or empty list. A string that fails to parse is logged and skipped.
     */
    public static Map<ProcessTemplete,List<SubProcessSetting>> createImportMap(List<String> stringList){
        // A DocumentException from one string is logged and that string skipped, so the map can
        // hold fewer entries than the list.
        Map<ProcessTemplete, List<SubProcessSetting>> result=null;
        if(stringList!=null&&stringList.size()>0){
            result=new HashMap<ProcessTemplete, List<SubProcessSetting>>();
            for(String text : stringList){
                try {
                    Document document = parseXml(text);
                    // Template and bindings are read from the same document; a document without
                    // child elements gives a null template and is not added.
                    ProcessTemplete templete = createTemplateFromDocument(document);
                    List<SubProcessSetting> subSettingList=createSubSettingListFromDocument(document);
                    if(templete!=null)
                        result.put(templete, subSettingList);
                } catch (DocumentException e) {
                    logger.error("", e);
                }
            }
        }
        return result;
    }

    /**
     * 创建不加载外部实体的SAXReader
     */
    private static SAXReader createSecureReader() {
        // If a feature cannot be set, the error is logged and the reader is still returned with
        // whatever features were applied.
        SAXReader reader = new SAXReader();
        // All three features share one try block, so if one cannot be set, the ones after it are
        // not attempted.
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // The exception is logged with an empty message and the reader is still returned.
            logger.error("", e);
        }
        return reader;
    }

    /**
     * 解析xml字符串
     */
    private static Document parseXml(String text) throws DocumentException {
        // A new reader is created per call, so no parser state carries over between documents.
        return createSecureReader().read(new StringReader(text));
    }
    
    /**
     * 根据子流程设置list，创建与模板id对应的map
     * @param subSetList
     * @return
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static Map<Long, List<SubProcessSetting>> createSubMap(List<SubProcessSetting> subSetList) {
        // Null ids are grouped under a null key, which HashMap allows.
        Map<Long, List<SubProcessSetting>> subMap = new HashMap(subSetList == null ? 0 : subSetList.size());
        // Example: bindings with template ids 1, 2, 1 give {1=[first, third], 2=[second]}, keeping
        // list order within each group.
        if (subSetList != null && subSetList.size() > 0) {
            for (SubProcessSetting subSet : subSetList) {
                Long templateId = subSet.getTempleteId();
                List<SubProcessSetting> tempSubSetList = subMap.get(templateId);
                if (tempSubSetList == null) {
                    tempSubSetList = new ArrayList<SubProcessSetting>();
                }
                tempSubSetList.add(subSet);
                // For a new group this stores the fresh list; for an existing group it stores the
                // same list again.
                subMap.put(templateId, tempSubSetList);
            }
        }
        return subMap;
    }

    /**
     * 通过document 得到ProcessTemplete
     * @param document
     */
    private static ProcessTemplete createTemplateFromDocument(Document document){
        ProcessTemplete result=null;
        if(document!=null){
            Element rootElement = document.getRootElement();
            // Only direct children of the root are read, in document order; a repeated element
            // name overwrites the field with the later value.
            List<Element> childList = rootElement.elements();
            // A root with no child elements leaves result null, which both importers treat as no
            // template.
            if(childList!=null&&childList.size()>0){
                result=new ProcessTemplete();
                for(Element element : childList){//遍历所有的属性赋值给result
                    try {
                        // Names not handled below, including bindSubprocesses, modifyDate and
                        // modifyUser, do not set any field.
                        String name = element.getName();
                        String text = element.getTextTrim();
                        if("id".equals(name)){
                            // Unlike the other numeric fields there is no isNotNull guard, so an
                            // empty id, as written by export for a null id, throws and is logged,
                            // leaving id unset.
                            result.setId(Long.parseLong(text));
                        }else if("processName".equals(name)){
                            result.setProcessName(text);
                        }else if("workflow".equals(name)){
                            result.setWorkflow(text);
                        }else if("workflowRule".equals(name)){
                            result.setWorkflowRule(text);
                        }else if("createDate".equals(name)){
                            if(isNotNull(text)){
                                // The export side writes this value with DateUtil.getDateAndTime.
                                Date date = DateUtil.toDate(text);
                                result.setCreateDate(new Timestamp(date.getTime()));
                            }
                        }else if("modifyDate".equals(name)){
                        }else if("createUser".equals(name)){
                            result.setCreateUser(text);
                        }else if("modifyUser".equals(name)){
                        }else if("appId".equals(name)){
                            // Example: an exported null appId is written as String.valueOf(null),
                            // which is "null", and addText turns it into empty text; here that
                            // empty text fails isNotNull and appId stays unset.
                            if(isNotNull(text))
                            result.setAppId(Long.parseLong(text));
                        }else if("state".equals(name)){
                            if(isNotNull(text))
                            result.setState(Integer.parseInt(text));
                        }else if("batchId".equals(name)){
                            if(isNotNull(text))
                            result.setBatchId(Long.parseLong(text));
                        }else if("oldTemplateId".equals(name)){
                            if(isNotNull(text))
                            result.setOldTemplateId(Long.parseLong(text));
                        }
                    } catch (Exception e) {
                        // The error covers only the current element; the loop goes on with the
                        // next field.
                        logger.error("", e);
                    }

                }
            }
        }
        return result;
    }

    /**
     * 从xml的document对象中获取子流程设置需要创建"子流程绑定列表"的列表
     * @param document
     */
    private static List<SubProcessSetting> createSubSettingListFromDocument(Document document) {
        List<SubProcessSetting> result=null;
        if(document!=null){
            Element rootElement = document.getRootElement();
            // Only the first bindSubprocesses element is used; any others are ignored.
            List<Element> bindSubprocesses = rootElement.elements("bindSubprocesses");
            if(bindSubprocesses!=null&&bindSubprocesses.size()>0){
                Element element = bindSubprocesses.get(0);
                List<Element> subElementList = element.elements("bindSubprocess");
                // Without bindSubprocess children the result stays null, so a template exported
                // with no bindings imports with a null list.
                if(subElementList!=null&&subElementList.size()>0){
                    result=new ArrayList<SubProcessSetting>();
                    for(Element bindSubProcess:subElementList){
                        List<Element> subPropElementList = bindSubProcess.elements();
                        // A bindSubprocess element with no children is skipped and adds no
                        // setting.
                        if(subPropElementList!=null && subPropElementList.size()>0){
                            SubProcessSetting subSetting=new SubProcessSetting();
                            for(Element element2 : subPropElementList){
                                try {
                                    String name = element2.getName();
                                    String text = element2.getTextTrim();

                                    if("id".equals(name)){
                                        // Id, mainTemplateId, subTemplateId and flowRelationType
                                        // are parsed without an isNotNull check, so empty text
                                        // throws NumberFormatException; the catch below logs it
                                        // and leaves that field unset.
                                        subSetting.setId(Long.parseLong(text));
                                    }else if("subject".equals(name)){
                                        subSetting.setSubject(text);
                                    }else if("mainTemplateId".equals(name)){
                                        subSetting.setTempleteId(Long.parseLong(text));
                                    }else if("mainNodeId".equals(name)){
                                        subSetting.setNodeId(text);
                                    }else if("subTemplateId".equals(name)){
                                        subSetting.setNewflowTempleteId(Long.parseLong(text));
                                    }else if("subTemplateSender".equals(name)){
                                        subSetting.setNewflowSender(text);
                                    }else if("triggerCondition".equals(name)){
                                        subSetting.setTriggerCondition(text);
                                    }else if("triggerConditionTitle".equals(name)){
                                        subSetting.setConditionTitle(text);
                                    }else if("triggerConditionBase".equals(name)){
                                        // Empty text or "null" leaves the condition base unset
                                        // instead of storing it.
                                        if(isNotNull(text))
                                            subSetting.setConditionBase(text);
                                    }else if("isForce".equals(name)){
                                        // Boolean.parseBoolean returns true only for "true" in any
                                        // case; empty or other text gives false without an
                                        // exception.
                                        subSetting.setIsForce(Boolean.parseBoolean(text));
                                    }else if("flowRelationType".equals(name)){
                                        subSetting.setFlowRelateType(Integer.parseInt(text));
                                    }else if("canViewByMain".equals(name)){
                                        subSetting.setIsCanViewByMainFlow(Boolean.parseBoolean(text));
                                    }else if("canViewMain".equals(name)){
                                        subSetting.setIsCanViewMainFlow(Boolean.parseBoolean(text));
                                    }else if("createTime".equals(name)){
                                        if(isNotNull(text)){
                                            Date date = DateUtil.toDate(text);
                                            subSetting.setCreateTime(date);
                                        }
                                    }
                                } catch (Exception e) {
                                    logger.error("根据xml文档对象创建子流程绑定数据发生异常，请检查!",e);
                                }
                            }
                            // Added even when some fields failed to parse, leaving those fields
                            // unset.
                            result.add(subSetting);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 判断是否为null string
     * @param string
     * @return
     */
    private static boolean isNotNull(String string){
        // Unlike addText, the "null" check here is case-sensitive, so "NULL" counts as present.
        boolean result=false;
        // Treats null, empty and the literal "null" (case-sensitive) as absent.
        if(string!=null&&!"".equals(string)&&!"null".equals(string)){
            result=true;
        }
        return result;
    }
    /**
     * 生成导出格式的字符串
     * @param templete
     * @param subSetList
     */
    private static String createExportMsg(ProcessTemplete templete, List<SubProcessSetting> subSetList) {
        // Each template gets its own document; the UTF-8 encoding setting goes into the
        // declaration written by asXML.
        Document d = DocumentHelper.createDocument();
        d.setXMLEncoding("UTF-8");
        // A null template yields an empty workflow root. Otherwise bindSubprocesses is always
        // written, even with no entries, and import then returns null for that empty list.
        Element root = DocumentHelper.createElement("workflow");

        if (templete != null) {
            //获取 流程模板xml 文档
            root = createTempleteExportMsg(templete, root);
            Element bindSubprocesses = DocumentHelper.createElement("bindSubprocesses");

            if (subSetList != null && subSetList.size() > 0) {
                for (SubProcessSetting subSet : subSetList) {
                    if (subSet != null) {
                        Element bindSubprocess = DocumentHelper.createElement("bindSubprocess");
                        //获取子流程设置 xml 文档
                        bindSubprocess = createSubProcessSettingExportMsg(subSet, bindSubprocess);
                        bindSubprocesses.add(bindSubprocess);
                    }
                }
            }
            root.add(bindSubprocesses);
        }
        d.add(root);
        // Serialises the whole document, declaration included, into the string used as the map
        // value.
        return d.asXML();
    }

    /**
     * 获取 流程模板xml 文档
     * @param templete
     */
    private static Element createTempleteExportMsg(ProcessTemplete templete, Element root) {
        if (templete != null&&root!=null) {
            // String.valueOf turns a null id into "null", and addText writes that as empty text.
            Element idElement = createTextElement("id", String.valueOf(templete.getId()));
            root.add(idElement);
            Element processNameElement = createTextElement("processName", templete.getProcessName());
            root.add(processNameElement);
            String workflowXml = templete.getWorkflow();
            // Matches one digit, '|' or '-' followed by one or more digits. For example DR="-12"
            // and DR="345" become DR="", while DR="5" is kept because it has only one character.
            String regex = "DR=\"[\\d|-]\\d+\"";//清空DR属性中的数值
            workflowXml = workflowXml.replaceAll(regex, "DR=\"\"");
            // CDATA keeps the workflow XML markup as character data inside this element rather
            // than as nested elements.
            Element workflowElement = createCDATAElement("workflow", workflowXml);
            root.add(workflowElement);
            Element workflowRuleElement = createCDATAElement("workflowRule", templete.getWorkflowRule());
            root.add(workflowRuleElement);
            // DateUtil formats the date here; import parses it back with DateUtil.toDate and skips
            // it when empty.
            Element createDateElement = createTextElement("createDate", DateUtil.getDateAndTime(templete.getCreateDate()));
            root.add(createDateElement);
            Element createUserElement =  createTextElement("createUser",templete.getCreateUser());
            root.add(createUserElement);
            // appId, state, batchId and oldTemplateId use String.valueOf, so nulls are written as
            // empty text and import leaves those fields unset.
            Element appIdElement = createTextElement("appId",String.valueOf(templete.getAppId()));
            root.add(appIdElement);
            Element stateElement = createTextElement("state",String.valueOf(templete.getState()));
            root.add(stateElement);
            Element batchIdElement = createTextElement("batchId",String.valueOf(templete.getBatchId()));
            root.add(batchIdElement);
            Element oldTemplateIdElement = createTextElement("oldTemplateId",String.valueOf(templete.getOldTemplateId()));
            root.add(oldTemplateIdElement);
        }
        // The same root element that was passed in is returned, with the child elements appended
        // to it.
        return root;
    }

    /**
     *生成text 类型的dom元素节点
     * @param tagName dom元素节点名
     * @param text 文本内容
     * @return 返回元素节点
     */
    private static Element createTextElement(String tagName, String text) {
        Element element = DocumentHelper.createElement(tagName);
        // An element is still created for a null text, holding empty text, so every expected tag
        // is present in the output.
        addText(element, text);
        return element;
    }

    /**
     *生成cdata 类型的dom元素节点
     * @param tagName dom元素节点名
     * @param text 文本内容
     * @return 返回元素节点
     */
    private static Element createCDATAElement(String tagName, String text) {
        Element element = DocumentHelper.createElement(tagName);
        addCDATA(element, text);
        return element;
    }

    /**
     * 给节点添加text
     * @param element 节点
     * @param text 文本内容
     */
    private static void addText(Element element, String text) {
        if (element != null) {//判断传入的变量是否有效
            // Compared ignoring case, so genuine text "null" or "NULL" is written as empty.
            if (text == null || "null".equalsIgnoreCase(text)) {//判断text是否为null
                text = "";
            }
            // Text added this way is escaped by dom4j when serialised, so characters such as < and
            // & are kept.
            element.addText(text);
        }
    }

    /**
     * 给节点添加cdata
     * @param element 节点
     * @param text 文本内容
     */
    private static void addCDATA(Element element, String text) {
        if (element != null) {//判断传入的变量是否有效
            if (text == null || "null".equalsIgnoreCase(text)) {//判断text是否为null
                text = "";
            }
            // CDATA is used for content holding markup or expressions, which dom4j writes without
            // escaping.
            element.addCDATA(text);
        }
    }

    /**
     * 获取子流程设置 xml 文档
     * @param subSet 子流程设置实体类
     * @param bindSubprocess dom 节点
     * @return 返回一个子流程设置对应的节点
     */
    private static Element createSubProcessSettingExportMsg(SubProcessSetting subSet, Element bindSubprocess) {
        // Elements are appended in a fixed order, but import matches by name, so the order does
        // not matter when reading back.
        if (subSet != null) {
            Element idElement = createTextElement("id", String.valueOf(subSet.getId()));
            bindSubprocess.add(idElement);
            Element subjectElement = createTextElement("subject", subSet.getSubject());
            bindSubprocess.add(subjectElement);
            // These two ids are written with toString rather than String.valueOf, so both must be
            // non-null for the export to succeed.
            Element mainTemplateIdElement = createTextElement("mainTemplateId", subSet.getTempleteId().toString());
            bindSubprocess.add(mainTemplateIdElement);
            Element mainNodeIdElement = createTextElement("mainNodeId", subSet.getNodeId());
            bindSubprocess.add(mainNodeIdElement);
            Element subTemplateIdElement = createTextElement("subTemplateId", subSet.getNewflowTempleteId().toString());
            bindSubprocess.add(subTemplateIdElement);
            Element subTemplateSenderElement = createTextElement("subTemplateSender",subSet.getNewflowSender());
            bindSubprocess.add(subTemplateSenderElement);
            Element triggerConditionElement = createCDATAElement("triggerCondition", subSet.getTriggerCondition());
            bindSubprocess.add(triggerConditionElement);
            Element triggerConditionTitleElement = createCDATAElement("triggerConditionTitle", subSet.getConditionTitle());
            bindSubprocess.add(triggerConditionTitleElement);
            // A missing condition base is written as empty text, which import leaves unset through
            // its isNotNull check.
            Element triggerConditionBaseElement = createTextElement("triggerConditionBase", subSet.getConditionBase());
            bindSubprocess.add(triggerConditionBaseElement);
            // If getIsForce gives null, it is written as empty text and comes back as false on
            // import.
            Element isForceElement = createTextElement("isForce",String.valueOf(subSet.getIsForce()));
            bindSubprocess.add(isForceElement);
            // A null relation type is written as empty text, which makes Integer.parseInt throw on
            // import; the error is logged and the field stays unset.
            Element flowRelationTypeElement = createTextElement("flowRelationType",String.valueOf(subSet.getFlowRelateType()));
            bindSubprocess.add(flowRelationTypeElement);
            Element canViewByMainElement = createTextElement("canViewByMain",String.valueOf(subSet.getIsCanViewByMainFlow()));
            bindSubprocess.add(canViewByMainElement);
            Element canViewMainElement = createTextElement("canViewMain",String.valueOf(subSet.getIsCanViewMainFlow()));
            bindSubprocess.add(canViewMainElement);
            // The creation time goes through the same DateUtil formatting as the template's
            // createDate, and import skips it when empty.
            Element createTimeElement = createTextElement("createTime", DateUtil.getDateAndTime(subSet.getCreateTime()));
            bindSubprocess.add(createTimeElement);
        }
        // Returns the element that was passed in, now filled; for a null setting it is returned
        // unchanged.
        return bindSubprocess;
    }
}
