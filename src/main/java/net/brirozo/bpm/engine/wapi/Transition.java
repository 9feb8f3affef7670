package net.brirozo.bpm.engine.wapi;

import java.io.Serializable;

/**
 * 流程连线的摘要信息，由 BPMTransition.createTransition 填写。
 */
public class Transition implements Serializable {

    private static final long serialVersionUID = 4410856385924316917L;

    public String id;
    public String name;
    public String desc;
}
