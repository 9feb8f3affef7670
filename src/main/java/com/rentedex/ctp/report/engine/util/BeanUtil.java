/*
 * Static helpers that make or fill beans: clone copies an object into a new instance of its
 * runtime class, create builds an instance from a map, and populate fills a given instance; each
 * logs errors rather than throwing.
 */
package com.rentedex.ctp.report.engine.util;

import com.rentedex.ctp.common.cglib.CglibCopier;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;

public class BeanUtil {
    private static final Log LOG = CtpLogFactory.getLog(BeanUtil.class);

    /**
     * 克隆对象
     */
    public static <T> T clone(T object) {
        try {
            // Needs an accessible no-argument constructor; a null object fails here and yields
            // null.
            T target = (T) object.getClass().newInstance();
            CglibCopier.copy(object, target);
            return target;
        } catch (Exception e) {
            LOG.error("克隆异常：", e);
        }
        return null;
    }

    public static <T> T create(Map<String, ? extends Object> map, Class<T> clazz) {
        T t = null;
        try {
            t = clazz.newInstance();
            // If this fails, t is already set, so a partly filled object is returned, not null.
            BeanUtils.populate(t, map);
        } catch (Exception e) {
            LOG.error("转换对象失败：", e);
        }
        return t;
    }
    public static <T> T populate(Map<String, ? extends Object> properties, T instance){
        try {
            BeanUtils.populate(instance,properties);
        }catch (Exception e) {
            LOG.error("对象值拷贝失败",e);
        }
        return instance;
    }

}
