package com.rentedex.ctp.common.fileupload.bean;

/**
 * FileService请求对象中的文件属性（FileServiceRequestBean 的 fileProperties）
 *
 */
public class FileProperties {
}
