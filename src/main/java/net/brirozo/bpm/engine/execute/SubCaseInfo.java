package net.brirozo.bpm.engine.execute;

public class SubCaseInfo {
}
