package net.brirozo.bpm.engine.execute;

// generated-skeleton
public class SubCaseInfo {
}
