package net.brirozo.bpm.engine.wapi;

public class CaseWorkItemLog {
}
