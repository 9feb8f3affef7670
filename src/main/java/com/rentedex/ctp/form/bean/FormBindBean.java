/*
 * Holds a form's binding configuration: the form code, the IDs of fields whose changes are logged,
 * a list of workflow-bound templates, and an insertion-ordered map of non-workflow binding
 * authorizations keyed by the decimal string of each authorization's ID. loadFromXml and
 * getXmlString read and write the same Bind element layout. That layout covers only the id,
 * FormCode, LogFieldList and FormBindAuthList parts; neither the type nor the workflow templates
 * are written to it. convertRedirectJSON2FlowTemplate turns edited values from a request map into
 * authorization lists attached to a cached workflow template. clone(FormBean) builds a copy whose
 * collections and authorizations are not shared with the original, and whose authorizations point
 * back at the copy.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.SelectPersonOperation;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.dom4j.Attribute;
import org.dom4j.Element;

public class FormBindBean extends BasePO {

    private static final Log         LOGGER               = CtpLogFactory.getLog(FormBindBean.class);

    private static final long        serialVersionUID     = 5301983879415217084L;
    /**
     * 表单类型
     */
    private String                   type;
    /**
     * 表单编码
     */
    private String                   formCode             = "";
    /**
     * 表单Bean
     */
    private FormBean                 formBean;
    /**
     * 需要记录日志的字段ID列表
     */
    private List<String>               logFieldList         = new ArrayList<String>();
    /**
     * 流程绑定模板列表
     */
    private List<CtpTemplate>              flowTemplateList     = new ArrayList<CtpTemplate>();
    /**
     * 非流程绑定模板信息.key=FormBindAuthBean的ID,value = FormBindAuthBean
     */
    private Map<String, FormBindAuthBean> unFlowTemplateMap    = new LinkedHashMap<String, FormBindAuthBean>();

    /**
     * Returns the non-workflow authorizations that checkRight accepts for the user, in the map's
     * insertion order, or an empty list if none match; the Long is unboxed, so a null ID throws
     * NullPointerException.
     */
    public List<FormBindAuthBean> getUnflowFormBindAuthByUserId(Long userId) throws BusinessException {
        List<FormBindAuthBean> returnList = new ArrayList<FormBindAuthBean>();
        for (Map.Entry<String, FormBindAuthBean> formBindEntry : unFlowTemplateMap.entrySet()) {
            FormBindAuthBean bindAuth = formBindEntry.getValue();
            if (bindAuth.checkRight(userId.longValue())) {
                returnList.add(bindAuth);
            }
        }
        return returnList;
    }

    /**
     * 构造方法
     */
    public FormBindBean() {
        // Each new instance gets a freshly generated ID; loadFromXml overwrites it when the XML
        // carries an id attribute.
        this.setId(UUIDLong.longUUID());
    }

    /**
     * 添加非流程绑定模板信息
     */
    public void addFormBeanAuthBean(FormBindAuthBean formBindAuthBean) {
        // The key is the ID's decimal string, the same form that getFormBindAuthBean and
        // getUnFlowTemplateById look up; adding a bean whose ID is already a key replaces the old
        // bean while keeping its original position in the LinkedHashMap.
        this.unFlowTemplateMap.put(formBindAuthBean.getId() + "", formBindAuthBean);
    }

    /**
     * 获取非流程绑定模板信息
     */
    public FormBindAuthBean getFormBindAuthBean(String id) {
        return this.unFlowTemplateMap.get(id);
    }

    /**
     * Linear search by ID over the workflow templates; returns the first match or null.
     */
    public CtpTemplate getFlowTemplate(long id) {
        for (CtpTemplate template : flowTemplateList ) {
            if (template.getId() == id) {
                return template;
            }
        }
        return null;
    }

    /**
     * 添加流程绑定模板，已存在同ID模板时先移除
     */
    public void addFlowTemplate(CtpTemplate template) {
        // Replacing means removing the old entry and appending the new one, so a replaced template
        // moves to the end of the list, unlike updateCtpTemplate2Cache, which keeps its position.
        CtpTemplate tempTemplate = getFlowTemplate(template.getId());
        if (tempTemplate != null) {
            flowTemplateList.remove(tempTemplate);
        }
        flowTemplateList.add(template);
    }

    public void removeFlowTemplate(long id) {
        CtpTemplate tempTemplate = getFlowTemplate(id);
        if (tempTemplate != null) {
            flowTemplateList.remove(tempTemplate);
        }
    }

    /**
     * Swaps the given template in at the index of the entry with the same ID, so list order is
     * kept; when no entry matches, nothing is added. The argument is returned in both cases.
     */
    public CtpTemplate updateCtpTemplate2Cache(CtpTemplate template) {
        for (int index = 0; index < flowTemplateList.size(); index++) {
            CtpTemplate ctpTemplate = flowTemplateList.get(index);
            if (ctpTemplate.getId().longValue() == template.getId().longValue()) {
                flowTemplateList.remove(index);
                flowTemplateList.add(index, template);
                return template;
            }
        }
        return template;
    }

    /**
     * 从XML文件中初始化该对象
     */
    public void loadFromXml(Element rootElement) throws BusinessException {
        //id
        Attribute att = rootElement.attribute("id");
        if (att != null) {
            // The attribute text goes through FormCharset before parsing; a non-numeric value
            // makes parseLong throw NumberFormatException.
            this.setId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));
        }
        //表单编码
        Element element = rootElement.element("FormCode");
        if (element != null) {
            this.setFormCode(element.getText());
        }
        //需要记录日志的字段
        element = rootElement.element("LogFieldList");
        if (element != null) {
            // The list is cleared only when the element is present, so XML without LogFieldList
            // keeps the fields already held.
            this.logFieldList.clear();
            List<Element> elements = element.elements();
            for (Element child : elements) {
                att = child.attribute("name");
                String lValue = FormCharset.getInstance().selfXML2JDK(att.getValue());
                // Names that are blank after conversion are skipped.
                if (Strings.isNotBlank(lValue)) {
                    this.logFieldList.add(FormCharset.getInstance().selfXML2JDK(att.getValue()));
                }
            }
        }
        //非流程的授权信息
        element = rootElement.element("FormBindAuthList");
        // Unlike the log fields, the authorization map is not cleared first: loaded beans are
        // added, and one whose ID is already a key replaces the earlier entry.
        if (element != null) {
            List<Element> elements = element.elements();
            for (Element child : elements) {
                FormBindAuthBean bindAuthBean = new FormBindAuthBean();
                // The back-reference to this bean is set before the child parses its own element.
                bindAuthBean.setFormBindBean(this);
                bindAuthBean.loadFromXml(child);
                this.unFlowTemplateMap.put(bindAuthBean.getId() + "", bindAuthBean);
            }
        }
    }

    /**
     * 以XML文件格式转换该表单绑定信息
     */
    public String getXmlString(int aSpace) throws BusinessException {
        // Example with aSpace 0: the output starts with <Bind id="123" > and a CRLF, child
        // elements are indented by 4 spaces and their items by 8, and it ends with </Bind>.
        StringBuilder fbuilder = new StringBuilder();
        //标记集合
        fbuilder.append(StringUtils.space(aSpace)).append("<").append("Bind").append(" ");
        fbuilder.append("id").append("=\"").append(this.getId()).append("\"").append(" ");
        fbuilder.append(">\r\n");
        //表单编码
        if (formCode != null) {
            fbuilder.append(StringUtils.space(4 + aSpace)).append("<");
            fbuilder.append("FormCode").append(" >");
            fbuilder.append(Strings.toXmlStr(formCode));
            fbuilder.append("</").append("FormCode").append(">\r\n");
        }
        //需要记录日志的字段
        if (logFieldList != null && !logFieldList.isEmpty()) {
            fbuilder.append(StringUtils.space(4 + aSpace)).append("<");
            fbuilder.append("LogFieldList").append(" >\r\n");
            for (String fieldList : logFieldList) {
                fbuilder.append(StringUtils.space(8 + aSpace)).append("<");
                fbuilder.append("LogField").append(" ");
                fbuilder.append("name=\"").append(Strings.toXmlStr(fieldList)).append("\" ");
                fbuilder.append("/>\r\n");
            }
            fbuilder.append(StringUtils.space(4 + aSpace)).append("</").append("LogFieldList")
                    .append(">\r\n");
        }
        //非流程的授权信息
        if ((unFlowTemplateMap != null) && (!unFlowTemplateMap.isEmpty())) {
            fbuilder.append(StringUtils.space(4 + aSpace)).append("<");
            fbuilder.append("FormBindAuthList").append(" >\r\n");
            Set<String> auths = unFlowTemplateMap.keySet();
            for (String auth : auths) {
                FormBindAuthBean authBean = unFlowTemplateMap.get(auth);
                fbuilder.append(authBean.getXmlString(8 + aSpace));
            }
            fbuilder.append(StringUtils.space(4 + aSpace)).append("</").append("FormBindAuthList")
                    .append(">\r\n");
        }
        fbuilder.append(StringUtils.space(aSpace)).append("</").append("Bind").append(">\r\n");
        return fbuilder.toString();
    }

    /**
     * Keeps the current form bean on the copy; use clone(FormBean) to attach the copy to a
     * different form.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.clone(formBean);
    }

    public Object clone(FormBean fb) throws CloneNotSupportedException {
        // super.clone is shallow. The collections below are replaced so the copy does not share
        // them, empty ones too.
        FormBindBean tempFormBindBean = (FormBindBean) super.clone();
        // The copy carries the same ID as the original.
        tempFormBindBean.setId(id);
        tempFormBindBean.setFormBean(fb);
        //流程模版集合
        if (Strings.isNotEmpty(flowTemplateList)) {
            List<CtpTemplate> ctpTemplates = new ArrayList<CtpTemplate>();
            CtpTemplate temp;
            for (CtpTemplate ctpTemplate : flowTemplateList) {
                // Each template is cloned and then given its source's ID again, so getFlowTemplate
                // finds the copy under the same ID.
                temp = ctpTemplate.clone();
                temp.setId(ctpTemplate.getId());
                ctpTemplates.add(temp);
            }
            tempFormBindBean.setFlowTemplateList(ctpTemplates);
        } else if (flowTemplateList != null) {
            tempFormBindBean.setFlowTemplateList(new ArrayList<CtpTemplate>());
        }
        //需要记录日志的字段集合
        if (Strings.isNotEmpty(logFieldList)) {
            List<String> strings = new ArrayList<String>();
            for (String string : logFieldList) {
                strings.add(string + "");
            }
            tempFormBindBean.setLogFieldList(strings);
        } else if (logFieldList != null) {
            tempFormBindBean.setLogFieldList(new ArrayList<String>());
        }

        //非流程的授权信息
        Map<String, FormBindAuthBean> tempFormBindAuthMap = new LinkedHashMap<String, FormBindAuthBean>();

        // Each authorization is cloned with the new copy as its owner and kept under the same key,
        // so the copy's map has the same keys in the same order.
        Iterator<java.util.Map.Entry<String, FormBindAuthBean>> it = unFlowTemplateMap.entrySet().iterator();
        Map.Entry<String, FormBindAuthBean> tempEntry = null;
        FormBindAuthBean ftb;
        while (it.hasNext()) {
            tempEntry = it.next();
            ftb = (FormBindAuthBean)tempEntry.getValue().clone(tempFormBindBean);
            tempFormBindAuthMap.put(tempEntry.getKey(), ftb);
        }
        tempFormBindBean.setUnFlowTemplateMap(tempFormBindAuthMap);
        return tempFormBindBean;
    }

    /**
     * Applies one edit from a request map to the cached workflow template whose ID is the numeric
     * text of secondReference; an unknown ID does nothing. thirdReference picks the kind of edit.
     * The value auth builds CtpTemplateAuth entries and stores them in the template's extra
     * attribute authList. The value authRelation builds CtpTemplateRelationAuth entries and stores
     * them under relationAuthList. Any other value does nothing. Either list replaces the earlier
     * value only when its input text is not blank.
     */
    public void convertRedirectJSON2FlowTemplate(Map<String, Object> map) throws BusinessException {
        CtpTemplate template = getFlowTemplate(Long.valueOf(map.get("secondReference").toString()));
        if (template == null) return;

        if ("auth".equals(map.get("thirdReference"))) {
            //编辑节点权限
            String value4System = map.get("value4System") == null ? "" : map.get("value4System").toString();
            String newValue = map.get("newValue") == null ? "" : map.get("newValue").toString();
            String value4Show = map.get("value4Show") == null ? "" : map.get("value4Show").toString();
            if (Strings.isNotBlank(value4System)) {
                List<CtpTemplateAuth> authList = new ArrayList<CtpTemplateAuth>();

                boolean notSaveAuthId = false;
                // With a blank value4Show, every entry gets authId 0 and the second part of each
                // item is not parsed.
                if (Strings.isBlank(value4Show)) {
                    notSaveAuthId = true;
                }
                // newValue falls back to value4System, which is known to be non-blank at this
                // point.
                if (Strings.isBlank(newValue)) {
                    newValue = value4System;
                }

                // Items are comma-separated, each written as type|id. Example: newValue "A|5,B|7"
                // with a non-blank value4Show gives two auths, type A with id 5 and sort 1, then
                // type B with id 7 and sort 2, both taking moduleId and moduleType from the
                // template.
                String[] authObj = newValue.split(",");
                String authStr;
                String[] authSp;
                CtpTemplateAuth templateAuth;
                int sort = 1;
                for (String string : authObj) {
                    authStr = string;
                    templateAuth = new CtpTemplateAuth();
                    authSp = authStr.split("\\|");
                    templateAuth.setId(UUIDLong.longUUID());
                    templateAuth.setAuthId(notSaveAuthId ? 0L : Long.parseLong(authSp[1]));
                    templateAuth.setAuthType(authSp[0]);
                    templateAuth.setModuleId(template.getId());
                    templateAuth.setCreateDate(new Date());
                    templateAuth.setModuleType(template.getModuleType());
                    templateAuth.setSort(sort++);
                    authList.add(templateAuth);
                }
                template.putExtraAttr("authList", authList);
            }
        } else if ("authRelation".equals(map.get("thirdReference"))) {
            //关联权限
            String newValue = map.get("newValue") == null ? "" : map.get("newValue").toString();
            if (Strings.isNotBlank(newValue)) {
                List<CtpTemplateRelationAuth> relationAuthList = new ArrayList<CtpTemplateRelationAuth>();
                // Uses the same comma and type|value format as the auth branch, but the type goes
                // through SelectPersonOperation.changeType, the second part is kept as text, and
                // no sort is assigned.
                String[] relationAuthObj = newValue.split(",");
                String authStr;
                String[] authSp;
                CtpTemplateRelationAuth formRelationAuth;
                for (String string : relationAuthObj) {
                    authStr = string;
                    formRelationAuth = new CtpTemplateRelationAuth();
                    authSp = authStr.split("\\|");
                    formRelationAuth.setIdIfNew();
                    formRelationAuth.setTemplateId(template.getId());
                    formRelationAuth.setAuthType(SelectPersonOperation.changeType(authSp[0]));
                    formRelationAuth.setAuthValue(String.valueOf(authSp[1]));
                    formRelationAuth.setCreateDate(new Date());
                    relationAuthList.add(formRelationAuth);
                }
                template.putExtraAttr("relationAuthList", relationAuthList);
            }
        }
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the formCode
     */
    public String getFormCode() {
        return formCode;
    }

    /**
     * @param formCode the formCode to set
     */
    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    /**
     * @return the logFieldList
     */
    public List<String> getLogFieldList() {
        return logFieldList;
    }

    /**
     * @param logFieldList the logFieldList to set
     */
    public void setLogFieldList(List<String> logFieldList) {
        this.logFieldList = logFieldList;
    }

    /**
     * @return the formBean
     */
    public FormBean getFormBean() {
        return formBean;
    }

    /**
     * @param formBean the formBean to set
     */
    public void setFormBean(FormBean formBean) {
        this.formBean = formBean;
    }

    /**
     * @return the flowTemplateList
     */
    public List<CtpTemplate> getFlowTemplateList() {
        // Callers get the live list; adding to it directly bypasses the same-ID replacement done
        // by addFlowTemplate.
        return this.flowTemplateList;
    }

    /**
     * @param flowTemplateList the flowTemplateList to set
     */
    public void setFlowTemplateList(List<CtpTemplate> flowTemplateList) {
        this.flowTemplateList = flowTemplateList;
    }

    /**
     * @return the unFlowTemplateMap
     */
    public Map<String, FormBindAuthBean> getUnFlowTemplateMap() {
        // Returns the live map, so changes made through it affect this bean.
        return unFlowTemplateMap;
    }

    /**
     * @param id the id of the FormBindAuthBean to look up
     */
    public FormBindAuthBean getUnFlowTemplateById(Long id) {
        // Converts the ID to its decimal string to match the keys written by addFormBeanAuthBean
        // and loadFromXml.
        return unFlowTemplateMap.get("" + id);
    }

    /**
     * @param unFlowTemplateMap the unFlowTemplateMap to set
     */
    public void setUnFlowTemplateMap(Map<String, FormBindAuthBean> unFlowTemplateMap) {
        this.unFlowTemplateMap = unFlowTemplateMap;
    }

}
