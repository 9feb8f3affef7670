/*
 * Builds a portal section that lists records of a form without workflow, driven by the section's
 * preference map. The singleBoardId preference holds "formId|queryId", and getBaseName,
 * isAllowUserUsed and projection each split it on "|" to find the form and its bind. projection
 * reads the "_style" preference: "singleData" returns an iframe template with a form data URL, and
 * every other style goes to getTempleteByStyle. getTempleteByStyle loads one page of master data,
 * picks the display columns, turns enum images and attachments into image URLs, and fills an
 * UnWorkFlowTemplete with rows, rights and a "more" button. getResolveFunction maps the same style
 * values to a template name.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.modules.component.ComponentLeft2Right;
import com.rentedex.ctp.form.modules.component.Left2RightVO;
import com.rentedex.ctp.form.modules.component.impl.Left2RightUtil;
import com.rentedex.ctp.form.modules.query.FormQueryResultManager;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.DynamicFieldUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.IframeTemplete;
import com.rentedex.ctp.portal.section.templete.UnWorkFlowTemplete;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 板块部分: 展示无流程表单查询结果，设置到板块模型.
 * 
 */
public class UnflowQueryResultSection extends BaseSectionImpl {
    private static final Log LOGGER = CtpLogFactory.getLog(UnflowQueryResultSection.class);
    private FormCacheManager formCacheManager;

    private FormQueryResultManager formQueryResultManager;

    private FormManager formManager;

    private AttachmentManager attachmentManager;
    
    /**
     * Fetched from the application context when the instance is created, not through a setter.
     * getTempleteByStyle uses it to turn enum item ids into display text and image ids.
     */
    private EnumManager enumManager  = (EnumManager) AppContext.getBean("enumManagerNew");

    public void setCapFormManager(CAPFormManager capFormManager) {
        this.capFormManager = capFormManager;
    }

    /**
     * Receives the right ids that setRightIdAndEditAuth registers for the shown form.
     */
    private CAPFormManager capFormManager;

    public FormManager getFormManager() {
        return formManager;
    }

    /**
     * Mirrors the branch in projection. A blank "_style" counts as "listData" and gives
     * "unWorkFlowTemplete"; only "singleData" gives "iframeTemplete".
     */
    @Override
    public String getResolveFunction(Map<String, String> preference) {
        String queryType = preference.get("_style");
        if (Strings.isBlank(queryType)) {
            queryType = "listData";
        }
        if ("singleData".equals(queryType)) {
            return "iframeTemplete";
        }
        else {
            return "unWorkFlowTemplete";
        }
    }

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    public FormCacheManager getFormCacheManager() {
        return formCacheManager;
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    public FormQueryResultManager getFormQueryResultManager() {
        return formQueryResultManager;
    }

    public void setFormQueryResultManager(FormQueryResultManager formQueryResultManager) {
        this.formQueryResultManager = formQueryResultManager;
    }

    public AttachmentManager getAttachmentManager() {
        return attachmentManager;
    }

    public void setAttachmentManager(AttachmentManager attachmentManager) {
        this.attachmentManager = attachmentManager;
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public String getId() {
        return "unflowQueryResultSection";
    }

    /**
     * A non-blank "columnsName" preference wins. Otherwise the bind name from getBaseName is used,
     * which can be null.
     */
    @Override
    public String getName(Map<String, String> preference) {
        String name = preference.get("columnsName");
        if(Strings.isNotBlank(name))
            return name;
        
        return getBaseName(preference);
    }

    @Override
    public Integer getTotal(Map<String, String> preference) {
        return null;
    }

    /**
     * For singleBoardId "123|456" this reads form 123 and the bind keyed "456" and returns that
     * bind's name. It returns null when the id is blank, the form is not enabled or the bind is
     * missing. A non-numeric form id throws NumberFormatException.
     */
    @Override
    public String getBaseName(Map<String, String> preference) {
        String sectionId = preference.get(PortletPropertyContants.PropertyName.singleBoardId.name());
        if (Strings.isNotBlank(sectionId)) {
            // The regex "[|]" matches a literal bar; a bare "|" would be an empty alternation and
            // split between every character.
            String[] ids = sectionId.split("[|]");
            FormBean formBean = formCacheManager.getForm(Long.parseLong(ids[0]));
            if (formCacheManager.isEnabled(formBean)) {
                FormBindAuthBean bindAuthBean = formBean.getBind().getFormBindAuthBean(ids[1]);
                if (bindAuthBean != null) {
                    return bindAuthBean.getName();
                }
            }
        }
        return null;
    }

    /**
     * 集团管理员不可使用该板块
     */
    @Override
    public boolean isAllowUsed() {
        User currentUser = AppContext.getCurrentUser();
        
        if (currentUser.isGroupAdmin()) {
            return false;
        }
        return true;
    }

    /**
     * 登陆人有权限的无流程模板部件才显示
     */
    @Override
    public boolean isAllowUserUsed(String singleBoardId) {
        // Checks run in this order: blank id, unknown form, form not enabled, administrator, bind
        // right. So an administrator passes for any enabled form, even with no matching bind. Only
        // exceptions raised inside the try are logged and turned into false; a bad form id throws
        // before the try.
        User currentUser = AppContext.getCurrentUser();
        if (Strings.isBlank(singleBoardId)) {
            return false;
        }
        String[] ids = singleBoardId.split("[|]");
        FormBean formBean = formCacheManager.getForm(Long.parseLong(ids[0]));
        if (formBean == null) {
            return false;
        }
        try {
            if (!formCacheManager.isEnabled(formBean)) {
                return false;
            }
            if (currentUser.isAdministrator()) {
                return true;
            }
            FormBindAuthBean bindAuthBean = formBean.getBind().getFormBindAuthBean(ids[1]);
            return bindAuthBean != null && bindAuthBean.checkRight(AppContext.currentUserId());
        }
        catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return false;
    }


    public BaseSectionTemplete projection(Map<String, String> preference) {
        // Set on every call, before the early return for a blank section id.
        AppContext.putThreadContext("needEnumValue", true);
        String sectionId = preference.get(PortletPropertyContants.PropertyName.singleBoardId.name());

        IframeTemplete itemp = new IframeTemplete();
        if (Strings.isBlank(sectionId)) {
            // With no section id the result is an IframeTemplete with no URL.
            return itemp;
        }

        String[] ids = sectionId.split("[|]");

        String formId = ids[0];
        String templateId = ids[1];
        String url = "";
        String queryType = preference.get("_style");
        if (Strings.isBlank(queryType)) {
            queryType = "listData";
        }
        // 50 rows by default and 3 for "cardData"; a "count" preference overrides both. For
        // example, cardData with count "5" fetches 5 rows, and a non-numeric count throws
        // NumberFormatException.
        int count = 50;
        if ("cardData".equals(queryType)) {
            count = 3;
        }
        String strCount = preference.get("count");
        if (Strings.isNotBlank(strCount)) {
            count = Integer.parseInt(strCount);
        }
        // "source_value" holds JSON with the chosen columns; an empty value means every shown
        // field of the bind.
        String fieldValue = "";
        if (null != preference.get("source_value")) {
            fieldValue = preference.get("source_value");
        }
        // For ids "123|456" and no "_style_singleType" the URL ends with
        // queryId=456&formId=123&singleType=0.
        if ("singleData".equals(queryType)) {
            String singleType = preference.get("_style_singleType");
            if (Strings.isBlank(singleType)) {
                singleType = "0";
            }
            url = "/rentedex/form/formData.do?method=unflowQuerySingleDataSection&queryId=" + templateId + "&formId=" + formId + "&singleType="
                    + singleType;

            itemp.setScrolling("no");
            itemp.setUrl(url);
            itemp.setFrameborder("0");
            if (!"singleData".equals(queryType)) {
                addMoreButton(itemp, formId, templateId);
            }
            return itemp;
        }

        return getTempleteByStyle(preference, templateId, Long.parseLong(formId), fieldValue, queryType, count);

    }

    /**
     * Fills an UnWorkFlowTemplete for one page of rows from form formId, shaped by the bind
     * queryId. The row count is count, except in picture mode, where the page size comes from the
     * template itself.
     */
    private BaseSectionTemplete getTempleteByStyle(Map<String, String> preference,
            String queryId, Long formId, String fieldValue,String queryType, int count) {

        UnWorkFlowTemplete t = new UnWorkFlowTemplete();
        int size = count;
        if("pictureAndListData".equals(queryType)){
            // Element 0 is the page size, and elements 1 and 2 go to setLayout; the count argument
            // is ignored here.
            int[] chessBoardInfo = t.getPageSize(preference);
            size=chessBoardInfo[0];
            t.setLayout(chessBoardInfo[1], chessBoardInfo[2]);
        }
        FormBean formBean = formCacheManager.getForm(formId);
        FormBindAuthBean bindAuthBean = formBean.getBind().getFormBindAuthBean(String.valueOf(queryId));
  
        FlipInfo flipInfo = new FlipInfo();
        // The size set here limits how many rows getFormMasterDataListByFormId puts into
        // flipInfo's data.
        flipInfo.setSize(size);
        String imgFiledName = "";
        // If finding the image field fails, the name stays empty. Then no extra field is
        // requested, no column is excluded, and every row keeps the default image.
        try {
            imgFiledName = getImgFiledName(formBean);
        }
        catch (Exception e1) {
            LOGGER.error("", e1);
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("formId", formId);
        params.put("formTemplateId", queryId);
        // Rows are sorted by the bind's order-by list.
        params.put("sortStr", DynamicFieldUtil.getSortStr(bindAuthBean.getOrderByList()));
        if (Strings.isNotBlank(imgFiledName)) {
            String[] customShowFields = {imgFiledName};
            // The image field name goes to the query as a custom shown field, next to the bind's
            // own settings.
            params.put("customShowFields", customShowFields);
        }
        try {
            formManager.getFormMasterDataListByFormId(flipInfo, params, false);
        }
        catch (Exception e) {
            LOGGER.error("", e);
            // A load failure is rethrown unchecked, so the section fails instead of showing an
            // empty list.
            throw new RuntimeException(e);
        }
        // Holds two comma-joined strings of equal length: showFieldNameList (field names) and
        // showFieldList (titles). An entry at one index in one list pairs with the same index in
        // the other.
        Map<String, String> fieldMap = new HashMap<String, String>();
        List<SimpleObjectBean> showList = bindAuthBean.getShowFieldList();
        StringBuilder showName = new StringBuilder();
        StringBuilder showNameValue = new StringBuilder();
        // Picture mode drops any shown field whose name contains the image field name as a
        // substring, not just an exact match.
        for (SimpleObjectBean bean : showList) {
            //图文模式下排除图片字段
            if (Strings.isNotBlank(imgFiledName) && bean.getName().contains(imgFiledName) && "pictureAndListData".equals(queryType)) {
                continue;
            }
            showName.append(bean.getName() + ",");
            String display = bean.getValue();
            // Keeps only the text inside the first brackets: "abc(Title)" becomes "Title". A "("
            // with no later ")" leaves the title as it is.
            if (display.contains("(") && display.indexOf(")") > display.indexOf("(")) {
                display = display.substring(display.indexOf("(") + 1, display.indexOf(")"));
            }
            showNameValue.append(display + ",");
        }
        // Both builders end with a trailing comma, which substring removes; "f1,f2," becomes
        // "f1,f2".
        if (Strings.isEmpty(fieldValue)) {//未存在设置部件参数默认全查出
            fieldMap.put("showFieldNameList", showName.substring(0, showName.length() - 1).toString());
            fieldMap.put("showFieldList", showNameValue.substring(0, showNameValue.length() - 1).toString());
        }
        else {//存在设置部件参数
            // The chosen columns from the preference are narrowed to those the bind still shows.
            // The titles then come raw from the bind, without the bracket trimming done above.
            fieldMap = getIntersect((Map<String, String>)JSONUtil.parseJSONString(fieldValue, Map.class),
                    showName.substring(0, showName.length() - 1).toString(), showList);
        }
        // A JSON round trip turns whatever objects flipInfo holds into plain maps keyed by field
        // name.
        String strData = JSONUtil.toJSONString(flipInfo.getData());
        List<Map<String, String>> listData = (List<Map<String, String>>)JSONUtil.parseJSONString(strData,List.class);
        String displayName = fieldMap.get("showFieldNameList");
        String displayNameValue = fieldMap.get("showFieldList");
        // The two arrays are paired by index. This holds only while no field name or title
        // contains a comma.
        String[] fieldNameArray = displayName.split(",");
        String[] fieldArray = displayNameValue.split(",");
        for (Map<String, String> mapData : listData) {
            String id = mapData.get("id");
            UnWorkFlowTemplete.UnWorkflowList unflowList = t.addUnWorkflowList(id);
            // j counts the columns that reach the end of the inner loop; in picture mode the loop
            // stops once j passes 2, so at most three are filled.
            int j = 0;
            for (int i = 0; i < fieldNameArray.length; i++) {
                //图文模式最多取三列
                if (j > 2 && "pictureAndListData".equals(queryType)) {
                    break;
                }
                UnWorkFlowTemplete.FieldList fieldList = unflowList.addFieldList();
                FormFieldBean formFieldBean = null;
                String key = fieldNameArray[i];
                // A name like "a.b" keeps only its second dot segment, "b".
                if (key.indexOf(".") != -1) {//字段id_value展现字段值处理
                    key = key.split("\\.")[1];
                }
                formFieldBean = findFormFieldBean(formBean, key);//获得当前字段
                if (Strings.isNotBlank(imgFiledName) && formFieldBean.getName().equals(imgFiledName) && "pictureAndListData".equals(queryType)) {
                    continue;
                }
                // Row map keys have no underscores, so "a_b" is read as "ab".
                key = key.replace("_", "");
                String formfieldValue = mapData.get(key);
                String displayNameValueUrlForImage = "";
                String inValue = fieldArray[i];
                //展现当前字段名称
                int fIndex = inValue.indexOf("(");
                int lIndex = inValue.indexOf(")");
                if (fIndex > 0 && lIndex > 0 && fIndex < lIndex) {
                    inValue = inValue.substring(fIndex + 1, lIndex);
                }
                fieldList.setDisplayName(inValue);
                if (Strings.isBlank(formfieldValue)) {
                    formfieldValue = "";
                }
                else {
                    try {
                        // For an enum field with a numeric value that shows an image, the column
                        // shows the enum item's text, and the image URL comes from the attachment
                        // found by the item's image id. Any failure here is logged, and the column
                        // keeps whatever value it had reached.
                        if (formFieldBean.isEnumField() && Strings.isDigits(formfieldValue) && formFieldBean.isDisplayImage()) {
                            CtpEnumItem item = enumManager.getCacheEnumItem(Long.parseLong(formfieldValue));
                            Attachment att = attachmentManager.getAttachmentByFileURL(item.getImageId());
                            formfieldValue = item.getShowvalue();
                            displayNameValueUrlForImage = "/rentedex/image.do?method=showImage&id=" + String.valueOf(att.getFileUrl());
                        }
                        else {//图片,附件,关联文档进行处理
                            // For attachment-type fields the value acts as a reference key under
                            // the row id. The first attachment found gives the filename and image
                            // URL. Row id 0 and the value "*" skip the lookup.
                            if (formFieldBean.isAttachment(true, true) && Long.parseLong(id)!=0L && !"*".equals(formfieldValue)) {//设置图片，其他的按照附件方式来处理！
                                List<Attachment> atts = attachmentManager.getByReference(Long.valueOf(Long.parseLong(id)), Long.valueOf(formfieldValue));
                                if (atts!=null && !atts.isEmpty()) {
                                    Attachment att = atts.get(0);
                                    formfieldValue = att.getFilename();
                                    displayNameValueUrlForImage = "/rentedex/image.do?method=showImage&id=" + String.valueOf(att.getFileUrl());
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        LOGGER.error("", e);
                    }
                }

                fieldList.setDisplayNameValue(formfieldValue);
                fieldList.setDisplayNameValueUrlForImage(displayNameValueUrlForImage);
                j++;
            }
            // When no image field was found, the key is the empty string. Each row starts with
            // none.png, so it keeps that image unless a lookup below succeeds.
            String value = mapData.get(imgFiledName);
            //默认一张图片
            unflowList.setImgUrl("/rentedex/common/form/common/css/img/none.png");
            //判断有附件并设置值
            if (Strings.isNotBlank(value) && Long.parseLong(id)!=0L && !"*".equals(value)) {
                LOGGER.info("无流程表单名称:"+bindAuthBean.getName()+",value:"+value+",id:"+id);
                List<Attachment> atts = attachmentManager.getByReference(Long.valueOf(Long.parseLong(id)), Long.valueOf(value));
                if (atts!=null && !atts.isEmpty()) {
                    Attachment att = atts.get(0);
                    unflowList.setImgUrl("/rentedex/image.do?method=showImage&id=" + String.valueOf(att.getFileUrl()));
                }
                else {
                    try {
                        //无附件时按枚举项图片处理
                        CtpEnumItem item = enumManager.getCacheEnumItem(Long.parseLong(value));
                        Attachment att = attachmentManager.getAttachmentByFileURL(item.getImageId());
                        String imageUrl = "/rentedex/image.do?method=showImage&id=" + String.valueOf(att.getFileUrl());
                        unflowList.setImgUrl(imageUrl);
                    }
                    catch (Exception e) {
                        LOGGER.error("", e);
                    }
                }
            }
        }
        //基础资料与信息管理使用不同的模块类型
        int moduleType = formBean.getFormType() == Enums.FormType.baseInfo.getKey() ? ModuleType.unflowBasic.getKey() : ModuleType.unflowInfo.getKey();
        t.setModuleType(String.valueOf(moduleType));
        t.setTemplateName(bindAuthBean.getName());
        t.setFormId(String.valueOf(formId));
        t.setFormTemplateId(queryId);
        //用来申请权限
        setRightIdAndEditAuth(formBean, bindAuthBean, t);
        addMoreButton(t, formId.toString(), queryId);
        return t;
    }

    /**
     * 添加"更多"按钮.
     */
    private void addMoreButton(BaseSectionTemplete templete, String formId, String templateId) {
        // Form type 2 links to showUnflowIndex with a tag of the current time in milliseconds, so
        // each rendering gets a distinct URL. Other types link to unflowFormSectionMore.
        FormBean formBean = formCacheManager.getForm(Long.parseLong(formId));
        if (formBean.getFormType() == 2) {
        	templete.addBottomButton("common_more_label",
           			"/form/formData.do?method=showUnflowIndex&formId=" + formId + "&formTemplateId=" + templateId + "&type=baseInfo&unflowFormSectionMore=true&model=column"
           					+ "&tag="+new Date().getTime());
        }
        else {
        	templete.addBottomButton("common_more_label",
        			"/form/formData.do?method=unflowFormSectionMore&formTemplateId=" + templateId + "&formId=" + formId+"&type=baseInfo");
        }

    }

    /**
     * 设置表单 标识（查看权限和录入权限）
     */
    private void setRightIdAndEditAuth(FormBean formBean, FormBindAuthBean bindAuthBean, UnWorkFlowTemplete t) {
        // baseInfo forms use their first view: its first show authorization is the right id, and
        // its first add authorization is registered too. editAuth becomes "viewId.addAuthId". The
        // view and both authorization lists must not be empty, or get(0) throws
        // IndexOutOfBoundsException.
        String rightId = "";
        if (formBean.getFormType() == Enums.FormType.baseInfo.getKey()) {
            FormViewBean tempFormViewBean = formBean.getFormViewList().get(0);
            List<FormAuthViewBean> formShowAuths = tempFormViewBean.getFormAuthViewBeanListByType(Enums.FormAuthorizationType.show);
            rightId = formShowAuths.get(0).getId().toString();
            capFormManager.addRight(rightId);

            List<FormAuthViewBean> addAuths = tempFormViewBean.getFormAuthViewBeanListByType(Enums.FormAuthorizationType.add);
            capFormManager.addRightId(addAuths.get(0).getId());

            t.setEditAuth(tempFormViewBean.getId() + "." + addAuths.get(0).getId());
        }
        else {
            // One trailing bar is removed, then the remaining bars become underscores; "111|222|"
            // becomes "111_222".
            String showAuth = bindAuthBean.getShowFormAuth();
            if (Strings.isNotBlank(showAuth)) {
                if ("|".equals(showAuth.substring(showAuth.length() - 1, showAuth.length()))) {
                    showAuth = showAuth.substring(0, showAuth.length() - 1);
                }
            }
            rightId = showAuth.replaceAll("[|]", "_");
            // 允许使用该权限ID。
            capFormManager.addRight(rightId);

            // The update authorizations are copied, so the default label lands on the copies and
            // not on the bind's own beans. Each non-blank value is registered as a right with bars
            // turned into underscores. If a clone fails, null is added in its place before the
            // list is written to editAuth as JSON.
            List<SimpleObjectBean> editAuth = bindAuthBean.getUpdateAuthList();
            List<SimpleObjectBean> cloneEditAuth = new ArrayList<SimpleObjectBean>();
            for (SimpleObjectBean s : editAuth) {
                SimpleObjectBean c = null;
                try {
                    c = (SimpleObjectBean)s.clone();
                }
                catch (CloneNotSupportedException e) {
                    LOGGER.error(e.getMessage(), e);
                }
                if (null != c) {
                    if (StringUtil.checkNull(c.getDisplay())) {
                        c.setDisplay(ResourceUtil.getString("application.92.label"));
                    }
                    if (!StringUtil.checkNull(c.getValue())) {
                        capFormManager.addRight(c.getValue().replaceAll("[|]", "_"));
                    }
                }
                cloneEditAuth.add(c);
            }
            editAuth = cloneEditAuth;
            t.setEditAuth(JSONUtil.toJSONString(editAuth));
        }
        t.setRightId(rightId);
    }


    /**
     * Scans the "showItem" field list, skipping entries with sub-table index "1" or a blank name.
     * The first attachment-type field wins, named by the second dot segment of its value.
     * Otherwise the first field that shows an image is used, by its bean name, and otherwise the
     * result is "". A field whose type check throws is logged and skipped.
     */
    private String getImgFiledName(FormBean formBean) throws Exception {
        String imgFiledName = "";
        ComponentLeft2Right left2Right = Left2RightUtil.get("showItem");
        List<Left2RightVO> fieldList = left2Right.filterFieldList(formBean);
        FormFieldBean enumImageFormFieldBean = null;
        boolean find = false;//标识找到附件和关联文档类型
        for (Left2RightVO bean : fieldList) {//查找首个附件类字段
            if (!"1".equals(bean.getSubTableIndex()) && Strings.isNotBlank(bean.getName())) {
                FormFieldBean formFieldBean = findFormFieldBean(formBean, bean.getValue());
                if (formFieldBean == null) {
                    continue;
                }
                try {
                    boolean showImg = formFieldBean.isAttachment(true, true);
                    if (!showImg) {//记录第一个显示图片的字段，找不到附件时使用
                        if (null == enumImageFormFieldBean && formFieldBean.isDisplayImage()) {
                            enumImageFormFieldBean = formFieldBean;
                        }
                        continue;
                    }
                    imgFiledName = bean.getValue().split("\\.")[1];
                    find = true;
                    break;
                }
                catch (Exception e) {
                    LOGGER.error("判断控件是不是附件类型的，包含附件，图片，关联文档异常", e);
                }
            }
        }
        if (!find && null != enumImageFormFieldBean) {
            imgFiledName = enumImageFormFieldBean.getName();
        }

        return imgFiledName;
    }

    /**
     * Drops everything up to the first dot, so "a.b.c" becomes "b.c"; the split at the column loop
     * would give "b" instead.
     */
    private FormFieldBean findFormFieldBean(FormBean formBean, String fieldName) {
        if (fieldName.contains(".")) {
            fieldName = fieldName.substring(fieldName.indexOf(".") + 1);
        }
        return formBean.getFieldBeanByName(fieldName, true);
    }

    /**
     * 获取交集字段值
     */
    private Map<String, String> getIntersect(Map<String, String> dataMap,
            String formFieldNameList, List<SimpleObjectBean> showList) {
        // Keeps the chosen names in the preference's order, and only those also in the bind's show
        // list. Chosen "f3,f1,f9" against bind "f1,f2,f3" gives names "f3,f1", with their titles
        // looked up from showList in the same order.
        List<String> dataMapName = new ArrayList<String>(Arrays.asList(dataMap.get("showFieldNameList").split(",")));
        List<String> dataMapNameValue = new ArrayList<String>();
        List<String> f1 = new ArrayList<String>(Arrays.asList(formFieldNameList.split(",")));
        dataMapName.retainAll(f1);

        for (String d : dataMapName) {
            for (SimpleObjectBean s : showList) {
                if (s.getName().equals(d)) {
                    dataMapNameValue.add(s.getValue());
                }
            }
        }
        dataMap = new HashMap<String, String>();
        dataMap.put("showFieldNameList", Strings.join(dataMapName, ","));
        dataMap.put("showFieldList", Strings.join(dataMapNameValue, ","));
        return dataMap;
    }
}
