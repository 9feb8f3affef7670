/*
 * Persists Formula records through the Hibernate base DAO and builds HQL queries from optional
 * filters. Saves, and updates whose creator is not -1, also pass the formula name and the current
 * time in milliseconds to the ScriptEvaluator singleton through updateFormulas; deletes and reads
 * do not. Query methods either concatenate fixed enum keys into the HQL or bind caller values as
 * named parameters.
 */
package com.rentedex.ctp.common.formula.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.formula.enums.FormulaType;
import com.rentedex.ctp.common.po.formula.Formula;
import com.rentedex.ctp.common.script.ScriptEvaluator;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormulasDaoImpl extends BaseHibernateDao<Formula> implements FormulasDao {


	@Override
	public Formula getFormula(Long formulaCode) {
		return super.get(formulaCode);
	}

	@Override
	public void saveFormula(Formula formula) {
		super.save(formula);
		ScriptEvaluator scriptEvaluator = ScriptEvaluator.getInstance();
		// Runs only after super.save returns, so an exception from the save skips the evaluator
		// call.
		scriptEvaluator.updateFormulas(formula.getFormulaName(), System.currentTimeMillis());
	}

	@Override
	public void deleteFormula(Long formulaId) {
		super.delete(formulaId);
	}

	@Override
	public void updateFormula(Formula formula) {
		super.getHibernateTemplate().merge(formula);
		// A creator of -1 skips the evaluator call; getCreator() must not be null, or equals
		// throws NullPointerException.
		if (!formula.getCreator().equals(-1L)) {
			ScriptEvaluator scriptEvaluator = ScriptEvaluator.getInstance();
			scriptEvaluator.updateFormulas(formula.getFormulaName(), System.currentTimeMillis());
		}
	}

	/**
	 * 得到所有变量
	 */
	@Override
	public List<Formula> getAllVariable() {
		StringBuilder hql = new StringBuilder();
		// Both keys are concatenated as numbers, so the query matches formulaType 0 or 1, that is
		// constants and variables.
		hql.append(" FROM " + Formula.class.getSimpleName() + " where (formulaType=" + FormulaType.Constant.getKey() + ") OR (formulaType=" + FormulaType.Variable.getKey() + ")");
		return super.find(hql.toString(), -1, -1, new HashMap<String, Object>(), new ArrayList<Object>());
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Formula> getAllFormula(Map<String, Object> params) {
		StringBuilder hql = new StringBuilder();
		hql.append(" FROM " + Formula.class.getSimpleName());
		hql.append(" where 1=1");
		// params must be non-null; each clause is added only when its key is non-null, and the
		// whole map is bound by name, so the values may be collections for the in lists.
		if (params.get("returnType") != null) {
			hql.append(" and dataType in (:returnType)");
		}
		if (params.get("formulaType") != null) {
			hql.append(" and formulaType in (:formulaType)");
		}
		return DBAgent.find(hql.toString(), params);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Formula> getAllFornulaList(FlipInfo fi, Map param) throws BusinessException {
		StringBuilder hql = new StringBuilder();
		Map map = new HashMap();
		hql.append(" FROM " + Formula.class.getSimpleName());
		hql.append(" where 1=1");
		// Only the four recognised keys are copied into a fresh map. Name and alias become
		// substring patterns, e.g. tax becomes %tax%; the type keys go through toString and
		// Integer.valueOf, so a value such as abc throws NumberFormatException.
		if (null != param) {
			if (null != param.get("formulaName")) {
				hql.append(" and formulaName like:formulaName");
				map.put("formulaName", "%" + param.get("formulaName").toString() + "%");
			}
			if (null != param.get("formulaAlias")) {
				hql.append(" and formulaAlias like :formulaAlias");
				map.put("formulaAlias", "%" + param.get("formulaAlias").toString() + "%");
			}
			if (null != param.get("formulaType")) {
				hql.append(" and formulaType = :formulaType");
				map.put("formulaType", Integer.valueOf(param.get("formulaType").toString()));
			}
			if (null != param.get("dataType")) {
				hql.append(" and dataType = :dataType");
				map.put("dataType", Integer.valueOf(param.get("dataType").toString()));
			}
			// Sorting sits inside the null check, so a null param yields every formula with no
			// order by.
			hql.append(" order by formulaName asc");
		}
		return (List<Formula>) DBAgent.find(hql.toString(), map, fi);
	}

	@Override
	public List<Formula> getFormula(String formulaName) {
		return super.findBy("formulaName", formulaName);
	}

	/**
	 * 把状态为空的字段，补充默认值，避免第一次查询为空的时候，状态不是开启或者禁用的
	 */
	@Override
	public void updateEnableState() {
		// Sets every row with a null state to 1, the key of State.Normal.
		String hql = " update Formula set state = 1 where state is null";
		DBAgent.bulkUpdate(hql);
	}

}
