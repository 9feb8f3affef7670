/*
 * Serializes objects to JSON and parses JSON back through two Jackson mappers built once in static
 * initializers. The general mapper writes numbers as quoted strings and dates as "yyyy-MM-dd
 * HH:mm:ss", reads two keyed-enum types, and has its output patched so a closing script tag cannot
 * end an HTML script block. The Ajax mapper trims trailing zero decimals and writes dates to the
 * minute in a customer time zone found by reflection. Both share the lenient parsing settings from
 * config. Parsing treats blank or "undefined" input as null and strips byte-order marks before
 * Jackson reads the text.
 */
package com.rentedex.ctp.util.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.logging.Log;

public class JSONUtil {
    private static final Log logger = CtpLogFactory.getLog(JSONUtil.class);
    
    /**
     * Both fields are set once in the first static block. They stay null when the time-zone class
     * or its no-argument method is absent, and getCustomerTimeZone then returns null.
     */
    private static Class<?> timeZoneUtilClazz = null;
    private static Method gMethodOfTimeZoneUtil = null;
    
    static {
        try {
            timeZoneUtilClazz = Class.forName("com.rentedex.ctp.util.TimeZoneUtil");
            if (timeZoneUtilClazz != null) {
                gMethodOfTimeZoneUtil = timeZoneUtilClazz.getMethod("getCustomerTimeZone");
            }
        } catch (Exception e) {
            logger.warn(e.getMessage());
        }
    }
    
    /**
     * Writes a Double, Float, BigDecimal or BigInteger as a JSON string, removing only a trailing
     * dot followed by zeros. For example, 3.0 and 3.00 become "3", while 3.50 stays "3.50" because
     * the zeros must follow the dot directly.
     */
    private static class FloatToStringSerializer extends JsonSerializer {
        @Override
        public void serialize(Object value, JsonGenerator gen, SerializerProvider provider)
            throws IOException {
            gen.writeString(value.toString().replaceAll("\\.{1}0*$", ""));
        }
    }
    
    /**
     * Formats Date and Timestamp values to the minute in the zone from getCustomerTimeZone, which
     * may be null when the reflective lookup failed.
     */
    private static class DateToStringSerializer extends JsonSerializer {
        @Override
        public void serialize(Object value, JsonGenerator gen, SerializerProvider provider)
            throws IOException {
            final String dateString = Datetimes.format((Date) value, "yyyy-MM-dd HH:mm", getCustomerTimeZone());
            gen.writeString(dateString);
        }
    }
    
    private static ObjectMapper mapper;
    private static ObjectMapper ajaxMapper;
    
    static {
        mapper = new ObjectMapper();
        ajaxMapper = new ObjectMapper();
        
        // The shared settings are applied first and the lines after add per-mapper choices. The
        // next setting drops only null Map values; null bean properties are still written.
        config(mapper);
        config(ajaxMapper);

        // 输出数据的时候忽略掉值为Null的项
        mapper.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
        // Plain Date values from the general mapper keep seconds. For Date and Timestamp, the Ajax
        // mapper's minute format is overridden by the serializer in module2, which also applies
        // the customer time zone.
        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        ajaxMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm"));

        // Each listed number type is written quoted through its toString, so a Long 123 becomes
        // "123" and a Double 3.0 stays "3.0".
        SimpleModule module = new SimpleModule().addSerializer(Long.class, ToStringSerializer.instance)
                .addSerializer(Long.TYPE, ToStringSerializer.instance)
                .addSerializer(Double.class, ToStringSerializer.instance)
                .addSerializer(Double.TYPE, ToStringSerializer.instance)
                .addSerializer(Float.class, ToStringSerializer.instance)
                .addSerializer(Float.TYPE, ToStringSerializer.instance)
                .addSerializer(BigDecimal.class, ToStringSerializer.instance)
                .addSerializer(BigInteger.class, ToStringSerializer.instance);
        
        // Each enum deserializer is added only when its class loads; a missing class is logged and
        // skipped. These and the Date deserializer are registered only on the general mapper, so
        // ajaxMapper handles these types with Jackson defaults.
        registerKeyEnumDeserializer(module, "com.rentedex.ctp.common.content.mainbody.MainbodyType");
        registerKeyEnumDeserializer(module, "com.rentedex.ctp.common.ModuleType");
        
        module.addDeserializer(Date.class, new DateTimeJsonDeserializer());
        mapper.registerModule(module);
        
        JsonSerializer numberSerializer = new FloatToStringSerializer();
        JsonSerializer dateSerializer = new DateToStringSerializer();
        // Longs are still plain strings here, but decimal and big-integer types go through the
        // trailing-zero serializer, so a Double 3.0 is written as "3".
        SimpleModule module2 = new SimpleModule().addSerializer(Long.class, ToStringSerializer.instance)
                .addSerializer(Long.TYPE, ToStringSerializer.instance)
                .addSerializer(Double.class, numberSerializer)
                .addSerializer(Double.TYPE, numberSerializer)
                .addSerializer(Float.class, numberSerializer)
                .addSerializer(Float.TYPE, numberSerializer)
                .addSerializer(BigDecimal.class, numberSerializer)
                .addSerializer(BigInteger.class, numberSerializer)
                .addSerializer(Date.class, dateSerializer)
                .addSerializer(Timestamp.class, dateSerializer);

        ajaxMapper.registerModule(module2);
    }
    
    private static Object handleString(String value) {
        return Strings.escapeUnsupportAscii(value);
    }
    
    /**
     * Calls the reflected method with no receiver, as a static method. Any failure returns null
     * rather than throwing.
     */
    private static TimeZone getCustomerTimeZone() {
        if (gMethodOfTimeZoneUtil == null) {
            return null;
        }
        
        try {
            return (TimeZone) gMethodOfTimeZoneUtil.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
    
    private static void registerKeyEnumDeserializer(SimpleModule module, String className) {
        try {
            Class clazz = Class.forName(className);
            KeyEnumJsonDeserializer deserializer = new KeyEnumJsonDeserializer(clazz);
            module.addDeserializer(clazz, deserializer);
        } catch (ClassNotFoundException e) {
            logger.warn("registerKeyEnumDeserializer[" + className + "]失败，" + e.getLocalizedMessage());
        }
    }
    
    /**
     * Parsing is made lenient: single quotes, unquoted names, trailing commas, missing values and
     * raw control characters are accepted. Property names match regardless of case, unknown
     * properties are ignored, and a lone value fills an array field. Output is compact, and beans
     * without properties serialize instead of failing.
     */
    private static void config(ObjectMapper mapper) {
        mapper.configure(SerializationFeature.INDENT_OUTPUT, false);

        
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true)
                .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
                .configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES, true)
                .configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true)
                .configure(JsonParser.Feature.ALLOW_MISSING_VALUES, true)
                .configure(JsonParser.Feature.ALLOW_TRAILING_COMMA, true)
                .configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true)
                .configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true)
                .configure(JsonGenerator.Feature.WRITE_NUMBERS_AS_STRINGS, false)
                .configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES,true);
    }

    /**
     * A null argument returns "{}" rather than "null". Any serialization failure is logged and
     * rethrown unchecked.
     */
    public static String toJSONString(Object object) {
        if (object == null) {
            return "{}";
        }
        try {
            String json = mapper.writeValueAsString(object);
            if (!Strings.isEmpty(json)) {
                // The replacement literal yields <\/script>, so output embedded inside an HTML
                // script block cannot close it early. The tag is matched in any case, keeping its case.
                json = json.replaceAll("(?i)</(script)", "<\\\\/$1"); //转换script标签为<\\/script>
            }
            return json;
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage(), e);
            throw new RuntimeException(e);
        }
    }

    
    /**
     * Unlike toJSONString, null becomes "null" and no script-tag escaping is done. The error log
     * appends the object's toString.
     */
    public static String toJSONString4Ajax(Object object) {
        if (object == null) {
            return "null";
        }
        try {
            return ajaxMapper.writeValueAsString(object);
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage() + object.toString(), e);
            throw new RuntimeException(e);
        }
    }
    



    /**
     * With Object as the target, Jackson yields maps, lists, strings, numbers and booleans that
     * follow the JSON shape.
     */
    public static Object parseJSONString(String jsonString) {
        return parseJSONString(jsonString, Object.class);
    }

    /**
     * Blank or "undefined" input returns null without parsing, and a null class falls back to
     * Object. A String target returns the input unchanged, skipping both BOM removal and parsing.
     * Parse errors are logged with the input and rethrown unchecked.
     */
    @SuppressWarnings("unchecked")
    public static <T> T parseJSONString(String jsonString, Class<T> cls) {
        Object result = null;
        if (Strings.isNotBlank(jsonString) && !"undefined".equals(jsonString)) {
            try {
                if (cls == null) {
                    cls = (Class<T>) Object.class;
                } else if (String.class.equals(cls)) {
                    return (T) jsonString;
                }
                result = mapper.readValue(preFormat(jsonString), cls);
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage() + " " + jsonString, e);
                throw new RuntimeException(e);
            }
        }
        return (T) result;
    }
    
    /**
     * String.replace removes every U+FEFF character, not just a leading one.
     */
    private static String preFormat(String jsonString) {
        //去掉BOM头
        return jsonString.replace("\uFEFF", "");
    }

    /**
     * Follows the same null, blank and "undefined" rules as the Class overload. A String target is
     * parsed as JSON rather than returned as is, and the Type reaches Jackson wrapped in
     * InnerTypeRefrence.
     */
    @SuppressWarnings("unchecked")
    public static <T> T parseJSONString(String jsonString, Type type) {
        Object result=null;
        if (jsonString != null && !"".equals(jsonString.trim()) && !"undefined".equals(jsonString)) {
            try {
                TypeReference<T> typeRef = new InnerTypeRefrence<T>(type);
                result = mapper.readValue(preFormat(jsonString), typeRef);
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage() + " " + jsonString, e);
                throw new RuntimeException(e);
            }
        }
        return (T) result;
    }
    
}
