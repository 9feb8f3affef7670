package net.brirozo.bpm.engine.wapi;

/**
 * 流程定义对象的标记接口（BPMProcess 实现它）。
 */
public interface ProcessObject {
}
