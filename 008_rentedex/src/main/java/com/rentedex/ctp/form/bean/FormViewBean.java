/*
 * Holds one form view: its type, name, file and content, plus the permission operations attached
 * to it, and turns them into the Form element of the app XML. Setting the content triggers field
 * extraction. PC content is scanned for @fieldN@ markers, and phone content has a leading JSON
 * style block parsed into a FormViewStyleBean; either way fieldList is refilled. Lookups by table
 * then resolve those names against a FormBean into fieldMap on every call. Because extraction
 * depends on the view type enum, setFormViewType must run before setFormViewContent. Operations
 * flagged as deleted move to a separate list that still reaches the XML output.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import www.seeyon.com.utils.json.JSONUtils;

/**
 * 表单视图对象
 */
public class FormViewBean extends BasePO {
    private static final long serialVersionUID = -7373025002304261393L;

    /**
     * Map key under which initFieldsMap groups every master-table field; all other fields are
     * grouped under their owner table name.
     */
    public static final String       MASTER_FIELD_KEY      = "masterfield";

    /**
     * Opening and closing markers around the JSON style block at the start of phone view content;
     * setFieldList strips them and FormViewStyleBean.toViewContent writes them.
     */
    public static final String       PHONE_VIEW_STYLE_PRE  = "<!--formStyleHasUpgrade";

    public static final String       PHONE_VIEW_STYLE_SUF  = "formStyleHasUpgrade-->";

    private long                     formBeanId;

    private String                   formViewName;

    private String                   formViewType;

    /**
     * Derived from formViewType in setFormViewType; isPc, isPhone and field extraction compare
     * against this enum, not the string.
     */
    private Enums.ViewType           formViewTypeEnum;

    // 移动端视图id
    private Long                     relViewId             = 0L;

    /**
     * Raw view content; for phone views it starts with the marked JSON style block, followed by
     * the HTML.
     */
    private String                   formViewContent;

    private String                   formViewContentType   = "html";

    private String                   formViewFileName;

    /**
     * Written verbatim into the Form element by toXML4AppMain, so it must already be a complete
     * XML fragment.
     */
    private String                   engine                = "<Engine>  infopath  </Engine>";

    /**
     * Active permission operations in insertion order; addAuthorizaton keeps them unique by equals
     * and replaces a match in place.
     */
    private List<FormAuthViewBean>   operations            = new ArrayList<FormAuthViewBean>();

    /**
     * Operations flagged as deleted, kept so that id lookups and the XML output still include
     * them.
     */
    private List<FormAuthViewBean>   deleteOperations      = new ArrayList<FormAuthViewBean>();

    /**
     * Field names extracted from the content by setFieldList, e.g. field0001.
     */
    private List<String>             fieldList             = new ArrayList<String>();

    /**
     * Rebuilt by initFieldsMap on each lookup: table key mapped to the FormFieldBeans of that
     * table found in fieldList.
     */
    private Map<String, List<FormFieldBean>> fieldMap       = new HashMap<String, List<FormFieldBean>>();

    /**
     * Set only when phone content is parsed; holds the style JSON and the remaining HTML.
     */
    private FormViewStyleBean viewStyleBean;

    public FormViewBean() {

    }

    public FormViewBean(String formViewType) {
        this.setFormViewType(formViewType);
    }

    @Override
    public String toJSON() {
        // Serializes the main attributes and the active operations list; deleted operations are
        // not included.
        DataContainer dc = new DataContainer();
        dc.add("id", this.id.longValue());
        dc.add("formBeanId", this.formBeanId);
        dc.add("formViewName", this.formViewName);
        dc.add("formViewType", this.formViewType);
        dc.add("formViewContentType", this.formViewContentType);
        dc.add("formViewFileName", this.formViewFileName);
        dc.add("engine", this.engine);
        List<FormAuthViewBean> tempOperations = new ArrayList<FormAuthViewBean>(operations);
        for (FormAuthViewBean auth : operations) {
            Map<Long, FormAuthViewBean> subAuths = auth.getAuths();
            tempOperations.addAll(subAuths.values());
        }
        dc.add("operations", operations);
        return dc.getJson();
    }

    /**
     * 给表单视图添加权限操作
     *
     * @param formAuthorizationBean
     */
    public void addAuthorizaton(FormAuthViewBean formAuthorizationBean) {
        // Membership and the index below rely on FormAuthViewBean.equals. A deleted operation is
        // always appended to deleteOperations and dropped from the active list. An active one is
        // appended if new; otherwise it is swapped in at the same index, so the order is kept.
        boolean isContain = this.operations.contains(formAuthorizationBean);
        if (formAuthorizationBean.isDelete()) {
            deleteOperations.add(formAuthorizationBean);
            if (isContain) {
                this.operations.remove(formAuthorizationBean);
            }
        } else {
            if (!isContain) {
                this.operations.add(formAuthorizationBean);
            } else {
                int i = this.operations.indexOf(formAuthorizationBean);
                this.operations.remove(i);
                this.operations.add(i, formAuthorizationBean);
            }
        }
    }

    /**
     * 是否为PC视图
     *
     * @return
     */
    public boolean isPc() {
        return isSpecialViewType(Enums.ViewType.RentedexForm);
    }

    /**
     * 是否为手机视图
     *
     * @return
     */
    public boolean isPhone() {
        return isSpecialViewType(Enums.ViewType.Phone);
    }

    /**
     * 通过字符串判断是否为指定视图类型
     *
     * @param formViewType
     * @return
     */
    public boolean isSpecialViewType(String formViewType) {
        // An unknown key gives null and so false; otherwise the match is on the enum constant.
        Enums.ViewType type = Enums.ViewType.getViewTypeByKey(formViewType);
        if (type != null &&
                this.isSpecialViewType(type)) {
            return true;
        }
        return false;
    }

    /**
     * 判断PC视图是否有关联的移动视图
     * @return
     */
    public boolean hasPhoneView(){
        return hasPhoneView(false);
    }

    /**
     * 判断PC视图是否有关联的移动视图
     * @param checkRight 是否检查权限
     * @return
     */
    public boolean hasPhoneView(boolean checkRight){
        // A PC view with a non-null, non-zero relViewId counts as linked, and a phone view never
        // does. With checkRight, any active operation that has its own phone view set also makes
        // this true.
        boolean result = this.isPc() && (null != this.relViewId && 0 != this.relViewId);
        if(result){
            return true;
        }else if(checkRight){
            for(FormAuthViewBean authViewBean : this.operations){
                if(authViewBean.isSettedPhoneView()){
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 当前PC视图是否设置了手机视图
     * @return
     */
    public boolean isSettedPhoneView(){
        return this.hasPhoneView();
    }

    /**
     * 通过枚举常量判断是否为指定视图类型
     *
     * @param formViewType
     * @return
     */
    public boolean isSpecialViewType(Enums.ViewType formViewType) {
        // Compares enum constants by reference; false when the enum was never set and a non-null
        // type is asked for.
        if (formViewType == this.formViewTypeEnum) {
            return true;
        }
        return false;
    }

    /**
     * 判断操作列表是否存在指定权限操作
     *
     * @param id
     * @return
     */
    public FormAuthViewBean getAuthorizaton(long id) {
        // Active operations are searched before deleted ones, so an id present in both returns the
        // active entry; null when neither list has it.
        for (FormAuthViewBean favb : operations) {
            if (favb.getId() == id) {
                return favb;
            }
        }
        if (Strings.isNotEmpty(this.deleteOperations)) {
            for (FormAuthViewBean favb : deleteOperations) {
                if (favb.getId() == id) {
                    return favb;
                }
            }
        }
        return null;
    }

    /**
     * 返回某中操作类型权限集合列表
     *
     * @param authType
     * @return
     */
    public List<FormAuthViewBean> getFormAuthViewBeanListByType(Enums.FormAuthorizationType authType) {
        List<FormAuthViewBean> auths = new ArrayList<FormAuthViewBean>();
        for (FormAuthViewBean favb : operations) {
            // Only active operations are considered; getType() is compared with the enum's key
            // string.
            if (favb.getType().equals(authType.getKey())) {
                auths.add(favb);
            }
        }
        return auths;
    }

    /**
     * builderXML直接返回Appmain.xml
     *
     * @param aSpace
     * @return
     */
    public String toXML4AppMain(int aSpace) throws BusinessException {
        // Builds the Form element indented by aSpace spaces, with its engine and ViewList two
        // deeper and the View four deeper; e.g. aSpace 2 puts <Form at column 2 and <View at
        // column 6. Null attributes are written as empty strings, and only the name goes through
        // Java2XMLStr.
        StringBuilder str = new StringBuilder();

        str.append(StringUtils.space(aSpace));
        str.append("<Form ");
        str.append("id=\"" + this.id + "\" ");
        str.append("name=\"" + (this.formViewName == null ? "" : StringUtils.Java2XMLStr(this.formViewName)) + "\" ");
        str.append("relviewid=\"" + (this.relViewId == null ? "\" " : (this.relViewId + "\" ")) );
        str.append("type=\"" + (this.formViewType == null ? "" : this.formViewType) + "\">\r\n");

        str.append(StringUtils.space(aSpace + 2));
        str.append((this.engine == null ? "" : this.engine) + "\r\n");

        str.append(StringUtils.space(aSpace + 2));
        str.append("<ViewList>\r\n");
        str.append(StringUtils.space(aSpace + 4));
        str.append("<View ");
        str.append("viewfile=\"" + (this.formViewFileName == null ? "" : this.formViewFileName) + "\" ");
        str.append("viewtype=\"" + (this.formViewContentType == null ? "" : this.formViewContentType) + "\"/>\r\n");
        str.append(StringUtils.space(aSpace + 2));
        str.append("</ViewList>\r\n");

        str.append(StringUtils.space(aSpace + 2));
        str.append("<OperationList>\r\n");
        // Active operations are written first, then deleted ones, each indented at aSpace + 4.
        if (Strings.isNotEmpty(operations)) {
            for (FormAuthViewBean formAuthorizationBean : operations) {
                str.append(formAuthorizationBean.toXML4AppMain(aSpace + 4));
            }
        }
        if (Strings.isNotEmpty(deleteOperations)) {
            for (FormAuthViewBean formAuthorizationBean : deleteOperations) {
                str.append(formAuthorizationBean.toXML4AppMain(aSpace + 4));
            }
        }
        str.append(StringUtils.space(aSpace + 2));
        str.append("</OperationList>\r\n");
        str.append(StringUtils.space(aSpace));
        str.append("</Form>\r\n");

        return str.toString();
    }

    /**
     * builderXML直接返回ViewContent
     *
     * @param aSpace
     * @return
     */
    public String toXML4Resource(int aSpace) {
        // Returns the raw content unchanged; aSpace is not used.
        return formViewContent;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // setFormViewContent on the copy re-runs field extraction for its type. Each active and
        // deleted operation is cloned one by one, so the copy's operation lists hold their own
        // entries.
        FormViewBean tempBean = (FormViewBean) super.clone();
        tempBean.setId(this.id);
        tempBean.setFormViewContent(this.formViewContent);
        List<FormAuthViewBean> tempOperations = new ArrayList<FormAuthViewBean>();
        for (FormAuthViewBean temp : operations) {
            tempOperations.add((FormAuthViewBean) temp.clone());
        }
        tempBean.deleteOperations = new ArrayList<FormAuthViewBean>();
        for (FormAuthViewBean temp : deleteOperations) {
            tempBean.deleteOperations.add((FormAuthViewBean) temp.clone());
        }
        tempBean.setOperations(tempOperations);
        return tempBean;
    }

    public Object clone(FormBean formBean) throws CloneNotSupportedException {
        // Same as clone(), but each operation is cloned against the given FormBean.
        FormViewBean tempBean = (FormViewBean) super.clone();
        tempBean.setId(this.id);
        tempBean.setFormViewContent(this.formViewContent);
        List<FormAuthViewBean> tempOperations = new ArrayList<FormAuthViewBean>();
        // Fresh lists are installed before adding, so the adds land in lists owned by the copy
        // rather than in any carried over by super.clone().
        tempBean.setOperations(tempOperations);
        tempBean.deleteOperations = new ArrayList<FormAuthViewBean>();
        for (FormAuthViewBean temp : operations) {
            // Going through addAuthorizaton sends each clone to the active or deleted list by its
            // own isDelete flag, and merges clones that are equal.
            tempBean.addAuthorizaton((FormAuthViewBean) temp.clone(formBean));
        }

        for (FormAuthViewBean temp : deleteOperations) {
            tempBean.addAuthorizaton((FormAuthViewBean) temp.clone(formBean));
        }
        return tempBean;
    }

    public List<FormValidateResultBean> convertFormViewBean2Redirect() throws BusinessException {
        List<FormValidateResultBean> validateBeanList = new ArrayList<FormValidateResultBean>();
        // Only active operations contribute, and each is given this view's id and name.
        Long viewId = this.id;
        String viewName = this.getFormViewName();
        for (FormAuthViewBean auth : this.getOperations()) {
            validateBeanList.addAll(auth.convertFormAuthViewBean2Redirect(viewId, viewName));
        }
        return validateBeanList;
    }

    // ====================================Setter/Getter================================
    public long getFormBeanId() {
        return this.formBeanId;
    }

    public void setFormBeanId(long formBeanId) {
        this.formBeanId = formBeanId;
    }

    public String getFormViewName() {
        return this.formViewName;
    }

    public void setFormViewName(String formViewName) {
        this.formViewName = formViewName;
    }

    public String getFormViewType() {
        return this.formViewType;
    }

    public Enums.ViewType getFormViewTypeEnum() {
        return formViewTypeEnum;
    }

    public void setFormViewType(String formViewType) {
        // The enum is looked up by the lower-cased text. When StringUtil.checkNull flags the
        // value, or the text matches no type, the previous enum stays while the string is still
        // replaced.
        this.formViewType = formViewType;
        if (!StringUtil.checkNull(formViewType)) {
            Enums.ViewType tempViewType = Enums.ViewType.getViewTypeByText(formViewType.toLowerCase());
            if (tempViewType != null) {
                this.formViewTypeEnum = tempViewType;
            }
        }
    }

    public String getFormViewContent() {
        return this.formViewContent;
    }

    public void setFormViewContent(String formViewContent) {
        // Field extraction runs only for non-blank content, so blank content keeps the previous
        // fieldList.
        this.formViewContent = formViewContent;
        if(Strings.isNotBlank(this.formViewContent))
            this.setFieldList();
    }

    public String getFormViewContentType() {
        return this.formViewContentType;
    }

    public void setFormViewContentType(String formViewContentType) {
        this.formViewContentType = formViewContentType;
    }

    public String getFormViewFileName() {
        return this.formViewFileName;
    }

    public void setFormViewFileName(String formViewFileName) {
        this.formViewFileName = formViewFileName;
    }

    public String getEngine() {
        return this.engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public List<FormAuthViewBean> getOperations() {
        return this.operations;
    }

    public void setOperations(List<FormAuthViewBean> operations) {
        this.operations = operations;
    }

    public List<Long> getSerialNumberIds() {
        List<Long> list = new ArrayList<Long>();
        // Collects the serial number ids of active operations only, in operation order, with
        // duplicates kept.
        for (FormAuthViewBean favb : this.operations) {
            List<Long> temp = favb.getSerialNumberIds();
            for (Long id : temp) {
                list.add(id);
            }
        }
        return list;
    }

    public List<FormAuthViewBean> getAllOperations() {
        // Builds a new list of active then deleted operations; changing it does not touch either
        // field.
        List<FormAuthViewBean> all = new ArrayList<FormAuthViewBean>();
        all.addAll(operations);
        all.addAll(deleteOperations);
        return all;
    }

    public List<String> getFieldList() {
        return this.fieldList;
    }

    public List<FormFieldBean> getMasterFieldList(FormBean formBean) {
        return this.getFieldBeanList(formBean, MASTER_FIELD_KEY);
    }

    public List<FormFieldBean> getFieldBeanList(FormBean formBean, String tableName) {
        // Rebuilds the map on every call, so results follow the current fieldList and the given
        // FormBean; returns null when no field of that table is present.
        this.initFieldsMap(formBean);
        return this.fieldMap.get(tableName);
    }

    private void initFieldsMap(FormBean formBean) {
        // Names the FormBean does not know are skipped; master fields go under MASTER_FIELD_KEY,
        // and others under their owner table name.
        this.fieldMap.clear();
        FormFieldBean fieldBean = null;
        for (String field : this.fieldList) {
            fieldBean = formBean.getFieldBeanByName(field);
            if (fieldBean != null) {
                if (fieldBean.isMasterField()) {
                    Strings.addToMap(this.fieldMap, MASTER_FIELD_KEY, fieldBean);
                } else {
                    Strings.addToMap(this.fieldMap, fieldBean.getOwnerTableName(), fieldBean);
                }
            }
        }
    }

    private void setFieldList() {
        // Only PC and phone views are handled; for any other type fieldList is left as it was.
        if (this.isPc()) {
            this.fieldList.clear();
            // Each @field<digits>@ marker yields the name between the @ signs, e.g. @field0012@
            // gives field0012; repeats are kept.
            Pattern p = Pattern.compile("(@field\\d+@)");
            Matcher m = p.matcher(this.formViewContent);
            while (m.find()) {
                String group = m.group();
                group = group.substring(1, group.length() - 1);
                this.fieldList.add(group);
            }
        }else if(this.isPhone()){
            this.fieldList.clear();

            // The greedy .* spans from the first opening marker to the last closing marker on the
            // same line, since . does not match line breaks.
            Pattern p = Pattern.compile("<!--formStyleHasUpgrade.*formStyleHasUpgrade-->");
            Matcher m = p.matcher(this.formViewContent);
            while (m.find()) {
                String group = m.group();
                // The HTML is the whole content minus the matched block; e.g.
                // <!--formStyleHasUpgrade{...}formStyleHasUpgrade--><div/> gives JSON {...} and
                // HTML <div/>, the reverse of FormViewStyleBean.toViewContent.
                String html = this.formViewContent.replace(group,"");
                group = group.replace(PHONE_VIEW_STYLE_PRE,"");
                group = group.replace(PHONE_VIEW_STYLE_SUF,"");
                viewStyleBean = (FormViewStyleBean) JSONUtils.parseJsonToObject(group.trim(), FormViewStyleBean.class);
                viewStyleBean.setViewHTML(html);
                this.fieldList.addAll(viewStyleBean.getFieldList());

            }
        }
    }

    /**
     * test
     *
     * @param args
     */
    public static void main(String[] args) {
        // Prints each marked style block found in a sample string, using the same pattern as
        // setFieldList.
        Pattern p = Pattern.compile("<!--formStyleHasUpgrade.*formStyleHasUpgrade-->");
        Matcher m = p.matcher("<!--formStyleHasUpgrade sdfafgsformStyleHasUpgrade-->asdgdasgsasd");
        while (m.find()) {
            String group = m.group();
            System.out.println(group);
        }
    }

    /**
     * 是否包含子表
     *
     * @param formBean
     * @param tableName
     * @return
     */
    public boolean hasSubTable(FormBean formBean, String tableName) {
        // Blank content counts as containing every table; otherwise the result is true only when
        // at least one field of tableName appears in the content.
        this.initFieldsMap(formBean);
        if (Strings.isBlank(this.formViewContent)) {
            return true;
        }
        List<FormFieldBean> list = fieldMap.get(tableName);
        return Strings.isNotEmpty(list);
    }

    public Long getRelViewId() {
        return relViewId;
    }

    public void setRelViewId(Long relViewId) {
        this.relViewId = relViewId;
    }

    public FormViewStyleBean getViewStyleBean() {
        return viewStyleBean;
    }

    public void setViewStyleBean(FormViewStyleBean viewStyleBean) {
        this.viewStyleBean = viewStyleBean;
    }
}
