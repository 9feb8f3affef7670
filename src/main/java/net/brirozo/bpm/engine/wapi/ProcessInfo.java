package net.brirozo.bpm.engine.wapi;


// generated-skeleton
public class ProcessInfo {

    // TODO-VAR id e.g. 002_com/src/main/java/net/brirozo/bpm/definition/BPMProcess.java:685: info.id = this.index;
    // TODO-VAR createDate e.g. 002_com/src/main/java/net/brirozo/bpm/definition/BPMProcess.java:686: info.createDate = this.createDate;
    // TODO-VAR desc e.g. 002_com/src/main/java/net/brirozo/bpm/definition/BPMProcess.java:687: info.desc = this.getDesc();
    // TODO-VAR name e.g. 002_com/src/main/java/net/brirozo/bpm/definition/BPMProcess.java:688: info.name = this.getName();
    // TODO-VAR processId e.g. 002_com/src/main/java/net/brirozo/bpm/definition/BPMProcess.java:689: info.processId = this.getId();
    // TODO-VAR type e.g. 002_com/src/main/java/net/brirozo/bpm/definition/BPMProcess.java:690: info.type = this.getType();
    // TODO-VAR updateDate e.g. 002_com/src/main/java/net/brirozo/bpm/definition/BPMProcess.java:691: info.updateDate = this.updateDate;
    // TODO-VAR flowType e.g. 002_com/src/main/java/net/brirozo/bpm/definition/BPMProcess.java:692: info.flowType = this.flowType;
    // TODO-VAR flowTypeName e.g. 002_com/src/main/java/net/brirozo/bpm/definition/BPMProcess.java:696: info.flowTypeName =MessageUtil.getString("Process.Workflow");
}
