/*
 * Holds one data source's settings, keyed by the name taken from its property prefix, and renders
 * them as a Spring props element. DataSources fills the fields through the setters while reading
 * the properties file. It later calls generatePropsElement to nest the result inside a generated
 * pool bean in the XML.
 */
package com.rentedex.ctp.datasource;

import org.jdom.Element;
import org.jdom.Namespace;

public class DataSourceBean {

    // 数据源名称
    private String  key;

    // 数据库连接地址
    private String  url;
    // 用户名
    private String  userName;
    // 密码
    private String  password;
    // 驱动
    private String  driverClassName;
    // 最小连接数
    private int     minCount;
    // 最大连接数
    private int     maxCount;

    /**
     * The key is fixed at construction and has no setter; it becomes the generated bean's id and
     * its entry key in targetDataSources.
     */
    public DataSourceBean(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    public void setDriverClassName(String dirverClassName) {
        this.driverClassName = dirverClassName;
    }

    public int getMinCount() {
        return minCount;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
    
   
    /**
     * 组装XML
     * 
     * @param ns 命名空间
     * @return props节点
     */
    public Element generatePropsElement(Namespace ns) {
        // Six prop children are always added in this order: url, username, password, minCount,
        // maxCount, driverClassName. Their keys equal the property suffixes DataSources reads, so
        // names round-trip between the properties file and the XML.
        Element propsElement = new Element("props", ns);

        Element urlElement = new Element("prop", ns);
        urlElement.setAttribute("key", "url");
        urlElement.setText(this.url);
        propsElement.addContent(urlElement);

        Element nameElement = new Element("prop", ns);
        nameElement.setAttribute("key", "username");
        nameElement.setText(this.userName);
        propsElement.addContent(nameElement);

        Element pwdElement = new Element("prop", ns);
        pwdElement.setAttribute("key", "password");
        pwdElement.setText(this.password);
        propsElement.addContent(pwdElement);
        
        Element minCountElement = new Element("prop",ns);
        minCountElement.setAttribute("key", "minCount");
        // A count that was never set stays at the int default, so a source with no minCount line
        // is written as "0".
        minCountElement.setText(String.valueOf(minCount));
        propsElement.addContent(minCountElement);
       
        Element maxCountElement = new Element("prop",ns);
        maxCountElement.setAttribute("key", "maxCount");
        maxCountElement.setText(String.valueOf(maxCount));
        propsElement.addContent(maxCountElement);
       

        Element driverClassNameElement = new Element("prop", ns);
        driverClassNameElement.setAttribute("key", "driverClassName");
        driverClassNameElement.setText(this.driverClassName);
        propsElement.addContent(driverClassNameElement);
        return propsElement;
    }
}
