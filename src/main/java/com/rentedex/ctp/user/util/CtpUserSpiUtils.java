/*
 * Static helpers that let SPI extension code reach the host application: plain instances created
 * by reflection and cached, Spring beans and their methods by name, configuration properties and
 * the current servlet request. Failures in instance creation and in bean method calls are logged
 * and returned as null rather than thrown.
 */
package com.rentedex.ctp.user.util;

import cn.hutool.core.util.ReflectUtil;

import com.rentedex.boot.context.Apps;
import com.rentedex.boot.util.JsonUtils;
import com.rentedex.ctp.user.annotation.CtpUserComment;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * @description spi 扩展包工具类，可以获取 bean 的实例，通过配置 key 获取 nacos 或 yaml 配置内容等
 */
@CtpUserComment("spi 扩展包工具类，可以获取 bean 的实例，通过配置 key 获取 nacos 或 yaml 配置内容等")
public class CtpUserSpiUtils {

    private static final Logger log = LoggerFactory.getLogger(CtpUserSpiUtils.class);

    /**
     * 记录单例 bean
     */
    private static final Map<String, Object> instances = new ConcurrentHashMap<>();

    /**
     * 获取指定类的单例实例
     *
     * @param clazz 类
     * @param <T>   实例类型
     * @return 返回 instance
     */
    @CtpUserComment("获取指定类的单例实例")
    public static <T> T getInstance(Class<T> clazz) {
        // Double-checked caching keyed by the class's full name: the second read under the class's
        // monitor stops two threads that both missed from each creating an instance. Without an
        // accessible no-argument constructor the error is logged, null is returned and nothing is
        // cached, so later calls retry.
        try {
            Object instance = instances.get(clazz.getName());
            if (instance == null) {
                synchronized (clazz) {
                    instance = instances.get(clazz.getName());
                    if (instance == null) {
                        instance = clazz.getDeclaredConstructor().newInstance();
                        instances.put(clazz.getName(), instance);
                    }
                }
            }
            return (T) instance;
        } catch (Exception e) {
            log.error("getInstance实例化异常：{}", e.getMessage(), e);
            return null;
        }
    }

    /**
     * 获取获取被 spring 管理的指定类别的 Bean 对象
     */
    @CtpUserComment("获取获取被 spring 管理的指定类别的 Bean 对象")
    public static <T> T getBean(Class<T> clazz) {
        return Apps.getApplicationContext().getBean(clazz);
    }

    /**
     * 获取指定名称和类型的 Bean 对象， 获取被 spring 管理的 bean 的对象
     */
    @CtpUserComment("获取指定名称和类型的 Bean 对象， 获取被 spring 管理的 bean 的对象")
    public static <T> T getBean(String beanName, Class<T> requiredType) {
        return Apps.getApplicationContext().getBean(beanName, requiredType);
    }

    /**
     * 调用指定 Bean 的指定方法并返回结果， beanName 是主服务中的 bean，jar 包中想用时可以通过此方法调用
     * @param beanName bean名称 比如 "shortLinkSpi"
     * @param methodName 方法名称 比如 "createShortLink";
     * @param params 方法参数
     */
    @CtpUserComment("调用指定 Bean 的指定方法并返回结果， beanName 是主服务中的 bean，jar 包中想用时可以通过此方法调用")
    public static <T> T invokeBean(String beanName, String methodName, Object... params) {
        // The bean is looked up before the try, so an unknown bean name throws from the context
        // instead of being logged and turned into null.
        Object bean = Apps.getApplicationContext().getBean(beanName);
        StringBuilder logBuilder = new StringBuilder();
        try {
            logBuilder.append("调用指定Bean的指定方法" +
                    ",beanName:["  + beanName + "]"  +
                    "," +
                    "methodName:[" + methodName+ "]"  +
                    ", " +
                    "params:[" + JsonUtils.toJson(params) + "]");
            // The method is found by name only, so the parameter types of params play no part in
            // choosing it.
            Method method = ReflectUtil.getMethodByName(bean.getClass(), methodName);
            Object invokeResult = ReflectUtil.invoke(bean, method, params);
            logBuilder.append("result:[" + JsonUtils.toJson(invokeResult) + "]").append("result type:[" + (null == invokeResult ? "null" : invokeResult.getClass().getName()) + "]");
            log.info(logBuilder.toString());
            return (T) invokeResult;
        } catch (Exception e) {
            logBuilder.append("error:[" + e.getMessage() + "]");
            log.error(logBuilder.toString(), e);
            // Null comes back both on failure and when the method itself returns null, so callers
            // cannot tell the two apart from the result.
            return null;
        }
    }

    /**
     * 通过 key 获取属性配置值， 属性配置可以是 yaml 文件也可以是 nacos 配置
     */
    @CtpUserComment("通过 key 获取属性配置值， 属性配置可以是 yaml 文件也可以是 nacos 配置")
    public static String getPropertyByName(String key) {
        // Resolves through the Spring Environment, so the value comes from whichever property
        // source holds the key; an absent key yields null.
        return Apps.getApplicationContext().getEnvironment().getProperty(key);
    }

    @CtpUserComment("获取 request 对象")
    public static HttpServletRequest getRequest(){
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        // RequestContextHolder holds attributes bound to the current thread, so outside a request
        // thread it gives null and this check fails, returning null.
        if (requestAttributes instanceof ServletRequestAttributes){
            HttpServletRequest request = ((ServletRequestAttributes) requestAttributes).getRequest();
            log.info("get request: {}", request);
            return request;
        } else {
            log.info("get request: null (no ServletRequestAttributes found)");
            return null;
        }
    }

}
