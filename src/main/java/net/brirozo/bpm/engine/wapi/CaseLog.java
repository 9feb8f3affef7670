package net.brirozo.bpm.engine.wapi;

public class CaseLog {
}
