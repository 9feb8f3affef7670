/*
 * Loads and caches the permission configuration, a TreeMap of PermissionNewVO keyed by form type
 * key that XStream rebuilds from permCfg.xml under the config home. It also builds the default
 * PagePermission from PermDefaultAnno values. getMapPermVOs loads the map lazily through
 * getMapPVOs on first use.
 */
package com.rentedex.ctp.form.util.permission.factory;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.form.po.PagePermission;
import com.rentedex.ctp.form.util.permission.vo.PermissionNewVO;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.lang.reflect.Method;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class PermissionLoad {

    private final static Log logger = LogFactory.getLog(PermissionLoad.class);

    private  volatile static PermissionLoad permissionFactory;

    private  volatile static TreeMap<String, PermissionNewVO> pTreeMap;

    private PermissionLoad(){}


    /**
     * Double-checked lazy singleton; the volatile field makes the instance created under the lock
     * visible to other threads.
     */
    public static PermissionLoad getFactory() {
        if(permissionFactory == null) {
                synchronized (PermissionLoad.class) {
                    if(permissionFactory == null)
                        permissionFactory = new PermissionLoad();
                    return permissionFactory;
                }
        }
        return permissionFactory;
    }


    private static TreeMap<String, PermissionNewVO> getMapPVOs() {
        XStream  xs = new XStream(new DomDriver());
        xs.processAnnotations(new Class[]{PermissionNewVO.class, PagePermission.class});
        File xmlFile = new File(AppContext.getCfgHome(),"permission/permCfg.xml");
        SAXReader reader = new SAXReader();
        // 禁止解析外部实体
        try {
            // Turns off expansion of external general and parameter entities; if the reader
            // rejects a feature, the error is only logged and parsing proceeds.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            logger.error(e);
        }
        Document document = null;
        try {
            // A missing or malformed file is logged and leaves document null, so null is returned.
            document = reader.read(xmlFile);
        } catch (DocumentException e) {
            logger.error(e);
        }
        if (document != null) {
            // dom4j only parses; the document is rendered back to text for XStream, which uses the
            // aliases registered above, and the root must deserialize to a TreeMap or the cast
            // throws.
            Object obj = xs.fromXML(document.asXML());
            return (TreeMap<String, PermissionNewVO>) obj;
        }
        return null;
    }

     /*
     获取策略
     */
    public static TreeMap<String, PermissionNewVO> getMapPermVOs() {
        if (pTreeMap==null) {
            synchronized (PermissionLoad.class) {
                    // A null load leaves pTreeMap null, so the next call reads the file again.
                    pTreeMap =  getMapPVOs();
            }
        }
        return pTreeMap;
    }

    @PermDefaultAnno
    public static PagePermission getDefaultPermission() {
        PagePermission permission = new PagePermission();
        // The only annotated method here is getDefaultPermission itself, so the result carries the
        // PermDefaultAnno defaults, e.g. app name collaboration.
        for (Method mm:PermissionLoad.class.getDeclaredMethods()) {
            if(mm.getAnnotation(PermDefaultAnno.class)!=null){
                PermDefaultAnno anno = mm.getAnnotation(PermDefaultAnno.class);
                permission.setAppName(anno.appName());
                permission.setSubAppName(anno.subAppName());
                permission.setCategorty(anno.categorty());
                permission.setDefaultPolicyId(anno.defaultPolicyId());
                permission.setDefaultPolicyName(anno.defaultPolicyName());
            }
        }
        return permission;
    }
}
