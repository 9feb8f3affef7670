package com.rentedex.ctp.common.cache;

import java.io.InputStream;

/**
 * @Description: 缓存文件跨平台同步接口
 */
public interface FileSynchronization {

    /**拷贝文件
     * @param in 源文件二进制流
     * @param path 文件路径
     */
    void copy(InputStream in, String path);
    
}
