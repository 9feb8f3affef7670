package net.brirozo.bpm.engine.wapi;


// generated-skeleton
public class Transition {

    // TODO-VAR desc e.g. 003_com/src/main/java/net/brirozo/bpm/definition/BPMTransition.java:268: trans.desc = getDesc();
    // TODO-VAR id e.g. 003_com/src/main/java/net/brirozo/bpm/definition/BPMTransition.java:269: trans.id = getId();
    // TODO-VAR name e.g. 003_com/src/main/java/net/brirozo/bpm/definition/BPMTransition.java:270: trans.name = getName();
}
