/*
 * Jackson bean serializer that writes a bean's normal properties and then appends the extra fields
 * BeanSerializerFactory returns for that bean's class, all inside one JSON object. MapperFactory
 * wraps every BeanSerializerBase with it through a serializer modifier.
 */
package com.rentedex.ctp.rest.util;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.impl.ObjectIdWriter;
import com.fasterxml.jackson.databind.ser.std.BeanSerializerBase;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

class ExtraFieldSerializer extends BeanSerializerBase {
    
    private static final long serialVersionUID = 6364596358847366560L;

    /**
     * Copies the wrapped serializer's property writers and settings, so serializeFields emits the
     * same properties the original would.
     */
    protected ExtraFieldSerializer(BeanSerializerBase src) {
        super(src);
    }

    @Override
    public void serialize(Object bean, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, JsonGenerationException     {
        
        jgen.writeStartObject();
        this.serializeFields(bean, jgen, provider);
        
        // Extra fields are written after the regular ones; a key that equals an existing property
        // name is written a second time rather than replacing it.
        Map names = BeanSerializerFactory.getInstance().addFields(bean);
        for (Object o : names.keySet()) {
            jgen.writeObjectField((String)o, names.get(o));
        }

        jgen.writeEndObject();
    }

    /**
     * This override and the with... overrides below return this unchanged, so a later request for
     * array shape, a filter id, ignored names or an object id writer is not applied by this
     * serializer.
     */
    @Override
    protected BeanSerializerBase asArraySerializer() {
        return this;
    }

    @Override
    public BeanSerializerBase withFilterId(Object filterId) {
        return this;
    }
    
    @Override
    protected BeanSerializerBase withIgnorals(String[] ignorals) {
        return this;
    }

    @Override
    public BeanSerializerBase withObjectIdWriter(ObjectIdWriter objectIdWriter) {
        return this;
    }

    @Override
    protected BeanSerializerBase withIgnorals(Set<String> ignorals) {
        return this;
    }
    
}
