package net.brirozo.bpm.task;

// generated-skeleton
public class TaskDomain {
}
