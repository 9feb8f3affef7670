/*
 * Holds the settings of a super node as typed SuperNodeBeanField objects, each carrying a name, a
 * value and a nullable flag, plus two plain fields, managerName and isDelete. The constructor
 * registers the ten field objects in a list in a fixed order, so code that walks getFields sees
 * every setting with its name. The getters and setters read and write the values of those same
 * objects. Defaults are set when the field objects are built: blocking process mode, sort order 0,
 * empty description, step-back allowed, and the HUMAN tolerant model.
 */
package com.rentedex.ctp.workflow.supernode.beans;

import com.rentedex.ctp.workflow.supernode.enums.SuperNodeEnums;

import java.util.ArrayList;
import java.util.List;

public class SuperNodeBean {

    public static final Integer   PROCESS_MODE_BLOCKING  = Integer.valueOf(1);
    public static final Integer   PROCESS_MODE_NON_BLOCKING = Integer.valueOf(0);

    private String                    managerName                      = null;
    /**
     * Backing list for getFields, sized 16 though initFields adds ten entries. managerName and
     * isDelete are kept outside it, so they never appear when the list is walked.
     */
    private List<SuperNodeBeanField<?>>            fields = new ArrayList<SuperNodeBeanField<?>>(16);
    // 节点id
    private SuperNodeBeanField<String>  id                 = new SuperNodeBeanField<String>("id",false);
    // 节点名称
    private SuperNodeBeanField<String>  name                 = new SuperNodeBeanField<String>("name",false);
    // 节点干预人
    private SuperNodeBeanField<Long>  interveneMemberId      = new SuperNodeBeanField<Long>("interveneMemberId",false);
    // 处理方式，0-非阻塞式，1-阻塞式，默认阻塞式
    private SuperNodeBeanField<Integer>  processMode          = new SuperNodeBeanField<Integer>("processMode",PROCESS_MODE_BLOCKING,false);
    // 节点控制中心配置url
    private SuperNodeBeanField<String>  configURL           = new SuperNodeBeanField<String>("configURL");
    // 节点控制中心页面展示配置url
    private SuperNodeBeanField<String>  configDisplayURL        = new SuperNodeBeanField<String>("configDisplayURL");
    // 节点显示顺序
    private SuperNodeBeanField<Integer>  showSort           = new SuperNodeBeanField<Integer>("showSort", 0 ,false);
    // 节点描述
    private SuperNodeBeanField<String>  nodeDesc           = new SuperNodeBeanField<String>("nodeDesc","",false);
    // 是否可回退
    private SuperNodeBeanField<Boolean>  canStepBack              = new SuperNodeBeanField<Boolean>("canStepBack",true,false);
    // 容错模式
    private SuperNodeBeanField<Integer>  tolerantModel              = new SuperNodeBeanField<Integer>("tolerantModel",Integer.valueOf(SuperNodeEnums.TolerantModel.HUMAN.key()));


    /**

     *是否已删除
     */
    private boolean               isDelete                      = false;

    /**
     * Adds the ten field objects in declaration order, and that is the order getFields returns. It
     * runs from the constructor, after Java has run the field initializers, so every entry is an
     * already built, non-null object holding its default.
     */
    private void initFields(){
        fields.add(id);
        fields.add(name);
        fields.add(interveneMemberId);
        fields.add(processMode);
        fields.add(configURL);
        fields.add(configDisplayURL);
        fields.add(showSort);
        fields.add(nodeDesc);
        fields.add(canStepBack);
        fields.add(tolerantModel);
    }

    /**
     * Returns the bean's own list, not a copy, so adding or removing entries changes what later
     * callers see. Setting a value on an entry has the same effect as calling the matching setter.
     */
    public List<SuperNodeBeanField<?>> getFields(){
        return fields;
    }

    public SuperNodeBean(){
        initFields();
    }

    public void setId(String id) {
        this.id.setValue(id);
    }

    public String getId() {
        return this.id.getValue();
    }

    public String getName() {
        return this.name.getValue();
    }

    public void setName(String name) {
        this.name.setValue(name);
    }

    public Long getInterveneMemberId() {
        return this.interveneMemberId.getValue();
    }

    public void setInterveneMemberId(Long interveneMemberId) {
        this.interveneMemberId.setValue(interveneMemberId);
    }

    public Integer getProcessMode() {
        return this.processMode.getValue();
    }

    /**
     * No range check here: any Integer, including null, replaces the default
     * PROCESS_MODE_BLOCKING.
     */
    public void setProcessMode(Integer processMode) {
        this.processMode.setValue(processMode);
    }

    public String getConfigURL() {
        return this.configURL.getValue();
    }

    public void setConfigURL(String configURL) {
        this.configURL.setValue(configURL);
    }
    public String getConfigDisplayURL() {
        return this.configDisplayURL.getValue();
    }

    public void setConfigDisplayURL(String configDisplayURL) {
        this.configDisplayURL.setValue(configDisplayURL);
    }

    public Integer getShowSort() {
        return this.showSort.getValue();
    }

    public void setShowSort(Integer showSort) {
        this.showSort.setValue(showSort);
    }

    public String getNodeDesc() {
        return this.nodeDesc.getValue();
    }

    public void setNodeDesc(String nodeDesc) {
        this.nodeDesc.setValue(nodeDesc);
    }

    /**
     * Unboxes the stored Boolean. setCanStepBack takes a primitive, so a value stored through it
     * is never null, and the default is true.
     */
    public boolean isCanStepBack() {
        return this.canStepBack.getValue();
    }

    public void setCanStepBack(boolean canStepBack) {
        this.canStepBack.setValue(canStepBack);
    }

    public Integer getTolerantModel() {
        return this.tolerantModel.getValue();
    }

    public void setTolerantModel(Integer tolerantModel) {
        this.tolerantModel.setValue(tolerantModel);
    }

    /**
     * managerName and isDelete are plain fields rather than SuperNodeBeanField objects, so they
     * carry no name or nullable flag.
     */
    public String getManagerName() {
        return managerName;
    }

    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

}
