/*
 * Reads per-datasource settings from a properties file into DataSourceBean objects, and writes
 * such a list back into a Spring beans XML file. Reading groups keys by the text before the first
 * dot. Writing keeps only the dataSource and ctpDynamicDataSource beans and rebuilds the dynamic
 * bean's routing map and default target. It then appends one fresh bean per non-base datasource
 * and overwrites the file. Errors while parsing or writing are logged, not rethrown.
 */
package com.rentedex.ctp.datasource;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.util.PropertiesUtil;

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
	 * 从给定配置文件获取数据库配置信息
	 * @param configFile 数据库的配置文件，各数据库配置以 数据源key.属性 格式配置，如workflow.url；以datasource开头的配置项被忽略
	 * @return 数据源配置列表
	 */
	public static List<DataSourceBean> getDataSourceBeansFromFile(CtpLocalFile configFile){
		Map<String, DataSourceBean> beans = new ConcurrentHashMap<String, DataSourceBean>();
		Properties props = PropertiesUtil.getFromFile(configFile);
		Set<String> keys = props.stringPropertyNames();
		
		for (String key : keys){
			if (key.startsWith("datasource")){
				continue;
			}
			
			// workflow.url gives bean key workflow and property url. Extra dot parts are ignored
			// and unknown properties fall to default. A key with no dot makes dbKeys[1] throw
			// ArrayIndexOutOfBoundsException, and a non-numeric count makes parseInt throw;
			// neither is caught here. The returned order follows map iteration, not file order.
			String[] dbKeys = key.split("\\.");
			if (!beans.containsKey(dbKeys[0])){
				beans.put(dbKeys[0], new DataSourceBean(dbKeys[0]));
			}
			
			switch (dbKeys[1]){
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
		return new ArrayList<DataSourceBean>(beans.values());
	}
	
	/**
	 * 使用给定的DataSourceBean更新至dataSourceSpringFilePath的datasources.xml配置文件中
	 */
	public static void updateDataSourceSpringFile(String datasourceSpringFilePath, List<DataSourceBean> dataSourceBeans) {
		CtpLocalFile datasourcesXml = new CtpLocalFile(datasourceSpringFilePath);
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
			Document doc = builder.build(datasourceSpringFilePath);
			Element root = doc.getRootElement();
			Namespace ns = Namespace.getNamespace("http://www.springframework.org/schema/beans");
		
			List<Element> beans = root.getChildren("bean", ns);
			//已写入targetDataSources的数据源key
			Set<String> databaseKeys = new HashSet<String>(); 
			for (Iterator<Element> beanIter = beans.iterator(); beanIter.hasNext();) {
				Element bean = beanIter.next();
				String beanId = bean.getAttributeValue("id");
				// Every other bean, including datasource beans written by an earlier run, is
				// dropped so the final loop can add them again without duplicates. A bean with no
				// id throws NullPointerException here, which aborts the update before the file is
				// opened for writing.
				if (!beanId.equalsIgnoreCase("ctpDynamicDataSource") && !beanId.equalsIgnoreCase("dataSource")){
					beanIter.remove();
				}
				//修改targetDataSources
				if (bean.getAttributeValue("id").equalsIgnoreCase("ctpDynamicDataSource")){
					List<Element> pElements = bean.getChildren("property", ns);
					for (Element pElement : pElements) {
						if (pElement.getAttributeValue("name").equalsIgnoreCase("targetDataSources")){
							Element mapElement = pElement.getChild("map", ns);
							//移除旧的配置
							mapElement.removeChildren("entry", ns);
							//添加base库配置
							Element baseEntryElement = new Element("entry", ns);
							baseEntryElement.setAttribute("key", DataSourceName.BASE.getSource());
							baseEntryElement.setAttribute("value-ref", "dataSource");
							mapElement.addContent(baseEntryElement);
							
							for (DataSourceBean dsBean : dataSourceBeans){
								Element entryElement = new Element("entry", ns);
								entryElement.setAttribute("key", dsBean.getKey());
								//bean的key为base时，entry中的value-ref应为dataSource
								entryElement.setAttribute("value-ref", dsBean.getKey().equalsIgnoreCase(DataSourceName.BASE.getSource()) ? "dataSource" : dsBean.getKey());
								mapElement.addContent(entryElement);
								databaseKeys.add(dsBean.getKey());
							}
						}
						//修改defaultTargetDataSource的ref值
						if (pElement.getAttributeValue("name").equalsIgnoreCase("defaultTargetDataSource")){
							if (SystemEnvironment.isDistributedMode() && !SystemEnvironment.isBaseService()){
								if (SystemEnvironment.isCAPService()){
									pElement.setAttribute("ref", databaseKeys.contains(DataSourceName.WORKFLOW.getSource()) ? DataSourceName.WORKFLOW.getSource() : "dataSource");
								}
								if (SystemEnvironment.isCIPService()){
									pElement.setAttribute("ref", databaseKeys.contains(DataSourceName.APPS.getSource()) ? DataSourceName.APPS.getSource() : "dataSource");
								}
								if (SystemEnvironment.isMessageService()){
									pElement.setAttribute("ref", databaseKeys.contains(DataSourceName.MESSAGE.getSource()) ? DataSourceName.MESSAGE.getSource() : "dataSource");
								}
							} else {
								pElement.setAttribute("ref", "dataSource");
							}
						}
					}
				}
			}
			//添加/修改bean
			for (DataSourceBean dsBean : dataSourceBeans){
				// Base gets no bean of its own because the routing map already points it at
				// dataSource.
				if (dsBean.getKey().equalsIgnoreCase(DataSourceName.BASE.getSource())){
					//base不需生成子对象数据库
					continue;
				}
				
				Element concreteElement = new Element("bean", ns);
				concreteElement.setAttribute("id", dsBean.getKey());
				concreteElement.setAttribute("class", "com.rentedex.v3x.dbpool.datasource.DataSourceConProvider");
				//添加name属性
				Element namePropElmenet = new Element("property", ns);
				namePropElmenet.setAttribute("name", "name");
				namePropElmenet.setAttribute("value", dsBean.getKey());
				concreteElement.addContent(namePropElmenet);
				//添加configProperties属性
				Element propertyElmenet = new Element("property", ns);
				propertyElmenet.setAttribute("name", "configProperties");
				Element propsElmenet = dsBean.generatePropsElement(ns);
				propertyElmenet.addContent(propsElmenet);
				concreteElement.addContent(propertyElmenet);
				//添加入配置文件
				root.addContent(concreteElement);
			}
		
			// The file is opened for writing only after every change has been made in memory, so
			// an error in the steps above leaves it untouched.
			out = new FileOutputStream(datasourceSpringFilePath);
			
            Format format = Format.getPrettyFormat();
            
            XMLOutputter outp = new XMLOutputter(format);
            outp.output(doc, out);
		} catch (Exception e){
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
