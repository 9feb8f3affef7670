/*
 * Reads per-database settings from a properties file and rewrites a Spring beans XML file so its
 * dynamic data source knows every database. getDataSourceBeansFromFile groups properties by the
 * text before the first dot into DataSourceBean objects, and updateDataSourceSpringFile takes that
 * list as input. It first strips every bean except ctpDynamicDataSource and dataSource, rebuilds
 * the targetDataSources map, picks defaultTargetDataSource by service type, then appends one pool
 * bean per non-base source. Finally it writes the tree back over the same file.
 */
package com.rentedex.ctp.datasource;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.util.PropertiesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class DataSources {

    private static final Log logger = CtpLogFactory.getLog(DataSources.class);

    /**
     * 获取数据源配置文件实体
     * 
     * @param configFile 配置文件
     * @return 实体集合
     */
    public static List<DataSourceBean> getDataSourceBeansFromFile(File configFile){
        // Properties are grouped by the text before the first dot, e.g. db1.url and db1.username
        // both fill the bean for key db1. The returned list takes this map's iteration order, not
        // the file's order.
        Map<String,DataSourceBean> beans = new ConcurrentHashMap<String,DataSourceBean>();
        Properties props = PropertiesUtil.getFromFile(configFile);
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith("datasource")) {//独立部署系统变量排除
                continue;
            }
            // The second segment picks the field: for "db1.maxCount=50" dbKeys is
            // ["db1","maxCount"] and maxCount becomes 50. Further segments are ignored, and an
            // unknown field name falls to the default branch, leaving a bean with only its key.
            String[] dbKeys = key.split("\\.");
            if (!beans.containsKey(dbKeys[0])) {
                beans.put(dbKeys[0], new DataSourceBean(dbKeys[0]));
            }
            switch (dbKeys[1]) {
            case "url":
                beans.get(dbKeys[0]).setUrl(props.getProperty(key));
                break;
            case "username":
                beans.get(dbKeys[0]).setUserName(props.getProperty(key));
                break;
            case "password":
                beans.get(dbKeys[0]).setPassword(props.getProperty(key));
                break;
            case "minCount":
                // A non-numeric count makes Integer.parseInt throw NumberFormatException, which
                // leaves this method uncaught.
                beans.get(dbKeys[0]).setMinCount(Integer.parseInt(props.getProperty(key)));
                break;
            case "maxCount":
                beans.get(dbKeys[0]).setMaxCount(Integer.parseInt(props.getProperty(key)));
                break;
           case "driverClassName":
                beans.get(dbKeys[0]).setDriverClassName(props.getProperty(key));
                break;
            default:
                break;
            }
        }

        return new ArrayList<>(beans.values());
    }

    /**
     * 组装数据源spring配置文件
     * 
     * @param datasourceSpringFilePath xml文件路径
     * @param dataSourceBeans 数据源实体集合
     */
    public static void updateDataSourceSpringFile(String datasourceSpringFilePath, List<DataSourceBean> dataSourceBeans){
        File datasourcesXml = new File(datasourceSpringFilePath);
        // A missing file is only logged and the method returns, so the caller gets no signal that
        // nothing was written.
        if (!datasourcesXml.exists()) {
            logger.error("datasources.xml文件不存在，请检查配置");
            return;
        }
        OutputStream out = null;
        SAXBuilder builder = new SAXBuilder();
        try {
            // 禁止解析外部实体
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(datasourceSpringFilePath);// 获取xml文档
            Element root = doc.getRootElement();// 获取根节点
            Namespace ns = Namespace.getNamespace("http://www.springframework.org/schema/beans");
            // getChildren returns JDOM's live list, so removing through its iterator below deletes
            // the bean elements from the document itself.
            List<Element> beans = root.getChildren("bean", ns);

            // 数据库的key集合
            Set<String> databaseKeys = new HashSet<String>();
            Iterator<Element> beanIter = beans.iterator();
            while (beanIter.hasNext()) {
                Element bean = beanIter.next();
                String beanId = bean.getAttributeValue("id");
                // Pool beans generated on an earlier run are dropped here and rebuilt from
                // dataSourceBeans after this loop, so running again on the same file does not pile
                // up duplicates.
                if (!beanId.equalsIgnoreCase("ctpDynamicDataSource") && !beanId.equalsIgnoreCase("dataSource")) {//配置文件先把其他所有bean去掉
                    beanIter.remove();
                }

                // The removed element is still in hand, so this check also runs for it, but only
                // ctpDynamicDataSource passes.
                if (bean.getAttributeValue("id").equalsIgnoreCase("ctpDynamicDataSource")) {
                    ///获取bean对象里面的property 对象
                    List<Element> pElements = bean.getChildren("property",ns);
                    for (Element pElement : pElements) {
                        if (pElement.getAttributeValue("name").equalsIgnoreCase("targetDataSources")) {
                            Element mapElement = pElement.getChild("map", ns);
                            //清空配置文件对象
                            mapElement.removeChildren("entry", ns);
                            Element baseEntryElement = new Element("entry", ns);
                            //默认添加base entry,动态数据源不指定默认走这里
                            baseEntryElement.setAttribute("key", DataSourceName.BASE.getSource());
                            baseEntryElement.setAttribute("value-ref", "dataSource");
                            mapElement.addContent(baseEntryElement);
                            for (DataSourceBean dsBean : dataSourceBeans) {
                                ///如为base数据源 那么value-ref="dataSource"
                                Element entryElement = new Element("entry", ns);
                                // A bean whose key equals the base name also refers to dataSource,
                                // so base never gets a pooled bean of its own.
                                entryElement.setAttribute("key", dsBean.getKey());
                                entryElement.setAttribute("value-ref", dsBean.getKey().equalsIgnoreCase(DataSourceName.BASE.getSource())?"dataSource" : dsBean.getKey());
                                //向配置文件对象里加入map配置
                                mapElement.addContent(entryElement);
                                // databaseKeys is filled only while targetDataSources is handled,
                                // so that property must come before defaultTargetDataSource in the
                                // XML. If it comes after, every lookup below misses and falls back
                                // to dataSource.
                                databaseKeys.add(dsBean.getKey());
                            }
                        }
                        if (pElement.getAttributeValue("name").equalsIgnoreCase("defaultTargetDataSource")) {
                            //按服务类型指定默认数据源,未配置对应数据源时走dataSource
                            if (SystemEnvironment.isDistributedMode() && !SystemEnvironment.isBaseService()) {// 集群模式
                                if (SystemEnvironment.isCAPService()) {// 如果是流程系统启动，默认流程数据源
                                    pElement.setAttribute("ref", databaseKeys.contains(DataSourceName.WORKFLOW.getSource()) ?
                                        DataSourceName.WORKFLOW.getSource() : "dataSource");
                                }
                                if (SystemEnvironment.isCIPService()) {// 如果是规协系统启动，默认规协数据源
                                    pElement.setAttribute("ref", databaseKeys.contains(DataSourceName.APPS.getSource()) ?
                                        DataSourceName.APPS.getSource() : "dataSource");
                                }
                                if (SystemEnvironment.isMessageService()) {// 如果是消息系统启动，默认消息数据源
                                    pElement.setAttribute("ref", databaseKeys.contains(DataSourceName.MESSAGE.getSource()) ?
                                        DataSourceName.MESSAGE.getSource() : "dataSource");
                                }
                            } else {
                                //本地oa启动,默认base数据源
                                pElement.setAttribute("ref", "dataSource");
                            }
                        }
                    }
                }
            }
            //添加非base分库动态数据源
            for (DataSourceBean dsBean : dataSourceBeans) {
                // Base is served by the existing dataSource bean, so it is skipped here.
                if (dsBean.getKey().equalsIgnoreCase(DataSourceName.BASE.getSource())) {
                    continue;
                }
                //生成新的bean节点,id为数据源key
                Element concreteElement = new Element("bean", ns);
                concreteElement.setAttribute("id", dsBean.getKey());
                concreteElement.setAttribute("class","com.rentedex.v3x.dbpool.datasource.DataSourceConProvider");
                Element namePropElmenet = new Element("property", ns);
                namePropElmenet.setAttribute("name", "name");
                namePropElmenet.setAttribute("value", dsBean.getKey());
                concreteElement.addContent(namePropElmenet);
                //配置数据源账号密码
                Element propertyElmenet = new Element("property", ns);
                propertyElmenet.setAttribute("name", "configProperties");
                // The pool's url, credentials, counts and driver are nested as a props element
                // built by DataSourceBean.
                Element propsElmenet = dsBean.generatePropsElement(ns);
                propertyElmenet.addContent(propsElmenet);
                concreteElement.addContent(propertyElmenet);
                root.addContent(concreteElement);
            }
            //输出到配置文件
            out = new FileOutputStream(datasourceSpringFilePath);
            Format format = Format.getPrettyFormat();
            XMLOutputter outp = new XMLOutputter(format);
            outp.output(doc, out);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }
}
