/*
 * Keeps a process-wide registry from canonical class name to a Builder that computes extra fields
 * for beans of that exact class. ExtraFieldSerializer asks it for those fields while writing each
 * bean.
 */
package com.rentedex.ctp.rest.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BeanSerializerFactory {
    
    interface Builder {
        Map addFields(Object bean);
    }

    /**
     * Shared by every caller through the static field; registering the same class again replaces
     * its earlier builder.
     */
    private static Map<String, Builder> registry = new HashMap<String, Builder>();
    
    private final static BeanSerializerFactory INSTANCE = new BeanSerializerFactory();
    
    public final static BeanSerializerFactory getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public void register(Class clazz, Builder builder) {
        registry.put(clazz.getCanonicalName(), builder);
    }
    
    @SuppressWarnings("unchecked")
    public Map addFields(Object bean) {
        if(bean != null) {
            // Lookup uses the exact runtime class, so a subclass of a registered class gets no
            // builder of its own; null beans and unregistered classes get an empty immutable map.
            String key = bean.getClass().getCanonicalName();
            if(registry.containsKey(key)) {
                Builder builder = registry.get(key);
                return builder.addFields(bean);
            }
        }
        return Collections.emptyMap();
    }

}
