/*
 * A log4j2 layout plugin that turns each event into one JSON string. An inner PatternLayout
 * formats the event text, and JsonLoggerInfo wraps that text with tenant, level, logger name,
 * running mode and module. Before building the layout, the plugin factory loads a
 * logger-name-to-module table from log4j2-module.xml into a static map shared by all instances.
 * getModuleByName resolves a logger by exact name, then by its longest dotted prefix, then by the
 * default "ctp".
 */
package com.rentedex.ctp.common.log.elk;

import com.rentedex.ctp.cache.GlobalCache;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginConfiguration;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.AbstractStringLayout;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.core.layout.PatternSelector;
import org.apache.logging.log4j.core.pattern.RegexReplacement;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

@Plugin(name = "ElkJsonPatternLayout", category = "Core", elementType = "layout", printObject = true)
public class ElkJsonPatternLayout extends AbstractStringLayout {

    private static Log log = LogFactory.getLog(ElkJsonPatternLayout.class);
    
    private PatternLayout patternLayout;

    protected ElkJsonPatternLayout(Charset charset) {
        super(charset);
    }

    protected ElkJsonPatternLayout(final Configuration config, final RegexReplacement replace,
                                final String eventPattern, final PatternSelector patternSelector,
                                final Charset charset, final boolean alwaysWriteExceptions,
                                final boolean noConsoleNoAnsi, final String headerPattern,
                                final String footerPattern) {
        // The header and footer serializers go to the superclass; the same patterns and options
        // also build the inner layout that formats each event.
        super(config, charset,
                PatternLayout.createSerializer(config, replace, headerPattern, null, patternSelector,
                        alwaysWriteExceptions, noConsoleNoAnsi),
                PatternLayout.createSerializer(config, replace, footerPattern, null, patternSelector,
                        alwaysWriteExceptions, noConsoleNoAnsi));
        
        //得到日志组件
        patternLayout = PatternLayout.newBuilder().withPattern(eventPattern)
                .withPatternSelector(patternSelector).withConfiguration(config)
                .withRegexReplacement(replace).withCharset(charset)
                .withAlwaysWriteExceptions(alwaysWriteExceptions)
                .withNoConsoleNoAnsi(noConsoleNoAnsi).withHeader(headerPattern)
                .withFooter(footerPattern).build();
        
    }

    @Override
    public String toSerializable(LogEvent event) {
        // The JSON message field holds the whole line formatted by the pattern, not just the
        // event's raw message.
        final String message = patternLayout.toSerializable(event);

        // system.runningMode takes precedence; if it is empty, ctp.runningMode is used, and
        // JsonLoggerInfo turns a null result into "product".
        String env = System.getProperty("system.runningMode");
        if(env == null || "".equals(env)){
            env = System.getProperty("ctp.runningMode");
        }
        
        // The tenant is whatever GlobalCache's TTL context holds for the calling thread at format
        // time.
        return new JsonLoggerInfo(GlobalCache.getTtlCtx().get(),
                message, event.getLevel().name(), event.getLoggerName(), env, getModuleByName(event.getLoggerName())).toString();
    }
    
    /**
     * Called by log4j when it reads the layout element. The pattern defaults to PatternLayout's
     * default conversion pattern and alwaysWriteExceptions defaults to true.
     */
    @PluginFactory
    public static ElkJsonPatternLayout createLayout(
            @PluginAttribute(value = "pattern", defaultString = PatternLayout.DEFAULT_CONVERSION_PATTERN) final String pattern,
            @PluginElement("PatternSelector") final PatternSelector patternSelector,
            @PluginConfiguration final Configuration config, @PluginElement("Replace") final RegexReplacement replace,
            @PluginAttribute("charset") final Charset charset,
            @PluginAttribute(value = "alwaysWriteExceptions", defaultBoolean = true) final boolean alwaysWriteExceptions,
            @PluginAttribute(value = "noConsoleNoAnsi", defaultBoolean = false) final boolean noConsoleNoAnsi,
            @PluginAttribute("header") final String headerPattern,
            @PluginAttribute("footer") final String footerPattern) {

        // Each layout creation reloads the module file into the shared map: entries are added or
        // replaced by name and never removed.
        loadModuleConfig();
        return new ElkJsonPatternLayout(config, replace, pattern, patternSelector, charset,
                alwaysWriteExceptions, noConsoleNoAnsi, headerPattern,
                footerPattern);
    }
    
    private static final String DEFAULT_MODULE = "ctp";
    /**
     * A synchronized map, because factory calls write to it and logging threads read it.
     */
    private static Map<String, String> moduleMap = Collections.synchronizedMap(new HashMap<String, String>());
    
    private static void loadModuleConfig(){
        InputStream in = null;
        try{
            in = Thread.currentThread().getContextClassLoader()
                  .getResourceAsStream("log4j2-module.xml");
            // The buffer is sized by available(), so the loop reads at most that many bytes and
            // decodes only the off bytes actually read. A missing resource makes in null, and the
            // resulting exception is logged with the map left unchanged.
            byte[] bytes = new byte[in.available()];
            int off = 0;
            int n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) != -1) {
                off += n;
            }
            Document doc = DocumentHelper.parseText(new String(bytes, 0, off, "UTF-8"));
            // Each <module name="x">text</module> under <modules> maps logger prefix x to module
            // text.
            List<Node> nodeList = doc.selectNodes("//modules/module");
            for (Node node : nodeList) {
                Element e = (Element)node;
                moduleMap.put(e.attributeValue("name"), e.getText());
            }
        }catch(Exception e){
            log.error(e.getMessage(), e);
        }finally{
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * Worked example: with "com.rentedex.ctp.cache" mapped to "cache", the logger
     * "com.rentedex.ctp.cache.GlobalCache" has no exact entry. It is trimmed to
     * "com.rentedex.ctp.cache" and gets "cache". "org.foo.Bar" tries "org.foo" and then "org",
     * finds neither, and gets "ctp".
     */
    protected String getModuleByName(String loggerName){
        if(loggerName != null && !"".equals(loggerName)){
            if(moduleMap.containsKey(loggerName)){
               return moduleMap.get(loggerName);
            }else{
                int index = -1;
                String module = null;
                String tempName = loggerName;
                while(module == null && ((index = tempName.lastIndexOf(".")) != -1)){
                    tempName = tempName.substring(0, index);
                    module = moduleMap.get(tempName);
                }
                if(module == null){
                    module = DEFAULT_MODULE; 
                }
                return module;
            }
        }
        return DEFAULT_MODULE;
    }
}
