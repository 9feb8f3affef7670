/*
 * Start node of a process: a status node with type code 8 that also writes a "b" attribute holding
 * the status of the person it starts with. Serializing with a case delegates to the parent's
 * case-aware writer and then appends that attribute.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;

public class BPMStart extends BPMStatus {
    static final long serialVersionUID = 1L;

    public BPMStart(String id, String name) {
        super(id, name);
    }

    @Override
	public int getBPMObjectType() {
        return 8;
    }
    @Override
    public void toXML(StringXMLElement retRoot, BPMCase theCase) {
        toDBXML(retRoot, theCase, true);
    }

    
    @Override
	public void toDBXML(StringXMLElement retRoot, BPMCase theCase,
			boolean needNull) {
    	
    	super.toDBXML(retRoot, theCase, needNull);
    	
        // With needNull false, a blank status equals the empty default and is left out.
        addAttr(retRoot, "b", isValid(), needNull);
	}


	/**
	 * Returns "normal" unless the first actor's participant is of type "user", in which case the
	 * person status from the workflow API is returned; any error during the lookup is logged and
	 * "normal" is kept.
	 */
	public String isValid() {
        BPMActor actor = null;
        BPMParticipant party = null;
        String partyTypeId = null;
        String partyId = null;

        String _personStatus = "normal"; // normal, leave, dismiss

        if (this.getActorList() == null) {
            return _personStatus;
        }

        // only the first actor of the start node is checked
        actor = (BPMActor) getActorList().get(0);
        party = actor.getParty();
        try {
            partyTypeId = party.getType().id; //account、department、post、role/user
            partyId = party.getId();
            if ("user".equals(partyTypeId)) {
            	_personStatus = getWapi().getPersonStatus("", partyId);
            }
        }
        catch (Throwable e) {
            log.error("",e);
        }

        return _personStatus;
    }

	@Override
	public Map<String, String> getBpmObjectDefaultAttr() {
		Map<String, String> defaultAttr = super.getBpmObjectDefaultAttr();
		defaultAttr.put("b", "");
		return defaultAttr;
	}

}
