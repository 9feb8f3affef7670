package com.rentedex.ctp.cluster;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.rentedex.ctp.common.constants.SystemProperties;

/**
 * The names of the system properties the cluster nodes compare: [0] the parameters, whose values must
 * agree, [1] the folders (values naming an existing directory), which must be shared.
 */
public final class PropertiesReader {

    private PropertiesReader() {
    }

    @SuppressWarnings("unchecked")
    public static Set<String>[] readProperties() {
        Set<String> parameters = new TreeSet<String>();
        Set<String> paths = new TreeSet<String>();
        for (Map.Entry<Object, Object> e : SystemProperties.getInstance().getAllProperties().entrySet()) {
            String value = String.valueOf(e.getValue());
            (value.length() > 0 && new File(value).isDirectory() ? paths : parameters).add(String.valueOf(e.getKey()));
        }
        return new Set[] { parameters, paths };
    }
}
