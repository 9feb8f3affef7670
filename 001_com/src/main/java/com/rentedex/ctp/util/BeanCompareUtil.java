/*
 * Compares two beans property by property through commons-beanutils PropertyUtils. compare
 * collects each differing property into a CompareResult as a Change. A Change's text comes from a
 * TranslateRule, which can rename properties, translate values and supply the MessageFormat
 * pattern; DefaultTranslateRule keeps names and values as they are. The equals overloads instead
 * check that the listed properties match, or that every id in one collection occurs in another.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;

public class BeanCompareUtil {
    private final static Log logger = CtpLogFactory.getLog(BeanCompareUtil.class);

    public static class CompareResult implements Serializable {

        @Override
        public String toString() {
            return toString(DefaultTranslateRule.getInstance());
        }

        /**
         * Each change text is followed by one space, so a non-empty result ends with a trailing
         * space and an empty result gives "".
         */
        public String toString(TranslateRule rule) {
            StringBuilder sb = new StringBuilder();
            for (Change change : changes) {
                sb.append(change.toString(rule)).append(" ");
            }
            return sb.toString();
        }

        private static final long serialVersionUID = -6573196427200999445L;

        private final List<Change> changes = new ArrayList<Change>();

        public List<Change> getChanges() {
            return changes;
        }

        CompareResult append(Change change) {
            changes.add(change);
            return this;
        }

        /**
         * True once compare has recorded any property; unchanged properties are never appended.
         */
        public boolean hasChanged() {
            return changes.size() > 0;
        }
    }

    static class Change implements Serializable {
        private static final long serialVersionUID = 5744518619883010672L;

        private final String property;

        private final Object from;

        private final Object to;

        Change(String property, Object from, Object to) {
            this.property = property;
            this.from = from;
            this.to = to;
        }

        @Override
        public String toString() {
            String format = "属性{0}由[{1}]改为[{2}]";
            return toString(format);
        }

        public String toString(String format) {
            // Placeholders are {0} property, {1} old value, {2} new value; MessageFormat formats
            // numbers with locale grouping, so 1234 appears as "1,234" in an English locale.
            return MessageFormat.format(format, property, from, to);
        }

        public String toString(TranslateRule rule) {
            // A property missing from the rule's name map falls back to its raw name.
            String propertyName = rule.getPropertyNames().get(property);
            propertyName = propertyName == null ? property : propertyName;

            String string = MessageFormat.format(
                    rule.getChangeFormat(),
                    propertyName,
                    rule.translate(property, from),
                    rule.translate(property, to));
            return string;
        }

        public Object getFrom() {
            return from;
        }

        public Object getTo() {
            return to;
        }
    }

    interface TranslateRule {
        Map<String, String> getPropertyNames();

        Object translate(String property, Object value);
        
        String getChangeFormat();
    }

    public abstract static class AbstractTranslateRule implements TranslateRule { 
        @Override
        public Map<String, String> getPropertyNames() {
            // A new empty map on each call means every property keeps its own name.
            return new HashMap<String, String>();
        }

        @Override
        public Object translate(String property, Object value) {
            return value;
        }
        
        @Override
        public String getChangeFormat() {
            return "属性{0}由[{1}]改为[{2}]";
        }
    }

    static class DefaultTranslateRule extends AbstractTranslateRule {
        /**
         * Shared stateless instance used by the no-argument CompareResult.toString.
         */
        private static DefaultTranslateRule INSTANCE = new DefaultTranslateRule();

        public static final DefaultTranslateRule getInstance() {
            return INSTANCE;
        }
    }

    /**
     * @param src       源对象
     * @param target    比较对象
     * @param properties    比较属性
     * @return 变化前后值
     */
    public static CompareResult compare(Object src, Object target, String[] properties) {
        // All argument checks run before any property is read; both beans must be of exactly the
        // same class, so a subclass instance is rejected.
        if(properties==null||properties.length==0)
            throw new IllegalArgumentException("必须指定要比较的bean属性。");
        if(src==null||target==null) 
            throw new IllegalArgumentException("不支持null比较。");
        
        if(!src.getClass().equals(target.getClass()))
            throw new IllegalArgumentException("不支持不同类型的对象比较。");

        CompareResult result = new CompareResult();
        for(String name:properties ){
            try{
                Object from = PropertyUtils.getProperty(src, name);
                Object to = PropertyUtils.getProperty(target, name);
                // A change is recorded when the values are neither the same reference nor equal by
                // from.equals: null against a value counts, as does a value against null, while
                // two nulls do not.
                if(from!=to&&(from==null||!from.equals(to))){
                    result.append(new Change(name, from, to));
                }
            }catch(Throwable e){
                logger.error(e.getLocalizedMessage(),e);
            }
        }
        return result;
    }

    public static boolean equals(Object src, Object target, String[] properties) {
        boolean isEquals = true;
        // With no properties given, only "id" is compared.
        if(properties==null||properties.length==0){
            properties = new String[]{"id"};
        }
        
        // A null argument and any mismatched property throw IllegalArgumentException instead of
        // yielding false, so this method only ever returns true.
        if(src==null||target==null){
            isEquals = false;
            throw new IllegalArgumentException("比较对象出现空：src="+src+"，target="+target);
        }
        
        for(String name:properties){
            Object from = null;
            Object to = null;
            try{
                from = PropertyUtils.getProperty(src, name);
                to = PropertyUtils.getProperty(target, name);
            }catch(Throwable e){
                logger.error(e.getLocalizedMessage(),e);
                throw new IllegalArgumentException("读取对象属性失败："+name, e);
            }
            if(from!=to&&(from==null||!from.equals(to))){
                isEquals =  false;
                // The first mismatch stops the loop; its message carries both values.
                throw new IllegalArgumentException("比较对象属性不成功：src."+name+"="+from+"，target."+name+"="+to);
            }
            
        }
        
        return isEquals;
    }

    public static boolean equals(Object src, Object target) {
        return equals( src,  target, null);
    }
    /**
     * Returns false only for a null collection or when some src id is missing from target; extra
     * target elements are ignored, so src ids {1,2} against target ids {2,1,3} gives true.
     */
    public static boolean equals(Collection<Object> src, Collection<Object> target) {
        
        boolean isEquals = true;
        if(src==null||target==null){
            isEquals = false;
            return isEquals;
        }
        
        Set<Object> toList = new HashSet<Object>();
        for(Object object:target){
            try{
                Object to = PropertyUtils.getProperty(object, "id");
                toList.add(to);
            }catch(Throwable e){
                // A target element whose id cannot be read is logged and its id is left out of the
                // set.
                logger.error(e.getLocalizedMessage(),e);
            }
        }
        
        for(Object object:src){

            try{
                Object from = PropertyUtils.getProperty(object, "id");
                if(!toList.contains(from)){
                    isEquals = false;
                    break;
                }
            }catch(Throwable e){
                // A src element whose id cannot be read is logged and treated as a match.
                logger.error(e.getLocalizedMessage(),e);
            }
            
        }
        
        return isEquals;
    }

    /**
     * Same as result.toString(rule).
     */
    public static String toString(CompareResult result, TranslateRule rule) {
        return result.toString(rule);
    }
}
