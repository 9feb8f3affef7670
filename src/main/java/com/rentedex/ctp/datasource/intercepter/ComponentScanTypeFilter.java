/*
 * A Spring type filter that ignores the scanned class's metadata: every candidate matches in
 * distributed mode and none matches otherwise, so it switches a whole scan on or off.
 */
package com.rentedex.ctp.datasource.intercepter;

import com.rentedex.ctp.common.SystemEnvironment;

import java.io.IOException;

import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.filter.TypeFilter;

public class ComponentScanTypeFilter implements TypeFilter {

	@Override
    public boolean match(MetadataReader metadataReader, MetadataReaderFactory metadataReaderFactory) throws IOException {
	    return SystemEnvironment.isDistributedMode();
    }
}
