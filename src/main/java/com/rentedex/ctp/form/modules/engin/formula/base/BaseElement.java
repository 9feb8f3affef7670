/*
 * Provides the shared node behaviour for formula expression trees: each node holds its token text,
 * a left and a right child and a back link to its parent, and attaching a child also sets that
 * child's parent. It also acts as a factory. getElement(vo) probes the registered classes in
 * ELEMENT_CLASS_MAP using cached prototype instances from CLASS_ELEMENT_MAP and returns the first
 * class whose is(vo) accepts the token. getElement(vo, needNew) then builds or reuses an instance,
 * sets its value to the token and calls init.
 */
package com.rentedex.ctp.form.modules.engin.formula.base;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.modules.engin.formula.base.enums.ExpressionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public abstract class BaseElement extends ResultVO implements ExpressionElementExtend, ExpressionElement {
	/**
	 * The logger is per instance and named after the runtime subclass, so log lines show the
	 * concrete element type.
	 */
	private final Log LOGGER = CtpLogFactory.getLog(this.getClass());

	private String value;

	private ExpressionElement leftChild;

	private ExpressionElement rightChild;

	private ExpressionElement parentNode;

	private ExpressionComponentType componentType;

	@Override
	public void init(ElementParamVO vo) throws BusinessException {
		// 由子类按需初始化
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	public ExpressionElement getLeftChild() {
		return leftChild;
	}

	@Override
	public void setLeftChild(ExpressionElement leftChild) throws BusinessException {
		// Keeps the parent link consistent so that getParentElement can walk from any child up to
		// the root.
		this.leftChild = leftChild;

		if (leftChild != null)
			leftChild.setParentNode(this);
	}

	@Override
	public ExpressionElement getRightChild() {
		return rightChild;
	}

	@Override
	public void setRightChild(ExpressionElement rightChild) throws BusinessException {
		this.rightChild = rightChild;

		if (rightChild != null)
			rightChild.setParentNode(this);
	}

	@Override
	public ExpressionElement getParentElement() {
		return parentNode;
	}

	@Override
	public void setParentNode(ExpressionElement parentNode) {
		this.parentNode = parentNode;
	}

	public ExpressionComponentType getComponentType() {
		return componentType;
	}

	public void setComponentType(ExpressionComponentType componentType) {
		this.componentType = componentType;
	}

	public Log getLOGGER() {
		return LOGGER;
	}
	
	/**
	 * Registers into a static map, so the class becomes a candidate in every element's lookup, not
	 * only this one's.
	 */
	public void addElement(String key, Class<? extends ExpressionElement> clz) {
		BaseElement.ELEMENT_CLASS_MAP.put(key, clz);
	}

	public Class<? extends ExpressionElement> getElement(ElementParamVO vo) throws BusinessException {
		// The first class whose prototype accepts the token wins, so where is checks overlap the
		// map's iteration order decides. A null result means no class matched.
		for (Map.Entry<String, Class<? extends ExpressionElement>> et : BaseElement.ELEMENT_CLASS_MAP.entrySet()) {
			Class<? extends ExpressionElement> value = et.getValue();

			ExpressionElement element = this.getElement(value, false);

			if (element != null && element.is(vo))
				return value;
		}

		return null;
	}

	@Override
	public ExpressionElement getElement(ElementParamVO vo, boolean needNew) throws BusinessException {
		Class<? extends ExpressionElement> clz = this.getElement(vo);

		// With needNew false, the shared cached prototype itself receives setValue and init.
		ExpressionElement element = this.getElement(clz, needNew);

		if (element != null) {
			element.setValue(vo.getExp());

			element.init(vo);
		}

		return element;
	}

	private ExpressionElement getElement(Class<? extends ExpressionElement> clz, boolean needNew) {
		// 直接获取
		ExpressionElement element = BaseElement.CLASS_ELEMENT_MAP.get(clz);

		if (element == null) {
			element = this.getElement(clz);

			// A null from a failed instantiation is cached too; because get then returns null
			// again, the next call retries creating it.
			BaseElement.CLASS_ELEMENT_MAP.put(clz, element);
		}

		// A fresh instance is made in addition to the cached one, which stays behind as the
		// prototype for is checks.
		if (needNew)
			element = this.getElement(clz);

		return element;
	}

	private ExpressionElement getElement(Class<? extends ExpressionElement> clz) {
		if (clz == null) {
			LOGGER.warn("根据类型获取实例时，传入的类型为空，返回空");

			return null;
		}

		ExpressionElement element = null;

		try {
			// Needs an accessible no-argument constructor; any failure is logged and yields null.
			element = clz.newInstance();
		} catch (Exception e) {
			LOGGER.error("根据元素类型获取实例时，异常：", e);
		}

		return element;
	}

	@Override
	public String toString() {
		return this.getValue();
	}

	/**
	 * Returns null unless a subclass overrides it, and Expression.validate passes this result
	 * straight back to its caller.
	 */
	@Override
	public ResultVO validate(ElementParamVO vo, ExpressionType type, ExpressionComponentType componentType) throws BusinessException {
		return null;
	}

	@Override
	public List<FormulaValidateResultBean> procValidateFormulaStr4BizImport(ElementParamVO vo) throws BusinessException {
		// Collects results from the left subtree, then from the right; this node adds nothing of
		// its own.
		List<FormulaValidateResultBean> list = new ArrayList<FormulaValidateResultBean>();

		if (this.leftChild != null) {
			list.addAll(this.leftChild.procValidateFormulaStr4BizImport(vo));
		}
		
		if (this.rightChild != null) {
			list.addAll(this.rightChild.procValidateFormulaStr4BizImport(vo));
		}

		return list;
	}
}
