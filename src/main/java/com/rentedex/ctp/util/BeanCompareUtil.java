/*
 * Compares chosen bean properties of two objects of the same class and records each differing
 * property as a change holding its old and new values. Properties are read through
 * commons-beanutils getProperty, so nested property paths can be given. A translate rule turns the
 * collected changes into text by mapping property names, translating values and supplying the
 * message format. The default rule keeps names and values as they are.
 */
package com.rentedex.ctp.util;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * bean间属性比较工具。
 * 
 */
public class BeanCompareUtil {
	private final static Log logger = LogFactory.getLog(BeanCompareUtil.class);

	/**
	 * 属性值翻译规则，用于对属性名称或者属性值进行汉化处理。
	 */
	interface TranslateRule {
		/**
		 * 变更格式,默认为"属性{0}由[{1}]改为[{2}]",其中{1}和{2}分别表示前值和后值。
		 * 
		 * @return 变更格式
		 */
		String getChangeFormat();

		/**
		 * 获取属性名称映射表。
		 * 
		 * @return 属性名称映射表。
		 */
		Map<String, String> getPropertyNames();

		/**
		 * 对值的翻译规则。
		 * 
		 * @param property
		 *            属性
		 * @param value
		 *            属性值
		 * @return 翻译后的新值
		 */
		Object translate(String property, Object value);
	}

	/**
	 * 翻译规则抽象实现。
	 */
	public static abstract class AbstractTranslateRule implements
			TranslateRule {
		public Map<String, String> getPropertyNames() {
			return new HashMap<String, String>();
		}

		public Object translate(String property, Object value) {
			return value;
		}

		public String getChangeFormat() {
			return "属性{0}由[{1}]改为[{2}]";
		}
	}

	/**
	 * 默认翻译规则。
	 */
	static class DefaultTranslateRule extends AbstractTranslateRule {
		public static final DefaultTranslateRule getInstance() {
			return INSTANCE;
		}

		private static DefaultTranslateRule INSTANCE = new DefaultTranslateRule();
	}

	/**
	 * 单一属性改变。
	 */
	static class Change implements Serializable {
		private static final long serialVersionUID = 5744518619883010672L;

		Change(String property, Object from, Object to) {
			super();
			this.property = property;
			this.from = from;
			this.to = to;
		}

		private final String property;

		private final Object from;

		private final Object to;

		public String toString() {
			// MessageFormat fills {0} with the property, {1} with the old value and {2} with the
			// new value.
			String format = "属性{0}由[{1}]改为[{2}]";
			return toString(format);
		}

		public String toString(String format) {
			return MessageFormat.format(format, this.property, this.from,
					this.to);
		}

		public String toString(TranslateRule rule) {
			String propertyName = rule.getPropertyNames().get(this.property);
			// A property missing from the rule's name map falls back to its raw name. For example,
			// a map that only holds "age" relabels changes to "age", while a change to "name"
			// still prints "name".
			propertyName = propertyName == null ? this.property : propertyName;
			return MessageFormat.format(rule.getChangeFormat(),
					propertyName, rule.translate(this.property, this.from),
					rule.translate(this.property, this.to));
		}

		public Object getFrom() {
			return this.from;
		}

		public Object getTo() {
			return this.to;
		}
	}

	/**
	 * bean比较结果。
	 */
	public static class CompareResult implements Serializable {
		private static final long serialVersionUID = -6573196427200999445L;

		public String toString() {
			return toString(DefaultTranslateRule.getInstance());
		}

		public String toString(TranslateRule rule) {
			StringBuilder sb = new StringBuilder();
			for (Change change : this.changes) {
				// Each change is followed by one space, so a non-empty result ends with a trailing
				// space and a result without changes gives an empty string.
				sb.append(change.toString(rule)).append(" ");
			}
			return sb.toString();
		}

		private final List<Change> changes = new ArrayList<Change>();

		public List<Change> getChanges() {
			// Returns the internal list itself, so edits made by a caller change this result.
			return this.changes;
		}

		CompareResult append(Change change) {
			changes.add(change);
			return this;
		}

		public boolean hasChanged() {
			if (this.changes.size() > 0)
				return true;
			return false;
		}
	}

	/**
	 * 比较两个对象。<strong>属性可以是支持递归操作。</strong>
	 * 
	 * @param src
	 *            源对象
	 * @param target
	 *            目标对象
	 * @param properties
	 *            要比较的属性
	 * @return 比较结果。
	 */
	public static CompareResult compare(Object src, Object target,
			String[] properties) {
		if (properties == null || properties.length == 0) {
			throw new IllegalArgumentException("必须指定要比较的bean属性。");
		}
		if (src == null || target == null) {
			throw new IllegalArgumentException("不支持null比较。");
		}
		// Classes must match exactly, so comparing a subclass instance with an instance of its
		// parent class is rejected.
		if (!src.getClass().equals(target.getClass())) {
			throw new IllegalArgumentException("不支持不同类型的对象比较。");
		}
		CompareResult result = new CompareResult();
		for (String name : properties) {
			try {
				Object from = PropertyUtils.getProperty(src, name);
				Object to = PropertyUtils.getProperty(target, name);
				// Identical references, including both being null, count as equal; otherwise
				// equals decides. So a null old value paired with a non-null new value is recorded
				// as a change.
				if (from == to || (from != null && from.equals(to))) {
				} else {
					result.append(new Change(name, from, to));
				}
			} catch (Throwable e) {
				logger.error(e.getLocalizedMessage(), e);
				throw new IllegalArgumentException("无法读取bean属性: " + name, e);
			}
		}
		return result;
	}

	/**
	 * 获取字符串表示形式。
	 * 
	 * @param result
	 *            比较结果。
	 * @param rule
	 *            属性名称和值翻译规则。
	 * @return 字符串表示形式。
	 */
	public static String toString(CompareResult result, TranslateRule rule) {
		return result.toString(rule);
	}
}
