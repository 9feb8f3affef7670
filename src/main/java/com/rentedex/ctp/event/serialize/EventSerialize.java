/*
 * Contract for events that carry a long id and convert to and from a string.
 */
package com.rentedex.ctp.event.serialize;

import java.io.Serializable;

public interface EventSerialize extends Serializable {

    long getId();
    void setId(long id);

    String serialize();

    boolean deserialize(String json);

}
