package com.rentedex.ctp.common.po.formula;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A formula, constant or variable of the formula manager (table ctp_formula).
 * formulaType is a FormulaType key, category a CATEGORY key, state a State key (0 normal);
 * params are the parameters (stored as a JSON array), templates the codes of the templates
 * that may use it; a creator of -1 marks one the system brings.
 */
public class Formula extends BasePO implements Serializable {

	private static final long serialVersionUID = 6130218950128838842L;

	private String formulaName;
	private String formulaAlias;
	private Integer formulaType;
	private Integer category;
	private Integer dataType;
	private Integer returnType;
	private String formulaExpression;
	private List<FormulaParam> params;
	private String templates;
	private String sample;
	private String expectValue;
	private String description;
	private Integer state;
	private Long creator;
	private Date createTime;
	private Date updateTime;

	public String getFormulaName() {
		return formulaName;
	}

	public void setFormulaName(String formulaName) {
		this.formulaName = formulaName;
	}

	public String getFormulaAlias() {
		return formulaAlias;
	}

	public void setFormulaAlias(String formulaAlias) {
		this.formulaAlias = formulaAlias;
	}

	public Integer getFormulaType() {
		return formulaType;
	}

	public void setFormulaType(Integer formulaType) {
		this.formulaType = formulaType;
	}

	public Integer getCategory() {
		return category;
	}

	public void setCategory(Integer category) {
		this.category = category;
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

	public String getFormulaExpression() {
		return formulaExpression;
	}

	public void setFormulaExpression(String formulaExpression) {
		this.formulaExpression = formulaExpression;
	}

	public List<FormulaParam> getParams() {
		return params;
	}

	public void setParams(List<FormulaParam> params) {
		this.params = params;
	}

	/** The parameters as they are stored: a JSON array. */
	public String getParamsJson() {
		return params == null ? null : JSONUtil.toJSONString(params);
	}

	public void setParamsJson(String paramsJson) {
		if (paramsJson == null || paramsJson.trim().isEmpty()) {
			this.params = null;
		} else {
			FormulaParam[] array = JSONUtil.parseJSONString(paramsJson, FormulaParam[].class);
			this.params = array == null ? null : new ArrayList<FormulaParam>(Arrays.asList(array));
		}
	}

	public String getTemplates() {
		return templates;
	}

	public void setTemplates(String templates) {
		this.templates = templates;
	}

	public String getSample() {
		return sample;
	}

	public void setSample(String sample) {
		this.sample = sample;
	}

	public String getExpectValue() {
		return expectValue;
	}

	public void setExpectValue(String expectValue) {
		this.expectValue = expectValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Long getCreator() {
		return creator;
	}

	public void setCreator(Long creator) {
		this.creator = creator;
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

	/**
	 * The Groovy definition of a function or variable, as FormulaUtil compiles it into CtpFormula
	 * and puts it before a sample: def static name(param, ...){expression}.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("def static ").append(formulaName).append('(');
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				sb.append(i == 0 ? "" : ",").append(params.get(i).getName());
			}
		}
		return sb.append("){").append(formulaExpression).append("\n}").toString();
	}
}
