/*
 * Handles URIs containing /rest and checks only those containing one of the whiteUri entries. The
 * entries are loaded once, at class load, from transSecurityRestList.properties on the classpath.
 */
package com.rentedex.ctp.security.trans;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

public class RestRequestHandler implements RequestHandler {

    private static final Log logger = CtpLogFactory.getLog(RestRequestHandler.class);

    private static List<String> whiteUri = new ArrayList<>();

    static {
        ClassLoader classLoader = RestRequestHandler.class.getClassLoader();
        Properties properties = new Properties();
        try (InputStream inputStream = classLoader.getResourceAsStream("transSecurityRestList.properties")) {
            // A missing file leaves the list empty, so no REST request is checked.
            if (inputStream != null) {
                properties.load(inputStream);
            }
        } catch (IOException e) {
            logger.error(e);
        }
        String str = properties.getProperty("whiteUri");
        if (StringUtils.isNotBlank(str)) {
            // Entries are not trimmed: the value a, b gives the entries a and b with a leading
            // space.
            whiteUri = Arrays.asList(str.split(","));
        }
    }

    @Override
    public boolean isCheckMethod(HttpServletRequest request) {
        String requestURI = request.getRequestURI();
        // Matches on substrings, so the entry /rest/user matches /ctx/rest/user/list.
        return !whiteUri.isEmpty() && whiteUri.stream().anyMatch(requestURI::contains);
    }

    @Override
    public boolean exists(HttpServletRequest request) {
        return request.getRequestURI().contains("/rest");
    }

}
