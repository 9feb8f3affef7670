/*
 * Defines a saved form-data query and runs it. A query comes from one of three places: its XML
 * element via loadFromXml, a form via the FormBean constructor, or a user's saved plan via the
 * FormQueryPlan constructor, which shares the cached base query's definition and lays the plan's
 * own columns, order and conditions over it. getQueryResult joins the system condition, user
 * condition, plan conditions and, for process forms, a document-state filter into one WHERE
 * clause, then fills a FlipInfo page through FormDataDAO. The bean also writes itself back to XML,
 * deep-clones itself against another form, and turns its conditions and authorizations into
 * redirect entries and back. An extra attribute named "formulaList" holds the working formulas
 * that addFormula, clearFormula and getFormula use.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormQueryPlan;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.XMLCoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.PageContext;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class FormQueryBean extends BasePO {

    private static final long serialVersionUID = -4820623716584873456L;

    private static final Logger      LOGGER        = Logger.getLogger(FormQueryBean.class);

    private String                   name;

    /**
     * 表单定义id
     */
    private long                     formId;

    /**
     * 创建人
     */
    private long                     creator;

    /**
     * 修改时间
     */
    private String                   modifyTime;

    /**
     * 创建时间
     */
    private String                   createTime;

    /**
     * 注释
     */
    private String                   description;

    /**
     * 表单查询类型
     */
    private int                      type          = Enums.FormQueryType.FORM_DATA_QUERY.getKey();

    /**
     * 我的查询的原始查询对象定义
     */
    private FormQueryBean            queryBean;

    /**
     * 表单定义对象
     */
    private FormBean                 formBean;

    /**
     * Result columns: each name is passed to the data query as a selected field, and each value is
     * the raw expression that getResultShowFieldList reduces.
     */
    private List<SimpleObjectBean>   showFieldList = new ArrayList<SimpleObjectBean>();

    /**
     * Sort columns in priority order: name is the field and value is the direction passed to the
     * DAO.
     */
    private List<SimpleObjectBean>   orderByList   = new ArrayList<SimpleObjectBean>();

    private List<SimpleObjectBean>   searchFieldList    = new ArrayList<SimpleObjectBean>();

    /**
     * 穿透项
     */
    private List<SimpleObjectBean>   showsThrough     = new ArrayList<SimpleObjectBean>();

    /**
     * 存放流程查询后保留的状态栏
     */
    private String                   status        = new String();

    /**
     * 系统条件
     */
    private FormFormulaBean          systemCondition;

    /**
     * 用户输入条件
     */
    private FormFormulaBean          userCondition;

    /**
     * 用户输入项列表
     */
    private List<FormUserFieldBean> userFieldList = new ArrayList<FormUserFieldBean>();

    /**
     * Authorizations for this query, rebuilt from "type|orgId" tokens by
     * updateRedirectFormQueryBean and turned back into such tokens by getModuleAuthStr.
     */
    private List<FormModuleAuth>     moduleAuthList   = new ArrayList<FormModuleAuth>();

    /** 显示列变化后重新生成的列表定制随机数 */
    private String                   gridCustomIdRandom;

    /**
     * Unlike the other two constructors, this one puts no "formulaList" extra attribute, so the
     * formula helpers need it to be put before they are used.
     */
    public FormQueryBean() {
    }

    /**
     * 根据表单bean构造我的查询bean
     *
     * @param fb
     */
    public FormQueryBean(FormBean fb) {
        this.formId = fb.getId();
        this.formBean = fb;
        // The working formula list starts empty; addFormula, clearFormula, getFormula and
        // findAllFormulaList all read this attribute.
        putExtraAttr("formulaList", new ArrayList<FormFormulaBean>());
    }

    /**
     * 我的查询bean
     *
     * @param fqp
     */
    @SuppressWarnings("unchecked")
    public FormQueryBean(FormQueryPlan fqp) {
        this.name = fqp.getPlanName();
        this.id = fqp.getId();
        putExtraAttr("formulaList", new ArrayList<FormFormulaBean>());
        FormCacheManager cacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        // The plan only stores the id of the query it was made from, so the base definition and
        // its form come from the cache.
        FormQueryBean fQBean = cacheManager.getQuery(fqp.getQueryId());
        this.formBean = fQBean.getFormBean();
        this.formId = formBean.getId();
        this.setQueryBean(fQBean);

        // These assignments share the cached query's objects and lists, since its getters return
        // its fields directly, so changing them here also changes the cached definition.
        this.systemCondition = fQBean.getSystemCondition();
        this.userCondition = fQBean.getUserCondition();
        this.searchFieldList = fQBean.getSearchFieldList();
        this.showsThrough = fQBean.getShowsThrough();
        this.userFieldList = fQBean.getUserFieldList();
        // This status is only a default; loadMyQueryDefine replaces it when the plan XML has a
        // status element.
        this.status = fQBean.getStatus();

        this.putExtraAttr("userHtml", fqp.getUserDefineHtml());
        // A parse failure inside loadMyQueryDefine is logged there and leaves the inherited
        // definition in place; a BusinessException is only logged, so construction never fails on
        // a bad plan.
        try {
            this.loadMyQueryDefine(fqp.getPlanDefine());
        } catch (BusinessException e) {
            LOGGER.error(e.getMessage(), e);
        }

    }

    /**
     * Builds the WHERE clause in a fixed order (system condition, user condition, saved-plan
     * conditions, process state filter), runs the paged select into flipInfo, then replaces raw
     * values with display values. Each part is joined with " and " only when both the clause so
     * far and the new part are non-blank, so a missing part never leaves a dangling operator.
     */
    public FlipInfo getQueryResult(FlipInfo flipInfo) throws BusinessException {
        String[] showField = null;
        // When no result columns are set, showField stays null and that null is what the DAO
        // receives.
        if(!CollectionUtils.isEmpty(this.showFieldList)){
        	showField = new String[this.showFieldList.size()];
            for (int i = 0, size = this.showFieldList.size(); i < size; i++) {
                SimpleObjectBean bean = this.showFieldList.get(i);
                showField[i] = bean.getName();
            }
        }

        // The LinkedHashMap keeps the sort priority of orderByList. A repeated field name keeps
        // its first position but takes the later direction, and entries with a blank name are
        // skipped.
        Map<String,String> orderBy = new LinkedHashMap<String,String>();

        if(!CollectionUtils.isEmpty(this.orderByList)){
        	for (SimpleObjectBean bean : this.orderByList) {
				if(Strings.isNotBlank(bean.getName())){
					orderBy.put(bean.getName(), bean.getValue());
				}
			}
        }


        StringBuffer whereStrSb = new StringBuffer();
        FormDataDAO formDataDAO = (FormDataDAO) AppContext.getBean("formDataDAO");

        if (systemCondition != null) {
            // The system condition is wrapped in parentheses so that any "or" inside it cannot
            // escape the "and" joins that follow.
            whereStrSb.append("(" + systemCondition.getExecuteFormulaForSQL(true) + ")");
        }

        if (userCondition != null) {
            // Only element 0, the SQL text, is used here; the user condition contributes no bind
            // parameters.
            Object[] o =FormUtil.getSQLByFormula(this.getUserCondition(), null, this.getUserFieldList());
            String subSQL = String.valueOf(o[0]);
            if (Strings.isNotBlank(whereStrSb.toString()) && Strings.isNotBlank(subSQL)) {
                whereStrSb.append(" and ");
            }
            whereStrSb.append(subSQL);
        }

        // Bind parameters come only from a saved plan's conditions; for any other query this list
        // stays empty.
        List<Object> param = new ArrayList<Object>();

        //我的查询
        if(this.isMyQuery()){
        	// The plan's condition rows were put under "userCondition" by loadMyQueryDefine, and
        	// getSQLStr returns the SQL fragment together with its parameter list.
        	List<Map<String, Object>> c = (List<Map<String, Object>>) this.getExtraAttr("userCondition");
        	Object[] o = FormUtil.getSQLStr(c, formBean);
        	param = (List<Object>) o[1];
        	String subSQL = String.valueOf(o[0]);
            if (Strings.isNotBlank(whereStrSb.toString()) && Strings.isNotBlank(subSQL)) {
            	whereStrSb.append(" and ");
            }
            whereStrSb.append(subSQL);
        }

        //流程处理信息---单据状态的默认查询条件
        if (Enums.FormType.processesForm.getKey() == formBean.getFormType()) {
            // For process forms, state values named in the system condition win; only when it
            // names none are the default value sets used for the three state fields.
            Map<String, String> stateMap = null;
            if (systemCondition != null) {
                stateMap = FormulaUtil.getFormDataState(systemCondition.getExecuteFormulaForSQL(false));
            }
            if (stateMap == null || stateMap.isEmpty()) {
                stateMap = new HashMap<String, String>();
                stateMap.put(Enums.MasterTableField.state.getKey(), "1,2,3");
                stateMap.put(Enums.MasterTableField.finishedflag.getKey(), "0,1,3");
                stateMap.put(Enums.MasterTableField.ratifyflag.getKey(), "0,1,2");
            }
            Map<String,Object> stateCon = new HashMap<String,Object>();
            // Each comma-separated value becomes its own entry keyed by field key plus value, so
            // "1,2,3" for one field gives three entries. Blank tokens are skipped, so "0,,1" gives
            // two.
            for(String key : stateMap.keySet()){
            	String valueStr = stateMap.get(key);
            	String[] values = valueStr.split(",");
            	for (String value : values) {
            		if(Strings.isNotBlank(value)){
            			stateCon.put(key+value, value);
            		}
				}
            }
            String subSQL = FormUtil.getStateSQLStr(stateCon);
            if (Strings.isNotBlank(whereStrSb.toString()) && Strings.isNotBlank(subSQL)) {
            	whereStrSb.append(" and ");
            }
            whereStrSb.append(subSQL);
        }

        // Null-comparison handling, enum-field comparison rewriting and null replacement are
        // applied in this order to the finished clause, so every part above goes through them.
        String whereStr = FormUtil.changeAndAddNullWhereSql(whereStrSb.toString());
        whereStr = FormUtil.changeEnumFieldsCompare(formBean, whereStr);
        whereStr = FormulaUtil.procReplaceNull(whereStr);
        formDataDAO.selectFormData4Query(this.formBean, flipInfo, showField, whereStr, orderBy, param);

        // selectFormData4Query has filled flipInfo's data with row maps, and these are converted
        // in place to display values, with the drill-through string from getRightStr passed along.
        List<Map<String, Object>> formDataList = (List<Map<String, Object>>) flipInfo.getData();
        FormUtil
                .setShowValueList(this.formBean, this.getRightStr(), formDataList, false);

        return flipInfo;
    }

    /**
     * 从xml元素中解析出查询bean
     * @param queryElement
     * @throws BusinessException
     */
    public void loadFromXml(Element queryElement) throws BusinessException {
        // The id, name, formId, creator, modifyTime and createTime attributes must all be present,
        // because getValue is called on each without a null check; the numeric ones must parse as
        // long.
        Attribute att = queryElement.attribute("id");
        this.setId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));

        att = queryElement.attribute("name");
        this.setName(FormCharset.getInstance().selfXML2JDK(att.getValue()));

        att = queryElement.attribute("formId");
        this.setFormId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));

        att = queryElement.attribute("creator");
        this.setCreator(Long.parseLong(FormCharset.getInstance().selfXML2JDK(att.getValue())));

        att = queryElement.attribute("modifyTime");
        this.setModifyTime(FormCharset.getInstance().selfXML2JDK(att.getValue()));

        att = queryElement.attribute("createTime");
        this.setCreateTime(FormCharset.getInstance().selfXML2JDK(att.getValue()));

        // The type attribute only takes effect when it is exactly "1"; any other value leaves the
        // default form-data query type.
        att = queryElement.attribute("type");
        if(att != null&&"1".equals(att.getValue())){
            this.setType(Integer.parseInt(FormCharset.getInstance().selfXML2JDK(att.getValue())));
        }


        // Only children named Colum, compared ignoring case, are read. Result columns are also
        // dropped unless both their name and value are non-blank, a check the other lists do not
        // make.
        Element element = queryElement.element("ShowFieldList");
        SimpleObjectBean objectBean = null;
        if (element != null) {
            List<Element> elementList = element.elements();
            this.showFieldList.clear();
            for (Element e : elementList) {
                if(e.getName().equalsIgnoreCase("Colum")){
                    objectBean = new SimpleObjectBean();
                    objectBean.loadFromXml(e);
                    if(Strings.isNotBlank(objectBean.getName())&&Strings.isNotBlank(objectBean.getValue())){
                        this.showFieldList.add(objectBean);
                    }
                }
            }
        }
        element = queryElement.element("OrderByList");
        if (element != null) {
            List<Element> elementList = element.elements();
            this.orderByList.clear();
            for (Element e : elementList) {
                if(e.getName().equalsIgnoreCase("Colum")){
                    objectBean = new SimpleObjectBean();
                    objectBean.loadFromXml(e);
                    this.orderByList.add(objectBean);
                }
            }
        }
        element = queryElement.element("SearchFieldList");
        if (element != null) {
            List<Element> elementList = element.elements();
            this.searchFieldList.clear();
            for (Element e : elementList) {
                if(e.getName().equalsIgnoreCase("Colum")){
                    objectBean = new SimpleObjectBean();
                    objectBean.loadFromXml(e);
                    this.searchFieldList.add(objectBean);
                }
            }
        }

        // Conditions are stored as formula ids and resolved through the cache against formBean, so
        // formBean must be set before this method is called.
        element = queryElement.element("SystemCondition");
        if (element != null) {
            String sysCondition = element.getText();
            if (!StringUtil.checkNull(sysCondition)) {
            	FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
                this.setSystemCondition(formCacheManager.loadFormFormulaBean(formBean, Long.parseLong(sysCondition)));
            }
        }

        element = queryElement.element("UserCondition");
        if (element != null) {
            String userCondition = element.getText();
            if (!StringUtil.checkNull(userCondition)) {
            	FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
                this.setUserCondition(formCacheManager.loadFormFormulaBean(formBean, Long.parseLong(userCondition)));
            }
        }

        // Unlike the other lists, the user field list is not cleared first, so loading twice
        // appends duplicates.
        element = queryElement.element("UserFieldList");
        if (element != null) {
            List<Element> elementList = element.elements();
            FormUserFieldBean fufb = null;
            for (Element e : elementList) {
                fufb = new FormUserFieldBean();
                fufb.loadFromXml(e);
                this.userFieldList.add(fufb);
            }
        }

        element = queryElement.element("ShowsThrough");
        if (element != null) {
            List<Element> elementList = element.elements();
            this.showsThrough.clear();
            for (Element e : elementList) {
                if(e.getName().equalsIgnoreCase("Colum")){
                    objectBean = new SimpleObjectBean();
                    objectBean.loadFromXml(e);
                    this.showsThrough.add(objectBean);
                }
            }
        }
        element = queryElement.element("Description");
        if (element != null) {
            this.setDescription(FormCharset.getInstance().selfXML2JDK(element.getText()));
        }
        element = queryElement.element("status");
        if (element != null) {
            this.setStatus(FormCharset.getInstance().selfXML2JDK(element.getText()));
        }
        // 移动端视图设置
        element = queryElement.element("PhoneView");
        // The phone view is parsed last, with this bean as its owner, so it sees the columns
        // loaded above.
        if (element != null) {
            FormQueryBean4Phone phoneView = new FormQueryBean4Phone(this);
            phoneView.loadFromXml(element);
            this.setPhoneViewBean(phoneView);
        }

    }

    /**
     * Produces the element loadFromXml reads. The Query tag is indented by space, sections by
     * space+4 and their items by space+8, and each line ends in CRLF. Empty lists and null
     * conditions are left out.
     */
    public String getXmlString(int space) throws BusinessException {
        StringBuilder fbuilder = new StringBuilder();
        fbuilder.append(StringUtils.space(space)).append("<").append("Query").append(
                " ");
        fbuilder.append("id").append("=\"").append(this.getId()).append("\"").append(" ");
        // Only name is escaped with Java2XMLStr; the ids and times are written as they are.
        fbuilder.append("name").append("=\"").append(StringUtils.Java2XMLStr(this.name)).append("\"")
                .append(" ");
        fbuilder.append("formId").append("=\"").append(this.formId).append("\"").append(" ");
        fbuilder.append("creator").append("=\"").append(this.creator).append("\"").append(" ");
        fbuilder.append("modifyTime").append("=\"").append(this.modifyTime).append("\"").append(" ");
        fbuilder.append("createTime").append("=\"").append(this.createTime).append("\"").append(" ");
        // type is always written, though loadFromXml applies it only when it is "1".
        fbuilder.append("type").append("=\"").append(this.type).append("\"").append(" ");
        fbuilder.append(">\r\n");

        if (this.showFieldList != null && !this.showFieldList.isEmpty()) {
            fbuilder.append(StringUtils.space(space + 4)).append("<").append("ShowFieldList")
                    .append(" >\r\n");
            for (SimpleObjectBean objectBean : this.showFieldList) {
                fbuilder.append(objectBean.getXmlString(space + 8));
            }
            fbuilder.append(StringUtils.space(space + 4)).append("</").append(
                    "ShowFieldList").append(">\r\n");
        }

        if (this.orderByList != null && !this.orderByList.isEmpty()) {
            fbuilder.append(StringUtils.space(space + 4)).append("<").append("OrderByList")
                    .append(" >\r\n");
            for (SimpleObjectBean objectBean : this.orderByList) {
                fbuilder.append(objectBean.getXmlString(space + 8));
            }
            fbuilder.append(StringUtils.space(space + 4)).append("</").append(
                    "OrderByList").append(">\r\n");
        }

        //用于流程处理页查询后保存状态
        if (this.status != null && !"".equals(this.status)) {
            // Status text is inserted raw between its tags, with no escaping and no indentation of
            // its own.
            fbuilder.append(StringUtils.space(space + 4)).append("<")
            		.append("status")
                    .append(" >\r\n");
            fbuilder.append(this.status);
            fbuilder.append(StringUtils.space(space + 4)).append("</").append("status")
                    .append(">\r\n");
        }

        if (this.searchFieldList != null && !this.searchFieldList.isEmpty()) {
            fbuilder.append(StringUtils.space(space + 4)).append("<").append(
                    "SearchFieldList").append(" >\r\n");
            for (SimpleObjectBean objectBean : this.searchFieldList) {
                fbuilder.append(objectBean.getXmlString(space + 8));
            }
            fbuilder.append(StringUtils.space(space + 4)).append("</").append(
                    "SearchFieldList").append(">\r\n");
        }

        if (this.showsThrough != null && !this.showsThrough.isEmpty()) {
            fbuilder.append(StringUtils.space(space + 4)).append("<").append(
                    "ShowsThrough").append(" >\r\n");
            for (SimpleObjectBean objectBean : this.showsThrough) {
                fbuilder.append(objectBean.getXmlString(space + 8));
            }
            fbuilder.append(StringUtils.space(space + 4)).append("</").append(
                    "ShowsThrough").append(">\r\n");
        }

        // Conditions are saved as formula ids only, which loadFromXml resolves again through the
        // form cache.
        if (this.systemCondition != null) {
            fbuilder.append(StringUtils.space(space + 4)).append("<").append(
                    "SystemCondition").append(" >");
            fbuilder.append(this.systemCondition.getFormulaId());
            fbuilder.append("</").append("SystemCondition").append(">\r\n");
        }

        if (this.userCondition != null) {
            fbuilder.append(StringUtils.space(space + 4)).append("<")
                    .append("UserCondition").append(" >");
            fbuilder.append(this.userCondition.getFormulaId());
            fbuilder.append("</").append("UserCondition").append(">\r\n");
        }

        if (this.userFieldList != null && !this.userFieldList.isEmpty()) {
            fbuilder.append(StringUtils.space(space + 4)).append("<").append("UserFieldList")
                    .append(" >\r\n");
            for (FormUserFieldBean objectBean : this.userFieldList) {
                fbuilder.append(objectBean.getXmlString(space + 8));
            }
            fbuilder.append(StringUtils.space(space + 4)).append("</").append("UserFieldList")
                    .append(">\r\n");
        }



        if (this.description != null) {
            fbuilder.append(StringUtils.space(space + 4)).append("<").append("Description")
                    .append(" >");
            // The description goes in a CDATA section so that markup characters in it need no
            // escaping.
            fbuilder.append("<![CDATA[" + this.description + "]]>");
            fbuilder.append("</").append("Description").append(">\r\n");
        }

        if (this.phoneViewBean != null) {
            fbuilder.append(this.phoneViewBean.getXmlString(space + 4));
        }

        fbuilder.append(StringUtils.space(space)).append("</").append("Query").append(
                ">\r\n");

        return fbuilder.toString();
    }

    /**
     * Collects one redirect entry for each validation result of the system condition and of the
     * user condition, plus one entry holding all authorizations. The second reference of each
     * entry names the part it came from, and updateRedirectFormQueryBean dispatches on that same
     * value.
     */
    public List<FormValidateResultBean> convertFormQueryBean2Redirect() throws BusinessException {
        List<FormValidateResultBean> validateBeanList = new ArrayList<FormValidateResultBean>();
        Long queryId = this.getId();
        String queryName = this.getName();
        List<FormulaValidateResultBean> formulaList = null;
        FormValidateResultBean validateBean = null;
        if (this.getSystemCondition() != null) {
            formulaList = this.getSystemCondition().validateFormula4BizRedirect();
            for (FormulaValidateResultBean formulaValidateResultBean : formulaList) {
                validateBean = new FormValidateResultBean();
                validateBean.setResultBean(formulaValidateResultBean);
                validateBean.setLocation4System(queryId.toString());
                validateBean.setLocation4Show(queryName + "--\u7cfb\u7edf\u67e5\u8be2\u6761\u4ef6");
                validateBean.setFirstReference(queryId.toString());
                validateBean.setSecondReference("SystemCondition");
                validateBeanList.add(validateBean);
            }
        }
        if (this.getUserCondition() != null) {
            formulaList = this.getUserCondition().validateFormula4BizRedirect();
            for (FormulaValidateResultBean formulaValidateResultBean : formulaList) {
                validateBean = new FormValidateResultBean();
                validateBean.setResultBean(formulaValidateResultBean);
                validateBean.setLocation4System(queryId.toString());
                validateBean.setLocation4Show(queryName + "--\u7528\u6237\u8f93\u5165\u6761\u4ef6");
                validateBean.setFirstReference(queryId.toString());
                validateBean.setSecondReference("UserCondition");
                validateBeanList.add(validateBean);
            }
        }
        // Authorizations become a single entry whose system value is the "type|orgId" id string
        // and whose shown value is the resolved names, both from getModuleAuthStr.
        if(CollectionUtils.isNotEmpty(this.getModuleAuthList())){
            String[] auths = getModuleAuthStr();
            validateBean = new FormValidateResultBean();
            validateBean.setLocation4Show(queryName + "--\u67e5\u8be2\u6388\u6743");
            validateBean.setLocation4System("auth");
            validateBean.setFirstReference(queryId.toString());
            validateBean.setSecondReference("FormModuleAuth");
            //New需替换的原值
            validateBean.setValue4System(auths[0] == null ? "" : auths[0]);
            //Show需替换的原显示值
            validateBean.setValue4Show(auths[1] == null ? "" : auths[1]);
            validateBean.setJsFunction("redirectAuth(this)");
            validateBean.setAllowRedirect(Boolean.TRUE);
            validateBean.setNeedRedirect(false);
            validateBean.setAllowClear(Boolean.FALSE);
            validateBeanList.add(validateBean);
        }
        return validateBeanList;
    }

    /** 查询授权转为批量重定向的一条结果（与统计的同名方法对应），无授权时为空列表 */
    public List<FormValidateResultBean> convertAuth2RedirectJSON() throws BusinessException {
        // The same authorization entry as above, but placed at the query-authorization redirect
        // location and also carrying the form id.
        List<FormValidateResultBean> validateBeanList = new ArrayList<FormValidateResultBean>();
        if (CollectionUtils.isNotEmpty(this.getModuleAuthList())) {
            String[] auths = getModuleAuthStr();
            FormValidateResultBean validateBean = new FormValidateResultBean();
            validateBean.setName4Show(this.getName());
            validateBean.setLocation4Show(com.rentedex.ctp.form.modules.business.BizEnums.BizRedirectLocation.QUERY_AUTH.getText());
            validateBean.setLocation4System(com.rentedex.ctp.form.modules.business.BizEnums.BizRedirectLocation.QUERY_AUTH.getKey());
            validateBean.setFirstReference(this.getId().toString());
            validateBean.setSecondReference("FormModuleAuth");
            validateBean.setValue4System(auths[0] == null ? "" : auths[0]);
            validateBean.setValue4Show(auths[1] == null ? "" : auths[1]);
            validateBean.setJsFunction("redirectAuth(this)");
            validateBean.setAllowRedirect(Boolean.TRUE);
            validateBean.setNeedRedirect(Boolean.FALSE);
            validateBean.setAllowClear(Boolean.FALSE);
            validateBean.setFormId(String.valueOf(this.formId));
            validateBeanList.add(validateBean);
        }
        return validateBeanList;
    }

    /**
     * Applies one redirect result. The map must hold non-null secondReference, newValue,
     * value4System and value4Show, because toString is called on them. FormModuleAuth rebuilds the
     * authorization list; SystemCondition and UserCondition rewrite the matching formula and put
     * it back into the working formula list.
     */
    public void updateRedirectFormQueryBean(Map<String, Object> map) {

        String secondReference = map.get("secondReference").toString();
        if ("FormModuleAuth".equals(secondReference)) {
            String  newValue = map.get("newValue").toString();
            String value4System = map.get("value4System").toString();
            String value4Show = map.get("value4Show").toString();
            // The existing authorizations are dropped before the empty check, so an empty
            // value4Show leaves the query with none.
            this.getModuleAuthList().clear();
            if("".equals(value4Show)) return;
            String queryAuthsId = null;
            // A non-blank newValue wins; otherwise the original system value is rebuilt. For
            // example, newValue "" with value4System "X|5,Y|6" rebuilds two authorizations.
            if (Strings.isBlank(newValue)) {
                queryAuthsId = value4System;
            } else {
                queryAuthsId = newValue;
            }
            String[] authIds = queryAuthsId.split(",");
            List<FormModuleAuth> moduleAuthList = new ArrayList<FormModuleAuth>();
            for (String au : authIds) {
                if(Strings.isBlank(au))continue;
                FormModuleAuth moduleAuth =  new FormModuleAuth();
                moduleAuthList.add(moduleAuth);
                // Each token must have the form "orgTypeText|orgId" with a numeric id, since
                // org[1] is read and parsed with no check.
                String org[] = au.split("\\|");
                Enums.FormModuleAuthOrgType orgTypeEnum = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByText(org[0]);
                // Every rebuilt authorization gets a new id, state 2, this form's id and this
                // query as its module of type Query.
                moduleAuth.setId(UUIDLong.longUUID());
                moduleAuth.setFormId(this.formBean.getId());
                moduleAuth.setState(2);
                moduleAuth.setModuleId(this.getId());
                moduleAuth.setModuleType(Enums.FormModuleAuthModuleType.Query.getKey());
                moduleAuth.setOrgType(orgTypeEnum.getKey());
                moduleAuth.setOrgId(Long.parseLong(org[1]));
            }
            this.setModuleAuthList(moduleAuthList);
        } else if ("SystemCondition".equals(secondReference)
                && (!org.apache.commons.lang.StringUtils.isNotBlank(map.get("value4Show").toString())
                || !org.apache.commons.lang.StringUtils.isBlank(map.get("newValue").toString()))) {
            // This branch runs when value4Show is blank or newValue is non-blank. The old formula
            // is first removed by id so that the re-added, updated one is not listed twice.
            this.clearFormula(this.getSystemCondition().getFormulaId());
            this.getSystemCondition().updateFormula4Bizrdirect(map.get("value4System").toString(), map.get("newValue").toString());
            this.addFormula(this.getSystemCondition());
        } else if ("UserCondition".equals(secondReference)
                && (!org.apache.commons.lang.StringUtils.isNotBlank(map.get("value4Show").toString())
                || !org.apache.commons.lang.StringUtils.isBlank(map.get("newValue").toString()))) {
            this.clearFormula(this.getUserCondition().getFormulaId());
            this.getUserCondition().updateFormula4Bizrdirect(map.get("value4System").toString(), map.get("newValue").toString());
            this.addFormula(this.getUserCondition());
        }
    }

    public boolean isFlowQuery(){
        if(this.type == Enums.FormQueryType.RELEVANT_FLOW_QUERY.getKey()){
            return true;
        }
        return false;
    }

    /**
     * 判断当前查询是否为我的查询
     * @return
     */
    public boolean isMyQuery(){
        return this.queryBean!=null;
    }

    /**
     * 从查询方案的查询定义中解析出查询定义信息
     * @param define
     * @throws BusinessException
     */
    private void loadMyQueryDefine(String define)throws BusinessException{
        // Parses a saved plan's definition. Unlike loadFromXml it does not filter blank result
        // columns, and it only replaces the parts it finds. Malformed XML is logged and returns,
        // leaving everything unchanged.
        Document doc = null;
        try {
            doc = DocumentHelper.parseText(define);
        } catch (DocumentException e) {
            LOGGER.error(e.getMessage(), e);
            return;
        }
        Element root = doc.getRootElement();

        SimpleObjectBean objectBean = null;

        Element element = root.element("ShowFieldList");
        if (element != null) {
            List<Element> elementList = element.elements();
            this.showFieldList.clear();
            for (Element e : elementList) {
                if(e.getName().equalsIgnoreCase("Colum")){
                    objectBean = new SimpleObjectBean();
                    objectBean.loadFromXml(e);
                    this.showFieldList.add(objectBean);
                }
            }
        }
        element = root.element("OrderByList");
        if (element != null) {
            List<Element> elementList = element.elements();
            this.orderByList.clear();
            for (Element e : elementList) {
                if(e.getName().equalsIgnoreCase("Colum")){
                    objectBean = new SimpleObjectBean();
                    objectBean.loadFromXml(e);
                    this.orderByList.add(objectBean);
                }
            }
        }
        // The status text is taken as it is, with no selfXML2JDK conversion, unlike loadFromXml.
        element = root.element("status");
        if (element != null) {
            this.status = element.getText();
        }
        // The encoded condition rows are decoded into the "userCondition" extra attribute, which
        // is where getQueryResult reads them.
        element = root.element("_xmlObj");
        if (element != null) {
        	 this.putExtraAttr("userCondition",(List<Map<String,Object>>)XMLCoder.decoder(element.getText()));
        }
    }

    /**
     * Returns {ids, names}, both "" when there are no authorizations. For a list whose type texts
     * are A and B with org ids 5 and 6, ids is "A|5,B|6", and names is what showOrgEntities
     * resolves from that string.
     */
    public String[] getModuleAuthStr() throws BusinessException {
        String result[] = new String[]{"",""};//result[0]：orgId串,result[1]：名称串
        if (moduleAuthList.size() > 0) {
            OrgManager bean = (OrgManager) AppContext.getBean("orgManager");
            String ids = "";
            String names = "";

            for (FormModuleAuth f : moduleAuthList) {
                Enums.FormModuleAuthOrgType orgTypeEnum = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByKey(f.getOrgType());
                // Each token ends in a comma, and the last one is cut off below; the list is
                // non-empty here, so the string always has a comma to cut.
                ids += orgTypeEnum.getText() + "|" + f.getOrgId() + ",";
            }
            ids = ids.substring(0, ids.length() - 1);

            // showOrgEntities is called with a null page context, as none exists outside a JSP.
            PageContext p = null;
            names = Functions.showOrgEntities(ids, p);
            result[0] = ids;
            result[1] = names;
            return result;
        }
        return result;
    }

    /**
     * 将指定的公式添加至查询临时列表中
     * @param formFormulaBean
     */
    @SuppressWarnings("unchecked")
    public void addFormula(FormFormulaBean formFormulaBean) {
        ((List<FormFormulaBean>)this.getExtraAttr("formulaList")).add(formFormulaBean);
    }
    /**
     * 获取所有公式
     * @return
     */
    @SuppressWarnings("unchecked")
    public List<FormFormulaBean> findAllFormulaList() {
        return (List<FormFormulaBean>) this.getExtraAttr("formulaList");
    }
    /**
     * 清空临时列表
     */
    public void clearFormulaList() {
        // Clears the shared list object in place, so any caller holding the list from
        // findAllFormulaList sees it empty.
        this.findAllFormulaList().clear();
    }
    /**
     * 清空指定的公式
     * @param id
     */
    public void clearFormula(long id) {
        List<FormFormulaBean> list = this.findAllFormulaList();
        for (FormFormulaBean ffb : list) {
            if (id == (ffb.getFormulaId())) {
                // The break right after remove is needed: only the first formula with this id is
                // removed, and the loop never goes on over the changed list.
                list.remove(ffb);
                break;
            }
        }
    }

    /**
     * Clones against the same form; call clone(FormBean) to bind the copy to another form.
     */
    public Object clone() throws CloneNotSupportedException {
        return this.clone(this.formBean);
    }

    public Object clone(FormBean formBean) throws CloneNotSupportedException {
        // super.clone gives a shallow copy. Every list below is then replaced with a new list of
        // cloned elements, so the copy can be changed without touching the original, although
        // queryBean stays shared.
        FormQueryBean tempBean = (FormQueryBean)super.clone();
        tempBean.setId(this.id);
        tempBean.setFormBean(formBean);

        List<SimpleObjectBean> showFieldList = new ArrayList<SimpleObjectBean>();
        for (SimpleObjectBean simpleObjectBean : this.showFieldList) {
            showFieldList.add((SimpleObjectBean) simpleObjectBean.clone());
        }
        tempBean.setShowFieldList(showFieldList);

        List<SimpleObjectBean> orderByList = new ArrayList<SimpleObjectBean>();
        for (SimpleObjectBean simpleObjectBean : this.orderByList) {
        	orderByList.add((SimpleObjectBean) simpleObjectBean.clone());
        }
        tempBean.setOrderByList(orderByList);

        //流程处理页查询定义
        if (this.status != null && !"".equals(this.status)) {
        	// A shallow copy already carries status, so this only matters when the two differ; a
        	// null or empty status is left as copied.
        	tempBean.setStatus(this.status);
        }

        List<SimpleObjectBean> searchFieldList = new ArrayList<SimpleObjectBean>();
        for (SimpleObjectBean simpleObjectBean : this.searchFieldList) {
            searchFieldList.add((SimpleObjectBean) simpleObjectBean.clone());
        }
        tempBean.setSearchFieldList(searchFieldList);

        List<SimpleObjectBean> showsThrough = new ArrayList<SimpleObjectBean>();
        for (SimpleObjectBean simpleObjectBean : this.showsThrough) {
            showsThrough.add((SimpleObjectBean) simpleObjectBean.clone());
        }
        tempBean.setShowsThrough(showsThrough);

        List<FormUserFieldBean> userFieldTemp = new ArrayList<FormUserFieldBean>();
        for (FormUserFieldBean fufb  : this.userFieldList) {
            userFieldTemp.add((FormUserFieldBean)fufb.clone());
        }
        tempBean.setUserFieldList(userFieldTemp);


        // The copy's working formula list holds only its cloned system and user conditions, bound
        // to the given form; any other formulas in the original's list are not carried over.
        List<FormFormulaBean> formulaList = new ArrayList<FormFormulaBean>();
        if (this.systemCondition != null) {
            tempBean.setSystemCondition((FormFormulaBean) this.systemCondition.clone(formBean));
            formulaList.add(tempBean.systemCondition);
        }

        if (this.userCondition != null) {
            tempBean.setUserCondition((FormFormulaBean) this.userCondition.clone(formBean));
            formulaList.add(tempBean.userCondition);
        }
        List<FormModuleAuth> moduleAuthTemp = new ArrayList<FormModuleAuth>();
        for (FormModuleAuth fma : this.moduleAuthList) {
            FormModuleAuth moduleAuth =  (FormModuleAuth) fma.clone();
            // The id is set again after cloning each authorization, so the copy keeps the same
            // authorization ids.
            moduleAuth.setId(fma.getId());
            moduleAuthTemp.add(moduleAuth);
        }
        tempBean.setModuleAuthList(moduleAuthTemp);


        tempBean.putExtraAttr("formulaList", formulaList);
        // userHtml is cast to String, so the original must hold a String or null under that key.
        tempBean.putExtraAttr("userHtml", (String)this.getExtraAttr("userHtml"));
        if (this.phoneViewBean != null) {
            // The phone view is cloned with the new bean as its owner, not the original.
            tempBean.setPhoneViewBean((FormQueryBean4Phone) this.phoneViewBean.clone(tempBean));
        }

        return tempBean;
    }
    /**
     * 解析结果集显示字段
     * @return
     */
    public List<SimpleObjectBean> getResultShowFieldList() {
        // Builds new column beans with fresh ids. A value that contains "(" is cut to what lies
        // between the first "(" and the last character, so "sum(field1)" becomes "field1"; a value
        // must not be null.
        List<SimpleObjectBean> list = new ArrayList<SimpleObjectBean>();
        for (SimpleObjectBean sob : this.showFieldList) {
            SimpleObjectBean objectBean = new SimpleObjectBean();
            objectBean.setNewId();
            objectBean.setName(sob.getName());
            objectBean.setType(sob.getType());
            String value = sob.getValue();
            // 抽取函数参数
            if (value.indexOf("(") != -1) {
                value = value.substring(value.indexOf("(")+1, value.length() - 1);
            }
            objectBean.setValue(value);
            list.add(objectBean);
        }
        return list;
    }
    /**
     * Returns the first working formula with this id, or null when none matches.
     */
    public FormFormulaBean getFormula(long id) {
        List<FormFormulaBean> list = this.findAllFormulaList();
        for (FormFormulaBean ffb : list) {
            if (id == (ffb.getFormulaId())) {
                return ffb;
            }
        }
        return null;
    }

    public Map<String, String> getAttrMap(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", this.getId() + "");
        map.put("name", this.name);
        return map;
    }

    /**
     * Joins the drill-through items that have both a name and a value as "name.value" with "|"
     * between them. For example (a,b), (c,""), (d,e) gives "a.b|d.e", and an empty result gives
     * "".
     */
    public String getRightStr(){
        StringBuilder rightStr = new StringBuilder("");
        if(this.showsThrough.size()>0){
            for(SimpleObjectBean s:this.showsThrough){
                if(!(StringUtil.checkNull(s.getName())||StringUtil.checkNull(s.getValue()))){
                    rightStr.append(s.getName()).append(".").append(s.getValue()).append("|");
                }
            }
        }
        return Strings.isNotBlank(rightStr.toString())?rightStr.substring(0, rightStr.length()-1):"";
    }

    public String getGridCustomIdRandom() {
        return gridCustomIdRandom;
    }

    public void setGridCustomIdRandom(String gridCustomIdRandom) {
        this.gridCustomIdRandom = gridCustomIdRandom;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getFormId() {
        return formId;
    }

    public void setFormId(long formId) {
        this.formId = formId;
    }

    public long getCreator() {
        return creator;
    }

    public void setCreator(long creator) {
        this.creator = creator;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public FormQueryBean getQueryBean() {
        return queryBean;
    }

    public void setQueryBean(FormQueryBean queryBean) {
        this.queryBean = queryBean;
    }

    public List<SimpleObjectBean> getShowFieldList() {
        return showFieldList;
    }

    /** 显示列中名为 name 的一项，没有时为 null */
    public SimpleObjectBean getShowFieldByName(String name) {
        for (SimpleObjectBean showField : showFieldList) {
            if (showField != null && name != null && name.equals(showField.getName())) {
                return showField;
            }
        }
        return null;
    }

    /** 移动端视图设置，未设置时为 null */
    private FormQueryBean4Phone phoneViewBean;

    public FormQueryBean4Phone getPhoneViewBean() {
        return phoneViewBean;
    }

    public void setPhoneViewBean(FormQueryBean4Phone phoneViewBean) {
        this.phoneViewBean = phoneViewBean;
    }

    public boolean hasPhoneViewBean() {
        return phoneViewBean != null;
    }

    public void setShowFieldList(List<SimpleObjectBean> showFieldList) {
        this.showFieldList = showFieldList;
    }

    public List<SimpleObjectBean> getOrderByList(){
    	return orderByList;
    }
    public void setOrderByList(List<SimpleObjectBean> objectBeanList){
    	this.orderByList = objectBeanList;
    }

    public List<SimpleObjectBean> getSearchFieldList() {
        return searchFieldList;
    }

    public void setSearchFieldList(List<SimpleObjectBean> searchFieldList) {
        this.searchFieldList = searchFieldList;
    }

    public List<SimpleObjectBean> getShowsThrough() {
        return showsThrough;
    }

    public void setShowsThrough(List<SimpleObjectBean> showsThrough) {
        this.showsThrough = showsThrough;
    }

    public FormFormulaBean getSystemCondition() {
        return systemCondition;
    }

    public void setSystemCondition(FormFormulaBean systemCondition) {
        this.systemCondition = systemCondition;
    }

    public FormFormulaBean getUserCondition() {
        return userCondition;
    }

    public void setUserCondition(FormFormulaBean userCondition) {
        this.userCondition = userCondition;
    }

    public List<FormModuleAuth> getModuleAuthList() {
        return moduleAuthList;
    }

    public void setModuleAuthList(List<FormModuleAuth> moduleAuthList) {
        this.moduleAuthList = moduleAuthList;
    }

    public FormBean getFormBean() {
        return formBean;
    }

    public void setFormBean(FormBean formBean) {
        this.formBean = formBean;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<FormUserFieldBean> getUserFieldList() {
        return userFieldList;
    }

    public void setUserFieldList(List<FormUserFieldBean> userFieldList) {
        this.userFieldList = userFieldList;
    }
    /**
     * 流程处理页面查询后保留的状态栏
     * @return
     */
    public String getStatus() {
		return status;
	}

    /**
     * 模板化查询后保留的状态栏
     * @param status
     */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
     * 为编辑页面设置userfieldlist
     * @param userFieldList
     */
    public void setUserFieldList4Edit(List<FormUserFieldBean> userFieldList) {
        // The given list becomes the query's own list, not a copy. The id of this query must
        // already be set, because each field takes it as its parent id.
        this.userFieldList = userFieldList;
        for (FormUserFieldBean f : userFieldList) {
            // Ids are only given to new fields, while creator and both times are stamped again on
            // every field each time, using the current user and date.
            f.setIdIfNew();
            f.setCreator(AppContext.currentUserId());
            f.setParentId(this.getId());
            f.setCreateTime(DateUtil.currentDateDefaultString());
            f.setModifyTime(DateUtil.currentDateDefaultString());
        }
    }
}
