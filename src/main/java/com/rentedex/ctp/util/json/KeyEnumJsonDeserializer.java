package com.rentedex.ctp.util.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.rentedex.ctp.common.code.KeyEnum;
import com.rentedex.ctp.util.Strings;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Jackson deserializer for one KeyEnum enum class, fixed at construction. On the first call it
 * builds an EnumCache of that class's constants, keyed by getKey, and reuses it afterwards. A
 * token whose text is all digits is looked up by key; any other text yields null.
 */
class KeyEnumJsonDeserializer extends JsonDeserializer
{
    /**
     * Keyed by the single clazz field, so this map holds at most one entry.
     */
    private final Map<Type, EnumCache> cache = new HashMap<Type, EnumCache>();
    private final Class clazz;

    public KeyEnumJsonDeserializer(Class clazz)
    {
        this.clazz = clazz;
    }

    class EnumCache
    {
        /**
         * With duplicate keys, the constant listed later overwrites the earlier one.
         */
        private final Map<Integer, KeyEnum> keyMap = new HashMap<Integer, KeyEnum>();
        private final Map<String, Enum<?>> nameMap = new HashMap<String, Enum<?>>();

        public EnumCache(Class enumClass)
        {
            init(enumClass);
        }
        private void init(Class<?> enumClass)
        {
            try
            {
                Method valueMethod = enumClass.getMethod("values");
                Object[] values = (Object[]) valueMethod.invoke(null);
                for(Object value : values)
                {
                    // A constant that does not implement KeyEnum throws ClassCastException here,
                    // which the catch rethrows as a RuntimeException.
                    KeyEnum ke = (KeyEnum) value;
                    keyMap.put(ke.getKey(), ke);
                    // Constants declared with their own class body have an anonymous runtime class
                    // for which isEnum is false, so they stay out of nameMap.
                    if(value.getClass().isEnum())
                    {
                        Enum e = (Enum) ke;
                        nameMap.put(e.name(), e);
                    }
                }
            }
            catch(Exception ex)
            {
                throw new RuntimeException("init enum values error, ");
            }
        }

        public Object getValue(int key)
        {
            return keyMap.get(key);
        }

        public Object getValue(String name)
        {
            return nameMap.get(name);
        }
    }


    @Override
    public Object deserialize(JsonParser p, DeserializationContext ctxt)
            throws IOException, JsonProcessingException
    {

        String text = p.getText();

        // The cache is filled lazily on the first deserialize call, not in the constructor.
        if(!cache.containsKey(clazz))
        {
            cache.put(clazz, new EnumCache(clazz));
        }

        if(Strings.isDigits(text))
        {
            // For example, text "3" returns the constant whose key is 3, or null if none has it;
            // digit strings beyond int range make parseInt throw NumberFormatException.
            return (KeyEnum)cache.get(clazz).getValue(Integer.parseInt(text));
        }
        else
        {
            return null;
        }
    }
}
