package net.brirozo.bpm.definition;


// generated-skeleton
public class BPMParticipantType {

    // TODO-VAR id e.g. 002_com/src/main/java/net/brirozo/bpm/definition/BPMAbstractNode.java:616: String type = party.getType().id;
}
