package net.brirozo.bpm.definition;

public class BPMConRouter {
}
