/*
 * Resolves a Spring resource pattern, such as a classpath*: or wildcard path, and wraps each
 * match's URI in a CtpLocalFile, keeping the resolver's order.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.file.model.CtpLocalFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

/**
 * 目录辅助查找工具，
 * 按路径模式查找资源并转换为本地文件列表
 */
public class DirSearchUtils {

    public static List<CtpLocalFile> searchDir(String filePath) throws IOException {
        List<CtpLocalFile> list = new ArrayList<CtpLocalFile>();
        ResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();
        Resource[] metaInfResources = resourcePatternResolver.getResources(filePath);

        for(Resource r : metaInfResources){
            // getURI throws IOException for a resource that cannot be given as a URI, and that
            // exception ends the whole search.
            list.add(new CtpLocalFile(r.getURI()));
        }
        return list;
    }

}
