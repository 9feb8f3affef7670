package net.brirozo.bpm.definition;

import java.io.Serializable;

/**
 * 节点参与者的类型：user、Department、Post、Role、Account、FormField 等，id 即类型名。
 */
public class BPMParticipantType implements Serializable {

    private static final long serialVersionUID = -2071946669447263140L;

    public String id;

    public BPMParticipantType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BPMParticipantType && (id == null ? ((BPMParticipantType) o).id == null : id.equals(((BPMParticipantType) o).id));
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
