/*
 * Defines an event activity of object type 5 and start mode 3 that carries a MessageNode alongside
 * the usual activity data. fromXML and toXML let the parent handle the element first, then have
 * the message node read or write the same element.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.xml.StringXMLElement;

import net.brirozo.bpm.engine.execute.BPMCase;

import org.dom4j.Element;

public class BPMEventActivity extends BPMActivity {
    private MessageNode messageNode = new MessageNode();

    public BPMEventActivity(String id, String name) {
        super(id, name);
    }

    public int getBPMObjectType() {
        return 5;
    }

    public int getStartMode() {
        return 3;
    }

    public void fromXML(Element node) {
        super.fromXML(node);
        messageNode.fromXML(node);
    }

    /**
     * theCase is not used, so the output is the same for every case.
     */
    public void toXML(StringXMLElement retRoot, BPMCase theCase) {
        super.toXML(retRoot);
        messageNode.toXML(retRoot);
    }

    public MessageNode getMessageNode() {
        return messageNode;
    }

    static final long serialVersionUID = 1;
}
