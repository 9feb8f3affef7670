package com.rentedex.ctp.seeyonreport.utils;

import java.io.IOException;
import java.net.ConnectException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the client of the outside report server, which is not rebuilt: it gathers the
 * request, and sending answers that the server is not there.
 */
public class ReportHttpClientUtil {

    private String methodType;
    private String serviceType;
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public ReportHttpClientUtil() {
    }

    public ReportHttpClientUtil(String methodType, String serviceType) {
        this.methodType = methodType;
        this.serviceType = serviceType;
    }

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    public int send() throws IOException {
        throw new ConnectException("report server not there (" + methodType + " " + serviceType + ")");
    }

    public String getResponseBodyAsString(String charset) throws IOException {
        throw new IOException("no response");
    }

    public Map<String, String> getResponseHeader() {
        return new LinkedHashMap<String, String>();
    }

    public void close() {
        parameters.clear();
    }
}
