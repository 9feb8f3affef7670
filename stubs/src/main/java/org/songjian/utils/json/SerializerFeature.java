/*
 * Replacement written for this build of an unavailable outside library (the org.songjian utility
 * jar): the writer options of JSON.toJSONString; the callers pass none.
 */
package org.songjian.utils.json;

public enum SerializerFeature {
}
