/*
 * Holds one source-to-target form relation for display, and is built either from raw maps or from
 * FormBean objects. Passing a FormBean to setSrcForm or setTarForm turns it into a summary map
 * through bulidFormBeanMap and buildDisplayParams, which look up the application name, the author,
 * the form type and the ownership and edit state through beans from AppContext. toJSON flattens
 * every map field into a DataContainer whose values are strings. compareTo and toString both read
 * recursionMap, so it must be set before instances are sorted or printed; toString also needs
 * srcForm.
 */
package com.rentedex.ctp.form.vo;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormTriggerConditionBean;
import com.rentedex.ctp.form.modules.engin.design.impl.FormDesignManagerImpl;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.manager.OrgManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class FormRelationTableVO extends  BasePO implements Comparable<FormRelationTableVO>{

    private static final Log LOGGER = CtpLogFactory.getLog(FormRelationTableVO.class);

    private String path; // 映射关系路径

    private Map srcForm; //主数据 A表
    private String relationShip;
    private String relationType;
    private String relationAttr;
    private Map tarForm; // 从表 B表
    private Map tarFormAttr; //数据流向设置
    private Map linkConOrDataFilter; //关联条件 或者数据过滤

    /**
     * 执行条件
     * { value:  [就不显示选项]   text:内容 }
     */
    private Map exeCondition; //执行条件 {}

    /**
     * { target:[{ type:'',displayValue:'',value:'',fieldType:'',condition:''},{}],
     *  source:[{ type:'',displayValue:'',value:'',fieldType:'',condition:'' }]}
     */
    private Map mapFild;

    private boolean systemDisabledSrcForm; //系统停用

    private boolean systemDisabledTarForm; //系统停用

    private boolean isEnabledSrcForm; //有效或无效Form

    private boolean isEnabledTarForm; //有效或无效Form

    /**
     * The shown code reads the keys viewType, currentLevelFrom and currentLevelTo from this map;
     * compareTo and toString fail with a NullPointerException if it is null.
     */
    private Map recursionMap;  //递归层次 相对于当前对象


    /**
     * 主表信息
     *
     * @return
     */
    public Map getSrcForm() {
        return srcForm;
    }

    public void setSrcForm(Map srcForm) {
        this.srcForm = srcForm;
    }

    /**
     * A null FormBean stores an empty map, not null, because bulidFormBeanMap always returns a new
     * map.
     */
    public void setSrcForm(FormBean srcForm) {
        Map bean = bulidFormBeanMap(srcForm);
        this.srcForm = bean;
    }
    /**
     * 关联关系   target[] source[]
     * @return
     */
    public String getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(String relationShip) {
        this.relationShip = relationShip;
    }

    /**
     * 关联字段 {a:'',b:''}
     * @return
     */
    public String getRelationAttr() {
        return relationAttr;
    }

    public void setRelationAttr(String relationAttr) {
        this.relationAttr = relationAttr;
    }

    /**
     * 从数据信息 / 关联表信息
     * @return
     */
    public Map getTarForm() {
        return tarForm;
    }

    public void setTarForm(Map tarForm) {
        this.tarForm = tarForm;
    }

    public void setTarForm(FormBean tarForm) {
        Map bean = bulidFormBeanMap(tarForm);
        this.tarForm = bean;
    }

    /**
     * 创建公共的数据
     * @return
     */
    public static Map bulidFormBeanMap(FormBean srcForm){
        // The map is filled only for a non-null form; tableFlag is always true and isStop holds
        // the form's use flag. For example, a form with id 5 gives formId 5, then the keys added
        // by buildDisplayParams.
        Map bean = new HashMap();
        if(null != srcForm){
            bean.put("formId",srcForm.getId());
            bean.put("formName",srcForm.getFormName());
            bean.put("tableFlag",true);
            bean.put("isStop",srcForm.getUseFlag());
            bean.put("state",srcForm.getState());
            buildDisplayParams(srcForm, bean);
        }
        return bean;
    }

    /**
     * 得到关联表单所属应用 和 表单创建人
     * @param srcForm
     * @param bean
     */
    public static void buildDisplayParams(FormBean srcForm , Map bean){
        // The managers are fetched from the application context on every call, so this only works
        // while that context is running.
        TemplateManager templateManager = (TemplateManager) AppContext.getBean("templateManager");
        OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
        FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        FormDesignManagerImpl formDesignManager = (FormDesignManagerImpl) AppContext.getBean("formDesignManager");

        long userID = AppContext.currentUserId();  //当前用户ID
        // authorId stays 0 when no FormOwner is cached, so isFormOwner is then true only for a
        // current user id of 0.
        long authorId = 0;
        boolean formIsEdit = formDesignManager.checkFormIsEdit(srcForm.getId());  //当前表单是否被第三者使用  true 代表被 其他人打开

        FormOwner fo =  formCacheManager.getFormOwner(srcForm.getId()); //当前表单创建人

        if(fo!=null){
            authorId = fo.getOwnerId(); //获取创建人
        }

        String formType = Enums.FormType.getEnumByKey(srcForm.getFormType()).getValue();
        bean.put("formType",formType);//表单类型
        bean.put("formIsEdit",formIsEdit); //表单是否编辑
        // Ownership compares the logged-in user with the FormOwner from the cache, not with the
        // owner used below for formAuthor.
        if(userID == authorId) { //当前登录人是作者  false:说明你不是作者
            bean.put("isFormOwner",true);
        }else{
            bean.put("isFormOwner",false);
        }
        // Both lookups run before either put, so a BusinessException from either leaves both
        // formApp and formAuthor unset. The error is logged and the map keeps the keys already
        // added. The author name comes from the cached form's owner id.
        try {
            String temple =  templateManager.getCtpTemplateCategory(srcForm.getCategoryId()).getName(); // 应用名称
            String userName =  orgManager.getMemberById(formCacheManager.getForm(srcForm.getId()).getOwnerId()).getName();  //获取创建人
            bean.put("formApp",temple);
            bean.put("formAuthor",userName);

        } catch (BusinessException e) {
            LOGGER.error(e.getMessage(),e);
        }
    }


    /**
     * 从表设置信息
     * @return
     */
    public Map getTarFormAttr() {
        return tarFormAttr;
    }

    public void setTarFormAttr(Map tarFormAttr) {
        this.tarFormAttr = tarFormAttr;
    }

    public Object getLinkConOrDataFilter() {
        return linkConOrDataFilter;
    }

    /**
     * 要么是 条件 ，要么是数据过滤
     * @param linkConOrDataFilter
     */
    public void setLinkConOrDataFilter(Map linkConOrDataFilter) {
        this.linkConOrDataFilter = linkConOrDataFilter;
    }

    public void setLinkConOrDataFilter(Object obje) {
        Map bean = new HashMap();
        if (null != obje) {
            if(obje instanceof FormFormulaBean){ // 公式
            }else if(obje instanceof FormTriggerConditionBean){ //触发器条件
            }
        }
        this.linkConOrDataFilter = bean;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Map getExeCondition() {
        return exeCondition;
    }

    public void setExeCondition(Map exeCondition) {
        this.exeCondition = exeCondition;
    }

    public Map getMapFild() {
        return mapFild;
    }

    public void setMapFild(Map mapFild) {
        this.mapFild = mapFild;
    }

    /**
     * 主表
     * @return
     */
    public boolean isSystemDisabledSrcForm() {
        return systemDisabledSrcForm;
    }

    public void setSystemDisabledSrcForm(boolean systemDisabledSrcForm) {
        this.systemDisabledSrcForm = systemDisabledSrcForm;
    }

    /**
     * 从表
     * @return
     */
    public boolean isSystemDisabledTarForm() {
        return systemDisabledTarForm;
    }

    public void setSystemDisabledTarForm(boolean systemDisabledTarForm) {
        this.systemDisabledTarForm = systemDisabledTarForm;
    }

    /**
     * 取值方式 有效或无效
     * @return
     */
    public boolean isEnabledSrcForm() {
        return isEnabledSrcForm;
    }

    public void setEnabledSrcForm(boolean isEnabledSrcForm) {
        this.isEnabledSrcForm = isEnabledSrcForm;
    }

    /**
     * 取值方式
     * @return
     */
    public boolean isEnabledTarForm() {
        return isEnabledTarForm;
    }

    public void setEnabledTarForm(boolean isEnabledTarForm) {
        this.isEnabledTarForm = isEnabledTarForm;
    }

    /**
     * 关联类型 1对多 多对1 多对多
     * @return
     */
    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    /**
     * 当前递归层级
     * @return
     */
    public Map getRecursionMap() {
        return recursionMap;
    }

    public void setRecursionMap(Map recursionMap) {
        this.recursionMap = recursionMap;
    }



    /**
     * Every map field passes through buildJsonMap, so a null map becomes an empty container and
     * nested values become strings. The operation key repeats the srcForm content.
     */
    public String toJSON(){
        DataContainer dc = new DataContainer();
        dc.put("srcForm",buildJsonMap(this.srcForm));
        dc.add("relationShip",this.relationShip);
        dc.add("relationType",this.relationType);
        dc.add("relationAttr",this.relationAttr);
        dc.put("tarForm",buildJsonMap(this.tarForm));
        dc.put("tarFormAttr",buildJsonMap(this.tarFormAttr));
        dc.put("linkConOrDataFilter",buildJsonMap(this.linkConOrDataFilter));
        dc.add("exeCondition",buildJsonMap(this.exeCondition));
        dc.put("mapFild",buildJsonMap(this.mapFild));
        dc.add("systemDisabledSrcForm",this.systemDisabledSrcForm);
        dc.add("systemDisabledTarForm",this.systemDisabledTarForm);
        dc.add("isEnabledSrcForm",this.isEnabledSrcForm);
        dc.add("isEnabledTarForm",this.isEnabledTarForm);
        dc.put("operation",buildJsonMap(this.srcForm));
        dc.put("recursionMap",buildJsonMap(recursionMap));
        return dc.getJson();
    }

    /**
     * A null list gives an empty list; each element is converted the same way as a single map.
     */
    private List buildJsonListMap(List<Map> listMap){
        List listJson = new ArrayList();
        if(null != listMap){
              for (Map map:listMap){
                  listJson.add(buildJsonMap(map));
              }
        }
        return listJson;
    }

    /**
     * 将Map的各项转为字符串放入DataContainer
     * @param map
     * @return
     */
    private DataContainer buildJsonMap(Map map){
        // Each value goes through String.valueOf, so the Boolean true becomes "true", 5L becomes
        // "5" and a null value becomes "null".
        DataContainer mapJson = new DataContainer();
        if(null != map ){
            Iterator<Map.Entry<String, String>> mapEntries = map.entrySet().iterator();
            while (mapEntries.hasNext()) {
                Map.Entry<String, String> entry = mapEntries.next();
                mapJson.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return mapJson;
    }
    /**
     * Target form details appear only when tarForm is set; srcForm and recursionMap must both be
     * non-null in either branch.
     */
    @Override
    public String toString() {
        if(null != this.tarForm){
        return "FormRelationTableVO对象 [srcFormId=" + srcForm.get("formId") + ", srcFormName=" + srcForm.get("formName") + ", tarFormId=" + tarForm.get("formId") + ", tarFormName="
                + tarForm.get("formName")  + ", currentLevelFrom="+recursionMap.get("currentLevelFrom")+", currentLevelTo="+recursionMap.get("currentLevelTo")+"]";
        }else{
        return "FormRelationTableVO对象 [srcFormId=" + srcForm.get("formId") + ", srcFormName=" + srcForm.get("formName") + ", currentLevelFrom="+recursionMap.get("currentLevelFrom")+", currentLevelTo="+recursionMap.get("currentLevelTo")+"]";
        }
    }

    /**
     * recursionMap must be non-null. When viewType is "table" the level comes from srcForm,
     * otherwise from recursionMap. Numeric levels compare as numbers; other levels compare as
     * strings, and a missing level compares as "null". A null argument returns -1.
     */
    @Override
    public int compareTo(FormRelationTableVO vo) {

        Object  viewType =this.recursionMap.get("viewType");
        if(null != viewType && "table".equals(viewType)){
            if(vo!=null){
                // Both levels come from each object's own srcForm, and only this object's viewType
                // picks the branch, so the other object's viewType is never checked.
                String thisLevel = String.valueOf(this.srcForm.get("currentLevelFrom"));
                String compareLevel = String.valueOf(vo.srcForm.get("currentLevelFrom"));
                return compareLevels(thisLevel, compareLevel);
            }
        }else{
            if (vo != null) {
                // With levels "2" and "10" the numeric path returns a negative result, which puts
                // 2 first; a plain string comparison would have put "10" first.
                String thisSrot = String.valueOf(this.recursionMap.get("currentLevelFrom"));
                String sSrot = String.valueOf(vo.recursionMap.get("currentLevelFrom"));
                return compareLevels(thisSrot, sSrot);
            }
        }
        return -1;
    }

    /**
     * String.valueOf upstream turns a missing level into "null", so neither argument is null here.
     * If either string fails to parse as a long, the untrimmed strings are compared instead; for
     * example "3" against "null" compares as text, and "3" sorts first.
     */
    private static int compareLevels(String a, String b) {
        try {
            return Long.valueOf(a.trim()).compareTo(Long.valueOf(b.trim()));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }
}
