package net.brirozo.bpm.task;

public class TaskDomain {
}
