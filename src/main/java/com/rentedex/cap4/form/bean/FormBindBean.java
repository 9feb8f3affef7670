/*
 * Groups a form's bindings: a list of flow templates with one entry per id, an insertion-ordered
 * map of non-flow permission beans keyed by the text of their id, and a list of log field names.
 * Callers add, replace or remove templates by id, look up permission beans by Long or String id,
 * and filter them per user. getJsonMap and getJsonString4Db serialise the id, form code, log
 * fields and each permission bean for storage. The clone methods copy the lists and clone each
 * permission bean, passing it the new copy.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表单绑定关系bean
 *
 */
public class FormBindBean extends BasePO {

    private static final long serialVersionUID = 5301983879415217084L;

    /** 表单bean */
    private FormBean formBean;

    /** 流程模板列表 */
    private List<CtpTemplate> flowTemplateList;

    /** 流程外权限列表 */
    private Map<String, FormBindAuthBean> unFlowTemplateMap;

    /**
     * Defaults to an empty string, so getJsonMap writes "" rather than null when no code was set.
     */
    private String formCode = "";

    /** 日志管理 */
    private List<String> logFieldList;

    public FormBindBean() {
        super();
        // Every collection starts empty, and each new bean gets a fresh id from
        // UUIDLong.longUUID().
        this.logFieldList = new ArrayList<String>();
        this.flowTemplateList = new ArrayList<CtpTemplate>();
        this.unFlowTemplateMap = new LinkedHashMap<String, FormBindAuthBean>();
        this.setId(UUIDLong.longUUID());
    }

    public void addFormBindAuthBean(FormBindAuthBean formBindAuthBean) {
        // The key is the id turned to text with + "", so a null id becomes the key "null". A later
        // bean with the same id replaces the earlier one but keeps the earlier one's place in the
        // LinkedHashMap order.
        this.unFlowTemplateMap.put(formBindAuthBean.getId() + "", formBindAuthBean);
    }

    public FormBindAuthBean getUnFlowTemplateById(Long id) {
        // The Long is turned to text the same way as in addFormBindAuthBean, so this and
        // getFormBindAuthBean reach the same keys.
        return this.unFlowTemplateMap.get(id + "");
    }

    public FormBindAuthBean getFormBindAuthBean(String id) {
        return this.unFlowTemplateMap.get(id);
    }

    /**
     * 获取用户有权限的流程外权限
     *
     * @param userId
     * @return
     * @throws BusinessException
     */
    public List<FormBindAuthBean> getUnflowFormBindAuthByUserId(Long userId) throws BusinessException {
        List<FormBindAuthBean> returnList = new ArrayList<>();
        // Beans are checked in insertion order, so the result keeps that order. userId is unboxed
        // and must not be null.
        for (Map.Entry<String, FormBindAuthBean> formBindEntry : unFlowTemplateMap.entrySet()) {
            FormBindAuthBean bindAuth = formBindEntry.getValue();
            if (bindAuth.checkRight(userId.longValue())) {
                returnList.add(bindAuth);
            }
        }

        return returnList;
    }

    /**
     * 获取流程模板
     *
     * @param id
     * @return
     */
    public CtpTemplate getFlowTemplate(long id) {
        for (CtpTemplate c : this.flowTemplateList) {
            // The template's id is unboxed for the comparison, so every template in the list needs
            // a non-null id. The first match is returned, or null when none matches.
            if (c.getId() == id) {
                return c;
            }
        }
        return null;
    }

    /**
     * 添加流程模板
     *
     * @param c
     */
    public void addFlowTemplate(CtpTemplate c) {
        // A template with the same id is removed and the new one is appended at the end, so ids
        // stay unique but the replaced entry moves last. Example: [A1, B2] plus A1' gives [B2,
        // A1'].
        CtpTemplate tempTemplate = this.getFlowTemplate(c.getId());
        if (tempTemplate != null) {
            this.flowTemplateList.remove(tempTemplate);
        }
        this.flowTemplateList.add(c);
    }

    /**
     * 删除流程
     *
     * @param id
     */
    public void removeFlowTemplate(long id) {
        CtpTemplate tempTemplate = this.getFlowTemplate(id);
        if (tempTemplate != null) {
            this.flowTemplateList.remove(tempTemplate);
        }
    }

    /**
     * 更新缓存中的流程 根据id
     *
     * @param c
     * @return
     */
    public CtpTemplate updateCtpTemplate2Cache(CtpTemplate c) {

        // Unlike addFlowTemplate, this keeps the position: [A1, B2] updated with B2' gives [A1,
        // B2']. When no id matches, the list is left unchanged and c is still returned.
        for (int i = 0; i < this.flowTemplateList.size(); i++) {

            CtpTemplate ctpTemplate = this.flowTemplateList.get(i);

            if (ctpTemplate.getId().longValue() == c.getId().longValue()) {

                this.flowTemplateList.remove(i);

                this.flowTemplateList.add(i, c);

                return c;

            }

        }

        return c;

    }

    /**
     * 重写克隆方法
     *
     * @return
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates with the current formBean, so the copy shares the same form bean reference.
        return clone(this.formBean);
    }

    /**
     * 克隆添加formBean
     *
     * @param fb
     * @return
     * @throws CloneNotSupportedException
     */
    public Object clone(FormBean fb) throws CloneNotSupportedException {

        // Each non-empty list is rebuilt below. An empty list is replaced with a new empty
        // list.
        FormBindBean tempFormBindBean = (FormBindBean) super.clone();

        // The id is copied explicitly, and fb is stored as given, not copied.
        tempFormBindBean.setId(id);

        tempFormBindBean.setFormBean(fb);

        if (Strings.isNotEmpty(flowTemplateList)) {

            List<CtpTemplate> ctpTemplates = new ArrayList<CtpTemplate>();

            for (CtpTemplate ctpTemplate : flowTemplateList) {

                // Each template is cloned, then given the original's id again so the copy keeps
                // the same id.
                CtpTemplate temp = ctpTemplate.clone();
                temp.setId(ctpTemplate.getId());
                ctpTemplates.add(temp);

            }

            tempFormBindBean.setFlowTemplateList(ctpTemplates);

        } else if (flowTemplateList != null) {
            // When the list is null, neither branch runs, so the copy keeps whatever super.clone()
            // gave it.
            tempFormBindBean.setFlowTemplateList(new ArrayList<CtpTemplate>());
        }

        if (Strings.isNotEmpty(logFieldList)) {

            List<String> strings = new ArrayList<String>();

            for (String string : logFieldList) {
                // Each entry is rebuilt with + "", so a null entry becomes the string "null" in
                // the copy.
                strings.add(string + "");
            }

            tempFormBindBean.setLogFieldList(strings);

        } else if (logFieldList != null) {
            tempFormBindBean.setLogFieldList(new ArrayList<String>());
        }

        // Keys and order are kept. Each permission bean is cloned with the new FormBindBean, not
        // with this one.
        Map<String, FormBindAuthBean> tempFormBindAuthMap = new LinkedHashMap<String, FormBindAuthBean>();

        Iterator<Map.Entry<String, FormBindAuthBean>> it = unFlowTemplateMap.entrySet().iterator();

        while (it.hasNext()) {

            Map.Entry<String, FormBindAuthBean> tempEntry = it.next();

            FormBindAuthBean ftb = (FormBindAuthBean) tempEntry.getValue().clone(tempFormBindBean);

            tempFormBindAuthMap.put(tempEntry.getKey(), ftb);

        }

        tempFormBindBean.setUnFlowTemplateMap(tempFormBindAuthMap);

        return tempFormBindBean;

    }

    /**
     * 保存到数据库的json
     *
     * @return
     */
    public String getJsonString4Db() {
        // Passes type 1 with no business data and no form bean, then serialises the resulting map
        // with JSONUtil.
        Map<String, Object> jsonMap = getJsonMap(1, null, null);
        return JSONUtil.toJSONString(jsonMap);
    }

    /**
     * 生成json对象
     *
     * @param type
     * @param businessDataBean
     * @param formbean
     * @return
     */
    public Map<String, Object> getJsonMap(int type, BusinessDataBean businessDataBean, FormBean formbean) {

        Map<String, Object> jsonMap = new HashMap<String, Object>();
        // The id is written as text. logFieldList is put in as the list object itself.
        jsonMap.put("id", this.id + "");
        jsonMap.put("formCode", this.formCode);
        jsonMap.put("logFieldList", this.logFieldList);

        List<Map<String, Object>> authJsonList = new ArrayList<Map<String, Object>>();

        // Produces one map per permission bean, in the map's insertion order.
        for (Map.Entry<String, FormBindAuthBean> entry : this.unFlowTemplateMap.entrySet()) {
            authJsonList.add(entry.getValue().getJsonStringByType(type, businessDataBean, formbean));
        }

        // 流程外权限Json列表
        jsonMap.put("formBindAuthList", authJsonList);

        return jsonMap;
    }

    public String getFormCode() {
        return formCode;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    public List<String> getLogFieldList() {
        return logFieldList;
    }

    public void setLogFieldList(List<String> logFieldList) {
        this.logFieldList = logFieldList;
    }

    public FormBean getFormBean() {
        return formBean;
    }

    public void setFormBean(FormBean formBean) {
        this.formBean = formBean;
    }

    public List<CtpTemplate> getFlowTemplateList() {
        return flowTemplateList;
    }

    public void setFlowTemplateList(List<CtpTemplate> flowTemplateList) {
        this.flowTemplateList = flowTemplateList;
    }

    public Map<String, FormBindAuthBean> getUnFlowTemplateMap() {
        return unFlowTemplateMap;
    }

    public void setUnFlowTemplateMap(Map<String, FormBindAuthBean> unFlowTemplateMap) {
        this.unFlowTemplateMap = unFlowTemplateMap;
    }
}
