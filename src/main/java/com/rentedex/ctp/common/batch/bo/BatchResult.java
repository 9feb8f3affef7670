package com.rentedex.ctp.common.batch.bo;

/**
 * 批处理前检查（BatchManager.checkPreBatch）的一项结果。
 */
public class BatchResult {
}
