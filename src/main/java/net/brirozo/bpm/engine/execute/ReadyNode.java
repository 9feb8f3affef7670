package net.brirozo.bpm.engine.execute;

import java.io.Serializable;

/**
 * 流程实例中一个就绪（已激活）的节点及其状态，存在 case 的 activity / readyInformActivityList 里。
 */
public class ReadyNode implements Serializable {

    private static final long serialVersionUID = -2297145316431306117L;

    /** 节点 id */
    private String id;

    /** 节点状态 */
    private int state;

    public ReadyNode() {
    }

    public ReadyNode(String id, int state) {
        this.id = id;
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
