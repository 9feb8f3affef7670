package com.rentedex.ctp.monitor.http;

/**
 * The HTTP client that the sensor jobs of the monitor use; the same calls as HttpClientTemplate.
 */
public class HttpSocketClientTemplate extends HttpClientTemplate {
}
