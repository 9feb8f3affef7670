/*
 * Holds a list of mapping resources, set through the constructor or the setter, and returns it
 * unchanged.
 */
package org.springframework.orm.hibernate3;

import java.util.List;

import org.springframework.core.io.Resource;

@SuppressWarnings({"rawtypes"})
public class HbmResourceLoader {
   
    private List<Resource> mappingLocations;
    
    public HbmResourceLoader(List<Resource> mappingLocations){
        // Stores the reference itself, so later changes to the caller's list show through
        // getMappingLocations.
        this.mappingLocations = mappingLocations;
    }

	public List<Resource> getMappingLocations() {
		return mappingLocations;
	}

	public void setMappingLocations(List<Resource> mappingLocations) {
		this.mappingLocations = mappingLocations;
	}
}
