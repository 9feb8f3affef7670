package net.brirozo.bpm.engine.wapi;

/**
 * 流程定义对象的标记接口（BPMProcess 实现它）。
 */
public interface ProcessObject {

    /** 流程类型：协同、工作流、过程 */
    String getFlowType();
}
