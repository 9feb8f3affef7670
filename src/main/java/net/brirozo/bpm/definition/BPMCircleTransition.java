/*
 * Defines a transition of object type 18 that adds a submitStyle value to the parent transition's
 * data. fromXML reads it from the submitStyle attribute, toDBXML writes it after the parent's
 * attributes under the short key s, and getBpmObjectDefaultAttr gives that key an empty default.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.util.Map;

import org.dom4j.Element;

/**
 * 圆环连线
 *
 */
public class BPMCircleTransition extends BPMTransition {

    private static final long serialVersionUID = 386364438100070891L;
    private String submitStyle;

    public String getSubmitStyle() {
        return submitStyle;
    }

    public void setSubmitStyle(String submitStyle) {
        this.submitStyle = submitStyle;
    }

    @Override
    public int getBPMObjectType() {
        return 18;
    }

    /*(non-Javadoc)
     * @see net.brirozo.bpm.definition.BPMTransition#fromXML(org.dom4j.Element)
     */
    @Override
    public void fromXML(Element node) {
        super.fromXML(node);
        Map<String, String> attibutes = WorkflowApiUtil.getNodeAttributes(node);
        // The empty string passed to getAttr is the fallback used when the attribute is absent.
        submitStyle = WorkflowApiUtil.getAttr(attibutes, "submitStyle", "");
    }
    @Override
    public void toXML(StringXMLElement retRoot) {
        toDBXML(retRoot, true);
    }
    @Override
    public void toDBXML(StringXMLElement retRoot, boolean needNull) {
        super.toDBXML(retRoot, needNull);
        addAttr(retRoot, "s", submitStyle, needNull);
    }

    /*
     * (non-Javadoc)
     * @see net.brirozo.bpm.definition.BPMObject#getBpmObjectDefaultAttr()
     */
    @Override
    public Map<String, String> getBpmObjectDefaultAttr() {
        Map<String,String> defaultAttr = super.getBpmObjectDefaultAttr();
        defaultAttr.put("s","");
        return defaultAttr;
    }

}
