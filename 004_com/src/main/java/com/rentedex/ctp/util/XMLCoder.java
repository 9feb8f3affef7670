/*
 * Turns objects into XML text and back, building a new XStream for each call.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.constants.ServerTypeEnum;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import org.apache.commons.lang.StringUtils;

/**
 * 将XML转换为BEAN或将BEAN转换为XML
 */
public final class XMLCoder {
    
    /**
     * 将对象转化为xml
     */
    public static String encoder(Object o){
        // A null object gives null rather than XML text.
        if(o == null) return null;
        XStream xstream = newXStream();
        return xstream.toXML(o);
    }
    
    private static XStream newXStream(){
        XStream xstream = null;
        // Under Tomcat the default XStream constructor is used; every other server type gets an
        // explicit DomDriver.
        if (ServerTypeEnum.Tomcat == ServerTypeEnum.getCurrentServerType()) {
            xstream = new XStream();
        }
        else {
            xstream = new XStream(new DomDriver());
        }
        return xstream;
    }
    
    /**
     * 将xml转为对象
     */
    public static Object decoder(String xml){
        // Null, empty or whitespace-only XML returns null instead of reaching XStream.
        if(StringUtils.isBlank(xml)) return null;
        XStream xstream = newXStream();
        return xstream.fromXML(xml);
    }
}
