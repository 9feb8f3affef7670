/*
 * Plain status node in the process graph: it reuses the base node's XML handling, reports join and
 * split mode 0 and type code 9. createStatus copies its id, name and description into a runtime
 * Status, and getNextNodes walks outgoing transitions to collect the nearest following nodes of a
 * requested type.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.wapi.NodeInfo;
import net.brirozo.bpm.engine.wapi.Status;

import org.apache.commons.logging.Log;
import org.dom4j.Element;

public class BPMStatus extends BPMAbstractNode {
	 static Log log = CtpLogFactory.getLog(BPMStatus.class);
	 static final long serialVersionUID = 1L;

	public BPMStatus(String id, String name) {
		super(id, name);
	}

	public void fromXML(Element node) {
		super.fromXML(node);
	}

	public void toXML(StringXMLElement retRoot) {
		toDBXML(retRoot, true);
	}

	public void toDBXML(StringXMLElement retRoot, boolean needNull) {
		super.toDBXML(retRoot, needNull);
	}

	public int getJoinMode() {
		return 0;
	}

	public int getSplitMode() {
		return 0;
	}

	public int getBPMObjectType() {
		return 9;
	}

	public Status createStatus() {
		Status status = new Status();
		status.id = this.getId();
		status.name = this.getName();
		status.desc = this.getDesc();

		return status;
	}

	public String getReturnPageTemplate() {
		return "";
	}

	public String getStartPageTemplate() {
		return "";
	}

	/**
	 * For each outgoing transition, a target of the requested type is added to list as a NodeInfo
	 * tagged with batch and not searched past; any other target continues the search through its
	 * own getNextNodes. Example: with status, then another status, then a node of the requested
	 * type, the middle status is passed through and only the last node is listed.
	 */
	public void getNextNodes(int objectType, List list, int batch,
			List subProcessList) {
		BPMAbstractNode nextNode = null;
		List nextLink = this.getDownTransitions();

		if (nextLink == null || nextLink.size() == 0) {
			return;
		}

		for (int i = 0; i < nextLink.size(); i++) {
			BPMTransition link = (BPMTransition) nextLink.get(i);
			nextNode = link.getTo();

			if (nextNode.getBPMObjectType() == objectType) {
				NodeInfo node = new NodeInfo();
				node.id = nextNode.getId();
				node.name = nextNode.getName();
				node.desc = nextNode.getDesc();
				node.batch = batch;

				list.add(node);
			} else {
				nextNode.getNextNodes(objectType, list, batch, subProcessList);
			}
		}
	}
	
	/**
	 * Adds an empty default for "t" to the base defaults; the other three entries repeat the base
	 * values.
	 */
	@Override
	public Map<String, String> getBpmObjectDefaultAttr() {
		Map<String, String> defaultAttr = super.getBpmObjectDefaultAttr();
		defaultAttr.put("i", "");
		defaultAttr.put("n", "");
		defaultAttr.put("t", "");
		defaultAttr.put("d", "");
		return defaultAttr;
	}
}
