/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.rentedex.ctp.common.cache.cluster;

public class CacheNotificationHandler {

}
