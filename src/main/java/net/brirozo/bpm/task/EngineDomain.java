package net.brirozo.bpm.task;

public class EngineDomain {
}
