/*
 * Turns Java objects into JSON text and JSON text back into objects, using three Jackson mappers
 * built once when the class loads. All three share the lenient settings from config; they then
 * differ in date format and in how numbers and dates are written. toJSONString uses mapper,
 * toJSONString2 uses normalMapper, and toJSONString4Ajax uses ajaxMapper. Both parseJSONString
 * variants read through mapper, so its enum and Date deserializers apply to all parsing. A
 * time-zone lookup is resolved by reflection at class load and is called again each time an ajax
 * date is written.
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
     * Both are resolved once in the static block and stay null if the class or its no-argument
     * method cannot be found.
     */
    private static Class<?> timeZoneUtilClazz=null;
    private static Method gMethodOfTimeZoneUtil=null;
    /**
     * Writes dates with seconds, omits null map values and writes numbers as strings; it is also
     * the only mapper used for parsing.
     */
    private static ObjectMapper mapper;
    private static ObjectMapper ajaxMapper;
    private static ObjectMapper normalMapper;

    static {
        try
        {
            // Class.forName throws when the class is absent, so the catch logs a warning, both
            // fields stay null and ajax dates get a null time zone.
            timeZoneUtilClazz = Class.forName("com.rentedex.ctp.util.TimeZoneUtil");
            if(timeZoneUtilClazz != null)
                gMethodOfTimeZoneUtil = timeZoneUtilClazz.getMethod("getCustomerTimeZone");
        }
        catch(Exception e)
        {
            logger.warn(e.getMessage());
        }

        mapper = new ObjectMapper();
        ajaxMapper = new ObjectMapper();
        normalMapper = new ObjectMapper();
        // The shared lenient settings go on first, and each mapper's own date format and modules
        // are layered on top afterwards.
        config(mapper);
        config(ajaxMapper);
        config(normalMapper);
        mapper.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
        // These formats cover Date values that no registered serializer handles; on ajaxMapper,
        // Date and Timestamp go through DateToStringSerializer instead.
        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        ajaxMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        normalMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm"));

        // This module goes only on mapper, so a long 12345678901234567 is written as
        // "12345678901234567" and 1.5 as "1.5".
        SimpleModule module = new SimpleModule();
        module.addSerializer(Long.class, ToStringSerializer.instance);//long类型转为字符串
        module.addSerializer(long.class, ToStringSerializer.instance);//long类型转为字符串
        module.addSerializer(Double.class, ToStringSerializer.instance);//double类型转为字符串
        module.addSerializer(double.class, ToStringSerializer.instance);//double类型转为字符串
        module.addSerializer(Float.class, ToStringSerializer.instance);//float类型转为字符串
        module.addSerializer(float.class, ToStringSerializer.instance);//float类型转为字符串
        module.addSerializer(BigDecimal.class, ToStringSerializer.instance);//BigDecimal类型转为字符串
        module.addSerializer(BigInteger.class, ToStringSerializer.instance);//BigInteger类型转为字符串

        // A named enum class that is not on the classpath is skipped with a warning instead of
        // stopping class loading.
        registerKeyEnumDeserializer(module, "com.rentedex.ctp.common.content.mainbody.MainbodyType");
        registerKeyEnumDeserializer(module, "com.rentedex.ctp.common.ModuleType");

        // Because it sits on mapper, this Date deserializer is used by every parseJSONString call.
        module.addDeserializer(Date.class, new DateTimeJsonDeserializer());

        mapper.registerModule(module);

        JsonSerializer floatSerializer = new FloatToStringSerializer();
        JsonSerializer dateSerializer = new DateToStringSerializer();
        // Longs become plain strings, while floating and big numbers become strings with a
        // trailing all-zero fraction removed, and dates are formatted to the minute in the
        // customer time zone.
        ajaxMapper.registerModule(new SimpleModule().addSerializer(Long.class, ToStringSerializer.instance)//long类型转为字符串
                .addSerializer(long.class, ToStringSerializer.instance)//long类型转为字符串
                .addSerializer(Double.class, floatSerializer)//float(number) 去除末尾0
                .addSerializer(double.class, floatSerializer)//float(number) 去除末尾0
                .addSerializer(Float.class, floatSerializer)//float(number) 去除末尾0
                .addSerializer(float.class, floatSerializer)//float(number) 去除末尾0
                .addSerializer(BigDecimal.class, floatSerializer)//float(number) 去除末尾0
                .addSerializer(BigInteger.class, floatSerializer)//float(number) 去除末尾0
                .addSerializer(Date.class, dateSerializer)  //Date 类型先转化为String，过滤秒
                .addSerializer(Timestamp.class, dateSerializer)//Date 类型先转化为String，过滤秒
        );

        // The module is empty, so normalMapper writes numbers as JSON numbers and dates with its
        // minute-level format.
        normalMapper.registerModule(new SimpleModule());
    }

    /**
     * 转义不支持的ASCII字符
     */
    private static Object handleString(String value){
        String result = value;
        return Strings.escapeUnsupportAscii(result);
    }

    private static TimeZone getCustomerTimeZone(){
        // Null means the reflective lookup failed at class load.
        if(gMethodOfTimeZoneUtil == null){
            return null;
        }

    	try{
    		// The target method is static, so it is invoked with a null receiver; any invocation
    		// failure also yields null.
    		return (TimeZone)gMethodOfTimeZoneUtil.invoke(null);
    	}catch(Exception e){
    		return null;
    	}
    }

    private static void registerKeyEnumDeserializer(SimpleModule module, String className){
        try {
            Class clazz = Class.forName(className);
            module.addDeserializer(clazz, new KeyEnumJsonDeserializer(clazz));
        } catch (ClassNotFoundException e) {
            logger.warn("registerKeyEnumDeserializer[" + className + "]失败，" + e.getLocalizedMessage());
        }
    }

    /**
     * Leniency makes parsing accept single quotes, unquoted field names, trailing commas, missing
     * values and raw control characters, and match property names case-insensitively, while
     * unknown properties are ignored and a single value fills an array.
     */
    private static void config(ObjectMapper mapper){
        mapper.configure(SerializationFeature.INDENT_OUTPUT, false);
        mapper
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true)
        .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
        .configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES, true)
        .configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true)
        .configure(JsonParser.Feature.ALLOW_MISSING_VALUES, true)
        .configure(JsonParser.Feature.ALLOW_TRAILING_COMMA, true)
        .configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true)
        .configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true)//是否允许JSON字符串包含非引号控制字符（值小于32的ASCII字符，包含制表符和换行符
        .configure(JsonGenerator.Feature.WRITE_NUMBERS_AS_STRINGS, false)
        .configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true)//允许属性名称大小写不敏感
        ;

    }

    //Json convert for java to js...
    public static String toJSONString(Object object) {
        // A null object yields an empty JSON object rather than the literal null.
        if(object == null){
            return "{}";
        }
        try {
           String json = mapper.writeValueAsString(object);
            if(!Strings.isEmpty(json)){
                // The Java replacement text becomes `<\/script>` in the output, so JSON embedded
                // in an HTML script block cannot end that block early.
                json = json.replaceAll("</script>", "<\\\\/script>");
            }
            return json;
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage(), e);

            // The failure is logged first and then rethrown unchecked, so callers get no partial
            // result.
            throw new RuntimeException(e);
        }
    }

    //Json convert for java to js...
    public static String toJSONString2(Object object) {
        // Same steps as toJSONString, but with normalMapper's numeric numbers and minute-level
        // dates.
        if(object == null){
            return "{}";
        }
        try {
            String json = normalMapper.writeValueAsString(object);
            if(!Strings.isEmpty(json)){
                json = json.replaceAll("</script>", "<\\\\/script>");
            }
            return json;
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage(), e);

            throw new RuntimeException(e);
        }
    }

    //用于ajax请求返回的数据的json转化。
    public static String toJSONString4Ajax(Object object) {
        if(object == null){
            // Unlike the other writers, null becomes the JSON literal null, and no script-tag
            // escaping is applied.
            return "null";
        }

        try {
           String json = ajaxMapper.writeValueAsString(object);
            return json;
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage() + object.toString(), e);

            throw new RuntimeException(e);
        }
    }

    //解析返回结果
    public static Object parseJSONString(String jsonString) {
        return parseJSONString(jsonString, Object.class);
    }

    //解析返回结果
    public static <T> T parseJSONString(String jsonString, Class<T> cls) {
        Object result = null;

        // A blank string or the literal text undefined returns null without parsing.
        if(Strings.isNotBlank(jsonString) && !"undefined".equals(jsonString)){
            try {
                if(cls == null) {
                    cls = (Class<T>) Object.class;
                } else if(String.class.equals(cls)) {
                    return (T) jsonString;
                }

                // A null class falls back to Object, so Jackson produces maps, lists and scalars.
                result = mapper.readValue(preFormat(jsonString), cls);
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage() + " " + jsonString, e);
                throw new RuntimeException("json转换报错，格式不正确" + jsonString, e);
            }
        }

        return (T)result;
    }

    //格式调整，去掉BOM字符
    private static String preFormat(String jsonString) {
        // Removes every U+FEFF character, not only a leading one, before parsing.
        return jsonString.replace("\uFEFF","");
    }


    //解析返回结果
    public static <T> T parseJSONString(String jsonString, Type type) {
        Object result = null;

        // Same guard as the Class overload, but there is no shortcut for String, so a String
        // target is fully parsed.
        if(jsonString!=null && !"".equals(jsonString.trim()) && !"undefined".equals(jsonString)){
            try {
                TypeReference<T> typeRef = null;
                typeRef = new InnerTypeRefrence<T>(type);

                result = mapper.readValue(preFormat(jsonString), typeRef);
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage() + " " + jsonString, e);
                throw new RuntimeException(e);
            }
        }

        return (T)result;
    }



    private static class FloatToStringSerializer extends JsonSerializer{
        @Override
        public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {
            // The pattern removes a dot followed only by zeros at the end: 12.0 and 12.000 become
            // "12", while 12.50 and 100 stay as they are.
            gen.writeString(value.toString().replaceAll("\\.{1}0*$", ""));
        }
    }

    private static class DateToStringSerializer extends JsonSerializer{
        @Override
        public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {
            // A null time zone is passed through when the reflective lookup failed.
            String dateString = Datetimes.format((Date)value, "yyyy-MM-dd HH:mm", getCustomerTimeZone());
            gen.writeString(dateString);
        }
    }
}
