package com.rentedex.ctp.util;

import java.lang.reflect.Field;
import java.util.List;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.logging.Log;

import com.rentedex.ctp.common.log.CtpLogFactory;

/**
 * 对象之间复制属性，按名字设置字段。
 */
public final class BeanUtils {
	private static final Log log = CtpLogFactory.getLog(BeanUtils.class);

	private BeanUtils() {
	}

	/** 把 source 的各属性复制到 target 的同名属性（有 getter/setter 且类型相容的） */
	public static void convert(Object target, Object source) {
		if (target == null || source == null) {
			return;
		}
		org.springframework.beans.BeanUtils.copyProperties(source, target);
	}

	/**
	 * 直接设置字段（可为私有，可在父类中）；字符串按字段类型转换，如 "3" 给 int 字段
	 */
	public static void setPrivateProperty(Object target, String fieldName, Object value) throws IllegalAccessException, NoSuchFieldException {
		Field field = null;
		for (Class<?> c = target.getClass(); c != null && field == null; c = c.getSuperclass()) {
			try {
				field = c.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				// try the superclass
			}
		}
		if (field == null) {
			throw new NoSuchFieldException(target.getClass().getName() + "." + fieldName);
		}
		field.setAccessible(true);
		Object v = value;
		if (value instanceof String && field.getType() != String.class && field.getType() != Object.class) {
			v = ConvertUtils.convert((String) value, field.getType());
		}
		field.set(target, v);
	}

	/** 把 source 中每个元素的复制品（属性复制到同类新对象）加入 target */
	@SuppressWarnings("unchecked")
	public static <T> void cloneList(List<T> source, List<T> target) {
		if (source == null) {
			return;
		}
		for (T o : source) {
			if (o == null) {
				target.add(null);
				continue;
			}
			try {
				T copy = (T) o.getClass().newInstance();
				convert(copy, o);
				target.add(copy);
			} catch (Exception e) {
				log.error("复制 " + o.getClass().getName() + " 失败", e);
				throw new IllegalStateException("复制 " + o.getClass().getName() + " 失败", e);
			}
		}
	}
}
