package net.brirozo.bpm.definition;

/**
 * 流程的结束节点。
 */
public class BPMEnd extends BPMStatus {

    static final long serialVersionUID = 1L;

    public BPMEnd(String id, String name) {
        super(id, name);
    }

    @Override
    public int getBPMObjectType() {
        return ObjectName.BPMEnd;
    }
}
