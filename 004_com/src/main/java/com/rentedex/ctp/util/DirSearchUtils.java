package com.rentedex.ctp.util;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

public class DirSearchUtils {
	/**
	 * 根据路径规则文件路径获取文件路径
	 * @param filePath 路径规则, 例如 classpath*:com/rentedex/**\/edu_*.xml
	 * @return 
	 */
	public static List<File> searchDir(String filePath) throws IOException {  
		List<File> list = new ArrayList<File>();
        ResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();  
        // With classpath*: every classpath root is scanned.
        Resource[] resources = resourcePatternResolver.getResources(filePath);
        for(Resource r : resources){
        	// new File(URI) accepts only file: URIs, so a match inside a jar is
        	// skipped.
        	URI uri = r.getURI();
        	if (!"file".equalsIgnoreCase(uri.getScheme())) {
        		continue;
        	}
        	list.add(new File(uri));
        }
        return list;
	}
}
