package net.brirozo.bpm.engine.wapi;

public interface ProcessObject {
}
