package net.brirozo.bpm.engine.wapi;

// generated-skeleton
public class CaseLog {
}
