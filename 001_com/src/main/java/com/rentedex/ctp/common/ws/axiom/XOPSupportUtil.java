/*
 * Replaces the default OM, SOAP 1.1 and SOAP 1.2 factories held in static fields of
 * OMAbstractFactory with XOP-supporting wrappers, writing those fields by reflection. Each wrap is
 * skipped when the current factory already is a wrapper, so repeated calls do not stack wrappers.
 */
package com.rentedex.ctp.common.ws.axiom;

import java.lang.reflect.Field;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.soap.SOAPFactory;
import org.springframework.util.ReflectionUtils;

public class XOPSupportUtil {
    public static void doSupport() {
    	
        OMFactory omFactory = OMAbstractFactory.getOMFactory();
        // XOPSupportSOAPFactory extends XOPSupportOMFactory, so this single instanceof test
        // catches both wrapper types, both here and in the two checks below.
        if (!(omFactory instanceof XOPSupportOMFactory)) {
            omFactory = new XOPSupportOMFactory(omFactory);
            
            // This relies on the library having a static field with exactly this name; passing
            // null as the target to setField writes the static field.
            Field defaultOMFactory = ReflectionUtils.findField(OMAbstractFactory.class, "defaultOMFactory");
            defaultOMFactory.setAccessible(true);
            ReflectionUtils.setField(defaultOMFactory, null, omFactory);
        }
        
        SOAPFactory soap11Factory = OMAbstractFactory.getSOAP11Factory();
        if (!(soap11Factory instanceof XOPSupportOMFactory)) {
            soap11Factory = new XOPSupportSOAPFactory(soap11Factory);
            
            Field defaultSOAP11OMFactory = ReflectionUtils.findField(OMAbstractFactory.class, "defaultSOAP11OMFactory");
            defaultSOAP11OMFactory.setAccessible(true);
            ReflectionUtils.setField(defaultSOAP11OMFactory, null, soap11Factory);
        }
        
        SOAPFactory soap12Factory = OMAbstractFactory.getSOAP12Factory();
        if (!(soap12Factory instanceof XOPSupportOMFactory)) {
            soap12Factory = new XOPSupportSOAPFactory(soap12Factory);
            
            Field defaultSOAP12OMFactory = ReflectionUtils.findField(OMAbstractFactory.class, "defaultSOAP12OMFactory");
            defaultSOAP12OMFactory.setAccessible(true);
            ReflectionUtils.setField(defaultSOAP12OMFactory, null, soap12Factory);
        }
    }
}
