/*
 * Resolves a Spring resource location pattern, such as a classpath* pattern, and returns each
 * matching resource as a File; resolution failures propagate as IOException.
 */
package com.rentedex.ctp.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

public  class  DirSearchUtils {
    public static List<File> searchDir(String filePath) throws IOException{
        List<File> list = new ArrayList<File>();
        ResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();
        Resource[] metaInfResources = resourcePatternResolver.getResources(filePath);// classpath*:META-INF/spring
        for (Resource r : metaInfResources) {
            // new File(URI) accepts only file URIs, so a match inside a jar archive makes this
            // constructor throw IllegalArgumentException.
            list.add(new File(r.getURI()));
        }
        return list;
    }
}
