/*
 * Fills the inherited user-field bean from a configuration node. Identity, title, parent, creator
 * and time attributes come from the element itself, and input settings come from an optional Input
 * child. Each setter runs only when its attribute exists, so absent attributes leave the bean's
 * current values. Numeric and boolean attributes are converted by the typed getters of the
 * configuration.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.form.bean.FormUserFieldBean;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

public class FormReportUserFieldCfg extends FormUserFieldBean implements XMLCfg {

    private static final long serialVersionUID = 1608559144707724706L;

    @Override
    public void loadFromXML(Element ele) throws Exception {

    }

    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        if(config.containsKey("[@id]")){
            // getLong throws a conversion error when id is not a number, which ends the load; the
            // same holds for parentId and creator.
            super.setId(config.getLong("[@id]"));
        }
        if(config.containsKey("[@name]")){
            super.setName(config.getString("[@name]"));
        }
        if(config.containsKey("[@title]")){
            super.setTitle(config.getString("[@title]"));
        }
        if(config.containsKey("[@parentId]")){
            super.setParentId(config.getLong("[@parentId]"));
        }
        if(config.containsKey("[@creator]")){
            super.setCreator(config.getLong("[@creator]"));
        }
        if(config.containsKey("[@modifyTime]")){
            // Both times are passed to the bean as text, with no date parsing here.
            super.setModifyTime(config.getString("[@modifyTime]"));
        }
        if(config.containsKey("[@createTime]")){
            super.setCreateTime(config.getString("[@createTime]"));
        }
        // Checking configurationsAt first means configurationAt is not called when there is no
        // Input child, because it throws on a key that selects nothing. Only a single Input child
        // can be read this way.
        if(!CollectionUtils.isEmpty(config.configurationsAt("Input"))){
            loadInputXML(config.configurationAt("Input"));
        }
    }

    /**
     * Reads the Input child's own attributes. enumId is parsed as a long, enumLevel as an int and
     * the two flags as booleans, and any conversion failure propagates.
     */
    private void loadInputXML(HierarchicalConfiguration config){
        if(config.containsKey("[@inputType]")){
            super.setInputType(config.getString("[@inputType]"));
        }
        if(config.containsKey("[@valueType]")){
            super.setValueType(config.getString("[@valueType]"));
        }
        if(config.containsKey("[@value]")){
            super.setValue(config.getString("[@value]"));
        }
        if(config.containsKey("[@enumId]")){
            super.setEnumId(config.getLong("[@enumId]"));
        }
        if(config.containsKey("[@enumLevel]")){
            super.setEnumLevel(config.getInt("[@enumLevel]"));
        }
        if(config.containsKey("[@finalChecked]")){
            super.setFinalChecked(config.getBoolean("[@finalChecked]"));
        }
        if(config.containsKey("[@hasMoreLevel]")){
            super.setHasMoreLevel(config.getBoolean("[@hasMoreLevel]"));
        }
    }

    @Override
    public void loadFromXML(String xmlStr) throws Exception {

    }

    @Override
    public String toXMLString() {
        return null;
    }

}
