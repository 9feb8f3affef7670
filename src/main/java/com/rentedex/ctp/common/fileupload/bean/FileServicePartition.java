package com.rentedex.ctp.common.fileupload.bean;

/**
 * FileService请求对象中的分区（FileServiceRequestBean 的 partitionList 的元素）
 *
 */
public class FileServicePartition {
}
