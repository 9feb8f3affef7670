/*
 * A plain holder for a formula definition: its name, expression, parameter JSON, template list,
 * data and return types, timing and ownership fields. sourceType records where a formula came
 * from, and the value SOURCE_CLOUD marks one downloaded from the cloud. There is no validation and
 * no field has a default, so every reference and number field starts as null until its setter
 * runs.
 */
package com.rentedex.ctp.common.po.formula;

import java.util.Date;

/**
 * Every field is private and reached only through its getter and setter.
 */
public class ExportFormula {
	    //ID
	    private String id;

	    //公式名称
	    private String formulaName;
	    
	    
	    //创建者
	    private String creator;

	    //公式表达式
	    private String formulaExpression;

	    //入参json
	    private String paramsJson;

	    //模板列表
	    private String templates;

	    //数据类型
	    private Integer dataType;

	    //返回类型
	    private Integer returnType;

	    //说明
	    private String description;

	    
	    /**
	     * Neither date is set anywhere in this class; callers must fill createTime and updateTime
	     * themselves.
	     */
	    private Date createTime;
	    private Date updateTime;
			private String formulaAlias;
	    private String expectValue;
	    /**
	     * roleType, formulaType, state and category are Integer rather than int, so null means the
	     * value was never set.
	     */
	    private Integer roleType;
	    private String params;
	    private String sample;
	    /**
	     * referenceId and unitId are nullable Long values, while id is a String.
	     */
	    private Long referenceId;
	    private Integer formulaType;
	    
	    
	    private Long unitId;
	    private Integer state;
	    private Integer category;
	    
	    /**
	     * 公式的来源类型
	     * 描述是否是本地生成，还是从云端下载过来
	     */
	    private String sourceType;
	    
	    
	    
	    /**
	     * 标记是从云端下载
	     */
	    public static final String SOURCE_CLOUD = "CLOUD";

	    /**
	     * Returns whatever string was set, with no check against SOURCE_CLOUD; callers compare it
	     * themselves.
	     */
	    public String getSourceType() {
	        return sourceType;
	    }

	    /**
	     * Accepts any string, null included; only SOURCE_CLOUD has a defined meaning here.
	     */
	    public void setSourceType(String sourceType) {
	        this.sourceType = sourceType;
	    }

	    /**
	     * Returns the same literal as SOURCE_CLOUD without reading the constant, so changing one
	     * of them means changing the other as well.
	     */
	    public static String getSourceCloud() {
	        return "CLOUD";
	    }

	    /**
	     * The id is a String, unlike the numeric ids in the reference and unit fields.
	     */
	    public String getId() {
	        return id;
	    }

	    public void setId(String id) {
	        this.id = id;
	    }

	    public String getFormulaName() {
	        return formulaName;
	    }

	    public void setFormulaName(String formulaName) {
	        this.formulaName = formulaName;
	    }

	    public String getCreator() {
	        return creator;
	    }

	    public void setCreator(String creator) {
	        this.creator = creator;
	    }

	    public String getFormulaExpression() {
	        return formulaExpression;
	    }

	    public void setFormulaExpression(String formulaExpression) {
	        this.formulaExpression = formulaExpression;
	    }

	    public String getParamsJson() {
	        return paramsJson;
	    }

	    public void setParamsJson(String paramsJson) {
	        this.paramsJson = paramsJson;
	    }

	    public String getTemplates() {
	        return templates;
	    }

	    public void setTemplates(String templates) {
	        this.templates = templates;
	    }

	    public Integer getDataType() {
	        return dataType;
	    }

	    public void setDataType(Integer dataType) {
	        this.dataType = dataType;
	    }

	    public Integer getReturnType() {
	        return returnType;
	    }

	    public void setReturnType(Integer returnType) {
	        this.returnType = returnType;
	    }

	    public String getDescription() {
	        return description;
	    }

	    public void setDescription(String description) {
	        this.description = description;
	    }

	    public Date getCreateTime() {
	        return createTime;
	    }

	    public void setCreateTime(Date createTime) {
	        this.createTime = createTime;
	    }

	    public Date getUpdateTime() {
	        return updateTime;
	    }

	    public void setUpdateTime(Date updateTime) {
	        this.updateTime = updateTime;
	    }

	    public String getFormulaAlias() {
	        return formulaAlias;
	    }

	    public void setFormulaAlias(String formulaAlias) {
	        this.formulaAlias = formulaAlias;
	    }

	    public String getExpectValue() {
	        return expectValue;
	    }

	    public void setExpectValue(String expectValue) {
	        this.expectValue = expectValue;
	    }

	    public Integer getRoleType() {
	        return roleType;
	    }

	    public void setRoleType(Integer roleType) {
	        this.roleType = roleType;
	    }

	    public String getParams() {
	        return params;
	    }

	    public void setParams(String params) {
	        this.params = params;
	    }

	    public String getSample() {
	        return sample;
	    }

	    public void setSample(String sample) {
	        this.sample = sample;
	    }

	    public Long getReferenceId() {
	        return referenceId;
	    }

	    public void setReferenceId(Long referenceId) {
	        this.referenceId = referenceId;
	    }

	    public Integer getFormulaType() {
	        return formulaType;
	    }

	    public void setFormulaType(Integer formulaType) {
	        this.formulaType = formulaType;
	    }

	    public Long getUnitId() {
	        return unitId;
	    }

	    public void setUnitId(Long unitId) {
	        this.unitId = unitId;
	    }

	    public Integer getState() {
	        return state;
	    }

	    public void setState(Integer state) {
	        this.state = state;
	    }

	    public Integer getCategory() {
	        return category;
	    }

	    public void setCategory(Integer category) {
	        this.category = category;
	    }
}
