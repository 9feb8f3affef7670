/*
 * Marker type for the payloads a ConfigEventSource hands to its listener.
 */
package com.rentedex.ctp.common.file.event;

public interface ConfigEventMessage {

}
