/*
 * Names the known microservices; fromName maps an exact constant name to its value and throws
 * IllegalArgumentException for any other name.
 */
package com.rentedex.ctp.common.microserver;

public enum MicroServiceEnum {
    FILE_SERVICE, INDEX_SERVICE, MEDIA_SERVICE, DATATRANSFER_SERVICE;

    public static MicroServiceEnum fromName(String name) {
        return Enum.valueOf(MicroServiceEnum.class, name);
    }
}
