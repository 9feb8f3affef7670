/*
 * Builds and holds two Jackson ObjectMappers for the REST layer: a normal one and one that writes
 * numbers as JSON strings, chosen per request by the option.n_a_s flag. Both receive the same
 * configuration: indented output, tolerance of unknown properties and empty beans, mix-ins for
 * members and accounts, and a module that wraps bean serializers in ExtraFieldSerializer. That
 * configuration also registers extra-field builders for members, departments and affairs in the
 * shared BeanSerializerFactory, so those beans gain resolved name fields when serialized.
 */
package com.rentedex.ctp.rest.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;
import com.fasterxml.jackson.databind.ser.std.BeanSerializerBase;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.rest.resources.MemberWriteFilter;
import com.rentedex.ctp.rest.resources.OrgAccountWriteFilter;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class MapperFactory {
    
    private static final MapperFactory INSTACE = new MapperFactory();
    /**
     * Default mapper; numbers are written as JSON numbers.
     */
    private ObjectMapper mapper = new ObjectMapper();
    /**
     * Same configuration as mapper, but numbers are written as strings, e.g. a long id 123 becomes
     * "123".
     */
    private ObjectMapper javascriptMapper;
    
    private MapperFactory() {
        config(mapper);
        
        javascriptMapper = new ObjectMapper();
        config(javascriptMapper);
        // Must come after config, since config sets this feature to false on every mapper it
        // configures.
        javascriptMapper.configure(JsonGenerator.Feature.WRITE_NUMBERS_AS_STRINGS, true);
    }
    
    public static MapperFactory getInstance() {
        return INSTACE;
    }

    /**
     * Runs once per mapper from the constructor, so the builder registrations at the end run twice
     * against the same singleton registry; the second run replaces the entries with equivalent
     * builders.
     */
    private void config(ObjectMapper mapper) {
        mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
        /**
         * 反序列化时忽略未知属性，不报错
         */
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        			/**
        			 * 默认情况下，当pojo一个字段都没有的时候，jackson序列化会抛出异常
        			 */
        			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
        			//不转成字符串，默认是false
        			.configure(JsonGenerator.Feature.WRITE_NUMBERS_AS_STRINGS, false);
        // Mix-ins apply the annotations of the filter classes to the member and account types
        // without changing those types.
        mapper.addMixInAnnotations(V3xOrgMember.class, MemberWriteFilter.class);
        mapper.addMixInAnnotations(V3xOrgAccount.class, OrgAccountWriteFilter.class);
        
        SimpleModule module = new SimpleModule() {
            private static final long serialVersionUID = 5277490277657252205L;

            @Override
            public void setupModule(Module.SetupContext context) {
                super.setupModule(context);
                // Each serializer Jackson builds as a BeanSerializerBase is replaced by an
                // ExtraFieldSerializer; any other serializer passes through unchanged.
                context.addBeanSerializerModifier(new BeanSerializerModifier() {
                    @Override
                    public JsonSerializer<?> modifySerializer(SerializationConfig config, BeanDescription beanDesc,
                            JsonSerializer<?> serializer) {
                        if(serializer instanceof BeanSerializerBase) {
                            return new ExtraFieldSerializer((BeanSerializerBase)serializer);
                        }

                        return serializer;
                    }
                });
            }
            
        };
        mapper.registerModule(module);
        
        BeanSerializerFactory factory = BeanSerializerFactory.getInstance();
        // Builders are keyed by exact class, so only instances of these three classes receive
        // extra name fields.
        factory.register(V3xOrgMember.class, new BeanSerializerFactory.Builder(){

            @Override
            public Map addFields(Object bean) {
                return OrganizationUtil.extractOrgNames((V3xOrgMember)bean);
            }
            
        });
        factory.register(V3xOrgDepartment.class, new BeanSerializerFactory.Builder(){

            @Override
            public Map addFields(Object bean) {
                return OrganizationUtil.extractOrgNames((V3xOrgDepartment)bean);
            }
            
        });
        factory.register(CtpAffair.class, new BeanSerializerFactory.Builder(){

            @Override
            public Map addFields(Object bean) {
                return CtpAffairUntil.extractOrgNames((CtpAffair)bean);
            }
            
        });
    }
    
    /**
     * Delegates to the shared registry, so a builder registered here affects output from both
     * mappers.
     */
    @SuppressWarnings("unchecked")
    public void register(Class clazz, BeanSerializerFactory.Builder builder) {
        BeanSerializerFactory.getInstance().register(clazz, builder);
    }
    
    @SuppressWarnings("unchecked")
    public void addMixInAnnotations(Class<?> target, Class<?> mixinSource) {
        mapper.addMixInAnnotations(target, mixinSource);
        javascriptMapper.addMixInAnnotations(target, mixinSource);
    }

    /**
     * 请求参数或请求头option.n_a_s为1时，使用数字输出为字符串的mapper，否则使用普通mapper
     * @param request HttpServletRequest
     * @return 正常输出使用的mapper
     */
    public ObjectMapper getMapper(HttpServletRequest request) {
        // The query parameter is checked before the header; either one equal to "1" selects the
        // string-number mapper, and any other value or absence selects the normal one.
        String parameter = request.getParameter("option.n_a_s");
        if("1".equals(parameter)) {
            return javascriptMapper;
        }
        if("1".equals(request.getHeader("option.n_a_s"))){
        	return javascriptMapper;
        }
        return mapper;
    }
    
    /**
     * 不考虑option.n_a_s配置项，直接返回数字输出为字符串的mapper
     */
    public ObjectMapper getMapper() {
    	return javascriptMapper;
    }

}
