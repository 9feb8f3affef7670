/*
 * Holds one form view: its type, its content, the names of the fields it shows and the
 * authorizations attached to it. Authorizations live in two lists, live operations and
 * deleteOperations, and addAuthorizaton routes each incoming bean into one of them by its delete
 * flag. Type filters and serial numbers read only the live list, while getAuthorizaton, the
 * persistence map and export read both. Field beans are resolved against a FormBean and grouped by
 * owner table, with master fields under MASTER_FIELD_KEY, and the grouping is rebuilt on every
 * lookup. Export writes the view content to a .view file and copies the background attachments
 * that content references into the export folder.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.cap4.form.modules.importandexport.BusinessEnums;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FileUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;

public class FormViewBean extends BasePO {
    private static final Log LOGGER = CtpLogFactory.getLog(FormViewBean.class);
    private static final long serialVersionUID = -7373025002304261393L;

    /**
     * Pulls attachment references out of view content: group 1 is the dash-separated createDate
     * digits and group 2 the file id, which may be negative. For "&createDate=1-2-3&fileId=-45"
     * the groups are "1-2-3" and "-45". Every digit run may be empty, so a match can carry an
     * empty id.
     */
    private static Pattern pattern = Pattern.compile("&createDate=(\\d*-\\d*-\\d*)&fileId=(-?\\d*)");

    public static final String MASTER_FIELD_KEY = "masterfield";

    private int sort;

    /**
     * 所属表单对象id
     */
    private long formBeanId;

    /**
     * 视图名称
     */
    private String formViewName;

    /**
     * 视图类型
     */
    private String formViewType;
    /**
     * Derived from formViewType by setFormViewType, and compared by the isSpecialViewType checks
     * instead of the raw string.
     */
    private Enums.ViewType formViewTypeEnum;

    /**
     * 视图内容
     */
    private String formViewContent;

    /**
     * 权限集合
     */
    private List<FormAuthViewBean> operations = new ArrayList<FormAuthViewBean>();
    /**
     * Authorizations flagged as deleted are kept apart from operations so they still reach
     * getJsonObj4Db and export, and getAuthorizaton can still find them.
     */
    private List<FormAuthViewBean> deleteOperations = new ArrayList<FormAuthViewBean>();
    /**
     * 该视图下面的所有字段
     */
    private List<String> fieldList = new ArrayList<String>();

    /**
     * 按所属表分组的视图字段，主表字段以MASTER_FIELD_KEY为key
     */
    private Map<String, List<FormFieldBean>> fieldMap = new HashMap<String, List<FormFieldBean>>();

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public FormViewBean() {
    }

    /**
     * 按视图类型创建视图
     *
     * @param formViewType
     */
    public FormViewBean(String formViewType) {
        this.setFormViewType(formViewType);
    }

    @Override
    public String toJSON() {
        // Serialises id, owning form, name, type and the live operations only; deleted
        // authorizations and field names are left out.
        DataContainer dc = new DataContainer();
        dc.add("id", id.longValue());
        dc.add("formBeanId", formBeanId);
        dc.add("formViewName", formViewName);
        dc.add("formViewType", formViewType);
        dc.add("operations", operations);
        return dc.getJson();
    }

    /**
     * 添加或替换权限，已删除的权限移入删除集合
     *
     * @param formAuthorizationBean
     */
    public void addAuthorizaton(FormAuthViewBean formAuthorizationBean) {
        // Membership relies on FormAuthViewBean.equals, so a bean equal to one already listed is
        // treated as its replacement.
        boolean isContain = operations.contains(formAuthorizationBean);
        // A deleted bean always lands in deleteOperations, and any equal live entry is dropped so
        // the two lists do not both hold it.
        if (formAuthorizationBean.isDelete()) {
            deleteOperations.add(formAuthorizationBean);
            if (isContain) {
                operations.remove(formAuthorizationBean);
            }

            return;
        }

        if (!isContain) {
            operations.add(formAuthorizationBean);
        } else {
            // Replaces the entry in place to keep ordering. With operations [A, B, C] and an
            // incoming B' equal to B, index 1 is removed and B' is inserted there, giving [A, B',
            // C].
            int i = operations.indexOf(formAuthorizationBean);
            operations.remove(i);
            operations.add(i, formAuthorizationBean);
        }
    }

    public boolean isPc() {
        return isSpecialViewType(Enums.ViewType.RentedexForm);
    }

    public boolean isPhone() {
        return isSpecialViewType(Enums.ViewType.Phone);
    }

    /**
     * Resolves the string through getViewTypeByKey, whereas setFormViewType resolves by lowercased
     * text. An unknown key yields false.
     */
    public boolean isSpecialViewType(String formViewType) {
        Enums.ViewType type = Enums.ViewType.getViewTypeByKey(formViewType);
        return type == null ? false : isSpecialViewType(type);
    }

    public boolean isSpecialViewType(Enums.ViewType formViewType) {
        // Identity comparison works because enum constants are singletons. A null argument is true
        // only while no type has been resolved.
        return formViewType == formViewTypeEnum;
    }

    /**
     * Live authorizations are searched before deleted ones, so the first match wins. Returns null
     * when the id is in neither list.
     */
    public FormAuthViewBean getAuthorizaton(long id) {
        for (FormAuthViewBean favb : operations) {
            if (favb.getId().longValue() == id) {
                return favb;
            }
        }

        if (Strings.isNotEmpty(deleteOperations)) {
            for (FormAuthViewBean favb : deleteOperations) {
                if (favb.getId().longValue() == id) {
                    return favb;
                }
            }
        }

        return null;
    }

    /**
     * Filters only the live list by comparing each type string with the enum key, so deleted
     * authorizations never appear.
     */
    public List<FormAuthViewBean> getFormAuthViewBeanListByType(Enums.FormAuthorizationType authType) {
        List<FormAuthViewBean> auths = new ArrayList<FormAuthViewBean>();
        for (FormAuthViewBean favb : operations) {
            if (favb.getType().equals(authType.getKey())) {
                auths.add(favb);
            }
        }
        return auths;
    }

    /**
     * 克隆
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies of the deleted authorizations go to the clone's own deleteOperations, not to its
        // operations list.
        FormViewBean tempBean = (FormViewBean) super.clone();
        // The operations list is rebuilt from each authorization's own clone, so the clone does
        // not share this view's list objects.
        tempBean.setId(this.id);

        tempBean.setFormViewContent(this.formViewContent);
        List<FormAuthViewBean> tempOperations = new ArrayList<FormAuthViewBean>();
        for (FormAuthViewBean temp : this.operations) {
            tempOperations.add((FormAuthViewBean) temp.clone());
        }

        tempBean.deleteOperations = new ArrayList<FormAuthViewBean>();
        for (FormAuthViewBean temp : this.deleteOperations) {
            tempBean.deleteOperations.add((FormAuthViewBean) temp.clone());
        }
        tempBean.setOperations(tempOperations);

        return tempBean;
    }

    /**
     * 基于指定表单克隆视图及其权限
     *
     * @param formBean
     * @return
     * @throws CloneNotSupportedException
     */
    public Object clone(FormBean formBean) throws CloneNotSupportedException {
        // Unlike clone(), each copied authorization is cloned against the given form and routed
        // through addAuthorizaton. Its own delete flag therefore decides which list it joins, and
        // equal beans collapse into one entry.
        FormViewBean tempBean = (FormViewBean) super.clone();
        tempBean.setId(this.id);

        tempBean.setFormViewContent(this.formViewContent);

        List<FormAuthViewBean> tempOperations = new ArrayList<FormAuthViewBean>();
        // Fresh lists are installed before the loops so that addAuthorizaton fills lists belonging
        // only to the clone.
        tempBean.setOperations(tempOperations);
        tempBean.deleteOperations = new ArrayList<FormAuthViewBean>();

        for (FormAuthViewBean temp : this.operations) {
            tempBean.addAuthorizaton((FormAuthViewBean) temp.clone(formBean));
        }
        for (FormAuthViewBean temp : this.deleteOperations) {
            tempBean.addAuthorizaton((FormAuthViewBean) temp.clone(formBean));
        }

        return tempBean;
    }

    // --------------get set-------------------------------------------------------------------------
    public long getFormBeanId() {
        return formBeanId;
    }

    public void setFormBeanId(long formBeanId) {
        this.formBeanId = formBeanId;
    }

    public String getFormViewName() {
        return formViewName;
    }

    public void setFormViewName(String formViewName) {
        this.formViewName = formViewName;
    }

    public String getFormViewType() {
        return formViewType;
    }

    public Enums.ViewType getFormViewTypeEnum() {
        return formViewTypeEnum;
    }

    /**
     * Stores the raw string unchanged but resolves the enum from its lowercased text. A blank or
     * unrecognised value leaves formViewTypeEnum at whatever it held before.
     */
    public void setFormViewType(String formViewType) {
        this.formViewType = formViewType;
        if (!StringUtil.checkNull(formViewType)) {
            Enums.ViewType tempViewType = Enums.ViewType.getViewTypeByText(formViewType.toLowerCase());
            if (null != tempViewType) {
                this.formViewTypeEnum = tempViewType;
            }
        }
    }

    public String getFormViewContent() {
        return formViewContent;
    }

    public void setFormViewContent(String formViewContent) {
        this.formViewContent = formViewContent;
    }

    public List<FormAuthViewBean> getOperations() {
        return operations;
    }

    public void setOperations(List<FormAuthViewBean> operations) {
        this.operations = operations;
    }

    /**
     * 获取流水号
     *
     * @return
     */
    public List<Long> getSerialNumberIds() {
        // Collects serial number ids only from live authorizations, in list order. Ids repeated
        // across authorizations are kept.
        List<Long> list = new ArrayList<Long>();
        for (FormAuthViewBean temp : this.operations) {
            List<Long> temp1 = temp.getSerialNumberIds();
            for (Long id : temp1) {
                list.add(id);
            }
        }

        return list;
    }

    //return operations+deleteOperations
    public List<FormAuthViewBean> getAllOperations() {
        // Live entries come first, then deleted ones. The result is a new list, so adding to it
        // changes neither source.
        List<FormAuthViewBean> all = new ArrayList<FormAuthViewBean>();
        all.addAll(operations);
        all.addAll(deleteOperations);
        return all;
    }

    public List<String> getFieldList() {
        return fieldList;
    }

    public void setFieldList(List<String> fieldList) {
        this.fieldList = fieldList;
    }


    public List<FormFieldBean> getMasterFieldList(FormBean formBean) {
        return getFieldBeanList(formBean, MASTER_FIELD_KEY);
    }

    /**
     * Rebuilds fieldMap from fieldList on every call, so the result follows the given form's
     * current fields. Returns null when none of the view's fields belongs to tableName.
     */
    public List<FormFieldBean> getFieldBeanList(FormBean formBean, String tableName) {
        initFieldsMap(formBean);
        return fieldMap.get(tableName);
    }

    /**
     * Master fields are grouped under MASTER_FIELD_KEY and the others under their owner table
     * name, each group in fieldList order.
     */
    private void initFieldsMap(FormBean formBean) {
        fieldMap.clear();
        for (String field : fieldList) {
            FormFieldBean fieldBean = formBean.getFieldBeanByName(field);
            // 表单中已不存在的字段跳过
            if (fieldBean == null) {
                continue;
            }
            if (fieldBean.isMasterField()) {
                Strings.addToMap(fieldMap, MASTER_FIELD_KEY, fieldBean);
            } else {
                Strings.addToMap(fieldMap, fieldBean.getOwnerTableName(), fieldBean);
            }
        }
    }

    /**
     * A table counts only when at least one of this view's fields belongs to it.
     */
    public boolean hasSubTable(FormBean formBean, String tableName) {
        return Strings.isNotEmpty(getFieldBeanList(formBean, tableName));
    }

    // ---------------------------------------------------------------------
    public Map<String, Object> getJsonObj4Db() {
        // Builds the plain map form of the view. operationList draws on getAllOperations, so
        // deleted authorizations are included with their delete flag set.
        Map<String, Object> viewInfoJsObj = new HashMap<String, Object>();
        viewInfoJsObj.put("id", getId());
        viewInfoJsObj.put("name", getFormViewName());
        viewInfoJsObj.put("type", getFormViewType());
        viewInfoJsObj.put("sort", getSort());

        viewInfoJsObj.put("fieldNames", getFieldList());
        List<Map<String, Object>> operationList = new ArrayList<Map<String, Object>>();
        List<FormAuthViewBean> operationBeanList = this.getAllOperations();
        for (FormAuthViewBean operationBean : operationBeanList) {
            Map<String, Object> operationJs = new HashMap<String, Object>(16);
            operationJs.put("id", operationBean.getId());
            operationJs.put("name", operationBean.getName());
            operationJs.put("type", operationBean.getType());
            operationJs.put("defaultAuth", operationBean.isDefaultAuth());
            operationJs.put("delete", operationBean.isDelete());
            operationList.add(operationJs);
        }

        viewInfoJsObj.put("operationList", operationList);

        return viewInfoJsObj;
    }

    /**
     * 导出视图信息，并将视图内容和背景附件写入导出目录
     *
     * @param businessDataBean
     * @return
     */
    public Map<String, Object> getJson4export(BusinessDataBean businessDataBean) {
        BusinessEnums.ExportType exportType = businessDataBean.getExportType();
        Map<String, Object> viewInfo = new HashMap<String, Object>();
        // The id goes through getRealId4Export and is written as a string, while the .view file
        // below is named with the unmapped getId().
        viewInfo.put("id", businessDataBean.getRealId4Export(getId()) + "");
        viewInfo.put("name", getFormViewName());
        viewInfo.put("type", getFormViewType());
        viewInfo.put("fieldnames", getFieldList());
        viewInfo.put("sort", getSort());

        //仅应用导出时包含视图权限
        if (exportType.getKey().equals(BusinessEnums.ExportType.APPLICATION.getKey())) {
            viewInfo.put("operations", getOperations4export(businessDataBean));
        }

        // Paths are built by concatenation, so zipFolder must end with a separator. Content goes
        // to views/<id>.view and attachments go to attachment/background/<fileId>.
        String zipFolder = businessDataBean.getZipFolder();
        String viewFolderPath = zipFolder + "views" + File.separator;
        String attFolderPath = zipFolder + "attachment" + File.separator + "background" + File.separator;

        File viewFolder = new File(viewFolderPath);
        if (!viewFolder.exists()) {
            viewFolder.mkdirs();
        }

        File attFolder = new File(attFolderPath);
        if (!attFolder.exists()) {
            attFolder.mkdirs();
        }

        File viewFile = new File(viewFolderPath + this.getId() + ".view");
        OutputStream fout = null;
        PrintStream writer = null;
        if (!viewFile.exists()) {
            try {
                viewFile.createNewFile();
            } catch (IOException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }

        try {
            fout = new FileOutputStream(viewFile);
            // Writes the view content as UTF-8 without auto-flush, hence the explicit flush.
            writer = new PrintStream(fout, false, "UTF-8");
            writer.print(getFormViewContent());
            writer.flush();

            Matcher matcher = pattern.matcher(getFormViewContent());
            FileManager fileManager = (FileManager) AppContext.getBean("fileManager");

            // Each reference found in the content is resolved through the fileManager bean by its
            // id and parsed createDate. A missing file is only logged and the loop carries on.
            while (matcher.find()) {
                String createDate = matcher.group(1);
                String fileIdStr = matcher.group(2);

                // An empty digit group makes parseLong throw. The catch below logs it, the
                // remaining references are skipped, and viewInfo is still returned.
                Long fileId = Long.parseLong(fileIdStr);
                File file = fileManager.getFile(fileId, DateUtil.parse(createDate, "yyyy-MM-dd"));

                if (null != file && file.exists()) {
                    // The copy is named by the id text as written in the content, with no
                    // extension.
                    File destination = new File(attFolderPath + fileIdStr);
                    if (!destination.exists()) {
                        destination.createNewFile();
                    }

                    FileUtil.copyFile(file, destination);
                } else {
                    LOGGER.info("附件(id:" + fileIdStr + " createDate:" + createDate + ") 不存在，无法拷贝！");
                }
            }

            return viewInfo;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        } finally {
            // Runs on both the success and failure paths; closeQuietly tolerates the null streams
            // left when opening fails.
            IOUtils.closeQuietly(writer);
            IOUtils.closeQuietly(fout);
        }

        // Reached after an exception, when the map built before the file work is returned just as
        // on success.
        return viewInfo;
    }

    /**
     * Produces one export map per authorization, live ones first and then deleted ones, each built
     * by the authorization itself.
     */
    public List<Map<String, Object>> getOperations4export(BusinessDataBean businessDataBean) {
        List<Map<String, Object>> operationMaps = new ArrayList<Map<String, Object>>();
        List<FormAuthViewBean> allOperation = this.getAllOperations();

        for (FormAuthViewBean operation : allOperation) {
            operationMaps.add(operation.getJson4export(businessDataBean));
        }

        return operationMaps;
    }

    // 根据权限类型获取此视图是否有此权限
    public List<FormAuthViewBean> getOperaionByAuthType(Enums.FormAuthorizationType type) {
        // Uses the same filter as getFormAuthViewBeanListByType: live list only, matched on the
        // type key.
        List<FormAuthViewBean> result = new ArrayList<FormAuthViewBean>();
        for (FormAuthViewBean authViewBean : operations) {
            if (authViewBean.getType().equals(type.getKey())) {
                result.add(authViewBean);
            }
        }

        return result;
    }

    public boolean isFirstView() {
        // A sort value of 1 marks the first view, which alone receives the add authorization.
        return this.getSort() == 1;
    }

    // 创建默认的视图权限
    public void createFormAuthViewBean(FormBean formBean) {
        // The order of creation fixes the list order. On the first view add, update and show are
        // appended in that order; on other views only update and show are.
        if (isFirstView()) {
            createFormAuthViewBean(Enums.FormAuthorizationType.add.getKey(), Enums.FormAuthorizationType.add.getI18nName(), formBean, false);
        }

        createFormAuthViewBean(Enums.FormAuthorizationType.update.getKey(), Enums.FormAuthorizationType.update.getI18nName(), formBean, false);
        createFormAuthViewBean(Enums.FormAuthorizationType.show.getKey(), Enums.FormAuthorizationType.show.getI18nName(), formBean, false);
    }

    // 检查新建权限是否存在，不存在则创建
    public void checkDefaultAuth(FormBean formBean) {
        // Only the first view is checked, and a missing add authorization is created at the head
        // of the live list.
        if (isFirstView()) {
            List<FormAuthViewBean> addAuth = getOperaionByAuthType(Enums.FormAuthorizationType.add);
            if (Strings.isEmpty(addAuth)) {
                createFormAuthViewBean(Enums.FormAuthorizationType.add.getKey(), Enums.FormAuthorizationType.add.getI18nName(), formBean, true);
            }
        }
    }

    private void createFormAuthViewBean(String type, String name, FormBean fb, boolean ahead) {
        FormAuthViewBean formAuthViewBean = new FormAuthViewBean();
        // When ahead is true the bean is inserted directly at index 0, bypassing the replacement
        // logic in addAuthorizaton. Otherwise it goes through addAuthorizaton before its id and
        // type are set.
        if (ahead) {
            operations.add(0, formAuthViewBean);
        } else {
            addAuthorizaton(formAuthViewBean);
        }

        // The bean is populated after being listed. The list holds the reference, so these
        // settings show up in operations.
        formAuthViewBean.setId(UUIDLong.longUUID());
        formAuthViewBean.setType(type);
        formAuthViewBean.setName(name);
        formAuthViewBean.setDefaultAuth(true);
        formAuthViewBean.setFormViewId(this.getId());

        boolean slaveTableAccess = false;
        // Only the add authorization opens sub-tables: both flags passed to
        // addFormAuthorizationTable are true for add and false for update and show.
        if (Enums.FormAuthorizationType.add.getKey().equals(type)) {
            //新建权限需要启用对从表的操作
            slaveTableAccess = true;
        }

        // Every field of the form, not just this view's fieldList, gets an authorization entry
        // keyed by field name.
        List<FormFieldBean> fieldList = fb.getAllFieldBeans();
        for (FormFieldBean formFieldBean : fieldList) {
            FormAuthViewFieldBean formAuthViewFieldBean = new FormAuthViewFieldBean();
            formAuthViewFieldBean.setFieldName(formFieldBean.getName());
            formAuthViewFieldBean.setFormFieldBean(formFieldBean);

            formAuthViewBean.addFormAuthorizationField(formFieldBean.getName(), formAuthViewFieldBean);
        }

        List<FormTableBean> slaveBean = fb.getSubTableBean();
        for (FormTableBean formTableBean : slaveBean) {
			// Sub-tables are keyed by "my:" followed by their display text.
			formAuthViewBean.addFormAuthorizationTable("my:" + formTableBean.getDisplay(), slaveTableAccess, slaveTableAccess);
        }
    }

    public boolean hasFields() {
        // True only when the list has an entry and its first entry is not blank; later entries are
        // not checked.
        return Strings.isNotEmpty(getFieldList()) && Strings.isNotBlank(getFieldList().get(0));
    }
}
